/*
 * Turns one Examination into a TreeNode whose subtree mirrors the examination's raw data
 * hierarchy, one DBExaminationDataNode per ExaminationData. The constructor builds the whole
 * subtree at once by recursion. Later edits go through removeExaminationData, which prunes
 * matching nodes in place via the live child iterators.
 */
package fenlevio.patient.db.tree.nodes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;

public class DBExaminationNode implements TreeNode {
	
	List<DBExaminationDataNode> treeData = new LinkedList<DBExaminationDataNode>();
	Examination examination;
	
	public DBExaminationNode(Examination examination) {
		this.examination = examination;
		// The raw data object itself gets no node: its children become this node's top level, and
		// a null raw object leaves this node a leaf.
		ExaminationData rawExaminationData = examination.getRawExaminationData();
		if(rawExaminationData!=null){
			treeData.addAll(createExaminationsDataTree(rawExaminationData.getChilds()));
		}
	}
	
	/**
	 * Works depth-first: each item's children are converted before its own node is created, so
	 * every node is complete when added.
	 */
	private List<DBExaminationDataNode> createExaminationsDataTree(List<ExaminationData> list) {
		LinkedList<DBExaminationDataNode> nodes = new LinkedList<DBExaminationDataNode>();
		for(ExaminationData data : list){
			nodes.add(new DBExaminationDataNode(data, createExaminationsDataTree(data.getChilds())));
		}
		return nodes;
	}

	@Override
	public DBExaminationDataNode getChildAt(int childIndex) {
		return treeData.get(childIndex);
	}

	@Override
	public int getChildCount() {
		return treeData.size();
	}

	@Override
	public TreeNode getParent() {
		return null;
	}

	@Override
	public int getIndex(TreeNode node) {
		// indexOf relies on equals, which DBExaminationDataNode does not override, so only the
		// same instance is found.
		return treeData.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return treeData.isEmpty();
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(treeData);
	}

	public Examination getExamination() {
		return examination;
	}

	public void removeExaminationData(ExaminationData data) {
		deleteFrom(treeData.iterator(), data);
	}

	/**
	 * Searches depth-first by id. A match is removed with its whole subtree and ends the scan only
	 * at its own level. After a recursive call the loop moves on to later siblings whether or not
	 * that call removed anything.
	 */
	public void deleteFrom(Iterator<DBExaminationDataNode> childrenIterator, ExaminationData data) {
		while(childrenIterator.hasNext()){
			DBExaminationDataNode node = childrenIterator.next();
			if(node.getExaminationData().getId().equals(data.getId())){
				childrenIterator.remove();
				break;
			}else{
				deleteFrom(node.childrenIterator(), data);
			}
		}
	}

	public int indexOfNodeForData(ExaminationData data) {
		for(int i=0; i<treeData.size();i++){
			DBExaminationDataNode node = treeData.get(i);
			if(node.getExaminationData().getId().equals(data.getId())){
				return i;
			}
		}
		return -1;
	}

}

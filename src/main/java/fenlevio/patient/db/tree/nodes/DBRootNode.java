/*
 * Top of the examination tree: it holds one DBExaminationNode per examination, in list order, and
 * each of those builds its own data subtree when constructed.
 */
package fenlevio.patient.db.tree.nodes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import fenlevio.domain.Examination;

public class DBRootNode implements TreeNode {
	
	List<DBExaminationNode> treeData = new LinkedList<DBExaminationNode>();
	
	public DBRootNode(List<Examination> list) {
		for(Examination exam : list){
			treeData.add(new DBExaminationNode(exam));
		}
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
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
		return treeData.indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Reports non-leaf even when the examination list is empty.
	 */
	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(treeData);
	}

	/**
	 * Ids are compared with equals on the stored examination's id, so that id must not be null.
	 * Only the first matching node is removed.
	 */
	public void removeExamination(Examination examination) {
		Iterator<DBExaminationNode> it = treeData.iterator();
		while(it.hasNext()){
			DBExaminationNode examinationNode = it.next();
			if(examinationNode.getExamination().getId().equals(examination.getId())){
				it.remove();
				break;
			}
		}
	}

}

/*
 * Wraps one ExaminationData as a Swing TreeNode whose child nodes are built by the caller and
 * passed in. The node keeps no parent link. DBExaminationNode prunes the children through
 * childrenIterator.
 */
package fenlevio.patient.db.tree.nodes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

import fenlevio.domain.ExaminationData;

public class DBExaminationDataNode implements TreeNode {

	
	private List<DBExaminationDataNode> treeData = new LinkedList<DBExaminationDataNode>();
	private ExaminationData examinationData;

	/**
	 * The nodes are copied into this node's own list, so later changes to the passed list do not
	 * reach it.
	 */
	public DBExaminationDataNode(ExaminationData examinationData, List<DBExaminationDataNode> nodes) {
		this.examinationData = examinationData;
		treeData.addAll(nodes);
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
		return -1;
	}

	@Override
	public boolean getAllowsChildren() {
		return false;
	}

	@Override
	public boolean isLeaf() {
		return treeData.isEmpty();
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(treeData);
	}

	/**
	 * Returns an iterator over the live child list, so removing through it removes the child from
	 * the tree, as DBExaminationNode.deleteFrom does.
	 */
	public Iterator<DBExaminationDataNode> childrenIterator() {
		return treeData.iterator();
	}

	public ExaminationData getExaminationData() {
		return examinationData;
	}

	/**
	 * Checks only direct children, matching by equal ids; -1 means no child matched.
	 */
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

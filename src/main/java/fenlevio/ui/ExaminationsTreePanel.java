/*
 * Scrollable tree whose model starts with a null root, so it shows nothing until a new model or
 * root is set through getTree. The root stays hidden and its children get expand handles.
 * ExaminationTreeCellRenderer draws the cells.
 */
package fenlevio.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultTreeModel;

/**
 * The patient's examinations and their records, drawn by ExaminationTreeCellRenderer.
 */
public class ExaminationsTreePanel extends JPanel {

	public static FileSystemView fsv = FileSystemView.getFileSystemView();

	private JTree tree = new JTree(new DefaultTreeModel(null));

	public ExaminationsTreePanel() {
		super(new BorderLayout());
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new ExaminationTreeCellRenderer());
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public JTree getTree() {
		return tree;
	}
}

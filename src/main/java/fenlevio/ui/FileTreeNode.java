/*
 * Adapts java.io.File directories to Swing's TreeNode so a JTree can browse them lazily. Each node
 * lists and filters its directory once, in its constructor. Child nodes are built fresh on every
 * getChildAt call or enumeration step and are not cached. A node built from a bare File array acts
 * as a parent-less top that holds those files, and its children get the isFileSystemRoot flag
 * because their parent is null.
 */
package fenlevio.ui;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.tree.TreeNode;

public class FileTreeNode implements TreeNode {
    
    /**
     * Null only for a top node built from a File array.
     */
    File file;
    
    
    private File[] children;
    
    
    private final TreeNode parent;
    
    
    boolean isFileSystemRoot;

    
    public FileTreeNode(File file, boolean isFileSystemRoot, TreeNode parent) {
        this.file = file;
        this.isFileSystemRoot = isFileSystemRoot;
        this.parent = parent;

        // Names ending in .xml, .mp4 or .opis are hidden. listFiles yields null for a plain file
        // or an unreadable directory, so such a node gets an empty array and reports isLeaf true.
        children = this.file.listFiles(new FilenameFilter() {
			// filter out .xml, .mp4 and .opis files
			public boolean accept(File dir, String name) {
				return (!name.endsWith(".xml") && !name.endsWith(".mp4")
						&& !name.endsWith(".opis"));
			}
		});
        if (children == null) {
            children = new File[0];
        }
    }

   
    public FileTreeNode(File[] children) {
        this.file = null;
        this.parent = null;
        this.children = children;
    }

    @Override
    public Enumeration<?> children() {
        final int elementCount = children.length;
        return new Enumeration<TreeNode>() {
            int count = 0;

            public boolean hasMoreElements() {
                return count < elementCount;
            }

            public TreeNode nextElement() {
                if (count < elementCount) {
                    return getChildAt(count++);
                }
                throw new NoSuchElementException("Vector Enumeration");
            }
        };

    }

    public boolean getAllowsChildren() {
        return true;
    }

    public TreeNode getChildAt(int childIndex) {
        // Builds a new node on each call, so the child's directory is listed again every time. A
        // child is flagged as a file-system root exactly when this node has no parent.
        return new FileTreeNode(children[childIndex], parent == null, this);
    }

    public int getChildCount() {
        return children.length;
    }

    /**
     * The argument must be a FileTreeNode because it is cast. Children are matched by File
     * equality, and -1 is returned when none matches.
     */
    public int getIndex(TreeNode node) {
        FileTreeNode ftn = (FileTreeNode) node;
        for (int i = 0; i < children.length; i++) {
            if (ftn.file.equals(children[i])) {
                return i;
            }
        }
        return -1;

    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isLeaf() {
        return (getChildCount() == 0);
    }
    
    public String getFilePath(){
    	return file.getAbsolutePath();
    }

}

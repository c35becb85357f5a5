/*
 * Moves a visual highlight among Swing components when the user presses a direction key. Four
 * static anonymous subclasses, one per direction, each supply a geometric test on component
 * centers and a Direction, and the static highlightUp/Down/Left/Right methods delegate to the
 * matching instance. highlightComponent either steps the selection inside a table or tree that
 * shows the selected focus border, or picks the nearest enabled candidate that passes the
 * direction test and hands the highlight to it. Borders replaced by the focus border are kept in
 * one static map keyed by component, so they can be put back when the highlight leaves.
 */
package fenlevio.ui;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import resources.FenlevioDecorations;

/**
* Is used to answer the question: I'm at JComponent=Button1, did the user
* click up, where should the focus move (which should be highlighted).
* 
*
*/
public abstract class ComponentHighlighter {

	
	
	/**
	 * the first component is the component that currently has focus, the others are candidates for getting it
	 * @param components
	 */
	protected void highlightComponent(List<JComponent> components){
		
		// The list must hold at least one element, and the entry at index 0 is the current holder
		// of the highlight.
		JComponent firstComponent = components.get(0);
		
		// The border is compared by identity, so only a table or tree that carries exactly
		// FOCUS_BORDER_SELECTED handles the key itself by moving its own row selection instead of
		// passing the highlight on.
		if ((firstComponent instanceof JTable ||  firstComponent instanceof JTree) && firstComponent.getBorder() == FenlevioDecorations.FOCUS_BORDER_SELECTED){
			if (firstComponent instanceof JTable)
				processJTable((JTable)firstComponent);
			if (firstComponent instanceof JTree)
				processJTree((JTree)firstComponent);	
			return;		
		}
		
		
		
		// Index 0 is the current component, so the scan over candidates starts at 1.
		int idx = 1; 
		
		Window w = SwingUtilities.getWindowAncestor(firstComponent);
		
		// Centers are converted into window coordinates so that components in different containers
		// are compared on one plane; for example, a 100x40 component has the local center (50,20).
		Point c1 = SwingUtilities.convertPoint(firstComponent, firstComponent.getWidth()/2, firstComponent.getHeight()/2, w);
		
		// -1 is only a placeholder, because the candidate == null test lets the first qualifying
		// distance replace it.
		double minCorrDistance  = -1;		
		JComponent candidate = null;
		double currentCheckDistance = -1;
		
		while (idx < components.size()){
			JComponent sndComponent = components.get(idx);
			Point c2 = SwingUtilities.convertPoint(sndComponent, sndComponent.getWidth()/2, sndComponent.getHeight()/2, w);
			
			if (doesApply(c1, c2) && sndComponent.isEnabled()){
				
				// do not highlight an empty JTree!
				if (sndComponent instanceof JTree && ((JTree)sndComponent).getRowCount()==0){
					// Every skip increments idx before continue, otherwise the loop would test the
					// same component forever.
					idx++;
					continue;
				}
				
				// do not highlight a PreviewDisplay w/o image
				if (sndComponent instanceof PreviewDisplay){
					if ( ((PreviewDisplay)sndComponent).getImage() == null){
						idx++;
						continue;
					}					
				}
				
				// This is the Euclidean distance between centers; for example, (100,100) to
				// (130,60) gives 50.
				currentCheckDistance = c1.distance(c2);
				// The strict comparison keeps the earlier component in the list when two distances
				// are equal.
				if (candidate == null || currentCheckDistance < minCorrDistance){
					candidate = sndComponent;
					minCorrDistance = currentCheckDistance;
				}
			}
			
			idx++;
		}
		
		// When no component qualifies, the highlight stays where it is.
		if (candidate != null){
			highlightCandidate(firstComponent, candidate);
		}
	}

	

	/**
	 * Clears the highlight on the old component and sets it on the new one. Buttons are marked
	 * through their own painting flags, while other components swap borders and receive synthetic
	 * focus events.
	 */
	private static void highlightCandidate(JComponent firstComponent, JComponent candidate){
		
		

		// unselect firstComponent
		if (firstComponent  instanceof SinButton ){
			((SinButton)firstComponent).setHighlighted(false);
		} else if (firstComponent  instanceof JButton){
			((JButton)firstComponent).setFocusPainted(false);
		} else {
			// Puts back the border that was saved when this component last gained the highlight.
			firstComponent.setBorder(borders.get(firstComponent));
			firstComponent.dispatchEvent(new FocusEvent(firstComponent, FocusEvent.FOCUS_LOST));
		}
			
		// set focus on candidate						
		if (candidate instanceof SinButton){
			((SinButton)candidate).setHighlighted(true);
		} 
		 
		// This is a separate if, not else-if, so a candidate that is both a SinButton and a
		// JButton receives both treatments.
		if (candidate instanceof JButton){
			((JButton)candidate).setFocusPainted(true);
			((JButton)candidate).setSelected(true);
			// The synthetic event lets the component's focus listeners react as if it had gained
			// focus.
			candidate.dispatchEvent(new FocusEvent(candidate, FocusEvent.FOCUS_GAINED));
		} else {
			candidate.setFocusable(true);
			candidate.dispatchEvent(new FocusEvent(candidate, FocusEvent.FOCUS_GAINED));
			// The current border is saved before it is replaced, so it can be restored when the
			// highlight moves away.
			Border b = candidate.getBorder();
			borders.put(candidate, b);
			candidate.setBorder(FenlevioDecorations.FOCUS_BORDER);				
		}
		
		
		// Both components are repainted because their border or focus painting has changed.
		firstComponent.repaint();
		candidate.repaint();					

	}


	/**
	 * One map is shared by all four direction instances. An entry is overwritten each time its
	 * component gains the highlight.
	 */
	private static HashMap<JComponent, Border> borders = new HashMap<JComponent, Border>();
	
	/**
	 * Up accepts a center that is not below the current one (screen y grows downward) and whose
	 * vertical offset is at least as large as its horizontal offset. With c1=(100,100),
	 * c2=(120,40) gives xDif -20 and yDif 60, so it applies, while c2=(180,80) gives |xDif| 80 >
	 * |yDif| 20 and is rejected.
	 */
	static ComponentHighlighter upButtonFinder = new ComponentHighlighter(){
				
				@Override
				public boolean doesApply(Point c1, Point c2) {
					int xDif = c1.x - c2.x;
					int yDif = c1.y - c2.y;
					
					if (c2.y > c1.y) 
						return false;
					// xDif < yDif: User drückt hoch --> hauptsächlich nach oben     
					if (Math.abs(xDif) > Math.abs(yDif)) return false;						
					return true;
				}

				@Override
				public Direction getDirection() {
					return Direction.UP;
				}				
			};
			
			/**
			 * Down mirrors up: the candidate's center must not be above the current one and must
			 * be offset mainly vertically.
			 */
			static ComponentHighlighter downButtonFinder = new ComponentHighlighter(){
				
				@Override
				public boolean doesApply(Point c1, Point c2) {
					int xDif = c1.x - c2.x;
					int yDif = c1.y - c2.y;
					
					if (c2.y < c1.y) 
						return false;
					// xDif < yDif: User drückt runter --> hauptsächlich nach unten     
					if (Math.abs(xDif) > Math.abs(yDif)) return false;						
					return true;
				}

				@Override
				public Direction getDirection() {
					return Direction.DOWN;
				}				
			};
			
			/**
			 * Left accepts centers not to the right whose horizontal offset is at least the
			 * vertical one; an exact 45-degree diagonal passes both this test and the matching
			 * vertical test.
			 */
			static ComponentHighlighter leftButtonFinder = new ComponentHighlighter(){
				
				@Override
				public boolean doesApply(Point c1, Point c2) {
					int xDif = c1.x - c2.x;
					int yDif = c1.y - c2.y;
					
					if (c2.x > c1.x) 
						return false;
					// xDif > yDif: User drückt links --> hauptsächlich nach links 
					if (Math.abs(xDif) < Math.abs(yDif)) return false;						
					return true;
				}

				@Override
				public Direction getDirection() {
					return Direction.LEFT;
				}				
			};

			/**
			 * Right mirrors left: the candidate must not lie to the left and must be offset mainly
			 * horizontally.
			 */
			static ComponentHighlighter rightButtonFinder = new ComponentHighlighter(){
				
				@Override
				public boolean doesApply(Point c1, Point c2) {
					int xDif = c1.x - c2.x;
					int yDif = c1.y - c2.y;
					
					if (c2.x < c1.x) 
						return false;
					// xDif > yDif: User drückt rechts --> hauptsächlich nach rechts 
					if (Math.abs(xDif) < Math.abs(yDif)) return false;						
					return true;
				}

				@Override
				public Direction getDirection() {
					return Direction.RIGHT;
				}				
			};

			/**
			 * With a private constructor, only the four nested instances above can exist.
			 */
			private ComponentHighlighter() {}

			protected abstract boolean doesApply (Point c1, Point c2); 
				
			public abstract Direction getDirection();

			public static void highlightUp(List<JComponent> components) {
				upButtonFinder.highlightComponent(components);
			}
			public static void highlightDown(List<JComponent> components) {
				downButtonFinder.highlightComponent(components);
			}
			
			public static void highlightLeft(List<JComponent> components) {
				leftButtonFinder.highlightComponent(components);
			}

			public static void highlightRight(List<JComponent> components) {
				rightButtonFinder.highlightComponent(components);
			}

			/**
			 * Skips the geometric search and moves the highlight straight to newFocus; only the
			 * list's first entry is used.
			 */
			public static void highlightComponent(List<JComponent> components, JComponent newFocus) {
				highlightCandidate(components.get(0), newFocus);
			}




			/**
			 * Only UP and DOWN change the row selection, and LEFT and RIGHT fall through to
			 * scrolling. For example, selected row 3 becomes 4 on DOWN (clamped to the last row)
			 * and 2 on UP.
			 */
			private void processJTable(JTable dataTable) {
				int selectedRow = dataTable.getSelectedRow();
                switch (getDirection()){
                case DOWN:
                        selectedRow++;
                        if (selectedRow > dataTable.getRowCount()-1) selectedRow = dataTable.getRowCount()-1;
                        dataTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                        break;
                case UP:
                        if (selectedRow < 0) selectedRow = 0;
                        dataTable.getSelectionModel().setSelectionInterval(selectedRow-1, selectedRow-1);
                }

                //scroll to make row visible
                dataTable.scrollRectToVisible(
                		new Rectangle(0, 
                				dataTable.getSelectedRow()*dataTable.getRowHeight(),
                				dataTable.getWidth(),
                				dataTable.getRowHeight()));

                SwingUtilities.getWindowAncestor(dataTable).repaint();
			}


			/**
			 * With no selection, UP and DOWN both select the root's first child, so the root must
			 * have at least one child. With a selection they step one displayed row. RIGHT expands
			 * the selected path and LEFT collapses it.
			 */
			private void processJTree(JTree tree) {
				switch (getDirection()){
				case DOWN:
                	if (tree.getSelectionModel().getSelectionPath()==null){
                		Object firstTopChild = tree.getModel().getChild(tree.getModel().getRoot(), 0);
                		System.out.println(firstTopChild);
                		Object[] path = new Object[]{tree.getModel().getRoot(),firstTopChild};
                		TreePath treePath = new TreePath(path);
                		tree.getSelectionModel().setSelectionPath(treePath);
                	} else {
                		TreePath path = getNextPathToSelected(tree);
                		tree.getSelectionModel().setSelectionPath(path);                		
                	}
                	break;
                case UP:
                	if (tree.getSelectionModel().getSelectionPath()==null){
                		Object firstTopChild = tree.getModel().getChild(tree.getModel().getRoot(), 0);
                		System.out.println(firstTopChild);
                		Object[] path = new Object[]{tree.getModel().getRoot(),firstTopChild};
                		TreePath treePath = new TreePath(path);
                		tree.getSelectionModel().setSelectionPath(treePath);
                	} else {
                		TreePath path = getPrevPathToSelected(tree);
                		tree.getSelectionModel().setSelectionPath(path);                		
                	}
                	break;
                case RIGHT:
                		TreePath treePath = tree.getSelectionModel().getSelectionPath();
                		if (treePath != null)
                			tree.expandPath(treePath);
                	break;
                	
                case LEFT:
                	treePath = tree.getSelectionModel().getSelectionPath();
            		if (treePath != null)
            			tree.collapsePath(treePath);
            	break;
                	
				}
                
               // Scrolling runs after every direction, so an expanded or collapsed node stays in
               // view.
               tree.scrollPathToVisible(tree.getSelectionModel().getSelectionPath());           
               
            }


			private TreePath getNextPathToSelected(JTree tree) {
				// Only the first selected row is used, and the target is the row below it; for
				// example, row 4 selected means the search looks for the path shown at row 5.
				int selectedRow = tree.getSelectionModel().getSelectionRows()[0]+1; 
				RowMapper mapper = tree.getSelectionModel().getRowMapper();
				TreeNode[] root = new TreeNode[]{(TreeNode)tree.getModel().getRoot()};
				// Past the last row the selection stays where it is.
				TreeNode[] next = getPathForRowNum(root, mapper,  selectedRow);
				return next == null ? tree.getSelectionModel().getSelectionPath() : new TreePath(next);
			}
			
			private TreePath getPrevPathToSelected(JTree tree) {
				// Row 0 is a clamp, so UP on the first row searches for row 0 again.
				int selectedRow = tree.getSelectionModel().getSelectionRows()[0]-1;
				if(selectedRow < 0) selectedRow=0;
				RowMapper mapper = tree.getSelectionModel().getRowMapper();
				TreeNode[] root = new TreeNode[]{(TreeNode)tree.getModel().getRoot()};
				// The search compares descendants only, so a row it does not find is the visible root.
				TreeNode[] prev = getPathForRowNum(root, mapper,  selectedRow);
				return new TreePath(prev == null ? root : prev);
			}

			// depth-first search below the last node of path for the node shown in row nodeNumber
			private TreeNode[] getPathForRowNum(TreeNode[] path, RowMapper mapper, int nodeNumber) {
				// For each child, its row is looked up through the mapper. On a match the path is
				// returned; otherwise the search descends into that child before trying the next
				// sibling, which gives depth-first order.
				Enumeration children = path[path.length-1].children();
				// The array is one slot longer than path, and the last slot is overwritten for
				// each child; a match returns it immediately, so it still holds the matching path.
				TreeNode[] nextPath = new TreeNode[path.length+1];
                System.arraycopy(path, 0, nextPath, 0, path.length);
                while(children.hasMoreElements()){
                	TreeNode currentNode = (TreeNode)children.nextElement();
                	nextPath[nextPath.length-1] = currentNode;
                	TreePath currentCheckPath = new TreePath(nextPath);
                	int rowNum = mapper.getRowsForPaths(new TreePath[]{currentCheckPath})[0];
                	if (rowNum == nodeNumber){
                		return nextPath;
                	} else {
                		TreeNode[] childSearch = getPathForRowNum(nextPath, mapper, nodeNumber);
                		if (childSearch != null) return childSearch;
                	}
                }
				// No descendant of this node is shown at the requested row.
				return null;
			}

}

/*
 * Walks a window's component tree and returns its visible buttons that carry text or are
 * SinButtons, and its data views (tables, lists, trees, text areas, PreviewDisplay), with a
 * focused one moved to the front. The Window overload makes two passes over the flat list from the
 * Container overload, buttons first and then views, and both passes share a focusedFound flag.
 */
package fenlevio.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

import resources.FenlevioDecorations;

import fenlevio.ui.PreviewDisplay;
import fenlevio.ui.SinButton;

public class UITools {

	/**
	 * A view with FOCUS_BORDER takes index 0 even after a button has, while FOCUS_BORDER_SELECTED
	 * does so only if nothing has yet. Example: focused button B, then table T with FOCUS_BORDER,
	 * gives [T, B, ...].
	 */
	public static List<JComponent> getVisibleComponents(Window w) {

		boolean focusedFound = false;
		List<JComponent> result = new LinkedList<>();
		for (Component c : getVisibleComponents((Container) w)) {
			if (c instanceof SinButton) {
				if (((SinButton) c).isHighlighted() && !focusedFound) {
					focusedFound = true;
					result.add(0, (AbstractButton) c);
				} else {
					result.add((AbstractButton) c);
				}
			} else if (c instanceof AbstractButton && ((AbstractButton) c).getText() != null && !((AbstractButton) c).getText().equals("")) {
				if (((AbstractButton) c).isFocusOwner() && !focusedFound) {
					focusedFound = true;
					result.add(0, (AbstractButton) c);
				} else {
					result.add((AbstractButton) c);
				}
			}
		}
		
		for (Component c : getVisibleComponents((Container) w)) {
			if (c instanceof JTable || c instanceof JList || c instanceof JTree || c instanceof PreviewDisplay || c instanceof JTextArea) {
				if (((JComponent)c).getBorder() == FenlevioDecorations.FOCUS_BORDER || (((JComponent)c).getBorder() == FenlevioDecorations.FOCUS_BORDER_SELECTED && !focusedFound)) {
					focusedFound = true;
					result.add(0, (JComponent)c);
				} else {
					result.add((JComponent)c);
				}
			}
		}
		
		

		return result;
	}

	/**
	 * Lists children before their container (panel P holding button A gives [A, P]); a hidden
	 * container drops its whole subtree, even visible descendants.
	 */
	public static List<Component> getVisibleComponents(Container w) {

		List<Component> result = new LinkedList<>();
		for (Component c : w.getComponents()) {
			if (c.isVisible()) {
				if (c instanceof Container) {
					result.addAll(getVisibleComponents((Container) c));
					result.add(c);
				} else {

					result.add(c);

				}
			}
		}

		return result;
	}

}

/*
 * Defines two shared line borders: a 6-pixel one in the selection green and a 5-pixel red one.
 */
package resources;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class FenlevioDecorations {

	public static final Border FOCUS_BORDER = new LineBorder(
			FenlevioColors.SELECTION_COLOR, 6);

	public static final Border FOCUS_BORDER_SELECTED = new LineBorder(
			Color.RED, 5);
}

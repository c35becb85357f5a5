/*
 * Non-opaque, non-focusable button that draws itself through FenlevioButtonPainter instead of its
 * look and feel. It passes the painter its size, enabled state, pressed state, highlight and text.
 * The pressed flag follows mouse press and release events. The highlight is set from outside
 * through the SinButton methods.
 */
package fenlevio.ui;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * A JButton painted by FenlevioButtonPainter, drawn pressed while the mouse holds it down.
 */
public class FenlevioButton extends JButton implements SinButton {

	private boolean highlighted = false;

	@Override
	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	private boolean pressed = false;

	public FenlevioButton(String text) {
		super(text);
		setOpaque(false);
		setFocusable(false);
	}

	public FenlevioButton() {
		setOpaque(false);
		setFocusable(false);
	}

	@Override
	public void paint(Graphics g) {
		FenlevioButtonPainter.paintFenlevioButton(g, getWidth(), getHeight(), isEnabled(), pressed, isHighlighted(), getText());
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			pressed = true;
		}

		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			pressed = false;
		}

		// Passed on to JButton so the button model still sees the press and release and fires the
		// action listeners.
		super.processMouseEvent(e);
	}
}

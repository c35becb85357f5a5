/*
 * Toggle button whose whole look comes from FenlevioButtonPainter, which gets its size, enabled
 * state, highlight flag, text, and pressed flag. Mouse events set pressed, but paint overwrites it
 * from isSelected, so only selection decides the pressed look.
 */
package fenlevio.ui;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;

public class FenlevioToggleButton extends JToggleButton implements SinButton {
	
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
	
	public FenlevioToggleButton(String text) {
		super(text);
		setOpaque(false);
		setFocusable(false);
	}

	public FenlevioToggleButton() {
		setOpaque(false);
		setFocusable(false);
	}
	
	
	@Override
	public void paint(Graphics g) {
		// The field is overwritten here, so the value set in processMouseEvent never reaches the
		// painter.
		pressed = isSelected();
		
		String text = getText();
		
		FenlevioButtonPainter.paintFenlevioButton(g, getWidth(), getHeight(), isEnabled(), pressed, isHighlighted(), text);
	}
	
	
	@Override
    protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			pressed = true;
		}
		
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			pressed = false;
		}
		
		super.processMouseEvent(e); 

	}
	
}

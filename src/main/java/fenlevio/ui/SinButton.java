package fenlevio.ui;

/**
 * A button that the serial keypad can highlight.
 */
public interface SinButton {

	boolean isHighlighted();

	void setHighlighted(boolean highlighted);

	void repaint();
}

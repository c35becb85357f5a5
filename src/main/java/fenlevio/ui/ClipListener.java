/*
 * Told which clip rectangle, given as image fractions, was selected.
 */
package fenlevio.ui;

public interface ClipListener {

	void clipSelected(ProportionalRectangle clipRect);
}

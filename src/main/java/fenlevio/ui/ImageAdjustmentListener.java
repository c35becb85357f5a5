/*
 * Told that an image adjustment has changed.
 */
package fenlevio.ui;

public interface ImageAdjustmentListener {

	void imageAdjusted();
}

/*
 * Checks that a ProportionalRectangle survives being stored in ImageDataProcessing as text and
 * loaded back, and that an empty or missing clip means the whole image. It also checks how
 * calcForSize scales the fractions.
 */
package fenlevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.Test;

import fenlevio.domain.ImageDataProcessing;

public class ProportionalRectangleTest {

	@Test
	public void clipIsStoredAsTextAndReadBack() {
		ImageDataProcessing processing = new ImageDataProcessing();
		processing.setClipRect(new ProportionalRectangle(0.1, 0.25, 0.5, 0.7));
		ProportionalRectangle loaded = processing.loadClipRect();

		assertTrue(loaded.isIdenticalTo(new ProportionalRectangle(0.1, 0.25, 0.5, 0.7)));
		assertFalse(loaded.isIdenticalTo(new ProportionalRectangle(0.1, 0.25, 0.5, 0.71)));
		// Each fraction is scaled by the size: 0.1 × 640 = 64, 0.25 × 480 = 120, 0.5 × 640 = 320
		// and 0.7 × 480 = 336.
		assertEquals(new Rectangle(64, 120, 320, 336), loaded.calcForSize(640, 480));
	}

	@Test
	public void emptyOrMissingTextIsTheWholeImage() {
		// Empty text, a new ImageDataProcessing and the no-argument constructor must all equal the
		// rectangle 0, 0, 1, 1.
		assertTrue(new ProportionalRectangle("").isIdenticalTo(new ProportionalRectangle(0, 0, 1, 1)));
		assertTrue(new ImageDataProcessing().loadClipRect().isIdenticalTo(new ProportionalRectangle()));
		assertTrue(new ImageDataProcessing().isIdenticalTransformation(new ImageDataProcessing()));
	}
}

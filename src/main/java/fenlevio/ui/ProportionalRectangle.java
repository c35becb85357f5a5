package fenlevio.ui;

import java.awt.Rectangle;

/**
 * A rectangle given as fractions of an image's width and height, so it fits any image size. The
 * default is the whole image, (0, 0, 1, 1).
 */
public class ProportionalRectangle {

	public double fx, fy, fw, fh;

	public ProportionalRectangle() {
		this(0, 0, 1, 1);
	}

	public ProportionalRectangle(double fx, double fy, double fw, double fh) {
		this.fx = fx;
		this.fy = fy;
		this.fw = fw;
		this.fh = fh;
	}

	/**
	 * Parses the text written by toString. A null or empty text gives the default rectangle.
	 */
	public ProportionalRectangle(String text) {
		this();
		if (text != null && !text.trim().isEmpty()) {
			String[] parts = text.split(";");
			fx = Double.parseDouble(parts[0]);
			fy = Double.parseDouble(parts[1]);
			fw = Double.parseDouble(parts[2]);
			fh = Double.parseDouble(parts[3]);
		}
	}

	/**
	 * The rectangle in pixels of an image of the given size. Example: (0.5, 0, 0.5, 1) on 640x480
	 * gives x 320, y 0, width 320, height 480.
	 */
	public Rectangle calcForSize(int width, int height) {
		return new Rectangle((int) Math.round(fx * width), (int) Math.round(fy * height), (int) Math.round(fw * width), (int) Math.round(fh * height));
	}

	public boolean isIdenticalTo(ProportionalRectangle other) {
		return other != null && fx == other.fx && fy == other.fy && fw == other.fw && fh == other.fh;
	}

	@Override
	public String toString() {
		return fx + ";" + fy + ";" + fw + ";" + fh;
	}
}

package fenlevio.tools.imageprocessing;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

/**
 * This abstract class implements all the methods of <code>BufferedImageOp</code>
 * except for the <code>filter</code> method.
 */
public abstract class AbstractBufferedImageOp implements BufferedImageOp, Cloneable {

	/**
	 * A null dstCM means the source's colour model. The result has the source's width and height.
	 */
	@Override
	public BufferedImage createCompatibleDestImage(BufferedImage src, ColorModel dstCM) {
		if (dstCM == null) {
			dstCM = src.getColorModel();
		}
		return new BufferedImage(dstCM, dstCM.createCompatibleWritableRaster(src.getWidth(), src.getHeight()), dstCM.isAlphaPremultiplied(), null);
	}

	@Override
	public Rectangle2D getBounds2D(BufferedImage src) {
		return new Rectangle(0, 0, src.getWidth(), src.getHeight());
	}

	/**
	 * Maps every point to itself and allocates dstPt when it is null. Ops that move pixels must
	 * override this.
	 */
	@Override
	public Point2D getPoint2D(Point2D srcPt, Point2D dstPt) {
		if (dstPt == null) {
			dstPt = new Point2D.Double();
		}
		dstPt.setLocation(srcPt.getX(), srcPt.getY());
		return dstPt;
	}

	@Override
	public RenderingHints getRenderingHints() {
		return null;
	}

	/**
	 * A convenience method for getting ARGB pixels from an image. INT_ARGB and INT_RGB images are read from the raster directly.
	 */
	public int[] getRGB(BufferedImage image, int x, int y, int width, int height, int[] pixels) {
		// pixels may be null, and then a new array is returned. Otherwise it needs width*height
		// entries in rows of stride width, so a 4x3 region uses 12 ints and row 2 starts at index
		// 8.
		int type = image.getType();
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			return (int[]) image.getRaster().getDataElements(x, y, width, height, pixels);
		}
		return image.getRGB(x, y, width, height, pixels, 0, width);
	}

	/**
	 * A convenience method for setting ARGB pixels in an image. INT_ARGB and INT_RGB images are written to the raster directly.
	 */
	public void setRGB(BufferedImage image, int x, int y, int width, int height, int[] pixels) {
		// pixels uses the same layout as getRGB: width*height ints, with row r starting at
		// r*width.
		int type = image.getType();
		if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
			image.getRaster().setDataElements(x, y, width, height, pixels);
		} else {
			image.setRGB(x, y, width, height, pixels, 0, width);
		}
	}

	@Override
	public Object clone() {
		// This class implements Cloneable, so Object.clone does not throw here. The copy is
		// shallow.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}

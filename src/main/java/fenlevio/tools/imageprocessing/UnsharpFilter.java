package fenlevio.tools.imageprocessing;

import java.awt.image.BufferedImage;

/**
 * Sharpens by adding back the difference between the image and its Gaussian blur. Differences
 * smaller than the threshold are left alone, so flat areas keep their noise level.
 */
public class UnsharpFilter extends AbstractBufferedImageOp {

	private final float[] kernel;
	private final float amount;
	private final int threshold;

	/**
	 * @param radius
	 *            blur radius in pixels
	 * @param amount
	 *            share of the difference added back, 0.5 adds half of it
	 * @param threshold
	 *            smallest channel difference that is sharpened
	 */
	public UnsharpFilter(int radius, float amount, int threshold) {
		this.amount = amount;
		this.threshold = threshold;
		kernel = new float[radius * 2 + 1];
		float sigma = Math.max(radius / 3f, 0.5f);
		float sum = 0;
		for (int i = -radius; i <= radius; i++) {
			kernel[i + radius] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
			sum += kernel[i + radius];
		}
		for (int i = 0; i < kernel.length; i++) {
			kernel[i] /= sum;
		}
	}

	@Override
	public BufferedImage filter(BufferedImage src, BufferedImage dst) {
		int width = src.getWidth();
		int height = src.getHeight();
		if (dst == null) {
			dst = createCompatibleDestImage(src, null);
		}
		int[] in = getRGB(src, 0, 0, width, height, null);
		int[] blurred = new int[in.length];
		blur(in, blurred, width, height, 1, width);
		blur(blurred.clone(), blurred, height, width, width, 1);
		int[] out = new int[in.length];
		for (int i = 0; i < in.length; i++) {
			int rgb = in[i] & 0xff000000;
			for (int shift = 16; shift >= 0; shift -= 8) {
				int c = (in[i] >> shift) & 0xff;
				int diff = c - ((blurred[i] >> shift) & 0xff);
				if (Math.abs(diff) >= threshold) {
					c = Math.min(255, Math.max(0, Math.round(c + amount * diff)));
				}
				rgb |= c << shift;
			}
			out[i] = rgb;
		}
		setRGB(dst, 0, 0, width, height, out);
		return dst;
	}

	/**
	 * Blurs along one direction: lines of the given length, pixels step apart, lines lineStep apart.
	 * Edge pixels are repeated past the border.
	 */
	private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
		int radius = kernel.length / 2;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int p = 0; p < length; p++) {
				float r = 0, g = 0, b = 0;
				for (int k = -radius; k <= radius; k++) {
					int rgb = in[base + Math.min(length - 1, Math.max(0, p + k)) * step];
					float w = kernel[k + radius];
					r += w * ((rgb >> 16) & 0xff);
					g += w * ((rgb >> 8) & 0xff);
					b += w * (rgb & 0xff);
				}
				out[base + p * step] = (in[base + p * step] & 0xff000000) | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
			}
		}
	}
}

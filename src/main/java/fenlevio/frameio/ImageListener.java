package fenlevio.frameio;

import java.awt.image.BufferedImage;

/**
 * Receives decoded frames; index and count are -1 where they have no meaning.
 */
public interface ImageListener {

	void processFrame(BufferedImage image, int index, int count);
}

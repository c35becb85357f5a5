package fenlevio.frameio;

import java.awt.image.BufferedImage;
import java.util.List;

import fenlevio.domain.Frame;

public interface AsynchronousWriter {

	void addImage(BufferedImage image);

	/**
	 * Writes what is queued, closes the file and returns the frames in write order.
	 */
	List<Frame> finish();
}

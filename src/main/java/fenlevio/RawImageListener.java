package fenlevio;

/**
 * Receives camera frames as row-major RGB bytes, 3 per pixel.
 */
public interface RawImageListener {

	void processFrame(byte[] frame, int width, int height);
}

package fenlevio;

/**
 * Told by CameraService when a recognised capture device appears or disappears.
 */
public interface CameraAvailabilityListener {

	void webcamFound();

	void webcamGone();
}

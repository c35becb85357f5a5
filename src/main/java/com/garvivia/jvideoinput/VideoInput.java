package com.garvivia.jvideoinput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.bridj.Pointer;

import com.garvivia.jvideoinput.win.OpenIMAJGrabber;

/**
 * A capture session on one device. The grabber is OpenIMAJGrabber, unless the system property
 * fenlevio.videoGrabber names another VideoGrabber class.
 */
public class VideoInput {

	public static final String GRABBER_PROPERTY = "fenlevio.videoGrabber";

	private static VideoGrabber deviceLister;

	private final VideoGrabber grabber;

	private static boolean grabberMissing;

	/**
	 * The devices the grabber finds now; none when it finds none, or when the grabber can't be
	 * loaded on this machine (BridJ has no native runtime for every platform).
	 */
	public static synchronized List<Device> getVideoDevices() throws Exception {
		List<Device> devices = new ArrayList<Device>();
		if (deviceLister == null && !grabberMissing) {
			try {
				deviceLister = createGrabber();
			} catch (Throwable e) {
				grabberMissing = true;
				LogManager.getLogger().error("Can't load the video grabber, no camera can be used", e);
			}
		}
		if (grabberMissing) {
			return devices;
		}
		Pointer<DeviceList> list = deviceLister.getVideoDevices();
		if (list != null) {
			DeviceList deviceList = list.get();
			for (int i = 0; i < deviceList.nDevices(); i++) {
				devices.add(deviceList.devices().get(i).get());
			}
		}
		return devices;
	}

	private static VideoGrabber createGrabber() throws Exception {
		String grabberClass = System.getProperty(GRABBER_PROPERTY);
		if (grabberClass == null) {
			return new OpenIMAJGrabber();
		}
		return (VideoGrabber) Class.forName(grabberClass).newInstance();
	}

	public VideoInput(int width, int height, int frameRate, Device device) throws Exception {
		grabber = createGrabber();
		if (!grabber.startSession(width, height, frameRate, Pointer.getPointer(device))) {
			throw new IOException("Can't start capture session on " + device.getNameStr());
		}
	}

	/**
	 * Waits for the next frame and copies its bytes into the given frame, or a new one when it is
	 * null. Returns null when no frame came.
	 */
	public VideoFrame getNextFrame(VideoFrame frame) {
		if (grabber.loadNextFrame() < 0) {
			return null;
		}
		Pointer<Byte> image = grabber.getImage();
		if (image == null) {
			return null;
		}
		if (frame == null) {
			frame = new VideoFrame();
		}
		frame.rawData = image.getBytes(grabber.getWidth() * grabber.getHeight() * 3);
		return frame;
	}

	public void stopSession() {
		grabber.stopSession();
	}
}

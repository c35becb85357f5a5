// STAND-IN for the USB video grabber and its native library (see README, "Stand-ins").
package fenlevio.stubs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.bridj.Pointer;

import com.garvivia.jvideoinput.Device;
import com.garvivia.jvideoinput.DeviceList;
import com.garvivia.jvideoinput.VideoGrabber;

/**
 * Replaces the USB video grabber, which can't be had here. It reports one device named "USB 2861 Device" and serves the pictures of the folder named by the
 * system property fenlevio.cameraFolder, in name order, starting over after the last, scaled to
 * the session's size as RGB bytes, 3 a pixel. The device is listed only while that folder exists,
 * so removing or renaming the folder unplugs the camera and bringing it back plugs it in. Chosen with -Dfenlevio.videoGrabber=fenlevio.stubs.FolderVideoGrabber.
 */
public class FolderVideoGrabber implements VideoGrabber {

	public static final String FOLDER_PROPERTY = "fenlevio.cameraFolder";

	private final Device device = new Device();
	private final DeviceList deviceList = new DeviceList();
	private final Pointer<Byte> name = Pointer.pointerToCString("USB 2861 Device");
	private final Pointer<Byte> identifier = Pointer.pointerToCString("folder");
	private final Pointer<Pointer<Device>> devices = Pointer.allocatePointers(Device.class, 1);

	private List<byte[]> frames = new ArrayList<byte[]>();
	private int next;
	private int width, height;
	private Pointer<Byte> image;

	public FolderVideoGrabber() {
		device.name(name).identifier(identifier);
		devices.set(0, Pointer.getPointer(device));
		deviceList.nDevices(1).devices(devices);
	}

	@Override
	public Pointer<DeviceList> getVideoDevices() {
		deviceList.nDevices(new File(System.getProperty(FOLDER_PROPERTY, ".")).isDirectory() ? 1 : 0);
		return Pointer.getPointer(deviceList);
	}

	@Override
	public boolean startSession(int frameWidth, int frameHeight, double frameRate) {
		width = frameWidth;
		height = frameHeight;
		frames.clear();
		next = 0;
		File[] pictures = new File(System.getProperty(FOLDER_PROPERTY, ".")).listFiles();
		if (pictures == null) {
			return false;
		}
		Arrays.sort(pictures);
		for (File picture : pictures) {
			try {
				BufferedImage read = ImageIO.read(picture);
				if (read != null) {
					frames.add(asRgbBytes(read));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return !frames.isEmpty();
	}

	private byte[] asRgbBytes(BufferedImage picture) {
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		scaled.getGraphics().drawImage(picture, 0, 0, width, height, null);
		byte[] rgb = new byte[width * height * 3];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = scaled.getRGB(x, y);
				int i = (x + y * width) * 3;
				rgb[i] = (byte) (pixel >> 16);
				rgb[i + 1] = (byte) (pixel >> 8);
				rgb[i + 2] = (byte) pixel;
			}
		}
		return rgb;
	}

	@Override
	public boolean startSession(int frameWidth, int frameHeight, double frameRate, Pointer<Device> device) {
		return startSession(frameWidth, frameHeight, frameRate);
	}

	@Override
	public int loadNextFrame() {
		if (frames.isEmpty()) {
			return -1;
		}
		image = Pointer.pointerToBytes(frames.get(next));
		next = (next + 1) % frames.size();
		return 0;
	}

	@Override
	public Pointer<Byte> getImage() {
		return image;
	}

	@Override
	public void stopSession() {
		frames.clear();
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}
}

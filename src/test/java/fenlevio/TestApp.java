/*
 * Sets up the whole program once per JVM for the tests and offers the helpers they share. The
 * static block recreates the main and camera folders, fills the camera folder with 90 pictures and
 * sets the system properties, which has to happen before Fenlevio is loaded. context and mainFrame
 * then build the Spring context and the shown main frame lazily, once. The other helpers write
 * test recordings and text, run code on the event thread, click buttons in dialogs, reach private
 * members by reflection and poll for conditions.
 */
package fenlevio;

import java.awt.Color;
import java.awt.Container;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.garvivia.jvideoinput.VideoInput;

import fenlevio.domain.ExaminationType;
import fenlevio.domain.Patient;
import fenlevio.frameio.AsynchronousAVIWriter;
import fenlevio.patient.DataManager;
import fenlevio.tools.FileTools;
import fenlevio.ui.MainFrame;

/**
 * The program as Fenlevio.main joins it, once for all tests, on a fresh main directory under
 * target/, with the camera stand-in serving target/test-camera: 30 grey, 30 coloured, 30 grey
 * pictures.
 */
public final class TestApp {

	public static final File MAIN_DIR = new File("target/test-main").getAbsoluteFile();
	public static final File CAMERA_DIR = new File("target/test-camera").getAbsoluteFile();

	private static ApplicationContext context;
	private static MainFrame mainFrame;

	static {
		FileTools.delete(MAIN_DIR);
		FileTools.delete(CAMERA_DIR);
		MAIN_DIR.mkdirs();
		CAMERA_DIR.mkdirs();
		try {
			for (int i = 0; i < 90; i++) {
				// Pictures 30 to 59 are coloured, with a green that rises with the index from 70
				// to 99; the others are grey. Files are named 000.png to 089.png.
				boolean coloured = i >= 30 && i < 60;
				ImageIO.write(picture(160, 120, coloured ? new Color(200, 40 + i, 60) : Color.GRAY), "png", new File(CAMERA_DIR, String.format("%03d.png", i)));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("fenlevio.mainDirectory", MAIN_DIR.getPath() + "/");
		System.setProperty(VideoInput.GRABBER_PROPERTY, "fenlevio.stubs.FolderVideoGrabber");
		System.setProperty("fenlevio.cameraFolder", CAMERA_DIR.getPath());
		// loading Fenlevio sets the system properties that applicationContext.xml reads
		if (!Fenlevio.mainDirectory.equals(MAIN_DIR.getPath() + "/")) {
			throw new IllegalStateException("Fenlevio was loaded before the test main directory was set");
		}
	}

	public static synchronized ApplicationContext context() {
		// One context for every test class in the JVM; synchronized so concurrent callers can't
		// build two.
		if (context == null) {
			context = new ClassPathXmlApplicationContext("applicationContext.xml");
		}
		return context;
	}

	public static <T> T bean(Class<T> type) {
		return context().getBean(type);
	}

	/**
	 * The main frame built and shown as Fenlevio.main does it.
	 */
	public static synchronized MainFrame mainFrame() throws Exception {
		if (mainFrame == null) {
			final MainFrame frame = bean(MainFrame.class);
			onEdt(new Callable<Void>() {
				public Void call() {
					frame.initMainFrameAfterSpringContext();
					frame.setVisible(true);
					return null;
				}
			});
			mainFrame = frame;
		}
		return mainFrame;
	}

	/**
	 * A new patient with a new examination recorded with the program's own writer, a picture of a
	 * different red for each frame; the recording is selected.
	 */
	public static Patient recordedPatient(int frames) throws Exception {
		final DataManager manager = bean(DataManager.class);
		final Patient patient = new Patient();
		patient.setSurname("Nagrany");
		patient.setPesel("85010112345");
		onEdt(() -> {
			manager.addPatient(patient);
			manager.setNewExaminationType(ExaminationType.LARYNX);
			manager.createNewExamination();
			return null;
		});
		AsynchronousAVIWriter writer = new AsynchronousAVIWriter(manager.getSelectedExaminationDataFilePath(), frames);
		for (int i = 0; i < frames; i++) {
			// Red is 60 plus 5 per frame, and Color rejects values above 255, so at most 40 frames
			// can be asked for.
			writer.addImage(picture(120, 160, new Color(60 + i * 5, 90, 40)));
		}
		// Whatever finish returns is stored as the frames of the selected examination data.
		manager.saveFramesForSelectedExaminationData(writer.finish());
		return patient;
	}

	public static BufferedImage picture(int width, int height, Color color) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		// A white rectangle half the size sits in the middle; for 160 x 120 it covers 40,30 to
		// 120,90.
		g.fillRect(width / 4, height / 4, width / 2, height / 2);
		return image;
	}

	/**
	 * Writes an AVI of the given number of frames with the program's own writer.
	 */
	public static File writeAvi(File file, int frames) {
		AsynchronousAVIWriter writer = new AsynchronousAVIWriter(file.getPath(), frames);
		for (int i = 0; i < frames; i++) {
			// Red is 4 per frame, so at most 64 frames stay within 255.
			writer.addImage(picture(120, 160, new Color(i * 4, 100, 50)));
		}
		writer.finish();
		return file;
	}

	public static void writeText(File file, String text) throws Exception {
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		writer.write(text);
		writer.close();
	}

	public static <T> T onEdt(final Callable<T> call) throws Exception {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// Runs on the event thread and is waited for. A checked or runtime exception is caught
		// there and rethrown here. invokeAndWait itself fails if the caller is already the event
		// thread.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(call.call());
				} catch (Exception e) {
					failure.set(e);
				}
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Waits for a shown window with a button of that text and clicks it, as the user answers a
	 * dialog that blocks the caller.
	 */
	public static void answer(final String buttonText) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!tryAnswer(buttonText)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no dialog with the button " + buttonText);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Clicks the button of that text in a shown dialog, if there is one now.
	 */
	public static boolean tryAnswer(final String buttonText) throws Exception {
		return onEdt(new Callable<Boolean>() {
			public Boolean call() {
				for (Window window : Window.getWindows()) {
					// The main frame is skipped, so its own buttons are never clicked; the first
					// shown window with a matching button wins.
					if (window.isShowing() && !(window instanceof MainFrame)) {
						AbstractButton found = find(window, buttonText);
						if (found != null) {
							found.doClick(0);
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	private static AbstractButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			// Buttons are checked before descending, and the search goes depth first through every
			// nested component.
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				AbstractButton found = find((Container) c, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Answers the dialog that the given call opens, on another thread, and waits for the call.
	 */
	public static void answering(String buttonText, Callable<?> call) throws Exception {
		// The answerer starts before the call, so it is already polling when the dialog appears.
		// Its failure is only printed, and the join waits up to 25 seconds, longer than answer's
		// 20.
		Thread answerer = new Thread(() -> {
			try {
				answer(buttonText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		answerer.start();
		call.call();
		answerer.join(25000);
	}

	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			// Only methods declared by the target's own class are searched, and the first with
			// that name and argument count is taken, whatever the argument types.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static Object field(Object target, String name) throws Exception {
		// Only fields declared by the target's own class are found, not inherited ones.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The condition is checked on the calling thread at least once, then every 50 ms; timing
		// out throws AssertionError.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}
}

/*
 * Drives a whole recording session through the main frame, reading and calling its private members
 * by reflection. Setup adds one patient, skips every test when a native Device can't be created,
 * and waits for the frame to report a camera. The tests depend on their name order: the
 * examination recorded in b is still counted by c, e0 renames the camera folder away and back, and
 * h shuts the program down, so it has to come last.
 */
package fenlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.Patient;
import fenlevio.frameio.AviReader;
import fenlevio.patient.DataManager;
import fenlevio.service.PatientService;
import fenlevio.tools.JPEGTools;
import fenlevio.ui.CameraDisplayPanel;
import fenlevio.ui.MainFrame;

/**
 * Recording through the camera stand-in as the Spring context joins CameraService,
 * CameraFrameProvider and ImagesSaver. The tests run in name order on one camera session.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraTest {

	static MainFrame frame;
	static DataManager manager;
	static PatientService service;
	static Patient patient;

	@BeforeClass
	public static void start() throws Exception {
		frame = TestApp.mainFrame();
		manager = TestApp.bean(DataManager.class);
		service = TestApp.bean(PatientService.class);
		patient = new Patient();
		patient.setSurname("Badany");
		patient.setPesel("85010112345");
		// The patient is added on the event thread before the native check, so it exists even when
		// the tests are then skipped.
		TestApp.onEdt(() -> manager.addPatient(patient));
		Assume.assumeTrue("BridJ has no native runtime on this machine", bridjLoads());
		TestApp.waitFor(() -> (Boolean) TestApp.field(frame, "webcamAvailable"), 10000);
	}

	private static boolean bridjLoads() {
		try {
			new com.garvivia.jvideoinput.Device();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	private List<Examination> examinationsOf(String pesel) {
		return service.getExaminationsForPatient(service.getPatientByPesel(pesel));
	}

	private void recordedOnce(String pesel) throws Exception {
		// The editing card showing is taken as the sign that recording has ended; the wait allows
		// 15 seconds.
		TestApp.waitFor(() -> ((JComponent) TestApp.field(frame, "editCard")).isShowing(), 15000);
		List<Examination> examinations = examinationsOf(pesel);
		assertEquals(1, examinations.size());
		Examination examination = examinations.get(0);
		assertEquals(ExaminationType.LARYNX, examination.getExaminationType());
		Patient owner = service.getPatientByPesel(pesel);
		String path = examination.getRawExaminationData().getPath();
		// The file name carries the examination id and the owner's id, then digit groups of 2, 2,
		// 4 and 2-2. For examination 4 of patient 2 it begins /<pesel>/surowka_4_2_.
		assertTrue(path, path.matches("/" + pesel + "/surowka_" + examination.getId() + "_" + owner.getId() + "_\\d\\d_\\d\\d_\\d{4}_\\d\\d-\\d\\d\\.avi"));
		// 10 coloured pictures after the 20 that start it, and 20 grey ones before the 21st ends it
		assertEquals(30, new AviReader(new File(TestApp.MAIN_DIR, path), null, "test").getFrames().size());
		// The frame rows stored for the raw data must match the 30 frames found in the file.
		assertEquals(30, service.getFramesForExaminationData(examination.getRawExaminationData().getId()).size());
	}

	/**
	 * The status lamp and the three new-examination buttons, a patient being selected.
	 */
	private void assertCameraControls(boolean connected) throws Exception {
		assertEquals(connected, ((JButton) TestApp.field(frame, "newPharynxExaminationButton")).isEnabled());
		assertEquals(connected, ((JButton) TestApp.field(frame, "newNasopharynxExamination")).isEnabled());
		assertEquals(connected, ((JButton) TestApp.field(frame, "emergencyButton")).isEnabled());
		assertEquals(connected, TestApp.field(TestApp.field(frame, "baseStatus"), "detected"));
	}

	/**
	 * The listeners of the camera service are told one after the other, so the controls are
	 * waited for together.
	 */
	private boolean cameraControlsShow(boolean connected) throws Exception {
		// Turning the assertion failure into false lets waitFor poll until all four controls agree
		// at once.
		try {
			assertCameraControls(connected);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	@Test
	public void a_cameraEnablesNewExaminationsForTheSelectedPatient() throws Exception {
		assertCameraControls(true);
	}

	@Test
	public void b_examinationIsRecordedWhileThePictureIsColoured() throws Exception {
		TestApp.onEdt(() -> TestApp.call(frame, "startExamination", ExaminationType.LARYNX));
		assertTrue(((JPanel) TestApp.field(frame, "recordingPreviewCard")).isShowing());
		TestApp.waitFor(() -> recSign().isRecording(), 10000);
		recordedOnce("85010112345");
	}

	private CameraDisplayPanel recSign() throws Exception {
		return (CameraDisplayPanel) TestApp.field(frame, "cameraRecordPanel");
	}

	@Test
	public void c_cancelledExaminationRecordsNothing() throws Exception {
		TestApp.onEdt(() -> TestApp.call(frame, "goToMainMenu"));
		TestApp.onEdt(() -> TestApp.call(frame, "startExamination", ExaminationType.LARYNX));
		// Recording has not begun right after starting. Cancelling 300 ms later must leave no new
		// examination, so the count stays at the one from test b.
		assertFalse(recSign().isRecording());
		Thread.sleep(300);
		TestApp.onEdt(() -> TestApp.call(frame, "cancelExamination"));
		Thread.sleep(3000);
		assertFalse(((JPanel) TestApp.field(frame, "recordingPreviewCard")).isShowing());
		assertEquals(1, examinationsOf("85010112345").size());
	}

	@Test
	public void d_emergencyExaminationAddsItsPatientAndRecords() throws Exception {
		final JButton emergency = (JButton) TestApp.field(frame, "emergencyButton");
		// The emergency click opens a dialog that the helper thread answers by its button text.
		// invokeLater lets the call return at once instead of blocking on that dialog, and
		// answering then joins the helper.
		TestApp.answering("Nowe badanie krtani", () -> {
			javax.swing.SwingUtilities.invokeLater(() -> emergency.doClick(0));
			return null;
		});
		recordedOnce("_EMERGENCY");
	}

	@Test
	public void e0_cameraStatusFollowsTheCameraGoingAndComingBack() throws Exception {
		File unplugged = new File(TestApp.CAMERA_DIR.getPath() + "-unplugged");
		// Renaming the camera folder away makes the camera disappear for the program. The finally
		// block restores it even when the wait fails, so later tests still have a camera.
		assertTrue(TestApp.CAMERA_DIR.renameTo(unplugged));
		try {
			TestApp.waitFor(() -> cameraControlsShow(false), 10000);
			assertCameraControls(false);
		} finally {
			unplugged.renameTo(TestApp.CAMERA_DIR);
		}
		TestApp.waitFor(() -> cameraControlsShow(true), 10000);
		assertCameraControls(true);
	}

	@Test
	public void e_greyBlankAndBlueScreensAreNotPictures() throws Exception {
		CameraFrameProvider provider = new CameraFrameProvider();
		// Pins the boundaries. A spread of one between the three values counts, but a spread of
		// three does not. A lone second value of 135 counts, but 145 does not. A third value of
		// 130 with the others at 10 counts, but not with the first at 30.
		assertTrue((Boolean) TestApp.call(provider, "isBlackWhiteOrGreyOrTotalBlue", 100, 101, 100));
		assertFalse((Boolean) TestApp.call(provider, "isBlackWhiteOrGreyOrTotalBlue", 100, 103, 100));
		assertTrue((Boolean) TestApp.call(provider, "isBlackWhiteOrGreyOrTotalBlue", 0, 135, 0));
		assertFalse((Boolean) TestApp.call(provider, "isBlackWhiteOrGreyOrTotalBlue", 0, 145, 0));
		assertTrue((Boolean) TestApp.call(provider, "isBlackWhiteOrGreyOrTotalBlue", 10, 10, 130));
		assertFalse((Boolean) TestApp.call(provider, "isBlackWhiteOrGreyOrTotalBlue", 30, 10, 130));
	}

	@Test
	public void f_cameraFrameIsTurnedAQuarter() throws Exception {
		CameraFrameProvider provider = new CameraFrameProvider();
		// 3 x 2 pixels, each pixel's red value is its index
		byte[] frame = new byte[3 * 2 * 3];
		for (int i = 0; i < 6; i++) {
			// Values reach 200, which the byte cast stores as -56; the assertions expect it read
			// back unsigned as 200.
			frame[i * 3] = (byte) (i * 40);
		}
		TestApp.call(provider, "asBufferedImage", frame, 3, 2);
		BufferedImage turned = (BufferedImage) TestApp.field(provider, "img");
		assertEquals(2, turned.getWidth());
		assertEquals(3, turned.getHeight());
		// the top-right pixel (index 2) comes first, the bottom-left one (index 3) last
		assertEquals(2 * 40, (turned.getRGB(0, 0) >> 16) & 0xFF);
		// A quarter turn: source pixel (x, y) lands at (y, 2 - x). So index 2 at (2, 0) goes to
		// (0, 0), index 5 at (2, 1) goes to (1, 0), and index 3 at (0, 1) goes to (1, 2).
		assertEquals(5 * 40, (turned.getRGB(1, 0) >> 16) & 0xFF);
		assertEquals(3 * 40, (turned.getRGB(1, 2) >> 16) & 0xFF);
	}

	@Test
	public void g_debugKeyTSwitchesTheJpegCodecInTheEditorAndRecordingGoesOn() throws Exception {
		// DEBUG stays true for the tests that follow. The assumption leaves before true, so the
		// first key press switches away from TurboJPEG and the second one switches back.
		Fenlevio.DEBUG = true;
		boolean before = JPEGTools.isUsingTurboJpeg();
		Assume.assumeTrue("TurboJPEG is not installed", before);
		KeyEvent t = new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_T, 't');
		TestApp.onEdt(() -> ((java.awt.DefaultKeyboardFocusManager) KeyboardFocusManager.getCurrentKeyboardFocusManager()).dispatchKeyEvent(t));
		assertNotEquals(before, JPEGTools.isUsingTurboJpeg());
		TestApp.writeAvi(new File(TestApp.MAIN_DIR, "imageio.avi"), 3);
		TestApp.onEdt(() -> ((java.awt.DefaultKeyboardFocusManager) KeyboardFocusManager.getCurrentKeyboardFocusManager()).dispatchKeyEvent(t));
		assertEquals(before, JPEGTools.isUsingTurboJpeg());
		File turbo = TestApp.writeAvi(new File(TestApp.MAIN_DIR, "turbo.avi"), 3);
		assertEquals(3, new AviReader(turbo, null, "test").getFrames().size());
	}

	@Test
	public void h_closingShutsDownDerbyAndTheCamera() throws Exception {
		File lock = new File(TestApp.MAIN_DIR, Fenlevio.dbName + "/db.lck");
		// Derby keeps db.lck in the database folder while it is open, so its removal shows the
		// database was shut down.
		assertTrue(lock.exists());
		TestApp.onEdt(() -> TestApp.call(frame, "shutdownSystem"));
		assertFalse(lock.exists());
		assertTrue((Boolean) TestApp.field(TestApp.field(frame, "cameraService"), "shutdown"));
	}
}

/*
 * Drives the main frame's handling of recorded examinations, covering selection, preview, editor
 * navigation, cutting, saving frames, image processing, export and deletion. Each test works
 * through TestApp helpers. These run code on the event dispatch thread, call frame and DataManager
 * methods by name and read fields by name. Dialogs are answered by their button labels through
 * TestApp.answering and TestApp.answer. Results are checked through PatientService and through the
 * files written under TestApp.MAIN_DIR.
 */
package fenlevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import org.junit.Before;
import org.junit.Test;

import fenlevio.TestApp;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Patient;
import fenlevio.frameio.AviReader;
import fenlevio.patient.DataManager;
import fenlevio.service.PatientService;
import fenlevio.tools.ImageEditor;

/**
 * Each test starts with a new examination of 30 frames, selected in the tree, of a new patient;
 * frame i is a picture of red 60 + 5 i.
 */
public class RecordsTest {

	MainFrame frame;
	DataManager manager;
	PatientService service;
	Patient patient;
	/**
	 * raw is the recorded examination's data. Cut ranges and saved photos become its children, and
	 * it is expected to be selected again after cancels and deletions.
	 */
	ExaminationData raw;

	@Before
	public void recordExamination() throws Exception {
		frame = TestApp.mainFrame();
		manager = TestApp.bean(DataManager.class);
		service = TestApp.bean(PatientService.class);
		patient = TestApp.recordedPatient(30);
		// raw is captured here, before the tree selection is cleared and the record is selected
		// again.
		raw = manager.getSelectedExaminationData();
		// selected again now that its file exists, as the tree does when the user clicks it
		edt(() -> {
			manager.getExaminationsTreePanel().getTree().clearSelection();
			return null;
		});
		select(raw);
	}

	/**
	 * Runs the call on the event dispatch thread and returns its result to the test thread.
	 */
	private <T> T edt(Callable<T> call) throws Exception {
		return TestApp.onEdt(call);
	}

	private void select(final ExaminationData data) throws Exception {
		edt(() -> TestApp.call(manager, "selectExaminationData", data));
	}

	private Object ui(String field) throws Exception {
		return TestApp.field(frame, field);
	}

	private void open() throws Exception {
		edt(() -> TestApp.call(frame, "openSelectedExamination"));
	}

	/**
	 * Re-read from PatientService on every call, so the result reflects what is stored after a
	 * cut, a save or a delete, not a cached list.
	 */
	private List<ExaminationData> children() {
		Examination examination = service.getExaminationsForPatient(patient).get(0);
		return examination.getRawExaminationData().getChilds();
	}

	@Test
	public void selectedRecordShowsItsDescriptionAndPreviewAndKeepsTypedText() throws Exception {
		final JTextArea description = (JTextArea) ui("textArea");
		final PreviewDisplay preview = (PreviewDisplay) ui("examinationPreview");
		assertTrue(description.isEnabled());
		// The preview image is not checked at once: the test waits up to 5 s for it to appear.
		TestApp.waitFor(() -> preview.getImage() != null, 5000);
		assertTrue(preview.isPlayable());

		edt(() -> {
			description.setText("Krtań bez zmian");
			// The key release is sent straight to the area's listeners. The assertion below then
			// finds the typed description stored for the record.
			KeyEvent typed = new KeyEvent(description, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_N, 'n');
			for (java.awt.event.KeyListener listener : description.getKeyListeners()) {
				listener.keyReleased(typed);
			}
			// A click on the preview must leave it no longer playable.
			preview.dispatchEvent(new MouseEvent(preview, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
			return null;
		});
		assertEquals("Krtań bez zmian", service.getExaminationsForPatient(patient).get(0).getRawExaminationData().getDescription());
		assertFalse(preview.isPlayable());
	}

	@Test
	public void editorStepsFramesWithTheWheelWithinTheCutBounds() throws Exception {
		open();
		final MovieCutSlider slider = (MovieCutSlider) ui("movieCutSlider");
		// The editor opens on frame 27 of the 30. A wheel rotation of -1 steps it back by one, to
		// 26.
		assertEquals(27, slider.getCurrentFrame());
		final MouseWheelEvent back = new MouseWheelEvent(frame, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1);
		edt(() -> {
			frame.dispatchEvent(back);
			return null;
		});
		assertEquals(26, slider.getCurrentFrame());
		edt(() -> {
			((JToggleButton) ui("movieStartBtn")).doClick(0);
			frame.dispatchEvent(back);
			return null;
		});
		assertEquals(26, slider.getCurrentFrame());
	}

	@Test(timeout = 30000)
	public void recordWhoseFileEndsEarlyStillOpensInTheEditor() throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(manager.getSelectedExaminationDataFilePath(), "rw")) {
			// The recorded file is cut to half its length. The editor must still open on frame 27,
			// within the 30 s timeout.
			file.setLength(file.length() / 2);
		}
		open();
		assertEquals(27, ((MovieCutSlider) ui("movieCutSlider")).getCurrentFrame());
	}

	@Test
	public void framesOfAnyImageTypeArePaintedThroughTheEditor() throws Exception {
		ComponentColorModel rgb = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false, java.awt.Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		// The raster is 140 × 200 with a row stride of 420 bytes (140 × 3) and bands in R, G, B
		// order. This is not one of BufferedImage's predefined types, so painting must handle a
		// custom image type.
		BufferedImage custom = new BufferedImage(rgb, Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, 140, 200, 420, 3, new int[] { 0, 1, 2 }, null), false, null);
		java.awt.Graphics g = custom.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 140, 200);
		FrameDisplay display = new FrameDisplay((ImageEditor) ui("imageEditor"));
		// The display is twice the image's size, so the centre point 140, 220 must be painted red.
		display.setSize(280, 440);
		display.processFrame(custom, 0, 1);
		BufferedImage screen = new BufferedImage(280, 440, BufferedImage.TYPE_INT_RGB);
		display.paint(screen.getGraphics());
		assertEquals(255, new Color(screen.getRGB(140, 220)).getRed(), 10);
	}

	@Test
	public void clipDraggedUpAndLeftCoversTheDraggedArea() throws Exception {
		open();
		final CameraDisplayPanel panel = (CameraDisplayPanel) ui("photoPreviewPanel");
		edt(() -> {
			panel.setClipping(true);
			// Pressing at 80, 120 and releasing at 40, 40 drags up and to the left. The clip is
			// stored as fractions, so the expected pixel values are divided by the panel's width
			// and height. Its origin must be the release point, and its height 80 is 120 − 40.
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 80, 120, 1, false));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, 40, 40, 1, false));
			panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 40, 40, 1, false));
			return null;
		});
		ProportionalRectangle clip = (ProportionalRectangle) TestApp.field(panel, "clip");
		assertEquals(40.0 / panel.getWidth(), clip.fx, 0.001);
		assertEquals(40.0 / panel.getHeight(), clip.fy, 0.001);
		assertEquals(50.0 / panel.getWidth(), clip.fw, 0.001);
		assertEquals(80.0 / panel.getHeight(), clip.fh, 0.001);
	}

	/**
	 * Chooses the start frame and marks it, then chooses the end frame and marks it. The cut is
	 * then run with the given answer to its dialog.
	 */
	private void cutRange(final int start, final int end, String answer) throws Exception {
		open();
		final MovieFramesPreview strip = (MovieFramesPreview) ui("framesDisplayPreview");
		edt(() -> {
			strip.frameChoosen(start);
			((JToggleButton) ui("movieStartBtn")).doClick(0);
			strip.frameChoosen(end);
			((JToggleButton) ui("movieEndBtn")).doClick(0);
			return null;
		});
		TestApp.answering(answer, () -> TestApp.call(frame, "cutAndSaveSelectedRangeFromMovie"));
	}

	@Test
	public void cutRangeBecomesChildRecordWithItsFrames() throws Exception {
		cutRange(5, 9, "Wytnij i zostań");

		ExaminationData cut = manager.getSelectedExaminationData();
		// Cutting 5 to 9 inclusive gives 5 frames. The file name is built from the parent's id,
		// the range and a number. The first frame was frame 5, so its red must be 60 + 25 = 85.
		assertTrue(cut.getPath().matches(".*/" + raw.getId() + "_5-9_\\d+\\.avi"));
		assertEquals(raw.getId(), cut.getParentExamDataId());
		List<Frame> frames = service.getFramesForExaminationData(cut.getId());
		assertEquals(5, frames.size());
		AviReader reader = new AviReader(new File(manager.getSelectedExaminationDataFilePath()), null, "test");
		assertEquals(5, reader.getFrames().size());
		BufferedImage first = reader.getFrames().get(0).readImage();
		assertEquals(60 + 5 * 5, new Color(first.getRGB(2, 2)).getRed(), 6);
	}

	@Test
	public void cancelledCutWritesNothing() throws Exception {
		// Answering Anuluj must store no child record and must leave raw selected.
		cutRange(5, 9, "Anuluj");
		assertTrue(children().isEmpty());
		assertEquals(raw.getId(), manager.getSelectedExaminationData().getId());
	}

	@Test
	public void savedFrameBecomesPhotoBesideTheRecord() throws Exception {
		open();
		edt(() -> {
			((MovieFramesPreview) ui("framesDisplayPreview")).frameChoosen(12);
			return null;
		});
		TestApp.answering("Zapisz i zostań", () -> edt(() -> TestApp.call(frame, "saveSelectedImage")));

		List<ExaminationData> children = children();
		assertEquals(1, children.size());
		// The photo of frame 12 is named from the parent's id, the frame number and a number. Its
		// red must be 60 + 60 = 120.
		assertTrue(children.get(0).getPath().matches(".*/" + raw.getId() + "_12_\\d+\\.jpg"));
		BufferedImage photo = ImageIO.read(new File(TestApp.MAIN_DIR, children.get(0).getPath()));
		assertEquals(60 + 12 * 5, new Color(photo.getRGB(2, 2)).getRed(), 6);
	}

	@Test
	public void frameThatCannotBeSavedIsToldAndNotRecorded() throws Exception {
		open();
		// The record's folder is moved away, so saving fails. The second answer dismisses the
		// message that follows. Answers come from a separate thread because the save runs on the
		// event dispatch thread and waits there for its dialogs. The folder is moved back in the
		// finally block even if the call fails.
		File folder = new File(manager.getSelectedExaminationDataFilePath()).getParentFile();
		File away = new File(folder.getPath() + "-away");
		assertTrue(folder.renameTo(away));
		Thread answers = new Thread(() -> {
			try {
				TestApp.answer("Zapisz i zostań");
				TestApp.answer("OK");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		answers.start();
		try {
			edt(() -> TestApp.call(frame, "saveSelectedImage"));
		} finally {
			answers.join(45000);
			away.renameTo(folder);
		}
		assertTrue(children().isEmpty());
	}

	@Test
	public void changedProcessingIsStoredWhenLeavingTheEditor() throws Exception {
		open();
		edt(() -> {
			((JSlider) ui("brightnessSlider")).setValue(40);
			((JToggleButton) ui("stroboFilter")).doClick(0);
			return null;
		});
		TestApp.answering("Tak", () -> edt(() -> TestApp.call(frame, "goToMainMenu")));

		ImageDataProcessing stored = service.getExaminationsForPatient(patient).get(0).getRawExaminationData().getImageDataProcessing();
		assertEquals(40, stored.getBrightness());
		assertTrue(stored.isStroboFiltering());
		open();
		assertEquals(40, ((JSlider) ui("brightnessSlider")).getValue());
	}

	/**
	 * "Zapisz jako..." of the selected record to the given file, chosen in the file chooser; the
	 * message that follows is answered with OK.
	 */
	private void exportAs(final File file) throws Exception {
		Thread chooser = new Thread(() -> {
			try {
				// Polls the open windows on the event dispatch thread for a dialog whose first
				// content component is a JFileChooser. It then approves the given file and answers
				// the message that follows.
				TestApp.waitFor(() -> edt(() -> {
					for (java.awt.Window w : java.awt.Window.getWindows()) {
						if (w.isShowing() && w instanceof javax.swing.JDialog && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
							JFileChooser fc = (JFileChooser) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
							fc.setSelectedFile(file);
							fc.approveSelection();
							return true;
						}
					}
					return false;
				}), 10000);
				TestApp.answer("OK");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		chooser.start();
		// The export is queued with invokeLater rather than run through edt(), because its chooser
		// dialog waits on the event dispatch thread. The chooser thread must be able to answer it
		// meanwhile.
		javax.swing.SwingUtilities.invokeLater(() -> {
			try {
				TestApp.call(frame, "exportExaminationAs");
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		chooser.join(30000);
	}

	@Test
	public void exportReencodesEveryFrameWithTheAdjustments() throws Exception {
		final File exported = new File(TestApp.MAIN_DIR, "eksport.avi");
		edt(() -> {
			((fenlevio.tools.ImageEditor) ui("imageEditor")).adjustBrightnessLevel(80);
			return null;
		});
		// The file is given without .avi, and the test then reads eksport.avi, so the export must
		// add the extension.
		exportAs(new File(exported.getPath().replace(".avi", "")));

		AviReader reader = new AviReader(exported, null, "test");
		assertEquals(30, reader.getFrames().size());
		BufferedImage first = reader.getFrames().get(0).readImage();
		// Green above 110 in the first frame shows that the brightness adjustment was applied when
		// the frames were re-encoded.
		assertTrue(new Color(first.getRGB(2, 2)).getGreen() > 90 + 20);
	}

	@Test
	public void failedPhotoExportTellsOnlyTheFailure() throws Exception {
		File photo = new File(new File(manager.getSelectedExaminationDataFilePath()).getParent(), "eksport.jpg");
		ImageIO.write(TestApp.picture(30, 40, Color.RED), "jpg", photo);
		edt(() -> {
			manager.saveAndSelectExaminationData(photo.getPath(), null, new ImageDataProcessing());
			return null;
		});
		// A plain file is used as the export folder, so writing the photo beneath it fails.
		// exportAs answers the failure's OK. Any further OK dialog would be a success message, and
		// none may appear.
		File notAFolder = new File(TestApp.MAIN_DIR, "plik");
		notAFolder.createNewFile();

		exportAs(new File(notAFolder, "zdjecie"));
		Thread.sleep(1000);
		assertFalse("the export was told as saved", TestApp.tryAnswer("OK"));
	}

	@Test
	public void deletedRecordLeavesWithItsFilesAndTheNextOneIsSelected() throws Exception {
		File[] photos = new File[3];
		ExaminationData[] records = new ExaminationData[3];
		for (int i = 0; i < 3; i++) {
			// raw is selected again before each save, so every photo becomes a child of raw, not
			// of the previous photo.
			select(raw);
			photos[i] = new File(new File(manager.getSelectedExaminationDataFilePath()).getParent(), "zdjecie" + i + ".jpg");
			ImageIO.write(TestApp.picture(30, 40, Color.RED), "jpg", photos[i]);
			final String path = photos[i].getPath();
			records[i] = edt(() -> {
				manager.saveAndSelectExaminationData(path, null, new ImageDataProcessing());
				return manager.getSelectedExaminationData();
			});
		}
		// A description file next to the photo must be deleted together with it.
		TestApp.writeText(new File(photos[1].getPath() + ".opis"), "opis");

		select(records[1]);
		TestApp.answering("Tak", () -> edt(() -> TestApp.call(frame, "deleteSelectedExaminationData")));
		assertFalse(photos[1].exists());
		assertFalse(new File(photos[1].getPath() + ".opis").exists());
		assertEquals(2, children().size());
		// Deleting the middle record must select the next one, records[2]. The short sleep gives
		// its preview time to load.
		assertEquals(records[2].getId(), manager.getSelectedExaminationData().getId());
		Thread.sleep(500);
		assertNotNull("the next record's preview", ((PreviewDisplay) ui("examinationPreview")).getImage());

		TestApp.answering("Tak", () -> edt(() -> TestApp.call(frame, "deleteSelectedExaminationData")));
		// Deleting the last remaining photo first selects records[0], and deleting that one
		// returns the selection to raw, whose file path must still be set.
		assertEquals(records[0].getId(), manager.getSelectedExaminationData().getId());
		TestApp.answering("Tak", () -> edt(() -> TestApp.call(frame, "deleteSelectedExaminationData")));
		assertEquals(raw.getId(), manager.getSelectedExaminationData().getId());
		assertTrue(children().isEmpty());
		assertNotNull(manager.getSelectedExaminationDataFilePath());
	}
}

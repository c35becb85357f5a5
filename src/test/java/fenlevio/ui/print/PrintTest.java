/*
 * Creates a patient with one examination holding a blue photo, then stores a red logo and a text
 * through SetPrintLogoDialog. Page 0 of PrintableExamination is printed into an A4-sized image,
 * and coloured pixels are counted to find the logo in the top band and the photo below it. Only
 * one page may exist.
 */
package fenlevio.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import fenlevio.TestApp;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Logo;
import fenlevio.domain.Patient;
import fenlevio.patient.DataManager;
import fenlevio.service.LogoService;
import fenlevio.tools.ImageEditor;
import fenlevio.ui.MainFrame;

public class PrintTest {

	/**
	 * Counts pixels whose red, green and blue each lie within 40 of the given colour. This lets
	 * JPEG-shifted and edge-blended pixels still count.
	 */
	private static int count(BufferedImage page, Color color) {
		int found = 0;
		for (int y = 0; y < page.getHeight(); y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				Color c = new Color(page.getRGB(x, y));
				if (Math.abs(c.getRed() - color.getRed()) < 40 && Math.abs(c.getGreen() - color.getGreen()) < 40 && Math.abs(c.getBlue() - color.getBlue()) < 40) {
					found++;
				}
			}
		}
		return found;
	}

	@Test
	public void photoPageCarriesThePhotoAndTheLogoSetForPrinting() throws Exception {
		final MainFrame frame = TestApp.mainFrame();
		final DataManager manager = TestApp.bean(DataManager.class);
		final Patient patient = new Patient();
		patient.setSurname("Drukowany");
		patient.setPesel("85010112345");
		TestApp.onEdt(() -> {
			manager.addPatient(patient);
			manager.setNewExaminationType(ExaminationType.NASOPHARYNX);
			manager.createNewExamination();
			File photo = new File(new File(manager.getSelectedExaminationDataFilePath()).getParentFile(), "zdjecie.jpg");
			// The examination's folder is created first, since the photo is written into it before
			// the record is saved.
			photo.getParentFile().mkdirs();
			ImageIO.write(TestApp.picture(300, 400, Color.BLUE), "jpg", photo);
			manager.saveAndSelectExaminationData(photo.getPath(), null, new ImageDataProcessing());
			return null;
		});
		final ImageEditor editor = (ImageEditor) TestApp.field(frame, "imageEditor");

		// the Logo button's dialog, saved with a red picture and a text
		TestApp.onEdt(() -> {
			PrintableExamination printable = new PrintableExamination(manager, editor);
			PrintPreviewAndAdjustment preview = new PrintPreviewAndAdjustment(frame, "podgląd", printable);
			SetPrintLogoDialog dialog = new SetPrintLogoDialog(preview, "logo");
			BufferedImage red = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = red.createGraphics();
			g.setColor(Color.RED);
			g.fillRect(0, 0, 100, 50);
			// The logo picture is set on the dialog's field by reflection, without choosing an
			// image file.
			java.lang.reflect.Field picture = SetPrintLogoDialog.class.getDeclaredField("logoImage");
			picture.setAccessible(true);
			picture.set(dialog, red);
			((javax.swing.JTextArea) TestApp.field(dialog, "text")).setText("Poradnia laryngologiczna");
			dialog.saveLogo();
			preview.dispose();
			return null;
		});
		// The logo is read back from LogoService, so the dialog's save must have stored both its
		// text and its 100-pixel-wide picture.
		Logo stored = LogoService.getDefaultLogo();
		assertEquals("Poradnia laryngologiczna", stored.getText());
		assertEquals(100, stored.loadImage().getWidth());

		PrintableExamination printable = new PrintableExamination(manager, editor);
		PageFormat format = new PageFormat();
		Paper a4 = new Paper();
		a4.setSize(595, 842);
		// 595 × 842 points is A4 at 72 points per inch. With 16-point margins the printable area
		// is 595 − 32 = 563 wide and 842 − 32 = 810 high.
		a4.setImageableArea(16, 16, 563, 810);
		format.setPaper(a4);
		BufferedImage page = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 595, 842);

		assertEquals(Printable.PAGE_EXISTS, printable.print(g, format, 0));
		// The top 100 rows must hold more than 100 × 50 = 5000 red pixels, the logo's full size.
		// The rest of the page must hold more than 300 × 200 = 60000 blue pixels, half of the 300
		// × 400 photo.
		assertTrue(count(page.getSubimage(0, 0, 595, 100), Color.RED) > 100 * 50);
		assertTrue(count(page.getSubimage(0, 100, 595, 742), Color.BLUE) > 300 * 200);
		// Asking for page 1 must return NO_SUCH_PAGE, so the printout is a single page.
		assertEquals(Printable.NO_SUCH_PAGE, printable.print(g, format, 1));
	}
}

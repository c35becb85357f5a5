/*
 * Lays out a single printed page through Printable, stacking from the top a logo band, the
 * selected patient and examination, the selected record's photo and its wrapped description. Each
 * section moves a running y coordinate down, so resizing one section shifts every section below
 * it. The data is fetched from the DataManager at print time. The logo is fixed when the object is
 * built and can be replaced through the setters.
 */
package fenlevio.ui.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import fenlevio.Fenlevio;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Logo;
import fenlevio.domain.Patient;
import fenlevio.patient.DataManager;
import fenlevio.service.LogoService;
import fenlevio.tools.ImageEditor;
import fenlevio.tools.JPEGTools;

/**
 * One A4 page for the selected photo: the print logo, the patient, the examination, the photo with
 * the current adjustments and the record's description.
 */
public class PrintableExamination implements Printable {

	private Logger log = LogManager.getLogger();
	private DataManager manager;
	private ImageEditor imageEditor;
	private BufferedImage logoImg;
	private String logoText;

	/**
	 * Starts from the default print logo. Without a manager there is no data and no logo.
	 */
	public PrintableExamination(DataManager manager, ImageEditor imageEditor) {
		this.manager = manager;
		this.imageEditor = imageEditor;
		if (manager != null) {
			Logo logo = LogoService.getDefaultLogo();
			logoImg = logo.loadImage();
			logoText = logo.getText();
		}
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Only page 0 exists. A null manager yields no page at all.
		if (pageIndex > 0 || manager == null) {
			return NO_SUCH_PAGE;
		}
		// Drawn on a copy, so the translation and colours set here stay off the caller's graphics.
		Graphics2D g = (Graphics2D) graphics.create();
		g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		int width = (int) pageFormat.getImageableWidth();
		int height = (int) pageFormat.getImageableHeight();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);

		// logo: picture on the left, its text beside it, 80 pt high
		int logoHeight = 80;
		int textX = 0;
		if (logoImg != null) {
			// Keeps the aspect ratio at 80 pt high. For example, a 300x120 logo is drawn
			// 300*80/120 = 200 wide, and its text then starts at 210.
			int logoWidth = logoImg.getWidth() * logoHeight / logoImg.getHeight();
			g.drawImage(logoImg, 0, 0, logoWidth, logoHeight, null);
			textX = logoWidth + 10;
		}
		if (logoText != null) {
			paintText(g, new JLabel(logoText), textX, 0, width - textX, logoHeight);
		}
		g.setColor(Color.BLACK);
		g.drawLine(0, logoHeight + 5, width, logoHeight + 5);

		// patient and examination
		g.setFont(new Font("SansSerif", Font.PLAIN, 11));
		// The first baseline sits 20 pt below the rule drawn at logoHeight + 5. Each line drawn
		// after it adds 16.
		int y = logoHeight + 25;
		Patient patient = manager.getSelectedPatient();
		if (patient != null) {
			g.drawString(Fenlevio.BUNDLE.getString("PrintableExamination.patient") + " " + patient.getSurname() + " " + patient.getName(), 0, y);
			g.drawString(Fenlevio.BUNDLE.getString("PrintableExamination.pesel") + " " + patient.getPesel(), width / 2, y);
			y += 16;
		}
		Examination examination = manager.getSelectedExamination();
		if (examination != null) {
			String type = examination.getExaminationType() == null ? "" : Fenlevio.BUNDLE.getString("ExaminationType." + examination.getExaminationType());
			String date = examination.getDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(examination.getDate());
			g.drawString(Fenlevio.BUNDLE.getString("PrintableExamination.examination") + " " + date + " " + type, 0, y);
			y += 16;
		}

		// the photo, as wide as the page allows and at most half of its height
		y += 10;
		BufferedImage photo = readPhoto();
		if (photo != null) {
			int photoWidth = width;
			// Fits the photo to the page width first, then caps its height at half the page. For
			// example, on a 450x700 area a 640x480 photo becomes 450x337, while a 480x640 one
			// would be 450x600 and is capped to 350 high and 262 wide.
			int photoHeight = photo.getHeight() * width / photo.getWidth();
			if (photoHeight > height / 2) {
				photoHeight = height / 2;
				photoWidth = photo.getWidth() * photoHeight / photo.getHeight();
			}
			g.drawImage(photo, (width - photoWidth) / 2, y, photoWidth, photoHeight, null);
			y += photoHeight + 20;
		}

		// the description, wrapped to the page width
		ExaminationData data = manager.getSelectedExaminationData();
		if (data != null && data.getDescription() != null) {
			g.drawString(Fenlevio.BUNDLE.getString("PrintableExamination.description"), 0, y);
			JTextArea description = new JTextArea(data.getDescription());
			description.setLineWrap(true);
			description.setWrapStyleWord(true);
			description.setFont(g.getFont());
			// Gives the text the rest of the page below the heading. paintText clips to that box,
			// so anything beyond it is cut off.
			paintText(g, description, 0, y + 5, width, height - y - 5);
		}
		g.dispose();
		return PAGE_EXISTS;
	}

	private BufferedImage readPhoto() {
		String path = manager.getSelectedExaminationDataFilePath();
		// Only paths ending in .jpg, in any letter case, are printed as photos; other records
		// print without one.
		if (path == null || !path.toLowerCase().endsWith(".jpg")) {
			return null;
		}
		try {
			BufferedImage photo = JPEGTools.readJpegFromFile(new File(path));
			// Runs the photo through the editor when one was given, so the print carries those
			// adjustments.
			return imageEditor == null ? photo : imageEditor.processImage(photo);
		} catch (Exception e) {
			log.error("can't read photo " + path, e);
			return null;
		}
	}

	private void paintText(Graphics2D g, JComponent text, int x, int y, int width, int height) {
		text.setOpaque(false);
		text.setForeground(Color.BLACK);
		// Placed at the origin because the target graphics are already moved to the box and
		// clipped to it.
		text.setBounds(0, 0, width, height);
		Graphics2D textGraphics = (Graphics2D) g.create(x, y, width, height);
		text.paint(textGraphics);
		textGraphics.dispose();
	}

	public void setLogoImg(BufferedImage logoImg) {
		this.logoImg = logoImg;
	}

	public void setLogoText(String logoText) {
		this.logoText = logoText;
	}
}

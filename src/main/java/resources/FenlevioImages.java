/*
 * Produces the images the UI shows. Some are read directly from resources with ImageIO; others are
 * composed on a new BufferedImage by drawing a resource picture, an unattached Swing label or HTML
 * text. On a read failure the stack trace is printed; the loaders then return null, while
 * getBeforeExaminationImage still returns its gray canvas. Text comes from Fenlevio.BUNDLE and
 * fonts from FenlevioFonts.
 */
package resources;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import fenlevio.CameraFrameProvider;
import fenlevio.Fenlevio;
import fenlevio.ui.MyEditorKit;

public class FenlevioImages {
	public static BufferedImage getBeforeExaminationImage() {
		BufferedImage img = new BufferedImage(700, 1100,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D gr = (Graphics2D) img.getGraphics();
		gr.setColor(Color.LIGHT_GRAY);
		gr.fillRect(0, 0, img.getWidth(), img.getHeight());
		try {
			BufferedImage endoViewerImage = ImageIO
					.read(CameraFrameProvider.class
							.getResource("/fenlevio/images/EndoViewer.png"));
			// Scales the picture to the canvas width, keeping its aspect ratio: a 1400 by 600
			// picture gives 700 / 1400 * 600 = 300 pixels of height, drawn flush with the bottom
			// edge.
			int pictureHeight = (int) ((float) img.getWidth()
					/ (float) endoViewerImage.getWidth()
					* (float) endoViewerImage.getHeight());
			gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			gr.drawImage(endoViewerImage, 0, img.getHeight() - pictureHeight,
					img.getWidth(), pictureHeight, null);
			// The label is never added to a container. setBounds sizes it to the area above the
			// picture, and paint draws it straight onto the image with its text at the top.
			JLabel lb = new JLabel();
			lb.setBackground(new Color(0, 0, 0, 255));
			lb.setForeground(Color.DARK_GRAY);
			lb.setFont(FenlevioFonts.BEFORE_EXAMINATION_FONT);
			lb.setVerticalAlignment(SwingConstants.TOP);
			lb.setText(Fenlevio.BUNDLE.getString("pickUpSpatula"));
			lb.setBounds(0, 0, img.getWidth(), img.getHeight() - pictureHeight);
			// Not opaque, so its black background is not painted and the gray fill shows through.
			lb.setOpaque(false);
			lb.paint(gr);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img;
	}

	public static BufferedImage getEndomasterLogo() {
		try {
			// The logo is copied into an ARGB image to keep its transparency, and a text line is
			// drawn over it with its baseline at 25, 56 in the border colour.
			BufferedImage pbimg = ImageIO.read(FenlevioImages.class
					.getResource("/fenlevio/images/logo.png"));
			BufferedImage img = new BufferedImage(pbimg.getWidth(),
					pbimg.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = (Graphics2D) img.getGraphics();
			g2.drawImage(pbimg, 0, 0, null);
			g2.setFont(FenlevioFonts.FENLEVIO_LOGO_FONT);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
			g2.setColor(FenlevioColors.borderColor);
			g2.drawString("EndoMaster 1.1", 25, 56);
			return img;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static BufferedImage getFenlevioLogo()
	{
		
		try {
			return ImageIO.read(FenlevioImages.class
					.getResource("/fenlevio/images/fenlevio_logo.jpg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static BufferedImage getEndoViewerImage()
	{
		try {
			return ImageIO.read(FenlevioImages.class.getResource("/fenlevio/images/EndoViewer.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static BufferedImage splash(){
		try {
			return ImageIO.read(FenlevioImages.class.getResource("/fenlevio/images/splash.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static BufferedImage imgNoFilm()
	{
		// A 300 by 500 placeholder filled with the background colour, with the localised message
		// centred on it.
		BufferedImage img = new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D gr = (Graphics2D) img.getGraphics();
		gr.setColor(FenlevioColors.backgroundColor);
		gr.fillRect(0, 0, img.getWidth(),img.getHeight());
		drawText(gr,img.getWidth(),img.getHeight(),false,Fenlevio.BUNDLE.getString("MainFrame.noFilmPreview"));
		return img;
	}
	
	/**
	 * Draws msg as HTML, centred horizontally in a pane 20 pixels narrower than w and centred
	 * vertically within h.
	 */
	private static void drawText(Graphics g1, int w, int h, boolean debug, String msg) {
		Graphics2D g = (Graphics2D) g1.create();
		g.setColor(Color.LIGHT_GRAY);
		JTextPane tp = new JTextPane();
		tp.setAlignmentX(0.5f);
		tp.setAlignmentY(0.5f);
		HTMLEditorKit htmlKit = new MyEditorKit();
		HTMLDocument htmlDoc = new HTMLDocument();
		tp.setEditorKit(htmlKit);
		tp.setDocument(htmlDoc);
		try {
			// Parses msg as HTML and inserts it at the end of the empty document.
			htmlKit.insertHTML(htmlDoc, htmlDoc.getLength(), msg, 0, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tp.setOpaque(true);
		// Opaque, but with a fully transparent colour, so painting the background leaves the fill
		// below visible.
		tp.setBackground(new Color(0, 0, 0, 0));
		tp.setBorder(null);
		StyledDocument doc = tp.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		tp.setFont(FenlevioFonts.FENLEVIO_BUTTON_FONT);
		int padding = 10;
		// A fixed width with a very large height lets the preferred height measure the text
		// wrapped at that width.
		tp.setSize(w - padding * 2, Short.MAX_VALUE);
		int textHeight = tp.getPreferredSize().height;
		// center the text block vertically
		g = (Graphics2D) g.create();
		// With h 500 and a 60-pixel text block, the pane is drawn from x 10, the padding, and y
		// 220.
		g.translate(padding, (h - textHeight) / 2);
		tp.paint(g);
	}
}

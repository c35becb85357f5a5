/*
 * A modal dialog that edits the default print logo. The constructor loads the default logo through
 * LogoService and shows its picture, scaled to 100 pixels high, above a text area holding its
 * text. Browse only replaces the picture held in memory, and nothing is stored until Save. Save
 * writes the picture into the logo as PNG, stores the logo, makes it the default and hands picture
 * and text to the owning print preview before closing. Cancel closes without storing anything.
 */
package fenlevio.ui.print;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.sql.rowset.serial.SerialBlob;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import fenlevio.Fenlevio;
import fenlevio.domain.Logo;
import fenlevio.service.LogoService;
import fenlevio.ui.FenlevioButton;

/**
 * Sets the print logo's picture and text. Saving stores them as the default logo and shows them in
 * the print preview.
 */
public class SetPrintLogoDialog extends JDialog {

	private Logger log = LogManager.getLogger();
	/**
	 * Receives the new picture and text, but only after the logo has been stored and made the
	 * default.
	 */
	private PrintPreviewAndAdjustment owner;
	/**
	 * The default logo as loaded when the dialog opened; saving edits and stores this same object.
	 */
	private Logo logo;
	/**
	 * The picture being shown and later saved; null means no picture, and then saving leaves the
	 * logo's stored image data as it was.
	 */
	private BufferedImage logoImage;
	private JLabel picture = new JLabel();
	private JTextArea text = new JTextArea(4, 30);

	public SetPrintLogoDialog(PrintPreviewAndAdjustment owner, String title) {
		super(owner, title, true);
		this.owner = owner;
		logo = LogoService.getDefaultLogo();
		logoImage = logo.loadImage();
		text.setText(logo.getText());
		showPicture();

		picture.setPreferredSize(new Dimension(200, 100));
		picture.setHorizontalAlignment(JLabel.CENTER);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(picture, BorderLayout.NORTH);
		panel.add(new JScrollPane(text), BorderLayout.CENTER);

		FenlevioButton browse = new FenlevioButton(Fenlevio.BUNDLE.getString("SetPrintLogoDialog.browse"));
		browse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				choosePicture();
			}
		});
		FenlevioButton save = new FenlevioButton(Fenlevio.BUNDLE.getString("SetPrintLogoDialog.save"));
		save.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveLogo();
			}
		});
		FenlevioButton cancel = new FenlevioButton(Fenlevio.BUNDLE.getString("SetPrintLogoDialog.cancel"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new GridLayout(1, 3, 5, 5));
		buttons.setPreferredSize(new Dimension(450, 60));
		buttons.add(browse);
		buttons.add(save);
		buttons.add(cancel);
		panel.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(panel);
		pack();
	}

	private void showPicture() {
		if (logoImage == null) {
			picture.setIcon(null);
		} else {
			int height = 100;
			// Keeps the aspect ratio at a fixed height of 100, so a 400 x 200 picture becomes 200
			// x 100. Multiplying before dividing keeps integer precision: 300 x 70 gives 30000 /
			// 70 = 428 rather than 4 * 100 = 400.
			int width = logoImage.getWidth() * height / logoImage.getHeight();
			picture.setIcon(new ImageIcon(logoImage.getScaledInstance(width, height, Image.SCALE_SMOOTH)));
		}
	}

	private void choosePicture() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("JPG, PNG, GIF", "jpg", "jpeg", "png", "gif"));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		try {
			BufferedImage image = ImageIO.read(file);
			// ImageIO.read returns null when no installed reader recognises the file, so that case
			// is turned into an error and handled like an unreadable file, and the current picture
			// is kept.
			if (image == null) {
				throw new IllegalArgumentException("not a picture: " + file);
			}
			logoImage = image;
			showPicture();
		} catch (Exception e) {
			log.error("can't read logo picture", e);
			JOptionPane.showMessageDialog(this, Fenlevio.BUNDLE.getString("SetPrintLogoDialog.cantReadPicture"));
		}
	}

	/**
	 * The picture is stored as PNG with the text, and the logo becomes the default one.
	 */
	void saveLogo() {
		// Any failure is only logged and the dialog stays open, so the owner is not updated.
		try {
			if (logoImage != null) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(logoImage, "png", png);
				logo.setImageData(new SerialBlob(png.toByteArray()));
			}
			logo.setText(text.getText());
			LogoService.saveOrUpdateLogo(logo);
			LogoService.setDefaultLogo(logo);
			owner.setLogoImage(logoImage);
			owner.setLogoText(text.getText());
			dispose();
		} catch (Exception e) {
			log.error("can't save logo", e);
		}
	}
}

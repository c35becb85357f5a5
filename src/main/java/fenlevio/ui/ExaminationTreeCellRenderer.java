/*
 * Tree cell renderer that shows raw examinations as folder icons with a dated label, and their
 * data files as video or photo icons with the file's system display name. The constructor loads
 * and pre-scales every icon into iconCache once, including variants made by drawing onto the
 * loaded images. Each render call builds a fresh DefaultTreeCellRenderer, picks text and icons by
 * the node's type, sets a minimum size and paints alternating backgrounds on unselected rows.
 * Display names come from ExaminationsTreePanel.fsv and are kept in rootNameCache per file.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

import resources.FenlevioColors;

import fenlevio.Fenlevio;
import fenlevio.domain.ExaminationData;
import fenlevio.images.ResourceGetTest;
import fenlevio.patient.db.tree.nodes.DBExaminationDataNode;
import fenlevio.patient.db.tree.nodes.DBExaminationNode;

public class ExaminationTreeCellRenderer extends DefaultTreeCellRenderer {


	/**
	 * Icons keyed by file extension or folder variant, each 24×24 as produced by scale. A missing
	 * key yields null, which leaves the label without that icon.
	 */
	private Map<String, Icon> iconCache = new HashMap<String, Icon>();
	/**
	 * Display name per file, filled on first render so the file system view is asked only once per
	 * file.
	 */
	private Map<File, String> rootNameCache = new HashMap<File, String>();

	public ExaminationTreeCellRenderer() {
		try {

			iconCache.put("jpg", scale(ImageIO.read(ResourceGetTest.class.getResource("/fenlevio/images/camera-icon.png")),20,20));
			BufferedImage videoImage = ImageIO.read(ResourceGetTest.class.getResource("/fenlevio/images/video-camera-icon.png"));
			iconCache.put("avi", scale(videoImage,20,20));


			BufferedImage folderImage = ImageIO.read(ResourceGetTest.class
					.getResource("/fenlevio/images/folder-generic.png"));

			iconCache.put("folderGeneric", scale(folderImage,20,20));
			
			BufferedImage rawFolderImage = ImageIO.read(ResourceGetTest.class
					.getResource("/fenlevio/images/folder-generic_raw.png"));

			iconCache.put("folderGeneric_raw", scale(rawFolderImage,20,20));
			// Draws the video image over the folder image in place, into the area that starts 200
			// px from the top-left corner and reaches the right and bottom edges. The plain folder
			// icon was already scaled into its own image, so it stays unchanged.
			int offset = 200;
			folderImage.getGraphics().drawImage(videoImage, offset, offset, folderImage.getWidth()-offset, folderImage.getHeight()-offset, null);
			iconCache.put("folderGeneric+", scale(folderImage,20,20));
			
			
			// drawOnImage also changes videoImage in place. That is why "avi" is cached before
			// this call and why the image is read again before "+" is drawn, so the "+" variant
			// carries no "-".
			drawOnImage(videoImage,"-");
			iconCache.put("avi-", scale(videoImage,20,20));
			
			
			videoImage =  ImageIO.read(ResourceGetTest.class.getResource("/fenlevio/images/video-camera-icon.png"));
			drawOnImage(videoImage,"+");
			iconCache.put("avi+", scale(videoImage,20,20));


		} catch (IOException e) {
			// A failed read leaves the keys after it unfilled, so those nodes render without their
			// icons.
			e.printStackTrace();
		}

	}

	/**
	 * Writes the text in 300-pt bold monospaced black, centred horizontally, with its baseline
	 * half a line height above the bottom edge. For example, a 512-px-wide image and a 180-px-wide
	 * glyph give x = (512 − 180) / 2 = 166.
	 */
	private void drawOnImage(BufferedImage image, String text) {
		Graphics2D graphics2d = (Graphics2D)image.getGraphics();
		graphics2d.setFont(new Font("Monospaced",Font.BOLD,300));
		graphics2d.setColor(Color.BLACK);
		FontMetrics fontMetrics = graphics2d.getFontMetrics();
		
		graphics2d.drawString(text, (image.getWidth()-fontMetrics.stringWidth(text))/2, image.getHeight()-fontMetrics.getHeight()/2);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		// A new renderer per call, so icons and colours set for one node never carry over to the
		// next; this instance only supplies the caches.
		DefaultTreeCellRenderer lbl = new DefaultTreeCellRenderer() {
			public void paint(Graphics g) {
				super.paint(g);
			}
		};

		String rawValue = "";
		File file = null;
		ExaminationData examinationData= null;

		if (value instanceof FileTreeNode) {

			FileTreeNode treeNode = (FileTreeNode) value;
			file = treeNode.file;
		}else
		if ( value instanceof DBExaminationDataNode) {
			DBExaminationDataNode treeNode = (DBExaminationDataNode) value;
			examinationData = treeNode.getExaminationData();
			
		} else
		if ( value instanceof DBExaminationNode) {
			// The label is the bundle's name, a space, the examination date as yyyy-MM-dd HH:mm
			// and, when raw data with a path exists, a marker from the bundle. Any failure while
			// formatting the date is swallowed, so the label then shows the name without a date.
			DBExaminationNode treeNode = (DBExaminationNode) value;
			
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String rawName =  Fenlevio.BUNDLE
					.getString("ExaminationTreeCellRenderer.rawName");
			rawValue = rawName + " ";
			try {
				rawValue += format1.format(treeNode.getExamination().getDate());
			}catch(Throwable e){
				
			}
			
			examinationData = treeNode.getExamination().getRawExaminationData();
			
			if (examinationData!=null && examinationData.getPath() != null) {

				rawValue += " " + Fenlevio.BUNDLE
						.getString("ExaminationTree.rawFile");

			}
		}
		// The stored path is appended directly to the mainDirectory system property, with no
		// separator added.
		if (examinationData!=null) {
			file = new File(System.getProperty("mainDirectory") + examinationData.getPath());
		}

		// Raw examinations show the raw-folder icon whether open, closed or a leaf.
		if (value instanceof DBExaminationNode) {
			
			lbl.setClosedIcon(iconCache.get("folderGeneric_raw"));
			lbl.setOpenIcon(iconCache.get("folderGeneric_raw"));
			lbl.setLeafIcon(iconCache.get("folderGeneric_raw"));
			
		}else
		if ( value instanceof DBExaminationDataNode) {
			 
			String rootName = rootNameCache.get(file);
			if (rootName == null) {
				rootName = ExaminationsTreePanel.fsv.getSystemDisplayName(file);
				rootNameCache.put(file, rootName);
			}
			// The icon follows the file's own name, as a display name may hide the extension.
			if (file.getName().endsWith(".avi")) {
				lbl.setOpenIcon(iconCache.get("avi"));
				lbl.setClosedIcon(iconCache.get("avi"));
				lbl.setLeafIcon(iconCache.get("avi"));
			} else if (file.getName().endsWith(".jpg")) {
				lbl.setLeafIcon(iconCache.get("jpg"));
			}
			// Data nodes never set rawValue above, so their text is always the cached display
			// name.
			if (rawValue.isEmpty()) {
				rawValue = rootName;
			}
		}

		// The minimum width is the leaf icon's width plus the text width in the tree's font,
		// measured through a throwaway 1×1 image's graphics. For example, a 24-px icon and 110 px
		// of text give 134×22.
		int width = 0;
		if (lbl.getLeafIcon()!=null) {
			width = lbl.getLeafIcon().getIconWidth();
		}
		BufferedImage buff = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
		Font labelFont = tree.getFont();
		// Falls back to the look-and-feel label font when the tree has none.
		if (labelFont == null) {
			labelFont =   UIManager.getDefaults().getFont("Label.font");
		}
		width += buff.getGraphics().getFontMetrics(labelFont).stringWidth(rawValue);


		lbl.setMinimumSize(new Dimension(width, 22));
		// Lets the label's own renderer logic apply the text, the selection colours and the chosen
		// icons; passing rawValue as the value makes it the displayed text.
		lbl = (DefaultTreeCellRenderer) lbl.getTreeCellRendererComponent(tree,
				rawValue, selected, expanded, leaf, row, hasFocus);

		
		lbl.setFont(labelFont);
		
		if(!selected){

//Remove standard alternate row colors
			try {
				// Reflection on the private fillBackground field of DefaultTreeCellRenderer. If
				// the field is absent, the error is only printed and the colours below still
				// apply.
				Field fillBackgroundField = DefaultTreeCellRenderer.class.getDeclaredField("fillBackground");
				fillBackgroundField.setAccessible(true);
				fillBackgroundField.set(lbl, false);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Even rows, starting with row 0, get the even colour and odd rows the odd one;
			// selected rows keep the default selection background.
			if( row % 2 == 0){
				lbl.setBackgroundNonSelectionColor(FenlevioColors.patientHistoryEvenBackgroundColor);
			}
			else{
				lbl.setBackgroundNonSelectionColor(FenlevioColors.patientHistoryOddBackgroundColor);
			}
		}
		
		return lbl;
	}

	public ImageIcon scale(BufferedImage imgsrc, int width,
			   int height)
	{
		// The output is width + 2·offset on each axis; for example, 20x20 gives a 24x24 icon with
		// a 2 px transparent border.
		int offset = 2;
		BufferedImage bicubic
		   = new BufferedImage(width
				   +offset*2, height
				   +offset*2, BufferedImage.TYPE_INT_ARGB);

		Graphics2D bg = (Graphics2D) bicubic.getGraphics();
		// The source is stretched to exactly width × height whatever its aspect ratio, using
		// nearest-neighbour sampling; the other hints ask for quality rendering.
		bg.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
		                           RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		bg.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		bg.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		bg.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		bg.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

		bg.drawImage(imgsrc, offset, offset, width, height, null);

		return new ImageIcon(bicubic);
	}
	
}

/*
 * One tile of a frame strip: processFrame turns an incoming frame into a thumbnail sized to the
 * panel, and paint stretches that thumbnail over the panel. When an ImageEditor is set, paint
 * first passes an RGB copy through it, and a selected tile is framed in red. showImage only stores
 * the images and leaves repainting to the caller, while clear and processFrame repaint the tile
 * themselves.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;


import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;

public class FrameDisplay extends AspectRatioPanel implements ImageListener{
	/**
	 * Full frame kept next to the thumbnail and returned by getImage, so a caller can hand it to
	 * another tile.
	 */
	private BufferedImage image;
	private boolean selected;
	private ImageEditor imageEditor;
	BufferedImage scratch;
	
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	private BufferedImage thumbnail;

	public FrameDisplay(ImageEditor imageEditor) {
		this.imageEditor = imageEditor;
		setFocusable(false);
	}

	@Override
	public void paint(Graphics graphics) {
		// With no thumbnail the panel is cleared and nothing else is drawn.
		BufferedImage croppedImage = thumbnail;
		if(croppedImage == null){
			graphics.clearRect(0, 0, getWidth(), getHeight());
			return;
		}
		if(imageEditor!=null){

			// scratch is reused across paints and reallocated only when the thumbnail size
			// changes. The editor always works on this RGB copy, so the stored thumbnail is never
			// edited, whatever its type.
			if(scratch == null ||
					scratch.getWidth() != (croppedImage).getWidth() ||
					scratch.getHeight() != (croppedImage).getHeight())
				scratch = new BufferedImage(croppedImage.getWidth(), croppedImage.getHeight(), BufferedImage.TYPE_INT_RGB);
			
			Graphics scratchGraphics = scratch.getGraphics();
			scratchGraphics.drawImage(croppedImage, 0, 0, null);
			scratchGraphics.dispose();
			croppedImage = imageEditor.processImage(scratch);
		}
		Graphics2D g2d = (Graphics2D)graphics;
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.drawImage(croppedImage, 0, 0, getWidth(), getHeight(), this);
		// The bars are 3 px thick. The side bars run the full height, and the top and bottom bars
		// fill the gap between them, so on a 40 px wide tile they start at x=3 and are 34 px long.
		if(selected){
			int thickness = 3;
			//draw selection
			g2d.setColor(Color.RED);
			//left
			g2d.fillRect(0,0,thickness,getHeight());
			//right
			g2d.fillRect(getWidth()-thickness, 0, thickness, getHeight());
			//top
			g2d.fillRect(thickness, 0, getWidth()-thickness*2, thickness);
			//bottom
			g2d.fillRect(thickness, getHeight()-thickness, getWidth()-thickness*2, thickness);
		}
	}

	void showImage(BufferedImage image, BufferedImage thumbnail){
		this.thumbnail = thumbnail;
		this.image = image;
	}

	void clear(){
		this.image = null;
		this.thumbnail = null;
		repaint();
	}

	@Override
	public void processFrame(BufferedImage image, int idx, int framesCount) {
		if(image == null){
			showImage(null, null);
			repaint();
			return;
		}
		// An image strictly smaller than the panel in both dimensions is kept as its own thumbnail
		// and stretched at paint time. Any other image is scaled down into a new RGB image of the
		// panel's size.
		if(getWidth() > image.getWidth() && getHeight() > image.getHeight()){
			this.thumbnail = image;
		}else{
			int w = getWidth(), h = getHeight();
			// Before the panel is laid out its size is zero, so the frame is dropped and the
			// earlier thumbnail stays.
			if(w == 0 || h == 0)
				return;
			this.thumbnail = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics thumbnailGraphics = this.thumbnail.getGraphics();
			thumbnailGraphics.drawImage(image, 0, 0, this.thumbnail.getWidth(), this.thumbnail.getHeight(), null);
			thumbnailGraphics.dispose();
		}
		showImage(image, this.thumbnail);
		repaint();
	}

	public BufferedImage getImage() {
		return image;
	}

	public BufferedImage getThumbnail() {
		return thumbnail;
	}

	void setImgProcessor(ImageEditor imageEditor) {
		this.imageEditor = imageEditor;
	}

	public boolean hasImageEditor() {
		return imageEditor != null;
	}

}

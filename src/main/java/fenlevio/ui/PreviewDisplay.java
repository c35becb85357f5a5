package fenlevio.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import fenlevio.tools.ImageEditor;

/**
 * A frame display for a playing record. While it is playable (paused, ready to play) a play sign is
 * drawn over the picture.
 */
public class PreviewDisplay extends FrameDisplay {

	private boolean playable;

	public PreviewDisplay(ImageEditor imageEditor) {
		super(imageEditor);
	}

	public boolean isPlayable() {
		return playable;
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
		repaint();
	}

	/**
	 * Frames are passed through the given editor when they are painted; null shows them as they
	 * are.
	 */
	public void setImageEditor(ImageEditor imageEditor) {
		setImgProcessor(imageEditor);
		repaint();
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		if (playable && getThumbnail() != null) {
			Graphics2D g = (Graphics2D) graphics;
			int size = Math.min(getWidth(), getHeight()) / 5;
			int x = (getWidth() - size) / 2;
			int y = (getHeight() - size) / 2;
			g.setColor(new Color(255, 255, 255, 160));
			g.fillPolygon(new int[] { x, x + size, x }, new int[] { y, y + size / 2, y + size }, 3);
		}
	}
}

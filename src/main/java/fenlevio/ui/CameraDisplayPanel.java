/*
 * Shows the latest camera frame stretched over a panel that AspectRatioPanel holds to 7:11, with
 * overlays for debug statistics, a blinking REC sign and the selection in progress. processFrame
 * stores each frame and requests a repaint, and paint may copy the frame and hand it to the
 * ImageEditor before drawing. In clipping mode a drag picks a 7:11 region anchored at the press
 * point. On release the region becomes panel fractions, is composed into the current clip and is
 * reported to the ClipListener.
 */
package fenlevio.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

import javax.swing.GroupLayout;

import resources.FenlevioColors;

import fenlevio.AviWriterStatistics;
import fenlevio.Fenlevio;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;
import fenlevio.tools.JPEGTools;

public class CameraDisplayPanel extends AspectRatioPanel implements EventListener, ImageListener {

	/**
	 * While this is false, mouse presses, drags and releases are ignored.
	 */
	private boolean clipping = false;
	private int frameNum;
	private Image image;
	private final EventAggregator eventAggregator;

	private boolean recording = false;
	private long recStart = 0;

	private ImageEditor imageEditor;
	private Point startPoint;
	private Point dragPoint;
	private Rectangle selectedRect;
	long lastTime;
	/**
	 * A reusable RGB copy of the frame, recreated only when the frame size changes.
	 */
	BufferedImage scratch;

	private boolean drawStartPointer;

	private ClipListener clipListener;

	/**
	 * The zoom region, in fractions where (0,0,1,1) is the whole view. Each selection is composed
	 * into it, so repeated drags zoom further in.
	 */
	private ProportionalRectangle clip;
	private BufferedImage logoImg;
	private Point logoPoint;
	
	public ImageEditor getImageEditor() {
		return imageEditor;
	}

	public void setImageEditor(ImageEditor imageEditor) {
		this.imageEditor = imageEditor;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
		// The start time resets on every call, including when recording is switched off.
		recStart = System.currentTimeMillis();
	}

	/**
	 * Creates the panel and registers it for patient and examination events.
	 */
	public CameraDisplayPanel(EventAggregator eventAggregator) {
		// This variant registers for events but installs no mouse handling or layout. Its
		// imageEditor stays null, so frames are drawn unprocessed.
		super();
		setOpaque(false);
		lastTime = 0;
		drawStartPointer = false;
		clip = new ProportionalRectangle(0, 0, 1, 1);
		this.eventAggregator = eventAggregator;
		this.eventAggregator.addEventListener(Event.PATIENT_CHOSEN, this);
		this.eventAggregator.addEventListener(Event.EXAMINATION_IN_PROGRESS, this);
	}

	public CameraDisplayPanel(ImageEditor imageEditor) {
		super();
		setOpaque(false);
		lastTime = 0;
		drawStartPointer = false;
		clip = new ProportionalRectangle(0, 0, 1, 1);
		this.imageEditor = imageEditor;
		this.eventAggregator = null;
		initComponents();

		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (clipping) {
					startPoint = e.getPoint();
					repaint();
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (clipping) {
					// A click without a drag leaves dragPoint null, so nothing is selected and the
					// clip is unchanged.
					if (startPoint == null || dragPoint == null) {
						startPoint = null;
						dragPoint = null;
						repaint();
						return;
					}
					// The rectangle spanned by both points, whichever way the drag went.
					Rectangle rectangle = new Rectangle(startPoint);
					rectangle.add(dragPoint);
					startPoint = null;
					dragPoint = null;
					selectedRect = null;

					Rectangle asEnclosing7to11Rect = asEnclosing7to11StartXY(rectangle);
					// The selection, as fractions of the panel's current size, is mapped into the
					// current clip. With clip (0.5,0.5,0.5,0.5) and a 70x110 panel, a 35x55
					// selection at (7,11) gives (0.1,0.1,0.5,0.5) and a new clip of
					// (0.55,0.55,0.25,0.25).
					double itemX = (double) (asEnclosing7to11Rect.x) / (CameraDisplayPanel.this.getWidth());
					double itemY = (double) (asEnclosing7to11Rect.y) / (CameraDisplayPanel.this.getHeight());
					double itemWidth = (double) (asEnclosing7to11Rect.width) / (CameraDisplayPanel.this.getWidth());
					double itemHeight = (double) (asEnclosing7to11Rect.height) / (CameraDisplayPanel.this.getHeight());
					setClip(new ProportionalRectangle(clip.fx + itemX * clip.fw, clip.fy + itemY * clip.fh,
							clip.fw * itemWidth, clip.fh * itemHeight));
				}
			}

		});

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				if (clipping) {
					dragPoint = e.getPoint();
					// startPoint is null if the press came before clipping was enabled, and then
					// no outline is drawn.
					if (startPoint != null && dragPoint != null) {
						Rectangle rectangle = new Rectangle(startPoint);
						rectangle.add(dragPoint);
						selectedRect = asEnclosing7to11StartXY(rectangle);
					} else {
						selectedRect = null;
					}
					repaint();
				}
			}

		});

	}

	@Override
	public void paint(Graphics g1) {

		long now = System.currentTimeMillis();

		setOpaque(false);
		Graphics2D g = (Graphics2D) g1;
		// image is set only by processFrame through showImage, so it is always a BufferedImage or
		// null.
		BufferedImage img = (BufferedImage) image;

		if (imageEditor != null){
			// Frames with a negative index skip processing and are drawn as received.
			if (img != null && frameNum >= 0) {
				if (scratch == null || scratch.getWidth() != img.getWidth() || scratch.getHeight() != img.getHeight()) {
					scratch = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
				}

				// The frame is drawn into scratch so the editor works on the TYPE_INT_RGB copy.
				Graphics2D g2 = (Graphics2D) scratch.getGraphics();
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g2.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
				g2.dispose();

				img = imageEditor.processImage(scratch);
			}
		}
		if (img != null){
			g.drawImage(img, 0, 0, getWidth(), getHeight(), null);
		}

		if (Fenlevio.DEBUG) {
			drawDiagnostics(g);
		}

		if (isRecording()) {
			// The whole-second count between recStart and now changes parity each second, so the
			// sign shows for one second and hides for the next.
			long elapsed = (recStart - System.currentTimeMillis()) / 1000;
			if (elapsed % 2 == 0) {
				drawRecSign(g);
			}
		}

		if (selectedRect != null) {
			g.setColor(FenlevioColors.otherDarkBlue);
			float dash1[] = { 6.0f, 6.0f };
			// A 3-pixel line with 6-pixel dashes and gaps, phase 6.
			Stroke dashed = new BasicStroke(3.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 6.0f, dash1, 6);
			g.setStroke(dashed);
			g.drawRect(selectedRect.x, selectedRect.y, selectedRect.width, selectedRect.height);
		}

		if (drawStartPointer && startPoint != null) {
			g.setStroke(new BasicStroke(1));
			int len = 10;
			int gap = 10;
			int x = startPoint.x;
			int y = startPoint.y;
			g.setColor(FenlevioColors.otherLightBlue);
			// Four 10-pixel arms, each starting 10 pixels from the press point, so the point
			// itself stays visible.
			g.drawLine(x - len - gap, y, x - gap, y);
			g.drawLine(x + len + gap, y, x + gap, y);
			g.drawLine(x, y - len - gap, x, y - gap);
			g.drawLine(x, y + len + gap, x, y + gap);

		}

		long ms = System.currentTimeMillis() - now;
		System.out.println("drawing time: " + ms);

	}

	private void drawRecSign(Graphics2D g) {
		g.setColor(Color.RED);
		g.fillOval(getWidth() - 105, 14, 30, 30);
		g.setFont(new Font("Arial", Font.BOLD, 30));
		g.drawString("REC", getWidth() - 70, 40);
	}

	private void drawDiagnostics(Graphics2D g) {
		long now = System.currentTimeMillis();
		long elapsed = now - lastTime;
		lastTime = now;
		g.setFont(new Font("Monospaced", Font.BOLD, 20));
		// Adding 1 avoids division by zero when two paints fall in the same millisecond. With 40
		// ms between paints it shows 1000/41 = 24.
		g.drawString("Display FPS: " + (1000 / (1 + elapsed)), 20, 40);
		Set<String> filenames = AviWriterStatistics.getFilenames();
		int y = 60;
		for (String string : filenames) {
			AviWriterStatistics statistics = AviWriterStatistics.getStatisticsForFile(string);
			long bytesWritten = statistics.getBytesWritten();
			// Bytes become mebibytes rounded half up to two places, so 5242880 shows as 5.00MB.
			double mb = bytesWritten / (1024.0 * 1024.0);
			BigDecimal bMb = new BigDecimal(mb).setScale(2, RoundingMode.HALF_UP);
			g.drawString("Bytes written: " + bMb + "MB", 20, y);
			y += 20;
			g.drawString("frames: added:" + statistics.getFramesAdded() + " written: " + statistics.getImagesWritten(), 20, y);
			y += 20;
			g.drawString("frames diff: " + (statistics.getFramesAdded() - statistics.getImagesWritten()), 20, y);
			y += 20;
			double diskTimeSec = statistics.getDiskTime() / 1000.;
			g.drawString("disk time: " + new BigDecimal(diskTimeSec).setScale(3, RoundingMode.HALF_UP) + "sec", 20, y);
			y += 20;
			double compressionTimeSec = statistics.getCompressionTime() / 1000.;
			g.drawString("compression time: " + new BigDecimal(compressionTimeSec).setScale(3, RoundingMode.HALF_UP) + "sec", 20, y);
		}
		// Drawn one row below the last statistics row, or at y 80 when no file has statistics.
		g.drawString("using Turbo Jpeg: " + JPEGTools.isUsingTurboJpeg(), 20, y + 20);
	}

	private void initComponents() {

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// An empty gap with preferred 400 wide and 300 high gives the layout a 400x300 preferred
		// size with no children, until an explicit preferred size is set.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));

	}

	@Override
	public void onEventOccurred(Event event, Object data) {
		// data is ignored. EXAMINATION_IN_PROGRESS turns recording on, and PATIENT_CHOSEN, the
		// other registered event, turns it off.
		setRecording(event == Event.EXAMINATION_IN_PROGRESS);
	}

	private void showImage(Image image) {
		this.image = image;
		repaint();
	}

	@Override
	public void processFrame(BufferedImage frame, int index, int count) {
		// count is not used; only the index and the frame are kept.
		frameNum = index;
		showImage(frame);
	}

	public void setClipping(boolean clipping) {
		this.clipping = clipping;

	}

	public void setClipListener(ClipListener clipListener) {
		this.clipListener = clipListener;
	}

	public void setClip(ProportionalRectangle clip) {
		// null resets to the whole view, and the listener hears about every new clip, including
		// that reset.
		if (clip == null) {
			clip = new ProportionalRectangle(0, 0, 1, 1);
		}
		this.clip = clip;
		if (clipListener != null) {
			clipListener.clipSelected(clip);
		}
		repaint();
	}

	public ProportionalRectangle getClip() {
		return clip;
	}

	/**
	 * Returns a 7to11 rect around the center of the given rect
	 */
	private Rectangle asEnclosing7to11(Rectangle rectangle) {
		int x = rectangle.x;
		int y = rectangle.y;
		int width = rectangle.width;
		int height = rectangle.height;

		// A 70x70 box at (0,0) is wider than 7:11, so height becomes 70*11/7 = 110 and y moves up
		// 20 to keep the center, giving (0,-20,70,110).
		float currentRatiowh = (float) width / (float) height;
		float targetRatio = 7.f / 11.f;

		if (currentRatiowh < targetRatio) {
			// el rectangulo es muy vertical: se ensancha el ancho
			int centerX = x + width / 2;
			width = height * 7 / 11;
			x = centerX - width / 2;
		} else {
			// el rectangulo es muy horizontal: se alarga el alto
			int centerY = y + height / 2;
			height = width * 11 / 7;
			y = centerY - height / 2;
		}

		return new Rectangle(x, y, width, height);
	}

	/**
	 * Returns a 7to11 rect with the upper-left corner of the given rect,
	 * shrunk to fit inside the panel
	 */
	private Rectangle asEnclosing7to11StartXY(Rectangle rectangle) {
		int x = rectangle.x;
		int y = rectangle.y;
		int x2 = rectangle.x + rectangle.width;
		int y2 = rectangle.y + rectangle.height;
		int width = x2 - x;
		int height = y2 - y;

		final float currentRatiowh = (float) width / (float) height;
		final float targetRatio = 7.f / 11.f;

		// Grows the short side while keeping the top-left corner fixed. A zero-size rectangle
		// gives 0/0 = NaN, fails the test and stays empty.
		if (currentRatiowh < targetRatio) {
			// el rectangulo es muy vertical: se ensancha el ancho
			width = (int) (height * 7.f / 11.f);
		} else {
			// el rectangulo es muy horizontal: se alarga el alto
			height = (int) (width * 11.f / 7.f);
		}
		// The bottom and then the right edge are clamped, each time recomputing the other side to
		// keep the shape. In a 140x220 panel, a 30x10 drag at (100,200) becomes 30x47, then height
		// 20 and width 12. Narrowing for the right edge also shortens the height, so the bottom
		// still fits.
		if (y + height > getHeight()) {
			height = getHeight() - y;
			width = (int) (height * 7.f / 11.f);

		}
		if (x + width > getWidth()) {
			width = getWidth() - x;
			height = (int) (width * 11.f / 7.f);
		}

		return new Rectangle(x, y, width, height);
	}

	
	private Rectangle asEnclosing7to11CenterXY(Rectangle rectangle) {
		int x = rectangle.x;
		int y = rectangle.y;
		int x2 = rectangle.x + rectangle.width;
		int y2 = rectangle.y + rectangle.height;
		// A reversed corner is mirrored to the other side of the start, so width and height come
		// out non-negative.
		if (y2 < y){
			y2 = y + (y-y2);
		}
		
		if (x2 < x){
			x2 = x + (x-x2);
		}
		int width = x2 - x;
		int height = y2 - y;

		final float currentRatiowh = (float) width / (float) height;
		final float targetRatio = 7.f / 11.f;

		if (currentRatiowh < targetRatio) {
			// el rectangulo es muy vertical: se ensancha el ancho
			width = (int) (height * 7.f / 11.f);
		} else {
			// el rectangulo es muy horizontal: se alarga el alto
			height = (int) (width * 11.f / 7.f);
		}

		// The start is treated as the center, and the box extends one fitted width and height in
		// every direction.
		Rectangle rectangle1 = new Rectangle(x - width, y - height, width * 2, height * 2);
		
		// A box too big for the panel takes the panel's full size, and the shifts below pull it
		// back inside the edges.
		if (rectangle1.width > getWidth() || rectangle1.height > getHeight()){
			rectangle1.width = getWidth();
			rectangle1.height = getHeight();
		}
		if (rectangle1.x < 0){
			rectangle1.x = 0;
		}
		if (rectangle1.y < 0){
			rectangle1.y = 0;
		}
		if (rectangle1.x + rectangle1.width> getWidth()){
			rectangle1.x = getWidth() - rectangle1.width;
		}
		if (rectangle1.y + rectangle1.height > getHeight()){
			rectangle1.y = getHeight() - rectangle1.height;
		}
		
		return rectangle1;
	}

	public void setLogo(BufferedImage logoImg, Point logoPoint) {
		this.logoImg = logoImg;
		this.logoPoint = logoPoint;
		// Logo position and size become fractions of the panel's current size. imageEditor must
		// be set before this call.
		double itemX = (double) (logoPoint.x) / getWidth();
		double itemY = (double) (logoPoint.y) / getHeight();
		double itemWidth = (double) (logoImg.getWidth()) / getWidth();
		double itemHeight = (double) (logoImg.getHeight()) / getHeight();
		// The fractions use the panel size at call time, so a zero-size panel yields infinity or
		// NaN rather than an exception. A 35x55 logo at (0,0) in a 350x550 panel gives
		// (0,0,0.1,0.1).
		imageEditor.setLogo(this.logoImg, new ProportionalRectangle(itemX, itemY, itemWidth , itemHeight));
	}

}

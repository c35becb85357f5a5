/*
 * Shows a strip of fifteen frame tiles centred on the selected frame of an AVI file, and keeps a
 * scrollbar and a caption label in step with it. fileChoosen has to be called first: it stores the
 * AviReader, sizes the scrollbar and triggers a full reload. A full reload reads the byte span of
 * all visible frames in one channel read and decodes each JPEG into its tile. Scrollbar moves
 * shorter than the strip instead rotate images between tiles and load one new frame per step.
 * After each change, the registered ImageListeners receive the centre tile's image, the selected
 * index and the frame count, and one of them updates the caption.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import resources.FenlevioColors;
import resources.FenlevioFontsSource;

import fenlevio.Fenlevio;
import fenlevio.frameio.AviFrame;
import fenlevio.frameio.AviReader;
import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;
import fenlevio.tools.JPEGTools;

/**
 * Panel presenting currently selected frame and frames before and after it
 */
public class FramesDiplaysPreview extends JPanel implements
        ImageAdjustmentListener {
    private Logger log = LogManager.getLogger();
    /**
     * Index of the frame in the centre tile; rotation keeps it between 0 and the last frame.
     */
    private int selectedFrame;
    /**
     * Tiles on each side of the centre, so the strip has 2*7+1 = 15 tiles and the centre sits at
     * index 7.
     */
    private final static Integer previewSideSize = 7;
    /**
     * Tiles in left-to-right order. A tile's position in this list decides which frame it shows.
     */
    private LinkedList<FrameDisplay> previewFrames = new LinkedList<FrameDisplay>();
    private JPanel framesPanel;
    private JScrollBar framesScrollBar;
    private AviReader aviReader;
    private HashSet<ImageListener> listeners = new HashSet<ImageListener>();
    private ImageEditor imageEditor;
    /**
     * Direct buffer that receives the contiguous bytes of all frames read by a full reload, so
     * that span has to fit in its 10 MiB capacity.
     */
    private ByteBuffer jpegData = ByteBuffer.allocateDirect(10*1024*1024);
    /**
     * Holds one frame's JPEG bytes for decoding and also takes the skipped bytes between frames,
     * so both a frame and a gap have to fit in 1 MiB.
     */
    private byte [] tmpJpegData = new byte[1*1024*1024];
    /**
     * Open channel on the current AVI file, reused across reloads and closed when another file is
     * chosen.
     */
    private FileChannel fc;
	/**
	 * Detached while the scrollbar is changed from code, so those changes do not come back as
	 * rotations.
	 */
	private AdjustmentListener framesScrollBarAdjustmentListener;

    public FramesDiplaysPreview(ImageEditor imageEditor) {
        this.imageEditor = imageEditor;
        initComponents();
    }

    public void fileChoosen(AviReader aviReader, int choosenFrameIdx) {
    	try {
			// Closing the old channel makes the next reload open the new reader's file. A failure
			// to close is printed and ignored.
			if(fc != null){
				fc.close();
				fc = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
        this.aviReader = aviReader;
        framesScrollBar.removeAdjustmentListener(framesScrollBarAdjustmentListener);
        // Swing caps the scrollbar value at the maximum minus the visible amount of 3. With 100
        // frames the maximum is 102, so the value reaches 99, the last frame index.
        framesScrollBar.setMaximum(aviReader.getFrames().size() + 2);
        framesScrollBar.setMinimum(0);
        framesScrollBar.addAdjustmentListener(framesScrollBarAdjustmentListener);
        frameChoosen(choosenFrameIdx);
    }

    /**
     * 
     * @param selectedFrame
     *            -1 if to unset selection
     */
    public void frameChoosen(int selectedFrame) {

    	// enable/disable panel by selected frame value
        if (selectedFrame == -1) {
            // -1 disables the panel and its scrollbar, and repaints only if the panel was enabled.
            // The tiles keep their images under the disabled mist.
            if (this.isEnabled()) {
                this.setEnabled(false);
                this.repaint(20);
            }
            return;
        }
        this.setEnabled(true);
        this.selectedFrame = selectedFrame;
        // The scrollbar is synced before the reload, so this move does not re-enter through the
        // listener.
        updateScrollbar();
        redrawAllFrames();
    }

    @Override
    public void paint(Graphics g) {
    	// paint border around the centre frame
        super.paint(g);
        g.setColor(FenlevioColors.borderColor);
        // Converts the centre tile's own bounds into this panel's coordinates so the border can be
        // drawn around it.
        Rectangle rect = SwingUtilities.convertRectangle(getCenterFrame(), new Rectangle(
                getCenterFrame().getSize()), this);
         int lineWidth = 1;
        Graphics2D g2d = (Graphics2D) g;
        // The top band is 3 px wider than the tile on each side and runs from the panel top down
        // to just above the tile, leaving room for the caption. The side bars are 2 px wide and
        // the bottom bar 1 px high, each 1 px away from the tile.
        g.fillRect(rect.x - 3 * lineWidth, 0, rect.width + 6 * lineWidth, rect.y
                - lineWidth);
        g.fillRect(rect.x - 3 * lineWidth, rect.y - lineWidth, 2 * lineWidth,
                rect.height + 2 * lineWidth);
        g.fillRect(rect.x + rect.width + lineWidth, rect.y - lineWidth, 2
                * lineWidth, rect.height + 2 * lineWidth);
        g.fillRect(rect.x - 3 * lineWidth, rect.y + rect.height + lineWidth,
                rect.width + 6 * lineWidth, lineWidth);
        Graphics textGraphics = g.create();
        // The caption is drawn in the background colour over the top band. With a zero area
        // height, drawText centres the text on y=9.
        textGraphics.translate(rect.x, 9);
        textGraphics.setFont(new Font("Tahoma", Font.BOLD, 8));
        textGraphics.setColor(FenlevioColors.backgroundColor);
        drawText(textGraphics, rect.width, 0,
                Fenlevio.BUNDLE.getString("selected.frame"));
        textGraphics.dispose();

        // The mist is painted last, so it covers the tiles and the border alike.
        if (!this.isEnabled()) {
            g.setColor(FenlevioColors.elementDisableMistColor);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

    }

    /**
     * 
     * @param g
     *            Graphics2D so {@link Graphics} object
     * @param width
     * @param areaHeight
     *            height of the area the text is vertically centred in
     * @param sourceText
     * @return height of the painted text
     */
    private static int drawText(Graphics g, int width, int areaHeight,
            String sourceText) {
        // Line breaks become HTML breaks and null becomes empty text, and the result is inserted
        // into a throwaway text pane.
        String text;
        if (sourceText != null) {
            text = sourceText.replaceAll("\n", "<br/>");
        } else {
            text = "";
        }
        Graphics2D g2 = (Graphics2D) g.create();
        JTextPane textPane = new JTextPane();
        textPane.setAlignmentX(0.5f);
        textPane.setAlignmentY(0.5f);
        HTMLEditorKit editorKit = new HTMLEditorKit();
        HTMLDocument htmlDoc = new HTMLDocument();
        textPane.setEditorKit(editorKit);
        textPane.setDocument(htmlDoc);
        try {
            editorKit.insertHTML(htmlDoc, htmlDoc.getLength(), text, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        textPane.setOpaque(true);
        // A fully transparent background means only the text covers what is already painted.
        // Colour and font come from the given graphics.
        textPane.setBackground(new Color(0, 0, 0, 0));
        textPane.setForeground(g.getColor());
        textPane.setBorder(null);
        StyledDocument doc = textPane.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();

        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        center.addAttribute("vertical-align", "middle");
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
        textPane.setFont(g.getFont());
        int margin = 10;
        // The pane is 20 px narrower than the width, a 10 px margin on each side, and tall enough
        // that its preferred height reflects the wrapped lines.
        textPane.setSize(width - margin * 2, Short.MAX_VALUE);
        int numLine = 1;
        int height = textPane.getPreferredSize().height;
        if (numLine != 0) {
            // Shifts by half the difference between the area height and the text height. Text 12
            // px high in a zero-high area moves up 6 px, which centres it on the origin.
            g2.translate(margin, (areaHeight - height) / 2);
        }
        textPane.print(g2);
        g2.dispose();
        return height;
    }

    private void redrawAllFrames() {
        redrawAllFramesV2();
    }

    private void redrawAllFramesV2() {
        // The channel is opened lazily on the first reload after a file is chosen.
        if (fc == null) {
            try {
				fc = new FileInputStream(aviReader.getAviFile()).getChannel();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
        // #1 calculate new boundaries

        int framesCount = aviReader.getFrames().size();
        // drawRange is a range of frames that has to be in frameDisplay
        int drawRangeLen = 1 + previewSideSize * 2;
        // The read span starts seven frames before the selection and ends eight after it, clamped
        // to the last frame. For selection 20 it covers frames 13 to 28, while the tiles show 13
        // to 27.
        int minDrawFrame = selectedFrame - previewSideSize;
        int maxDrawFrame = minDrawFrame + drawRangeLen;
        if (maxDrawFrame >= aviReader.getFrames().size())
            maxDrawFrame = aviReader.getFrames().size() - 1;

        // in case of under play beginning we want to clean
        // some border displays; startClearIndex is the number of
        // leading displays to clear
        int startClearIndex = 0;

        // Near the start, the missing left tiles are counted and the span starts at frame 0. For
        // selection 3, minDrawFrame is -4, so four tiles are cleared and tiles 4 to 14 show frames
        // 0 to 10.
        if (minDrawFrame < 0) {
            startClearIndex = -minDrawFrame;
            minDrawFrame = 0;
        }

        // Mark range of frames to seek in huge file instead of reading every
        // frame separately
        AviFrame startFrame = aviReader.getFrames().get(minDrawFrame);
        AviFrame endFrame = aviReader.getFrames().get(maxDrawFrame);
        long startPos = startFrame.getPosition();
        long endPos = endFrame.getPosition() + endFrame.getLength();
        // The span holds every frame in between only when frames lie in ascending file order,
        // which the extraction loop below also relies on.
        int needToCopyBytes = (int) (endPos - startPos);
        jpegData.position(0);
        try {
            fc.position(startPos);
            // Positional reads are repeated until the whole span is in the buffer. An exception is
            // printed, and the method goes on with whatever was read.
            for (int read = 0; read < needToCopyBytes; read += fc.read(jpegData,
                    startPos + read));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reset bytebuffer position
        jpegData.position(0);
        // #3 redraw frames in proper sequence
        for (int i = 0; i < drawRangeLen - startClearIndex; i++) {
            int idx = minDrawFrame + i;
            // Near the end, indices past the last frame blank their tiles. With 100 frames and
            // selection 98, frames 100 and beyond fall on tiles 9 to 14.
            if (idx > framesCount - 1 || idx < 0) {
                // idx is outOfPlay - clear the display
                clearFrame(i + startClearIndex);
                continue;
            }
            AviFrame aviFrame = aviReader.getFrames().get(idx);
            int imgSize = aviFrame.getLength();

            // The first get skips the bytes between the buffer position and this frame's offset
            // within the span, using the temporary array as a sink. The second get copies the
            // frame itself. With the span starting at 1000, a 500-byte frame there and the next
            // frame at 1508, the skips are 0 and then 8 bytes.
            jpegData.get(this.tmpJpegData, 0, (int) (aviFrame.getPosition()
                    - startPos - jpegData.position()));
            jpegData.get(this.tmpJpegData, 0, imgSize);
            FrameDisplay display = previewFrames.get(i + startClearIndex);
            // The tile's current image is passed along with the bytes. The decoded frame is stored
            // unscaled as both image and thumbnail.
            BufferedImage thumbnail = JPEGTools.decompressJpeg(tmpJpegData, imgSize,
                    display.getImage());
            display.showImage(thumbnail, thumbnail);
        }
        // #2 clean border frameDisplays
        for (int i = 0; i < startClearIndex; i++) {
            clearFrame(i);
        }

        this.repaint(20);
        // Listeners receive the centre tile's image, the selection and the frame count.
        notifyFrameChanged(
                previewFrames.get(previewSideSize).getImage(),
                selectedFrame, framesCount);
    }

    private void clearFrame(int i) {
        FrameDisplay frameDisplay = previewFrames.get(i);
        BufferedImage img = frameDisplay.getImage();

        // An existing image is painted white in place rather than dropped, so the tile keeps its
        // buffer and shows a white frame. A tile without an image stays blank.
        if (img != null) {
            Graphics2D g2d = (Graphics2D) img.getGraphics();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, img.getWidth(), img.getHeight());
            g2d.dispose();
        }
        frameDisplay.showImage(img, img);

    }

    private void updateScrollbar() {
    	// detach listener so setting the value doesn't trigger a rotation
        framesScrollBar.removeAdjustmentListener(framesScrollBarAdjustmentListener);
        framesScrollBar.setValue(selectedFrame);
        framesScrollBar.addAdjustmentListener(framesScrollBarAdjustmentListener);
    }

    public void initComponents() {
        final JLabel actualFrame = new JLabel();
				Font font = FenlevioFontsSource.OBLIK_BOLD
	                    .createFont(Font.BOLD, 15f);
		        actualFrame.setFont(font);
        framesPanel = new JPanel();
        framesPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        framesPanel.setPreferredSize(new Dimension(474, 100));
        // add frame displays
        for (int i = 0; i < previewSideSize * 2 + 1; i++) {
            FrameDisplay frameDisplay = new FrameDisplay(null);
            framesPanel.add(frameDisplay);
            previewFrames.add(frameDisplay);
        }

        // Turns the 0-based selection into the caption, so selection 0 of 50 frames fills in 1 and
        // 50.
        this.addImageListener(new ImageListener() {
            @Override
            public void processFrame(BufferedImage processedFrame,
                    int selectedFrame, int framesAmount) {
                String label = Fenlevio.BUNDLE
                        .getString("FramesDiplaysPreview.actuallySelectedFrame");
                label = label.replace("{frameNum}", Integer.toString((selectedFrame + 1)));
                label = label.replace("{totalFrames}", Integer.toString(framesAmount));

                actualFrame.setText(label);
            }
        });

        framesScrollBar = new JScrollBar();
        framesScrollBar.setOrientation(JScrollBar.HORIZONTAL);

        // This visible amount is what fileChoosen's +2 on the maximum makes up for.
        framesScrollBar.setVisibleAmount(3 /* sensitivity */);

        GroupLayout groupLayout = new GroupLayout(this);
        groupLayout
                .setHorizontalGroup(groupLayout
                        .createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(framesScrollBar, GroupLayout.DEFAULT_SIZE, 457,
                                Short.MAX_VALUE)
                        .addComponent(actualFrame, GroupLayout.DEFAULT_SIZE, 457,
                                Short.MAX_VALUE)
                        .addComponent(framesPanel, GroupLayout.Alignment.TRAILING,
                                GroupLayout.DEFAULT_SIZE, 457, Short.MAX_VALUE));
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(
                GroupLayout.Alignment.TRAILING).addGroup(
                groupLayout
                        .createSequentialGroup()
                        .addComponent(actualFrame)
                        .addGap(1)
                        .addComponent(framesPanel, GroupLayout.DEFAULT_SIZE, 67,
                                Short.MAX_VALUE).addGap(1)
                        .addComponent(framesScrollBar,
                                GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE)));

        framesPanel.setLayout(new LayoutManager() {
            @Override
            public void removeLayoutComponent(Component comp) {

            }

            public java.awt.Dimension preferredLayoutSize(Container parent) {
                return new Dimension(100, 300);
            };

            public java.awt.Dimension minimumLayoutSize(Container parent) {
                return new Dimension(0, 0);
            };

            public void layoutContainer(Container parent) {
                int parentHeight = parent.getHeight();
                int displaysCount = previewSideSize * 2 + 1;
                // Tiles keep a 7:11 width-to-height ratio, and the leftover width is spread as
                // equal gaps. A height of 66 px gives 42 px tiles, and a width of 700 px leaves
                // (700 - 630) / 15 = 4 px, so tiles start at x=4 and step by 46. A panel narrower
                // than the tiles gives a negative gap and overlapping tiles.
                int width = parentHeight * 7 / 11;
                int offset = (parent.getWidth() - width * displaysCount)
                        / displaysCount;
                int x = offset;
                for (Iterator<FrameDisplay> i = previewFrames.iterator(); i
                        .hasNext();) {
                    FrameDisplay frameDisplay = i.next();
                    frameDisplay.setBounds(x, 0, width, parentHeight);
                    x += offset + width;
                }
            };

            public void addLayoutComponent(String name, Component comp) {
            };

        });
        setLayout(groupLayout);
        this.framesScrollBarAdjustmentListener = new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                int startFrame = e.getValue();
                // Moves shorter than the 15-tile strip rotate, and longer jumps reload everything.
                // From selection 10, dragging to 14 rotates by 4, while dragging to 40 reloads at
                // 40.
                if (Math.abs(startFrame - selectedFrame) < previewFrames
                        .size()) {
                    rotate(startFrame - selectedFrame);
                } else {
                    frameChoosen(startFrame);
                }
            }
        };

    }

    /**
     * Rotates frames. Doesn't make slow frame selecting operation.
     * 
     * @param num
     *            number of steps in the frames we want to rotate. Positive
     *            number turns all frames to the left, negative - to the right
     */
    public void rotate(int num) {
        if (aviReader == null)
            return;
        // Each step checks the bounds, so a move past either end stops at the first or last frame.
        // The scrollbar is then resynced to the actual selection.
        if (num > 0) {
            for (int i = 0; i < num; i++)
                if (selectedFrame < aviReader.getFrames().size() - 1)
                    rotateFramesForward();
        } else {
            for (int i = 0; i < -num; i++)
                if (selectedFrame > 0)
                    rotateFramesBackward();
        }
        updateScrollbar();
        this.repaint(20);
    }

    private void rotateFramesBackward() {
        selectedFrame--;
        // Each tile takes the images of its left neighbour, and the rightmost tile's images are
        // dropped. The leftmost tile loads frame selection minus 7, or is cleared when that lies
        // before frame 0.
        for (int i = previewFrames.size() - 1; i > 0; i--) {
            previewFrames.get(i).showImage(
                    previewFrames.get(i - 1).getImage(),
                    previewFrames.get(i - 1).getThumbnail());
        }
        int insertIdx = selectedFrame - previewSideSize;
        int framesCount = aviReader.getFrames().size();
        if (insertIdx >= 0 && insertIdx < aviReader.getFrames().size()) {
            BufferedImage frame = loadImage(insertIdx);
            // Unlike showImage, processFrame scales the new frame to the tile and repaints it.
            previewFrames.getFirst().processFrame(frame, insertIdx,
                    framesCount);
        } else {
            previewFrames.getFirst().clear();
        }
        // Listeners are notified on every step, so rotate(4) notifies them four times.
        notifyFrameChanged(
                previewFrames.get(previewSideSize).getImage(),
                selectedFrame, aviReader.getFrames().size());
    }

    private void rotateFramesForward() {
        selectedFrame++;
        // Mirrors backward rotation: images shift left, and the rightmost tile loads frame
        // selection plus 7, or is cleared past the last frame.
        for (int i = 0; i < previewFrames.size() - 1; i++) {
            previewFrames.get(i).showImage(
                    previewFrames.get(i + 1).getImage(),
                    previewFrames.get(i + 1).getThumbnail());
        }
        int insertIdx = selectedFrame + previewSideSize;
        int framesCount = aviReader.getFrames().size();
        if (insertIdx < framesCount) {
            BufferedImage frame = loadImage(insertIdx);
            previewFrames.getLast().processFrame(frame, insertIdx, framesCount);
        } else {
            previewFrames.getLast().clear();
        }
        notifyFrameChanged(
                previewFrames.get(previewSideSize).getImage(),
                selectedFrame, aviReader.getFrames().size());
    }

    private void notifyFrameChanged(BufferedImage processedFrame,
            int selectedFrame, int framesAmount) {
        
    	// Listeners are kept in a HashSet, so each is added once and the notification order is
    	// unspecified.
    	for (ImageListener listener : listeners) {
            listener.processFrame(processedFrame, selectedFrame, framesAmount);
        }

    }

    public void addImageListener(ImageListener imageListener) {
        listeners.add(imageListener);
    }

    public void removeImageListener(ImageListener imageListener) {
        listeners.remove(imageListener);
    }

    public BufferedImage loadImage(int idx) {
        // Reads a single frame through the reader, outside the channel and buffers that full
        // reloads use.
        return aviReader.getFrames().get(idx).readImage();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The scrollbar follows the panel's enabled state, so frameChoosen(-1) also blocks
        // scrolling.
        framesScrollBar.setEnabled(enabled);
    }

    @Override
    public void imageAdjusted() {
        // With an editor the whole range is re-read and redrawn. Otherwise listeners are only
        // re-notified with the current centre image. Before a file is chosen nothing happens.
        if (imageEditor != null && aviReader != null) {
            redrawAllFrames();
        }
        else if (aviReader != null) {
            BufferedImage image = previewFrames.get(previewSideSize).getImage();
            notifyFrameChanged(image,
                    selectedFrame, aviReader.getFrames().size());
        }
    }

    public FrameDisplay getCenterFrame() {
        // The tile at index 7 of the 15.
        return previewFrames.get(previewSideSize);
    }

}

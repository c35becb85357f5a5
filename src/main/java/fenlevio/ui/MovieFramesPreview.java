/*
 * Shows 15 thumbnails of an AVI film, seven on each side of the selected frame, and reports the
 * centre image with its frame number and frame count to its listeners. fileChoosen must run first:
 * it stores the reader and sizes the scrollbar that later calls rely on. A full reload reads the
 * byte span of all visible frames from the file in one go and decodes each JPEG into its slot.
 * Small scrollbar moves instead shift the existing images one slot per frame and load only the
 * newly exposed frame. Frame -1 disables the component and greys it over.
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

/**Komponent wyświetla podgląd 15 klatek
 */
public class MovieFramesPreview extends JPanel implements ImageAdjustmentListener{

  private Logger log = LogManager.getLogger();

  /**
   * Frame number to display.
   */
  private int selectedFrame;
  /**
   * Seven frames each side plus the centre gives 15 slots, so slot 7 is the centre.
   */
  private final static Integer previewSideSize = 7;
  /**
   * Slots run left to right; slot i shows frame selectedFrame - 7 + i or is blank.
   */
  private LinkedList<FrameDisplay> previewFrames = new LinkedList<>();
  private JPanel framesPanel;
  private JScrollBar framesScrollBar;
  private AdjustmentListener framesScrollBarAdjustmentListener;
  private AviReader aviReader;
  private HashSet<ImageListener> listeners = new HashSet<>();
  private ImageEditor imageEditor;
  /**
   * The raw bytes of the whole visible span must fit in these 10 MiB, and each single frame, and
   * each gap between consecutive frames, in the 1 MiB array used for one frame at a time.
   */
  private ByteBuffer jpegData = ByteBuffer.allocateDirect(10 * 1024 * 1024);
  private byte[] tmpJpegData = new byte[1024 * 1024];
  /**
   * The channel is opened on first reload and kept open across reloads until the next fileChoosen
   * closes it.
   */
  private FileChannel fc;

  public MovieFramesPreview(ImageEditor imageEditor) {
    this.imageEditor = imageEditor;
    initComponents();
  }

  /**
   * Loads given avi file and displays frames around the chosen one.
   *
   * @param aviReader reader of the AVI file to display
   * @param frameNum number of the frame to select
   */
  public void fileChoosen(AviReader aviReader, int frameNum) {
    // The old channel is closed so the next reload opens one on the new reader's file. A failure
    // here is only printed.
    try {
      if (fc != null) {
        fc.close();
        fc = null;
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }
    this.aviReader = aviReader;
    // The listener is detached while the range changes so that adjusting the value does not
    // trigger a rotate or reload against the old selection.
    framesScrollBar.removeAdjustmentListener(framesScrollBarAdjustmentListener);
    // With the visible amount of 3 the largest reachable value is maximum - 3, so a film of 100
    // frames gives a maximum of 102 and values 0..99.
    framesScrollBar.setMaximum(aviReader.getFrames().size() + 2);
    framesScrollBar.setMinimum(0);
    framesScrollBar.addAdjustmentListener(framesScrollBarAdjustmentListener);
    frameChoosen(frameNum);
  }

  /**
   * Set requested frame as display center and re-load all frames if necessary.
   *
   * @param frameNum number of the frame to display
   */
  public void frameChoosen(int frameNum) {
    // Frame -1 only greys the panel out; the selection and the images stay as they were.
    if (frameNum == -1) {
      if (isEnabled()) {
        setEnabled(false);
        repaint(20);
      }
      return;
    }
    setEnabled(true);
    this.selectedFrame = frameNum;
    // The scrollbar is synced before the reload; updateScrollbar keeps this from firing the
    // adjustment listener.
    updateScrollbar();
    redrawAllFrames();
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    g.setColor(FenlevioColors.borderColor);
    // The centre display's bounds are converted into this panel's coordinates. The four rectangles
    // then frame it with a bar above, 2 px sides and a 1 px bottom edge.
    Rectangle r = SwingUtilities.convertRectangle(getCenterFrame(), new Rectangle(getCenterFrame().getSize()), this);
    int scale = 1;
    Graphics2D g2 = (Graphics2D) g;
    g.fillRect(r.x - 3 * scale, 0, r.width + scale * 6, r.y - scale);
    g.fillRect(r.x - 3 * scale, r.y - scale, scale * 2, r.height + scale * 2);
    g.fillRect(r.x + r.width + scale, r.y - scale, scale * 2, r.height + scale * 2);
    g.fillRect(r.x - 3 * scale, r.y + r.height + scale, r.width + scale * 6, scale);

    // A separate Graphics keeps the translation and font from affecting the disabled overlay drawn
    // below.
    Graphics g1 = g.create();
    g1.translate(r.x, 9);
    g1.setFont(new Font("Tahoma", Font.BOLD, 8));
    g1.setColor(FenlevioColors.backgroundColor);
    // The label is centred over the width of the centre frame. With a height of 0 it is shifted up
    // by half its own height around y = 9.
    drawText(g1, r.width, 0, Fenlevio.BUNDLE.getString("selected.frame"));
    if (!isEnabled()) {
      g.setColor(FenlevioColors.elementDisableMistColor);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  /**
   * Renders possibly multi-line text as HTML through an off-screen text pane and returns the
   * text's height in pixels. Newlines become line breaks and each paragraph is centred.
   */
  private static int drawText(Graphics g, int w, int h, String text) {
    String text1;
    if (text != null) {
      text1 = text.replaceAll("\n", "<br/>");
    } else {
      text1 = "";
    }
    Graphics2D g2d = (Graphics2D) g.create();
    JTextPane p = new JTextPane();
    p.setAlignmentX(0.5f);
    p.setAlignmentY(0.5f);
    HTMLEditorKit kit = new HTMLEditorKit();
    HTMLDocument doc = new HTMLDocument();
    p.setEditorKit(kit);
    p.setDocument(doc);
    try {
      kit.insertHTML(doc, doc.getLength(), text1, 0, 0, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    p.setOpaque(true);
    // The pane stays opaque but with a fully transparent background, so only the text shows and it
    // takes the caller's colour.
    p.setBackground(new Color(0, 0, 0, 0));
    p.setForeground(g.getColor());
    p.setBorder(null);
    StyledDocument d = p.getStyledDocument();
    SimpleAttributeSet set = new SimpleAttributeSet();
    StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
    set.addAttribute("vertical-align", "middle");
    d.setParagraphAttributes(0, d.getLength(), set, false);
    p.setFont(g.getFont());
    final int margin = 10;
    // The width minus both margins fixes the wrap width; the huge height lets the preferred height
    // reflect every wrapped line.
    p.setSize(w - margin * 2, Short.MAX_VALUE);
    boolean doOffset = true;
    int newH = p.getPreferredSize().height;
    if (doOffset) {
      g2d = (Graphics2D) g2d.create();
      // The text is shifted right by the margin and centred vertically in h. For h = 0 and a text
      // 12 px high it starts 6 px above the origin.
      g2d.translate(margin, (h - newH) / 2);
    }
    p.print(g2d);
    return newH;
  }

  /**
   * Load all frames that need to update
   */
  private void redrawAllFrames() {
    redrawAllFramesV2();
  }

  /**
   * Full reload of all 15 slots. It requires at least one frame and frame positions that grow with
   * the frame index, since it reads one contiguous range from the first to the last frame.
   */
  private void redrawAllFramesV2() {
    if (fc == null) {
      try {
        fc = new FileInputStream(aviReader.getAviFile()).getChannel();
      } catch (FileNotFoundException ex) {
        ex.printStackTrace();
      }
    }
    int numFrames = aviReader.getFrames().size();
    int previewTotalCnt = previewSideSize * 2 + 1;
    int startFrameNum = selectedFrame - previewSideSize;
    // endFrameNum is one past the last slot's frame, so the span read takes in one extra frame
    // unless it is clamped to the film's last frame.
    int endFrameNum = startFrameNum + previewTotalCnt;
    if (endFrameNum >= aviReader.getFrames().size()) {
      endFrameNum = aviReader.getFrames().size() - 1;
    }
    //Jeśli klatka znajduje się na początku filmu
    int previewFrameOffset = 0;
    // Near the start, missing frames become a slot offset. For selectedFrame 3, start -4 becomes
    // offset 4, so frame 0 lands in slot 4 and slots 0..3 are cleared.
    if (startFrameNum < 0) {
      previewFrameOffset = -startFrameNum;
      startFrameNum = 0;
    }
    AviFrame startAviFrame = aviReader.getFrames().get(startFrameNum);
    AviFrame endAviFrame = aviReader.getFrames().get(endFrameNum);
    long endPos = endAviFrame.getPosition() + endAviFrame.getLength();
    long startPos = startAviFrame.getPosition();
    int bytesToRead = (int) (endPos - startPos);
    // The reads below are positional, so they advance the buffer but leave the channel position
    // alone.
    jpegData.position(0);
    try {
      fc.position(startPos);
      // Positional reads are repeated until the whole span is read, the buffer is full or the file
      // ends. On an exception the trace is printed and decoding uses whatever bytes arrived.
      for (int read = 0, n; read < bytesToRead && (n = fc.read(jpegData, startPos + read)) > 0; read += n) {
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // The buffer is rewound so that the relative gets walk the span from its first byte.
    jpegData.position(0);
    // Only slots from the offset onward hold real frames; the loop stops before running past slot
    // 14.
    for (int i = 0; i < previewTotalCnt - previewFrameOffset; i++) {
      int currentFrameNum = startFrameNum + i;
      // Slots past the last frame of the film are blanked.
      if (currentFrameNum <= numFrames - 1 && currentFrameNum >= 0) {
        AviFrame aviFrame = aviReader.getFrames().get(currentFrameNum);
        int length = aviFrame.getLength();
        // skip the bytes between the previous frame and this one, then read the frame itself
        jpegData.get(tmpJpegData, 0, (int) (aviFrame.getPosition() - startPos - jpegData.position()));
        jpegData.get(tmpJpegData, 0, length);
        FrameDisplay fd = previewFrames.get(i + previewFrameOffset);
        BufferedImage bufferedImage = fd.getImage();
        // The slot's current image is passed along with the frame bytes, and whatever image comes
        // back is shown.
        BufferedImage tmp = JPEGTools.decompressJpeg(tmpJpegData, length, bufferedImage);
        fd.showImage(tmp, tmp);
      } else {
        clearFrame(i + previewFrameOffset);
      }
    }

    // Slots standing for frames before frame 0 are blanked.
    for (int i = 0; i < previewFrameOffset; i++) {
      clearFrame(i);
    }
    repaint(20);
    // Listeners always receive the centre slot's image after a reload.
    notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, numFrames);
  }

  /**
   * Paints the slot's existing image white in place. A slot with no image is shown as null.
   */
  private void clearFrame(int i) {
    FrameDisplay fd1 = previewFrames.get(i);
    BufferedImage image = fd1.getImage();
    if (image != null) {
      Graphics2D g2 = (Graphics2D) image.getGraphics();
      g2.setColor(Color.WHITE);
      g2.fillRect(0, 0, image.getWidth(), image.getHeight());
    }
    fd1.showImage(image, image);
  }

  /**
   * Detaching the listener stops this programmatic setValue from coming back as a rotate or a
   * reload.
   */
  private void updateScrollbar() {
    framesScrollBar.removeAdjustmentListener(framesScrollBarAdjustmentListener);
    framesScrollBar.setValue(selectedFrame);
    framesScrollBar.addAdjustmentListener(framesScrollBarAdjustmentListener);
  }

  public void initComponents() {
    final JLabel actualFrame = new JLabel();
    actualFrame.setFont(FenlevioFontsSource.OBLIK_BOLD.createFont(Font.BOLD, 15));
    //Ramka
    framesPanel = new JPanel();
    framesPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    framesPanel.setPreferredSize(new Dimension(474, 100));
    // All 15 displays start empty; images appear on the first reload.
    for (int i = 0; i < previewSideSize * 2 + 1; i++) {
      FrameDisplay e = new FrameDisplay(null);
      framesPanel.add(e);
      previewFrames.add(e);
    }
    // Built-in listener that shows the 1-based frame number: num 0 with count 100 fills in 1 and
    // 100.
    listeners.add(new ImageListener() {

      @Override
      public void processFrame(BufferedImage bi, int num, int count) {
        String message = Fenlevio.BUNDLE.getString("FramesDiplaysPreview.actuallySelectedFrame");
        actualFrame.setText(message.replace("{frameNum}", Integer.toString(num + 1)).replace("{totalFrames}", Integer.toString(count)));
      }
    });
    framesScrollBar = new JScrollBar();
    framesScrollBar.setOrientation(JScrollBar.HORIZONTAL);
    framesScrollBar.setVisibleAmount(3);
    GroupLayout jPanel4Layout = new GroupLayout(this);
    jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(framesScrollBar, GroupLayout.DEFAULT_SIZE, 457, Short.MAX_VALUE)
            .addComponent(actualFrame, GroupLayout.DEFAULT_SIZE, 457, Short.MAX_VALUE)
            .addComponent(framesPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 457, Short.MAX_VALUE)
    );
    jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(actualFrame)
                    .addGap(1)
                    .addComponent(framesPanel, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
                    .addGap(1)
                    .addComponent(framesScrollBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    );
    framesPanel.setLayout(new LayoutManager() {

      @Override
      public void addLayoutComponent(String comp, Component cmpnt) {
      }

      @Override
      public void layoutContainer(Container c) {
        // Each display is sized with a width-to-height ratio of 7:11, with equal gaps. A height of
        // 110 gives a width of 70; in a 1200 px panel the gap is (1200 - 1050) / 15 = 10, so the
        // frames sit at x = 10, 90, 170 and so on.
        int height = c.getHeight();
        int count = previewSideSize * 2 + 1;
        int width = (height * 7) / 11;
        int xBorder = (c.getWidth() - count * width) / count;
        int x = xBorder;
        for (FrameDisplay f : previewFrames) {
          f.setBounds(x, 0, width, height);
          x += xBorder + width;
        }
      }

      @Override
      public Dimension preferredLayoutSize(Container c) {
        return new Dimension(100, 300);
      }

      @Override
      public Dimension minimumLayoutSize(Container c) {
        return new Dimension(0, 0);
      }

      @Override
      public void removeLayoutComponent(Component cmpnt) {
      }
    });
    this.setLayout(jPanel4Layout);
    framesScrollBarAdjustmentListener = new AdjustmentListener() {

      @Override
      public void adjustmentValueChanged(AdjustmentEvent e) {
        int currentFrame = e.getValue();
        // Moves of fewer than 15 frames shift the images already loaded; larger jumps reload
        // everything. From frame 10, scrolling to 14 calls rotate(4) and scrolling to 40 calls
        // frameChoosen(40).
        if (Math.abs(currentFrame - selectedFrame) < previewFrames.size()) {
          rotate(currentFrame - selectedFrame);
        } else {
          frameChoosen(currentFrame);
        }
      }
    };
  }

  /**
   * As all frames are already loaded and we assume that we scroll really
   * slowly, the frames only have to be rotated instead of all frames reloaded
   *
   * @param frameShift number of frames to rotate
   */
  public void rotate(int frameShift) {
    // Each step is bounds-checked, so a shift past either end of the film stops at frame 0 or at
    // the last frame. The scrollbar is then resynced to where the selection actually landed.
    if (aviReader == null) {
      return;
    }
    if (frameShift > 0) {
      for (int i = 0; i < frameShift; i++) {
        if (selectedFrame < (aviReader.getFrames().size() - 1)) {
          rotateFramesForward();
        }
      }
    } else {
      for (int i = 0; i < -frameShift; i++) {
        if (selectedFrame > 0) {
          rotateFramesBackward();
        }
      }
    }
    updateScrollbar();
    repaint(20);
  }

  /**
   * Decrease current frame number and move everything to the right
   */
  private void rotateFramesBackward() {
    // Copying from the right end down lets each slot take its left neighbour before that neighbour
    // is overwritten. Only the new leftmost frame, selectedFrame - 7, is read from the file.
    selectedFrame--;
    for (int i = previewFrames.size() - 1; i > 0; i--) {
      previewFrames.get(i).showImage(previewFrames.get(i - 1).getImage(), previewFrames.get(i - 1).getThumbnail());
    }
    int i = selectedFrame - previewSideSize;
    int framesLength = aviReader.getFrames().size();
    if (i >= 0 && i < framesLength) {
      previewFrames.getFirst().processFrame(loadImage(i), i, framesLength);
    } else {
      previewFrames.getFirst().clear();
    }
    // Listeners are notified once per step, so a shift of 4 sends 4 notifications.
    notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames().size());
  }

  /**
   * Increase current frame number and move everything to the left
   */
  private void rotateFramesForward() {
    // Mirror of the backward shift: slots take their right neighbour, and only the new rightmost
    // frame, selectedFrame + 7, is loaded or cleared past the end.
    selectedFrame++;
    for (int i = 0; i < previewFrames.size() - 1; i++) {
      previewFrames.get(i).showImage(previewFrames.get(i + 1).getImage(), previewFrames.get(i + 1).getThumbnail());
    }
    int i = selectedFrame + previewSideSize;
    int framesLength = aviReader.getFrames().size();
    if (i < framesLength) {
      previewFrames.getLast().processFrame(loadImage(i), i, framesLength);
    } else {
      previewFrames.getLast().clear();
    }
    notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames().size());
  }

  private void notifyFrameChanged(BufferedImage bi, int num, int count) {
    for (ImageListener imageListener : listeners) {
      imageListener.processFrame(bi, num, count);
    }
  }

  public void addImageListener(ImageListener listener) {
    listeners.add(listener);
  }

  public void removeImageListener(ImageListener listener) {
    listeners.remove(listener);
  }

  /**
   * Load frame from AVI
   *
   * @param frameNum frame number to load
   * @return frame as BufferedImage
   */
  public BufferedImage loadImage(int frameNum) {
    // Single frames are read through the frame object itself, not through this panel's channel and
    // buffers.
    return aviReader.getFrames().get(frameNum).readImage();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // The scrollbar is kept in step so a disabled preview cannot be scrolled.
    super.setEnabled(enabled);
    framesScrollBar.setEnabled(enabled);
  }

  @Override
  public void imageAdjusted() {
    // With an editor the whole window is decoded again; without one, the current centre image is
    // only resent, if a file is loaded.
    if(imageEditor!=null){
      redrawAllFrames();
    } else if(aviReader!=null) {
      notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames().size());
    }
  }

  public FrameDisplay getCenterFrame() {
    // The centre display is the one framed in paint and reported to listeners.
    return previewFrames.get(previewSideSize);
  }

}

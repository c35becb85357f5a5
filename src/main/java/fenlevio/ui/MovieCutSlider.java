/*
 * Horizontal slider for choosing a film's cut range: it draws a grey track, markers at the start
 * and end frames, a cyan band between them and a red indicator at the current frame. Pixels and
 * frame indices are mapped linearly across a track inset by triangleLength on each side. Dragging
 * moves the indicator and tells only the preview listener; releasing clamps the frame into the cut
 * range and sends it to all image listeners. cutStart and cutEnd copy the current frame, and
 * setFramesSize resets both markers to -1, meaning unset.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import javax.swing.JPanel;

import resources.FenlevioColors;

import fenlevio.frameio.ImageListener;

/**Slider potrzebny do ustawienia przycięcia filmu, a mianowicie zaznaczenia początku i końca
 */
public class MovieCutSlider extends JPanel implements ImageListener {

  /**
   * Index of the frame under the red indicator; it is set only through processFrame.
   */
  private int frameNum;
  private int framesSize;
  /**
   * A value of -1 marks an unset cut point. Until setFramesSize runs, both are 0, so both markers
   * appear at frame 0.
   */
  private int start, end;
  /**
   * Horizontal inset in pixels on each side, leaving room for the marker triangles that stick out
   * past the track ends.
   */
  private int triangleLength = 20;
  private HashSet<ImageListener> imageListeners = new HashSet<>();
  /**
   * Only this listener hears the frames passed over while dragging; the set above hears the
   * committed frame.
   */
  private ImageListener previewListener;

  public MovieCutSlider() {
    super();
    this.setOpaque(false);
    addMouseMotionListener(new TouchAndDragListener());
    addMouseListener(new MouseClickListener());
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    Graphics2D g2 = (Graphics2D) g.create();
    // The track starts triangleLength pixels in and is 2*triangleLength narrower than the panel,
    // so a marker at frame 0 or at the last frame still fits.
    g2.translate(triangleLength, 0);
    int width = getWidth() - 2 * triangleLength;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    int rectHeight = getHeight() * 20 / 100;
    int rectY = getHeight() / 2 - rectHeight / 2;
    int indicatorHeight = rectHeight;
    g2.setColor(Color.LIGHT_GRAY);
    g2.fillRect(0, rectY, width, rectHeight);
    g2.setColor(Color.GREEN.darker());
    int rectStart = 0, rectStop = 0;
    g2.setColor(new Color(0x40, 0x40, 0x40, 0x80));
    if (framesSize > 0) {
      if (start >= 0) {
        if (framesSize > 1) {
          // Linear map from frame to pixel: with width 200 and framesSize 11, start 5 gives
          // 5*200/10 = 100.
          rectStart = start * width / (framesSize - 1);
        } else {
          rectStart = 0;
        }
        // The triangle's flat side is at the start pixel and its tip points left.
        g2.fillPolygon(new int[]{rectStart, rectStart, rectStart - triangleLength}, new int[]{0, getHeight(), getHeight() / 2}, 3);
      }
      if (end >= 0) {
        if (framesSize > 1) {
          rectStop = end * width / (framesSize - 1);
        } else {
          rectStop = 0;
        }
        // This triangle mirrors the start marker and points right from the end pixel.
        g2.fillPolygon(new int[]{rectStop, rectStop, rectStop + triangleLength}, new int[]{0, getHeight(), getHeight() / 2}, 3);
      }

      if (start >= 0 && end >= 0) {
        g2.setColor(Color.CYAN.darker());
        // The band is drawn only when both cut points are set. If end is before start, the
        // negative width draws nothing.
        g2.fillRect(rectStart, rectY, rectStop - rectStart, indicatorHeight);
      }
      g2.setColor(Color.RED);
      // The indicator uses the same frame-to-pixel map, computed in double and then truncated.
      g2.translate((int) ((double) (frameNum * width) / (framesSize - 1)), 0);
      g2.fillRect(0, rectY - indicatorHeight, 3, indicatorHeight * 3);
    }
    g2.dispose();
    // The disabled mist is drawn on the untranslated graphics so it covers the whole panel.
    if (!isEnabled()) {
      g.setColor(FenlevioColors.elementDisableMistColor);
      g.fillRect(0, 0, getWidth(), getHeight());
    }
  }

  /**
   * Inverse of the paint mapping, clamped first into the cut range and then into 0..framesSize-1.
   * With a 240 px panel, triangleLength 20 and framesSize 11, x = 120 gives (100*10)/200 = 5.
   */
  private int calcFrame(int x) {
    //Przeliczanie pikseli na klatki
    int framev = (x - triangleLength) * (framesSize - 1) / (getWidth() - 2 * triangleLength);
    if (start != -1 && framev < start) {
      framev = start;
    }
    if (end != -1 && framev > end) {
      framev = end;
    }
    if (framev < 0) {
      framev = 0;
    }
    if (framev >= framesSize - 1) {
      framev = framesSize - 1;
    }
    return framev;
  }

  /**Ustawianie nowej klatki wybranej przez przesuwany suwak
   * @param bi
   * @param num
   * @param count
   */
  @Override
  public void processFrame(BufferedImage bi, int num, int count) {
    // The image and count are ignored; only the indicator position changes.
    frameNum = num;
    repaint();
  }

  /**Wybranie klatki bieżącej jako siekającej
   */
  public void cutStart() {
    start = frameNum;
    repaint();
  }
  
  /**Anulowanie zachaczenia klatki siekającej
   */
  public void cancelCutStart() {
    start = -1;
    repaint();
  }

  /**Wybranie klatki bieżącej jako kończącej
   */
  public void cutEnd() {
    end = frameNum;
    repaint();
  }

  /**Anulowanie zachaczenia bieżącej klatki jako kończącej
   */
  public void cancelCutEnd() {
    end = -1;
    repaint();
  }

  public int getCutStart() {
    return start;
  }

  public int getCutEnd() {
    return end;
  }

  /**Ustawienia liczby klatek
   * @param framesSize
   */
  public void setFramesSize(int framesSize) {
    this.framesSize = framesSize;
    // A new frame count invalidates both cut points.
    start = -1;
    end = -1;
    repaint();
  }

  /**Indeks wybranej klatki z filmu
   * @return 
   */
  public int getCurrentFrame() {
    return frameNum;
  }

  private class MouseClickListener extends MouseAdapter {

    @Override
    public void mouseReleased(MouseEvent e) {
      if (!isEnabled()) {
        return;
      }
      // Releasing commits the frame: selectFrame clamps it again and notifies all image listeners.
      int framev = calcFrame(e.getX());
      selectFrame(framev);
    }
  }

  private class TouchAndDragListener extends MouseMotionAdapter {

    @Override
    public void mouseDragged(MouseEvent e) {
      if (!isEnabled()) {
        return;
      }
      int framev = calcFrame(e.getX());
      // While dragging, the slider moves its own indicator and informs the preview listener. The
      // other listeners receive a null image and frame -1 instead of the frame under the mouse.
      processFrame(null, framev, framesSize);
      previewFrameChanged(framev);
      notifyFrameChanged(null, -1, framesSize);
    }
  }

  /**
   * Package-visible entry that clamps like calcFrame, then moves the indicator and sends the frame
   * to every image listener.
   */
  void selectFrame(int framev) {
    //Chwycono przesuwak poniżej minimum lub powyżej maksimum
    if (getCutStart() >= 0 && framev < getCutStart()) {
      framev = getCutStart();
    }
    if (getCutEnd() >= 0 && framev > getCutEnd()) {
      framev = getCutEnd();
    }
    if (framev < 0) {
      framev = 0;
    }
    if (framev >= framesSize) {
      framev = framesSize - 1;
    }
    processFrame(null, framev, framesSize);
    notifyFrameChanged(null, framev, framesSize);
  }

  private void notifyFrameChanged(BufferedImage bi, int num, int count) {
    for (ImageListener listener : imageListeners) {
      listener.processFrame(bi, num, count);
    }
  }

  public void addImageListeners(ImageListener imgListener) {
    imageListeners.add(imgListener);
  }
  
  public void removeImageListeners(ImageListener imgListener){
    imageListeners.remove(imgListener);
  }

  public void setPreviewListener(ImageListener previewListener){
    this.previewListener = previewListener;
  }
  
  /**
   * Does nothing until a preview listener has been set.
   */
  private void previewFrameChanged(int framev) {
    if(previewListener!=null)
      previewListener.processFrame(null, framev, framesSize);
  }
}

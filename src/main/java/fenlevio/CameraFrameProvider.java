/*
 * Turns raw camera frames into rotated RGB images, decides from the picture content whether an
 * examination image is present, and hands the result to image listeners. processFrame passes each
 * frame through FrameProcessor.addImage into asBufferedImage on the caller's thread.
 * asBufferedImage samples the frame, rotates it into a recycled buffer, updates a detection
 * counter and triggers EXAMINATION_IN_PROGRESS or EXAMINATION_COMPLETED. Event callbacks swap the
 * placeholder image and the recording flag, and while recording each produced image is also
 * published as a FRAME event.
 */
package fenlevio;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import resources.FenlevioColors;
import resources.FenlevioImages;

import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.frameio.ImageListener;

@Component
public class CameraFrameProvider implements EventListener, RawImageListener {
    /**
     * Ring of reusable output images handed out in turn by getImage, so a returned image is
     * overwritten only ten calls later.
     */
    private BufferedImage bufImages[] = new BufferedImage[10];
    private Logger log = LogManager.getLogger();
    private HashSet<ImageListener> imageListeners = new HashSet<ImageListener>();
    @Autowired
    private CameraService cameraService;
    @Autowired
    private EventAggregator eventAggregator;
    private BufferedImage beforeExamination = FenlevioImages.getBeforeExaminationImage();
    private BufferedImage afterExamination = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    private BufferedImage backgroundImage;
    private BufferedImage img;
    /**
     * Hysteresis counter kept between 0 and 20: non-blank frames raise it, blank frames lower it,
     * and the state flips only when a frame arrives while it sits at a limit.
     */
    private int framesCount = 0;
    /**
     * True while an examination picture is considered present; while false, callers get
     * backgroundImage instead of the camera image unless DEBUG is set.
     */
    private boolean isImage = false;
    private double fps = 0;
    private long lastTime = 0;
    private boolean blockFrameOnNoise = false;
    private FrameProcessor frameProcessor = new FrameProcessor();
    private boolean recording = false;


    int n = 0;

    /**
     * Reuses the slot's image when its size matches and allocates a new one otherwise, for example
     * when frames change from 640x480 to 720x480; the slot index then advances modulo 10.
     */
    private BufferedImage getImage(int width, int height) {
        BufferedImage bufImage = bufImages[n];
        if (bufImage == null || bufImage.getWidth() != width || bufImage.getHeight() != height) {
            bufImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            bufImages[n] = bufImage;
            System.out.println("new image");
        }
        n = (n + 1) % bufImages.length;
        return bufImage;
    }

    @PostConstruct
    private void initialize() {
        cameraService.addRawImageListener(this);
        eventAggregator.addEventListener(Event.EXAMINATION_STARTED, this);
        eventAggregator.addEventListener(Event.EXAMINATION_IN_PROGRESS, this);
        eventAggregator.addEventListener(Event.EXAMINATION_COMPLETED, this);
    }

    public void addImageListener(ImageListener imageListener) {
        this.imageListeners.add(imageListener);
    }

    private BufferedImage asBufferedImage(byte[] frame, int width, int height) {

        // A missing frame yields the current placeholder, which is still null until
        // EXAMINATION_STARTED has set it.
        if (frame == null)
            return backgroundImage;

        int stepSize = 5;
        boolean isBlackWhiteScreen = true;
        int w = width;
        int h = height;
        int mult3 = w * 3;

        // Samples a sparse grid instead of every pixel: the step d is 100 / 5 = 20 pixels and a
        // 10% border is skipped, so a 640x480 frame is checked at u = 64..564 and v = 48..428. The
        // first sampled pixel that fails the grey/blue test marks the frame as a real picture.
        int d = 100 / stepSize;
        int vN = w / 10;
        image_int_search:
        for (int u = vN; u < w - vN; u += d) {
            int cN = height / 10;
            for (int v = cN; v < h - cN; v += d) {
                // Three bytes per pixel in row-major order, so pixel (u, v) starts at u*3 + v*w*3.
                int ijk = u * 3 + v * mult3;
                if (!isBlackWhiteOrGreyOrTotalBlue(frame[ijk] & 0xFF, frame[ijk + 1] & 0xFF, frame[ijk + 2] & 0xFF)) {
                    isBlackWhiteScreen = false;
                    System.out.println((frame[ijk] & 0xFF) + " :: " + (frame[ijk + 1] & 0xFF) + " :: " + (frame[ijk + 2] & 0xFF));
                    break image_int_search;
                }
            }
        }

        BufferedImage temp = img;
        // Width and height are swapped because the copy below rotates the frame by a quarter turn;
        // the previous image is kept in temp so it can be shown again instead of a blank frame.
        img = getImage(h, w);
        int[] data = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

        // copies the RGB frame rotated by 90 degrees
        for (int u = 0; u < w; u++) {
            for (int v = 0; v < h; v++) {
                int ijk = u * 3 + v * mult3;
                // Source pixel (u, v) lands in column v, row w-u-1 of the h-wide result: for
                // 640x480, source (0,0) goes to row 639 at the bottom-left and source (639,0) to
                // the top-left, a counter-clockwise turn. The first byte becomes red and the alpha
                // bits are set opaque.
                data[v + (w - u - 1) * h] =
                        (frame[ijk] & 0xFF) << 16 |
                                ((frame[ijk + 1] & 0xFF) << 8) |
                                (frame[ijk + 2] & 0xFF) | 0xff000000;
            }
        }


        if (isBlackWhiteScreen) {
            if (isBlackWhiteScreen && blockFrameOnNoise) {
                img = temp;
            }
            // After a picture, 20 blank frames bring the counter from 20 to 0 and the 21st
            // triggers EXAMINATION_COMPLETED once, switching the placeholder to the 1x1 black
            // afterExamination image.
            if (framesCount > 0) {
                framesCount--;
            } else {
                if (isImage) {
                    isImage = false;
                    backgroundImage = afterExamination;
                    eventAggregator.triggerEvent(Event.EXAMINATION_COMPLETED, img);
                }
            }
        } else {
            // From 0, 20 non-blank frames bring the counter to 20 and the 21st triggers
            // EXAMINATION_IN_PROGRESS; isImage makes each transition fire only once.
            if (framesCount < 20) {
                framesCount++;
            } else {
                if (!isImage) {
                    isImage = true;
                    eventAggregator.triggerEvent(Event.EXAMINATION_IN_PROGRESS, img);
                }
            }
        }
        if (Fenlevio.DEBUG) {
            long currentTime = System.currentTimeMillis();
            long time = currentTime - lastTime;
            lastTime = currentTime;

            Graphics2D gr = (Graphics2D) img.getGraphics();
            gr.setFont(new Font("Monospaced", Font.BOLD, 20));
            // Rate from the interval since the previous frame, e.g. 40 ms gives 25; Math.max keeps
            // a zero interval from dividing by zero.
            gr.drawString("Camera FPS: " + (1000l / Math.max(time, 1)), 20, 20);

        }
        if (!isImage && !Fenlevio.DEBUG)
            return backgroundImage;

        return img;
    }

    /**
     * Draws "P" at the bottom-left and "L" at the bottom-right, 20 px in from the sides and 40 px
     * up, a centred caption near the top, and a 60 px wide, 30 px high triangle rising from the
     * bottom edge centre.
     */
    public static void drawLarynx(BufferedImage image) {
        Graphics2D gr = (Graphics2D) image.getGraphics();
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        int size = 20;
        gr.setFont(new Font("Monospaced", Font.BOLD, size));
        gr.setColor(FenlevioColors.otherLightBlue);
        gr.drawString("P", size, image.getHeight() - size - size);
        gr.drawString("L", image.getWidth() - size - size, image.getHeight() - size - size);

        String string = "Krtań tył";
        int stringWidth = gr.getFontMetrics().stringWidth(string);
        gr.drawString(string, (image.getWidth() - stringWidth) / 2, size * 2);

        gr.setColor(FenlevioColors.otherLightBlue);
        int polySize = 30;
        gr.fillPolygon(new int[]{image.getWidth() / 2 - polySize, image.getWidth() / 2, image.getWidth() / 2 + polySize},
                new int[]{image.getHeight(), image.getHeight() - polySize, image.getHeight()}, 3);
    }

    /**
     * Same layout as drawLarynx, but the caption is filled as glyph outlines from a TextLayout
     * through a translated copy of the graphics, so the triangle still uses the untranslated
     * origin.
     */
    public static void drawNasopharynx(BufferedImage image) {
        Graphics2D gr = (Graphics2D) image.getGraphics();
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        int size = 20;
        gr.setFont(new Font("Monospaced", Font.BOLD, size));
        gr.setColor(FenlevioColors.otherLightBlue);
        gr.drawString("P", size, image.getHeight() - size - size);
        gr.drawString("L", image.getWidth() - size - size, image.getHeight() - size - size);

        String string = "Nosogardło tył";
        TextLayout textTl = new TextLayout(string, gr.getFont(), gr.getFontRenderContext());
        Shape outline = textTl.getOutline(null);
        outline.getBounds();
        Graphics2D textGr = (Graphics2D) gr.create(); // saves the original graphics

        textGr.translate((image.getWidth() - gr.getFontMetrics().stringWidth(string)) / 2, size * 2 - 1); // delta x, y for my text
        textGr.setColor(FenlevioColors.otherLightBlue);
        textGr.fill(outline);
        gr.setColor(FenlevioColors.otherLightBlue);
        int polySize = 30;
        gr.fillPolygon(new int[]{image.getWidth() / 2 - polySize, image.getWidth() / 2, image.getWidth() / 2 + polySize},
                new int[]{image.getHeight(), image.getHeight() - polySize, image.getHeight()}, 3);
    }

    private void removeInterferenceBands(byte[] frame, int w, int h) {
        int mult3 = w * h;
        int p = 0;
        for (int u = 0; u < w; u++) {
            for (int v = 0; v < h; v++) {
                int[] pixel = getPixel(frame, w, u, v);
                pixel = getPixel(frame, w, u, v);
                int threshold = 10;
                if (sum(pixel) > 765 - threshold) {
                    p = -1;
                }
                if (sum(pixel) < threshold) {
                    p = 1;
                }

            }

        }
    }

    private int sum(int[] pixel) {
        int sum = 0;
        for (int i : pixel)
            sum += i;
        return sum;
    }

    private int[] getPixel(byte[] frame, int w, int u, int v) {
        int ijk = u * 3 + v * w * 3;
        return new int[]{frame[ijk] & 0xFF, frame[ijk + 1] & 0xFF, frame[ijk + 2] & 0xFF};
    }

    /**
     * Accepts green 131..139 with zero red and blue, blue over 120 with red and green under 20, or
     * any colour whose channels each lie within 1 of their integer average: (100,101,100) averages
     * 100 and passes, while (100,110,100) averages 103 and fails.
     */
    private boolean isBlackWhiteOrGreyOrTotalBlue(int r, int g, int b) {
        int correctionValue = 1;
        int average = (r + g + b) / 3;
        int difr = average - r;
        int difg = average - g;
        int difb = average - b;
        if (g > 130 && g < 140 && r == 0 && b == 0)
            return true;
        if (r < 20 && g < 20 && b > 120)
            return true;
        if (Math.abs(difr) > correctionValue)
            return false;
        if (Math.abs(difg) > correctionValue)
            return false;
        if (Math.abs(difb) > correctionValue)
            return false;
        return true;
    }

    /**
     * Only STARTED resets isImage, and framesCount is left as it is. COMPLETED and IN_PROGRESS,
     * which asBufferedImage itself triggers, switch recording, which gates the FRAME events.
     */
    @Override
    public void onEventOccurred(Event event, Object data) {
        switch (event) {
            case EXAMINATION_STARTED:
                backgroundImage = beforeExamination;
                isImage = false;
                break;
            case EXAMINATION_COMPLETED:
                setRecording(false);
                break;
            case EXAMINATION_IN_PROGRESS:
                setRecording(true);
                break;
        }
    }

    private void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Override
    public void processFrame(byte[] frame, int width, int height) {
        frameProcessor.addImage(frame, width, height);
    }

    private class FrameProcessor extends Thread {

        private ConcurrentLinkedQueue<byte[]> images = new ConcurrentLinkedQueue<byte[]>();
        private int frameWidth, frameHeight;

        @Override
        public void run() {
            for (; ; ) {
                if (!images.isEmpty())
                    processFrame(images.poll(), frameWidth, frameHeight);
                else
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }

        }

        /**
         * Listeners get -1 when the result is the placeholder and 0 for a camera image; the
         * reference comparison works because asBufferedImage returns the backgroundImage object
         * itself.
         */
        private void processFrame(byte[] frame, int width, int height) {
            long time = System.currentTimeMillis();
            BufferedImage image = asBufferedImage(frame, width, height);
            for (ImageListener imageListener : imageListeners)
                imageListener.processFrame(image, image == backgroundImage ? -1 : 0, -1);
            if (recording)
                eventAggregator.triggerEvent(Event.FRAME, image);
        }

        /**
         * Converts and dispatches immediately on the calling thread.
         */
        public void addImage(byte[] frame, int width, int height) {
            processFrame(frame, width, height);
        }
    }
}

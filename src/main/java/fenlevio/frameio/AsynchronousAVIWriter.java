/*
 * Writes frames into an AVI file on a background thread. Callers queue either BufferedImages or
 * ready JPEG bytes, and the first frame fixes the video size and creates the AviGenerator. The
 * Saver thread, started by the constructor, drains the shared deque, compresses images to JPEG,
 * appends each frame and collects the returned Frame records. finish must be called once at the
 * end: it lets the thread empty the queue and close the AVI, then hands back the records.
 */
package fenlevio.frameio;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

import fenlevio.AviWriterStatistics;
import fenlevio.Fenlevio;
import fenlevio.domain.Frame;
import fenlevio.tools.JPEGTools;

public class AsynchronousAVIWriter implements AsynchronousWriter {

    /**
     * Created lazily from the first frame's width and height; set back to null after the AVI is
     * finished.
     */
    private AviGenerator gen;
    private Saver saver;
    private File aviFile;
    private int framesNumber;
    /**
     * Each entry is either a BufferedImage or a byte array of JPEG data; the saver tells them
     * apart by type and takes them in arrival order.
     */
    private ConcurrentLinkedDeque<Object> images;
    private int framesPerSec;

    {
        images = new ConcurrentLinkedDeque<Object>();
    }

    /**
     * Chains to framesNumber -1 and then to 20 frames per second.
     */
    public AsynchronousAVIWriter(String path) {
        this(path, -1);
    }

    public AsynchronousAVIWriter(String path, int framesNumber, int framesPerSec) {
        this.framesPerSec = framesPerSec;
        if (Fenlevio.DEBUG) {
            AviWriterStatistics.clear();
        }
        this.framesNumber = framesNumber;
        aviFile = new File(path);
        // Any existing file at the path is deleted, so output starts from an empty file.
        if (aviFile.exists()) {
            aviFile.delete();
        }

        saver = new Saver();
        saver.setPriority(Thread.MAX_PRIORITY);
        saver.start();
    }

    public AsynchronousAVIWriter(String path, int framesNumber) {
        this(path, framesNumber, 20);
    }

    @Override
    public void addImage(BufferedImage image) {
        if (gen == null) {
            try {
                gen = new AviGenerator(aviFile, image.getWidth(), image.getHeight(), framesPerSec, framesNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        images.add(image);
        if (Fenlevio.DEBUG) {
            AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addFramesAdded(1);
        }
        // Wakes the saver if it is parked waiting for frames.
        LockSupport.unpark(saver);
    }
    /**
     * Only the first JPEG is decoded, and only to learn its size; the bytes themselves are queued
     * and later written without recompression.
     */
    public void addJpgImageData(byte [] jpgData) {
        if (gen == null) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpgData));
                gen = new AviGenerator(aviFile, image.getWidth(), image.getHeight(), framesPerSec, framesNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        images.add(jpgData);
        if (Fenlevio.DEBUG) {
            AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addFramesAdded(1);
        }
        LockSupport.unpark(saver);
    }

    @Override
    public List<Frame> finish() {
        // Clear the flag before waking the saver, so it drains the queue and leaves its loop
        // instead of waiting again.
        saver.finish();
        LockSupport.unpark(saver);

        try {
            // Waiting here makes sure every queued frame is written, the AVI is closed and the
            // frames list is complete before it is returned.
            saver.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return saver.frames;
    }

    public File getOutputFile() {
        return aviFile;
    }

    private class Saver extends Thread {
        /**
         * Filled only by this thread; the caller reads it after join, which makes the additions
         * visible.
         */
        List<Frame> frames = new LinkedList<Frame>();
        /**
         * Volatile so the saver sees the caller's finish without locking.
         */
        private volatile boolean work = true;

        public void finish() {
            work = false;
        }

        @Override
        public void run() {
            // After finish the loop still runs while frames remain, so nothing already queued is
            // dropped.
            while (work || images.size() > 0) {
                // A wake-up that comes before park is kept, so none is lost between the check and
                // the wait.
                if (images.size() == 0)
                    LockSupport.park();

                try {
                    while (images.size() > 0) {
                        Frame frame = new Frame();
                        Object o = images.pollFirst();
                        if (o instanceof Image) {
                            long start = System.currentTimeMillis();
                            // The compressed bytes go into a shared buffer from JPEGTools, so they
                            // must be written before the next image is compressed.
                            int imgSize = JPEGTools.compressJpegToBuffer((BufferedImage) o);
                            if (imgSize < 0)
                                System.out.println(imgSize);
                            long compressionEnd = System.currentTimeMillis();
                            if (Fenlevio.DEBUG) {
                                AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addCompressionTime(compressionEnd - start);
                            }
                            long writeStart = System.currentTimeMillis();
                            frames.add(gen.addJpgImageData(JPEGTools.getBuffer(), imgSize));
                            long writeEnd = System.currentTimeMillis();
                            if (Fenlevio.DEBUG) {
                                AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addDiskTime(writeEnd - writeStart);
                            }
                            if (Fenlevio.DEBUG) {
                                AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addBytesWritten(imgSize);
                            }
                        } else {
                            byte[] imgData = (byte[]) o;
                            int imgSize = imgData.length;
                            frames.add(gen.addJpgImageData(imgData, imgSize));
                            if (Fenlevio.DEBUG) {
                                AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addBytesWritten(imgSize);
                            }
                        }
                        if (Fenlevio.DEBUG) {
                            AviWriterStatistics.getStatisticsForFile(aviFile.getAbsolutePath()).addImagesWritten(1);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure clears the work flag, so the thread stops once the queue is
                    // empty instead of waiting for more frames.
                    e.printStackTrace();
                    finish();
                }

            }

            // Runs once after the loop ends and finishes the AVI only if a generator was ever
            // created.
            try {
                if (gen != null) {
                    gen.finishAVI();
                    gen = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}

/*
 * Points at one JPEG frame inside an AVI file by byte offset, length and frame index. readImage
 * decodes the frame through a decoded-image cache that every AviFrame built with the same map
 * shares. It returns a copy, so callers can draw on it without changing the cached image.
 * getImageData returns the raw JPEG bytes straight from the file and skips the cache.
 */
package fenlevio.frameio;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import fenlevio.tools.JPEGTools;

public class AviFrame {
    private long position;
    private int length;
    private File aviFile;
    /**
     * Keyed by frame index; its insertion order decides which entry is dropped first.
     */
    private LinkedHashMap<Integer, BufferedImage> frameBuffer;
    private int index;

    public long getPosition() {
        return position;
    }

    public int getLength() {
        return length;
    }

    public File getAviFile() {
        return aviFile;
    }

    public AviFrame(LinkedHashMap<Integer, BufferedImage> frameBuffer, File aviFile, long position, int length, int frameIndex) {
        this.frameBuffer = frameBuffer;
        this.aviFile = aviFile;
        this.position = position;
        this.length = length;
        this.index = frameIndex;
    }

    public BufferedImage readImage() {
        BufferedImage bi = frameBuffer.get(index);
        if (bi != null)
            return copyImage(bi);

        InputStream dis = null;
        try {
            dis = new FileInputStream(aviFile);
            dis.skip(position);
            byte[] bytes = new byte[length];
            int doneRead = 0;
            int read;
            // Reads until length bytes are in or the stream ends; with length 0 the read returns 0
            // at once and the loop body never runs.
            while ((read = dis.read(bytes, doneRead, length - doneRead)) > 0) {
                doneRead += read;
            }

            // An empty frame gives a null image, which is cached and returned as null.
            bi = (bytes.length != 0 ? JPEGTools.decompressJpeg(bytes) : null);
            frameBuffer.put(index, bi);
            // keep at most 30 decoded frames, dropping the oldest
            if (frameBuffer.size() > 30) {
                frameBuffer.remove(frameBuffer.keySet().iterator().next());
            }

            return copyImage(bi);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                dis.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drawing into a new image of the same size and type copies the pixels, so the cached image is
     * never handed out.
     */
    private BufferedImage copyImage(BufferedImage bi) {
        if (bi == null)
            return null;
        BufferedImage result = new BufferedImage(bi.getWidth(), bi.getHeight(), bi.getType());
        result.getGraphics().drawImage(bi, 0, 0, null);
        return result;
    }

    @Override
    public String toString() {
        return this.getClass().getName() + " pos: " + position + " len: " + length;
    }

    public byte[] getImageData() {
        InputStream dis = null;
        try {
            dis = new FileInputStream(aviFile);
            dis.skip(position);
            byte[] bytes = new byte[length];
            dis.read(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                dis.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index is also the cache key, so changing it makes readImage use a different cache entry.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}

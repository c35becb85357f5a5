/*
 * Compresses BufferedImages to JPEG and decompresses JPEG bytes back, through the libjpeg-turbo
 * Java wrapper when it initialises and through ImageIO otherwise. All state is static: the static
 * initialiser builds one shared compressor and one shared decompressor, and switchMode drops or
 * rebuilds them at run time. Compression leaves its output in the shared buffer field, so a caller
 * calls compressJpegToBuffer and then getBuffer, reading only as many bytes as the returned count.
 * Both decoding paths produce TYPE_INT_RGB images.
 */
package fenlevio.tools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.libjpegturbo.turbojpeg.TJ;
import org.libjpegturbo.turbojpeg.TJCompressor;
import org.libjpegturbo.turbojpeg.TJDecompressor;

public class JPEGTools {

	private static Logger log = LogManager.getLogger();

	private static boolean			usingTurboJpeg;
	/**
	 * JPEG quality given to the turbo compressor; the ImageIO path uses ImageIO's own default.
	 */
	private static int				quality					= 95;
	/**
	 * Passed to both compress and decompress, so encoding and decoding use the same DCT setting.
	 */
	private static int				flag					= TJ.FLAG_ACCURATEDCT;
	/**
	 * Chroma subsampling for compression; getBufferSize uses it too, so changing it changes the
	 * buffer size needed.
	 */
	private static int				subsamp					= TJ.SAMP_422;

	private static TJCompressor		tjcomp;
	private static TJDecompressor	tjdecomp;

	/**
	 * Holds the output of the last compression; the turbo path only grows it, while the ImageIO
	 * path replaces it with an array of exactly the JPEG's size.
	 */
	private static byte[]			buffer					= null;

	/**
	 * Reused across ImageIO compressions; writeImageToBytes resets it before every write.
	 */
	private static ByteArrayOutputStream	baos = new ByteArrayOutputStream();

	static {
		initTurboJpeg();
	}

	/**
	 * Catches Throwable rather than Exception so that linkage errors from a missing native library
	 * also land here and select the ImageIO path.
	 */
	private static void initTurboJpeg() {
		try {

			tjcomp = new TJCompressor();
			tjcomp.setSubsamp(subsamp);
			tjcomp.setJPEGQuality(quality);
			tjdecomp = new TJDecompressor();

			usingTurboJpeg = true;

			log.info("TurboJpeg initialized successfully");

		} catch (Throwable t) {
			usingTurboJpeg = false;
			log.error("Cannot initialize libTurboJpeg, using java deafult, reason:", t);
		}

	}

	public static boolean isUsingTurboJpeg() {
		return usingTurboJpeg;
	}

	public static BufferedImage decompressJpeg(byte[] b) {

		if (tjdecomp != null) {
			// Holds this monitor and then, inside the private overload, the class lock, so turbo
			// decodes run one at a time.
			synchronized (tjdecomp) {
				// Passing null makes the overload allocate a new image sized from the JPEG header.
				return decompressJpeg(b, null);
			}
		}

		try {

			ImageInputStream	iis		= ImageIO.createImageInputStream(new ByteArrayInputStream(b));
			Iterator			readers	= ImageIO.getImageReaders(iis);

			if (!readers.hasNext()) {
				iis.close();
				return null;
			}

			ImageReader reader = (ImageReader) readers.next();
			ImageReadParam param = reader.getDefaultReadParam();
			// Seek-forward-only and ignore-metadata are both set, since only image 0's pixels are
			// read.
			reader.setInput(iis, true, true);
			// Presetting a TYPE_INT_RGB destination makes ImageIO output the same image type as
			// the turbo path.
			BufferedImage bi = new BufferedImage(reader.getWidth(0), reader.getHeight(0), BufferedImage.TYPE_INT_RGB);
			param.setDestination(bi);

			try {
				return reader.read(0, param);
			} finally {
				reader.dispose();
				iis.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Returns the count of valid bytes in getBuffer(), or -1 if turbo compression fails.
	 */
	public static int compressJpegToBuffer(BufferedImage bimg) {

		if (tjcomp != null) {
			return tjCompress(bimg);
		}

		// The ImageIO array has exactly the JPEG's size, so its length is the byte count.
		buffer = writeImageToBytes(bimg);

		return buffer.length;

	}

	public static byte[] getBuffer() {
		return buffer;
	}

	@SuppressWarnings("unused")
	private static int compressJpegToStream(BufferedImage bimg, OutputStream o) throws Exception {

		if (buffer == null) {
			buffer = new byte[getBufferSize(bimg)];
		}

		// getCompressedSize reports the valid bytes of this compress call, which is why it is used
		// for both the write and the return.
		tjcomp.compress(bimg, buffer, flag);
		o.write(buffer, 0, tjcomp.getCompressedSize());

		return tjcomp.getCompressedSize();

	}

	public static int getBufferSize(BufferedImage bimg) throws Exception {
		return TJ.bufSize(bimg.getWidth(), bimg.getHeight(), subsamp);
	}

	private static byte[] writeImageToBytes(BufferedImage bimg) {
		// Clears bytes from the previous call; without it the new JPEG would be appended to the
		// old one.
		baos.reset();
		try {
			ImageIO.write(bimg, "jpg", baos);
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// toByteArray returns a fresh copy, so later calls do not overwrite the array now held in
		// buffer.
		return baos.toByteArray();
	}

	private static int tjCompress(BufferedImage bimg) {
		
		try {

			// Allocated with TJ.bufSize, and again when an image needs more than the buffer holds
			// (a larger image, or the exact-size array left by ImageIO).
			if (buffer == null || buffer.length < getBufferSize(bimg)) {
				buffer = new byte[getBufferSize(bimg)];
			}

			tjcomp.compress(bimg, buffer, flag);

			// The buffer can be larger than the JPEG, for example after an earlier larger image,
			// so callers must use this count rather than the array length.
			return tjcomp.getCompressedSize();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return -1;

	}

	/**
	 * Decodes the whole array; when i is given, it is filled in place so a caller can reuse one
	 * frame image across calls.
	 */
	private static synchronized BufferedImage decompressJpeg(byte[] b, BufferedImage i) {

		try {

			if (tjdecomp == null) {
				return ImageIO.read(new ByteArrayInputStream(b));
			}

			// setJPEGImage must come before getWidth and getHeight, which read the header it has
			// just parsed.
			tjdecomp.setJPEGImage(b, b.length);

			if (i == null) {
				i = new BufferedImage(tjdecomp.getWidth(), tjdecomp.getHeight(), BufferedImage.TYPE_INT_RGB);
			}

			tjdecomp.decompress(i, flag);

			return i;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Like the private overload, but len lets the caller pass an array only partly filled with
	 * JPEG data.
	 */
	public static synchronized BufferedImage decompressJpeg(byte[] b, int len, BufferedImage i) {

		try {

			if (tjdecomp == null) {
				return ImageIO.read(new ByteArrayInputStream(b));
			}

			tjdecomp.setJPEGImage(b, len);

			if (i == null) {
				i = new BufferedImage(tjdecomp.getWidth(), tjdecomp.getHeight(), BufferedImage.TYPE_INT_RGB);
			}

			tjdecomp.decompress(i, flag);

			return i;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Copies the turbojpeg_64.dll classpath resource into a libturbojpeg.dll file in the working
	 * directory, 1 KB at a time.
	 */
	private static void loadLibrary(String libName, String libVersion) throws IOException {

		InputStream				in	= JPEGTools.class.getResourceAsStream("/turbojpeg/" + "turbojpeg_64" + ".dll");

		byte[]					buffer	= new byte[1024];
		int						read	= -1;

		File					temp	= new File(System.getProperty("user.dir"), "libturbojpeg.dll");
		FileOutputStream		fos		= new FileOutputStream(temp);

		while ((read = in.read(buffer)) != -1) {
			fos.write(buffer, 0, read);
		}
		fos.close();
		in.close();

	}

	/**
	 * Disabling nulls both codecs, so every method falls back to ImageIO; enabling reruns
	 * initTurboJpeg, whose result isUsingTurboJpeg reports, since the message prints either way.
	 */
	public static void switchMode() {

		if (tjcomp != null) {

			tjcomp		= null;
			tjdecomp	= null;

			usingTurboJpeg	= false;
			System.out.println("DISABLED TURBO JPEG");

		} else {

			initTurboJpeg();
			System.out.println("ENABLED TURBO JPEG");

		}

	}

	public static BufferedImage readJpegFromFile(File f) throws IOException {

		// The file length sizes the array, so the loop reads exactly that many single bytes before
		// decoding.
		int				len		= (int) f.length();
		byte[]			b		= new byte[len];

		FileInputStream	fin		= new FileInputStream(f);
		for (int i = 0; i < len; i++) {
			int read = fin.read();
			b[i] = (byte) read;
		}
		fin.close();

		return decompressJpeg(b);
		
	}

}

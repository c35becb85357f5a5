/*
 * Round-trips AVI files through AsynchronousAVIWriter and AviReader. The tests check frame order
 * and positions, the header's rate and frame count, and playback of a single-frame range to
 * listeners. finish() returns the Frame records of what was written. A reader built with null and
 * one built with those records must then agree with them. Playback is delivered to listeners while
 * the test thread sleeps, and each playback test disposes the reader before asserting.
 */
package fenlevio.frameio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;

import fenlevio.TestApp;
import fenlevio.domain.Frame;

public class AviRoundTripTest {

	@Test
	public void framesWrittenAreTheFramesReadBackInOrder() throws Exception {
		File file = new File(TestApp.MAIN_DIR, "round.avi");
		AsynchronousAVIWriter writer = new AsynchronousAVIWriter(file.getPath(), 7);
		for (int i = 0; i < 7; i++) {
			// The red level is 30 i, so the seven frames run from 0 to 180, all inside the 0 to
			// 255 range of Color.
			writer.addImage(TestApp.picture(64, 48, new Color(30 * i, 0, 0)));
		}
		List<Frame> written = writer.finish();

		// One reader gets null and one gets the writer's records, so both ways of building a
		// reader are covered.
		List<AviFrame> scanned = new AviReader(file, null, "test").getFrames();
		List<AviFrame> indexed = new AviReader(file, written, "test").getFrames();
		assertEquals(7, scanned.size());
		for (int i = 0; i < 7; i++) {
			assertEquals(i, written.get(i).getIndex().intValue());
			// The byte position stored in each written record must equal the position the
			// null-built reader reports for the same frame.
			assertEquals(written.get(i).getPosition().longValue(), scanned.get(i).getPosition());
			BufferedImage image = indexed.get(i).readImage();
			assertEquals(64, image.getWidth());
			// The tolerance lets the decoded red differ from 30 i by up to 6.
			assertEquals(30 * i, new Color(image.getRGB(1, 1)).getRed(), 6);
		}
	}

	@Test
	public void jpegFramesAreWrittenWithTheWritersRateAndCount() throws Exception {
		File file = new File(TestApp.MAIN_DIR, "jpeg.avi");
		AsynchronousAVIWriter writer = new AsynchronousAVIWriter(file.getPath(), 3, 10);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(TestApp.picture(64, 48, Color.RED), "jpg", jpeg);
		for (int i = 0; i < 3; i++) {
			writer.addJpgImageData(jpeg.toByteArray());
		}
		writer.finish();

		// In a standard AVI file the main header starts at byte 32, after the RIFF, LIST and avih
		// headers. Its first field is microseconds per frame, and its total-frames field is at
		// byte 48. With a rate of 10, 1,000,000 / 10 gives 100000.
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("microseconds per frame", 100000, header.getInt(32));
		assertEquals("frames", 3, header.getInt(48));
	}

	@Test
	public void aSingleFrameRangeIsShownUnderItsOwnNumber() throws Exception {
		AviReader reader = new AviReader(TestApp.writeAvi(new File(TestApp.MAIN_DIR, "still.avi"), 5), null, "test");
		final List<Integer> shown = new CopyOnWriteArrayList<Integer>();
		reader.addAviListener((image, index, count) -> shown.add(index));
		// The range 2 to 2 holds one frame. More than three deliveries in 500 ms show that the
		// frame is delivered again and again, and every delivery must be frame 2 or -1.
		reader.playRange(2, 2);
		Thread.sleep(500);
		reader.dispose();
		assertTrue(shown.size() > 3);
		for (int index : shown) {
			assertTrue("frame " + index, index == 2 || index == -1);
		}
	}

	@Test
	public void aListenerAddedWhilePlayingIsToldTheNextFrames() throws Exception {
		final AviReader reader = new AviReader(TestApp.writeAvi(new File(TestApp.MAIN_DIR, "added.avi"), 5), null, "test");
		final List<Integer> late = new CopyOnWriteArrayList<Integer>();
		reader.addAviListener(new ImageListener() {
			public void processFrame(BufferedImage image, int index, int count) {
				if (late.isEmpty()) {
					late.add(-2);
					// The -2 marker makes this branch run only once, so exactly one late listener
					// is added, from inside a delivery. The test passes if that listener later
					// receives frame 2.
					reader.addAviListener((lateImage, lateIndex, lateCount) -> late.add(lateIndex));
				}
			}
		});
		reader.playRange(2, 2);
		Thread.sleep(500);
		reader.dispose();
		assertTrue(late.contains(2));
	}
}

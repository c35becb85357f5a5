package fenlevio.frameio;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import org.junit.Test;

import fenlevio.TestApp;
import fenlevio.domain.Frame;

public class AviRoundTripTest {

	@Test
	public void framesWrittenAreTheFramesReadBackInOrder() throws Exception {
		File file = new File(TestApp.MAIN_DIR, "round.avi");
		AsynchronousAVIWriter writer = new AsynchronousAVIWriter(file.getPath(), 7);
		for (int i = 0; i < 7; i++) {
			writer.addImage(TestApp.picture(64, 48, new Color(30 * i, 0, 0)));
		}
		List<Frame> written = writer.finish();

		List<AviFrame> scanned = new AviReader(file, null, "test").getFrames();
		List<AviFrame> indexed = new AviReader(file, written, "test").getFrames();
		assertEquals(7, scanned.size());
		for (int i = 0; i < 7; i++) {
			assertEquals(i, written.get(i).getIndex().intValue());
			assertEquals(written.get(i).getPosition().longValue(), scanned.get(i).getPosition());
			BufferedImage image = indexed.get(i).readImage();
			assertEquals(64, image.getWidth());
			assertEquals(30 * i, new Color(image.getRGB(1, 1)).getRed(), 6);
		}
	}
}

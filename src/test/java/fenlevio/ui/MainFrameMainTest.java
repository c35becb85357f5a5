package fenlevio.ui;

import static org.junit.Assert.assertNotNull;

import java.awt.Window;

import org.junit.Test;
/**
 * Runs in its own JVM, where no Spring context has set the main directory.
 */
public class MainFrameMainTest {

	@Test
	public void mainFrameMainOpensTheWindowWithoutSpring() throws Exception {
		MainFrame.main(new String[0]);
		MainFrame shown = null;
		for (Window window : Window.getWindows()) {
			if (window instanceof MainFrame && window.isShowing()) {
				shown = (MainFrame) window;
			}
		}
		assertNotNull(shown);
		java.lang.reflect.Field preview = MainFrame.class.getDeclaredField("examinationPreview");
		preview.setAccessible(true);
		assertNotNull(preview.get(shown));
		shown.dispose();
	}
}

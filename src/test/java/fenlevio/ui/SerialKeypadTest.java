/*
 * Sends keypad bytes to the main frame through a ComKeyboardProcessor that has the frame itself as
 * its receiver. The frame is shared by all tests and created once, with initSerialKeyboard run on
 * the event dispatch thread. The tests run in name order, a_ to e_, so state such as the highlight
 * and the opened examination carries over from one test to the next. Each send waits 100 ms and
 * then runs an empty task on the event dispatch thread, so work the keypad queued before it has
 * been handled.
 */
package fenlevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import fenlevio.TestApp;
import fenlevio.patient.DataManager;
import fenlevio.serial.keyboard.ComKeyboardProcessor;
import fenlevio.tools.UITools;
import resources.FenlevioDecorations;

/**
 * The keypad's bytes through ComKeyboardProcessor into the main frame, as initSerialKeyboard
 * joins them, with fenlevio.serial on and no COM1 on this machine.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SerialKeypadTest {

	static {
		// The property is set in a static initializer so it is in place before start() creates the
		// frame.
		System.setProperty("fenlevio.serial", "true");
	}

	static MainFrame frame;
	/**
	 * The processor is connected to no port. Bytes are fed to it directly by send.
	 */
	static ComKeyboardProcessor keypad = new ComKeyboardProcessor();

	@BeforeClass
	public static void start() throws Exception {
		frame = TestApp.mainFrame();
		TestApp.onEdt(() -> {
			frame.initSerialKeyboard();
			return null;
		});
		keypad.setComEventReceiver(frame);
	}

	private static void send(int... bytes) throws Exception {
		for (int b : bytes) {
			keypad.processByte((byte) b);
		}
		Thread.sleep(100);
		TestApp.onEdt(() -> null);
	}

	private static void press(int keyBit) throws Exception {
		// Clears the key's bit and then restores the idle byte. The 100 ms wait inside each send
		// keeps the two messages far more than 5 ms apart.
		send('B', 0b11111000 & ~keyBit);
		send('B', 0b11111000);
	}

	private JComponent highlighted() throws Exception {
		return TestApp.onEdt(() -> {
			for (JComponent c : UITools.getVisibleComponents(frame)) {
				if (c instanceof SinButton && ((SinButton) c).isHighlighted()) {
					return c;
				}
			}
			return null;
		});
	}

	@Test
	public void a_withoutTheKeypadTheProgramRuns() throws Exception {
		// With no COM1 on the machine, the command executor must stay null while the window still
		// shows.
		assertNull(TestApp.field(frame, "comCommandExecutor"));
		assertTrue(frame.isShowing());
	}

	@Test
	public void b_arrowsMoveTheHighlightAndEnterClicks() throws Exception {
		final JButton search = (JButton) TestApp.field(frame, "searchPatientButton");
		TestApp.onEdt(() -> {
			ComponentHighlighter.highlightComponent(UITools.getVisibleComponents(frame), search);
			return null;
		});
		// Bit 5 moves the highlight from the search button to the new-patient button, and bit 4
		// brings it back. Bit 3 then clicks it, and the dialog that opens is answered with Anuluj.
		press(0b00100000);
		JComponent left = highlighted();
		assertEquals(TestApp.field(frame, "newPatientButton"), left);
		press(0b00010000);
		assertEquals(search, highlighted());

		TestApp.answering("Anuluj", () -> {
			press(0b00001000);
			return null;
		});
	}

	@Test
	public void c_channelAndBatteryAnswersAreShown() throws Exception {
		// A channel byte of 4 must end the channel button's text with :4, and a battery byte of
		// 178 must be shown as Bateria: 50%.
		send('C', 4, 'V', 178);
		assertTrue(((JButton) TestApp.field(frame, "btnZmieKana")).getText().endsWith(":4"));
		assertEquals("Bateria: 50%", TestApp.field(TestApp.field(frame, "baseStatus"), "batteryLevelText"));
	}

	@Test
	public void d_encoderMovesTheSliderOfTheHighlightedAdjustment() throws Exception {
		TestApp.recordedPatient(10);
		final JComponent brightness = (JComponent) TestApp.field(frame, "btnBrightness");
		TestApp.onEdt(() -> {
			TestApp.call(frame, "openSelectedExamination");
			ComponentHighlighter.highlightComponent(UITools.getVisibleComponents(frame), brightness);
			return null;
		});
		JSlider slider = (JSlider) TestApp.field(frame, "brightnessSlider");
		int before = slider.getValue();

		// Each message with low bits 01 raises the highlighted brightness slider by one, so two
		// messages give +2. A message with low bits 10 lowers it by one. The 150 ms waits keep the
		// steps apart.
		send('B', 0b11111001);
		Thread.sleep(150);
		send('B', 0b11111001);
		assertEquals(before + 2, slider.getValue());
		Thread.sleep(150);
		send('B', 0b11111010);
		assertEquals(before + 1, slider.getValue());
		assertTrue(((javax.swing.AbstractButton) brightness).isSelected());

		final MovieCutSlider cut = (MovieCutSlider) TestApp.field(frame, "movieCutSlider");
		final JComponent start = (JComponent) TestApp.field(frame, "movieStartBtn");
		TestApp.onEdt(() -> {
			ComponentHighlighter.highlightComponent(UITools.getVisibleComponents(frame), start);
			return null;
		});
		int frameBefore = cut.getCurrentFrame();
		Thread.sleep(150);
		// With the start button highlighted instead, an encoder step must move the cut slider to a
		// different frame.
		send('B', 0b11111010);
		Thread.sleep(200);
		assertNotEquals(frameBefore, cut.getCurrentFrame());
	}

	@Test
	public void e_downOnTheLastRowOfTheTreeKeepsItSelected() throws Exception {
		TestApp.recordedPatient(3);
		final JTree tree = TestApp.bean(DataManager.class).getExaminationsTreePanel().getTree();
		// The tree has its selected focus border and its last row selected. Moving the highlight
		// down from there must keep the last row selected instead of moving past it.
		int last = TestApp.onEdt(() -> {
			tree.setBorder(FenlevioDecorations.FOCUS_BORDER_SELECTED);
			tree.setSelectionRow(tree.getRowCount() - 1);
			ComponentHighlighter.highlightDown(java.util.Collections.<JComponent>singletonList(tree));
			return tree.getRowCount() - 1;
		});
		assertEquals(last, tree.getSelectionRows()[0]);
	}
}

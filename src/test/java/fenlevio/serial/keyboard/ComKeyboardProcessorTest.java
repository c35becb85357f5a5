/*
 * Feeds byte sequences to ComKeyboardProcessor and records each event it reports to a
 * ComEventReceiver as a string. The tests cover key presses and releases, encoder steps, two
 * messages under 5 ms apart, and channel and battery answers. Key events are checked through
 * expect, which polls before comparing and then clears the list for the next check. Channel and
 * battery events are asserted straight after send.
 */
package fenlevio.serial.keyboard;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class ComKeyboardProcessorTest {

	private final List<String> events = new CopyOnWriteArrayList<String>();

	private ComKeyboardProcessor processor() {
		ComKeyboardProcessor processor = new ComKeyboardProcessor();
		processor.setComEventReceiver(new ComEventReceiver() {
			public void keyEventOccured(ComKey key, boolean activated) {
				events.add(key + (activated ? " down" : " up"));
			}

			public void channelEventOccured(byte channel) {
				events.add("channel " + channel);
			}

			public void batteryLevelStatusEvent(byte level) {
				// Masking with 0xFF reads the signed byte as 0 to 255, so a battery value sent as
				// 200 arrives as -56 and is still printed as 200.
				events.add("battery " + (level & 0xFF));
			}
		});
		return processor;
	}

	private void send(ComKeyboardProcessor processor, int... bytes) throws InterruptedException {
		for (int b : bytes) {
			// Values above 127 wrap in the cast, for example 0b11111000 (248) becomes -8.
			processor.processByte((byte) b);
		}
	}

	private void expect(String... expected) throws InterruptedException {
		long end = System.currentTimeMillis() + 2000;
		// The loop waits until at least the expected number of events has arrived, or 2 s have
		// passed. The extra 50 ms afterwards lets any surplus event arrive, so the equality check
		// also fails on extra events.
		while (events.size() < expected.length && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
		assertEquals(java.util.Arrays.asList(expected), events);
		events.clear();
	}

	@Test
	public void keyStateBytesGivePressAndRelease() throws Exception {
		ComKeyboardProcessor processor = processor();
		// A 'B' is followed by a state byte in which 0b11111000 is the idle state. Clearing bit 6
		// reports DOWN pressed, and setting it again reports DOWN released.
		send(processor, 'B', 0b10111000);
		expect("DOWN down");
		// The 20 ms pauses keep the messages more than 5 ms apart.
		Thread.sleep(20);
		send(processor, 'B', 0b11111000);
		expect("DOWN up");
		Thread.sleep(20);
		// Clearing bit 3 reports ENTER, and it is released when the idle byte follows.
		send(processor, 'B', 0b11110000);
		Thread.sleep(20);
		send(processor, 'B', 0b11111000);
		expect("ENTER down", "ENTER up");
	}

	@Test
	public void everyEncoderMessageIsOneStep() throws Exception {
		ComKeyboardProcessor processor = processor();
		for (int i = 0; i < 2; i++) {
			// Low bits 01 report ENC_DOWN and 10 report ENC_UP. Sending the same value twice still
			// gives two steps, each reported as not activated.
			send(processor, 'B', 0b11111001);
			Thread.sleep(20);
		}
		send(processor, 'B', 0b11111010);
		expect("ENC_DOWN up", "ENC_DOWN up", "ENC_UP up");
	}

	@Test
	public void keyMessagesCloserThanFiveMillisecondsReportOnlyTheEncoder() throws Exception {
		ComKeyboardProcessor processor = processor();
		// These two messages come back to back. The second clears bit 7 and also carries encoder
		// bits 01, and only the encoder step may be reported.
		send(processor, 'B', 0b11111000, 'B', 0b01111001);
		expect("ENC_DOWN up");
	}

	@Test
	public void channelAndBatteryAnswersReachTheReceiver() throws Exception {
		ComKeyboardProcessor processor = processor();
		// The leading 'x' must produce no event. 'C' and 'V' are each followed by their value
		// byte.
		send(processor, 'x', 'C', 3, 'V', 200);
		assertEquals(java.util.Arrays.asList("channel 3", "battery 200"), events);
	}
}

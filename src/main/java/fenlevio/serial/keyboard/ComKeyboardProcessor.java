/*
 * Decodes a byte protocol. A header byte ('B' keys, 'C' channel, 'V' battery) selects how the next
 * byte is read, and then the state resets. Each changed bit in a key byte becomes a press or
 * release event, queued to EventDispatcher, whose daemon thread delivers it and repeats held arrow
 * keys. Channel and battery bytes go straight to the receiver on the reading thread.
 */
package fenlevio.serial.keyboard;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ComKeyboardProcessor implements CommDataReceiver {

	/**
	 * Null while waiting for a header byte; otherwise it tells how the next byte is read.
	 */
	public Function function;
	public Byte lastKeys = null;
	private ComEventReceiver comEventReceiver;
	private long lastKeysReceived;

	private EventDispatcher dispatcher = new EventDispatcher();

	@Override
	public void processByte(byte data) {
		if (function == null) {
			if (data == (byte) 'B') {
				// A second 'B' within 5 ms of the previous one selects the mode that reports only
				// the encoder keys.
				if (System.currentTimeMillis() - lastKeysReceived < 5) {
					System.out.println(System.currentTimeMillis() - lastKeysReceived);
					function = Function.IGNORE_SINGLE_KEYS;
				} else {
					function = Function.KEYS;
				}
				lastKeysReceived = System.currentTimeMillis();
				return;
			}
			if (data == (byte) 'C') {
				function = Function.CHANNEL;
				return;
			}
			if (data == (byte) 'V') {
				function = Function.BATTERY_STATUS;
				return;
			}
			return;
		}
		switch (function) {
		case KEYS:
			if (lastKeys == null) {
				lastKeys = (byte) 0b11111000;
			}
			// Keys are active low: a key counts as pressed when its bit in data is 0. Example:
			// lastKeys 0xF8 and data 0xF0 give changedKeys 0x08, and a key whose code has bit 0x08
			// is reported as pressed.
			int changedKeys = (lastKeys ^ data) & 0xFF;
			for (ComKey key : ComKey.values()) {
				if ((key.getCode() & changedKeys) > 0) {
					broadcastKeyEvent(key, (key.getCode() & data) == 0);
					// Verhindere, dass mehrere Tasten gleichzeitig erfasst werden
					data &= 0b11111000;
				}
			}
			lastKeys = data;
			break;
		case IGNORE_SINGLE_KEYS:
			if (lastKeys == null) {
				lastKeys = (byte) 0b11111000;
			}
			changedKeys = (lastKeys ^ data) & 0xFF;
			for (ComKey key : new ComKey[] { ComKey.ENC_DOWN, ComKey.ENC_UP }) {
				if ((key.getCode() & changedKeys) > 0) {
					broadcastKeyEvent(key, (key.getCode() & data) == 0);
					// Verhindere, dass mehrere Tasten gleichzeitig erfasst werden
					data &= 0b11111000;
				}
			}
			lastKeys = data;
			break;
		case CHANNEL:
			comEventReceiver.channelEventOccured(data);
			break;
		case BATTERY_STATUS:
			comEventReceiver.batteryLevelStatusEvent(data);
			break;
		default:
			// Nichts machen
		}
		function = null;
	}

	public void broadcastKeyEvent(ComKey key, boolean pressed) {
		dispatcher.addEvent(key, pressed);
	}

	class EventDispatcher extends Thread {

		ConcurrentLinkedQueue<KeyEvent> events = new ConcurrentLinkedQueue<KeyEvent>();
		private KeyEvent lastEvent;

		public EventDispatcher() {
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			while (true) {
				try {
					// Each 10 ms tick delivers at most one queued event; continue skips the repeat
					// check for that tick.
					sleep(10);
					if (!events.isEmpty()) {
						lastEvent = events.poll();
						if (comEventReceiver != null) {
							comEventReceiver.keyEventOccured(lastEvent.key, lastEvent.pressed);
							continue;
						}
					}
					if (lastEvent != null && lastEvent.pressed) {
						switch (lastEvent.key) {
						case DOWN:
						case LEFT:
						case RIGHT:
						case UP:
							// Repeats held arrow keys. After 500 ms a release and press pair is
							// sent and eventTime is set 400 ms back, so the next pair follows
							// about 100 ms later. For a press at 0 ms, repeats come near 510, 610
							// and 710 ms.
							if (System.currentTimeMillis() - lastEvent.eventTime > 500) {
								lastEvent.eventTime = System.currentTimeMillis() - 400;
								comEventReceiver.keyEventOccured(lastEvent.key, false);
								comEventReceiver.keyEventOccured(lastEvent.key, true);
							}
							break;
						default:
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		public void addEvent(ComKey key, boolean pressed) {
			events.add(new KeyEvent(key, pressed));
		}

		public class KeyEvent {
			public ComKey key;
			public boolean pressed;
			public long eventTime;

			public KeyEvent(ComKey key, boolean pressed) {
				this.key = key;
				this.pressed = pressed;
				eventTime = System.currentTimeMillis();
			}
		}

	}

	public void setComEventReceiver(ComEventReceiver comEventReceiver) {
		this.comEventReceiver = comEventReceiver;
	}
}

// STAND-IN for the serial keypad on COM1 (see README, "Stand-ins").
package fenlevio.stubs;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Replaces the serial keypad, which can't be had here. It holds the far end of a pty pair
 * whose other end is linked as COM1, and speaks the keypad's protocol: for each word typed on its
 * standard input (up, down, left, right, enter, enc+, enc-) it sends the key messages ('B' and the
 * key state byte, a 0 bit for a pressed key), and it answers 'C' with the next channel and 'V' with
 * the battery level. Usage: java fenlevio.stubs.KeypadStandIn /path/of/the/pty/end
 */
public class KeypadStandIn {

	private static final int RELEASED = 0b11111000;

	private final OutputStream out;
	private byte channel = 1;
	private int battery = 230;

	public KeypadStandIn(OutputStream out) {
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		final KeypadStandIn keypad = new KeypadStandIn(new FileOutputStream(args[0]));
		final InputStream in = new FileInputStream(args[0]);
		Thread answers = new Thread() {
			@Override
			public void run() {
				try {
					for (int command; (command = in.read()) != -1;) {
						keypad.answer(command);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		answers.setDaemon(true);
		answers.start();
		BufferedReader typed = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = typed.readLine()) != null;) {
			keypad.type(line.trim());
		}
	}

	synchronized void answer(int command) throws IOException {
		if (command == 'C') {
			channel = (byte) (channel % 8 + 1);
			send('C', channel);
		} else if (command == 'V') {
			// the battery runs down slowly, one step a request, from 230 to 100
			battery = battery > 100 ? battery - 1 : 230;
			send('V', battery);
		}
	}

	void type(String word) throws Exception {
		int bit;
		switch (word) {
		case "up": bit = 0b10000000; break;
		case "down": bit = 0b01000000; break;
		case "left": bit = 0b00100000; break;
		case "right": bit = 0b00010000; break;
		case "enter": bit = 0b00001000; break;
		case "enc+": send('B', RELEASED | 0b00000001); return;
		case "enc-": send('B', RELEASED | 0b00000010); return;
		default:
			System.err.println("keys: up down left right enter enc+ enc-");
			return;
		}
		send('B', RELEASED & ~bit);
		// a key is held for a moment before it is let go
		Thread.sleep(100);
		send('B', RELEASED);
	}

	private synchronized void send(char message, int value) throws IOException {
		out.write(message);
		out.write(value);
		out.flush();
	}
}

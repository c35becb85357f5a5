/*
 * Sends one-letter commands over the serial output stream, 'C' for channel and 'V' for battery
 * status, flushing each at once. Write errors are printed, not thrown.
 */
package fenlevio.serial.keyboard;

import java.io.OutputStream;

public class ComCommandExecutor {

	private OutputStream out;

	public ComCommandExecutor(OutputStream out) {
		this.out = out;
	}

	public void changeChannel() {
		try {
			out.write('C');
			out.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void requestBatteryStatus() {
		try {
			out.write('V');
			out.flush();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}

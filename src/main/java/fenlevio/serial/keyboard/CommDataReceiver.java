/*
 * Takes the serial stream one byte at a time.
 */
package fenlevio.serial.keyboard;

public interface CommDataReceiver {

	void processByte(byte data);
}

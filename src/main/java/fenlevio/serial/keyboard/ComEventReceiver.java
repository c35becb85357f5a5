/*
 * Receives decoded serial keypad events: key changes, channel bytes and battery level.
 */
package fenlevio.serial.keyboard;

public interface ComEventReceiver {

	void keyEventOccured(ComKey key, boolean activated);

	void channelEventOccured(byte channel);

	void batteryLevelStatusEvent(byte level);
}

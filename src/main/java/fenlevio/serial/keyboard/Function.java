package fenlevio.serial.keyboard;

/**
 * How ComKeyboardProcessor reads the second byte of a message.
 */
public enum Function {
	KEYS, IGNORE_SINGLE_KEYS, CHANNEL, BATTERY_STATUS
}

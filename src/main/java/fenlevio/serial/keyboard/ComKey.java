package fenlevio.serial.keyboard;

/**
 * Keypad keys with their bit in the state byte that follows 'B'. The keys use the upper five bits,
 * where a 0 bit means pressed; the encoder steps use the lower bits, which ComKeyboardProcessor
 * clears after each event.
 */
public enum ComKey {
	UP(0b10000000), DOWN(0b01000000), LEFT(0b00100000), RIGHT(0b00010000), ENTER(0b00001000), ENC_UP(0b00000010), ENC_DOWN(0b00000001);

	private final int code;

	private ComKey(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

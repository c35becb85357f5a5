/*
 * Wires a ComKeyboardProcessor to port COM1, either standalone from main or for a caller that gets
 * events and a ComCommandExecutor back.
 */
package fenlevio.serial.keyboard;

public class ComConnector {

	public static void main(String[] args) {
		try {
			TwoWaySerialComm comm = new TwoWaySerialComm();
			comm.setCommDataReceiver(new ComKeyboardProcessor());
			comm.connect("COM1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ComCommandExecutor connectToComPort(ComEventReceiver comEventReceiver) throws Exception {
		TwoWaySerialComm comm = new TwoWaySerialComm();
		ComKeyboardProcessor commProcessor = new ComKeyboardProcessor();
		// Receivers are set before connect starts the reader thread, so the first bytes already
		// reach them.
		comm.setCommDataReceiver(commProcessor);
		commProcessor.setComEventReceiver(comEventReceiver);
		return new ComCommandExecutor(comm.connect("COM1"));
	}

}

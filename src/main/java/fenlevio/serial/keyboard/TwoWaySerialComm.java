/*
 * Opens a serial port through gnu.io and feeds every received byte to a CommDataReceiver on a
 * separate reader thread. connect returns the port's output stream for sending. SerialWriter
 * copies standard input to a given stream.
 */
package fenlevio.serial.keyboard;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TwoWaySerialComm {
	
	private CommDataReceiver commDataReceiver;
	
	public OutputStream connect(String portName) throws Exception {
		CommPortIdentifier portIdentifier = CommPortIdentifier
				.getPortIdentifier(portName);
		// A port that is already owned gives null, not an exception.
		if (portIdentifier.isCurrentlyOwned()) {
			System.out.println("Error: Port is currently in use");
			return null;
		} else {
			// Opens the port with this class's name as owner and waits up to 2000 ms for it.
			CommPort commPort = portIdentifier.open(this.getClass().getName(),
					2000);
			
			if (commPort instanceof SerialPort) {
				SerialPort serialPort = (SerialPort) commPort;
				try {
					// Sets 9600 baud, 8 data bits, 1 stop bit and no parity. On failure the port
					// is closed before the exception is rethrown.
					serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
							SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				} catch (Exception e) {
					commPort.close();
					throw e;
				}
				
				InputStream in = serialPort.getInputStream();
				OutputStream out = serialPort.getOutputStream();
				
				(new Thread(new SerialReader(in))).start();
				return out;
			} else {
				System.out
						.println("Error: Only serial ports are handled by this example.");
				commPort.close();
				return null;
			}
		}
	}
	
	class SerialReader implements Runnable {
		InputStream in;
		
		public SerialReader(InputStream in) {
			this.in = in;
		}
		
		public void run() {
			byte[] buffer = new byte[1024];
			int len = -1;
			try {
				// Reads until end of stream. The receiver field is read again for every byte, and
				// an error in processByte is printed so reading carries on.
				while ((len = this.in.read(buffer)) > -1) {
					for(int i=0; i<len;i++){
						if(commDataReceiver!=null){
							try {
								commDataReceiver.processByte(buffer[i]);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class SerialWriter implements Runnable {
		OutputStream out;
		
		public SerialWriter(OutputStream out) {
			this.out = out;
		}
		
		public void run() {
			try {
				int c = 0;
				while ((c = System.in.read()) > -1) {
					this.out.write(c);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setCommDataReceiver(CommDataReceiver commDataReceiver) {
		this.commDataReceiver = commDataReceiver;
	}
	
}

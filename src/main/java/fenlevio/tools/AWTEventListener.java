/*
 * Callback taking a single AWT event; it is separate from java.awt.event.AWTEventListener.
 */
package fenlevio.tools;

import java.awt.AWTEvent;

public interface AWTEventListener {

	void onAWTEvent(AWTEvent event);
}

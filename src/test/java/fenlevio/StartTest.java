/*
 * Checks that starting the shared context creates the Derby database in the main directory and
 * shows the main frame with an empty patients table. Also checks that EventAggregator still
 * delivers an event to the other listeners when one removes itself while hearing it.
 */
package fenlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.patient.DataManager;
import fenlevio.ui.MainFrame;

public class StartTest {

	@Test
	public void contextOpensTheDatabaseInTheMainDirectoryAndBuildsTheMainFrame() throws Exception {
		MainFrame frame = TestApp.mainFrame();

		assertTrue(new File(TestApp.MAIN_DIR, Fenlevio.dbName).isDirectory());
		// A second embedded connection with the URL the program uses shows the PATIENT table
		// exists.
		Connection connection = DriverManager.getConnection("jdbc:derby:" + Fenlevio.mainDirectory + Fenlevio.dbName);
		assertTrue(connection.getMetaData().getTables(null, null, "PATIENT", null).next());
		connection.close();

		assertTrue(frame.isShowing());
		JTable patients = (JTable) TestApp.field(TestApp.bean(DataManager.class), "patientsTable");
		assertTrue(patients.isShowing());
		assertEquals(0, patients.getRowCount());
	}

	@Test
	public void aListenerThatLeavesDuringAnEventLetsTheOthersHearIt() {
		final EventAggregator events = new EventAggregator();
		final List<String> heard = new ArrayList<String>();
		events.addEventListener(Event.FRAME, new EventListener() {
			public void onEventOccurred(Event event, Object param) {
				heard.add("leaving");
				events.removeEventListener(Event.FRAME, this);
			}
		});
		events.addEventListener(Event.FRAME, (event, param) -> heard.add("staying"));
		events.triggerEvent(Event.FRAME, null);
		events.triggerEvent(Event.FRAME, null);
		// The leaving listener hears only the first event; the staying one hears both.
		assertEquals(Arrays.asList("leaving", "staying", "staying"), heard);
	}
}

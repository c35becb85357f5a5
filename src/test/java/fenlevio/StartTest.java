package fenlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JTable;

import org.junit.Test;

import fenlevio.patient.DataManager;
import fenlevio.ui.MainFrame;

public class StartTest {

	@Test
	public void contextOpensTheDatabaseInTheMainDirectoryAndBuildsTheMainFrame() throws Exception {
		MainFrame frame = TestApp.mainFrame();

		assertTrue(new File(TestApp.MAIN_DIR, Fenlevio.dbName).isDirectory());
		Connection connection = DriverManager.getConnection("jdbc:derby:" + Fenlevio.mainDirectory + Fenlevio.dbName);
		assertTrue(connection.getMetaData().getTables(null, null, "PATIENT", null).next());
		connection.close();

		assertTrue(frame.isShowing());
		JTable patients = (JTable) TestApp.field(TestApp.bean(DataManager.class), "patientsTable");
		assertTrue(patients.isShowing());
		assertEquals(0, patients.getRowCount());
	}
}

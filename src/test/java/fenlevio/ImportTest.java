/*
 * Checks importing patient folders from the main directory into the database, and the disk-side
 * manager that writes those folders. A folder is named by its pesel and holds info.xml with the
 * patient's data. Files sharing a raw recording's time stamp become children of that recording's
 * examination, and an .opis file beside a recording supplies its description. A second import must
 * add nothing twice but still pick up new folders.
 */
package fenlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Patient;
import fenlevio.importer.DiskDataTools;
import fenlevio.importer.DiskPatient;
import fenlevio.importer.DiskPatientsListModel;
import fenlevio.importer.DiskPatientsManager;
import fenlevio.service.PatientService;
import fenlevio.tools.FileTools;

public class ImportTest {

	@Test
	public void patientFolderBecomesPatientWithExaminationsGroupedByFileName() throws Exception {
		PatientService service = TestApp.bean(PatientService.class);
		File folder = new File(TestApp.MAIN_DIR, "85010112345");
		folder.mkdirs();
		TestApp.writeText(new File(folder, "info.xml"), "<patients><patient><name>Jan</name><surname>Kowalski</surname><pesel>85010112345</pesel>"
				+ "<phoneNumber>600100200</phoneNumber><dateOfBirth>1985-01-01</dateOfBirth><city>Kraków</city><postalCode>30-001</postalCode><street>Długa 1</street></patient></patients>");
		TestApp.writeAvi(new File(folder, "surowka_05_03_2024_10-30.avi"), 12);
		TestApp.writeText(new File(folder, "surowka_05_03_2024_10-30.avi.opis"), "krtań bez zmian");
		TestApp.writeAvi(new File(folder, "ver1_05_03_2024_10-30.avi"), 5);
		ImageIO.write(TestApp.picture(40, 60, java.awt.Color.BLUE), "jpg", new File(folder, "surowka_05_03_2024_10-30_frame3.jpg"));
		TestApp.writeAvi(new File(folder, "surowka_06_04_2024_11-45.avi"), 4);
		for (int i = 1; i <= 5; i++) {
			writeInfo("7001010000" + i);
		}

		DiskDataTools.importPatientsDataToDatabase(Fenlevio.mainDirectory, service);

		Patient patient = service.getPatientByPesel("85010112345");
		assertEquals("Kowalski", patient.getSurname());
		assertEquals("Długa 1", patient.getStreet());
		List<Examination> examinations = service.getExaminationsForPatient(patient);
		// One examination per raw recording time stamp, with the newer one first in the list.
		assertEquals(2, examinations.size());

		Examination older = examinations.get(1);
		assertEquals(new SimpleDateFormat("dd_MM_yyyy_HH-mm").parse("05_03_2024_10-30"), older.getDate());
		ExaminationData raw = older.getRawExaminationData();
		assertTrue(raw.getPath().endsWith("surowka_05_03_2024_10-30.avi"));
		assertEquals("krtań bez zmian", raw.getDescription());
		assertEquals(12, service.getFramesForExaminationData(raw.getId()).size());
		// The ver1 AVI and the frame3 picture both carry the raw recording's time stamp. The
		// picture counts as one frame, the AVI as its 5.
		assertEquals(2, raw.getChilds().size());
		for (ExaminationData child : raw.getChilds()) {
			int frames = service.getFramesForExaminationData(child.getId()).size();
			assertEquals(child.getPath().endsWith(".jpg") ? 1 : 5, frames);
		}
		// The later recording has nothing sharing its time stamp, so it gets no children.
		assertTrue(examinations.get(0).getRawExaminationData().getChilds().isEmpty());

		// a second start imports nothing again, but a folder added since
		writeInfo("90020212345");
		DiskDataTools.importPatientsDataToDatabase(Fenlevio.mainDirectory, service);
		// Still two examinations, so the folder imported before brings no duplicates.
		assertEquals(2, service.getExaminationsForPatient(service.getPatientByPesel("85010112345")).size());
		// A pesel never written to disk stays absent.
		assertNull(service.getPatientByPesel("00000000000"));
		assertNotNull(service.getPatientByPesel("90020212345"));
	}

	/**
	 * Creates a patient folder holding only a minimal info.xml, with no recordings.
	 */
	private static void writeInfo(String pesel) throws Exception {
		File folder = new File(TestApp.MAIN_DIR, pesel);
		folder.mkdirs();
		TestApp.writeText(new File(folder, "info.xml"), "<patients><patient><name>Ola</name><surname>Nowa</surname><pesel>" + pesel + "</pesel></patient></patients>");
	}

	private static DiskPatient diskPatient(String name, String pesel) {
		DiskPatient patient = new DiskPatient();
		patient.setName(name);
		patient.setPesel(pesel);
		patient.setSurname("Nowak");
		return patient;
	}

	@Test
	public void diskPatientsAreAddedEditedAndDeletedInTheirMainDirectory() throws Exception {
		// A separate directory, emptied first, keeps these files apart from the shared main
		// directory; the manager takes its path with a trailing slash.
		File dir = new File("target/test-disk").getAbsoluteFile();
		FileTools.delete(dir);
		dir.mkdirs();
		DiskPatientsManager disk = new DiskPatientsManager(dir.getPath() + "/");
		DiskPatient jan = diskPatient("Jan", "11111111111");
		assertTrue(disk.addPatient(jan));
		assertTrue(new File(dir, "11111111111/info.xml").isFile());

		DiskPatient janusz = diskPatient("Janusz", "22222222222");
		// Editing to a new pesel moves the patient: the old folder disappears, and a list model
		// reading the directory sees the new name.
		assertTrue(disk.editPatient(jan, janusz));
		assertFalse(new File(dir, "11111111111").exists());
		assertEquals("Janusz", new DiskPatientsListModel(dir.getPath() + "/").getPatients().get(0).getName());

		assertTrue(disk.delPatient(janusz));
		assertFalse(new File(dir, "22222222222").exists());

		FileTools.delete(dir);
		// With the directory gone, adding and editing report failure by returning false instead of
		// throwing.
		assertFalse(disk.addPatient(diskPatient("Ewa", "33333333333")));
		assertFalse(disk.editPatient(jan, janusz));
	}
}

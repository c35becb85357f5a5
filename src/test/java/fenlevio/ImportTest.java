package fenlevio;

import static org.junit.Assert.assertEquals;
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
import fenlevio.service.PatientService;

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

		DiskDataTools.importPatientsDataToDatabase(Fenlevio.mainDirectory, service);

		Patient patient = service.getPatientByPesel("85010112345");
		assertEquals("Kowalski", patient.getSurname());
		assertEquals("Długa 1", patient.getStreet());
		List<Examination> examinations = service.getExaminationsForPatient(patient);
		assertEquals(2, examinations.size());

		Examination older = examinations.get(1);
		assertEquals(new SimpleDateFormat("dd_MM_yyyy_HH-mm").parse("05_03_2024_10-30"), older.getDate());
		ExaminationData raw = older.getRawExaminationData();
		assertTrue(raw.getPath().endsWith("surowka_05_03_2024_10-30.avi"));
		assertEquals("krtań bez zmian", raw.getDescription());
		assertEquals(12, service.getFramesForExaminationData(raw.getId()).size());
		assertEquals(2, raw.getChilds().size());
		for (ExaminationData child : raw.getChilds()) {
			int frames = service.getFramesForExaminationData(child.getId()).size();
			assertEquals(child.getPath().endsWith(".jpg") ? 1 : 5, frames);
		}
		assertTrue(examinations.get(0).getRawExaminationData().getChilds().isEmpty());

		// a second start imports nothing again
		DiskDataTools.importPatientsDataToDatabase(Fenlevio.mainDirectory, service);
		assertEquals(2, service.getExaminationsForPatient(service.getPatientByPesel("85010112345")).size());
		assertNull(service.getPatientByPesel("00000000000"));
	}
}

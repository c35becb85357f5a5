/*
 * Exercises patient handling through the real EditPatient dialog and the DataManager of the shared
 * TestApp context. The save helper fills the dialog's private fields and presses its save button
 * the way a user would, dismissing any error message with OK. add then hands the accepted patient
 * to DataManager on the event thread. The other tests build on these helpers to check validation,
 * editing, deletion with its files, list model events and search.
 */
package fenlevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.BeforeClass;
import org.junit.Test;

import fenlevio.domain.ExaminationType;
import fenlevio.domain.Patient;
import fenlevio.patient.DBPatientsListModel;
import fenlevio.patient.DataManager;
import fenlevio.service.PatientService;
import fenlevio.ui.EditPatient;
import fenlevio.ui.MainFrame;

public class PatientsTest {

	static MainFrame frame;
	static DataManager manager;
	static PatientService service;

	@BeforeClass
	public static void start() throws Exception {
		frame = TestApp.mainFrame();
		manager = TestApp.bean(DataManager.class);
		service = TestApp.bean(PatientService.class);
	}

	/**
	 * Fills the patient dialog as the user does and presses its save button; an error message is
	 * answered with OK.
	 */
	private EditPatient save(final Patient edited, final String surname, final String name, final String pesel) throws Exception {
		// The dialog is built and filled on the event thread. A null patient opens it for a new
		// patient; otherwise it opens for editing that one.
		final EditPatient dialog = TestApp.onEdt(new Callable<EditPatient>() {
			public EditPatient call() throws Exception {
				EditPatient dialog = edited == null ? new EditPatient(frame, "nowy") : new EditPatient(frame, edited, "edycja");
				((JTextField) TestApp.field(dialog, "surname")).setText(surname);
				((JTextField) TestApp.field(dialog, "name")).setText(name);
				((JTextField) TestApp.field(dialog, "pesel")).setText(pesel);
				return dialog;
			}
		});
		// The click is posted rather than waited for, because it may open a message dialog that
		// would block the caller until answered.
		SwingUtilities.invokeLater(() -> {
			try {
				((AbstractButton) TestApp.field(dialog, "saveButton")).doClick(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Polling ends once the dialog accepts, or once an OK button was clicked in some other
		// shown window. Either way the dialog is returned so callers can check isAccepted.
		TestApp.waitFor(() -> dialog.isAccepted() || TestApp.tryAnswer("OK"), 10000);
		return dialog;
	}

	private Patient add(String surname, String name, String pesel) throws Exception {
		final EditPatient dialog = save(null, surname, name, pesel);
		assertTrue(dialog.isAccepted());
		TestApp.onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return manager.addPatient(dialog.getPatient());
			}
		});
		// The test below expects this object to carry the id the database gave the stored patient.
		return dialog.getPatient();
	}

	@Test
	public void addedPatientIsStoredAndSelected() throws Exception {
		Patient patient = add("Kowalski", "Jan", "81010101237");

		Patient stored = service.getPatientByPesel("81010101237");
		assertEquals("Kowalski", stored.getSurname());
		assertEquals(stored.getId(), manager.getSelectedPatient().getId());
		assertEquals(patient.getId(), stored.getId());
	}

	@Test
	public void peselMustHaveElevenDigitsWithItsChecksumOrBeLeftBlank() throws Exception {
		assertTrue(save(null, "Nowak", "Anna", "02270803624").isAccepted());
		// The same number with its last digit raised by one, a ten-digit number and one ending in
		// a letter are all refused.
		assertFalse(save(null, "Nowak", "Anna", "02270803625").isAccepted());
		assertFalse(save(null, "Nowak", "Anna", "0227080362").isAccepted());
		assertFalse(save(null, "Nowak", "Anna", "0227080362A").isAccepted());

		// A blank pesel is accepted and replaced by a generated one starting with BRAK_PESELU_.
		EditPatient blank = save(null, "Nowak", "Anna", " ");
		assertTrue(blank.isAccepted());
		assertTrue(blank.getPatient().getPesel().startsWith("BRAK_PESELU_"));
	}

	@Test
	public void peselOfAPatientFolderInTheMainDirectoryIsRefused() throws Exception {
		// A folder of that name in the main directory is enough for save to refuse the pesel.
		new File(TestApp.MAIN_DIR, "72030304562").mkdirs();
		assertFalse(save(null, "Nowak", "Anna", "72030304562").isAccepted());
	}

	@Test
	public void editedPatientKeepsItsIdAndShowsTheChange() throws Exception {
		Patient patient = add("Wiśniewski", "Piotr", "90090515836");
		// The surname and name change while the pesel stays, so the stored patient can be looked
		// up again by it.
		final EditPatient dialog = save(manager.getSelectedPatient(), "Wiśniewska", "Piotra", "90090515836");
		assertTrue(dialog.isAccepted());
		TestApp.onEdt(new Callable<Void>() {
			public Void call() {
				manager.editPatient(dialog.getPatient());
				return null;
			}
		});

		Patient stored = service.getPatientByPesel("90090515836");
		assertEquals(patient.getId(), stored.getId());
		assertEquals("Wiśniewska", stored.getSurname());
		assertEquals("Wiśniewska", manager.getSelectedPatient().getSurname());
	}

	@Test
	public void deletedPatientLosesExaminationsAndTheirFiles() throws Exception {
		final Patient patient = add("Zieliński", "Adam", "75121208677");
		TestApp.onEdt(new Callable<Void>() {
			public Void call() {
				manager.setNewExaminationType(ExaminationType.LARYNX);
				manager.createNewExamination();
				return null;
			}
		});
		// A three-frame AVI is written at the path of the new examination's data file, so the test
		// can check that deletion removes it.
		File recording = TestApp.writeAvi(new File(manager.getSelectedExaminationDataFilePath()), 3);
		assertEquals(1, service.getExaminationsForPatient(patient).size());

		TestApp.onEdt(new Callable<Void>() {
			public Void call() {
				manager.deletePatient(manager.getSelectedPatient());
				return null;
			}
		});

		assertNull(service.getPatientByPesel("75121208677"));
		assertTrue(service.getExaminationsForPatient(patient).isEmpty());
		assertFalse(recording.exists());
		assertNull(manager.getSelectedPatient());
	}

	@Test
	public void listModelTellsItsViewsOfReloadAndRemoval() throws Exception {
		add("Listowa", "Iga", "93052712344");
		DBPatientsListModel model = TestApp.bean(DBPatientsListModel.class);
		// Records each event's type, and for removals also the first index, so the whole sequence
		// can be compared at once.
		final List<Integer> events = new ArrayList<Integer>();
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
				events.add(e.getType());
			}
			public void intervalRemoved(ListDataEvent e) {
				events.add(e.getType());
				events.add(e.getIndex0());
			}
			public void contentsChanged(ListDataEvent e) {
				events.add(e.getType());
			}
		});
		model.loadPatients();
		int size = model.getSize();
		model.delPatient(model.getPatients().get(size - 1));
		// Reloading fires one CONTENTS_CHANGED and removing the last patient one INTERVAL_REMOVED
		// at its index, with nothing added.
		assertEquals(Arrays.asList(ListDataEvent.CONTENTS_CHANGED, ListDataEvent.INTERVAL_REMOVED, size - 1), events);
		assertEquals(size - 1, model.getSize());
	}

	@Test
	public void searchSelectsTheFirstMatchOrReportsNone() throws Exception {
		add("Lewandowska", "Ewa", "64031102348");
		add("Kamińska", "Ola", "01311409874");

		assertTrue(TestApp.onEdt(new Callable<Boolean>() {
			public Boolean call() {
				// Matching ignores case and accepts part of the surname.
				return manager.searchAndChoosePatient("ewaNDOWSKA");
			}
		}));
		assertEquals("Lewandowska", manager.getSelectedPatient().getSurname());
		// Part of a pesel matches too. A search with no match returns false and leaves the
		// previous selection.
		assertTrue(manager.searchAndChoosePatient("1409874"));
		assertEquals("Kamińska", manager.getSelectedPatient().getSurname());
		assertFalse(manager.searchAndChoosePatient("Nieobecny"));
		assertEquals("Kamińska", manager.getSelectedPatient().getSurname());
	}
}

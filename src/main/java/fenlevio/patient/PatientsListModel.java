/*
 * Swing list model over patients that can add, remove and reload them, and find a patient's
 * position.
 */
package fenlevio.patient;

import java.util.List;
import javax.swing.ListModel;
import fenlevio.domain.Patient;

public interface PatientsListModel extends ListModel<Object> {

	boolean addPatient(Patient patient);

	void delPatient(Patient patient);

	void loadPatients();

	List<Patient> getPatients();

	int indexOf(Patient patient);
}

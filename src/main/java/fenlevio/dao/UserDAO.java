/*
 * Lists and saves patients, and finds one by name.
 */
package fenlevio.dao;

import java.util.List;
import fenlevio.domain.Patient;

public interface UserDAO {

	List<Patient> getUsers();

	void savePatient(Patient patient);

	Patient getPatientByName(String name);
}

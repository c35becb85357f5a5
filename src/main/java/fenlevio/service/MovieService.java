/*
 * Adds, lists and removes patients; removal is by integer id.
 */
package fenlevio.service;

import java.util.List;
import fenlevio.domain.Patient;

public interface MovieService {

	void addPatient(Patient patient);

	List<Patient> listPatients();

	void removePatient(Integer id);
}

package fenlevio.service;

import java.util.List;
import fenlevio.domain.Patient;

public interface MovieService {

	void addPatient(Patient contact);

	List<Patient> listPatients();

	void removePatient(Integer id);
}

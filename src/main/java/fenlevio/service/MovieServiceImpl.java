/*
 * Implements MovieService by passing each patient add, list and remove call straight to the
 * injected PatientDAO, with no checks or transformation of its own.
 */
package fenlevio.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import fenlevio.dao.PatientDAO;
import fenlevio.domain.Patient;

@Service
public class MovieServiceImpl implements MovieService {

    @Autowired
    private PatientDAO patientDAO;

    @Override
    public void addPatient(Patient patient) {
        patientDAO.addPatient(patient);
    }

    @Override
    public List<Patient> listPatients() {
        return patientDAO.listPatients();
    }

    @Override
    public void removePatient(Integer id) {
        patientDAO.removePatient(id);
    }
}

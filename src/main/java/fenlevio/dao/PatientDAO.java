/*
 * Persistence operations for patients, their examinations, examination data and frames. It covers
 * creating, reading, updating and deleting by entity or id, finding a patient by PESEL, and
 * listing the frames of one examination data record by that record's id. deleteObject and
 * saveObject take any entity.
 */
package fenlevio.dao;

import java.util.List;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.Patient;

public interface PatientDAO {

	void addPatient(Patient patient);

	void updatePatient(Patient patient);

	List<Patient> listPatients();

	void removePatient(Integer id);

	Patient getPatientByPesel(String pesel);

	Patient getPatientById(long id);

	void deletePatient(Patient patient);

	List<Examination> getExaminationsForPatient(Patient patient);

	Examination getExaminationById(long id);

	void saveExamination(Examination examination);

	void deleteExamination(Examination examination);

	void updateExaminationData(ExaminationData examinationData);

	void updateExamination(Examination examination);

	void deleteObject(Object o);

	void saveObject(Object o);

	List<Frame> getFramesForExaminationData(Long examinationData);

	void deleteExaminationData(ExaminationData examinationData);

	ExaminationData getExaminationDataById(long id);
}

/*
 * Service layer for patients and for their examinations, examination data and frames. Its methods
 * hand each call to the injected PatientDAO without extra logic. Patients, examinations and
 * examination-data updates use dedicated DAO methods. Saving examination data and frames, and
 * deleting frames, go through the DAO's generic saveObject and deleteObject.
 */
package fenlevio.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import fenlevio.dao.PatientDAO;
import fenlevio.dao.UserDAO;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.Patient;

@Service
public class PatientService {

    @Autowired
    PatientDAO patientDAO;

    @Autowired
    UserDAO userDAO;

    public void savePatient(Patient p){
        patientDAO.addPatient(p);
    }

    public void updatePatient(Patient p){
        patientDAO.updatePatient(p);
    }

    public List<Patient> loadPatients(){
        return patientDAO.listPatients();
    }

    public Patient getPatientByName(String nazwisko) {
        return null;
    }

    /**
     * PESEL lookup is left entirely to the DAO, including what comes back for an unknown number.
     */
    public Patient getPatientByPesel(String pesel) {
        return patientDAO.getPatientByPesel(pesel);
    }

    public void deletePatient(Patient p){
        patientDAO.deletePatient(p);
    }

    public List<Examination> getExaminationsForPatient(Patient patient) {
        return patientDAO.getExaminationsForPatient(patient);
    }

    public void saveExamination(Examination examination) {
        patientDAO.saveExamination(examination);
    }

    public void deleteExamination(Examination examination) {
        patientDAO.deleteExamination(examination);
    }

    public void updateExamination(Examination examination) {
        patientDAO.updateExamination(examination);
    }

    public void updateExaminationData(ExaminationData examinationData) {
        patientDAO.updateExaminationData(examinationData);
    }

    public void deleteObject(Object o){
        patientDAO.deleteObject(o);
    }

    /**
     * Unlike updateExaminationData, which has its own DAO method, saving goes through the generic
     * saveObject.
     */
    public void saveExaminationData(ExaminationData examinationData) {
        patientDAO.saveObject(examinationData);
    }

    public void saveFrame(Frame frame) {
        patientDAO.saveObject(frame);
    }

    public void deleteFrame(Frame frame) {
        patientDAO.deleteObject(frame);
    }

    /**
     * Takes the examination data's id rather than the entity, so callers need only the key.
     */
    public List<Frame> getFramesForExaminationData(Long examinationDataId) {
        return patientDAO.getFramesForExaminationData(examinationDataId);
    }

    /**
     * Uses the dedicated DAO delete rather than the generic deleteObject used for frames.
     */
    public void deleteExaminationData(ExaminationData examinationData) {
        patientDAO.deleteExaminationData(examinationData);
    }
}

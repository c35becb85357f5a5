/*
 * Gives Hibernate access to patients, examinations, their data records and frames, each call
 * working on the session bound to the current context. Lookups by id use HQL with uniqueResult and
 * return null when nothing matches. The delete methods for patients, examinations and examination
 * data first re-fetch the row by id, so the session deletes its own instance rather than the
 * object passed in.
 */
package fenlevio.dao;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.Patient;

/*
 * Encapsulates access to patient and examination data stored in database. 
 * */
@Repository
public class PatientDAOImpl implements PatientDAO {
	
	@Autowired
	private SessionFactory sessionFactory;
		
	@Override
	public void addPatient(Patient patient) {
		sessionFactory.getCurrentSession().save(patient);
	}
	
	@Override
	public void updatePatient(Patient patient) {
		sessionFactory.getCurrentSession().update(patient);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Patient> listPatients() {
		// Sorted by surname, then by name. NULLS LAST applies only to the name column it follows.
		return 	sessionFactory.getCurrentSession().createQuery("from Patient p" + " order by p.surname,p.name asc NULLS LAST").list();
	}

	@Override
	public void removePatient(Integer id) {
		Patient patient = (Patient) sessionFactory.getCurrentSession().load(Patient.class, id);
		if (null != patient) {
			sessionFactory.getCurrentSession().delete(patient);
		}
	}

	@Override
	public Patient getPatientByPesel(String pesel) {	
		// Returns null when no patient has this pesel and throws if two patients share it.
		return (Patient) sessionFactory.getCurrentSession().createQuery("from Patient p where p.pesel = ?").setParameter(0, pesel).uniqueResult();
	}	
	
	@Override
	public Patient getPatientById(long id) {	
		return (Patient) sessionFactory.getCurrentSession().createQuery("from Patient p where p.id = ?").setParameter(0, id).uniqueResult();
	}

	@Override
	public void deletePatient(Patient patient) {		
		sessionFactory.getCurrentSession().delete(getPatientById(patient.getId()));		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Examination> getExaminationsForPatient (Patient patient) {
		// Newest examination first, ordered by date descending.
		return sessionFactory.getCurrentSession().createQuery("from Examination e where e.patientId = ? order by e.date desc").setParameter(0, patient.getId()).list();
	}	
	
	@Override
	public Examination getExaminationById(long id) {
		return (Examination) sessionFactory.getCurrentSession().createQuery("from Examination e where e.id = ?").setParameter(0, id).uniqueResult();
	}
	
	@Override
	public void saveExamination(Examination examination) {
		sessionFactory.getCurrentSession().save(examination);
	}
	
	@Override
	public void deleteExamination(Examination examination) {
		sessionFactory.getCurrentSession().delete(getExaminationById(examination.getId()));		
	}	
	
	@Override
	public void updateExaminationData(ExaminationData examinationData) {
		sessionFactory.getCurrentSession().update(examinationData);		
	}	
	
	@Override
	public void updateExamination(Examination examination) {
		sessionFactory.getCurrentSession().update(examination);		
	}	
	
	@Override
	public void deleteObject(Object o) {
		sessionFactory.getCurrentSession().delete(o);		
	}	
	
	@Override
	public void saveObject(Object o) {
		sessionFactory.getCurrentSession().save(o);		
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Frame> getFramesForExaminationData(Long examinationData) {
		// Frames are returned in ascending index order.
		return sessionFactory.getCurrentSession().createQuery("from Frame f where f.examinationDataId= ? order by f.index asc").setParameter(0, examinationData).list();		
	}	
	
	@Override
	public void deleteExaminationData(ExaminationData examinationData) {
		sessionFactory.getCurrentSession().delete(getExaminationDataById(examinationData.getId()));				
	}

	@Override
	public ExaminationData getExaminationDataById(long id) {
		return (ExaminationData) sessionFactory.getCurrentSession().createQuery("from ExaminationData ed where ed.id = ?").setParameter(0, id).uniqueResult();
	}	
}

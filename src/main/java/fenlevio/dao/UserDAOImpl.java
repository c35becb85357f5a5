/*
 * Saves and queries patients through the session bound to the current context.
 */
package fenlevio.dao;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import fenlevio.domain.Patient;

@Repository
public class UserDAOImpl implements UserDAO {
	
	@Autowired
	private SessionFactory sessionFactory;
	
	@Override
	public List<Patient> getUsers() {
		return sessionFactory.getCurrentSession().createQuery("from User").list();
	}

	@Override
	public void savePatient(Patient patient) {
		sessionFactory.getCurrentSession().save(patient);
	}	
	
	@Override
	public Patient getPatientByName(String name) {
		
		System.out.println("---------------------------- running query");
		
		// Matches the name exactly. uniqueResult throws if two patients share the name and returns
		// null if none has it.
		return (Patient) sessionFactory.getCurrentSession().createQuery("from Patient p where p.name = ?").setParameter(0, name).uniqueResult();
	}
	
}

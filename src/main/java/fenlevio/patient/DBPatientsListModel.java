/*
 * Keeps patients in an in-memory linked list and tells each registered Swing list listener about
 * every change. addPatient and delPatient send a single-index added or removed event, and
 * loadPatients replaces the whole list with the service's patients and sends one contents-changed
 * event over the full range. Callers read the list through a read-only view.
 */
package fenlevio.patient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.domain.Patient;
import fenlevio.service.PatientService;

/**
 * Patient list exposed to Swing list components; listeners are notified when a patient is added
 * or removed and when the list is reloaded.
 */
@Component
public class DBPatientsListModel implements PatientsListModel {

	private LinkedList<Patient> patients = new LinkedList<>();

	private final List<ListDataListener> listeners = new ArrayList<>();

	@Autowired
	PatientService patientService;

	@Override
	public boolean addPatient(Patient patient) {
		patients.add(patient);
		for (ListDataListener listener : listeners) {
			// The patient is appended, so its index is size minus one; on an empty list the event
			// covers 0 to 0.
			listener.intervalAdded(new ListDataEvent(patient, ListDataEvent.INTERVAL_ADDED, patients.size() - 1, patients.size() - 1));
		}
		return true;
	}

	@Override
	public void delPatient(Patient patient) {
		// The index is read before removal because removing shifts later elements. If the patient
		// is absent, remove returns false and no event is sent.
		int index = patients.indexOf(patient);
		if (patients.remove(patient)) {
			for (ListDataListener listener : listeners) {
				listener.intervalRemoved(new ListDataEvent(patient, ListDataEvent.INTERVAL_REMOVED, index, index));
			}
		}
	}

	@Override
	public int getSize() {
		return patients.size();
	}

	@Override
	public Object getElementAt(int index) {
		return patients.get(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	@Override
	public void loadPatients() {
		// A new list object replaces the old one, so views returned earlier by getPatients still
		// wrap the previous list.
		patients = new LinkedList<>();
		patients.addAll(patientService.loadPatients());
		for (ListDataListener listener : listeners) {
			// With no patients loaded, the range sent is 0 to -1.
			listener.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, patients.size() - 1));
		}
	}

	@Override
	public List<Patient> getPatients() {
		return Collections.unmodifiableList(patients);
	}

	@Override
	public int indexOf(Patient patient) {
		return patients.indexOf(patient);
	}

}

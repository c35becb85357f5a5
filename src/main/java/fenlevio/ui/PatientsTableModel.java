/*
 * Swing table model over its own copy of a patient list. It shows surname, name and PESEL columns,
 * with headers from the Fenlevio resource bundle. Adding appends a row. Updating and deleting find
 * the row by patient id, and do nothing when no row matches. Each change fires the matching table
 * event, so views redraw only the affected row.
 */
package fenlevio.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import fenlevio.Fenlevio;
import fenlevio.domain.Patient;

/**
 * Patients as table rows: surname, name and PESEL. Rows are found again by patient id.
 */
public class PatientsTableModel extends AbstractTableModel {

	private static final String[] COLUMNS = { "PatientsTableModel.surname", "PatientsTableModel.name", "PatientsTableModel.pesel" };

	private final List<Patient> patients;

	public PatientsTableModel(List<Patient> patients) {
		// Copied, so later changes to the caller's list cannot reach the table without firing
		// events.
		this.patients = new ArrayList<Patient>(patients);
	}

	public Patient get(int row) {
		return patients.get(row);
	}

	public void addPatient(Patient patient) {
		patients.add(patient);
		fireTableRowsInserted(patients.size() - 1, patients.size() - 1);
	}

	public void delPatient(Patient patient) {
		int row = indexOf(patient);
		if (row >= 0) {
			patients.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}

	public void updatePatient(Patient patient) {
		int row = indexOf(patient);
		if (row >= 0) {
			patients.set(row, patient);
			fireTableRowsUpdated(row, row);
		}
	}

	private int indexOf(Patient patient) {
		for (int i = 0; i < patients.size(); i++) {
			// Compares with equals on the stored patient's id, so every patient held here must
			// have a non-null id.
			if (patients.get(i).getId().equals(patient.getId())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getRowCount() {
		return patients.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return Fenlevio.BUNDLE.getString(COLUMNS[column]);
	}

	@Override
	public Object getValueAt(int row, int column) {
		Patient patient = patients.get(row);
		switch (column) {
		case 0:
			return patient.getSurname();
		case 1:
			return patient.getName();
		default:
			return patient.getPesel();
		}
	}
}

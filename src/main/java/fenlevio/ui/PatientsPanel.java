/*
 * Puts the given patient table in a scroll pane that fills the panel.
 */
package fenlevio.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The scrolled patient list.
 */
public class PatientsPanel extends JPanel {

	public PatientsPanel(JTable patientsTable) {
		super(new BorderLayout());
		add(new JScrollPane(patientsTable), BorderLayout.CENTER);
	}
}

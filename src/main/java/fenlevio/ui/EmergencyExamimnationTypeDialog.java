/*
 * Small modal dialog with two buttons, each of which picks one examination type and closes the
 * dialog. A click stores the choice and sets the accepted flag before dispose, so whoever showed
 * the dialog can read both once the modal call returns. Closing it any other way leaves the type
 * null and the flag false.
 */
package fenlevio.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import fenlevio.Fenlevio;
import fenlevio.domain.ExaminationType;

public class EmergencyExamimnationTypeDialog extends JDialog {

	public EmergencyExamimnationTypeDialog() {

		// Initialize dialog settings 
		setMinimumSize(new Dimension(500, 180));
		setSize(new Dimension(500, 180));
		setPreferredSize(new Dimension(500, 180));
		setResizable(false);
		// APPLICATION_MODAL blocks input to every other window of the application while the dialog
		// is shown.
		setModalityType(ModalityType.APPLICATION_MODAL);

		// Initialization grid
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Two 180-px columns and one 80-px row. The buttons' own weights of 1 and their BOTH fill
		// let them stretch over any extra width and height of their cells.
		gridBagLayout.columnWidths = new int[] { 180, 180 };
		gridBagLayout.rowHeights = new int[] { 80 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0 };
		gridBagLayout.rowWeights = new double[] { 0.0 };
		getContentPane().setLayout(gridBagLayout);

		// Initialization first button
		JButton btnNewButton = new FenlevioButton();
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The type and flag are set before dispose, so they are in place when the blocked
				// caller resumes.
				isAccepted = true;
				examinationType = ExaminationType.LARYNX;
				dispose();
			}
		});
		btnNewButton
				.setText(Fenlevio.BUNDLE
						.getString("MainFrame.newExaminationButton.text"));
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.weighty = 1.0;
		gbc_btnNewButton.weightx = 1.0;
		gbc_btnNewButton.fill = GridBagConstraints.BOTH;
		gbc_btnNewButton.insets = new Insets(0, 0, 0, 5);
		gbc_btnNewButton.gridx = 0;
		gbc_btnNewButton.gridy = 0;
		getContentPane().add(btnNewButton, gbc_btnNewButton);

		// Initialization second button
		JButton button = new FenlevioButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isAccepted = true;
				examinationType = ExaminationType.NASOPHARYNX;
				dispose();
			}
		});
		button.setText(Fenlevio.BUNDLE
				.getString("MainFrame.newStroboExamination.text"));
		GridBagConstraints gbc_button = new GridBagConstraints();
		gbc_button.insets = new Insets(0, 0, 0, 5);
		gbc_button.weighty = 1.0;
		gbc_button.weightx = 1.0;
		gbc_button.fill = GridBagConstraints.BOTH;
		gbc_button.gridx = 1;
		gbc_button.gridy = 0;
		getContentPane().add(button, gbc_button);
	}

	/*
	 * Getter returns the choosing method type
	 * @return ExaminationType
	 */
	public ExaminationType getSelectedExaminationType() {
		return examinationType;
	}

	/* 
	 * Getter returns information if user don't exit in equadly way (usign close button) 
	 * @return boolean
	 */
	public boolean isAccepted() {
		return isAccepted;
	}
	
	/**
	 * Null until a button is clicked; package-visible, so classes in this package can also read it
	 * directly.
	 */
	ExaminationType examinationType = null;
	/**
	 * Stays false unless one of the two buttons was used.
	 */
	boolean isAccepted = false;

}

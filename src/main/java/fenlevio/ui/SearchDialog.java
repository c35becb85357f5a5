/*
 * Small dialog with a text field and search and cancel buttons, with its title and label taken
 * from the Fenlevio resource bundle. Pressing Enter in the field or clicking search sets the
 * accepted flag and hides the dialog; cancel only hides it. Once a modal showing returns, the
 * caller reads isSearchAccepted and then getResult.
 */
package fenlevio.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import fenlevio.Fenlevio;

/**
 * Asks for the text to look for in the patient list. Enter or the search button accepts it.
 */
public class SearchDialog extends JDialog {

	private JTextField query = new JTextField(20);
	private boolean searchAccepted = false;

	public SearchDialog(Frame owner, boolean modal) {
		super(owner, Fenlevio.BUNDLE.getString("SearchDialog.title"), modal);
		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.add(new JLabel(Fenlevio.BUNDLE.getString("SearchDialog.label")), BorderLayout.NORTH);
		panel.add(query, BorderLayout.CENTER);

		ActionListener accept = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Set before hiding, so the flag is ready when a modal setVisible(true) call
				// returns.
				searchAccepted = true;
				setVisible(false);
			}
		};
		query.addActionListener(accept);
		FenlevioButton searchButton = new FenlevioButton(Fenlevio.BUNDLE.getString("SearchDialog.searchButton.text"));
		searchButton.addActionListener(accept);
		FenlevioButton cancelButton = new FenlevioButton(Fenlevio.BUNDLE.getString("SearchDialog.cancelButton.text"));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Leaves the flag unchanged, so a first-time cancel reads as not accepted.
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 5));
		buttons.setPreferredSize(new Dimension(340, 60));
		buttons.add(searchButton);
		buttons.add(cancelButton);
		panel.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(panel);
		pack();
	}

	public boolean isSearchAccepted() {
		return searchAccepted;
	}

	public String getResult() {
		// Returns the raw field text, untrimmed and possibly empty.
		return query.getText();
	}
}

/*
 * Modal dialog that shows a patient's fields in text boxes and, on save, copies them into its own
 * Patient object after checking the PESEL. The constructor copies only the PESEL and id from the
 * given patient, builds the controls (initComponents first, then the extra fields) and lays them
 * out with a GroupLayout. The save button runs addPatient, which accepts, refuses with a message,
 * or puts in a placeholder PESEL; accepting and cancelling both close the dialog by posting a
 * window-closing event. After the dialog closes, isAccepted tells whether a save passed, and
 * getPatient returns the filled-in working copy, not the object that was passed in.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

import fenlevio.Fenlevio;
import fenlevio.domain.Patient;

public class EditPatient extends JDialog {

	/**
	 * Working copy that receives the form values; the patient given to the constructor is only
	 * read through its getters, never written.
	 */
	private Patient patient = new Patient();
	private final Color backColor = new Color(224, 238, 241);

	public EditPatient(JFrame frame, String title) {
		// Opens the form for a new patient: an empty Patient supplies the starting values, so the
		// boxes show whatever its getters return.
		this(frame, new Patient(), title);
	}

	public EditPatient(javax.swing.JFrame parent, Patient editedPatient, String title) {
		// Modal to the parent, so the caller's setVisible(true) blocks until closeWindow or the
		// title-bar close button disposes the dialog.
		super(parent, title, true);
		setPreferredSize(new Dimension(300, 400));
		setSize(new Dimension(500, 650));
		getContentPane().setSize(new Dimension(500, 650));
		// Only PESEL and id are carried over. The old PESEL is what addPatient compares against to
		// tell a changed entry from an unchanged one, and the id is kept because no box edits it;
		// every other field is read from the boxes on save.
		patient.setPesel(editedPatient.getPesel());
		patient.setId(editedPatient.getId());
		System.out.println(patient);
		// Must run before the setText calls below and before the layout is built, because it
		// creates name, surname, pesel, saveButton and the three labels the layout refers to.
		initComponents();
		getContentPane().setBackground(backColor);
		name.setText(editedPatient.getName());
		surname.setText(editedPatient.getSurname());
		pesel.setText(editedPatient.getPesel());

		JLabel lblPhone = new JLabel(
				Fenlevio.BUNDLE.getString("EditPatient.lblPhone.text"));
		lblPhone.setHorizontalAlignment(SwingConstants.RIGHT);

		JLabel lblDateOfBirth = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblDateOfBirth.text"));
		lblDateOfBirth.setHorizontalAlignment(SwingConstants.RIGHT);

		JLabel lblCity = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblCity.text"));
		lblCity.setHorizontalAlignment(SwingConstants.RIGHT);

		JLabel lblStreet = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblStreet.text"));
		lblStreet.setHorizontalAlignment(SwingConstants.RIGHT);

		// The remaining five fields are created here rather than in initComponents, and each is
		// filled from the edited patient.
		postalCode = new JTextField();
		postalCode.setColumns(10);
		postalCode.setText(editedPatient.getPostalCode());

		phoneNumber = new JTextField();
		phoneNumber.setColumns(10);
		phoneNumber.setText(editedPatient.getPhoneNumber());

		dateOfBirth = new JTextField();
		dateOfBirth.setColumns(10);
		dateOfBirth.setText(editedPatient.getDateOfBirth());

		city = new JTextField();
		city.setColumns(10);
		city.setText(editedPatient.getCity());

		street = new JTextField();
		street.setColumns(10);
		street.setText(editedPatient.getStreet());

		JLabel lblPostalCode = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblPostalCode.text"));
		lblPostalCode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPostalCode.setVerticalTextPosition(SwingConstants.BOTTOM);

		JButton cancelButton = new FenlevioButton();
		cancelButton.setText(Fenlevio.BUNDLE.getString("EditPatient.cancel.text"));
		// Cancel clears the flag before closing, so isAccepted reports false afterwards.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				accepted = false;
				closeWindow();
			}
		});

		// Each horizontal row is a leading gap, a label, 3 px and a 193-px field. The leading gaps
		// are chosen so every label ends at the same x: 20+67, 10+77, 36+51, 44+43, 0+87, 49+38,
		// 24+63 and 0+87 each give 87, so all fields start at 90. Changing a label width needs the
		// matching gap changed to keep the column aligned.
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(
						groupLayout.createSequentialGroup()

								.addGroup(
										groupLayout.createParallelGroup(
												Alignment.LEADING)

												.addGroup(groupLayout
														.createSequentialGroup()
														.addGap(20)
														.addComponent(lblName,
																GroupLayout.PREFERRED_SIZE,
																67,
																GroupLayout.PREFERRED_SIZE)
														.addGap(3)
														.addComponent(
																name,
																GroupLayout.PREFERRED_SIZE,
																193,
																GroupLayout.PREFERRED_SIZE))
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(10)
																.addComponent(
																		lblSurname,
																		GroupLayout.PREFERRED_SIZE,
																		77,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(3)
																.addComponent(
																		surname,
																		GroupLayout.PREFERRED_SIZE,
																		193,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(36)
																.addComponent(
																		lblIdNumber,
																		GroupLayout.PREFERRED_SIZE,
																		51,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(3)
																.addComponent(
																		pesel,
																		GroupLayout.PREFERRED_SIZE,
																		193,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(44)
																.addComponent(
																		lblPhone,
																		GroupLayout.PREFERRED_SIZE,
																		43,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(3)
																.addComponent(
																		phoneNumber,
																		GroupLayout.PREFERRED_SIZE,
																		193,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addComponent(
																		lblDateOfBirth,
																		GroupLayout.PREFERRED_SIZE,
																		87,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(3)
																.addComponent(
																		dateOfBirth,
																		GroupLayout.PREFERRED_SIZE,
																		193,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(49)
																.addComponent(
																		lblCity,
																		GroupLayout.PREFERRED_SIZE,
																		38,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(3)
																.addComponent(
																		city,
																		GroupLayout.PREFERRED_SIZE,
																		193,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(24)
																.addComponent(
																		lblStreet,
																		GroupLayout.PREFERRED_SIZE,
																		63,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(3)
																.addComponent(
																		street,
																		GroupLayout.PREFERRED_SIZE,
																		193,
																		GroupLayout.PREFERRED_SIZE))
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addComponent(
																		lblPostalCode,
																		GroupLayout.PREFERRED_SIZE,
																		87,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(3)
																.addComponent(
																		postalCode,
																		GroupLayout.PREFERRED_SIZE,
																		193,
																		GroupLayout.PREFERRED_SIZE))

												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addContainerGap()
																.addComponent(
																		saveButton,
																		GroupLayout.PREFERRED_SIZE,
																		111,
																		GroupLayout.PREFERRED_SIZE)
																.addGap(45)
																.addComponent(
																		cancelButton,
																		GroupLayout.PREFERRED_SIZE,
																		108,
																		GroupLayout.PREFERRED_SIZE)))
								.addContainerGap(GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
		// Vertically, each row is a parallel group of a field at its preferred height and its
		// label pushed down 3 to 6 px to line up with the field's text. Rows are separated by 4 px
		// or the look-and-feel's related gap, and the two buttons share a baseline row with 28 px
		// above and 32 px below.
		groupLayout.setVerticalGroup(groupLayout
				.createParallelGroup(Alignment.LEADING)
				.addGroup(
						groupLayout.createSequentialGroup()
								.addGap(4)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addComponent(
														name,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(6)
																.addComponent(
																		lblName)))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(3)
																.addComponent(
																		lblSurname))
												.addComponent(
														surname,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(4)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(3)
																.addComponent(
																		lblIdNumber))
												.addComponent(
														pesel,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(4)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(4)
																.addComponent(
																		lblPhone))
												.addComponent(
														phoneNumber,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(4)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(5)
																.addComponent(
																		lblDateOfBirth))
												.addComponent(
														dateOfBirth,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(4)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(6)
																.addComponent(
																		lblCity))
												.addComponent(
														city,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(4)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addComponent(
														street,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(6)
																.addComponent(
																		lblStreet)))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.LEADING)
												.addGroup(
														groupLayout
																.createSequentialGroup()
																.addGap(3)
																.addComponent(
																		lblPostalCode))
												.addComponent(
														postalCode,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(28)

								.addGroup(
										groupLayout
												.createParallelGroup(
														Alignment.BASELINE)
												.addComponent(saveButton,
														GroupLayout.PREFERRED_SIZE,
														56,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(cancelButton,
														GroupLayout.DEFAULT_SIZE,
														54, Short.MAX_VALUE))
								.addGap(32)));

		// The layout is installed last, once every component it names exists.
		getContentPane().setLayout(groupLayout);
	}

	/**
	 * Creates the first three text boxes, the save button and their labels, and wires save to
	 * addPatient. It also sets DISPOSE_ON_CLOSE, which is what makes the window-closing event
	 * posted by closeWindow dispose the dialog.
	 */
	private void initComponents() {
		name = new JTextField();
		surname = new JTextField();
		pesel = new JTextField();
		saveButton = new FenlevioButton();
		saveButton.setMnemonic('s');
		saveButton.setPreferredSize(new Dimension(77, 9));
		lblName = new JLabel();
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSurname = new JLabel();
		lblSurname.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIdNumber = new JLabel();
		lblIdNumber.setHorizontalAlignment(SwingConstants.RIGHT);

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		saveButton.setText(Fenlevio.BUNDLE
				.getString("EditPatient.saveButton.text")); // NOI18N
		saveButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						saveButtonActionPerformed(evt);
					}
				});

		lblName.setText(Fenlevio.BUNDLE
				.getString("EditPatient.lblName.text"));

		lblSurname.setText(Fenlevio.BUNDLE
				.getString("EditPatient.lblSurname.text")); 

		lblIdNumber.setText(Fenlevio.BUNDLE
				.getString("EditPatient.lblIdNumber.text"));
 
		pack();
	}

	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {
		addPatient();
	}

	private FenlevioButton saveButton;
	private JLabel lblName;
	private JLabel lblSurname;
	private JLabel lblIdNumber;
	private JTextField name;
	private JTextField surname;
	private JTextField pesel;

	private JTextField phoneNumber;
	private JTextField dateOfBirth;
	private JTextField city;
	private JTextField street;
	private JTextField postalCode;

	/**
	 * Copies every box into the working patient, then decides on the PESEL. A valid eleven-digit
	 * number is accepted unless it is new and a folder for it already exists. A blank entry for a
	 * patient who had none gets a generated placeholder. Any other entry is accepted only if it
	 * equals the previous value and is refused otherwise. Accepting sets the flag and closes;
	 * refusing shows a message and leaves the dialog open, with the other fields already copied.
	 */
	private void addPatient() {

		patient.setName(name.getText());
		patient.setSurname(surname.getText());
		// Captured before the overwrite below, because it is the value a refusal restores and the
		// value an unchanged entry is judged against.
		final String oldPesel = patient.getPesel();
		patient.setPesel(pesel.getText());
		patient.setPhoneNumber(phoneNumber.getText());
		patient.setDateOfBirth(dateOfBirth.getText());
		patient.setCity(city.getText());
		patient.setStreet(street.getText());
		patient.setPostalCode(postalCode.getText());

		// The digit and length tests come first, and && short-circuits, so checkSum only ever sees
		// eleven digits and its parseInt calls cannot fail.
		if (patient.getPesel().matches("\\d+")
				&& patient.getPesel().length() == 11 && checkSum(patient.getPesel())) {
			// A changed PESEL is refused when a folder named after it already exists under
			// the main directory. An unchanged one skips the check, so re-saving a patient does not
			// clash with its own folder.
			if (!patient.getPesel().equals(oldPesel)
					&& java.nio.file.Files.exists(java.nio.file.Paths.get(
							Fenlevio.mainDirectory
									+ patient.getPesel()))
					) {
				notAccepted(oldPesel,
						Fenlevio.BUNDLE
								.getString("EditPatient.message.peselOrIdNoAlreadyExists")) ;
			} else {
				// The flag is set before the close event is posted, so it is in place when the
				// modal call returns.
				accepted = true;
				closeWindow();
			}
		} else if (patient.getPesel().trim().isEmpty()
				&& (oldPesel == null || oldPesel.trim().isEmpty())) {
			// A patient with no PESEL before and none now gets a fixed prefix followed by the
			// current time in milliseconds, so an empty value is not stored here. An entry of only
			// spaces counts as blank.
			patient.setPesel("BRAK_PESELU_" + System.currentTimeMillis());
			accepted = true;
			closeWindow();
		} else {

			System.out.println(patient.getPesel() + " : " + oldPesel);
			// An entry that fails validation is still accepted when it equals the previous value,
			// for example when re-saving a patient whose stored value is a placeholder; only a
			// changed invalid value is refused. Clearing an existing PESEL also lands here and is
			// refused.
			if (patient.getPesel().equals(oldPesel)) {
				accepted = true;
				closeWindow();
			} else {
				notAccepted(oldPesel,
						Fenlevio.BUNDLE
								.getString("EditPatient.message.enteredPeselOrIdNoIsInvalid")) ;
			}
		}
	}

	/**
	 * Resets the flag and puts the old PESEL back, so a later save compares against the original
	 * again and the working copy never keeps the refused value. The other copied fields stay as
	 * typed, and the message box has no parent component.
	 */
	private void notAccepted(String oldPesel, String message) {
		accepted = false;
		patient.setPesel(oldPesel);
		javax.swing.JOptionPane
				.showMessageDialog(
						null,
						message,
						Fenlevio.BUNDLE
								.getString("EditPatient.message.tittle"),
						javax.swing.JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Posting WINDOW_CLOSING sends the dialog through the same handling as the title-bar close
	 * button. With DISPOSE_ON_CLOSE the dialog is then disposed and the blocked setVisible call
	 * returns.
	 */
	private void closeWindow() {
		java.awt.event.WindowEvent winClosingEvent = new java.awt.event.WindowEvent(
				this, java.awt.event.WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(winClosingEvent);
	}

	/**
	 * Returns the working copy. After any save attempt, even a refused one, it holds the typed
	 * values, except for a refused PESEL.
	 */
	public Patient getPatient() {
		return patient;
	}

	/**
	 * True only after a save passed the PESEL checks. Cancel and refusal set it false, and closing
	 * with the title-bar button leaves it as it was.
	 */
	private boolean accepted;

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * @param pesel
	 *            nr Pesel do weryfikacji
	 * @return TRUE jeśli weryfikacja przeszła poprawnie FALSE jeśli suma
	 *         kontrola się nie zgadza
	 */
	private boolean checkSum(String pesel) {
		// Weighted digit sum: weights 1, 3, 7, 9 repeat over the first ten digits and the last
		// digit has weight 1, and the number passes when the total is a multiple of 10. Example:
		// 12345678903 gives 1+6+21+36+5+18+49+72+9+0 = 217, plus 3 = 220, so true; 12345678900
		// gives 217, so false. It assumes eleven digits, which addPatient checks first.
		int sum = 0;
		sum += Integer.parseInt(pesel.substring(0, 1));
		sum += 3 * Integer.parseInt(pesel.substring(1, 2));
		sum += 7 * Integer.parseInt(pesel.substring(2, 3));
		sum += 9 * Integer.parseInt(pesel.substring(3, 4));
		sum += Integer.parseInt(pesel.substring(4, 5));
		sum += 3 * Integer.parseInt(pesel.substring(5, 6));
		sum += 7 * Integer.parseInt(pesel.substring(6, 7));
		sum += 9 * Integer.parseInt(pesel.substring(7, 8));
		sum += Integer.parseInt(pesel.substring(8, 9));
		sum += 3 * Integer.parseInt(pesel.substring(9, 10));
		sum += Integer.parseInt(pesel.substring(10, 11));

		if ((sum % 10) == 0) {
			return true;
		} else {
			return false;
		}
	}
}

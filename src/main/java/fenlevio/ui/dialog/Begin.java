/*
 * Shows a modal, fixed-size message dialog with one OK button over a parent frame. OK posts a
 * window-closing event, which the dispose-on-close setting turns into disposal, and the caller's
 * setVisible(true) then returns so it can read isAccepted and getPatient. The class also holds a
 * private digit checksum over an eleven-character string.
 */
package fenlevio.ui.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import fenlevio.Fenlevio;
import fenlevio.domain.Patient;
import fenlevio.ui.FenlevioButton;

public class Begin extends JDialog {

    /**
     * Created once per dialog; getPatient returns this same instance, and notAccepted writes into
     * it.
     */
    private Patient patient = new Patient();
    private final Color backColor = new Color(224, 238, 241);

    private boolean accepted;

    /**
     * Sizing order matters: pack in initComponents resizes the window to the 300x180 preferred
     * size, so the 300x100 setSize has no lasting effect, and centering on the parent comes last,
     * once the size is final.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public Begin(JFrame parent, String title, String desc) {
        super(parent, title, true);

        setResizable(false);
        setPreferredSize(new Dimension(300, 180));
        setSize(new Dimension(300, 100));

        initComponents();
        getContentPane().setBackground(backColor);

        JButton bOK = new FenlevioButton();
        bOK.setText("OK");

        bOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // OK leaves accepted false and closes through a posted WINDOW_CLOSING event rather
                // than dispose, so it takes the same path as the title-bar close button.
                accepted = false;
                closeWindow();
            }
        });

        JLabel message = new JLabel(desc);

        GroupLayout layout = new GroupLayout(getContentPane());
        // The OK button is fixed at 108 px and pushed right by a gap of at least 166 px; the
        // message starts 20 px in and takes the remaining width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(166, Short.MAX_VALUE)
                .addComponent(bOK, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(20)
                .addComponent(message, GroupLayout.DEFAULT_SIZE, 364, Short.MAX_VALUE)));

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(message, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bOK, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        getContentPane().setLayout(layout);
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Stores the given value on the held Patient and shows an informational box with a localized
     * title; with a null parent the box is centered on the screen.
     */
    private void notAccepted(String pesel, String message) {
        accepted = false;
        patient.setPesel(pesel);
        JOptionPane.showMessageDialog(null, message, Fenlevio.BUNDLE.getString("EditPatient.message.tittle"), JOptionPane.INFORMATION_MESSAGE);
    }

    private void closeWindow() {
        WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
    }

    public Patient getPatient() {
        return patient;
    }

    /**
     * Expects at least eleven characters with the first eleven all digits, or substring or
     * parseInt throws. Example: 12345678903 weighs to 1+6+21+36+5+18+49+72+9+0 = 217, plus the
     * final 3 gives 220, which ends in 0, so it returns true; a final 4 would give 221 and false.
     */
    private boolean checkSum(String pesel) {
        // weights 1 3 7 9 1 3 7 9 1 3, check digit last
        int sum = Integer.parseInt(pesel.substring(0, 1));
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

        if (sum % 10 == 0) {
            return true;
        }
        return false;
    }

    public boolean isAccepted() {
        return accepted;
    }
}

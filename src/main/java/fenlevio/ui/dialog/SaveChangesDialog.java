/*
 * Shows a modal three-button choice dialog over a parent frame and records which button closed it.
 * Button labels come from options[0], [1] and [2]. Each button stores the matching JOptionPane
 * constant in result and then posts a window-closing event, which the dispose-on-close setting
 * turns into disposal. After setVisible(true) returns, the caller reads response(), which stays
 * CLOSED_OPTION if the window was closed without a button.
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

import fenlevio.domain.Patient;
import fenlevio.ui.FenlevioButton;

public class SaveChangesDialog extends JDialog {

    /**
     * Starts at CLOSED_OPTION (-1) so a title-bar close can be told apart from the three buttons,
     * which set 0, 1 or 2.
     */
    private int result = JOptionPane.CLOSED_OPTION;
    private Patient patient = new Patient();
    private final Color backColor = new Color(224, 238, 241);
    private boolean accepted;

    /**
     * options must hold at least three String elements, or the index or the cast throws. The
     * 460x180 preferred size wins over the 300x100 setSize because pack in initComponents sizes
     * the window to its preferred size.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public SaveChangesDialog(JFrame parent, String title, String desc, int optionType, int messageType, Object icon, Object[] options, Object initialValue) {
        super(parent, title, true);

        // ok 0, no 1, cancel 2

        setResizable(false);
        setPreferredSize(new Dimension(460, 180));
        setSize(new Dimension(300, 100));

        initComponents();
        getContentPane().setBackground(backColor);

        JButton bCancel = new FenlevioButton();
        bCancel.setText((String)options[2]);

        bCancel.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel maps to CANCEL_OPTION, 2, then closes the same way as the window's close
                // button.
                result = JOptionPane.CANCEL_OPTION;
                closeWindow();
            }
        });

        JLabel message = new JLabel(desc);

        FenlevioButton bNo = new FenlevioButton();
        bNo.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        result = JOptionPane.NO_OPTION;
                        closeWindow();
                    }
                });

        bNo.setText((String)options[1]);

       FenlevioButton bYes = new FenlevioButton();
       bYes.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        result = JOptionPane.YES_OPTION;
                        closeWindow();
                    }
                });

       bYes.setText((String)options[0]);

        GroupLayout layout = new GroupLayout(getContentPane());
        // The three buttons, each 108 px wide, sit right-aligned on one row after a gap of at
        // least 48 px; the message starts 20 px from the left edge and stretches across the
        // remaining width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.TRAILING)

                .addGroup(layout.createSequentialGroup()
                .addContainerGap(48, Short.MAX_VALUE)
                .addComponent(bYes, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bNo, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bCancel, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())

                .addGroup(layout.createSequentialGroup()
                .addGap(20)
                .addComponent(message, GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)));

        // Vertically the message fills the space above a row of 51 px high buttons, and only the
        // message grows.
        layout.setVerticalGroup(

                layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(message, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)

                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(bCancel, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                .addComponent(bNo, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                .addComponent(bYes, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE))

                .addContainerGap()));
        getContentPane().setLayout(layout);
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    private void closeWindow() {
        // Posting a WINDOW_CLOSING event, rather than calling dispose directly, sends button
        // clicks through the same close handling as the title bar, here disposal.
        WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
    }

    public Patient getPatient() {
        return patient;
    }

    /**
     * Meaningful only after the modal dialog has closed; before that it still holds CLOSED_OPTION.
     */
    public int response() {
        return result;
    }
}

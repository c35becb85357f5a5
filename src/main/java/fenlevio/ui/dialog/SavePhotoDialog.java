/*
 * Shows a modal three-button choice dialog and records which button closed it; the description
 * appears in a read-only, transparent text pane. Labels come from options[0] to options[2]. Each
 * button stores YES_OPTION, NO_OPTION or CANCEL_OPTION in result and posts a window-closing event,
 * which the dispose-on-close setting turns into disposal. Callers read response() after the modal
 * setVisible(true) returns, and SaveMovieDialog reuses all of this unchanged.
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
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

import fenlevio.domain.Patient;
import fenlevio.ui.FenlevioButton;

/**
 * Dialog do wyboru trybu zapisu zdjęc
 */
public class SavePhotoDialog extends JDialog {

    /**
     * CLOSED_OPTION (-1) remains when the window is closed without pressing any of the three
     * buttons.
     */
    private int result = JOptionPane.CLOSED_OPTION;
    private Patient patient = new Patient();
    private final Color backColor = new Color(224, 238, 241);
    private boolean accepted;

    /**
     * options needs at least three String entries, or the index or the cast throws. pack in
     * initComponents sizes the window to the 500x220 preferred size, replacing the earlier 300x100
     * setSize.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public SavePhotoDialog(JFrame parent, String title, String desc, int optionType, int messageType, Object icon, Object[] options, Object initialValue) {
        super(parent, title, true);

        // ok 0, no 1, cancel 2

        setResizable(false);
        setPreferredSize(new Dimension(500, 220));
        setSize(new Dimension(300, 100));

        initComponents();
        getContentPane().setBackground(backColor);

        JButton bCancel = new FenlevioButton();
        bCancel.setText((String)options[2]);

        bCancel.addActionListener(new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                result = JOptionPane.CANCEL_OPTION;
                closeWindow();
            }
        });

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


       // A text pane rather than a label lets a long description wrap within its fixed 443 px
       // width.
       JTextPane jTextPane1 = new javax.swing.JTextPane();
        // A fully transparent background together with setOpaque(false) lets the dialog's
        // background color show through, so the text reads like a plain label.
        jTextPane1.setBackground(new java.awt.Color(0, 0, 0, 0));
        jTextPane1.setBorder(null);
        jTextPane1.setText(desc);
        jTextPane1.setVerifyInputWhenFocusTarget(false);
        // Turning off focus and editing keeps the pane out of the tab order and stops the user
        // changing the text.
        jTextPane1.setRequestFocusEnabled(false);
        jTextPane1.setFocusable(false);
        jTextPane1.setFocusTraversalKeysEnabled(false);
        jTextPane1.setFocusCycleRoot(false);
        jTextPane1.setEditable(false);
        jTextPane1.setAutoscrolls(false);
        jTextPane1.setOpaque(false);

        // If each related gap is 6 px, bCancel ends up 471 - 20 - 150 - 155 - 12 = 134 px wide,
        // and the trailing gap of at least 23 px keeps the 471 px column inside the 500 px window.
        GroupLayout layout = new GroupLayout(getContentPane());
        // The column group is not resizable and bCancel has no fixed width. bCancel therefore stretches
        // until the button row matches the 28 + 443 px text row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(20)
                        .addComponent(bYes, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bNo, javax.swing.GroupLayout.PREFERRED_SIZE, 155, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bCancel, GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                     .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(28)
                        .addComponent(jTextPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 443, javax.swing.GroupLayout.PREFERRED_SIZE)))

                .addContainerGap(23, Short.MAX_VALUE))

        );
        // Vertically the 70 px text pane starts 24 px from the top; the buttons share one row with
        // a preferred height of 81 px and can grow to take any remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addGap(24)
                .addComponent(jTextPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(bCancel, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .addComponent(bNo, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .addComponent(bYes, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE))
                .addContainerGap())
        );
        getContentPane().setLayout(layout);
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Posts WINDOW_CLOSING so button clicks take the same close path as the title bar, ending in
     * disposal.
     */
    private void closeWindow() {
        WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
    }

    public Patient getPatient() {
        return patient;
    }

    public int response() {
        return result;
    }
}

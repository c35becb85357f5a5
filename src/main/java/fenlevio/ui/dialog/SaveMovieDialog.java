package fenlevio.ui.dialog;

import javax.swing.JFrame;

/**
 * Same dialog, layout and result codes as SavePhotoDialog. Only the type differs.
 */
public class SaveMovieDialog extends SavePhotoDialog {

    @SuppressWarnings("LeakingThisInConstructor")
    public SaveMovieDialog(JFrame parent, String tittle, String desc, int optionType, int messageType, Object icon, Object[] options, Object initialValue) {
        super(parent, tittle, desc, optionType, messageType, icon, options, initialValue);
    }
}

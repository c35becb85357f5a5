/*
 * Offers the same three-button save choice as SavePhotoDialog, passing every constructor argument
 * through unchanged and adding no behaviour of its own.
 */
package fenlevio.ui.dialog;

import javax.swing.JFrame;

public class SaveMovieDialog extends SavePhotoDialog {

    @SuppressWarnings("LeakingThisInConstructor")
    public SaveMovieDialog(JFrame parent, String title, String desc, int optionType, int messageType, Object icon, Object[] options, Object initialValue) {
        super(parent, title, desc, optionType, messageType, icon, options, initialValue);
    }
}

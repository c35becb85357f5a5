package fenlevio.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

/**
 * A non-modal window with a progress bar for long file operations.
 */
public class ProgressDialog extends JDialog {

	private JProgressBar progressBar = new JProgressBar(0, 100);

	public ProgressDialog(Frame owner, String title) {
		super(owner, title, false);
		progressBar.setStringPainted(true);
		getContentPane().add(progressBar, BorderLayout.CENTER);
		pack();
	}

	/**
	 * Example: 49.5 shows 49%.
	 */
	public void setProgress(float percent) {
		progressBar.setValue((int) percent);
	}
}

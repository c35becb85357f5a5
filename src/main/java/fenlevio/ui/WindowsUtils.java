package fenlevio.ui;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

public class WindowsUtils {

	/**
	 * The desktop folder of the user running the program: "Desktop" in the home folder where it
	 * exists, else the home folder itself.
	 */
	public static String getCurrentUserDesktopPath() {
		File home = FileSystemView.getFileSystemView().getHomeDirectory();
		File desktop = new File(home, "Desktop");
		return (desktop.isDirectory() ? desktop : home).getAbsolutePath();
	}
}

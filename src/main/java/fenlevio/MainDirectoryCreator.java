package fenlevio;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Creates the program's main directory if it does not exist yet.
 */
public final class MainDirectoryCreator {

    /**
     * File.mkdir creates only the last path element, so the parent must already exist. The dialog
     * appears only when the directory was absent.
     */
    public static void createMainDirectory(String mainDir) throws IOException {
        File directory =
                new File(mainDir);

        if (!directory.exists()) {
            directory.mkdir();

            JOptionPane.showMessageDialog(null,

                    "Katalog programu utworzono w " + directory.getAbsolutePath());
        }
    }
}

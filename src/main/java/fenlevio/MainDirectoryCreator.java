package fenlevio;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Creates the program's main directory if it does not exist yet.
 */
public final class MainDirectoryCreator {

    /**
     * Missing parent directories are created too. The dialog appears only when the directory was
     * absent and has been created; otherwise an IOException is thrown.
     */
    public static void createMainDirectory(String mainDir) throws IOException {
        File directory =
                new File(mainDir);

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                throw new IOException("Can't create " + directory.getAbsolutePath());
            }

            JOptionPane.showMessageDialog(null,

                    "Katalog programu utworzono w " + directory.getAbsolutePath());
        }
    }
}

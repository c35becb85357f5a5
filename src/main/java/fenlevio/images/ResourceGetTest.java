/*
 * Loads the arrow image from the classpath with ImageIO and prints the stack trace if reading
 * fails.
 */
package fenlevio.images;

import java.io.IOException;

import javax.imageio.ImageIO;

public class ResourceGetTest {

    public static void main(String[] args) {
        try {
            ImageIO.read(ResourceGetTest.class.getResource("/fenlevio/images/arrow.png"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

}

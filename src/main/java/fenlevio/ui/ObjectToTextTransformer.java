/*
 * Turns any object into the text shown for it.
 */
package fenlevio.ui;

public interface ObjectToTextTransformer {

	String transform(Object object);
}

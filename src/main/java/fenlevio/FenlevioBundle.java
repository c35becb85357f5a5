/*
 * Delegates every lookup and the key list to a bundle loaded from fenlevio.ui.messages for the
 * static locale. That locale is read once, when each instance is created, so changing it later
 * affects only bundles built afterwards. Absent keys are logged together with that locale.
 */
package fenlevio;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main Bundle for Fenlevio
 */
public class FenlevioBundle extends ResourceBundle {
	
	public static Locale locale = new Locale("pl");
	Logger log = LogManager.getLogger();	
	
	ResourceBundle BUNDLE = ResourceBundle.getBundle("fenlevio.ui.messages", locale);	
	
	@Override
	protected Object handleGetObject(String key) {	
		if(BUNDLE.containsKey(key)) {
			return BUNDLE.getObject(key);
		} else {
			log.warn("Not found property for key: " + key + " in properties file for language: " + BUNDLE.getLocale());
			return key;
		}
	}
	
	@Override
	public Enumeration<String> getKeys() {
		return BUNDLE.getKeys();
	}
}

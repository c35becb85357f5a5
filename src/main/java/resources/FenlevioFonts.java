/*
 * Builds the UI fonts once, at class load, mostly by deriving styles and sizes from the fonts that
 * FenlevioFontsSource loads from resources.
 */
package resources;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

public class FenlevioFonts {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static final Font TITLES_FONT;
	public static final Font FENLEVIO_LOGO_FONT;
	static {
		// Tracking of -0.03 tightens letter spacing by 0.03 em, and kerning is switched on. The
		// raw map is accepted by deriveFont(Map).
		Map attributes = new HashMap();
		attributes.put(TextAttribute.TRACKING, -0.03);
		attributes.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
		TITLES_FONT =
				FenlevioFontsSource.OBLIK_BOLD.createFont(Font.BOLD, 16)
						.deriveFont(attributes);
		// The logo font keeps the title's tracking and kerning but is plain at 20 points. It must
		// come after TITLES_FONT is assigned in this block.
		FENLEVIO_LOGO_FONT = TITLES_FONT.deriveFont(Font.PLAIN, 20f);
	}

	/**
	 * Static fields after the block initialise in text order, after TITLES_FONT and
	 * FENLEVIO_LOGO_FONT.
	 */
	public static final Font BASE_CONNECTION_STATUS_FONT = FenlevioFontsSource.OBLIK_BOLD
			.createFont(Font.BOLD, 20);

	public static final Font EXAMINATION_TREE_FONT = new Font("Tahoma", Font.PLAIN, 13);

	public static final Font PATIENT_LIST_FONT = new Font("Tahoma", Font.PLAIN, 13);

	public static final Font BEFORE_EXAMINATION_FONT = FenlevioFontsSource.OPENSANS_REGULAR
			.createFont(Font.BOLD, 40);

	public static final Font FREE_DISK_SPACE_FONT = FenlevioFontsSource.OBLIK_BOLD
			.createFont(Font.BOLD, 17);

	public static final Font FENLEVIO_BUTTON_FONT = FenlevioFontsSource.OPENSANS_REGULAR
			.createFont(Font.BOLD, 13);

}

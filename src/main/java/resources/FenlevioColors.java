/*
 * Holds the UI's shared colours as static fields set at class initialisation, plus one helper that
 * re-tints a colour with a new alpha.
 */
package resources;

import java.awt.Color;

/**
 * Most of these colours are non-final and can be reassigned. Aliases such as
 * patientHistorySelectedBackgroundColor copy the value at class initialisation and do not follow
 * later changes.
 */
public class FenlevioColors {
	
	/**
	 * The only final colour here; FenlevioDecorations uses it for FOCUS_BORDER.
	 */
	public static final Color SELECTION_COLOR = Color.GREEN.brighter();
	
	public static Color logoDark = new Color(23,23,23);
	public static Color logoRed = new Color(227,32,39);

	public static Color otherDarkBlue = new Color(0,175,188);
	public static Color otherLightBlue = new Color(214,233,235);
	public static Color otherLightGray = new Color(88,92,93);
	
	public static Color basicColor = new Color(135,164,167);
	public static Color lightGray = new Color(236,236,236); 
	public static Color darkBlueColor = new Color(57,105,138);
	
	public static Color backgroundColor = new Color(224,238,241);
	public static Color borderColor = new Color(16,168,194);
	
	public static Color patientHistoryEvenBackgroundColor = lightGray;
	public static Color patientHistoryOddBackgroundColor = Color.WHITE;
	public static Color patientHistorySelectedBackgroundColor = darkBlueColor;

	public static Color patientListBackgroundSelectedTextColor = Color.WHITE;
	public static Color patientListBackgroundSelectedColor = darkBlueColor;
	
	/**
	 * Keeps c's RGB and replaces its alpha: alphaColor(logoRed, 128) gives (227,32,39,128). An
	 * alpha outside 0 to 255 makes the Color constructor throw IllegalArgumentException.
	 */
	public static Color alphaColor(Color c, int alpha) {
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
	}
	
	/**
	 * Alpha 200 of 255 leaves this gray partly transparent, so what lies beneath stays faintly
	 * visible.
	 */
	public static Color elementDisableMistColor = new Color(128,128,128,200);
}

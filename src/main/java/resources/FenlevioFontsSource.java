/*
 * Each constant loads its font file from /resources/ on the classpath once, when the enum is
 * initialised. createFont then hands out derived copies, so callers never change the shared base
 * font.
 */
package resources;

import java.awt.Font;
import java.io.InputStream;

public enum FenlevioFontsSource {
	OBLIK_BOLD ("Oblik_Bold.otf"), 
	OPENSANS_LIGHT ("OpenSans-Light.ttf"),
	OPENSANS_REGULAR ("OpenSans-Regular.ttf"); 
	
	private static final String resourcesPath = "/resources/";
	
	private Font font;
	
	/**
	 * deriveFont returns a new Font of the given style and size.
	 */
	public Font createFont(int style, float size)
	{
		return font.deriveFont(style, size);
	}
	
	private FenlevioFontsSource(String fName)
	{
		font = loadFont(fName);
	}
	
	/**
	 * On any exception, including a missing resource, the stack trace is printed and null is
	 * returned.
	 */
	private static Font loadFont(String fName) 
	{
		Font font = null;
		InputStream fs;
		try {
			fs = getStream(fName);
			font = Font.createFont(Font.TRUETYPE_FONT, fs);
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return font;
	}
	
	private static InputStream getStream(String fName)
	{
		return FenlevioFontsSource.class.getResourceAsStream(resourcesPath+fName);
	}
	
	/**
	 * Prints one derived font as a quick check that loading works.
	 */
	public static void main(String [] args)
	{
		System.out.println(FenlevioFontsSource.OBLIK_BOLD.createFont(Font.BOLD, 10f));
	}
	
	
	
}

/*
 * Paints a custom button face onto a Graphics. paintFenlevioButton turns on antialiasing and picks
 * one of two background styles by the Fenlevio.newUI flag. It then lays out the title as centred
 * HTML in an offscreen JTextPane and paints it on top. One style fills a pill-shaped round
 * rectangle with a radial gradient, then adds a flat pressed overlay and a highlight outline. The
 * other fills a polygon with a cut corner into an image, then draws a shadow of that image and the
 * image itself. The static fields are shared by every call; paintBackground2 sets textColor to
 * white, so every later enabled title is white.
 */
package fenlevio.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.jdesktop.swingx.graphics.ShadowRenderer;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;

public class FenlevioButtonPainter {
	
	
	private static Color basicColor = new Color(135, 164, 167);
	private static Color basicColorDisabled = Color.GRAY;

	
	private static Color pressedColor = basicColor;
	private static Color pressedColorDisabled = basicColorDisabled.darker().darker();
	
	private static Color borderColor = new Color(135, 164, 167).darker().darker();
	
	private static Color textColor = new Color(16, 168, 194).darker();
	private static Color textColorDisabled = basicColorDisabled.darker();
	
	static int border = 5;
	
	public static void paintFenlevioButton(Graphics g, int width, int height, boolean enabled, boolean pressed, boolean highlighted, String title) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	            RenderingHints.VALUE_ANTIALIAS_ON);
		
		
		// The border is reset to 2 on every call, so paintBackground insets its shape by 2 pixels
		// per side, not by the field's initial 5.
		border = 2;
		if (!Fenlevio.newUI)		paintBackground(g2, width, height, enabled, pressed, highlighted);
		else 						paintBackground2(g2, width, height, enabled, pressed, highlighted);
		
		// The title is drawn last so it sits over the background. It gets the original Graphics,
		// so in the second style it inherits the shift paintBackground2 applied: up 4 pixels when
		// not pressed and not highlighted (size 8), or right 2 pixels when pressed.
		drawText(g, width, height, enabled, title);
		
		
	}
	
	private static void paintBackground2(Graphics2D g, int width, int height, boolean enabled, boolean pressed, boolean highlighted) {
		
		
		
		// The face is drawn into an ARGB image the size of the button so ShadowRenderer can build
		// a shadow from its alpha; BufferedImage rejects a width or height of 0.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D) img.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	            RenderingHints.VALUE_ANTIALIAS_ON);
		
		Color basic1;
		Color basic2;
		
		if (enabled) {
			basic1 = new Color(0x00, 0xB0, 0xBD);
			basic2 = new Color(0x00, 0x98, 0xA3);
		} else {
		    basic1 = basicColorDisabled.brighter();
		    basic2 = changeBrightness(basic1, -20);
		}
		
		
		// basic2 is computed from the unchanged basic1 before basic1 is overwritten. For the
		// enabled colours (0,176,189), the top stop becomes (0,76,89) and the bottom stop becomes
		// (0,106,119), so a pressed face is darker at the top.
		if (pressed) {
		 basic2 = changeBrightness(basic1, -70);
		 basic1 = changeBrightness(basic1, -100);
		}
		

	    int b = 7;
	    int cutBig = 15;
	    
	    // outline with the bottom right corner cut off
	    int[] x = new int[5];
	    // Vertices run from the bottom edge left of the cut, to bottom-left, top-left, top-right
	    // and down to the cut; fillPolygon closes the diagonal. For width 100 and height 40 this
	    // gives (78,33),(7,33),(7,7),(93,7),(93,18).
	    x[0] = width - cutBig - b;
	    x[1] = b;
	    x[2] = b;
	    x[3] = width - b;
	    x[4] = width - b;

	    int[] y = new int[5];
	    y[0] = height - b;
	    y[1] = height - b;
	    y[2] = b;
	    y[3] = b;
	    y[4] = height - cutBig - b;

	    // The gradient runs vertically from 0 to height: basic1 above 10% of the height, basic2
	    // below 70%, with a blend between.
	    g2.setPaint(new LinearGradientPaint(0f, 0f, 0f, height, new float[]{.1f, .7f}, new Color[]{basic1, basic2}));
	    g2.fillPolygon(x, y, x.length);

		
		int size = 8;
		float cf = 0.45f;
		textColor = Color.WHITE;
		Color shColor = Color.BLACK;
		
		// A highlight swaps the shadow to the selection colour at full opacity and widens it from
		// 8 to 10.
		if (highlighted) {
			shColor = FenlevioColors.SELECTION_COLOR;
			cf = 1f;
			size = 10;
		}
		
		
		
		// When pressed, the graphics moves right by size/4 before both draws, and a narrow shadow
		// of size/3 is drawn under the face at the same origin. Otherwise the shadow is drawn
		// offset by -size on both axes and the face is then lifted by size/2.
		if (pressed) {
			g.translate(size/4, 0);
			g.drawImage(new ShadowRenderer(size/3, cf, shColor).createShadow(img), 0, 0, null);
			
			
		} else {
			g.drawImage(new ShadowRenderer(size, cf, shColor).createShadow(img), -size, -size, null);
			g.translate(0, -size/2);
		}
		
		 g.drawImage(img, 0, 0, null);
	}
	
	/**
	 * Adds the correction to each RGB channel and clamps it to 0–255; alpha is dropped, so the
	 * result is opaque. For example, (0,176,189) with -100 gives (0,76,89).
	 */
	private static Color changeBrightness(Color color, int correction) {
		  int red = color.getRed() + correction;
		  int green = color.getGreen() + correction;
		  int blue = color.getBlue() + correction;

		  if (red < 0) red = 0;
		  if (red > 255) red = 255;

		  if (green < 0) green = 0;
		  if (green > 255) green = 255;

		  if (blue < 0) blue = 0;
		  if (blue > 255) blue = 255;

		  return new Color(red, green, blue);

		}
	
	private static void paintBackground(Graphics2D g2, 
			int width, int height, 
			boolean enabled, boolean pressed, boolean highlighted) {
		
		Color fillColor;
		if (enabled) {
			fillColor = basicColor;
		} else {
			fillColor = basicColorDisabled;
		}
		
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	            RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Integer division happens before widening, so a height of 41 gives ov 20. r2 works out to
		// ov²+width² over 2·ov, a circle whose top touches y=0. For width 100 and height 40: ov
		// 20, d≈101.98, angle≈0.392, r2=260.
		double ov = height/2;
		double oh = width;
		
		double d = Math.hypot(ov, oh);
		
		double angle = 2*ov/d;
		
		float r2 = (float) (d / angle);
		
		float r1 = r2;
		
		// Keeping r1 at least the height keeps r1-height non-negative, so both fractions stay
		// within 0–1.
		if (r1 < height ) r1 = height;
		
		float ratioRaiseStart = 0.1f;
		float ratioFallStart = 0.8f;
		// Continuing the 100×40 case: f1=224/260≈0.862 and f2=252/260≈0.969. At the centre column,
		// the colour is fillColor below y=36 and brighter above y=8.
		float f1 = (r1-height + ratioRaiseStart*height)/r1;
		float f2 = (r1-height + ratioFallStart*height)/r1;
		
	    RadialGradientPaint radialPaint = new RadialGradientPaint(width/2f, r1, r1, new float[]{f1, f2},
	            new Color[]{fillColor, fillColor.brighter()},
	            MultipleGradientPaint.CycleMethod.NO_CYCLE);
	    
	    g2.setPaint(radialPaint);
		
	    // An arc equal to the height makes both ends semicircular.
	    g2.fillRoundRect(border, border, width-border*2, height-border*2, height, height);

	    // The pressed overlay is a flat fill over the gradient. pressedColor equals basicColor, so
	    // an enabled pressed button shows no gradient.
	    if (pressed) {
	    	
	    	if (enabled) {
	    		g2.setColor(pressedColor);
	    	} else {
	    		g2.setColor(pressedColorDisabled);
	    	}
	    	
	    	g2.fillRoundRect(border, border, width-border*2, height-border*2, height, height);
	    	
	    }
	    
	    
	    // The 4-pixel stroke is set on the caller's Graphics and stays set after this returns.
	    if (highlighted) {
	    	g2.setColor(FenlevioColors.SELECTION_COLOR);
	    	g2.setStroke(new BasicStroke(4f));
	    	g2.drawRoundRect(border, border, width-border*2, height-border*2, height, height);
	    }

	    
	}
	
	/**
	 * The JTextPane is never added to a container; it only lays out and paints the title. It is
	 * wrapped to width-20 so its preferred height can centre the text vertically.
	 */
	private static void drawText(Graphics graphics, int width, int height, boolean enabled, String text) {
		Graphics2D g = (Graphics2D) graphics.create();
		
		JTextPane jTextPane = new JTextPane();
        jTextPane.setAlignmentX(0.5f);
        jTextPane.setAlignmentY(0.5f);
        
        
        HTMLEditorKit editorKit = new MyEditorKit();
        HTMLDocument htmlDoc = new HTMLDocument();
        
        
        jTextPane.setEditorKit(editorKit);
        jTextPane.setDocument(htmlDoc);
        
        
        
        
        try {
			// The text is parsed as an HTML fragment into the empty document; on a failure the
			// stack trace is printed and painting goes on with whatever was inserted.
			editorKit.insertHTML(htmlDoc, htmlDoc.getLength(), text, 0, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
          
          
        jTextPane.setOpaque(true);
        // The background colour has zero alpha, so the opaque pane's fill leaves the button face
        // visible.
        jTextPane.setBackground(new Color(0, 0, 0, 0));
        jTextPane.setBorder(null);
        
        
        StyledDocument doc = jTextPane.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        // Centring is applied after insertion because it covers only the text already in the
        // document.
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
		
        if (enabled) {
			jTextPane.setForeground(textColor); 
		} else {
			jTextPane.setForeground(textColorDisabled); 
		}
		jTextPane.setFont(FenlevioFonts.FENLEVIO_BUTTON_FONT);
		
	      
        int border = 10;
		// The size must be set before getPreferredSize so the view wraps at this width.
		// Short.MAX_VALUE leaves the height unconstrained.
		jTextPane.setSize(width-2*border, Short.MAX_VALUE);
		int h = (int) jTextPane.getPreferredSize().getHeight();
		Graphics2D gx = (Graphics2D) g.create();
		// For a button 60 high with text 20 high, the offset is 20. Text taller than the button
		// gives a negative offset and spills above the top.
		gx.translate(border, (height-h)/2);
		jTextPane.paint(gx);
		gx.dispose();
		g.dispose();

		
	}
	
}

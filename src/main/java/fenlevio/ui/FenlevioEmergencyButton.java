package fenlevio.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;

import resources.FenlevioFonts;

import fenlevio.Fenlevio;

/**
 * A JButton painted through FenlevioButtonPainter with an empty title. Its own text is drawn by
 * a JLabel, followed by a round red icon with a cross at the right edge.
 */
public class FenlevioEmergencyButton extends JButton implements SinButton {
	
	private static Color basicColor = new Color(135, 164, 167);
	private static Color basicColorDisabled = Color.GRAY;

	
	private static Color pressedColor = Color.RED.darker().darker().darker();
	private static Color pressedColorDisabled = basicColorDisabled.darker().darker();
	
	private static Color borderColor = new Color(135, 164, 167).darker().darker();
	
	private static Color textColor = new Color(16, 168, 194).darker();
	private static Color textColorDisabled = basicColorDisabled.darker();
	
	private boolean highlighted = false;
	@Override
	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	
	private boolean pressed = false;
	
	public FenlevioEmergencyButton(String text) {
		super(text);
		setOpaque(false);
		setFocusable(false);
	}

	public FenlevioEmergencyButton() {
		setOpaque(false);
		setFocusable(false);
	}
	
	@Override
	public void paint(Graphics g) {
		
		FenlevioButtonPainter.paintFenlevioButton(g, getWidth(), getHeight(), isEnabled(), pressed, isHighlighted(), "");
		
		Graphics2D g2 = (Graphics2D) g;
		
		JLabel jl = new JLabel(getText(), JLabel.CENTER);
		
		jl.setForeground(basicColor.darker().darker().darker());
		// Sets the static textColor shared by all emergency buttons; nothing here sets it back.
		if (Fenlevio.serial) {
			textColor = Color.WHITE;
		}
		
		
		if (isEnabled()) {
			jl.setForeground(textColor); 
		} else {
			jl.setForeground(textColorDisabled); 
		}
		
		jl.setFont(FenlevioFonts.FENLEVIO_BUTTON_FONT);
		// The label is centred in the width less 50 px, which keeps the text away from the icon.
		jl.setBounds(new Rectangle(getWidth()-50, getHeight()));
		
		jl.paint(g2);
		
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	            RenderingHints.VALUE_ANTIALIAS_ON);
		
		Color centerColor = Color.RED;
		Color outerColor = new Color(0xFF, 0x80, 0x80);
		
		
		
		// b2 is 12, so on a 200×60 button the icon's origin is (138, 5).
		int w = 50;
		int h = 50;
		int b2 = w/4;
		
		// round icon at the right edge, vertically centred
		g2.translate(this.getWidth() - w - b2, (this.getHeight()-h)/2);
		
		
		float[] f = new float[]{
		         0f, 0.8f
		};

		Color[] colors = new Color[]{
		        outerColor, centerColor
		};
		
		// Centre (25,5) and radius 35: light pink at the top, full red from 80 % of the radius
		// outward.
		g2.setPaint(new RadialGradientPaint(w/2, h/10, h/2 + h/5, f, colors,
                MultipleGradientPaint.CycleMethod.NO_CYCLE));
		
		
		g2.fillOval(0, 0, w, h);
		
		g2.setPaint(centerColor.darker().darker().darker());
        
        // The cross is stroked in the colour set last: white, or one step darker while pressed.
        if (pressed) {
        	g2.setPaint(
        			createRadialPaint(Color.WHITE.darker().darker(), 
        			Color.WHITE.darker().darker().darker().darker().darker())
        		);
        	g2.setColor(Color.WHITE.darker());
        } else {
        	g2.setPaint(
        			createRadialPaint(Color.WHITE, 
            		Color.WHITE.darker().darker().darker())
            	);
        	g2.setColor(Color.WHITE);
        }
		
        
        
        
		// For 50×50, cl and sl are 15 and il and hl are 1. The 10-px stroke merges these thin
		// outlines into a solid cross.
		float crestRattio = 0.3f;
		float crestiLength = 0.1f;
		
		int cl = (int)(w*crestRattio);
		int sl = (int)(h*crestRattio);
		
		g2.setStroke(new BasicStroke(10));
		
		int il = (int)(cl * crestiLength);
		int hl = (int)(sl * crestiLength);
		
		// cross outline: left arm, right arm, top arm, bottom arm
		g2.drawLine(w/2-il, h/2-hl, w/2-cl, h/2-hl);
		g2.drawLine(w/2-il, h/2+hl, w/2-cl, h/2+hl);
		g2.drawLine(w/2-cl, h/2+hl, w/2-cl, h/2-hl);
		
		g2.drawLine(w/2+il, h/2-hl, w/2+cl, h/2-hl);
		g2.drawLine(w/2+il, h/2+hl, w/2+cl, h/2+hl);
		g2.drawLine(w/2+cl, h/2+hl, w/2+cl, h/2-hl);
		
		g2.drawLine(w/2-il, h/2-hl, w/2-il, h/2-sl);
		g2.drawLine(w/2-il, h/2-sl, w/2+il, h/2-sl);
		g2.drawLine(w/2+il, h/2-sl, w/2+il, h/2-hl);

		g2.drawLine(w/2-il, h/2+hl, w/2-il, h/2+sl);
		g2.drawLine(w/2-il, h/2+sl, w/2+il, h/2+sl);
		g2.drawLine(w/2+il, h/2+sl, w/2+il, h/2+hl);
		
	}
	
	
	/**
	 * Same circle geometry as the painter's classic background, taken over the whole button.
	 */
	private RadialGradientPaint createRadialPaint(Color sourceColor, Color gradientColor){
		int h = getHeight();
        int w = getWidth();

        //the distance on the vertical centre line from top to centre (to get correct colour intensity in the middle)
        double ov = h/2;
        //the distance from centre horizontally to the right (assume wide buttons)
        double oh = w;
        //hypotenuse
        double d = Math.hypot(ov, oh);
        //the angle between the arc
        double angle = 2*ov/d;
        //thus the end circle radius at the end..
        float r2 = (float) (d / angle);
        float r1 = r2;
        
        if (r1 < h) r1 = h;
        
        //to get where colour has fallen off to 0
        float ratioStart = 0.8f;
        float ratioEnd = 0.1f;
        //ratio is the % of radius starting from centre (0.1 = 10%) now scale to spread to max radius
        float f1 = (r1-h + ratioEnd*h)/r1;
        float f2 = (r1-h + ratioStart*h)/r1;
        
        // A RadialGradientPaint is used here, from centre (w/2), circle radius of r1
		return new RadialGradientPaint(w/2f, r1, r1, 
				new float[]{f1,f2},//array showing ends of gradient radius
		        new Color[]{gradientColor, sourceColor},//list of colours in the same order as previous array
		        MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}
	
	
	@Override
    protected void processMouseEvent(MouseEvent e) {
		// The flag follows the raw press and release and is set before super, so anything the
		// event triggers already sees it. A release outside the button also clears it.
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			pressed = true;
		}
		
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			pressed = false;
		}
		
		super.processMouseEvent(e); 

	}
	
}

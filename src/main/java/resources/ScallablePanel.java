package resources;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Lays out and paints at the design size preferredWidth x preferredHeight into an offscreen image,
 * then draws that image scaled to fit the panel.
 */
public class ScallablePanel extends JPanel {

    private float scale = 1;
    private int xOffset = 0;
    private int yOffset = 0;
    private boolean scaleOff = false;
    protected int preferredWidth = 1170;
    protected int preferredHeight = 700;
    private BufferedImage paintToOffscreen = null;

    public ScallablePanel() {
    	// When scaleOff is set, neither the event-queue hook nor the resize listener is installed.
    	if(scaleOff) return;
    	
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // maps mouse coordinates on the frame back into the unscaled panel space
                EventQueue eq = new EventQueue() {
                    // This reverses the offset and scale applied in paintBuffer. With scale 0.5, a
                    // click at panel x 300 becomes x 600 in design space. Only clicks inside this
                    // panel, in its own frame, are rewritten.
                    protected void dispatchEvent(AWTEvent e) {
                        Point p = null;
                        if ((e instanceof MouseEvent) && (e.getSource() instanceof JFrame)
                                && e.getSource() == SwingUtilities.getWindowAncestor(ScallablePanel.this)) {
                            p = SwingUtilities.convertPoint((JFrame) e.getSource(), ((MouseEvent) e).getPoint(), ScallablePanel.this);
                        }
                        if (p != null && ScallablePanel.this.contains(p)) {
                            MouseEvent me = (MouseEvent) e;
                            JFrame srcFrame = (JFrame) e.getSource();
                            int x = (int) p.getX() - xOffset;
                            int y = (int) p.getY() - yOffset;
                            x = (int) (x / scale);
                            y = (int) (y / scale);
                            Point translated = SwingUtilities.convertPoint(ScallablePanel.this, x, y, srcFrame);
                            me.translatePoint((int) (translated.getX() - me.getX()), (int) (translated.getY() - me.getY()));
                        }
                        super.dispatchEvent(e);
                    }
                };
                // The pushed queue handles events for the whole application, but it only rewrites
                // mouse events whose source is a JFrame.
                Toolkit.getDefaultToolkit().getSystemEventQueue().push(eq);
            }
        });
        this.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent componentEvent) {
                super.componentResized(componentEvent);
                // Keeping the smaller ratio preserves the aspect ratio. For a 585x700 panel, the
                // ratios are 0.5 and 1.0, so scale is 0.5.
                float newScaleX = (float) getWidth() / preferredWidth;
                float newScaleY = (float) getHeight() / preferredHeight;
                scale = Math.min(newScaleX, newScaleY);
                System.out.println(scale+" : "+componentEvent);
                repaint();
            }
        });
    }

    protected void paintBorder(Graphics g) {
        super.paintBorder(g);
    }

    /**
     * Immediate paint requests become deferred repaints, so every paint goes through the offscreen
     * buffer.
     */
    public void paintImmediately(int x, int y, int w, int h) {
        repaint();
    }

    public void paintImmediately(Rectangle r) {
        paintImmediately(r.x, r.y, r.width, r.height);
    }

    protected void paintChildren(Graphics g) {
    	if(scaleOff){
    		super.paintChildren(g);
    		return;
    	}
        // Children paint into the offscreen buffer, not onto the screen graphics.
        super.paintChildren(offscreen().getGraphics().create());
    }

    protected void paintComponent(Graphics g) {
    	if(scaleOff){
    		super.paintComponent(g);
    		return;
    	}
        super.paintComponent(offscreen().getGraphics().create());
    }

    public void paintAll(Graphics g) {
    	if(scaleOff){
    		super.paintAll(g);
    		return;
    	}
        super.paintAll(offscreen().getGraphics().create());
    }

    public void paintComponents(Graphics g) {
    	if(scaleOff){
    		super.paintComponents(g);
    		return;
    	}
        super.paintComponents(offscreen().getGraphics().create());
    }

    public Graphics getGraphics() {
    	if(scaleOff){
    		return super.getGraphics();
    	}
        Graphics2D g2 = (Graphics2D) offscreen().getGraphics().create();
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Callers draw into the buffer. The screen copy is refreshed later on the event thread
        // with the panel's own graphics.
        scheduleRepaintFromBuffer(super.getGraphics());
        return g2;
    }
    
    private void scheduleRepaintFromBuffer(final Graphics gr){        
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A panel that is not displayable has no screen graphics.
                if (gr != null) {
                    paintBuffer(gr);
                    gr.dispose();
                }
            }
        });
    }

    public void paint(Graphics gr) {
    	if(scaleOff){
    		super.paint(gr);
    		return;
    	}
        super.paint(offscreen().getGraphics().create());
        paintBuffer(gr);
        
    }

    private BufferedImage offscreen() {
        if (paintToOffscreen == null) {
            // The buffer is created once, at the design size, by the first paint or getGraphics.
            paintToOffscreen = new BufferedImage(preferredWidth, preferredHeight, BufferedImage.TYPE_INT_RGB);
        }
        return paintToOffscreen;
    }

    private void paintBuffer(Graphics gr){
    	System.out.println(gr.getFont().getName());
    	// The buffer is only drawn onto graphics whose font name contains "sansserif", in any case.
    	// For any other graphics, nothing is drawn.
    	if(!gr.getFont().getName().toLowerCase().contains("sansserif")){
    		return;
    	}
        Graphics2D g2 = (Graphics2D) gr;
        // The transform is kept, so the image lands at the panel's place and the device scale
        // applies.
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // For example, scale 0.5 gives 585x350.
        int scaledWidth = (int) (preferredWidth * scale);
        int scaledHeight = (int) (preferredHeight * scale);

        g2.drawImage(paintToOffscreen, 0, 0, scaledWidth, scaledHeight, null);
    }
}

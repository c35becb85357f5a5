/*
 * Draws a bar for the free space of the file store holding the directory named by the
 * mainDirectory system property, with a rounded gigabyte caption beneath it. A Swing timer started
 * in the constructor calls actionPerformed every second. That only requests a repaint, so paint
 * queries the store again each time.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.Timer;

import resources.FenlevioFonts;

import fenlevio.Fenlevio;

public class FreeSpaceOnDiskPanel extends JPanel implements ActionListener {   
    public FreeSpaceOnDiskPanel() {
        super();
        setOpaque(false);
        new Timer(1000, this).start();
    }
    
    @Override
    public void paint(Graphics g) {
    	try {
			String dir = System.getProperty("mainDirectory");
	    	// Without the property, nothing is drawn.
	    	if (dir == null) return;
	        FileStore fileStore = Files.getFileStore(Paths.get(dir));
	        
	        Graphics2D g2d = (Graphics2D) g;
	        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        int fullLen = getWidth();
        
			long total = fileStore.getTotalSpace();
			long free = fileStore.getUsableSpace();
			// The bar length is the free share of the panel width, computed in long arithmetic
			// before narrowing. A 200 px panel with 50 of 200 GB free gives a 50 px bar.
			int freeLen = (int)(fullLen * free / total );
			
	        g2d.setFont(FenlevioFonts.FREE_DISK_SPACE_FONT);
	        FontMetrics fontMetrics = g2d.getFontMetrics();
	        
	        int freeSpaceTxtHeight = fontMetrics.getHeight();
	        
	        g2d.setColor(Color.DARK_GRAY);
	        g2d.fillRect(0, 0, getWidth(), getHeight() - freeSpaceTxtHeight);
	        
	        float freeSpaceGigaBytes = Float.valueOf(free) / (1024*1024*1024);
	        Color colorStart, colorEnd;
	        // Below 30 GiB free the bar turns red, otherwise green.
	        if( freeSpaceGigaBytes  < 30){
	        	colorStart = Color.RED;    
	        	colorEnd = new Color(255,64,64);
	        } else {
	        	colorStart = new Color(0,150,0);
	        	colorEnd = Color.GREEN;        	
	        }
	        float[] fractions = {0.f,0.8f};
	        Color[] colors = {colorEnd,colorStart};
	        // The gradient runs from the bar's left end toward the right edge and reaches
	        // colorStart at 80% of that length.
	        g2d.setPaint(new LinearGradientPaint(getWidth()-freeLen, 0, getWidth() , 0, fractions, colors));	                
	        g2d.fillRect(getWidth()-freeLen, 0, getWidth(), getHeight() - freeSpaceTxtHeight);

	        g2d.setColor(Color.BLACK);
	        
	        BigDecimal roundedFreeSpaceGigaBytes = new BigDecimal(freeSpaceGigaBytes).setScale(0, RoundingMode.HALF_UP);

	        g2d.drawString(Fenlevio.BUNDLE.getString("FreeSpaceOnDiskPanel.freeSpaceText").replace("{freeSpaceOnDisk}", roundedFreeSpaceGigaBytes.toString()), 0, getHeight() - fontMetrics.getDescent() );
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		repaint();
	}


    

}

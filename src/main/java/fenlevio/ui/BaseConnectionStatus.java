/*
 * Draws a status block that depends on the Fenlevio.serial flag. In that mode a daemon thread
 * repaints every half second so the clock stays current. Otherwise paint draws a gradient lamp
 * whose color and label follow the webcamFound and webcamGone callbacks. setBatteryLevelStatus
 * only stores text, which appears at the next repaint.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JPanel;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.CameraAvailabilityListener;
import fenlevio.Fenlevio;

/**
 * When Fenlevio.serial is set, this shows the time, date and battery text. Otherwise it shows a
 * camera-detected lamp with a label.
 */
public class BaseConnectionStatus extends JPanel implements CameraAvailabilityListener{

	private boolean detected = false;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
	private String batteryLevelText = ""; 
	
	
	
	public BaseConnectionStatus (){
		setOpaque(false);
		// The repaint thread is started only if the flag is set when the panel is built.
		if (Fenlevio.serial){
			new Thread(){
				{
					setDaemon(true);
				}
				
				public void run() {
					while (true){
						try {
							// An interruption is only printed and the loop keeps going, and as a
							// daemon the thread does not keep the JVM alive.
							sleep (500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						BaseConnectionStatus.this.repaint();
					}
				}
			}.start();
		}
	}

	@Override
	public void paint(Graphics g1) {

		Graphics2D g = (Graphics2D) g1;

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		if (Fenlevio.serial){
			// The slash in the pattern puts the date in split[0] and the time in split[1]. The
			// time goes on the top row, then the date, then the battery text.
			String[] split = sdf.format(new Date()).split("/");
			
	     g.setColor(FenlevioColors.borderColor);
	     g.setFont(FenlevioFonts.BASE_CONNECTION_STATUS_FONT);
	     g.drawString(split[1], 55, 23);
	     g.drawString(split[0], 55, 46);
	     g.drawString(batteryLevelText, 55, 69);
		} else{
			drawConnectionStatus(g);
		}
	}

	private void drawConnectionStatus(Graphics2D g) {
		g.translate(1, 1);

		Color c1;
		Color c2;
		if (detected) {
			c1 = new Color(0, 150, 0);
			c2 = Color.GREEN;
		} else {
			c1 = Color.RED;
			c2 = new Color(255, 128, 128);
		}

		float[] dist = { 0.0f, .8f };
		Color[] colors = { c2, c1 };

		// The light color sits at (25,5) and shades to the dark color at 80% of the 35-pixel
		// radius, which puts the highlight near the top of the 50-pixel lamp.
		g.setPaint(new RadialGradientPaint(25, 5, 35, dist, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE));
		g.fillOval(0, 0, 50, 50);
		g.setPaint(c1.darker().darker().darker());

		g.setColor(Color.DARK_GRAY);
		g.setFont(FenlevioFonts.BASE_CONNECTION_STATUS_FONT);

		if (detected) {
			g.drawString(Fenlevio.BUNDLE.getString("BaseConnectionStatus.connected"),
					55, 33);
		} else {
			g.drawString(Fenlevio.BUNDLE.getString("BaseConnectionStatus.disconnected"),
					55, 33);
		}
	}

	//Implementacion de CameraAvailabilityListener
	@Override
	public void webcamFound() {
		detected = true;
		repaint();
	}

	@Override
	public void webcamGone() {
		detected = false;
		repaint();
	}

	public void setBatteryLevelStatus(byte b) {
		int min = 100;
		// Masking turns the signed byte into 0..255. Raw 100..255 maps linearly to 0..100 with
		// truncation, so raw 177 gives 7700/155 = 49%.
		int rawLevel = b & 0xFF;
		int percent = (rawLevel - min)*100/(255 - min);
		batteryLevelText = "Bateria: " + percent + "%";
	}
	
}

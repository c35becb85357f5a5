/*
 * Keeps the current picture adjustments and applies them to each camera frame. processImage runs
 * colour filtering, then the logo overlay, then clip-and-scale, then the overlay for the selected
 * examination type, mirroring the frame first for nasopharynx. The adjust setters store their
 * value and notify registered listeners only on change. getCurrentImageDataProcessing and
 * setCurrentImageDataProcessing snapshot and restore colour, clip and strobe settings, but not the
 * logo.
 */
package fenlevio.tools;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.CameraFrameProvider;
import fenlevio.domain.Examination;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.patient.DataManager;
import fenlevio.tools.imageprocessing.UnsharpFilter;
import fenlevio.ui.ImageAdjustmentListener;
import fenlevio.ui.ProportionalRectangle;

@Component
public class ImageEditor {
	
	/**
	 * One processor per editor, because ImageProcessor keeps its calibration buffer between
	 * frames.
	 */
	private ImageProcessor imageProcessor = new ImageProcessor();
	
	private HashSet<ImageAdjustmentListener> listeners = new HashSet<ImageAdjustmentListener>();
	
	private int colorsLevel,contrastLevel,brightnessLevel;

	UnsharpFilter unsharpFilter = new UnsharpFilter(5,0.5f,1);

	private boolean stroboFiltering;

	private ProportionalRectangle clipRect;

	private BufferedImage logoImg;

	private ProportionalRectangle logoRect;

	private float logoAlpha = 1f;

	@Autowired
	DataManager dataManager;
	    
    /**
     * The filter changes a TYPE_INT_RGB frame in place and the logo is drawn straight onto it, so
     * the caller's image is altered; clipping and mirroring return new images.
     */
    public BufferedImage processImage(BufferedImage src){
    	src = doContrastBrightnessSaturationStroboFiltering(src);
    	drawLogo(src);
    	src = clipRect(src);
		// Without a selected examination or its type no overlay is drawn; dataManager is read on
		// every frame, so it must be injected first.
		Examination selectedExamination = dataManager.getSelectedExamination();
		if(selectedExamination!=null&&selectedExamination.getExaminationType()!=null)
			switch(selectedExamination.getExaminationType()){
				case LARYNX:{
					CameraFrameProvider.drawLarynx(src);
					break;
				}
				case NASOPHARYNX:{
					// mirror the image horizontally
					BufferedImage src2 = new BufferedImage(src.getWidth(),src.getHeight(),src.getType());
					// Source x runs from the width back to 0, so drawImage flips the frame
					// horizontally while keeping its size.
					src2.getGraphics().drawImage(src,0 ,0 ,src.getWidth(), src.getHeight(),src.getWidth(), 0, 0, src.getHeight(), null);
					src = src2;
					CameraFrameProvider.drawNasopharynx(src);
					break;
				}
			}
    	
    	return src;
    }

	/**
	 * Crops the clip area and scales it back up to the full frame, so output size never changes.
	 * For example, a 640x480 frame with a 320x240 area at (160,120) shows that central quarter
	 * enlarged twice.
	 */
	private BufferedImage clipRect(BufferedImage src) {
		if(clipRect!=null){
			BufferedImage target = new BufferedImage(src.getWidth(),src.getHeight(),src.getType());
			Rectangle clipArea = clipRect.calcForSize(src.getWidth(),src.getHeight());
			Graphics2D g = target.createGraphics();
			g.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
			g.drawImage(src,0,0,target.getWidth(), target.getHeight(), clipArea.x, clipArea.y, clipArea.x+clipArea.width, clipArea.y+clipArea.height, null);
			g.dispose();
			src = target;
		}
		return src;
	}

	/**
	 * Draws the logo scaled into its rectangle. SrcAtop paints only where the frame already has
	 * alpha, which on an opaque frame is everywhere, and derive(logoAlpha) blends the logo at that
	 * opacity.
	 */
	private void drawLogo(BufferedImage src) {
		if(logoImg!=null&&logoRect!=null){
			Rectangle logoWRect = logoRect.calcForSize(src.getWidth(),src.getHeight());
			Graphics2D g = src.createGraphics();
			g.setComposite(AlphaComposite.SrcAtop.derive(logoAlpha));
			g.drawImage(logoImg,logoWRect.x,logoWRect.y,logoWRect.width,logoWRect.height,null);
			g.dispose();
		}
	}

	public void adjustContrastLevel(int contrastLevel) {
		if(this.contrastLevel==contrastLevel)
			return;
		this.contrastLevel = contrastLevel;
		notifyImagePropertiesAdjusted();
	}

	public int getContrastLevel(){
		return contrastLevel;
	}
    
    private BufferedImage doContrastBrightnessSaturationStroboFiltering(BufferedImage src){
        return imageProcessor.filterImage(src,colorsLevel,brightnessLevel,contrastLevel,stroboFiltering);
    }
    
    private void notifyImagePropertiesAdjusted(){
    	for(ImageAdjustmentListener l : listeners){
    		l.imageAdjusted();
    	}
    }
    
    /**
     * Listeners live in a HashSet, so adding one twice has no effect and the notification order is
     * not defined.
     */
    public void addAdjustmentListener(ImageAdjustmentListener l){
    	if(l == null)
    		throw new NullPointerException("Listener can't be null");
    	listeners.add(l);
    }
    
    //--- accesors

	public void adjustColorsLevel(int colorsLevel) {
		if(this.colorsLevel==colorsLevel)
			return;
		this.colorsLevel = colorsLevel;
		notifyImagePropertiesAdjusted();
	}
	
	public int getColorsLevel(){
		return colorsLevel;
	}

	public void adjustBrightnessLevel(int brightnessLevel) {
		if(this.brightnessLevel==brightnessLevel)
			return;
		this.brightnessLevel = brightnessLevel;
		notifyImagePropertiesAdjusted();
	}
	
	public int getBrightnessLevel(){
		return brightnessLevel;
		
	}

	public void setStroboFilteringOn(boolean sf) {
		if(stroboFiltering == sf)
			return;
		stroboFiltering = sf;
		notifyImagePropertiesAdjusted();
	}

	/**
	 * A null request means the default rectangle. After the first call the stored clip is never
	 * null, so clipRect always crops from then on. If the request equals the current clip, nothing
	 * is stored or notified.
	 */
	public void adjustClip(ProportionalRectangle clipRect) {
		if(clipRect==null)
			clipRect = new ProportionalRectangle();
		if(this.clipRect == null)
			this.clipRect = new ProportionalRectangle();
		if(this.clipRect.isIdenticalTo(clipRect))
			return;
		this.clipRect = clipRect;
		notifyImagePropertiesAdjusted();
	}

	/**
	 * Unlike the adjust methods, the logo setters notify even when nothing changed.
	 */
	public void setLogo(BufferedImage logoImg, ProportionalRectangle logoRect) {
		this.logoImg = logoImg;
		this.logoRect = logoRect;
		notifyImagePropertiesAdjusted();
	}

	public float getLogoAlpha() {
		return logoAlpha;
	}

	public void setLogoAlpha(float logoAlpha) {
		this.logoAlpha = logoAlpha;
		notifyImagePropertiesAdjusted();
	}

	public ImageDataProcessing getCurrentImageDataProcessing() {
		ImageDataProcessing processing = new ImageDataProcessing();
		processing.setBrightness(brightnessLevel);
		processing.setContrast(contrastLevel);
		processing.setSaturation(colorsLevel);
		processing.setClipRect(clipRect);
		processing.setStroboFiltering(stroboFiltering);
		return processing;
	}

	/**
	 * All fields are restored before a single notification, so listeners never see a half-applied
	 * state.
	 */
	public void setCurrentImageDataProcessing(ImageDataProcessing processing) {
		brightnessLevel = processing.getBrightness();
		contrastLevel = processing.getContrast();
		colorsLevel = processing.getSaturation();
		clipRect = processing.loadClipRect();
		stroboFiltering = processing.isStroboFiltering();
		notifyImagePropertiesAdjusted();
	}

}

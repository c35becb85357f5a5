/*
 * Lays out four children found by type: a frame display strip across the bottom 20% of the height,
 * and above it a placeholder on the left third, a preview display on the right third, and the film
 * reel panel filling the space between them. Children are located by runtime type on each pass,
 * and a later child of the same kind replaces an earlier one.
 */
package fenlevio.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.LinkedList;

import javax.swing.JPanel;

public class EditPageLayout implements LayoutManager {

	LinkedList<Component> components = new LinkedList<Component>();
	
	@Override
	public void addLayoutComponent(String name, Component comp) {
		components.add(comp);		
		
		System.out.println(name);
	}

	@Override
	public void layoutContainer(Container parent) {
		
		Component[] children = parent.getComponents();	

		if (children.length == 0)
			return;
		
		int width = parent.getWidth();
		int height = parent.getHeight();
		
		// For example, a height of 600 gives previewY 120.
		int previewY = height * 20 / 100;
		
		JPanel filmReelPanel = null;
		AspectRatioPanel previewPanelPlaceHolder = null;
		PreviewDisplay previewPanel = null;
		MovieFramesPreview frameDisplay = null;
		
		for (Component c : children){
			if (c instanceof JPanel && !(c instanceof AspectRatioPanel)) 
				filmReelPanel =(JPanel) c; 
			
			// The single & evaluates both sides, but with plain boolean operands the result equals
			// &&.
			if (c instanceof AspectRatioPanel & !(c instanceof PreviewDisplay))
				previewPanelPlaceHolder = (AspectRatioPanel) c;
			
			if (c instanceof PreviewDisplay)
				previewPanel = (PreviewDisplay) c;
			if (c instanceof MovieFramesPreview)
				frameDisplay = (MovieFramesPreview) c;
		}
				
		int padding = 0;
		// With width 900 and height 600, the frame display gets (0,480) and the size 900x120.
		frameDisplay.setBounds(0+padding, height-previewY+padding, width-padding, previewY-padding);
		// In the same example, the placeholder and the preview each get 300x480, and the preview
		// is then moved to x=600.
		previewPanelPlaceHolder.setBounds(0+padding, 0+padding, width/3-2*padding, height-previewY-padding);
		previewPanel.setBounds(0+padding, 0+padding, width/3-2*padding, height-previewY-padding);		
		previewPanel.setLocation(width - previewPanel.getWidth(), 0);


		// In the same example, the film reel starts at x=300 with width 900-300-300=300 and height
		// 480.
		Rectangle filmReelPanelRect = new Rectangle(
											previewPanelPlaceHolder.getWidth(), 
											0, 
											width-previewPanelPlaceHolder.getWidth() - previewPanel.getWidth(), 
											height-previewY);
		
		filmReelPanel.setBounds(filmReelPanelRect);
		filmReelPanel.setSize((int)filmReelPanelRect.getSize().getWidth(), (int)filmReelPanelRect.getSize().getHeight());
		filmReelPanel.setPreferredSize(filmReelPanelRect.getSize());
		filmReelPanel.setMaximumSize(filmReelPanelRect.getSize());


		int filmReelRightBorder = (int) (filmReelPanel.getBounds().getX() + filmReelPanel.getWidth());
		

		// Each child is validated so its own layout picks up the new size.
		for (Component c : children){
			c.validate();
		}					
		
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		// The minimum and preferred sizes are fixed and do not depend on the parent or its
		// children.
		return new Dimension(500, 500);
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		
	}
			
}

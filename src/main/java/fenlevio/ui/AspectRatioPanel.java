/*
 * Each resize path ends in the int setBounds or setSize, which fit the box with calcDimensions,
 * tie the min, preferred and max sizes to the requested height, apply the fitted size and then
 * fire the event.
 */
package fenlevio.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Shrinks any size it is given to the largest box with the widthRatio:heightRatio shape that fits
 * inside it, and announces the result as the "arsize" property.
 */
public class AspectRatioPanel extends JPanel{
	private int widthRatio;
	private int heightRatio;

	public AspectRatioPanel(int widthRatio,int heightRatio){
		super();
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
	}

	public AspectRatioPanel() {
		// With no ratio given, the shape is 7 wide by 11 high.
		this.widthRatio=7;
		this.heightRatio=11;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		Dimension dimension = calcDimensions(width, height);
		setPrefferedSize(height);
		super.setBounds(x, y, dimension.width, dimension.height);
		// The old value is null, so the change fires on every call, even when the size is
		// unchanged.
		firePropertyChange("arsize", null, new Dimension(dimension.width, dimension.height));
	}


	/**
	 * These sizes come from the requested height, not the fitted one, and integer division
	 * truncates. Height 1000 at 7:11 gives width 636, and a minimum height of 0 lets layouts
	 * shrink the panel vertically.
	 */
	private void setPrefferedSize(int height) {
		setMinimumSize(new Dimension(height*widthRatio/heightRatio, 0));
		setPreferredSize(new Dimension(height*widthRatio/heightRatio, height));
		setMaximumSize(new Dimension(height*widthRatio/heightRatio, height));
	}

	@Override
	public void setBounds(Rectangle rectangle){
		// Going through the int overload keeps the fitting and the event on this path too.
		setBounds(rectangle.x,rectangle.y,rectangle.width,rectangle.height);
	}

	@Override
	public void setSize(Dimension dimension) {
		setSize(dimension.width, dimension.height);
	}

	@Override
	public void setSize(int width, int height) {
		Dimension dimension = calcDimensions(width, height);
		setPrefferedSize(height);
		super.setSize(dimension.width, dimension.height);
		firePropertyChange("arsize", null, new Dimension(dimension.width, dimension.height));
	}

	private Dimension calcDimensions(int width, int height) {
		int heightForGivenWidth = width*heightRatio/widthRatio;
		int widthForGivenHeight = height*widthRatio/heightRatio;
		// Keeps the full width when the matching height fits, and otherwise the full height. For
		// 700x1000 at 7:11, 700*11/7 = 1100 exceeds 1000, so the result is 1000*7/11 = 636 by
		// 1000.
		if (heightForGivenWidth<=height){
			return new Dimension(width, heightForGivenWidth);
		} else{
			return new Dimension(widthForGivenHeight, height);
		}
	}
}

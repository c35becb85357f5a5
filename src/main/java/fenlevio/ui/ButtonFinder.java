/*
 * Moves a highlight from the first button in a list to the nearest other button lying in one
 * direction. Each of the four static instances supplies only doesApply, a test that the
 * candidate's center lies in a 90-degree cone around its direction. highlightButton measures
 * centers in window coordinates, keeps the closest match and moves the highlight to it, and the
 * public static methods just pick the instance.
 */
package fenlevio.ui;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

public abstract class ButtonFinder {
	static ButtonFinder upButtonFinder = new ButtonFinder() {
		public boolean doesApply(Point origin, Point candidate) {
			int deltaX = origin.x - candidate.x;
			int deltaY = origin.y - candidate.y;
			// Up means the candidate is not below the origin and is at least as far off vertically
			// as horizontally. Origin (100,100) and candidate (130,60) give deltaX -30 and deltaY
			// 40, so the candidate is up and not right. Points exactly on a diagonal pass both
			// neighboring directions.
			if (candidate.y <= origin.y && Math.abs(deltaX) <= Math.abs(deltaY)) {
				return true;
			}
			return false;
		}
	};

	static ButtonFinder downButtonFinder = new ButtonFinder() {
		public boolean doesApply(Point origin, Point candidate) {
			int deltaX = origin.x - candidate.x;
			int deltaY = origin.y - candidate.y;
			if (candidate.y >= origin.y && Math.abs(deltaX) <= Math.abs(deltaY)) {
				return true;
			}
			return false;
		}
	};

	static ButtonFinder leftButtonFinder = new ButtonFinder() {
		public boolean doesApply(Point origin, Point candidate) {
			int deltaX = origin.x - candidate.x;
			int deltaY = origin.y - candidate.y;
			if (candidate.x <= origin.x && Math.abs(deltaX) >= Math.abs(deltaY)) {
				return true;
			}
			return false;
		}
	};

	static ButtonFinder rightButtonFinder = new ButtonFinder() {
		public boolean doesApply(Point origin, Point candidate) {
			int deltaX = origin.x - candidate.x;
			int deltaY = origin.y - candidate.y;
			if (candidate.x >= origin.x && Math.abs(deltaX) >= Math.abs(deltaY)) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Being private, this constructor leaves the four instances above as the only finders.
	 */
	private ButtonFinder() {
	}

	protected void highlightButton(List<AbstractButton> buttons) {
		// Index 0 is the current button, so a list with only that entry changes nothing.
		AbstractButton origin = buttons.get(0);
		Window windowAncestor = SwingUtilities.getWindowAncestor(origin);
		Point originPoint = SwingUtilities.convertPoint(origin, origin.getWidth() / 2, origin.getHeight() / 2, windowAncestor);
		AbstractButton dest = null;
		double minDistance = -1;
		for (int i = 1; i < buttons.size(); i++) {
			AbstractButton candidate = buttons.get(i);
			Point candidatePoint = SwingUtilities.convertPoint(candidate, candidate.getWidth() / 2, candidate.getHeight() / 2, windowAncestor);
			boolean applies = doesApply(originPoint, candidatePoint);
			if (applies) {
				double distance = originPoint.distance(candidatePoint);
				// The strict comparison keeps the earlier entry when two candidates are equally
				// far.
				if (dest == null || distance < minDistance) {
					dest = candidate;
					minDistance = distance;
				}
			}
		}
		// With no candidate in that direction, the current highlight stays where it is.
		if (dest != null) {
			
			// SinButton instances use their own highlight flag. Other buttons get focus painting,
			// selection and a synthesized FOCUS_GAINED event.
			if (origin instanceof SinButton) {
				((SinButton) origin).setHighlighted(false);
			} else {
				origin.setFocusPainted(false);
			}

			if (dest instanceof SinButton) {
				((SinButton) dest).setHighlighted(true);
			} else {
				dest.setFocusPainted(true);
				dest.setSelected(true);
				dest.dispatchEvent(new FocusEvent(dest,
						FocusEvent.FOCUS_GAINED));
			}

			origin.repaint();
			dest.repaint();
		}
	}
	
	protected abstract boolean doesApply(Point origin, Point candidate);

	public static void highlightUp(List<AbstractButton> eligibleButtons) {
		upButtonFinder.highlightButton(eligibleButtons);
	}

	public static void highlightDown(List<AbstractButton> eligibleButtons) {
		downButtonFinder.highlightButton(eligibleButtons);
	}

	public static void highlightLeft(List<AbstractButton> eligibleButtons) {
		leftButtonFinder.highlightButton(eligibleButtons);
	}

	public static void highlightRight(List<AbstractButton> eligibleButtons) {
		rightButtonFinder.highlightButton(eligibleButtons);
	}
}

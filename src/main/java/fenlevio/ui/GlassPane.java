/*
 * A transparent panel with no layout that paints one stored component at a stored offset instead
 * of its own children. drawElement sets both and repaints, and nothing is drawn until both are
 * non-null.
 */
package fenlevio.ui;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GlassPane extends JPanel {

  private JComponent elementToDraw;
  private Point pointToDrawElementTo;

  public GlassPane() {
    super();
    this.setOpaque(false);
    this.setLayout(null);
  }

  
  @Override
  public void paint(Graphics g) {
    if (elementToDraw != null && pointToDrawElementTo != null) {
      // The origin is shifted so the element paints with its own top-left corner at the stored
      // point.
      g.translate(pointToDrawElementTo.x, pointToDrawElementTo.y);
      elementToDraw.paint(g);
    }
  }

  public void drawElement(JComponent elementToDraw, Point pointToDrawElementTo) {
    this.elementToDraw = elementToDraw;
    this.pointToDrawElementTo = pointToDrawElementTo;
    this.repaint();
  }

  public JComponent getElement() {
    return this.elementToDraw;
  }

  public Point getElementPosition() {
    return this.pointToDrawElementTo;
  }

}

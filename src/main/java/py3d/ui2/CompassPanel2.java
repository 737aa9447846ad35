/*
 * Draws a compass image with a yellow needle pointing along the angle field, and lets the user set
 * that angle by pressing or dragging over eight fixed hotspots. Mouse input goes through selectAt
 * and then setAngle, which repaints. updateAngle sets the angle from two field points via
 * angleBetween. The mouse handlers do nothing while the panel is disabled.
 */
package py3d.ui2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import game.field.Point2F;
import py3d.setup.ProgramStarter;

public class CompassPanel2 extends JPanel {

  private final int center = 16;
  /**
   * Radians. 0 points the needle down the screen and PI/2 points it right, because paint takes the
   * x offset from the sine and the y offset from the cosine.
   */
  private double angle = Math.PI * 0.5;
  private ImageIcon compassIcon;
  private ImageIcon disabledIcon;
  private ImageIcon rolloverIcon = null;
  boolean hovered = false;
  boolean dragging = false;
  private boolean showNeedle = true;


  /**
   * Eight targets PI/4 apart: bottom is 0, right is PI/2, top is PI and left is 1.5 PI, matching
   * the needle directions that paint draws.
   */
  private final Hotspot[] hotspots = new Hotspot[8];

  public CompassPanel2(ProgramStarter app) {
    try {
      compassIcon = new ImageIcon(app.getSettings().getImageFile("compass.png"));
      disabledIcon = new ImageIcon(app.getSettings().getImageFile("compass.disabled.png"));
      rolloverIcon = new ImageIcon(app.getSettings().getImageFile("compass.rollover.png"));
      setupComponent();

      hotspots[0] = new Hotspot(this, 13, 27, 0);
      hotspots[1] = new Hotspot(this, 23, 23, Math.PI * 0.25);
      hotspots[2] = new Hotspot(this, 27, 13, Math.PI * 0.5);
      hotspots[3] = new Hotspot(this, 23, 3, Math.PI * 0.75);
      hotspots[4] = new Hotspot(this, 13, 0, Math.PI);
      hotspots[5] = new Hotspot(this, 3, 3, Math.PI * 1.25);
      hotspots[6] = new Hotspot(this, 0, 13, Math.PI * 1.5);
      hotspots[7] = new Hotspot(this, 3, 23, Math.PI * 1.75);

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void setupComponent() throws Exception {
    this.setLayout(null);
    setOpaque(false);

    addMouseListener(new MouseAdapter() {
      public void mouseExited(MouseEvent e) {
        if (!isEnabled()) {
          return;
        }
        hovered = false;
        repaint();
      }

      public void mouseEntered(MouseEvent e) {
        if (!isEnabled()) {
          return;
        }
        hovered = true;
        repaint();
      }

      public void mousePressed(MouseEvent e) {
        if (!isEnabled()) {
          return;
        }
        selectAt(e.getPoint());
        dragging = true;
      }

      public void mouseReleased(MouseEvent e) {
        if (!isEnabled()) {
          return;
        }

        dragging = false;
      }
    });

    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        if (!isEnabled()) {
          return;
        }

        if (dragging) {
          selectAt(e.getPoint());
        }
      }
    });

  }

  public double getAngle() {
    return angle;
  }


  public void setAngle(double angle) {
    this.angle = angle;
    repaint();
  }

  /**
   * Hotspots are checked in array order and the first match wins. A point outside all eight leaves
   * the angle unchanged.
   */
  public void selectAt(Point point) {
    for (int i = 0; i < 8; i++) {
      if (hotspots[i].contains(point)) {
        setAngle(hotspots[i].getAngle());
        return;
      }
    }
  }

  public void updateAngle(Point2F subject, Point2F target) {
    if (subject.isSameAs(target)) {
      return;
    }

    setAngle(CompassPanel2.angleBetween(subject, target));
  }

  public static double angleBetween(Point2F subject, Point2F target) {
    if (subject.isSameAs(target)) {
      return 0;
    }

    double angle2;
    if (target.y - subject.y != 0) {
      angle2 = Math.atan((target.x - subject.x) / (target.y - subject.y));
    } else {
      angle2 = Math.PI * 0.5;
    }

    // With dx and dy as target minus subject, this adds PI whenever dy > 0, and also when dy is 0
    // with dx >= 0. So dx 0, dy 5 gives PI; dx 3, dy 0 gives 1.5 PI; dx -3, dy 0 stays PI/2; and
    // dx 3, dy -3 gives -PI/4, so results can be negative.
    if (target.x - subject.x >= 0 && target.y - subject.y >= 0) {
      angle2 += Math.PI;
    }

    else if (target.x - subject.x < 0 && target.y - subject.y > 0) {
      angle2 += Math.PI;
    }

    return angle2;
  }


  public void paint(Graphics g) {
    super.paint(g);
    if (!isEnabled() && disabledIcon != null) {
      disabledIcon.paintIcon(this, g, 0, 0);
    } else if (hovered && rolloverIcon != null) {
      rolloverIcon.paintIcon(this, g, 0, 0);
    } else if (compassIcon != null) {
      compassIcon.paintIcon(this, g, 0, 0);
    }

    if (!showNeedle) {
      return;
    }

    // intValue truncates toward zero. At PI/4 each offset is 12 * 0.707 = 8.48, which truncates to
    // 8, so the needle ends at (24, 24).
    Double distanceX = new Double(Math.sin(angle) * 12);
    Double distanceY = new Double(Math.cos(angle) * 12);

    int endX = center + distanceX.intValue();
    int endY = center + distanceY.intValue();

    g.setColor(Color.yellow);

    // The centre line plus four copies shifted one pixel up, left, down and right make the needle
    // about three pixels thick.
    g.drawLine(center, center - 1, endX, endY - 1);
    g.drawLine(center, center, endX, endY);
    g.drawLine(center - 1, center, endX - 1, endY);
    g.drawLine(center, center + 1, endX, endY + 1);
    g.drawLine(center + 1, center, endX + 1, endY);
  }

  public void setNeedleVisible(boolean visible) {
    showNeedle = visible;
    repaint();
  }

  /**
   * Clearing hovered means that re-enabling the panel while the mouse is over it shows the normal
   * image until the mouse enters again.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);

    if (!enabled) {
      hovered = false;
    }
  }

  private static class Hotspot extends Rectangle {
    private double angle;
    final CompassPanel2 owner;

    public Hotspot(CompassPanel2 owner, int x, int y, double angle) {
      this.owner = owner;
      setSize(10, 10);
      // Each box is 10 by 10 and starts 2 pixels up and to the left of the given point.
      setLocation(x - 2, y - 2);
      this.angle = angle;
    }

    public double getAngle() {
      return angle;
    }

  }
}

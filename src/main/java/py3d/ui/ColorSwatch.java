/*
 * Button that paints a filled rectangle in its current color over the normal button drawing, inset
 * four pixels on every side. The color starts as red.
 */
package py3d.ui;

import java.awt.Color;
import java.awt.Graphics;

import app.swing.AntialiasedButton;

public class ColorSwatch extends AntialiasedButton
{

  Color color = Color.red;
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    g.setColor(color);
    g.fillRect(4, 4, getWidth()-8, getHeight()-8);
  }

  public void setColor(Color color)
  {
    this.color = color;
    revalidate();
  }

  public Color getColor()
  {
    return color;
  }
}

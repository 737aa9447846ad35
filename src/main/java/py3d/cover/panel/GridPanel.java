/*
 * Arranges added panels in a single row of a GridLayout with 100-pixel horizontal gaps, counting
 * only panels added through addPanel and not spacers.
 */
package py3d.cover.panel;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GridPanel extends JPanel {
  private int count = 0;
  private GridLayout layout = new GridLayout();

  public GridPanel() {
    try {
      initLayout();
    } catch(Exception x) {
      x.printStackTrace();
    }
  }

  private void initLayout() throws Exception {
    setLayout(layout);
    layout.setColumns(2);
    // This second call replaces the first; rows stay at the default of one, so the column count
    // follows the number of children.
    layout.setColumns(1);
    layout.setHgap(100);
    layout.setVgap(0);
  }

  public void addPanel(JPanel panel) {
    count++;
    add(panel);
  }

  public void addSpacer() {
    JComponent jpanel = new JPanel();
    jpanel.setOpaque(false);
    add(jpanel);
  }

  public int getCount() {
    return count;
  }

} // end class

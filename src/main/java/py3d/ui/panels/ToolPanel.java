/*
 * Declares the contract for tool option panels: refresh, symbol and label display getters and
 * setters, a paths getter, editability and display timing, all left to subclasses.
 */
package py3d.ui.panels;

import javax.swing.JPanel;

public abstract class ToolPanel extends JPanel {

  public ToolPanel() {
  }

  public ToolPanel(py3d.ui2.ControlPanel ui) {
  }

  public abstract void refresh();

  public abstract boolean isSymbolsShown();

  public abstract void setSymbolsShown(boolean b);

  public abstract boolean isLabelsShown();

  public abstract void setLabelsShown(boolean b);

  public abstract boolean isPathsShown();

  public abstract void setEditable(boolean b);

  public abstract void setDisplay(boolean flickerLine, int updatePeriod);

}

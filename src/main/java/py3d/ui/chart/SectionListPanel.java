/*
 * Lays out added ColumnHeaderPanel sections two to a row and counts them.
 */
package py3d.ui.chart;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class SectionListPanel extends JPanel
{
  private GridLayout gridLayout = new GridLayout();
  /**
   * Mirrors the panels added, for getSectionCount.
   */
  private Vector sections = new Vector();

  public SectionListPanel()
  {
    try 
    {
      buildUi();
    } 
    catch (Exception e)
    { 
      e.printStackTrace();
    }
  }

  void buildUi() throws Exception
  {
    this.setLayout(gridLayout);
    gridLayout.setColumns(2);
    gridLayout.setHgap(0);
    // Zero rows with two columns lets the grid grow by rows: five sections fill three rows.
    gridLayout.setRows(0);
    gridLayout.setVgap(0);
  }
  
  public void addSection(ColumnHeaderPanel p)
  {
    add(p);
    sections.addElement(p);
  }
  
  public int getSectionCount()
  {
    return(sections.size());
  }
}

/*
 * Holds entry panels in a white two-column grid with 30-pixel gaps that fills the center of a
 * border layout. Rows are set to 0, so the grid adds rows as addEntry appends panels: five entries
 * take three rows.
 */
package py3d.ui.chart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class GridPanel extends JPanel
    {
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel gridPanel = new JPanel();
    private GridLayout gridLayout = new GridLayout();
    
    public GridPanel()
	{
	try
	    { buildLayout(); }
	catch (Exception e)
	    { e.printStackTrace(); }
	}
	
    void buildLayout() 
    throws Exception
    	{
	setLayout(mainLayout);
	gridPanel.setLayout(gridLayout);
	gridLayout.setColumns(2);
	gridLayout.setHgap(30);
	gridLayout.setRows(0);
	gridLayout.setVgap(30);
	gridPanel.setBackground(Color.white);
	add(gridPanel, BorderLayout.CENTER);
	}

    public void addEntry(TitlePanel panel)
	{ gridPanel.add(panel); }
    }

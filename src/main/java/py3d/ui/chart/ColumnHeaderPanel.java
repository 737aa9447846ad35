/*
 * A white header block for one chart section: bold header text, then a bold monospaced
 * column-names line, then a monospaced body. The three parts are stacked by AlignedFlowLayout
 * inside a 5-pixel empty border. Callers replace the header and column names and build the body up
 * by appending text.
 */
package py3d.ui.chart;

import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ColumnHeaderPanel extends JPanel
{
  private final WrappedTextArea headerArea = new WrappedTextArea();
  private final WrappedTextArea bodyArea = new WrappedTextArea();
  private final TypingLabel columnNamesLabel = new TypingLabel();
  private final AlignedFlowLayout rowLayout = new AlignedFlowLayout();

  private Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);

  public ColumnHeaderPanel()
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
  
  /**
   * "header" and "column names" are placeholders shown until setHeader and setColumnNames replace
   * them; the body starts empty.
   */
  void buildUi() throws Exception
  {
    headerArea.setBorder(null);
    bodyArea.setBorder(null);
    headerArea.setFont(new java.awt.Font("SansSerif", Font.BOLD, 12));
    headerArea.setText("header");
    headerArea.setForeground(Color.black);
    
    this.setBackground(Color.white);
    this.setBorder(border);
    this.setLayout(rowLayout);

    columnNamesLabel.setFont(new java.awt.Font("Monospaced", Font.BOLD, 10));
    columnNamesLabel.setText("column names");
    columnNamesLabel.setForeground(Color.black);

    rowLayout.setVgap(4);
    bodyArea.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 10));
    bodyArea.setText("");
    
    add(headerArea);
    add(columnNamesLabel);
    add(bodyArea);    
  }

  /**
   * Adds no line break of its own, so callers include "\n" in s to end a line.
   */
  public void appendBody(String s)
  {
    bodyArea.append(s);
  }
  
  public void appendBlankLine()
  {
    bodyArea.append(" \n");
  } 

  public void setHeader(String s)
  {
    headerArea.setText(s);
  }
  
  public void setColumnNames(String s)
  {
    columnNamesLabel.setText(s);
  }  
}

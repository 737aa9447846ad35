/*
 * A white title block for a chart. The title and counts sit across the top, caller-supplied
 * FieldPanel content fills the center, and the bottom holds a centered viewpoint line, a wrapped
 * description and a right-aligned license line. buildUi fills every label with placeholder text
 * until the setters replace it.
 */
package py3d.ui.chart;

import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class TitlePanel extends JPanel
{
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel topPanel = new JPanel();
  private TypingLabel titleLabel = new TypingLabel();
  private BorderLayout topLayout = new BorderLayout();
  private TypingLabel countsLabel = new TypingLabel();
  private Border bottomBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
  private Border topBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);
  private TypingLabel viewpointLabel = new TypingLabel();
  private TypingLabel licenseLabel = new TypingLabel();
  private BorderLayout bottomLayout = new BorderLayout();
  private WrappedTextArea descriptionArea = new WrappedTextArea();
  private JPanel centerPanel = new JPanel();
  private JPanel bottomPanel = new JPanel();

  public TitlePanel()
  {
    try
    {
      buildUi();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * centerPanel keeps JPanel's default flow layout, so repeated calls place panels side by side,
   * wrapping when out of width.
   */
  public void addContent(FieldPanel p)
  {
    centerPanel.add(p);
  }
  
  public void setTitleText(String s)
  {
    // The title gets two trailing spaces; the counts, viewpoint and license setters add one.
    titleLabel.setText(s+"  ");
  }
  
  public void setCountsText(String s)
  {
    countsLabel.setText(s+' ');
  }

  public void setViewpointText(String s)
  {
    viewpointLabel.setText(s+' ');
  }
  
  /**
   * Inserts a space before every newline, so "a\nb" becomes "a \nb". The scan runs from the end,
   * so each insertion only shifts characters already visited.
   */
  public void setDescriptionText(String s)
  {
    StringBuffer sb = new StringBuffer(s);
    for(int i = sb.length()-1;i>=0;i--)
    {
      if(sb.charAt(i)=='\n')
        sb.insert(i, ' ');
    }
      
    descriptionArea.setText(sb.toString());
  }
  
  public void setLicenseText(String s)
  {
    licenseLabel.setText(s+' ');
  }

  void buildUi() throws Exception
  {
    licenseLabel.setBorder(null);
    setLayout(mainLayout);
    titleLabel.setBackground(Color.white);
    titleLabel.setFont(new Font("Dialog", 1, 18));
    titleLabel.setForeground(Color.black);
    titleLabel.setPreferredSize(new Dimension(800, 26));
    titleLabel.setText("Title Here");
    topPanel.setLayout(topLayout);
    countsLabel.setBackground(Color.white);
    countsLabel.setFont(new Font("Dialog", 1, 18));
    countsLabel.setForeground(Color.black);
    countsLabel.setPreferredSize(new Dimension(200, 24));
    countsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    countsLabel.setText("Counts Here");
    viewpointLabel.setFont(new Font("Dialog", 0, 14));
    viewpointLabel.setHorizontalAlignment(SwingConstants.CENTER);
    viewpointLabel.setBackground(Color.white);
    viewpointLabel.setForeground(Color.black);
    viewpointLabel.setText("Viewpoint Here");
    licenseLabel.setBackground(Color.white);
    licenseLabel.setForeground(Color.black);
    licenseLabel.setPreferredSize(new Dimension(500, 16));
    licenseLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    licenseLabel.setFont(new Font("SansSerif", 0, 12));
    licenseLabel.setText("License");
    bottomPanel.setLayout(bottomLayout);
    descriptionArea.setFont(new Font("SansSerif", 0, 18));
    descriptionArea.setBorder(null);
    descriptionArea.setMargin(new Insets(5, 5, 5, 5));
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    bottomPanel.setBackground(Color.white);
    bottomPanel.setBorder(bottomBorder);
    centerPanel.setBackground(Color.white);
    topPanel.setBackground(Color.white);
    // topBorder pads the title row by 10 pixels left and right; bottomBorder pads the bottom block
    // by 5 on the right only.
    topPanel.setBorder(topBorder);
    topPanel.add(countsLabel, BorderLayout.EAST);
    // The bottom block puts the viewpoint on top, the description in the stretching center and the
    // license at the right edge.
    add(bottomPanel, BorderLayout.SOUTH);
    bottomPanel.add(viewpointLabel, BorderLayout.NORTH);
    bottomPanel.add(licenseLabel, BorderLayout.EAST);
    add(centerPanel, BorderLayout.CENTER);
    topPanel.add(titleLabel, BorderLayout.CENTER);
    bottomPanel.add(descriptionArea, BorderLayout.CENTER);
    add(topPanel, BorderLayout.NORTH);
  }
}

/*
 * Builds a small Swing panel for cloning, with a "Clone [n] times" row beside an arrow panel, an
 * accept button below and an image panel on the east side. Every key release in the count field
 * reports the field's value to the ControlPanel as an int named "Clone", and getCloneCount reads
 * the same field. In the controller constructor the image and arrow panels start hidden.
 * showClonePanel reveals the image panel and widens the whole panel, and showDetailPanel reveals
 * the arrow panel.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import py3d.ui2.ActionButton;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;

public class ClonePanel extends JPanel
{
  /**
   * Extra pixels added to the expanded width in showClonePanel.
   */
  private int            extraWidth  = 0;
  public ArrowPanel      arrowPanel;
  public ControlPanel2   imagePanel;
  /**
   * Receives the count updates sent from the key listener in buildUi. Only the controller
   * constructor sets it.
   */
  ControlPanel    controller;
  private ActionButton   acceptButton;

  private final InfoLabel cloneLabel = new InfoLabel();
  private final NumberField cloneCountField = new NumberField();
  private final BorderLayout outerLayout = new BorderLayout();
  private final JPanel handlePanel = new JPanel();
  private final BorderLayout handleLayout = new BorderLayout();
  private final JPanel countRow = new JPanel();
  private final com.gui.swing.layout.ColumnLayout countRowLayout = new com.gui.swing.layout.ColumnLayout();
  private final InfoLabel timesLabel = new InfoLabel();
  private final JPanel centerPanel = new JPanel();
  private final com.gui.swing.layout.AlignedFlowLayout centerLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private final JPanel mainPanel = new JPanel();
  private final BorderLayout mainLayout = new BorderLayout();
  private final Border innerBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
  private final Border outerBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

  /**
   * Builds the sub-panels without a controller, and unlike the other constructor it leaves the
   * arrow and image panels visible. Any exception is printed, and the panel may be left partly
   * built.
   */
  public ClonePanel()
  {
    try
    {
      imagePanel = new ControlPanel2();
      arrowPanel = new ArrowPanel();
      acceptButton = new ActionButton();
      buildUi();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * Sub-panels are built with the controller before buildUi adds them, then hidden once they are in
   * place.
   */
  public ClonePanel(ControlPanel controller)
  {
    try
    {
      this.controller = controller;
      imagePanel = new ControlPanel2(this.controller);
      arrowPanel = new ArrowPanel(this.controller);
      acceptButton = new ActionButton(this.controller);
      buildUi();
      imagePanel.setVisible(false);
      arrowPanel.setVisible(false);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * Places the count row and arrow panel in the center with a 3-pixel left inset, the accept
   * button at the south-west and the image panel on the east. The panel starts at 130x76 with the
   * count at 0. arrowPanel, imagePanel and acceptButton must already exist before this runs.
   */
  private void buildUi() throws Exception
  {
    this.setLayout(outerLayout);
    this.setSize(130, 76);
    arrowPanel.setCompactMode(true);
    cloneLabel.setHorizontalAlignment(SwingConstants.LEFT);
    cloneLabel.setText("Clone ");
    cloneLabel.setFixedWidth(35);
    timesLabel.setHorizontalAlignment(SwingConstants.LEFT);
    timesLabel.setText(" times");
    cloneCountField.setIntValue(0);
    cloneCountField.setWidth(25);
    // Fires on every key release, including keys that leave the text unchanged, so the controller
    // sees each edit as it is typed.
    cloneCountField.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        controller.addInt("Clone", getCloneCount());
      }
    });
    countRow.setLayout(countRowLayout);
    centerPanel.setLayout(centerLayout);
    centerLayout.setHgap(0);
    centerLayout.setVgap(0);
    mainPanel.setLayout(mainLayout);
    centerPanel.setBorder(innerBorder);
    centerPanel.setOpaque(false);
    this.setBorder(outerBorder);
    this.setOpaque(false);
    mainPanel.setOpaque(false);
    countRow.setOpaque(false);
    handlePanel.setOpaque(false);
    countRow.add(cloneLabel);
    countRow.add(cloneCountField);
    countRow.add(timesLabel);
    handlePanel.setLayout(handleLayout);
    centerPanel.add(arrowPanel);
    centerPanel.add(countRow);
    mainPanel.add(handlePanel, BorderLayout.SOUTH);
    handlePanel.add(acceptButton, BorderLayout.WEST);
    mainPanel.add(centerPanel, BorderLayout.CENTER);
    this.add(imagePanel,  BorderLayout.EAST);
    this.add(mainPanel,  BorderLayout.CENTER);
  }

  /**
   * Gives keyboard focus to the arrow panel rather than to the count field.
   */
  public void focusDetail()
  {
    arrowPanel.requestFocus();
  }

  public int getCloneCount()
  {
    return cloneCountField.getIntValue();
  }

  /**
   * Reveals the east image panel and widens the panel from 130 to 206 plus extraWidth pixels,
   * keeping the height at 76.
   */
  public void showClonePanel()
  {
    imagePanel.setVisible(true);
    this.setSize(206 + extraWidth, 76);
  }

  public void showDetailPanel()
  {
    arrowPanel.setVisible(true);
  }
}

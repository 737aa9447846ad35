/*
 * Lays out a performer editing panel. An actor selector and a lock panel sit in one row, a footer
 * below holds the accept button, a spacer and the arrow panel, and an image panel sits on the
 * east. The ControlPanel is handed to every sub-panel. This class only queries them: it reads the
 * lock state in isToggled and refocuses the selector in resetActor. The controller constructor
 * hides the image and arrow panels, which showImagePanel and showDetailPanel reveal, and
 * showImagePanel also widens the panel.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import app.license.UiUtils;
import py3d.ui2.ActionButton;
import py3d.ui2.ActorSelector;
import py3d.ui2.ArrowPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlPanel2;
import py3d.ui2.LockPanel;

public class PerformerPanel2 extends JPanel
{
  /**
   * Collapsed and expanded widths in pixels. The controller constructor raises them to 291 and 421
   * when UiUtils.isMac() is true.
   */
  private int baseWidth      = 266;
  private int expandedWidth  = 366;
  public ActorSelector actorSelector;
  public ArrowPanel    arrowPanel;
  public ControlPanel2 imagePanel;

  private ControlPanel controller        = null;
  private LockPanel lockPanel;
  private ActionButton acceptButton;

  private final BorderLayout mainLayout = new BorderLayout();
  private final JPanel controlRow = new JPanel();
  private final JPanel footerPanel = new JPanel();
  private final JPanel labelPanel = new JPanel();
  private final com.gui.swing.layout.ColumnLayout controlLayout = new com.gui.swing.layout.ColumnLayout();
  private final com.gui.swing.layout.ColumnLayout footerLayout = new com.gui.swing.layout.ColumnLayout();
  private final JPanel eastPanel = new JPanel();
  private final JPanel centerPanel = new JPanel();
  private final BorderLayout centerLayout = new BorderLayout();
  private final BorderLayout eastLayout = new BorderLayout();
  private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

  public PerformerPanel2()
  {
    try
    {
      arrowPanel = new ArrowPanel();
      imagePanel = new ControlPanel2();
      actorSelector = new ActorSelector();
      lockPanel = new LockPanel();
      acceptButton = new ActionButton();
      buildUi();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * The widths are adjusted before buildUi runs because buildUi sizes the panel to baseWidth. Only
   * this constructor applies the Mac widths. Any exception is printed, and the panel may be left
   * partly built.
   */
  public PerformerPanel2(ControlPanel controller)
  {
    try
    {
      this.controller = controller;
      arrowPanel = new ArrowPanel(this.controller);
      imagePanel = new ControlPanel2(this.controller);
      actorSelector = new ActorSelector(this.controller);
      lockPanel = new LockPanel(this.controller);
      acceptButton = new ActionButton(this.controller);
      if (UiUtils.isMac()) {
        baseWidth = 291;
        expandedWidth = 421;
      }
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
   * The height stays at 76 and the width starts at baseWidth. Every sub-panel must exist before
   * this runs, because each one is configured and added without a null check.
   */
  private void buildUi() throws Exception
  {
    this.setLayout(mainLayout);
    this.setSize(baseWidth, 76);
    controlRow.setLayout(controlLayout);
    centerPanel.setLayout(centerLayout);
    eastPanel.setLayout(eastLayout);
    this.setBackground(Color.pink);
    this.setBorder(emptyBorder);
    this.setOpaque(false);
    actorSelector.setOpaque(false);
    eastPanel.setOpaque(false);
    lockPanel.setOpaque(false);
    imagePanel.setOpaque(false);
    centerPanel.setOpaque(false);
    controlRow.setOpaque(false);
    footerPanel.setOpaque(false);
    labelPanel.setOpaque(false);
    arrowPanel.setOpaque(false);
    eastPanel.add(imagePanel,          BorderLayout.CENTER);
    controlRow.add(actorSelector);
    controlRow.add(lockPanel);
    footerPanel.setLayout(footerLayout);
    footerPanel.add(acceptButton);
    // labelPanel is empty and sits between the accept button and the arrow panel in the footer
    // column.
    footerPanel.add(labelPanel);
    footerPanel.add(arrowPanel);
    centerPanel.add(controlRow,        BorderLayout.CENTER);
    centerPanel.add(footerPanel,       BorderLayout.SOUTH);
    this.add(eastPanel,                   BorderLayout.EAST);
    this.add(centerPanel,              BorderLayout.CENTER);
  }

  /**
   * True when the lock panel reports its restricted state.
   */
  public boolean isToggled()
  {
    return lockPanel.isRestricted();
  }

  public void resetActor()
  {
    actorSelector.focusPositionCount();
  }

  /**
   * Reveals the image panel and widens the panel, for example from 266 to 366, or from 291 to 421
   * when the Mac widths apply.
   */
  public void showImagePanel()
  {
     imagePanel.setVisible(true);
     this.setSize(expandedWidth, 76);
  }

  public void showDetailPanel()
  {
    arrowPanel.setVisible(true);
  }
}

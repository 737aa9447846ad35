/*
 * Shows a ControlPanel alone in an undecorated, non-modal dialog, filling the centre of a
 * BorderLayout. The second constructor links the panel back through panel.window. After that, the
 * panel's resetLocation, saveLocation and restoreLocation hand over to the methods here, so the
 * dialog is what gets placed and remembered.
 */
package py3d.ui2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.WindowConstants;

import py3d.setup.ProgramStarter;

/**
 * Displays a control panel in its own undecorated window.
 */
public class ControlWindow extends JDialog {
  private ProgramStarter app;
  private ControlPanel panel;
  private JPanel contentPanel = new JPanel();
  private BorderLayout layout = new BorderLayout();

  public ControlWindow(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      getRootPane()
      .setWindowDecorationStyle(JRootPane.NONE);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setUndecorated(true);
      // panel is still null while this constructor runs, so no layout is built and the dialog
      // stays empty.
      if (panel != null) buildLayout();
      setSize(new Dimension(400, 500));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public ControlWindow() {
    this(new Frame(), "ConsoleWindow", false);
  }

  public ControlWindow(ProgramStarter starter, ControlPanel panel) {
    super(starter.getDialogs().getFrame(), "Control Panel Window", false);
    this.app = starter;
    try {
      this.panel = panel;
      panel.window = this;

      getRootPane()
      .setWindowDecorationStyle(JRootPane.NONE);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setUndecorated(true);
      buildLayout();
      contentPanel.setBackground( app.getDialogs().getBaseColor());

      setSize(panel.getSize());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception {
    contentPanel.setLayout(layout);
    panel.showHandleIn(true, this);
    // ControlPanel.setVisible shows the panel only while it has a centre panel.
    panel.setVisible(true);

    getContentPane().add(contentPanel);

    contentPanel.add(panel, BorderLayout.CENTER);
  }

  /**
   * Dropping closing events keeps JDialog's close handling from running, so a close request never
   * disposes the dialog.
   */
  protected void processWindowEvent(WindowEvent wEvnt) {
    // closing events are ignored
    if (wEvnt.getID() != WindowEvent.WINDOW_CLOSING) {
      super.processWindowEvent(wEvnt);
    }
  }

  public void positionBesideMenu() {
    Component c = app.getDialogs().getFrame();

    // A frame at x 100 with width 800 and a 200-wide dialog gives x = 100 + 800 - 200 - 12 = 688,
    // which is 12 pixels inside the frame's right edge.
    setLocation(
        c.getX()+c.getWidth()-getSize().width-12,
        c.getY()+68
        );
  }

  public void saveLocation(){
    app.getAuthorization().setPanelLocation(panel.getSavedLocationKey(), getLocation());
  }


  /**
   * bounds is ignored. With no location saved under the panel's key, the dialog goes beside the
   * main frame.
   */
  public void restoreLocation(Rectangle bounds) {

    Point savedLocation = app.getAuthorization().findPanelLocation(panel.getSavedLocationKey());

    if ( savedLocation!=null){
      setLocation(savedLocation);
    }else{
      positionBesideMenu();
    }

  }
}

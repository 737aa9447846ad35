/*
 * Wraps an EditView in an undecorated, non-modal dialog so the console can float over the main
 * frame. The constructor links the view back to this dialog through its window field, which makes
 * the view route its location and visibility calls here. Positions are stored and looked up under
 * the view's saved-location key.
 */
package py3d.console;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import py3d.setup.ProgramStarter;

public class EditWindow
    extends JDialog
{
  private ProgramStarter starter;
  private EditView view;

  private JPanel contentPanel = new JPanel();
  private BorderLayout contentLayout = new BorderLayout();
  
  public EditWindow(Frame frame, String title, boolean modal, EditView view)
  {
	  super(frame, title, modal);

	  try
	  {
		  getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		  
		  this.view = view;
		  // From here on EditView delegates resetLocation, saveLocation, restoreLocation and
		  // setVisible to this dialog.
		  view.window = this;
		  setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		  setUndecorated(true);
		  buildLayout();
		  setSize(new Dimension(400, 500));		  
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
  }

  public EditWindow()
  {
    this(new Frame(), "ConsoleWindow", false, new EditView());
  }

  public EditWindow(ProgramStarter starter, EditView view)
  {
    this(starter.getDialogs().getFrame(), "Console Window", false, view);
    this.starter = starter;
    view.window = this;
    // Replaces the 400 by 500 size set by the delegated constructor with the view's own size.
    setSize(view.getSize());
    
	  contentPanel.setBackground(starter.getDialogs().getBaseColor());
  }

  private void buildLayout() throws Exception
  {
	contentPanel.setLayout(contentLayout);
    
    view.showHandleIn(true, this);
    view.setVisible(true);

    this.getContentPane().add(contentPanel);
    contentPanel.add(view, BorderLayout.CENTER);
  }     
  
  protected void processKeyEvent(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_ALT)
    {
      e.consume();
    }

    super.processKeyEvent(e);
  }

  protected void processWindowEvent(WindowEvent e)
  {
	// Close requests are dropped before JDialog handles them, so the dispose-on-close setting is
	// never reached through this event; hiding goes through EditView.setVisible.
	if (e.getID() == WindowEvent.WINDOW_CLOSING)
		return;

    super.processWindowEvent(e);
  }

  public void positionAtDefault()
  {
    Component me = starter.getDialogs().getFrame();

    // Puts the right edge 12 pixels inside the frame's right edge and the top 68 pixels below the
    // frame's top; a frame at (0, 0) that is 1280 wide and a 325-wide dialog give (943, 68).
    setLocation(me.getX() + me.getWidth() - getSize().width - 12, me.getY() + 68);
  }

  public void saveLocation()
  {
    starter.getAuthorization().setPanelLocation(view.getSavedLocationKey(), getLocation());
  }

  public void restoreLocation(Rectangle that)
  {
    Point point = starter.getAuthorization().findPanelLocation(view.getSavedLocationKey());

    // With no point stored for this key, the dialog falls back to the default position.
    if (point != null)
    {
      setLocation(point);
    }
    else
    {
      positionAtDefault();
    }
  }
}

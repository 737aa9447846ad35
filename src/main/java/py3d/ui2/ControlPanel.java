package py3d.ui2;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

import app.layout.DrillDocument;
import app.swing.AntialiasedButton;
import app.theater.TheaterView;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.ProgramStarter;
import py3d.ui.DockPanel;
import py3d.ui.TitleBar;

/**
 * Dockable panel that hosts a child panel and slides it on and off the screen.
 */
public class ControlPanel extends DockPanel {
  /**
   * Used as the dock title and as the key for the saved location.
   */
  private static String panelName = "Control";

  /**
   * Set by ControlWindow when it wraps this panel. While it is non-null, reset, save and restore
   * of the location go to that window.
   */
  ControlWindow window = null;

  /**
   * Default location until restoreLocation overwrites it.
   */
  private Point savedLocation = new Point(12, 70);
  private TheaterView view;
  private DrillDocument drill;
  private SlideAnimator slider = new SlideAnimator();
  private boolean effectsEnabled = true;

  /**
   * Constructs a blank control panel.
   */
  public ControlPanel() {
    try {
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructs the Control Panel.
   */
  public ControlPanel(TheaterView view, DrillDocument drill,
      ProgramStarter app) {
    super(panelName, DockPanel.visibleByDefault, app);
    try {
      this.drill = drill;
      this.view = view;


      // Makes mouse motion events reach this component even when no motion listener is registered.
      this.enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);


      // Read before initComponents registers the listener that keeps the flag current.
      loadEffectsSetting();

      setBackground(app.getDialogs().getBaseColor());

      initComponents();
      // Stays hidden until setOpen(true). setVisible also refuses while no center panel is set.
      setVisible(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void loadEffectsSetting() {
    effectsEnabled = getHost().getAuthorization().getDisplayBoolean("Effects",
        true);
  }

  /**
   * Initializes GUI components and calls all UI setup methods
   *
   * @throws Exception Bubbles any exceptions that occur within
   */
  private void initComponents() throws Exception {
    this.setSize(new Dimension(80, 80));
    setHandleText("Control Panel");
    setHandlePosition(TitleBar.HORIZONTAL);

    // The flag is reread on every state event, not only on changes to Effects.
    getHost().getAuthorization().getIni().addStateListener(
        new StateListener() {
          public void onEvent(StatusEvent evt) {
            loadEffectsSetting();
          }
        });
  }

  /**
   * Resizes the control panel to exactly match the child panel.
   *
   * @param child
   */
  public void resizeToPanel(JPanel child) {
    // getSize returns a copy, so the child itself is not resized. The panel grows 4 pixels in
    // width and by getHandleStyle() + 4 in height. For example, a 200x100 child with
    // getHandleStyle() of 12 gives 204x116.
    Dimension contentSize = child.getSize();
    contentSize.height += getHandleStyle() + 4;
    contentSize.width += 4;
    setSize(contentSize);

    setCenterPanel(child);
  }

  /**
   * Detaches the current child panel.
   */
  public void detachPanel() {
    setCenterPanel(null);
  }

  /**
   * Slides the panel in from the nearer frame edge back to its current location, one step every 10
   * ms.
   */
  private class SlideAnimator implements ActionListener {
    private int steps = 8;

    private Point startLocation;

    private int stepX;

    private int stepCount;

    private Timer timer;

    /**
     * Creates the animator and its repeating timer.
     */
    public SlideAnimator() {
      timer = new Timer(10, this);
      timer.setRepeats(true);
    }

    /**
     * Called when the timer for the animation fires; moves the panel
     * one step horizontally.
     */
    public void actionPerformed(ActionEvent e) {
      // Ticks 1 to steps-1 move the panel, and the last tick snaps to startLocation. This absorbs
      // the remainder of the integer step size. With steps of 1, the first tick snaps straight
      // away.
      stepCount++;
      if (stepCount >= steps) {
        finishSlide();
      } else {
        setLocation(getX() + stepX, startLocation.y);
      }
    }

    /**
     * Runs an animation which either slides the control panel onto the screen,
     * or slides it off the screen.
     */
    public void slide(boolean isOpening) {
      // Closing hides the panel at once, with no animation.
      if (!isOpening) {
        setVisible(false);
      }
      // if an animation is already running, shows the panel at its
      // start location right away
      else if (timer.isRunning()) {
        // startLocation is still the target of the running slide, so the panel jumps there and the
        // timer's final snap keeps it there.
        setVisible(true);
        setLocation(startLocation);
      } else {
        // sets the number of steps based on the `effects' option;
        // if effects is disabled, just jumps to position instantly
        if (effectsEnabled) {
          steps = 8;
        } else {
          steps = 1;
        }

        // sizes steps to the box size
        startLocation = getLocation();
        // startLocation must be read before the panel is moved off screen. The slide ends there.
        int startX;

        // figures out how far to the left or right it should be returned
        if ((view.getFrame().getWidth()
            - startLocation.x
            - getWidth()) < startLocation.x) {
          // This branch runs when there is less room to the right than to the left: the panel
          // enters from the right edge moving left. For example, frame 1000, x 700 and 8 steps
          // give stepX -300/8 = -37.
          stepX = -(view.getFrame().getWidth() - startLocation.x)
              / steps;
          startX = view.getFrame().getWidth();
        } else {
          // The panel enters from fully off the left edge. For example, x 12, width 200 and 8
          // steps give stepX 26: it starts at -200, reaches -18 after 7 moves, then snaps to 12.
          stepX = (startLocation.x + getWidth()) / steps;
          startX = -getWidth();
        }

        // starts moving panel
        setLocation(startX, startLocation.y);
        // Must be reset before the timer starts, or a previous slide's count would end this one
        // early.
        stepCount = 0;

        setVisible(true);
        timer.start();
      }
    }

    /**
     * Shortcut to finish a slide when the timer runs out.
     */
    public void finishSlide() {
      timer.stop();
      setLocation(startLocation);
    }
  }

  /**
   * Shows the control panel only while it has a center panel.
   */
  public void setVisible(boolean show) {
    // A panel without a center panel can never be shown.
    super.setVisible((show) && hasCenterPanel());
  }

  /**
   * Sets the controls panel to " open " or " closed", which determines whether
   * it is being shown or hidden.
   */
  public void setOpen(boolean setAsOpened) {
    // Without a center panel there is no slide and no opening or closing event.
    if (!hasCenterPanel()) {
      return;
    }

    slider.slide(setAsOpened);
    if (setAsOpened) {
      // Listeners are notified as soon as the slide starts, before the animation ends.
      fireOpening();
    } else {
      fireClosing();
    }
  }


  public void resetLocation() {
    if (window == null) {
      setLocation(5, 20);
    } else {
      window.positionBesideMenu();
    }
  }

  /**
   * Saves the location of this panel.
   */
  public void saveLocation() {
    if (window == null) {
      // Stores where the panel now is, dragged there by its handle, under panelName.
      getHost().getAuthorization().setPanelLocation(panelName, getLocation());
    } else {
      window.saveLocation();
    }

  }

  /**
   * Resets control panel parameters to last saved values.
   */
  public void restoreLocation(Rectangle bounds) {
    if (window == null) {
      super.restoreLocation(bounds);
      savedLocation = getLocation();
    } else {
      window.restoreLocation(null);
    }
  }

  public void onHidden() {
  }

  /**
   * Gets the parent frame of the application.
   *
   * @return the parent application frame
   */
  public Frame getFrame() {
    return view.getFrame();
  }

  public DrillDocument getSettings() {
    return drill;
  }

  /**
   * Sets the standard state for a toolbar button. Sets font, margin,
   * focusability, fixed width, and text.
   *
   * @param button
   *            Button to style
   * @param buttonText
   *            Text to put on the button normally
   */
  public void styleButton(AntialiasedButton button, String buttonText,
      int minWidth) {
    // Plain 9-point Dialog font. Equal min, max and preferred sizes fix the button at minWidth x
    // 20, so layouts cannot stretch it.
    button.setFont(new java.awt.Font("Dialog", 0, 9));
    button.setMargin(new Insets(2, 2, 2, 2));
    button.setFocusable(false);
    button.setMaximumSize(new Dimension(minWidth, 20));
    button.setMinimumSize(new Dimension(minWidth, 20));
    button.setPreferredSize(new Dimension(minWidth, 20));
    button.setText(buttonText);
  }

  /**
   * Sets the standard style for entry fields.
   *
   * @param field
   *            The field to sets the style for
   * @param width
   *            The desired width of the entry zone
   */
  public void sizeField(JTextField field, int width) {
    // Min, max and preferred are equal, so the field is fixed at width x 16.
    field.setMaximumSize(new Dimension(width, 16));
    field.setMinimumSize(new Dimension(width, 16));
    field.setPreferredSize(new Dimension(width, 16));
  }

  /**
   * Refreshes the tool bar of the theater view.
   */
  public void refreshLayout() {
    view.getToolBar().refreshButtons();
  }

  /**
   * Display a message in this window's status bar.
   *
   * @param message
   *            The message to show.
   */
  public void setStatus(String message) {
    getHost().getHelperManager().showLabel(message);
  }

  /**
   * Collection of listeners.
   */
  private Vector listeners = new Vector();

  /**
   * Add a listener to the collection of property listeners.
   *
   * @param e
   *            The new property listener
   */
  public synchronized void addListener(PanelListener e) {
    listeners.addElement(e);
  }

  /**
   * Remove a listener from the collection of property listeners.
   *
   * @param e
   *            The old property listener
   */
  public synchronized void removeListener(PanelListener e) {
    listeners.removeElement(e);
  }

  /**
   * Notify all registered listeners that the panel has been opened.
   */
  public void fireOpening() {
    PropertyEvent pe = new PropertyEvent(this);

    for (int i = 0; i < listeners.size(); i++) {
      ( (PanelListener) listeners.elementAt(i) ).onOpening(pe);
    }
  }

  /**
   * Notify all registered listeners that the panel has been closed
   */
  public void fireClosing() {
    PropertyEvent pe = new PropertyEvent(this);

    for (int i = 0; i < listeners.size(); i++) {
      ( (PanelListener) listeners.elementAt(i) ).onClosing(pe);
    }
  }

  /**
   * Notify all registered listeners that the panel is refreshing itself
   */
  public void fireRefreshing() {
    PropertyEvent pe = new PropertyEvent(this);

    for (int i = 0; i < listeners.size(); i++) {
      ( (PanelListener) listeners.elementAt(i) ).onRefreshing(pe);
    }
  }

  /**
   * Entries are not stored. Each add method sends one PropertyEvent to every listener at once.
   */
  public void addInt(String name, int value) {
    broadcastEntry(new PropertyEvent(this, name, value));
  }

  public void addFloat(String name, float value) {
    broadcastEntry(new PropertyEvent(this, name, value));
  }

  public void addBoolean(String name, boolean value) {
    broadcastEntry(new PropertyEvent(this, name, value));
  }

  public void addString(String name, String value) {
    broadcastEntry(new PropertyEvent(this, name, value));
  }

  public void addObject(String name, Object value) {
    broadcastEntry(new PropertyEvent(this, name, value));
  }

  /**
   * Sends an int 0 entry under the given name.
   */
  public void addPlaceholder(String name) {
    addInt(name, 0);
  }

  public void addBlank() {
    addInt("", 0);
  }

  /**
   * Passes an entry to all registered listeners.
   */
  public void broadcastEntry(PropertyEvent value) {
    for (int i = 0; i < listeners.size(); i++) {
      ( (PanelListener) listeners.elementAt(i) ).onEntry(value);
    }
  }

}

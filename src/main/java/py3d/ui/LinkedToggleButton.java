/*
 * Button with a selected state whose selection, enabled state and visibility are copied onto an
 * optional bound menu item, while actions on that item click the button back. Every selection
 * change passes through setSelected, which calls updateMenuItem to update the item's text and, for
 * check box or radio items, its check state. Clicks, whether from doClick or from the menu item,
 * are simulated by handing press, release and click mouse events directly to the button's
 * registered mouse listeners. Painting switches the background to light gray while the button is
 * selected and to white otherwise.
 */
package py3d.ui;

import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBoxMenuItem;
import app.swing.AntialiasedRadioMenuItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class LinkedToggleButton extends AntialiasedButton
{


  private JMenuItem menuItem = null;
  private String selectedText = null;
  private String unselectedText = null;

  /**
   * One shared listener instance, so rebinding can remove it from the previous menu item.
   */
  private ActionListener clickListener = new ActionListener()
  {

    public void actionPerformed(ActionEvent ae)
    {

      doClick();
    }

  };

  /**
   * Only mouse listeners are notified, and selection changes only if one of those listeners
   * changes it.
   */
  public void doClick()
  {

    simulateClick(false);

  }
  
  /**
   * When afterKeyPress is true, each event carries the shift-down modifier. Every listener gets
   * its press before any listener gets a release, and clicks come last. All events are
   * left-button, single-count, at position (0,0).
   */
  public void simulateClick(boolean afterKeyPress)
  {

    int modifiers = 0;
    if(afterKeyPress)
    {

      modifiers = MouseEvent.SHIFT_DOWN_MASK;
     
    }

    MouseListener[] listeners = getMouseListeners();
    
    for (int i = 0; i < listeners.length; i++)
    {

      listeners[i].mousePressed(new MouseEvent(this, MouseEvent.MOUSE_PRESSED,

        System.currentTimeMillis(), modifiers, 0, 0, 1, false,
        MouseEvent.BUTTON1));
    }

    for (int i = 0; i < listeners.length; i++)
    {

      listeners[i].mouseReleased(new MouseEvent(this, MouseEvent.MOUSE_RELEASED,

        System.currentTimeMillis(), modifiers, 0, 0, 1, false,MouseEvent.BUTTON1));
    }
    for (int i = 0; i < listeners.length; i++)
    {

      listeners[i].mouseClicked(new MouseEvent(this, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers, 0, 0, 1,false, MouseEvent.BUTTON1));

    }


  }

  /**
   * Setup failures are printed rather than thrown.
   */
  public LinkedToggleButton()
  {
    try
    {
      initButton();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Each path is loaded as an ImageIcon from a file path; a null path clears that icon.
   */
  public LinkedToggleButton(String iconPath, String selectedIconPath)
  {

    super();

    try
    {
      initButton();
      setIconPath(iconPath);
      setSelectedIconPath(selectedIconPath);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  public LinkedToggleButton(String iconPath)
  {

    this(iconPath, null);

  }

  private void initButton() throws Exception
  {

    setOpaque(true);
    setFocusPainted(false);
    setFocusable(false);
    // Zero margin lets the icon fill the button.
    setMargin(new Insets(0, 0, 0, 0));
  }

  /**
   * Null texts leave the item's own text unchanged.
   */
  public void bindMenuItem(JMenuItem item)
  {

    bindMenuItemAndTexts(item, null, null);

  }

  /**
   * Shows the same text in both states.
   */
  public void bindMenuItemWithText(JMenuItem item, String text)
  {

    bindMenuItemAndTexts(item, text, text);
  }

  /**
   * Detaches the click listener from any previous item, attaches it to the new one, and then
   * copies the current state across. Passing null unbinds the button.
   */
  public void bindMenuItemAndTexts(JMenuItem item, String selectedText, String unselectedText)
  {

    if (this.menuItem != null)
    {

      this.menuItem.removeActionListener(this.clickListener);
    }

    this.menuItem = item;

    if(this.menuItem != null)
    {
      
      item.addActionListener(this.clickListener);
      
    }

    this.selectedText = selectedText;
    this.unselectedText = unselectedText;

    updateMenuItem();

  }

  public void setSelectedIconPath(String iconPath)
  {
    if (iconPath == null)
      setSelectedIcon(null);
     else
    
      setSelectedIcon(new ImageIcon(iconPath));

  }

  public void setIconPath(String iconPath)
  {
 
    if (iconPath == null)
      setIcon(null);
    else
    
      setIcon(new ImageIcon(iconPath));

  }

  public void select()
  {
    
    setSelected(true);
   
  }

  public void deselect()
  {
    
    setSelected(false);
    
  }

  public void toggleSelected()
  {
    if(isChecked())
      deselect();
    else
      select();
  }

  public boolean isChecked()
  {
    
    return isSelected();
  }

  public boolean isUnchecked()
  {

    return !isSelected();

  }

  private void updateMenuItem()
  {   

    if (this.menuItem == null)
      return;
    

    // The text is switched only when a selected text was given. If the unselected text is null,
    // the item's text is set to null when the button is deselected.
    if (this.selectedText != null)
    {
    
      if (isSelected())
        this.menuItem.setText(this.selectedText);
      else
      
        this.menuItem.setText(this.unselectedText);

    }

    // keep a check box or radio menu item in step with the button state
	Class clz;
	// Looks up the menu item class by name; if the class can't be found, the error is rethrown as
	// NoClassDefFoundError.
	try {
		clz = Class.forName("app.swing.AntialiasedCheckBoxMenuItem");
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
    // A check box item gets the button's selection as its state.
    if (clz.isInstance(this.menuItem))
      
    
      ((AntialiasedCheckBoxMenuItem) this.menuItem).setState(this.isSelected());
    
    
    
    try {
		clz = Class.forName("app.swing.AntialiasedRadioMenuItem");
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
    // A radio item gets the button's selection as its selected flag.
    if (clz.isInstance(this.menuItem))
      ((AntialiasedRadioMenuItem) menuItem).setSelected(this.isSelected());

  }

  /**
   * Every path that changes selection, including select, deselect and toggleSelected, passes here,
   * so the item stays in step.
   */
  public void setSelected(boolean selected)
  {
    
    super.setSelected(selected);
   
    updateMenuItem();

  }

  public void setEnabled(boolean enabled)
  {
    
    super.setEnabled(enabled);
    
    if (this.menuItem != null)
    {

      // The item is enabled only while the button is both visible and enabled; a hidden but
      // enabled button disables it.
      this.menuItem.setEnabled(this.isVisible()&&this.isEnabled());
    }

  }

  public void enableButton()
  {

    setEnabled(true);
  }

  public void setVisible(boolean visible)
  {

    // Applies the same visible-and-enabled rule to the item as setEnabled.
    super.setVisible(visible);
    
    if (this.menuItem != null)
    {

      this.menuItem.setEnabled(this.isVisible()&&this.isEnabled());
   
    }
  
  }

  /**
   * Fixes the preferred, maximum and minimum sizes instead of the current bounds, so the layout
   * manager applies the dimension.
   */
  public void setSize(Dimension dimension)
  {
    setPreferredSize(dimension);
    setMaximumSize(dimension);
    setMinimumSize(dimension);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    // The background is chosen from the selection during painting, not in setSelected.
    if (this.isSelected())
    
      setBackground(Color.lightGray);
    else
    
      setBackground(Color.white);
  }
}

package py3d.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

import app.swing.TypingLabel;

/**
 * Label that acts as a toggle button, showing a normal, a selected and a rollover icon.
 */
public class IconToggleButton extends TypingLabel
{
	// this attribute indicates the state of "this" button.  when selected, the selectedIcon is shown.
	private boolean selected  = false;
	private ImageIcon   normalIcon   = null;
	private ImageIcon   selectedIcon = null;
	private ImageIcon   rolloverIcon = null;
	/**
	 * Package-visible. Only the hover listener sets it, and updateIcon then picks the icon.
	 */
	boolean hovered = false;
	
	/**
	 * Entering or leaving the label re-picks the icon, so the rollover image follows the pointer.
	 */
	private MouseAdapter hoverListener = new MouseAdapter()
	{
		public void mouseEntered(MouseEvent e)
		{
			hovered = true;
			updateIcon();
			repaint();
		}

		public void mouseExited(MouseEvent e)
		{
			hovered = false;
			updateIcon();
			repaint();
		}
	};

	/**
	 * Setup errors are printed, not thrown.
	 */
	public IconToggleButton()
	{
		super();
		try
		{
			initButton();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * A null path clears that icon, and updateIcon then falls back to the next one.
	 */
	public IconToggleButton(String normal, String selected, String rollOver)
	{
		this();
		setNormalIconPath(normal);
		setSelectedIconPath(selected);
		setRolloverIconPath(rollOver);
	}
	
	public IconToggleButton(String normal, String selected)
	{
	    this(normal, selected, null);
	}
	
	public IconToggleButton(String normal)
	{
	    this(normal, null, null);
		updateIcon();
	}
	
	private void initButton()
	{
		// Not focusable, so clicking it never takes keyboard focus. The class has no click
		// handler; callers change the state through setSelectedState or toggleSelected.
		setFocusable(false);
        setHorizontalAlignment(CENTER);
        addMouseListener(hoverListener);
	}
	
	public void setIconFromPath(String path)
	{
		setNormalIcon(new ImageIcon(path));
	}
	
	public void setNormalIcon(ImageIcon icon)
	{
		normalIcon = icon;
		updateIcon();
		repaint();
	}
	
    public void setSelectedIconPath(String p)
    {
        if (p != null)
            selectedIcon = new ImageIcon(p);
        else
            selectedIcon = null;
        // adjust the display to match the path we just associated with this button
        updateIcon();
        // refresh the display
        repaint();
    }

    public void setNormalIconPath(String p)
    {
        if (p != null)
            normalIcon = new ImageIcon(p);
        else
            normalIcon = null;
        // adjust the display to match the path we just associated with this button
        updateIcon();
        // refresh the display
        repaint();
    }
            
    public void setRolloverIconPath(String p)
    {
        if (p != null)
            rolloverIcon = new ImageIcon(p);
        else
            rolloverIcon = null;
        // adjust the display to match the path we just associated with this button
        updateIcon();
        // refresh the display
        repaint();
    }
    
    /**
     * Priority is rollover while hovered, then selected while selected, then normal. A missing
     * icon falls through to the next one, and a null normal icon leaves the label blank.
     */
    final void updateIcon()
    {
		// if we are currently hovering over "this" button, and if we have a rollover icon, display it
    	if(hovered && rolloverIcon != null)
		    super.setIcon(rolloverIcon);
    	else
    	if(selected && selectedIcon != null)
		    super.setIcon(selectedIcon);
    	else
		    super.setIcon(normalIcon);
    }
    
    /**
     * Returns early when the state is unchanged, so no icon update or repaint happens.
     */
    public void setSelectedState(boolean b)
	{
	    // don't muck around if we don't have to
	    if (b == selected)
			return;
	    // remember for another time!
	    selected = b;
	    updateIcon();
	    repaint();
	}

	public boolean isSelectedState()
	{
	    return selected;
	}

	public void toggleSelected()
	{
		setSelectedState(! selected);
	}
	
	public boolean isOn()
    {
        return isSelectedState();
    }
    
    public boolean isOff()
    {
        return ! isSelectedState();
    }
    
    public void select()
    {
        setSelectedState(true);
    }
    
    public void deselect()
    {
        setSelectedState(false);
    }
}

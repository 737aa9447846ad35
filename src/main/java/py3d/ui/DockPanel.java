/*
 * Panel with a TitleBar handle on its top or left edge, an optional content panel in the center
 * and an optional extra panel in the east of the handle. With a savedLocationKey it stores its
 * location through app.getAuthorization(), and it restores that location only if the stored spot
 * still fits inside a given rectangle. Double-clicks on the handle and the handle's close action
 * go to onDoubleClick and onHandleAction, which are empty here so subclasses can override them.
 */
package py3d.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import py3d.setup.ProgramStarter;

/**
 * A simple dockable panel with a handle.
 */
public class DockPanel extends JPanel
{
	public static boolean visibleByDefault = true;
	static public boolean autoHide = false;
	private ProgramStarter app;
	/**
	 * Records which border setRaised last applied: a bevel when true, an empty border when false.
	 */
	private boolean raised = true;
	private TitleBar handle = new TitleBar();
	// used when saving and restoring the panel location
	private String savedLocationKey = null;
	private BorderLayout layout = new BorderLayout();
	private JPanel centerPanel = null;
	private JPanel eastPanel   = null;

	public DockPanel()
	{
		super();
		try
		{
			buildUi();
			setRaised(false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Needs a non-null app. The themed TitleBar replaces the default one before buildUi runs, so
	 * the listeners and layout placement go to the bar that is actually shown. The visible flag
	 * only chooses a raised or flat border.
	 */
	public DockPanel(boolean visible, ProgramStarter app)
	{
		super();
		try
		{
			this.app = app;
			handle = new TitleBar(app.getDialogs());
			buildUi();
			setRaised(visible);
			setBackground(app.getDialogs().getBaseColor());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * The key is set only after the other constructor finishes, and only this constructor sets it,
	 * so saving and restoring work only for panels built this way.
	 */
	public DockPanel(String savePath, boolean visible, ProgramStarter app)
	{
		this(visible, app);
		savedLocationKey = savePath;
	}
	
	private void buildUi() throws Exception
	{
		setDoubleBuffered(false);
		setLayout(layout);
		// Placing the handle at the top also adds it to the panel; setHandleEnabled(false) then
		// hides its close control.
		setHandlePosition(TitleBar.HORIZONTAL);
		setHandleEnabled(false);
		handle.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if(e.getClickCount() == 2)
				{
					onDoubleClick();
				}
			}
		});
		handle.addCloseListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// pass it on so derived classes can react too.
				onHandleAction();
			}
		});
	}
	
	public void setRaised(boolean b)
	{
		raised = b;
		if(b)
		{
			setBorder(BorderFactory.createRaisedBevelBorder());
		}
		else
		{
			setBorder(BorderFactory.createEmptyBorder());
		}
	}
	
	public boolean isRaised()
	{
		return raised;
	}
	
	public void setHandleEnabled(boolean b)
	{
		handle.setCloseVisible(b);
	}
	
	public boolean isHandleVisible()
	{
		return handle.isCloseVisible();
	}
	
	public void setHandleText(String s)
	{
		handle.setTitle(s);
	}
	
	public String getHandleText()
	{
		return handle.getTitle();
	}
	
	public Color getHandleColor()
	{
		return handle.getTitleColor();
	}

	public void setHandleColor(Color c)
	{
		handle.setTitleColor(c);
	}
	
	public void setHandlePosition(int side)
	{
		handle.setOrientation(side);
		// The handle is removed first so that it ends up only in the region for its new
		// orientation: north when horizontal, west otherwise.
		remove(handle);
		if(handle.getOrientation() == handle.HORIZONTAL)
		{
			add(handle, BorderLayout.NORTH);
		}
		else
		{
			add(handle, BorderLayout.WEST);
		}
	}
	
	public int getHandleSide()
	{
		return handle.getOrientation();
	}
	
	public void setHandleSize(int style)
	{
		handle.setBarSize(style);
	}

	public int getHandleStyle()
	{
		return handle.getBarSize();
	}
	
	public void setHandleToolTip(String tip)
	{
		handle.setToolTipText(tip);
	}
	
	public void setHandleShown(boolean b)
	{
		handle.setVisible(b);
	}
	
	public boolean isHandleShown()
	{
		return handle.isVisible();
	}

	public void setSize(int w, int h)
	{
		super.setSize(w, h);
		revalidate();
	}

	public void showHandleIn(boolean visible, Container collapseTarget)
	{
		handle.setDraggable(visible);
		handle.setDragTarget(collapseTarget);
	}
	
	public void showHandle(boolean visible)
	{
		showHandleIn(visible, null);
	}
	
	public boolean isHandleFloating()
	{
		return handle.isDraggable();
	}
	
	public boolean isHandleCollapsed()
	{
		return handle.hasDragTarget();
	}
	
	public Container getHandleParent()
	{
		return handle.getDragTarget();
	}
	
	public void setEastPanel(JPanel p)
	{
		// The old extra panel is taken out of the handle before the new one goes into its east
		// region; null just removes the old one.
		if(eastPanel != null)
		{
			handle.remove(eastPanel);
		}
		eastPanel = p;
		if(eastPanel != null)
		{
			handle.add(eastPanel, BorderLayout.EAST);
		}
	}
	
	public void resetLocation()
	{
    }

	public void forgetLocation()
	{
	    app.getAuthorization().removePanel(savedLocationKey);
	}
	
	public void saveLocation()
	{
		// if no save key, forget about anything.
		if(savedLocationKey == null)
		{
			return;
		}
		// remember the position for later
		app.getAuthorization().setPanelLocation(savedLocationKey, this.getLocation());
	}
	
	public void restoreLocation(Rectangle rb)
	{
		// if no save key, forget about anything.
		if(savedLocationKey == null)
		{
			return;
		}
		// attempt to retrieve a point that has actually been used in the past.
		Point p = app.getAuthorization().findPanelLocation(savedLocationKey);
		// if none saved, use some default
		if(p == null)
		{
			resetLocation();
			return;
		}
		// test point is on parent
		Rectangle pt = new Rectangle(p.x, p.y, getWidth(), getHeight());
		if(rb.contains(pt))
		{
			// we have a valid point to work with.  use it.
			setLocation(p.x, p.y);
		}
		else
		{
			resetLocation();
		}
	}
	
	public boolean isWithin(Rectangle rect, boolean partially)
	{
		Rectangle panelBounds = getBounds();
		// The panel's bounds are treated as relative to rect's top-left corner. For rect
		// (10,10,100,100), bounds (0,0,50,50) shift to (10,10,50,50), whose union with rect is
		// rect itself, so the result is true. Bounds (80,0,50,50) shift to (90,10,50,50), which
		// only overlaps rect, so the result is true only when partially is set.
		panelBounds.translate(rect.x, rect.y);
		if(rect.union(panelBounds).equals(rect))
		{
			return true;
		}
		if(partially)
		{
			if(rect.intersects(panelBounds))
			{
				return true;
			}
		}
		return false;
	}
	
	public JPanel getCenterPanel()
	{
		return centerPanel;
	}
	
    public String getSavedLocationKey()
    {
        return savedLocationKey;
    }
    
	public void setCenterPanel(JPanel p)
	{
	    // The previous center panel is removed before the new one is added, and null leaves the
	    // center empty.
	    if(centerPanel != null)
		{
			remove(centerPanel);
		}
		centerPanel = p;
		if(centerPanel != null)
		{
			add(centerPanel, BorderLayout.CENTER);
		}
	}
	
	public boolean hasCenterPanel()
	{
		if(centerPanel != null)
		{
		    return true;
		}
	    return false;
	}
	
	public ProgramStarter getHost()
	{
		return app;
	}

	public void onDoubleClick()
	{
	}
	
	public void onHandleAction()
	{
	}
}

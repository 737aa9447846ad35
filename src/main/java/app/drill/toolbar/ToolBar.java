/*
 * Holds ToolButtons on a panel with no layout manager and places them itself in a grid whose fixed
 * side is rows times buttonSize plus 4 pixels. layoutButtons walks the buttons in insertion order.
 * It puts each visible one at a shared cursor, which firstButtonLocation resets and
 * nextButtonLocation advances, wrapping when the span is full. startNewLine adds a gap after armed
 * buttons. Orientation, button size and rows are read in loadSettings, which runs again on every
 * settings state event, and each setter lays the buttons out again. Stage presses can switch back
 * to the default tool, and a floating window, when set, follows the bar's size, visibility and
 * location.
 */
package app.drill.toolbar;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

import py3d.console.EditView;
import py3d.dialogs.TransitionWarning;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.stage.StageMouseEvent;
import py3d.stage.StageWindow;
import py3d.stage.ViewAdapter;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.TrackView;
import app.ui.tabs.ViewStateEvent;
import py3d.ui.DockPanel;
import py3d.ui.TitleBar;

/**
 *  UI tool bar
 */
public class ToolBar extends DockPanel
{
	private ToolWindow floatingWindow;

	// Reference to an EditView
	private EditView toolHandler = null;

	private static final String TITLE = "Tools";

	private final int DEFAULT_ROWS = 2;
	private final int GAP = 6;
	ProgramStarter context;
	/**
	 * Every added button in insertion order, visible or not. Layout and name lookups walk this
	 * list, and index 0 is the fallback default tool.
	 */
	private final Vector buttons = new Vector();
	private int buttonSize = 18; // default size
	/**
	 * Copied from the latest track-list close event and passed to the transition warning on a
	 * button click. They stay 0 until such an event arrives.
	 */
	int clickCount = 0;
	int clickX = 0;
	int clickY = 0;
	private boolean defaultOnRightClick = true;
	private int rows = 1;
	/**
	 * Layout cursor shared by firstButtonLocation, nextButtonLocation and startNewLine. It holds
	 * the position of the last button placed.
	 */
	private int cursorX, cursorY;
	private final JPanel panel = new JPanel();

	public ToolBar()
	{
		try
		{
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ToolBar(StageWindow stageHandler, TrackView trackList, ProgramStarter starter)
	{
		super(TITLE, DockPanel.visibleByDefault, starter);
		try
		{
			// Get a reference to the main app
			context = starter;
			// context is set before init and the background call because both read it. The
			// no-argument constructor leaves it null.
			init();

			panel.setBackground(context.getDialogs().getBaseColor());
			setHandleToolTip("Double-click this bar to switch orientation.");

			// Load/apply config settings
			loadSettings();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Keep coordinates from the last track list event for the transition warning
		PageTabAdapter trackListener = new PageTabAdapter()
		{
			@Override
			public void onClose(ViewStateEvent ev)
			{
				clickX = ev.getStart();
				clickY = ev.getEnd();
				clickCount = ev.getHeight();
			}
		};
		trackList.addPageListener(trackListener);

		ViewAdapter adapter = new ViewAdapter()
		{
			@Override
			public void onPress(StageMouseEvent e)
			{
				onMouseEvent(e);
			}
		};
		stageHandler.addStageListener(adapter);

		StateListener listener = new StateListener()
		{
			@Override
			public void onEvent(StatusEvent ev)
			{
				reloadSettings();
			}
		};

		starter.getAuthorization().getIni().addStateListener(listener);
	}

	private void init() throws Exception
	{
		panel.setLayout(null);
		setHandleText(TITLE);

		if (context != null)
			context.getDialogs();
		if (PlatformHelper.isOldJava()){
			setOpaque(true);
			setRaised(true);
		}
		else{
			setOpaque(false);
			setRaised(false);
		}
		setCenterPanel(panel);
		panel.setOpaque(false);
	}

	int getSpan()
	{
		// Length of the bar's fixed side in pixels. For example, 2 rows of 18 px give 2*18+4 = 40.
		return getButtonSize() * rows + 4;
	}

	public void onDoubleClick()
	{
		if (getHandleSide() == TitleBar.HORIZONTAL)
		{
			setOrientation(TitleBar.VERTICAL);
		}
		else
		{
			setOrientation(TitleBar.HORIZONTAL);
		}
	}

	private void reloadSettings()
	{
		loadSettings();
	}

	/**
	 * Resets the cursor to the first button position
	 */
	private Point firstButtonLocation()
	{
		// Starts one pixel in on the fixed side: (1,0) with a vertical handle, (0,1) with a
		// horizontal one.
		if (getHandleSide() == TitleBar.VERTICAL)
		{
			cursorX = 1;
			cursorY = 0;
		}
		else
		{
			cursorX = 0;
			cursorY = 1;
		}
		return new Point(cursorX, cursorY);
	}

	/**
	 * Advances the cursor, wrapping when the span is full
	 */
	private Point nextButtonLocation()
	{
		// A vertical handle fills each column downward. With size 18 and span 40 the cursor goes
		// (1,0), then (1,18), then 36+18+2 = 56 > 40, so it wraps to (19,0). The horizontal case
		// does the same along x: (0,1), (18,1), (0,19).
		if (getHandleSide() == TitleBar.VERTICAL)
		{
			cursorY += getButtonSize();
			if (cursorY + getButtonSize() + 2 > getSpan())
			{
				cursorX += getButtonSize();
				cursorY = 0;
			}
		}
		else
		{
			cursorX += getButtonSize();
			if (cursorX + getButtonSize() + 2 > getSpan())
			{
				cursorX = 0;
				cursorY += getButtonSize();
			}
		}
		return new Point(cursorX, cursorY);
	}

	private ToolButton getButton(int index)
	{
		return (ToolButton) buttons.elementAt(index);
	}

	public void insertButton(ToolButton tool, boolean visibleNow)
	{
		// Keep an internal list of buttons in case we need to shuffle them
		buttons.addElement(tool);
		// With visibleNow false the button is only recorded. It is not put on the panel and gets
		// no click listener.
		if (!visibleNow)
		{
			return;
		}

		getCenterPanel().add(tool);
		MouseAdapter listener = new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Reads the click fields when the click happens, so the warning uses whatever the
				// latest track-list event left there.
				TransitionWarning.showIfPermitted(context.getHelperManager(), clickX, clickY, clickCount);
			}
		};
		tool.addMouseListener(listener);
	}

	public void addButton(ToolButton tool)
	{
		insertButton(tool, true);
	}

	public void removeButton(ToolButton tool)
	{
		// Remove from stored list
		buttons.remove(tool);
		// Remove from display
		getCenterPanel().remove(tool);
	}

	public void startNewLine()
	{
		// Advance the cursor by a gap
		if (getHandleSide() == TitleBar.VERTICAL)
		{
			// Moves the growing axis on by GAP (6 px). When the cursor is at the start of a column
			// or row, one extra advance runs before the next button's own advance.
			cursorX += GAP;
			if (cursorY == 0)
			{
				nextButtonLocation();
			}
		}
		else
		{
			cursorY += GAP;
			if (cursorX == 0)
			{
				nextButtonLocation();
			}
		}

		// Flag the latest button as triggering a separator bar
		ToolButton anyButton = (ToolButton) buttons.lastElement();
		// Needs at least one button, since lastElement throws NoSuchElementException on an empty
		// list.
		anyButton.armed = true;
	}

	public void layoutButtons()
	{
		Point p = new Point(0, 0);
		boolean first = true;
		// Every button gets refreshIcon, but only visible ones take a slot. The first visible one
		// resets the cursor, so each layout starts from the same origin.
		for (int i = 0; i < buttons.size(); i++)
		{
			ToolButton tools = (ToolButton) (buttons.elementAt(i));
			tools.refreshIcon();
			if (tools.isVisible())
			{
				if (first)
				{
					p = firstButtonLocation();
					first = false;
				}
				else
				{
					p = nextButtonLocation();
				}
				tools.setLocation(p);

				// Insert separators after "armed" buttons
				if (tools.armed)
				{
					startNewLine();
				}
			}
		}

		Dimension d;
		// Covers the last button plus 2 px, getHandleStyle() and 2 px more along the growing side,
		// and the span across it. For example, with a vertical handle, last position (19,18) and
		// size 18, the width is 41 plus getHandleStyle() and the height is 40. If no button is
		// visible, p stays (0,0).
		if (getHandleSide() == TitleBar.VERTICAL)
		{
			d = new Dimension(p.x + getButtonSize() + 2 + getHandleStyle() + 2, getSpan());
		}
		else
		{
			d = new Dimension(getSpan(), p.y + getButtonSize() + 2 + getHandleStyle() + 2);
		}
		setSize(d);

		// Resize floating window
		if (floatingWindow != null)
		{
			floatingWindow.setSize(d);
		}
	}

	public void setOrientation(int orientation)
	{
		setHandlePosition(orientation);
		layoutButtons();
	}

	public void refreshButtons()
	{
		// Walk the button list and clear any selection highlights
		for (int i = 0; i < buttons.size(); i++)
		{
			ToolButton tools = (ToolButton) buttons.elementAt(i);
			tools.deselectIfSelected();
		}
	}

	public Vector getButtons()
	{
		return buttons;
	}

	public int getButtonCount()
	{
		return buttons.size();
	}

	public ToolButton findButton(String name)
	{
		// Return direct reference to tool
		for (int i = 0; i < buttons.size(); i++)
		{
			ToolButton tool = getButton(i);
			// Case-insensitive label match. The first match in list order wins, and null means
			// there is no match.
			if (tool.getLabel().equalsIgnoreCase(name))
			{
				return tool;
			}
		}
		return null;
	}

	public void selectButton(String name, boolean selectIt)
	{
		ToolButton tool = findButton(name);
		if (tool != null)
			if (selectIt)
			{
				tool.onActivate();
			}
			else
			{
				tool.deselectIfSelected();
			}
	}

	public void clickButton(String name)
	{
		AbstractButton b = findButton(name);
		if (b != null)
		{
			b.doClick();
		}
	}

	public void setDefaultOnRightClick(boolean value)
	{
		defaultOnRightClick = value;
	}

	int getButtonSize()
	{
		return buttonSize;
	}

	/// Called when a button de-selects
	public void onButtonUnselected(ToolButton tool)
	{
		// Activate default tool when this button is not selected
		if (!tool.isSelected())
		{
			selectDefaultTool();
		}
	}

	/// Called when user right-clicks the main panel.
	private void onMouseEvent(StageMouseEvent e)
	{
		// Default user-assigned tool on right-click
		if (e.isMetaDown() && defaultOnRightClick)
		{
			selectDefaultTool();
		}
	}

	public void selectDefaultTool()
	{
		// Get default tool from prefs, falling back to the first button.
		String defaultTool = context.getAuthorization().getControlPanelString("DefaultTool", "RightClick", getButton(0).getLabel());
		ToolButton tool = findButton(defaultTool);

		if (tool == null)
			tool = getButton(0);

		if (tool != null)
		{
			tool.onActivate();
		}
	}

	public void setButtonSize(int size)
	{
		// The same size returns early without a new layout. Otherwise the positions are recomputed
		// with the new size, and then each button is resized to that square.
		if (size == buttonSize)
		{
			return;
		}
		buttonSize = size;

		layoutButtons();

		for (int i = 0; i < buttons.size(); i++)
		{
			ToolButton tools = getButton(i);
			tools.setSize(getButtonSize(), getButtonSize());
		}
	}

	public void setToolHandler(EditView handler)
	{
		toolHandler = handler;
	}

	public void setFloatingWindow(ToolWindow win)
	{
		floatingWindow = win;
	}

	public void setRows(int rows)
	{
		if (this.rows == rows)
		{
			return;
		}
		this.rows = rows;
		layoutButtons();
	}



	public void loadSettings()
	{
		// Settings are not applied once an EditView handler has been set.
		if (toolHandler != null)
		{
			return;
		}

		// Apply config settings for buttons bar
		Settings config = context.getAuthorization();

		// Orientation
		String orientation = config.getDisplayString("ToolBarOrientation", "horz");
		// "vert" gives a horizontal handle, and anything else, including the default "horz", gives
		// a vertical one. A vertical handle stacks buttons in columns and makes the bar grow in
		// width.
		if (orientation.equals("vert"))
		{
			setOrientation(TitleBar.HORIZONTAL);
		}
		else
		{
			setOrientation(TitleBar.VERTICAL);
		}

		// Size
		int size = config.getDisplayInt("ToolBarSize", 18);
		setButtonSize(size);

		// Rows
		int rows = config.getDisplayInt("ToolBarRows", 2);
		setRows(rows);

	}

	public void resetLocation()
	{
		if (floatingWindow == null)
		{
			setLocation(5, 22);
		}
		else
		{
			floatingWindow.centerOnParent();
		}
	}

	public void saveLocation()
	{
		if (floatingWindow == null)
		{
			super.saveLocation();
		}
		else
		{
			floatingWindow.saveLocation();
		}
	}

	public void restoreLocation(Rectangle parent)
	{
		if (floatingWindow == null)
		{
			super.restoreLocation(parent);
		}
		else
		{
			floatingWindow.restoreLocation(null);
		}
	}

	public void setVisible(boolean visible)
	{
		// Returns early when nothing changes, so the floating window is toggled only on a real
		// change of visibility.
		if (isVisible() == visible)
		{
			return;
		}
		super.setVisible(visible);
		if (floatingWindow != null)
		{
			floatingWindow.setVisible(visible);
		}
	}
}

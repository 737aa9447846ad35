/*
 * Shows a 3D view of the drill in a dockable panel, with a title handle and a column of tool
 * buttons. The canvas follows editor selection events, document path and figurine events, and the
 * tool panel's page tabs. On these events it attaches or removes the editor's segment overlay and
 * asks the canvas for the matching page index. Presses, drags and releases on the canvas go by
 * toolMode to tilting, click-zooming or panning the camera. The panel collapses to a strip 19
 * pixels high and expands to a small or a large display mode, keeping a location for each. Once a
 * PerspectiveDialog is attached, sizing also resizes that window, and location and size are stored
 * under the panel's saved-location key.
 */
package py3d.figurine;

import app.layout.CellList;
import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;
import app.drill.board.BoardImage;
import app.drill.board.BoardRenderPanel;
import app.scene.BoardView3d;
import app.scene.FigurineCache;
import app.scene.FigurineEvent;
import com.gui.swing.layout.ColumnLayout;
import app.theater.TheaterView;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.ViewStateEvent;
import py3d.ui.DockPanel;
import py3d.ui.LinkedToggleButton;
import py3d.ui.TitleBar;
import py3d.ui2.PanelListener;
import py3d.ui2.PropertyEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

public class PerspectiveView extends DockPanel  {
	private static final String viewName = "Perspective";

	private final String title = "3D Perspective View";
	/**
	 * toolMode takes 0 (none), 1 (tilt), 2 (zoom) and 3 (hand); zoom and hand appear only as the
	 * literals 2 and 3 in their setters and the mouse handlers.
	 */
	private final int TOOL_NONE = 0;
	private final int TOOL_TILT = 1;
	private final int STATE_IDLE = 0;
	private final int STATE_ACTIVE = 1;
	private final int STATE_THIRD = 2;
	private final int STATE_FOURTH = 3;
	private Frame frame;
	private ProgramStarter context;
	/**
	 * Holds panel locations and sizes, keyed by getSavedLocationKey(); saveLocation writes them
	 * and restoreLocation reads them.
	 */
	private Settings boundsStore;
	private PerspectiveDialog parentWindow = null;
	private BoardImage board;
	private BoardRenderPanel renderView = null;
	BoardView3d canvas;
	private SplineEditor editor;
	private TheaterView appHost;
	/**
	 * Set by onPathAdded and cleared by onPathCreated; while it is true, tab onChange events are
	 * ignored.
	 */
	private boolean suspended = false;
	/**
	 * Set while the minimize button's handler or a mouse release is running; the minimize handler
	 * returns at once if it is already set.
	 */
	boolean repainting = false;
	/**
	 * Lets ensureSized run its bounds setup and first render-view build only once.
	 */
	private boolean initialized = false;
	// STATE_ACTIVE while collapsed, STATE_IDLE while expanded.
	int viewState = STATE_ACTIVE;
	private int toolSize = 14;
	private int toolWidth = 20;
	// True while a mouse button is held down on the canvas.
	private boolean dragging = false;
	// Current mouse mode.
	private int toolMode = TOOL_TILT;
	LinkedToggleButton tiltButton;
	LinkedToggleButton zoomButton;
	LinkedToggleButton handButton;
	LinkedToggleButton minimizeButton;
	private Cursor savedCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	private int lastMouseY = 0;
	private int lastMouseX = 0;
	/**
	 * paused is true while the tool panel's last onOpen reported KIND_END; ready is true between
	 * the palette opening and closing. attachScene needs paused false and ready true.
	 */
	private boolean paused = false;
	private boolean ready = false;
	private JPanel contentPanel = new JPanel();
	public static int MODE_SMALL = 0;
	public static int MODE_LARGE = 1;
	/**
	 * The small mode size; SMALL_WIDTH is also the width of the collapsed strip.
	 */
	private static int SMALL_WIDTH = 368;
	private static int SMALL_HEIGHT = 205;
	// Window size before collapsing.
	private int savedWidth;
	private int savedHeight;
	// Locations for small and large display mode.
	private int smallX = -1;
	private int smallY = -1;
	private int largeX = -1;
	private int largeY = -1;
	private LinkedToggleButton expandButton;
	private int displayMode = MODE_SMALL;
	private Color baseColor;
	/**
	 * Every 500 ms, turns the handle red if it shows baseColor and otherwise back to baseColor;
	 * setTitleAndFlash starts and stops it.
	 */
	private Timer flashTimer = new Timer(500, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (getHandleColor() == baseColor) {
				setHandleColor(Color.red);
			} else {
				setHandleColor(baseColor);
			}
		}
	});

	public PerspectiveView() {
		try {
			initControls();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public PerspectiveView(SplineEditor editor, 
			TheaterView appHost, DrillDocument document, ProgramStarter context) {
		// Order matters: the buttons and canvas must exist before initControls and buildToolbar
		// use them. baseColor is read only after the handle is set up, so flashing returns to it.
		// The dialog colour set afterwards replaces the ground colour from initControls. An
		// exception is only printed, so the view can be left partly built.
		super(viewName, visibleByDefault, context);
		try {
			this.frame = context.getDialogs().getFrame();
			setHandleText(title);
			this.board = editor.view;
			this.context = context;
			this.boundsStore = context.getAuthorization();
			this.editor = editor;
			this.appHost = appHost;
			tiltButton = new LinkedToggleButton(context.getSettings().getImageFile("tiltTool.png"));
			zoomButton = new LinkedToggleButton(context.getSettings().getImageFile("zoomTool.png"));
			handButton = new LinkedToggleButton(context.getSettings().getImageFile("handTool.png"));
			minimizeButton = new LinkedToggleButton(context.getSettings().getImageFile("minimizeTool.png"));
			canvas = new BoardView3d(frame, context.getSettings().getFigurinesPath(), document);
			expandButton = new LinkedToggleButton(context.getSettings().getImageFile("expandTool.png"));
			initControls();
			buildToolbar();	
			setCollapsed(true);			
			// toolMode starts as tilt but the button starts unselected, so this selects the button
			// and sets the tilt cursor.
			setTiltTool(true);
			baseColor = getHandleColor();
			canvas.setBackground(context.getDialogs().getBaseColor());
			bindListeners(document);
			applyPreferences();
			// Called last, after listeners and preferences are in place.
			canvas.openAuxWindow();			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * contentPanel has no layout manager, so the canvas is placed only through setBoundsOn; the
	 * resize listener keeps contentPanel matched to the panel or dialog.
	 */
	private void initControls() throws Exception {
		tiltButton.setFocusPainted(false);
		zoomButton.setFocusPainted(false);
		handButton.setFocusPainted(false);
		minimizeButton.setFocusPainted(false);
		canvas.setBackground(BoardView3d.groundColour);
		canvas.setMode(1);
		contentPanel.setLayout(null);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				onComponentResized(evt);
			}
		});
	
		contentPanel.add((Component) canvas);
		setCenterPanel(contentPanel);
		((Component) canvas).invalidate();
		invalidate();
	}
	
	private void attachScene() {
		if (paused) {
			return;
		}
		if (!ready) {
			return;
		}
		// Only reached when not paused and the palette is open; sets the editor's segments as the
		// overlay.
		canvas.setOverlayLayer(editor.getSegments());
		canvas.scheduleRedraw();
	}

	/** Removes the overlay layer from the canvas. */
	private void detachScene() {
		canvas.setOverlayLayer(null);
		canvas.scheduleRedraw();
	}

	private void bindListeners(final DrillDocument drill) {
		// Selection count changes remove the overlay; begin and attach events put it back, subject
		// to attachScene's checks.
		editor.addListener(new ConnectorVisitor() {
			public void onCountChanged(SelectionEvent evt) {
				detachScene();
			}
			public void onBegin(SelectionEvent evt) {
				attachScene();
			}
			public void onAttach(SelectionEvent evt) {
				attachScene();
			}
		});

		// Every preference state event reapplies the display options.
		context.getAuthorization().getIni().addStateListener(new StateListener() {
			public void onEvent(StatusEvent evt) {
				applyPreferences();
			}
		});

		drill.addPageEventListener(new PageEventListener() {
			public void onPathMoved(PathEvent event) {
				// Rebuilds the render view, which also needs the view to be visible and
				// initialized.
				refreshRenderView();
			}
			public void onPathEdited(PathEvent event) {
				// Edits and copies redraw only when they touch the page the canvas last showed.
				if (event.getPage() == canvas.getLastIndex()) {
					canvas.scheduleRedraw();
				}
			}
			public void onPathCopied(PathEvent event) {
				if (event.getPage() == canvas.getLastIndex()) {
					canvas.scheduleRedraw();
				}
			}
			public void onPathChanged(PathEvent event) {
				// A page of -1 also counts as a match; objects are rebuilt before the redraw.
				if (event.getPage() == -1 
						| event.getPage() == canvas.getLastIndex()) {
					canvas.resetObjects();
					canvas.scheduleRedraw();
				}
			}
			public void onPathCreated(PathEvent event) {
				// While suspended is set (a drill being replaced), onChange stops following tab
				// changes. Once the drill is shown, the canvas returns to page 0, index 0.
				suspended = false;
				detachScene();
				// Moves to start position.
				canvas.requestIndex(0, 0);
			}
			public void onPathAdded(PathEvent event) {
				suspended = true;
			}
			// Changes and removals restore the title and stop flashing. Additions only refresh, so
			// a flash started by a selection keeps running.
			public void onItemChanged(FigurineEvent evt) {
				setTitleAndFlash(title, false);
				canvas.refresh();
			}
			public void onItemAdded(FigurineEvent evt) {
				canvas.refresh();
			}
			public void onItemRemoved(FigurineEvent evt) {
				setTitleAndFlash(title, false);
				canvas.refresh();
			}
			public void onItemSelected(FigurineEvent evt) {
				// Starts flashing the handle with the figurine's name until a change or removal
				// event stops it.
				setTitleAndFlash("Loading Figurine: " + evt.getName(), true);
			}
		});

		// Palette open and close toggle ready and set or clear the canvas filter of selected nodes
		// along with the overlay.
		appHost.getPaletteView().addListener(new PanelListener() {
			public void onOpening(PropertyEvent evt) {
				ready = true;
				attachScene();
				canvas.setFilter(editor.selectedNodes);
			}
			public void onClosing(PropertyEvent evt) {
				ready = false;
				detachScene();
				canvas.setFilter((CellList) null);
			}
		});

		appHost.getToolPanel().addPageListener(new PageTabAdapter() {
			public void onClose(ViewStateEvent evt) {
				detachScene();
				// Jumps to the event's start page at sub-index 0, unless a drag is in progress.
				if (canvas.getLastIndex() != evt.getStart()
						&& dragging == false) {
					canvas.requestIndex(evt.getStart(), 0);
				}
			}
			public void onChange(ViewStateEvent evt) {
				if (suspended) {
					return;
				}
				// Don't update while the user is dragging.
				if (canvas.getLastIndex() != evt.getStartIndex()
						| canvas.getLastSub() != evt.getMinLimit()) {
					if (dragging == false) {
						canvas.requestIndex(evt.getStartIndex(), evt.getMinLimit());
					}
				}
			}
			public void onOpen(ViewStateEvent evt) {
				// KIND_END pauses the overlay and clears the filter; otherwise both return if the
				// palette is open. The page is updated either way.
				paused = evt.getWidth() == ViewStateEvent.KIND_END;
				if (evt.getWidth() == ViewStateEvent.KIND_END) {
					detachScene();
					canvas.setFilter((CellList) null);
				} else if (ready) {
					attachScene();
					canvas.setFilter(editor.selectedNodes);
				}
				if (canvas.getLastIndex() != evt.getStart()) {
					canvas.requestIndex(evt.getStart(), 0);
				}
			}
		});

		((Component) canvas).addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				onCanvasPressed(e);
			}
			public void mouseReleased(MouseEvent e) {
				onCanvasReleased(e);
			}
		});
		((Component) canvas).addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				onCanvasDragged(e);
			}
		});
	}
	
	public void onDoubleClick() {
		// STATE_ACTIVE means collapsed, so a double click on a collapsed view passes false and
		// expands it; otherwise it collapses.
		setCollapsed(viewState != STATE_ACTIVE);
	}

	/** Reflects current preferences settings. */
	private void applyPreferences() {
		// "PerspectiveV4" (default false) maps to setDetailHidden 1 or 0; "FlashPace" (default
		// true) goes straight to setLiveColour.
		if (context.getAuthorization().getDisplayBoolean("PerspectiveV4", false)) {
			canvas.setDetailHidden(1);
		} else {
			canvas.setDetailHidden(0);
		}
		canvas.setLiveColour(context.getAuthorization().getDisplayBoolean(
				"FlashPace", true));
	}

	/**
	 * true shows the caption and starts flashing; false shows it, stops the timer and restores
	 * baseColor so the handle never stays red.
	 */
	private void setTitleAndFlash(String caption, boolean start) {
		setHandleText(caption);
		if (start) {
			flashTimer.start();
		} else {
			flashTimer.stop();
			setHandleColor(baseColor);
		}
	}

	/** Sets up the handle and the tool buttons. */
	private void buildToolbar() {
		setHandleSize(16);
		setHandlePosition(TitleBar.HORIZONTAL);
		setHandleToolTip("Double click this area to show/hide perspective view.");
		tiltButton.setSize(new Dimension(toolWidth, toolSize));
		tiltButton.setToolTipText("Tilt the grid area.");
		// Presses while collapsed are ignored and Alt-presses reset the drag. Otherwise the other
		// two tools are switched off first, so their saved cursor is restored before this tool
		// saves the current one. Then this tool toggles.
		tiltButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (viewState == STATE_ACTIVE) {
					// Ignore clicks while collapsed.
					return;
				}
				if (evt.isAltDown()) {
					canvas.resetDrag();
				} else {
					setHandTool(false);
					setZoomTool(false);
					setTiltTool(!tiltButton.isSelected());
				}
			}
		});
		zoomButton.setSize(new Dimension(toolWidth, toolSize));
		zoomButton.setToolTipText("Zoom the grid area. "
				+ "Ctrl-click on grid zooms out. "
				+ "Alt-click on tool icon resets to default.");
		zoomButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (viewState == STATE_ACTIVE) {
					// Ignore clicks while collapsed.
					return;
				}
				if (evt.isAltDown()) {
					canvas.resetDrag();
				} else {
					setHandTool(false);
					setTiltTool(false);
					setZoomTool(!zoomButton.isSelected());
				}
			}
		});
		handButton.setSize(new Dimension(toolWidth, toolSize));
		handButton.setToolTipText("Shift the grid area.");
		handButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				if (viewState == STATE_ACTIVE) {
					// Ignore clicks while collapsed.
					return;
				}
				if (evt.isAltDown()) {
					canvas.resetDrag();
				} else {
					setZoomTool(false);
					setTiltTool(false);
					setHandTool(!handButton.isSelected());
				}
			}
		});	
		minimizeButton.setSize(new Dimension(toolWidth, toolSize));
		minimizeButton.setToolTipText("Window size.");
		minimizeButton.setSelected(true);
		minimizeButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				// viewState STATE_IDLE means expanded, so a press collapses it; otherwise it
				// expands and schedules a redraw.
				if (repainting) {
					return;
				}
				repainting = true;
				if (viewState == STATE_IDLE) {
					minimizeButton.setSelected(true);
					setCollapsed(true);
				} else {
					minimizeButton.setSelected(false);
					setCollapsed(false);
					canvas.scheduleRedraw();
				}
				repainting = false;
			}
		});		

		// The buttons are stacked top to bottom as minimize, hand, tilt and zoom in the east
		// panel.
		JPanel buttonContainer = new JPanel();
		buttonContainer.setLayout(new ColumnLayout());
		buttonContainer.add(minimizeButton);
		buttonContainer.add(handButton);
		buttonContainer.add(tiltButton);
		buttonContainer.add(zoomButton);
		setEastPanel(buttonContainer);
	}
	
	/** Recreates the render panel; returns false if it could not be created. */
	private synchronized boolean createRenderView() {
		// Any previous render panel is removed and disposed before a new 1024 by 1024 one is
		// built. On failure a message is shown, false is returned and renderView stays null.
		if (renderView != null) {
			this.remove(renderView);
			renderView.dispose();
			renderView = null;
		}	
		try {
			renderView = canvas.render(board, 1024, 1024);	
			this.add(renderView);
			renderView.init();
			return true;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this,
				"Unable to create Perspective View.");
			return false;
		}
	}
	
	/**
	 * Only the right edge is checked. Example: screen width 1920, x 1500 and width 800 give 380 >
	 * 0, so x becomes 1920 - 800 - 5 = 1115.
	 */
	private void clampToScreen() {
		// Keeps the right edge of the window on screen.
		Dimension dim = this.getToolkit().getScreenSize();
		if (getX() + this.getWidth() - dim.width > 0) {
			this.setLocation(dim.width - this.getWidth() - 5, getY());
		}
	}

	private void resizeTo(int width, int height) {
		// Does nothing until a dialog is attached.
		if (parentWindow == null) {
			return;
		}		
		// The panel is 20 pixels shorter than the dialog, and the canvas is 2 narrower and handle
		// style + 5 shorter than the panel. Example: 368x205 makes the panel 368x185.
		this.setSize(width, height - 20);
		this.parentWindow.setSize(width, height);
		this.setBoundsOn(0, 0, this.getWidth() - 2,
				this.getHeight() - getHandleStyle() - 5);		
	}

	private void resizeToSize(Dimension dimension) {
		if (dimension != null) {
			resizeTo(dimension.width, dimension.height);
		}
	}

	final void setTiltTool(boolean turnOn) {
		// Acts only on a change of state, so repeated calls with the same value do nothing.
		// Turning on saves the canvas cursor before replacing it; turning off restores it and sets
		// TOOL_NONE.
		if (turnOn && tiltButton.isSelected() == false) {
			tiltButton.setSelected(true);
			toolMode = TOOL_TILT;
			savedCursor = ((Component) canvas).getCursor();
			setCursorOn(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
		} else if ((turnOn == false) && tiltButton.isSelected()) {
			tiltButton.setSelected(false);
			toolMode = TOOL_NONE;
			setCursorOn(savedCursor);
		}
	}

	final void setZoomTool(boolean turnOn) {
		if (turnOn && zoomButton.isSelected() == false) {
			zoomButton.setSelected(true);
			toolMode = 2;
			savedCursor = ((Component) canvas).getCursor();
			setCursorOn(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else if ((turnOn == false) && zoomButton.isSelected()) {
			zoomButton.setSelected(false);
			toolMode = TOOL_NONE;
			setCursorOn(savedCursor);
		}
	}

	final void setHandTool(boolean turnOn) {
		if (turnOn && handButton.isSelected() == false) {
			handButton.setSelected(true);
			toolMode = 3;
			savedCursor = ((Component) canvas).getCursor();
			setCursorOn(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else if ((turnOn == false) && handButton.isSelected()) {
			handButton.setSelected(false);
			toolMode = TOOL_NONE;
			setCursorOn(savedCursor);
		}
	}

	/**
	 * Records the current location under whichever mode displayMode names.
	 */
	private void saveModeLocation() {
		if (displayMode == MODE_LARGE) {
			largeX = this.getLocation().x;
			largeY = this.getLocation().y;
		}
		if (displayMode == MODE_SMALL) {
			smallX = this.getLocation().x;
			smallY = this.getLocation().y;
		}		
	}
	
	public void setDisplayMode(int mode) {
		// savedCursor is the same field the tool setters restore from, and here it holds the panel
		// cursor across the wait cursor.
		savedCursor = this.getCursor();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// With a dialog attached, only the size saved at the last collapse is restored; mode sizes
		// and locations are not applied.
		if (parentWindow != null) {			
			this.setSize(savedWidth, savedHeight);		
			this.setBoundsOn(0, 0, this.getWidth() - 5, this.getHeight() - getHandleStyle() - 5);	
			
		} else {
			// Remember the location of the mode being left.
			if (mode == MODE_SMALL & displayMode == MODE_LARGE) {
				saveModeLocation();
			}
			if (mode == MODE_LARGE & displayMode == MODE_SMALL) {
				saveModeLocation();
			}	
			
			if (mode == MODE_SMALL) {
				this.setSize(SMALL_WIDTH, SMALL_HEIGHT);
				this.setBoundsOn(0, 0, this.getWidth() - 5, this.getHeight() - getHandleStyle() - 5);		
				if (smallX != -1) {
					this.setLocation(smallX, smallY);
				}
				clampToScreen();
				
			} else {
				boolean maxFull = context.getAuthorization().getDisplayBoolean("PerspectiveMaxFull", false); 
				// PerspectiveMaxFull applies only with the PRODUCT_BASIC flag; full size is the
				// frame less 10 wide and 120 high, placed at 0,0.
				if (context.getActivation().hasProductFlag(LicenseManager.PRODUCT_BASIC)== false) {
					maxFull = false;
				}
				if (maxFull) {		
					this.setSize(frame.getWidth() - 10, 
							frame.getHeight() - 120);
					this.setLocation(0, 0);
				} else {
					this.setSize(800, 455);
					if (largeX != -1) {
						this.setLocation(largeX, largeY);
					}			
				}		
				this.setBoundsOn(0, 0, this.getWidth() - 5, this.getHeight() - getHandleStyle() - 5);		
				clampToScreen();
			}
		}	
		
		// Any call leaves the view expanded and in the requested mode.
		displayMode = mode;
		viewState = STATE_IDLE;
		this.setCursor(savedCursor);
	}

	final void setCollapsed(boolean goSmall) {
		// The tool cursor is kept and put back at the end, so the wait cursor never replaces the
		// active tool's cursor.
		Cursor toolCursor = getCanvasCursor();
		setCursorOn(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (goSmall) {
			((Component) canvas).setVisible(false);
			// The expanded size is kept for setDisplayMode to restore when a dialog is attached.
			savedHeight = this.getHeight();
			savedWidth = this.getWidth();
			this.setSize(SMALL_WIDTH, 19);
			saveModeLocation();
			viewState = STATE_ACTIVE;
		} else {
			saveModeLocation();		
			// Reapplies the current mode's size and location; ensureSized builds the render view
			// on the first expand only.
			setDisplayMode(displayMode);
			ensureSized();
			((Component) canvas).setVisible(true);
			viewState = STATE_IDLE;
			canvas.scheduleRedraw();
			context.getHelperManager().showLabel("PerspectiveViewOptions");
		}
		if (parentWindow != null) {
			// The dialog is kept in the same collapsed or expanded state.
			parentWindow.setCollapsed(goSmall);
		}
		setCursorOn(toolCursor);
	}

	/** Attaches and displays 3d Canvas to perspective dialog. */
	public void attachWindow(PerspectiveDialog parent) {
		// parentWindow must be set before ensureSized and restoreLocation, since sizing and
		// location then act on the dialog.
		parentWindow = parent;		
		ensureSized();
		((Component) canvas).setVisible(true);
		minimizeButton.setSelected(false);
		viewState = STATE_IDLE;
		canvas.scheduleRedraw();
		restoreLocation(null);
	}
	
	private void ensureSized() {
		if (initialized) {
			return;
		}
		this.setBoundsOn(0, 0, this.getWidth() - 5,
				this.getHeight() - getHandleStyle() - 5);
		initialized = true;
		refreshRenderView();
	}
	
	private void refreshRenderView() {
		// Skipped while hidden or before ensureSized has run; the new render panel's objects are
		// pushed to the canvas only if it was built.
		if (isVisible() && initialized) {
			canvas.refreshCache();
			if (createRenderView()) {
				// Push to viewer.
				canvas.setObjects(renderView.objects);
				canvas.scheduleRedraw();
			}
		}
	}

	private void onCanvasPressed(MouseEvent evt) {
		if (parentWindow != null) {
			// Clears the dialog's selection and records the press point, which the hand tool uses
			// as the base for its first drag step.
			parentWindow.clearSelection();
		}
		dragging = true;
		lastMouseX = evt.getX();
		lastMouseY = evt.getY();
		// Zoom works per click, not per drag: Ctrl dollies by -0.5, otherwise by 0.5. The hand
		// tool only records the press position.
		if (toolMode == 2) {
			if (evt.isControlDown()) {
				canvas.dollyCamera(-0.5);
			} else {
				canvas.dollyCamera(0.5);
			}
		} else if (toolMode != 3) {
			if (toolMode == 1) {
				canvas.startDrag(evt.getX(), evt.getY());
			}
		}
	}

	private void onCanvasReleased(MouseEvent evt) {
		// Clearing dragging lets tab events move the canvas to another page again.
		dragging = false;
		repainting = true;
		this.repaint();
		if (toolMode == 1) {
			canvas.endDrag(evt.getX(), evt.getY());
		}
		repainting = false;
	}

	private void onCanvasDragged(MouseEvent evt) {
		if (toolMode == 1) {
			// Tilt 3d view.
			canvas.dragCamera(evt.getX(), evt.getY());
		} else if (toolMode == 3) {
			// Shift 3d view position.
			double dx = 0D;
			double dy = 0D;
			final double delta = 0.015D;
			if (evt.getY() > lastMouseY) {
				dy = delta;
			}
			if (evt.getY() < lastMouseY) {
				dy = -delta;
			}
			if (evt.getX() > lastMouseX) {
				dx = -delta;
			}
			if (evt.getX() < lastMouseX) {
				dx = delta;
			}
			canvas.panCamera(dx, dy);
			lastMouseX = evt.getX();
			lastMouseY = evt.getY();
		}
	}

	private void onComponentResized(ComponentEvent evt) {
		if (parentWindow != null) {
			// With a dialog attached, contentPanel follows the dialog less 20 pixels of height,
			// matching resizeTo.
			contentPanel.setSize(parentWindow.getWidth(),
					parentWindow.getHeight() - 20);
		} else {
			contentPanel.setSize(getWidth(), getHeight());
		}
	}

	public void setCursorOn(Cursor cursor2) {
		((Component) canvas).setCursor(cursor2);
	}
	
	public Cursor getCanvasCursor() {
		return ((Component) canvas).getCursor();
	}
	
	public void setCanvasEnabled(boolean on) {
		// These accessors do nothing, or return null, when no canvas has been created.
		if (canvas != null) {
			canvas.updateAuxiliary(on);
		}
	}
	
	public void refreshCanvas() {
		if (canvas != null) {
			canvas.refresh();
		}
	}
	
	public FigurineCache getRenderState() {
		if (canvas == null) {
			return null;
		} else {
			return canvas.getInfoPanel();
		}
	}
	
	public void setBoundsOn(int x, int y, int width, int height) {
		((Component) canvas).setBounds(x, y, width, height);		
	}
	
	/**
	 * Returns the camera state that applyMatrix accepts, for storing and restoring the view.
	 */
	public double[] getMatrix() {
		return canvas.getCameraState();
	}

	/** Writes matrix to canvas and redraws. */
	public void applyMatrix(double [] matrix) {
		canvas.setCameraState(matrix);
		canvas.scheduleRedraw();
		((Component) canvas).repaint();
	}
	
	public void resetLocation() {
		if (parentWindow != null) {
			// Centres the small width on the frame, 80 pixels below its top. Example: frame x 0
			// and width 1280 give 640 - 184 = 456.
			parentWindow.setLocation(
					frame.getX() + frame.getWidth() / 2 - SMALL_WIDTH / 2,
					frame.getY() + 80);
		} else {
			// Horizontally centered on the frame.
			setLocation(frame.getWidth() / 2 - getWidth() / 2, 4);
		}
		// Only takes effect when a dialog is attached.
		resizeTo(SMALL_WIDTH, SMALL_HEIGHT);
	}

	public void saveLocation() {
		if (parentWindow != null) {
			boundsStore.setPanelLocation(getSavedLocationKey(),
					parentWindow.getLocation());
		} else {
			boundsStore.setPanelLocation(getSavedLocationKey(), getLocation());
		}
		// Size is skipped while collapsed so the 19-pixel strip is never stored.
		if (viewState != STATE_ACTIVE) {
			// Size is saved only while expanded.
			if (parentWindow != null) {
				boundsStore.setPanelSize(getSavedLocationKey(),
						parentWindow.getSize());
			} else {
				boundsStore.setPanelSize(getSavedLocationKey(), getSize());
			}
		}
	}

	public void restoreLocation(Rectangle bounds) {
		Point saved = boundsStore.findPanelLocation(getSavedLocationKey());
		// With no stored location the view falls back to the default placement and size. The size
		// is restored only with a dialog attached, and a missing size is ignored.
		if (saved == null) {
			this.resetLocation();
			return;
		}
		if (parentWindow != null) {
			parentWindow.setLocation(saved);
		} else {
			this.setLocation(saved);
		}
		// Resize parent window.
		if (parentWindow != null) {
			resizeToSize(boundsStore.getPanelSize(getSavedLocationKey()));
		}
	}
	
	public void releaseCanvas() {
		canvas.restartTimer();
	}
}

package py3d.stage;

import app.board.canvas.BoardCanvas;
import app.layout.DrillDocument;
import app.layout.PathEvent;
import app.drill.board.PageEvent;
import app.drill.board.PageEventListener;
import app.license.FileUtil;
import javax.swing.OverlayLayout;
import com.gui.swing.layout.ColumnLayout;
import app.theater.TheaterView;
import py3d.editor.ConnectorVisitor;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.prefs.AppConstants;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import app.ui.tabs.PageTabAdapter;
import app.ui.tabs.TrackView;
import app.ui.tabs.ViewStateEvent;
import py3d.ui.DockPanel;
import py3d.ui.LinkedToggleButton;
import py3d.ui.TitleBar;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* 
* The main UI handler for the stage.
* Provides a pan and zoom capable view of the stage with a tool column
* and forwards mouse actions on the stage to registered listeners.
*
*/
public class StageWindow extends DockPanel {
	// Window title
	public static final String TITLE = "Stage";

	// Tool modes
	public static final int MODE_NORMAL	= 0;
	public static final int MODE_ZOOM	= 1;
	public static final int MODE_SHIFT	= 2;
	public static final int MODE_TAPE	= 3;
	private int toolMode = MODE_NORMAL;

	// How big the grab handles on the stage get to be.
	private final int MAX_HANDLE_SIZE = 20;

	// Default handle size of the title bar.
	private final int DEFAULT_GRID_SIZE = 16;

	// Communications interface to the rest of the program.
	private ProgramStarter context;
	private Settings settings;

	// The document shown on the stage.
	private DrillDocument drill;

	// Grab handle size control.
	public final JSlider handleSizeSlider = new JSlider(0, 9, MAX_HANDLE_SIZE, 9);

	// Main components for laying out the tool column and the stage.
	private final JPanel toolPanel = new JPanel();
	private final ColumnLayout toolLayout = new ColumnLayout();
	private final JPanel cardPanel = new JPanel();
	private final OverlayLayout stageLayout = new OverlayLayout(cardPanel);
	private Vector overlays = new Vector();

	// The stage picture is the MeasureOverlay object.
	// The StrideZone panel is stacked with it in the card panel.
	private MeasureOverlay stageCanvas;
	private StrideZonePanel stageGlass = new StrideZonePanel();

	// Tool switches
	public LinkedToggleButton tapeTool;
	public LinkedToggleButton labelSwitch;
	public LinkedToggleButton textSwitch;
	public LinkedToggleButton propSwitch;
	public LinkedToggleButton zoneSwitch;
	public LinkedToggleButton handTool;
	public LinkedToggleButton zoomTool;
	public LinkedToggleButton facingSwitch;

	// Listeners notified of mouse actions on the stage.
	private Vector stageListeners = new Vector();

	private Cursor savedCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	private Point dragStart = null;
	private Point dragOrigin = null;

	// Set while the slider writes the handle size to the settings,
	// so the settings update does not reset the slider.
	private boolean handleAdjusting = false;


	/**
	*
	* Constructor without document context.
	*
	*/
	public StageWindow() {
		// There is no program context here, so the tool switches are made without icons.
		// A failure anywhere below is only printed.
		try {
			stageCanvas = new MeasureOverlay();
			tapeTool	= new LinkedToggleButton();
			labelSwitch	= new LinkedToggleButton();
			textSwitch	= new LinkedToggleButton();
			propSwitch	= new LinkedToggleButton();
			zoneSwitch	= new LinkedToggleButton();
			handTool	= new LinkedToggleButton();
			zoomTool	= new LinkedToggleButton();
			facingSwitch= new LinkedToggleButton();
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	*
	* Load up the stage from the various pre-configured components
	* of the application.
	*
	* @param theaterView The owning theater view.
	* @param document The document this stage represents.
	* @param trackView The track view whose events drive the stage.
	* @param editor The editor whose events drive the stage.
	* @param starter The program context.
	*/
	public StageWindow(TheaterView theaterView, DrillDocument document, TrackView trackView, SplineEditor editor, ProgramStarter starter) {
		// Any exception after this point is only printed, so a failure in one step leaves the
		// later steps undone and the window partly built.
		super(TITLE, DockPanel.visibleByDefault, starter);
		try {
			context = starter;
			settings = context.getAuthorization();
			drill = document;
			stageCanvas = new MeasureOverlay(editor, drill);
			stageGlass = new StrideZonePanel(this, starter, editor, document, theaterView);
			tapeTool	= new LinkedToggleButton(context.getSettings().getImageFile("tapeTool.png"));
			labelSwitch	= new LinkedToggleButton(context.getSettings().getImageFile("labelSwitch.png"));
			textSwitch	= new LinkedToggleButton(context.getSettings().getImageFile("textSwitch.png"));
			propSwitch	= new LinkedToggleButton(context.getSettings().getImageFile("propSwitch.png"));
			zoneSwitch	= new LinkedToggleButton(context.getSettings().getImageFile("zoneSwitch.png"));
			handTool	= new LinkedToggleButton(context.getSettings().getImageFile("handTool.png"));
			zoomTool	= new LinkedToggleButton(context.getSettings().getImageFile("zoomTool.png"));
			facingSwitch= new LinkedToggleButton(context.getSettings().getImageFile("facingSwitch.png"));
			// This runs before initComponents, which then sets the handle position, text and size.
			showHandle(false);
			
			initComponents();
			// The slider runs from 9 to MAX_HANDLE_SIZE (20), and a stored value outside that
			// range is clamped to it. If the value changes, the change listener writes it straight
			// back to the settings.
			handleSizeSlider.setValue(settings.getDisplayInt("EditHandleSize", 9));
			handleSizeSlider.setBackground(starter.getDialogs().getBaseColor().darker());
			// Listeners are bound only after initComponents, because the handlers use stageCanvas
			// and the slider.
			bindListeners(trackView, document, editor, starter);
			// The event argument is not read, so null is accepted here.
			applySettings(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	*
	* Initialize stage panel.
	*
	* @exception java.lang.Exception
	*/
	private void initComponents() throws Exception {
		setHandlePosition(TitleBar.HORIZONTAL);
		setHandleText("Untitled");
		setHandleSize(DEFAULT_GRID_SIZE);

		// Add a card panel to stack the stage
		// and the glass panel.
		cardPanel.setLayout(stageLayout);
		// The glass panel and the stage are stacked as two cards named "StageGlass" and "Stage".
		cardPanel.add(stageGlass, "StageGlass");
		cardPanel.add(stageCanvas, "Stage");

		handleSizeSlider.setMaximumSize(new Dimension(75, 16));
		handleSizeSlider.setPreferredSize(new Dimension(75, 16));
		handleSizeSlider.setMinimumSize(new Dimension(75, 16));
		handleSizeSlider.setFocusable(false);
		handleSizeSlider.setPaintLabels(false);
		handleSizeSlider.setPaintTicks(false);
		handleSizeSlider.setPaintTrack(true);
		handleSizeSlider.setToolTipText("Edit Handle size");
		// Every slider change is saved at once, including changes made while dragging.
		handleSizeSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onHandleSizeChanged(evt);
			}
		} );

		// Build a column in the edit window to control this stage.
		toolPanel.setLayout(toolLayout);
		toolPanel.add(handleSizeSlider);
		toolPanel.add(zoneSwitch);
		toolPanel.add(propSwitch);
		toolPanel.add(labelSwitch);
		toolPanel.add(textSwitch);
		toolPanel.add(facingSwitch);
		toolPanel.add(tapeTool);
		toolPanel.add(handTool);
		toolPanel.add(zoomTool);
		setEastPanel(toolPanel);

		// Set up listeners for the various buttons.
		facingSwitch.setToolTipText("Show/Hide facing");
		facingSwitch.deselect();
		facingSwitch.setSize(new Dimension(20, 16));
		// Each switch toggles on press: an unchecked button asks to become active, and a checked
		// one asks to become inactive.
		facingSwitch.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.setFacingActive(StageWindow.this.facingSwitch.isUnchecked());
			}
		});

		zoneSwitch.setToolTipText("Show/Hide Stride Zone");
		zoneSwitch.setSize(new Dimension(20, 16));
		zoneSwitch.select();
		zoneSwitch.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.setStrideZoneActive(StageWindow.this.zoneSwitch.isUnchecked());
			}
		});

		propSwitch.setToolTipText("Show/Hide props");
		propSwitch.setSize(new Dimension(20, 16));
		propSwitch.select();
		propSwitch.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.setPropsActive(StageWindow.this.propSwitch.isUnchecked());
			}
		});

		labelSwitch.setToolTipText("Show/Hide performer labels");
		labelSwitch.select();
		labelSwitch.setSize(new Dimension(20, 16));
		labelSwitch.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.setLabelsActive(StageWindow.this.labelSwitch.isUnchecked());
			}
		});

		textSwitch.setToolTipText("Show/Hide text");
		textSwitch.setSize(new Dimension(20, 16));
		textSwitch.select();
		textSwitch.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.setTextActive(StageWindow.this.textSwitch.isUnchecked());
			}
		});

		// Alt-click on the hand tool resets the origin instead of toggling. See onHandToolClick.
		handTool.setToolTipText("Move the grid area. Alt-click on tool icon resets to default.");
		handTool.setSize(new Dimension(20, 16));
		handTool.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.onHandToolClick(event);
			}
		});

		zoomTool.setToolTipText("Zoom the grid area. Ctrl-click on grid zooms out. Alt-click on tool icon resets to default.");
		zoomTool.setSize(new Dimension(20, 16));
		zoomTool.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.onZoomToolClick(event);
			}
		});

		tapeTool.setToolTipText("Activates/deactivates a measuring tape.");
		tapeTool.setSize(new Dimension(20, 16));
		tapeTool.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.setTapeToolActive(StageWindow.this.tapeTool.isUnchecked());
			}
		});

		// Configure how everything works with mouse actions.
		stageCanvas.setBackground(Color.white);
		stageCanvas.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				StageWindow.this.onMousePressed(event);
			}
			public void mouseReleased(MouseEvent event) {
				StageWindow.this.onMouseReleased(event);
			}
		});

		stageCanvas.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent event) {
				StageWindow.this.onMouseMoved(event);
			}
			public void mouseDragged(MouseEvent event) {
				StageWindow.this.onMouseDragged(event);
			}
		});

		setCenterPanel(cardPanel);
	}


	/**
	*
	* Load up all the listeners needed to connect this view with existing document behavior.
	*
	* @param trackView The track view to listen to.
	* @param drill The document to listen to.
	* @param editor The editor to listen to.
	* @param starter The program context.
	*/
	private void bindListeners(TrackView trackView, DrillDocument drill, SplineEditor editor, ProgramStarter starter) {
		trackView.addPageListener(new PageTabAdapter() {
			public void onOpen(ViewStateEvent event) {
				StageWindow.this.onPlaybackState(event);
			}
			public void onClose(ViewStateEvent event) {
				// Closing a page passes its range to the stage and glass panel through
				// onPlaybackTick.
				StageWindow.this.onPlaybackTick(event);
			}
			public void onChange(ViewStateEvent event) {
				stageCanvas.setTrackLimits(event.getStartIndex(), event.getMinLimit(), event.getMaxLimit());
			}
		});

		drill.addPageEventListener(new app.layout.PageEventListener() {
			public void onPathGrouped(PathEvent event) {
				// New documents keep the raw title. Saved documents get a formatted title followed
				// by an abbreviated file path, taken from the File if there is one and otherwise
				// from the stored path.
				String filePath = event.getDocument().getDrillName();
				if (event.getDocument().hasFilePath()) {
					if (event.getDocument().isPackage()) {
						filePath = FileUtil.toBaseName(filePath) + "  (File: " + FileUtil.toDisplayPath(event.getDocument().getDrillFile().getPath()) + ")";
					} else if (event.getDocument().hasFilePath()) {
						filePath = FileUtil.toBaseName(filePath);
						if (event.getDocument().hasFilePath()) {
							filePath = filePath + "  (File: " + FileUtil.toDisplayPath(event.getDocument().getFilePath()) + ")";
						}
					}
				}
				StageWindow.this.setHandleText(filePath);
			}
		});

		// Every selection event repaints, which draws the measure again.
		editor.addListener(new ConnectorVisitor() {
			public void onChange(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onHover(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onGrab(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onAttach(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onRepaintRequest(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onLengthChanged(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onGoto(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onCountChanged(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onInit(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onFocus(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onUpdate(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onLabelsChanged(SelectionEvent event) {
				stageCanvas.repaint();
			}
			public void onIdle(SelectionEvent event) {
				stageCanvas.repaint();
			}
		});

		editor.view.addPageEventListener(new PageEventListener() {
			public void onPageEvent(PageEvent event) {
				stageCanvas.refreshBoard();
			}
		});

		settings.getIni().addStateListener(new StateListener() {
			public void onEvent(StatusEvent event) {
				StageWindow.this.applySettings(event);
			}
		});
	}


	/**
	*
	* Update settings that might have changed.
	*/
	private void applySettings(StatusEvent event) {
		// Defaults are used when a key is missing: size 4, the text color, and flashing on.
		int size = settings.getDisplayInt("SecondarySize", 4);
		Color color = settings.getDisplayColor("SecondaryColor", AppConstants.TEXT_COLOR);
		stageCanvas.setFlashEnabled(settings.getDisplayBoolean("FlashPace", true));
		stageCanvas.setSecondaryStyle(size, color);
		
		// This is skipped while the slider itself is writing the value, so the write cannot feed
		// back into the slider.
		if (handleAdjusting == false) {
			handleSizeSlider.setValue(settings.getDisplayInt("EditHandleSize", 9));
		}
	}


	/**
	 *
	 * Handle grab point size change event.
	 */
	private void onHandleSizeChanged(ChangeEvent evt) {
		// The flag stays set while the value is written and announced, so the settings
		// notification does not call setValue on the slider.
		handleAdjusting = true;
		settings.setDisplayInt("EditHandleSize", handleSizeSlider.getValue());
		settings.getIni().fireValueChanged("Display", "EditHandleSize", String.valueOf(handleSizeSlider.getValue()));
		handleAdjusting = false;
	}


	/**
	 *
	 * Click on the hand tool. Toggles the hand tool.
	 * Reset the stage origin with alt-click.
	 */
	final void onHandToolClick(MouseEvent evt) {
		context.getHelperManager().showLabel("GridShiftTool");
		if (evt.isAltDown()) {
			// Alt-click resets the origin to 0,0 and always leaves the hand tool off.
			stageCanvas.view.setOrigin(0,0);
			setHandToolActive(false);
		} else {
			setHandToolActive(handTool.isUnchecked());
		}
	}


	/**
	 *
	 * Click on the zoom tool. Toggles the zoom tool.
	 * Reset the zoom with alt-click.
	 */
	final void onZoomToolClick(MouseEvent evt) {
		context.getHelperManager().showLabel("GridZoomTool");
		if (evt.isAltDown()) {
			// 2.0 is the same default zoom that resetView uses.
			stageCanvas.setZoom(2.0f);
			setZoomToolActive(false);
		} else {
			setZoomToolActive(zoomTool.isUnchecked());
		}
	}


	/**
	 *
	 * Show or hide the stride zone.
	 */
	private void setStrideZoneActive(boolean active) {
		// The button is changed only when it differs from the request. The glass panel always
		// receives the button's resulting state.
		if (active && zoneSwitch.isUnchecked()) {
			zoneSwitch.select();
		} else if (active == false && zoneSwitch.isChecked()) {
			zoneSwitch.deselect();
		}
		stageGlass.setShowZone(zoneSwitch.isChecked());
	}


	/**
	 *
	 * Show or hide the props.
	 */
	final void setPropsActive(boolean active) {
		if (active && propSwitch.isUnchecked()) {
			propSwitch.select();
		} else if (active == false && propSwitch.isChecked()) {
			propSwitch.deselect();
		}
		stageCanvas.setPropsShown(propSwitch.isChecked());
	}


	/**
	 *
	 * Show or hide the facing marker.
	 */
	final void setFacingActive(boolean active) {
		if (active && facingSwitch.isUnchecked()) {
			facingSwitch.select();
		} else if (active == false && facingSwitch.isChecked()) {
			facingSwitch.deselect();
		}
		stageCanvas.setFacingShown(facingSwitch.isChecked());
	}


	/**
	 *
	 * Show or hide the performer labels.
	 */
	final void setLabelsActive(boolean active) {
		if (active && labelSwitch.isUnchecked()) {
			labelSwitch.select();
		} else if (active == false && labelSwitch.isChecked()) {
			labelSwitch.deselect();
		}
		stageCanvas.setLabelsShown(labelSwitch.isChecked());
	}


	/**
	 *
	 * Show or hide the text.
	 */
	final void setTextActive(boolean active) {
		if (active && textSwitch.isUnchecked()) {
			textSwitch.select();
		} else if (active == false && textSwitch.isChecked()) {
			textSwitch.deselect();
		}
		stageCanvas.setTextShown(textSwitch.isChecked());
	}


	/**
	 *
	 * Command to control the state of the hand tool independently of the click interface.
	 *
	 * @param active True to activate the hand tool.
	 */
	private void setHandToolActive(boolean active) {
		// Tools are mutually exclusive. Turning the others off first restores their saved cursor
		// before this one is captured, so savedCursor holds the normal cursor. The off branches
		// never activate anything, so these calls cannot recurse without end.
		if (active && handTool.isUnchecked()) {
			setZoomToolActive(false);
			setTapeToolActive(false);
			handTool.select();
			toolMode = MODE_SHIFT;
			savedCursor = stageCanvas.getCursor();
			// The cursor goes on the glass panel (see setStageCursor), while the saved one is read
			// from the stage canvas.
			setStageCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else if (active == false && handTool.isChecked()) {
			handTool.deselect();
			toolMode = MODE_NORMAL;
			setStageCursor(savedCursor);
		}
		// This runs in both branches, so the overlays follow the tool state even when nothing
		// changed.
		updateOverlayVisibility();
	}


	/**
	 *
	 * Command to control the state of the zoom tool independently of the click interface.
	 *
	 * @param active True to activate the zoom tool.
	 */
	private void setZoomToolActive(boolean active) {
		if (active && zoomTool.isUnchecked()) {
			setHandToolActive(false);
			setTapeToolActive(false);
			zoomTool.select();
			toolMode = MODE_ZOOM;
			savedCursor = stageCanvas.getCursor();
			// Zoom mode uses the same move cursor as the hand tool.
			setStageCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		} else if (active == false && zoomTool.isChecked()) {
			zoomTool.deselect();
			toolMode = MODE_NORMAL;
			setStageCursor(savedCursor);
		}
		updateOverlayVisibility();
	}


	/**
	 *
	 * Command to control the state of the measuring tape.
	 *
	 * @param active True to activate the measuring tape.
	 */
	final void setTapeToolActive(boolean active) {
		if (active && tapeTool.isUnchecked()) {
			setHandToolActive(false);
			setZoomToolActive(false);
			tapeTool.select();
			toolMode = MODE_TAPE;
			savedCursor = stageCanvas.getCursor();
			// The hot spot 8,18 is the point on the cursor image that the measurement is taken
			// from.
			ImageIcon icon = new ImageIcon(context.getSettings().getImageFile("measureTapeCursor.png"));
			setStageCursor(getToolkit().createCustomCursor(icon.getImage(), new Point(8,18), "measureTapeCursor"));
		} else if (active == false && tapeTool.isChecked()) {
			tapeTool.deselect();
			toolMode = MODE_NORMAL;
			// Leaving tape mode clears the measurement. This method does not change overlay
			// visibility.
			stageCanvas.clearMeasure();
			setStageCursor(savedCursor);
		}
	}


	/**
	 *
	 * Activate all the overlays.
	 */
	private void showOverlays() {
		// Elements are cast to DockPanel, so only DockPanels may be added through addOverlay.
		for (int i = 0; i < overlays.size(); i++) {
			((DockPanel)overlays.elementAt(i)).setVisible(true);
		}
		requestFocus();
	}


	/**
	 *
	 * Deactivate all the overlays.
	 */
	private void hideOverlays() {
		for (int i = 0; i < overlays.size(); i++) {
			((DockPanel)overlays.elementAt(i)).setVisible(false);
		}
		requestFocus();
	}


	/**
	 *
	 * Make sure the overlays are in the correct state.
	 */
	private void updateOverlayVisibility() {
		// Overlays are shown only when the view kind is KIND_START and neither the hand nor the
		// zoom tool is checked. The tape tool is not considered.
		if (stageCanvas.getViewKind() == ViewStateEvent.KIND_START && handTool.isUnchecked() && zoomTool.isUnchecked()) {
			showOverlays();
		} else {
			hideOverlays();
		}
	}


	/**
	 *
	 * Utility method to resize the window to fit the parent less a standard amount.
	 */
	public void resetLocation() {
		Dimension parentSize = getParent().getSize();
		setLocation(0, 0);
		// This leaves a 16 px margin on each axis plus 100 px in height. For example, an 800x600
		// parent gives 784x484.
		setSize(parentSize.width - 16, parentSize.height - 100 - 16);
	}


	/**
	 *
	 * Method to reset the stage origin and zoom.
	 */
	public void resetView() {
		stageCanvas.view.setOrigin(0, 0);
		stageCanvas.setZoom(2.0f);
	}


	/**
	 *
	 * Add an overlay to use when the tool mode is in normal.
	 *
	 * @param overlay The overlay to add.
	 */
	public void addOverlay(DockPanel overlay) {
		overlays.addElement(overlay);
	}


	/**
	 *
	 * Remove an overlay.
	 *
	 * @param overlay The overlay to remove.
	 */
	public void removeOverlay(DockPanel overlay) {
		overlays.removeElement(overlay);
	}


	/**
	 * Change the appearance of the mouse cursor when over the stage.
	 *
	 * @param cursor The new cursor.
	 */
	public void setStageCursor(Cursor cursor) {
		stageGlass.setCursor(cursor);
	}


	/**
	 * Get the appearance of the mouse cursor when over the stage.
	 */
	public Cursor getStageCursor() {
		return stageGlass.getCursor();
	}


	/**
	 * Accessor for member stageCanvas.
	 *
	 * @return stageCanvas
	 */
	public BoardCanvas getStageCanvas() {
		return stageCanvas;
	}


	/**
	 *
	 * Return one of four constants based on the tool in use right this second.
	 *
	 * @return Integer: Normal, zoom, shift or tape measure constant.
	 */
	public int getToolMode() {
		return toolMode;
	}


	/**
	 *
	 * Refresh the stage measure.
	 *
	 */
	public void refreshCanvas() {
		stageCanvas.repaint();
	}


	/**
	 *
	 * Pass the playback range of the event to the stage and the glass panel.
	 * @param event The track event.
	 */
	private void onPlaybackTick(ViewStateEvent event) {
		stageCanvas.setPlaybackRange(event.getStart(), event.getEnd(), event.getCount());
		stageGlass.setIndices(event.getStart(), event.getEnd());
	}


	/**
	 * Dump stage code through to a file when the settings ask for it. 
	 *
	 */
	private void dumpStage(boolean start) {
		// Dumping happens only when both the flag and tracing are enabled. Otherwise any open dump
		// writer is left as it is.
		if (settings.isPluginEnabled("EASports") == false) return;
		if (settings.isDumpEnabled() == false) return;

		try {
			// Any current writer is always closed first. If closing fails, no new file is opened.
			stageCanvas.setDumpWriter(null);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, "Unable to close dump file.");
			return;
		}
		if (start == false) return;

		String path = settings.getDumpFilePath();

		try {
			(new File(path)).getParentFile().mkdirs();
		} catch (Exception ex) {
		}

		try {
			// FileWriter replaces any existing file at this path.
			BufferedWriter dumpWriter = new BufferedWriter(new FileWriter(path));
			dumpWriter.write("File=" + drill.getFilePath());
			dumpWriter.newLine();
			// After this, the canvas owns the writer and closes it on the next
			// setDumpWriter(null).
			stageCanvas.setDumpWriter(dumpWriter);
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(this, "Unable to open dump file at " + path + ".");
		}
	}


	/**
	 * Record changes to the play engine state. 
	 *
	 */
	private void onPlaybackState(ViewStateEvent event) {
		// A dump starts when the width equals KIND_END. Any other value only closes the current
		// dump.
		dumpStage(event.getWidth() == ViewStateEvent.KIND_END);
		stageCanvas.setPlaybackWidth(event.getWidth());
		updateOverlayVisibility();
	}


	/**
	 * Start a shift, zoom or tape action, or notify listeners in normal mode.
	 */
	final void onMousePressed(MouseEvent evt) {
		// Only normal mode forwards presses to the stage listeners. Tool modes keep them for
		// themselves.
		if (toolMode == MODE_NORMAL) {
			firePressed(evt);
		} else if (toolMode == MODE_SHIFT) {
			dragStart = evt.getPoint();
			// The screen point and the origin at the press are the fixed reference for every drag
			// step, so the origin does not drift.
			dragOrigin = stageCanvas.view.getOrigin();
		} else if (toolMode == MODE_ZOOM) {
			if (evt.isControlDown()) {
				// With Ctrl held the zoom steps by +10, which zooms out as the tool tip says. A
				// plain click steps by -10.
				stageCanvas.view.zoomBy(10);
			} else {
				stageCanvas.view.zoomBy(-10);
			}
		} else if (toolMode == MODE_TAPE) {
			// Pressing exactly on the start point ends the tape. Any other press starts a new
			// measurement with no end point yet.
			if (evt.getPoint().equals(stageCanvas.startPoint)) {
				setTapeToolActive(false);
			} else {
				stageCanvas.startPoint = evt.getPoint();
				stageCanvas.endPoint = null;
			}
		}
	}


	/**
	 * Update from a move in stage tape mode.
	 */
	final void onMouseMoved(MouseEvent evt) {
		fireMoved(evt);
		if (toolMode == MODE_TAPE) {
			// Moving does nothing until a start point has been set by a press.
			if (stageCanvas.startPoint != null) {
				stageCanvas.endPoint = evt.getPoint();
				stageCanvas.repaint();
				fireTapeMoved(evt);
			}
		}
	}


	/**
	 * Update from a drag in stage shift or tape mode, and notify listeners in any mode.
	 */
	final void onMouseDragged(MouseEvent evt) {
		if (toolMode == MODE_SHIFT) {
			// Delta is the screen distance from the press, and dividing by the view scale turns it
			// into board units. For example, at scaleX 2, dragging 10 px to the right gives
			// delta.x -10, so the origin x grows by 5.
			Point delta = new Point(dragStart.x - evt.getPoint().x, dragStart.y - evt.getPoint().y);
			int x = dragOrigin.x - Math.round(delta.x / stageCanvas.view.scale);
			int y = dragOrigin.y - Math.round(delta.y / stageCanvas.view.scale);
			stageCanvas.view.setOrigin(x, y);
		} else if (toolMode == MODE_TAPE) {
			stageCanvas.endPoint = evt.getPoint();
			stageCanvas.repaint();
			fireTapeMoved(evt);
		}
		// Listeners get the drag in every mode, after the tool has acted.
		fireDragged(evt);
	}


	/**
	 * Notify listeners of a mouse release in any mode.
	 */
	final void onMouseReleased(MouseEvent evt) {
		fireClicked(evt);
	}


	/**
	 *
	 * Show or hide the buttons of the glass panel.
	 *
	 * @param visible True to show them.
	 */
	public void setGlassActive(boolean visible) {
		stageGlass.setButtonVisible(visible);
	}


	/**
	 * Add a listener to be notified of mouse actions on the stage. 
	 *
	 * @param listener The view listener to add.
	 */
	public synchronized void addStageListener(ViewAdapter listener) {
		stageListeners.addElement(listener);
	}


	/**
	 * Remove a view listener.
	 *
	 * @param listener The view listener to remove.
	 */
	public synchronized void removeStageListener(ViewAdapter listener) {
		stageListeners.removeElement(listener);
	}


	/**
	 * Notify view listeners of a mouse press.
	 *
	 * @param evt The mouse event.
	 */
	protected void firePressed(MouseEvent evt) {
		StageMouseEvent event = new StageMouseEvent(this, evt, stageCanvas.view);
		for (int i = 0; i < stageListeners.size(); i++) {
			((ViewAdapter)stageListeners.elementAt(i)).onPress(event);
		}
	}


	/**
	 * Listener notifies of mouse move.
	 */
	protected void fireMoved(MouseEvent evt) {
		StageMouseEvent event = new StageMouseEvent(this, evt, stageCanvas.view);
		for (int i = 0; i < stageListeners.size(); i++) {
			((ViewAdapter)stageListeners.elementAt(i)).onRelease(event);
		}
	}


	/**
	 * Listener notifies of mouse move while mouse button pressed.
	 */
	protected void fireDragged(MouseEvent evt) {
		StageMouseEvent event = new StageMouseEvent(this, evt, stageCanvas.view);
		for (int i = 0; i < stageListeners.size(); i++) {
			((ViewAdapter)stageListeners.elementAt(i)).onDrag(event);
		}
	}


	/**
	 *
	 * Notify view listeners of a mouse release.
	 *
	 * @param evt The mouse event.
	 */
	protected void fireClicked(MouseEvent evt) {
		StageMouseEvent event = new StageMouseEvent(this, evt, stageCanvas.view);
		for (int i = 0; i < stageListeners.size(); i++) {
			((ViewAdapter)stageListeners.elementAt(i)).onMove(event);
		}
	}


	/**
	 *
	 * Listeners notify of mouse move with tape tool.
	 */
	protected void fireTapeMoved(MouseEvent evt) {
		StageMouseEvent event = new StageMouseEvent(this, evt, stageCanvas.view);
		// Tape events carry the tape start point. Events from the other fire methods leave it
		// null.
		event.lastPoint = stageCanvas.startPoint;
		for (int i = 0; i < stageListeners.size(); i++) {
			((ViewAdapter)stageListeners.elementAt(i)).onEnter(event);
		}
	}


	/**
	 * Notify view listeners of the given mouse event.
	 */
	public void fireReleased(MouseEvent evt) {
		// Public, so code outside the stage can push events to the listeners.
		StageMouseEvent event = new StageMouseEvent(this, evt, stageCanvas.view);
		for (int i = 0; i < stageListeners.size(); i++) {
			((ViewAdapter)stageListeners.elementAt(i)).onExit(event);
		}
	}
}

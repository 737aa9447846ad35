/*
 * Builds the main theater window and keeps its panels in step with the display settings. The
 * constructor creates the docked panels, stacks them in an absolutely positioned JLayeredPane on
 * the frame's content pane and registers them as overlays on the stage window. The `views` list
 * holds the panels that live inside the frame, and the resize, refresh, visibility, cursor and
 * save/restore loops all walk it. Panels moved into their own windows are reached through the
 * window fields instead. onSelectionChanged, fed by the settings listener that addListeners
 * installs, adds or removes the perspective view, production sheet and tool bar to match the
 * settings.
 */
package app.theater;

import app.layout.DrillDocument;
import app.scene.FigurineCache;
import app.ftp.TransferEvent;
import app.ftp.TransferEventAdapter;
import py3d.analysis.AnalyzerManager;
import py3d.console.EditView;
import py3d.console.EditWindow;
import app.drill.toolbar.ToolBar;
import app.drill.toolbar.ToolWindow;
import py3d.editor.SplineEditor;
import py3d.figurine.PerspectiveDialog;
import py3d.figurine.PerspectiveView;
import py3d.history.ProductionWindow;
import py3d.history.SelectionHistoryPanel;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.productionSheet.ProductionSheetPanel;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.stage.StageWindow;
import app.ui.tabs.TrackView;
import py3d.ui.DockPanel;
import py3d.ui2.ControlPanel;
import py3d.ui2.ControlWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JLayeredPane;

public class TheaterView {
	private ProgramStarter context;
	private Settings settings;
	private AnalyzerManager analyzerManager;

	private DrillDocument drill;

	private JLayeredPane layers;
	private MainFrame frame;
	private SplineEditor editor;

	/**
	 * Raw list of the panels placed inside the frame; getView casts each element to DockPanel, so
	 * only DockPanel instances may be added.
	 */
	private Vector views;

	private TrackView toolPanel;
	private StageWindow mainPanel;
	private ToolBar toolBar;

	private EditView editView;

	private ControlPanel paletteView;
	private DockPanel miscView;

	private SelectionHistoryPanel historyView;

	/**
	 * Each window field stays null until the matching show method creates that window; the save,
	 * refresh, restore and repaint methods treat a non-null field as meaning the panel lives in
	 * its own window.
	 */
	private ProductionSheetPanel productionSheetPanel = null;
	private PerspectiveView perspectiveView = null;
	private py3d.productionSheet.ProductionWindow productionSheetWindow = null;
	private PerspectiveDialog perspectiveFrame = null;
	private EditWindow editWindow = null;
	private ToolWindow toolBarWindow = null;
	private ProductionWindow historyWindow = null;
	private ControlWindow selectionWindow = null;

	/**
	 * The order of construction matters: the track view is built first because the stage window
	 * and tool bar take it, and the stage window is built before the tool bar for the same reason.
	 * The production sheet and misc panels start hidden. applyConfig runs last, after every panel
	 * exists and is layered.
	 */
	public TheaterView(MainFrame frame, DrillDocument drill, SplineEditor editor, ProgramStarter context) {
		this.layers = new JLayeredPane();
		this.views = new Vector();
		this.frame = frame;
		this.drill = drill;
		this.editor = editor;
		this.context = context;
		settings = context.getAuthorization();
		analyzerManager = context.getAnalyzerManager();
		toolPanel = new TrackView(frame, context, drill);
		paletteView = new ControlPanel(this, drill, context);
		mainPanel = new StageWindow(this, drill, toolPanel, editor, context);
		toolBar = new ToolBar(mainPanel, toolPanel, context);
		editView = new EditView(this, editor, drill, context);

		productionSheetPanel = new ProductionSheetPanel(this, context, drill);
		historyView = new SelectionHistoryPanel(this, context, drill, editor);
		miscView = new DockPanel("Misc", DockPanel.visibleByDefault, context);

		toolPanel.bindSheet(productionSheetPanel);

		miscView.setVisible(false);
		productionSheetPanel.setVisible(false);

		views.add(toolPanel);
		views.add(mainPanel);
		views.add(paletteView);
		views.add(miscView);

		// The editor board takes the stage canvas size here; resizeViews and refreshViews repeat
		// this after the layout changes.
		editor.view.setBoardSize(mainPanel.getStageCanvas().getWidth(), mainPanel.getStageCanvas().getHeight());

		// A null layout means nothing places these panels automatically; their resetLocation and
		// restoreLocation calls set the positions.
		layers.setLayout(null);
		// The palette layer draws above the frame-content layer, so the palette, misc panel and
		// tool bar float over the track and stage. Within a layer, position 0 is frontmost and -1
		// puts the panel at the back.
		layers.add(paletteView, JLayeredPane.PALETTE_LAYER, 0);
		layers.add(miscView, JLayeredPane.PALETTE_LAYER, -1);
		layers.add(toolBar, JLayeredPane.PALETTE_LAYER, -1);
		layers.add(toolPanel, JLayeredPane.FRAME_CONTENT_LAYER, -1);
		layers.add(mainPanel, JLayeredPane.FRAME_CONTENT_LAYER, -1);
		frame.getContentPane().add(layers);

		mainPanel.addOverlay(toolBar);
		mainPanel.addOverlay(paletteView);
		mainPanel.addOverlay(editView);
		mainPanel.addOverlay(miscView);
		mainPanel.addOverlay(historyView);

		context.applyConfig(this);

	}

	/**
	 * Call once after construction. Settings state events are routed to onSelectionChanged.
	 * File-transfer progress, job start and job finish each make the perspective view release its
	 * canvas, when one exists.
	 */
	public void addListeners() {
		settings.getIni().addStateListener(new StateListener() {
			public void onEvent(StatusEvent e) {
				TheaterView.this.onSelectionChanged(e);
			}
		});
		context.getEngine().addListener(new TransferEventAdapter() {
			public void onOperatorMessage(TransferEvent e) {
			} // ignored

			public void onFileTransferProgress(TransferEvent e) {
				if (perspectiveView != null)
					perspectiveView.releaseCanvas();
			}

			public void onJobStarted(TransferEvent e) {
				if (perspectiveView != null)
					perspectiveView.releaseCanvas();
			}

			public void onJobFinished(TransferEvent e) {
				if (perspectiveView != null)
					perspectiveView.releaseCanvas();
			}

			public void onInstallationStatus(TransferEvent e) {
			} // ignored

		});
	}

	public void closePerspective() {
		if (perspectiveView != null)
			perspectiveView.refreshCanvas();
	}

	public void setPerspectiveActive(boolean flag) {
		if (perspectiveView != null)
			perspectiveView.setCanvasEnabled(flag);
	}

	/**
	 * Returns null when no perspective view exists.
	 */
	public FigurineCache getPerspectiveSnapshot() {
		return (perspectiveView == null ? null : perspectiveView.getRenderState());
	}

	/**
	 * The perspective branches are exclusive. A missing view that the settings want is created,
	 * and a present view that they do not want is removed. Only when the view already matches the
	 * setting are non-basic products given the performer tab, if it is not shown yet.
	 */
	public synchronized void onSelectionChanged(StatusEvent e) {
		boolean wantPerspective = settings.getDisplayBoolean("PerspectiveView", true);
		if (perspectiveView == null && wantPerspective == true) {
			showPerspective();
		} else if (perspectiveView != null && wantPerspective == false) {
			removePerspective();
		} else if (!context.getActivation().hasProductFlag(LicenseManager.PRODUCT_BASIC)
				&& editView.isPerformerTabShown() == false)
		{
			editView.addPerformerPanel();
		}

		boolean wantProductionSheet = settings.getDisplayBoolean("ProductionSheet", true);
		if (wantProductionSheet == true) {
			// A type of "Popup" in any letter case keeps the sheet docked, since
			// setProductionSheetShown(false) is the docked mode; any other type moves it into its
			// own window.
			String type = settings.getDisplayString("ProductionSheetType", "Popup");
			setProductionSheetShown(!type.equalsIgnoreCase("Popup"));
		} else {
			// delete the productionSheet
			hideProductionSheet();
			views.remove(productionSheetPanel);
			layers.remove(productionSheetPanel);
			mainPanel.removeOverlay(productionSheetPanel);
		}

		// restoreEditor takes the tool bar back from the edit view, if it is there; hideToolBar
		// moves it into the edit view.
		if (settings.getDisplayBoolean("ToolBarView", true)) {
			restoreEditor();
		} else {
			hideToolBar();
		}

		if (settings.getDisplayBoolean("ToolBarDetached", false)) {
			toolBar.resetLocation();
		}
	}

	/**
	 * Panels that have fallen outside the content pane get their default place back, while the
	 * track view and stage window are reset every time. The track is then cleared, and the board
	 * takes the new canvas size.
	 */
	public void resizeViews() {
		layers.setSize(frame.getSize());
		for (int x = 0; x < views.size(); x++) {
			DockPanel panel = getView(x);
			if (panel.isWithin(frame.getContentPane().getBounds(), false) == false) {
				panel.resetLocation();
			}
		}
		mainPanel.resetLocation();
		toolPanel.resetLocation();
		toolPanel.clearTrack();

		Dimension d = mainPanel.getStageCanvas().getSize();
		editor.view.setBoardSize(d.width, d.height);
	}

	/**
	 * With includeAll, detached windows are also reset, a detached production sheet is put back
	 * into the frame, and every analyzer window is closed.
	 */
	public void refreshViews(boolean includeAll) {
		layers.setSize(frame.getSize());
		for (int x = 0; x < views.size(); x++) {
			getView(x).resetLocation();
		}

		if (includeAll) {
			{
				if (perspectiveView != null) {
					perspectiveView.resetLocation();
				}
				if (productionSheetWindow != null && settings.getDisplayBoolean("ProductionSheet", true)) {
					setProductionSheetShown(false);
					productionSheetPanel.resetLocation();
				}

				if (editWindow != null) {
					editView.resetLocation();
				}

				if (toolBarWindow != null) {
					toolBar.resetLocation();
				}

				if (historyWindow != null) {
					historyView.resetLocation();
				}

				if (selectionWindow != null) {
					paletteView.resetLocation();
				}

				analyzerManager.closeAll();

			}
		}

		Dimension d = mainPanel.getStageCanvas().getSize();
		editor.view.setBoardSize(d.width, d.height);
	}

	public void hideViews() {
		setViewsVisible(false);
	}

	public void setViewsVisible(boolean flag) {
		for (int x = 0; x < views.size(); x++) {
			getView(x).setVisible(flag);
		}
		// A perspective view held in a dialog keeps its own visibility; only a view without a
		// dialog follows this flag.
		if (perspectiveFrame == null && perspectiveView != null) {
			perspectiveView.setVisible(flag);
		}
	}

	public MainFrame getFrame() {
		return frame;
	}

	public TrackView getToolPanel() {
		return toolPanel;
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	public ControlPanel getPaletteView()
	{
		return paletteView;
	}

	public ProductionSheetPanel getProductionSheetPanel() {
		return productionSheetPanel;
	}

	/**
	 * False when the sheet has no window of its own, because isDescendant returns false for a null
	 * parent.
	 */
	public boolean isInProductionSheet(Component c) {
		return isDescendant(c, productionSheetWindow);
	}

	public PerspectiveView getPerspectiveView() {
		return perspectiveView;
	}

	/**
	 * Walks up the parent chain starting from the component itself, so a component counts as its
	 * own descendant. A null parent gives false.
	 */
	private boolean isDescendant(Component comp, Container parent) {
		if (parent != null) {
			for (; comp != null; comp = comp.getParent()) {
				if (parent == comp) {
					return (true);
				}
			}
		} else {
			return false;
		}
		return (false);
	}

	public boolean isInPerspective(Component c) {
		return isDescendant(c, perspectiveFrame);
	}

	public StageWindow getMainPanel() {
		return mainPanel;
	}

	public DockPanel getMiscView() {
		return miscView;
	}

	public EditView getEditView() {
		return editView;
	}

	public boolean isInEditor(Component c) {
		return isDescendant(c, editWindow);
	}

	public boolean isInHistory(Component c) {
		return isDescendant(c, historyWindow);
	}

	public boolean isInSelectionWindow(Component c) {
		return isDescendant(c, selectionWindow);
	}

	public boolean isInToolPanels(Component c) {
		// Only the first three windows of analyzerManager are checked.
		if (isDescendant(c, analyzerManager.getWindow(0)))
			return true;
		else if (isDescendant(c, analyzerManager.getWindow(1)))
			return true;
		else if (isDescendant(c, analyzerManager.getWindow(2)))
			return true;
		else
			return false;
	}

	private DockPanel getView(int n) {
		return (DockPanel) views.elementAt(n);
	}

	/**
	 * Only the listed panels and the perspective view change cursor; the detached windows keep
	 * theirs.
	 */
	public void setWaitCursor() {
		for (int n = 0; n < views.size(); n++) {
			getView(n).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		if (perspectiveView != null) {
			perspectiveView.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public void setDefaultCursor() {
		for (int n = 0; n < views.size(); n++) {
			getView(n).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		if (perspectiveView != null) {
			perspectiveView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * The frame's bounds are stored under the key "Theater", which restoreWindowBounds reads back.
	 * Detached panels save their place only while their window exists.
	 */
	public void saveLayout() {
		settings.setPanelSize("Theater", frame.getSize());
		settings.setPanelLocation("Theater", frame.getLocation());

		for (int x = 0; x < views.size(); x++) {
			getView(x).saveLocation();
		}
		if (perspectiveView != null)
		{
			perspectiveView.saveLocation();
		}
		if (productionSheetWindow != null && settings.getDisplayBoolean("ProductionSheet", true)) {
			productionSheetPanel.saveLocation();
		}
		if (editWindow != null) {
			editView.saveLocation();
		}

		if (toolBarWindow != null) {
			toolBar.saveLocation();
		}
		if (historyWindow != null) {
			historyView.saveLocation();
		}
		if (selectionWindow != null) {
			paletteView.saveLocation();
		}
		analyzerManager.saveAll();
	}

	/**
	 * Docked panels restore their place against the frame bounds. The production sheet restores
	 * against the whole screen, the rectangle from (0,0) to the screen size, and the other
	 * detached panels restore with null bounds.
	 */
	public void updateBounds() {
		for (int x = 0; x < views.size(); x++)
			getView(x).restoreLocation(frame.getBounds());
		if (perspectiveView != null)
		{
			perspectiveView.restoreLocation(frame.getBounds());
		}
		Rectangle bounds = new Rectangle(0, 0, Toolkit.getDefaultToolkit().getScreenSize().width,
				Toolkit.getDefaultToolkit().getScreenSize().height);

		if (productionSheetPanel != null && settings.getDisplayBoolean("ProductionSheet", true)) {
			productionSheetPanel.restoreLocation(bounds);
		}
		if (editWindow != null)
		{
			editView.restoreLocation((Rectangle) null);
		}
		if (toolBarWindow != null) {
			toolBar.restoreLocation((Rectangle) null);
		}
		if (historyWindow != null) {
			historyView.restoreLocation((Rectangle) null);
		}
		if (selectionWindow != null) {
			paletteView.restoreLocation((Rectangle) null);
		}

		analyzerManager.revalidateAll();
	}

	public void updateProductionSheet()
	{
		// Basic products never change the production sheet here.
		if (context.getActivation().hasProductFlag(LicenseManager.PRODUCT_BASIC)) {
			return;
		}

		if (settings.getDisplayBoolean("ProductionSheet", true)) {
			String type = settings.getDisplayString("ProductionSheetType", "Popup");
			setProductionSheetShown(!type.equalsIgnoreCase("Popup"));
		} else {
			hideProductionSheet();
		}
	}

	/**
	 * A detached sheet is first put back into the frame, then hidden with auto-hide off, so it
	 * does not pop back up on its own.
	 */
	public void hideProductionSheet() {
		if (productionSheetWindow != null) {
			setProductionSheetShown(false);
		}
		productionSheetPanel.setVisible(false);
		productionSheetPanel.setAutoHide(false);
	}

	/**
	 * Places the sheet's window 100 pixels right of and 40 below the frame's top-left corner; for
	 * example, a frame at (200,100) puts it at (300,140).
	 */
	public void showProductionSheetOffset()
	{
		setProductionSheetShown(true);
		Point p = frame.getLocation();
		p.translate(100, 40);
		productionSheetWindow.setLocation(p);
	}

	/**
	 * There are three cases. With flag true and a window already present, nothing changes. With
	 * flag true and no window, the panel is undocked into a new window. With flag false, the
	 * window is disposed and the panel returns to auto-hiding docked mode.
	 */
	public void setProductionSheetShown(boolean flag) {
		if (context.getActivation().hasProductFlag(LicenseManager.PRODUCT_BASIC)) {
			return;
		}

		if (productionSheetWindow != null && flag == true) {
			// using extended mode, no need to adjust anything
		} else if (flag == true) {
			productionSheetPanel.setAutoHide(false);
			views.remove(productionSheetPanel);
			layers.remove(productionSheetPanel);
			mainPanel.removeOverlay(productionSheetPanel);
			// The repaint clears the area the docked panel used.
			frame.repaint();

			productionSheetWindow = new py3d.productionSheet.ProductionWindow(context.getDialogs(),
					productionSheetPanel);
			productionSheetPanel.restoreLocation((Rectangle) null);
			productionSheetWindow.setVisible(true);
			// The stage's glass is switched off while the sheet is detached and back on when it
			// returns.
			mainPanel.setGlassActive(false);
		} else // back to normal mode (restore to original settings)
		{
			// Still present in the list means it is already docked, so no window is disposed and
			// no state is reset.
			if (views.indexOf(productionSheetPanel) != -1) {
				return; // already okay
			}

			if (productionSheetWindow != null) {
				productionSheetWindow.dispose();
			}
			productionSheetWindow = null;

			// The panel is added back to the frame only when the setting still enables the
			// production sheet; its docked state is reset either way.
			if (settings.getDisplayBoolean("ProductionSheet", true)) {
				views.add(productionSheetPanel);
				layers.add(productionSheetPanel, JLayeredPane.PALETTE_LAYER, 0);
				mainPanel.addOverlay(productionSheetPanel);
			}

			productionSheetPanel.popup = null;
			productionSheetPanel.setAutoHide(true);
			productionSheetPanel.showHandle(false);
			productionSheetPanel.resetLocation();
			productionSheetPanel.setAutoVisible(true);
			productionSheetPanel.setPinned(false);
			mainPanel.setGlassActive(true);
		}
	}

	/**
	 * Removes the view from the frame and disposes its dialog, then clears both fields so that
	 * showPerspective creates fresh ones.
	 */
	private void removePerspective() {
		if (perspectiveView != null) {
			views.remove(perspectiveView);
			layers.remove(perspectiveView);
		}
		if (perspectiveFrame != null) {
			perspectiveFrame.dispose();
		}
		perspectiveView = null;
		perspectiveFrame = null;
	}

	/**
	 * An existing view is reused, but a new dialog is made on each call. The view is attached to
	 * the dialog after the dialog is shown.
	 */
	public void showPerspective() {
		if (!context.getAuthorization().getDisplayBoolean("PerspectiveView", true)) {
			return;
		}
		if (perspectiveView == null) {
			perspectiveView = new PerspectiveView(editor, this, drill, context);
		}

		perspectiveFrame = new PerspectiveDialog(perspectiveView, context);

		perspectiveFrame.setVisible(true);
		perspectiveView.attachWindow(perspectiveFrame);
		frame.repaint();

	}

	/**
	 * Creates a new history window on each call. It is shown only when the "StickAround"
	 * control-panel setting is true, but its location is restored either way.
	 */
	public void showHistory() {
		historyWindow = new ProductionWindow(context, historyView);
		if (context.getAuthorization().getControlPanelBoolean("SelectionHistoryTool", "StickAround", true)) {
			historyWindow.setVisible(true);
		}
		historyView.restoreLocation((Rectangle) null);
	}

	/**
	 * Needs showHistory to have run first, since historyWindow is null until then.
	 */
	public void setHistoryVisible(boolean flag) {
		historyWindow.setAllowed(flag);
		historyWindow.setVisible(flag);
	}

	/**
	 * Creates the window without showing it; setSelectionWindowVisible, which needs this call
	 * first, shows it.
	 */
	public void showSelectionWindow() {
		selectionWindow = new ControlWindow(context, paletteView);
		paletteView.restoreLocation((Rectangle) null);
	}

	public void setSelectionWindowVisible(boolean flag) {
		selectionWindow.setVisible(flag);
	}

	/**
	 * The buttons are laid out before the tool bar is either placed or handed to the edit view.
	 */
	public void showToolBar() {
		toolBar.layoutButtons();

		if (context.getAuthorization().getDisplayBoolean("ToolBarView", true)) {
			showToolBarView();
		} else {
			hideToolBar();
		}
	}

	/**
	 * Basic products dock the edit view inside the frame; other products give it a window of its
	 * own.
	 */
	public void showEditor() {

		if (context.getActivation().hasProductFlag(LicenseManager.PRODUCT_BASIC)) {
			views.add(editView);
			layers.add(editView, JLayeredPane.PALETTE_LAYER, -1);
		} else {
			editWindow = new EditWindow(context, editView);
			editWindow.setVisible(true);
			editView.restoreLocation((Rectangle) null);
		}
	}

	/**
	 * An attached tool bar joins the frame's panels; a detached one gets its own window at its
	 * saved place.
	 */
	public void showToolBarView() {
		if (!settings.getDisplayBoolean("ToolBarDetached", false)) {
			views.add(toolBar);
			layers.add(toolBar, JLayeredPane.PALETTE_LAYER, -1);
		} else {
			toolBarWindow = new ToolWindow(context, toolBar);
			toolBarWindow.setVisible(true);
			toolBar.restoreLocation((Rectangle) null);
		}
	}

	/**
	 * Returns early when the edit view already holds the tool bar, so it is not removed twice.
	 * Otherwise the tool bar leaves the overlays, list and layers, goes into the edit view, and
	 * any detached window is disposed.
	 */
	public void hideToolBar() {
		if (editView.hasToolBar()) {
			return;
		}

		mainPanel.removeOverlay(toolBar);
		views.remove(toolBar);
		layers.remove(toolBar);
		editView.setToolBar(toolBar);

		if (toolBarWindow != null) {
			toolBarWindow.setVisible(false);
			toolBarWindow.dispose();
			toolBarWindow = null;
		}

		frame.repaint();
	}

	/**
	 * The reverse of hideToolBar: it does nothing unless the edit view holds the tool bar, and it
	 * then puts the tool bar back through showToolBarView.
	 */
	public void restoreEditor() {
		if (!editView.hasToolBar()) {
			return;
		}

		editView.removeToolBar();
		mainPanel.addOverlay(toolBar);
		showToolBarView();
	}

	public void restoreWindowBounds() {
		// A small window is always 1024 by 768 at its current location.
		if (settings.isSmallWindow()) {
			frame.setSize(new Dimension(1024, 768));
		} else {
			Dimension d = settings.getPanelSize("Theater");
			Point p = settings.findPanelLocation("Theater");

			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(
					GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());

			int left = insets.left;
			int top = insets.top;
			// The usable area is the screen minus its insets; a 1920 by 1080 screen with a
			// 40-pixel bottom bar gives (0,0,1920,1040).
			int width = (screen.width - insets.left - insets.right);
			int height = (screen.height - insets.top - insets.bottom);

			Rectangle r = new Rectangle(left, top, width, height);
			// keep the saved bounds only if they lie fully on the usable screen area
			if (d != null && p != null && r.union(new Rectangle(p, d)).equals(r)) {
				frame.setSize(d);
				frame.setLocation(p);
			} else {
				frame.setSize(width, height);
				frame.setLocation(left, top);
				getToolPanel().resetLocation();
				getMainPanel().resetLocation();
			}
		}
	}

	/**
	 * For the tool bar, history and selection, the panel is repainted rather than its window, and
	 * only while that window exists.
	 */
	public void repaintAll() {
		frame.repaint();
		if (productionSheetWindow != null) {
			productionSheetWindow.repaint();
		}
		if (perspectiveFrame != null) {
			perspectiveFrame.repaint();
		}
		if (editWindow != null) {
			editWindow.repaint();
		}
		if (toolBarWindow != null) {
			toolBar.repaint();
		}
		if (historyWindow != null) {
			historyView.repaint();
		}
		if (selectionWindow != null) {
			paletteView.repaint();
		}
		analyzerManager.repaintAll();
	}

}

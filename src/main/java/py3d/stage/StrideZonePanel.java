/*
 * Draws a translucent overlay of circles around the editor's selected nodes, showing how far they
 * can travel between two page indices at the drill's maximum stride, and hosts a narrow
 * production-sheet button on its west edge. The zone area is rebuilt when the drill names a path,
 * when the editor fires a goto selection event, and when setIndices or setShowZone change its
 * inputs; paint then fills the cached area with the configured color and alpha. Color,
 * transparency and button visibility come from display settings and are reread on each settings
 * state event. Hovering the button, while it is enabled, reaches the stage window as a release
 * event.
 */
package py3d.stage;

import app.layout.DrillDocument;
import app.layout.PageEventListener;
import app.layout.PathEvent;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

import app.theater.TheaterView;
import app.drill.board.BoardImage;
import py3d.editor.ConnectorVisitor;
import py3d.editor.NodeGroup;
import py3d.editor.SelectionEvent;
import py3d.editor.SplineEditor;
import py3d.prefs.AppConstants;
import py3d.prefs.StateListener;
import py3d.prefs.StatusEvent;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.ui2.PanelListener;
import py3d.ui2.PropertyEvent;

public class StrideZonePanel extends JPanel {

	private StageWindow handler;

	/**
	 * Page indices bounding the zone; only their absolute difference sets the circle size, and
	 * endIndex also becomes the group id of the node copy.
	 */
	private int startIndex;
	private int endIndex;
	private SplineEditor editor;
	/**
	 * Union of all stride circles in screen pixels, reset and refilled by rebuildZone and filled
	 * by paint.
	 */
	private Area zoneArea = new Area();
	private DrillDocument drill;

	private boolean showZone = true;

	private Color zoneColor = AppConstants.BACKGROUND_COLOR;
	/**
	 * Opacity from 0 to 1, read from a percentage setting.
	 */
	private float zoneAlpha = 0.3f;

	private final JButton productionButton = new JButton();
	private final BorderLayout layout = new BorderLayout();
	private final JPanel buttonPanel = new JPanel();
	private final com.gui.swing.layout.AlignedFlowLayout buttonLayout = new com.gui.swing.layout.AlignedFlowLayout();
	/**
	 * Mirrors the ProductionSheet display setting; combined with visibleRequested to decide
	 * whether the button shows.
	 */
	private boolean productionSheetEnabled = true;

	/**
	 * Last visibility asked for through setButtonVisible, kept so a settings reload respects it.
	 */
	private boolean visibleRequested = true;

	private ProgramStarter document;

	/**
	 * Only the layout and button are set up here; handler, document, editor and drill stay
	 * null.
	 */
	public StrideZonePanel() {
		try {
			initUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public StrideZonePanel(StageWindow handler, ProgramStarter document, SplineEditor editor,
			DrillDocument drill, TheaterView theaterView) {
		super();
		try {
			this.handler = handler;
			this.document = document;
			this.editor = editor;
			this.drill = drill;
			// Must come after the four assignments above, because the listeners are registered on
			// drill, editor and document.
			registerListeners(theaterView);
			initUi();
			ImageIcon icon = new ImageIcon(document.getSettings().getImageFile("prodSheetButton.png"));
			productionButton.setIcon(icon);
			productionButton.setVisible(false);
			// Applies the stored color, alpha and button visibility right away rather than waiting
			// for a settings event.
			updateFromSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerListeners(TheaterView theaterView) {
		drill.addPageEventListener(new PageEventListener() {
			@Override
			public void onPathNamed(PathEvent event) {
				rebuildZone();
			}
		});
		editor.addListener(new ConnectorVisitor() {
			@Override
			public void onGoto(SelectionEvent event) {
				rebuildZone();
			}
		});

		document.getAuthorization().getIni().addStateListener(new StateListener() {
			@Override
			public void onEvent(StatusEvent event) {
				updateFromSettings();
			}
		});
		// The button is enabled only while the palette view is open; while disabled, hover and
		// setButtonVisible calls are ignored.
		theaterView.getPaletteView().addListener(new PanelListener() {
			@Override
			public void onClosing(PropertyEvent event) {
				productionButton.setEnabled(false);
			}

			@Override
			public void onOpening(PropertyEvent event) {
				productionButton.setEnabled(true);
			}
		});
	}

	private void updateFromSettings() {
		zoneColor = document.getAuthorization().getDisplayColor("StrideZoneColor", AppConstants.BACKGROUND_COLOR);
		// Stored as a percentage, so the default 30 gives an alpha of 0.3.
		zoneAlpha = document.getAuthorization().getDisplayInt("StrideZoneTransparency", 30) / 100f;
		productionSheetEnabled = document.getAuthorization().getDisplayBoolean("ProductionSheet", true);
		// Shown only if requested, allowed by the setting, and the activation lacks the
		// basic-product flag.
		productionButton
				.setVisible(visibleRequested && productionSheetEnabled && !document.getActivation().hasProductFlag(LicenseManager.PRODUCT_BASIC));
	}

	private void initUi() throws Exception {
		this.setLayout(layout);
		// Non-opaque so the board beneath shows through outside the zone.
		this.setOpaque(false);

		// production assistant
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment(1);
		// Zero gaps keep the button flush against the panel's west edge.
		buttonLayout.setHgap(0);
		buttonLayout.setVgap(0);

		productionButton.addMouseListener(new HoverListener(this));
		productionButton.setFocusable(false);
		productionButton.setFocusPainted(false);
		// A tall 16 by 200 pixel strip.
		productionButton.setPreferredSize(new Dimension(16, 200));
		buttonPanel.add(productionButton);
		this.add(buttonPanel, BorderLayout.WEST);

	}

	public void paint(Graphics g) {
		// Children are painted first and the zone is filled over them.
		super.paint(g);
		if (!showZone) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		g.setColor(zoneColor);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, zoneAlpha));
		g2d.fill(zoneArea);
		// Restores full opacity so later painting with this Graphics is not left translucent.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
	}

	private void rebuildZone() {
		// Cleared before the showZone check, so turning the zone off also empties it.
		zoneArea.reset();
		if (!showZone) {
			return;
		}

		// Circles are built from a silent, invisible copy of the editor's selected nodes, leaving
		// the selection itself untouched.
		NodeGroup range = new NodeGroup(editor);
		range.setSilent(true);
		range.setVisible(false);
		range.copyFrom(editor.selectedNodes);
		range.setGroupId(endIndex);

		BoardImage view = editor.view;
		// Number of pages spanned, regardless of direction; indices 5 and 2 give 3.
		int lastFrame = Math.abs(startIndex - endIndex);
		// The reach at the drill's maximum stride (inches a count): for example, 2 inches, span 18
		// and scale 1 give 2 * 18 / 36 * 1 * 2 = 2 pixels. A span of 0 gives diameter 0.
		int strideDiameter = Math.round((drill.maxStride * lastFrame) / 36.0f * view.scale * 2f);

		for (int idx = 0; idx < range.size(); idx++) {
			// con point
			Point nodeLocation = new Point(range.getCell(idx).getScreenPoint(view));
			// Shifts the node's screen point up and left by half the diameter so the circle
			// centers on it; a diameter of 7 shifts by 3 each way, as integer division rounds
			// toward zero.
			nodeLocation.translate(-strideDiameter / 2, -strideDiameter / 2);

			// con size
			Dimension outlineSize = new Dimension(strideDiameter, strideDiameter);

			Ellipse2D.Float neededArea = new Ellipse2D.Float(nodeLocation.x, nodeLocation.y, outlineSize.width,
					outlineSize.height);
			Area guideArea = new Area(neededArea);
			// Adding into one Area merges overlapping circles, so overlaps are filled once at the
			// chosen alpha rather than darkening.
			zoneArea.add(guideArea);
		}
	}

	/**
	 * Both indices are stored before a single rebuild; no repaint is requested here.
	 */
	public void setIndices(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		rebuildZone();
	}

	public void setShowZone(boolean showZone) {
		// Repeated calls with the same value do nothing, not even a repaint.
		if (this.showZone == showZone) {
			return;
		}
		this.showZone = showZone;
		rebuildZone();
		repaint();
	}

	/**
	 * A disabled button swallows the hover; otherwise the event goes to the stage window as a
	 * release.
	 */
	void handleHover(MouseEvent e) {
		if (!productionButton.isEnabled()) {
			return;
		}
		handler.fireReleased(e);
	}

	public void setButtonVisible(boolean val) {
		// While the button is disabled the request is dropped, not remembered for later.
		if (!productionButton.isEnabled()) {
			return;
		}
		visibleRequested = val;
		productionButton.setVisible(visibleRequested && productionSheetEnabled);
	}

}

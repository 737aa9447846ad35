/*
 * Shows a perspective view in a borderless, non-modal dialog whose bottom bar holds six camera
 * radio buttons, a Set button and a drag handle for resizing. Selecting camera n applies preset n
 * from the settings to the view. Set opens a PresetDialog and then refreshes which buttons have
 * presets. Pressing the handle hides the view and records the screen point and size, dragging
 * resizes within fixed limits, and releasing shows the view again sized to the dialog. Settings
 * and the camera array are filled only by the constructor that takes a view and a starter, and the
 * button handlers read both.
 */
package py3d.figurine;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;

import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class PerspectiveDialog extends JDialog {
	private Frame ownerFrame = null;
	private Settings settings = null;
	private PerspectiveView perspectiveView = null;
	/**
	 * Camera buttons in preset order: slot i holds the button for preset i+1. They are filled only
	 * by the view-and-starter constructor, after initComponents has run, and every loop over the
	 * array expects all six slots set.
	 */
	private final AntialiasedRadioButton[] cameraButtons = new AntialiasedRadioButton[6];
	/**
	 * Height stored by setCollapsed(true) and restored by setCollapsed(false); it stays 0 until a
	 * collapse has happened.
	 */
	private int savedHeight = 0;
	private final JPanel contentPanel = new JPanel();
	private final JPanel bottomBar = new JPanel();
	private final JPanel resizeHandle = new JPanel();
	private final BorderLayout bottomLayout = new BorderLayout();
	/**
	 * Screen-space press point and dialog size at the start of a resize drag, set by startResize
	 * and read by resizeDrag.
	 */
	private Point dragStart;
	private Dimension dragStartSize;
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel buttonPanel = new JPanel();
	private final AntialiasedRadioButton button1 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton button2 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton button3 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton button4 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton button5 = new AntialiasedRadioButton();
	private final AntialiasedRadioButton button6 = new AntialiasedRadioButton();
	private final AntialiasedButton setButton = new AntialiasedButton();
	private final GridLayout buttonLayout = new GridLayout();
	private final JPanel buttonRow = new JPanel();
	private final Border buttonBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED, Color.white,
																			new Color(168, 168, 168));
	private final TypingLabel resizeIconLabel = new TypingLabel();
	private final BorderLayout resizeLayout = new BorderLayout();
	private ImageIcon resizeIcon;
	private final JPanel extraPanel = new JPanel();
	private final TypingLabel cameraLabel = new TypingLabel(" Cameras");

	/**
	 * Create the perspective window.
	 */
	public PerspectiveDialog(ProgramStarter program, Frame aParent, String apTitle, boolean modal,
								PerspectiveView perspectiveView) {
		super(aParent, apTitle, modal);
		try {
			getRootPane().setWindowDecorationStyle(JRootPane.NONE);
			ownerFrame = aParent;
			this.perspectiveView = perspectiveView;
			resizeIcon = new ImageIcon(program.getSettings().getImageFile("resizeTab.png"));
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setUndecorated(true);
			initComponents();
			setSize(new Dimension(500, 400));
		} catch (Exception e) {
			// A failure while building is only printed, so construction still returns a dialog
			// that may be partly built.
			e.printStackTrace();
		}
	}

	/**
	 * Create a temporary instance.
	 */
	public PerspectiveDialog() {
		// Uses a throwaway Frame and a fresh view; settings and cameraButtons are left unset on
		// this path.
		this(null, new Frame(), "PerspectiveWindow", false, new PerspectiveView());
	}

	/**
	 * Build the perspective view dialog that holds the given view.
	 */
	public PerspectiveDialog(PerspectiveView perspView, ProgramStarter starter) {
		this(starter, starter.getDialogs().getFrame(), "Perspective View", false, perspView);
		// Settings and the camera array are assigned only after this(...) returns, because
		// initComponents runs inside it; updateButtonStates comes last since it reads both.
		settings = starter.getAuthorization();
		contentPanel.setBackground(starter.getDialogs().getBaseColor());
		cameraButtons[0] = button1;
		cameraButtons[1] = button2;
		cameraButtons[2] = button3;
		cameraButtons[3] = button4;
		cameraButtons[4] = button5;
		cameraButtons[5] = button6;
		updateButtonStates();
	}

	private void initComponents() throws Exception {
		contentPanel.setLayout(contentLayout);
		bottomBar.setLayout(bottomLayout);
		resizeIconLabel.setIcon(resizeIcon);
		resizeIconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		resizeHandle.addMouseMotionListener(new MouseMotionAdapter() {

			public void mouseDragged(MouseEvent e) {
				PerspectiveDialog.this.resizeDrag(e);
			}
		});
		resizeHandle.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				PerspectiveDialog.this.startResize(e);
			}

			public void mouseReleased(MouseEvent e) {
				PerspectiveDialog.this.onResizeRelease(e);
			}
		});
		bottomBar.setBorder(null);
		bottomBar.setOpaque(false);
		bottomBar.setPreferredSize(new Dimension(450, 22));
		button5.setOpaque(false);
		button5.setFocusPainted(false);
		button5.setText("5");
		button6.setOpaque(false);
		button6.setFocusPainted(false);
		button6.setText("6");
		button1.setOpaque(false);
		button1.setFocusPainted(false);
		button1.setText("1");
		// All six buttons share one handler, which works out from the event source which preset to
		// apply.
		button1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PerspectiveDialog.this.onCameraSelected(e);
			}
		});
		button2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PerspectiveDialog.this.onCameraSelected(e);
			}
		});
		button3.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PerspectiveDialog.this.onCameraSelected(e);
			}
		});
		button4.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PerspectiveDialog.this.onCameraSelected(e);
			}
		});
		button5.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PerspectiveDialog.this.onCameraSelected(e);
			}
		});
		button6.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PerspectiveDialog.this.onCameraSelected(e);
			}
		});
		button2.setOpaque(false);
		button2.setFocusPainted(false);
		button2.setText("2");
		button3.setOpaque(false);
		button3.setFocusPainted(false);
		button3.setText("3");
		setButton.setFont(new Font("Tahoma", 0, 9));
		setButton.setPreferredSize(new Dimension(50, 20));
		setButton.setFocusPainted(false);
		setButton.setMargin(new Insets(2, 2, 2, 2));
		setButton.setText("Set");
		setButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				PerspectiveDialog.this.onSetClicked(e);
			}
		});
		resizeHandle.setOpaque(false);
		resizeHandle.setPreferredSize(new Dimension(20, 10));
		resizeHandle.setLayout(resizeLayout);
		buttonPanel.setBorder(null);
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(buttonLayout);
		button4.setOpaque(false);
		button4.setFocusPainted(false);
		button4.setText("4");
		buttonRow.setBorder(buttonBorder);
		buttonRow.setPreferredSize(new Dimension(14, 3));
		contentPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		perspectiveView.setBorder(null);
		perspectiveView.setOpaque(false);
		extraPanel.setOpaque(false);
		getContentPane().add(contentPanel);
		// Bottom bar layout: camera label to the west, number buttons and Set in the centre,
		// resize handle to the east, and a thin etched strip along its top edge.
		bottomBar.add(resizeHandle, BorderLayout.EAST);
		buttonPanel.add(button1);
		buttonPanel.add(button2);
		buttonPanel.add(button3);
		buttonPanel.add(button4);
		buttonPanel.add(button5);
		buttonPanel.add(button6);
		buttonPanel.add(setButton);
		buttonPanel.add(extraPanel);
		contentPanel.add(bottomBar, BorderLayout.SOUTH);
		bottomBar.add(buttonPanel, BorderLayout.CENTER);
		contentPanel.add(perspectiveView, BorderLayout.CENTER);
		resizeHandle.add(resizeIconLabel, BorderLayout.CENTER);
		bottomBar.add(cameraLabel, BorderLayout.WEST);
		bottomBar.add(buttonRow, BorderLayout.NORTH);
		perspectiveView.showHandleIn(true, this);
		perspectiveView.setHandleShown(true);
		perspectiveView.setVisible(true);
	}

	protected void processWindowEvent(WindowEvent e) {
		// Close requests from the window system are dropped before the superclass sees them, so
		// DISPOSE_ON_CLOSE never acts on them and the dialog stays open; all other window events
		// pass through.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) return;
		super.processWindowEvent(e);
	}

	private void updateButtonStates() {
		// Preset numbers run 1 to 6 (index + 1); a missing preset disables and deselects its
		// button so it cannot stay chosen, and an existing one re-enables it.
		for (int index = 0; index < cameraButtons.length; index++) {
			if (settings.getPerspectivePreset(index + 1) == null) {
				cameraButtons[index].setEnabled(false);
				cameraButtons[index].setSelected(false);
			} else {
				cameraButtons[index].setEnabled(true);
			}
		}
	}

	final void resizeDrag(MouseEvent e) {
		// Points are taken in screen coordinates because the handle sits at the dialog's east edge
		// and moves as the dialog grows, so points relative to it would drift during the drag.
		Point dragCurrent = UiUtils.toScreenPoint(e.getPoint(), resizeHandle);
		int xoff = dragCurrent.x - dragStart.x;
		int yoff = dragCurrent.y - dragStart.y;
		// Width is clamped to 200..1440 and height to 100..900; starting at 500x400 and dragging
		// by (+100, -350) gives 600x50, which becomes 600x100.
		int newX = Math.min(Math.max(dragStartSize.width + xoff, 200), 1440);
		int newY = Math.min(Math.max(dragStartSize.height + yoff, 100), 900);
		setSize(newX, newY);
	}

	final void startResize(MouseEvent e) {
		// The view stays hidden for the whole drag and is shown again in onResizeRelease.
		perspectiveView.setVisible(false);
		dragStart = UiUtils.toScreenPoint(e.getPoint(), resizeHandle);
		dragStartSize = getSize();
	}

	private void onResizeRelease(MouseEvent e) {
		perspectiveView.setVisible(true);
		// Sizes the view to the dialog less 2 pixels of width and 40 of height, so a 500x400
		// dialog gives a 498x360 view.
		perspectiveView.setBoundsOn(0, 0, getWidth() - 2, getHeight() - 40);
	}

	private void onSetClicked(ActionEvent e) {
		// Prompt for the update
		PresetDialog popupDialog = new PresetDialog(ownerFrame, perspectiveView, settings);
		// Places the popup 350 pixels left of the dialog's right edge and 200 above its bottom
		// edge.
		popupDialog.setLocation(getX() + getWidth() - 350, getY() + getHeight() - 200);
		popupDialog.setVisible(true);
		// Refreshing first lets a preset just stored through the popup enable its button before
		// that button is selected below.
		updateButtonStates();
		int index = popupDialog.getSelectedIndex();
		// The popup index is 1-based like the preset numbers, so 3 selects cameraButtons[2]; 0 or
		// less leaves the selection untouched.
		if (index > 0) {
			clearSelection();
			cameraButtons[index - 1].setSelected(true);
		}
	}

	private void onCameraSelected(ActionEvent e) {
		AntialiasedRadioButton selectedButton = (AntialiasedRadioButton) e.getSource();
		// There is no ButtonGroup, so exclusivity is kept here: only the source button stays
		// selected, and its preset is applied to the view.
		for (int index = 0; index < cameraButtons.length; index++) {
			boolean selected = selectedButton == cameraButtons[index];
			cameraButtons[index].setSelected(selected);
			if (selected) {
				perspectiveView.applyMatrix(settings.getPerspectivePreset(index + 1));
			}
		}
	}

	void setCollapsed(boolean collapsed) {
		// Collapsing keeps the width, shrinks the height to 20 and hides the bottom bar; expanding
		// restores the saved height, so it depends on an earlier collapse.
		if (collapsed) {
			savedHeight = getHeight();
			setSize(getWidth(), 20);
			bottomBar.setVisible(false);
		} else {
			setSize(getWidth(), savedHeight);
			bottomBar.setVisible(true);
		}
	}

	void clearSelection() {
		for (int index = 0; index < cameraButtons.length; index++) {
			cameraButtons[index].setSelected(false);
		}
	}
}

/*
 * Modal dialog for editing grid and perspective colors through color swatches plus two
 * stand-visibility checkboxes. The swatches and checkboxes are the only store of the values; the
 * public getters and setters read and write them directly. showDialog() snapshots every value
 * first. Each color pick and Okay then push the values to the designer through
 * applyCanvasSettings(), so the canvas previews edits live. Cancel restores the snapshot and
 * pushes again. The mode field shows how the dialog was last closed.
 */
package py3d.grid;

import app.license.UiUtils;
import app.scene.BoardView3d;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;
import py3d.setup.PlatformHelper;
import py3d.ui.ColorSwatch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class GridColorDialog extends JDialog {
	/**
	 * Okay leaves MODE_DEFAULT; construction and Cancel leave MODE_CUSTOM. Callers read the value
	 * through getMode().
	 */
	public static int MODE_DEFAULT = 0;
	public static int MODE_CUSTOM = 1;
	private int mode = MODE_DEFAULT;
	/**
	 * Snapshot filled by loadColors() when the dialog is shown and written back by applyColors()
	 * on Cancel.
	 */
	private Color savedBackground;
	private Color savedGridColor;
	private Color savedDivisionColor;
	private Color savedSubDivisionColor;
	private Color savedStepGridColor;
	private Color savedHashesColor;
	private Color savedMarkersColor;
	private Color savedMarkerColor;
	private Color savedHomeStandColor;
	private Color savedVisitorStandColor;
	private boolean savedHomeStandsShown;
	private boolean savedVisitorStandsShown;
	/**
	 * Receives applyCanvasSettings() after every pick, Okay and Cancel, so the canvas follows the
	 * swatches immediately.
	 */
	private GridDesigner designer;
	private final JPanel mainPanel = new JPanel();
	private final TypingLabel divisionLinesLabel = new TypingLabel();
	private final TypingLabel subDivisionLinesLabel = new TypingLabel();
	private final TypingLabel stepGridLabel = new TypingLabel();
	private final TypingLabel hashesLabel = new TypingLabel();
	private final TypingLabel markersLabel = new TypingLabel();
	private final TypingLabel backgroundLabel = new TypingLabel();
	private final TypingLabel backgroundIndentLabel = new TypingLabel();
	private final ColorSwatch backgroundButton = new ColorSwatch();
	private final ColorSwatch gridButton = new ColorSwatch();
	private final ColorSwatch divisionButton = new ColorSwatch();
	private final ColorSwatch subDivisionButton = new ColorSwatch();
	private final ColorSwatch stepGridButton = new ColorSwatch();
	private final ColorSwatch hashesButton = new ColorSwatch();
	private final ColorSwatch markersButton = new ColorSwatch();
	private final AntialiasedButton okButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final JColorChooser colorChooser = new JColorChooser();
	/**
	 * Parent for the color chooser, which is shown while this dialog is hidden.
	 */
	private Frame owner;
	private final JPanel buttonsPanel = new JPanel();
	private final JPanel southPanel = new JPanel();
	private final JPanel labelsPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final JPanel buttonPanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final TypingLabel linesIndentLabel = new TypingLabel();
	private final ColorSwatch markerButton = new ColorSwatch();
	private final GridLayout labelsLayout = new GridLayout();
	private GridLayout buttonsLayout = new GridLayout();
	private final JPanel centerPanel = new JPanel();
	private final Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	private final BorderLayout centerLayout = new BorderLayout();
	private final Border bevelBorder = BorderFactory.createBevelBorder(1, Color.white, Color.white, new Color(117, 117, 117), new Color(168, 168, 168));
	private final JPanel spacerPanel = new JPanel();
	private final TypingLabel perspectiveViewLabel = new TypingLabel();
	private final ColorSwatch homeStandButton = new ColorSwatch();
	private final ColorSwatch visitorStandButton = new ColorSwatch();
	private final TypingLabel homeStandsLabel = new TypingLabel();
	private final TypingLabel visitorStandsLabel = new TypingLabel();
	private final JPanel checkboxPanel = new JPanel();
	private final AntialiasedCheckBox showHomeStandsCheck = new AntialiasedCheckBox();
	private final AntialiasedCheckBox showVisitorStandsCheck = new AntialiasedCheckBox();
	
	/**
	 * Builds a modal dialog titled Grid Colors. Starting colors are placed in the swatches after
	 * the components are wired, and both stand checkboxes start cleared. Exceptions are only
	 * printed, so a partly built dialog can still be returned.
	 */
	public GridColorDialog(java.awt.Frame frame, GridDesigner designer) {
		super(frame, "Grid Colors", true);
		this.designer = designer;
		this.owner = frame;
		try {
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			setBackgroundColor(Color.white);
			setGridColor(Color.gray);
			setDivisionColor(new Color(88, 190, 215));
			setSubDivisionColor(new Color(200, 255, 255));
			setStepGridColor(Color.gray);
			setHashesColor(Color.lightGray);
			setMarkersColor(BoardView3d.groundColour);
			setMarkerColor(Color.white);
			setHomeStandColor(BoardView3d.defaultColour);
			setVisitorStandColor(BoardView3d.defaultColour);
			setHomeStandsShown(false);
			setVisitorStandsShown(false);
			setMode(MODE_CUSTOM);
			UiUtils.centerDialogOnFrame(frame, this);
			UiUtils.bindDialogButtons(getRootPane(), okButton, cancelButton);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
//>>>> init components >>>>//
	void initComponents() throws Exception {
		this.setSize(new Dimension(300, 500));
		mainPanel.setLayout(mainLayout);
		backgroundButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		gridButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		divisionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		subDivisionButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		stepGridButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		hashesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		markersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		markerButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		homeStandButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		visitorStandButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(e);
			}
		});
		okButton.setText("Okay");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkay(e);
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		backgroundLabel.setText("Background");
		divisionLinesLabel.setText("Division Lines");
		subDivisionLinesLabel.setText("Sub-Division Lines");
		stepGridLabel.setText("Step Grid");
		hashesLabel.setText("Hashes");
		markersLabel.setText("Markers");
		backgroundIndentLabel.setText("        Background");
		buttonsPanel.setLayout(buttonsLayout);
		labelsPanel.setLayout(labelsLayout);
		southPanel.setLayout(southLayout);
		linesIndentLabel.setText("        Lines");
		markerButton.setText("jButton1");
		labelsLayout.setRows(11);
		buttonsLayout.setColumns(1);
		buttonsLayout.setRows(11);
		labelsPanel.setOpaque(false);
		labelsPanel.setPreferredSize(new Dimension(100, 135));
		centerPanel.setBorder(emptyBorder);
		centerPanel.setOpaque(false);
		centerPanel.setLayout(centerLayout);
		// These pink and red backgrounds stay unless applyTheme() replaces them with the theme's
		// colors.
		southPanel.setBackground(Color.red);
		southPanel.setBorder(bevelBorder);
		perspectiveViewLabel.setText("Perspective View");
		mainPanel.setBackground(Color.pink);
		buttonPanel.setOpaque(false);
		buttonsPanel.setOpaque(false);
		spacerPanel.setOpaque(false);
		this.getContentPane().add(mainPanel);
		labelsPanel.add(backgroundLabel);
		labelsPanel.add(divisionLinesLabel);
		labelsPanel.add(subDivisionLinesLabel);
		labelsPanel.add(stepGridLabel);
		labelsPanel.add(hashesLabel);
		labelsPanel.add(markersLabel);
		labelsPanel.add(perspectiveViewLabel);
		labelsPanel.add(backgroundIndentLabel);
		labelsPanel.add(linesIndentLabel);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonsPanel.add(backgroundButton);
		buttonsPanel.add(gridButton);
		buttonsPanel.add(divisionButton);
		buttonsPanel.add(subDivisionButton);
		buttonsPanel.add(stepGridButton);
		buttonsPanel.add(hashesButton);
		buttonsPanel.add(spacerPanel);
		buttonsPanel.add(markersButton);
		buttonsPanel.add(markerButton);
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		mainPanel.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(labelsPanel, BorderLayout.CENTER);
		centerPanel.add(buttonsPanel, BorderLayout.EAST);
		labelsPanel.add(homeStandsLabel);
		homeStandsLabel.setText("        Home Stands");
		labelsPanel.add(visitorStandsLabel);
		visitorStandsLabel.setText("        Visitor Stands");
		buttonsPanel.add(homeStandButton);
		homeStandButton.setText("Home Stand Color");
		buttonsPanel.add(visitorStandButton);
		visitorStandButton.setText("Visitor Stand Color");
		checkboxPanel.setOpaque(false);
		checkboxPanel.setLayout(new GridLayout(2, 0));
		showHomeStandsCheck.setOpaque(false);
		showHomeStandsCheck.setText("Show Home Stands");
		showVisitorStandsCheck.setOpaque(false);
		showVisitorStandsCheck.setText("Show Visitor Stands");
		checkboxPanel.add(showHomeStandsCheck);
		checkboxPanel.add(showVisitorStandsCheck);
		// The two checkboxes sit under the label and swatch grids rather than in a row of their
		// own.
		centerPanel.add(checkboxPanel, BorderLayout.SOUTH);
	}
	
	private void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Called only from showDialog(), so Cancel returns to the values present when the dialog was
	 * last opened. The home-stands state is read through isHashesShown(), which returns the Show
	 * Home Stands checkbox.
	 */
	private void loadColors() {
		savedBackground = getBackgroundColor();
		savedGridColor = getGridColor();
		savedDivisionColor = getDivisionColor();
		savedSubDivisionColor = getSubDivisionColor();
		savedStepGridColor = getStepGridColor();
		savedHashesColor = getHashesColor();
		savedMarkersColor = getMarkersColor();
		savedMarkerColor = getMarkerColor();
		savedHomeStandColor = getHomeStandColor();
		savedVisitorStandColor = getVisitorStandColor();
		savedHomeStandsShown = isHashesShown();
		savedVisitorStandsShown = isVisitorStandsShown();
	}
	
	/**
	 * Writes the snapshot back into the swatches and checkboxes without notifying the designer;
	 * onCancel() calls applyCanvasSettings() afterwards.
	 */
	private void applyColors() {
		setBackgroundColor(savedBackground);
		setGridColor(savedGridColor);
		setDivisionColor(savedDivisionColor);
		setSubDivisionColor(savedSubDivisionColor);
		setStepGridColor(savedStepGridColor);
		setHashesColor(savedHashesColor);
		setMarkersColor(savedMarkersColor);
		setMarkerColor(savedMarkerColor);
		setHomeStandColor(savedHomeStandColor);
		setVisitorStandColor(savedVisitorStandColor);
		setHomeStandsShown(savedHomeStandsShown);
		setVisitorStandsShown(savedVisitorStandsShown);
	}
	
	/**
	 * Each setter only changes its swatch and notifies nobody; the canvas changes when
	 * applyCanvasSettings() is next called.
	 */
	public void setBackgroundColor(Color c) {
		backgroundButton.setColor(c);
	}
	public Color getBackgroundColor() {
		return backgroundButton.getColor();
	}
	public void setGridColor(Color c) {
		gridButton.setColor(c);
	}
	public Color getGridColor() {
		return gridButton.getColor();
	}
	public void setDivisionColor(Color c) {
		divisionButton.setColor(c);
	}
	public Color getDivisionColor() {
		return divisionButton.getColor();
	}
	public void setSubDivisionColor(Color c) {
		subDivisionButton.setColor(c);
	}
	public Color getSubDivisionColor() {
		return subDivisionButton.getColor();
	}
	public void setStepGridColor(Color c) {
		stepGridButton.setColor(c);
	}
	public Color getStepGridColor() {
		return stepGridButton.getColor();
	}
	public void setHashesColor(Color c) {
		hashesButton.setColor(c);
	}
	public Color getHashesColor() {
		return hashesButton.getColor();
	}
	public void setMarkersColor(Color c) {
		markersButton.setColor(c);
	}
	public Color getMarkersColor() {
		return markersButton.getColor();
	}
	/**
	 * The marker and stand setters and getters follow the same pattern: the swatch is the only
	 * store of the color.
	 */
	public void setMarkerColor(Color c) {
		markerButton.setColor(c);
	}
	public void setHomeStandColor(Color c) {
		homeStandButton.setColor(c);
	}
	public void setVisitorStandColor(Color c) {
		visitorStandButton.setColor(c);
	}
	public Color getMarkerColor() {
		return markerButton.getColor();
	}
	public Color getHomeStandColor() {
		return homeStandButton.getColor();
	}
	public Color getVisitorStandColor() {
		return visitorStandButton.getColor();
	}
	public void setHomeStandsShown(boolean b) {
		showHomeStandsCheck.setSelected(b);
	}
	public void setVisitorStandsShown(boolean b) {
		showVisitorStandsCheck.setSelected(b);
	}
	/**
	 * Reads the Show Home Stands checkbox, the same state getHomeStandsFlag() reports as a number.
	 */
	public boolean isHashesShown() {
		return showHomeStandsCheck.isSelected();
	}
	/**
	 * 1 when the checkbox is selected, 0 when not.
	 */
	public int getHomeStandsFlag() {
		return showHomeStandsCheck.isSelected() ? 1 : 0;
	}
	public boolean isVisitorStandsShown() {
		return showVisitorStandsCheck.isSelected();
	}
	public int getVisitorStandsFlag() {
		return showVisitorStandsCheck.isSelected() ? 1 : 0;
	}
	public int getMode() {
		return mode;
	}
	/**
	 * The snapshot must come first, because the dialog is modal and setVisible(true) blocks until
	 * Okay, Cancel or the close box hides it. The close box disposes the dialog and runs neither
	 * onOkay() nor onCancel().
	 */
	public void showDialog() {
		loadColors();
		setVisible(true);
	}
	/**
	 * Hides this modal dialog while the chooser is open, then shows it again. A null result from
	 * the chooser means it was cancelled, and swatch and canvas stay unchanged. A picked color
	 * goes into the swatch and reaches the canvas at once, before Okay. The final setVisible(true)
	 * blocks again until the dialog is next hidden.
	 */
	void chooseColor(ActionEvent e) {
		ColorSwatch button = (ColorSwatch)(e.getSource());
		setVisible(false);
		Color c = JColorChooser.showDialog(owner, "Choose Color", button.getColor());
		if(c != null) {
			button.setColor(c);
			designer.applyCanvasSettings();
		}
		setVisible(true);
	}
	/**
	 * Keeps the current swatches and hides without disposing, so showDialog() can reuse the
	 * dialog.
	 */
	void onOkay(ActionEvent e) {
		setMode(MODE_DEFAULT);
		designer.applyCanvasSettings();
		setVisible(false);
	}
	/**
	 * The snapshot is restored before the designer is notified, so previewed picks are undone on
	 * the canvas.
	 */
	void onCancel(ActionEvent e) {
		setMode(MODE_CUSTOM);
		this.applyColors();
		designer.applyCanvasSettings();
		setVisible(false);
	}
	/**
	 * Replaces the fixed pink and red panel backgrounds with the theme's base and dark colors.
	 */
	public void applyTheme(PlatformHelper theme) {
		mainPanel.setBackground(theme.getBaseColor());
		southPanel.setBackground(theme.getDarkColor());
	}
	
}

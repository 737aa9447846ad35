/*
 * Provides a modal Swing dialog for editing stride settings: two vertical sliders give the
 * shortest and longest stride in whole inches, and a horizontal slider picks a point between them
 * that becomes the default stride. The ProgramStarter constructor builds the layout, sets the
 * slider ranges and labels, then loads stored values converted from centimetres. Any slider change
 * repaints the dialog, so the inner GraphPanel redraws a blue line from the shortest to the
 * longest stride, with a red marker at the default. Apply writes all values back in centimetres
 * and hides the dialog; callers then read isAccepted.
 */
package py3d.analysis;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.IntegerTextField;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;
import py3d.ui.HelperButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Values are stored in centimetres but shown in inches, so every read and write passes through
 * cmToInches or inchesToCm, and slider positions are rounded to whole inches.
 */
public class StrideSettingsDialog extends JDialog {

	private static final float CM_PER_INCH = 2.54f;

	public static final int DEFAULT_BACKWARD_PERCENT = 67;
	/**
	 * Read as fallbacks when no value is stored: 101.6, 60.96 and 121.92 divided by 2.54 give
	 * slider positions 40, 24 and 48 inches.
	 */
	public static final float DEFAULT_STRIDE_CM = 101.6f;
	public static final float SHORTEST_STRIDE_CM = 60.96f;
	public static final float LONGEST_STRIDE_CM = 121.92f;
	public final static boolean MODAL = true;
	
	ProgramStarter appContext;
	private Settings settings;
	
	private final NumberFormat strideFormat = new DecimalFormat("#0.00");
	/**
	 * Set only by onApply and onCancel; closing with the window button leaves whatever value it
	 * last had, false for a new dialog.
	 */
	private boolean accepted = false;
	private final GraphPanel graphPanel = new GraphPanel(this);
	private final JPanel mainPanel = new JPanel();
	private final JPanel slidersPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final JPanel southPanel = new JPanel();
	private final ShadowPanel shadowPanel = new ShadowPanel(this);
	private final AntialiasedButton applyButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final HelperButton analyzerLink = new HelperButton();
	private final BorderLayout centerLayout = new BorderLayout();
	private final BorderLayout mainLayout = new BorderLayout();
	private final Border paddingBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
	private final Border bevelBorder = BorderFactory.createCompoundBorder(
	      BorderFactory.createBevelBorder(
					      BevelBorder.LOWERED,
					      Color.white,
					      Color.white,
					      new Color(117, 117, 117),
					      new Color(168, 168, 168)),
	      BorderFactory.createEmptyBorder(5, 5, 5, 5));
	   
	private final JSlider backwardSlider = new JSlider();
	private final JSlider shortestSlider = new JSlider();
	private final JSlider longestSlider = new JSlider();
	private final JLabel titleLabel = new JLabel();
	private final JPanel buttonsPanel = new JPanel();
	private final JPanel spacerPanel = new JPanel();
	private final JPanel backwardRow = new JPanel();
	private final JLabel backwardLabel = new JLabel();
	private final IntegerTextField backwardField = new IntegerTextField();
	private final JLabel percentLabel = new JLabel();
	private final JPanel ignoreFacingPanel = new JPanel();
	private final JCheckBox ignoreFacingBox = new JCheckBox();
	private final JPanel separatorPanel = new JPanel();
	private final JPanel backwardSliderRow = new JPanel();

	/**
	 * Errors thrown during layout are only printed, so a dialog can still be returned with part of
	 * its layout missing.
	 */
	public StrideSettingsDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			initComponents();
			UiUtils.centerDialogOnFrame(frame, this);
			UiUtils.bindDialogButtons(getRootPane(), this.applyButton, this.cancelButton);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Leaves appContext and settings unset; only the ProgramStarter constructor assigns them, and
	 * loadSettings and onApply read them.
	 */
	public StrideSettingsDialog()
	{
		this(null, "", false);
	}

	public StrideSettingsDialog(ProgramStarter appContext)
	{
		this(appContext.getDialogs().getFrame(), "Stride Settings", MODAL);
		this.appContext = appContext;
		this.settings = appContext.getAuthorization();
		analyzerLink.loadImages(appContext.getSettings().getImagesPath());
		// Slider ranges must be set before loadSettings, because it computes the horizontal slider
		// position from that slider's maximum of 36.
		applyTheme(appContext.getDialogs());
		initSliderLabels();
		loadSettings();
	}

	private void initComponents() throws Exception
	{
		setSize(new Dimension(500, 450));
		applyButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		applyButton.setPreferredSize(new Dimension(80, 23));
		applyButton.setText("Apply");
		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				onApply(actionEvent);
			}
		});

		analyzerLink.setFocusable(false);
		analyzerLink.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent mouseEvent)
			{
				appContext.getHelperManager().showLabel("StrideAnalyzerSettings");
			}
		});

		// The graph reads the slider values while painting, so each change must trigger a repaint
		// for the line and marker to follow the knob.
		shortestSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent changeEvent)
			{
				repaint();
			}
		});
		shortestSlider.setFont(new Font("Tahoma", Font.PLAIN, 11));
		shortestSlider.setFocusable(false);
		shortestSlider.setPaintLabels(true);
		shortestSlider.setOrientation(JSlider.VERTICAL);
		longestSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent changeEvent)
			{
				repaint();
			}
		});
		longestSlider.setFont(new Font("Tahoma", Font.PLAIN, 11));
		longestSlider.setFocusable(false);
		longestSlider.setPaintLabels(true);
		longestSlider.setOrientation(JSlider.VERTICAL);
		slidersPanel.setBorder(paddingBorder);
		slidersPanel.setLayout(new BorderLayout());
		slidersPanel.setOpaque(false);
		slidersPanel.add(shortestSlider, BorderLayout.WEST);
		slidersPanel.add(longestSlider, BorderLayout.EAST);
		slidersPanel.add(southPanel, BorderLayout.SOUTH);
		slidersPanel.add(titleLabel, BorderLayout.NORTH);
		titleLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		slidersPanel.add(shadowPanel, BorderLayout.CENTER);
		buttonPanel.setLayout(centerLayout);
		buttonPanel.setBorder(bevelBorder);
		buttonPanel.add(applyButton, BorderLayout.WEST);
		southPanel.setOpaque(false);
		southPanel.setLayout(new BorderLayout());
		shadowPanel.setLayout(new BorderLayout());
		shadowPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		shadowPanel.add(graphPanel, BorderLayout.CENTER);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Maximum Stride Per Performer Height");
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setLayout(mainLayout);
		mainPanel.add(slidersPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(buttonsPanel, BorderLayout.EAST);
		buttonsPanel.setLayout(new BorderLayout());
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cancelButton.setPreferredSize(new Dimension(80, 23));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				onCancel(actionEvent);
			}
		});

		spacerPanel.setOpaque(false);
		buttonsPanel.setPreferredSize(new Dimension(120, 23));
		buttonsPanel.setOpaque(false);
		buttonsPanel.add(analyzerLink, BorderLayout.WEST);
		buttonsPanel.add(cancelButton, BorderLayout.EAST);
		buttonsPanel.add(spacerPanel, BorderLayout.CENTER);
		// The checkbox, the percentage row and the horizontal slider sit below the graph, between
		// the vertical sliders and the button bar.
		southPanel.add(ignoreFacingPanel, BorderLayout.SOUTH);
		ignoreFacingPanel.setOpaque(false);
		ignoreFacingPanel.setLayout(new AlignedFlowLayout());
		ignoreFacingPanel.add(separatorPanel);
		separatorPanel.setOpaque(false);
		separatorPanel.setPreferredSize(new Dimension(0, 4));
		separatorPanel.setMaximumSize(new Dimension(0, 0));
		separatorPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		separatorPanel.setLayout(new BorderLayout());
		ignoreFacingPanel.add(ignoreFacingBox);
		ignoreFacingBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				refreshIgnoreFacing();
			}
		});

		ignoreFacingBox.setFocusPainted(false);
		ignoreFacingBox.setOpaque(false);
		ignoreFacingBox.setFont(new Font("Tahoma", Font.PLAIN, 11));
		ignoreFacingBox.setText("Ignore Facings.");
		ignoreFacingPanel.add(backwardRow);
		backwardRow.setLayout(new BoxLayout(backwardRow, BoxLayout.X_AXIS));
		backwardRow.add(backwardLabel);
		backwardLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		backwardLabel.setText("        The maximum backward stride is  ");
		backwardRow.add(backwardField);
		backwardField.setFont(new Font("", Font.BOLD, 11));
		// Keeping the maximum and preferred width equal stops the BoxLayout row from stretching
		// the field across the dialog.
		backwardField.setMaximumSize(new Dimension(25, 18));
		backwardField.setPreferredSize(new Dimension(25, 18));
		backwardRow.	add(percentLabel);
		percentLabel.setFont(new Font("Tahoma", Font.PLAIN, 11));
		percentLabel.setText("% of the forward stride.");
		backwardRow.setOpaque(false);
		southPanel.add(backwardSliderRow);
		backwardSliderRow.setOpaque(false);
		backwardSliderRow.setBorder(new EmptyBorder(0, 40, 0, 40));
		backwardSliderRow.setLayout(new BorderLayout());
		backwardSlider.setPaintLabels(true);
		backwardSliderRow.add(backwardSlider);
		backwardSlider.setFont(new Font("Tahoma", Font.PLAIN, 11));
		backwardSlider.setFocusable(false);
		backwardSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent changeEvent)
			{
				repaint();
			}
		});

		getContentPane().add(mainPanel);
	}

	private void applyTheme(PlatformHelper theme) {
		mainPanel.setBackground(theme.getBaseColor());
		buttonPanel.setBackground(theme.getDarkColor());
	}

	/**
	 * The horizontal slider runs from 0 to 36 with a label every 4 steps, each showing 48 inches
	 * plus the step in feet and inches, so 0 reads 4'-0" and 36 reads 7'-0". Both vertical sliders
	 * run from 20 to 52 inches with a label every 2 inches. Each vertical slider gets its own
	 * label table, not a shared one.
	 */
	private void initSliderLabels()
	{
		Hashtable paddingMarks = new Hashtable();
		backwardSlider.setMaximum(36);
		backwardSlider.setMinimum(0);
		// labels run from 4'-0" up to 7'-0"
		for (int i=0; i<=36; i+=4)
			paddingMarks.put(new Integer(i), new JLabel(formatFeetInches((4*12)+i)));
		backwardSlider.setLabelTable(paddingMarks);

		Hashtable sizeMarks = new Hashtable();
		for (int i=20; i<=52; i+=2)
			sizeMarks.put(new Integer(i), new JLabel(String.valueOf(i)+"\""));
		shortestSlider.setMaximum(52);
		shortestSlider.setMinimum(20);
		shortestSlider.setLabelTable(sizeMarks);
		sizeMarks = new Hashtable();
		for (int i=20; i<=52; i+=2)
			sizeMarks.put(new Integer(i), new JLabel(String.valueOf(i)+"\""));
		longestSlider.setMaximum(52);
		longestSlider.setMinimum(20);
		longestSlider.setLabelTable(sizeMarks);
	}

	/**
	 * Stored centimetres are turned into inch positions, and the default stride is turned into a
	 * 0..36 position by its share of the shortest-to-longest span. With the fallbacks, 36 * (101.6
	 * - 60.96) / (121.92 - 60.96) = 24.
	 */
	private void loadSettings() {
		float shortestStride = settings.getVClinicFloat("StrideShortest", SHORTEST_STRIDE_CM);
		float longestStride = settings.getVClinicFloat("StrideLongest", LONGEST_STRIDE_CM);
		float defaultStride = settings.getVClinicFloat("StrideDefault", DEFAULT_STRIDE_CM);
		shortestSlider.setValue(Math.round(cmToInches(shortestStride)));
		longestSlider.setValue(Math.round(cmToInches(longestStride)));
		// When shortest and longest are equal the division would be by zero, so the horizontal
		// slider keeps its current value.
		if ((longestStride - shortestStride) != 0)
			backwardSlider.setValue(Math.round((backwardSlider.getMaximum() * (defaultStride - shortestStride))/(longestStride - shortestStride)));
		backwardField.setIntValue(settings.getVClinicInt("StrideBackward", DEFAULT_BACKWARD_PERCENT));
		ignoreFacingBox.setSelected(settings.getVClinicBoolean("StrideIgnoreFacing", true));
		// Called here as well as from the checkbox so the percentage controls match the loaded
		// checkbox state.
		refreshIgnoreFacing();
	}

	/**
	 * Only changes whether the percentage controls are enabled; onApply still saves the field's
	 * value even while the box is checked.
	 */
	private void refreshIgnoreFacing() {
		backwardLabel.setEnabled(!ignoreFacingBox.isSelected());
		percentLabel.setEnabled(!ignoreFacingBox.isSelected());
		backwardField.setEnabled(!ignoreFacingBox.isSelected());
	}

	private float getDefaultStrideInches() {
		return cmToInches(getDefaultStrideCm());
	}

	// interpolates between the shortest and longest stride by the slider position
	private float getDefaultStrideCm() {
		return ((getLongestCm()-getShortestCm()) * backwardSlider.getValue()/backwardSlider.getMaximum()) + getShortestCm();
	}

	/**
	 * Slider values are whole inches, so a saved length is always a multiple of 2.54 cm.
	 */
	private float getShortestCm() {
		return inchesToCm(shortestSlider.getValue());
	}

	private float getLongestCm() {
		return inchesToCm(longestSlider.getValue());
	}

	/**
	 * Splits whole inches by integer division and remainder, so 52 gives 4'-4".
	 */
	private String formatFeetInches(int inches) {
		return String.valueOf(inches/12)+"'-"+(inches%12)+"\"";
	}

	private float cmToInches(float cm) {
		return cm/CM_PER_INCH;
	}

	private float inchesToCm(float inches) {
		return inches*CM_PER_INCH;
	}

	/**
	 * Re-fetches the Settings object from appContext, not the field loaded in the constructor.
	 * Hiding the dialog lets the caller's modal setVisible(true) call return, after which
	 * isAccepted reports true.
	 */
	private void onApply(ActionEvent actionEvent)
	{
		Settings settings = appContext.getAuthorization();
		settings.setVClinicFloat("StrideShortest", getShortestCm());
		settings.setVClinicFloat("StrideLongest", getLongestCm());
		settings.setVClinicFloat("StrideDefault", getDefaultStrideCm());
		settings.setVClinicInt("StrideBackward", backwardField.getIntValue());
		settings.setVClinicBoolean("StrideIgnoreFacing", ignoreFacingBox.isSelected());
		accepted = true;
		setVisible(false);
	}

	/**
	 * Nothing is written, so stored settings keep the values they had before the dialog opened.
	 */
	private void onCancel(ActionEvent actionEvent)
	{
		accepted = false;
		setVisible(false);
	}
	
	boolean isAccepted()
	{
		return accepted;
	}

	/**
	 * Transparent holder around the graph; its empty border keeps the graph 10 pixels inside the
	 * shadow lines.
	 */
	private static class ShadowPanel extends JPanel {
		final StrideSettingsDialog dialog;

		public ShadowPanel(StrideSettingsDialog dialog) {
			super();
			this.dialog = dialog;
			try {
				setupPanel();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		void setupPanel() throws Exception {
			setOpaque(false);
		}

		/**
		 * The lines are drawn after the children, so the 3-pixel black bands along the bottom and
		 * left edges appear on top of anything the graph paints there.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			final int shadowSize = 3;
			g.setColor(Color.black);
			for (int i = 0; i < shadowSize; i++) {
				g.drawLine(0, getHeight()-i-1, getWidth(), getHeight()-i-1);
				g.drawLine(i, 0, i, getHeight());
			}
		}
	}

	private static class GraphPanel extends JPanel {
		final StrideSettingsDialog dialog;

		public GraphPanel(StrideSettingsDialog dialog) {
			super();
			this.dialog = dialog;
			try {
				setupPanel();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		void setupPanel() throws Exception {
			setOpaque(false);
			setFont(new Font("Tahoma", Font.PLAIN, 11));
		}

		/**
		 * Draws grey grid lines, then the blue stride line from the shortest height on the left
		 * edge to the longest on the right edge. It then draws the red default marker on that line
		 * with its value in inches above it, and a small legend in the lower right corner.
		 */
		public void paint(Graphics g) {
			super.paint(g);

			g.setColor(Color.lightGray);
			for (int i = 4; i<dialog.backwardSlider.getMaximum(); i+=4) {
				int x = xForStride(i);
				g.drawLine(x, 0, x, getHeight());
			}
			for (int i = 4; i<dialog.longestSlider.getMaximum(); i+=4) {
				int y = yForValue(i);
				g.drawLine(0, y, getWidth(), y);
			}

			g.setColor(Color.blue);
			int y1 = getShortestY();
			int y2 = getLongestY();
			g.drawLine(0, y1, getWidth(), y2);
			
			g.setColor(Color.red);
			int xD = getDefaultX();
			// Integer interpolation along the blue line by the same fraction as
			// getDefaultStrideCm, so the marker stays on the line: y1 = 263, y2 = 38 and position
			// 24 of 36 give 263 + (-225 * 24 / 36) = 113.
			int yD = y1 + ((y2-y1) * dialog.backwardSlider.getValue() / dialog.backwardSlider.getMaximum());
			g.drawOval(xD-5, yD-5, 10, 10);
			
			g.drawOval(getWidth()-65, getHeight()-15, 10, 10);
			g.drawString("= Default", getWidth()-50, getHeight()-6);

			// Centred roughly over the marker by shifting the text 12 pixels left and 10 pixels up
			// from the marker's centre.
			g.drawString(new StringBuffer(dialog.strideFormat.format(dialog.getDefaultStrideInches())).append("\"").toString(), xD-12, yD-10);
		}
		
		private int getShortestY() {
			return yForValue(dialog.shortestSlider.getValue());
		}
		
		private int getLongestY() {
			return yForValue(dialog.longestSlider.getValue());
		}
		
		private int getDefaultX() {
			return xForStride(dialog.backwardSlider.getValue());
		}
		
		/**
		 * Integer division truncates: with a width of 400, position 24 maps to 400 * 24 / 36 =
		 * 266.
		 */
		private int xForStride(int stride) {
			return (getWidth() * stride) / dialog.backwardSlider.getMaximum();
		}
		
		// maps a slider value onto the panel height, larger values drawn higher
		private int yForValue(int value) {
			int y = getHeight() * (value - dialog.longestSlider.getMinimum())/(dialog.longestSlider.getMaximum() - dialog.longestSlider.getMinimum());
			return getHeight() - y;
		}
		
	}
	
}

/*
 * Lets the user choose options kept in the Wizard section of the production's INI file: Printing
 * and LeaderBoard as booleans, and StepOffs as left, right or ignore. enableNavigation turns on
 * both navigation buttons and copies the stored values into the check boxes and radio buttons;
 * reset copies the controls back into the file. The production constructor loads the logo and
 * hides the step-off row and its note, which the no-argument constructor leaves visible. The left
 * and right radios are disabled, so the user can only pick Either foot, though stored values can
 * still select the others.
 */
package py3d.production;

import app.license.IniFile;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class WizardOptionsPanel extends WizardPage {

	private AlignedFlowLayout centerLayout = new AlignedFlowLayout();
	private AntialiasedCheckBox printingCheck = new AntialiasedCheckBox();
	/**
	 * Gives the whole page twenty-pixel margins on the left and right.
	 */
	private Border emptyBorder = BorderFactory.createEmptyBorder(0,20,0,20);
	private WrappedTextArea printingNote = new WrappedTextArea();
	private WrappedTextArea headerNote = new WrappedTextArea();
	private TypingLabel logoLabel = new TypingLabel();
	private JPanel topPanel = new JPanel();
	private BorderLayout topLayout = new BorderLayout();
	private JPanel headerPanel = new JPanel();
	private AlignedFlowLayout headerLayout = new AlignedFlowLayout();
	private AntialiasedCheckBox leaderBoardCheck = new AntialiasedCheckBox();
  private WrappedTextArea leaderBoardNote = new WrappedTextArea();
  private JPanel stepPanel = new JPanel();
  private TypingLabel stepOffsLabel = new TypingLabel();
  private AntialiasedRadioButton leftFootRadio = new AntialiasedRadioButton();
  private AntialiasedRadioButton rightFootRadio = new AntialiasedRadioButton();
  private AntialiasedRadioButton eitherFootRadio = new AntialiasedRadioButton();
  private ColumnLayout stepLayout = new ColumnLayout();
  private WrappedTextArea stepNote = new WrappedTextArea();
  private ButtonGroup footGroup = new ButtonGroup();

	public WizardOptionsPanel () {
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public WizardOptionsPanel (ProgramStarter application, AntialiasedButton previous,
			AntialiasedButton next, ProductionInfo production) {
		// enableNavigation and reset rely on the nextButton, previousButton and production fields
		// of WizardPage.
		super (application,previous,next,production);
		try {
			jbInit();
			// If loading the logo throws, the error is only printed and the two lines below are
			// skipped, so the step-off controls stay visible.
			this.logoLabel.setIcon(new ImageIcon(application.getSettings().getImageFile("logo.3d.ppt.100x64.png")));		
      this.stepPanel.setVisible(false);
      this.stepNote.setVisible(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit () throws Exception {
		leaderBoardNote.setBorder(null);
		printingNote.setBorder(null);
		headerNote.setBorder(null);
		centerLayout.setAlignment(1);
		printingCheck.setFont(new java.awt.Font("Dialog", 1, 11));
		printingCheck.setOpaque(false);
    printingCheck.setFocusPainted(false);
    this.setLayout(centerLayout);
		printingCheck.setText("Enable Printing Functions");
		this.setBorder(emptyBorder);
		printingNote.setFont(new java.awt.Font("Dialog", 0, 11));
		printingNote.setOpaque(false);
		printingNote.setEditable(false);
		// A 30-pixel left margin indents each note under its check box.
		printingNote.setMargin(new Insets(0, 30, 0, 0));
		printingNote.setText("When Printing Functions are enabled, coordinates, drill books and "+
		  "thumbnail charts of a drill can be printed as long as the print functions are not disabled "+
		  "within the drill itself.  The performers reports will print using the default report options "+
		  "currently set in this 3D program.");
		printingNote.setLineWrap(true);
		printingNote.setWrapStyleWord(true);
		headerNote.setFont(new java.awt.Font("Dialog", 1, 12));
		headerNote.setOpaque(false);
		headerNote.setEditable(false);
		headerNote.setMargin(new Insets(5, 5, 5, 5));
		headerNote.setText("The following options are for productions opened by "+
		  "3D Performer's Practice Tools (powered by iPAS).");
		headerNote.setLineWrap(true);
		headerNote.setWrapStyleWord(true);
		logoLabel.setBorder(BorderFactory.createLoweredBevelBorder());
		logoLabel.setText("");
		topPanel.setLayout(topLayout);
		headerPanel.setLayout(headerLayout);
		headerLayout.setAlignment(1);
		leaderBoardCheck.setFont(new java.awt.Font("Dialog", 1, 11));
		leaderBoardCheck.setOpaque(false);
		leaderBoardCheck.setFocusPainted(false);
		leaderBoardCheck.setText("Enable Leader Board Functions");
		leaderBoardNote.setFont(new java.awt.Font("Dialog", 0, 11));
		leaderBoardNote.setOpaque(false);
		leaderBoardNote.setEditable(false);
		leaderBoardNote.setMargin(new Insets(0, 30, 0, 0));
		leaderBoardNote.setText("When Leader Board Functions are enabled, performers can upload "+
		  "their scores to a drill's Leader Board for all participating performers in the drill "+
		  "to access.");
		leaderBoardNote.setLineWrap(true);
		leaderBoardNote.setWrapStyleWord(true);
		stepOffsLabel.setFont(new java.awt.Font("Dialog", 1, 11));
		stepOffsLabel.setText("Step Offs:  ");
		// Left and right start disabled, so eitherFootRadio is the only step-off choice a user can
		// click.
		leftFootRadio.setEnabled(false);
		leftFootRadio.setFont(new java.awt.Font("Dialog", 1, 11));
		leftFootRadio.setOpaque(false);
    leftFootRadio.setActionCommand("left");
    leftFootRadio.setFocusPainted(false);
		leftFootRadio.setText("Left foot on odd beat");
		rightFootRadio.setEnabled(false);
		rightFootRadio.setFont(new java.awt.Font("Dialog", 1, 11));
		rightFootRadio.setOpaque(false);
    rightFootRadio.setActionCommand("right");
    rightFootRadio.setFocusPainted(false);
		rightFootRadio.setText("Right foot on odd beat");
		eitherFootRadio.setFont(new java.awt.Font("Dialog", 1, 11));
		eitherFootRadio.setOpaque(false);
    // The action commands equal the StepOffs values that reset writes, though reset tests
    // isSelected rather than reading them.
    eitherFootRadio.setActionCommand("ignore");
    eitherFootRadio.setFocusPainted(false);
		eitherFootRadio.setText("Either foot");
		stepPanel.setLayout(stepLayout);
		stepNote.setFont(new java.awt.Font("Dialog", 0, 11));
		stepNote.setOpaque(false);
		stepNote.setEditable(false);
		stepNote.setMargin(new Insets(0, 30, 0, 0));
		stepNote.setText("When a performer steps off in a direction, they should start with this foot "+
		  "for scoring credit.");
		stepNote.setLineWrap(true);
		stepNote.setWrapStyleWord(true);
    topPanel.setOpaque(false);
		stepPanel.setOpaque(false);
    headerPanel.setOpaque(false);
    add(topPanel);
		add(printingCheck);
		add(printingNote);
    add(leaderBoardCheck);
    add(leaderBoardNote);
    add(stepPanel);
    add(stepNote);
    stepPanel.add(stepOffsLabel);
		stepPanel.add(eitherFootRadio);
    stepPanel.add(leftFootRadio);
    stepPanel.add(rightFootRadio);
		topPanel.add(logoLabel,BorderLayout.WEST);
		headerPanel.add(headerNote);
		topPanel.add(headerPanel,BorderLayout.CENTER);
    // Grouping makes the three radios mutually exclusive; the group starts with none selected.
    this.footGroup.add(this.eitherFootRadio);
    this.footGroup.add(this.leftFootRadio);
    this.footGroup.add(this.rightFootRadio);
	}

	/**
	 * Both checks default to true when the file has no entry. StepOffs is read three times with
	 * default "ignore" and compared without regard to case, so "LEFT" selects the left radio and a
	 * missing key selects Either foot. A value that matches none of the three, such as "back",
	 * changes no radio and leaves the earlier selection in place.
	 */
	void enableNavigation (int number) {
		nextButton.setEnabled(true);
		previousButton.setEnabled(true);
		IniFile inifile = production.getProductionFile ();
		printingCheck.setSelected (inifile.getBoolean ("Wizard", "Printing", true));
    this.leaderBoardCheck.setSelected(inifile.getBoolean("Wizard", "LeaderBoard", true));
						
    if(inifile.getString("Wizard", "StepOffs", "ignore").equalsIgnoreCase("left"))
      leftFootRadio.setSelected(true);
    if(inifile.getString("Wizard", "StepOffs", "ignore").equalsIgnoreCase("right"))
      rightFootRadio.setSelected(true);
    if(inifile.getString("Wizard", "StepOffs", "ignore").equalsIgnoreCase("ignore"))
      eitherFootRadio.setSelected(true);
	}

	/**
	 * Writes the current control states into the Wizard section. StepOffs is written only if some
	 * radio is selected. When none is, for example if enableNavigation never ran or read an
	 * unknown value, the stored StepOffs is left as it was.
	 */
	void reset () {
		IniFile inifile = production.getProductionFile ();
		inifile.setBoolean ("Wizard", "Printing", printingCheck.isSelected());
    inifile.setBoolean ("Wizard", "LeaderBoard", leaderBoardCheck.isSelected());
    if(leftFootRadio.isSelected())
      inifile.setString("Wizard", "StepOffs", "left");
    if(rightFootRadio.isSelected())
      inifile.setString("Wizard", "StepOffs", "right");
    if(eitherFootRadio.isSelected())
      inifile.setString("Wizard", "StepOffs", "ignore");
	}

}

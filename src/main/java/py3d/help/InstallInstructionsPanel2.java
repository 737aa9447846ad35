/*
 * Builds a Swing help panel that shows numbered setup steps with screenshots, and text fields that
 * show the account values a user must type into a setup dialog. A constructor loads the images
 * through the starter's settings and then calls buildLayout, which styles every component and
 * nests the panels under a root BorderLayout. After construction, setCastName and
 * fillAccountFields write per-user values into fields created by the field initializers. The
 * header title and the cast name field get their final text from setCastName, which replaces the
 * defaults that buildLayout sets.
 */
package py3d.help;

import app.settings.AccountEntry;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * A panel that is fully built when its constructor returns; the only later changes come from the
 * two public setters at the end.
 */
public class InstallInstructionsPanel2 extends JPanel {
  /**
   * Screenshot and logo images, assigned only by the ProgramStarter constructor; with the
   * no-argument constructor they stay null when buildLayout hands them to the labels.
   */
  private ImageIcon logoIcon;
  private ImageIcon pywareIcon;
  private ImageIcon step1Icon;
  private ImageIcon step2Icon;
  private ImageIcon step9Icon;
  private ImageIcon step6Icon;
  private ImageIcon step10Icon;
  private ImageIcon step11Icon;
  private ImageIcon step12Icon;
  private ImageIcon step4Icon;
  
 
  /**
   * Root layout: header in NORTH, the stacked steps in CENTER, the footer logo in SOUTH.
   */
  private BorderLayout rootLayout = new BorderLayout();
  private JPanel headerPanel = new JPanel();
  private TypingLabel logoLabel = new TypingLabel();
  private TypingLabel titleLabel = new TypingLabel();
  private JPanel contentPanel = new JPanel();
  /**
   * Stacks the five step rows of contentPanel vertically; its alignment and 15-pixel vertical gap
   * are set in buildLayout.
   */
  private com.gui.swing.layout.AlignedFlowLayout contentLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel step1Panel = new JPanel();
  private TypingLabel step1Number = new TypingLabel();
  private WrappedTextArea step1Text = new WrappedTextArea();
  private TypingLabel step3Number = new TypingLabel();
  private WrappedTextArea step3Text = new WrappedTextArea();
  private TypingLabel step7Number = new TypingLabel();
  private WrappedTextArea step7Text = new WrappedTextArea();
  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private JPanel instructionsPanel = new JPanel();
  private JPanel iconPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout instructionsLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private TypingLabel pywareLabel = new TypingLabel();
  private TypingLabel step1IconLabel = new TypingLabel();
  private TypingLabel step12IconLabel = new TypingLabel();
  private BorderLayout iconLayout = new BorderLayout();
  /**
   * Empty border with 5 pixels on the right only, keeping the account rows off the screenshot
   * column to their east.
   */
  private Border instructionsBorder = BorderFactory.createEmptyBorder(0,0,0,5);
  private JPanel southPanel = new JPanel();
  private JPanel accountPanel = new JPanel();
  private BorderLayout accountLayout = new BorderLayout();
  private TypingLabel step8Number = new TypingLabel();
  private WrappedTextArea step8Text = new WrappedTextArea();
  private BorderLayout southLayout = new BorderLayout();
  private JPanel step4Panel = new JPanel();
  private TypingLabel step4IconLabel = new TypingLabel();
  private BorderLayout step4Layout = new BorderLayout();
  private JPanel formPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout formLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel nameRowPanel = new JPanel();
  private TypingLabel castNameLabel = new TypingLabel();
  private JTextField castNameField = new JTextField();
  private com.gui.swing.layout.ColumnLayout nameRowLayout = new com.gui.swing.layout.ColumnLayout();
  private Border formBorder = BorderFactory.createEmptyBorder(0,0,0,5);
  private JPanel emailRowPanel = new JPanel();
  private TypingLabel emailLabel = new TypingLabel();
  private JTextField emailField = new JTextField();
  private com.gui.swing.layout.ColumnLayout emailRowLayout = new com.gui.swing.layout.ColumnLayout();
  private TypingLabel nameNoteLabel = new TypingLabel();
  private TypingLabel step4IconLabel2 = new TypingLabel();
  private BorderLayout headerLayout = new BorderLayout();
  private TypingLabel step4Number = new TypingLabel();
  private WrappedTextArea step4Text = new WrappedTextArea();
  private TypingLabel step2IconLabel = new TypingLabel();
  private JPanel step4HolderPanel = new JPanel();
  private BorderLayout step4HolderLayout = new BorderLayout();
  private JPanel buyPanel = new JPanel();
  private BorderLayout buyLayout = new BorderLayout();
  private BorderLayout step1Layout = new BorderLayout();
  private JPanel buyIconPanel = new JPanel();
  private BorderLayout buyIconLayout = new BorderLayout();
  private JPanel step5Panel = new JPanel();
  private BorderLayout step5Layout = new BorderLayout();
  private JPanel step9Panel = new JPanel();
  private BorderLayout step9Layout = new BorderLayout();
  private JPanel step5HolderPanel = new JPanel();
  /**
   * A GridLayout built with no arguments has one row and as many equal-width columns as it has
   * children, so the two step panels added later sit side by side at equal widths.
   */
  private GridLayout step5HolderLayout = new GridLayout();
  private JPanel step5TextPanel = new JPanel();
  private BorderLayout step5TextLayout = new BorderLayout();
  private WrappedTextArea step5Text = new WrappedTextArea();
  private TypingLabel step5Number = new TypingLabel();
  private JPanel step5IconPanel = new JPanel();
  private TypingLabel step10IconLabel = new TypingLabel();
  private BorderLayout step5IconLayout = new BorderLayout();
  private JPanel step2Panel = new JPanel();
  private BorderLayout step2Layout = new BorderLayout();
  private WrappedTextArea step2Text = new WrappedTextArea();
  private JPanel step2IconPanel = new JPanel();
  private TypingLabel step2Number = new TypingLabel();
  private TypingLabel step2IconLabel2 = new TypingLabel();
  private BorderLayout step2IconLayout = new BorderLayout();
  private JPanel step6HolderPanel = new JPanel();
  /**
   * Same one-row grid: step 1 on the left and step 2 on the right.
   */
  private GridLayout step6HolderLayout = new GridLayout();
  private TypingLabel websiteLabel = new TypingLabel();
  private JPanel step6Panel = new JPanel();
  /**
   * One-row grid holding the step 5 panel on the left and the step 6 panel on the right.
   */
  private GridLayout step6Layout = new GridLayout();
  private JPanel step6TextPanel = new JPanel();
  private JPanel titlePanel = new JPanel();
  private TypingLabel titleHeadingLabel = new TypingLabel();
  private com.gui.swing.layout.AlignedFlowLayout titleLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private TypingLabel step6Number = new TypingLabel();
  private WrappedTextArea step6Text = new WrappedTextArea();
  private TypingLabel step11IconLabel = new TypingLabel();
  private JPanel step6IconPanel = new JPanel();
  private BorderLayout step6IconBorderLayout = new BorderLayout();
  private BorderLayout step6IconLayout = new BorderLayout();
  private JPanel accountIdRowPanel = new JPanel();
  private JPanel groupNameRowPanel = new JPanel();
  private JPanel groupPasswordRowPanel = new JPanel();
  private TypingLabel accountIdLabel = new TypingLabel();
  private TypingLabel groupPasswordLabel = new TypingLabel();
  private TypingLabel groupNameLabel = new TypingLabel();
  private JPanel accountNameRowPanel = new JPanel();
  private TypingLabel accountNameLabel = new TypingLabel();
  private JTextField accountIdField = new JTextField();
  private JTextField groupNameField = new JTextField();
  private JTextField groupPasswordField = new JTextField();
  private JTextField accountNameField = new JTextField();
  private com.gui.swing.layout.ColumnLayout accountIdLayout = new com.gui.swing.layout.ColumnLayout();
  private com.gui.swing.layout.ColumnLayout groupNameLayout = new com.gui.swing.layout.ColumnLayout();
  private com.gui.swing.layout.ColumnLayout groupPasswordLayout = new com.gui.swing.layout.ColumnLayout();
  private com.gui.swing.layout.ColumnLayout accountNameLayout = new com.gui.swing.layout.ColumnLayout();
  private JPanel spacerPanel1 = new JPanel();
  private JPanel spacerPanel2 = new JPanel();
  
  /**
   * Builds the layout with no images, so every icon field is still null; any exception is printed
   * and the panel keeps whatever was added before the failure.
   */
  public InstallInstructionsPanel2() {
    try {
      buildLayout();
    } catch(Exception e) {
      e.printStackTrace();
    }
  } 
 
  /**
   * Loads every image before building, because buildLayout reads the icon fields; if an image
   * lookup throws, buildLayout is skipped and the panel gets no children.
   */
  public InstallInstructionsPanel2(ProgramStarter starter) {
  
   try {
     // Every image path comes from the starter's settings by file name, so a missing or renamed
     // file is resolved there and not in this class.
     logoIcon = new ImageIcon(starter.getSettings().getImageFile("logo.3d.ppt.100x64.png"));
     pywareIcon = new ImageIcon(starter.getSettings().getImageFile("pyware.whiteback.smallest.png"));
     step1Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup1.png"));
     step2Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup2.png"));
     step9Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup9.png"));
     step6Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup6.png"));
     step10Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup10.png"));
     step11Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup11.png"));
     step12Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup12.png"));
     step4Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup4.png"));
      // Must run after the icon assignments above; running it first would give every icon label a
      // null icon.
      buildLayout(); 
     } catch (Exception e) {
       e.printStackTrace();
   }
  }
  
  /**
   * Configures all components and then wires the panel tree. Where a step appears is decided only
   * by the add calls near the end, not by the field names. For example, step3Number and step3Text
   * go into step5Panel, and step5Text goes into step5TextPanel inside step6Panel.
   */
  private void buildLayout() throws Exception {
	  
	// Clears the borders of the step text areas so the text blends into the transparent panels.
	step3Text.setBorder(null);
	step7Text.setBorder(null);
	step8Text.setBorder(null);
	step4Text.setBorder(null);
	step5Text.setBorder(null);
	step2Text.setBorder(null);
	step6Text.setBorder(null);
	  
    // Icon fields are matched to labels here. The label names do not always match the icon names
    // (step2IconLabel shows step9Icon), so follow the add calls below to see where each image
    // appears.
    step1IconLabel.setIcon(step1Icon);
    step2IconLabel2.setIcon(step2Icon);
    step2IconLabel.setIcon(step9Icon);    
    step4IconLabel2.setIcon(step6Icon);
    step12IconLabel.setIcon(step12Icon);   
    step10IconLabel.setIcon(step10Icon);
    step4IconLabel.setIcon(step4Icon);

    this.setLayout( rootLayout );
    logoLabel.setHorizontalAlignment( SwingConstants.CENTER );
    logoLabel.setIcon( logoIcon );
    logoLabel.setText( "");
    
    headerPanel.setLayout( headerLayout );
    // Font style ints are java.awt.Font constants: 0 is PLAIN, 1 is BOLD, 2 is ITALIC. Titles use
    // bold 16 point, step numbers bold 14 point, step text plain 10 point.
    titleLabel.setFont( new java.awt.Font("Dialog", 1, 16) );
    titleLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    titleLabel.setText( "Installation Instructions" );
    contentPanel.setLayout( contentLayout );
    step1Number.setFont( new java.awt.Font("Dialog", 1, 14) );
    // A fixed 20-pixel width makes each step number a narrow column in the WEST slot of its panel.
    // BorderLayout keeps the preferred width and stretches the height.
    step1Number.setPreferredSize( new Dimension(20, 19) );
    step1Number.setText( "1)" );
    step1Number.setVerticalAlignment( SwingConstants.TOP );
    step1Text.setFont( new java.awt.Font("Dialog", 0, 10) );
    step1Text.setOpaque( false );
    step1Text.setEditable( false );
    step1Text.setMargin(new Insets(0,0,0,5));
    step1Text.setText( "Download and install the 3D Performers Practice Tools to your home computer from the web page below:" );
    step1Text.setLineWrap( true );
    step1Text.setWrapStyleWord( true );
    step1Panel.setLayout( step1Layout );
    step3Number.setFont( new java.awt.Font("Dialog", 1, 14) );
    step3Number.setPreferredSize( new Dimension(20, 19) );
    step3Number.setText( "3)" );
    step3Number.setVerticalAlignment( SwingConstants.TOP );
    step3Text.setFont( new java.awt.Font("Dialog", 0, 10) );
    step3Text.setOpaque( false );
    step3Text.setEditable( false );
    step3Text.setMargin(new Insets(0,0,0,5));
    step3Text.setText( "The first time you run the program, you will be asked to check for updates.  Click \"Yes\" and follow the prompts." );
    step3Text.setLineWrap( true );
    step3Text.setWrapStyleWord( true );
    step7Number.setFont( new java.awt.Font("Dialog", 1, 14) );
    step7Number.setPreferredSize( new Dimension(20, 19) );
    step7Number.setText( "7)" );
    step7Number.setVerticalAlignment( SwingConstants.TOP );
    step7Text.setFont( new java.awt.Font("Dialog", 0, 10) );
    step7Text.setOpaque( false );
    step7Text.setEditable( false );
    step7Text.setText( "When the 3D Online Account Setup appears, enter the following information." );
    step7Text.setLineWrap( true );
    step7Text.setWrapStyleWord( true );
    centerPanel.setLayout( centerLayout );
    iconPanel.setOpaque(false);
    // 145 by 109 is the size shared by most screenshot holders. In an EAST slot, BorderLayout uses
    // the 145-pixel width, so each screenshot column has the same width.
    iconPanel.setPreferredSize(new Dimension(145,109));
    iconPanel.setLayout( iconLayout );
    step1Panel.setOpaque( false );
    centerPanel.setOpaque(false);
    instructionsPanel.setLayout( instructionsLayout );
    instructionsLayout.setHgap( 0 );
    instructionsLayout.setVgap( 0 );
    contentPanel.setOpaque( false );
    instructionsPanel.setBorder(instructionsBorder);
    instructionsPanel.setOpaque( false );
    headerPanel.setOpaque( false );
    pywareLabel.setHorizontalAlignment( SwingConstants.CENTER );
    pywareLabel.setIcon( pywareIcon );
    pywareLabel.setText( "" );
    // Alignment value 1 and a 15-pixel vertical gap between the stacked step rows; the meaning of
    // the alignment int belongs to AlignedFlowLayout.
    contentLayout.setAlignment( 1 );
    contentLayout.setVgap(15);
    southPanel.setLayout( southLayout );
    accountPanel.setLayout( accountLayout );
    step8Number.setFont( new java.awt.Font("Dialog", 1, 14) );
    step8Number.setPreferredSize( new Dimension(20, 19) );
    step8Number.setText( "8)" );
    step8Number.setVerticalAlignment( SwingConstants.TOP );
    step8Text.setFont( new java.awt.Font("Dialog", 0, 10) );
    step8Text.setOpaque( false );
    step8Text.setEditable( false );
    step8Text.setMargin(new Insets(0,0,0,5));
    step8Text.setText( "You will next be asked to enter your Cast Name and eMail address.  Enter the following information into the blanks provided." );
    step8Text.setLineWrap( true );
    step8Text.setWrapStyleWord( true );
    accountPanel.setOpaque( false );
    southPanel.setOpaque( false );
    // In the SOUTH slot, BorderLayout uses only the preferred height (50 pixels) and stretches the
    // width, so the 10-pixel width has no effect.
    southPanel.setPreferredSize( new Dimension(10,50) );
    step4IconLabel.setText("");
    step4Panel.setLayout( step4Layout );
    step4Panel.setOpaque( false );
    step4Panel.setPreferredSize(new Dimension(145,109));
    formPanel.setLayout( formLayout );
    formLayout.setHgap( 0 );
    formLayout.setVgap( 0 );
    castNameLabel.setFont( new java.awt.Font("Dialog", 0, 11) );
    castNameLabel.setPreferredSize( new Dimension(95, 15) );
    castNameLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    castNameLabel.setText( "Your Cast Name*:" );
    castNameField.setFont( new java.awt.Font("Dialog", 1, 11) );
    // Placeholder text that setCastName overwrites with the real name.
    castNameField.setText( "(type your Cast Name or Name here)" );
    nameRowPanel.setLayout( nameRowLayout );
    formPanel.setBorder(formBorder);
    formPanel.setOpaque( false );
    this.setOpaque( true );
    nameRowPanel.setOpaque( false );
    emailLabel.setFont( new java.awt.Font("Dialog", 0, 11) );
    emailLabel.setPreferredSize( new Dimension(95, 15) );
    emailLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    emailLabel.setText( "EMail Address:  " );
    emailField.setFont( new java.awt.Font("Dialog", 1, 11) );
    emailField.setText( "(type your email address here)" );
    emailRowPanel.setLayout( emailRowLayout );
    emailRowPanel.setOpaque( false );
    nameNoteLabel.setFont( new java.awt.Font("Dialog", 2, 10) );
    nameNoteLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    nameNoteLabel.setText( "* The above field may be labeled \"Your Name\"." );
    step4IconLabel2.setText("");
    step4Number.setFont( new java.awt.Font("Dialog", 1, 14) );
    // The 30-pixel width holds the two leading spaces in "  4)". This number sits in the right
    // cell of a two-column grid row, and the spaces separate it from the cell on its left. Steps 2
    // and 6 follow the same pattern.
    step4Number.setPreferredSize( new Dimension(30, 19) );
    step4Number.setText( "  4)" );
    step4Number.setVerticalAlignment( SwingConstants.TOP );
    step4Text.setFont( new java.awt.Font("Dialog", 0, 10) );
    step4Text.setOpaque( false );
    step4Text.setEditable( false );
    step4Text.setMargin(new Insets(0,0,0,5));
    step4Text.setText( "When the activation screen appears, click \"Buy.\"" );
    step4Text.setLineWrap( true );
    step4Text.setWrapStyleWord( true );
    step2IconLabel.setText("");
    step4HolderPanel.setLayout( step4HolderLayout );
    buyPanel.setLayout( buyLayout );
    buyIconPanel.setLayout( buyIconLayout );
    buyIconPanel.setOpaque( false );
    buyIconPanel.setPreferredSize( new Dimension(150, 106) );
    step5Panel.setLayout( step5Layout );
    step9Panel.setPreferredSize(new Dimension(145,109));
    step9Panel.setLayout( step9Layout );
    buyPanel.setOpaque( false );
    buyPanel.setPreferredSize(new Dimension(145,109));
    step5Panel.setOpaque( false );
    step4HolderPanel.setOpaque( false );
    step5HolderPanel.setLayout( step5HolderLayout );
    step5TextPanel.setLayout( step5TextLayout );
    step5Text.setFont( new java.awt.Font("Dialog", 0, 10) );
    step5Text.setOpaque( false );
    step5Text.setEditable( false );
    step5Text.setMargin(new Insets(0,0,0,5));
    step5Text.setText( "Review the price and conditions for purchase.  Then click \"Continue\" and enter your credit card information." );
    step5Text.setLineWrap( true );
    step5Text.setWrapStyleWord( true );
    step5Number.setFont( new java.awt.Font("Dialog", 1, 14) );
    step5Number.setPreferredSize( new Dimension(20, 19) );
    step5Number.setText( "5)" );
    step5Number.setVerticalAlignment( SwingConstants.TOP );
    step10IconLabel.setText("");
    step5IconPanel.setLayout( step5IconLayout );
    step5IconPanel.setOpaque( false );
    step5IconPanel.setPreferredSize( new Dimension(145, 109) );
    step5HolderPanel.setOpaque( false );
    step5TextPanel.setOpaque( false );
    step2Panel.setLayout( step2Layout );
    step2Text.setFont( new java.awt.Font("Dialog", 0, 10) );
    step2Text.setOpaque( false );
    step2Text.setEditable( false );
    step2Text.setMargin(new Insets(0,0,0,5));
    step2Text.setText( "After starting the program, the introduction screen will appear.  Click \"Continue\" to move on." );
    step2Text.setLineWrap( true );
    step2Text.setWrapStyleWord( true );
    step2Number.setFont( new java.awt.Font("Dialog", 1, 14) );
    // Right-hand cell of the step 1 and 2 grid, so it uses the wider, space-padded number.
    step2Number.setPreferredSize( new Dimension(30, 19) );
    step2Number.setText( "  2)" );
    step2Number.setVerticalAlignment( SwingConstants.TOP );
    step2IconLabel2.setText("");
    step2IconPanel.setLayout( step2IconLayout );
    step6HolderPanel.setLayout( step6HolderLayout );
    step2IconPanel.setPreferredSize(new Dimension(145,109));
    step6HolderPanel.setOpaque( false );
    step2Panel.setOpaque( false );
    websiteLabel.setFont( new java.awt.Font("Dialog", 1, 11) );
    websiteLabel.setHorizontalAlignment( SwingConstants.CENTER );
    websiteLabel.setText( "www.vendor.example/PerformersPracticeTools" );
    step6Panel.setLayout( step6Layout );
    step6Panel.setOpaque( false );
    step6TextPanel.setOpaque( false );
    step6TextPanel.setLayout( step6IconLayout );
    titleHeadingLabel.setFont( new java.awt.Font("Dialog", 1, 16) );
    titleHeadingLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    titleHeadingLabel.setText( "Performer's Practice Tools" );
    titlePanel.setLayout( titleLayout );
    step6Number.setFont( new java.awt.Font("Dialog", 1, 14) );
    step6Number.setPreferredSize( new Dimension(30, 15) );
    step6Number.setText( "  6)" );
    step6Number.setVerticalAlignment( SwingConstants.TOP );
    step6Text.setFont( new java.awt.Font("Dialog", 0, 10) );
    step6Text.setOpaque( false );
    step6Text.setEditable( false );
    step6Text.setMargin(new Insets(0,0,0,5));
    step6Text.setText( "Print the purchase receipt, then click \"Continue.\"" );
    step6Text.setLineWrap( true );
    step6Text.setWrapStyleWord( true );
    // This is the only icon assigned here and not in the block at the top of the method; it too is
    // null when the no-argument constructor is used.
    step11IconLabel.setIcon( step11Icon );
    step11IconLabel.setText( "" );
    step6IconPanel.setLayout( step6IconBorderLayout );
    accountIdLabel.setFont( new java.awt.Font("Dialog", 0, 11) );
    accountIdLabel.setPreferredSize( new Dimension(100, 15) );
    accountIdLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    accountIdLabel.setText( "3D Account ID: " );
    groupNameLabel.setFont( new java.awt.Font("Dialog", 0, 11) );
    groupNameLabel.setPreferredSize( new Dimension(100, 15) );
    groupNameLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    groupNameLabel.setText( "Group Name: " );
    groupPasswordLabel.setFont( new java.awt.Font("Dialog", 0, 11) );
    groupPasswordLabel.setPreferredSize( new Dimension(100, 15) );
    groupPasswordLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    groupPasswordLabel.setText( "Group Password: " );
    accountNameLabel.setFont( new java.awt.Font("Dialog", 0, 11) );
    accountNameLabel.setPreferredSize( new Dimension(100, 15) );
    accountNameLabel.setHorizontalAlignment( SwingConstants.RIGHT );
    accountNameLabel.setText( "3D Account Name: " );
    accountIdField.setFont( new java.awt.Font("Dialog", 1, 11) );
    // The four account fields start empty; fillAccountFields supplies their values.
    accountIdField.setText( "" );
    groupNameField.setFont( new java.awt.Font("Dialog", 1, 11) );
    groupNameField.setText( "" );
    groupPasswordField.setFont( new java.awt.Font("Dialog", 1, 11) );
    groupPasswordField.setText( "" );
    accountNameField.setFont( new java.awt.Font("Dialog", 1, 11) );
    accountNameField.setText( "" );
    // Each of the four row panels gets its own ColumnLayout instance, and each instance serves
    // only that one panel.
    accountNameRowPanel.setLayout( accountIdLayout );
    accountIdRowPanel.setLayout( groupNameLayout );
    groupNameRowPanel.setLayout( groupPasswordLayout );
    groupPasswordRowPanel.setLayout( accountNameLayout );
    titlePanel.setOpaque( false );
    accountNameRowPanel.setOpaque( false );
    accountIdRowPanel.setOpaque( false );
    groupNameRowPanel.setOpaque( false );
    groupPasswordRowPanel.setOpaque( false );
    spacerPanel1.setOpaque( false );
    // 10 by 10 transparent spacers put a gap between an intro text and the field rows beneath it,
    // one in the account block and one in the cast name form.
    spacerPanel1.setPreferredSize( new Dimension(10, 10) );
    spacerPanel2.setOpaque( false );
    spacerPanel2.setPreferredSize( new Dimension(10, 10) );
    step6IconPanel.setPreferredSize( new Dimension(145, 109) );
    // Assembly starts here. The order of the contentPanel adds sets the top-to-bottom order: steps
    // 1 and 2, then 3 and 4, then 5 and 6, then 7 with the account rows, then 8 with the cast name
    // form.
    this.add( contentPanel, BorderLayout.CENTER );
    step5HolderPanel.add( step5Panel );
    step6Panel.add( step5TextPanel );
    // step1Panel is added before step2Panel at the later add call, so step 1 takes the left grid
    // cell.
    step6HolderPanel.add( step1Panel );
    contentPanel.add( step6HolderPanel );
    contentPanel.add( step5HolderPanel );
    contentPanel.add( step6Panel );
    contentPanel.add( centerPanel );
    contentPanel.add( accountPanel );
    // Step 7 uses a BorderLayout: number in WEST, the account field rows in CENTER, and a
    // screenshot in EAST, added below.
    centerPanel.add( step7Number, BorderLayout.WEST );
    centerPanel.add( instructionsPanel, BorderLayout.CENTER );
    instructionsPanel.add( step7Text );
    instructionsPanel.add( spacerPanel1 );
    instructionsPanel.add( accountNameRowPanel );
    accountNameRowPanel.add( accountNameLabel );
    accountNameRowPanel.add( accountNameField );
    instructionsPanel.add( accountIdRowPanel );
    accountIdRowPanel.add( accountIdLabel );
    accountIdRowPanel.add( accountIdField );
    instructionsPanel.add( groupNameRowPanel );
    groupNameRowPanel.add( groupNameLabel );
    groupNameRowPanel.add( groupNameField );
    instructionsPanel.add( groupPasswordRowPanel );
    groupPasswordRowPanel.add( groupPasswordLabel );
    groupPasswordRowPanel.add( groupPasswordField );
    // The screenshot column on the right of the account rows shows step12Icon.
    centerPanel.add( iconPanel, BorderLayout.EAST );
    iconPanel.add( step12IconLabel, BorderLayout.CENTER );
    // The footer holds only the centered logo label.
    this.add( southPanel, BorderLayout.SOUTH );
    southPanel.add( pywareLabel, BorderLayout.CENTER );
    // Step 8 mirrors step 7: number in WEST, form in CENTER, screenshot panel in EAST.
    accountPanel.add( step4Panel, BorderLayout.EAST );
    step4Panel.add( step4IconLabel, BorderLayout.CENTER );
    headerPanel.add( logoLabel, BorderLayout.WEST );
    formPanel.add( step8Text );
    formPanel.add( spacerPanel2 );
    formPanel.add( nameRowPanel );
    formPanel.add( nameNoteLabel );
    formPanel.add( emailRowPanel );
    emailRowPanel.add( emailLabel );
    emailRowPanel.add( emailField );
    nameRowPanel.add( castNameLabel );
    nameRowPanel.add( castNameField );
    accountPanel.add( formPanel, BorderLayout.CENTER );
    accountPanel.add( step8Number, BorderLayout.WEST );
    // Step 1 has a fourth region: the download address is added to SOUTH further down, under the
    // text and its screenshot.
    step1Panel.add( step1Text, BorderLayout.CENTER );
    step1Panel.add( buyIconPanel, BorderLayout.EAST );
    buyIconPanel.add( step1IconLabel, BorderLayout.CENTER );
    step1Panel.add( step1Number, BorderLayout.WEST );
    step6HolderPanel.add( step2Panel );
    step5Panel.add( step3Number, BorderLayout.WEST );
    step5Panel.add( step3Text, BorderLayout.CENTER );
    step5Panel.add( step9Panel, BorderLayout.EAST );
    step9Panel.add( step2IconLabel, BorderLayout.CENTER );
    step5HolderPanel.add( step4HolderPanel );
    step4HolderPanel.add( step4Number, BorderLayout.WEST );
    step4HolderPanel.add( step4Text, BorderLayout.CENTER );
    step4HolderPanel.add( buyPanel, BorderLayout.EAST );
    buyPanel.add( step4IconLabel2, BorderLayout.CENTER );
    step5TextPanel.add( step5Text, BorderLayout.CENTER );
    step5TextPanel.add( step5Number, BorderLayout.WEST );
    step5TextPanel.add( step5IconPanel, BorderLayout.EAST );
    step5IconPanel.add( step10IconLabel, BorderLayout.CENTER );
    step6Panel.add( step6TextPanel );
    titlePanel.add( titleHeadingLabel );
    titlePanel.add( titleLabel );
    step2IconPanel.add( step2IconLabel2, BorderLayout.CENTER );
    step2Panel.add( step2Text, BorderLayout.CENTER );
    step2Panel.add( step2IconPanel, BorderLayout.EAST );
    step2Panel.add( step2Number, BorderLayout.WEST );
    // Placing the address in SOUTH spans it under both the text and the icon column of step 1.
    step1Panel.add( websiteLabel, BorderLayout.SOUTH );
    step6TextPanel.add( step6Text, BorderLayout.CENTER );
    step6TextPanel.add( step6Number, BorderLayout.WEST );
    step6IconPanel.add( step11IconLabel, BorderLayout.CENTER );
    headerPanel.add( titlePanel, BorderLayout.CENTER );
    // The header goes in last; the root BorderLayout places it in NORTH whatever the add order.
    this.add( headerPanel, BorderLayout.NORTH );
    step6TextPanel.add( step6IconPanel, BorderLayout.EAST );
  }

  /**
   * Fills the cast name field and the header title with the same value. For example, "Lee" gives
   * the title "Setup Instructions for Lee". This replaces the default title text, so call it after
   * construction.
   */
  public void setCastName(String castName) {
    castNameField.setText(castName);
    titleLabel.setText("Setup Instructions for " + castName);
  }
  
  /**
   * Writes the account details the user must copy into the setup dialog. Each else branch
   * re-enables its field, so calling this again with different info restores fields disabled by an
   * earlier call.
   */
  public void fillAccountFields(GroupInfo info, ProgramStarter starter, AccountEntry account) {
      // The account name field shows the AccountEntry's name as given.
      accountNameField.setText(account.getName());
      groupNameField.setText(info.isUnregistered() ? groupNameField.getText() : groupNameField.getText());
      // The account ID joins the activation serial number and the account's parent directory with
      // a hyphen. For example, serial "A1B2" and directory "acct7" give "A1B2-acct7".
      accountIdField.setText( starter.getActivation().getSerialNumber() + "-" +account.getParentDir());
      // Fields without a value are shown as a disabled hint
      if(info.isUnregistered()) {
        groupNameField.setText("(leave this blank)");
        groupNameField.setEnabled(false);
      } else {
        groupNameField.setText(info.getAccountName());
        groupNameField.setEnabled(true);
      }
      // An empty account type means there is no password to enter. Otherwise the account type
      // string itself is shown in the password field.
      if(info.getAccountType().length() == 0) {
        groupPasswordField.setText("(leave this blank)");
        groupPasswordField.setEnabled(false);
      } else {
        groupPasswordField.setText(info.getAccountType());
        groupPasswordField.setEnabled(true);
      }
  }
}

/*
 * Builds a fixed, read-only Swing page of numbered setup steps, plus a header, a footer image and
 * three text fields that callers fill in afterwards. Each step pairs wrapped text with a
 * screenshot. The constructor that takes a ProgramStarter loads every icon from the starter's
 * settings and then calls initComponents. initComponents styles the components created by the
 * field initialisers and nests them in a tree of BorderLayout, GridLayout and AlignedFlowLayout
 * panels. The icons must be assigned before initComponents runs, because it copies each one onto
 * its label only once. After construction, setCastName and setActivationCode overwrite the
 * placeholder text in the fields and the title.
 */
package py3d.help;

import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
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
 * The field initialisers create every child component before either constructor body starts, even
 * though those fields are declared below the constructors, so initComponents always finds them
 * non-null.
 */
public class SetupInstructionsPanel extends JPanel{
  /**
   * Builds the layout without loading any image, so every icon field is still null when
   * initComponents copies it onto its label.
   */
  public SetupInstructionsPanel(){
    try {
      initComponents();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Assigned only by the ProgramStarter constructor, and each one is later set onto exactly one
   * label in initComponents.
   */
  private ImageIcon logoIcon, companyIcon, setup1Icon, setup2Icon, setup9Icon,
      setup6Icon, setup7Icon, setup8Icon, setup4Icon;

  /**
   * starter must be non-null, or the first getSettings call throws a NullPointerException, which
   * the catch below prints.
   */
  public SetupInstructionsPanel(ProgramStarter starter) {
    try {
      logoIcon = new ImageIcon(starter.getSettings().getImageFile(
          "logo.3d.ppt.100x64.png"));
      companyIcon = new ImageIcon(starter.getSettings().getImageFile(
          "pyware.whiteback.smallest.png"));
      // The setup icon numbers do not follow step order: setup1 and setup2 go with steps 1 and 2,
      // setup9 with step 3, setup6 with step 4, setup7 with step 5, setup8 with step 6 and setup4
      // with step 7, as wired in initComponents.
      setup1Icon = new ImageIcon(starter.getSettings().getImageFile(
          "ipas.3d.setup1.png"));
      setup2Icon = new ImageIcon(starter.getSettings().getImageFile(
          "ipas.3d.setup2.png"));
      setup9Icon = new ImageIcon(starter.getSettings().getImageFile(
          "ipas.3d.setup9.png"));
      setup6Icon = new ImageIcon(starter.getSettings().getImageFile(
          "ipas.3d.setup6.png"));
      setup7Icon = new ImageIcon(starter.getSettings().getImageFile(
          "ipas.3d.setup7.png"));
      setup8Icon = new ImageIcon(starter.getSettings().getImageFile(
          "ipas.3d.setup8.png"));
      setup4Icon = new ImageIcon(starter.getSettings().getImageFile(
          "ipas.3d.setup4.png"));
      // Must stay after every icon assignment, because initComponents reads the icon fields once
      // and never looks at them again.
      initComponents();
    }
    catch (Exception ex) {
      // A failure loading any image lands here and skips the remaining icons and initComponents,
      // so the panel is left with no child components at all.
      ex.printStackTrace();
    }
  }

  /**
   * Layout of the panel itself: header in NORTH, body in CENTER, banner in SOUTH, with nothing
   * placed in EAST or WEST.
   */
  private BorderLayout contentLayout = new BorderLayout();
  private JPanel headerPanel = new JPanel();
  private TypingLabel logoLabel = new TypingLabel();
  private TypingLabel setupTitleLabel = new TypingLabel();
  /**
   * Holds the five body rows in the order they are added in initComponents: steps 1–2, steps 3–4,
   * step 5, step 6 with a spacer, then step 7.
   */
  private JPanel bodyPanel = new JPanel();
  private AlignedFlowLayout bodyLayout = new AlignedFlowLayout();
  private JPanel step1Panel = new JPanel();
  private TypingLabel step1Number = new TypingLabel();
  private WrappedTextArea step1Text = new WrappedTextArea();
  private TypingLabel step3Number = new TypingLabel();
  private WrappedTextArea step3Text = new WrappedTextArea();
  private TypingLabel step5Number = new TypingLabel();
  private WrappedTextArea step5Text = new WrappedTextArea();
  private JPanel activationRowPanel = new JPanel();
  private TypingLabel activationCodeLabel = new TypingLabel();
  private JPanel step5Panel = new JPanel();
  private BorderLayout step5Layout = new BorderLayout();
  private JPanel activationCenterPanel = new JPanel();
  private JPanel step5ImagePanel = new JPanel();
  private AlignedFlowLayout activationCenterLayout = new AlignedFlowLayout();
  private TypingLabel companyLabel = new TypingLabel();
  private TypingLabel setup1Label = new TypingLabel();
  private TypingLabel setup7Label = new TypingLabel();
  private BorderLayout step5ImageLayout = new BorderLayout();
  private AlignedFlowLayout activationRowLayout = new AlignedFlowLayout();
  private JTextField activationCodeField = new JTextField();
  /**
   * Adds a 5-unit gap on the right of the step 5 centre column, between it and the screenshot to
   * its east.
   */
  private Border emptyBorder = BorderFactory.createEmptyBorder( 0, 0, 0, 5);
  private JPanel bannerPanel = new JPanel();
  private JPanel step7Panel = new JPanel();
  private BorderLayout step7Layout = new BorderLayout();
  private TypingLabel step7Number = new TypingLabel();
  private WrappedTextArea step7Text = new WrappedTextArea();
  private BorderLayout bannerLayout = new BorderLayout();
  private JPanel step7ImagePanel = new JPanel();
  private TypingLabel setup4Label = new TypingLabel();
  private BorderLayout step7ImageLayout = new BorderLayout();
  private JPanel step7FormPanel = new JPanel();
  private AlignedFlowLayout step7FormLayout = new AlignedFlowLayout();
  private JPanel castNamePanel = new JPanel();
  private TypingLabel castNameLabel = new TypingLabel();
  private JTextField castNameField = new JTextField();
  private ColumnLayout castNameLayout = new ColumnLayout();
  /**
   * The same 5-unit right gap, applied to the step 7 form column.
   */
  private Border castFormBorder = BorderFactory.createEmptyBorder( 0, 0, 0, 5);
  private JPanel emailPanel = new JPanel();
  private TypingLabel emailLabel = new TypingLabel();
  private JTextField emailField = new JTextField();
  private ColumnLayout emailLayout = new ColumnLayout();
  private TypingLabel castNoteLabel = new TypingLabel();
  private TypingLabel setup6Label = new TypingLabel();
  private BorderLayout headerLayout = new BorderLayout();
  private TypingLabel step4Number = new TypingLabel();
  private WrappedTextArea step4Text = new WrappedTextArea();
  private TypingLabel setup9Label = new TypingLabel();
  private JPanel step4Panel = new JPanel();
  private BorderLayout step4Layout = new BorderLayout();
  private JPanel step4ImagePanel = new JPanel();
  private BorderLayout step4ImageLayout = new BorderLayout();
  private BorderLayout step1Layout = new BorderLayout();
  private JPanel step1ImagePanel = new JPanel();
  private BorderLayout step1ImageLayout = new BorderLayout();
  private JPanel step3Panel = new JPanel();
  private BorderLayout step3Layout = new BorderLayout();
  private JPanel step3ImagePanel = new JPanel();
  private BorderLayout step3ImageLayout = new BorderLayout();
  private JPanel steps34Panel = new JPanel();
  /**
   * Default GridLayout: one row with one equal-width column per child, so steps 3 and 4 sit side
   * by side at half width each.
   */
  private GridLayout steps34Layout = new GridLayout();
  private JPanel step6Panel = new JPanel();
  private BorderLayout step6Layout = new BorderLayout();
  private WrappedTextArea step6Text = new WrappedTextArea();
  private TypingLabel step6Number = new TypingLabel();
  private JPanel step6ImagePanel = new JPanel();
  private TypingLabel setup8Label = new TypingLabel();
  private BorderLayout step6ImageLayout = new BorderLayout();
  /**
   * A 10x10 transparent gap between the step 5 text and the activation code row.
   */
  private JPanel activationSpacer = new JPanel();
  private JPanel step2Panel = new JPanel();
  private BorderLayout step2Layout = new BorderLayout();
  private WrappedTextArea step2Text = new WrappedTextArea();
  private JPanel step2ImagePanel = new JPanel();
  private TypingLabel step2Number = new TypingLabel();
  private TypingLabel setup2Label = new TypingLabel();
  private BorderLayout step2ImageLayout = new BorderLayout();
  private JPanel stepsColumnPanel = new JPanel();
  /**
   * Default GridLayout, so steps 1 and 2 share one row in equal halves, with step 1 on the left
   * because it is added first.
   */
  private GridLayout stepsColumnLayout = new GridLayout();
  private TypingLabel websiteLabel = new TypingLabel();
  private JPanel bottomRowPanel = new JPanel();
  /**
   * Default GridLayout pairing step 6 with the empty bottomSpacer, so step 6 gets only the left
   * half of its row; in a row 600 wide it would be 300 wide.
   */
  private GridLayout bottomRowLayout = new GridLayout();
  private JPanel headerTitlePanel = new JPanel();
  private AlignedFlowLayout headerTitleLayout = new AlignedFlowLayout();
  private TypingLabel appTitleLabel = new TypingLabel();
  private JPanel step6TextPanel = new JPanel();
  private BorderLayout step6TextLayout = new BorderLayout();
  /**
   * A 10x10 transparent gap between the step 7 text and the cast name row.
   */
  private JPanel castSpacer = new JPanel();
  private JPanel bottomSpacer = new JPanel();

  /**
   * Runs in three phases: it clears the text-area borders and copies the icons onto labels, then
   * sets the font, size, text and opacity of each component, then adds children to their parents.
   * It is declared to throw Exception, and both constructors catch it.
   */
  private void initComponents() throws Exception {
    // Removing the border, together with setOpaque(false) and setEditable(false) further down,
    // makes each text area read as plain text on the panel background.
    step1Text.setBorder(null);
    step3Text.setBorder(null);
    step5Text.setBorder(null);
    step7Text.setBorder(null);
    step4Text.setBorder(null);
    step6Text.setBorder(null);
    step2Text.setBorder(null);
    setup1Label.setIcon(setup1Icon);
    setup2Label.setIcon(setup2Icon);
    setup9Label.setIcon(setup9Icon);
    setup6Label.setIcon(setup6Icon);
    setup7Label.setIcon(setup7Icon);
    setup8Label.setIcon(setup8Icon);
    setup4Label.setIcon(setup4Icon);
    setLayout(contentLayout);
    logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    logoLabel.setIcon(logoIcon);
    logoLabel.setText("");
    headerPanel.setLayout(headerLayout);
    // Font style 1 is Font.BOLD; the 0 used below is Font.PLAIN and the 2 is Font.ITALIC, matching
    // the AWT constants.
    setupTitleLabel.setFont(new java.awt.Font("Dialog", 1, 16));
    setupTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // Placeholder title, replaced by setCastName.
    setupTitleLabel.setText("Setup Instructions (for Group Purchase Installs)");
    bodyPanel.setLayout(bodyLayout);
    step1Number.setFont(new java.awt.Font("Dialog", 1, 14));
    // Most number labels are 20 wide, so the text column starts at the same offset in each row.
    // Steps 2 and 4 use 30 and a two-space prefix, which puts a gap between their digit and the
    // step in the left cell of the same grid row.
    step1Number.setPreferredSize(new Dimension(20, 19));
    step1Number.setText("1)");
    step1Number.setVerticalAlignment(SwingConstants.TOP);
    step1Text.setFont(new java.awt.Font("Dialog", 0, 10));
    step1Text.setOpaque(false);
    step1Text.setEditable(false);
    step1Text.setMargin(new Insets(0, 0, 0, 5));
    step1Text.setText(
      "Download and install the 3D Performers Practice Tools to your home computer from the" +
      " web page below:");
    step1Text.setLineWrap(true);
    step1Text.setWrapStyleWord(true);
    step1Panel.setLayout(step1Layout);
    step3Number.setFont(new java.awt.Font("Dialog", 1, 14));
    step3Number.setPreferredSize(new Dimension(20, 19));
    step3Number.setText("3)");
    step3Number.setVerticalAlignment(SwingConstants.TOP);
    step3Text.setFont(new java.awt.Font("Dialog", 0, 10));
    step3Text.setOpaque(false);
    step3Text.setEditable(false);
    step3Text.setMargin(new Insets(0, 0, 0, 5));
    step3Text.setText(
      "The first time the program is run, you will be asked to check for updates.  Click \"Yes\" and" +
      " follow the prompts.");
    step3Text.setLineWrap(true);
    step3Text.setWrapStyleWord(true);
    step5Number.setFont(new java.awt.Font("Dialog", 1, 14));
    step5Number.setPreferredSize(new Dimension(20, 19));
    step5Number.setText("5)");
    step5Number.setVerticalAlignment(SwingConstants.TOP);
    step5Text.setFont(new java.awt.Font("Dialog", 0, 10));
    step5Text.setOpaque(false);
    step5Text.setEditable(false);
    step5Text.setText("Enter the activation code shown below, and click Activate.");
    step5Text.setLineWrap(true);
    step5Text.setWrapStyleWord(true);
    activationCodeLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    activationCodeLabel.setHorizontalAlignment(SwingConstants.LEFT);
    activationCodeLabel.setText(
      "Performer's Practice Tools Activation Code");
    activationRowPanel.setLayout(activationRowLayout);
    step5Panel.setLayout(step5Layout);
    step5ImagePanel.setOpaque(false);
    // Image cells are fixed at 145x109, except step 1 at 150x106. BorderLayout gives an EAST child
    // its preferred width, so the screenshot column stays 145 wide whatever the icon size.
    step5ImagePanel.setPreferredSize(new Dimension(145, 109));
    step5ImagePanel.setLayout(step5ImageLayout);
    step1Panel.setOpaque(false);
    step5Panel.setOpaque(false);
    activationCenterPanel.setLayout(activationCenterLayout);
    // Zero gaps, so the 10x10 activationSpacer is the only space between the step 5 text and the
    // activation row.
    activationCenterLayout.setHgap(0);
    activationCenterLayout.setVgap(0);
    bodyPanel.setOpaque(false);
    activationCenterPanel.setBorder(emptyBorder);
    activationCenterPanel.setOpaque(false);
    activationRowPanel.setFont(new java.awt.Font("Dialog", 1, 14));
    activationRowPanel.setOpaque(false);
    headerPanel.setOpaque(false);
    companyLabel.setHorizontalAlignment(SwingConstants.CENTER);
    companyLabel.setIcon(companyIcon);
    companyLabel.setText("");
    bodyLayout.setAlignment(1);
    bodyLayout.setVgap(15);
    activationRowLayout.setAlignment(1);
    activationRowLayout.setHgap(0);
    activationRowLayout.setVgap(0);
    activationCodeField.setFont(new java.awt.Font("Dialog", 1, 11));
    // Placeholder shown until setActivationCode runs.
    activationCodeField.setText("Activation Code");
    bannerPanel.setLayout(bannerLayout);
    step7Panel.setLayout(step7Layout);
    step7Number.setFont(new java.awt.Font("Dialog", 1, 14));
    step7Number.setPreferredSize(new Dimension(20, 19));
    step7Number.setText("7)");
    step7Number.setVerticalAlignment(SwingConstants.TOP);
    step7Text.setFont(new java.awt.Font("Dialog", 0, 10));
    step7Text.setOpaque(false);
    step7Text.setEditable(false);
    step7Text.setMargin(new Insets(0, 0, 0, 5));
    step7Text.setText(
      "You will next be asked to enter your Cast Name and eMail address.  Enter the following information into" +
      " the blanks provided.");
    step7Text.setLineWrap(true);
    step7Text.setWrapStyleWord(true);
    step7Panel.setOpaque(false);
    bannerPanel.setOpaque(false);
    // As the SOUTH child of a BorderLayout, the banner is stretched to the full width, so only the
    // preferred height of 50 takes effect.
    bannerPanel.setPreferredSize(new Dimension(10, 50));
    setup4Label.setText("");
    step7ImagePanel.setLayout(step7ImageLayout);
    step7ImagePanel.setOpaque(false);
    step7ImagePanel.setPreferredSize(new Dimension(145, 109));
    step7FormPanel.setLayout(step7FormLayout);
    step7FormLayout.setHgap(0);
    step7FormLayout.setVgap(0);
    castNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    // Both form labels are 100 wide and right-aligned, so their text ends at the same x and the
    // cast name and email fields start level.
    castNameLabel.setPreferredSize(new Dimension(100, 15));
    castNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    castNameLabel.setText("Your Cast Name*: ");
    castNameField.setFont(new java.awt.Font("Dialog", 1, 11));
    // Placeholder, replaced by setCastName.
    castNameField.setText("(type your Cast Name or Name here)");
    castNamePanel.setLayout(castNameLayout);
    step7FormPanel.setBorder(castFormBorder);
    step7FormPanel.setOpaque(false);
    // The outer panel is opaque while the body and step panels are set non-opaque, so this panel's
    // background shows behind all the steps.
    setOpaque(true);
    castNamePanel.setOpaque(false);
    emailLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    emailLabel.setPreferredSize(new Dimension(100, 15));
    emailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    emailLabel.setText("EMail Address: ");
    emailField.setFont(new java.awt.Font("Dialog", 1, 11));
    emailField.setText("(type your email address here)");
    emailPanel.setLayout(emailLayout);
    emailPanel.setOpaque(false);
    castNoteLabel.setFont(new java.awt.Font("Dialog", 2, 10));
    castNoteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    castNoteLabel.setText("* The above field may be labeled \"Your Name\".");
    setup6Label.setText("");
    step4Number.setFont(new java.awt.Font("Dialog", 1, 14));
    step4Number.setPreferredSize(new Dimension(30, 19));
    step4Number.setText("  4)");
    step4Number.setVerticalAlignment(SwingConstants.TOP);
    step4Text.setFont(new java.awt.Font("Dialog", 0, 10));
    step4Text.setOpaque(false);
    step4Text.setEditable(false);
    step4Text.setMargin(new Insets(0, 0, 0, 5));
    step4Text.setText("When the activation options appear, click \"Activate.\"");
    step4Text.setLineWrap(true);
    step4Text.setWrapStyleWord(true);
    setup9Label.setText("");
    step4Panel.setLayout(step4Layout);
    step4ImagePanel.setLayout(step4ImageLayout);
    step1ImagePanel.setLayout(step1ImageLayout);
    step1ImagePanel.setOpaque(false);
    step1ImagePanel.setPreferredSize(new Dimension(150, 106));
    step3Panel.setLayout(step3Layout);
    step3ImagePanel.setPreferredSize(new Dimension(145, 109));
    step3ImagePanel.setLayout(step3ImageLayout);
    step4ImagePanel.setOpaque(false);
    step4ImagePanel.setPreferredSize(new Dimension(145, 109));
    step3Panel.setOpaque(false);
    step4Panel.setOpaque(false);
    steps34Panel.setLayout(steps34Layout);
    step6Panel.setLayout(step6Layout);
    step6Text.setFont(new java.awt.Font("Dialog", 0, 10));
    step6Text.setOpaque(false);
    step6Text.setEditable(false);
    step6Text.setMargin(new Insets(0, 0, 0, 5));
    step6Text.setText(
      "To complete the activation,  answer the three survey questions about your performing group (or school)" +
      " and click \"Continue.\"");
    step6Text.setLineWrap(true);
    step6Text.setWrapStyleWord(true);
    step6Number.setFont(new java.awt.Font("Dialog", 1, 14));
    step6Number.setPreferredSize(new Dimension(20, 19));
    step6Number.setText("6)");
    step6Number.setVerticalAlignment(SwingConstants.TOP);
    setup8Label.setText("");
    step6ImagePanel.setLayout(step6ImageLayout);
    step6ImagePanel.setOpaque(false);
    step6ImagePanel.setPreferredSize(new Dimension(145, 109));
    steps34Panel.setOpaque(false);
    step6Panel.setOpaque(false);
    activationSpacer.setOpaque(false);
    activationSpacer.setPreferredSize(new Dimension(10, 10));
    step2Panel.setLayout(step2Layout);
    step2Text.setFont(new java.awt.Font("Dialog", 0, 10));
    step2Text.setOpaque(false);
    step2Text.setEditable(false);
    step2Text.setMargin(new Insets(0, 0, 0, 5));
    step2Text.setText(
      "After starting the program, the introduction screen will appear.  Click \"Continue\" to move on.");
    step2Text.setLineWrap(true);
    step2Text.setWrapStyleWord(true);
    step2Number.setFont(new java.awt.Font("Dialog", 1, 14));
    step2Number.setPreferredSize(new Dimension(30, 19));
    step2Number.setText("  2)");
    step2Number.setVerticalAlignment(SwingConstants.TOP);
    setup2Label.setText("");
    step2ImagePanel.setLayout(step2ImageLayout);
    stepsColumnPanel.setLayout(stepsColumnLayout);
    step2ImagePanel.setPreferredSize(new Dimension(145, 109));
    stepsColumnPanel.setOpaque(false);
    step2Panel.setOpaque(false);
    websiteLabel.setFont(new java.awt.Font("Dialog", 1, 11));
    websiteLabel.setHorizontalAlignment(SwingConstants.CENTER);
    websiteLabel.setText("www.vendor.example/PerformersPracticeTools");
    bottomRowPanel.setLayout(bottomRowLayout);
    bottomRowPanel.setOpaque(false);
    headerTitlePanel.setLayout(headerTitleLayout);
    appTitleLabel.setFont(new java.awt.Font("Dialog", 1, 16));
    appTitleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    appTitleLabel.setText("Performer's Practice Tools");
    headerTitlePanel.setOpaque(false);
    step6TextPanel.setLayout(step6TextLayout);
    step6TextPanel.setOpaque(false);
    castSpacer.setOpaque(false);
    castSpacer.setPreferredSize(new Dimension(10, 10));
    bottomSpacer.setOpaque(false);
    // Assembly phase. In flow and grid panels the order of the add calls sets the visual order.
    // BorderLayout children are placed by their region, so their add calls can come in any order.
    add(bodyPanel, java.awt.BorderLayout.CENTER);
    steps34Panel.add(step3Panel, null);
    bottomRowPanel.add(step6Panel, null);
    bottomRowPanel.add(bottomSpacer, null);
    // step1Panel is added before step2Panel, further down, so step 1 takes the left grid cell.
    stepsColumnPanel.add(step1Panel, null);
    // Body row order is fixed by these five calls: steps 1–2, steps 3–4, step 5, step 6, step 7.
    bodyPanel.add(stepsColumnPanel, null);
    bodyPanel.add(steps34Panel, null);
    bodyPanel.add(step5Panel, null);
    bodyPanel.add(bottomRowPanel, null);
    bodyPanel.add(step7Panel, null);
    // Label first, then field, so the code label sits before the field in the activation row.
    activationRowPanel.add(activationCodeLabel, null);
    activationRowPanel.add(activationCodeField, null);
    // Step 5's centre column holds the instructions, the spacer, then the code label and field, in
    // that order.
    activationCenterPanel.add(step5Text, null);
    activationCenterPanel.add(activationSpacer, null);
    activationCenterPanel.add(activationRowPanel, null);
    step5Panel.add(step5Number, java.awt.BorderLayout.WEST);
    step5Panel.add(activationCenterPanel, java.awt.BorderLayout.CENTER);
    step5Panel.add(step5ImagePanel, java.awt.BorderLayout.EAST);
    step5ImagePanel.add(setup7Label, java.awt.BorderLayout.CENTER);
    add(bannerPanel, java.awt.BorderLayout.SOUTH);
    bannerPanel.add(companyLabel, java.awt.BorderLayout.CENTER);
    add(headerPanel, java.awt.BorderLayout.NORTH);
    step7Panel.add(step7ImagePanel, java.awt.BorderLayout.EAST);
    step7ImagePanel.add(setup4Label, java.awt.BorderLayout.CENTER);
    // Logo on the left, and both title labels together in the centre panel.
    headerPanel.add(logoLabel, java.awt.BorderLayout.WEST);
    // Step 7's centre column holds the instructions, the spacer, the cast name row, the footnote
    // label, then the email row, so the footnote sits between the two fields.
    step7FormPanel.add(step7Text, null);
    step7FormPanel.add(castSpacer, null);
    step7FormPanel.add(castNamePanel, null);
    step7FormPanel.add(castNoteLabel, null);
    step7FormPanel.add(emailPanel, null);
    emailPanel.add(emailLabel, null);
    emailPanel.add(emailField, null);
    castNamePanel.add(castNameLabel, null);
    castNamePanel.add(castNameField, null);
    step7Panel.add(step7FormPanel, java.awt.BorderLayout.CENTER);
    step7Panel.add(step7Number, java.awt.BorderLayout.WEST);
    step1Panel.add(step1Text, java.awt.BorderLayout.CENTER);
    step1Panel.add(step1ImagePanel, java.awt.BorderLayout.EAST);
    step1ImagePanel.add(setup1Label, java.awt.BorderLayout.CENTER);
    step1Panel.add(step1Number, java.awt.BorderLayout.WEST);
    stepsColumnPanel.add(step2Panel, null);
    step3Panel.add(step3Number, java.awt.BorderLayout.WEST);
    step3Panel.add(step3Text, java.awt.BorderLayout.CENTER);
    step3Panel.add(step3ImagePanel, java.awt.BorderLayout.EAST);
    step3ImagePanel.add(setup9Label, java.awt.BorderLayout.CENTER);
    steps34Panel.add(step4Panel, null);
    step4Panel.add(step4Number, java.awt.BorderLayout.WEST);
    step4Panel.add(step4Text, java.awt.BorderLayout.CENTER);
    step4Panel.add(step4ImagePanel, java.awt.BorderLayout.EAST);
    step4ImagePanel.add(setup6Label, java.awt.BorderLayout.CENTER);
    step6Panel.add(step6Number, java.awt.BorderLayout.WEST);
    step6Panel.add(step6ImagePanel, java.awt.BorderLayout.EAST);
    step6ImagePanel.add(setup8Label, java.awt.BorderLayout.CENTER);
    headerTitlePanel.add(appTitleLabel, null);
    headerTitlePanel.add(setupTitleLabel, null);
    step2ImagePanel.add(setup2Label, java.awt.BorderLayout.CENTER);
    step2Panel.add(step2Text, java.awt.BorderLayout.CENTER);
    step2Panel.add(step2ImagePanel, java.awt.BorderLayout.EAST);
    step2Panel.add(step2Number, java.awt.BorderLayout.WEST);
    // Placed in step 1's SOUTH region, so it spans only under step 1's text and screenshot, not
    // under step 2.
    step1Panel.add(websiteLabel, java.awt.BorderLayout.SOUTH);
    headerPanel.add(headerTitlePanel, java.awt.BorderLayout.CENTER);
    // step6Text is wrapped in its own BorderLayout panel before going into step 6's centre. The
    // other steps put their text directly in CENTER.
    step6Panel.add(step6TextPanel, java.awt.BorderLayout.CENTER);
    step6TextPanel.add(step6Text, java.awt.BorderLayout.CENTER);
  }

  /**
   * Shows s both in the cast name field and in the setup title; for example "Ensemble" gives
   * "Setup Instructions for Ensemble". A null s yields the title "Setup Instructions for null"
   * through string concatenation.
   */
  public void setCastName(String s){
    castNameField.setText(s);
    setupTitleLabel.setText("Setup Instructions for " + s);
  }

  /**
   * Replaces the "Activation Code" placeholder with the value of gi.getGroupName(); a null gi
   * throws a NullPointerException.
   */
  public void setActivationCode(GroupInfo gi){
    activationCodeField.setText(gi.getGroupName());
  }
}

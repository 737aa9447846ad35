/*
 * Swing panel laid out as a printable page of four numbered setup steps, with a logo and title
 * above them and a banner below. Each step has wrapping explanatory text beside one or more
 * images. Steps 3 and 4 contain text fields that show placeholder text until the owner calls
 * setAccountInfo with the account name, ID, group name and group password. The owner also calls
 * showSetupFor with a cast name, which fills the cast name field and retitles the page. The
 * ProgramStarter constructor loads the images before building the layout; the no-argument
 * constructor builds the same layout with every icon field still null.
 */
package py3d.help;

import app.swing.WrappedTextArea;
import app.swing.TypingLabel;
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

public class InstallInstructionsPanel extends JPanel {
	// When set, setAccountInfo blanks all the sample fields again
	private boolean suppressInput = false;
	/**
	 * Images are assigned only by the ProgramStarter constructor. Otherwise they stay null, and
	 * the labels built from them show no image.
	 */
	private ImageIcon logoIcon;
	private ImageIcon bannerIcon;
	private ImageIcon step1Icon;
	private ImageIcon step2Icon;
	private ImageIcon step3Icon;
	private ImageIcon step4Icon;
	private ImageIcon step5Icon;
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel topPanel = new JPanel();
	private TypingLabel logoLabel = new TypingLabel();
	private TypingLabel titleLabel = new TypingLabel();
	private JPanel centerPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout centerFlow = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel step1Panel = new JPanel();
	private TypingLabel step1Number = new TypingLabel();
	private WrappedTextArea step1Text = new WrappedTextArea();
	private BorderLayout step1Layout = new BorderLayout();
	private JPanel step2Panel = new JPanel();
	private TypingLabel step2Number = new TypingLabel();
	private WrappedTextArea step2Text = new WrappedTextArea();
	private BorderLayout step2Layout = new BorderLayout();
	private TypingLabel step3Number = new TypingLabel();
	private WrappedTextArea step3Text = new WrappedTextArea();
	private JPanel accountPanel = new JPanel();
	private TypingLabel accountNameLabel = new TypingLabel();
	private JPanel idPanel = new JPanel();
	private TypingLabel accountIdLabel = new TypingLabel();
	private JTextField accountIdField = new JTextField();
	private JPanel step2And3IconPanel = new JPanel();
	private JPanel step1IconPanel = new JPanel();
	private JPanel step3Panel2 = new JPanel();
	private BorderLayout step3Layout = new BorderLayout();
	private JPanel fieldsPanel = new JPanel();
	private JPanel step5IconPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout fieldsFlow = new com.gui.swing.layout.AlignedFlowLayout();
	private TypingLabel bannerLabel = new TypingLabel();
	private JPanel passwordPanel = new JPanel();
	private JPanel groupNamePanel = new JPanel();
	private TypingLabel groupNameLabel = new TypingLabel();
	private TypingLabel groupPasswordLabel = new TypingLabel();
	private JTextField groupNameField = new JTextField();
	private JTextField groupPasswordField = new JTextField();
	private com.gui.swing.layout.AlignedFlowLayout topFlow = new com.gui.swing.layout.AlignedFlowLayout();
	private TypingLabel step1IconLabel = new TypingLabel();
	private BorderLayout step1IconLayout = new BorderLayout();
	private TypingLabel step2IconLabel = new TypingLabel();
	private TypingLabel step5IconLabel = new TypingLabel();
	private BorderLayout step5IconLayout = new BorderLayout();
	private com.gui.swing.layout.AlignedFlowLayout accountFlow = new com.gui.swing.layout.AlignedFlowLayout();
	private JTextField accountNameField = new JTextField();
	private TypingLabel step3IconLabel = new TypingLabel();
	private GridLayout iconsLayout = new GridLayout();
	private Border fieldsBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
	private JPanel bottomPanel = new JPanel();
	private JPanel step4Panel = new JPanel();
	private BorderLayout step4Layout = new BorderLayout();
	private TypingLabel step4Number = new TypingLabel();
	private WrappedTextArea step4Text = new WrappedTextArea();
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel step4IconPanel = new JPanel();
	private TypingLabel step4IconLabel = new TypingLabel();
	private BorderLayout step4IconLayout = new BorderLayout();
	private JPanel instructionsPanel = new JPanel();
	private com.gui.swing.layout.AlignedFlowLayout instructionsFlow = new com.gui.swing.layout.AlignedFlowLayout();
	private JPanel castNamePanel = new JPanel();
	private TypingLabel castNameLabel = new TypingLabel();
	private JTextField castNameField = new JTextField();
	private com.gui.swing.layout.ColumnLayout castNameLayout = new com.gui.swing.layout.ColumnLayout();
	private Border instructionsBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
	private JPanel emailPanel = new JPanel();
	private TypingLabel emailLabel = new TypingLabel();
	private JTextField emailField = new JTextField();
	private com.gui.swing.layout.ColumnLayout emailLayout = new com.gui.swing.layout.ColumnLayout();
	private com.gui.swing.layout.ColumnLayout idLayout = new com.gui.swing.layout.ColumnLayout();
	private com.gui.swing.layout.ColumnLayout groupNameLayout = new com.gui.swing.layout.ColumnLayout();
	private com.gui.swing.layout.ColumnLayout passwordLayout = new com.gui.swing.layout.ColumnLayout();
	private TypingLabel instructionsNote = new TypingLabel();
	
	
	/**
	 * Builds the layout without images, since the icon fields are still null when initComponents
	 * hands them to the labels.
	 */
	public InstallInstructionsPanel() {
		try {
			initComponents();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * The icons must be loaded before initComponents runs, because setIcon receives the field's
	 * value at that moment. Assigning a field afterward would not change the label already holding
	 * the old null.
	 */
	public InstallInstructionsPanel(ProgramStarter starter) {
		logoIcon = new ImageIcon(starter.getSettings().getImageFile("logo.3d.ppt.100x64.png")); 
		bannerIcon = new ImageIcon(starter.getSettings().getImageFile("pyware.whiteback.smallest.png"));
		step1Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup1.png"));
		step2Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup2.png"));
		step3Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup3.png"));
		step4Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup4.png"));
		step5Icon = new ImageIcon(starter.getSettings().getImageFile("ipas.3d.setup5.png"));
		
		try {
			initComponents();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	
	
	/**
	 * Regions of the page: logo and title NORTH, the four step panels CENTER, banner SOUTH. Each
	 * step panel has its own BorderLayout, with the number label WEST, the text or fields CENTER
	 * and an image panel EAST.
	 */
	private void initComponents() throws Exception {
		// Removing the borders, together with the setOpaque(false) and setEditable(false) calls
		// below, makes the text areas read as wrapping labels on the page.
		step1Text.setBorder(null);
		step2Text.setBorder(null);
		step3Text.setBorder(null);
		step4Text.setBorder(null);
		this.setLayout(mainLayout);
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		logoLabel.setIcon(logoIcon);
		logoLabel.setText("");
		topPanel.setLayout(topFlow);
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 20));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("How To Setup Your Installation");
		centerPanel.setLayout(centerFlow);
		step1Number.setFont(new Font("Dialog", Font.BOLD, 11));
		// The fixed 20-pixel width keeps every step's text starting at the same horizontal
		// position. TOP alignment keeps the number beside the first line when the text wraps onto
		// several lines.
		step1Number.setPreferredSize(new Dimension(20, 15));
		step1Number.setText("1)  ");
		step1Number.setVerticalAlignment(SwingConstants.TOP);
		step1Text.setFont(new Font("Dialog", Font.PLAIN, 10));
		step1Text.setOpaque(false);
		step1Text.setEditable(false);
		// The 5-pixel right margin keeps the text off the image column in the EAST slot.
		step1Text.setMargin(new Insets(0,0, 0, 5));
		step1Text.setText("If you haven't already done so, download and install the 3D Performers Practice Tools (powered by iPAS) to your home computer.  You can download the program at www.vendor.example/PerformersPracticeTools");
		step1Text.setLineWrap(true);
		step1Text.setWrapStyleWord(true);
		step1Panel.setLayout(step1Layout);
		step2Number.setFont(new Font("Dialog", Font.BOLD, 11));
		step2Number.setPreferredSize(new Dimension(20, 15));
		step2Number.setText("2)  ");
		step2Number.setVerticalAlignment(SwingConstants.TOP);
		step2Text.setFont(new Font("Dialog", Font.PLAIN, 10));
		step2Text.setOpaque(false);
		step2Text.setEditable(false);
		step2Text.setMargin(new Insets(0,0, 0, 5));
		step2Text.setText("The first time the program runs, you will be asked to register and check for updates.");
		step2Text.setLineWrap(true);
		step2Text.setWrapStyleWord(true);
		step2Panel.setLayout(step2Layout);
		step3Number.setFont(new Font("Dialog", Font.BOLD, 11));
		step3Number.setPreferredSize(new Dimension(20, 15));
		step3Number.setText("3)  ");
		step3Number.setVerticalAlignment(SwingConstants.TOP);
		step3Text.setFont(new Font("Dialog", Font.PLAIN, 10));
		step3Text.setOpaque(false);
		step3Text.setEditable(false);
		// Step 3 uses a 15-pixel bottom margin instead of a right one. This spaces its sentence
		// from the account fields that follow it inside the same fields panel.
		step3Text.setMargin(new Insets(0,0, 15, 0));
		step3Text.setText("When the Account screen appears, enter the following information into the blanks provided.");
		step3Text.setLineWrap(true);
		step3Text.setWrapStyleWord(true);
		accountNameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		accountNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		accountNameLabel.setText("3D Account Name:  ");
		accountIdLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		// The 120-pixel label widths on the ID, group name and password rows line the step 3
		// fields up in one column.
		accountIdLabel.setPreferredSize(new Dimension(120, 15));
		accountIdLabel.setHorizontalAlignment(SwingConstants.LEFT);
		accountIdLabel.setText("3D Account ID:  ");
		accountIdField.setFont(new Font("Dialog", Font.BOLD, 11));
		// Placeholder text, replaced when setAccountInfo is called.
		accountIdField.setText("(xx-00000)");
		accountPanel.setLayout(accountFlow);
		idPanel.setLayout(idLayout);
		step2And3IconPanel.setOpaque(false);
		// Holds the step 2 and step 3 images side by side. A GridLayout made by the no-argument
		// constructor puts every component in a single row with one column each, 5 pixels apart
		// once setHgap runs below. This gives each image about half of the 355-pixel preferred
		// width.
		step2And3IconPanel.setPreferredSize(new Dimension(355, 125));
		step2And3IconPanel.setLayout(iconsLayout);
		step1IconPanel.setOpaque(false);
		step1IconPanel.setPreferredSize(new Dimension(150, 106));
		step1IconPanel.setLayout(step1IconLayout);
		step3Panel2.setLayout(step3Layout);
		step5IconPanel.setOpaque(false);
		step5IconPanel.setPreferredSize(new Dimension(200, 142));
		step5IconPanel.setLayout(step5IconLayout);
		step1Panel.setOpaque(false);
		step2Panel.setOpaque(false);
		step3Panel2.setOpaque(false);
		fieldsPanel.setLayout(fieldsFlow);
		// Zero gaps stack the sentence and the field rows tightly; spacing comes from the text
		// margins instead.
		fieldsFlow.setHgap(0);
		fieldsFlow.setVgap(0);
		centerPanel.setOpaque(false);
		fieldsPanel.setBorder(fieldsBorder);
		fieldsPanel.setOpaque(false);
		accountPanel.setFont(new Font("Dialog", Font.BOLD, 14));
		accountPanel.setOpaque(false);
		idPanel.setOpaque(false);
		topPanel.setOpaque(false);
		// In the NORTH slot of a BorderLayout the width is stretched to the container, so only the
		// 125-pixel height of this preference takes effect. The 10-pixel width is ignored.
		topPanel.setPreferredSize(new Dimension(10, 125));
		bannerLabel.setPreferredSize(new Dimension(10, 100));
		bannerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bannerLabel.setIcon(bannerIcon);
		bannerLabel.setText("");
		centerFlow.setAlignment(1);
		// The 15-pixel vertical gap separates the step panels stacked in the center.
		centerFlow.setVgap(15);
		groupNameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		groupNameLabel.setPreferredSize(new Dimension(120, 15));
		groupNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		groupNameLabel.setText("User Group Name:  ");
		groupPasswordLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		groupPasswordLabel.setPreferredSize(new Dimension(120, 15));
		groupPasswordLabel.setHorizontalAlignment(SwingConstants.LEFT);
		groupPasswordLabel.setText("User Group Password:  ");
		groupNameField.setFont(new Font("Dialog", Font.BOLD, 11));
		groupNameField.setText("(group name)");
		groupPasswordField.setFont(new Font("Dialog", Font.BOLD, 11));
		groupPasswordField.setText("(group password)");
		groupNamePanel.setLayout(groupNameLayout);
		passwordPanel.setLayout(passwordLayout);
		groupNamePanel.setOpaque(false);
		passwordPanel.setOpaque(false);
		accountFlow.setHgap(0);
		accountFlow.setVgap(0);
		accountNameField.setFont(new Font("Dialog", Font.BOLD, 11));
		accountNameField.setText("account name");
		step1IconLabel.setIcon(step1Icon);
		step2IconLabel.setIcon(step2Icon);
		step5IconLabel.setIcon(step5Icon);
		step3IconLabel.setIcon(step3Icon);
		step3IconLabel.setText("");
		bottomPanel.setLayout(bottomLayout);
		step4Panel.setLayout(step4Layout);
		step4Number.setFont(new Font("Dialog", Font.BOLD, 11));
		step4Number.setPreferredSize(new Dimension(20, 15));
		step4Number.setText("4)");
		step4Number.setVerticalAlignment(SwingConstants.TOP);
		step4Text.setFont(new Font("Dialog", Font.PLAIN, 10));
		step4Text.setOpaque(false);
		step4Text.setEditable(false);
		// The 15-pixel bottom margin spaces the step 4 sentence from the cast name row, and the
		// 10-pixel right margin spaces it from the step 4 image.
		step4Text.setMargin(new Insets(0,0, 15, 10));
		step4Text.setText("You will next be asked to enter your Cast Name and eMail address.  Enter the following information into the blanks provided.");
		step4Text.setLineWrap(true);
		step4Text.setWrapStyleWord(true);
		step4Panel.setOpaque(false);
		bottomPanel.setOpaque(false);
		// The fixed 10x50 preference sets the bottom panel's height. The banner label's 100-pixel
		// preferred height inside it therefore does not make the panel taller.
		bottomPanel.setPreferredSize(new Dimension(10, 50));
		iconsLayout.setHgap(5);
		step4IconLabel.setIcon(step4Icon);
		step4IconLabel.setText("");
		step4IconPanel.setLayout(step4IconLayout);
		step4IconPanel.setOpaque(false);
		step4IconPanel.setPreferredSize(new Dimension(145, 112));
		instructionsPanel.setLayout(instructionsFlow);
		instructionsFlow.setHgap(0);
		instructionsFlow.setVgap(0);
		castNameLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		// The 95-pixel widths on the cast name and email labels line their two fields up.
		castNameLabel.setPreferredSize(new Dimension(95, 15));
		castNameLabel.setText("Your Cast Name*:");
		castNameField.setFont(new Font("Dialog", Font.BOLD, 11));
		castNameField.setText("(type your Cast Name or Name here)");
		castNamePanel.setLayout(castNameLayout);
		instructionsPanel.setBorder(instructionsBorder);
		instructionsPanel.setOpaque(false);
		this.setOpaque(true);
		castNamePanel.setOpaque(false);
		emailLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
		emailLabel.setPreferredSize(new Dimension(95, 15));
		emailLabel.setText("EMail Address:  ");
		emailField.setFont(new Font("Dialog", Font.BOLD, 11));
		emailField.setText("(type your email address here)");
		emailPanel.setLayout(emailLayout);
		emailPanel.setOpaque(false);
		instructionsNote.setFont(new Font("Dialog", Font.ITALIC, 10));
		instructionsNote.setHorizontalAlignment(SwingConstants.RIGHT);
		// Footnote for the asterisk on the cast name label.
		instructionsNote.setText("* The above field may be labeled \"Your Name\".");
		this.add(centerPanel, BorderLayout.CENTER);
		// Steps are added in order 1 to 4. Within each flow panel, the order of the add calls is
		// the order in which the children are added.
		centerPanel.add(step1Panel, null);
		centerPanel.add(step2Panel, null);
		centerPanel.add(step3Panel2, null);
		centerPanel.add(step4Panel, null);
		idPanel.add(accountIdLabel, null);
		idPanel.add(accountIdField, null);
		accountPanel.add(accountNameLabel, null);
		accountPanel.add(accountNameField, null);
		groupNamePanel.add(groupNameLabel, null);
		groupNamePanel.add(groupNameField, null);
		passwordPanel.add(groupPasswordLabel, null);
		passwordPanel.add(groupPasswordField, null);
		fieldsPanel.add(step3Text, null);
		fieldsPanel.add(accountPanel, null);
		fieldsPanel.add(idPanel, null);
		fieldsPanel.add(groupNamePanel, null);
		fieldsPanel.add(passwordPanel, null);
		step1Panel.add(step1Number, BorderLayout.WEST);
		step1Panel.add(step1Text, BorderLayout.CENTER);
		step2Panel.add(step2Text, BorderLayout.CENTER);
		step2Panel.add(step2Number, BorderLayout.WEST);
		// Step 2's EAST slot holds both the step 2 and the step 3 images.
		step2Panel.add(step2And3IconPanel, BorderLayout.EAST);
		step1Panel.add(step1IconPanel, BorderLayout.EAST);
		step3Panel2.add(step3Number, BorderLayout.WEST);
		step3Panel2.add(fieldsPanel, BorderLayout.CENTER);
		// The step 5 image sits to the right of the step 3 account fields.
		step3Panel2.add(step5IconPanel, BorderLayout.EAST);
		topPanel.add(logoLabel, null);
		topPanel.add(titleLabel, null);
		step1IconPanel.add(step1IconLabel, BorderLayout.CENTER);
		step5IconPanel.add(step5IconLabel, BorderLayout.CENTER);
		step2And3IconPanel.add(step2IconLabel, null);
		step2And3IconPanel.add(step3IconLabel, null);
		this.add(topPanel, BorderLayout.NORTH);
		this.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.add(bannerLabel, BorderLayout.CENTER);
		step4Panel.add(step4IconPanel, BorderLayout.EAST);
		step4IconPanel.add(step4IconLabel, BorderLayout.CENTER);
		instructionsPanel.add(step4Text, null);
		instructionsPanel.add(castNamePanel, null);
		// Added between the cast name row and the email row, so the footnote directly follows the
		// field it explains.
		instructionsPanel.add(instructionsNote, null);
		instructionsPanel.add(emailPanel, null);
		emailPanel.add(emailLabel, null);
		emailPanel.add(emailField, null);
		castNamePanel.add(castNameLabel, null);
		castNamePanel.add(castNameField, null);
		step4Panel.add(instructionsPanel, BorderLayout.CENTER);
		step4Panel.add(step4Number, BorderLayout.WEST);
	}
	
	
	public void showSetupFor(String castName) {
		// The name goes into the step 4 field and into the title. A null name yields the title
		// "Setup Instructions for null" through string concatenation. A later setAccountInfo call
		// with suppressInput set blanks the field but leaves the title.
		this.castNameField.setText(castName);
		this.titleLabel.setText("Setup Instructions for " + castName);
		
	}

	public void setAccountInfo(String accountName, String accountId, String groupName, 
							   String groupPassword) {
		// Fills the step 3 fields. groupPassword must not be null, because length() is called on
		// it.
		accountNameField.setText(accountName);
		accountIdField.setText(accountId);
		groupNameField.setText(groupName);
		
		// An empty password prints "(leave this blank)" instead of an empty field, so the sheet
		// still tells the reader what to enter; any other value is shown as given.
		if (groupPassword.length() == 0)
			groupPasswordField.setText("(leave this blank)");
		else
			groupPasswordField.setText(groupPassword);
		
		// This check runs after the values are written, so it overrides all of them. It also
		// clears the cast name written by an earlier showSetupFor, and the title keeps that name.
		if (suppressInput) {
			accountNameField.setText("");
			accountIdField.setText("");
			groupNameField.setText("");
			groupPasswordField.setText("");
			castNameField.setText("");
		}

	}	
}

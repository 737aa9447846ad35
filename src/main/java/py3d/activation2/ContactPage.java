/*
 * Builds the contact wizard page: numbered name, email and phone fields, each with an italic help
 * note, the same computer description controls as the computer page, and an email-consent check
 * box that starts checked. Typing in any of the three contact fields triggers updateReady through
 * ContactFieldKeyListener, which enables the dialog's Next button only when all three hold text.
 * The type and location radio buttons share no ButtonGroup; their action listeners keep one choice
 * per row by hand. Accessors return the trimmed contact values, the consent flag and the assembled
 * description string.
 */
package py3d.activation2;

import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * All entered data stays in the widgets, and the getters read it on demand.
 */
public class ContactPage extends BasePanel {
  /**
   * Set only by the second constructor; updateReady calls it, so the dialog-taking constructor is
   * needed before any key is typed or onEnter is called.
   */
  private ActivationDialog controller;
  private BorderLayout pageLayout = new BorderLayout();
  private JPanel outerPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout outerLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel contactPanel = new JPanel();
  private TypingLabel nameLabel = new TypingLabel();
  private JPanel emailPanel = new JPanel();
  private TypingLabel emailLabel = new TypingLabel();
  private BorderLayout contactLayout = new BorderLayout();
  private BorderLayout emailLayout = new BorderLayout();
  private JPanel phonePanel = new JPanel();
  private TypingLabel phoneLabel = new TypingLabel();
  private BorderLayout phoneLayout = new BorderLayout();
  private JPanel computerPanel = new JPanel();
  private TypingLabel computerLabel = new TypingLabel();
  private JPanel locationPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout locationLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel typePanel = new JPanel();
  private com.gui.swing.layout.ColumnLayout computerLayout = new com.gui.swing.layout.ColumnLayout();
  private com.gui.swing.layout.AlignedFlowLayout typeLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel computerWrap = new JPanel();
  private BorderLayout computerWrapLayout = new BorderLayout();
  private Border sideBorder = BorderFactory.createEmptyBorder(0, 20, 0, 20);
  
  private TypingLabel headingLabel = new TypingLabel();
  private JPanel consentPanel = new JPanel();
  private TypingLabel consentLabel = new TypingLabel();
  private com.gui.swing.layout.ColumnLayout consentLayout = new com.gui.swing.layout.ColumnLayout();
  /**
   * Selected in jbInit, so consent reads as yes unless the user clears it.
   */
  private AntialiasedCheckBox emailConsentBox = new AntialiasedCheckBox();
  private AntialiasedRadioButton atWorkBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton desktopBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton laptopBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton towerBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton inLabBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton atHomeBox = new AntialiasedRadioButton();
  private WrappedTextArea contactHelp = new WrappedTextArea();
  private WrappedTextArea emailHelp = new WrappedTextArea();
  private WrappedTextArea phoneHelp = new WrappedTextArea();
  private WrappedTextArea descriptionHelp = new WrappedTextArea();
  
  /**
   * Built in field initializers, before the constructor body runs. Each field gets a key listener
   * holding this page, and that listener only uses the page when a key event arrives, by which
   * time construction has finished.
   */
  private JTextField emailField = createContactField();
  private JTextField nameField = createContactField();
  private JTextField phoneField = createContactField();
  private JPanel brandPanel = new JPanel();
  private TypingLabel modelLabel = new TypingLabel();
  private JTextField modelField = new JTextField();
  private TypingLabel brandLabel = new TypingLabel();
  private JTextField brandField = new JTextField();
  private com.gui.swing.layout.AlignedFlowLayout brandLayout = new com.gui.swing.layout.AlignedFlowLayout();

  /**
   * Any exception from jbInit is printed and swallowed, so the page can end up only partly built.
   */
  public ContactPage() {
    try {
      jbInit();

    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public ContactPage(ActivationDialog controller) {
    try {
      this.controller = controller;
      jbInit();

    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    // Clears the borders of the initial help areas; createHelpArea below replaces all four with
    // new instances, and only those are added to panels.
    contactHelp.setBorder(null);
    emailHelp.setBorder(null);
    phoneHelp.setBorder(null);
    descriptionHelp.setBorder(null);
    nameLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    nameLabel.setText("1)  Contact Name:  ");
    nameField.setText("");
    emailLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    emailLabel.setText("2)  eMail Address:  ");
    contactHelp =
        createHelpArea("This is typically the director or designer.  " +
        "Only this person will have access privileges to upload files to the online account.");
    emailHelp =
        createHelpArea("The email address is important for us to send you " +
        "customized instructions on how to manage your online account.  This is also the " +
        "email address displayed on student's computer if they have trouble downloading online " +
        "drills into their viewers.");
    phoneHelp =
        createHelpArea("The phone number is important for us to contact " +
        "you should we have questions with the account setup.  This is also the phone number " +
        "displayed on student's computer if they have trouble downloading online " +
        "drills into their viewers.");
    descriptionHelp =
        createHelpArea("The computer description is useful should we need to " +
        "modify your installations online.  It will help us differentiate between installs.");
    contactPanel.setLayout(contactLayout);
    emailField.setText("");
    emailPanel.setLayout(emailLayout);
    phoneLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    phoneLabel.setText("3)  Phone Number:  ");
    phonePanel.setLayout(phoneLayout);
    computerLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    computerLabel.setText("4)  Computer Description: ");
    // createOption wires location buttons (0) and type buttons (1) to their own selection
    // handlers; this must run before the buttons are added below so that the wired instances are
    // the ones shown.
    atWorkBox = createOption("at Work.", 0);
    inLabBox = createOption("in Lab.", 0);
    atHomeBox = createOption("at Home.", 0);
    desktopBox = createOption("Desktop", 1);
    laptopBox = createOption("Laptop", 1);
    towerBox = createOption("Tower", 1);

    computerPanel.setLayout(computerLayout);
    locationPanel.setLayout(locationLayout);
    locationLayout.setVgap(0);
    typePanel.setLayout(typeLayout);
    typeLayout.setVgap(0);
    computerWrap.setLayout(computerWrapLayout);
    headingLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    headingLabel.setText("Enter the contact information, then click the \"Next\" button.");
    consentPanel.setLayout(consentLayout);
    consentLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    consentLabel.setText("5)  Is it okay to send the emails with update and special offers?  ");
    emailConsentBox.setFont(new java.awt.Font("Dialog", 0, 12));
    emailConsentBox.setOpaque(false);
    emailConsentBox.setFocusPainted(false);
    emailConsentBox.setSelected(true);
    emailConsentBox.setText("YES");
    typePanel.setMaximumSize(new Dimension(100, 32767));
    typePanel.setOpaque(false);
    typePanel.setPreferredSize(new Dimension(100, 69));
    modelLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    modelLabel.setText("Model:");
    modelField.setFont(new java.awt.Font("Serif", 1, 12));
    modelField.setText("");
    brandLabel.setFont(new java.awt.Font("Dialog", 0, 11));
    brandLabel.setText("Brand:");
    brandField.setFont(new java.awt.Font("Serif", 1, 12));
    brandField.setText("");
    brandPanel.setLayout(brandLayout);
    brandLayout.setVgap(0);
    locationPanel.setMaximumSize(new Dimension(100, 32767));
    locationPanel.setOpaque(false);
    locationPanel.setPreferredSize(new Dimension(100, 69));
    setOpaque(false);
    outerPanel.setOpaque(false);
    contactPanel.setOpaque(false);
    emailPanel.setOpaque(false);
    phonePanel.setOpaque(false);
    computerWrap.setOpaque(false);
    computerPanel.setOpaque(false);
    towerBox.setOpaque(false);
    laptopBox.setOpaque(false);
    desktopBox.setOpaque(false);
    atWorkBox.setOpaque(false);
    inLabBox.setOpaque(false);
    atHomeBox.setOpaque(false);
    brandPanel.setOpaque(false);
    consentPanel.setOpaque(false);
    locationPanel.add(atWorkBox);
    locationPanel.add(inLabBox);
    locationPanel.add(atHomeBox);
    // Each contact row puts its label at WEST, its field in the CENTER, where it takes the
    // remaining width, and its help note at SOUTH.
    contactPanel.add(contactHelp, BorderLayout.SOUTH);
    contactPanel.add(nameField, BorderLayout.CENTER);
    contactPanel.add(nameLabel, BorderLayout.WEST);
    emailPanel.add(emailHelp, BorderLayout.SOUTH);
    emailPanel.add(emailField, BorderLayout.CENTER);
    emailPanel.add(emailLabel, BorderLayout.WEST);
    phonePanel.add(phoneField, BorderLayout.CENTER);
    phonePanel.add(phoneHelp, BorderLayout.SOUTH);
    phonePanel.add(phoneLabel, BorderLayout.WEST);
    typePanel.add(desktopBox);
    typePanel.add(laptopBox);
    typePanel.add(towerBox);
    brandPanel.add(brandLabel);
    brandPanel.add(brandField);
    brandPanel.add(modelLabel);
    brandPanel.add(modelField);
    computerWrap.add(computerPanel, BorderLayout.CENTER);
    computerWrap.add(descriptionHelp, BorderLayout.SOUTH);
    computerPanel.add(computerLabel, null);
    computerPanel.add(typePanel, null);
    computerPanel.add(locationPanel, null);
    computerPanel.add(brandPanel, null);
    // Rows stack under the heading with a 6-pixel vertical gap, inside 20-pixel side margins.
    outerLayout.setAlignment(1);
    outerLayout.setVgap(6);
    outerPanel.setBorder(sideBorder);
    outerPanel.setLayout(outerLayout);
    outerPanel.add(headingLabel);
    outerPanel.add(contactPanel);
    outerPanel.add(emailPanel);
    outerPanel.add(phonePanel);
    outerPanel.add(computerWrap);
    outerPanel.add(consentPanel);
    consentPanel.add(consentLabel);
    consentPanel.add(emailConsentBox);

    this.setLayout(pageLayout);
    this.add(outerPanel, BorderLayout.CENTER);
  }

  /**
   * Returns a read-only, non-focusable, transparent italic text area that wraps by word and is
   * indented 30 pixels from the left.
   */
  private WrappedTextArea createHelpArea(String message) {
    WrappedTextArea l = new WrappedTextArea(message);
    l.setBorder(null);
    l.setFont(new java.awt.Font("Dialog", 2, 11));
    l.setOpaque(false);
    l.setEditable(false);
    l.setFocusable(false);
    l.setMargin(new Insets(0, 30, 0, 0));
    l.setLineWrap(true);
    l.setWrapStyleWord(true);
    return l;
  }

  /**
   * An action of 1 wires the button to onTypeSelected and any other value wires it to
   * onLocationSelected; with no ButtonGroup on this page, these handlers are what keep one choice
   * per row.
   */
  private AntialiasedRadioButton createOption(String label, int action) {
    AntialiasedRadioButton f = new AntialiasedRadioButton(label);
    f.setFocusPainted(false);
    f.setFocusable(false);
    f.setFont(new java.awt.Font("Dialog", 0, 11));
    if (action == 1) {
      f.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onTypeSelected(e);
        }
      });
    } else {
      f.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onLocationSelected(e);
        }
      });
    }
    return f;
  }

  /**
   * Makes a large bold serif text field whose key releases re-run updateReady, so the Next button
   * tracks typing.
   */
  private JTextField createContactField() {
    JTextField field = new JTextField();
    field.setFont(new java.awt.Font("Serif", 1, 14));
    field.addKeyListener(new ContactFieldKeyListener(this));
    return field;
  }

  /**
   * Selects only the button that fired and clears the other two type buttons. Because the source
   * is always set selected, clicking the already chosen button leaves it selected, so the row
   * cannot be emptied by clicking once something is chosen.
   */
  private void onTypeSelected(ActionEvent e) {
    desktopBox.setSelected(e.getSource().equals(desktopBox));
    laptopBox.setSelected(e.getSource().equals(laptopBox));
    towerBox.setSelected(e.getSource().equals(towerBox));
  }

  /**
   * Same rule for the location row: only the clicked button stays selected.
   */
  private void onLocationSelected(ActionEvent e) {
    atWorkBox.setSelected(e.getSource().equals(atWorkBox));
    atHomeBox.setSelected(e.getSource().equals(atHomeBox));
    inLabBox.setSelected(e.getSource().equals(inLabBox));
  }

  /**
   * Package-private so ContactFieldKeyListener can call it. Next is enabled only when the name,
   * email and phone fields all hold text, and Previous is always enabled. The check uses the raw
   * length, so a field of spaces counts as filled even though the getters would return an empty
   * string. The description fields and the consent box do not affect it.
   */
  final void updateReady() {
    boolean ready = true;
    if (nameField.getText().length() == 0) {
      ready = false;
    }
    if (emailField.getText().length() == 0) {
      ready = false;
    }
    if (phoneField.getText().length() == 0) {
      ready = false;
    }
    controller.setNextEnabled(ready);
    controller.setPreviousEnabled(true);
  }

  /**
   * Runs when the page is shown: it moves focus to the name field, then sets the dialog buttons.
   */
  public void onEnter() {
    this.requestFocus();
    updateReady();
  }

  /**
   * Sends the page's focus request to the name field, the first entry.
   */
  public void requestFocus() {
    nameField.requestFocus();
  }

  /**
   * The returned value is trimmed of surrounding whitespace, as in the two getters below.
   */
  public String getEmail() {
    return emailField.getText().trim();
  }

  public String getContactName() {
    return nameField.getText().trim();
  }

  public String getPhone() {
    return phoneField.getText().trim();
  }

  /**
   * True by default, since the box starts checked.
   */
  public boolean isConsentToEmails() {
    return emailConsentBox.isSelected();
  }

  /**
   * Uses the same format as ComputerPage: location tag, trimmed brand and model, type tag, then
   * the os.name property, with single spaces between parts. For example, at Work with an empty
   * brand, model "M7" and Desktop on Linux gives "Wrk M7 Dsktp Linux".
   */
  public String getDescription() {
    StringBuffer buf = new StringBuffer();
    if (atWorkBox.isSelected()) {
      buf.append("Wrk ");
    }
    if (atHomeBox.isSelected()) {
      buf.append("Hm ");
    }
    if (inLabBox.isSelected()) {
      buf.append("Lab ");
    }
    String brand = brandField.getText().trim();
    String model = modelField.getText().trim();
    if (brand.length() > 0) {
      buf.append(brand + ' ');
    }
    if (model.length() > 0) {
      buf.append(model + ' ');
    }
    if (desktopBox.isSelected()) {
      buf.append("Dsktp ");
    }
    if (laptopBox.isSelected()) {
      buf.append("Laptp ");
    }
    if (towerBox.isSelected()) {
      buf.append("Towr ");
    }
    buf.append(System.getProperty("os.name"));
    return buf.toString();
  }
}

/*
 * Builds a wizard page that collects a computer description: a row of type options, a row of
 * location options, brand and model text fields, and an italic help note, all in nested
 * transparent panels under a bold heading. Every option change runs updateReady, which tells the
 * ActivationDialog whether Next may be enabled. onEnter runs the same check when the page is
 * shown. getDescription later reads the widgets and joins the chosen tags, the brand, the model
 * and the operating system name into one space-separated string.
 */
package py3d.activation2;

import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

/**
 * Selection state lives only in the Swing widgets and no separate model is kept, so updateReady
 * and getDescription read the buttons and fields directly.
 */
public class ComputerPage extends BasePanel {
  /**
   * Set only by the second constructor; updateReady calls it, so the dialog-taking constructor is
   * needed before onEnter is called or any option is changed.
   */
  private ActivationDialog controller;
  private BorderLayout pageLayout = new BorderLayout();
  private JPanel outerPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout outerLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel fieldsPanel = new JPanel();
  private TypingLabel descriptionLabel = new TypingLabel();
  private JPanel locationPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout locationLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel typePanel = new JPanel();
  private com.gui.swing.layout.ColumnLayout fieldsLayout = new com.gui.swing.layout.ColumnLayout();
  private com.gui.swing.layout.AlignedFlowLayout typeLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel bottomPanel = new JPanel();
  private BorderLayout bottomLayout = new BorderLayout();
  private Border sideBorder = BorderFactory.createEmptyBorder(0, 20, 0, 20);
  private TypingLabel headingLabel = new TypingLabel();
  /**
   * These initial instances are replaced in jbInit by createOption results, and only those
   * replacements are placed on screen, grouped and given listeners.
   */
  private AntialiasedRadioButton atWorkBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton desktopBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton laptopBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton towerBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton inLabBox = new AntialiasedRadioButton();
  private AntialiasedRadioButton atHomeBox = new AntialiasedRadioButton();
  private WrappedTextArea descriptionHelp = new WrappedTextArea();
  
  private JPanel brandPanel = new JPanel();
  private TypingLabel modelLabel = new TypingLabel();
  private JTextField modelField = new JTextField();
  private TypingLabel brandLabel = new TypingLabel();
  private JTextField brandField = new JTextField();
  private com.gui.swing.layout.AlignedFlowLayout brandLayout = new com.gui.swing.layout.AlignedFlowLayout();
  /**
   * Each group lets at most one of its three radio buttons be selected, so getDescription emits at
   * most one type tag and at most one location tag.
   */
  private ButtonGroup typeGroup = new ButtonGroup();
  private ButtonGroup locationGroup = new ButtonGroup();

  /**
   * Any exception from jbInit is printed and swallowed, so the page can end up only partly built.
   */
  public ComputerPage() {
    try {
      jbInit();

    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public ComputerPage(ActivationDialog controller) {
    try {
      this.controller = controller;
      jbInit();

    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    // Builds and wires the whole component tree. The help area and the six options must be created
    // before they are added to panels, and before listeners and groups are attached, or those
    // steps would act on the discarded field instances.
    descriptionHelp.setBorder(null);
    descriptionHelp =
      createHelpArea("The computer description is useful should we need to modify your installations online.  It will help us differentiate between installs.");
    descriptionLabel.setFont(new java.awt.Font("Dialog", 0, 12));
    descriptionLabel.setText("Computer Description: ");
    // Location options; these three go into locationPanel and locationGroup further down.
    atWorkBox = createOption("at Work.", 0);
    inLabBox = createOption("in Lab.", 0);
    atHomeBox = createOption("at Home.", 0);
    desktopBox = createOption("Desktop", 1);
    laptopBox = createOption("Laptop", 1);
    towerBox = createOption("Tower", 1);

    fieldsPanel.setLayout(fieldsLayout);
    locationPanel.setLayout(locationLayout);
    locationLayout.setVgap(0);
    typePanel.setLayout(typeLayout);
    typeLayout.setVgap(0);
    bottomPanel.setLayout(bottomLayout);
    // In AWT a font style of 1 is bold, 0 is plain and 2 is italic.
    headingLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    headingLabel.setText("Enter your computer information, then click the \"Next\" button.");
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
    fieldsPanel.setMinimumSize(new Dimension(320, 75));
    fieldsPanel.setOpaque(false);
    fieldsPanel.setPreferredSize(new Dimension(369, 85));
    // Each option's change listener funnels into onChange, so selecting or deselecting any of the
    // six re-evaluates readiness; the listeners are attached after the createOption calls so they
    // land on the buttons actually shown.
    desktopBox.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onChange(e);
      }
    });
    laptopBox.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onChange(e);
      }
    });
    atWorkBox.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onChange(e);
      }
    });
    inLabBox.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onChange(e);
      }
    });
    towerBox.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onChange(e);
      }
    });
    atHomeBox.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        onChange(e);
      }
    });
    setOpaque(false);
    outerPanel.setOpaque(false);
    bottomPanel.setOpaque(false);
    towerBox.setOpaque(false);
    laptopBox.setOpaque(false);
    desktopBox.setOpaque(false);
    atHomeBox.setOpaque(false);
    inLabBox.setOpaque(false);
    atWorkBox.setOpaque(false);
    brandPanel.setOpaque(false);
    locationPanel.add(atWorkBox);
    locationPanel.add(inLabBox);
    locationPanel.add(atHomeBox);
    typePanel.add(desktopBox);
    typePanel.add(laptopBox);
    typePanel.add(towerBox);
    brandPanel.add(brandLabel);
    brandPanel.add(brandField);
    brandPanel.add(modelLabel);
    brandPanel.add(modelField);
    // fieldsPanel takes the centre and the help note sits directly beneath it.
    bottomPanel.add(fieldsPanel, BorderLayout.CENTER);
    bottomPanel.add(descriptionHelp, BorderLayout.SOUTH);
    fieldsPanel.add(descriptionLabel, null);
    fieldsPanel.add(typePanel, null);
    fieldsPanel.add(locationPanel, null);
    fieldsPanel.add(brandPanel, null);
    // The outer panel stacks the heading above bottomPanel with a 20-pixel vertical gap, inside
    // the 20-pixel left and right margins of sideBorder.
    outerLayout.setAlignment(1);
    outerLayout.setVgap(20);
    outerPanel.setBorder(sideBorder);
    outerPanel.setLayout(outerLayout);
    outerPanel.add(headingLabel);
    outerPanel.add(bottomPanel);

    this.setLayout(pageLayout);
    this.add(outerPanel, BorderLayout.CENTER);
    // Grouping comes last; a ButtonGroup clears the previous choice when another button in the
    // same group is selected.
    typeGroup.add(desktopBox);
    typeGroup.add(laptopBox);
    typeGroup.add(towerBox);
    locationGroup.add(atWorkBox);
    locationGroup.add(inLabBox);
    locationGroup.add(atHomeBox);
  }

  /**
   * Returns a read-only, non-focusable, transparent italic text area that wraps at word boundaries
   * and is indented 30 pixels from the left, so it reads as a note under the fields.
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
   * Makes a small plain-font radio button that takes no keyboard focus and paints no focus ring;
   * the caller attaches listeners and groups.
   */
  private AntialiasedRadioButton createOption(String label, int type) {
    AntialiasedRadioButton f = new AntialiasedRadioButton(label);
    f.setFocusPainted(false);
    f.setFocusable(false);
    f.setFont(new java.awt.Font("Dialog", 0, 11));
    return f;
  }

  /**
   * Next is enabled when at least one of the six options is selected, in either group, and
   * Previous is always enabled. For example, choosing only Tower gives ready true, while a fresh
   * page with nothing chosen gives false.
   */
  private void updateReady() {
    boolean ready = false;
    if (atWorkBox.isSelected()) {
      ready = true;
    }
    if (atHomeBox.isSelected()) {
      ready = true;
    }
    if (atWorkBox.isSelected()) {
      ready = true;
    }
    if (inLabBox.isSelected()) {
      ready = true;
    }
    if (desktopBox.isSelected()) {
      ready = true;
    }
    if (laptopBox.isSelected()) {
      ready = true;
    }
    if (towerBox.isSelected()) {
      ready = true;
    }
    controller.setNextEnabled(ready);
    controller.setPreviousEnabled(true);
  }

  private void onChange(ChangeEvent e) {
    updateReady();
  }

  /**
   * Called when the page is shown; it sets the dialog buttons to match the current selections.
   */
  public void onEnter() {
    this.requestFocus();
    updateReady();
  }

  /**
   * Empty override, so the focus request in onEnter moves no focus on this page.
   */
  public void requestFocus() {
  }

  /**
   * Builds the description in a fixed order: location tag, trimmed brand, trimmed model, type tag,
   * then the os.name system property, with each non-empty part followed by one space. For example,
   * at Home with brand " B ", an empty model and Laptop on Linux gives "Hm B Laptp Linux"; with
   * nothing chosen the result is just the OS name.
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
    // Blank fields are skipped after trimming, so input made only of whitespace adds nothing.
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

/*
 * Shows an information screen about standard and custom figurine sets, with buttons to edit the
 * standard set, to add, edit or delete a custom set for the open drill, and to exit. No button
 * acts on its own: each fires a "UserInput" property change whose new value names the button, so
 * the listener registered on this panel decides what happens. The owner must call updateButtons
 * whenever the open document or activation changes, because that is the only place the three
 * custom-set buttons get their enabled state. The edit-standard and exit buttons are never
 * disabled here. applyColorScheme recolours the bottom bar.
 */
package py3d.figurine;

import app.layout.DrillDocument;
import app.scene.FigurineSet;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import py3d.setup.LicenseManager;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Information screen about the Drill Figurine Sets that can be used with this program.
 *
 */

public class FigurineSetPanel
  extends JPanel
{

  /**
   * default constructor
   */
  public FigurineSetPanel()
  {
    // Any exception from buildUi is caught and printed, so construction still finishes, possibly
    // with a partly assembled panel.
    try
    {
      buildUi();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Although declared after the constructor, these field initializers run before the constructor
   * body, so every component and layout already exists when buildUi runs.
   */
  private BorderLayout mainLayout      = new BorderLayout();
  private JPanel       bottomPanel     = new JPanel();
  private JPanel       contentPanel    = new JPanel();
  private JPanel       exitPanel       = new JPanel();
  private AntialiasedButton        exitButton      = new AntialiasedButton();
  private BorderLayout bottomLayout    = new BorderLayout();
  private JPanel       deletePanel     = new JPanel();
  private AntialiasedButton        editCustomButton   = new AntialiasedButton();
  private AntialiasedButton        editStandardButton = new AntialiasedButton();
  private AntialiasedButton        addCustomButton    = new AntialiasedButton();
  private AntialiasedButton        deleteCustomButton = new AntialiasedButton();
  private BorderLayout standardLayout     = new BorderLayout();
  private TypingLabel  standardSetLabel      = new TypingLabel();
  private TypingLabel  customSetLabel        = new TypingLabel();
  private WrappedTextArea    standardSetText    = new WrappedTextArea();
  private WrappedTextArea    customSetText      = new WrappedTextArea();
  private WrappedTextArea    addText            = new WrappedTextArea();
  private WrappedTextArea    editCustomText     = new WrappedTextArea();
  private WrappedTextArea    deleteText         = new WrappedTextArea();
  private com.gui.swing.layout.AlignedFlowLayout contentLayout  = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel       standardPanel   = new JPanel();
  private BorderLayout standardEditLayout = new BorderLayout();
  private JPanel       standardEditPanel = new JPanel();
  private BorderLayout customSetLayout   = new BorderLayout();
  private JPanel       customSetPanel  = new JPanel();
  private BorderLayout addLayout         = new BorderLayout();
  private JPanel       addPanel        = new JPanel();
  private BorderLayout editLayout        = new BorderLayout();
  private JPanel       editPanel       = new JPanel();
  private JPanel       dividerLine     = new JPanel();
  private JPanel       dividerPanel    = new JPanel();
  private BorderLayout deleteLayout      = new BorderLayout();
  private com.gui.swing.layout.AlignedFlowLayout sectionDividerLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private com.gui.swing.layout.AlignedFlowLayout addButtonLayout      = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel       addButtonPanel  = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout editCustomLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel       editCustomPanel = new JPanel();
  private JPanel       deleteButtonPanel = new JPanel();
  private com.gui.swing.layout.AlignedFlowLayout deleteButtonLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private com.gui.swing.layout.AlignedFlowLayout editStandardLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel       editStandardPanel = new JPanel();
  /**
   * Adds 30 pixels of empty space on the left and right of the content panel.
   */
  private Border       paddingBorder   = BorderFactory.createEmptyBorder(0,30,0,30);
  private com.gui.swing.layout.AlignedFlowLayout dividerLayout        = new com.gui.swing.layout.AlignedFlowLayout();
  private JPanel            sectionDivider       = new JPanel();
  private JPanel            sectionDividerLine   = new JPanel();
  /**
   * outerPanel (centred flow layout) holds innerPanel, which holds contentPanel, so the whole
   * content block is centred horizontally in the CENTER region.
   */
  JPanel            outerPanel           = new JPanel();
  JPanel            innerPanel           = new JPanel();
  com.gui.swing.layout.AlignedFlowLayout outerLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private WrappedTextArea figurinesText       = new WrappedTextArea();
  private WrappedTextArea standardEditText    = new WrappedTextArea();


  /**
   * called after the ui is prepared to setup all the components and their event listeners.
   *
   * @throws Exception       if a component cannot be set up
   */
  private void buildUi()
    throws Exception {
    // Removing the borders makes the non-editable text areas read as plain paragraphs rather than
    // input boxes.
    standardSetText.setBorder(null);
    customSetText.setBorder(null);
    addText.setBorder(null);
    editCustomText.setBorder(null);
    deleteText.setBorder(null);
    figurinesText.setBorder(null);
    standardEditText.setBorder(null);
    this.setLayout(mainLayout);
    // Font style 0 is Font.PLAIN and 1 is Font.BOLD. Exit is 80x23, and every other button is
    // 150x23.
    exitButton.setFont(new java.awt.Font("Tahoma", 0, 11));
    exitButton.setPreferredSize(new Dimension(80, 23));
    exitButton.setText("Exit");
    // Each button's listener forwards to a private handler that only fires a property change.
    // Adding behaviour here means handling the event name in the panel's listener.
    exitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onExit(e);
      }
    });
    bottomPanel.setLayout(bottomLayout);
    contentPanel.setLayout(contentLayout);
    editCustomButton.setFont(new java.awt.Font("Tahoma", 0, 11));
    editCustomButton.setPreferredSize(new Dimension(150, 23));
    editCustomButton.setText("Edit Custom Set");
    editCustomButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onEditCustom(e);
      }
    });
    editStandardButton.setFont(new java.awt.Font("Tahoma", 0, 11));
    editStandardButton.setPreferredSize(new Dimension(150, 23));
    editStandardButton.setText("Edit Standard Set");
    editStandardButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onEditStandard(e);
      }
    });
    deletePanel.setLayout(deleteLayout);
    addCustomButton.setFont(new java.awt.Font("Tahoma", 0, 11));
    addCustomButton.setPreferredSize(new Dimension(150, 23));
    addCustomButton.setText("Add Custom Set");
    addCustomButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onAddCustom(e);
      }
    });
    deleteCustomButton.setFont(new java.awt.Font("Tahoma", 0, 11));
    deleteCustomButton.setPreferredSize(new Dimension(150, 23));
    deleteCustomButton.setText("Delete Custom Set");
    deleteCustomButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDeleteCustom(e);
      }
    });
    // The bold 12-point labels have a fixed width of 150. They are placed WEST in their
    // BorderLayout panels, so the description text in CENTER takes the remaining width.
    standardSetLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    standardSetLabel.setPreferredSize(new java.awt.Dimension(150, 15));
    standardSetLabel.setText("Standard Figurine Set");
    standardSetLabel.setVerticalAlignment(SwingConstants.TOP);
    customSetLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
    customSetLabel.setPreferredSize(new java.awt.Dimension(150, 15));
    customSetLabel.setText("Custom Figurine Set");
    customSetLabel.setVerticalAlignment(SwingConstants.TOP);
    standardSetText.setFont(new java.awt.Font("Tahoma", 0, 12));
    standardSetText.setOpaque(false);
    standardSetText.setEditable(false);
    // The 20-pixel left margin indents each description away from the label or button beside it.
    standardSetText.setMargin(new Insets(0, 20, 0, 0));
    standardSetText.setText(
      "The Standard Figurine Set is used by all drill files that do not have a customized set " +
      "assigned to them.  It is the 3D application's default figurine set.");
    standardSetText.setLineWrap(true);
    standardSetText.setWrapStyleWord(true);
    customSetText.setFont(new java.awt.Font("Tahoma", 0, 12));
    customSetText.setOpaque(false);
    customSetText.setEditable(false);
    customSetText.setMargin(new Insets(0, 20, 0, 0));
    customSetText.setText(
      "Custom Figurine Sets are used with a specific drill file.  Custom Figurine Sets " +
      "override the Standard Figurine Set currently setup in the 3D application.  This is useful " +
      "when performer's uniform colors are unique for one drill.  A drill must be saved as a Drill " +
      "Package (.3dz) or a Production (.prod) in order to add a Custom Figurine Set to it.");
    customSetText.setLineWrap(true);
    customSetText.setWrapStyleWord(true);
    addText.setFont(new java.awt.Font("Tahoma", 0, 11));
    addText.setOpaque(false);
    addText.setEditable(false);
    addText.setMargin(new Insets(0, 20, 0, 0));
    addText.setText(
     "This button adds a Custom Figurine set to the currently opened drill.  The drill must be a " +
     "3D Drill Package or Production.");
    addText.setLineWrap(true);
    addText.setWrapStyleWord(true);
    editCustomText.setFont(new java.awt.Font("Tahoma", 0, 11));
    editCustomText.setOpaque(false);
    editCustomText.setEditable(false);
    editCustomText.setMargin(new Insets(0, 20, 0, 0));
    editCustomText.setText(
      "This button edits the colors of the Custom Figurine set used in the currently " +
      "opened drill.");
    editCustomText.setLineWrap(true);
    editCustomText.setWrapStyleWord(true);
    deleteText.setFont(new java.awt.Font("Tahoma", 0, 11));
    deleteText.setOpaque(false);
    deleteText.setEditable(false);
    deleteText.setMargin(new java.awt.Insets(0, 20, 0, 0));
    deleteText.setText(
      "This button deletes the Custom Figurine Set used in the currently opened drill.  If you " +
      "want to keep a copy of the drill's Custom Figurine Set, export a copy of the set from " +
      "within the figurine editor before deleting it.");
    deleteText.setLineWrap(true);
    deleteText.setWrapStyleWord(true);
    standardPanel.setLayout(standardLayout);
    standardEditPanel.setLayout(standardEditLayout);
    customSetPanel.setLayout(customSetLayout);
    addPanel.setLayout(addLayout);
    editPanel.setLayout(editLayout);
    // The full divider is a 2-pixel-high etched strip, 636 wide. It is centred in a 670x40 panel,
    // leaving 17 pixels on each side and vertical spacing around it.
    dividerLine.setBorder(BorderFactory.createEtchedBorder());
    dividerLine.setPreferredSize(new java.awt.Dimension(636, 2));
    contentLayout.setAlignment(java.awt.FlowLayout.CENTER);
    dividerPanel.setBorder(null);
    dividerPanel.setOpaque(false);
    dividerPanel.setPreferredSize(new java.awt.Dimension(670, 40));
    dividerPanel.setInputVerifier(null);
    dividerPanel.setLayout(dividerLayout);
    figurinesText.setFont(new java.awt.Font("Tahoma", 1, 12));
    figurinesText.setOpaque(false);
    figurinesText.setEditable(false);
    // The 30-pixel bottom margin separates the introductory paragraph from the section divider
    // below it.
    figurinesText.setMargin(new java.awt.Insets(0, 0, 30, 0));
    figurinesText.setText(
      "Figurines are used in perspective views.  Figurines are performer images that have been " +
      "colorized to your specifications using the Figurine Editor.  Figurines are grouped into " +
      "types of sets: 1) Standard Figurine Set, 2) Customized Figurine Set.");
    figurinesText.setLineWrap(true);
    figurinesText.setWrapStyleWord(true);
    standardEditText.setFont(new Font("Tahoma", 0, 11));
    standardEditText.setOpaque(false);
    standardEditText.setEditable(false);
    standardEditText.setMargin(new Insets(0, 20, 0, 0));
    standardEditText.setText("This button edits the Standard Figurine Set used with this 3D application.");
    standardEditText.setLineWrap(true);
    standardEditText.setWrapStyleWord(true);
    addButtonPanel.setLayout(addButtonLayout);
    editCustomPanel.setLayout(editCustomLayout);
    deleteButtonPanel.setLayout(deleteButtonLayout);
    editStandardPanel.setLayout(editStandardLayout);
    // A zero vertical gap keeps each button's flow panel as tall as the button itself, so it lines
    // up with its description.
    editStandardLayout.setVgap(0);
    addButtonLayout.setVgap(0);
    editCustomLayout.setVgap(0);
    deleteButtonLayout.setVgap(0);
    contentPanel.setBorder(paddingBorder);
    contentPanel.setOpaque(false);
    dividerLayout.setAlignment(java.awt.FlowLayout.CENTER);
    sectionDivider.setLayout(sectionDividerLayout);
    sectionDividerLayout.setAlignment(java.awt.FlowLayout.CENTER);
    sectionDividerLine.setBorder(BorderFactory.createEtchedBorder());
    // Unlike the 636-wide divider between the two sections, this line is only 14 wide: a short
    // centred mark in a 670x40 panel.
    sectionDividerLine.setPreferredSize(new java.awt.Dimension(14, 2));
    sectionDivider.setOpaque(false);
    sectionDivider.setPreferredSize(new java.awt.Dimension(670, 40));
    // Orange is only the initial colour. applyColorScheme replaces it with the platform's dark
    // colour.
    bottomPanel.setBackground(Color.orange);
    bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    exitPanel.setOpaque(false);
    standardPanel.setOpaque(false);
    standardEditPanel.setOpaque(false);
    editStandardPanel.setOpaque(false);
    customSetPanel.setOpaque(false);
    addPanel.setOpaque(false);
    addButtonPanel.setOpaque(false);
    editPanel.setOpaque(false);
    editCustomPanel.setOpaque(false);
    deletePanel.setOpaque(false);
    deleteButtonPanel.setOpaque(false);
    outerPanel.setLayout(outerLayout);
    outerLayout.setAlignment(java.awt.FlowLayout.CENTER);
    // contentPanel uses a flow layout, so the order of adds to it fixes the visual order: intro,
    // stub divider, standard label and edit row, full divider, custom label, then add, edit and
    // delete rows. editPanel's children are added later, but that does not move its position.
    this.add(bottomPanel, java.awt.BorderLayout.SOUTH);
    exitPanel.add(exitButton);
    bottomPanel.add(exitPanel, java.awt.BorderLayout.EAST);
    contentPanel.add(figurinesText);
    contentPanel.add(sectionDivider);
    sectionDivider.add(sectionDividerLine);
    contentPanel.add(standardPanel);
    standardPanel.add(standardSetText, java.awt.BorderLayout.CENTER);
    // In each row the fixed-width label or button panel goes WEST and the wrapping text goes
    // CENTER, so text wraps into the space left over.
    standardPanel.add(standardSetLabel, java.awt.BorderLayout.WEST);
    contentPanel.add(standardEditPanel);
    standardEditPanel.add(standardEditText, java.awt.BorderLayout.CENTER);
    standardEditPanel.add(editStandardPanel, java.awt.BorderLayout.WEST);
    editStandardPanel.add(editStandardButton);
    contentPanel.add(dividerPanel);
    dividerPanel.add(dividerLine);
    contentPanel.add(customSetPanel);
    customSetPanel.add(customSetText, java.awt.BorderLayout.CENTER);
    customSetPanel.add(customSetLabel, java.awt.BorderLayout.WEST);
    contentPanel.add(addPanel);
    addPanel.add(addText, java.awt.BorderLayout.CENTER);
    addPanel.add(addButtonPanel, java.awt.BorderLayout.WEST);
    addButtonPanel.add(addCustomButton);
    contentPanel.add(editPanel);
    contentPanel.add(deletePanel);
    deletePanel.add(deleteText, java.awt.BorderLayout.CENTER);
    deletePanel.add(deleteButtonPanel, java.awt.BorderLayout.WEST);
    deleteButtonPanel.add(deleteCustomButton);
    editPanel.add(editCustomText, java.awt.BorderLayout.CENTER);
    editPanel.add(editCustomPanel, java.awt.BorderLayout.WEST);
    editCustomPanel.add(editCustomButton);
    outerPanel.add(innerPanel);
    innerPanel.add(contentPanel);
    // The centred content wrapper fills the middle, and bottomPanel with the Exit button stays
    // along the south edge.
    this.add(outerPanel, java.awt.BorderLayout.CENTER);
  }

  /**
   * Passing "" as the old value and a button name as the new value makes the values always differ,
   * so PropertyChangeSupport delivers the event on every click rather than suppressing a repeat.
   */
  private void onExit(ActionEvent e) {firePropertyChange("UserInput", "", "btnExit");  }

  private void onEditStandard(ActionEvent e){    firePropertyChange("UserInput", "", "btnEditStandard"); }

  private void onAddCustom(ActionEvent e){    firePropertyChange("UserInput", "", "btnAddCustom"); }

  private void onEditCustom(ActionEvent e){    firePropertyChange("UserInput", "", "btnEditCustom"); }

  private void onDeleteCustom(ActionEvent e){    firePropertyChange("UserInput", "", "btnDeleteCustom"); }

  /**
   * Mangages the enabled states of the buttons
   * @param o the document selected
   * @param app the app handle
   */
  public void updateButtons( DrillDocument o, ProgramStarter app ) {
    // The non-short-circuit | evaluates all four checks, including FigurineSet.hasChanges(o), even
    // when an earlier check already decides the result, so o and app must both be non-null. If the
    // standard product flag is missing, restriction 3 is set, the document is read-only, or
    // hasChanges returns false, all three custom-set buttons are disabled.
    if ( !app.getActivation().hasProductFlag( LicenseManager.PRODUCT_STANDARD_MASK)
          | app.getActivation().isRestrictedFlag( LicenseManager.RESTRICTION_3)
          | o.readOnly
          | !FigurineSet.hasChanges( o) ) {
      addCustomButton.setEnabled( false);
      editCustomButton.setEnabled( false);
      deleteCustomButton.setEnabled( false);
      return;
    } //end if read only
    // Otherwise add and edit/delete are mutually exclusive. For example, if hasDefaultFigurineFor
    // returns true, add is disabled and edit and delete are enabled; if it returns false, only add
    // is enabled.
    boolean hasFigurineInProd = FigurineSet.hasDefaultFigurineFor( o);
    addCustomButton.setEnabled( !hasFigurineInProd);
    editCustomButton.setEnabled( hasFigurineInProd);
    deleteCustomButton.setEnabled( hasFigurineInProd);
  } //end updateButtons()

  /**
   *
   * @param p PlatformHelper
   */
  void applyColorScheme( PlatformHelper p) {
    // Overrides the initial orange of the bottom bar.
    bottomPanel.setBackground( p.getDarkColor());
  } //end applyColorScheme()

} //end FigurineSetPanel

//end of py3d.figurine.FigurineSetPanel

/*
 * Builds a fixed 236 by 340 editor for a labeled item: name and label text fields, a compass for
 * placing the label, contour and distance buttons, symbol and color settings, scope check boxes
 * and Previous/Next stepping. Nearly every control reports straight to the ControlPanel as a named
 * command through addString, addPlaceholder, addBoolean or setStatus. Other values stay on the
 * controls and are exposed through public getters such as symbol characters, color and check-box
 * states. Small package-private adapters route key, focus and mouse events back into this panel
 * and share focusedField and the three text fields with it. The controller constructor builds the
 * layout and then uses its count arguments to set the scope check-box texts.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import app.layout.CastMember;
import py3d.ui.ColorSwatch;
import py3d.ui2.ActionButton;
import py3d.ui2.CompassPanel2;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.InfoLabel;
import py3d.ui2.NavigationField;
import py3d.ui2.ToolButton;

public class LabelEditPanel extends JPanel
{


 private ActionButton acceptButton;
 /* package */ControlPanel controller;
 /* package */ NavigationField focusedField = null;
 private ToolButton nextButton = new ToolButton();
 private ToolButton previousButton = new ToolButton();
 private JPanel fieldsPanel = new JPanel();
 /* package */ final NavigationField nameField = new NavigationField();
 private InfoLabel nameLabel = new InfoLabel();
 /* package */ final NavigationField labelField = new NavigationField();
 private InfoLabel labelCaption = new InfoLabel();
 private JPanel optionsPanel = new JPanel();
 private InfoLabel symbolLabel = new InfoLabel();
 /* package */ final NavigationField symbolField = new NavigationField();
 private InfoLabel colorLabel = new InfoLabel();
 private ColorSwatch colorButton = new ColorSwatch();
 private InfoLabel allCountsNote = new InfoLabel();
 private FixedCheckBox allCountsCheck = new FixedCheckBox();
 private FixedCheckBox applyScopeCheck = new FixedCheckBox();
 private ToolButton repeatSymbolsButton = new ToolButton();
 private JPanel shapePanel = new JPanel();
 private ToolButton furtherButton = new ToolButton();
 private ToolButton closerButton = new ToolButton();
 /**
  * getDistance returns this compass's angle, which buildUi sets to 0.0.
  */
 private CompassPanel2 compassView;
 private InfoLabel distanceLabel = new InfoLabel();
 private FixedCheckBox contourACheck = new FixedCheckBox();
 private FixedCheckBox contourBCheck = new FixedCheckBox();
 /**
  * This control is not in contourGroup, so clicking it never clears a contour choice, and choosing
  * a contour never clears it.
  */
 private FixedButton alternateCheck = new FixedButton();
 private InfoLabel labelTitle = new InfoLabel();
 private final JColorChooser colorChooser = new JColorChooser();
 private ToolButton incButton = new ToolButton();
 private ToolButton decButton = new ToolButton();
 private InfoLabel toEndLabel = new InfoLabel();
 private ToolButton repeatColorButton = new ToolButton();
 /**
  * Cursor into the symbol text for firstSymbol and nextSymbol. It persists between calls so that
  * the symbols cycle.
  */
 private int charIndex = 0;
 private FixedCheckBox rangeCheck = new FixedCheckBox();
 private FixedCheckBox countCheck = new FixedCheckBox();
 private ToolButton repeatButton = new ToolButton();
 private FixedButton showSymbolsCheck = new FixedButton();
 private JPanel labelRow = new JPanel();
 private JPanel nameRow = new JPanel();
 private AlignedFlowLayout fieldsLayout = new AlignedFlowLayout();
 private JPanel leftPanel = new JPanel();
 private JPanel countPanel = new JPanel();
 private JPanel positionButtonsPanel = new JPanel();
 private JPanel contourOptionsPanel = new JPanel();
 private JPanel positionPanel = new JPanel();
 private AlignedFlowLayout positionButtonsLayout = new AlignedFlowLayout();
 private AlignedFlowLayout shapeLayout = new AlignedFlowLayout();
 private BorderLayout leftLayout = new BorderLayout();
 private AlignedFlowLayout countLayout = new AlignedFlowLayout();
 private AlignedFlowLayout contourLayout = new AlignedFlowLayout();
 private AlignedFlowLayout positionLayout = new AlignedFlowLayout();
 private JPanel symbolRow = new JPanel();
 private JPanel colorRow = new JPanel();
 private AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
 private ColumnLayout colorRowLayout = new ColumnLayout();
 private JPanel southPanel = new JPanel();
 private BorderLayout southLayout = new BorderLayout();
 private JPanel stepButtonsPanel = new JPanel();
 private ColumnLayout stepLayout = new ColumnLayout();
 /**
  * contourGroup keeps Contour A and Contour B exclusive. scopeGroup does the same for the range,
  * count and all-counts-symbol boxes, and applyGroup pairs the all-counts box with the
  * count-or-range box.
  */
 private ButtonGroup contourGroup = new ButtonGroup();
 private ButtonGroup scopeGroup = new ButtonGroup();
 private ButtonGroup applyGroup = new ButtonGroup();
 private JPanel incDecPanel = new JPanel();
 private ColumnLayout incDecLayout = new ColumnLayout();
 private InfoLabel labelPositionTitle = new InfoLabel();
 private InfoLabel positionTitle = new InfoLabel();
 private Border indentBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
 private JPanel spacerPanel = new JPanel();
 private JPanel centerPanel = new JPanel();
 private AlignedFlowLayout centerLayout = new AlignedFlowLayout();
 private BorderLayout mainLayout = new BorderLayout();
 private Border leftBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);
 private ColumnLayout nameRowLayout = new ColumnLayout();
 private ColumnLayout labelRowLayout = new ColumnLayout();
 private BorderLayout symbolRowLayout = new BorderLayout();
 private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
 /**
  * Third member of scopeGroup. It is created here, but only buildUi adds it to countPanel.
  */
 private FixedCheckBox allCountsSymbolCheck = new FixedCheckBox();

 
 
 
 /**
  * Leaves controller and compassView unset and prints any exception raised while building.
  */
 public LabelEditPanel() 
 {
  try 
  {
   acceptButton = new ActionButton();
   this.buildUi();
  }
  catch (Exception exception) 
  {
   exception.printStackTrace();
  }
 }
 
 /**
  * last and first give the count range being edited. When they are equal, a single count is meant.
  */
 public LabelEditPanel(ControlPanel controller, int last, int first) 
 {
  try 
  {
   this.controller = controller;
   acceptButton = new ActionButton(this.controller);
   // buildUi attaches mouse listeners to compassView and sizes it, so the canvas must exist
   // before buildUi runs.
   compassView = new CompassPanel2(this.controller.getHost());
   buildUi();
   // For first 3 and last 7 this reads range 3-7, while rangeCheck below reads range 4-7 and
   // countCheck reads count 7. With first and last both 5, it reads count 5.
   if (last == first) applyScopeCheck.setText("These changes apply to count " + last + ".");
   else applyScopeCheck.setText("These changes apply to range " + first + "-" + last + ".");
   rangeCheck.setText("These changes apply to range " + (first + 1) + "-" + last + ".");
   countCheck.setText("These changes apply to count " + last + ".");
   // The range choice is shown only when last and first differ.
   rangeCheck.setVisible(last != first);
   // This replaces the true value set in buildUi with the stored AllTools/ShowSymbols setting,
   // passing false as the fallback.
   showSymbolsCheck.setSelected(this.controller.getHost().getAuthorization().getControlPanelBoolean("AllTools", "ShowSymbols", false));
   // Shown after buildUi has placed this box in countPanel next to the count and range boxes.
   allCountsSymbolCheck.setVisible(true);
  }
  catch (Exception exception) 
  {
   exception.printStackTrace();
  }
 }
 
 /**
  * Configures every control, attaches listeners and then assembles the nested panels. Each
  * listener reads controller and field text when it fires, so the text present at click time is
  * what gets sent.
  */
 private void buildUi() throws Exception
 {
  // This value is added to every fixed button width. At 0, the widths stay at the 20, 50 and 80
  // pixels written below.
  final int offset = 0;
  this.setSize(new Dimension(236, 340));
  this.setLayout(mainLayout);
  // Writes the current show-symbols state to the same AllTools/ShowSymbols setting that the
  // controller constructor reads, so the next panel built starts with it.
  acceptButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.getHost().getAuthorization().setControlPanelBoolean("AllTools", "ShowSymbols", showSymbolsCheck.isSelected()); }
  });
  labelCaption.setText("Label ");
  labelCaption.setFixedWidth(35);
  labelCaption.setHorizontalAlignment(4);
  labelField.setFieldWidth(100);
  // The label field's focus and key adapters record the field in focusedField and call commitLabel
  // on each key release.
  labelField.addFocusListener(new LabelFocusAdapter(this));
  labelField.addKeyListener(new LabelKeyAdapter(this));
  incButton.setText("+");
  incButton.setFixedWidth(20 + offset);
  // The + and - buttons send the current, untrimmed label text with AddToEnd or DecToEnd.
  // commitLabel enables both buttons after a key release in the label field.
  incButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.addString("AddToEnd", labelField.getText()); }
  });
  decButton.setText("-");
  decButton.setFixedWidth(20 + offset);
  decButton.addActionListener(new ActionListener()
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.addString("DecToEnd", labelField.getText()); }
  });
  toEndLabel.setText(" to end");
  toEndLabel.setHorizontalAlignment(2);
  nameLabel.setText("Name ");
  nameLabel.setFixedWidth(35);
  nameLabel.setHorizontalAlignment(4);
  nameField.addKeyListener(new NameKeyAdapter(this));
  repeatButton.setText("Repeat");
  repeatButton.setFixedWidth(50 + offset);
  // Sends the name text as Repeat Name, reading it at click time.
  repeatButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.addString("Repeat Name", nameField.getText()); }
  });
  allCountsNote.setText("These changes apply to all counts.");
  labelTitle.setText("Label");
  positionTitle.setText("Position");
  // Clicks and drags both go to onContourClick, so dragging keeps moving the compass selection and
  // sends a Compass command for every drag event.
  compassView.addMouseListener(new ContourMouseAdapter(this));
  compassView.addMouseMotionListener(new ContourMouseMotionAdapter(this));
  contourACheck.setOpaque(false);
  contourACheck.setText("Contour A");
  // Choosing either contour hides the compass needle, and contourGroup keeps A and B exclusive.
  contourACheck.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { onContourA(actionevent); }
  });
  contourBCheck.setOpaque(false);
  contourBCheck.setText("Contour B");
  contourBCheck.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { onContourB(actionevent); }
  });
  alternateCheck.setOpaque(false);
  alternateCheck.setText("Alternate");
  // Sends Alternate on every click, whatever its selected state. isAlternate reports that state
  // separately.
  alternateCheck.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   {controller.addString("Label Position", "Alternate"); }
  });
  labelPositionTitle.setText("Label");
  distanceLabel.setText("Distance");
  furtherButton.setText("Further");
  // The command value sent is Farther, which is independent of the Further caption.
  furtherButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.addString("Label Position", "Farther"); }
  });
  closerButton.setText("Closer");
  closerButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.addString("Label Position", "Closer"); }
  });
  allCountsCheck.setOpaque(false);
  // The options panel starts on ALL COUNTS, and applyGroup makes the scope box the only
  // alternative.
  allCountsCheck.setSelected(true);
  allCountsCheck.setText("These changes apply to ALL COUNTS.");
  applyScopeCheck.setOpaque(false);
  applyScopeCheck.setText("These changes apply to ...");
  symbolLabel.setText("Symbol ");
  symbolLabel.setFixedWidth(45);
  symbolLabel.setHorizontalAlignment(4);
  symbolField.setOpaque(false);
  symbolField.setFieldWidth(100);
  // The symbol field's adapters record it in focusedField, set the RepeatSymbols status on each
  // key press and send Symbol Changed on each non-arrow key release.
  symbolField.addFocusListener(new SymbolFocusAdapter(this));
  symbolField.addKeyListener(new SymbolKeyAdapter(this));
  repeatSymbolsButton.setText("Repeat Symbols");
  repeatSymbolsButton.setFixedWidth(80 + offset);
  repeatSymbolsButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.setStatus("RepeatSymbols"); controller.addString("Repeat Symbol", symbolField.getText()); }
  });
  colorLabel.setText("Color ");
  colorLabel.setFixedWidth(45);
  colorLabel.setHorizontalAlignment(4);
  // Giving the same preferred, maximum and minimum size pins the swatch at 30 by 18 pixels.
  colorButton.setPreferredSize(new Dimension(30, 18));
  colorButton.setMaximumSize(new Dimension(30, 18));
  colorButton.setMinimumSize(new Dimension(30, 18));
  // Because the swatch is not focusable, clicking it does not take keyboard focus from the text
  // field being edited.
  colorButton.setFocusable(false);
  colorButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { pickColor(actionevent); }
  });
  repeatColorButton.setText("Repeat Color");
  repeatColorButton.setFixedWidth(80 + offset);
  repeatColorButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.addString("Repeat Color", symbolField.getText()); }
  });
  rangeCheck.setOpaque(false);
  rangeCheck.setText("These changes apply to range... ");
  countCheck.setOpaque(false);
  // Count is the default scope choice within scopeGroup.
  countCheck.setSelected(true);
  countCheck.setText("These changes apply to count... ");
  showSymbolsCheck.setOpaque(false);
  showSymbolsCheck.setHorizontalAlignment(2);
  // The controller constructor overwrites this default with the stored setting.
  showSymbolsCheck.setSelected(true);
  showSymbolsCheck.setText("Show only symbols.");
  showSymbolsCheck.addActionListener(new ActionListener()
  {
   // Each toggle notifies the controller immediately. Persisting waits for the accept button.
   public void actionPerformed(ActionEvent actionevent)
   { controller.addBoolean("ShowSymbols", showSymbolsCheck.isSelected()); }
  });
  nextButton.setText("Next");
  nextButton.setFixedWidth(50 + offset);
  nextButton.addActionListener(new ActionListener() 
  {
   // Previous and Next send bare commands. clickPrevious and clickNext fire these same listeners
   // from code.
   public void actionPerformed(ActionEvent actionevent)
   { controller.addPlaceholder("Next");}
  });
  previousButton.setText("Previous");
  previousButton.setFixedWidth(50 + offset);
  previousButton.addActionListener(new ActionListener() 
  {
   public void actionPerformed(ActionEvent actionevent)
   { controller.addPlaceholder("Previous"); }
  });
  shapePanel.setBorder(BorderFactory.createEtchedBorder());
  shapePanel.setOpaque(false);
  shapePanel.setLayout(shapeLayout);
  optionsPanel.setLayout(optionsLayout);
  optionsPanel.setBorder(BorderFactory.createEtchedBorder());
  optionsPanel.setOpaque(false);
  fieldsPanel.setLayout(fieldsLayout);
  fieldsPanel.setBorder(BorderFactory.createEtchedBorder());
  fieldsPanel.setOpaque(false);
  fieldsLayout.setHgap(0);
  fieldsLayout.setVgap(0);
  labelRow.setLayout(labelRowLayout);
  nameRow.setLayout(nameRowLayout);
  positionButtonsPanel.setLayout(positionButtonsLayout);
  leftPanel.setLayout(leftLayout);
  shapeLayout.setHgap(0);
  shapeLayout.setVgap(0);
  countPanel.setLayout(countLayout);
  countLayout.setHgap(0);
  countLayout.setVgap(0);
  positionButtonsLayout.setHgap(0);
  positionButtonsLayout.setVgap(0);
  contourOptionsPanel.setLayout(contourLayout);
  contourLayout.setHgap(0);
  contourLayout.setVgap(0);
  positionPanel.setLayout(positionLayout);
  positionLayout.setHgap(0);
  positionLayout.setVgap(0);
  optionsLayout.setHgap(0);
  optionsLayout.setVgap(0);
  symbolRow.setLayout(symbolRowLayout);
  colorRow.setLayout(colorRowLayout);
  southPanel.setLayout(southLayout);
  stepButtonsPanel.setLayout(stepLayout);
  incDecPanel.setLayout(incDecLayout);
  // The compass is a 38-pixel square and is transparent, so the panel behind it shows through.
  compassView.setOpaque(false);
  compassView.setPreferredSize(new Dimension(38, 38));
  leftPanel.setBorder(leftBorder);
  leftPanel.setOpaque(false);
  contourOptionsPanel.setBorder(indentBorder);
  contourOptionsPanel.setOpaque(false);
  spacerPanel.setOpaque(false);
  spacerPanel.setPreferredSize(new Dimension(40, 10));
  centerPanel.setLayout(centerLayout);
  centerLayout.setHgap(0);
  centerLayout.setVgap(0);
  nameField.addFocusListener(new NameFocusAdapter(this));
  setBorder(panelBorder);
  setOpaque(false);
  centerPanel.setOpaque(false);
  southPanel.setOpaque(false);
  symbolRow.setOpaque(false);
  colorRow.setOpaque(false);
  countPanel.setOpaque(false);
  positionPanel.setOpaque(false);
  positionButtonsPanel.setOpaque(false);
  nameRow.setOpaque(false);
  incDecPanel.setOpaque(false);
  labelRow.setOpaque(false);
  // The options panel holds the symbol row and the color row, followed by the two apply-scope
  // boxes.
  optionsPanel.add(symbolRow);
  optionsPanel.add(colorRow);
  colorRow.add(colorLabel);
  colorRow.add(colorButton);
  colorRow.add(spacerPanel);
  colorRow.add(repeatColorButton);
  optionsPanel.add(allCountsCheck);
  optionsPanel.add(applyScopeCheck);
  positionPanel.add(labelTitle);
  positionPanel.add(positionTitle);
  positionPanel.add(compassView);
  // leftPanel holds the compass and its titles on the west, the contour choices in the center and
  // the distance buttons on the east.
  leftPanel.add(positionButtonsPanel, "East");
  contourOptionsPanel.add(contourACheck);
  contourOptionsPanel.add(contourBCheck);
  contourOptionsPanel.add(alternateCheck);
  leftPanel.add(positionPanel, "West");
  positionButtonsPanel.add(labelPositionTitle);
  positionButtonsPanel.add(distanceLabel);
  positionButtonsPanel.add(closerButton);
  positionButtonsPanel.add(furtherButton);
  countPanel.add(countCheck);
  countPanel.add(rangeCheck);
  // fieldsPanel ends up holding the label row, then the name row, then the all-counts note,
  // because nameRow and the note are added later.
  fieldsPanel.add(labelRow);
  shapePanel.add(leftPanel);
  shapePanel.add(countPanel);
  leftPanel.add(contourOptionsPanel, "Center");
  stepButtonsPanel.add(previousButton);
  stepButtonsPanel.add(nextButton);
  // The south strip has the show-symbols toggle on top, the accept button on the left and
  // Previous/Next on the right.
  southPanel.add(stepButtonsPanel, "East");
  southPanel.add(acceptButton, "West");
  southPanel.add(showSymbolsCheck, "North");
  // The compass starts at angle 0 with its needle hidden until a click or drag on it.
  compassView.setAngle(0.0);
  compassView.setNeedleVisible(false);
  contourGroup.add(contourBCheck);
  contourGroup.add(contourACheck);
  scopeGroup.add(rangeCheck);
  scopeGroup.add(countCheck);
  scopeGroup.add(allCountsSymbolCheck);
  allCountsSymbolCheck.setOpaque(false);
  countPanel.add(allCountsSymbolCheck);
  allCountsSymbolCheck.setText("These changes apply to ALL COUNTS.");
  applyGroup.add(allCountsCheck);
  applyGroup.add(applyScopeCheck);
  incDecPanel.add(incButton);
  incDecPanel.add(decButton);
  incDecPanel.add(toEndLabel);
  fieldsPanel.add(nameRow);
  fieldsPanel.add(allCountsNote);
  // centerPanel lays out the three bordered groups in the order fields, shape, options.
  centerPanel.add(fieldsPanel);
  centerPanel.add(shapePanel);
  centerPanel.add(optionsPanel);
  add(centerPanel, "Center");
  add(southPanel, "South");
  nameRow.add(nameLabel, null);
  nameRow.add(nameField, null);
  nameRow.add(repeatButton, null);
  labelRow.add(labelCaption, null);
  labelRow.add(labelField, null);
  labelRow.add(incDecPanel, null);
  // BorderLayout lets the symbol field stretch across the space between its caption and the Repeat
  // Symbols button.
  symbolRow.add(symbolLabel, "West");
  symbolRow.add(repeatSymbolsButton, "East");
  symbolRow.add(symbolField, "Center");
 }

 /**
  * Returns true only for the four arrow keys, key codes 37 to 40 (KeyEvent.VK_LEFT, VK_UP,
  * VK_RIGHT and VK_DOWN). The key handlers use it so that caret movement sends no change command.
  */
 final boolean isNavigationKey(KeyEvent keyevent)
 {
  if(keyevent.getKeyCode() == 40) return true;
  if(keyevent.getKeyCode() == 38) return true;
  if(keyevent.getKeyCode() == 37) return true;
  if(keyevent.getKeyCode() == 39) return true;
  return false;
 }
 
 /**
  * Called on every key release in the label field. For any non-arrow key it records the label
  * field as focused and sends the trimmed text, so a field holding "  Oak " sends "Oak".
  */
 void commitLabel(KeyEvent keyevent)
 {
  if(!isNavigationKey(keyevent))
  {
   focusedField = labelField;
   controller.addString("Label Changed", labelField.getText().trim());
  }
  // This block also runs for arrow keys, so any key release enables the + and - buttons. If
  // enabling throws, both buttons are disabled instead.
  try
  {
   incButton.setEnabled(true);
   decButton.setEnabled(true);
  }
  catch(Exception exception)
  {
   incButton.setEnabled(false);
   decButton.setEnabled(false);
  }
 }
 
 /**
  * Hides the needle and sends ContourA. By the time this listener runs, the radio group has
  * already selected A.
  */
 private void onContourA(ActionEvent actionevent)
 {
  compassView.setNeedleVisible(false);
  controller.addString("Label Position", "ContourA");
 }

 private void onContourB(ActionEvent actionevent)
 {
  compassView.setNeedleVisible(false);
  controller.addString("Label Position", "ContourB");
 }
 
 /**
  * Shared by click and drag. It moves the compass selection to the pointer and shows the needle.
  * It clears both contour boxes so neither reads as selected, then sends Compass.
  */
 void onContourClick(MouseEvent mouseevent)
 {
  compassView.selectAt(mouseevent.getPoint());
  compassView.setNeedleVisible(true);
  contourGroup.clearSelection();
  controller.addString("Label Position", "Compass");
 }

 /**
  * Asks Swing to move keyboard focus to the label field. If focus is granted, the label focus
  * adapter records the field in focusedField.
  */
 public void focusLabel() { labelField.requestFocus(); }
 /**
  * Clears both fields first, so a null cast member leaves them empty instead of showing the
  * previous item's text.
  */
 public void setLabelData(CastMember labeledCastMember) { labelField.setText(""); nameField.setText(""); if(labeledCastMember != null) { labelField.setText(labeledCastMember.getLabel()); nameField.setText(labeledCastMember.getName()); } }
 /**
  * The symbol field then holds exactly one character, which firstSymbol returns.
  */
 public void setSymbol(char c, Color color) { symbolField.setText((new Character(c)).toString()); colorButton.setColor(color); }
 public double getDistance() { return compassView.getAngle(); }
 public Color getSymbolColor() { return colorButton.getColor(); }
 /**
  * Any index past the end gives 'X', so an empty symbol field yields 'X' at index 0. i must not be
  * negative, because charAt would then throw.
  */
 public char symbolCharAt(int i) { String s = symbolField.getText(); if(i >= s.length()) return 'X'; return s.charAt(i); }
 /**
  * Resets the cycle to the first character before reading it.
  */
 public char firstSymbol() { charIndex = 0; return symbolCharAt(charIndex); }
 /**
  * Advances the cursor and wraps. With the text "ab", the calls firstSymbol, nextSymbol,
  * nextSymbol return a, b, a. With an empty field the index wraps to 0 and 'X' comes back.
  */
 public char nextSymbol() { 
  charIndex++; 
  // Checking the length after the increment also resets the index when the text has become
  // shorter. For example, if the index is 3 from "abcd" and the field now holds "ab", 4 is at
  // least 2, so the index resets to 0.
  if(charIndex >= symbolField.getText().length()) 
   charIndex = 0; 
  return symbolCharAt(charIndex); 
 }
 /**
  * These getters read control state directly and send nothing to the controller.
  */
 public boolean isAllCounts() { return allCountsCheck.isSelected(); }
 public boolean isRangeSelected() { return rangeCheck.isSelected(); }
 public boolean isAllCountsSymbol() { return allCountsSymbolCheck.isSelected(); }
 public boolean isAlternate() { return alternateCheck.isSelected(); } 
 public boolean isShowSymbols() { return showSymbolsCheck.isSelected(); }
 public boolean isContourA() { return contourACheck.isSelected(); }
 public boolean isContourB() { return contourBCheck.isSelected(); } 

 
 /**
  * JColorChooser.showDialog is modal and returns null on cancel, which leaves the swatch untouched
  * and the controller unnotified.
  */
 void pickColor(ActionEvent actionevent)
 {
  Color color = JColorChooser.showDialog(controller.getFrame(), "Select Symbol Color", colorButton.getColor());
  if(color == null) return;
  else
  {
   colorButton.setColor(color);
   // The notice carries no color. The new value stays on the swatch, where getSymbolColor reads
   // it.
   controller.addPlaceholder("Color Changed");
  }
 }
 
 /**
  * doClick runs the button's listeners as a real click would, so these send Previous and Next
  * through the same path.
  */
 public void clickPrevious() { previousButton.doClick(); }
 public void clickNext() { nextButton.doClick(); }

 /**
  * Returns focus to whichever of the label, name or symbol fields last gained focus or last had a
  * non-arrow key release, and selects its text from 0 to 80. It does nothing until one of them has
  * been used.
  */
 public void focusSymbol() 
 {
  if(focusedField != null)
  {
   focusedField.requestFocus();
   focusedField.setSelectionStart(0);
   focusedField.setSelectionEnd(80);
  }
 } 
}

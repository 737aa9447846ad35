/*
 * Edits named route definitions kept in the "Routes" section of an IniFile, where each value is a
 * slope angle and route text joined by the first slash, for example "45.0/FM8/LF4/". The
 * controller constructor fills the slope list, loads the settings file, converts old entries,
 * lists the route names and shows the first one. Route text is split into slash- or
 * comma-separated steps, and each step becomes one line in the description area. Edits enable
 * Save, Save writes the entry into the settings object, and saveIfNeeded writes the file to disk.
 * Stride, Revert, route and slope changes are also reported to the controller through
 * addPlaceholder.
 */
package py3d.ui.panels;

import app.license.IniFile;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class RoutePanel extends JPanel {
  /**
   * Set only by the one-argument constructor. The no-argument constructor leaves it null.
   */
  ControlPanel controller;
  /**
   * The one-argument constructor replaces this empty instance with the traditionalTool.txt library
   * file.
   */
  private IniFile settings = new IniFile();
  /**
   * Holds the route keys read once at construction. New, Copy and Delete change only the combo
   * box, not this array.
   */
  private String[] routeNames;

  private ActionButton acceptButton;
  private final ToolButton revertButton = new ToolButton();
  private final ToolButton newButton = new ToolButton();
  private final ToolButton copyButton = new ToolButton();
  private final ToolButton deleteButton = new ToolButton();
  private final NumberField strideField = new NumberField();
  private final JTextField routeField = new JTextField();
  private final InfoLabel strideLabel = new InfoLabel();
  private final InfoLabel maxStrideLabel = new InfoLabel();
  private final InfoLabel pathNameLabel = new InfoLabel();
  private final InfoLabel routeLabel = new InfoLabel();
  private final InfoLabel descriptionLabel = new InfoLabel();
  private final JScrollPane descriptionScroll = new JScrollPane();
  private final JComboBox routeCombo = new JComboBox();
  private final WrappedTextArea descriptionArea = new WrappedTextArea();
  private final JComboBox slopeCombo = new JComboBox();
  private final InfoLabel slopeLabel = new InfoLabel();
  private final ToolButton saveButton = new ToolButton();
  private final JPanel inputPanel = new JPanel();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel mainPanel = new JPanel();
  private final JPanel descriptionPanel = new JPanel();
  private final JPanel routePanel = new JPanel();
  private final JPanel routeSelectPanel = new JPanel();
  private final BorderLayout mainLayout = new BorderLayout();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final AlignedFlowLayout flowLayout = new AlignedFlowLayout();
  private final BorderLayout inputLayout = new BorderLayout();
  private final JPanel leftPanel = new JPanel();
  private final JPanel rightPanel = new JPanel();
  private final ColumnLayout routeSelectLayout = new ColumnLayout();
  private final ColumnLayout leftLayout = new ColumnLayout();
  private final ColumnLayout rightLayout = new ColumnLayout();
  private final ColumnLayout routeLayout = new ColumnLayout();
  private final BorderLayout descriptionLayout = new BorderLayout();
  private final AntialiasedButton cycleSlopeButton = new AntialiasedButton();
  private final Border padding = BorderFactory.createEmptyBorder(3,3,3,3);

  /**
   * Builds the layout only. The slope list and route list stay empty, and exceptions are printed
   * rather than thrown.
   */
  public RoutePanel() {
    try {
      acceptButton = new ActionButton();
      buildUi();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public RoutePanel(ControlPanel controller) {
    try {
      this.controller = controller;
      acceptButton = new ActionButton(this.controller);
      buildUi();
      // The order of these labels fixes the indices 0 to 6 that findSlopeIndex and cycleSlope rely
      // on.
      slopeCombo.addItem("No Slope");
      slopeCombo.addItem("22.5 degree");
      slopeCombo.addItem("45 degree");
      slopeCombo.addItem("67.5 degree");
      slopeCombo.addItem("-67.5 degree");
      slopeCombo.addItem("-45 degree");
      slopeCombo.addItem("-22.5 degree");
      // Must be loaded before route names are added. Adding the first item to an empty combo
      // selects it, which fires onRouteSelected, and that reads from settings.
      settings = new IniFile(controller.getHost().getSettings().getLibFile("traditionalTool.txt"));
      // Runs before the keys are read, so every value is in slope/route form when it is parsed.
      upgradeRouteFormat();
      routeNames = settings.getKeys("Routes");
      if (routeNames != null) {
        for (int i = 0; i < routeNames.length; i++) {
          routeCombo.addItem(routeNames[i]);
        }
      }
      loadSelectedRoute();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // Runs after loading, even if loading threw. Selection events during loading can enable Save,
    // so this makes the panel start with nothing to save.
    saveButton.setEnabled(false);
  }

  /**
   * Matches the first two characters of the float text against the label prefixes. For example,
   * 22.5 gives "22", which is index 1, and -45.0 gives "-4", which is index 5. A value such as 5.0
   * gives "5.", matches nothing and returns -1; setSelectedIndex(-1) then clears the selection.
   */
  private int findSlopeIndex(float slope) {
    if (slope == 0) {
      return 0;
    }

    for (int i = 0; i < slopeCombo.getItemCount(); i++) {
      String slopeNumber = Float.toString(slope).substring(0, 2);
      if (((String)slopeCombo.getItemAt(i)).startsWith(slopeNumber)) {
        return i;
      }
    }
    return -1;
  }

  // Version 1 stored a direction (1, -1 or 0) before the route; convert it to a slope angle.
  private void upgradeRouteFormat() {
    // A missing Version key counts as version 1. The version is raised before the loop and saved
    // together with the converted values.
    if (settings.getInt("General", "Version", 1) == 1) {
      settings.setInt("General", "Version", 2);

      String[] aroutes = settings.getKeys("Routes");
      for (int i = 0; i < aroutes.length; i++) {
        String key = aroutes[i];
        String value = settings.getString("Routes", key, "");

        int iAt = parseDirection(value);
        String sDescription = parseDescription(value);

        // For example, "1/FM8" has direction 1, which becomes slope 45 and is rewritten as
        // "45.0/FM8". A value with no slash becomes "0.0/?".
        float slope = directionToSlope(iAt);

        settings.setString("Routes", key, encodeRoute(slope, sDescription));
      }
      settings.save();
    }
  }

  void buildUi() throws Exception {
    descriptionArea.setBorder(null);
    this.setLayout(mainLayout);
    this.setFont(new Font("Dialog", 0, 8));
    this.setBorder(padding);
    this.setOpaque(false);

    // On Mac the panel is larger and every bottom and route button gets 30 extra pixels of width.
    int extraSpace = 0;
    if (UiUtils.isMac()) {
      this.setSize(new Dimension(456, 186));
      extraSpace = 30;
    } else {
      this.setSize(new Dimension(386, 166));
    }
    strideLabel.setText("Stride ");
    strideLabel.setFixedWidth(65);
    strideLabel.setHorizontalAlignment(SwingConstants.RIGHT);

    maxStrideLabel.setText(" to 5");

    pathNameLabel.setText("Path Name ");
    pathNameLabel.setFixedWidth(65);
    pathNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    routeLabel.setText("Route ");
    routeLabel.setFixedWidth(65);
    routeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    descriptionLabel.setText("Description ");
    descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
    descriptionLabel.setFixedWidth(65);
    descriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    slopeLabel.setText("Action Line Slope ");
    // The default of 8 matches the value getSetting falls back to when the field cannot be parsed.
    strideField.setIntValue(8);
    strideField.setWidth(25);
    // The stride is not part of a stored route, so typing here only notifies the controller and
    // does not enable Save.
    strideField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        controller.addPlaceholder("Stride");
      }
    });
    revertButton.setText("Revert");
    revertButton.setFixedWidth(70 + extraSpace);
    revertButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        controller.addPlaceholder("Revert");
      }
    });
    newButton.setText("New");
    newButton.setFixedWidth(40 + extraSpace);
    newButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onNewRoute(e);
      }
    });
    copyButton.setText("Copy");
    copyButton.setFixedWidth(40 + extraSpace);
    copyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCopyRoute(e);
      }
    });
    deleteButton.setText("Delete");
    deleteButton.setFixedWidth(40 + extraSpace);
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDeleteRoute(e);
      }
    });
    saveButton.setText("Save");
    saveButton.setFixedWidth(40 + extraSpace);
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onSaveRoute(e);
      }
    });
    routeField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent e) {
        onRouteKeyReleased(e);
      }
    });
    // Item listeners get both a deselect and a select event per change. onRouteSelected reads the
    // current selection each time, not the event's item.
    routeCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        onRouteSelected(e);
      }
    });
    slopeCombo.setFont(new Font("Dialog", 0, 10));
    slopeCombo.setPreferredSize(new Dimension(125, 18));
    // A mouse press enables Save even if the user then keeps the same slope.
    slopeCombo.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        onSlopeMousePressed(e);
      }
    });
    slopeCombo.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        onSlopeChanged(e);
      }
    });
    descriptionArea.setBackground(Color.lightGray);
    descriptionArea.setFont(new Font("Dialog", 0, 9));
    descriptionArea.setMargin(new Insets(2, 2, 2, 2));
    bottomPanel.setLayout(bottomLayout);
    mainPanel.setLayout(flowLayout);
    inputPanel.setLayout(inputLayout);
    routeSelectPanel.setLayout(routeSelectLayout);
    leftPanel.setLayout(leftLayout);
    rightPanel.setLayout(rightLayout);
    routePanel.setLayout(routeLayout);
    descriptionPanel.setLayout(descriptionLayout);
    descriptionPanel.setOpaque(false);
    descriptionPanel.setPreferredSize(new Dimension(376, 75));
    flowLayout.setHgap(0);
    flowLayout.setVgap(0);
    cycleSlopeButton.setFont(new Font("Tahoma", 0, 8));
    cycleSlopeButton.setPreferredSize(new Dimension(16, 16));
    cycleSlopeButton.setText("*");
    // Cycling advances the slope list by one and wraps from the last entry back to "No Slope".
    cycleSlopeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cycleSlope(e);
      }
    });
    mainPanel.setOpaque(false);
    routePanel.setOpaque(false);
    routeSelectPanel.setOpaque(false);
    leftPanel.setOpaque(false);
    rightPanel.setOpaque(false);
    inputPanel.setOpaque(false);
    bottomPanel.setOpaque(false);
    // Input row: stride controls on the west, slope controls on the east. mainPanel then stacks
    // this row, the route-name row, the route row and the description.
    inputPanel.add(rightPanel, BorderLayout.EAST);
    inputPanel.add(leftPanel, BorderLayout.WEST); 
    leftPanel.add(strideLabel);
    leftPanel.add(strideField);
    leftPanel.add(maxStrideLabel);
    rightPanel.add(slopeLabel); 
    rightPanel.add(slopeCombo); 
    rightPanel.add(cycleSlopeButton);
    routeSelectPanel.add(pathNameLabel); 
    routeSelectPanel.add(routeCombo); 
    routeSelectPanel.add(newButton); 
    routeSelectPanel.add(saveButton);
    routeSelectPanel.add(copyButton);
    routeSelectPanel.add(deleteButton);
    routePanel.add(routeLabel);
    routePanel.add(routeField);
    descriptionPanel.add(descriptionScroll, BorderLayout.CENTER);
    descriptionPanel.add(descriptionLabel, BorderLayout.WEST);    
    mainPanel.add(inputPanel); 
    mainPanel.add(routeSelectPanel);
    mainPanel.add(routePanel);
    mainPanel.add(descriptionPanel);
    bottomPanel.add(revertButton, BorderLayout.EAST);
    // The accept button is given the controller in the one-argument constructor, so its action is
    // handled there, not in this panel.
    bottomPanel.add(acceptButton, BorderLayout.WEST);
    // The text area goes into the scroll pane's viewport so long descriptions scroll.
    descriptionScroll.getViewport().add(descriptionArea, null);
    this.add(mainPanel, BorderLayout.CENTER);
    this.add(bottomPanel, BorderLayout.SOUTH);
  }

  /**
   * Maps the slope label to a signed code: ±1 for 45, ±2 for 22.5, ±3 for 67.5, and 0 for no slope
   * or an unknown label. The "stride" name returns the parsed field value, and any other name
   * returns 0.
   */
  public int getSetting(String name) {
    if (name.compareToIgnoreCase("slope") == 0) {
      String slope = (String)slopeCombo.getSelectedItem();
      if (slope.equalsIgnoreCase("no slope")) {
        return 0;
      }
      else if (slope.startsWith("45")) {
        return 1;
      }
      else if (slope.startsWith("-45")) {
        return -1;
      }
      else if (slope.startsWith("22.5")) {
        return 2;
      }
      else if (slope.startsWith("-22.5")) {
        return -2;
      }
      else if (slope.startsWith("67.5")) {
        return 3;
      }
      else if (slope.startsWith("-67.5")) {
        return -3;
      }
      else {
        return 0;
      }
    }
    if (name.equalsIgnoreCase("stride")) {
      try {
        String stride = strideField.getText();
        return Integer.parseInt(stride.trim());
      }
      catch(NumberFormatException nfe) {
        strideField.setText("8");
        return 8;
      }
    }
    return 0;
  }

  public String getField(String name) {
    // Only "route" is recognised, ignoring case. Any other name yields "?".
    if (name.compareToIgnoreCase("route") == 0) {
      return routeField.getText();
    }
    return "?";
  }

  public void focusStride() {
    strideField.requestFocus();
  }

  private void cycleSlope(ActionEvent e) {
    int iSlope = slopeCombo.getSelectedIndex();
    int iCount = slopeCombo.getItemCount();
    // Wraps from the last index, 6 ("-22.5 degree"), to 0. With no selection (-1) the index
    // becomes 0.
    if (iSlope == (slopeCombo.getItemCount() - 1)) {
      iSlope = 0;
    }
    else {
      iSlope++;
    }
    // This also fires onSlopeChanged, which notifies the controller.
    slopeCombo.setSelectedIndex(iSlope);
    saveButton.setEnabled(true);
    updateDescription();
  }

  private void loadSelectedRoute() {
    if (routeCombo.getItemCount() == 0) {
      routeField.setText("");
      descriptionArea.setText("");
    }
    else {
      // If index 0 was already selected, no selection event fires. The loading below therefore
      // repeats what onRouteSelected does so the fields are always filled. A missing key gives
      // "?", which shows route "?" with slope 0.
      routeCombo.setSelectedIndex(0);
      String routeInfo = settings.getString("Routes", (String) routeCombo.getSelectedItem(), "?");
      String route = parseDescription(routeInfo);
      float slope = parseSlopeValue(routeInfo);
      int slopeId = findSlopeIndex(slope);
      slopeCombo.setSelectedIndex(slopeId);
      routeField.setText(route);
      updateDescription();
    }
  }

  /**
   * Reads the text before the first slash in the version 1 format. "1" gives 1, "-1" gives -1, and
   * anything else, or no slash, gives 0.
   */
  private int parseDirection(String value) {
    int iAt = value.indexOf("/");
    if (iAt == -1) return 0;
    String slope = value.substring(0, iAt);
    if (slope.equals("1")) {
      return 1;
    }
    else if (slope.equals("-1")) {
      return -1;
    }
    else {
      return 0;
    }
  }

  /**
   * For example, "-22.5/FM8" gives -22.5, and a value with no slash gives 0. A non-numeric prefix
   * makes Float.parseFloat throw NumberFormatException.
   */
  private float parseSlopeValue(String value) {
    int iAt = value.indexOf("/");
    if (iAt == -1) return 0;
    String slope = value.substring(0, iAt);
    return Float.parseFloat(slope);
  }

  /**
   * Splits at the first slash only, so route text containing slashes survives: "45.0/FM8/LF4/"
   * gives "FM8/LF4/". A value with no slash gives "?".
   */
  private String parseDescription(String value) {
    int iAt = value.indexOf("/");
    if (iAt == -1) return "?";
    return value.substring(iAt+1, value.length());
  }

  private float directionToSlope(int slope){
    if (slope == 1) {
      return 45;
    }
    else if (slope == -1) {
      return -45;
    }
    else {
      return 0;
    }
  }

  /**
   * Float.toString always includes a decimal point, for example (45, "FM8") gives "45.0/FM8". The
   * decoders split at the first slash, so the route text may contain more slashes.
   */
  private String encodeRoute(float slope, String route) {
    return Float.toString(slope) + '/' + route;
  }

  /**
   * Uses the lower-cased label prefix. "45" is tested before "-45", which is safe because a label
   * with a minus sign never starts with a digit.
   */
  private float getSelectedSlope() {
    String slope = ((String)slopeCombo.getSelectedItem()).toLowerCase();
    if (slope.startsWith("no")) {
      return 0;
    }
    else if (slope.startsWith("45")) {
      return 45;
    }
    else if (slope.startsWith("-45")) {
      return -45;
    }
    else if (slope.startsWith("22")) {
      return 22.5f;
    }
    else if (slope.startsWith("-22")) {
      return -22.5f;
    }
    else if (slope.startsWith("67")) {
      return 67.5f;
    }
    else if (slope.startsWith("-67")) {
      return -67.5f;
    }
    else {
      return 0;
    }
  }

  private String encodeCurrentRoute() {
    // Stores the field text as typed, not the normalized form shown in the description.
    return encodeRoute(getSelectedSlope(), routeField.getText());
  }

  /**
   * Joins every digit in the step, wherever it appears: "FM8" gives 8, "SD12" gives 12, and "F1M2"
   * gives 12. No digits, or a number too large for int, makes parseInt throw, and 0 is returned.
   */
  private int parseStepCount(String routeStep) {
    int routeStepLength = routeStep.length();
    String stepCountNumber = "";
    for (int i = 0; i < routeStepLength; i++) {
      char c = routeStep.charAt(i);
      if (c >= '0' && c <= '9') {
        stepCountNumber = stepCountNumber + c;
      }
    }
    try {
      return Integer.parseInt(stepCountNumber);
    }
    catch(Exception e) {
      return 0;
    }
  }

  /**
   * Steps arrive upper-cased from normalizeRoute. "SD" and "ST" steps describe the step number.
   * Movement steps end in a comma, or in "to the end." when the count is 0, and an "H" suffix adds
   * half stride. For example, "LF4H" gives "Left Flank and go 4 steps (half stride),". An unknown
   * prefix gives "?".
   */
  private String describeStep(String routeStep) {
    String line = "";
    int iStep = parseStepCount(routeStep);
    String sStep = Integer.toString(iStep);
    String extraStep = "";
    if (routeStep.startsWith("SD")) {
      line = "Step " + sStep + " Drop Off";
    }
    else if (routeStep.startsWith("ST")) {
      line = "Step " + sStep + " Step Off";
    }
    else {
      String action;
      if (routeStep.startsWith("FM")) {
        action = "Forward March";
      }
      else if (routeStep.startsWith("LF")) {
        action = "Left Flank and go";
      }
      else if (routeStep.startsWith("RF")) {
        action = "Right Flank and go";
      }
      else if (routeStep.startsWith("MT")) {
        action = "Mark Time";
      }
      else if (routeStep.startsWith("TR")) {
        action = "To the Rear and go";
      }
      else {
        return "?";
      }
      if (routeStep.endsWith("H")) {
        extraStep = " (half stride)";
      }
      if (iStep == 0) {
        line = action + " to the end" + extraStep + ".";
      }
      else {
        line = action + " " + sStep + " steps" + extraStep + ",";
      }
    }
    return line;
  }

  // Upper-cases the route, turns commas into slashes and drops spaces.
  private String normalizeRoute(String route) {
    // The slash is added before commas are converted, so "fm8, lf4" becomes "fm8, lf4/" and then
    // "FM8/LF4/". A trailing comma gives a doubled final slash.
    route = ensureTrailingSlash(route);
    String extraStep = "";
    route = route.toUpperCase();
    int iLength = route.length();
    for(int i = 0; i < iLength; i++) {
      char c = route.charAt(i);
      if (c == ',') {
        c = '/';
      }
      if (c != ' ') {
        extraStep = extraStep + c;
      }
    }
    return extraStep;
  }

  private String ensureTrailingSlash(String route) {
    if (!route.endsWith("/")) {
      return route + "/";
    }
    return route;
  }

  // Returns the n-th slash-separated step of the route, or "" when there is none.
  private String getRouteToken(String route, int n) {
    String normalized = normalizeRoute(route);
    int last = -1;
    int first = 0;
    // Each pass moves past one more slash. For "FM8/LF4/", n=0 gives 0..3 ("FM8"), n=1 gives 4..7
    // ("LF4"), and n=2 finds no slash and returns "". Searching from first+1 makes every returned
    // step at least one character long. An empty step, as in "FM8//LF4/", makes n=1 return "/LF4",
    // which describeStep shows as "?".
    for (int i = 0; i <= n; i++) {
      first = last + 1;
      last = normalized.indexOf("/", first + 1);
    }
    if (last == -1) return "";
    return normalized.substring(first, last);
  }

  private void updateDescription() {
    String route = routeField.getText();
    int token = 0;
    String values = "";
    // The != test compares references. It stops correctly because getRouteToken returns the ""
    // literal only at the end and never an empty substring. An empty route normalizes to "/" and
    // yields no lines.
    for (String routeStep = getRouteToken(route, token++); routeStep != ""; routeStep = getRouteToken(route, token++)) {
      String line = describeStep(routeStep);
      values = values + line + '\n';
    }
    descriptionArea.setText(values);
  }

  private void onRouteKeyReleased(KeyEvent e) {
    // Runs on every key release, including arrow keys, so the description always matches the text.
    updateDescription();
    controller.addPlaceholder("Route");
    saveButton.setEnabled(true);
  }

  private void onRouteSelected(ItemEvent e) {
    // A name with no stored entry, such as one just added by New or Copy, yields "?" here, and its
    // caller then overwrites the fields.
    String routeInfo = settings.getString("Routes", (String) routeCombo.getSelectedItem(), "?");
    String route = parseDescription(routeInfo);
    routeField.setText(route);
    float slope = parseSlopeValue(routeInfo);
    int slopeId = findSlopeIndex(slope);
    // This fires onSlopeChanged, which redraws the description again and notifies the controller.
    slopeCombo.setSelectedIndex(slopeId);
    updateDescription();
  }

  private void onNewRoute(ActionEvent e) {
    String pathName = JOptionPane.showInputDialog(controller,
        "Enter the name of the new route definition:");
    // Cancel returns null and an empty name is ignored. A duplicate name is added as a second
    // entry, and setSelectedItem selects the first equal one.
    if (pathName != null && pathName.length() > 0) {
      routeCombo.addItem(pathName);
      routeCombo.setSelectedItem(pathName);
      // Selecting the new name fired onRouteSelected, which put "?" in the field, so the field is
      // cleared here. Nothing is written to settings until Save.
      routeField.setText("");
      descriptionArea.setText("");
    }
  }

  private void onCopyRoute(ActionEvent e) {
    String pathName = JOptionPane.showInputDialog(controller,
        "Enter the name of the new route definition:");
    if (pathName != null && pathName.length() > 0) {
      // The current route and slope are captured before addItem. Selecting the new name fires
      // onRouteSelected, which overwrites both fields with the missing entry's defaults.
      String route = routeField.getText();
      int slopeId = slopeCombo.getSelectedIndex();
      routeCombo.addItem(pathName);
      routeCombo.setSelectedItem(pathName);
      routeField.setText(route);
      slopeCombo.setSelectedIndex(slopeId);
      updateDescription();
      saveButton.setEnabled(true);
    }
  }

  private void onDeleteRoute(ActionEvent e) {
    String pathName = (String) routeCombo.getSelectedItem();
    // The key is removed from the in-memory settings at once; the file changes only when
    // saveIfNeeded runs.
    settings.removeKey("Routes", pathName);
    routeCombo.removeItem(pathName);
    // Shows the first remaining route, or clears the fields when none are left.
    loadSelectedRoute();
  }

  /**
   * Save is enabled here only when the slope list has focus, as when a slope is picked with the
   * keyboard. A mouse press on the slope list, the cycle button or typing in the route also enable it.
   */
  private void onSlopeChanged(ItemEvent e) {
    if (slopeCombo.isFocusOwner()) {
      saveButton.setEnabled(true);
    }
    // Also runs for selections made in code, such as from onRouteSelected, findSlopeIndex results
    // and cycleSlope.
    controller.addPlaceholder("Slope");
    updateDescription();
  }

  private void onSlopeMousePressed(MouseEvent e) {
    saveButton.setEnabled(true);
  }

  private void onSaveRoute(ActionEvent e) {
    updateDescription();
    // Replaces any existing entry under the selected name. The description is refreshed first so
    // it matches what is stored.
    settings.setString("Routes",
        (String) routeCombo.getSelectedItem(),
        encodeCurrentRoute());
    saveButton.setEnabled(false);
  }

  public void setStride(int value) {
    // Does not notify the controller or enable Save, unlike typing in the field.
    strideField.setIntValue(value);
  }

  public void saveIfNeeded() {
    // Writes the file only when the IniFile reports a change, so saves, deletes and the format
    // upgrade reach disk here or in upgradeRouteFormat's own save.
    if (settings.isModified()) {
      settings.save();
    }
  }

}

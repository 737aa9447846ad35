/*
 * Edits named marching routes kept in an IniFile under the section "Routes". Each value there has
 * the form "slope/route text", for example "45.0/FM8,LF4". The controller constructor loads the
 * file, converts old-format values with migrateConfig, fills the route combo and shows the first
 * route. Choosing a route splits its value into the slope combo and the route field. Each edit
 * rebuilds the English instructions by normalizing the route text, cutting it into slash-separated
 * steps and describing each step. Save writes the current pair back into the store, saveIfChanged
 * writes the store to disk, and handlers report changed settings to the controller by tag.
 */
package py3d.ui.panels;

import app.license.IniFile;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.WrappedTextArea;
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
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class RouteEditPanel extends JPanel
{
    ControlPanel controller;
    /**
     * Starts as an empty store so the no-argument constructor still has one. The controller
     * constructor replaces it with the loaded file.
     */
    private IniFile routeStore = new IniFile();
    /**
     * Holds the keys as they were at construction. New, Copy and Delete change the combo and the
     * store but not this array.
     */
    private String  routeNames[];

    private ActionButton acceptButton;
    private final ToolButton revertButton = new ToolButton();
    private final ToolButton newButton = new ToolButton();
    private final ToolButton copyButton = new ToolButton();
    private final ToolButton deleteButton = new ToolButton();
    private final NumberField strideField = new NumberField();
    private final JTextField routeField = new JTextField();
    private final InfoLabel strideLabel = new InfoLabel();
    private final InfoLabel toLabel = new InfoLabel();
    private final InfoLabel pathLabel = new InfoLabel();
    private final InfoLabel routeLabel = new InfoLabel();
    private final InfoLabel descriptionLabel = new InfoLabel();
    private final JScrollPane scrollPane = new JScrollPane();
    private final JComboBox routeCombo = new JComboBox();
    /**
     * Read-only output area that updateInstructions rewrites in full after each change.
     */
    private final WrappedTextArea instructionArea = new WrappedTextArea();
    private final JComboBox slopeCombo = new JComboBox();
    private final InfoLabel actionLabel = new InfoLabel();
    private final ToolButton saveButton = new ToolButton();
    private final JPanel topPanel = new JPanel();
    private final JPanel southPanel = new JPanel();
    private final JPanel centerPanel = new JPanel();
    private final JPanel descriptionPanel = new JPanel();
    private final JPanel routeRow = new JPanel();
    private final JPanel buttonRow = new JPanel();
    private final BorderLayout topLayout = new BorderLayout();
    private final BorderLayout southLayout = new BorderLayout();
    private final com.gui.swing.layout.AlignedFlowLayout flowLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private final BorderLayout topBorderLayout = new BorderLayout();
    private final JPanel leftPanel = new JPanel();
    private final JPanel rightPanel = new JPanel();
    private final com.gui.swing.layout.ColumnLayout slopeLayout = new com.gui.swing.layout.ColumnLayout();
    private final com.gui.swing.layout.ColumnLayout leftLayout = new com.gui.swing.layout.ColumnLayout();
    private final com.gui.swing.layout.ColumnLayout rightLayout = new com.gui.swing.layout.ColumnLayout();
    private final com.gui.swing.layout.ColumnLayout routeLayout = new com.gui.swing.layout.ColumnLayout();
    private final BorderLayout descriptionLayout = new BorderLayout();
    private final AntialiasedButton starButton = new AntialiasedButton();

    private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    // Construct the panel
    public RouteEditPanel()
    {
        try
        {
            // buildLayout adds acceptButton to the south panel, so it has to exist before that call.
            acceptButton = new ActionButton();
            buildLayout();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public RouteEditPanel(ControlPanel controller)
    {
        try
        {
            this.controller = controller;
            acceptButton = new ActionButton(this.controller);
            buildLayout();

            // Fill the slope combo with the list of slopes
            slopeCombo.addItem("No Slope");
            slopeCombo.addItem("22.5 degree");
            slopeCombo.addItem("45 degree");
            slopeCombo.addItem("67.5 degree");
            slopeCombo.addItem("-67.5 degree");
            slopeCombo.addItem("-45 degree");
            slopeCombo.addItem("-22.5 degree");

            // Load the route definitions from the IniFile
            routeStore = new IniFile(this.controller.getHost().getSettings().getLibFile("traditionalTool.txt"));
            migrateConfig();
            routeNames = routeStore.getKeys("Routes");
            // The key list is null when the file has no Routes section. The combo then stays empty
            // and refreshRoute clears the fields.
            if (routeNames != null)
            {
                // Fill the combo box with the set of all defined paths
                for (int i = 0; i < routeNames.length; i++) routeCombo.addItem(routeNames[i]);
            }
            // Load up the first route as the current route
            refreshRoute();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // This runs outside the try, so Save starts disabled even when loading fails. Only a key
        // release in the route field or a change of slope by the user enables it again.
        saveButton.setEnabled(false);
    }// -----------------------------------------------------------------------------------------------

    /**
     * Matches a slope to a combo item by the first two characters of Float.toString. For example,
     * 45.0 gives "45" and index 2, -67.5 gives "-6" and index 4, and 22.5 gives "22" and index 1.
     * Zero is handled first because "0." matches no item. Any other value, such as 30.0, returns
     * -1.
     */
    private int indexOfSlope(float slope)
    {
        if (slope == 0) return 0;
        for (int i = 0; i < slopeCombo.getItemCount(); i++)
        {
            String slopeStr = Float.toString(slope);
            slopeStr = slopeStr.substring(0, 2);
            if (((String)slopeCombo.getItemAt(i)).startsWith(slopeStr)) return i;
        }
        return -1;
    }// -----------------------------------------------------------------------------------------------

    private void migrateConfig()
    {
        // A file with no Version key counts as version 1 and is migrated. The version is set to 2
        // before the values are converted, so a later load skips this step.
        if (routeStore.getInt("General", "Version", 1) != 1) return;

        // Version 1 routes stored a direction flag ahead of the slash;
        // convert it into a slope angle

        routeStore.setInt("General", "Version", 2);
        String paths[] = routeStore.getKeys("Routes");
        for (int i = 0; i < paths.length; ++i)
        {
            String p = paths[i];

            String old = routeStore.getString("Routes", p, "");
            // For example, "1/FM8" gives direction 1, then angle 45, then "45.0/FM8". A value with
            // no slash gives direction 0 and description "?", so it becomes "0.0/?".
            int dir = parseDirection(old);
            String data = extractDescription(old);
            float actionLine = directionToAngle(dir);
            routeStore.setString("Routes", p, buildRouteValue(actionLine, data));
        }

        // This is the only save in construction, and it happens only when a migration took place.
        routeStore.save();
    }// -----------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------
    // Component initialization
    //------------------------------------------------------------------------------------------------
    void buildLayout() throws Exception
    {
        // Extra button width on Mac
        int macPix = 0;

        instructionArea.setBorder(null);

        //-----------
        // Root
        //-----------

        setLayout(topLayout);    
        setFont(new Font("Dialog", 0, 8));
        setBorder(emptyBorder);
        setOpaque(false);
        if (UiUtils.isMac())
        {
            setSize(new Dimension(456, 186));
            macPix = 30;
        }
        else
            setSize(new Dimension(386, 166));     

        
        //-----------------------
        // Interior components
        //-----------------------
        strideLabel.setText("Stride ");
        strideLabel.setFixedWidth(65);
        strideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        toLabel.setText(" to 5");

        pathLabel.setText("Path Name ");
        pathLabel.setFixedWidth(65);
        pathLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        routeLabel.setText("Route ");
        routeLabel.setFixedWidth(65);
        routeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    
        descriptionLabel.setText("Description ");
        descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
        descriptionLabel.setFixedWidth(65);
        descriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        actionLabel.setText("Action Line Slope ");

        // 8 is also the value getSetting falls back to when the stride text is not a number.
        strideField.setIntValue(8);
        strideField.setWidth(25);
        // The stride is not part of the stored route value, so a stride edit only notifies the
        // controller and leaves Save alone.
        strideField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { strideField_keyReleased(); } });

        revertButton.setText("Revert");
        revertButton.setFixedWidth(70+macPix);
        revertButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { revertButton_actionPerformed(); } });

        newButton.setText("New");
        newButton.setFixedWidth(40+macPix);
        newButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { newButton_actionPerformed(e); } });

        copyButton.setText("Copy");
        copyButton.setFixedWidth(40+macPix);
        copyButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { copyButton_actionPerformed(e); } });

        deleteButton.setText("Delete");
        deleteButton.setFixedWidth(40+macPix);
        deleteButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { deleteButton_actionPerformed(e); } });

        saveButton.setText("Save");
        saveButton.setFixedWidth(40+macPix);
        saveButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { saveButton_actionPerformed(e); } });

        routeField.addKeyListener(new java.awt.event.KeyAdapter() { public void keyReleased(KeyEvent e) { routeField_keyReleased(e); } });
        routeCombo.addItemListener(new java.awt.event.ItemListener() { public void itemStateChanged(ItemEvent e) { routeCombo_itemStateChanged(e); } });

        slopeCombo.setFont(new Font("Dialog", 0, 10));
        slopeCombo.setPreferredSize(new Dimension(125, 18));
        slopeCombo.addMouseListener(new java.awt.event.MouseAdapter() { public void mousePressed(MouseEvent e) { slopeCombo_mousePressed(e); } });
        slopeCombo.addItemListener(new java.awt.event.ItemListener() { public void itemStateChanged(ItemEvent e) { slopeCombo_itemStateChanged(e); } });
        instructionArea.setBackground(Color.lightGray);
        instructionArea.setFont(new Font("Dialog", 0, 9));
        instructionArea.setMargin(new Insets(2, 2, 2, 2));

        southPanel.setLayout(southLayout);
        centerPanel.setLayout(flowLayout);
        topPanel.setLayout(topBorderLayout);
        buttonRow.setLayout(slopeLayout);
        leftPanel.setLayout(leftLayout);
        rightPanel.setLayout(rightLayout);
        routeRow.setLayout(routeLayout);
        descriptionPanel.setLayout(descriptionLayout);
        descriptionPanel.setOpaque(false);
        descriptionPanel.setPreferredSize(new Dimension(376, 75));

        flowLayout.setHgap(0);
        flowLayout.setVgap(0);

        starButton.setFont(new Font("Tahoma", 0, 8));
        starButton.setPreferredSize(new Dimension(16, 16));
        starButton.setText("*");
        starButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { starButton_actionPerformed(e); } });

        centerPanel.setOpaque(false);
        routeRow.setOpaque(false);
        buttonRow.setOpaque(false);
        leftPanel.setOpaque(false);
        rightPanel.setOpaque(false);
        topPanel.setOpaque(false);
        southPanel.setOpaque(false);

        //-----------
        // Assembly
        //-----------
        topPanel.add(rightPanel, BorderLayout.EAST);
        topPanel.add(leftPanel, BorderLayout.WEST);
        leftPanel.add(strideLabel, null);
        leftPanel.add(strideField, null);
        leftPanel.add(toLabel, null);
        rightPanel.add(actionLabel, null);
        rightPanel.add(slopeCombo, null);
        rightPanel.add(starButton, null);
        buttonRow.add(pathLabel, null);
        buttonRow.add(routeCombo, null);
        buttonRow.add(newButton, null);
        buttonRow.add(saveButton, null);
        buttonRow.add(copyButton, null);
        buttonRow.add(deleteButton, null);
        routeRow.add(routeLabel, null);
        routeRow.add(routeField, null);
        descriptionPanel.add(scrollPane, BorderLayout.CENTER);
        descriptionPanel.add(descriptionLabel, BorderLayout.WEST);
        // centerPanel stacks four rows with its flow layout: stride and slope, route selection
        // with its buttons, the route field, and the scrolled instruction area.
        centerPanel.add(topPanel, null);
        centerPanel.add(buttonRow, null);
        centerPanel.add(routeRow, null);
        centerPanel.add(descriptionPanel, null);
        // Revert sits in the bottom bar beside the accept button instead of with the route buttons
        // above.
        southPanel.add(revertButton, BorderLayout.EAST);
        southPanel.add(acceptButton, BorderLayout.WEST);
        scrollPane.getViewport().add(instructionArea, null);

        add(centerPanel, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
    }// -----------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------
    // Get current value of a setting
    //------------------------------------------------------------------------------------------------
    public int getSetting(String setName)
    {
        // Returns a code, not the combo index. The codes are 0 for no slope, ±1 for ±45, ±2 for
        // ±22.5 and ±3 for ±67.5. "45" is tested before "-45", which is safe because a negative
        // label never starts with "45".
        if (setName.compareToIgnoreCase("slope") == 0)
        {
            String slope = (String)slopeCombo.getSelectedItem();
            if (slope.equalsIgnoreCase("no slope")) return 0;
            if (slope.startsWith("45"))    return 1;
            if (slope.startsWith("-45"))    return -1;
            if (slope.startsWith("22.5"))   return 2;
            if (slope.startsWith("-22.5"))   return -2;
            if (slope.startsWith("67.5"))   return 3;
            if (slope.startsWith("-67.5")) return -3;
        }

        if (setName.equalsIgnoreCase("stride"))
        {
            try
            {
                // An empty or non-numeric field throws NumberFormatException. The catch then
                // resets the field to 8 and returns 8. Any name other than slope or stride gives
                // 0.
                return Integer.parseInt(strideField.getText().trim());
            }
            catch(NumberFormatException e)
            {
                strideField.setText("8");
                return(8);
            }
        }
        return(0);
    }// -----------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------
    // Get the current route text
    //------------------------------------------------------------------------------------------------
    public String getRouteText(String routeName)
    {
        String retval = "?";

        // Only the name "route", in any case, gives the field text. Any other name gives "?".
        if (routeName.compareToIgnoreCase("route") == 0) retval = routeField.getText();
        return(retval);
    }// -----------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------
    // Focus the stride input field
    //------------------------------------------------------------------------------------------------
    public void focusStride()
    {
        strideField.requestFocus();
    }// -----------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------
    // Event handlers
    //------------------------------------------------------------------------------------------------
    // Cycle through the slopes when the star button is pressed
    private void starButton_actionPerformed(ActionEvent e)
    {
        int slopeSel = slopeCombo.getSelectedIndex();
        int nSlopes = slopeCombo.getItemCount();
        // Wraps from the last index back to 0. With seven items, index 6 goes to 0, and an empty
        // selection (-1) goes to 0.
        if (slopeSel == slopeCombo.getItemCount() - 1) slopeSel = 0;
        else ++slopeSel;
        // Changing the selection fires the slope combo's item listener, which notifies the
        // controller. Save is enabled here directly because that listener enables it only when the
        // combo owns focus.
        slopeCombo.setSelectedIndex(slopeSel);
        saveButton.setEnabled(true);
        updateInstructions();
    }// -----------------------------------------------------------------------------------------------

    private void refreshRoute()
    {
        // After a Delete removes the last route, this branch blanks the field and instructions.
        if (routeCombo.getItemCount() == 0)
        {
            routeField.setText("");
            instructionArea.setText("");
        }
        else
        {
            // default the combo to the first item
            routeCombo.setSelectedIndex(0);
            // look up the stored value of the selected route
            String routeVal = routeStore.getString("Routes", (String)routeCombo.getSelectedItem(), "?");

            // get the description text
            String desc = extractDescription(routeVal);
           
            // get the slope angle
            float dragSlope = parseSlopeValue(routeVal);
           
            int posn = indexOfSlope(dragSlope);
           
            // This fires the slope combo's item listener, which reports "Slope" to the controller.
            // It leaves Save disabled unless the combo owns focus.
            slopeCombo.setSelectedIndex(posn);
            routeField.setText(desc);
            updateInstructions();
        }
    }// -----------------------------------------------------------------------------------------------

    private int parseDirection(String routeVal)
    {
        // Used only by migrateConfig to read the old format, in which the part before the slash
        // was "1", "-1" or something else, giving 0.
        int slash = routeVal.indexOf("/");
        if (slash == -1) return 0;

        String num = routeVal.substring(0, slash);
        if (num.equals("1")) return 1;
        else if (num.equals("-1")) return -1;
        else return 0;
    }// -----------------------------------------------------------------------------------------------

    private float parseSlopeValue(String routeVal)
    {
        int slash = routeVal.indexOf("/");
        if (slash == -1) return 0f;

        // The part before the first slash must be a number. For example, "22.5/FM8" gives 22.5. A
        // non-numeric prefix makes Float.parseFloat throw NumberFormatException, which this method
        // does not catch.
        return Float.parseFloat(routeVal.substring(0, slash));
    }// -----------------------------------------------------------------------------------------------

    private String extractDescription(String routeVal)
    {
        int slash = routeVal.indexOf("/");
        if (slash == -1) return "?";

        // Everything after the first slash is kept, including later slashes. For example,
        // "45.0/FM8/LF4" gives "FM8/LF4".
        return routeVal.substring(slash + 1, routeVal.length());
    }// -----------------------------------------------------------------------------------------------

    private float directionToAngle(int dir)
    {
        if (dir == 1) return 45;
        if (dir == -1) return -45;
        return 0;
    }// -----------------------------------------------------------------------------------------------

    private String buildRouteValue(float angle, String data)
    {
        // Float.toString always writes a decimal part, so 45 becomes "45.0/…". parseSlopeValue and
        // indexOfSlope read that form back to the same combo item.
        StringBuffer bldr = new StringBuffer(Float.toString(angle));
        bldr.append('/');
        bldr.append(data);
        return bldr.toString();
    }// -----------------------------------------------------------------------------------------------

    private float currentSlopeAngle()
    {
        // Works from the label text, not the index. An unrecognized label gives 0.
        String slope = ((String)slopeCombo.getSelectedItem()).toLowerCase();

        if (slope.startsWith("no")) return 0;
        if (slope.startsWith("45")) return 45;
        if (slope.startsWith("-45")) return -45;
        if (slope.startsWith("22")) return 22.5f;
        if (slope.startsWith("-22")) return -22.5f;
        if (slope.startsWith("67")) return 67.5f;
        if (slope.startsWith("-67")) return -67.5f;

        return 0f;
    }// -----------------------------------------------------------------------------------------------

    private String currentRouteValue()
    {
        return buildRouteValue(currentSlopeAngle(), routeField.getText());
    }// -----------------------------------------------------------------------------------------------

    /**
     * Collects every digit wherever it appears and joins them. For example, "FM8H" gives 8 and
     * "F1M2" gives 12. No digits, or too many digits to fit an int, makes parseInt throw, and the
     * result is 0.
     */
    private int parseDigits(String s)
    {
        int len = s.length();
        String digits = "";
        for (int i = 0; i < len; ++i)
        {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') digits += c;
        }
        try
        {
            return Integer.parseInt(digits);
        }
        catch(Exception e)
        {
            return 0;
        }
    }// -----------------------------------------------------------------------------------------------

    /**
     * Tokens arrive uppercased from normalizeRoute. SD and ST tokens give a fixed "Step N" phrase
     * with no half-stride suffix or ending punctuation. Other recognized tokens end with a comma
     * when they have a count, or with a period when the count is 0. For example, "LF4H" gives
     * "Left Flank and go 4 steps (half stride)," and "FM" gives "Forward March to the end." An
     * unknown token gives "?".
     */
    private String describeStep(String token)
    {
        final int step = parseDigits(token);
        final String steps = Integer.toString(step);
        String desc = "";
        String halfDesc = "";

        // Extract the step descriptions
        // Detect the lead step word from the instruction.
        if (token.startsWith("SD")) desc = "Step " + steps + " Drop Off";
        else if (token.startsWith("ST")) desc = "Step " + steps + " Step Off";
        else
        {
            if (token.startsWith("FM")) desc = "Forward March";
            else if (token.startsWith("LF")) desc = "Left Flank and go";
            else if (token.startsWith("RF")) desc = "Right Flank and go";
            else if (token.startsWith("MT")) desc = "Mark Time";
            else if (token.startsWith("TR")) desc = "To the Rear and go";
            else return "?";

            // Check for a half-stride and add it to the description
            if (token.endsWith("H")) halfDesc = " (half stride)";

            // Finish the description
            if (step == 0) desc += " to the end" + halfDesc + ".";
            else desc += " " + steps + " steps" + halfDesc + ",";          
        }

        return desc;
    }// -----------------------------------------------------------------------------------------------

    private String normalizeRoute(String originalRoute)
    {
        // The slash is added before commas are converted. For example, "fm 8, lf4" becomes "fm 8,
        // lf4/" and then "FM8/LF4/". Every step, including the last, is then followed by a slash.
        originalRoute = ensureTrailingSlash(originalRoute);

        String upCase = originalRoute.toUpperCase();

        int len = upCase.length();
        String stripped = "";
        for (int i = 0; i < len; ++i)
        {
            char c = upCase.charAt(i);
            if (c == ',') c = '/';
            if (c != ' ') stripped += c;
        }
        return stripped;
    }// -----------------------------------------------------------------------------------------------

    private String ensureTrailingSlash(String originalRoute)
    {
        String workRoute = originalRoute;
        if (!workRoute.endsWith("/")) workRoute += "/";
        return workRoute;
    }// -----------------------------------------------------------------------------------------------

    /**
     * Runs index+1 times, and each pass starts just past the previous slash. For "FM8/LF4/", index
     * 0 gives "FM8" (0 to 3), index 1 gives "LF4" (4 to 7), and index 2 starts at 8, finds no
     * slash and returns "". Empty text normalizes to "/" and gives "" at index 0.
     */
    private String getRouteSegment(String routeText, int index)
    {
        // First normalize the route text
        String normalized = normalizeRoute(routeText);

        // Loop through normalized string, counting and skipping forwardSlashes
        // The slash ahead of the current step is the tail of the last found

        int currStart = 0;
        int currEnd = -1;
        for (int i = 0; i <= index; ++i)
        {
            currStart = currEnd + 1;
            // The search starts one past currStart, so a slash right at the start of a segment is
            // kept inside it, not treated as its end.
            currEnd = normalized.indexOf("/", currStart + 1);
        }
        if (currEnd == -1) return "";
        return normalized.substring(currStart, currEnd);
    }// -----------------------------------------------------------------------------------------------

    private void updateInstructions()
    {
        int i = 0;
        // Get the route text from the field
        String routeText = routeField.getText();

        // Get aRoute substring: first at index 0
        String aRoute = getRouteSegment(routeText, i++);

        // Start with empty instructions
        String instructions = "";

        // Loop through creating english instructions
        while (aRoute != "")
        {
            // Write the line for the step
            instructions += describeStep(aRoute) + '\n';
            aRoute = getRouteSegment(routeText, i++);
        }

        // Transfer the work to the text area
        instructionArea.setText(instructions);
    }// -----------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------
    // Handlers that pass changes on to the controller along with the tag of the changed setting
    //------------------------------------------------------------------------------------------------
    private void routeField_keyReleased(KeyEvent e)
    {
        // Instructions are rebuilt on every key release, so the area follows the typed route as it
        // changes.
        updateInstructions();
        controller.addPlaceholder("Route");
        saveButton.setEnabled(true);       
    }// -----------------------------------------------------------------------------------------------

    private void strideField_keyReleased()
    {
        controller.addPlaceholder("Stride");
    }// -----------------------------------------------------------------------------------------------

    private void revertButton_actionPerformed()
    {
        controller.addPlaceholder("Revert");
    }// -----------------------------------------------------------------------------------------------

    private void newButton_actionPerformed(ActionEvent e)
    {
        // Use an OptionPane to get the name of the new route
        String newRoute = JOptionPane.showInputDialog(controller, "Enter the name of the new route definition:");
        // A null result means the dialog was cancelled. Names are not checked against existing
        // ones, so a duplicate adds a second combo entry.
        if (newRoute != null && newRoute.length() > 0)
        {
            // Clear the route string and description and add the new one to the selections list
            routeCombo.addItem(newRoute);
            // Selecting the new name fires routeCombo_itemStateChanged. That finds no stored value
            // and fills the field with "?", which the next two lines then clear. The route enters
            // the store only when saved.
            routeCombo.setSelectedItem(newRoute);
            routeField.setText("");
            instructionArea.setText("");
        }
    }// -----------------------------------------------------------------------------------------------

    private void copyButton_actionPerformed(ActionEvent e)
    {
        // Use an OptionPane to get the name of the new route
        String newRoute = JOptionPane.showInputDialog(controller, "Enter the name of the new route definition:");
        if (newRoute != null && newRoute.length() > 0)
        {
            // Store a copy of the current route under the new name, then add it to the selections list
            routeStore.setString("Routes", newRoute, currentRouteValue());
            routeCombo.addItem(newRoute);
            routeCombo.setSelectedItem(newRoute);
        }
    }// -----------------------------------------------------------------------------------------------

    private void deleteButton_actionPerformed(ActionEvent e)
    {
        String routeName = (String)routeCombo.getSelectedItem();
        // This changes only the store in memory. The file changes when saveIfChanged runs.
        routeStore.removeKey("Routes", routeName);
        routeCombo.removeItem(routeName);
        // Reselects the first remaining route, or clears the fields when none remain.
        refreshRoute();

    }// -----------------------------------------------------------------------------------------------

    /**
     * This runs for both the deselect and the select event of a change. It reads the current
     * selection each time, so both events load the same route.
     */
    private void routeCombo_itemStateChanged(ItemEvent e)
    {
        // look up the stored value of the selected route
        String routeVal = routeStore.getString("Routes", (String)routeCombo.getSelectedItem(), "?");

        // get the description text
        String desc = extractDescription(routeVal);
        routeField.setText(desc);
       
        // get the slope angle
        float dragSlope = parseSlopeValue(routeVal);
       
        int posn = indexOfSlope(dragSlope);
       
        slopeCombo.setSelectedIndex(posn);
        updateInstructions();
    }// -----------------------------------------------------------------------------------------------

    private void slopeCombo_itemStateChanged(ItemEvent e)
    {
        // A slope picked with the keyboard enables Save, as the mouse press and the star button do.
        if (slopeCombo.isFocusOwner()) saveButton.setEnabled(true);
        controller.addPlaceholder("Slope");
        updateInstructions();
    }// -----------------------------------------------------------------------------------------------

    private void saveButton_actionPerformed(ActionEvent e)
    {
        // Refresh the instructions
        updateInstructions();

        // Writes the slope and route text shown on screen under the selected name, in the store in
        // memory. saveIfChanged later writes the store to disk.
        routeStore.setString("Routes", (String)routeCombo.getSelectedItem(), currentRouteValue());

        // Disable the save button
        saveButton.setEnabled(false);

    }// -----------------------------------------------------------------------------------------------

    private void slopeCombo_mousePressed(MouseEvent e)
    {
        // Pressing the combo enables Save even when the selection ends up unchanged.
        saveButton.setEnabled(true);       
    }// -----------------------------------------------------------------------------------------------

    public void setStride(int stride)
    {
        // Only a key release calls the key listener, so setting the stride from code does not
        // notify the controller.
        strideField.setIntValue(stride);
    }// -----------------------------------------------------------------------------------------------

    public void saveIfChanged()
    {
        // Reports a change only through the store's modified flag, which Save, Copy and Delete set
        // through the store's setters.
        if (routeStore.isModified()) routeStore.save();
    }// -----------------------------------------------------------------------------------------------
}

/*
 * Builds a three-row panel of count and spacing controls: a positions count with its lock and an
 * omit-overlaps toggle, an interval field with its lock and an endpoints option, and a clone count
 * with an anywhere option. Each edit, lock press or option change is pushed straight to the
 * ControlPanel under a fixed key such as "Interval", "Positions", "Clone" or "NoOverlapEnd", while
 * some clicks set a status name instead. The interval text may be a single number or mixed groups
 * like 4x3,2x5, which parseIntervals expands into one spacing per position. The locks must exist
 * before buildLayout wires them, and only the constructor taking a panel creates them first.
 */
package py3d.ui2;

import app.swing.FilteredTextField;
import game.field.FloatSeries;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ActorSelector extends JPanel {
    // Interface items  ------------------------------------------------------------------------
    ControlPanel controller;
    /**
     * Three decimal places with at least one integer digit, used by setSpacing: 2.5 shows as 2.500
     * and 0.25 as 0.250.
     */
    private final NumberFormat format = new DecimalFormat("#0.000");
  
    private final InfoLabel intervalLabel=new InfoLabel();     // group label
    private final InfoLabel positionsLabel=new InfoLabel();    // group label    
    private final InfoLabel cloneLabel=new InfoLabel();        // clone label    
    private final InfoLabel timesLabel=new InfoLabel();        // times label
    private final IntervalField spacingField=new IntervalField(this); // interval field
    private final NumberField positionsField=new NumberField();       // position count
    private final NumberField cloneField=new NumberField();           // clone quantity   
    HandleSlider intervalLock;      // interval field lock
    HandleSlider positionsLock;     // pos field lock
    private final FixedButton omitOverlaps=new FixedButton();         // no overlap button
    private final FixedCheckBox anywhereButton=new FixedCheckBox();   // anywhere
    private final FixedCheckBox endpointsButton=new FixedCheckBox();  // endpoints    
    private final JPanel firstRow=new JPanel();                       // positions row
    private final JPanel secondRow=new JPanel();                      // interval row
    private final JPanel thirdRow=new JPanel();                       // clone row
    /**
     * The outer flow layout stacks the three row panels, with both gaps set to zero in
     * buildLayout.
     */
    private final com.gui.swing.layout.AlignedFlowLayout layout=new com.gui.swing.layout.AlignedFlowLayout();               // main
    private final com.gui.swing.layout.ColumnLayout firstLayout=new com.gui.swing.layout.ColumnLayout();
    private final com.gui.swing.layout.ColumnLayout secondLayout=new com.gui.swing.layout.ColumnLayout();
    private final com.gui.swing.layout.ColumnLayout thirdLayout=new com.gui.swing.layout.ColumnLayout();
    /**
     * Grouping the endpoints and anywhere boxes makes them mutually exclusive, so choosing one
     * clears the other.
     */
    private final ButtonGroup radioGroup=new ButtonGroup();           // no overlap radios

    private final JPanel firstFiller=new JPanel();
    private final JPanel secondFiller=new JPanel();
    private final JPanel thirdFiller=new JPanel();
    

  // Constructors -----------------------------------------------------------------------------
    public ActorSelector() {
        try { buildLayout();
        } catch (Exception e1) { e1.printStackTrace(); }
    }
    
    public ActorSelector(ControlPanel appPanel) {
        try {
            controller = appPanel;
            // The locks load their images through the host, so they are created here before
            // buildLayout, which attaches listeners to them and places them.
            intervalLock=new HandleSlider(controller.getHost());
            positionsLock=new HandleSlider(controller.getHost());
            this.buildLayout();
            
            // Endpoints starts selected, so overlap reports use the "NoOverlapEnd" key until
            // anywhere is chosen.
            endpointsButton.setSelected(true);
        } catch (Exception e1) { e1.printStackTrace(); }
    }
    
  // Interface initialization -------------------------------------------------------------------
    private void buildLayout() throws Exception {
        this.setLayout(layout);
        this.setEnabled(true);
        this.setOpaque(false);
      
        intervalLabel.setPreferredSize(new Dimension(50, 15));
        intervalLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
        intervalLabel.setText("Interval ");
      
        positionsLabel.setPreferredSize(new Dimension(50, 15));
        positionsLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
        positionsLabel.setText("Positions ");

        spacingField.setFixedSize(new Dimension(40, 16));
        spacingField.setPreferredSize(new Dimension(40, 15));
        spacingField.setToolTipText("Spacing between each position.  <alt>-click for mixed intervals.");
        spacingField.setIntValue(0);

        spacingField.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e) {
            // Releasing any key except an arrow selects the interval lock when the spacing is
            // positive; the spacing is then sent as "Interval" after every release, even when
            // unchanged or zero.
            if ((e.getKeyCode() !=  KeyEvent.VK_LEFT) && (e.getKeyCode() !=  KeyEvent.VK_RIGHT) &&
                    (e.getKeyCode() !=  KeyEvent.VK_UP) && (e.getKeyCode() !=  KeyEvent.VK_DOWN))
                { if (getSpacing()>0) intervalLock.select();  }
            controller.addFloat("Interval",getSpacing());
        } } );
        spacingField.addMouseListener(new MouseAdapter() { public void mousePressed(MouseEvent e)
            { onSpacingPressed(e); } } );
      
        positionsField.setPreferredSize(new Dimension(40, 15));
        positionsField.setIntValue(0);
        positionsField.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e) {
            if ((e.getKeyCode() !=  KeyEvent.VK_LEFT) && (e.getKeyCode() !=  KeyEvent.VK_RIGHT) &&
                    (e.getKeyCode() !=  KeyEvent.VK_UP) && (e.getKeyCode() !=  KeyEvent.VK_DOWN))
                { if (getPositionCount()>0) positionsLock.select();  }
            // As with the interval, the count goes to the controller as "Positions" on every key
            // release.
            controller.addInt("Positions", getPositionCount());
        } } );
      
        cloneField.setPreferredSize(new Dimension(25, 15));
        cloneField.setIntValue(0);
        // The clone count has no lock and is sent as "Clone" on every release.
        cloneField.addKeyListener(new KeyAdapter() { public void keyReleased(KeyEvent e)
            { controller.addInt("Clone",getCloneCount()); } } );
        
        // A press flips the lock before its state is read, so the controller gets the state after
        // the toggle.
        intervalLock.addMouseListener(new MouseAdapter() { public void mousePressed(MouseEvent e) 
            { intervalLock.toggleSelected();   controller.addBoolean("IntervalLock", isIntervalLocked()); } } );
        positionsLock.addMouseListener(new MouseAdapter() { public void mousePressed(MouseEvent e)
            { positionsLock.toggleSelected(); 
              // Unlike the interval lock, the positions lock also sets the status "PosnsLock".
              controller.setStatus("PosnsLock");
              controller.addBoolean("PositionsLock", isPositionsLocked()); } } );

        cloneLabel.setText("Clone ");
        cloneLabel.setPreferredSize(new Dimension(50, 15));
        cloneLabel.setHorizontalAlignment(javax.swing.JLabel.RIGHT);
      
        timesLabel.setPreferredSize(new Dimension(30,13));
        timesLabel.setText(" times");

        omitOverlaps.setOpaque(false);
        omitOverlaps.setPreferredSize(new Dimension(90,15));
        omitOverlaps.setText("Omit overlaps");
        omitOverlaps.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) 
            { onOverlapToggled(e); } });

        anywhereButton.setText("anywhere");
        anywhereButton.setMargin(new Insets(2,10,2,2));
        // Both overlap options start disabled and are enabled only while omit overlaps is on; see
        // onOverlapToggled.
        anywhereButton.setEnabled(false);
        anywhereButton.setOpaque(false);
        anywhereButton.setPreferredSize(new Dimension(100,15));
        anywhereButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
            { applyOverlapOption(); } });

        endpointsButton.setText("at endpoints");
        endpointsButton.setMargin(new Insets(2,10,2,2));
        endpointsButton.setEnabled(false);
        endpointsButton.setOpaque(false);
        endpointsButton.setPreferredSize(new Dimension(100,15));
        endpointsButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
            { applyOverlapOption(); } });

        layout.setHgap(0);
        layout.setVgap(0);
        layout.setFilled(false);

        firstRow.setLayout(firstLayout);
        secondRow.setLayout(secondLayout);
        thirdRow.setLayout(thirdLayout);
        firstRow.setOpaque(false);
        secondRow.setOpaque(false);
        thirdRow.setOpaque(false);
        positionsLock.setPreferredSize(new Dimension(15, 15));
        intervalLock.setPreferredSize(new Dimension(15, 15));

        firstFiller.setOpaque(false);
        secondFiller.setOpaque(false);
        thirdFiller.setOpaque(false);
        
        firstRow.add(positionsLabel);
        firstRow.add(positionsField);
        firstRow.add(positionsLock);
        firstRow.add(omitOverlaps);
        // Each row ends with a transparent filler panel after its controls.
        firstRow.add(firstFiller);
        secondRow.add(intervalLabel);
        secondRow.add(spacingField);
        secondRow.add(intervalLock);
        secondRow.add(endpointsButton);
        secondRow.add(secondFiller);
        thirdRow.add(cloneLabel);
        thirdRow.add(cloneField);
        thirdRow.add(timesLabel);
        thirdRow.add(anywhereButton);
        thirdRow.add(thirdFiller);
        
        radioGroup.add(endpointsButton);
        radioGroup.add(anywhereButton);
        this.add(firstRow);
        this.add(secondRow);
        this.add(thirdRow);
    }

  //  Behavior & logic -------------------------------------------------------------------------
    private FloatSeries parseIntervals() {
        // Uppercasing lets a lowercase x separate count and interval, so "4x3" is read as "4X3".
        final String text = spacingField.getText().toUpperCase().trim();
        final FloatSeries intervals = new FloatSeries();
        int pos=0;
        float distance = 0;
        int next = 0; // positions in the current group
        int total=0;  // total count of all positions
      
        // Plain input like "2.5" yields the single entry 2.5, and pos of -1 skips the group loop.
        if (text.indexOf("X")==-1) {  // if not mixed input
            intervals.appendValue(getSpacing());
            pos = -1;
        }
        
        // parsing ends at the first group that cannot be read
        while (pos != -1) {
            // Each group is a count, then X, then an interval up to the next comma. Tracing
            // "4X3,2X5": pos 0 finds X at 1 and a comma at 3, giving four entries of 3; pos 4
            // finds X at 5 and no comma, so the interval runs to the end, giving two entries of 5;
            // pos 8 then fails to parse, leaving [3,3,3,3,5,5].
            int cross = text.indexOf("X", pos + 1);
            if (cross==-1) cross = text.length();
            int sep = text.indexOf(",", cross + 1);
            if (sep==-1) sep = text.length();
            // Inside the loop pos never returns to -1, so the only exit is the catch below,
            // reached by a malformed or missing group.
            try {
                next= Integer.parseInt(text.substring(pos, cross));
                total+=next;
                distance = Float.parseFloat(text.substring(cross + 1, sep));
                intervals.appendValue(distance);
            }
            catch (Exception f) { break;  }
          
            // The first entry of a group is appended above, so this adds next minus one more; a
            // count of 0 or 1 adds none here.
            for (int i=1; i<next; i++) intervals.appendValue(distance);
          
            pos=sep+1;
        }
      
        // a group counted below one still appended an interval; drop one surplus entry
        if (total>0 && intervals.size()>total)
            intervals.removeElementAt(intervals.size()-1);
      
        // from the third entry on, raise an interval that is smaller than the original one before it
        float previous= 0;
        float current=0;
        // Each value is compared with the unmodified value before it, so a raise does not carry
        // forward: [3,3,5,2,4] becomes [3,3,5,5,4]. Because previous starts at 0, the second entry
        // is never raised, so [5,3] stays [5,3].
        for (int i=1; i<intervals.size(); i++){
            current=intervals.valueAt(i);
            if (previous > current) intervals.setValueAt(previous,i);
            previous=current;
        }
      
        return intervals;
    }
    
    
    /**
     * The key depends on which option is selected, and the value is the omit overlaps state, so
     * switching options while omit is off sends false under the newly chosen key.
     */
    private void applyOverlapOption() {
        if (endpointsButton.isSelected())
            controller.addBoolean("NoOverlapEnd",omitOverlaps.isSelected());
        else
            controller.addBoolean("NoOverlapAll",omitOverlaps.isSelected());
    }
    
    /**
     * Status is set first, the two options are enabled or disabled to match the toggle, and the
     * current choice is then reported.
     */
    private void onOverlapToggled(ActionEvent e) {
        controller.setStatus("NoOverlap");
        if (omitOverlaps.isSelected()==true){
            endpointsButton.setEnabled(true);
            anywhereButton.setEnabled(true);
        }
        else{
            endpointsButton.setEnabled(false);
            anywhereButton.setEnabled(false);
        }
        applyOverlapOption();
    }
    
    private void onSpacingPressed(MouseEvent e) {
        if (e.isAltDown()){
            // Alt-click opens a dialog prefilled with the current text; a plain click only sets
            // the status "Interval".
            String input = (String)JOptionPane.showInputDialog(this,
                "Enter mixed interval information.\n\n" +
                "Format: positions \"x\" interval, (repeat)\n"+
                "Example: 4x3,4x5,2x4 means\n" +
                "            4 positions at a 3 step interval, then\n" +
                "            4 positions at a 5 step interval , then\n" +
                "            2 positions at a 4 step interval ", "Mixed Intervals",
                JOptionPane.QUESTION_MESSAGE, null, null,
                spacingField.getText());
            // A null result means the dialog was cancelled, which leaves the text, the lock and
            // the controller untouched.
            if (input !=null){
                spacingField.setText(input);
                intervalLock.select();
                // Accepting selects the interval lock and sends the field's float value, not the
                // parsed series; callers wanting the groups use getIntervals, which parses the
                // text again on each call.
                controller.addFloat("Interval",getSpacing());
            }
        }
        else controller.setStatus("Interval");
    }
    
  //  Property accessors  ---------------------------------------------------------------------------------
    public FloatSeries getIntervals() { return parseIntervals(); }
    public float getSpacing() { return spacingField.getFloatValue(); }
    public int getPositionCount() { return positionsField.getIntValue(); }
    public int getCloneCount() { return cloneField.getIntValue(); }
  
    public boolean isIntervalLocked() { return intervalLock.isOn(); }
    public boolean isPositionsLocked() { return positionsLock.isOn(); }
  
    /**
     * The value is written as text only; setting it does not notify the controller, which only the
     * key and dialog handlers do.
     */
    public void setSpacing(float number) { spacingField.setText(format.format(number)); }
    public void setPositionCount(int number) { positionsField.setText(Integer.toString(number)); }

    /**
     * Calls select on the positions lock, just as typing a positive count does.
     */
    public void unlockPositions() { positionsLock.select(); }
    public void focusPositionCount() { positionsField.requestFocus(); }
    
  //  Component extensions  --------------------------------------------------------------------------
    private static class IntervalField extends FilteredTextField {
        final ActorSelector owner;
        public IntervalField(ActorSelector f) {
            owner=f;
            // Digits, the decimal point, the comma and x in either case are enough for plain
            // values and for mixed groups like 4x3,2x5.
            setAllowedChars(
                new char[] {'0','1','2','3','4','5','6','7','8','9','0','.',',','x','X'});
            this.setFont(new java.awt.Font("Dialog", 0, 10));
        }
        
        public void processKeyEvent(KeyEvent e) {
            // Arrow keys go to the parent and return before the superclass, so they neither move
            // the caret nor reach this field's key listeners.
            if      (e.getKeyCode() ==  KeyEvent.VK_LEFT) {  this.getParent().dispatchEvent(e); return; }
            else if (e.getKeyCode() ==  KeyEvent.VK_RIGHT){  this.getParent().dispatchEvent(e); return; }
            else if (e.getKeyCode() ==  KeyEvent.VK_UP)   {  this.getParent().dispatchEvent(e); return; }
            else if (e.getKeyCode() ==  KeyEvent.VK_DOWN) {  this.getParent().dispatchEvent(e); return; }
            else super.processKeyEvent(e);
        }
    }
}

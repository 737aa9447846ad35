/*
 * Builds a small panel titled "Matching Lines" with four command buttons in a two-by-two grid and
 * a "Predict Next" toggle. Each button sends its own name ("Revert", "Clear", "Flip" or "Back") to
 * the controller through addPlaceholder. The toggle reports its state under "Auto Repeat" whenever
 * it changes. The panel keeps no state of its own, and every action depends on the controller,
 * which only the constructor taking a ControlPanel sets.
 */
package py3d.ui2;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

public class ControlPanel2 extends JPanel {

    /**
     * One width shared by all four grid buttons so they line up; the toggle gets its own wider
     * width of 83.
     */
    private int buttonWidth=50;
    private ControlPanel controller;
    private final InfoLabel titleLabel=new InfoLabel();
    private final ToolButton revertButton=new ToolButton();
    private final ToolButton clearButton=new ToolButton();
    private final ToolButton flipButton=new ToolButton();
    private final ToolButton backButton=new ToolButton();
    private final FixedButton predictCheckBox=new FixedButton();
  
    private final JPanel buttonPanel=new JPanel();
    private final GridLayout buttonGridLayout=new GridLayout();
    private final com.gui.swing.layout.AlignedFlowLayout mainLayout=new com.gui.swing.layout.AlignedFlowLayout();
    
    public ControlPanel2(ControlPanel inp) {
    	try {
            controller=inp;
            this.buildLayout();
    	} catch (Exception e) { e.printStackTrace(); }
    }
    
    public ControlPanel2() {
    	try { this.buildLayout();
    	} catch (Exception e) { e.printStackTrace(); }
    }
    
    private void buildLayout() throws Exception {
        this.setLayout(mainLayout);
        titleLabel.setText("Matching Lines");

        revertButton.setFixedWidth(buttonWidth);
        revertButton.setToolTipText("Resets matching order to inital order.");
        revertButton.setText("Revert");
        // Only the command name reaches the controller; the effect of each command is decided
        // there.
        revertButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
            { controller.addPlaceholder("Revert"); } } );

        clearButton.setFixedWidth(buttonWidth);
        clearButton.setToolTipText("Removes all matching lines so you can enter a different matching order.");
        clearButton.setText("Clear");
        clearButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
            { controller.addPlaceholder("Clear"); } } );

        flipButton.setFixedWidth(buttonWidth);
        flipButton.setToolTipText("Reverses the current matching order.");
        flipButton.setText("Flip");
        flipButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
            { controller.addPlaceholder("Flip"); } } );

        backButton.setFixedWidth(buttonWidth);
        backButton.setToolTipText("Removes the last matching line entered.");
        backButton.setText("Back");
        backButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)
            { controller.addPlaceholder("Back"); } } );

        predictCheckBox.setFixedWidth(83);
        predictCheckBox.setOpaque(false);
        predictCheckBox.setToolTipText("Uses prediction logic to try to make remaining matching order " +
            "follow the pattern of the last several matching lines entered.");
        predictCheckBox.setText("Predict Next");
        // An item listener fires on both selection and deselection, so the controller hears every
        // change along with the new state.
        predictCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                controller.addBoolean("Auto Repeat", predictCheckBox.isSelected());
            } });

        buttonPanel.setLayout(buttonGridLayout);
        // With two rows and two columns, the buttons fill row by row in the order they are added:
        // Revert and Clear on top, Flip and Back below.
        buttonGridLayout.setColumns(2);
        buttonGridLayout.setRows(2);
        mainLayout.setHgap(0);
        mainLayout.setVgap(0);
        
        this.setBorder(null);
        this.setOpaque(false);      
        buttonPanel.setOpaque(false);
        
        buttonPanel.add(revertButton);
        buttonPanel.add(clearButton);
        buttonPanel.add(flipButton);
        buttonPanel.add(backButton);
        
        // Null constraints leave placement to the flow layout, which puts the title, the grid and
        // the toggle in the order they are added.
        this.add(titleLabel, null);
        this.add(buttonPanel,  null);    
        this.add(predictCheckBox, null);
    }
}

/*
 * Builds a two-row panel for choosing a symbol string and its color. Clicking the swatch opens a
 * color chooser and keeps the old color on cancel. Alt-clicking the symbol field opens a
 * SymbolInputDialog seeded with the current text, while a plain click only sets the controller
 * status to "Symbols". The accessors return the swatch color and the symbol text, and
 * setCompactMode swaps the panel between a column layout and a gap-free flow layout. Both dialogs
 * and the status call go through the controller, so only the constructor taking a ControlPanel
 * leaves the panel fully usable.
 */
package py3d.ui2;

import py3d.ui.ColorSwatch;
import py3d.ui.SymbolInputDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ArrowPanel extends JPanel {
    private ControlPanel controller;
    private final JColorChooser colorChooser=new JColorChooser();
    private final InfoLabel symbolsLabel=new InfoLabel();
    private final InfoLabel colorLabel=new InfoLabel();
    private final ColorSwatch colorButton=new ColorSwatch();
    private final NavigationField symbolField=new NavigationField();
    private final JPanel symbolRow=new JPanel();
    private final JPanel colorRow=new JPanel();
    private final com.gui.swing.layout.ColumnLayout symbolLayout=new com.gui.swing.layout.ColumnLayout();
    private final com.gui.swing.layout.ColumnLayout colorLayout=new com.gui.swing.layout.ColumnLayout();
    private final com.gui.swing.layout.ColumnLayout panelLayout=new com.gui.swing.layout.ColumnLayout();
    
    // Constructors ----------------------------------------------------------------------------
    public ArrowPanel() {
    	try {
            this.buildLayout();
    	} catch (Exception e) { e.printStackTrace(); }
    }
    
    public ArrowPanel(ControlPanel appPanel) {
    	try {
            controller=appPanel;
            this.buildLayout();
    	} catch (Exception e) { e.printStackTrace(); }
    }
    
    private void buildLayout()  throws Exception {
        this.setLayout(panelLayout);
        this.setEnabled(true);
        this.setOpaque(false);
      
        symbolsLabel.setHorizontalAlignment(SwingConstants.LEFT);
        symbolsLabel.setText("Symbols ");
        // Fixed widths keep both labels from resizing with their text, which setCompactMode
        // changes for the color label.
        symbolsLabel.setFixedWidth(45);
        
        colorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        colorLabel.setText(" Color ");
        colorLabel.setFixedWidth(35);

        colorButton.setMaximumSize(new Dimension(16, 16));
        colorButton.setMinimumSize(new Dimension(16, 16));
        colorButton.setPreferredSize(new Dimension(16, 16));
        // Blue is the starting color until the user picks another.
        colorButton.setColor(Color.blue);
        colorButton.setFocusable(false);
        colorButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e)  {
            // showDialog returns null when the user cancels, and the check below uses that to keep
            // the current color.
            Color newColor=JColorChooser.
                showDialog(controller.getFrame(),"Select Symbol Color",colorButton.getColor());
            if (newColor!=null) colorButton.setColor(newColor);
        } });
        
        // The field starts as "X", the same value getSymbols falls back to when the text is empty.
        symbolField.setText("X");
        symbolField.addMouseListener(new MouseAdapter() { public void mousePressed(MouseEvent e) 
            { onSymbolPressed(e);  } } );
        symbolField.setMaximumSize(new Dimension(60, 16));
        symbolField.setMinimumSize(new Dimension(60, 16));
        symbolField.setPreferredSize(new Dimension(60, 16));
        
        colorRow.setLayout(colorLayout);
        symbolRow.setOpaque(false);
        colorRow.setOpaque(false); 
        colorRow.add(colorLabel);
        colorRow.add(colorButton);
        
        symbolRow.setLayout(symbolLayout);
        symbolRow.add(symbolsLabel);
        symbolRow.add(symbolField);
      
        this.add(symbolRow);
        this.add(colorRow);
    }
  
    // Mouse handling  -------------------------------------------------------------------------
    private void onSymbolPressed(MouseEvent e) {
        if (e.isAltDown()){     
            // The dialog takes the host and settings from the controller; its result is read right
            // after setVisible returns, and the field changes only when wasConfirmed reports true.
            SymbolInputDialog dialog=new SymbolInputDialog(controller.getHost(),controller.getSettings());
            dialog.setSymbols(symbolField.getText());
            dialog.setStatus("Examples: [X    ], [XO   ] or [ABC   ]");
            dialog.setVisible(true);
            if (dialog.wasConfirmed()==true)  symbolField.setText(dialog.getSymbols());
        }
        else controller.setStatus("Symbols");
    }
    
    // Property Accessors ------------------------------------------------------------------------
    public java.awt.Color getColor() { return colorButton.getColor(); }
  
    public String getSymbols() {
        final String text=symbolField.getText();
        // An empty field yields "X", so callers never receive an empty symbol string; text made
        // only of spaces is returned unchanged.
        if (text.length()==0) return "X";
        return text;
    }
    /**
     * Compact mode switches to a gap-free com.gui.swing.layout.AlignedFlowLayout and drops the label's leading space. false
     * restores a new c_2 and the leading space.
     */
    public void setCompactMode(boolean b){
        if (b==true){
            colorLabel.setText("Color ");
            // A new layout object is made on each call, with both gaps at zero so the rows sit
            // against each other.
            com.gui.swing.layout.AlignedFlowLayout compactLayout=new com.gui.swing.layout.AlignedFlowLayout();
            compactLayout.setHgap(0);
            compactLayout.setVgap(0);
            setLayout(compactLayout);
        }
        else{
            colorLabel.setText(" Color ");
            // This column layout is a fresh instance, not the panelLayout field set in
            // buildLayout.
            setLayout(new com.gui.swing.layout.ColumnLayout());  
        }
    }
    
    /**
     * Focus requests on the panel go to the symbol field, so callers can focus the panel and start
     * typing symbols.
     */
    public void requestFocus(){symbolField.requestFocus();}
}

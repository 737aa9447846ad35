/*
 * Modal dialog that lets the user choose what a print zoom should fit, and turns the choices into
 * letter codes of the kind FieldPanel's fitToData tests. The options constructor preselects check
 * boxes from a code string. The caller then shows the dialog, and Okay or Cancel records the
 * answer in accepted and hides it without disposing it. Afterward isAccepted tells whether to
 * apply the result, and getOptionCode builds the code from the boxes' current state. The primary
 * box cannot be cleared, so any non-empty code starts with P.
 */
package py3d.ui.chart;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

/**
 * Dialog asks which points should be counted to adjust zoom level.
 * Allows flags to be set.
 * 
 * <pre>
 * Code	Description
 * ----	-----------
 * P	Always active; primary performer positions.
 * S	Secondary positions.
 * L	Stage front border (front sideline).
 * T	Text boxes.
 * </pre>
 *
 */
public class ZoomDialog extends JDialog
    {
    private JPanel mainPanel = new JPanel();
    private TypingLabel infoLabel = new TypingLabel();
    private AntialiasedCheckBox zoomCheck = new AntialiasedCheckBox();
    private AntialiasedCheckBox primaryCheck = new AntialiasedCheckBox();
    private AntialiasedCheckBox secondaryCheck = new AntialiasedCheckBox();
    private AntialiasedCheckBox textBoxCheck = new AntialiasedCheckBox();
    private AntialiasedButton okButton = new AntialiasedButton();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private AntialiasedCheckBox borderCheck = new AntialiasedCheckBox();
    
    /**
     * Stays false unless Okay was pressed; closing the window leaves it unchanged.
     */
    private boolean accepted = false;
    
    private JPanel southPanel = new JPanel();
    private JPanel optionsPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
    private JPanel buttonRow = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private Border panelBorder = BorderFactory.createEmptyBorder(5, 0, 0, 0);

    /**
     * Building, packing and centering share one try, so an exception there is printed and not
     * rethrown.
     */
    public ZoomDialog(Frame owner, String title, boolean modal)
	{
	super(owner, title, modal);
	
	try
	    {
	    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	    buildUi();
	    pack();
	    UiUtils.centerDialogOnFrame(owner, this);
	    }
	catch (Exception e)
	    { e.printStackTrace(); }
	}
	
    public ZoomDialog()
	{ this(null, "", false); }
	
    /** Creates a modal dialog with the given option codes.
     * The P flag is always selected.
     */
    public ZoomDialog(Frame owner, String options)
    	{
    	this(owner, "Zoom To Best Size", true);
    	// Codes match in any case and order: "ls" checks the border and secondary boxes.
    	options = options.toUpperCase();
    	primaryCheck.setSelected(true);
    	secondaryCheck.setSelected(options.indexOf('S') != -1);
    	textBoxCheck.setSelected(options.indexOf('T') != -1);
    	borderCheck.setSelected(options.indexOf('L') != -1);
    	}
    
    //Component initialization
    private void buildUi() throws Exception
    	{
	// Options stack in the order info, zoom, primary, border, secondary, text boxes, with Okay and
	// Cancel at the lower right; the four choice boxes are indented 20 pixels under the zoom box.
	mainPanel.setLayout(mainLayout);
	infoLabel.setFont(new Font("Dialog", Font.PLAIN, 11));
	infoLabel.setText("This option zooms a chart to best fit formations on a printout.");
	zoomCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
	zoomCheck.setFocusPainted(false);
	zoomCheck.setSelected(true);
	zoomCheck.setText("Zoom in a printout that includes the following:");
	primaryCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
	primaryCheck.setFocusPainted(false);
	primaryCheck.setMargin(new Insets(2, 20, 2, 2));
	primaryCheck.setSelected(true);
	primaryCheck.setText("Primary performer positions. ALWAYS CHECKED");
	// Every click on the primary box goes to onPrimaryChanged, which turns it back on.
	primaryCheck.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent event) { onPrimaryChanged(event); } });
	secondaryCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
	secondaryCheck.setFocusPainted(false);
	secondaryCheck.setMargin(new Insets(2, 20, 2, 2));
	secondaryCheck.setText("Secondary positions.");
	textBoxCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
	textBoxCheck.setFocusPainted(false);
	textBoxCheck.setMargin(new Insets(2, 20, 2, 2));
	textBoxCheck.setText("Text boxes.");
	okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
	okButton.setPreferredSize(new Dimension(70, 23));
	okButton.setFocusPainted(false);
	okButton.setText("Okay");
	okButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent event) { onOkay(event); } });
	cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
	cancelButton.setPreferredSize(new Dimension(70, 23));
	cancelButton.setFocusPainted(false);
	cancelButton.setText("Cancel");
	cancelButton.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent event) { onCancel(event); }});
	borderCheck.setFont(new Font("Dialog", Font.PLAIN, 11));
	borderCheck.setFocusPainted(false);
	borderCheck.setMargin(new Insets(2, 20, 2, 2));
	borderCheck.setText("Stage front border (front sideline) RECOMMENDED");
	optionsPanel.setLayout(optionsLayout);
	southPanel.setLayout(southLayout);
	optionsLayout.setVgap(0);
	mainPanel.setBorder(panelBorder);
	getContentPane().add(mainPanel, BorderLayout.CENTER);
	buttonRow.add(okButton);
	buttonRow.add(cancelButton);
	optionsPanel.add(infoLabel);
	optionsPanel.add(zoomCheck);
	optionsPanel.add(primaryCheck);
	optionsPanel.add(borderCheck);
	optionsPanel.add(secondaryCheck);
	optionsPanel.add(textBoxCheck);
	mainPanel.add(optionsPanel, BorderLayout.CENTER);
	mainPanel.add(southPanel, BorderLayout.SOUTH);
	southPanel.add(buttonRow, BorderLayout.EAST);
	}
	
    void onPrimaryChanged(ActionEvent event)
	{
	// Block unchecking of this option by turning it back on.	
	primaryCheck.setSelected(true);
	}
	
    void onOkay(ActionEvent event)
	{
	accepted = true;
	
	// Hiding returns control to the caller waiting in setVisible(true) on this modal dialog; the
	// dialog is not disposed, so its boxes can still be read.
	setVisible(false);
	}
	
    void onCancel(ActionEvent event)
	{
	accepted = false;
	
	setVisible(false);
	}
	
    public String getOptionCode()
	{
	// An unchecked zoom box gives an empty code, and FieldPanel's print skips fitting when the
	// code is empty.
	if (!zoomCheck.isSelected())
	    return "";
	
	StringBuffer result = new StringBuffer();
	
	result.append('P');	// Always add this with top-level check.
	// Letters follow in the order S, T, L, so secondary plus border gives "PSL".
	if (secondaryCheck.isSelected())
	    result.append('S');
	if (textBoxCheck.isSelected())
	    result.append('T');
	if (borderCheck.isSelected())
	    result.append('L');
	    
	return result.toString();	
	}
	
    /**
     * Reflects only the last Okay or Cancel click; read it after the modal dialog returns.
     */
    public boolean isAccepted()
	{ return accepted; }
    }

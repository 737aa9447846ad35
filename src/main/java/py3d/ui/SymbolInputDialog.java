/*
 * Dialog with a text field whose contents are copied, on each key release, into a preview label
 * drawn in the drill's symbol font at 24 points. Enter sets confirmed to true and Cancel sets it
 * to false, and both hide the dialog; the caller then reads wasConfirmed and getSymbols. setStatus
 * fills a label on the left of the button row.
 */
package py3d.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import app.layout.DrillDocument;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import py3d.setup.ProgramStarter;

/**
 * Dialog in which the user types symbols and previews them in a large font.
 */
public class SymbolInputDialog extends JDialog
{
	private DrillDocument drill;
	/**
	 * Starts false and keeps the last button's answer, so closing the window by its frame leaves
	 * it unchanged.
	 */
	private boolean confirmed = false;
	private final JPanel contentPanel = new JPanel();
	private final AntialiasedButton enterButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final JPanel southPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel();
	private final BorderLayout southLayout = new BorderLayout();
	private final JPanel inputRow = new JPanel();
	private final JPanel symbolsRow = new JPanel();
	private final JLabel inputLabel = new JLabel();
	final JTextField inputField = new JTextField();
	private final JLabel symbolsLabel = new JLabel();
	final JLabel symbolsTypedLabel = new JLabel();
	private final JPanel bottomSpacer = new JPanel();
	private final JLabel statusLabel = new JLabel();

	/**
	 * Non-modal, owned by a new hidden Frame and given no drill, so applyFont is not called; pack
	 * sizes the dialog from its components instead of keeping the fixed size from buildUi.
	 */
	public SymbolInputDialog()
	{
		super(new Frame(), "SymbolInputDialog", false);
		try
		{
			buildUi();
		    pack();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public SymbolInputDialog(ProgramStarter app, DrillDocument drill)
	{
		// Modal and owned by the main frame, so showing it blocks until Enter or Cancel hides it.
		// drill must be non-null, as applyFont reads the symbol font from it.
		super(app.getDialogs().getFrame(), "Enter Symbols", true);
		try
		{
			this.drill = drill;
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// No pack here: the 500 by 188 size set in buildUi is kept, and the dialog is centered
			// only after buildUi has set that size.
			buildUi();
			UiUtils.centerDialogOnFrame(app.getDialogs().getFrame(), this);
			UiUtils.bindDialogButtons(getRootPane(), enterButton, cancelButton);
			applyFont();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void applyFont()
	{
		// deriveFont keeps the family and style of the drill's font and changes only its size, to
		// 24 points.
		symbolsTypedLabel.setFont(drill.symbolFont.deriveFont(24.0F));
	}
	
	private void buildUi() throws Exception
	{
		this.setSize(new Dimension(500, 188));
		southPanel.setLayout(southLayout);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		cancelButton.setText("Cancel");
		cancelButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmed = false;
				setVisible(false);
			}
		});
		buttonPanel.add(enterButton);
		buttonPanel.add(cancelButton);
		enterButton.setText("Enter");
		enterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirmed = true;
				setVisible(false);
			}
		});
		enterButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setBorder(new EmptyBorder(15, 5, 0, 5));
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.add(inputRow);
		inputRow.setMaximumSize(new Dimension(1000, 0));
		// In the vertical box the input row asks for 25 pixels of height and the preview row for
		// 55, leaving room for the 24 point text; both rows are capped at 1000 pixels wide.
		inputRow.setPreferredSize(new Dimension(0, 25));
		inputRow.setLayout(new BorderLayout());
		inputRow.add(inputLabel, BorderLayout.WEST);
		inputLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		inputLabel.setFont(new Font("", Font.PLAIN, 11));
		// Both captions are 110 pixels wide and right-aligned, so the field and the preview start
		// at the same x.
		inputLabel.setPreferredSize(new Dimension(110, 0));
		inputLabel.setText("Enter Symbols:  ");
		inputRow.add(inputField);
		inputField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				// Runs on key release, so the preview shows the text after the key has changed it;
				// changes made in code go through setSymbols instead.
				symbolsTypedLabel.setText(inputField.getText());
			}
		});
		contentPanel.add(symbolsRow);
		symbolsRow.setPreferredSize(new Dimension(0, 55));
		symbolsRow.setMaximumSize(new Dimension(1000, 0));
		symbolsRow.setLayout(new BorderLayout());
		symbolsRow.add(symbolsLabel, BorderLayout.WEST);
		symbolsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		symbolsLabel.setFont(new Font("", Font.PLAIN, 11));
		symbolsLabel.setPreferredSize(new Dimension(110, 0));
		symbolsLabel.setMaximumSize(new Dimension(0, 0));
		symbolsLabel.setText("Symbols Typed: ");
		symbolsRow.add(symbolsTypedLabel);
		symbolsTypedLabel.setText("<sample>");
		// The empty panel takes up the spare height below the two rows.
		contentPanel.add(bottomSpacer);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		southPanel.add(statusLabel, BorderLayout.WEST);    
	}
	
	public String getSymbols()
	{
		return inputField.getText();
	}
	
	public void setSymbols(String s)
	{
		inputField.setText(s);
		// The preview is set directly because changing the field in code fires no key event.
		symbolsTypedLabel.setText(s);
	}
	
	public void setStatus(String text)
	{
		// The leading space keeps the text off the dialog's left edge.
		statusLabel.setText(" " + text);
	}
	
	public boolean wasConfirmed()
	{
		return confirmed;
	}
}

/*
 * Shows a list of grouping-pattern strings, lets the user add the text in the input field or
 * delete the selected row, and records whether the dialog was closed with Okay. The Vector given
 * to setPatterns is kept by reference, so onAdd and onRemove edit the caller's own Vector and then
 * call setPatterns again to refill the JList from it. The confirmed flag is changed only by the
 * Okay and Cancel handlers. A caller shows the modal form, then reads isConfirmed and getPatterns
 * once it is hidden.
 */
package app.drill.toolbar;

import app.license.UiUtils;
import app.swing.AlphaTextField;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for editing a list of regrouping patterns.
 */
public class PatternEditorDialog extends JDialog
{
	// Declaration
	private boolean confirmed = false;
	/**
	 * Null until setPatterns runs. After that it is the object the caller passed, so every add or
	 * remove shows through the caller's reference and through getPatterns.
	 */
	private Vector patterns;
	private JPanel centerPanel = new JPanel();
	private WrappedTextArea helpText = new WrappedTextArea();
	private AlignedFlowLayout centerLayout = new AlignedFlowLayout();
	private JPanel inputPanel = new JPanel();
	private TypingLabel promptLabel = new TypingLabel();
	private AlphaTextField patternField = new AlphaTextField();
	private AntialiasedButton addButton = new AntialiasedButton();
	private JScrollPane listScroll = new JScrollPane();
	private JList patternList = new JList();
	private JPanel listPanel = new JPanel();
	private AntialiasedButton removeButton = new AntialiasedButton();
	private BorderLayout patternLayout = new BorderLayout();
	private BorderLayout listLayout = new BorderLayout();
	private JPanel listButtonPanel = new JPanel();
	private AlignedFlowLayout buttonLayout = new AlignedFlowLayout();
	private Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
	private JPanel bottomPanel = new JPanel();
	private JPanel okCancelPanel = new JPanel();
	private AntialiasedButton cancelButton = new AntialiasedButton();
	private AntialiasedButton okButton = new AntialiasedButton();
	private BorderLayout bottomLayout = new BorderLayout();
	private TypingLabel listLabel = new TypingLabel();
	private JPanel addPanel = new JPanel();
	private AlignedFlowLayout addLayout = new AlignedFlowLayout();

	public PatternEditorDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		// An exception while building the components is printed and not rethrown, so the
		// constructor still returns a dialog, possibly with an incomplete layout.
		try
		{
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			initComponents();
			setSize(new Dimension(350, 365));
			UiUtils.centerDialogOnFrame(owner, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public PatternEditorDialog()
	{
		// Non-modal variant with a new, never-shown Frame as owner and no pattern list set.
		this(new Frame(), "RegroupPatternEditor", false);
	}

	// Main/public call. Creates a modal dialog showing the given patterns.
	public PatternEditorDialog(Frame owner, Vector patterns)
	{
		// Modal, so setVisible(true) blocks the caller until Okay or Cancel hides the dialog or
		// the window is closed.
		this(owner, "Regroup Pattern Editor", true);
		setPatterns(patterns);
		// Remove stays off until a row is selected. Okay stays off until an add or a remove has
		// changed the list, so an untouched list can be left only through Cancel or by closing the
		// window.
		removeButton.setEnabled(false);
		okButton.setEnabled(false);
	}

	private void initComponents() throws Exception
	{
		helpText.setBorder(null);
		centerPanel.setLayout(centerLayout);
		helpText.setFont(new java.awt.Font("Dialog", 0, 10));
		helpText.setOpaque(false);
		helpText.setEditable(false);
		helpText
			.setText("The pattern can be made with any combination of letters.  For example,"
				+ "the pattern AAB groups the A's into one group and the B's into another like this:"
				+ " A A B A A B A A B"
				+ "In this example, imagine performers are numberred from left to right."
				+ "  Performers 1,2,4,5,7,8 are in group A, and performers 3,6,9 are in group B.");
		helpText.setLineWrap(true);
		helpText.setWrapStyleWord(true);
		promptLabel.setText("Enter a grouping pattern:");
		patternField.setFont(new java.awt.Font("Dialog", 0, 11));
		patternField.setText("");
		addButton.setFont(new java.awt.Font("Dialog", 0, 10));
		addButton.setFocusPainted(false);
		addButton.setText("Add"); //$NON-NLS-1$
		addButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onAdd(e);
			}
		});
		removeButton.setFont(new java.awt.Font("Dialog", 0, 10));
		removeButton.setFocusPainted(false);
		removeButton.setText("Remove"); //$NON-NLS-1$
		removeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onRemove(e);
			}
		});
		inputPanel.setLayout(patternLayout);
		listPanel.setLayout(listLayout);
		listButtonPanel.setLayout(buttonLayout);
		buttonLayout.setAlignment(1);
		centerPanel.setBorder(emptyBorder);
		cancelButton.setFont(new java.awt.Font("Dialog", 0, 10));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onCancel(e);
			}
		});
		okButton.setFont(new java.awt.Font("Dialog", 0, 10));
		okButton.setFocusPainted(false);
		okButton.setText("Okay"); //$NON-NLS-1$
		okButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				onOkay(ev);
			}
		});
		bottomPanel.setLayout(bottomLayout);
		listLabel.setText("Pattern list:");
		// Each selection change checks again whether Remove can be used. This listener is the only
		// code that turns Remove back on.
		patternList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent ev)
			{
				onSelectionChanged(ev);
			}
		});
		addPanel.setLayout(addLayout);
		addLayout.setHgap(5);
		addLayout.setVgap(0);
		addPanel.setPreferredSize(new Dimension(85, 22));
		listButtonPanel.setPreferredSize(new Dimension(85, 32));
		patternList.setFont(new java.awt.Font("Dialog", 0, 11));

		// main panel
		getContentPane().add(centerPanel);
		centerPanel.add(helpText, null);
		centerPanel.add(promptLabel);
		centerPanel.add(inputPanel);
		centerPanel.add(listLabel);
		centerPanel.add(listPanel);
		centerPanel.add(bottomPanel);
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);
		listScroll.getViewport().add(patternList);
		listButtonPanel.add(removeButton);
		listPanel.add(listScroll, BorderLayout.CENTER);
		listPanel.add(listButtonPanel, BorderLayout.EAST);
		bottomPanel.add(okCancelPanel, BorderLayout.EAST);
		addPanel.add(addButton);
		inputPanel.add(addPanel, BorderLayout.EAST);
		inputPanel.add(patternField, BorderLayout.CENTER);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Event handlers
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	// Cancel button
	private void onCancel(ActionEvent ev)
	{
		confirmed = false;
		setVisible(false);
	}

	// OK button
	private void onOkay(ActionEvent ev)
	{
		confirmed = true;
		setVisible(false);
	}

	// Add another pattern
	private void onAdd(ActionEvent ev)
	{
		// The field text is added as typed, with no check for empty text or duplicates.
		// setPatterns then rebuilds the rows from the whole Vector, so a list holding "AAB" plus a
		// new "AB" shows two rows.
		patterns.add(patternField.getText());
		setPatterns(patterns);

		okButton.setEnabled(true);

	}

	// Remove selected pattern
	private void onRemove(ActionEvent ev)
	{
		// Needs a selected row, because getSelectedIndex returns -1 when nothing is selected and
		// removeElementAt(-1) would throw. The Remove button is enabled only while a row is
		// selected.
		patterns.removeElementAt(patternList.getSelectedIndex());
		setPatterns(patterns);

		okButton.setEnabled(true);
	}

	private void onSelectionChanged(ListSelectionEvent ev)
	{
		// Enable 'remove' button only if a pattern is seleced
		removeButton.setEnabled(!patternList.isSelectionEmpty());
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////

	// Flag gets set true only when OK button is clicked
	public boolean isConfirmed()
	{
		// False on a new dialog, after Cancel, and after closing the window without Okay. True
		// only after Okay.
		return confirmed;
	}

	/**
	 * Add each pattern to the JList.
	 */
	public void setPatterns(Vector patterns)
	{
		this.patterns = patterns;

		// Every element must be a String, because copyInto stores into a String[] and throws
		// ArrayStoreException for any other type. The array has the Vector's size, so an empty
		// Vector gives an empty list.
		String patArray[] = new String[patterns.size()];
		patterns.copyInto(patArray);
		// Replacing the list data installs a new JList model, which clears the current selection.
		patternList.setListData(patArray);
	}

	public Vector getPatterns()
	{
		// Returns the live Vector with any edits made while the dialog was open, whether or not
		// Okay was pressed.
		return patterns;
	}
}

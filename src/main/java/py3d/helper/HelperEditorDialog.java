/*
 * Lets the user choose which helpers pop up while the program is in use. A SelectionList loaded
 * from the program holds the helpers, with each item's checked state meaning "show in context".
 * Its property change events put the selected helper's text into the lower text area and refresh
 * the context buttons. The Show and Don't Show buttons change the checked state of the selected
 * item or of all items; Save writes them through saveItems and hides, while Cancel hides without
 * saving. When the window opens, the editor's own "HelperEditor" helper is shown first if it is
 * enabled, and then the list is rebuilt.
 */
package py3d.helper;

import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class HelperEditorDialog extends JDialog
{

	/**
	 * Holds the helper items and their checked state; every action button works on the helpers
	 * only through this list.
	 */
	private final SelectionList selectionList = new SelectionList();

	/**
	 * Set only by the program constructor, and read when the window opens.
	 */
	private HelperManager manager;

	private final JPanel contentPanel = new JPanel();
	private final BorderLayout contentLayout = new BorderLayout();
	private final JPanel centerPanel = new JPanel();
	private final JPanel buttonBar = new JPanel();
	private final JPanel rightPanel = new JPanel();
	private final JPanel actionButtons = new JPanel();
	private final BorderLayout buttonBarLayout = new BorderLayout();
	private final AntialiasedButton showAllButton = new AntialiasedButton();
	private final AntialiasedButton dontShowAnyButton = new AntialiasedButton();
	private final AntialiasedButton cancelButton = new AntialiasedButton();
	private final AntialiasedButton saveButton = new AntialiasedButton();
	private final AlignedFlowLayout rightLayout = new AlignedFlowLayout();
	private final AntialiasedButton showInContextButton = new AntialiasedButton();
	private final AntialiasedButton dontShowInContextButton = new AntialiasedButton();
	private final BorderLayout centerLayout = new BorderLayout();
	private final JPanel helperPanel = new JPanel();
	private final JPanel helperTextPanel = new JPanel();
	private final BorderLayout helperPanelLayout = new BorderLayout();
	private final WrappedTextArea helperTextArea = new WrappedTextArea();
	private final BorderLayout helperTextLayout = new BorderLayout();
	private final TypingLabel titleLabel = new TypingLabel();
	private final JPanel descriptionPanel = new JPanel();
	private final JPanel helpersListPanel = new JPanel();
	private final BorderLayout helpersListLayout = new BorderLayout();
	private final JScrollPane helpersScroll = new JScrollPane();
	private final WrappedTextArea helpersInfo = new WrappedTextArea();
	private final WrappedTextArea showAllInfo = new WrappedTextArea();
	private final WrappedTextArea dontShowAnyInfo = new WrappedTextArea();
	private final JPanel contextPanel = new JPanel();
	private final AlignedFlowLayout contextLayout = new AlignedFlowLayout();
	private final TypingLabel selectedHelperLabel = new TypingLabel();
	private final TypingLabel contextInfoLabel = new TypingLabel();
	private final JPanel spacer = new JPanel();

	/**
	 * Builds and packs the components, then forces a 600 by 500 size, hands Save and Cancel to
	 * UiUtils.bindDialogButtons and centres on the frame; a build exception is only printed.
	 */
	public HelperEditorDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);

		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			buildUi();
			pack();
			setSize(new Dimension(600, 500));
			
			UiUtils.bindDialogButtons(getRootPane(), saveButton, cancelButton);
			UiUtils.centerDialogOnFrame(frame, this);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public HelperEditorDialog()
	{
		this(new Frame(), "HelperEditor", false);
	}
	
	/**
	 * updateContextButtons is called after load so the buttons match the loaded list even when
	 * load fires no event; the colours set here replace the pink and orange backgrounds from
	 * buildUi.
	 */
	public HelperEditorDialog(Frame frame, ProgramStarter program)
	{
		this(frame, "Helper Editor", true);
		
		manager = program.getHelperManager();
		selectionList.load(program);
		contentPanel.setBackground(program.getDialogs().getDarkColor());
		buttonBar.setBackground(program.getDialogs().getBaseColor());
		
		updateContextButtons();
	}

	/**
	 * Lays out the helper list in the centre, the helper text below it, the explanations and
	 * Show/Don't Show buttons on the right, and Save and Cancel in the bottom bar, and registers
	 * the list's change listener and the window-open listener.
	 */
	private void buildUi() throws Exception
	{
		helperTextArea.setBorder(null);
		helpersInfo.setBorder(null);
		showAllInfo.setBorder(null);
		dontShowAnyInfo.setBorder(null);
		contentPanel.setLayout(contentLayout);
		buttonBar.setLayout(buttonBarLayout);
		showAllButton.setFont(new java.awt.Font("Dialog", 0, 11));
		showAllButton.setText("Show All in Context");
		showAllButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onShowAll(e);
				}
			});

		dontShowAnyButton.setFont(new java.awt.Font("Dialog", 0, 11));
		dontShowAnyButton.setText("Don't Show Any");
		dontShowAnyButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onDontShowAny(e);
				}
			});

		cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onCancel(e);
				}
			});

		saveButton.setFont(new java.awt.Font("Dialog", 0, 11));
		saveButton.setText("Save");
		saveButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onSave(e);
				}
			});

		rightPanel.setLayout(rightLayout);
		showInContextButton.setFont(new java.awt.Font("Dialog", 0, 11));
		showInContextButton.setText("Show in Context");
		showInContextButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onShowInContext(e);
				}
			});

		dontShowInContextButton.setFont(new java.awt.Font("Dialog", 0, 11));
		dontShowInContextButton.setText("Don't Show in Context");
		dontShowInContextButton.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					onDontShowInContext(e);
				}
			});

		centerPanel.setLayout(centerLayout);
		helperPanel.setLayout(helperPanelLayout);
		helperTextArea.setFont(new java.awt.Font("Dialog", 0, 12));
		helperTextArea.setEditable(false);
		// Placeholder text, replaced with the selected item's text on the first selectionList change.
		helperTextArea.setText("Helper Text");
		helperTextArea.setLineWrap(true);
		helperTextArea.setWrapStyleWord(true);
		helperTextPanel.setLayout(helperTextLayout);
		titleLabel.setFont(new java.awt.Font("Dialog", 1, 11));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setText("Contextual Behavior");
		helperTextPanel.setBorder(null);
		helperTextPanel.setOpaque(false);
		// A preferred height of 250 reserves the lower part of the centre area for the helper
		// text; the width of 10 does not matter, because BorderLayout stretches the south
		// component across.
		helperTextPanel.setPreferredSize(new Dimension(10, 250));
		helperPanel.setBorder(BorderFactory.createEtchedBorder());
		helperPanel.setOpaque(false);
		helpersListPanel.setLayout(helpersListLayout);
		helpersListPanel.setBorder(BorderFactory.createEtchedBorder());
		
		// Registered here, inside the base constructor's buildUi, so it is already in place when
		// selectionList.load runs.
		selectionList.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					onModelChanged(evt);
				}
			});

		helpersInfo.setFont(new java.awt.Font("Dialog", 0, 11));
		helpersInfo.setOpaque(false);
		helpersInfo.setEditable(false);
		helpersInfo.setText("Helpers appear in pop up windows when you click on certain functions and options within the program.");
		helpersInfo.setLineWrap(true);
		helpersInfo.setWrapStyleWord(true);
		showAllInfo.setFont(new java.awt.Font("Dialog", 0, 11));
		showAllInfo.setOpaque(false);
		showAllInfo.setEditable(false);
		showAllInfo.setText("Clicking \"Show All in Context\" will cause all helpers that have been set to never show again to re-appear while using the program.");
		showAllInfo.setLineWrap(true);
		showAllInfo.setWrapStyleWord(true);
		dontShowAnyInfo.setFont(new java.awt.Font("Dialog", 0, 11));
		dontShowAnyInfo.setOpaque(false);
		dontShowAnyInfo.setEditable(false);
		dontShowAnyInfo.setText("Clicking \"Don't Show Any\" will prevent all helpers from popping up during the use of the program.");
		dontShowAnyInfo.setLineWrap(true);
		dontShowAnyInfo.setWrapStyleWord(true);
		contextPanel.setLayout(contextLayout);
		contextPanel.setBorder(BorderFactory.createEtchedBorder());
		contextPanel.setOpaque(false);
		selectedHelperLabel.setFont(new java.awt.Font("Dialog", 0, 11));
		selectedHelperLabel.setHorizontalAlignment(SwingConstants.CENTER);
		selectedHelperLabel.setText("Selected Helper");
		descriptionPanel.setOpaque(false);
		descriptionPanel.setPreferredSize(new Dimension(10, 30));
		contextInfoLabel.setFont(new java.awt.Font("Dialog", 0, 11));
		contextInfoLabel.setText("Helpers that are set to pop up within the program are listed above in bold.  ");
		spacer.setOpaque(false);
		spacer.setPreferredSize(new Dimension(10, 20));
		// Opening the window triggers onWindowOpened, which can show the editor's own helper
		// before the user works with the list.
		addWindowListener(new java.awt.event.WindowAdapter()
			{
				public void windowOpened(WindowEvent e)
				{
					onWindowOpened(e);
				}
			});

		// The orange and pink stay only with the two constructors that receive no program; the
		// program constructor replaces both.
		buttonBar.setBackground(Color.orange);
		buttonBar.setBorder(BorderFactory.createLoweredBevelBorder());
		contentPanel.setBackground(Color.pink);
		actionButtons.setOpaque(false);
		rightPanel.setOpaque(false);
		centerPanel.setOpaque(false);
		getContentPane().add(contentPanel);
		contentPanel.add(buttonBar, BorderLayout.SOUTH);
		contentPanel.add(rightPanel, BorderLayout.EAST);
		rightPanel.add(titleLabel, null);
		rightPanel.add(helpersInfo, null);
		rightPanel.add(contextPanel, null);
		rightPanel.add(spacer, null);
		rightPanel.add(showAllButton, null);
		rightPanel.add(showAllInfo, null);
		rightPanel.add(dontShowAnyButton, null);
		rightPanel.add(dontShowAnyInfo, null);
		contextPanel.add(selectedHelperLabel, null);
		contextPanel.add(showInContextButton, null);
		contextPanel.add(dontShowInContextButton, null);
		contentPanel.add(centerPanel, BorderLayout.CENTER);
		actionButtons.add(saveButton, null);
		actionButtons.add(cancelButton, null);
		buttonBar.add(actionButtons, BorderLayout.EAST);
		centerPanel.add(helperPanel, BorderLayout.CENTER);
		helperPanel.add(selectionList, BorderLayout.CENTER);
		centerPanel.add(helperTextPanel, BorderLayout.SOUTH);
		helperTextPanel.add(helpersListPanel, BorderLayout.CENTER);
		// The helper text area sits inside helpersScroll, which fills helpersListPanel under the
		// description label.
		helpersScroll.getViewport().add(helperTextArea, null);
		helperTextPanel.add(descriptionPanel, BorderLayout.NORTH);
		descriptionPanel.add(contextInfoLabel, null);
		helpersListPanel.add(helpersScroll, BorderLayout.CENTER);
	}

	/**
	 * With no selection both context buttons are off; otherwise exactly one is on, e.g. a checked
	 * item enables only "Don't Show in Context" and an unchecked item enables only "Show in
	 * Context".
	 */
	private void updateContextButtons()
	{
		if(selectionList.hasSelection() == false)
		{
			showInContextButton.setEnabled(false);
			dontShowInContextButton.setEnabled(false);
		}
		else
		{
			boolean checked = selectionList.isSelectedChecked();
			showInContextButton.setEnabled(checked == false);
			dontShowInContextButton.setEnabled(checked);
		}
	}

	/**
	 * Reacts to any property change from the list, whatever its name, by reloading the selected
	 * helper's text and the button states.
	 */
	private void onModelChanged(PropertyChangeEvent e)
	{
		helperTextArea.setText(selectionList.getSelectedText());
		updateContextButtons();
	}
	
	/**
	 * Hides without calling saveItems, so check changes made in this dialog are not written back.
	 */
	private void onCancel(ActionEvent e)
	{
		setVisible(false);
	}

	/**
	 * Writes the list through saveItems before hiding; this is the only path in this dialog that
	 * keeps check changes.
	 */
	private void onSave(ActionEvent e)
	{
		selectionList.saveItems();
		setVisible(false);
	}

	private void onShowInContext(ActionEvent e)
	{
		// Buttons are refreshed here in case selectionList fires no change event for a check toggle.
		selectionList.setSelectedChecked(true);
		updateContextButtons();
	}

	/**
	 * Unchecks the selected item, with the buttons refreshed directly, as in onShowInContext.
	 */
	private void onDontShowInContext(ActionEvent e)
	{
		selectionList.setSelectedChecked(false);
		updateContextButtons();
	}

	/**
	 * Applies to every item regardless of the selection; the button refresh then follows the new
	 * state of the selected item.
	 */
	private void onShowAll(ActionEvent e)
	{
		selectionList.setAllChecked(true);
		updateContextButtons();
	}

	/**
	 * Same as onShowAll, but with every item unchecked.
	 */
	private void onDontShowAny(ActionEvent e)
	{
		selectionList.setAllChecked(false);
		updateContextButtons();
	}

	private void onWindowOpened(WindowEvent e)
	{
		// The editor's own helper text is looked up under this key in the prompt file.
		String key = "HelperEditor";
		
		// Show the editor's own helper, then rebuild the list
		if(manager.isHelperEnabled(key))
		{
			// The helper opens without its Helpers button, which would otherwise open another
			// editor. HelperDialog is modal, so when it is shown this call blocks until it closes,
			// and rebuildItems runs after any "Don't show" choice made in it.
			manager.showLabel(key, false);
			selectionList.rebuildItems();
			
			repaint();
		}
	}
}

/*
 * Builds a Swing tool panel of text-box controls and turns each click into a named request on the
 * host ControlPanel, through addPlaceholder, addObject, addString or addInt. The constructor lays
 * out the widgets and then calls refresh. refresh reads the templates folder from the host's
 * settings, loads each .txtt file whose TextBox loads without an exception, and fills the combo
 * box with the template names. The templates vector and the combo box are kept in step, so a combo
 * index picks the matching TextBox when Use Above is pressed. lastSelection records the last
 * template name chosen, and the edit requests pass it to the host.
 */
package py3d.ui.panels;

import app.layout.TextBox;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.ToolButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The three format toggles also back the boolean accessors near the end, and setDisplay enables or
 * disables the quick-import note buttons.
 */
public class TemplatePanel extends ToolPanel
{



	private ActionButton	acceptButton;
	private ControlPanel	host;
	/**
	 * Name of the last template picked in the combo; null until the first SELECTED event, and sent
	 * to the host with each Edit Template List request.
	 */
	private String		lastSelection				= null;

	private final ToolButton	deleteButton				= new ToolButton();
	private final FixedButton	framedBox					= new FixedButton();
	private final FixedButton	transparentBox				= new FixedButton();
	private final FixedButton	serifBox					= new FixedButton();
	private final InfoLabel		fontSizeLabel				= new InfoLabel();
	private final ToolButton	biggerButton				= new ToolButton();
	private final ToolButton	smallerButton				= new ToolButton();
	private final ToolButton	useAboveButton				= new ToolButton();
	private final InfoLabel		templatesLabel				= new InfoLabel();
	private final JComboBox		templateCombo				= new JComboBox();
	/**
	 * Loaded TextBox templates, in the same order as their names in templateCombo; the blank entry
	 * and Edit List... that refresh appends have no element here.
	 */
	private final Vector		templates					= new Vector();
	private final JPanel		centerPanel					= new JPanel();
	private final JPanel		southPanel					= new JPanel();
	private final JPanel		templateControls			= new JPanel();
	private final JPanel		formatPanel					= new JPanel();
	private final JPanel		fontPanel					= new JPanel();
	private final BorderLayout	mainLayout					= new BorderLayout();
	private final ColumnLayout	centerLayout				= new ColumnLayout();
	private final AlignedFlowLayout		templateLayout				= new AlignedFlowLayout();
	private final AlignedFlowLayout		formatLayout				= new AlignedFlowLayout();
	private final AlignedFlowLayout		fontLayout					= new AlignedFlowLayout();
	private final BorderLayout	southLayout					= new BorderLayout();
	private final Border		fontBorder					= BorderFactory.createEmptyBorder(0, 0, 0, 5);
	private final JPanel		quickImportPanel			= new JPanel();

	private final app.swing.TypingLabel		quickImportLabel			= new app.swing.TypingLabel();
	private final JPanel		noteButtonsPanel			= new JPanel();

	private final AntialiasedButton		note1Button					= new AntialiasedButton();
	private final AntialiasedButton		note2Button					= new AntialiasedButton();
	private final AntialiasedButton		note3Button					= new AntialiasedButton();
	private final AlignedFlowLayout		quickLayout					= new AlignedFlowLayout();
	private final Border		quickBorder					= BorderFactory.createEmptyBorder(0, 5, 0, 0);
	private final AntialiasedButton		editButton					= new AntialiasedButton();
	private final Border		templateBorder				= BorderFactory.createEmptyBorder(0, 3, 0, 3);
	private final AlignedFlowLayout		noteLayout					= new AlignedFlowLayout();
	private final Border		outerBorder					= BorderFactory.createEmptyBorder(3, 3, 3, 3);


	/**
	 * Any exception from layout or refresh is printed rather than thrown, so construction still
	 * completes.
	 */
	public TemplatePanel()
	{
		try
		{
			acceptButton					= new ActionButton();
			buildLayout();
			refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * host must be stored before buildLayout and refresh, because refresh reads the templates path
	 * through it and every button listener calls it when clicked.
	 */
	public TemplatePanel(ControlPanel host)
	{
		try
		{
			this.host				= host;
			acceptButton					= new ActionButton(this.host);
			buildLayout();
			refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void buildLayout() throws Exception
	{
		int adjust	= 0;					// extra font button width on Mac


		if (UiUtils.isMac())
		{
			// On Mac the panel is larger and adjust becomes 30, so Bigger and Smaller are 40 + 30
			// = 70 pixels wide there instead of 40.
			this.setSize(new Dimension(356, 109));
			adjust		= 30;
		}
		else
		{
			this.setSize(new Dimension(346, 102));
		}

		this.setLayout(mainLayout);
		fontSizeLabel.setText("Font Size");

		deleteButton.setText("Delete");
		deleteButton.setFixedWidth(70);
		// Each font and format control below only forwards a fixed placeholder name to the host;
		// the panel keeps no font or format state beyond the toggle selections.
		deleteButton.addActionListener(
				new ActionListener()
			{
					public void actionPerformed(ActionEvent e)
					{
						host.addPlaceholder("Delete");
					}
				}
		);

		framedBox.setText("Framed");
		framedBox.setOpaque(false);
		// Framed starts selected, so isSymbolsShown returns true until the toggle is cleared.
		framedBox.setSelected(true);
		framedBox.addActionListener(
				new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
				{
					host.addPlaceholder("Frame");
				}
				}
			);
		transparentBox.setOpaque(false);
		transparentBox.setText("Transparent");
		transparentBox.addActionListener(
				new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
				{
					host.addPlaceholder("Transparent");
				}
				}
			);

		serifBox.setOpaque(false);
		serifBox.setText("Serif");
		serifBox.addActionListener(
				new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
				{
					host.addPlaceholder("Serif");
				}
				}
			);

		biggerButton.setText("Bigger");
		biggerButton.setFixedWidth(40+ adjust);
		biggerButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						host.addPlaceholder("Font Up");
					}
				}
		);

		smallerButton.setMargin(new Insets(2, 2, 2, 2));
		smallerButton.setFixedWidth(40+ adjust);
		smallerButton.setText("Smaller");
		smallerButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						host.addPlaceholder("Font Down");
					}
				}
		);

		useAboveButton.setText("Use Above");
		useAboveButton.setFixedWidth(60);
		useAboveButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						useSelectedTemplate(e);
					}
				}
		);
	
		templatesLabel.setText("Templates");

		// Combo changes go through onTemplateSelected, which also handles the Edit List... entry.
		templateCombo.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					onTemplateSelected(e);
				}
			}
		);

		centerPanel.setLayout(centerLayout);

		templateControls.setLayout(templateLayout);

		formatPanel.setLayout(formatLayout);
		fontPanel.setLayout(fontLayout);
		southPanel.setLayout(southLayout);

		fontLayout.setHgap(0);
		fontLayout.setVgap(0);

		formatLayout.setHgap(0);
		formatLayout.setVgap(0);

		templateLayout.setHgap(0);
		templateLayout.setVgap(0);

		fontPanel.setBorder(fontBorder);
		fontPanel.setOpaque(false);

		templateCombo.setFont(new Font("Dialog", 0, 11));
		quickImportLabel.setFont(new Font("Dialog", 0, 10));
		quickImportLabel.setHorizontalAlignment(SwingConstants.CENTER);
		quickImportLabel.setText("Quick Imports");
		quickImportLabel.addMouseListener(
			new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						onQuickImportClicked(e);
					}
				}
		);

		quickImportPanel.setLayout(quickLayout);
		note1Button.setFont(new Font("Dialog", 0, 10));
		note1Button.setMaximumSize(new Dimension(30, 23));
		note1Button.setPreferredSize(new Dimension(24, 16));
		note1Button.setFocusPainted(false);
		note1Button.setMargin(new Insets(2, 2, 2, 2));
		note1Button.setText("Note 1");
		note1Button.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						onNoteClicked(e);
					}
				}
			);

		note2Button.setFont(new Font("Dialog", 0, 10));
		note2Button.setMaximumSize(new Dimension(30, 23));
		note2Button.setPreferredSize(new Dimension(24, 16));
		note2Button.setFocusPainted(false);
		note2Button.setMargin(new Insets(2, 2, 2, 2));
		note2Button.setText("Note 2");
		note2Button.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						onNoteClicked(e);
					}
				}
			);
			
		note3Button.setFont(new Font("Dialog", 0, 10));
		note3Button.setMaximumSize(new Dimension(30, 23));
		note3Button.setPreferredSize(new Dimension(24, 16));
		note3Button.setFocusPainted(false);
		note3Button.setMargin(new Insets(2, 2, 2, 2));
		note3Button.setText("Note 3");
		note3Button.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						onNoteClicked(e);
					}
				}
			);
		noteButtonsPanel.setLayout(noteLayout);
		quickImportPanel.setBorder(quickBorder);
		quickImportPanel.setOpaque(false);
		quickImportPanel.setPreferredSize(new Dimension(72, 82));
		noteButtonsPanel.setBorder(null);
		quickLayout.setHgap(0);
		quickLayout.setVgap(0);
		editButton.setFont(new Font("Dialog", 0, 9));
		editButton.setPreferredSize(new Dimension(51, 18));
		editButton.setText("Edit");
		editButton.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						onEditClicked(e);
					}
				}
			);
		templateControls.setBorder(templateBorder);
		templateControls.setOpaque(false);
		templateControls.setPreferredSize(new Dimension(105, 71));
		noteLayout.setHgap(0);
		noteLayout.setVgap(0);
		this.setBorder(outerBorder);
		this.setOpaque(false);

		formatPanel.setOpaque(false);
		if (UiUtils.isMac())
		{
			formatPanel.setPreferredSize(new Dimension(90, 51));
		}
		else
		{
			formatPanel.setPreferredSize(new Dimension(75, 51));
		}

		// centerPanel's ColumnLayout stacks four groups in order: font size, format toggles,
		// template controls and quick imports; the south panel puts Accept on the left and Delete
		// on the right.
		centerPanel.setOpaque(false);
		southPanel.setOpaque(false);
		centerPanel.add(fontPanel);
		centerPanel.add(formatPanel);
		centerPanel.add(templateControls);
		fontPanel.add(fontSizeLabel);
		fontPanel.add(biggerButton);
		fontPanel.add(smallerButton);
		centerPanel.add(quickImportPanel);
		formatPanel.add(framedBox);
		formatPanel.add(transparentBox);
		formatPanel.add(serifBox);
		templateControls.add(templatesLabel);
		templateControls.add(templateCombo);
		templateControls.add(useAboveButton);
		templateControls.add(editButton);
		southPanel.add(deleteButton, BorderLayout.EAST);
		southPanel.add(acceptButton, BorderLayout.WEST);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(southPanel, BorderLayout.SOUTH);
		quickImportPanel.add(quickImportLabel, null);
		quickImportPanel.add(noteButtonsPanel, null);
		noteButtonsPanel.add(note1Button);
		noteButtonsPanel.add(note2Button);
		noteButtonsPanel.add(note3Button);
		quickImportPanel.add(noteButtonsPanel, BorderLayout.CENTER);
	}

	public void refresh()
	{
		// Both lists are cleared first so the vector and the combo stay in step when refresh runs
		// again.
		templates.removeAllElements();

		int i;

		String fileNames[] = FileUtil.listFiles(host.getHost().getSettings().getTemplatesPath());
		templateCombo.removeAllItems();
		useAboveButton.setEnabled(false);						// are not any templates defined

		for (i = 0; i < fileNames.length; i++)
		{
			// Files not ending in .txtt, in any letter case, are skipped. Example: with a.txtt,
			// B.TXTT and notes.txt, the combo holds the two template names and then Edit List...
			if (fileNames[i].toLowerCase().endsWith(".txtt"))
			{
				try
				{
					TextBox t = new TextBox(host.getHost().getSettings().getTemplatePath(fileNames[i]));
					templates.add(t);
					templateCombo.addItem(t.templateName);
					useAboveButton.setEnabled(true);			// at least one template loaded
				}
				catch (Exception ex)
				{
					// An unreadable template is reported and skipped; the later files still load.
					JOptionPane.showMessageDialog(host.getFrame(), "Text Box Template Error: " + ex.getMessage());
					continue;
				}
			}
		}
		// When nothing loaded, the blank item takes index 0 ahead of Edit List..., so index 0,
		// which the edit handlers reset to, is an ordinary entry.
		if (!useAboveButton.isEnabled())
		{
			templateCombo.addItem("");						// if there are no templates there will be a blank template in the combo
		}
		templateCombo.addItem("Edit List...");
	}

	private void useSelectedTemplate(ActionEvent e)
	{
		// The combo index doubles as the vector index. With items A, B and Edit List..., choosing
		// B gives index 1 and templates.elementAt(1), the TextBox named B.
		int index	= templateCombo.getSelectedIndex();
		if (index == -1)
		{
			return;			// no template selected
		}
		host.addObject("Use Template",templates.elementAt(index));
	}

	private void onTemplateSelected(ItemEvent e)
	{
		// A selection change fires a DESELECTED event for the old item and a SELECTED event for
		// the new one; only the latter is handled.
		if (e.getStateChange() != ItemEvent.SELECTED)
		{
			return;
		}

		String select		= (String)templateCombo.getSelectedItem();
		// Choosing Edit List... asks the host to edit with the previous template name and then
		// moves the combo back to index 0. That reset fires another SELECTED event, so
		// lastSelection ends up holding the first item's name.
		if (select.equalsIgnoreCase("Edit List..."))
		{
			host.addString("Edit Template List", lastSelection);
			templateCombo.setSelectedIndex(0);
			return;
		}
		lastSelection		= select;
	}

	private void onNoteClicked(ActionEvent e)
	{
		int NoteNum = -1;

		// The source is matched against the three note buttons; an unmatched source leaves NoteNum
		// at -1, which is still sent to the host.
		if (e.getSource() == note1Button)
		{
			NoteNum= 1;
		}
		if (e.getSource() == note2Button)
		{
			NoteNum= 2;
		}
		if (e.getSource() == note3Button)
		{
			NoteNum= 3;
		}

		// The QuickImport helper label is shown before the host receives the Import Notes request.
		host.getHost().getHelperManager().showLabel("QuickImport");
		host.addInt("Import Notes", NoteNum  );
	}

	private void onEditClicked(ActionEvent e)
	{
		// The visible item is read before the reset, because setSelectedIndex(0) can fire
		// onTemplateSelected and overwrite lastSelection with the first entry. The final
		// assignment puts back the name that was showing when Edit was clicked.
		String select = (String)templateCombo.getSelectedItem();
		host.addString("Edit Template List", lastSelection);
		templateCombo.setSelectedIndex(0);
		lastSelection = select;
	}

	private void onQuickImportClicked(MouseEvent e)
	{
		// Clicking the Quick Imports label only shows the helper label; no request reaches the
		// host.
		host.getHost().getHelperManager().showLabel("QuickImport");
	}
	
	/**
	 * These pairs read and write the Framed, Transparent and Serif toggles, in that order.
	 */
	public boolean isSymbolsShown()
	{
		return framedBox.isSelected();
	}
	public void setSymbolsShown(boolean b)
	{
		framedBox.setSelected(b);
	}
	public boolean isLabelsShown()
	{
		return transparentBox.isSelected();
	}
	public void setLabelsShown(boolean b)
	{
		transparentBox.setSelected(b);
	}
	public boolean isPathsShown()
	{
		return serifBox.isSelected();
	}
	public void setEditable(boolean pathsShown)
	{
		serifBox.setSelected(pathsShown);
	}
	// specific 0 applies to all note buttons
	public void setDisplay(boolean display, int specific	)
	{
		// Each button is checked on its own, so a specific outside 0 to 3 changes nothing.
		// Example: setDisplay(false, 2) disables only Note 2, while setDisplay(true, 0) enables
		// all three.
		if	(	specific == 1 | specific == 0	)
		{
			note1Button.setEnabled(display);
		}
		if	(	specific == 2 | specific == 0	)
		{
			note2Button.setEnabled(display);
		}
		if	(	specific == 3 | specific == 0	)
		{
			note3Button.setEnabled(display);
		}
	}
}

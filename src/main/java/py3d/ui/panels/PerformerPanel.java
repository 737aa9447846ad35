/*
 * Builds the performer panel for picking a performer and choosing how bridges are drawn. Three
 * checkboxes in one ButtonGroup select a single bridge mode, starting on spotlight, and each click
 * sends its mode name to the controller. Two text fields search by label and by name: they send
 * their current text after each key release, except for action keys and backspace. The controller
 * pushes matched text back through the setters. The KeepCaret setters select the part after the
 * caret, so the next keystroke replaces the completed suffix.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.InfoLabel;
import py3d.ui2.NavigationField;
import py3d.ui2.ToolButton;

public class PerformerPanel
    extends JPanel
{
	/**
	 * Package-private; the listeners dereference it when events fire.
	 */
	ControlPanel controller;

	private ActionButton acceptButton;

	private FixedCheckBox noBridgesButton = new FixedCheckBox();

	private FixedCheckBox spotlightButton = new FixedCheckBox();

	private FixedCheckBox allBridgesButton = new FixedCheckBox();

	private InfoLabel searchHintLabel = new InfoLabel();

	NavigationField labelField = new NavigationField();

	private InfoLabel nameLabel = new InfoLabel();

	NavigationField nameField = new NavigationField();

	private ToolButton clearButton = new ToolButton();

	private WrappedTextArea helpTextArea = new WrappedTextArea();

	private JPanel southPanel = new JPanel();

	private JPanel bridgeOptionsPanel = new JPanel();

	private JPanel inputPanel = new JPanel();

	private BorderLayout inputLayout = new BorderLayout();

	private JPanel nameRowPanel = new JPanel();

	private JPanel labelPanel = new JPanel();

	private BorderLayout rootLayout = new BorderLayout();

	private BorderLayout southLayout = new BorderLayout();

	private AlignedFlowLayout bridgeLayout = new AlignedFlowLayout();

	private AlignedFlowLayout labelLayout = new AlignedFlowLayout();

	private AlignedFlowLayout nameLayout = new AlignedFlowLayout();

	private ButtonGroup bridgeGroup = new ButtonGroup();

	private Border labelBorder = BorderFactory.createEmptyBorder(3, 3, 0, 3);

	private Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);


	public PerformerPanel()
	{
		try
		{
			acceptButton = new ActionButton(controller);
			layoutComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public PerformerPanel(ControlPanel controller)
	{
		try
		{
			this.controller = controller;
			acceptButton = new ActionButton(this.controller);
			layoutComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Arranges the panel as a BorderLayout: the search inputs sit at CENTER, the bridge options
	 * column (fixed at 110 by 69) at EAST, and the Clear and accept strip at SOUTH. Inside the
	 * inputs, the hint sits on top, the name row in the middle and the label row to the east. Run
	 * it once only, since a second call would add every listener again.
	 */
	private void layoutComponents()
	    throws Exception
	{
		helpTextArea.setBorder(null);
		this.setBorder(panelBorder);
		this.setOpaque(false);
		this.setSize(new Dimension(356, 96));
		this.setLayout(rootLayout);
		noBridgesButton.setOpaque(false);
		noBridgesButton.setToolTipText(
		    "Bridges are connection lines between a performers location at the primary and secondary counts.");
		noBridgesButton.setText("No bridges");
		noBridgesButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("BridgeNone");
			}
		});
		spotlightButton.setOpaque(false);
		spotlightButton.setToolTipText(
		    "Bridges are connection lines between a performers location at the primary and secondary counts.");
		// Spotlight is the starting mode; after grouping at the end of layout, selecting one mode
		// clears the other two.
		spotlightButton.setSelected(true);
		spotlightButton.setText("Bridge spotlight");
		spotlightButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("BridgeSpotlight");
			}
		});
		allBridgesButton.setOpaque(false);
		allBridgesButton.setToolTipText(
		    "Bridges are connection lines between a performers location at the primary and secondary counts.");
		allBridgesButton.setText("Bridge all");
		allBridgesButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("BrigeAll");
			}
		});
		searchHintLabel.setHorizontalAlignment(SwingConstants.LEFT);
		searchHintLabel.setText("Click on a performer, or type below to search.");
		labelField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				// Key code 8 is backspace, and action keys include arrows, Home, End and function
				// keys. So deleting or moving the caret triggers no search, and only other keys
				// send the text.
				if (e.isActionKey() || e.getKeyCode() == 8)
				{
					return;
				}
				else
				{
					controller.addString("LabelTyped", labelField.getText());
					return;
				}
			}
		});
		nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		nameLabel.setText("Name");
		nameField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				// Same key rule as the label field, but the text is reported as "NameTyped".
				if (e.isActionKey() || e.getKeyCode() == 8)
				{
					return;
				}
				else
				{
					controller.addString("NameTyped", nameField.getText());
					return;
				}
			}
		});
		clearButton.setToolTipText("Deselects the currently highlighted performer.");
		clearButton.setText("Clear");
		clearButton.setFixedWidth(70);
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Clear");
			}
		});
		helpTextArea.setFont(new Font("Dialog", 0, 10));
		helpTextArea.setOpaque(false);
		helpTextArea.setText("Symbol and/or Label (no spaces)");
		helpTextArea.setLineWrap(true);
		helpTextArea.setWrapStyleWord(true);
		inputPanel.setLayout(inputLayout);
		southPanel.setLayout(southLayout);
		bridgeOptionsPanel.setLayout(bridgeLayout);
		bridgeLayout.setHgap(0);
		bridgeLayout.setVgap(0);
		labelPanel.setLayout(labelLayout);
		nameRowPanel.setLayout(nameLayout);
		nameLayout.setHgap(0);
		nameLayout.setVgap(0);
		labelLayout.setHgap(0);
		labelLayout.setVgap(0);
		inputPanel.setBorder(labelBorder);
		inputPanel.setOpaque(false);
		bridgeOptionsPanel.setOpaque(false);
		bridgeOptionsPanel.setPreferredSize(new Dimension(110, 69));
		// Clicking in the name field sets the controller status rather than sending an event.
		nameField.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				onSpotlightNameClicked(e);
			}
		});
		southPanel.setOpaque(false);
		labelPanel.setOpaque(false);
		nameRowPanel.setOpaque(false);
		bridgeOptionsPanel.add(noBridgesButton, null);
		bridgeOptionsPanel.add(spotlightButton, null);
		bridgeOptionsPanel.add(allBridgesButton, null);
		// The field is added before its label, so "Name" appears to the right of the field.
		nameRowPanel.add(nameField, null);
		nameRowPanel.add(nameLabel, null);
		labelPanel.add(labelField, null);
		labelPanel.add(helpTextArea, null);
		southPanel.add(clearButton, BorderLayout.EAST);
		southPanel.add(acceptButton, BorderLayout.WEST);
		inputPanel.add(searchHintLabel, BorderLayout.NORTH);
		inputPanel.add(labelPanel, BorderLayout.EAST);
		inputPanel.add(nameRowPanel, BorderLayout.CENTER);
		// Grouping makes the three bridge modes mutually exclusive, so exactly one stays selected
		// once spotlight is preset.
		bridgeGroup.add(noBridgesButton);
		bridgeGroup.add(spotlightButton);
		bridgeGroup.add(allBridgesButton);
		add(southPanel, BorderLayout.SOUTH);
		add(bridgeOptionsPanel, BorderLayout.EAST);
		add(inputPanel, BorderLayout.CENTER);
	}


	private void onSpotlightNameClicked(MouseEvent e)
	{
		controller.setStatus("SpotlightName");
	}


	public void setLabelText(String s)
	{
		labelField.setText(s);
		return;
	}


	public void setNameText(String s)
	{
		nameField.setText(s);
		return;
	}


	/**
	 * Suppose the user typed "A1" with the caret at 2 and the controller supplies "A12". The text
	 * is replaced and characters 2 to 3, the "2", become selected, so the next keystroke
	 * overwrites the suggestion. s must not be null, since its length is read.
	 */
	public void setLabelTextKeepCaret(String s)
	{
		int p = labelField.getCaretPosition();
		labelField.setText(s);
		labelField.setSelectionStart(p);
		labelField.setSelectionEnd(s.length());
	}


	/**
	 * Same caret-preserving replacement as setLabelTextKeepCaret, applied to the name field.
	 */
	public void setNameTextKeepCaret(String s)
	{
		int p = nameField.getCaretPosition();
		nameField.setText(s);
		nameField.setSelectionStart(p);
		nameField.setSelectionEnd(s.length());
	}


	public void focusNameField()
	{
		nameField.requestFocus();
	}
}

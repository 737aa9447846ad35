/*
 * Builds the stride and gate panel: a stride field starting at 8, a left or right flank choice
 * starting on left, and a steps-during-gate field starting at 16, above Revert and accept buttons
 * with an "Arrows move" hint. Edits reach the controller only as value-less events named "Stride",
 * "Flank", "Step" and "Revert". The controller then reads the actual numbers and flank through the
 * getters, and the setters let it write values back. Widths grow on macOS so the labels and
 * checkboxes fit.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.license.UiUtils;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedCheckBox;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;
import py3d.ui2.ToolButton;

public class StridePanel
    extends JPanel
{
	/**
	 * Package-private; each listener dereferences it when an event fires.
	 */
	ControlPanel controller;

	private ActionButton acceptButton;

	private ToolButton revertButton = new ToolButton();

	private final NumberField strideField = new NumberField();

	private final InfoLabel strideLabel = new InfoLabel();

	private final InfoLabel stepsLabel = new InfoLabel();

	private final InfoLabel gateLabel = new InfoLabel();

	private final InfoLabel gateStartLabel = new InfoLabel();

	private final NumberField stepsField = new NumberField();

	private final FixedCheckBox leftButton = new FixedCheckBox();

	private final FixedCheckBox rightButton = new FixedCheckBox();

	private final JPanel centerPanel = new JPanel();

	private final JPanel southPanel = new JPanel();

	private final JPanel stepsPanel = new JPanel();

	private final JPanel flankPanel = new JPanel();

	private final JPanel stridePanel = new JPanel();

	private final BorderLayout rootLayout = new BorderLayout();

	private final BorderLayout southLayout = new BorderLayout();

	private final AlignedFlowLayout centerLayout = new AlignedFlowLayout();

	private final ColumnLayout stridePanelLayout = new ColumnLayout();

	private final ColumnLayout flankLayout = new ColumnLayout();

	private final ColumnLayout stepsLayout = new ColumnLayout();

	private final InfoLabel blueLineLabel = new InfoLabel();

	private final ButtonGroup flankGroup = new ButtonGroup();

	private final Border centerBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);

	private final TypingLabel hintLabel = new TypingLabel();

	private final Border panelBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);


	public StridePanel()
	{
		try
		{
			acceptButton = new ActionButton();
			layoutComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public StridePanel(ControlPanel controller)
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
	 * Run it once only, since a second call would register every listener again.
	 */
	private void layoutComponents()
	    throws Exception
	{
		this.setLayout(rootLayout);
		// x is the panel width and y the base width of the flank checkboxes. On macOS they become
		// 256 and 50, giving the left and right buttons 50 and 60 instead of 40 and 50.
		int x = 226;
		int y = 40;
		// widen the panel and the flank buttons on Mac
		if (UiUtils.isMac())
		{
			x += 30;
			y += 10;
		}
		this.setBorder(panelBorder);
		this.setOpaque(false);
		// Only the width varies by platform; the height stays at 91.
		this.setSize(new Dimension(x, 91));
		strideLabel.setHorizontalAlignment(SwingConstants.LEFT);
		strideLabel.setText("Stride ");
		strideLabel.setFixedWidth(35);
		strideField.setIntValue(8);
		strideField.setWidth(25);
		strideField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				onStrideKeyReleased(e);
			}
		});
		gateLabel.setText(" to 5 (except during gate)");
		gateLabel.setHorizontalAlignment(SwingConstants.LEFT);
		gateStartLabel.setText("Gate [");
		gateStartLabel.setFixedWidth(35);
		gateStartLabel.setHorizontalAlignment(SwingConstants.LEFT);
		leftButton.setText("left");
		leftButton.setOpaque(false);
		leftButton.setSelected(true);
		leftButton.setFixedWidth(y);
		// Both flank buttons send the same "Flank" event, so the controller must call isLeftFlank
		// to learn which was chosen.
		leftButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Flank");
			}
		});
		rightButton.setOpaque(false);
		rightButton.setText("right");
		rightButton.setFixedWidth(y + 10);
		rightButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Flank");
			}
		});
		blueLineLabel.setText("] at the blue line.");
		blueLineLabel.setFixedWidth(90);
		blueLineLabel.setHorizontalAlignment(SwingConstants.LEFT);
		stepsLabel.setText("Steps during gate ");
		stepsLabel.setFixedWidth(90);
		stepsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		stepsField.setIntValue(16);
		stepsField.setWidth(30);
		// Unlike the stride field, this sends "Step" on every key release, arrows included.
		stepsField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				controller.addPlaceholder("Step");
			}
		});
		revertButton.setText("Revert");
		revertButton.setFixedWidth(80);
		revertButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Revert");
			}
		});
		southPanel.setLayout(southLayout);
		centerPanel.setLayout(centerLayout);
		stridePanel.setLayout(stridePanelLayout);
		flankPanel.setLayout(flankLayout);
		stepsPanel.setLayout(stepsLayout);
		centerLayout.setHgap(0);
		centerLayout.setVgap(3);
		centerPanel.setBorder(centerBorder);
		centerPanel.setOpaque(false);
		hintLabel.setFont(new Font("Dialog", 0, 9));
		hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
		hintLabel.setText("Arrows move");
		stridePanel.setOpaque(false);
		flankPanel.setOpaque(false);
		stepsPanel.setOpaque(false);
		southPanel.setOpaque(false);
		stridePanel.add(strideLabel, null);
		stridePanel.add(strideField, null);
		stridePanel.add(gateLabel, null);
		flankPanel.add(gateStartLabel, null);
		flankPanel.add(leftButton, null);
		flankPanel.add(rightButton, null);
		flankPanel.add(blueLineLabel, null);
		stepsPanel.add(stepsLabel, null);
		stepsPanel.add(stepsField, null);
		centerPanel.add(stridePanel, null);
		centerPanel.add(flankPanel, null);
		centerPanel.add(stepsPanel, null);
		add(centerPanel, BorderLayout.CENTER);
		add(southPanel, BorderLayout.SOUTH);
		southPanel.add(revertButton, BorderLayout.EAST);
		southPanel.add(acceptButton, BorderLayout.WEST);
		southPanel.add(hintLabel, BorderLayout.CENTER);
		// Grouping keeps exactly one flank selected, starting with the left button preset above.
		flankGroup.add(leftButton);
		flankGroup.add(rightButton);
	}


	/**
	 * Key codes 37 to 40 are the AWT left, up, right and down arrows, so arrow keys used to move
	 * do not report a stride change. Any other released key sends "Stride".
	 */
	private void onStrideKeyReleased(KeyEvent e)
	{
		int keycode = e.getKeyCode();
		if ((keycode == 37) | (keycode == 39) | (keycode == 38) | (keycode == 40))
		{
			return;
		}
		else
		{
			controller.addPlaceholder("Stride");
			return;
		}
	}


	public void focusStrideField()
	{
		strideField.requestFocus();
	}


	/**
	 * Returns whatever the field currently holds, which may not yet have been reported if the last
	 * key was an arrow.
	 */
	public int getStride()
	{
		return strideField.getIntValue();
	}


	public void setStride(int i)
	{
		strideField.setIntValue(i);
	}


	public int getSteps()
	{
		return stepsField.getIntValue();
	}


	public void setSteps(int i)
	{
		stepsField.setIntValue(i);
	}


	/**
	 * true selects left and false selects right; the group then clears the other button.
	 */
	public void setFlank(boolean flag)
	{
		if (flag)
			leftButton.setSelected(true);
		else
			rightButton.setSelected(true);
	}


	/**
	 * false means the right flank is selected, because the group always keeps one of the two
	 * chosen.
	 */
	public boolean isLeftFlank()
	{
		return leftButton.isSelected();
	}
}

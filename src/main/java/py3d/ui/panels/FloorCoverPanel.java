/*
 * Builds the floor cover settings panel: a button opens a file dialog for a jpg, gif or png image,
 * a checkbox with a clickable caption marks whether a performer carries the cover, and a numeric
 * field holds the floor opacity in percent. Each user action goes to the ControlPanel as a named
 * event, sometimes with a value: "New Image" with a path, "Carrier Used" with a flag,
 * "Transparency" with a number, or "Delete" alone. The controller writes state back through the
 * public setters. The listeners read the controller field when they fire, not when they are
 * registered.
 */
package py3d.ui.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import app.license.FileUtil;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.NumberField;
import py3d.ui2.ToolButton;

public class FloorCoverPanel
    extends JPanel
{
	/**
	 * Package-private and set only by the one-argument constructor; every anonymous listener below
	 * dereferences it at event time.
	 */
	ControlPanel controller;

	private final ToolButton deleteButton = new ToolButton();

	private final ToolButton chooseButton = new ToolButton();

	private final FixedButton carrierCheckBox = new FixedButton();

	private final InfoLabel opacityLabel = new InfoLabel();

	private final NumberField opacityField = new NumberField();

	private final InfoLabel percentLabel = new InfoLabel();

	private final JPanel contentPanel = new JPanel();

	private final JPanel buttonPanel = new JPanel();

	private final JPanel opacityPanel = new JPanel();

	private final JPanel coverPanel = new JPanel();

	private final BorderLayout rootLayout = new BorderLayout();

	private final AlignedFlowLayout contentLayout = new AlignedFlowLayout();

	private final BorderLayout buttonLayout = new BorderLayout();

	private final BorderLayout coverLayout = new BorderLayout();

	private final WrappedTextArea coverText = new WrappedTextArea();

	private final ColumnLayout opacityLayout = new ColumnLayout();

	private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);

	/**
	 * Not final because it is created in the constructor, from the controller when one is
	 * supplied.
	 */
	private ActionButton acceptButton;

	private final JPanel spacerPanel = new JPanel();


	/**
	 * Any exception from layoutComponents is printed and swallowed, so the panel may be left only
	 * partly built instead of failing construction.
	 */
	public FloorCoverPanel()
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


	public FloorCoverPanel(ControlPanel controller)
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
	 * Sets up each control, wires its listener and nests the panels: the choose button, the cover
	 * row (checkbox WEST, caption CENTER) and the opacity row flow in contentPanel at CENTER, and
	 * the strip at SOUTH has accept WEST and Delete EAST. Run it once only, since a second call
	 * would register every listener again.
	 */
	private void layoutComponents()
	    throws Exception
	{
		coverText.setBorder(null);
		this.setLayout(rootLayout);
		this.setSize(new Dimension(215, 135));
		deleteButton.setText("Delete");
		deleteButton.setFixedWidth(70);
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addPlaceholder("Delete");
			}
		});
		chooseButton.setText("Choose a Floor Cover Image");
		chooseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				openImageDialog(e);
			}
		});
		carrierCheckBox.setOpaque(false);
		carrierCheckBox.setText("");
		carrierCheckBox.setVerticalAlignment(SwingConstants.TOP);
		carrierCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				controller.addBoolean("Carrier Used", carrierCheckBox.isSelected());
			}
		});
		opacityLabel.setText("Floor Opacity ");
		// The field starts at 100, matching the " %" label placed after it.
		opacityField.setIntValue(100);
		opacityField.setWidth(30);
		// Fires after every key release, so the controller sees each intermediate value: clearing
		// the field and typing "7" then "5" sends 7 and then 75.
		opacityField.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent e)
			{
				controller.addFloat("Transparency", getOpacity());
			}
		});
		percentLabel.setText(" %");
		contentPanel.setLayout(contentLayout);
		buttonPanel.setLayout(buttonLayout);
		coverPanel.setLayout(coverLayout);
		coverText.setFont(new Font("Dialog", 0, 10));
		coverText.setOpaque(false);
		coverText.setEditable(false);
		coverText.setMargin(new Insets(0, 3, 0, 0));
		coverText.setText(
		    "Floor Cover is moved by a performer.\n(Drag the upper left corner of the Floor Cover to the performer chosen as its carrier.)");
		coverText.setLineWrap(true);
		coverText.setWrapStyleWord(true);
		// Clicking the caption text toggles the checkbox, so the text behaves like the checkbox's
		// own label.
		coverText.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				onCoverClicked(e);
			}
		});
		opacityPanel.setLayout(opacityLayout);
		contentLayout.setHgap(3);
		contentLayout.setVgap(3);
		this.setBorder(emptyBorder);
		this.setOpaque(false);
		buttonPanel.setOpaque(false);
		contentPanel.setOpaque(false);
		coverPanel.setOpaque(false);
		opacityPanel.setOpaque(false);
		spacerPanel.setOpaque(false);
		coverPanel.add(carrierCheckBox, BorderLayout.WEST);
		coverPanel.add(coverText, BorderLayout.CENTER);
		opacityPanel.add(opacityLabel, null);
		opacityPanel.add(opacityField, null);
		opacityPanel.add(percentLabel, null);
		opacityPanel.add(spacerPanel, null);
		contentPanel.add(chooseButton, null);
		contentPanel.add(coverPanel, null);
		contentPanel.add(opacityPanel, null);
		buttonPanel.add(deleteButton, BorderLayout.EAST);
		buttonPanel.add(acceptButton, BorderLayout.WEST);
		this.add(buttonPanel, BorderLayout.SOUTH);
		this.add(contentPanel, BorderLayout.CENTER);
	}


	/**
	 * Runs a modal load dialog opened in the configured floor covers folder. It sends the full
	 * path as "New Image" only when the user picked a file, the name has an accepted suffix and
	 * FileUtil.exists confirms the path.
	 */
	private void openImageDialog(ActionEvent e)
	{
		FileDialog imageSelect = new FileDialog(controller.getFrame(),
		    "Open 3D Floor Cover Image File:", FileDialog.LOAD);
		ImageFileFilter ifNew = new ImageFileFilter();
		imageSelect.setFilenameFilter(ifNew);
		imageSelect.setDirectory(controller.getHost().getSettings().getFloorCoversPath());
		imageSelect.setVisible(true);
		// FileDialog returns null here when the user cancels, which ends the method silently.
		String sImage = imageSelect.getFile();
		if (sImage == null)
		{
			return;
		}
		// The filter set on the dialog may not restrict what the user can pick, so the name is
		// checked again here. The directory argument is null because accept ignores it.
		if (!ifNew.accept(null, sImage))
		{
			JOptionPane.showMessageDialog(controller.getFrame(), ifNew.getErrorMessage());
			return;
		}
		else
		{
			// The directory and file name are joined as they are, e.g. "/covers/" plus "grass.png"
			// gives "/covers/grass.png".
			sImage = imageSelect.getDirectory() + sImage;
		}
		// If the path does not exist, nothing is reported and no message is shown.
		if (FileUtil.exists(sImage))
		{
			controller.addString("New Image", sImage);
		}
		return;
	}


	/**
	 * doClick runs the checkbox's action listener just as a real click would, so "Carrier Used" is
	 * sent with the new state.
	 */
	private void onCoverClicked(MouseEvent e)
	{
		carrierCheckBox.doClick();
	}


	public void setCarrierUsed(boolean flag)
	{
		carrierCheckBox.setSelected(flag);
	}


	public boolean isCarrierUsed()
	{
		return carrierCheckBox.isSelected();
	}


	public void focusOpacityField()
	{
		opacityField.requestFocus();
	}


	/**
	 * The int value widens, rounding leaves it unchanged, and it is returned as a float, e.g. 75
	 * gives 75.0.
	 */
	public float getOpacity()
	{
		return Math.round(opacityField.getIntValue());
	}


	public void setOpacity(int i)
	{
		opacityField.setIntValue(i);
	}

	/**
	 * Accepts a name only when it ends, in any letter case, with ".jpg", ".gif" or ".png". For
	 * example "Grass.PNG" passes, while "grass.jpeg" and a null name fail. The File argument is
	 * never read.
	 */
	class ImageFileFilter
	    implements FilenameFilter
	{
		public boolean accept(File file, String s)
		{
			if (s == null)
			{
				return false;
			}
			boolean isValid = false;
			if (s.toLowerCase().endsWith(".jpg"))
			{
				isValid = true;
			}
			if (s.toLowerCase().endsWith(".gif"))
			{
				isValid = true;
			}
			if (s.toLowerCase().endsWith(".png"))
			{
				isValid = true;
			}
			return isValid;
		}


		/**
		 * Shown by openImageDialog when the chosen name fails accept.
		 */
		public String getErrorMessage()
		{
			return "The floor cover image file must be an image file with a suffix of 'jpg', 'gif' or 'png'.";
		}
	}

}

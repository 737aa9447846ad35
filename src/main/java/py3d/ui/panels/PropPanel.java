/*
 * Edits a prop: choosing its image file, marking it as carried by a performer, setting its height
 * above the floor, deleting it and, for licensed products, toggling a relocation handle. Each
 * control sends its change to the ControlPanel director as soon as it happens, under a fixed name:
 * "New Image", "Carrier Used", "Height", "ShowRelocation" or "Delete". Getters and setters let the
 * director read or restore the carrier and height state. The image path passes through a
 * FileDialog and PropImageFilter before it is sent. Whether relocation is offered depends on
 * canRelocate, which checks the host's activation flags.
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
import py3d.setup.LicenseManager;
import py3d.ui2.ActionButton;
import py3d.ui2.ControlPanel;
import py3d.ui2.FixedButton;
import py3d.ui2.InfoLabel;
import py3d.ui2.KeyForwardField;
import py3d.ui2.ToolButton;

public class PropPanel extends JPanel
{
  private ActionButton acceptButton;
  /**
   * Receives every change made in this panel. It is null when the panel is built with the no-arg
   * constructor.
   */
  ControlPanel         director;

  private final ToolButton deleteButton = new ToolButton();
  private final ToolButton chooseImageButton = new ToolButton();
  private final FixedButton carrierCheckBox = new FixedButton();
  private final InfoLabel heightLabel = new InfoLabel();
  private final KeyForwardField heightField = new KeyForwardField();
  private final InfoLabel unitsLabel = new InfoLabel();
  private final JPanel contentPanel = new JPanel();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel heightPanel = new JPanel();
  private final JPanel carrierPanel = new JPanel();
  private final BorderLayout outerLayout = new BorderLayout();
  private final com.gui.swing.layout.AlignedFlowLayout contentLayout = new com.gui.swing.layout.AlignedFlowLayout();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final BorderLayout carrierLayout = new BorderLayout();
  private final WrappedTextArea carrierNote = new WrappedTextArea();
  private final com.gui.swing.layout.ColumnLayout heightLayout = new com.gui.swing.layout.ColumnLayout();
  private final Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
  private final JPanel unitsPanel = new JPanel();
  private final FixedButton relocationCheckBox = new FixedButton();

  /**
   * Builds without a director, so the relocation checkbox keeps its default visibility.
   */
  public PropPanel()
  {
    try
    {
      acceptButton = new ActionButton();
      buildUi();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * acceptButton must exist before buildUi, which adds it to the bottom row. Relocation visibility
   * is set only after building, because it reads the movie license through the director. Any
   * exception is printed and the panel may be left partly built.
   */
  public PropPanel(ControlPanel director)
  {
    try
    {
      this.director = director;
      acceptButton = new ActionButton(this.director);
      buildUi();
      relocationCheckBox.setVisible(canRelocate());
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  /**
   * Lays out a 215x160 panel. The image button, carrier row, height row and relocation checkbox
   * flow in the center with 3-pixel gaps, and the accept and delete buttons sit west and east
   * along the bottom. The relocation box starts selected and the height starts at 0.0.
   */
  private void buildUi() throws Exception
  {
    this.setLayout(outerLayout);
    this.setBorder(emptyBorder);
    this.setOpaque(false);
    this.setSize(new Dimension(215, 160));
    contentLayout.setHgap(3);
    contentLayout.setVgap(3);
    heightLabel.setText("Height above floor ");
    unitsLabel.setText(" yds (or mtrs)");
    unitsPanel.setOpaque(false);
    relocationCheckBox.setSelected(true);
    relocationCheckBox.setOpaque(false);
    // Reports the new checked state so the director can show or hide the relocation handle.
    relocationCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        director.addBoolean("ShowRelocation", relocationCheckBox.isSelected());
      }
    });
    deleteButton.setText("Delete");
    deleteButton.setFixedWidth(70);
    deleteButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        director.addPlaceholder("Delete");
      }
    });
    chooseImageButton.setText("Choose a Prop Image");
    chooseImageButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        chooseImage(event);
      }
    });
    carrierCheckBox.setOpaque(false);
    carrierCheckBox.setText("");
    carrierCheckBox.setVerticalAlignment(SwingConstants.TOP);
    carrierCheckBox.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        director.addBoolean("Carrier Used", carrierCheckBox.isSelected());
      }
    });
    heightField.setDoubleValue(0.0);
    heightField.setFieldWidth(30);
    // Sends the parsed height as a float on every key release, so the director tracks the field
    // while it is being edited.
    heightField.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        director.addFloat("Height", getPropHeight());
      }
    });
    carrierNote.setBorder(null);
    carrierNote.setFont(new Font("Dialog", Font.PLAIN, 10));
    carrierNote.setOpaque(false);
    carrierNote.setEditable(false);
    carrierNote.setMargin(new Insets(0, 3, 0, 0));
    carrierNote.setText("Prop is carried by a performer.\n(Drag the upper left corner of the " +
      "prop to the performer chosen as its carrier.)");
    carrierNote.setLineWrap(true);
    carrierNote.setWrapStyleWord(true);
    // A click on the wrapped note toggles the checkbox, so the whole sentence acts as the
    // checkbox's label.
    carrierNote.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent event)
      {
        toggleCarrier(event);
      }
    });
    carrierPanel.setLayout(carrierLayout);
    carrierPanel.setOpaque(false);
    carrierPanel.add(carrierCheckBox, BorderLayout.WEST);
    carrierPanel.add(carrierNote, BorderLayout.CENTER);
    heightPanel.setLayout(heightLayout);
    heightPanel.setOpaque(false);
    heightPanel.add(heightLabel);
    heightPanel.add(heightField);
    heightPanel.add(unitsLabel);
    heightPanel.add(unitsPanel);
    contentPanel.setLayout(contentLayout);
    contentPanel.setOpaque(false);
    contentPanel.add(chooseImageButton);
    contentPanel.add(carrierPanel);
    contentPanel.add(heightPanel);
    bottomPanel.setLayout(bottomLayout);
    bottomPanel.setOpaque(false);
    bottomPanel.add(deleteButton, BorderLayout.EAST);
    bottomPanel.add(acceptButton, BorderLayout.WEST);
    this.add(contentPanel, BorderLayout.CENTER);
    contentPanel.add(relocationCheckBox);
    relocationCheckBox.setFont(new java.awt.Font("", Font.PLAIN, 10));
    relocationCheckBox.setText("Show Relocation Handle");
    this.add(bottomPanel, BorderLayout.SOUTH);
  }

  /**
   * True if the host's activation has either the interactive or the professional product flag, and
   * false otherwise.
   */
  private boolean canRelocate()
  {
    if (director.getHost().getActivation().hasProductFlag(LicenseManager.PRODUCT_INTERACTIVE)) {
      return true;
    }
    else if (director.getHost().getActivation().hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Opens a load dialog in the props folder from the host settings. If the user cancels, getFile
   * returns null and the method ends at the next check.
   */
  private void chooseImage(ActionEvent e)
  {
    FileDialog fd = new FileDialog(director.getFrame(), "Open 3D Prop Image File:",
        FileDialog.LOAD);
    PropImageFilter filter = new PropImageFilter();
    fd.setFilenameFilter(filter);
    fd.setDirectory(director.getHost().getSettings().getPropsPath());
    fd.setVisible(true);
    String filename = fd.getFile();
    if (filename == null) {
      return;
    }
    // The name is checked again after the dialog closes, so a non-image choice shows the filter's
    // error message instead of being sent.
    if (!filter.accept(null, filename)) {
      JOptionPane.showMessageDialog(director.getFrame(), filter.getErrorMessage());
      return;
    }
    // The directory and file name are joined as plain strings. The path is sent as "New Image"
    // only if FileUtil.exists returns true, and otherwise nothing happens and no message is shown.
    filename = fd.getDirectory() + filename;
    if (FileUtil.exists(filename)) {
      director.addString("New Image", filename);
    }
  }

  /**
   * Uses doClick rather than setSelected so that the change also runs the checkbox's "Carrier
   * Used" listener.
   */
  private void toggleCarrier(MouseEvent event)
  {
    carrierCheckBox.doClick();
  }

  /**
   * Sets the checkbox directly, without the doClick path that toggleCarrier uses.
   */
  public void setCarrierUsed(boolean value)
  {
    carrierCheckBox.setSelected(value);
  }

  public boolean isCarrierUsed()
  {
    return carrierCheckBox.isSelected();
  }

  /**
   * Re-reads the license on each call. It returns false without a relocating product flag or when
   * the box is hidden, and otherwise returns the box's selection.
   */
  public boolean isRelocationShown()
  {
    if (! canRelocate()) {
      return false;
    }
    return (relocationCheckBox.isVisible()) ? relocationCheckBox.isSelected() : false;
  }

  public void focusHeightField()
  {
    heightField.requestFocus();
  }

  public float getPropHeight()
  {
    return heightField.getFloatValue();
  }

  /**
   * The float is widened to double for the field, and getPropHeight reads it back as a float.
   */
  public void setPropHeight(float height)
  {
    heightField.setDoubleValue(height);
  }

  /**
   * Accepts names ending in .jpg, .gif or .png in any letter case and ignores the directory
   * argument. For example, "Tree.PNG" lowercases to "tree.png" and passes, while "tree.bmp" and
   * null both fail.
   */
  class PropImageFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      if (name == null) {
        return false;
      }
      boolean isAccepted = false;
      if (name.toLowerCase().endsWith(".jpg")) {
        isAccepted = true;
      }
      if (name.toLowerCase().endsWith(".gif")) {
        isAccepted = true;
      }
      if (name.toLowerCase().endsWith(".png")) {
        isAccepted = true;
      }
      return isAccepted;
    }

    public String getErrorMessage()
    {
      return "The prop image file must be an image file with a suffix of 'jpg', 'gif' or 'png'.";
    }
  }
}

/*
 * Provides a Swing panel for editing a set of 3D figurines loaded from a folder. A combo picks the
 * figurine, a list shows its uniform parts, a palette panel assigns a colour to the selected part,
 * and a 3x3 grid shows the figurine's nine symbol images. setFigurineFile builds the FigurineSet
 * and fills the combo; combo, list and palette events then reach the handlers, which write into
 * the selected Figurine and redraw the icons. The figurineSet field is null until a folder is
 * loaded and is reset to null after Save or Cancel. The outcome is reported as a "UserInput"
 * property change whose new value is "btnSave" or "btnCancel", and Import and Export move the set
 * as a zipped .fgn file.
 */
package py3d.figurine;

import app.license.FileUtil;
import app.license.Zipper;
import app.scene.Figurine;
import app.scene.FigurineSet;
import app.layout.DrillDocument;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.IntegerTextField;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

import com.gui.swing.layout.AlignedFlowLayout;
import py3d.setup.PlatformHelper;
import py3d.setup.ProgramStarter;
import py3d.ui.SymbolInputDialog;

/**
 * Until setFigurineFile is called the combo is empty, so every handler that starts from
 * getSelectedFigurine sees null.
 */
public class FigurineEditor
  extends JPanel
{
  // =========================================================================
  // Fields
  // =========================================================================
  private Frame parentFrame;
  /**
   * Holds the set being edited; it is replaced on each reload and set to null once it has been
   * saved or dropped, which canDiscardChanges reads as nothing to discard.
   */
  private FigurineSet figurineSet;
  /**
   * Supplies the settings that hold the standard figurines folder and the figurine-sets folder
   * used by the file dialogs.
   */
  private ProgramStarter context;
  /**
   * Passed only to the symbol input dialog.
   */
  private DrillDocument document;
  /**
   * Folder of the loaded set; Import unzips into it and Export zips the figure files found in it.
   */
  private String filePath;

  /**
   * Colour palette; its "UserInput" property changes are handled by onUserInput.
   */
  private final ColorPalettePanel preview = new ColorPalettePanel();
  /**
   * Part list; every property change it fires is routed to onPartChanged, not only "UserInput".
   */
  private final FigurineList figurineList = new FigurineList();

  /**
   * True when filePath names the standard figurines folder; it only changes the wording of the
   * Import warning.
   */
  private boolean defaultSet = true;

  private final JPanel contentPanel = new JPanel();
  private final BorderLayout contentLayout = new BorderLayout();
  private final JPanel bottomPanel = new JPanel();
  private final JPanel centerPanel = new JPanel();
  private final AntialiasedButton saveButton = new AntialiasedButton();
  private final AntialiasedButton cancelButton = new AntialiasedButton();
  private final JPanel buttonPanel = new JPanel();
  private final BorderLayout bottomLayout = new BorderLayout();
  private final JPanel rightPanel = new JPanel();
  private final JPanel symbolsPanel = new JPanel();
  private final BorderLayout centerLayout = new BorderLayout();
  private final TypingLabel titleLabel = new TypingLabel();
  private final JComboBox figurineCombo = new JComboBox();
  private final TypingLabel uniformPartsLabel = new TypingLabel();
  private final JPanel previewPanel = new JPanel();
  private final GridLayout symbolsLayout = new GridLayout();
  /**
   * symbol0 to symbol8 show the images at indices 0 to 8 of the selected figurine.
   */
  private final TypingLabel symbol0 = new TypingLabel();
  private final TypingLabel symbol1 = new TypingLabel();
  private final TypingLabel symbol2 = new TypingLabel();
  private final TypingLabel symbol3 = new TypingLabel();
  private final TypingLabel symbol4 = new TypingLabel();
  private final TypingLabel symbol5 = new TypingLabel();
  private final TypingLabel symbol6 = new TypingLabel();
  private final TypingLabel symbol7 = new TypingLabel();
  private final TypingLabel symbol8 = new TypingLabel();
  private final BorderLayout previewLayout = new BorderLayout();
  private final AntialiasedCheckBox useDefaultColors = new AntialiasedCheckBox();
  private final JScrollPane symbolsScroll = new JScrollPane();
  private final Border panelBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
  private final BorderLayout rootLayout = new BorderLayout();
  private final JPanel optionsPanel = new JPanel();
  private final AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
  private final BorderLayout listLayout = new BorderLayout();
  private final JPanel leftPanel = new JPanel();
  private final AntialiasedButton importButton = new AntialiasedButton();
  private final AntialiasedButton exportButton = new AntialiasedButton();
  private final JPanel perimeterPanel = new JPanel();
  private final JLabel perimeterLabel = new JLabel();
  private final IntegerTextField perimeterField = new IntegerTextField();
  private final JLabel inchesLabel = new JLabel();
  private final JPanel defaultSymbolsPanel = new JPanel();
  private final JLabel defaultSymbolsLabel = new JLabel();
  private final JTextField defaultSymbolsField = new JTextField();


  // =========================================================================
  // Constructors
  // =========================================================================
  public FigurineEditor(Frame frame, DrillDocument document, ProgramStarter context)
  {
    // Any exception while building the UI is printed and swallowed, leaving a partly built panel.
    try
    {
      this.parentFrame = frame;
      this.context = context;
      this.document = document;
      buildUi();
      // Only records the standard folder; nothing is loaded until setFigurineFile runs.
      filePath = context.getSettings().getFigurinesPath();
      perimeterPanel.setVisible(true);
      defaultSymbolsPanel.setVisible(true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  } // ctor
  public FigurineEditor()
  {
    this(new Frame(), null, null);
  }


  // =========================================================================
  // Initialization
  // =========================================================================
  private void buildUi()
    throws Exception
  {
    // Builds the component tree and attaches each listener through its adapter class; the symbol
    // grid and the right-hand column of list, options and preview are placed under the
    // Save/Cancel/Import/Export bar.
    contentPanel.setLayout(contentLayout);
    saveButton.setFont(new java.awt.Font("Dialog", 0, 11));
    saveButton.setPreferredSize(new Dimension(80, 23));
    saveButton.setText("Save");
    saveButton.addActionListener(new FigurineEditor_saveButton_actionAdapter(this));
    cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
    cancelButton.setPreferredSize(new Dimension(80, 23));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new FigurineEditor_cancelButton_actionAdapter(this));
    bottomPanel.setLayout(bottomLayout);
    centerPanel.setLayout(centerLayout);
    titleLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    titleLabel.setText("Figurine");
    rightPanel.setLayout(listLayout);
    perimeterPanel.setLayout(new BoxLayout(perimeterPanel, BoxLayout.X_AXIS));
    perimeterPanel.setOpaque(false);
    perimeterPanel.add(perimeterLabel);
    perimeterLabel.setFont(new java.awt.Font("Tahoma", 0, 11));
    perimeterLabel.setText("Perimeter: ");
    perimeterPanel.add(perimeterField);
    perimeterField.addKeyListener(new FigurineEditor_perimeterField_keyAdapter(this));
    perimeterField.setFont(new java.awt.Font("Tahoma", 0, 11));
    perimeterPanel.add(inchesLabel);
    inchesLabel.setFont(new java.awt.Font("", 0, 11));
    inchesLabel.setText(" inches");
    defaultSymbolsPanel.setLayout(new BoxLayout(defaultSymbolsPanel, BoxLayout.Y_AXIS));
    defaultSymbolsPanel.setOpaque(false);
    defaultSymbolsPanel.add(defaultSymbolsLabel);
    defaultSymbolsLabel.setFont(new java.awt.Font("", 0, 11));
    defaultSymbolsLabel.setText("Default Figurine's Symbols: ");
    defaultSymbolsPanel.add(defaultSymbolsField);
    defaultSymbolsField.addMouseListener(new FigurineEditor_defaultSymbolsField_mouseAdapter(this));
    defaultSymbolsField.addKeyListener(new FigurineEditor_defaultSymbolsField_keyAdapter(this));
    defaultSymbolsField.setFont(new java.awt.Font("Tahoma", 0, 11));
    uniformPartsLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    uniformPartsLabel.setText("Uniform Parts");
    symbolsPanel.setLayout(symbolsLayout);
    // Three columns by three rows holds the nine symbol labels.
    symbolsLayout.setColumns(3);
    symbolsLayout.setRows(3);
    rightPanel.setBorder(panelBorder);
    rightPanel.setOpaque(false);
    // Fixes the right-hand column at 164 pixels wide; the 10 pixel height is left to the
    // BorderLayout to stretch.
    rightPanel.setPreferredSize(new Dimension(164, 10));
    figurineCombo.setFont(new java.awt.Font("Dialog", 0, 11));
    figurineCombo.setMaximumRowCount(30);
    figurineCombo.addItemListener(new FigurineEditor_figurineCombo_itemAdapter(this));
    previewPanel.setLayout(previewLayout);
    previewPanel.setOpaque(false);
    previewPanel.setPreferredSize(new Dimension(152, 400));
    preview.addPropertyChangeListener(new FigurineEditor_preview_changeAdapter(this));
    preview.setFont(new java.awt.Font("", 0, 11));
    figurineList.setBorder(BorderFactory.createEtchedBorder());
    figurineList.setPreferredSize(new Dimension(150, 120));
    figurineList.addPropertyChangeListener(new FigurineEditor_figurineList_changeAdapter(this));
    useDefaultColors.setFont(new java.awt.Font("Dialog", 0, 11));
    useDefaultColors.setOpaque(false);
    useDefaultColors.setFocusPainted(false);
    useDefaultColors.setText("Use Default colors");
    useDefaultColors.addItemListener(new FigurineEditor_useDefaultColors_itemAdapter(this));
    preview.setBorder(BorderFactory.createEtchedBorder());
    this.setLayout(rootLayout);
    optionsPanel.setLayout(optionsLayout);
    importButton.setFont(new java.awt.Font("Dialog", 0, 11));
    importButton.setPreferredSize(new Dimension(80, 23));
    importButton.setText("Import");
    importButton.addActionListener(new FigurineEditor_importButton_actionAdapter(this));
    exportButton.setFont(new java.awt.Font("Dialog", 0, 11));
    exportButton.setPreferredSize(new Dimension(80, 23));
    exportButton.setText("Export");
    exportButton.addActionListener(new FigurineEditor_exportButton_actionAdapter(this));
    symbolsPanel.setBackground(Color.white);
    symbolsPanel.setOpaque(false);
    this.setBackground(Color.pink);
    contentPanel.setOpaque(false);
    bottomPanel.setBackground(Color.orange);
    bottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    centerPanel.setOpaque(false);
    buttonPanel.setOpaque(false);
    leftPanel.setOpaque(false);
    optionsPanel.setOpaque(false);
    contentPanel.add(bottomPanel, BorderLayout.SOUTH);
    buttonPanel.add(saveButton);
    buttonPanel.add(cancelButton);
    bottomPanel.add(leftPanel, BorderLayout.WEST);
    leftPanel.add(importButton);
    leftPanel.add(exportButton);
    contentPanel.add(centerPanel, BorderLayout.CENTER);
    bottomPanel.add(buttonPanel, BorderLayout.EAST);
    // GridLayout fills row by row, so this order puts index 0 at top centre, runs 1 to 7 clockwise
    // around the border from top right to top left, and puts 8 in the centre.
    symbolsPanel.add(symbol7);
    symbolsPanel.add(symbol0);
    symbolsPanel.add(symbol1);
    symbolsPanel.add(symbol6);
    symbolsPanel.add(symbol8);
    symbolsPanel.add(symbol2);
    symbolsPanel.add(symbol5);
    symbolsPanel.add(symbol4);
    symbolsPanel.add(symbol3);
    optionsPanel.add(titleLabel);
    optionsPanel.add(figurineCombo);
    optionsPanel.add(useDefaultColors);
    optionsPanel.add(perimeterPanel);
    optionsPanel.add(defaultSymbolsPanel);
    optionsPanel.add(uniformPartsLabel);
    symbolsScroll.getViewport().add(symbolsPanel);
    previewPanel.add(preview, BorderLayout.CENTER);
    centerPanel.add(rightPanel, BorderLayout.EAST);
    centerPanel.add(symbolsScroll, BorderLayout.CENTER);
    add(contentPanel, BorderLayout.CENTER);
    rightPanel.add(figurineList, BorderLayout.CENTER);
    rightPanel.add(optionsPanel, BorderLayout.NORTH);
    rightPanel.add(previewPanel, BorderLayout.SOUTH);
  } // buildUi()


  // =========================================================================
  // Private methods
  // =========================================================================
  private void updateUseDefaultColors()
  {
    // The default figurine cannot switch to default colours, so its checkbox is disabled while
    // still showing its current flag.
    Figurine d = getSelectedFigurine();
    if (d == null) return;
    useDefaultColors.setEnabled(!d.isDefault());
    useDefaultColors.setSelected(d.usesDefault());
  } // updateUseDefaultColors()
  private void refreshSymbolsField()
  {
    Figurine d = getSelectedFigurine();
    if (d == null) return;
    // Loads the figurine's size and symbol map into the two fields whose key handlers write edits
    // back.
    perimeterField.setIntValue(d.getSizeInches());
    defaultSymbolsField.setText(d.getSymbolMap());
  } // refreshSymbolsField()

  private void reloadFigurines()
  {
    // Builds a fresh set from filePath, discarding any unsaved edits of the previous one.
    figurineSet = new FigurineSet(parentFrame, filePath, java.awt.Color.white, null, null);
    figurineSet.applyDefault();

    Figurine[] ds = figurineSet.getSortedFigurines();
    // With the default combo model, adding into an empty combo selects the first item and fires
    // SELECTED, so onFigurineChanged runs for the first figurine during this loop.
    figurineCombo.removeAllItems();
    for (int i = 0; i < ds.length; i++)
      figurineCombo.addItem(ds[i]);
    this.updateUseDefaultColors();
  } // reloadFigurines()
  private void refreshList()
  {
    // Rebuilding the list fires a "UserInput" change, which reaches onPartChanged.
    figurineList.setFigurine(this.getSelectedFigurine());
  } // refreshList()
  private void setSymbolIcon(TypingLabel label, int index)
  {
    Figurine d = getSelectedFigurine();
    if (d == null) return;
    // A figurine with no image at this index leaves the label blank instead of keeping the
    // previous figurine's icon.
    Image bmp = d.getImage(index);
    if (bmp == null)
      label.setIcon(null);
    else
      label.setIcon(new ImageIcon(bmp));
  } // setSymbolIcon(label, index)
  private void refreshSymbolIcons()
  {
    Figurine d = getSelectedFigurine();
    if (d == null) return;

    // Shows the wait cursor while the figurine is reloaded and the nine icons are rebuilt, then
    // restores the cursor that was set before.
    Cursor cursor = this.getCursor();
	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	  // Reloads the figurine so the icons reflect the colours just set on it.
	  d.reload(false);
	  setSymbolIcon(symbol7, 7);
	  setSymbolIcon(symbol0, 0);
	  setSymbolIcon(symbol1, 1);
	  setSymbolIcon(symbol6, 6);
	  setSymbolIcon(symbol8, 8);
	  setSymbolIcon(symbol2, 2);
	  setSymbolIcon(symbol5, 5);
	  setSymbolIcon(symbol4, 4);
	  setSymbolIcon(symbol3, 3);
	this.setCursor(cursor);
  } // refreshSymbolIcons()
  /**
   * Sets every part in the selected entry's group to a null colour; for a selected "coat.none"
   * that is each entry whose name starts with "coat.", the "coat.none" entry included.
   */
  private void applyPartSelection()
  {
    Figurine d = getSelectedFigurine();
    String[] keys = figurineList.getSelectedSymbols();
    for (int i = 0; i < keys.length; i++)
      d.setUniformColor(keys[i], null);
  } // applyPartSelection()

  private Figurine getSelectedFigurine()
  {
    // Returns null when nothing is selected, which the callers test before touching a figurine.
    return ( figurineCombo.getSelectedIndex() == -1 ? null : (Figurine)figurineCombo.getSelectedItem() );
  } // getSelectedFigurine()
  private String getSelectedPart()
  {
    return figurineList.getSelectedPartName();
  } // getSelectedPart()


  /**
   * Returns the chosen .fgn path as directory plus file name, or null if the user cancels or picks
   * another file type.
   */
  private String chooseImportFile()
  {
    // Choose the file:
    FileDialog dlg = new FileDialog(parentFrame, "Select a 3D Figurine Set File:", FileDialog.LOAD);
    SetFileFilter filter = new SetFileFilter();
    dlg.setFilenameFilter(filter);

    // Set the initial directory:
    dlg.setDirectory(FileUtil.toDirectory(context.getSettings().getFigurineSetsPath()));

    // Show the dialog to the user:
    dlg.setVisible(true);

    // Validate the result:
    String file = dlg.getFile();
    if (file == null)
    {
      return null;
    }
    // Rechecks the name after the dialog closes because a FileDialog does not apply its
    // FilenameFilter on every platform; the directory argument is unused by the filter, so null is
    // passed.
    if (!filter.accept(null, file))
    {
      javax.swing.JOptionPane.showMessageDialog(parentFrame, filter.getErrorMessage());
      return null;
    }
    return dlg.getDirectory() + file;
  } // chooseImportFile()
  /**
   * Returns directory plus file name or null on cancel; no extension check is made here because
   * onExport forces the .fgn suffix.
   */
  private String chooseExportFile()
  {
    // Choose the file:
    FileDialog dlg = new FileDialog(parentFrame, "Save 3D Figurine Set File As:", FileDialog.SAVE);
    dlg.setFilenameFilter(new SetFileFilter());

    // Set the initial directory:
    dlg.setDirectory(context.getSettings().getFigurineSetsPath());

    // Show the dialog to the user:
    dlg.setVisible(true);

    // Validate the result:
    String file = dlg.getFile();
    if (file == null)
    {
      return null;
    }
    return dlg.getDirectory() + file;
  } // chooseExportFile()
  protected void onWindowClosing(WindowEvent e)
  {
    // Routes a window close through the Cancel button so closing gets the same save prompt and
    // "btnCancel" notification.
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      cancelButton.doClick();
    }
  } // onWindowClosing()

  // =========================================================================
  // UI EVENT HANDLERS
  // =========================================================================

  // CheckBox
  private void onDefaultColorsChanged(ItemEvent e)
  {
    // With default colours on, per-part editing is disabled in both the list and the palette.
    figurineList.setEnabled(!useDefaultColors.isSelected());
    preview.setEnabled(!useDefaultColors.isSelected());
    getSelectedFigurine().setUseDefault(useDefaultColors.isSelected());
    refreshSymbolIcons();
  } // onDefaultColorsChanged(e)

  // Combo
  private void onFigurineChanged(ItemEvent e)
  {
    // A combo selection change fires DESELECTED for the old item and SELECTED for the new one;
    // only the second is handled.
    if (e.getStateChange() != ItemEvent.SELECTED) return;

    // This figure has been selected:
    refreshList();
    // List, checkbox, fields and icons are all refreshed from the newly selected figurine.
    updateUseDefaultColors();
    refreshSymbolsField();
    refreshSymbolIcons();
  } // onFigurineChanged(e)

  // Component
  private void onPartChanged(PropertyChangeEvent e)
  {
    // The palette is usable for every entry except a ".none" entry.
    preview.setEnabled(!figurineList.isNoneSelected());

    // A '.none' entry clears the colors of every part in its group:
    if (figurineList.isNoneSelected())
    {
      applyPartSelection();
      refreshSymbolIcons();
    }
    Figurine d = getSelectedFigurine();
    // After any list change the palette shows the selected part's current colour, so the next pick
    // starts from it.
    String key = getSelectedPart();
    if (key != null && d != null)
      preview.selectColor(d.getUniformColor(key));
  } // onPartChanged(e)
  private void onUserInput(PropertyChangeEvent e)
  {
    // The palette fires other property changes too; only "UserInput" means the user picked a
    // colour.
    if (!e.getPropertyName().equalsIgnoreCase("UserInput")) return;

    Figurine d = getSelectedFigurine();
    String key = getSelectedPart();
    // A colour pick with no part selected is ignored.
    if (key == null) return;

    // An '.all' entry first clears the colors of every part in its group:
    if (figurineList.isAllSelected())
      applyPartSelection();
    // For an ".all" entry the group is cleared first and then only the ".all" key receives the
    // colour.
    d.setUniformColor(key, preview.getSelectedColor());
    refreshSymbolIcons();
  } // onUserInput(e)

  // Button
  private void onCancel(ActionEvent e)
  {
    // Stops only when the user chose Cancel in the save prompt.
    if (!canDiscardChanges()) return;
    // Yes in canDiscardChanges saves through onSave, which drops the set.
    if (figurineSet != null) figurineSet.save();
    // Dropping the set makes a later canDiscardChanges report nothing to discard.
    figurineSet = null;
    // Old and new values differ, so the event is always delivered; listeners tell the two buttons
    // apart by the new value.
    firePropertyChange("UserInput", "", "btnCancel");
  } // onCancel(e)
  private void onSave(ActionEvent e)
  {
    // saveAll runs before save, and the set is dropped afterwards, so a second Save before a
    // reload would have no set to work on.
    figurineSet.saveAll();
    figurineSet.save();
    figurineSet = null;
    firePropertyChange("UserInput", "", "btnSave");
  } // onSave(e)
  private void onImport(ActionEvent e)
  {
    // The warning names which set will be overwritten, based on whether filePath is the standard
    // folder.
    String message = (this.isDefaultSet() ? "Standard Figurine Set used with this program." : "Custom Figurine Set used with the currently opened drill.");
    String path;

    // Ensure this is a valid operation:
    int answer = JOptionPane.showConfirmDialog(parentFrame,
        "Warning:  You are about to permanently overwrite the "
        + message + "  \n\nAre you sure you want to do this?",
        "Import Figurine Set",
        JOptionPane.YES_NO_OPTION);
    if (answer != JOptionPane.YES_OPTION) return;

    // Choose the file to import from:
    path = chooseImportFile();
    if (path == null) return;

    // Unzip into the current figurine set folder and reload it:
    try
    {
      // Unzips over the folder the editor is showing and then reloads from it, so the combo, list,
      // palette and icons reflect the imported files.
      String targetFolder = this.getFilePath();
      Zipper z = new Zipper();
      z.unzip(path, targetFolder);
      this.setFigurineFile(targetFolder);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // Any failure during unzip or reload is printed and shown to the user; nothing is rolled
      // back.
      JOptionPane.showMessageDialog(parentFrame, "The Figurine Set could not be imported: " + ex.getMessage(), "Import Figurine Set", JOptionPane.ERROR_MESSAGE);
    }
  } // onImport(e)
  private void onExport(ActionEvent e)
  {
    String path, folder;

    // Pending edits are offered for saving first, so the zip is made from the files on disk.
    if (!canDiscardChanges()) return;

    path = chooseExportFile();
    if (path == null) return;

    // Get a clean working directory for the zipper:
    try
    {
      // Any extension the user typed is replaced with fgn, so "set.zip" becomes "set.fgn".
      path = FileUtil.changeExtension(path, "fgn");
      folder = FileUtil.getTempDirectory();
      new File(folder).mkdirs();
      // Appends the current time in hex to the temp directory to give a fresh working name, for
      // example 255 milliseconds would give "ff".
      folder = folder + Long.toHexString(System.currentTimeMillis());

      // Zip all the figures:
      Vector figures = FigurineSet.findFigureFiles(filePath, true);
      String[] files = new String[figures.size()];
      figures.copyInto(files);
      Zipper z = new Zipper();
      z.zipFiles(files, folder);
      // Copies the zip file at the working name with a zip extension to the chosen path; a false
      // result is turned into an exception so it reaches the same error dialog.
      if (!FileUtil.copyFile(FileUtil.changeExtension(folder, "zip"), path))
        throw new Exception("Unable to write " + path);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(parentFrame, "The Figurine Set could not be exported: " + ex.getMessage(), "Export Figurine Set", JOptionPane.ERROR_MESSAGE);
    }
  } // onExport(e)
  final void onPerimeterKeyReleased(KeyEvent e)
  {
    Figurine d = getSelectedFigurine();
    if (d == null) return;
    // Writes the field's integer into the figurine on every key release, so the figurine tracks
    // the field as it is typed.
    d.setSizeInches(perimeterField.getIntValue());
  } // onPerimeterKeyReleased()
  private void onDefaultSymbolsClick(MouseEvent e)
  {
    // Opens the symbol dialog on mouse press, prefilled with the field's current text.
    SymbolInputDialog dialog = new SymbolInputDialog(this.context, this.document);
    dialog.setSymbols(this.defaultSymbolsField.getText());
    dialog.setVisible(true);
    if (dialog.wasConfirmed())
    {
      String userSymbols = dialog.getSymbols();
      this.defaultSymbolsField.setText(userSymbols);
      // Reuses the key handler to push the confirmed text into the figurine; that handler ignores
      // its event, so null is passed.
      onDefaultSymbolsKey((KeyEvent)null);
    }
  } // onDefaultSymbolsClick()
  private void onDefaultSymbolsKey(KeyEvent e)
  {
    Figurine d = getSelectedFigurine();
    if (d == null) return;
    // Stores the field text as the figurine's symbol map on each key release.
    d.setSymbolMap(defaultSymbolsField.getText());
  } // onDefaultSymbolsKey()


  // =========================================================================
  // Private types
  // =========================================================================
  private final class SetFileFilter
    implements FilenameFilter
  {
    /**
     * Accepts any name ending in ".fgn" in any letter case, for example "Band.FGN"; a null name is
     * rejected and the directory is ignored.
     */
    public boolean accept(File dir, String name)
    {
      if ( name == null ) return false;
      return name.toLowerCase().endsWith(".fgn");
    } // accept()
    public String getErrorMessage()
    {
      return "The file must be a 3D Figurine Set file with a suffix of 'fgn'.";
    } // getErrorMessage()
  } // SetFileFilter class


  // =========================================================================
  // Public methods
  // =========================================================================
  public void setFigurineFile(String filePath)
  {
    // The order matters: the set and combo are rebuilt first, then the palette loads colours from
    // the same folder, and only then are the list and icons redrawn for the selected figurine.
    this.filePath = filePath;
    // The comparison ignores case, so a path differing only in letter case still counts as the
    // standard set.
    this.defaultSet = filePath.equalsIgnoreCase(context.getSettings().getFigurinesPath());
    reloadFigurines();
    preview.loadColors(filePath);
    refreshList();
    refreshSymbolIcons();
  } // setFigurineFile()

  public boolean canDiscardChanges()
  {
    // Check if there is anything to discard:
    if (figurineSet == null) return true;
    // An unmodified or unloaded set needs no prompt.
    if (!figurineSet.isModified()) return true;

    // Warn the user:
	int answer = javax.swing.JOptionPane.showConfirmDialog(this, "Okay to save changes?", "Figurine Editor", javax.swing.JOptionPane.YES_NO_CANCEL_OPTION);
	// Yes saves by clicking Save, which runs onSave before returning; No returns true without
	// saving; closing the dialog gives CLOSED_OPTION, which is not Cancel and also returns true.
	if (answer == javax.swing.JOptionPane.CANCEL_OPTION) return false;
	if (answer == javax.swing.JOptionPane.YES_OPTION) saveButton.doClick();
	return true;
  } // canDiscardChanges()

  public boolean isDefaultSet()
  {
    return this.defaultSet;
  } // isDefaultSet()
  
  public String getFilePath()
  {
    return this.filePath;
  } // getFilePath()


  void applyTheme(PlatformHelper theme)
  {
    // Only the bottom bar follows the platform theme.
    bottomPanel.setBackground(theme.getDarkColor());
  } // applyTheme()


  // =========================================================================
  // Event adapters
  // =========================================================================
  class FigurineEditor_cancelButton_actionAdapter
    implements ActionListener
  {
    /**
     * Each adapter below keeps the editor and forwards one Swing event to its matching handler;
     * the wiring is done in buildUi.
     */
    private FigurineEditor adaptee;
    FigurineEditor_cancelButton_actionAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
      adaptee.onCancel(e);
    }
  } // FigurineEditor_cancelButton_actionAdapter

  class FigurineEditor_saveButton_actionAdapter
    implements ActionListener
  {
    private FigurineEditor adaptee;
    FigurineEditor_saveButton_actionAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
      adaptee.onSave(e);
    }
  } // FigurineEditor_saveButton_actionAdapter

  class FigurineEditor_figurineList_changeAdapter
    implements PropertyChangeListener
  {
    private FigurineEditor adaptee;
    FigurineEditor_figurineList_changeAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void propertyChange(PropertyChangeEvent event)
    {
      adaptee.onPartChanged(event);
    }
  } // FigurineEditor_figurineList_changeAdapter

  class FigurineEditor_figurineCombo_itemAdapter
    implements ItemListener
  {
    private FigurineEditor adaptee;
    FigurineEditor_figurineCombo_itemAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void itemStateChanged(ItemEvent e)
    {
      adaptee.onFigurineChanged(e);
    }
  } // FigurineEditor_figurineCombo_itemAdapter

  class FigurineEditor_useDefaultColors_itemAdapter
    implements ItemListener
  {
    private FigurineEditor adaptee;
    FigurineEditor_useDefaultColors_itemAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void itemStateChanged(ItemEvent e)
    {
      adaptee.onDefaultColorsChanged(e);
    }
  } // FigurineEditor_useDefaultColors_itemAdapter


  class FigurineEditor_importButton_actionAdapter
    implements ActionListener
  {
    private FigurineEditor adaptee;
    FigurineEditor_importButton_actionAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
      adaptee.onImport(e);
    }
  } // FigurineEditor_importButton_actionAdapter

  class FigurineEditor_exportButton_actionAdapter
    implements ActionListener
  {
    private FigurineEditor adaptee;
    FigurineEditor_exportButton_actionAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e)
    {
      adaptee.onExport(e);
    }
  } // FigurineEditor_exportButton_actionAdapter


  class FigurineEditor_perimeterField_keyAdapter
    extends java.awt.event.KeyAdapter
  {
    FigurineEditor adaptee;
    FigurineEditor_perimeterField_keyAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    /**
     * Uses key release so the field already holds the new text when the handler reads it.
     */
    public void keyReleased(KeyEvent e)
    {
      this.adaptee.onPerimeterKeyReleased(e);
    }
  } // FigurineEditor_perimeterField_keyAdapter

  class FigurineEditor_defaultSymbolsField_keyAdapter
    extends java.awt.event.KeyAdapter
  {
    FigurineEditor adaptee;
    FigurineEditor_defaultSymbolsField_keyAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void keyReleased(KeyEvent e)
    {
      this.adaptee.onDefaultSymbolsKey(e);
    }
  } // FigurineEditor_defaultSymbolsField_keyAdapter

  class FigurineEditor_defaultSymbolsField_mouseAdapter
    extends java.awt.event.MouseAdapter
  {
    FigurineEditor adaptee;
    FigurineEditor_defaultSymbolsField_mouseAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }

    /**
     * Fires on press, not click, so the dialog opens as soon as the field is pressed.
     */
    public void mousePressed(MouseEvent e)
    {
      this.adaptee.onDefaultSymbolsClick(e);
    }
  } // FigurineEditor_defaultSymbolsField_mouseAdapter

  class FigurineEditor_preview_changeAdapter
    implements PropertyChangeListener
  {
    FigurineEditor adaptee;
    FigurineEditor_preview_changeAdapter(FigurineEditor adaptee)
    {
      this.adaptee = adaptee;
    }
    public void propertyChange(PropertyChangeEvent e)
    {
      adaptee.onUserInput(e);
    }
  } // FigurineEditor_preview_changeAdapter


} // class FigurineEditor

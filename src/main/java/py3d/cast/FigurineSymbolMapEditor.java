/*
 * A modal Swing dialog for editing which figurine each drawable symbol character maps to for a
 * drill. The context constructor fills a combo with figurine titles from the .fig files in the
 * active figurine folder. It builds one row per printable ASCII character the drill's symbol font
 * can draw, and seeds each row from the symbol maps read out of those files. Cell edits go through
 * SymbolTableModel into the shared entries vector. Save turns the rows into a title-to-characters
 * table, may write it back into the .fig files, and hands it to the drill; Revert resets the
 * drill's symbol table and reloads the rows from the files.
 */
package py3d.cast;

import app.license.FileUtil;
import app.license.IniFile;
import app.license.UiUtils;
import app.layout.DrillDocument;
import app.scene.Figurine;
import app.scene.FigurineSet;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.TypingLabel;

import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import py3d.setup.ProgramStarter;

public class FigurineSymbolMapEditor extends JDialog
{
    /**
     * Column indices in the same order as columnNames.
     */
    private final int
        COL_KEYPRESS        = 0,
        COL_SYMBOL          = 1,
        COL_FIGURINE        = 2;

    private DrillDocument drill;
    private ProgramStarter context;
    private Font font;

    /**
     * SymbolEntry rows; table row i is element i, so every renderer and model method looks rows up
     * by index, and loadSymbols rebuilds the whole list.
     */
    private final Vector entries = new Vector();
    private final String[] columnNames = {"Keypress", "Symbol", "Figurine"};

    /**
     * True when FigurineSet.hasDefaultFigurineFor(drill) holds; it then hides the defaults
     * checkbox, which also stops saveSymbols from rewriting .fig files.
     */
    private boolean usesCustomSet = false;
    /**
     * Shared editor for the Figurine column; its first two items are placeholders that setValueAt
     * recognises by prefix.
     */
    private final JComboBox figurineCombo = new JComboBox();

    private final JPanel contentPanel = new JPanel();
    private final BorderLayout contentLayout = new BorderLayout();
    private final JPanel southPanel = new JPanel();
    private final JPanel westPanel = new JPanel();
    private final AntialiasedButton saveButton = new AntialiasedButton();
    private final BorderLayout southLayout = new BorderLayout();
    private final JPanel tablePanel = new JPanel();
    private final JScrollPane tableScroll = new JScrollPane();
    private final BorderLayout tableLayout = new BorderLayout();
    private final JTableHeader tableHeader = new JTableHeader();
    private final Border panelBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    private final SymbolTableModel tableModel = new SymbolTableModel();
    private final JTable table = new JTable();
    private final AntialiasedButton cancelButton = new AntialiasedButton();
    private final JPanel buttonPanel = new JPanel();
    private final TypingLabel noteLabel = new TypingLabel();
    private final TypingLabel tableTitleLabel = new TypingLabel();
    private final JPanel headerPanel = new JPanel();
    private final TypingLabel setNameLabel = new TypingLabel();
    private final JPanel setNamePanel = new JPanel();
    private final JPanel titlePanel = new JPanel();
    private final JPanel actionPanel = new JPanel();
    private final AntialiasedCheckBox applyDefaultsCheck = new AntialiasedCheckBox();
    private final AntialiasedButton revertButton = new AntialiasedButton();
    private final AlignedFlowLayout buttonLayout = new AlignedFlowLayout();

    /**
     * Builds only the layout: context and drill stay null, so no rows, combo items or column setup
     * are loaded.
     */
    public FigurineSymbolMapEditor()
	{
        this(new Frame(),"SymbolMapEditor",false);
    }

    /**
     * The size set after pack() overrides the packed size. Any exception from buildLayout is
     * printed and swallowed, so construction continues with whatever layout was built.
     */
    public FigurineSymbolMapEditor(Frame frame, String title, boolean modal)
	{
        super(frame, title, modal);
        try
		{
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            buildLayout();
            pack();
            setSize(new Dimension(420, 800));
            UiUtils.centerDialogOnFrame(frame,this);
        }
		catch (Exception e)
		{
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the model must be on the table before configureColumns, which counts
     * columns through it, and context and drill must be set before the combo and the rows are
     * loaded.
     */
    public FigurineSymbolMapEditor(ProgramStarter context, DrillDocument drill) {
        this(context.getDialogs().getFrame(), "Symbol-to-Figurine Editor", true);

        this.context = context;
        this.drill = drill;
        this.font = drill.symbolFont;

        table.setModel(tableModel);
        contentPanel.setBackground(context.getDialogs().getBaseColor());
        headerPanel.setBackground(context.getDialogs().getBaseColor());

        populateFigurineCombo();
        configureColumns();
        loadSymbols();
        // The same test is used by getFigurineSetPath to choose the folder.
        usesCustomSet = FigurineSet.hasDefaultFigurineFor(drill);
        setNameLabel.setText(this.drill.getFigurineSetName());
        applyDefaultsCheck.setVisible(!usesCustomSet);

        // Save starts disabled and is enabled by a cell edit, a revert, or ticking the defaults
        // checkbox.
        saveButton.setEnabled(false);
        actionPanel.setBackground(context.getDialogs().getDarkColor());
        }

    /**
     * Lays out the table in a scroll pane at the centre, a two-line title at the north, and at the
     * south the note and checkbox on the west with Revert, Save and Cancel on the east.
     */
    private void buildLayout() throws Exception {
        contentPanel.setLayout(contentLayout);
        westPanel.setOpaque(false);
        westPanel.setLayout(new BorderLayout());
        southPanel.setLayout(southLayout);
        southPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        tablePanel.setLayout(tableLayout);
        tableHeader.setFont(new Font("Tahoma", 0, 12));
        // The context constructor replaces this red with the dialog base colour.
        contentPanel.setBackground(Color.red);
        contentPanel.setBorder(panelBorder);
        southPanel.setOpaque(false);
        getContentPane().add(contentPanel);
        contentPanel.add(southPanel, "South");
        southPanel.add(westPanel, "West");
            westPanel.add(noteLabel, BorderLayout.NORTH);
                noteLabel.setFont(new Font("", 2, 10));
                noteLabel.setText(" A blank in Figurine column is same as \"Default Figurine\"");
            westPanel.add(applyDefaultsCheck, BorderLayout.SOUTH);
                applyDefaultsCheck.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onApplyDefaultsChanged(e);
                    }
                });
                applyDefaultsCheck.setOpaque(false);
                applyDefaultsCheck.setFont(new Font("Tahoma", 0, 11));
                applyDefaultsCheck.setText("Also apply changes to Standard Figurine Set defaults.");
        southPanel.add(actionPanel, "East");
            actionPanel.setBorder(new BevelBorder(1));
            actionPanel.add(buttonPanel);
                buttonPanel.setLayout(buttonLayout);
                buttonPanel.setOpaque(false);
                    buttonPanel.add(revertButton);
                    revertButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            onRevert(e);
                        }
                    });
                        revertButton.setFont(new Font("", 0, 11));
                        revertButton.setText("Revert");
                    buttonPanel.add(saveButton);
                        saveButton.setFont(new Font("Tahoma", 0, 11));
                        saveButton.setFocusPainted(false);
                        saveButton.setText("Save");
                        saveButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onSave(e);
                            }
                        });
                    buttonPanel.add(cancelButton);
                        cancelButton.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                onCancel(e);
                            }
                        });
                        cancelButton.setFont(new Font("", 0, 11));
                        cancelButton.setText("Cancel");
            contentPanel.add(tablePanel, "Center");
            tablePanel.add(tableScroll, BorderLayout.CENTER);
                tableScroll.getViewport().add(table);
                table.setRowHeight(24);
                table.setTableHeader(tableHeader);
                // The header shares the table's column model, so the widths set in
                // configureColumns also apply to the header.
                tableHeader.setColumnModel(table.getColumnModel());
        contentPanel.add(headerPanel, "North");
            // Axis 1 (Y_AXIS) stacks the title line above the set-name line.
            headerPanel.setLayout(new BoxLayout(headerPanel, 1));
            headerPanel.add(titlePanel);
                titlePanel.setOpaque(false);
                titlePanel.setLayout(new BorderLayout());
                    titlePanel.add(tableTitleLabel);
                    tableTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    tableTitleLabel.setText("Symbol-To-Figurine Table for");
            headerPanel.add(setNamePanel);
                setNamePanel.setOpaque(false);
                // Axis 0 (X_AXIS) lays the set name out horizontally.
                setNamePanel.setLayout(new BoxLayout(setNamePanel, 0));
                setNamePanel.add(setNameLabel);
                    setNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    setNameLabel.setText("Standard Figurine Set");
    }

    /**
     * Sets each width from getColumnWidth as both the preferred and the minimum width (60, 60,
     * 140), so columns can grow but not shrink below that. Column 0 shows the key in the label's
     * own font, and column 1 shows the same key in the drill's symbol font so the glyph is
     * visible.
     */
    private void configureColumns()
	{
        for(int i = 0; i < table.getColumnCount(); i++)
		{
            TableColumn col = table.getColumnModel().getColumn(i);
            col.setPreferredWidth(tableModel.getColumnWidth(i));
            col.setMinWidth(tableModel.getColumnWidth(i));
            if(i == 0)
                col.setCellRenderer(new KeyCellRenderer());
            if(i == 1)
                col.setCellRenderer(new SymbolCellRenderer());
            if(i == 2)
            {
                DefaultCellEditor figurineEditor = new DefaultCellEditor(figurineCombo);
                col.setCellEditor(figurineEditor);
            }
        }
    }

    /**
     * Reads each figurine file's title and symbol string, records title per character code, passes
     * that array to the drill's symbol table, then rebuilds the rows.
     */
    private void loadSymbols()
	{
        // figurine title for each symbol character, indexed by character code
        String figurineByChar[] = new String[256];
        String folder = context.getSettings().getFigurinesPath();
        if(FigurineSet.hasDefaultFigurineFor(drill))
            folder = drill.getFigurineSet().getFolder();

        // Files without the .fig extension are skipped below.
        Vector files = FigurineSet.findFigureFiles(folder, true);
        for(int i = 0; i < files.size(); i++)
        {
            String fileName = (String)files.elementAt(i);
            if(FileUtil.hasExtension(fileName, "fig"))
            {
                IniFile iniFile = new IniFile(fileName);
                String title = Figurine.getTitle(iniFile);
                String symbols = Figurine.readSymbolMap(iniFile);
                for(int j = 0; j < symbols.length(); j++)
                {
                    char symbol = symbols.charAt(j);
                    // Masking with 0xFF keeps the index inside 0–255; for example a char 0x141
                    // would land in slot 0x41. If two files list the same character, the file read
                    // later wins.
                    figurineByChar[symbol & 0xFF] = title;
                }

            }
        }

        drill.getSymbolTable().setFigurines(figurineByChar);
        // Clearing first makes a reload (from onRevert) replace the rows instead of appending to
        // them.
        entries.clear();
        Font symbolFont = drill.symbolFont;
        // only printable ASCII characters the font can actually draw
        for(int k = 0; k < 128; k++)
        {
            char ch = (char)k;
            if(!symbolFont.canDisplay(ch))
                continue;
            if(k <= 32)
                continue;
            FontMetrics metrics = getGraphics().getFontMetrics(symbolFont);
            if(metrics.charWidth(ch) <= 0)
                continue;
            // The slot is null when no file lists this character, which shows as a blank Figurine
            // cell.
            entries.add(new SymbolEntry(ch, figurineByChar[ch]));
        }
	}

    /**
     * The two placeholders come first, then one title per .fig file in the order findFigureFiles
     * returns them.
     */
    private void populateFigurineCombo()
	{
        Vector files = FigurineSet.findFigureFiles(getFigurineSetPath(), true);

        figurineCombo.addItem("<leave blank>");
        figurineCombo.addItem("<Use Default Figure>");
        for(int k = 0; k < files.size(); k++)
        {
            String fileName = (String)files.elementAt(k);
            if(FileUtil.hasExtension(fileName, "fig"))
            {
                IniFile iniFile = new IniFile(fileName);
                figurineCombo.addItem(Figurine.getTitle(iniFile));
            }
        }

        figurineCombo.setMaximumRowCount(16);
    }

    private SymbolEntry getEntry(int i)
	{
        return (SymbolEntry)entries.elementAt(i);
    }

    /**
     * Uses the settings' figurine folder unless the drill has its own default figurine set, in
     * which case that set's folder is used.
     */
    private String getFigurineSetPath()
	{
        String folder = context.getSettings().getFigurinesPath();
        if(FigurineSet.hasDefaultFigurineFor(drill))
            folder = drill.getFigurineSet().getFolder();
        return folder;
    }

    /**
     * Inverts the rows into title to characters, appending keys in row order. For example, rows
     * 'A' and 'C' both set to "Knight" give "Knight" -> "AC". Rows with a null figurine are left
     * out, and the "Default Figure" text from the "<Use" choice is grouped like any other title.
     */
    private void saveSymbols() {
        // figurine title -> all symbol characters mapped to it
        Hashtable symbolsByFigurine = new Hashtable();
        SymbolEntry entry;
        for(int i = 0; i < tableModel.getRowCount(); i++)
            if((entry = getEntry(i)).figurine != null)
            {
                String symbols = (String)symbolsByFigurine.get(entry.figurine);
                if(symbols == null)
                    symbols = "";
                symbolsByFigurine.put(entry.figurine,
                    symbols
                    + entry.key);
            }

        // Files are rewritten only when the checkbox is shown and ticked. A .fig file whose title
        // received no characters is left untouched, so its old symbol map remains.
        if(applyDefaultsCheck.isVisible() && applyDefaultsCheck.isSelected())
        {
            Vector files = FigurineSet.findFigureFiles(getFigurineSetPath(), true);
            for(int j = 0; j < files.size(); j++)
            {
                String fileName = (String)files.elementAt(j);
                if(FileUtil.hasExtension(fileName, "fig"))
                {
                    IniFile iniFile = new IniFile(fileName);
                    String title = Figurine.getTitle(iniFile);
                    String symbols = (String)symbolsByFigurine.get(title);
                    if(symbols != null)
                    {
                        Figurine.writeSymbolMap(iniFile, symbols);
                        iniFile.save();
                    }
                }
            }

        }
        // The drill always receives the map, whether or not any files were written.
        drill.applyFigurineMap(symbolsByFigurine);
    }

    /**
     * An open combo edit is stopped first so its last choice reaches setValueAt before the rows
     * are read.
     */
    private void onSave(ActionEvent e)
	{
        int row = table.getSelectedRow();
        int column = table.getSelectedColumn();
        if(row != -1 && column != -1)
            if(table.isEditing())
                table.getCellEditor(row, column).stopCellEditing();
        saveSymbols();
        saveButton.setEnabled(false);
        setVisible(false);
    }

    /**
     * Only hides the dialog; saveSymbols is not called, so the drill and files keep their previous
     * map.
     */
    private void onCancel(ActionEvent e)
	{
        setVisible(false);
    }

    /**
     * Option type 0 is YES_NO_OPTION and a result of 0 is YES_OPTION, so any other answer returns
     * without changes. On yes, the drill's symbol table is reset, the rows are reloaded from the
     * files, the table is refreshed, and Save is enabled so the reverted map can be applied.
     */
    protected void onRevert(ActionEvent e)
	{
        if(JOptionPane.showConfirmDialog(context.getDialogs().getFrame(),
                                "Okay to revert this table to the Figurine Set default symbol map?",
                                "Revert to Figurine Set Defaults", 0) != 0)
            return;
        drill.getSymbolTable().reset();
        loadSymbols();
        tableModel.fireTableDataChanged();
        saveButton.setEnabled(true);
    }

    /**
     * Only ticking the box enables Save and shows the helper label; unticking changes nothing.
     */
    protected void onApplyDefaultsChanged(ActionEvent e)
	{
        if(applyDefaultsCheck.isSelected())
        {
            context.getHelperManager().showLabel("FigurineSymbolEditor");
            saveButton.setEnabled(true);
        }
    }

    /**
     * Ignores the value passed in and reads the key straight from the row's entry.
     */
    private final class KeyCellRenderer
        extends JLabel
        implements TableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            setText(String.valueOf(getEntry(row).key));
            setHorizontalAlignment(SwingConstants.CENTER);
            setBackground(Color.white);
            return this;
        }
    }

    /**
     * Same as the key renderer but draws in the drill's symbol font held in the font field.
     */
    private final class SymbolCellRenderer extends
        JLabel implements TableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            setText(String.valueOf(getEntry(row).key));
            setHorizontalAlignment(SwingConstants.CENTER);
            setBackground(Color.white);
            setFont(font);
            return this;
        }
    }

    /**
     * One table row: the character and its figurine title, or null for blank.
     */
    private final class SymbolEntry
    {
        String figurine;
        char key;

        public SymbolEntry(char c, String s)
        {
            key = c;
            figurine = s;
        }
    }

    private final class SymbolTableModel extends
        AbstractTableModel {

        /**
         * Columns 0 and 1 both return the key. Column 2 returns "" for a null figurine, and
         * otherwise the title with a leading space, which setValueAt trims off again.
         */
        public Object getValueAt(int row, int column) {
             SymbolEntry entry = getEntry(row);
             if(column == 0)
                 return String.valueOf(entry.key);
             if(column == 1)
                 return String.valueOf(entry.key);
             if(column == 2)
                 if(entry.figurine == null)
                     return "";
                 else
                     return ' ' + entry.figurine;
             else
                 return null;
        }

        /**
         * Only the Figurine column is stored. "<leave blank>" becomes null, "<Use Default Figure>"
         * becomes "Default Figure", and any other value is stored trimmed as the title.
         */
        public void setValueAt(Object value, int row, int column) {
             if(column != 2)
                 return;
             SymbolEntry entry = getEntry(row);
             String s = ((String)value).trim();
             if(s.startsWith("<leave"))
                 s = null;
             else
             if(s.startsWith("<Use"))
                 s = "Default Figure";
             entry.figurine = s;
             saveButton.setEnabled(true);
        }

        /**
         * Only column 2 is editable; its combo editor is installed by configureColumns.
         */
        public boolean isCellEditable(int row, int column) {
            if(column == 2)
                return true;
            else
                return false;
        }

        public int getRowCount() {
             return entries.size();
        }

        /**
         * The widths used by configureColumns; an index outside 0–2 returns -1.
         */
        public int getColumnWidth(int i) {
            if(i == 0)
                return 60;
            if(i == 1)
                return 60;
            if(i == 2)
                return 140;
            else
                return -1;
        }

        public int getColumnCount() {
             return columnNames.length;
        }

        public String getColumnName(int i) {
             return columnNames[i];
        }

        /**
         * Reports JComboBox for the Figurine column and String for the others. The column 2 editor
         * is set explicitly, so this class does not pick it.
         */
        public Class getColumnClass(int i) {
            if(i == 2)
                try {
                     return Class.forName("javax.swing.JComboBox");
                }
                catch(ClassNotFoundException ex) {
                     throw new NoClassDefFoundError(ex.getMessage());
                }
            else
                try
                {
                    return Class.forName("java.lang.String");
                }
                catch(ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError(ex.getMessage());
                }
        }

        /**
         * The only instance in this code is the tableModel field.
         */
        private SymbolTableModel() {
        }
    }

}

/*
 * Lets the user edit the page tabs of a drill document on a separate SheetModel built from the
 * document's timeline, and writes them back only on Save. The ProgramStarter constructor builds
 * that working SheetModel and binds the nested TabTableModel, which reads and writes it through
 * the dialog's column index fields. The starting-set field, the add and remove buttons and the
 * table cells all change the working model and then refresh the table. Cancel only hides the
 * dialog, because onSave is the one place that touches the document. Save first commits any cell
 * still being edited, then pushes the start number and the edited sets into the document's
 * timeline.
 */
package py3d.dialog;

import app.layout.DrillDocument;
import app.layout.NoteSet;
import app.layout.SheetModel;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.IntegerTextField;
import app.swing.TypingLabel;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class PageTabEditorDialog 
    extends JDialog 
{
    /**
     * Parent for the input and message boxes shown by onAddTab; only the ProgramStarter
     * constructor sets it.
     */
    private Frame ownerFrame;
    
    /**
     * Document whose timeline receives the edited sets in onSave.
     */
    private DrillDocument documentModel;
    
    /**
     * Working set list that the table, start field and buttons edit; every change stays here until
     * onSave copies it into the document.
     */
    private SheetModel pageSet;

    private TabTableModel tableModel;

    private JPanel contentPanel = new JPanel();

    private TypingLabel startSetLabel = new TypingLabel();
    /**
     * Reparsed on every key release by onStartSetEdited.
     */
    private IntegerTextField startSetField = new IntegerTextField();
    
    private JScrollPane tableScroll = new JScrollPane();
    private JTable pageTable = new JTable();
    
    private AntialiasedButton addTabButton = new AntialiasedButton();
    private AntialiasedButton removeTabButton = new AntialiasedButton();
    
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private AntialiasedButton saveButton = new AntialiasedButton();
    
    //page table column constants

    private int colSet = 0;
    /**
     * Column indices used by TabTableModel for names, classes, widths and values; each must be
     * distinct and below columnCount, or a column loses its name and value.
     */
    private int colSubset = 1;
    private int colCount = 2;
    private int colTitle = 3;
    
    /**
     * Must equal the number of index fields above, so every index from 0 to 3 maps to one column.
     */
    private int columnCount = 4;
    
    //layout panels
    private JPanel topPanel = new JPanel();
    private com.gui.swing.layout.ColumnLayout topLayout = new com.gui.swing.layout.ColumnLayout();
    
    private JPanel tablePanel = new JPanel();
    private BorderLayout tableLayout = new BorderLayout();
    
    private JPanel bottomInnerPanel = new JPanel();
    
    private JPanel sidePanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    
    private com.gui.swing.layout.AlignedFlowLayout buttonLayout = new com.gui.swing.layout.AlignedFlowLayout();
    private com.gui.swing.layout.AlignedFlowLayout sideLayout = new com.gui.swing.layout.AlignedFlowLayout();
    
    private BorderLayout bottomInnerLayout = new BorderLayout();
    private BorderLayout contentLayout = new BorderLayout();
    
    private Border outerBorder = BorderFactory.createEmptyBorder( 3, 3, 3, 3 );
    /**
     * No bottom inset, so the starting-set row sits directly above the table panel's own 3-pixel
     * border.
     */
    private Border innerBorder = BorderFactory.createEmptyBorder( 3, 3, 0, 3 );
    private final JPanel bottomPanel = new JPanel();
    
    /**
     * initComponents declares Exception; it is caught and printed, so construction still returns a
     * dialog, possibly half laid out. Centering runs after initComponents has set the size.
     */
    public PageTabEditorDialog( Frame frame, String title, boolean modal )
    {
        super( frame, title, modal );
        
        try
        {
            setDefaultCloseOperation( DISPOSE_ON_CLOSE );
            initComponents();
            UiUtils.centerDialogOnFrame( frame, this );
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Leaves documentModel, pageSet and tableModel null and the table on its default empty model;
     * only the ProgramStarter constructor sets them.
     */
    public PageTabEditorDialog ()
    {
        this (null, "", false);
    }
    
    public PageTabEditorDialog ( ProgramStarter starter, DrillDocument doc )
    {
        // The delegating call has already built every component, so the model can be attached to
        // an existing table.
        this ( starter.getDialogs().getFrame(), "Page Tab Editor", true );
        this.ownerFrame = starter.getDialogs().getFrame();
        
        this.documentModel = doc;
        
        //copy pageset for editing in this component
        this.pageSet = new SheetModel ( doc.getTimeline () );
        
        this.tableModel = new TabTableModel ( this );
        // JTable rebuilds its columns from a new model by default, which resets widths; that is
        // why updateColumnWidths runs at the end of the constructor.
        this.pageTable.setModel ( tableModel );
        
        // Seeds the field from the working model, so it shows the value Save will write unless the
        // user changes it.
        this.startSetField.setText ( Integer.toString ( this.pageSet.getStartNumber () ) );

        this.bottomInnerPanel.setBackground ( starter.getDialogs().getBaseColor() );
 
        updateColumnWidths ();
    }
    
    private void initComponents() throws Exception
    {
        setSize( new Dimension( 474, 478 ) );
        
        //main panel
        contentPanel.setLayout(contentLayout);

        //starting set label
        startSetLabel.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        startSetLabel.setText("Starting Set # ");
        
        // starting set edit field
        startSetField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        startSetField.setMaximumSize(new Dimension(40, 18));
        startSetField.setMinimumSize(new Dimension(40, 18));
        startSetField.setPreferredSize(new Dimension(40, 18));
        // keyReleased fires after the character is in the field, so the handler always parses the
        // full current text.
        startSetField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased (KeyEvent event){onStartSetEdited (event);}
        });
        
        // top panel layout
        topPanel.setLayout ( topLayout );
        
        // Set PageTab table panel layout
        tablePanel.setLayout(tableLayout);
        
        tableScroll.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        
        pageTable.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        
        tablePanel.setBorder( outerBorder );
        topPanel.setBorder( innerBorder );
        
        this.getContentPane().add(this.contentPanel);
        topPanel.add(startSetLabel);
        topPanel.add(startSetField);
        
        tableScroll.getViewport().add(pageTable, null);
        tablePanel.add(tableScroll, BorderLayout.CENTER);
        
        contentPanel.add(topPanel, BorderLayout.NORTH);
        contentPanel.add(tablePanel, BorderLayout.CENTER);
        
        //bottom panel
        contentPanel.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        bottomPanel.setLayout(new BorderLayout());
        
        addTabButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        addTabButton.setText("Add Page Tab");
        addTabButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed (ActionEvent e){onAddTab (e);}
        });

        removeTabButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        removeTabButton.setText("Remove Page Tab");
        removeTabButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed (ActionEvent e){onRemoveTab (e);}
        });
        
        cancelButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed (ActionEvent e){onCancel (e);}
        });

        saveButton.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed (ActionEvent e){onSave (e);}
        });
        
        buttonPanel.setLayout ( buttonLayout );
        sidePanel.setLayout( sideLayout );
        // In the WEST slot BorderLayout uses only the preferred width, so the zero height is
        // stretched and the add/remove buttons get a 150-pixel column.
        sidePanel.setPreferredSize( new Dimension( 150, 0 ) );
        
        bottomInnerPanel.setLayout ( bottomInnerLayout );
        
        bottomPanel.add ( bottomInnerPanel );
        bottomInnerPanel.setBorder ( new EmptyBorder (5,5,5,5) );
        
        buttonLayout.setHgap ( 0 );
        buttonLayout.setVgap ( 0 );
        
        sideLayout.setHgap ( 0 );
        sideLayout.setVgap ( 0 );
        
        //button panel
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        
        //side panel
        sidePanel.add(addTabButton);
        sidePanel.add(removeTabButton);
        
        // Save and Cancel sit on the right, the add and remove buttons on the left.
        bottomInnerPanel.add ( buttonPanel, BorderLayout.EAST );
        bottomInnerPanel.add ( sidePanel, BorderLayout.WEST );
    }
    
    
    /**
     * Updates the column widths of the table.
     *
     */
    private void updateColumnWidths ()
    {
        // Loops over the model's column count; the table's column model has that many columns
        // because setModel created them.
        for (int ii=0; ii < this.tableModel.getColumnCount(); ii++)
        {
            TableColumn column = pageTable.getColumnModel().getColumn(ii);
            column.setPreferredWidth ( this.tableModel.getPreferredWidth (ii) );
        }
    }
    
    
    /**
     * Applies the typed starting set number.
     */
    private void onStartSetEdited (KeyEvent e)
    {
        try
        {
            // parseInt throws on "" or "1a", and the empty catch keeps the last valid start
            // number; typing "12" first stores 1, then 12.
            int newValue = Integer.parseInt( startSetField.getText () );
            
            pageSet.setStartNumber (newValue);

            // Full refresh so the Set column, which is computed from getSetLabel, is redrawn with
            // the new numbering.
            tableModel.fireTableDataChanged();
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Only hides the dialog; the document is unchanged because only onSave writes to it.
     */
    private void onCancel (ActionEvent e){this.setVisible ( false );}

    /**
     * Accept pageset changes and copy them to the document model
     */
    private void onSave(ActionEvent e)
    {
        // A cell being edited keeps the typed text in its editor; stopCellEditing hands it to
        // setValueAt, so a title typed without pressing Enter is still saved. This happens only
        // when a cell is selected.
        int rr = pageTable.getSelectedRow();
        int cc = pageTable.getSelectedColumn();

        if (rr != -1 && cc != -1)
        {
            if (pageTable.isEditing())
                pageTable.getCellEditor( rr, cc ).stopCellEditing();
        }
        
        // Writes into the document's existing timeline object rather than replacing it.
        SheetModel sheets = this.documentModel.getTimeline();

        sheets.setStartNumber( this.pageSet.getStartNumber() );

        // copy
        sheets.copyFrom( this.pageSet );

        setVisible( false );
    }
    
    /**
     * Add a page tab set
     */
    private void onAddTab (ActionEvent e)
    {
        // Returns null when the user cancels and "" when OK is pressed on an empty box; both leave
        // the sets unchanged.
        String value = 
            JOptionPane.showInputDialog ( 
                    this.ownerFrame, 
                    "Enter drill count for the new tab." );
        
        if (value == null || value.length() <= 0) return;
        
        try
        {
            // new Integer("3.5") throws NumberFormatException and shows the message; any other
            // exception from addSetAt is ignored and the table is not refreshed.
            this.pageSet.addSetAt ( new Integer ( value ) );
            this.tableModel.fireTableDataChanged ();
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog ( this.ownerFrame, "Drill count must be a whole number." );
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Remove selected page tab set
     */
    private void onRemoveTab (ActionEvent e)
    {
        // Returns -1 when nothing is selected; with several rows selected, only the lowest
        // selected row is removed.
        int tabIndex = pageTable.getSelectedRow();
        
        if (tabIndex == -1) return;
        
        // Looks up the set at the row index and removes that element from the working model.
        this.pageSet.removeElement ( pageSet.getNote ( tabIndex ) );
        
        this.tableModel.fireTableDataChanged();
    }
    
    /**
     * Page tab table model
     */
    private static class TabTableModel
        extends AbstractTableModel
    {
        /**
         * Static nested class, so it reaches the dialog's pageSet and column indices through this
         * reference; it caches nothing and reads every row live from pageSet.
         */
        final PageTabEditorDialog editor;
                
        public TabTableModel (PageTabEditorDialog editor)
        {
            this.editor = editor;
        }
        
        public int getRowCount()
        {
            // Read on each query, so after an add or remove fireTableDataChanged makes the table
            // pick up the new size.
            return editor.pageSet.size();
        }

        public String getColumnName(int col)
        {
            if (col == editor.colSet)
                return "Set";
            else if (col == editor.colSubset)
                return "Subset";
            else if (col == editor.colCount)
                return "Count";
            else if (col == editor.colTitle)
                return "Title";
            
            // Any index that matches none of the four columns gets an empty header.
            return "";
        }
        
        public int getColumnCount()
        {
            return this.editor.columnCount;
        }

        public Class getColumnClass(int col)
        {
            // Boolean makes JTable render and edit Subset as a checkbox that passes a Boolean to
            // setValueAt; String elsewhere gives a text editor that passes a String, which the
            // casts in setValueAt rely on.
            if (col == editor.colSubset)
            {
                try
                {
                    return Class.forName( "java.lang.Boolean" );
                }
                catch (ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError( ex.getMessage() );
                }
            }
            else // all other columns return string for editing
            {
                try
                {
                    return Class.forName( "java.lang.String" );
                }
                catch (ClassNotFoundException ex)
                {
                    throw new NoClassDefFoundError( ex.getMessage() );
                }
            }
        }
        
        public boolean isCellEditable(int row, int col)
        {
            // The Set column is read-only because its text is computed by getSetLabel; the other
            // three columns can be edited.
            if (col != editor.colSet) 
                return true;
            return false;
        }
        
        public int getPreferredWidth ( int col )
        {
            // Preferred widths total 50+60+70+330 = 510 pixels, which JTable's resize mode fits to
            // the viewport.
            if (col == editor.colSet)
                return 50;
            else if (col == editor.colSubset)
                return 60;
            else if (col == editor.colCount)
                return 70;
            else if (col == editor.colTitle)
                return 330;
            
            return 0;
        }
        
        public Object getValueAt(int row, int col)
        {
            // Fetched for every column, even though the Set column uses only the row index.
            NoteSet pageTabSet = editor.pageSet.getNote(row);
            
            if (col == editor.colSet)
            {
                // The Set text is the row's label from getSetLabel with the flag true, converted
                // to a String.
                return new StringBuffer ()
                    .append ( editor.pageSet.getSetLabel(row, true) )
                    .toString ();
            }
            else if (col == editor.colSubset)
            {
                return new Boolean ( pageTabSet.isSubSet () );
            }
            else if (col == editor.colCount)
            {
                // Count is returned as text to match the String column class, so the text editor
                // edits it.
                return Integer.toString ( pageTabSet.count );
            }
            else if (col == editor.colTitle)
            {
                return pageTabSet.getTitle();
            }
            
            return "";
        }
        
        public void setValueAt (Object value, int row, int col)
        {
            // Three separate checks; because the indices are distinct, at most one of them matches
            // a given column.
            NoteSet pageTabSet = editor.pageSet.getNote(row);
            
            if (col == editor.colSubset)
            {
                // get selected sub state and use it
                pageTabSet.setSubSet( ( (Boolean)value ).booleanValue() );
                // Refreshes the whole table, not just the toggled cell.
                fireTableDataChanged();
            }
            
            if (col == editor.colCount)
            {
                try
                {
                    // Input such as "ten" or "" fails to parse, shows the message and leaves count
                    // at its old value.
                    pageTabSet.count = (new Integer( (String)value )).intValue();
                }
                catch (NumberFormatException ex)
                {
                    JOptionPane.showMessageDialog( editor, "Count must be a whole number." );
                }
            }
            
            if (col == editor.colTitle)
            {
                // get edited title as is, it is a string
                pageTabSet.title = (String)value;
            }
        }
    }
}

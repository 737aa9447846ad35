/*
 * Shows a drill's cast list in an editable six-column table (name, label, symbol, figurine, notes,
 * height), with options to sort, print, save as PDF, import names and reset every figurine at
 * once. The context constructor takes castList from the editor and attaches the model. It then
 * loads the saved options, fills the figurine choices and sizes the columns. Finally it sorts and
 * sets each row's height. The nested model, cell editors and renderers reach back into the dialog
 * through an owner reference to read castList, drill, tableFont and the black-symbols option. Most
 * handlers commit any open cell edit first, change the cast list, fire a data change and then
 * recompute row heights. The modified flag is set by writes, imports and resets, and onOk asks
 * whether to save only when it is set.
 */
package py3d.cast;

import app.layout.Cell;
import app.layout.CastList;
import app.layout.CastMember;
import app.layout.DrillDocument;
import app.license.FileUtil;
import app.license.IniFile;
import app.license.PrinterSettings;
import app.license.UiUtils;
import app.scene.Figurine;
import app.scene.FigurineSet;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2TablePrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import py3d.editor.SplineEditor;
import py3d.productionSheet.TextBoxDialog;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

/**
 * The dialog holds the widgets and the editing session's state; castList, drill, tableFont and
 * blackSymbolsCheck are also read by the nested model, editors and renderers through their owner
 * field.
 */
public class CastListEditor extends JDialog
{

	/** amount of spacing between two adjacent text lines (in pixels) **/
	private static int rowLineHeight = 18;


	private final JPanel mainPanel = new JPanel();
	private final BorderLayout mainLayout = new BorderLayout();
	private final JPanel bottomPanel = new JPanel();
	private final AntialiasedButton rememberButton = new AntialiasedButton();
	private final  JPanel buttonPanel = new JPanel();
	private final  AntialiasedButton okButton = new AntialiasedButton();
	private final  AntialiasedButton printButton = new AntialiasedButton();
	private final  BorderLayout bottomLayout = new BorderLayout();
	private final  AntialiasedRadioButton sortByNameRadio = new AntialiasedRadioButton();
	private final  AntialiasedRadioButton sortByLabelRadio = new AntialiasedRadioButton();
	private final  AntialiasedRadioButton sortBySymbolRadio = new AntialiasedRadioButton();
	private final  JPanel sortPanel = new JPanel();
	private final  AlignedFlowLayout sortLayout = new AlignedFlowLayout();
	private final  AntialiasedCheckBox blackSymbolsCheck = new AntialiasedCheckBox();
	private final  TypingLabel sortLabel = new TypingLabel();
	private final  JPanel sideOptionsPanel = new JPanel();
	private final  JPanel tablePanel = new JPanel();
	private final  JScrollPane tableScroll = new JScrollPane();
	private final  BorderLayout tableLayout = new BorderLayout();
	private final  AntialiasedRadioButton sortByOrderRadio = new AntialiasedRadioButton();
	private final  JTableHeader tableHeader = new JTableHeader();
	private final  AntialiasedCheckBox skipBlankCheck = new AntialiasedCheckBox();
	private final  Border panelBorder = BorderFactory.createEmptyBorder( 5, 5, 5, 5 );
	private final  AntialiasedButton importButton = new AntialiasedButton();
	private final  JComboBox figurineCombo = new JComboBox();
	private final  JButton pdfButton = new JButton();
	/**
	 * The model is built during field setup, before castList is assigned in the context
	 * constructor, so its methods check castList for null.
	 */
	private final  CastTableModel tableModel = new CastTableModel( this );
	private final  JTable castTable = new JTable();
	/**
	 * The array order fixes the column indexes used everywhere else: 0 Name, 1 Label, 2 Symbol, 3
	 * Figurine, 4 Notes, 5 Height; configureColumns, populateFigurineChoices and the model's
	 * if-chains all depend on it.
	 */
	private final  String [] columnNames =  { "Name", "Label", "Symbol", "Figurine", "Notes", "Height" };
	private final  AntialiasedButton editSymbolMapButton = new AntialiasedButton();
	private final  JPanel rightPanel = new JPanel();
	private final  JPanel rememberPanel = new JPanel();
	private final  JPanel blankPanel = new JPanel();
	private final  TypingLabel optionsLabel = new TypingLabel();
	private final  JPanel notesPanel = new JPanel();
	private final  WrappedTextArea notesArea = new WrappedTextArea();
	private final  JPanel resetPanel = new JPanel();
	private final  TypingLabel resetLabel = new TypingLabel();
	/**
	 * Holds one blank entry followed by a copy of every figurineCombo entry, so its indexes are
	 * one higher than the figurine column's choices.
	 */
	private final  JComboBox resetFigurineCombo = new JComboBox();
	private final  AntialiasedCheckBox expandRowsCheck = new AntialiasedCheckBox();

	// **********************************

	private SplineEditor editor;
	private PrinterSettings printJob;
	private DrillDocument drill;
	private ProgramStarter context;
	/**
	 * Font used by the symbol column renderer; it is taken from the drill's default font in
	 * loadSettings.
	 */
	private Font tableFont;
	/**
	 * The editor's own label list; row i of the table is always getMember(i), so sorting this list
	 * reorders the table rows.
	 */
	private CastList castList;
	/**
	 * Set by every model write, by a successful import and by a figurine reset; cleared only when
	 * the user picks Yes in confirmSaveChanges.
	 */
	private boolean modified = false;
	/**
	 * True while setPreviewing has asked the editor to add its missing labels; it lets
	 * setPreviewing act only on a real change.
	 */
	private boolean previewing = false;
	/**
	 * Chooses between the PDF path and the preview path in printCastSheet; each print button
	 * handler sets it before printing.
	 */
	private boolean savingPdf = false;
	/**
	 * File name offered in the save dialog; after a pick it holds the chosen name with a pdf
	 * extension, so the next save suggests it again.
	 */
	private String pdfFileName = "Untitled";
	/**
	 * Null until the first PDF save, so the first dialog opens in the user's documents path and
	 * later ones open in the last directory chosen.
	 */
	private String pdfDirectory = null;


	// ***********************************************************************


	//Construct the dialog
	public CastListEditor( Frame frame, String title, boolean modal )
	{
		super ( frame, title, modal );
		// Any exception from building the widgets is printed and swallowed, so the dialog object
		// still exists even if its layout is incomplete.
		try
		{
			setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			initComponents();
			pack();
			// The fixed 950 by 750 size replaces the size pack computed.
			setSize( new Dimension ( 950, 750 ) );
			UiUtils.centerDialogOnFrame( frame, this );
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	// ***********************************************************************


	//Construct the dialog
	public CastListEditor()
	{
		// Without a context, drill or editor, castList stays null and the model reports zero rows.
		this ( new Frame(), "CastEditor", false );
	}


	// ***********************************************************************


	//Construct the dialog
	public CastListEditor ( ProgramStarter context, DrillDocument drill, SplineEditor editor )
	{
		this ( context.getDialogs().getFrame(), "Cast List Editor", true );
		this.context = context;
		this.printJob = context.getConfiguration();
		this.editor = editor;
		this.drill = drill;
		// Setting the model makes the table create its columns; configureColumns and
		// populateFigurineChoices index columns 3 to 5, so they must come after this.
		castTable.setModel( tableModel );
		// castList must be set before loadSettings, because selecting a sort radio there sorts
		// castList straight away.
		castList = editor.getLabelList();
		buttonPanel.setBackground( context.getDialogs().getDarkColor() );
		sortPanel.setBackground( context.getDialogs().getDarkColor() );
		mainPanel.setBackground( context.getDialogs().getBaseColor() );
		// loadSettings can call selectSortRadio, which sorts and sizes rows before the expand
		// option is loaded; the applySort and updateRowHeights calls at the end repeat both with
		// the loaded options.
		loadSettings();
		drill.refreshLabels();
		editor.reloadLabels();
		// previewing starts false, so when the box is selected the editor's missing labels are
		// added once here.
		if ( skipBlankCheck.isSelected() )
			setPreviewing( true );
		expandRowsCheck.setVisible( true );
		resetPanel.setVisible( true );
		editSymbolMapButton.setVisible( true );
		populateFigurineChoices();
		configureColumns();
		printJob.reset();
		applySort();
		updateRowHeights();

		// ***

		resetFigurineCombo.addItemListener( new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				onResetFigurine( e );
			}
		} );
	}


	// ***********************************************************************


	private void initComponents()
	throws Exception
	{
		mainPanel.setLayout( mainLayout );
		bottomPanel.setLayout( bottomLayout );
		sortByNameRadio.setFont( new Font( "Tahoma", 0, 10 ) );
		sortByNameRadio.setOpaque( false );
		sortByNameRadio.setPreferredSize( new Dimension( 142, 18 ) );
		sortByNameRadio.setFocusPainted( false );
		sortByNameRadio.setText( "by Name, Symbol, Label" );
		// The four sort radios are not in a ButtonGroup; selectSortRadio keeps exactly one
		// selected by setting each from a comparison with the clicked button.
		sortByNameRadio.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				selectSortRadio( (AntialiasedRadioButton) e.getSource() );
			}
		} );
		sortByLabelRadio.setFont( new Font( "Tahoma", 0, 10 ) );
		sortByLabelRadio.setOpaque( false );
		sortByLabelRadio.setPreferredSize( new Dimension( 142, 18 ) );
		sortByLabelRadio.setFocusPainted( false );
		sortByLabelRadio.setText( "by Label, Symbol, Name" );
		sortByLabelRadio.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				selectSortRadio( (AntialiasedRadioButton) e.getSource() );
			}
		} );
		sortBySymbolRadio.setFont( new Font( "Tahoma", 0, 10 ) );
		sortBySymbolRadio.setOpaque( false );
		sortBySymbolRadio.setPreferredSize( new Dimension( 142, 18 ) );
		sortBySymbolRadio.setFocusPainted( false );
		sortBySymbolRadio.setText( "by Symbol, Label, Name" );
		sortBySymbolRadio.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				selectSortRadio( (AntialiasedRadioButton) e.getSource() );
			}
		} );
		sortPanel.setLayout( sortLayout );
		sortLayout.setAlignment( 1 );
		sortLayout.setHgap( 0 );
		sortLayout.setVgap( 0 );
		blackSymbolsCheck.setFont( new Font( "Tahoma", 0, 10 ) );
		blackSymbolsCheck.setOpaque( false );
		blackSymbolsCheck.setPreferredSize( new Dimension( 130, 18 ) );
		blackSymbolsCheck.setFocusPainted( false );
		blackSymbolsCheck.setText( "Print all symbols black." );
		blackSymbolsCheck.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onBlackSymbolsChanged( e );
			}
		} );
		sortPanel.add( optionsLabel );
		optionsLabel.setHorizontalAlignment( 0 );
		optionsLabel.setFont( new Font( "", 1, 11 ) );
		optionsLabel.setText( "Options" );
		sortLabel.setFont( new Font( "Tahoma", 0, 11 ) );
		sortLabel.setText( "Sort:" );
		tablePanel.setLayout( tableLayout );
		sortByOrderRadio.setFont( new Font( "Tahoma", 0, 10 ) );
		sortByOrderRadio.setOpaque( false );
		sortByOrderRadio.setPreferredSize( new Dimension( 102, 18 ) );
		sortByOrderRadio.setFocusPainted( false );
		sortByOrderRadio.setText( "by order entered" );
		sortByOrderRadio.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				selectSortRadio( (AntialiasedRadioButton) e.getSource() );
			}
		} );
		tableHeader.setFont( new Font( "Tahoma", 0, 12 ) );
		skipBlankCheck.setFont( new Font( "Tahoma", 0, 10 ) );
		skipBlankCheck.setOpaque( false );
		skipBlankCheck.setFocusPainted( false );
		skipBlankCheck.setText( "Show unlabeled cast members." );
		skipBlankCheck.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onSkipBlankChanged( e );
			}
		} );
		expandRowsCheck.setFont( new Font( "Tahoma", 0, 10 ) );
		expandRowsCheck.setOpaque( false );
		expandRowsCheck.setFocusPainted( false );
		expandRowsCheck.setText( "Expand rows to fit." );
		expandRowsCheck.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onExpandRows( e );
			}
		} );
		// The context constructor later replaces this red background with the dialog base color.
		mainPanel.setBackground( Color.red );
		mainPanel.setBorder( panelBorder );
		bottomPanel.setOpaque( false );
		bottomPanel.setPreferredSize( new Dimension( 373, 190 ) );
		sortPanel.setOpaque( false );
		sideOptionsPanel.setOpaque( false );
		sideOptionsPanel.setLayout( new BorderLayout() );
		getContentPane().add( mainPanel );
		mainPanel.add( bottomPanel, BorderLayout.SOUTH );
		sortPanel.add( sortLabel );
		sortPanel.add( sortByOrderRadio );
		sortPanel.add( sortByNameRadio );
		sortPanel.add( sortByLabelRadio );
		sortPanel.add( sortBySymbolRadio );
		sortPanel.add( blackSymbolsCheck );
		sortPanel.add( skipBlankCheck );
		sortPanel.add( expandRowsCheck );
		mainPanel.add( tablePanel, BorderLayout.CENTER );
		bottomPanel.add( sideOptionsPanel, BorderLayout.CENTER );
		sideOptionsPanel.add( rememberPanel,  BorderLayout.SOUTH );
		rememberPanel.setOpaque( false );
		rememberPanel.setLayout( new BorderLayout() );
		rememberButton.setFont( new Font( "Tahoma", 0, 11 ) );
		rememberPanel.add( rememberButton, BorderLayout.WEST );
		rememberButton.setFocusPainted( false );
		rememberButton.setText( "Remember Options" );
		rememberButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onRememberOptions( e );
			}
		} );
		sideOptionsPanel.add( notesPanel, BorderLayout.CENTER );
		notesPanel.setOpaque( false );
		notesPanel.setLayout( new BorderLayout() );
		notesPanel.add( notesArea );
		notesArea.setOpaque( false );
		notesArea.setMargin( new Insets( 5, 5, 5, 5 ) );
		notesArea.setFont( new Font( "", 0, 11 ) );
		notesArea.setText( "\nFigurine Notes:"+
			"\n  Figurines left blank will use the Default Figurine."+
			"\n  Figurine choice <Use Symbol Map> will look up the figurine from the"+
			"\n    Symbol Map."+
			"\n  Click on \"Edit Symbol Map\" to setup your Symbol Map for this cast list."+
			"" );
		sideOptionsPanel.add( resetPanel, BorderLayout.NORTH );
		resetPanel.setOpaque( false );
		resetPanel.setLayout( new BorderLayout() );
		resetPanel.add( resetLabel, BorderLayout.WEST );
		resetLabel.setHorizontalAlignment( 4 );
		resetLabel.setFont( new Font( "", 0, 11 ) );
		// The leading spaces push the label text toward the combo in the narrow reset row.
		resetLabel.setText( "                   Reset all Figurines to:  " );
		resetPanel.add( resetFigurineCombo );
		resetFigurineCombo.setFont( new Font( "", 0, 11 ) );
		bottomPanel.add( sortPanel, BorderLayout.WEST );
		bottomPanel.add( rightPanel, BorderLayout.EAST );
		rightPanel.setOpaque( false );
		rightPanel.setLayout( new BorderLayout() );
		buttonPanel.add( blankPanel );
		blankPanel.setOpaque( false );
		buttonPanel.add( printButton );
		buttonPanel.add( editSymbolMapButton );
		buttonPanel.add( pdfButton );
		buttonPanel.add( importButton );
		buttonPanel.add( okButton );
		printButton.setFont( new Font( "Tahoma", 0, 11 ) );
		printButton.setText( "Print / Preview" );
		printButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onPrintPreview( e );
			}
		} );
		pdfButton.setFont( new Font( "Tahoma", 0, 11 ) );
		pdfButton.setText( "Save as PDF" );
		pdfButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onSaveAsPdf( e );
			}
		} );
		importButton.setEnabled( true );
		importButton.setFont( new Font( "Tahoma", 0, 11 ) );
		importButton.setText( " Import Names & Labels " );
		importButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onImportNames( e );
			}
		} );
		editSymbolMapButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onEditSymbolMap( e );
			}
		} );
		editSymbolMapButton.setFont( new Font( "", 0, 11 ) );
		editSymbolMapButton.setText( "Edit Symbol Map" );
		buttonPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
		rightPanel.add( buttonPanel, BorderLayout.SOUTH );
		// With zero rows and two columns the grid adds rows as needed; the six children,
		// blankPanel plus five buttons, fill three rows, and blankPanel takes the top-left slot.
		GridLayout gridLayout1 = new GridLayout( 0, 2 );
		gridLayout1.setHgap( 8 );
		buttonPanel.setLayout( gridLayout1 );
		buttonPanel.setPreferredSize( new Dimension( 400, 100 ) );
		okButton.setFont( new Font( "Tahoma", 0, 11 ) );
		okButton.setFocusPainted( false );
		okButton.setText( "OK" );
		okButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onOk( e );
			}
		} );
		tablePanel.add( tableScroll, BorderLayout.CENTER );
		tableScroll.getViewport().add( castTable );
		// This uniform 24 pixel height is replaced row by row by updateRowHeights once the model
		// is attached.
		castTable.setRowHeight( 24 );
		castTable.setTableHeader( tableHeader );
		// Registered for Cell.class; the model reports Cell.class only for column 2, so only the
		// symbol column uses this renderer.
		castTable.setDefaultRenderer( Cell.class, new SymbolCellRenderer( this ) );
		tableHeader.setColumnModel( castTable.getColumnModel() );
	}


	// ***********************************************************************


	private void configureColumns()
	{
		// The minimum width is set equal to the preferred width, so the user cannot drag a column
		// narrower than its starting size.
		for ( int i = 0; i < castTable.getColumnCount(); i++ )
		{
			TableColumn c = castTable.getColumnModel().getColumn( i );
			c.setPreferredWidth( tableModel.columnWidth( i ) );
			c.setMinWidth( tableModel.columnWidth( i ) );
		}
		// Notes and Height get their own editor components; the figurine column's combo editor is
		// attached in populateFigurineChoices.
		castTable.getColumnModel().getColumn( 4 ).setCellEditor( new NotesCellEditor( this ) );
		castTable.getColumnModel().getColumn( 4 ).setCellRenderer( new NotesCellRenderer() );
		castTable.getColumnModel().getColumn( 5 ).setCellEditor( new HeightCellEditor( this ) );
	}


	// ***********************************************************************


	private void selectSortRadio( AntialiasedRadioButton button )
	{
		// Each radio ends up selected only if it is the button passed in, which keeps the four
		// mutually exclusive.
		sortByOrderRadio.setSelected( button == sortByOrderRadio );
		sortByNameRadio.setSelected( button == sortByNameRadio );
		sortByLabelRadio.setSelected( button == sortByLabelRadio );
		sortBySymbolRadio.setSelected( button == sortBySymbolRadio );
		// Order matters: the list is sorted first, then the data change makes the table reread
		// every row, and then row heights are recomputed because a full data change resets the
		// table's per-row heights to the default.
		applySort();
		tableModel.fireTableDataChanged();
		updateRowHeights();
	}


	// ***********************************************************************


	private void populateFigurineChoices()
	{
		// find the figurine path from the default drill set

		String defaultFigurinesPath = context.getSettings().getFigurinesPath();
		// A drill with its own default figurine draws its figurine list from that custom file
		// instead of the configured figurines path.
		if ( FigurineSet.hasDefaultFigurineFor( drill ) )
			defaultFigurinesPath = drill.getDrillFile().getCustomFigurineFile();

		// find available files

		Vector files = FigurineSet.findFigureFiles( defaultFigurinesPath, true );

		// populate figurine choices

		figurineCombo.addItem( "<Use Symbol Map>" );
		// The three fixed entries always come first, so the reset combo and the figurine column
		// offer the same leading choices.
		figurineCombo.addItem( "<leave blank>" );
		figurineCombo.addItem( "Default Figure" );
		for ( int i = 0; i < files.size(); i++ )
		{
			String fileName = (String) files.elementAt( i );
			// Only files with a fig extension become choices; anything else found in the path is
			// skipped.
			if ( ! FileUtil.hasExtension( fileName, "fig" ) )
				continue;
			// A figurine file titled Default Figure, in any letter case, is skipped so it does not
			// repeat the fixed Default Figure entry.
			if ( Figurine.getTitle( new IniFile( fileName ) ).equalsIgnoreCase( "Default Figure" ) )
				continue;
			figurineCombo.addItem( Figurine.getTitle( new IniFile( fileName ) ) );
		}
		figurineCombo.setMaximumRowCount( 16 );
		// Picking from this combo stores the entry text through the model's setValueAt for column
		// 3.
		castTable.getColumnModel().getColumn( 3 ).setCellEditor( new DefaultCellEditor( figurineCombo ) );

		// populate for 'reset figurines dropbox' choices

		resetFigurineCombo.addItem( "" );
		for ( int i = 0; i < figurineCombo.getItemCount(); i++ )
			resetFigurineCombo.addItem( figurineCombo.getItemAt( i ) );
	}


	// ***********************************************************************


	private boolean promptPdfFile()
	{
		FileDialog fd = new FileDialog( context.getDialogs().getFrame(), "Save PDF File", FileDialog.SAVE );
		fd.setFile( pdfFileName );
		if ( pdfDirectory == null )
			fd.setDirectory( context.getSettings().getUserDocumentsPath() );
		else
			fd.setDirectory( pdfDirectory );
		fd.setVisible( true );
		// getFile returns null when the user cancels, so the name, directory and savingPdf stay as
		// they were.
		String name = fd.getFile();
		if ( name == null )
			return false;
		pdfFileName = FileUtil.addExtension( name, "pdf" );
		// pdfDirectory holds the chosen directory. printCastSheet writes the PDF to this
		// directory joined with pdfFileName.
		pdfDirectory = fd.getDirectory();
		return true;
	}


	// ***********************************************************************


	private void saveSettings()
	{
		Settings settings = context.getAuthorization();
		// Each selected radio writes its own sort key; if none is selected, CastSort keeps
		// whatever value was stored before.
		if ( sortByNameRadio.isSelected() )
			settings.setPrintingString( "CastSort", "name.symbol.label" );
		if ( sortByLabelRadio.isSelected() )
			settings.setPrintingString( "CastSort", "label.symbol.name" );
		if ( sortBySymbolRadio.isSelected() )
			settings.setPrintingString( "CastSort", "symbol.label.name" );
		if ( sortByOrderRadio.isSelected() )
			settings.setPrintingString( "CastSort", "id" );
		settings.setPrintingBoolean( "CastSymbolsBlack", blackSymbolsCheck.isSelected() );
		settings.setPrintingBoolean( "SkipBlankCastMembers", skipBlankCheck.isSelected() );
		settings.setPrintingBoolean( "CastExpand", expandRowsCheck.isSelected() );
		// The three check boxes are always written, and flushSettings then saves all of them
		// together.
		settings.flushSettings();
	}


	// ***********************************************************************


	private void loadSettings()
	{
		Settings settings = context.getAuthorization();
		tableFont = drill.defaultFont;
		// When no sort was stored, symbol.label.name is used; a stored string matching none of the
		// four keys selects no radio, and applySort then leaves the list order alone.
		String s = settings.getPrintingString( "CastSort", "symbol.label.name" );
		if ( s.equals( "name.symbol.label" ) )
			selectSortRadio( sortByNameRadio );
		if ( s.equals( "label.symbol.name" ) )
			selectSortRadio( sortByLabelRadio );
		if ( s.equals( "symbol.label.name" ) )
			selectSortRadio( sortBySymbolRadio );
		if ( s.equals( "id" ) )
			selectSortRadio( sortByOrderRadio );
		// All three options default to selected when nothing has been stored.
		blackSymbolsCheck.setSelected( settings.getPrintingBoolean( "CastSymbolsBlack", true ) );
		skipBlankCheck.setSelected( settings.getPrintingBoolean( "SkipBlankCastMembers", true ) );
		expandRowsCheck.setSelected( settings.getPrintingBoolean( "CastExpand", true ) );
	}


	// ***********************************************************************


	private void setPreviewing( boolean flag )
	{
		// The editor is changed only when the state actually flips, so repeated calls with the same
		// flag do nothing.
		if ( flag && ! previewing )
			editor.addMissingLabels();		// turning on
		if ( ! flag && previewing )
			editor.removeEmptyLabels();	// turning off
		// The flag is recorded even when nothing flips, so it always mirrors the last request.
		previewing = flag;
	}


	// ***********************************************************************


	private Cell findCellStyle( short styleId )
	{
		// find cell style if any sheet has one

		for ( int p = 0, pMax = drill.getPageCount() ; p < pMax; p++ )
		{
			Cell cell = drill.getPageList( p).getCell( styleId );
			if ( cell != null )
				return new Cell( cell );
		}
		return null;
	}


	// ***********************************************************************


	private void applySort()
	{
		// If no radio is selected, none of the sorts runs and the list keeps its current order.
		if ( sortByOrderRadio.isSelected() )
			castList.sortByOrder();
		if ( sortByNameRadio.isSelected() )
			castList.sortByName();
		if ( sortByLabelRadio.isSelected() )
			castList.sortByLabel();
		if ( sortBySymbolRadio.isSelected() )
			castList.sortBySymbol();
	}


	// ***********************************************************************


	private boolean confirmSaveChanges()
	{
		// Yes saves the labels, clears modified and returns true; No returns true without saving;
		// Cancel returns false so onOk keeps the dialog open. Closing the prompt gives
		// CLOSED_OPTION, which matches neither test, so it acts like No.
		int select = JOptionPane.showConfirmDialog( context.getDialogs().getFrame(),
			"Okay to save changes to the cast sheet?", "Cast Sheet Editor",
			JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
		if ( select == JOptionPane.YES_OPTION )
		{
			editor.saveLabels();
			modified = false;
		}
		if ( select == JOptionPane.CANCEL_OPTION )
			return false;
		return true;
	}


	// ***********************************************************************


	private void setPrintHeaders( J2TablePrinter printer )
	{
		String leftHead;
		// A drill saved to a file is labeled File in the header, and an unsaved one is labeled
		// Drill.
		if ( drill.hasFilePath() )
			leftHead = "File: " + drill.getDrillName();
		else
			leftHead = "Drill: " + drill.getDrillName();
		((J2Pageable) printer).setLeftHeader( leftHead );
		((J2Pageable) printer).setRightHeader( "Cast Sheet" );
	}


	// ***********************************************************************


	private void commitCellEdit()
	{
		int r = castTable.getSelectedRow();
		int c = castTable.getSelectedColumn();
		// Nothing is committed when no cell is selected.
		if ( r == -1 | c == -1 )
			return;
		// Stopping the editor makes JTable write the edited value through setValueAt, so the
		// caller then sees it in castList. Column 2 is never editable, so a selected symbol cell
		// does nothing.
		if ( tableModel.isCellEditable( r, c) && castTable.isEditing() )
			castTable.getCellEditor( r, c ).stopCellEditing();
	}


	// ***********************************************************************


	private int countLines( String s )
	{
		int count = 0;
		if ( s == null )
			return count;
		// Only newlines before the last character are counted, so a trailing newline adds nothing:
		// "a\nb\nc" gives 2, "a\n" gives 0, and null gives 0.
		for ( int i  = 0 ; i < s.length() - 1; i++ )
			if ( s.charAt( i ) == '\n' )
				count++;
		return count;
	}


	// ***********************************************************************


	private void updateRowHeights()
	{
		for ( int i = 0 ; i < castTable.getRowCount() ; i++ )
		{
			// Row i is read as castList.getMember(i), the same mapping the model uses, so heights
			// follow the current sort.
			CastMember member = castList.getMember( i );
			int h = 20;
			if ( expandRowsCheck.isSelected() )
			{
				// The line count plus one, times 18 pixels, with 20 as a floor: notes "a\nb\nc"
				// give 3 times 18 = 54 pixels, while a single-line note gives 18, which the floor
				// raises to 20.
				h = Math.max( 20, ( countLines( member.getNotes() ) + 1 ) * rowLineHeight );
			}
			castTable.setRowHeight( i, h );
		}
	}


	// ***********************************************************************


	private void printCastSheet()
	{
		// An open edit is committed so the printed table includes it.
		commitCellEdit();
		J2TablePrinter printer = new J2TablePrinter();
		printer.setTable( castTable );
		printer.setHorizontalAlignment( -1 );
		printer.setHorizontalPageRule( 0 );
		setPrintHeaders( printer );
		// The job is reset, the table printer added and the page settings stored under Cast
		// loaded, with landscape passed as the orientation.
		printJob.resetForJob( "3D Cast Sheet" );
		printJob.addPageable2( printer );
		printJob.loadSettings( "Cast", PageFormat.LANDSCAPE, false );
		// The PDF path skips the print dialog and writes to pdfDirectory joined with pdfFileName.
		if ( savingPdf )
		{
			printJob.setPrintDialogUsed2( false );
			printJob.printToPdfNoFonts( pdfDirectory + pdfFileName );
		} else
		{
			printJob.setPrintDialogUsed2( true );
			// On the preview path, page settings are saved back under Cast only when the user
			// confirms.
			boolean ok = printJob.previewAndConfirm( this );
			if ( ok )
				printJob.saveSettings( "Cast" );
		}
	}


	// ***********************************************************************


	private void onSaveAsPdf( ActionEvent event )
	{
		commitCellEdit();
		if ( ! promptPdfFile() )
			return;
		// savingPdf is set only after a file name was chosen; a cancelled dialog returns before
		// this.
		savingPdf = true;
		printCastSheet();
	}


	// ***********************************************************************


	private void onPrintPreview( ActionEvent event )
	{
		commitCellEdit();
		// The flag is cleared so a preview after an earlier PDF save does not write another file.
		savingPdf = false;
		printCastSheet();
	}


	// ***********************************************************************


	private void onOk( ActionEvent event )
	{
		commitCellEdit();
		// An unmodified list closes without asking; Cancel in the prompt leaves the dialog open
		// and skips the reset.
		if ( modified && ! confirmSaveChanges() )
			return;
		// The editor is reset on both Yes and No, after any save has run.
		editor.resetAll();
		setVisible( false );
	}


	// ***********************************************************************


	private void onRememberOptions( ActionEvent event )
	{
		// With no option type given, the prompt offers Yes, No and Cancel; OK_OPTION has the same
		// value as YES_OPTION, so only Yes saves.
		int select = JOptionPane.showConfirmDialog( this, "Save current sort and print settings as defaults?" );
		if ( select != JOptionPane.OK_OPTION )
			return;
		saveSettings();
	}


	// ***********************************************************************


	private void onBlackSymbolsChanged( ActionEvent event )
	{
		// The symbol renderer reads the check box while painting, so a data change that repaints
		// the table is enough to apply the option.
		tableModel.fireTableDataChanged();
		updateRowHeights();
	}


	// ***********************************************************************


	private void onExpandRows( ActionEvent event )
	{
		// With a row selected, the pending edit is committed first, then the heights are
		// recomputed.
		if ( castTable.getSelectedRow() == -1 )
			updateRowHeights();
		else
		{
			commitCellEdit();
			updateRowHeights();
		}
	}


	// ***********************************************************************


	private void onSkipBlankChanged( ActionEvent event )
	{
		// The open edit is committed first so it lands in its own row before rows are added or
		// removed.
		commitCellEdit();
		// Checking the box has the editor add its missing labels and unchecking removes the empty
		// ones, so the row count can change and the whole table is refreshed.
		setPreviewing( skipBlankCheck.isSelected() );
		tableModel.fireTableDataChanged();
		updateRowHeights();
	}


	// ***********************************************************************


	private void onImportNames( ActionEvent event )
	{
		commitCellEdit();
		// The table is refreshed and marked modified only when the import dialog reports success.
		if ( new CastImportDialog( drill, context, editor ).showDialog() )
		{
			modified = true;
			tableModel.fireTableDataChanged();
			updateRowHeights();
		}
	}


	// ***********************************************************************


	private void onEditSymbolMap( ActionEvent event )
	{
		commitCellEdit();
		// Editing the symbol map does not set modified on the cast list.
		new FigurineSymbolMapEditor( context, drill ).setVisible( true );
	}


	// ***********************************************************************


	private void onResetFigurine( ItemEvent event )
	{
		commitCellEdit();

		// The listener does not check the event's state change, so one pick can run this more than
		// once; each run reads the combo's current item, so repeats store the same value.
		String choice = (String) resetFigurineCombo.getSelectedItem();

		if ( choice.length() == 0 )
		{
			return;
		}
		// The leave blank entry is stored as an empty figurine; Use Symbol Map and figurine titles
		// are stored exactly as shown.
		if ( choice.startsWith( "<l" ) )		// leave blank
			choice = "";

		// The reset covers every row the table currently has, which depends on whether unlabeled
		// members are shown.
		for ( int i = 0 ; i < castTable.getRowCount() ; i++ )
		{
			CastMember member = castList.getMember( i );
			member.setFigurine( choice );
		}

		modified = true;
		tableModel.fireTableDataChanged();
		updateRowHeights();
	}


	// ***********************************************************************
	// CastTableModel - model for the cast members table
	// ***********************************************************************


	final private static class CastTableModel extends AbstractTableModel
	{
		final CastListEditor owner;

		private CastTableModel ( CastListEditor owner )
		{
			this.owner = owner;
		}

		public Object getValueAt ( int row, int col )
		{
			// With no cast list, every cell is empty; getRowCount returns 0 in the same case.
			if ( owner.castList == null )
				return null;
			CastMember member = owner.castList.getMember( row );
			// Text columns get one leading space as visual padding; setValueAt trims it away, so a
			// round trip through an editor does not grow it.
			if ( col == 0 )
				return " " + member.getName();
			if ( col == 1 )
				return " " + member.getLabel();
			if ( col == 2 )
				return owner.findCellStyle( member.getId() );
			if ( col == 3 )
				return member.getFigurineName();
			if ( col == 4 )
				return " " + member.getNotes();
			if ( col == 5 )
				return " " + member.getHeight();
			return null;
		}

		public void setValueAt ( Object value, int row, int col )
		{
			if ( owner.castList == null )
				return;
			// modified is set on every write, even when the text did not change.
			owner.modified = true;
			CastMember member = owner.castList.getMember( row );
			// Every editor here yields a String, so the cast holds; trimming strips the padding
			// space added by getValueAt.
			String text = ( (String) value ).trim();
			if ( col == 0 )
				member.setName( text );
			if ( col == 1 )
				member.setLabel( text );
			if ( col == 3 )
			{
				// The leave blank entry is turned into an empty figurine name, the same rule as
				// onResetFigurine.
				if ( text.startsWith( "<l" ) )
					text = "";
				member.setFigurine( text );
			}
			if ( col == 4 )
				member.setNotes( text );
			if ( col == 5 )
				member.setHeight( text );
		}

		public boolean isCellEditable ( int row, int col )
		{
			// Only the symbol column is read-only; all other columns accept edits.
			if ( col == 2 )
				return false;
			return true;
		}

		public int getRowCount()
			{ return owner.castList == null ? 0 : owner.castList.size(); }

		public int getColumnCount()
			{ return owner.columnNames.length; }

		public String getColumnName( int col )
			{ return owner.columnNames[ col ]; }

		public int columnWidth ( int col )
			{
				// These values serve as both preferred and minimum widths; for example, the Label
				// column starts at 20 pixels and cannot go narrower.
				if ( col == 0 ) return 100;
				if ( col == 1 ) return 20;
				if ( col == 2 ) return 5;
				if ( col == 3 ) return 120;
				if ( col == 4 ) return 250;
				if ( col == 5 ) return 5;
				return 0;
			}

		public Class getColumnClass( int col)
			{
				// Column 3 reports JComboBox.class, but its editor comes from the
				// DefaultCellEditor set directly on the column, not from a class lookup.
				if ( col == 3 )
					return JComboBox.class;
				if ( col == 2 )
					return Cell.class;
				return String.class;
			}

	}


	// ***********************************************************************
	// TableCellEditor for the notes column
	// ***********************************************************************


	private static class NotesCellEditor extends AbstractCellEditor
		implements TableCellEditor, MouseListener
	{
		final CastListEditor owner;
		/**
		 * One text area is reused for every notes cell being edited.
		 */
		JTextArea textArea;

		public NotesCellEditor( CastListEditor owner )
			{
				super ();
				this.owner = owner;
				textArea = new JTextArea();
				textArea.addMouseListener( this );
			}

		public Object getCellEditorValue()
			{ return textArea.getText(); }

		public Component getTableCellEditorComponent( JTable table,
			Object value, boolean isSelected, int row, int col)
			{
				// The incoming value still has the padding space from getValueAt.
				textArea.setText( (String) value );
				return textArea;
			}

		public boolean stopCellEditing()
			{
				// super fires editingStopped, which makes JTable write the text through
				// setValueAt; the row heights are then recomputed so the row fits the new note. It
				// always reports success.
				super.stopCellEditing();
				owner.updateRowHeights();
				return true;
			}

		public void mousePressed ( MouseEvent evt )
			{
				// A double click opens a larger text dialog on the current text; a confirmed
				// dialog replaces the text, and editing stops in either case, so even a cancelled
				// dialog commits what the area held.
				if ( evt.getClickCount() != 2 )
					return;
				TextBoxDialog tbd = new TextBoxDialog( owner.context, textArea.getText() );
				tbd.setVisible( true );
				if ( tbd.isConfirmed() )
					textArea.setText( tbd.getText() );
				stopCellEditing();
			}

		public void mouseClicked ( MouseEvent evt )
			{ }

		public void mouseReleased ( MouseEvent evt )
			{ }

		public void mouseEntered ( MouseEvent evt )
			{ }

		public void mouseExited ( MouseEvent evt )
			{ }

	}


	// ***********************************************************************
	// TableCellRenderer for the notes column
	// ***********************************************************************


	private class NotesCellRenderer implements TableCellRenderer
	{
		/**
		 * One shared text area draws every notes cell, so line breaks show; selection and focus
		 * are not reflected in its colors.
		 */
		JTextArea textArea = new JTextArea();

		public Component getTableCellRendererComponent ( JTable table,
			Object value, boolean isSelected, boolean hasFocus,
			int row, int col )
		{
			textArea.setText( (String) value );
			return textArea;
		}

	}


	// ***********************************************************************
	// TableCellRenderer for the symbol column
	// ***********************************************************************


	private static final class SymbolCellRenderer extends JComponent
		implements TableCellRenderer
	{
		final CastListEditor owner;

		public SymbolCellRenderer( CastListEditor owner )
			{
				super();
				this.owner = owner;
				symbolChars = new char[1];
				symbolColor = Color.black;
				rowHeight = 0;
				symbolChars[0] = ' ';
			}

		/**
		 * A one-character buffer reused for every row; getTableCellRendererComponent fills it and
		 * paintComponent draws from it.
		 */
		char symbolChars[];
		Color symbolColor;
		int rowHeight;

		public Component getTableCellRendererComponent ( JTable table,
			Object value, boolean isSelected, boolean hasFocus,
			int row, int col )
			{
				// The member is found by row from castList; the value passed in is not used.
				CastMember member = owner.castList.getMember( row );
				Cell cell = owner.findCellStyle( member.getId() );
				// When no sheet defines the style, the symbol is left blank.
				if ( cell != null )
				{
					symbolChars[ 0 ] = cell.symbol;
					// Foreground is set only when a style exists; for a missing style the buffer
					// holds a space, so the color left from an earlier row draws nothing visible.
					setForeground( cell.getColor( owner.drill ) );
				}
				else
					symbolChars[ 0 ] = ' ';
				// Each row's own height is kept because rows vary; paintComponent centers the
				// symbol vertically on it.
				rowHeight = table.getRowHeight( row );
				setBackground( Color.white );
				setFont( owner.tableFont );
				return this;
			}

		public void paintComponent ( Graphics g )
			{
				// origColor is whatever color the graphics holds on entry; it colors the second
				// symbol when the black option is off.
				final Color origColor = g.getColor();
				final int xCenter = 8;
				final int yCenter = 8;
				FontMetrics f = g.getFontMetrics();
				// Worked case: ptX0 is 18; a symbol 10 pixels wide starts at x 13; with a 20 pixel
				// row ptY0 is 10, and an ascent of 12 gives a baseline offset of 5, so the
				// baseline is at y 15.
				int halfWidth = f.charWidth( symbolChars[ 0 ] ) / 2;
				int centerBaseLine = (f.getAscent() / 2) - 1;
				int ptX0 = 10 + xCenter;
				int ptY0 = rowHeight / 2;
				if ( owner.blackSymbolsCheck.isSelected() )
					g.setColor( Color.black );
				g.drawChars( symbolChars, 0, 1, ptX0 - halfWidth,
					ptY0 + centerBaseLine );
				// A second copy is drawn 25 pixels further right, at x 43, over a red cross that
				// spans 8 pixels each way (x 35 to 51, y 2 to 18 for that row); the cross is drawn
				// first so the symbol sits on top.
				ptX0 += 25;
				g.setColor( Color.red );
				g.drawLine( ptX0 - xCenter, ptY0, ptX0 + xCenter, ptY0 );
				g.drawLine( ptX0,  ptY0 - yCenter, ptX0, ptY0 + yCenter );
				g.setColor( Color.black );
				if ( ! owner.blackSymbolsCheck.isSelected() )
					g.setColor( origColor );
				g.drawChars( symbolChars, 0, 1, ptX0 - halfWidth,
					ptY0 + centerBaseLine );
			}

	}


	// ***********************************************************************
	// HeightCellEditor - edit the cast members height notes
	// ***********************************************************************


	private static class HeightCellEditor extends AbstractCellEditor
		implements TableCellEditor, ActionListener
	{
		final CastListEditor owner;
		String cellValue;
		HeightField heightField;
		/**
		 * The command string tells this editor's own action events apart; actionPerformed compares
		 * against the same text.
		 */
		final protected String editCommand;

		public HeightCellEditor( CastListEditor owner )
			{
				super ();
				this.owner = owner;
				editCommand = "edit";
				heightField = new HeightField( owner );
				heightField.setActionCommand( editCommand );
				heightField.addActionListener( this );
			}

		public void actionPerformed( ActionEvent event )
			{
				if ( "edit".equals( event.getActionCommand() ) )
				{
					// Enter in the field stores the raw text on the member at the recorded row;
					// fireEditingStopped then makes JTable call setValueAt with the trimmed text,
					// and that second write also sets modified.
					owner.castList.getMember( heightField.row ).setHeight( heightField.getText() );
					fireEditingStopped();
				}
			}

		public Object getCellEditorValue()
			{ return heightField.getText(); }

		public Component getTableCellEditorComponent( JTable table,
			Object value, boolean isSelected, int row, int col )
			{
				// The value carries the padding space from getValueAt; the row is recorded for
				// actionPerformed, and selecting all lets typing replace the old text.
				cellValue = (String) value;
				heightField.setText( cellValue );
				heightField.row = row;
				heightField.selectAll();
				return heightField;
			}

	}


	// ***********************************************************************
	// HeightField - for editing the cast members height notes
	// ***********************************************************************


	static class HeightField extends JTextField
	{
		final CastListEditor owner;
		/**
		 * Stays -1 until the height editor hands the field a row to edit.
		 */
		int row;

		public HeightField( CastListEditor owner )
			{
				super();
				this.owner = owner;
				row = -1;
				addFocusListener ( new FocusListener()
				{
					public void focusLost( FocusEvent e )
						{ }
					// Gaining focus selects all text, so a click into the cell followed by typing
					// replaces the previous height.
					public void focusGained( FocusEvent e )
						{ selectAll(); }
				} );
			}

	}


}

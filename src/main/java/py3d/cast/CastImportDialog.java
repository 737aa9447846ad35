/*
 * Runs a dialog that copies cast member names, labels and figurine names from another drill file
 * into the drill open in the editor. onBrowse loads the chosen file into selectedDrill and enables
 * Import only when it is a different file. onImport then takes one of two paths, chosen by the
 * selected radio button. Order Entered runs importNow on the event thread and pairs members by
 * equal id. Matching Set starts a background thread in run that pairs members by equal positions
 * on the best-overlapping sheets. Both paths set importedAny, which showDialog returns once the
 * dialog is hidden.
 */
package py3d.cast;

import app.layout.CastList;
import app.layout.Cell;
import app.layout.CastMember;
import app.layout.DrillDocument;
import app.layout.PageList;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedCheckBox;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;
import game.field.Point2F;
import py3d.dialog2.FileManager;
import py3d.editor.SplineEditor;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class CastImportDialog extends JDialog implements Runnable
{
   /**
    * currentDrill receives the imported data; selectedDrill is the source, filled in place by the
    * file chooser in onBrowse.
    */
   private DrillDocument currentDrill, selectedDrill = new DrillDocument();
   private FileManager fileManager;
   /**
    * Non-null only while a Matching Set import thread exists; onImport refuses to start another,
    * and run clears it when done.
    */
   private Thread importThread = null;

   private Frame parentFrame;
   private SplineEditor editor;
   /**
    * Both sheet indexes stay -1 until selectBestMatch sets them, which it does even when the match
    * is rejected.
    */
   private int currentSheetIndex = -1;
   private int selectedSheetIndex = -1;
   /**
    * Reset to false by onCancel and at the start of importNow, and set true on the first member
    * actually updated.
    */
   private boolean importedAny = false;

   private JPanel contentPanel = new JPanel();
   private BorderLayout contentLayout = new BorderLayout();
   private JPanel importOptionsPanel = new JPanel();
   private JPanel footerPanel = new JPanel();
   private AntialiasedButton importButton = new AntialiasedButton();
   private AntialiasedButton cancelButton = new AntialiasedButton();
   private AlignedFlowLayout optionsLayout = new AlignedFlowLayout();
   private JPanel buttonRow = new JPanel();
   private BorderLayout footerLayout = new BorderLayout();
   private JPanel browsePanel = new JPanel();
   private TypingLabel sheetLabel = new TypingLabel();
   private JTextField drillPathField = new JTextField();
   private AntialiasedButton browseButton = new AntialiasedButton();
   private JPanel matchPanel = new JPanel();
   private TypingLabel matchHeadingLabel = new TypingLabel();
   private JPanel importWhatPanel = new JPanel();
   private AntialiasedRadioButton matchingSetBox = new AntialiasedRadioButton();
   private AntialiasedCheckBox importNameBox = new AntialiasedCheckBox();
   private AntialiasedCheckBox importLabelBox = new AntialiasedCheckBox();
   private AntialiasedRadioButton orderEnteredBox = new AntialiasedRadioButton();
   private ColumnLayout browseLayout = new ColumnLayout();
   private AlignedFlowLayout matchLayout = new AlignedFlowLayout();
   private TypingLabel importWhatLabel = new TypingLabel();
   private AlignedFlowLayout importWhatLayout = new AlignedFlowLayout();
   private TypingLabel statusLabel = new TypingLabel();
   private ButtonGroup matchGroup = new ButtonGroup();
   private WrappedTextArea continuationNote = new WrappedTextArea();
   private WrappedTextArea independentNote = new WrappedTextArea();
   private AntialiasedCheckBox figurineNameBox = new AntialiasedCheckBox();

	/**
	 * Any exception while building the layout is printed and swallowed, so the constructor always
	 * returns a dialog.
	 */
	public CastImportDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		
		try
		{
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			buildUi();
			pack();
			// Overrides the packed size with a fixed 500 by 380.
			setSize(new Dimension(500,380));
			UiUtils.centerDialogOnFrame(frame, this);
		    UiUtils.bindDialogButtons(getRootPane(), importButton, cancelButton);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Owned by a new hidden Frame and not modal; currentDrill, editor, fileManager and parentFrame
	 * stay null, since only the three-argument constructor sets them.
	 */
	public CastImportDialog()
	{
		this(new Frame(), "CastImporter", false);
	}  
  
  /**
   * Modal, so showDialog blocks in setVisible(true) until onCancel, importNow or run hides the
   * dialog.
   */
  public CastImportDialog( DrillDocument currentDrill, ProgramStarter starter, SplineEditor editor )
  {
    this( starter.getDialogs().getFrame(), "Import Cast Member Information", true );
    
    // parentFrame is the owner of every message box this dialog shows.
    parentFrame = starter.getDialogs().getFrame();
    this.currentDrill = currentDrill;
    this.editor = editor;
    this.fileManager = starter.getFileManager();
  }
  
  private void buildUi() throws Exception
  {
	    independentNote.setBorder(null);
	    continuationNote.setBorder(null);
	    contentPanel.setLayout(contentLayout);
	    // Import stays disabled until onBrowse accepts a drill other than the current one.
	    importButton.setEnabled(false);
	    importButton.setFont(new java.awt.Font("Dialog", 0, 11));
	    importButton.setPreferredSize(new Dimension(80, 23));
	    importButton.setFocusPainted(false);
	    importButton.setText("Import");
	    importButton.addActionListener(new java.awt.event.ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        onImport(e);
	      }
	    });
	    cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
	    cancelButton.setPreferredSize(new Dimension(80, 23));
	    cancelButton.setText("Cancel");
	    cancelButton.addActionListener(new java.awt.event.ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        onCancel(e);
	      }
	    });
	    importOptionsPanel.setLayout(optionsLayout);
	    footerPanel.setLayout(footerLayout);
	    optionsLayout.setVgap(20);
	    sheetLabel.setFont(new java.awt.Font("Dialog", 0, 11));
	    sheetLabel.setText("1) Import the cast sheet from drill file:  ");
	    drillPathField.setFont(new java.awt.Font("Dialog", 0, 11));
	    drillPathField.setEditable(false);
	    drillPathField.setText("");
	    browseButton.setFont(new java.awt.Font("Dialog", 0, 11));
	    browseButton.setText("Browse");
	    browseButton.addActionListener(new java.awt.event.ActionListener()
	    {
	      public void actionPerformed(ActionEvent e)
	      {
	        onBrowse(e);
	      }
	    });
	    matchHeadingLabel.setFont(new java.awt.Font("Dialog", 0, 11));
	    matchHeadingLabel.setText("2) Setup the Cast Member cross reference method:");
	    matchingSetBox.setFont(new java.awt.Font("Dialog", 0, 11));
	    matchingSetBox.setFocusPainted(false);
	    matchingSetBox.setMargin(new Insets(2, 15, 2, 2));
	    matchingSetBox.setSelected(true);
	    matchingSetBox.setText("Matching Set.  Look for a set whose formations are the same in both drill files.");
	    importNameBox.setFont(new java.awt.Font("Dialog", 0, 11));
	    importNameBox.setFocusPainted(false);
	    importNameBox.setMargin(new Insets(2, 15, 2, 2));
	    importNameBox.setSelected(true);
	    importNameBox.setText("Import Cast Member Name.  WARNING: This OVERWRITES any existing names.");
	    importLabelBox.setFont(new java.awt.Font("Dialog", 0, 11));
	    importLabelBox.setFocusPainted(false);
	    importLabelBox.setMargin(new Insets(2, 15, 2, 2));
	    importLabelBox.setText("Import Cast Member Label.  WARNING: This OVERWRITES any existing labels.");
	    orderEnteredBox.setEnabled(true);
	    orderEnteredBox.setFont(new java.awt.Font("Dialog", 0, 11));
	    orderEnteredBox.setFocusPainted(false);
	    orderEnteredBox.setMargin(new Insets(2, 15, 2, 2));
	    orderEnteredBox.setSelected(true);
	    orderEnteredBox.setText("Order Entered.  The order performers were entered is the same for both files.");
	    browsePanel.setLayout(browseLayout);
	    matchPanel.setLayout(matchLayout);
	    matchLayout.setAlignment(1);
	    matchLayout.setHgap(0);
	    matchLayout.setVgap(0);
	    importWhatLabel.setFont(new java.awt.Font("Dialog", 0, 11));
	    importWhatLabel.setText("3) Import what information:");
	    importWhatPanel.setLayout(importWhatLayout);
	    importWhatLayout.setAlignment(1);
	    importWhatLayout.setHgap(0);
	    importWhatLayout.setVgap(0);
	    // Style 1 is Font.BOLD; this red label carries the progress text written by findBestMatch
	    // and run.
	    statusLabel.setFont(new java.awt.Font("Dialog", 1, 11));
	    statusLabel.setForeground(Color.red);
	    statusLabel.setText("");
	    continuationNote.setFont(new java.awt.Font("Dialog", 0, 10));
	    continuationNote.setOpaque(false);
	    continuationNote.setEditable(false);
	    continuationNote.setMargin(new Insets(0, 40, 0, 0));
	    continuationNote.setText("Use this method when one drill file was created using \"New Drill\" as a \"continuation\" of the other drill file.");
	    continuationNote.setLineWrap(true);
	    continuationNote.setWrapStyleWord(true);
	    independentNote.setFont(new java.awt.Font("Dialog", 0, 10));
	    independentNote.setOpaque(false);
	    independentNote.setEditable(false);
	    independentNote.setMargin(new Insets(0, 40, 0, 0));
	    independentNote.setText("Use this method when drills were created independently of each other but there is a matching set in both drill files.");
	    independentNote.setLineWrap(true);
	    independentNote.setWrapStyleWord(true);
	    figurineNameBox.setFont(new java.awt.Font("Dialog", 0, 11));
	    figurineNameBox.setMargin(new Insets(2, 15, 2, 2));
	    figurineNameBox.setText("Import Cast Member Figurine Name.  This OVERWRITES any existing figurine name.");
	    this.getContentPane().add(contentPanel);
	    contentPanel.add(footerPanel, BorderLayout.SOUTH);
	    buttonRow.add(importButton);
	    buttonRow.add(cancelButton);
	    footerPanel.add(statusLabel, BorderLayout.WEST);
	    contentPanel.add(importOptionsPanel, BorderLayout.CENTER);
	    importOptionsPanel.add(browsePanel);
	    importOptionsPanel.add(matchPanel);
	    importOptionsPanel.add(importWhatPanel);
	    importWhatPanel.add(importWhatLabel);
	    importWhatPanel.add(importNameBox);
	    importWhatPanel.add(importLabelBox);
	    importWhatPanel.add(figurineNameBox);
	    matchPanel.add(matchHeadingLabel);
	    matchPanel.add(orderEnteredBox);
	    matchPanel.add(continuationNote);
	    matchPanel.add(matchingSetBox);
	    matchPanel.add(independentNote);
	    browsePanel.add(sheetLabel);
	    browsePanel.add(drillPathField);
	    browsePanel.add(browseButton);
	    footerPanel.add(buttonRow, BorderLayout.EAST);
	    // Both radio buttons were set selected, but a ButtonGroup deselects a selected button
	    // added after it already has a selection, so Order Entered, added first, is the default.
	    matchGroup.add(orderEnteredBox);
	    matchGroup.add(matchingSetBox);
  }
  
  /**
   * openFromDialog loads the chosen file into selectedDrill, and the body below runs only when it
   * returns true.
   */
  private void onBrowse(ActionEvent e)
  {
    if(fileManager.openFromDialog(selectedDrill, true, false))
    {
      // Paths are made canonical and compared ignoring case, so the current file is rejected even
      // when it is reached through another path or letter case.
      String currentPath = FileUtil.canonicalPath(currentDrill.getFilePath());
      String selectedPath = FileUtil.canonicalPath(selectedDrill.getFilePath());
      if (currentPath.equalsIgnoreCase(selectedPath))
      {
        JOptionPane.showMessageDialog(parentFrame,"Drill can not import from itself.");
        // On rejection the path field is cleared and Import disabled, so a previously accepted
        // file cannot be imported.
        importButton.setEnabled(false);
        drillPathField.setText("");
        if(UiUtils.isMac())
         setLocation(0, 0);
        return;
      }
      importButton.setEnabled(true);
      drillPathField.setText(selectedPath);
    }
    if(UiUtils.isMac())
      setLocation(0, 0);
  }

  /**
   * Best sheet index in selectedDrill and its overlap ratio; the index is -1 when no sheet
   * overlaps at all.
   */
  private class MatchResult
  {
    int index;
    float score;
    
    public MatchResult(int i, float s)
    {
      index = i;
      score = s;
    }
  }
  
  /**
   * Computes seedSheet's overlap ratio against each sheet of selectedDrill, stopping the work
   * after the first ratio of exactly 1.0; later entries stay 0, so the perfect sheet wins. The
   * strict comparison keeps the earliest sheet on ties. For example, ratios 0.4, 1.0, then
   * skipped, give index 1 and score 1.0. With no sheets or all ratios 0 the result is index -1,
   * score 0.
   */
  private MatchResult findBestMatch(PageList seedSheet)
  {
    int numSheets = selectedDrill.getPageCount();
    float[] overlaps = new float[numSheets];
    boolean foundPerfect = false;
    for (int i = 0; i < numSheets; ++i)
    {
      if (!foundPerfect)
      {
        // Multiplying before dividing keeps the integer percentage meaningful: i = 3 of 8 sheets
        // gives 300 / 8 = 37%.
        statusLabel.setText(" Searching for matching formations. "+100*i/numSheets+"%");
        
        // calculate percent overlap
        overlaps[i] = seedSheet.overlapRatio(selectedDrill.getPageList(i));
      }
      
      if (overlaps[i] == 1.0f)
        foundPerfect = true;
    }
    
    // find max overlap
    int maxIndex = -1;
    float maxRatio = 0.0f;
    for (int index = 0; index < overlaps.length; ++index)
    {
      if (overlaps[index] > maxRatio)
      {
        maxRatio = overlaps[index];
        maxIndex = index;
      }
    }
    
    return new MatchResult(maxIndex, maxRatio);
  }
  
    
  /**
   * Matches both the first and the last sheet of the current drill and keeps the better one. A tie
   * goes to the last sheet. It returns true only when the kept score exceeds 0.67, so scores 0.6
   * and 0.5 import nothing. With a single sheet, firstEnd is 0 and both searches use the same
   * sheet.
   */
  private boolean selectBestMatch()
  {
    int size = currentDrill.getPageCount();
    int firstEnd = size-1;
    
    MatchResult firstSheet = findBestMatch(currentDrill.getPageList(0));
    MatchResult lastSheet = findBestMatch(currentDrill.getPageList(firstEnd));

    if (firstSheet.score > lastSheet.score)
    {
      // use first sheet
      currentSheetIndex = 0;
      selectedSheetIndex = firstSheet.index;
      
      return firstSheet.score > 0.67;
    }
    else
    {
      // use last sheet
      currentSheetIndex = firstEnd;
      selectedSheetIndex = lastSheet.index;
      
      return lastSheet.score > 0.67;
    }
  }

  /**
   * Linear scan for the cell standing exactly where currentPos is; -1 when no cell of the page is
   * at that position.
   */
  private short findMemberNumber( PageList page, Point2F currentPos )
  {
    for (int cell = 0; cell < page.size(); ++cell)
    {
      Point2F cellPos = page.getCell( cell ).position;
      if (cellPos.isSameAs( currentPos ))
        return page.getCell( cell ).getId();
    }

    return -1;
  }

  private void onCancel(ActionEvent e)
  {
    // Clearing the flag makes showDialog report false; hiding the modal dialog returns control to
    // showDialog.
    importedAny = false;
    setVisible(false);
  }

  /**
   * Order Entered path, run on the event thread: each member of the source cast list is matched to
   * the editor's member with the same id. Members without a counterpart are skipped. Only the
   * checked fields are copied. The dialog closes even when nothing matched, but the count message
   * appears only when at least one member was updated.
   */
  private void importNow()
  {
    CastList data = selectedDrill.getCastList();
    importedAny = false;
    int matchCount = 0;
    editor.reloadLabels();    
    for (int i = 0; i < data.size(); ++i)
    {
      CastMember source = data.getMember(i);
      CastMember target = editor.findLabel(source.getId());
      if(target==null)
        continue;
      
      if(importNameBox.isSelected())
        target.setName(source.getName());
      if(importLabelBox.isSelected())
        target.setLabel(source.getLabel());
      if(figurineNameBox.isSelected())
        target.setFigurine(source.getFigurineName());
      
      ++matchCount;
      importedAny = true;
    }
    if(matchCount>0)
    {
      String msg = "Information for ";
      msg += matchCount;
      msg += " cast members was imported.";
      JOptionPane.showMessageDialog(parentFrame,msg);
    }
    setVisible(false);
  }
  
  /**
   * Matching Set path, run on importThread. Cancel is disabled meanwhile. Each cell of the chosen
   * source sheet is paired with the current sheet's cell at the same position. For example, source
   * cell 12 and current cell 7 both at one point make member 7 take member 12's fields. Source
   * cells with no cast member, or no member at that spot, are skipped. When selectBestMatch
   * rejects the match the count stays 0, and the dialog closes without a message.
   */
  public void run()
  {
    cancelButton.setEnabled(false);

    try
    {
      int importCount = 0;
      if( selectBestMatch() )
      {
        PageList selectedSheet = selectedDrill.getPageList( selectedSheetIndex );
        PageList currentSheet = currentDrill.getPageList( currentSheetIndex );

        statusLabel.setText( " Importing Cast Information.." );
        for( int i = 0; i < selectedSheet.size(); ++i )
        {
          Cell cell = selectedSheet.getCell( i );
          CastMember source = selectedDrill.getCastMember( cell.getId() );
          if( source == null )
            continue;

          short memberNumber = findMemberNumber( currentSheet, cell.position );
          CastMember target = editor.findLabel( memberNumber );
          if( target == null )
            continue;

          if( importNameBox.isSelected() )
            target.setName( source.getName() );
          if( importLabelBox.isSelected() )
            target.setLabel( source.getLabel() );
          if( figurineNameBox.isSelected() )
            target.setFigurine( source.getFigurineName() );

          ++importCount;
          importedAny = true;
        }
      }

      // The message and the closing run on the event thread.
      final int count = importCount;
      SwingUtilities.invokeLater( new Runnable() { public void run() {
      if( count > 0 )
      {
        String msg = "Information for ";
        msg += count;
        msg += " cast members was imported.";
        JOptionPane.showMessageDialog( parentFrame, msg );
      }
      setVisible( false );
      }});
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    // Reached after both success and a caught exception, so Cancel is re-enabled and a later
    // Import can start a new thread.
    cancelButton.setEnabled(true);
    importThread = null;
  }
  
  private void onImport(ActionEvent e)
  {
    if (orderEnteredBox.isSelected())
    {
      importNow();
    }
    else
    {
      // Ignores repeated presses while a matching thread is already running.
      if (importThread != null)
        return;
      importThread = new Thread(this);
      importThread.setName("Import Cast Information");
      importThread.start();
    }
  }

  /**
   * Show the import dialog, return true if any information imported.
   */
  public boolean showDialog()
  {
    setVisible(true);
    return importedAny;
  }
}

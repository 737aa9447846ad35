/*
 * Wizard page for choosing which .3dz drill packages belong to a production and in what order, by
 * moving them between a "Drills" folder list on the left and a production list on the right.
 * enableNavigation starts a background thread, run, that builds the production's lists and then
 * reads the file names into two Vectors that back the two JLists. Each move, delete, reorder and
 * new-drill handler changes files on disk and/or those Vectors, marks the production as building,
 * pushes the Vectors back to the lists with refreshLists and recomputes control states with
 * updateButtons. init must be called before use to supply the frame, program starter and drill
 * document. reset writes the current production order back so that a later refreshProductionList
 * restores it.
 */
package py3d.production;

import app.drill.board.ColourParser;
import app.layout.DrillDocument;
import app.layout.DrillFile;
import app.license.FileUtil;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;
import com.gui.swing.layout.AlignedFlowLayout;
import py3d.dialog2.NewDrillDialog;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

/**
 * Implements Runnable so that enableNavigation can load the lists on a separate thread while the
 * page stays on screen.
 */
public class PickDrillsPanel extends WizardPage implements Runnable
{
   /**
    * Production file names in display order; backs productionList, is what the move up/down
    * buttons rearrange, and is what reset saves.
    */
   private Vector productionFiles = new Vector();
   /**
    * Names of the .3dz files found in the Drills folder; backs drillList.
    */
   private Vector drillFiles = new Vector();
   /**
    * True while one selection listener is clearing the other list, so the listener fired by that
    * clearing returns early instead of clearing back.
    */
   private boolean updatingSelection = false;
   private Frame parentFrame;
   /**
    * Holds the loader thread started by enableNavigation; run sets it back to null when it
    * finishes.
    */
   private Thread loadThread = null;
   /**
    * Supplied through init; createNewDrill fills and saves this document for each new drill.
    */
   private DrillDocument drillDocument;
   /**
    * Stays -1 until init sets it; a mode of 2 keeps the Next button disabled in updateButtons.
    */
   private int mode = -1;
   private ProgramStarter programStarter;

   private AlignedFlowLayout rootLayout = new AlignedFlowLayout();
   private JPanel rootPanel = new JPanel();
   private JPanel contentPanel = new JPanel();
   private BorderLayout contentLayout = new BorderLayout();
   private JPanel leftPanel = new JPanel();
   private JPanel rightPanel = new JPanel();
   private JPanel buttonPanel = new JPanel();
   private AntialiasedButton moveToDrillsButton = new AntialiasedButton();
   private AntialiasedButton moveToProductionButton = new AntialiasedButton();
   private AlignedFlowLayout buttonLayout = new AlignedFlowLayout();
   private JList drillList = new JList();
   private BorderLayout leftLayout = new BorderLayout();
   private BorderLayout rightLayout = new BorderLayout();
   private JList productionList = new JList();
   private AntialiasedButton moveUpButton = new AntialiasedButton();
   private AntialiasedButton moveDownButton = new AntialiasedButton();
   private TypingLabel drillsHeader = new TypingLabel();
   private TypingLabel productionHeader = new TypingLabel();
   private JPanel messagePanel = new JPanel();
   private WrappedTextArea importantNote = new WrappedTextArea();
   private Border emptyBorder = BorderFactory.createEmptyBorder(10,10,10,10);
   private JPanel moveUpPanel = new JPanel();
   private JPanel movePanel = new JPanel();
   private BorderLayout movePanelLayout = new BorderLayout();
   private BorderLayout moveUpPanelLayout = new BorderLayout();
   private JPanel deletePanel = new JPanel();
   private AntialiasedButton deleteButton = new AntialiasedButton();
   private BorderLayout deletePanelLayout = new BorderLayout();
   private Border movePanelBorder = BorderFactory.createEmptyBorder(10,0,0,0);
   private AntialiasedButton undoButton = new AntialiasedButton();
   private Border deletePanelBorder = BorderFactory.createEmptyBorder(0,0,10,0);
   private JPanel progressPanel = new JPanel();
   private TypingLabel progressLabel = new TypingLabel();
   private BorderLayout progressPanelLayout = new BorderLayout();
   private JPanel newPanel = new JPanel();
   private AntialiasedButton newDrillButton = new AntialiasedButton();
   private BorderLayout newPanelLayout = new BorderLayout();
   private Border moveUpPanelBorder = BorderFactory.createEmptyBorder(0,0,10,0);
   private WrappedTextArea introNote = new WrappedTextArea();
   private AlignedFlowLayout messagePanelLayout = new AlignedFlowLayout();
   private JScrollPane drillsScroll = new JScrollPane();
   private JScrollPane productionScroll = new JScrollPane();

   /**
    * Builds the layout only; init must still supply the frame, program starter and drill document.
    * A failure in buildUi is printed, not thrown, so the page is still constructed.
    */
   public PickDrillsPanel()
   {
      try
      {
         buildUi();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Passes the shared navigation buttons and production info to the superclass, then builds the
    * layout, printing any failure instead of throwing it.
    */
   public PickDrillsPanel(ProgramStarter starter,AntialiasedButton previous,
         AntialiasedButton next,ProductionInfo info)
   {
      super(starter,previous,next,info);
      try
      {
         buildUi();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
   }

   /**
    * Both side columns are pinned to 175 pixels wide by equal minimum, preferred and maximum
    * widths, with unbounded maximum height, so the button column in the center takes the rest of
    * the 520-pixel content width.
    */
   private void buildUi() throws Exception  // Component initialization
   {
      introNote.setBorder(null);
      importantNote.setBorder(null);
      this.setLayout(rootLayout);
      contentPanel.setOpaque(false);
      contentPanel.setPreferredSize(new Dimension(520, 400));
      contentPanel.setLayout(contentLayout);
      rightPanel.setMaximumSize(new Dimension(175, 2147483647));
      rightPanel.setMinimumSize(new Dimension(175, 40));
      rightPanel.setOpaque(false);
      rightPanel.setPreferredSize(new Dimension(175, 10));
      rightPanel.setLayout(rightLayout);
      leftPanel.setMaximumSize(new Dimension(175, 2147483647));
      leftPanel.setMinimumSize(new Dimension(175, 40));
      leftPanel.setOpaque(false);
      leftPanel.setPreferredSize(new Dimension(175, 10));
      leftPanel.setLayout(leftLayout);
      moveToDrillsButton.setFont(new java.awt.Font("Dialog", 1, 11));
      moveToDrillsButton.setFocusPainted(false);
      moveToDrillsButton.setText("<<< Move <<<");
      moveToDrillsButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveDrillToDrills(e);
         }
      });
      moveToProductionButton.setFont(new java.awt.Font("Dialog", 1, 11));
      moveToProductionButton.setPreferredSize(new Dimension(120, 23));
      moveToProductionButton.setFocusPainted(false);
      moveToProductionButton.setText(">>> Move >>>");
      moveToProductionButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveDrillToProduction(e);
         }
      });
      buttonPanel.setLayout(buttonLayout);
      buttonLayout.setAlignment(1);
      rootLayout.setAlignment(1);
      moveUpButton.setFont(new java.awt.Font("Dialog", 1, 11));
      moveUpButton.setPreferredSize(new Dimension(130, 23));
      moveUpButton.setFocusPainted(false);
      moveUpButton.setHorizontalAlignment(4);
      moveUpButton.setText("Move Up");
      moveUpButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveDrillUp(e);
         }
      });
      moveDownButton.setFont(new java.awt.Font("Dialog", 1, 11));
      moveDownButton.setPreferredSize(new Dimension(130, 23));
      moveDownButton.setFocusPainted(false);
      moveDownButton.setHorizontalAlignment(4);
      moveDownButton.setText("Move Down");
      moveDownButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveDrillDown(e);
         }
      });
      drillsHeader.setFont(new java.awt.Font("Dialog", 1, 11));
      drillsHeader.setHorizontalAlignment(SwingConstants.CENTER);
      drillsHeader.setText("3D Packages in \"Drills\" Folder");
      productionHeader.setFont(new java.awt.Font("Dialog", 1, 11));
      productionHeader.setHorizontalAlignment(SwingConstants.CENTER);
      productionHeader.setText("This Production");
      drillList.setFont(new java.awt.Font("Dialog", 0, 11));
      drillList.setBorder(BorderFactory.createEtchedBorder());
      drillList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      drillList.addMouseListener(new java.awt.event.MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            onDrillListClicked(e);
         }
      });
      drillList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            onDrillSelectionChanged(e);
         }
      });
      productionList.setFont(new java.awt.Font("Dialog", 0, 11));
      productionList.setBorder(BorderFactory.createEtchedBorder());
      productionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      productionList.addMouseListener(new java.awt.event.MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            onProductionListClicked(e);
         }
      });
      productionList.addListSelectionListener(new javax.swing.event.ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            onProductionSelectionChanged(e);
         }
      });
      introNote.setFont(new java.awt.Font("Dialog", 0, 11));
      introNote.setOpaque(false);
      introNote.setEditable(false);
      introNote.setMargin(new Insets(0, 0, 20, 0));
      introNote.setLineWrap(true);
      introNote.setWrapStyleWord(true);
      introNote.setText("To add an existing drill to your production, click on a 3D Drill Package located in the left column, then click the [> Move >] button and the 3D Drill Package will move from the Drills folder into the Production.  The order that you want the drills to perform in the production can be changed by using the [Move Up] and [Move Down] buttons.");
      importantNote.setFont(new java.awt.Font("Dialog", 1, 11));
      importantNote.setForeground(Color.red);
      importantNote.setOpaque(false);
      importantNote.setEditable(false);
      importantNote.setMargin(new Insets(0, 0, 20, 0));
      importantNote.setLineWrap(true);
      importantNote.setWrapStyleWord(true);
      importantNote.setText("IMPORTANT TO KNOW:  When a 3D Drill Package is moved into a Production it is removed from the \"Drills\" folder.  To find it, open the Production in which it is contained using the Open Production function of the File Menu.");
      messagePanel.setLayout(messagePanelLayout);
      this.setBorder(emptyBorder);
      movePanel.setLayout(movePanelLayout);
      moveUpPanel.setLayout(moveUpPanelLayout);
      deleteButton.setFont(new java.awt.Font("Dialog", 1, 11));
      deleteButton.setPreferredSize(new Dimension(130, 23));
      deleteButton.setFocusPainted(false);
      deleteButton.setHorizontalAlignment(4);
      deleteButton.setText("Delete Drill >");
      deleteButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            deleteProductionDrill(e);
         }
      });
      deletePanel.setLayout(deletePanelLayout);
      movePanel.setBorder(movePanelBorder);
      movePanel.setOpaque(false);
      undoButton.setFont(new java.awt.Font("Dialog", 1, 11));
      undoButton.setFocusPainted(false);
      undoButton.setText("Undo Changes");
      undoButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            resetDrills(e);
         }
      });
      deletePanel.setBorder(deletePanelBorder);
      deletePanel.setOpaque(false);
      progressLabel.setFont(new java.awt.Font("Dialog", 1, 12));
      progressLabel.setForeground(Color.red);
      progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // The progress panel is visible from construction until run hides it after the lists are
      // built.
      progressLabel.setText("progress");
      progressPanel.setLayout(progressPanelLayout);
      newDrillButton.setFont(new java.awt.Font("Dialog", 1, 11));
      newDrillButton.setPreferredSize(new Dimension(130, 23));
      newDrillButton.setFocusPainted(false);
      newDrillButton.setHorizontalAlignment(4);
      newDrillButton.setText("New Drill >");
      newDrillButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            createNewDrill(e);
         }
      });
      newPanel.setLayout(newPanelLayout);
      moveUpPanel.setBorder(moveUpPanelBorder);
      moveUpPanel.setOpaque(false);
      messagePanelLayout.setHgap(0);
      messagePanelLayout.setVgap(0);
      rootPanel.setOpaque(false);
      buttonPanel.setOpaque(false);
      newPanel.setOpaque(false);
      messagePanel.setOpaque(false);
      progressPanel.setOpaque(false);
      // Component tree: notes at the top, progress label at the bottom, Drills list on the left,
      // production list on the right, and the button column in the center.
      this.add(rootPanel);
      rootPanel.add(contentPanel);
      contentPanel.add(leftPanel, BorderLayout.WEST);
      contentPanel.add(rightPanel, BorderLayout.EAST);
      contentPanel.add(buttonPanel, BorderLayout.CENTER);
      buttonPanel.add(moveToProductionButton);
      buttonPanel.add(moveToDrillsButton);
      buttonPanel.add(movePanel);
      buttonPanel.add(moveUpPanel);
      buttonPanel.add(newPanel);
      buttonPanel.add(deletePanel);
      buttonPanel.add(undoButton);
      movePanel.add(moveDownButton, BorderLayout.EAST);
      moveUpPanel.add(moveUpButton, BorderLayout.EAST);
      deletePanel.add(deleteButton, BorderLayout.EAST);
      contentPanel.add(messagePanel, BorderLayout.NORTH);
      contentPanel.add(progressPanel,BorderLayout.SOUTH);
      progressPanel.add(progressLabel, BorderLayout.CENTER);
      newPanel.add(newDrillButton,BorderLayout.EAST);
      messagePanel.add(introNote, null);
      messagePanel.add(importantNote, null);
      leftPanel.add(drillsScroll, BorderLayout.CENTER);
      leftPanel.add(drillsHeader, BorderLayout.NORTH);
      rightPanel.add(productionScroll, BorderLayout.CENTER);
      rightPanel.add(productionHeader, BorderLayout.NORTH);
      // Each list sits in a scroll pane's viewport so that long file lists can scroll.
      productionScroll.getViewport().add(productionList);
      drillsScroll.getViewport().add(drillList);
   }

   /**
    * Runs on loadThread. The button column is hidden while the lists build, so no move or delete
    * can be clicked against half-loaded Vectors, and it is shown again on both success and
    * failure.
    */
   public void run()
   {
      try {
         buttonPanel.setVisible(false);
         progressPanel.setVisible(true);
         production.buildLists(programStarter, progressLabel);
         buttonPanel.setVisible(true);
         progressPanel.setVisible(false);
         // Both Vectors are filled before updateButtons runs, because the button states read both
         // lists and their selections.
         refreshProductionList();
         refreshDrillList();
         updateButtons();
      } catch (final Exception ex) {
         ex.printStackTrace();
         buttonPanel.setVisible(true);
         progressPanel.setVisible(false);
         // The error dialog is posted to the event dispatch thread because this code runs on the
         // loader thread.
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               JOptionPane.showMessageDialog(parentFrame,ex.getMessage(),"Pick Drills Error",JOptionPane.ERROR_MESSAGE);
            }
         });
      }
      // Cleared on both the success and the failure path once loading ends.
      loadThread = null;
   }

   /**
    * Puts the production's files in the order saved by reset(). For each saved entry, the
    * matching file (compared case-insensitively) is swapped into the next free slot. Files with no
    * saved entry fill the remaining slots. Example: files [c, a, b] with entries [a, b] become
    * [a, c, b] and then [a, b, c]. An entry with no matching file is skipped.
    */
   private void refreshProductionList()
   {
      // Re-reads the production folder, so any order held only in productionFiles is discarded
      // unless reset saved it first.
      productionFiles.removeAllElements();
      String[] files = production.listProductions(".3dz");
      for (int i = 0; i < files.length; i++)
      {
         productionFiles.add(files[i]);
      }
      // reorder the files to follow the order saved in the production
      String[] entries = production.getProductionFile().getFileNames();
      // Slots before next already hold placed entries; searching from next keeps a placed file
      // from being moved again, so a repeated entry can match at most one file.
      int next = 0;
      for (int i = 0; i < entries.length; i++)
      {
         String entry = entries[i];
         for (int j = next; j < productionFiles.size(); j++)
         {
            String s = (String)productionFiles.elementAt(j);
            if (entry.equalsIgnoreCase(s))
            {
               String temp = (String)productionFiles.elementAt(next);
               productionFiles.setElementAt(s,next);
               productionFiles.setElementAt(temp,j);
               next++;
               break;
            }
         }
      }
      productionList.setListData(productionFiles);
   }

   /**
    * Re-reads the Drills folder; files keep the order listDrills returns, since no saved order
    * applies to this list.
    */
   private void refreshDrillList()
   {
      drillFiles.removeAllElements();
      String[] files = production.listDrills(".3dz");
      for (int i = 0; i < files.length; i++)
      {
         drillFiles.add(files[i]);
      }
      drillList.setListData(drillFiles);
   }

   /**
    * Renames the file to its name plus ".del" instead of deleting it, e.g. Drills/a.3dz becomes
    * Drills/a.3dz.del. A missing source is ignored, and an older .del file with that name is
    * deleted first so the rename target is free.
    */
   private void moveToTrash(String path)
   {
      File file = new File(path);
      if (!file.exists())
         return;
      path += ".del";
      File to = new File(path);
      if (to.exists())
         to.delete();
      file.renameTo(to);
   }

   /**
    * Case-insensitive linear search returning the first matching index, or -1 when no name
    * matches; updateButtons uses it to spot a name clash with the Drills list.
    */
   private int productionIndexOf(String file)
   {
      for (int i = 0; i < productionFiles.size(); i++)
      {
         String s = (String)productionFiles.elementAt(i);
         if (s.equalsIgnoreCase(file))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Case-insensitive counterpart for drillFiles, returning -1 when the name is absent; used to
    * detect that a production file already exists in the Drills folder.
    */
   private int drillIndexOf(String file)
   {
      for (int i = 0; i < drillFiles.size(); i++)
      {
         String s = (String)drillFiles.elementAt(i);
         if (s.equalsIgnoreCase(file))
         {
            return i;
         }
      }
      return -1;
   }

   /**
    * Recomputes every control's state from the two selections and Vectors, so it must run after
    * any change to either.
    */
   private void updateButtons()
   {
      int index = productionList.getSelectedIndex();
      String dname = (String)drillList.getSelectedValue();
      String pname = (String)productionList.getSelectedValue();
      moveToProductionButton.setEnabled(!drillList.isSelectionEmpty());
      moveToDrillsButton.setEnabled(!productionList.isSelectionEmpty());
      moveUpButton.setEnabled(index > 0);
      // Move Down needs a selected row that is not the last: with 3 files, rows 0 and 1 qualify (1
      // <= 3 - 2) but row 2 does not.
      moveDownButton.setEnabled(index > -1 && index <= productionFiles.size() - 2);
      deleteButton.setEnabled(!productionList.isSelectionEmpty());
      nextButton.setEnabled(mode != 2);
      previousButton.setEnabled(!productionFiles.isEmpty());
      // Both commands are reset to Move on every call and switched to Replace only when the
      // selected name also exists, ignoring case, in the other list; the move handlers read this
      // command to decide whether to ask for confirmation and whether to add a list entry.
      moveToProductionButton.setActionCommand("Move");
      moveToDrillsButton.setActionCommand("Move");
      if (!productionList.isSelectionEmpty() && drillIndexOf(pname) != -1)
      {
         moveToDrillsButton.setActionCommand("Replace");
      }
      if (!drillList.isSelectionEmpty() && productionIndexOf(dname) != -1)
      {
         moveToProductionButton.setActionCommand("Replace");
      }
      // Undo is only offered once the production is marked as building, which each editing handler
      // does.
      undoButton.setEnabled(production.isBuilding());
      newDrillButton.setEnabled(!production.isNew());
   }

   /**
    * Pushes the in-memory Vectors to the lists without re-reading either folder. Setting new list
    * data clears each list's selection, so a caller that wants a row kept selected must select it
    * again afterwards.
    */
   private void refreshLists()
   {
      productionList.setListData(productionFiles);
      drillList.setListData(drillFiles);
   }

   /**
    * Keeps at most one list selected: choosing a drill clears the production selection. Events
    * fired while a selection is still adjusting are ignored, and the flag stops the production
    * listener, fired by clearSelection, from clearing this list in turn.
    */
   private void onDrillSelectionChanged(ListSelectionEvent e)
   {
      if (e.getValueIsAdjusting())
      {
         return;
      }
      if (updatingSelection)
      {
         return;
      }
      updatingSelection = true;
      productionList.clearSelection();
      updateButtons();
      updatingSelection = false;
   }

   /**
    * Mirror of onDrillSelectionChanged: choosing a production file clears the Drills selection,
    * guarded by the same flag against the echo from clearSelection.
    */
   private void onProductionSelectionChanged(ListSelectionEvent e)
   {
      if (e.getValueIsAdjusting())
      {
         return;
      }
      if (updatingSelection)
      {
         return;
      }
      updatingSelection = true;
      drillList.clearSelection();
      updateButtons();
      updatingSelection = false;
   }

   /**
    * A double-click goes through the Move button, so it gets the same Replace confirmation and
    * state updates as a click on the button.
    */
   private void onDrillListClicked(MouseEvent e)
   {
      if (e.getClickCount() == 2)
      {
         moveToProductionButton.doClick();
      }
   }

   /**
    * A double-click on a production file goes through the Move back button, including its Replace
    * confirmation.
    */
   final void onProductionListClicked(MouseEvent e)
   {
      if (e.getClickCount() == 2)
      {
         moveToDrillsButton.doClick();
      }
   }

   /**
    * Copies the selected drill into the production folder, then renames the Drills copy to .del.
    * On Replace the name is already in productionFiles, so it is not added a second time; either
    * way it is removed from drillFiles.
    */
   private void moveDrillToProduction(ActionEvent e)
   {
      String dfile = (String)drillList.getSelectedValue();
      boolean replace = moveToProductionButton.getActionCommand().equalsIgnoreCase("Replace");
      if (replace)
      {
         // Declining the replacement returns before anything changes, leaving both folders and
         // both lists as they were.
         if (JOptionPane.showConfirmDialog(parentFrame,
               "This production already contains a file named \"" + dfile +
               "\".  \n\n" +
               "Would you like to replace the existing file with the file in the \"Drills\" folder?",
               "Confirm File Replace", JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
         {
            return;
         }
      }
      String from = production.getDrillsDir() + dfile;
      String to = production.getProductionDir() + dfile;
      // The copy is made before the source is renamed away, so the file is not moved to .del
      // before its copy in the production folder exists.
      FileUtil.copyFile(from, to);
      moveToTrash(from);
      if (!replace)
      {
         productionFiles.add(dfile);
      }
      drillFiles.remove(dfile);
      // Marks the production as changed, which enables Undo on the next updateButtons call.
      production.setBuilding(true);
      refreshLists();
      updateButtons();
   }

   /**
    * Reverse of moveDrillToProduction: copies the selected production file into the Drills folder,
    * renames the production copy to .del, and adds the name to drillFiles only when it was not
    * already there.
    */
   private void moveDrillToDrills(ActionEvent e)
   {
      String pfile = (String)productionList.getSelectedValue();
      boolean replace = moveToDrillsButton.getActionCommand().equalsIgnoreCase("Replace");
      if (replace)
      {
         if (JOptionPane.showConfirmDialog(parentFrame,
               "The \"Drills\" folder already contains a file named \"" + pfile
               + "\".  \n\n" +
               "Would you like to replace the existing file with the file in your Production?",
               "Confirm File Replace", JOptionPane.YES_NO_OPTION,
               JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
         {
            return;
         }
      }
      String from = production.getProductionDir() + pfile;
      String to = production.getDrillsDir() + pfile;
      FileUtil.copyFile(from, to);
      moveToTrash(from);
      if (!replace)
      {
         drillFiles.add(pfile);
      }
      productionFiles.remove(pfile);
      production.setBuilding(true);
      refreshLists();
      updateButtons();
   }

   /**
    * Deletion is a rename to .del inside the production folder through moveToTrash, after the user
    * confirms.
    */
   private void deleteProductionDrill(ActionEvent e)
   {
      String pfile = (String)productionList.getSelectedValue();
      if (JOptionPane.showConfirmDialog(parentFrame,
            "Okay to delete the existing drill named \"" + pfile + "\"\n"
            + "in your production?", "Overwrite Warning",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
      {
         return;
      }
      moveToTrash(production.getProductionDir() + pfile);

      productionFiles.remove(pfile);
      production.setBuilding(true);
      refreshLists();
      updateButtons();
   }

   /**
    * Reachable only with a row above the selection, since updateButtons disables the button at
    * index 0. Example: in [a, b, c] with c at 2 selected, removing c gives [a, b] and inserting at
    * 1 gives [a, c, b].
    */
   private void moveDrillUp(ActionEvent e)
   {
      int pos = productionList.getSelectedIndex();
      Object value = productionList.getSelectedValue();
      productionFiles.remove(value);
      productionFiles.add(pos - 1, value);
      production.setBuilding(true);
      refreshLists();
      updateButtons();
      // Selecting the row again after refreshLists restores the selection that setting new list
      // data cleared, and fires the production selection listener, which runs updateButtons again
      // with the new index.
      productionList.setSelectedIndex(pos - 1);
   }

   /**
    * Example: in [a, b, c] with a at 0 selected, removing a gives [b, c] and inserting at 1 gives
    * [b, a, c]. The button is disabled on the last row, so pos + 1 never lies past the end.
    */
   private void moveDrillDown(ActionEvent e)
   {
      int pos = productionList.getSelectedIndex();
      Object value = productionList.getSelectedValue();
      productionFiles.remove(value);
      productionFiles.add(pos + 1, value);
      production.setBuilding(true);
      refreshLists();
      updateButtons();
      productionList.setSelectedIndex(pos + 1);
   }

   /**
    * After confirmation, clears the building flag and resets the production, then enableNavigation
    * reloads the lists on the loader thread unless the production reports itself already built.
    */
   private void resetDrills(ActionEvent e)
   {
      if (JOptionPane.showConfirmDialog(parentFrame,
            "Okay to reset the drill locations in this step?",
            "Confirm Reset This Step",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
               != JOptionPane.YES_OPTION)
      {
         return;
      }
      production.setBuilding(false);
      production.reset();
      enableNavigation(0);
   }

   /**
    * Bases the new document on the production entry picked in the dialog, then extends it to the
    * dialog's maximum count at the insert position. A start count of -1 selects the last page
    * index: with 10 pages, insPos becomes 9.
    */
   private void insertDrillFile(NewDrillDialog dialog,DrillDocument drillDocument)
         throws Exception
   {
      drillDocument.setSource(production.getProductionFile().getEntryPath(dialog.getSelectedIndex()));
      int insPos = dialog.getStartCount();
      if (insPos == -1)
         insPos = drillDocument.getPageCount() - 1;
      programStarter.getFileManager().extendDrill(drillDocument,dialog.getMaxCount(),insPos);
      drillDocument.setTitle(dialog.getDrillTitle());
      drillDocument.setFilePath(dialog.getFileName());
   }

   /**
    * Starts a blank document from the grid chosen in the dialog, or from the settings' default.grd
    * when no file was chosen.
    */
   private void openGridFile(NewDrillDialog dialog,DrillDocument drillDocument) throws Exception
   {
      ColourParser colourParser;
      colourParser = (dialog.getChosenFile() == null) ? null : new ColourParser(dialog.getChosenFile());
      // A chosen grid that carries an image needs the Floor Covers plug-in; without it an error is
      // shown and the document is not recreated.
      if (colourParser != null && colourParser.hasImage() && !programStarter.getAuthorization().
            isPluginEnabled("Floor Covers"))
      {
         JOptionPane.showMessageDialog(parentFrame,"This Grid is using a floor cover and can only be opened if the Floor Cover Plug-in is installed.","File Load Error",JOptionPane.ERROR_MESSAGE);
         return;
      }
      if (colourParser == null)
         colourParser = new ColourParser(programStarter.getSettings().getLayoutFile("default.grd"));
      int maxCounts = dialog.getMaxCount();
      // Under the restricted license flag the count is capped with a notice: a request for 120
      // counts becomes 80, while a request for 64 stays 64.
      if (programStarter.getActivation().isRestrictedFlag(LicenseManager.RESTRICTION_1) &&
            maxCounts > 80)
      {
         JOptionPane.showMessageDialog(parentFrame,"Demo drill files are limited to 80 counts.");
         maxCounts = 80;
      }
      drillDocument.createNew(maxCounts,colourParser);
      drillDocument.setTitle(dialog.getDrillTitle());
   }

   /**
    * Asks for a new drill, builds it from an existing production entry or from a grid, saves it as
    * a .3dz package in the production folder and adds its name to productionFiles. Any exception
    * is shown in a dialog and the method returns before refreshing the lists.
    */
   private void createNewDrill(ActionEvent e)
   {
      try
      {
         NewDrillDialog dialog = new NewDrillDialog(parentFrame,programStarter);
         // The dialog receives the production's current file names in their displayed order, so a
         // selected index from it matches a position in productionFiles.
         String[] strList = new String[productionFiles.size()];
         productionFiles.copyInto(strList);
         if (!dialog.showProductionDialog(strList))
            return;
         // Example: a base name drill1 gives drill1.3dz in the production folder for the package
         // and drill1.3dj as the document's path inside the package's directory.
         String basePath = dialog.getFileName();
         String filePath = basePath+".3dz";
         String dir = production.getProductionDir();
         dir = dir+filePath;
         String documentName = basePath+".3dj";
         DrillFile drillFile = DrillFile.create(dir,
               programStarter.getSettings().getTempPath());
         if (dialog.isContinueSelected())
         {
            insertDrillFile(dialog,drillDocument);
            // A continued drill is listed right after the entry it continues: with entry 1
            // selected in [a, b, c], the new file lands at index 2.
            productionFiles.add(dialog.getSelectedIndex()+1,filePath);
         }
         else
         {
            openGridFile(dialog,drillDocument);
            // A drill started from a grid is appended to the end of the production.
            productionFiles.add(filePath);
         }
         // This path replaces the one insertDrillFile set from the dialog, tying the document to
         // the new package's directory.
         drillDocument.setFilePath(drillFile.getDirectory()+documentName);
         drillDocument.setDrillFile(drillFile);
         drillDocument.setProduction(production.getProductionFile());
         // The save comes before the building flag is set, so an exception here skips both the
         // flag and the list refresh.
         programStarter.getFileManager().saveFile(drillDocument,true,false,6,false);
         production.setBuilding(true);
      }
      catch (Exception e2)
      {
         JOptionPane.showMessageDialog(parentFrame,e2.getMessage(),"Make New File Error",JOptionPane.ERROR_MESSAGE);
         return;
      }
      refreshLists();
      updateButtons();
   }

   /**
    * Must be called before the page is used, because programStarter and drillDocument are only set
    * here. Mode 2 disables Next.
    */
   void init(Frame pf,ProgramStarter app,DrillDocument document,int mode)
   {
      parentFrame = pf;
      drillDocument = document;
      programStarter = app;
      this.mode = mode;
   }

   /**
    * Updates the controls at once, then starts the loader thread running run unless the production
    * is already built, in which case the current Vectors are kept as they are.
    */
   void enableNavigation(int mode)
   {
      updateButtons();
      if (production.isBuilt())
         return;
      loadThread = new Thread(this);
      loadThread.setName("Pick Drills Setup");
      loadThread.start();
   }

   /**
    * Stores productionFiles, in its current order, as the production file's entries; these are the
    * entries that refreshProductionList later reads to restore that order.
    */
   void reset()
   {
      String[] productionArray = new String[productionFiles.size()];
      productionFiles.copyInto(productionArray);
      production.getProductionFile().saveEntries(productionArray);
   }
}

/*
 * Dialog that embeds a directories-only file chooser with its own Choose, Cancel and Default
 * Folder buttons. The chooser starts at the documents path from the starter's settings. Choose
 * turns the selection into a folder, asks the user to confirm it, stores it and hides the dialog.
 * Cancel only hides the dialog. After the dialog closes, callers read the result through
 * getSelectedPath, which returns null when no folder was confirmed.
 */
package py3d.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import app.license.FileUtil;
import app.swing.AntialiasedButton;
import py3d.setup.ProgramStarter;

public class FolderChooserDialog extends JDialog
 {
   /**
    * Read once in buildLayout for the starting folder, so the layout builds only when a starter
    * with settings is given.
    */
   private ProgramStarter starter;
   private JPanel folderPanel = new JPanel();
   private JFileChooser fileChooser = new JFileChooser();
   private AntialiasedButton defaultButton = new AntialiasedButton();
   /**
    * Parent for the error and confirmation message boxes.
    */
   private Frame owner=null;
   /**
    * Stays null until the user answers Yes in the confirmation box in onChoose.
    */
   private String selectedPath = null;
   
   private AntialiasedButton chooseButton = new AntialiasedButton();
   private AntialiasedButton cancelButton = new AntialiasedButton();
   private JPanel southPanel = new JPanel();
   private JPanel chooserPanel = new JPanel();
   private BorderLayout centerLayout = new BorderLayout();
   private BorderLayout chooserLayout = new BorderLayout();

   private JPanel actionButtons = new JPanel();
   private JPanel defaultPanel = new JPanel();
   private BorderLayout southLayout = new BorderLayout();

public FolderChooserDialog(Frame owner, String title, boolean modal, ProgramStarter starter)
   {
     super(owner, title, modal);

     this.owner = owner;
     this.starter = starter;

     // Any failure while building the layout is printed, and the dialog is left as far as it got.
     try
     {

       setDefaultCloseOperation(DISPOSE_ON_CLOSE);
       buildLayout();
       // Packs after the layout is built, so the dialog is sized to the chooser and button rows.
       pack();

     }

     catch(Exception e)
     {

       e.printStackTrace();

     }

   }

   public FolderChooserDialog()
   {

     this(null, "", false, null);

   }

   public FolderChooserDialog(Frame parent, ProgramStarter starter)
   {

     this(parent, "Find the 3D Performers Practice Tools folder.",true, starter);

   }

  private void buildLayout() throws Exception
  {

  
    folderPanel.setLayout(this.centerLayout);

    defaultButton.setText("Default Folder");

    defaultButton.addActionListener(new java.awt.event.ActionListener() 
    {

      public void actionPerformed(ActionEvent e) 
      {

        onDefaultFolder(e);

      }

    });


    fileChooser.addActionListener(new java.awt.event.ActionListener() 
{


  public void actionPerformed(ActionEvent e) 
  {

    onFileChooserAction(e);
  
  }

});
    
    chooseButton.setText("Choose");
    chooseButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {

        onChoose(e);

      }

    });
    

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {

        onCancel(e);

      }

    });

    
    
    chooserPanel.setLayout(this.chooserLayout);
    southPanel.setLayout(this.southLayout);
    defaultPanel.add(this.defaultButton);
    
    actionButtons.add(this.cancelButton);
    actionButtons.add(this.chooseButton);
    
    getContentPane().add(folderPanel, BorderLayout.CENTER);
    folderPanel.add(this.chooserPanel, BorderLayout.CENTER);
    this.chooserPanel.add(this.fileChooser, BorderLayout.CENTER);
    getContentPane().add(this.southPanel, BorderLayout.SOUTH);
    this.southPanel.add(this.actionButtons, BorderLayout.EAST);
    this.southPanel.add(this.defaultPanel, BorderLayout.WEST);
    // Lists only directories in the chooser.
    FolderFilter filter = new FolderFilter(this);
    fileChooser.setFileFilter(filter);
    // Hides the chooser's own approve and cancel buttons, because the dialog's Choose and Cancel
    // replace them.
    fileChooser.setControlButtonsAreShown(false);
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setFileHidingEnabled(true);

    String configFolder = this.starter.getSettings().getDocumentsPath();

    fileChooser.setCurrentDirectory(new File(configFolder));
    fileChooser.setSelectedFile(new File(configFolder));
    fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);

  }

  void onFileChooserAction(ActionEvent e)
  {

    
  }
  void onDefaultFolder(ActionEvent e)
  {

    // The default folder is the filesystem root.
    File file = new File("/");
    this.fileChooser.setCurrentDirectory(file);
    this.fileChooser.setSelectedFile(file);
    
    
  }

  void onCancel(ActionEvent e)
  {

    // Hides without disposing, and selectedPath keeps whatever value it already had.
    this.setVisible(false);

  }

  /**
   * Works from the chooser's current selection, not from the path argument. A directory is
   * returned unchanged, an existing non-directory yields its parent path, and a missing file
   * yields null.
   */
  private String resolveFolder(String path)
  {

    File file = new File(this.fileChooser.getSelectedFile().getPath());
    String realPath = file.getPath();
    if (file.isDirectory())
      return realPath;

   
    if (file.exists())
      return FileUtil.getParentPath(realPath);
    
    
    
    if (file.exists() == false)
      return null;

    JOptionPane.showMessageDialog(this.owner, "Not an elligible choice. Try again.");

    return null;
  
  }
  
  void onChoose(ActionEvent e)
  {
    
    // With nothing selected, the method returns and the dialog stays open.
    File selectedFile = this.fileChooser.getSelectedFile();
    if (selectedFile == null)
      return;

    
    String folder =  this.resolveFolder(selectedFile.getPath());
    if (folder == null)
    {
      JOptionPane.showMessageDialog(this.owner, "Not an elligible choice. Try again.");
      return;
    }
    
    // Yes/No question box with the default icon and buttons; the answer is the index of the
    // pressed button.
    int userChoice = JOptionPane.showOptionDialog(this.owner, "The chosen folder path is [ "

      + folder + " ].  Okay?  ", "Verify Folder",

      JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
      
      null,null,null);

    // OK_OPTION and YES_OPTION are both 0, so pressing Yes stores the folder.
    if(userChoice == JOptionPane.OK_OPTION)
    {
     
      this.selectedPath = folder;
      
    }
  
    // Hides on both Yes and No; after No, any earlier confirmed path remains.
    this.setVisible(false);
  
  }

  /**
   * Always ends a non-null path with a slash: "/home/u/tools" becomes "/home/u/tools/", while "/"
   * is returned as is.
   */
  public String getSelectedPath()
  {

    if (this.selectedPath == null)
      return null;

    if (this.selectedPath.endsWith("/"))
      return this.selectedPath;

    return this.selectedPath + "/";
  }

  /**
   * Chooser filter that accepts only directories, shown under the description "Folders".
   */
  static class FolderFilter extends FileFilter
   {
     final FolderChooserDialog dialog;

     FolderFilter(FolderChooserDialog d)
     {

       this.dialog = d;

     }

     public String getDescription()
     {

       return "Folders";

     }

     public boolean accept(File f)
     {

       return f.isDirectory();

     }

   }

}

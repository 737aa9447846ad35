/*
 * Shows a directory-only file chooser in a dialog and accepts a selected folder that contains the
 * expected lib file: ftp.cmp for version 2.1, ftp2.cmp otherwise. The property listener checks
 * each selection change, stores the full path of that file and hides the dialog; Cancel clears the
 * path and hides it too. Callers read getSelectedPath after setVisible returns, which with the
 * modal two-argument constructor happens only once the dialog is hidden.
 */
package solmenix;

import app.license.FileUtil;
import app.license.UiUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class FolderChooser extends JDialog {
  private JPanel panel = new JPanel();
  private BorderLayout layout = new BorderLayout();
  private JFileChooser chooser = new JFileChooser();
  private boolean isVersion21 = true;
  private String selectedPath = null;

  private void setInitialDirectory() {
    if (UiUtils.isMac()) {
      chooser.setCurrentDirectory(new File("/Applications"));
    } else {
      chooser.setCurrentDirectory(new File("/Program Files"));
    }
  }

  public FolderChooser(Frame parent, String title, boolean modal) {
    super(parent, title, modal);

    try {
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      setupChooser();
      setInitialDirectory();

      this.pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public FolderChooser() {
    this(new Frame(), "UpdaterFolderChooser", false);
  }

  public FolderChooser(Frame parent, boolean isVersion21) {
    this(parent, "Choose a 3D folder to update.", true);
    // This is assigned after the delegated constructor, which works because checkFolder reads the
    // flag only when a selection event arrives.
    this.isVersion21 = isVersion21;
  }

  private void setupChooser() throws Exception {
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onAction(e);
      }
    });

    chooser.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        onPropertyChange(evt);
      }
    });

    chooser.setFileFilter(new DirectoryFilter());

    panel.setLayout(layout);
    this.getContentPane().add(panel);
    panel.add(chooser, BorderLayout.CENTER);
  }

  /**
   * Returns true and keeps the path of the file, not the folder, when the file exists; a failed
   * check clears any earlier path.
   */
  private boolean checkFolder(String dir) {
    String filePath;
    if (isVersion21) {
      filePath = dir + "/lib/ftp.cmp";
    } else {
      filePath = dir + "/lib/ftp2.cmp";
    }

    if (FileUtil.exists(filePath)) {
      this.selectedPath = filePath;
    } else {
      this.selectedPath = null;
    }

    return selectedPath != null;
  }

  private void onPropertyChange(PropertyChangeEvent evt) {
    String propName = evt.getPropertyName();
    // The property name is compared without case; a null new value, as when the selection is
    // cleared, is ignored.
    if (propName.equalsIgnoreCase("SelectedFileChangedProperty") && evt.getNewValue() != null) {
      String dir = evt.getNewValue().toString();

      boolean checkOk = checkFolder(dir);

      if (checkOk) {
        setVisible(false);
      }
    }
  }

  private void onAction(ActionEvent e) {
    if (e.getActionCommand().equalsIgnoreCase("CancelSelection")) {
      selectedPath = null;
      setVisible(false);
    } else if (e.getActionCommand().equalsIgnoreCase("ApproveSelection")) {
      // Approving a folder moves the chooser into it instead of closing, so the user can keep
      // browsing toward a folder that passes the check.
      chooser.setCurrentDirectory(chooser.getSelectedFile());
    }
  }

  public String getSelectedPath() {
    return selectedPath;
  }

  private static class DirectoryFilter extends FileFilter {
    public boolean accept(File f) {
      return f.isDirectory();
    }

    public String getDescription() {
      return "3D (v2 or V3) Program Folder";
    }
  }
}

/*
 * Runs a standalone window that installs a replacement lib file into an existing 3D installation
 * of version 2.1 or 3. Picking a version with the radio buttons enables Update. A click looks for
 * that version's file under the platform's default install folder and falls back to asking the
 * user to pick the folder through FolderChooser. It then copies the matching update file there and
 * reports the outcome. Every path through the click ends in showResult, which exits the process.
 */
package solmenix;

import app.license.FileUtil;
import app.license.UiUtils;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class UpdaterFrame extends JFrame {
  private JPanel contentPanel;
  private BorderLayout contentLayout = new BorderLayout();
  private JLabel iconLabel = new JLabel();
  private ImageIcon logo = new ImageIcon("logo.3d.100x64.png");
  private JPanel headerPanel = new JPanel();
  private BorderLayout headerLayout = new BorderLayout();
  private JLabel messageLabel = new JLabel();
  private JButton updateButton = new JButton();
  private JPanel versionPanel = new JPanel();
  private JPanel updatePanel = new JPanel();
  private AlignedFlowLayout versionLayout = new AlignedFlowLayout();
  private Border headerBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED,Color.white,new Color(178, 178, 178));
  private JPanel radioPanel = new JPanel();
  private JRadioButton version3Button = new JRadioButton();
  private JRadioButton version21Button = new JRadioButton();
  private JLabel instructionLabel = new JLabel();
  private AlignedFlowLayout radioLayout = new AlignedFlowLayout();
  private ButtonGroup versionGroup = new ButtonGroup();
  private JLabel updateLabel = new JLabel();
  private ColumnLayout updateLayout = new ColumnLayout();
  /**
   * The 70-pixel left padding indents the version and update rows; updateBorder adds 10 pixels
   * above the update row.
   */
  private Border versionBorder = BorderFactory.createEmptyBorder(0,70,0,0);
  private Border updateBorder = BorderFactory.createEmptyBorder(10,0,0,0);

  public UpdaterFrame() {
    try {
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      buildLayout();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void main(String[] args) {
    new UpdaterFrame().setVisible(true);
  }

  private void buildLayout() throws Exception {
    this.contentPanel = (JPanel) this.getContentPane();

    this.contentPanel.setLayout(contentLayout);

    this.setSize(new Dimension(625, 400));
    this.setTitle("Fieldmark 3D Security Update v2.1-v3");
    this.iconLabel.setIcon(logo);
    this.headerPanel.setLayout(headerLayout);
    this.messageLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
    this.messageLabel.setText("This is a security update for version 2.1 and version 3 of Fieldmark 3D.");
    this.headerPanel.setBackground(Color.white);
    this.headerPanel.setBorder(headerBorder);
    // It stays disabled until a version button is chosen, so isVersion21Selected is only read
    // after the user has made a choice.
    this.updateButton.setEnabled(false);
    this.updateButton.setFont(new Font("Tahoma", Font.BOLD, 14));
    this.updateButton.setText("Update");

    this.updateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onUpdateClick(e);
      }
    });

    this.versionPanel.setLayout(versionLayout);
    this.versionLayout.setAlignment(1);
    this.version3Button.setFont(new Font("Tahoma", Font.BOLD, 14));
    this.version3Button.setFocusPainted(false);
    this.version3Button.setMargin(new Insets(2, 20, 2, 2));
    this.version3Button.setText("Version 3");
    this.version3Button.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Either button only enables Update; the version is read from the selection when Update is
        // clicked, not stored here.
        updateButton.setEnabled(true);

      }
    });
    this.version21Button.setFont(new Font("Tahoma", Font.BOLD, 14));
    this.version21Button.setFocusPainted(false);
    this.version21Button.setMargin(new Insets(2, 20, 2, 2));
    this.version21Button.setText("Version 2.1");
    this.version21Button.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        updateButton.setEnabled(true);
      }
    });

    this.instructionLabel.setFont(new java.awt.Font("Tahoma", Font.BOLD, 14));
    this.instructionLabel.setText("1) Select the version of 3D you want to update.");
    this.radioPanel.setLayout(radioLayout);
    this.updateLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
    this.updateLabel.setText("2) Click here to update:  ");
    this.updatePanel.setLayout(updateLayout);
    this.versionPanel.setBorder(versionBorder);
    this.updatePanel.setBorder(updateBorder);

    this.headerPanel.add(messageLabel, BorderLayout.CENTER);
    this.headerPanel.add(iconLabel, BorderLayout.WEST);

    this.versionPanel.add(radioPanel);
    this.radioPanel.add(instructionLabel);
    this.radioPanel.add(version21Button);
    this.radioPanel.add(version3Button);

    this.versionPanel.add(updatePanel);
    this.updatePanel.add(updateLabel);
    this.updatePanel.add(updateButton);

    this.contentPanel.add(versionPanel, BorderLayout.CENTER);
    // The group makes the two buttons exclusive, so once either is clicked, exactly one stays
    // selected.
    this.versionGroup.add(version21Button);
    this.versionGroup.add(version3Button);

    this.contentPanel.add(headerPanel, BorderLayout.NORTH);
  }

  private boolean isVersion21Selected() {
    return version21Button.isSelected();
  }

  private void showResult(boolean updateOk) {
    if (updateOk) {
      JOptionPane.showMessageDialog(this, "Update successfully completed...");
    } else {
      JOptionPane.showMessageDialog(this, "Unable to complete the update...");
    }
    // The process exits after a failure too, so the user must restart the updater to try again.
    System.exit(0);
  }

  private String findFolderManually() {
    int result = JOptionPane.showConfirmDialog(this,
        "The updater was unable to find the 3D Application in the default location.\n\nDo you want to find the 3D program yourself?",
        "Unable to find 3D",
        JOptionPane.YES_NO_OPTION);
    // Any answer other than Yes, including closing the prompt, gives null. The chooser is modal,
    // so getSelectedPath is read after it is hidden and is null if the user cancelled.
    if (result == JOptionPane.YES_OPTION) {
      FolderChooser chooser = new FolderChooser(this, isVersion21Selected());
      chooser.setVisible(true);
      return chooser.getSelectedPath();
    }

    return null;
  }

  private String findFtpFile() {
    String defaultFolder;

    // we'll try the default location first
    if (UiUtils.isMac()) {
      defaultFolder =
          "/Applications/Fieldmark 3D Java Interactive/lib/ftp.cmp";
    } else {
      defaultFolder =
          "/Program Files/Fieldmark 3D Java Interactive/lib/ftp.cmp";
    }

    System.out.println("Looking for: " + defaultFolder);

    // Returns the path of the file itself, not the folder, or null when it is absent; findFtp2File
    // differs only in the file name.
    return FileUtil.exists(defaultFolder) ? defaultFolder : null;
  }

  private String findFtp2File() {
    String defaultFolder;

    // we'll try the default location first
    if (UiUtils.isMac()) {
      defaultFolder =
          "/Applications/Fieldmark 3D Java Interactive/lib/ftp2.cmp";
    } else {
      defaultFolder =
          "/Program Files/Fieldmark 3D Java Interactive/lib/ftp2.cmp";
    }

    System.out.println("Looking for: " + defaultFolder);

    return FileUtil.exists(defaultFolder) ? defaultFolder : null;
  }

  private String findInstallFolder() {
    // Version 2.1 looks for ftp.cmp, and anything else, meaning version 3, looks for ftp2.cmp.
    return isVersion21Selected() ? findFtpFile() : findFtp2File();
  }

  private String getUpdateFileName() {
    // Pairs with findInstallFolder: ftp.v2.cmp goes with ftp.cmp for 2.1, and ftp2.v3.cmp goes
    // with ftp2.cmp for 3.
    return isVersion21Selected() ? "ftp.v2.cmp" : "ftp2.v3.cmp";
  }

  private boolean applyUpdate(String installFolder) {
    // Passes the update file name and the located path to FileUtil.copyFile; on failure the user
    // sees this message before the general failure message from showResult.
    boolean updateOk = FileUtil.copyFile(getUpdateFileName(), installFolder);
    if (!updateOk) {
      JOptionPane.showMessageDialog(this, "Unable to write to " + installFolder);
    }

    return updateOk;
  }

  private void onUpdateClick(ActionEvent e) {
    boolean ok = false;
    // The located value is a file path, from the default location or from the chooser; if both
    // lookups give null, the copy is skipped and ok stays false.
    String installFolder = findInstallFolder();
    if (installFolder == null) {
      installFolder = findFolderManually();
    }

    if (installFolder != null) {
      ok = applyUpdate(installFolder);
    }

    showResult(ok);
  }
}

/*
 * Shows a locked drill's Drill ID, taken from its file name, and a Lock ID made from the current
 * clock, then checks a typed key against one computed from those shown values and the drill's
 * password. A matching key clears all five of the drill's lock flags, marks it modified and sets
 * the flag that isUnlocked reports. The third wrong key hides the dialog. The drill-taking
 * constructor must be used so that populateFields has a drill to read.
 */
package py3d.dialog;

import app.layout.DrillDocument;
import app.license.CodeGenerator;
import app.license.FileUtil;
import app.license.UiUtils;
import app.swing.AntialiasedButton;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class DrillUnlockDialog extends JDialog
{
    private JPanel mainPanel = new JPanel();
    private com.a.a.b.a_2 mainLayout = new com.a.a.b.a_2();
    private JTextPane instructionsPane = new JTextPane();
    private AntialiasedButton exitButton = new AntialiasedButton();
    private JPanel lockInfoPanel = new JPanel();
    private TypingLabel lockIdValue = new TypingLabel();
    private TypingLabel keyLabel = new TypingLabel();
    private JTextField keyField = new JTextField();
    private com.a.a.b.a_2 lockInfoLayout = new com.a.a.b.a_2();
    private TypingLabel lockInfoTitle = new TypingLabel();
    private JPanel fileInfoPanel = new JPanel();
    private JTextPane fileInfoText = new JTextPane();
    private BorderLayout fileInfoLayout = new BorderLayout();
    private JPanel northPanel = new JPanel();
    private TypingLabel fileNameLabel = new TypingLabel();
    private BorderLayout northLayout = new BorderLayout();
    private AntialiasedButton unlockButton = new AntialiasedButton();

    /**
     * Becomes true only when onUnlockClicked finds a matching key; populateFields resets it.
     */
    private boolean unlocked = false;
    private DrillDocument drill;  // drill with info just pulled
    private TypingLabel drillIdValue = new TypingLabel();
    private TypingLabel drillIdLabel = new TypingLabel();
    private TypingLabel lockIdLabel = new TypingLabel();

    /**
     * Counts wrong keys over the dialog's lifetime; it is never reset, so the third failure closes
     * the dialog.
     */
    private int failedAttempts = 0;

    /**
     * The dialog is packed before centering so that its size is known when it is placed on the
     * parent frame.
     */
    public DrillUnlockDialog(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        try {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            initComponents();
            pack();
            UiUtils.centerDialogOnFrame(parent, this);
            UiUtils.bindDialogButtons(getRootPane(), unlockButton, exitButton);
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

   public DrillUnlockDialog() {
        this(null, "", false);
   }

    /**
     * The drill must be stored before populateFields, which reads its path, info text and through
     * the key check its password.
     */
    public DrillUnlockDialog(Frame parent, DrillDocument drill) {
        this(parent, "Drill Unlock Utility", true);
        this.drill = drill;
        populateFields();
    }

    private void initComponents() throws Exception {
        mainPanel.setLayout(mainLayout);
        instructionsPane.setFont(new java.awt.Font("SansSerif", 0, 10));
        instructionsPane.setOpaque(false);
        instructionsPane.setText(
"This function is used to unlock drills that have been locked from full access." +
"\n\nTo unlock this drill:" +
"\n        1) Contact the drill provider for a key." +
"\n        2) The drill provider will want to know the Drill ID and Lock ID shown below." +
"\n             Important: Do not click [Exit] or close this screen after you give the provider the" +
"\n             information, because the Lock ID will change each time you open this function." +
"\n             and the key the provider gives you will not work!" +
"\n        3) The drill provider will give you a key." +
"\n        4) Enter the key and click [Unlock]." +
"\n        5) Follow the screen prompts.");

        exitButton.setFocusPainted(false);
        exitButton.setText("Exit");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onExitClicked(e);
            }
        });

        lockIdValue.setFont(new java.awt.Font("Dialog", 1, 12));
        lockIdValue.setForeground(Color.red);
        lockIdValue.setHorizontalAlignment(SwingConstants.LEFT);
        lockIdValue.setText("...");

        lockInfoPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        lockInfoPanel.setLayout(lockInfoLayout);

        keyLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        keyLabel.setText("Key:");

        lockInfoTitle.setHorizontalAlignment(SwingConstants.CENTER);
        lockInfoTitle.setText("Locked Drill Information");

        fileInfoPanel.setBackground(Color.white);
        fileInfoPanel.setBorder(BorderFactory.createEtchedBorder());
        fileInfoPanel.setOpaque(false);
        fileInfoPanel.setLayout(fileInfoLayout);

        fileInfoText.setFont(new java.awt.Font("SansSerif", 0, 12));
        fileInfoText.setOpaque(false);
        fileInfoText.setEditable(false);

        fileNameLabel.setBackground(Color.white);
        fileNameLabel.setText("FileName:");
        northPanel.setLayout(northLayout);
        northPanel.setBackground(Color.white);
        northPanel.setOpaque(false);
        unlockButton.setFont(new java.awt.Font("Dialog", 0, 10));
        unlockButton.setFocusPainted(false);
        unlockButton.setText("Unlock");
        unlockButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onUnlockClicked(e);
            }
        });
        drillIdValue.setFont(new java.awt.Font("Dialog", 1, 12));
        drillIdValue.setForeground(Color.red);
        drillIdValue.setText("...");
        drillIdLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        drillIdLabel.setText("Drill ID:");
        lockIdLabel.setFont(new java.awt.Font("Dialog", 1, 12));
        lockIdLabel.setText("Lock ID:");

        getContentPane().add(mainPanel);
        lockInfoPanel.add(unlockButton, new com.a.a.b.b_2(5, 70, 120, 20));
        lockInfoPanel.add(lockIdValue, new com.a.a.b.b_2(57, 25, -1, -1));
        lockInfoPanel.add(keyLabel, new com.a.a.b.b_2(8, 45, -1, -1));
        lockInfoPanel.add(keyField, new com.a.a.b.b_2(38, 43, 56, -1));
        lockInfoPanel.add(drillIdLabel, new com.a.a.b.b_2(8, 5, -1, -1));
        lockInfoPanel.add(lockIdLabel, new com.a.a.b.b_2(8, 25, -1, -1));
        lockInfoPanel.add(drillIdValue, new com.a.a.b.b_2(52, 5, -1, -1));
        mainPanel.add(exitButton, new com.a.a.b.b_2(389, 439, 71, -1));
        mainPanel.add(fileInfoPanel, new com.a.a.b.b_2(5, 26, 450, 120));
        fileInfoPanel.add(fileInfoText, "Center");
        fileInfoPanel.add(northPanel, "North");
        northPanel.add(fileNameLabel, "Center");
        mainPanel.add(lockInfoTitle, new com.a.a.b.b_2(5, 8, 450, -1));
        mainPanel.add(instructionsPane, new com.a.a.b.b_2(5, 153, 450, -1));
        mainPanel.add(lockInfoPanel, new com.a.a.b.b_2(167, 339, 135, 101));
    }

    private void populateFields() {
        // Drill ID is the file's base name cut to 8 characters, upper-cased and trimmed; for
        // example, "halftime_show" becomes "HALFTIME".
        String fileName = FileUtil.toBaseName(drill.getFilePath());
        String s;
        if (fileName.length() > 8) s = fileName.substring(0,8).toUpperCase().trim();
        else s = fileName.toUpperCase().trim();

        drillIdValue.setText(s);

        // Lock ID is the last four hex digits of the current time in milliseconds, upper-cased;
        // for example, a hex time ending in "4c5d" shows "4C5D". It differs on each opening, which
        // is why the instructions warn against closing the screen.
        String h = Long.toHexString(System.currentTimeMillis()).toUpperCase();
        s = h.substring(h.length()-4);
        lockIdValue.setText(s);

        if (drill.fileInfo != null) {
            fileInfoText.setText(drill.fileInfo);
        }
        // Displays the full base name, while the Drill ID shows at most 8 characters of it.
        fileNameLabel.setText(new StringBuffer(" File:  ").append(fileName).toString());
        unlocked = false;
    }

    /**
     * Only hides the dialog; the unlocked flag keeps whatever value the last unlock attempt left.
     */
    void onExitClicked(ActionEvent e) {
        setVisible(false);
    }

    void onUnlockClicked(ActionEvent e) {
       boolean match = false;
       String enteredKey = keyField.getText(); // what the user entered

       // A key without the "A-" prefix, in any case, is not checked further and counts as a
       // failure.
       if (enteredKey.toUpperCase().startsWith("A-")) {
           // The expected key is built from the character-code sums of the shown Drill ID, the
           // shown Lock ID and the drill's master password, as the Lock Decoder builds it.
           int x = CodeGenerator.sumCharCodes(drillIdValue.getText());
           x += CodeGenerator.sumCharCodes(lockIdValue.getText());
           x += CodeGenerator.sumCharCodes(drill.password.toUpperCase().trim());
           String target = new StringBuffer(String.valueOf('A')).
                append(CodeGenerator.encodeSegment(x)).toString();
           
           // The whole entered key must equal the computed target, ignoring case.
           if (target.compareToIgnoreCase(enteredKey) == 0) match = true;
       }

       if (match) {
           drill.accessLocked = false;
           drill.editLocked = false;
           drill.viewLocked = false;
           drill.rewriteLocked = false;
           drill.exportLocked = false;
           // Setting modified makes the unlocked state count as an unsaved change, the same flag
           // DrillRewritePanel's save prompt checks.
           drill.modified = true;
           unlocked = true;
           JOptionPane.showMessageDialog(this,
               "The drill is unlocked.",
               "Success", JOptionPane.PLAIN_MESSAGE);
           setVisible(false);
       } else {
           JOptionPane.showMessageDialog(this,
               "Incorrect key.  Try again.", "Error", JOptionPane.ERROR_MESSAGE);
           failedAttempts++;
           // The counter goes up before the test, so the first two failures leave the dialog open
           // and the third closes it.
           if (failedAttempts > 2) setVisible(false);
       }
    }

    public boolean isUnlocked() { return unlocked; }

}

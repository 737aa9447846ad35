/*
 * Serial-number entry page of the activation dialog. The user picks a product, then types a serial
 * and two key groups. Each key release comes back through a small listener class, which normalises
 * the text and calls updateState. updateState alone derives snValid and enables Next, the step
 * labels and the inputs; combo changes and the lockout start and end also call it. On entry the
 * page either runs a 60-second lockout or fills and submits the serial from an auto-fill file.
 */
package py3d.activation2;

import app.license.FileUtil;
import app.license.IniFile;
import app.swing.TypingLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

public class SerialEntryPanel extends BasePanel {
    private ActivationDialog host;
    /**
     * One counter shared by both key fields that only ever grows, so the limits in onKey1Released
     * and onKey2Released test a single running total.
     */
    private int attemptCount = 0;
    /**
     * Result of the last updateState, returned by isSerialValid.
     */
    private boolean snValid = false;
    private BorderLayout borderLayout = new BorderLayout();

    private JPanel contentPanel = new JPanel();
    private com.gui.swing.layout.AlignedFlowLayout contentLayout = new com.gui.swing.layout.AlignedFlowLayout();

    private JPanel snPanel = new JPanel();

    private TypingLabel stepOneLabel = new TypingLabel();
    private TypingLabel key1DashLabel = new TypingLabel();
    private JComboBox productCombo = new JComboBox();
    private JTextField snField = new JTextField();
    private JTextField snKey1Field = new JTextField();

    private JPanel snSection = new JPanel();
    private com.gui.swing.layout.ColumnLayout snSectionLayout = new com.gui.swing.layout.ColumnLayout();

    private JPanel nextPanel = new JPanel();
    private TypingLabel stepThreeLabel = new TypingLabel();
    private com.gui.swing.layout.ColumnLayout snPanelLayout = new com.gui.swing.layout.ColumnLayout();
    private TypingLabel key2DashLabel = new TypingLabel();
    private com.gui.swing.layout.ColumnLayout nextLayout = new com.gui.swing.layout.ColumnLayout();
    private Border sideBorder = BorderFactory.createEmptyBorder(0,30,0,30);
    private JPanel stepTwoPanel = new JPanel();
    private TypingLabel stepTwoLabel = new TypingLabel();
    private com.gui.swing.layout.ColumnLayout stepTwoLayout = new com.gui.swing.layout.ColumnLayout();
    private LockoutTimer lockout = new LockoutTimer();
    private TypingLabel lockoutLabel = new TypingLabel();
    private JTextField snKey2Field = new JTextField();

    public SerialEntryPanel() {
        try {
            buildUi();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * host is set first because adding the first combo item selects it and fires the item
     * listener, which calls updateState and so uses host.
     */
    public SerialEntryPanel(ActivationDialog _host) {
        try {
            host = _host;
            buildUi();
            productCombo.addItem("");
            productCombo.addItem("3DJH");
            productCombo.addItem("3DJIA");
            productCombo.addItem("3DJPRO");
            stepOneLabel.setText("1)  Enter your Version 6 Serial Number:  ");

            lockoutLabel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        stepOneLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        stepOneLabel.setText("1)  Enter your Serial Number:  ");
        snField.setFont(new java.awt.Font("Monospaced", 1, 14));
        snField.setPreferredSize(new Dimension(60, 24));
        // All three text fields start disabled until updateState sees a real product chosen and no
        // lockout running.
        snField.setEnabled(false);
        snField.setText("");
        snField.addKeyListener(new SnKeyListener(this));
        key1DashLabel.setFont(new java.awt.Font("Tahoma", 1, 12));
        key1DashLabel.setText("-");
        snKey1Field.setEnabled(false);
        snKey1Field.setFont(new java.awt.Font("Monospaced", 1, 14));
        snKey1Field.setPreferredSize(new Dimension(60, 24));
        snKey1Field.setText("");
        snKey1Field.addKeyListener(new Key1Listener(this));
        productCombo.setFont(new java.awt.Font("Monospaced", 1, 14));
        productCombo.setPreferredSize(new Dimension(110, 24));
        productCombo.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // A selection change fires DESELECTED then SELECTED, so the state is recomputed
                // once, on SELECTED.
                if(e.getStateChange() == ItemEvent.SELECTED)
                    updateState();
                // This check runs on both events and moves focus to the serial field whenever a
                // real product is selected.
                if(productCombo.getSelectedIndex() > 0)
                    snField.requestFocus();
            }
        });

        snSection.setLayout(snSectionLayout);
        stepThreeLabel.setEnabled(false);
        stepThreeLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        stepThreeLabel.setText("3)  Click the \"Next\" button below.");
        snPanel.setLayout(snPanelLayout);
        nextPanel.setLayout(nextLayout);
        contentLayout.setVgap(20);
        contentPanel.setBorder(sideBorder);
        contentPanel.setOpaque(false);
        stepTwoLabel.setEnabled(false);
        stepTwoLabel.setFont(new java.awt.Font("Dialog", 0, 12));
        stepTwoLabel.setText("2)  If necessary, connect to the Internet.");
        stepTwoPanel.setLayout(stepTwoLayout);
        lockoutLabel.setFont(new java.awt.Font("Dialog", 1, 14));
        lockoutLabel.setForeground(Color.red);
        lockoutLabel.setHorizontalAlignment(SwingConstants.CENTER);
        snPanel.setOpaque(false);
        snSection.setOpaque(false);
        key2DashLabel.setOpaque(false);
        key2DashLabel.setText("-");
        stepTwoPanel.setOpaque(false);
        nextPanel.setOpaque(false);
        snKey2Field.setFont(new java.awt.Font("Monospaced", 1, 14));
        snKey2Field.setPreferredSize(new Dimension(60, 24));
        snKey2Field.setEnabled(false);
        snKey2Field.addKeyListener(new Key2Listener(this));

        snPanel.add(stepOneLabel);
        snPanel.add(productCombo);
        snPanel.add(snField);
        snPanel.add(key1DashLabel);
        snPanel.add(snKey1Field);
        snPanel.add(key2DashLabel);
        snPanel.add(snKey2Field);

        stepTwoPanel.add(stepTwoLabel);

        snSection.add(snPanel);
        nextPanel.add(stepThreeLabel);

        contentLayout.setAlignment(1);
        contentPanel.setLayout(contentLayout);

        contentPanel.add(lockoutLabel);
        contentPanel.add(snSection);
        contentPanel.add(stepTwoPanel);
        contentPanel.add(nextPanel);

        setLayout(borderLayout);
        add(contentPanel, java.awt.BorderLayout.CENTER);
    }

    /**
     * Trims, uppercases and turns each letter O into the digit zero, so "ab1o2" becomes "AB102".
     */
    final void onSnKeyReleased(KeyEvent e)  { // Keyboard text changed.
        String text = snField.getText().trim().toUpperCase().replace('O','0');
        snField.setText(text);
        updateState();
    }

    final void onKey1Released(KeyEvent e) {
        String text = snKey1Field.getText().trim().toUpperCase();
        snKey1Field.setText(text);
        // attemptCount++ tests the old value, so the 26th key release across both key fields is
        // the first to trip this; every later release here then clears the field.
        if(attemptCount++ > 24) {
            JOptionPane.showMessageDialog(null, "Too many attempts.");
            snKey1Field.setText("");
        }
        updateState();
    }

    final void onKey2Released(KeyEvent e) {
        String text = snKey2Field.getText().trim().toUpperCase();
        snKey2Field.setText(text);
        // Same shared counter tested against 48: after 30 releases in the first field, the 20th
        // release here trips it (old value 49).
        if(attemptCount++ > 48) {
            JOptionPane.showMessageDialog(null, "Too many attempts.");
            snKey2Field.setText("");
        }
        updateState();
    }

    private void updateState() {
        // Only the first key field, the product and the lockout are checked here; the lengths of
        // all parts are checked in verifySerial.
        snValid = snKey1Field.getText().length() > 0 &&
                  !lockout.isLocked() &&
                  productCombo.getSelectedIndex() > 0;

        host.setNextEnabled(snValid);
        host.setBlinking(snValid);
        stepTwoLabel.setEnabled(snValid);
        stepThreeLabel.setEnabled(snValid);

        // The combo itself is disabled only during a lockout, but the text fields also need a
        // product chosen.
        snKey1Field.setEnabled(productCombo.getSelectedIndex() > 0 && !lockout.isLocked());
        snKey2Field.setEnabled(productCombo.getSelectedIndex() > 0 && !lockout.isLocked());
        snField.setEnabled(productCombo.getSelectedIndex() > 0 && !lockout.isLocked());
        productCombo.setEnabled(!lockout.isLocked());
    }

    public void onEnter() {
        host.setNextEnabled(false);
        stepTwoLabel.setEnabled(false);
        stepThreeLabel.setEnabled(false);
        snValid = false;
        updateState();
        requestFocus();

        // A pending serial delay from the authorization starts the lockout instead of auto-fill;
        // endLockout clears that flag.
        if(host.getInstallation().getAuthorization().getSnDelay())
            lockout.startLockout();
        else { // Otherwise, try to fill in the serial from the auto-fill file.
            if(autoFill()) {
                // Next is forced on because setText fires no key events, and any updateState from
                // the combo change ran before the key fields were filled.
                host.setNextEnabled(true);
                host.clickNext();
            }
        }
    }

    /**
     * Returns false when the tag file given by getLibFile is absent; otherwise it fills the combo
     * and the three fields and returns true.
     */
    private boolean autoFill() {
        String autoFillFile = host.getInstallation().getSettings().getLibFile("autoFill.SN.tag");
        if(!FileUtil.exists(autoFillFile))
            return false;

        IniFile iniFile = new IniFile(autoFillFile);
        FileUtil.deleteFile(autoFillFile);

        // Missing keys read as empty strings; an unknown product code leaves the combo selection
        // as it was.
        String prodCode = iniFile.getString("AUTOFILL", "ProdCode", "");
        if(prodCode.equals("3DJH"))
            productCombo.setSelectedIndex(1);
        if(prodCode.equals("3DJIA"))
            productCombo.setSelectedIndex(2);
        if(prodCode.equals("3DJPRO"))
            productCombo.setSelectedIndex(3);

        snField.setText(iniFile.getString("AUTOFILL", "SN", ""));
        snKey1Field.setText(iniFile.getString("AUTOFILL", "SNKey1", ""));
        snKey2Field.setText(iniFile.getString("AUTOFILL", "SNKey2", ""));
        return true;
    }

    /**
     * The key getters prepend a dash, so length 6 means five typed characters. Fields 12345, ABCDE
     * and FGHIJ under 3DJH rebuild as 3DJH-12345-ABCDE-FGHIJ, which must equal computeSerialCheck
     * for the product and serial part.
     */
    public boolean verifySerial() {
        // Check the length of each piece.
        if(getSnPart().length() != 5) return false;
        if(getKey2Part().length() != 6) return false;
        if(getKey3Part().length() != 6) return false;

        // Compare the entered serial with the expected one.
        String fullSerial = new StringBuffer()
                            .append(getProductCode())
                            .append('-')
                            .append(getSnPart())
                            .append(getKey2Part())
                            .append(getKey3Part())
                            .toString();

        String verifyKey = host.getInstallation().getActivation().computeSerialCheck(getProductCode(), getSnPart());
        if(fullSerial.equals(verifyKey))
            return true;
        else
            return false;
    }

    public void onLeave() {

    }

    /**
     * Overrides BasePanel so that focusing the page, as onEnter does, puts the caret in the serial
     * field.
     */
    public void requestFocus() {
        snField.requestFocus();
    }

    public boolean isSerialValid() {
        return snValid;
    }

    /**
     * Both key getters give trimmed, uppercased text behind a dash, so an empty field yields "-".
     */
    public String getKey2Part() {
        return new StringBuffer().append('-').append(snKey1Field.getText().trim().toUpperCase()).toString();
    }

    public String getKey3Part() {
        return new StringBuffer().append('-').append(snKey2Field.getText().trim().toUpperCase()).toString();
    }

    public String getSnPart() {
        return snField.getText().trim().toUpperCase().replace('O','0');
    }

    /**
     * With snPortionOnly the result stops at the serial part, as in 3DJH-12345; otherwise the key
     * parts follow.
     */
    public String formatSerial(boolean snPortionOnly) {
        return snPortionOnly
                ? new StringBuffer().append(getProductCode()).append("-").append(getSnPart()).toString()
                : new StringBuffer().append(getProductCode()).append("-").append(getSnPart()).append(getKey2Part()).append(getKey3Part()).toString();
    }

    /**
     * null selects the blank first item; a string not in this non-editable combo leaves the
     * selection unchanged.
     */
    public void setProductCode(String productCode) {
        if(productCode == null)
            productCombo.setSelectedIndex(0);
        else
            productCombo.setSelectedItem(productCode);
    }

    public String getProductCode() {
        return (String)productCombo.getSelectedItem();
    }

    /** Counts down the lockout period and shows the remaining seconds. */
    private class LockoutTimer implements ActionListener {
        private int lockoutSeconds = 60;
        private Timer countdownTimer = new Timer(1000, this);
        private long startTime;

        public LockoutTimer() {
            countdownTimer.setRepeats(true);
        }

        /**
         * Remaining time is recomputed from the clock on each tick, and the division truncates.
         * After 59,500 ms, 500 ms remain, so the label shows 0 and the lockout ends. Since the
         * first tick comes a second after start, the label text first appears then.
         */
        public void actionPerformed(ActionEvent e) {
            long lockoutSecondsMillis = (lockoutSeconds * 1000);
            long elapsedMillis = System.currentTimeMillis() - startTime;
            long diff = lockoutSecondsMillis - elapsedMillis;
            int cd = new Long(diff/1000l).intValue();
            lockoutLabel.setText("The Program Activation System will be locked for another "+cd+" seconds.");
            if(cd <= 0) endLockout();
        }

        /**
         * The timer starts before updateState so that isLocked already reports true and every
         * input is disabled.
         */
        public void startLockout() {
            startTime = System.currentTimeMillis();
            countdownTimer.start();
            lockoutLabel.setVisible(true);
            updateState();
        }

        /**
         * The timer stops before updateState so that isLocked reads false and the inputs return;
         * clearing the delay flag keeps the next onEnter from locking again.
         */
        public void endLockout() {
            countdownTimer.stop();
            lockoutLabel.setVisible(false);
            lockoutLabel.setText("");
            host.getInstallation().getAuthorization().setSnDelay(false);
            updateState();
            snField.requestFocus();
        }

        public boolean isLocked() {
            return countdownTimer.isRunning();
        }
    }
}

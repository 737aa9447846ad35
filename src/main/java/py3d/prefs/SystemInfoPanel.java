/*
 * Shows read-only facts about the running system as a stack of labels: operating system name,
 * version and architecture, Java vendor and version, and the user name. The values come from Java
 * system properties read once, at construction. buildUi styles and adds the labels with
 * placeholder text, and the constructor then replaces each text with a caption plus the property
 * value. applyColors only sets the background, and refresh does nothing because the values are
 * never re-read.
 */
package py3d.prefs;

import app.swing.TypingLabel;
import py3d.setup.PlatformHelper;
import com.gui.swing.layout.AlignedFlowLayout;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * System Info (OS, Java and user name) view pane
 */
public class SystemInfoPanel extends JPanel {
    private TypingLabel userNameLabel = new TypingLabel();
    private TypingLabel osVersionLabel = new TypingLabel();
    private TypingLabel osNameLabel = new TypingLabel();
    private TypingLabel javaVendorLabel = new TypingLabel();
    private TypingLabel javaVersionLabel = new TypingLabel();
    private TypingLabel architectureLabel = new TypingLabel();
    private AlignedFlowLayout layout = new AlignedFlowLayout();
    /**
     * Indents the labels 40 pixels from the left edge, with no other padding.
     */
    Border padding = BorderFactory.createEmptyBorder(0, 40, 0, 0);

    /**
     * constructor
     */
    public SystemInfoPanel() {
        try {
            // Runs before the texts below are set, so buildUi's placeholder captions stay visible
            // only if a later step fails.
            buildUi();
            // A missing property reads as null and shows as the text "null" after the caption. If
            // System.getProperty throws, as under a security manager that denies access, the catch
            // below leaves that label and every later one with its placeholder text.
            javaVendorLabel.setText("Java Vendor:  " +
                                    System.getProperty("java.vendor"));
            javaVersionLabel.setText("Java Version:  " +
                                     System.getProperty("java.version"));
            osNameLabel.setText("Operating System:  " +
                                System.getProperty("os.name"));
            osVersionLabel.setText("OS Version:  " +
                                   System.getProperty("os.version"));
            architectureLabel.setText("Architecture:  " +
                                      System.getProperty("os.arch"));
            userNameLabel.setText("User Name:  " +
                                  System.getProperty("user.name"));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * build
     */
    private void buildUi() throws Exception {
        this.setLayout(layout);
        this.setBorder(padding);

        // labels
        osNameLabel.setFont(new java.awt.Font("Tahoma", 0, 13));
        osNameLabel.setText("Operating System");

        osVersionLabel.setFont(new java.awt.Font("Tahoma", 0, 13));
        osVersionLabel.setText("Version");

        javaVersionLabel.setFont(new java.awt.Font("Tahoma", 0, 13));
        javaVersionLabel.setText("Java Verson");

        javaVendorLabel.setFont(new java.awt.Font("Tahoma", 0, 13));
        javaVendorLabel.setText("Java Vendor");

        userNameLabel.setFont(new java.awt.Font("Tahoma", 0, 13));
        userNameLabel.setText("User Name");

        architectureLabel.setFont(new Font("Tahoma", 0, 13));
        architectureLabel.setText("Architecture");

        // layout
        layout.setAlignment(1);
        layout.setVgap(10);

        // put together
        this.add(osNameLabel);
        this.add(osVersionLabel);
        this.add(architectureLabel);
        this.add(javaVendorLabel);
        this.add(javaVersionLabel);
        this.add(userNameLabel);
    }

    // Interface functions ---------------------------------------------------
    public void applyColors(PlatformHelper colors) {
        setBackground(colors.getBaseColor());
    }

    public void refresh() {
        // no data cache
    }
}

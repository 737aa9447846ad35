/*
 * Lets the user choose personalized or generic help sheets and prints them through the shared
 * print manager with a preview. Each sheet is a J2PanelPrinter around one instructions panel: a
 * SetupInstructionsPanel carrying the activation code for group installs, otherwise an
 * InstallInstructionsPanel2 filled with account fields. Personalized mode adds one sheet per named
 * cast member and, if none has a name, offers the generic sheet instead. Back only fires a
 * property change, so whoever listens handles the navigation.
 */
package py3d.help;

import app.layout.CastList;
import app.layout.CastMember;
import app.layout.DrillDocument;
import app.license.PrinterSettings;
import app.settings.AccountEntry;
import app.swing.AntialiasedButton;
import app.swing.AntialiasedRadioButton;
import app.swing.TypingLabel;
import app.swing.WrappedTextArea;

import com.gui.swing.layout.AlignedFlowLayout;
import com.gui.swing.layout.ColumnLayout;

import com.wildcrest.j2printerworks.J2PanelPrinter;

import py3d.setup.ProgramStarter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Wizard page that prints help sheets, either one generic sheet or one per named cast member of
 * the open drill. Call initialize() and setGroup() before Print is enabled, because both print
 * paths dereference printHost, group and, for personalized sheets, drill.
 */
public class PrintHelpPanel extends JPanel {
    private ProgramStarter starter;
    private DrillDocument drill;
    private Frame parentFrame;
    /**
     * Print manager taken from the starter in initialize; each print path calls resetForJob on it
     * before adding pages.
     */
    private PrinterSettings printHost;
    /**
     * Decides the sheet type: a group install gets setup instructions with an activation code, and
     * any other account gets install instructions.
     */
    private GroupInfo group;
    private AccountEntry accountEntry;
    private BorderLayout mainLayout = new BorderLayout();
    private AntialiasedButton printButton = new AntialiasedButton();
    private JPanel bottomPanel = new JPanel();
    private JPanel centerPanel = new JPanel();
    private AntialiasedButton backButton = new AntialiasedButton();
    private BorderLayout bottomLayout = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private TypingLabel readyLabel = new TypingLabel();
    private WrappedTextArea personalizedDescription = new WrappedTextArea();
    private AlignedFlowLayout centerLayout = new AlignedFlowLayout();
    private AntialiasedRadioButton personalizedOption = new AntialiasedRadioButton();
    private JPanel personalizedPanel = new JPanel();
    private ColumnLayout personalizedLayout = new ColumnLayout();
    private AntialiasedRadioButton genericOption = new AntialiasedRadioButton();
    private WrappedTextArea genericDescription = new WrappedTextArea();
    private JPanel genericPanel = new JPanel();
    private ColumnLayout genericLayout = new ColumnLayout();
    private ButtonGroup optionGroup = new ButtonGroup();
    private Border panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)), BorderFactory.createEmptyBorder(3, 3, 3, 3));

    public PrintHelpPanel() {
        try {
            initComponents();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception {
        this.personalizedDescription.setBorder(null);
        this.genericDescription.setBorder(null);
        this.setLayout(this.mainLayout);
        this.printButton.setFont(new Font("Dialog", 1, 12));
        this.printButton.setForeground(Color.red);
        this.printButton.setPreferredSize(new Dimension(100, 25));
        this.printButton.setText("Print");
        this.printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                PrintHelpPanel.this.onPrintClicked(e);
            }
        });
        this.backButton.setFont(new Font("Dialog", 0, 12));
        this.backButton.setPreferredSize(new Dimension(100, 25));
        this.backButton.setText("< Back");
        this.backButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Signals listeners through the UserInput property with the new value btnBack;
                // nothing in this panel reacts to it.
                PrintHelpPanel.this.firePropertyChange("UserInput", "", "btnBack");
            }
        });
        this.bottomPanel.setLayout(this.bottomLayout);
        this.readyLabel.setFont(new Font("Dialog", 1, 14));
        this.readyLabel.setText("Ready to Print");
        this.personalizedDescription.setFont(new Font("Dialog", 0, 11));
        this.personalizedDescription.setOpaque(false);
        this.personalizedDescription.setEditable(false);
        this.personalizedDescription.setText("This option prints a help sheet for every member in the cast list of the currently opened drill.  The drill that is currently opened must have in its cast list all of the performers that will receive this help sheet.  The drill you want to have opened for this option is typically a drill from the online account that the performers will be downloading.");
        this.personalizedDescription.setLineWrap(true);
        this.personalizedDescription.setWrapStyleWord(true);
        this.centerPanel.setLayout(this.centerLayout);
        this.bottomPanel.setBorder(this.panelBorder);
        this.topPanel.setBorder(BorderFactory.createEtchedBorder());
        this.personalizedOption.setFont(new Font("Dialog", 0, 11));
        this.personalizedOption.setPreferredSize(new Dimension(165, 23));
        this.personalizedOption.setFocusPainted(false);
        // Personalized is the starting choice; the button group added at the end keeps the two
        // options exclusive.
        this.personalizedOption.setSelected(true);
        this.personalizedOption.setText("Personalized Help Sheets  ");
        this.personalizedPanel.setLayout(this.personalizedLayout);
        this.centerLayout.setAlignment(1);
        this.centerLayout.setVgap(15);
        this.genericOption.setFont(new Font("Dialog", 0, 11));
        this.genericOption.setPreferredSize(new Dimension(165, 23));
        this.genericOption.setFocusPainted(false);
        this.genericOption.setText("Generic Help Sheet");
        this.genericDescription.setFont(new Font("Dialog", 0, 11));
        this.genericDescription.setOpaque(false);
        this.genericDescription.setEditable(false);
        this.genericDescription.setText("This is typically used when you do not plan on assigning a cast member name to each performer in a drill file.  The upside to this option is less work for you.  The downside is that a performer will need to find their own position in a drill when they open the drill in their installation of Performer's Practice Tools.");
        this.genericDescription.setLineWrap(true);
        this.genericDescription.setWrapStyleWord(true);
        this.genericPanel.setLayout(this.genericLayout);
        this.add(this.bottomPanel, "South");
        this.add(this.centerPanel, "Center");
        this.genericPanel.add(this.genericOption);
        this.genericPanel.add(this.genericDescription);
        this.centerPanel.add(this.personalizedPanel);
        this.centerPanel.add(this.genericPanel);
        this.personalizedPanel.add(this.personalizedOption);
        this.personalizedPanel.add(this.personalizedDescription);
        this.add(this.topPanel, "North");
        this.topPanel.add(this.readyLabel);
        this.bottomPanel.add(this.printButton, "East");
        this.bottomPanel.add(this.backButton, "West");
        this.optionGroup.add(this.genericOption);
        this.optionGroup.add(this.personalizedOption);
    }

    private void printGenericSheet() {
        // Starts a job titled for the help page in portrait orientation before the single sheet is
        // added.
        this.printHost.resetForJob("Drillcraft Help Page");
        this.printHost.setOrientation(PageFormat.PORTRAIT);
        J2PanelPrinter p = new J2PanelPrinter();
        p.setPageRule(0);
        // A group install gets only the activation code; any other account gets fields filled from
        // the group, starter and account entry.
        if (this.group.isGroupInstall()) {
            SetupInstructionsPanel pages = new SetupInstructionsPanel(this.starter);
            pages.setActivationCode(this.group);
            p.setPanel(pages);
        } else {
            InstallInstructionsPanel2 pages = new InstallInstructionsPanel2(this.starter);
            pages.fillAccountFields(this.group, this.starter, this.accountEntry);
            p.setPanel(pages);
        }
        this.printHost.addPageable2(p);
        this.printHost.setPrintDialogUsed2(true);
        this.printHost.previewAndConfirm(this.parentFrame);
    }

    /**
     * Adds one sheet per cast member that has a name, all in a single job in cast order; a cast of
     * 5 with 3 named members yields 3 sheets.
     */
    private void printPersonalizedSheets() {
        CastMember member;
        J2PanelPrinter p;
        this.printHost.resetForJob("Drillcraft Help Page");
        this.printHost.setOrientation(PageFormat.PORTRAIT);
        // Records whether any sheet was added, which decides below between previewing the job and
        // offering the generic fallback.
        boolean printedSheet = false;
        CastList cast = this.drill.getCastList();
        for (int i = 0; i < cast.size(); ++i) {
            member = cast.getMember(i);
            if (!member.hasName()) continue;
            p = new J2PanelPrinter();
            p.setPageRule(0);
            if (this.group.isGroupInstall()) {
                SetupInstructionsPanel pages = new SetupInstructionsPanel(this.starter);
                pages.setActivationCode(this.group);
                // Unlike the generic sheet, each personalized page also carries the member's name.
                pages.setCastName(member.getName());
                p.setPanel(pages);
            } else {
                InstallInstructionsPanel2 pages = new InstallInstructionsPanel2(this.starter);
                pages.fillAccountFields(this.group, this.starter, this.accountEntry);
                pages.setCastName(member.getName());
                p.setPanel(pages);
            }
            this.printHost.addPageable2(p);
            printedSheet = true;
        }
        if (printedSheet) {
            this.printHost.previewAndConfirm(this.parentFrame);
        } else if (JOptionPane.showConfirmDialog(this.parentFrame, "The currently opened drill has no cast members with their names entered.  \nDo you want to print a generic help sheet?", "PPT Help Sheet", 0, 3) == 0) {
            // Switches the selected option to generic so the panel matches what is printed, then
            // prints; printGenericSheet starts its own job with resetForJob.
            this.genericOption.doClick();
            this.printGenericSheet();
        }
    }

    private void onPrintClicked(ActionEvent e) {
        // Whenever the personalized option is not selected, the generic sheet is printed.
        if (!this.personalizedOption.isSelected()) {
            this.printGenericSheet();
        } else {
            this.printPersonalizedSheets();
        }
    }

    /**
     * Takes the print manager from the starter's configuration and resets it, so this must run
     * before any print.
     */
    public void initialize(Frame parentFrame, ProgramStarter starter, DrillDocument drill, AccountEntry accountEntry) {
        this.parentFrame = parentFrame;
        this.starter = starter;
        this.drill = drill;
        // The print manager comes from the starter's configuration and is reset as soon as it is
        // taken.
        this.printHost = starter.getConfiguration();
        this.accountEntry = accountEntry;
        this.printHost.reset();
    }

    public void setGroup(GroupInfo aGroup) {
        // Replaces the group read by the next print, which changes the sheet type that both print
        // paths produce.
        this.group = aGroup;
    }
}

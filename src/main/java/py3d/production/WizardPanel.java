/*
 * Hosts the production wizard: seven pages in a left-side tabbed pane that the user cannot click,
 * stepped through with shared Previous and Next buttons. All pages share one ProductionInfo and
 * the same two buttons, so any page can enable or relabel them. Each tab change resets the page
 * being left and calls enableNavigation on the new page with the last direction. showFor must run
 * before use, since it passes settings to ProductionInfo and the owner and context to the pages.
 * The listener receives "SW_Cancelled" or "SW_Passed".
 */
package py3d.production;

import app.layout.DrillDocument;
import app.layout.Production;
import app.swing.AntialiasedButton;
import py3d.setup.ProgramStarter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

public class WizardPanel extends JPanel {

    /**
     * The page last shown; it stays null until the first tab change.
     */
    private WizardPage currentPage = null;
    /**
     * Holds 1 after Next, -1 after Previous, and 0 until then; each newly shown page receives it.
     */
    private int direction = 0;
    private ProductionInfo production = new ProductionInfo();
    private ActionListener listener;
    /**
     * Set by showFor. refreshPage opens the drill page for 2 and the description page for 3; any
     * other value starts at the intro page.
     */
    private int mode = -1;

    private BorderLayout mainLayout = new BorderLayout();
    private BorderLayout listLayout = new BorderLayout();
    private BorderLayout contentLayout = new BorderLayout();
    private BorderLayout headerLayout = new BorderLayout();
    private Border paddingBorder =
        BorderFactory.createEmptyBorder(0, 4, 0, 4);
    private JPanel buttonPanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    private JPanel contentPanel = new JPanel();
    private JPanel cancelPanel = new JPanel();
    private AntialiasedButton cancelButton = new AntialiasedButton();
    private JPanel navPanel = new JPanel();
    private AntialiasedButton previousButton = new AntialiasedButton();
    private AntialiasedButton nextButton = new AntialiasedButton();
    private JTabbedPane tabbedPane = new JTabbedPane();

    private IntroPanel introPage;
    private TitlePage titlePage;
    private DescriptionPanel descriptionPage;
    private WizardOptionsPanel simulatorPage;
    private PickDrillsPanel drillPage;
    private ProductionBuilderPanel buildPage;
    private FinishPanel finishPage;

    //construct the panel
    public WizardPanel(ProgramStarter productionContext) {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            // The pages must exist before buildUi adds them as tabs.
            introPage = new IntroPanel(productionContext, nextButton, previousButton, production);
            titlePage = new TitlePage(productionContext, nextButton, previousButton, production);
            descriptionPage = new DescriptionPanel(productionContext, nextButton, previousButton, production);
            simulatorPage = new WizardOptionsPanel(productionContext, nextButton, previousButton, production);
            drillPage = new PickDrillsPanel(productionContext, nextButton, previousButton, production);
            buildPage = new ProductionBuilderPanel(productionContext, nextButton, previousButton, production);
            finishPage = new FinishPanel(productionContext, nextButton, previousButton, production);
            buildUi();
            // A failure anywhere here is only printed, which leaves the panel partly built.
            startNewProduction();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void buildUi() throws Exception {
        this.setBackground(Color.lightGray);
        this.setSize(new Dimension(521, 496));
        this.setLayout(mainLayout);

        cancelButton.setFont(new Font("Default", 0, 11));
        cancelButton.setOpaque(false);
        cancelButton.setPreferredSize(new Dimension(80, 24));
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onCancel(e);
                    }
                });
        previousButton.setEnabled(true);
        previousButton.setFont(new Font("Dialog", 0, 11));
        previousButton.setOpaque(false);
        previousButton.setPreferredSize(new Dimension(110, 24));
        previousButton.setText("< Previous");
        previousButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onPrevious(e);
                    }
                });
        nextButton.setEnabled(true);
        nextButton.setFont(new Font("Dialog", 0, 11));
        nextButton.setOpaque(false);
        nextButton.setPreferredSize(new Dimension(110, 24));
        nextButton.setText("Next >");
        nextButton.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onNext(e);
                    }
                });

        buttonPanel.setLayout(listLayout);
        contentPanel.setLayout(contentLayout);

        tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        tabbedPane.setBackground(Color.white);
        // With the tabs disabled, the user can move between pages only with the buttons.
        tabbedPane.setEnabled(false);
        tabbedPane.setFont(new Font("Dialog", 1, 11));
        tabbedPane.setOpaque(false);
        // The listener is added before the tabs, so adding the first tab selects it and runs
        // onTabChanged for the intro page during construction.
        tabbedPane.addChangeListener(new javax.swing.event.ChangeListener(){
                public void stateChanged(ChangeEvent e) {
                    onTabChanged(e);
                }
            });

        headerPanel.setOpaque(false);
        headerPanel.setLayout(headerLayout);
        contentPanel.setBorder(paddingBorder);
        contentPanel.setOpaque(false);
        buttonPanel.setOpaque(false);
        navPanel.setOpaque(false);
        cancelPanel.setOpaque(false);

        buttonPanel.add(navPanel,  BorderLayout.EAST);
        navPanel.add(previousButton, null);
        navPanel.add(nextButton, null);
        buttonPanel.add(cancelPanel,    BorderLayout.WEST);
        cancelPanel.add(cancelButton, null);
        contentPanel.add(tabbedPane, BorderLayout.CENTER);
        this.add(headerPanel, BorderLayout.NORTH);
        this.add(contentPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        // The tab order fixes the indices that navigation uses: Introduction is 0 and Title is 1,
        // through Finish at 6.
        tabbedPane.addTab("Introduction", introPage);
        tabbedPane.addTab("Title", titlePage);
        tabbedPane.addTab("Description", descriptionPage);
        tabbedPane.addTab("Simulator", simulatorPage);
        tabbedPane.addTab("Drill Selection", drillPage);
        tabbedPane.addTab("Build", buildPage);
        tabbedPane.addTab("Finish", finishPage);
    }

    private void startNewProduction() {
        production.setNew(true);
    }

    private void onTabChanged(ChangeEvent ev) {
        // The page being left is reset before the new page sets up the buttons, so the new page's
        // button states are the ones that remain.
        WizardPage page = (WizardPage)tabbedPane.getSelectedComponent();
        if (currentPage != null)
            currentPage.reset();
        currentPage = page;
        currentPage.enableNavigation(direction);
    }

    private void onCancel(ActionEvent ev) {
        if (currentPage != null)
            currentPage.reset();
        // The listener must be set through setActionListener before Cancel is clicked.
        listener.actionPerformed(new ActionEvent(this, 0, "SW_Cancelled"));
    }

    private void onNext(ActionEvent ev) {
        // A page may relabel Next as "Finish"; Next then reports success to the listener instead
        // of moving.
        if (nextButton.getText().equalsIgnoreCase("Finish")) {
            listener.actionPerformed(new ActionEvent(this, 0, "SW_Passed"));
            return;
        }
        direction = 1;
        // On the last tab the index runs past the count and nothing happens: from Finish, 6 + 1 =
        // 7, which is not below 7.
        int index = tabbedPane.getSelectedIndex() + 1;
        if (index < tabbedPane.getTabCount())
            tabbedPane.setSelectedIndex(index);
      }

    private void onPrevious(ActionEvent ev) {
        // When a page has relabelled Previous as "Another", it jumps to the Title tab at index 1
        // without updating direction, so Title receives the last direction used.
        if (previousButton.getText().equalsIgnoreCase("Another")) {
            tabbedPane.setSelectedIndex(1);
            return;
        }
        direction = -1;
        int index = tabbedPane.getSelectedIndex() - 1;
        // From the Introduction tab, 0 - 1 is -1 and nothing happens.
        if (index >= 0)
            tabbedPane.setSelectedIndex(index);
    }

    public void setActionListener(ActionListener lis) {
        listener = lis;
    }

    public void showFor(Frame owner, ProgramStarter productionContext, DrillDocument drillDocument, int mode) {
        this.mode = mode;
        // Settings reach ProductionInfo here; its workspace methods throw until this has run.
        production.setSettings(productionContext.getSettings());
        titlePage.prepare(owner, productionContext, mode);
        descriptionPage.setState(mode);
        buildPage.setOwner(owner, productionContext);
        drillPage.init(owner, productionContext, drillDocument, mode);
        finishPage.onPageHidden(mode);

        // The panel takes the base color and every page except the intro takes the dark color; the
        // intro page receives the dialogs object itself.
        this.setBackground(productionContext.getDialogs().getBaseColor());
        introPage.applyColors(productionContext.getDialogs());
        titlePage.setBackground(productionContext.getDialogs().getDarkColor());
        descriptionPage.setBackground(productionContext.getDialogs().getDarkColor());
        simulatorPage.setBackground(productionContext.getDialogs().getDarkColor());
        drillPage.setBackground(productionContext.getDialogs().getDarkColor());
        buildPage.setBackground(productionContext.getDialogs().getDarkColor());
        finishPage.setBackground(productionContext.getDialogs().getDarkColor());
    }

    public void refreshPage() {
        if (mode == 2) {
            // Selecting the tab that is already selected fires no change, so in that case the
            // page's enableNavigation is not run again.
            tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(drillPage));
        }
        else if (mode == 3) {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfComponent(descriptionPage));
        }
        else
            introPage.enableNavigation(0);
    }

    public void resetProduction() {
        if (currentPage != null)
            currentPage.reset();
        // The shown page is reset first, then ProductionInfo's build flags and workspace are
        // cleared.
        production.reset();
    }

    public Production getProduction() {
        // This may be null until a production has been created or set.
        return production.getProductionFile();
    }

    public ProductionInfo getProductionInfo() {
        return production;
    }

    public AntialiasedButton getCancelButton() {
        return cancelButton;
    }
}

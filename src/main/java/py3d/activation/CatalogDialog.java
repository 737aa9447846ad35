package py3d.activation;

import app.ftp.AuthorizationObserver;
import app.ftp.SessionException;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.license.CreditCardPanel;
import app.license.ShippingAddressPanel;
import app.license.UiUtils;
import py3d.setup.ProgramStarter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

//------------------------------------------------------------------------------
//Upgrade & plug-in catalog wizard
//------------------------------------------------------------------------------
public class CatalogDialog extends JDialog implements AuthorizationObserver {

    //Version of this Catalog class
    public static String getVersion() {return "Catalog.06";}

    /**
     * Tags jobs started by this dialog, so taskCompleted can tell this session's completions from
     * others on the shared client.
     */
    private int hashId = this.hashCode();	//unique identifier for this session
    private Frame owner;

    private ProgramStarter session;
    private OrderTableModel state;		//Data model containing all user selections and shopping cart items
    private TaskManager client;				//Agent that communicates with registration server
    private Blinker blinker = new Blinker();	//Timer that blinks the status message color
    /**
     * Card names in display order; the last element is the card on screen.
     */
    private Vector history = new Vector();		//Ordered list of all prior panel names

    /**
     * Every entry must be non-null: the broadcast, open, close and blink loops call each panel
     * without checks.
     */
    private StepPanel panels[];					//List of all panels that display data for this dialog
    private JPanel cardPanel = new JPanel();	//Main container, allows different panels to be activated
    private CardLayout cardLayout = new CardLayout();

    private PurchasePanel newPurchasePanel;
    private UpgradeTypePanel upgradeTypePanel;
    private UpgradePanel upgradePanel;
    private PaymentPanel creditCardPanel;
    private ShipAddressPanel shipAddressPanel;
    private VerifyOrderPanel verifyPanel;
    private ActivationPanel processOrderPanel;
    private OrderCompletePanel receiptPanel;
    private ReactivationPanel reactivatePanel;
    private OrderGroupInfoPanel pptGroupNamePanel;
    private JPanel coverPanel = new JPanel();

    /**
     * One-shot: refreshes 500 ms after this session's task completes, on the Swing event thread.
     */
    private Timer continueTimer = new Timer(500, new ActionListener() {public void actionPerformed(ActionEvent e) { refresh();}});
    /**
     * One-shot: the first connection attempt starts 100 ms after the window opens.
     */
    private Timer connectTimer = new Timer(100, new ActionListener() {public void actionPerformed(ActionEvent e) { pollConnection();}});


    //------------------------------------------------------------------------------
    //Simple constructor without an owner frame
    public CatalogDialog() {
        // Builds no panels, client or model; only the two-argument constructor prepares the
        // wizard.
        super(new Frame(), "Catalog", false);
    }

    public CatalogDialog(Frame owner, ProgramStarter session) {
        // Modal, so setVisible(true) blocks its caller until the dialog is hidden or disposed.
        super(owner, "Upgrade & Plug-In Catalog", true);		//modal dialog
        try {
            this.owner = owner;
            this.session = session;
            this.client = session.getEngine();
            // Session and model are set before j(), because panel constructors read them at once;
            // ShipAddressPanel calls getLicense() while being built.
            this.state = new OrderTableModel(this);

            continueTimer.setRepeats(false);
            connectTimer.setRepeats(false);

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            // Creates the panels; it must run before the array below is filled, or the array would
            // hold nulls.
            j();

            //Package all the panels into a single array
            panels = new StepPanel[10];
            panels[0] = newPurchasePanel;
            panels[1] = upgradeTypePanel;
            panels[2] = upgradePanel;
            panels[3] = creditCardPanel;
            panels[4] = shipAddressPanel;
            panels[5] = verifyPanel;
            panels[6] = processOrderPanel;
            panels[7] = receiptPanel;
            panels[8] = reactivatePanel;
            panels[9] = pptGroupNamePanel;

            // Centering relies on the size set in j().
            UiUtils.centerDialogOnFrame(owner, this);
            cardPanel.setBackground(session.getDialogs().getBaseColor());
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //Initialize Swing components
    private void j() throws Exception {
        setSize(new Dimension(650, 500));
        cardPanel.setLayout(cardLayout);
        newPurchasePanel = new PurchasePanel(this);
        upgradeTypePanel = new UpgradeTypePanel(this);
        upgradePanel = new UpgradePanel(this);
        creditCardPanel = new PaymentPanel(this);
        shipAddressPanel = new ShipAddressPanel(this);
        verifyPanel = new VerifyOrderPanel(this);
        processOrderPanel = new ActivationPanel(this);
        receiptPanel = new OrderCompletePanel(this);
        reactivatePanel = new ReactivationPanel(this);
        pptGroupNamePanel = new OrderGroupInfoPanel(this);

        // Each panel reports through property change events; only the handler wired here decides
        // which card comes next.
        newPurchasePanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onNewPurchase(e); }});
        upgradeTypePanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onUpgradeType(e); }});
        upgradePanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onUpgradePurchase(e); }});
        reactivatePanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onReactivation(e); }});
        creditCardPanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onCreditCardInput(e); }});
        shipAddressPanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onShipAddressInput(e); }});
        processOrderPanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onProcessOrder(e); }});
        pptGroupNamePanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onGroupNameInput(e); }});
        receiptPanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onReceipt(e); }});
        verifyPanel.addPropertyChangeListener(new PropertyChangeListener() { public void propertyChange(PropertyChangeEvent e) { onVerifyInput(e); }});

        coverPanel.setOpaque(false);							//transparent cover panel
        getContentPane().add(cardPanel);
        // The cover is added first, so CardLayout shows this empty transparent card until
        // showPanel picks one; it never enters history.
        cardPanel.add(coverPanel, "cover");
        // These names must match the strings given to showPanel; CardLayout ignores an unknown
        // name, but history would still record it.
        cardPanel.add(newPurchasePanel, "newPurchasePanel");
        cardPanel.add(upgradeTypePanel, "upgradeTypePanel");
        cardPanel.add(upgradePanel, "upgradePanel");
        cardPanel.add(creditCardPanel, "creditCardPanel");
        cardPanel.add(shipAddressPanel, "shipAddressPanel");
        cardPanel.add(verifyPanel, "verifyPanel");
        cardPanel.add(processOrderPanel, "processOrderPanel");
        cardPanel.add(receiptPanel, "receiptPanel");
        cardPanel.add(reactivatePanel, "reactivatePanel");
        cardPanel.add(pptGroupNamePanel, "pptGroupNamePanel");

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) { onClosing(e); }
            public void windowOpened(WindowEvent e) { onOpened(e); }
        });
    }

    //-------------------------------------------------------------------------------
    //Transfer events from the task manager
    public void onTaskStarted(TransferEvent e) {}
    public void onJobStarted(TransferEvent e) {
        // Only this session's job triggers a refresh, but any completion clears the status line.
        if (e.isSessionId(hashId)) continueTimer.start();	//Refresh once this session's task is done
        broadcastMessage(null);					//Clear status line
    }
    public void onJobFinished(TransferEvent e) {broadcastStatus(e.getErrorMessage());}
    public void onEvent(TransferEvent e) {broadcastMessage("One moment." + "   " +  e.getMessage());}

    public void onJobAborted(TransferEvent e) {}
    public void onConnectionStatus(TransferEvent e) {}
    public void onInstallationStatus(TransferEvent e) {}
    public void onTaskFinished(TransferEvent e) {}
    public void onFileTransferProgress(TransferEvent e) {}
    public void onOperatorMessage(TransferEvent e) {}
    //-------------------------------------------------------------------------------

    //Special routine call to close the dialog from the outside
    private void closeDialog() {onClosing(null); setVisible(false);}

    //Clean up the client when this dialog box is finished
    final void onClosing(WindowEvent e) {
        // Reached from the window close and from closeDialog, which passes a null event.
        for (int i=0 ; i<panels.length ; i++) panels[i].onClose();
        client.removeListener(this);				//Drop this as an observer
        client.disconnect();			//Drop connection to server
        blinker.stop();
    }

    //Register with the client, start blinking and attempt to connect to server
    private void onOpened(WindowEvent e) {
        // Registered before the connect timer starts, so the connect job's messages and completion
        // reach this dialog.
        client.addListener(this);					//Listen for all communication to this dialog
        blinker.start();

        for (int i=0 ; i<panels.length ; i++) panels[i].onOpen();
        connectTimer.start();
    }

    //Display the specified dialog panel and keep track of order to support <Back>
    private void showPanel(String name) {
        // Records every show, including the one goBack makes.
        history.add(name);
        cardLayout.show(cardPanel, name);
    }

    //Return to the previous panel
    private void goBack() {
        // With fewer than two entries the first card is showing, so Back does nothing.
        if (history.size()<2) return;													//Not enough panels in history
        history.remove(history.size()-1);												//Drop current panel

        String nextPanel=(String)history.lastElement();		//Get the next panel in history
        // The target is removed too because showPanel adds it again, e.g. [a, b, c] becomes [a, b]
        // with b shown.
        history.remove(history.size()-1);

        showPanel(nextPanel);
    }

    //Set the current message for all registered panels
    private void broadcastMessage(String text) {
        // Null becomes "" so every panel clears its text.
        if (text==null) text="";
        for (int i=0 ; i<panels.length ; i++) panels[i].setMessage(text);
    }

    //Set the current status message for all registered panels
    private void broadcastStatus(String text) {
        if (text==null) text="";
        for (int i=0 ; i<panels.length ; i++) panels[i].setStatus(text);
    }


    //------------------------------------------------------------------------------
    //C O N N E C T I O N   S T A T E   H A N D L E R S
    //------------------------------------------------------------------------------

    private void refresh() {
        // The prefs go into the model before the panels refresh, so they read current values.
        state.setShippingRates(client.getSystemPrefs());
        for (int i=0 ; i<panels.length ; i++) panels[i].refresh();
        repaint();
    }

    //Start the initial task sequence for connecting to server, if not already done so
    private void pollConnection() {
        // Prefs already loaded means an earlier job finished, so only refresh; otherwise connect
        // and then load prefs, in that order, and the completion schedules the refresh.
        if (client.getSystemPrefs()!=null) {refresh(); return;}				//already retrieved system prefs

        try {
            TaskJob job = new TaskJob(hashId, client);
            job.addTask(Task.connect(client, "Connecting to a Norvale server...",false));
            job.addTask(Task.login(client));
            job.runJob();
        } catch(SessionException ex) {
            JOptionPane.showMessageDialog(owner, "Currently busy.... Try again in a few minutes.");
            closeDialog();
        }
    }

    //------------------------------------------------------------------------------
    //U S E R   E V E N T   H A N D L E R S
    //------------------------------------------------------------------------------
    //User selected an activation/plug-in type
    private void onNewPurchase(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("Purchase")) {
            // Practice group purchases ask for the group name first; that panel then continues to
            // payment.
            if (state.hasPracticeGroup()) showPanel("pptGroupNamePanel");
            else showPanel("creditCardPanel");
        }
    }

    //User selected an upgrade type
    private void onUpgradeType(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("UserChoice"))
            showPanel("upgradePanel");
    }

    //Add this activation type to the shopping cart
    private void onUpgradePurchase(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("Purchase")) {
            if (state.hasPracticeGroup()) showPanel("pptGroupNamePanel");
            else showPanel("creditCardPanel");
        }
    }

    //Credit card panel, move to shipping address or straight to the verify panel
    private void onCreditCardInput(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
            String request = (String) e.getNewValue();
            if (request.equalsIgnoreCase("btnBack")) goBack();
            if (request.equalsIgnoreCase("btnContinue"))
                if (state.hasPricedItems()) showPanel("shipAddressPanel");
                else showPanel("verifyPanel");
        }
    }

    //Shipping address input form, move to verify order
    private void onShipAddressInput(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
            String request = (String) e.getNewValue();
            if (request.equalsIgnoreCase("btnBack")) goBack();
            if (request.equalsIgnoreCase("btnContinue")) showPanel("verifyPanel");
        }
    }

    //Receive verification that order data form is filled out completely
    private void onVerifyInput(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
            String request = (String) e.getNewValue();
            if (request.equalsIgnoreCase("btnBack")) goBack();
            if (request.equalsIgnoreCase("btnContinue")) showPanel("processOrderPanel");
        }
    }


    //Verify user password data is all filled out
    private void onGroupNameInput(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("UserInput")) {
            String request = (String) e.getNewValue();
            if (request.equalsIgnoreCase("btnBack")) goBack();
            if (request.equalsIgnoreCase("btnContinue")) showPanel("creditCardPanel");
        }
    }

    //Order processing completed or failed
    private void onProcessOrder(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("Purchase")) {
            String result = (String) e.getNewValue();
            // A failed order returns to the previous card, normally verification.
            if (result.equalsIgnoreCase("failed")) goBack();
            if (result.equalsIgnoreCase("completed")) showPanel("receiptPanel");
        }
    }

    private void onReceipt(PropertyChangeEvent e) {

    }

    private void onReactivation(PropertyChangeEvent e) {
        if (e.getPropertyName().equalsIgnoreCase("Reactivation")) {
            String result = (String) e.getNewValue();
            // A completed reactivation closes the whole dialog, not just a step.
            if (result.equalsIgnoreCase("completed")) closeDialog();
        }
    }

    //------------------------------------------------------------------------------
    //G E T   M E T H O D S
    //------------------------------------------------------------------------------

    //Return the current runtime session state
    public ProgramStarter getLicense() {return session;}

    //Owner window frame so dialog boxes can be tied to main window for positioning
    Frame getFrame() {return owner;}

    //Return the data model with all user selections and shopping cart items
    OrderTableModel getState() {return state;}

    //Return the user credit card info from creditCardPanel
    CreditCardPanel getCreditCard() {return creditCardPanel.getCardForm();}

    //Return the user shipping address from shipAddressPanel
    ShippingAddressPanel getShipAddress() {return shipAddressPanel.getInputPanel();}

    //Return the invoice number from processOrderPanel
    String getOrderResult() {return processOrderPanel.getInvoiceNumber();}

    //Return account name for this practice product group
    String getGroupName() {return pptGroupNamePanel.getGroupName();}

    //Return password for this practice product group
    String getGroupKey() {return pptGroupNamePanel.getPassword();}

    //Return number of licenses for this practice product group
    int getGroupCount() {return pptGroupNamePanel.getSelectedGroupSize();}


    //------------------------------------------------------------------------------
    //P U B L I C   S T A T I C   M E T H O D S
    //------------------------------------------------------------------------------

    //True if this user has registered and is already a customer
    public boolean hasCustomer() {
        // Account prefs exist only once the user is a registered customer.
        if (client.getAccountPrefs() != null) return true;
        else return false;
    }

    //Open the dialog as a standalone window to run upgrade process
    public static void showUpgradeType(Frame owner, ProgramStarter session) {
        // beginModal and endModal bracket the dialog's life. The start card is chosen before
        // setVisible, which blocks, so history begins with it and Back never goes past it.
        session.getDialogs().onShow();
        CatalogDialog rs = new CatalogDialog(owner, session);
        rs.showPanel("upgradeTypePanel");
        rs.setVisible(true);
        // Waits in 100 ms steps until the dialog is hidden; interrupts are ignored.
        while(rs.isVisible()) {
            try {Thread.sleep(100);} catch(InterruptedException ex) {}
        }
        session.getDialogs().onHide();
    }

    //Open the dialog as a standalone window to run upgrade process
    public static void showUpgrade(Frame owner, ProgramStarter session) {
        session.getDialogs().onShow();
        CatalogDialog rs = new CatalogDialog(owner, session);
        rs.showPanel("upgradePanel");
        rs.setVisible(true);
        while(rs.isVisible()) {
            try {Thread.sleep(100);} catch(InterruptedException ex) {}
        }
        session.getDialogs().onHide();
    }

    //Open the dialog as a standalone window to re-activate an upgrade
    public static void showReactivate(Frame owner, ProgramStarter session) {
        session.getDialogs().onShow();
        CatalogDialog rs = new CatalogDialog(owner, session);
        rs.showPanel("reactivatePanel");
        rs.setVisible(true);
        while(rs.isVisible()) {
            try {Thread.sleep(100);} catch(InterruptedException ex) {}
        }
        session.getDialogs().onHide();
    }

    //Open the dialog as a standalone window to start a new purchase
    public static void showNewPurchase(Frame owner, ProgramStarter session) {
        session.getDialogs().onShow();
        CatalogDialog rs = new CatalogDialog(owner, session);
        rs.showPanel("newPurchasePanel");
        rs.setVisible(true);
        while(rs.isVisible()) {
            try {Thread.sleep(100);} catch(InterruptedException ex) {}
        }
        session.getDialogs().onHide();
    }



    //------------------------------------------------------------------------------
    //B L I N K E R   C L A S S
    //------------------------------------------------------------------------------
    private class Blinker implements ActionListener {
        private Timer timer = new Timer(500, this);
        private Color blinkColor = Color.black;

        public Blinker() {
            timer.setRepeats(true);				//keeps blinking until stopped
        }

        public void actionPerformed(ActionEvent e) {
            // Only these two constants are ever assigned, so comparing references is enough to
            // alternate.
            if (blinkColor==Color.black) blinkColor=Color.red;
            else blinkColor=Color.black;
            for (int i=0 ; i<panels.length ; i++) panels[i].setColor(blinkColor);
        }

        public void start() {timer.start();}
        public void stop() {timer.stop();}
    }
}

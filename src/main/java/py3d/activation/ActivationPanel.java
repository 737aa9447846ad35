/*
 * Runs the purchase step of a catalog dialog each time this panel is shown. It first
 * pre-authorizes the credit card through a PaymentClient, then charges it, then acts on the
 * selected product codes. Depending on the order, it either writes autofill INI files directly or
 * starts a TaskManager job under one of two session ids. The account job pauses so account
 * settings can be applied before saving. The activation job pauses so the next serial-number tag
 * file can be claimed on the server. Task events reach the AuthorizationObserver callbacks only
 * between onOpen and onClose, and most paths end by firing a delayed "Purchase" property change
 * with "completed" or "failed".
 */
package py3d.activation;

import app.ftp.Account;
import app.ftp.AuthorizationObserver;
import app.ftp.DirectoryCache;
import app.ftp.SessionException;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.ftp.TransferEvent;
import app.license.CodeGenerator;
import app.license.CreditCardPanel;
import app.license.IniFile;
import app.settings.AccountEntry;
import app.settings.AppSettings;
import app.settings.FtpSettings;
import app.settings.GroupPassword;
import app.swing.TypingLabel;
import com.gui.swing.layout.AlignedFlowLayout;
import payment.integrator.ErrorEvent;
import payment.integrator.PaymentClient;
import payment.integrator.PaymentException;
import payment.integrator.PaymentListener;
import payment.integrator.ServerAuthEvent;
import payment.integrator.StatusEvent;
import py3d.prefs.AppConstants;
import py3d.setup.LicenseManager;
import py3d.setup.ProgramStarter;
import py3d.setup.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ActivationPanel extends StepPanel implements AuthorizationObserver
{
  /**
   * Session ids that tag the two TaskJobs. Events are matched to a job by comparing against these,
   * so the account job uses hashCode() and the activation job hashCode()+1.
   */
  private int purchaseTaskId=hashCode();
  private int activateTaskId=hashCode()+1;

  /**
   * Ids returned by addTask for the pause task in each job. They are -1 until the job is built, so
   * before then onEvent's task-id checks match nothing.
   */
  private long accountTaskId=-1;
  private long serialTaskId=-1;

  /**
   * When true, no payment request is sent: the order notes are printed instead and submitPayment
   * reports success. prepareTransaction also prints the login.
   */
  private boolean debugMode=false;

  private CatalogDialog host;
  private OrderTableModel orderInfo;
  private ProgramStarter settings;
  private TaskManager session;
  private LicenseManager productSettings;
  private Settings userSettings;

  /**
   * Configured once in prepareTransaction and reused for both pre-authorization and the sale; its
   * reference doubles as the invoice number.
   */
  private PaymentClient transaction=new PaymentClient();

  /**
   * Uppercase hex serial number, set by requestNewSerial and read by finishAutoFill when it writes
   * the autofill file.
   */
  private String serialNumber=null;
  /**
   * Edition code picked from the order in processProducts; a non-null value selects the online
   * serial path.
   */
  private String productCode=null;

  private TypingLabel messageLabel=new TypingLabel();

  private JPanel buttonPanel=new JPanel();
  private JPanel progressPanel=new JPanel();

  private AlignedFlowLayout layout2=new AlignedFlowLayout();

  /**
   * Single-shot timer (repeats are turned off in the constructor) that runs finishAutoFill on the
   * event thread 500 ms after the activation job reports its start.
   */
  private Timer delayTimer=new Timer(500,new ActionListener ()
    {
      public void actionPerformed(ActionEvent ae)
      {
        finishAutoFill();
      }
    }
  );

  /**
   * Builds only the layout. host, session and the settings stay null, so the purchase flow needs
   * the CatalogDialog constructor.
   */
  public ActivationPanel() {
    try {
      buildLayout();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Order matters: orderInfo is read before the layout is built, and the session must come from
   * the license before prepareTransaction reads its parameter files. Any exception is only
   * printed, leaving a partly set-up panel.
   */
  public ActivationPanel(CatalogDialog dlg) {
    try {
      host=dlg;

      orderInfo=host.getState();

      buildLayout();

      settings=dlg.getLicense();
      userSettings=settings.getAuthorization();
      productSettings=settings.getActivation();
      session=settings.getEngine();

      delayTimer.setRepeats(false);

      // create/init the transaction
      prepareTransaction();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws java.lang.Exception {
    setLayout(layout2);

    // The whole purchase flow starts from componentShown, so it runs again every time this panel
    // becomes visible.
    addComponentListener(new ComponentAdapter()
      {
        public void componentShown(ComponentEvent event)
        {
          onComponentShown(event);
        }
      }
    );

    messageLabel.setFont(new Font("Dialog", 1, 14));
    messageLabel.setForeground(Color.black);
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    messageLabel.setText("Processing your order.");

    progressPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    progressPanel.setPreferredSize(new Dimension(400, 30));

    layout2.setAlignment(1);
    progressPanel.add(statusLabel);
    buttonPanel.add(progressPanel);

    add(messageLabel);
    add(buttonPanel);
  }

  public void onTaskStarted(TransferEvent event)
  {
  }

  /**
   * For the account job, the start event fires "completed" at once. For the activation job, it
   * arms delayTimer so the serial autofill file is written 500 ms later.
   */
  public void onJobStarted(TransferEvent event)
  {
    if(event.isSessionId(purchaseTaskId))
      new DelayedEvent("Purchase","","completed");

    if(event.isSessionId(activateTaskId))
      delayTimer.start();
  }

  /**
   * A finished event for either job shows its error message in the status line and in a dialog,
   * yet still fires "completed", so the dialog moves on after the local changes.
   */
  public void onJobFinished(TransferEvent event)
  {
    if(event.isSessionId(purchaseTaskId))
    {
      // display error for debugging
      setStatus(event.getErrorMessage());

      // notify user
      JOptionPane.showMessageDialog(host.getFrame(),"Your software has been updated on this computer, however, \n"+
        "there was a problem connecting online to update your account.  Please \n"+
        "contact Acme Studio at 800-555-0199 so we can update your account.","Online Activator",JOptionPane.ERROR_MESSAGE);
      new DelayedEvent("Purchase","","completed");
    }

    if(event.isSessionId(activateTaskId))
    {
      // display error for debugging
      setStatus(event.getErrorMessage());

      // notify user
      JOptionPane.showMessageDialog(host.getFrame(),"Your software was purchase has been confirmed, however, \n"+
        "there was a problem connecting to Acme Studio Headquarters for your serial number.  Please \n"+
        "contact Acme Studio at 800-555-0199 so we can update your account.","Online Activator",JOptionPane.ERROR_MESSAGE);
      new DelayedEvent("Purchase","","completed");
    }
  }

  /**
   * Every event's message is echoed to the status line. When a job reaches its own pause task, the
   * panel does its local work and then resumes the task queue so the remaining tasks run.
   */
  public void onEvent(TransferEvent event) {
    setStatus(new StringBuffer("One moment.   ")
      .append(event.getMessage()).toString());

    // Account pause task: apply the ordered items to the loaded account prefs, then let the save
    // task write them.
    if(event.isSessionId(purchaseTaskId) && event.isTaskId(accountTaskId))
    {
      applyAccountSettings();
      session.resumeTasks();
    }

    // we have acquired the token for the new serial number
    if(event.isSessionId(activateTaskId) && event.isTaskId(serialTaskId))
    {
      requestNewSerial();
      session.resumeTasks();
    }
  }

  public void onJobAborted(TransferEvent event) {
  }

  public void onTaskFinished(TransferEvent event) {
  }

  public void onConnectionStatus(TransferEvent event) {
  }

  public void onInstallationStatus(TransferEvent event) {
  }

  public void onFileTransferProgress(TransferEvent event) {
  }

  public void onOperatorMessage(TransferEvent event) {
  }

  /**
   * Gateway credentials and URL come from the session's parameter and settings files; each
   * credential is the FtpSettings value followed by the AppSettings value. Server-authentication
   * callbacks go to confirmSecurity, while error and status events are ignored.
   */
  private void prepareTransaction() throws Exception
  {
    FtpSettings x=session.getParamFile();
    AppSettings y=session.getSession();

    transaction.setResponseData(
      new StringBuffer(String.valueOf(x.getCcMerchantLogin()))
      .append(y.getCcMasterUser()).toString());

    transaction.setStatusMessage(
      new StringBuffer(String.valueOf(x.getCcMerchantPassword()))
      .append(y.getCcMasterPassword()).toString());

    if(debugMode)
    {
      System.out.println(new StringBuffer("Lgn:")
        .append(x.getCcMerchantLogin())
        .append(y.getCcMasterUser()).toString());
      // the password is never written out
      System.out.println(new StringBuffer("Pwd:")
        .append("********").toString());
    }

    transaction.setMode(1);
    transaction.setResponseField(x.getCcGatewayUrl());

    transaction.addEventListener(new PaymentListener()
    {
      public void onError(ErrorEvent event)
      {
      }

      public void onServerAuthentication(ServerAuthEvent event)
      {
        confirmSecurity(event);
      }

      public void onStatus(StatusEvent event)
      {
      }
    });
  }

  /**
   * confirmSecurity method.
   */
  private void confirmSecurity(ServerAuthEvent event)
  {
    // Asks only when the client has not already accepted the certificate. OK (whose value equals
    // YES_OPTION) sets accept to true; Cancel or closing the dialog leaves it false.
    if(!event.accept)    // message for untrusted server
      event.accept=(JOptionPane.showConfirmDialog(this,
        new StringBuffer(String.valueOf(event.status))
          .append("\n\n")
          .append(event.certIssuer)
          .append("\n")
          .append(event.certSubject)
          .append("\n\nDo you accept it?").toString(),
        "Security information",
        JOptionPane.OK_CANCEL_OPTION)==JOptionPane.YES_OPTION);
  }

  /**
   * makeTransactionId method.
   * @return String
   */
  private String makeTransactionId()
  {
    // The reference is the group code, a dash, and the current time in uppercase hex. Example:
    // group code "A12" at millis 0x18F3A2B4C00 gives "A12-18F3A2B4C00". String.valueOf turns a
    // null group code into "null".
    String info=Long.toHexString(System.currentTimeMillis()).toUpperCase();

    return (new StringBuffer(String.valueOf(orderInfo.getGroupCode()))
      .append("-").append(info).toString());
  }

  /**
   * requestNewSerial method.
   */
  private void requestNewSerial()
  {
    String sn=null;

    // examine the directory cache to see if there is a serial file
    // for this user to get a new serial number.
    DirectoryCache dir=session.getDirectoryCache();

    // Takes the first cached name starting with "3dsn." and ending with ".tag". If no such name
    // exists, all tasks are aborted and serialNumber stays unchanged.
    for(int i=0;i<dir.size() && sn==null;i++)
    {
      String file=dir.getEntry(i).getName();

      if(file.startsWith("3dsn.") && file.endsWith(".tag"))
        sn=file;
    }

    if(sn==null)
    {
      session.abortTasks();
      return;
    }

    // The five hex digits after the prefix are parsed and incremented. Example: "3dsn.0001a.tag"
    // gives "0001a" = 26, plus one = 27, which is "1b". A shorter name or non-hex digits would
    // throw.
    serialNumber=Long.toString(
      Long.parseLong(sn.substring(5,10),16)+1,16);
    // The token is built before uppercasing, so the server file name keeps lowercase hex
    // ("3dsn.1b.tag") while serialNumber becomes "1B".
    String token=new StringBuffer("3dsn.").append(serialNumber).append(".tag").toString();
    serialNumber=serialNumber.toUpperCase();

    // replace the serial token with the one for the next serial number.
    session.getTaskList().addTask(Task.rename(sn,token,true,
      "Requesting a new Serial Number......"));

    // report the acquired serial number
    session.getTaskList().addTask(Task.createMessage(
      new StringBuffer("Acquired Serial Number: ")
      .append(serialNumber).toString()));
  }

  /**
   * activateOnline method.
   */
  private void activateOnline()
  {
    // Job order: connect, log in, open the shared guest account, then pause. serialTaskId records
    // the pause so onEvent can claim the serial number there. A SessionException is only printed,
    // so no "Purchase" event follows.
    try
    {
      // shared guest account
      AccountEntry account=new AccountEntry("00000.pywareresources","guest");

      // create a request job...
      TaskJob job=new TaskJob(activateTaskId,session);

      // Task 1: Connect to the servers.
      job.addTask(Task.connect(session,
        "Connecting to a Northwind server...",false));

      // Task 2: Log in.
      job.addTask(Task.login(session));

      // Task 3: Go to account location.
      job.addTask(Task.openAccount(session,account,
        false,true,"Accessing Northwind Resources..."));

      // Task 4: Pause while the new serial number is requested.
      serialTaskId=job.addTask(Task.pause(
        "Requesting a new Serial Number..."));

      // start the job
      job.runJob();
    }
    catch(SessionException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Stores the cardholder name in the license and makes the serial number the order's group code.
   * It then writes the product code, serial and two derived keys to the serial autofill file
   * before firing "completed".
   */
  private void finishAutoFill()
  {
    productSettings.setLicenseString("Name",host.getCreditCard().getFullName());

    // refresh name/sn
    orderInfo.setGroupCode(serialNumber);

    IniFile fn=new IniFile(host.getLicense().getSettings().getLibFile("autoFill.SN.tag"));

    String plainText=new StringBuffer(String.valueOf(productCode))
      .append('-').append(serialNumber).append(AppConstants.getSerialNumberSeed())
      .toString();

    // Both keys derive from "productCode-serial" plus the application seed, and key 2 also hashes
    // key 1. Each key's first character is dropped when saved.
    String snKey1=CodeGenerator.nameKey(CodeGenerator.sumCharCodes(plainText),
      CodeGenerator.positionWeightedSum(plainText));

    String snKey2=CodeGenerator.nameKey(CodeGenerator.positionWeightedSum(plainText),
      CodeGenerator.positionWeightedSum(snKey1));

    fn.setValue("AUTOFILL","ProdCode",productCode);
    fn.setValue("AUTOFILL","SN",serialNumber);
    fn.setValue("AUTOFILL","SNKey1",snKey1.substring(1));
    fn.setValue("AUTOFILL","SNKey2",snKey2.substring(1));

    fn.save();
    new DelayedEvent("Purchase","","completed");
  }

  /**
   * preAuthorizeCard method.
   * @return boolean
   */
  private boolean preAuthorizeCard()
  {
    // Copies the card number and expiry into the client and connects. Any PaymentException is
    // shown to the user and yields false, which makes onComponentShown fire "failed".
    try
    {
      // get the card info from the dialog
      CreditCardPanel form=host.getCreditCard();

      transaction.setPassword(form.getExpirationMonth());
      transaction.setTerminal(form.getExpirationYear());
      transaction.setCurrency(form.getCardNumber());

      // fail if no connection
      transaction.connect();

      // success
      return true;
    }
    catch(PaymentException e)
    {
      JOptionPane.showMessageDialog(this,
        new StringBuffer("The pre-authorization check failed.  ")
          .append("\nReason: ")
          .append(e.getMessage()).append("\n\n")
          .append("Please check your card number and expiration date.").toString());
    }

    return false;
  }

  /**
   * buildOrderNotes method.
   * @return String
   */
  private String buildOrderNotes()
  {
    // The notes start with the order's group code, followed by each item from appendItemInfo
    // separated by newlines.
    StringBuffer notes=new StringBuffer();

    notes.append("Online 3D Catalog Purchase (SN:");
    notes.append(orderInfo.getGroupCode());
    notes.append(")");
    notes.append("\n");

    orderInfo.appendItemInfo(notes,"\n");

    return notes.toString();
  }

  /**
   * submitPayment method.
   * @return boolean
   */
  private boolean submitPayment()
  {
    // Fills the billing fields, the reference, and an amount formatted by whether the card is from
    // the United States, then processes the request. Returns false on a PaymentException.
    try
    {
      // get the card info from the dialog
      CreditCardPanel form=host.getCreditCard();

      transaction.setBillingAddress(form.getAddress());
      transaction.setCity(form.getCity());
      transaction.setCountry(form.getCountryCode());
      transaction.setCardholder(form.getFirstName());
      transaction.setCustomerName(form.getLastName());
      transaction.setPhone(form.getPhone());
      transaction.addParameter("State",form.getStateName());
      transaction.setPostalCode(form.getZip());

      transaction.setReference(makeTransactionId());
      transaction.addParameter("Amount",host.getState().formatTotal(form.isUnitedStates()));
      transaction.setDescription(buildOrderNotes());

      // configure the transaction for online/offline
      transaction.setFlags(0);

      // In debug mode the request is never sent; only the notes are printed.
      if(!debugMode)
        transaction.processRequest();
      else
        System.out.println(buildOrderNotes());

      String receipt="";

      receipt+="Approval Code: "+transaction.getCardToken()+"\r\n";
      receipt+="Response AVS: "+transaction.getAvsResult()+"\r\n";
      receipt+="Response Code: "+transaction.getResultCode()+"\r\n";
      receipt+="Response CVV2: "+transaction.getRetrievalRef()+"\r\n";
      receipt+="Invoice Number: "+transaction.getReference()+"\r\n";
      receipt+="Transaction ID: "+transaction.getRecordId()+"\r\n";
      receipt+="Response Text: "+transaction.getResponseText()+"\r\n\r\n";
      receipt+="Transaction "+(transaction.isConnected() ? "Approved." : "Declined.");
    }
    catch(PaymentException e)
    {
      JOptionPane.showMessageDialog(this,"ERROR: "+e.getMessage());

      return false;
    }

    // test mode
    if(debugMode)
      return true;

    // isConnected after processing is taken as approval; without it the user is told verification
    // failed and the step fails.
    if(!transaction.isConnected())
    {
      JOptionPane.showMessageDialog(this,
        "Your Credit Card verification was not successful.","Credit Card Validation",
        JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    // sale approved
    return true;
  }

  /**
   * applyAccountSettings method.
   */
  private void applyAccountSettings()
  {
    // Edits the account prefs loaded by the account job's loadSettings task; its later save task
    // writes them back. An upgrade sets the edition from the serial prefix, and plug-ins are
    // copied only when the professional flag is absent.
    Account settings=session.getAccountPrefs();

    if(orderInfo.hasUpgradeItem())
      settings.setEdition(productSettings.getSerialPrefix());

    // add the plug-ins unless the professional product is licensed
    if(orderInfo.hasPlugIns() && !productSettings.hasProductFlag(LicenseManager.PRODUCT_PROFESSIONAL)) {
      settings.setPlugIns(userSettings.getPluginCodes());
    }

    // raise the limits for the professional edition
    if(productSettings.getSerialPrefix().equalsIgnoreCase("3DJPRO"))
    {
      // Math.max keeps a higher existing limit: 55 online files stays 55, while 10 becomes 40.
      settings.setMaxOnlineFiles(Math.max(settings.getMaxOnlineFiles(),40));
      settings.setMaxEditors(Math.max(settings.getMaxEditors(),3));
    }

    // apply group size and password
    if(orderInfo.hasPracticeGroup())
    {
      // Group size, name and key come from the dialog, and the group password is encoded from the
      // same name and key.
      settings.setGroup(orderInfo.onClose(),
        host.getGroupName(),
        host.getGroupKey(),
        host.getGroupCount());

      settings.getGroupInfo().setPassword(GroupPassword.encode(host.getGroupName(),host.getGroupKey()));
    }
  }

  /**
   * updateAccount method.
   */
  private void updateAccount()
  {
    try
    {
      // Job order: connect, log in, open the user's home account, load its settings, pause for
      // applyAccountSettings, then save. A SessionException is only printed.
      AccountEntry account=new AccountEntry(userSettings.getHomeAccount(),"home");

      // create a request job...
      TaskJob job=new TaskJob(purchaseTaskId,session);

      // Task 1: Connect to the servers.
      job.addTask(Task.connect(session,
        "Connecting to a Northwind server...",false));

      // Task 2: Log in.
      job.addTask(Task.login(session));

      // Task 3: Go to account location.
      job.addTask(Task.openAccount(session,account,
        false,false,"Opening account: "+account.getName()));

      // Task 4: Get settings file from server.
      job.addTask(Task.loadSettings(session));

      // Task 5: Pause while the account settings are updated.
      accountTaskId=job.addTask(Task.pause(
        "Updating your account settings..."));

      // Task 6: Finish the session.
      job.addTask(Task.save(session));

      // start the job
      job.runJob();
    }
    catch(SessionException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   *finishActivationCode method.
   */
  private void finishActivationCode()
  {
    // Viewer path: writes the viewer item's activation code and the cardholder name to the
    // activation-code autofill file. processProducts calls this only when the viewer item is
    // non-null.
    LineItem viewer=orderInfo.getDirectorViewerItem();
    IniFile fn=new IniFile(host.getLicense().getSettings().getLibFile("autoFill.ActCode.tag"));

    fn.setValue("AUTOFILL","ActCode",viewer.getSerialSourceValue());
    fn.setValue("AUTOFILL","Name",host.getCreditCard().getFullName());

    fn.save();

    // skip activator now that we are finished.
    userSettings.setSetupBoolean("SkipActivator",false);

    // notify listeners after a short delay
    new DelayedEvent("Purchase","","completed");
  }

  /**
   *autoFillPlugins method.
   */
  private void autoFillPlugins(String list[])
  {
    // Path for an order tied to an existing license: the serial autofill comes from the listener's
    // edition and serial, with keys derived as in finishAutoFill.
    LicenseInfo target=orderInfo.getOrderListener();
    IniFile fn=new IniFile(host.getLicense().getSettings().getLibFile("autoFill.SN.tag"));
    String plainText=new StringBuffer(String.valueOf(target.edition))
      .append('-').append(target.serialNumber).toString();

    plainText=new StringBuffer(plainText)
      .append(AppConstants.getSerialNumberSeed()).toString();

    String snKey1=CodeGenerator.nameKey(CodeGenerator.sumCharCodes(plainText),
      CodeGenerator.positionWeightedSum(plainText));
    String snKey2=CodeGenerator.nameKey(CodeGenerator.positionWeightedSum(plainText),
      CodeGenerator.positionWeightedSum(snKey1));

    fn.setValue("AUTOFILL","ProdCode",target.edition);
    fn.setValue("AUTOFILL","SN",target.serialNumber);
    fn.setValue("AUTOFILL","SNKey1",snKey1.substring(1));
    fn.setValue("AUTOFILL","SNKey2",snKey2.substring(1));

    // refresh name/sn
    orderInfo.setGroupCode(target.serialNumber);

    // add auto fill
    fn.save();

    // Merges ordered codes starting with "PLG" with codes mapped from the license's extras;
    // duplicates are not removed. Example: codes ["3DJH","PLGF"] and extras ["Multi-Media"] give
    // ["PLGF","PLMD"]. The plug-ins file is written only when the list is non-empty.
    Vector items=new Vector();

    for(int i=0;i<list.length;i++)
    {
      if(list[i].startsWith("PLG"))
        items.add(list[i]);
    }

    for(int i=0;i<target.extras.length;i++)
    {
      if(target.extras[i].equalsIgnoreCase("Floor Covers"))
        items.add("PLGF");
      else if(target.extras[i].equalsIgnoreCase("Vortex Spiral Drawing Tool"))
        items.add("PLGL");
      else if(target.extras[i].equalsIgnoreCase("Traditional Tool Set"))
        items.add("PLGT");
      else if(target.extras[i].equalsIgnoreCase("Personalized Drill Books"))
        items.add("PLGD");
      else if(target.extras[i].equalsIgnoreCase("Multi-Media"))
        items.add("PLMD");
    }

    fn=new IniFile(host.getLicense().getSettings().getLibFile("autoFill.PLUGINS.tag"));

    if(items.size()>0)
    {
      list=new String[items.size()];

      items.copyInto(list);
      fn.setStringArray("AUTOFILL","PlugIns",list);
      fn.save();
    }

    // skip activator now that we are finished.
    userSettings.setSetupBoolean("SkipActivator",false);

    // notify listeners after a short delay
    new DelayedEvent("Purchase","","completed");
  }

  /**
   * processProducts method.
   */
  private void processProducts()
  {
    // Saves a non-empty e-mail and resets restrictions first. It then takes exactly one path: a
    // license listener leads to autoFillPlugins, a viewer item to finishActivationCode, and
    // otherwise the selected codes are scanned.
    boolean updateAccount=false;

    if(host.getCreditCard().getEmail().length()>0)
      userSettings.setSetupString("EMail",host.getCreditCard().getEmail());

    productSettings.resetRestrictions();
    String data[]=host.getState().getSelectedCodes();

    if(orderInfo.getOrderListener()!=null)
    {
      // auto fill the plug-ins
      autoFillPlugins(data);
      return;
    }

    if(orderInfo.getDirectorViewerItem()!=null)
    {
      finishActivationCode();
      return;
    }

    productCode=null;

    // process all charges in the order.
    for(int i=0;i<data.length;i++)
    {
      // A later edition code overrides an earlier one. Upgrade codes set the serial prefix and,
      // like the plug-in, group and MPAD codes, only flag an account update.
      String item=data[i];

      if(item.equalsIgnoreCase("3DJH"))
        productCode=item;
      if(item.equalsIgnoreCase("3DJIA"))
        productCode=item;
      if(item.equalsIgnoreCase("3DJPRO"))
        productCode=item;

      if(item.equalsIgnoreCase("3DJH:3DJIA"))
      {
        productSettings.setSerialPrefix("3DJIA");
        updateAccount=true;
      }
      if(item.equalsIgnoreCase("3DJH:3DJPRO"))
      {
        productSettings.setSerialPrefix("3DJPRO");
        updateAccount=true;
      }
      if(item.equalsIgnoreCase("3DJIA:3DJPRO"))
      {
        productSettings.setSerialPrefix("3DJPRO");
        updateAccount=true;
      }
      if(item.equalsIgnoreCase("PLGF"))
      {
        userSettings.enablePlugin("Floor Covers");
        updateAccount=true;
      }
      if(item.equalsIgnoreCase("PLGT"))
      {
        userSettings.enablePlugin("Traditional Tool Set");
        updateAccount=true;
      }
      if(item.equalsIgnoreCase("PLGL"))
      {
        userSettings.enablePlugin("Vortex Spiral Drawing Tool");
        updateAccount=true;
      }
      if(item.equalsIgnoreCase("PLGD"))
      {
        userSettings.enablePlugin("Personalized Drill Books");
        updateAccount=true;
      }
      if(item.equalsIgnoreCase("PPT:GRP")) {
        updateAccount=true;
      }
      if(item.equalsIgnoreCase("MPAD")) {
        updateAccount=true;
      }
    }

    // request serial number and download new license
    if(productCode!=null)
      activateOnline();
    else if(updateAccount)
      updateAccount();
  }

  /**
   * Fires the panel's property change from a 2 ms single-shot Swing timer, so listeners run on the
   * event thread after the current call returns.
   */
  private class DelayedEvent {
    String propertyName=null;
    String oldValue=null;
    String newValue=null;
    Timer timer;
    public DelayedEvent(String property,String oldValue,String newValue) {
      super();

      // dispatch event with delay
      timer=new Timer(2,new EventRelay(this));
      propertyName=property;
      this.oldValue=oldValue;
      this.newValue=newValue;
      timer.setRepeats(false);
      timer.start();
    }
  }

  private class EventRelay implements ActionListener {
    DelayedEvent pending;
    public EventRelay(DelayedEvent info) {
      super();

      pending=info;
    }

    public void actionPerformed(ActionEvent ae) {
      // Old value "" and new value "completed" or "failed" differ, so the change is delivered to
      // listeners.
      firePropertyChange(pending.propertyName,pending.oldValue,pending.newValue);
    }
  }

  /**
   * Card pre-authorization, then the sale, then product handling; it stops at the first failure
   * with "failed".
   */
  final void onComponentShown(ComponentEvent event)
  {
    // 1) handle the credit card
    if(!preAuthorizeCard())
      new DelayedEvent("Purchase","","failed");
    else if(!submitPayment())
      new DelayedEvent("Purchase","","failed");
    else
      // 2) handle the selected products
      processProducts();
  }

  String getInvoiceNumber()
  {
    // Returns the reference submitPayment set from makeTransactionId.
    return transaction.getReference();
  }

  public void onOpen()
  {
    super.onOpen();

    // Task events are received only from here until onClose removes the listener.
    session.addListener(this);
  }

  public void onClose()
  {
    session.removeListener(this);

    super.onClose();
  }
}

/*
 * Handles software updates. It decides whether an automatic check is due, looks for a matching
 * update entry, shows an update dialog, and, when the user asks to download or exit, opens an
 * update web page whose query carries license details. checkOnStartup goes through isUpdateDue and
 * canCheck, records the check time and then asks UpdateList for a match, while checkForUpdates
 * runs a search the user starts. The checking flag makes canCheck refuse while checkForUpdates is
 * running. After showing the serial number, showSerialNumber hands over to the installer's
 * createUpdateDialog, which asks the main frame to confirm exit.
 */
package py3d.setup;

import java.awt.Frame;

import javax.swing.JOptionPane;

import app.launcher.UriOpener;
import app.settings.AccountEntry;
import app.updater.Notice;
import app.updater.UpdateDialog;
import app.updater.UpdateEntry;
import app.updater.UpdateList;

/**
* UpdateChecker checks the update site
* and shows the Update dialog when necessary
*/
public class UpdateChecker
{
	private Frame frame;
	private ProgramStarter context;
	private LicenseManager edition;
	private UriOpener serialDialogHelper;
	private Settings preferences;
	private boolean checking = false;

	/**
	* Constructor for the UpdateChecker
	*/
	public UpdateChecker(Frame frame, ProgramStarter context)
	{
		this.frame = frame;
		this.context = context;
		preferences = context.getAuthorization();
		edition = context.getActivation();

		serialDialogHelper = new UriOpener(frame);
	}

	/*
	* Open the update page and show the Application
	* Serial number so the User could go do the update
	*/
	public boolean showSerialNumber()
	{
		// Any exception, whether from opening the URL, the message box or the exit confirmation,
		// makes the result false. Steps after the failing one are skipped.
		boolean success;

		try
		{
			serialDialogHelper.openString(buildUpdateUrl());

			JOptionPane.showMessageDialog(frame,
			"You may be asked to enter this serial number when updating.\n"
			+ "\nVersion 6 Serial Number: "
			+ edition.getFullSerial(false),
			"Fieldmark Software Updates",
			JOptionPane.INFORMATION_MESSAGE);

			success = true;
			context.getInstaller().createUpdateDialog();
		}

		catch (Exception ex)
		{
			success = false;
		}

		return success;
	}

	/** 
	* Build the Update Url which the User could use
	*/
	private String buildUpdateUrl()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(context.getWebLinks().getUpdateUrl());

		buffer.append("?serial_number=");
		// The URL uses getFullSerial(true), while the message above uses getFullSerial(false).
		buffer.append(edition.getFullSerial(true));

		buffer.append("&computer_id=");
		buffer.append(edition.getComputerId());

		buffer.append("&owner_name=");
		buffer.append(edition.getLicenseString("Name", ""));

		buffer.append("&program_name=");
		buffer.append(edition.getProductName());

		buffer.append("&version_full=");
		buffer.append("06.00.09");

		buffer.append("&version_major=");

		buffer.append(6);

		buffer.append("&prod_code=");
		buffer.append(edition.getSerialPrefix());

		// Only spaces are encoded, and every other character is copied unchanged; an owner name "A
		// B" becomes "A%20B".
		StringBuffer encoded = new StringBuffer();

		for (int i = 0; i < buffer.length(); i++)
		{
			char current = buffer.charAt(i);

			if (current == ' ')
			{
				encoded.append("%20");
			}

			else
			{
				encoded.append(current);
			}
		}

		return encoded.toString();
	}

	/** 
	* Create the Update Dialog
	*/
	private UpdateDialog createUpdateDialog()
	{
		AccountEntry account;
		account = new AccountEntry("00000.Fieldmark Resources", "");

		Notice notice = context.getAuthorization().buildUpdateInfo();

		UpdateDialog dialog;

		// A new dialog, account and notice are built on each call, so no dialog state carries over
		// between checks.
		dialog = new UpdateDialog(frame, context.getEngine(),
		account, context.getSettings().getUpdatesPath(), notice);

		dialog.setSiteButtonText(" Go To Fieldmark Update Page ");
		dialog.setActionLabel
		("<html><body><center>"
		+ "Update Found ! ! !<br> "
		+ "Go To Fieldmark Update Page "
		+ "</center></body></html>");

		return dialog;
	}

	/** 
	* Searches for updates and offers the update page
	*/
	public void checkForUpdates()
	{
		checking = true;
		UpdateDialog dialog = createUpdateDialog();

		dialog.showSearch();

		// Settings are written out when the search finds an update.
		if (dialog.isUpdateFound())
		{
			preferences.flushSettings();
		}

		// Both queries run because | does not short-circuit; either request leads to the update
		// page and the serial number.
		if (dialog.isDownloadRequested() | dialog.isExitRequested())
		{
			showSerialNumber();
		}

		checking = false;
	}

	private boolean canCheck()
	{
		// skip while a check is already running
		if (checking)
		{
			return false;
		}

		// Every condition must hold; for example, with auto update off or the engine busy, no
		// automatic check is made.
		return preferences.isAutoUpdateOn()
		&& edition.hasNoBlockDate() && !edition.isRestricted()
		&& edition.isInstalled() && !edition.isAuthorized()
		&& !context.getEngine().isBusy();
	}

	/** 
	* Shows the update dialog when a matching update is known
	*/
	public void checkOnStartup()
	{
		if (!isUpdateDue())
		{
			return;
		}

		// The check time is recorded before the lookup, so even when no update matches, the next
		// automatic check waits a full interval.
		preferences.touchLastCheck();
		preferences.flushSettings();

		Notice notice = preferences.buildUpdateInfo();

		UpdateList updateList;
		updateList = new UpdateList(context.getEngine().getSystemPrefs());

		UpdateEntry serialUpdateEntry;
		serialUpdateEntry = updateList.findMatch(notice);

		if (serialUpdateEntry == null)
		{
			return;
		}

		UpdateDialog dialog;
		dialog = createUpdateDialog();

		dialog.showUpdate(serialUpdateEntry);

		if (dialog.isDownloadRequested() | dialog.isExitRequested())
		{
			showSerialNumber();
		}
	}

	/** 
	* True when more days than the check interval
	* have passed since the last check
	*/
	public boolean isUpdateDue()
	{
		if (!canCheck())
		{
			return false;
		}

		long diff = System.currentTimeMillis() - preferences.getLastCheckTime();
		// Integer division drops partial days: 3 days and 5 hours gives diffDays 3. With an
		// interval of 3, 3 > 3 is false, so a check is due only after 4 full days.
		long diffDays = diff / (1000 * 60 * 60 * 24);

		if (diffDays > preferences.getAutoUpdateDays())
		{
			return true;
		}

		return false;
	}
}

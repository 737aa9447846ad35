/*
 * A Swing table model that shows one row per FileOperation of an account, with columns for file
 * name, online description, online version, local version and a pending action. After
 * construction, bind must run before the table is used, because it supplies the frame, the
 * TaskManager, the account, the role and the file limit. bind installs this model in the view and,
 * outside check mode, a shared combo editor on the action column. An edit of the action column
 * goes through setValueAt to doAction, which opens the matching confirmation dialog. If the user
 * accepts, doAction stores a TaskJob and a state on that row's FileOperation, and then re-enables
 * the save button. In check mode the action column becomes a checkbox that switches a row between
 * download and nothing.
 */
package app.filemanager;

import app.license.SaveButtonState;
import app.settings.Account;
import app.settings.FileEntry;
import app.settings.FtpSettings;
import app.ftp.TaskJob;
import app.ftp.TaskManager;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Defines the table behavior between the FTP account file list, and the local
 * file list.
 * 
 */

public class OnlineFileTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	// columns
	private int fileNameColumn = 0;
	private int descriptionColumn = 1;
	private int onlineVersionColumn = 2;
	private int localVersionColumn = 3;
	private int actionColumn = 4;
	/**
	 * Every column lookup compares against the index fields above, so columnCount must stay one
	 * more than the highest index (0 to 4 here).
	 */
	private int columnCount = 5;

	private Frame parentFrame;
	private TaskManager session;
	private FtpSettings transferOptions;
	/**
	 * A single combo serves every row; isCellEditable refills it through setActionItems for the
	 * row that is about to be edited.
	 */
	private JComboBox actionCombo = new JComboBox();
	private Account accountMode;
	private boolean showVersionHints = true;
	private boolean checkMode = false;
	private TaskList rows;
	private long accountId;
	/**
	 * Set when an accepted add dialog merges the selected guests into the site list. It is read
	 * with isChanged and reset with clearChanged.
	 */
	private boolean changed = false;
	
	private SaveButtonState actionButton;

	public OnlineFileTableModel(long accountId, TaskList list, SaveButtonState actionButton) {
		rows = list;
		this.actionButton = actionButton;
		this.accountId = accountId;
		Font f = actionCombo.getFont();
		// Keeps the combo's font family and style but drops the size to 9 points.
		actionCombo.setFont(new Font(f.getName(), f.getStyle(), 9));
	}

	public void bind(Frame parent, JTable view, TaskManager session,
			Account accountMode, String role) {
		bind(parent, view, session, accountMode, role, false);
	}

	public void bind(Frame parent, JTable view, TaskManager session,
			Account accountMode, String role, boolean checkMode) {
		this.parentFrame = parent;
		this.session = session;
		// The session must be non-null. transferOptions keeps the settings object, and
		// maxOnlineFiles is copied as a number now, so a later change to the limit is only picked
		// up by another bind.
		this.transferOptions = session.getParamFile();
		this.accountMode = accountMode;
		this.role = role;
		this.maxOnlineFiles = session.getAccountPrefs().getMaxOnlineFiles();
		// A guest account always switches to check mode, whatever the checkMode argument says.
		this.checkMode = accountMode.getMode() == Account.MODE_GUEST | checkMode;
		view.setModel(this);
		// The structure change makes the view rebuild its columns from getColumnCount and
		// getColumnClass for the new checkMode. This must happen before the editor and widths are
		// set, because those are applied to the rebuilt columns.
		fireTableStructureChanged();
		// In check mode no combo is installed; getColumnClass reports Boolean for this column, so
		// the table falls back to its checkbox editor.
		if (!this.checkMode)
			view.getColumnModel().getColumn(actionColumn).setCellEditor(new DefaultCellEditor(actionCombo));
		// set deluxe column widths!
		for (int i = 0; i < getColumnCount(); i++)
			view.getColumnModel().getColumn(i).setPreferredWidth(pixelWidth(i));
	}

	private int pixelWidth(int col) {
		if (col == descriptionColumn)
			return 280;
		else if (col == fileNameColumn)
			return 170;
		else if (col == onlineVersionColumn)
			return 60;
		else if (col == actionColumn)
			return 205;
		else if (col == localVersionColumn)
			return 60;
		else
			return 0;
	}

	/**
	 * Options by mode: every mode gets "nothing". A guest adds get if the file is online. Owner
	 * and admin add get and send if the file is online, or add if it is not. An admin also adds
	 * remove for an online file. For example, an admin on an online file sees nothing, get, send,
	 * remove.
	 */
	private void setActionItems(int row) {
		FileEntry fileEntry = rows.getTask(row).model;
		boolean isGuest = (accountMode.getMode() == Account.MODE_GUEST);
		boolean fileExists = !fileEntry.isNotOnline();
		actionCombo.removeAllItems();
		// add 'nothing' to any option
		actionCombo.addItem(FileOperation.MSG_NOTHING);
		if (isGuest) {
			if (fileExists) {// add get
				actionCombo.addItem(FileOperation.MSG_GET);
			}
		}
		// is this the owner or an admin?
		if ((accountMode.getMode() == Account.MODE_OWNER)
				| (accountMode.getMode() == Account.MODE_ADMIN)) {
			if (fileExists) { // add get and send
				actionCombo.addItem(FileOperation.MSG_GET);
				actionCombo.addItem(FileOperation.MSG_SEND);
			} else { // add upload option
				actionCombo.addItem(FileOperation.MSG_ADD);
			}
		}
		if (accountMode.getMode() == Account.MODE_ADMIN
				& fileExists) { // admin can delete files as well
			actionCombo.addItem(
					FileOperation.MSG_REMOVE);
		}
	}

	/**
	 * Counts the rows whose file is online (not isNotOnline).
	 */
	private int countLocalFiles() {
		int result = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (!(rows.getTask(i).model).isNotOnline())
				result++;
		}
		return result;
	}

	private int countAdds() {
		int result = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.getTask(i).isState(FileOperation.ADD))
				result++;
		}
		return result;
	}

	private int countRemoves() {
		int result = 0;
		for (int i = 0; i < rows.size(); i++) {
			if (rows.getTask(i).isState(
					FileOperation.REMOVE))
				result++;
		}
		return result;
	}

	public boolean hasWork() {
		for (int i = 0; i < rows.size(); i++) {
			if (!rows.getTask(i).isState(FileOperation.NOTHING))
				return true;
		}
		return false;
	}

	private void do_ADD(int row) throws Exception {
		FileEntry file = rows.getTask(row).model;
		// Projects the online file count after this add. For example, 8 online, 2 pending adds and
		// 1 pending remove give 8+2-1+1=10, which passes a limit of 10, while an eleventh file is
		// refused. Until bind runs the limit is 0, so every add is refused.
		int newFileCount = countLocalFiles() + countAdds() - countRemoves() + 1;
		// check -- are we going to exceed the file limit?
		if (newFileCount > maxOnlineFiles) {
			JOptionPane.showMessageDialog(parentFrame, "This will exceed "
					+ "the maximum number of files that can be "
					+ "online at the same time.");
			return;
		}
		SendFileDialog dlg = new SendFileDialog(parentFrame, session,
				accountMode, file.getLocalPath());
		// Checkout is turned off when downloads aren't lockable or the user is a guest; do_SEND
		// and do_GET apply the same test.
		if (!transferOptions.downloadsLockable
				| (accountMode.getMode() == Account.MODE_GUEST))
			dlg.disableCheckout();
		// On cancel, the row's state and transfer stay as they were.
		if (dlg.showDialog()) {
			file.setDescription(dlg.getDescription());
			if (dlg.getCheckoutChoice() == FileOperation.SELECTED)
				file.markUploading(accountMode, FileEntry.lockInfoFor(file.getSemaphoreName()));
			rows.getTask(row).transfer = TaskJob.uploadJobFor(session, accountId, 
					file, accountMode);
			rows.getTask(row).setState(FileOperation.ADD);
			// Only when guests were selected does the dialog's selection merge into the account's
			// site list and mark the model changed.
			if (dlg.isGuestsSelected()) {
				changed = true;
				session.getAccountPrefs().getSiteList().mergeFrom(dlg.getSelectedFile());
			}
		}
	}

	private void do_SEND(int row) throws Exception {
		FileEntry file = rows.getTask(row).model;
		UploadDialog dlg = new UploadDialog(parentFrame, file.getFileName(), role);
		// A newer online copy gets a replace warning; otherwise the note shows the last upload
		// date, and is omitted when that date string is empty.
		if (file.isOnlineNewer()) {
			dlg
					.setNotes("Are you sure you want to replace newer file in the online account with the older version on your computer?");
		} else {
			// tailor the remark to show the date that this file was last
			// uploaded
			String remark = file.getLastUploadedOn(0);
			if (remark.length() > 0) {
				remark = "This file was last uploaded on " + remark + ".";
				dlg.setNotes(remark);
			}
		}
		if (!transferOptions.downloadsLockable
				| (accountMode.getMode() == Account.MODE_GUEST))
			dlg.lockCheckout();
		else {
			// The user's own checkout keeps the keep-checkout box set. A lock or checkout held by
			// someone else shows its owner and location and disables that option.
			if (file.isCheckedOutBy(accountMode))
				dlg.setKeepCheckout(true);
			else if (file.isLocked()) {
				// disable the buttons and add a remark
				String s = "The online copy of this file is temporarily in use "
						+ "by "
						+ file.getLockOwner()
						+ " (location:"
						+ file.getLockLocation()
						+ "). "
						+ " Wait a few minutes and try again.";
				dlg.setNotes(s);
				dlg.disableKeepCheckout();
			} else if (!file.isCheckedIn()) {
				String s = "Unable to upload a copy of this file because it is "
						+ "currently checked out to"
						+ file.getLockOwner()
						+ " (location:" + file.getLockLocation() + ").";
				dlg.setNotes(s);
				dlg.disableKeepCheckout();
			}
		}
		if (dlg.showDialog()) {
			// SELECTED keeps the file marked as uploading under a lock, and UNSELECTED checks it
			// in; any other choice leaves the lock state untouched.
			if (dlg.getCheckoutChoice() == FileOperation.SELECTED)
				file.markUploading(accountMode, FileEntry.lockInfoFor(file.getSemaphoreName()));
			else if (dlg.getCheckoutChoice() == FileOperation.UNSELECTED)
				file.checkIn();
			rows.getTask(row).transfer = TaskJob.uploadJob(session,
					accountId,file, accountMode);
			rows.getTask(row).setState(FileOperation.SEND);
		}
	}

	private void do_GET(int row) throws Exception {
		FileEntry fileEntry = rows.getTask(row).model;
		GetFileDialog dlg = new GetFileDialog(parentFrame, fileEntry.getFileName(),
				role);
		// Set whenever a warning note must be seen, which forces the dialog to show even in check
		// mode.
		boolean dialogShowOverride = false;
		if (fileEntry.isSameVersion()) {
			dialogShowOverride = true;
			dlg
					.showNote("Warning:  You are about to overwrite the file ["
							+ fileEntry.getFileName()
							+ "] on your computer.  "
							+ "The file you are downloading is the same version as the file you already have.");
		}
		// are we allowed to checkout online documents?
		if (!transferOptions.downloadsLockable
				| (accountMode.getMode() == Account.MODE_GUEST))
			dlg.resetCheckout();
		else if (fileEntry.isCheckedOutBy(accountMode)) {
			dlg.showNote("Warning: You have already checked out this file.");
			dlg.setCheckoutEnabled(true);
			dialogShowOverride = true;
		} else if (!fileEntry.isCheckedIn()) {
			String s = "This file is currently checked out to "
					+ fileEntry.getLockOwner() + "(location:"
					+ fileEntry.getLockLocation()
					+ ") and must be checked in before you can check it out.";
			dlg.showNote(s);
			dlg.disableCheckout();
			dialogShowOverride = true;
		}
		// in check mode the dialog is skipped unless there is a note to show
		boolean succeeded = true;
		if (!checkMode || dialogShowOverride) {
			succeeded = dlg.showDialog();
		}
		// In check mode with no note, succeeded stays true and the dialog is never shown, so its
		// initial checkout choice decides below.
		if (succeeded) {
			// When checkout is chosen, the lockAndUpload job is built and appended to the download
			// job, so one transfer carries both.
			TaskJob checkout = (dlg.getCheckoutChoice() == FileOperation.SELECTED) ? TaskJob.lockAndUpload(
					session, accountId, fileEntry, accountMode, true, true) : null;
			rows.getTask(row).transfer = TaskJob.downloadJob(session,
					accountId, fileEntry, accountMode);
			if (checkout != null)
				rows.getTask(row).transfer.appendJob(checkout);
			rows.getTask(row).setState(FileOperation.GET);
			return;
		}
	}

	private void do_REMOVE(int row) throws Exception {
		FileEntry fileEntry = rows.getTask(row).model;
		RemoveFileDialog dlg = new RemoveFileDialog(parentFrame, fileEntry
				.getFileName(), role);
		if (dlg.showDialog()) {
			// Accepting the remove dialog stores an offline job and the REMOVE state; cancelling
			// changes nothing.
			rows.getTask(row).transfer = TaskJob.offlineJob(session,
					accountId, fileEntry, accountMode);
			rows.getTask(row).setState(FileOperation.REMOVE);
			return;
		}
	}

	/**
	 * Actions are matched by prefix in the order add, send, get, remove, so a label may carry text
	 * after its message. Anything else, including "nothing", resets the row to NOTHING with an
	 * empty TaskJob. Exceptions are printed, and the save button is re-enabled in every case.
	 */
	private void doAction(int row, String action) {
		try {
			if (action.startsWith(FileOperation.MSG_ADD)) {
				do_ADD(row);
			} else if (action.startsWith(FileOperation.MSG_SEND)) {
				do_SEND(row);
			} else if (action.startsWith(FileOperation.MSG_GET)) {
				do_GET(row);
			} else if (action.startsWith(FileOperation.MSG_REMOVE)) {
				do_REMOVE(row);
			} else {
				rows.getTask(row).setState(
						FileOperation.NOTHING);
				rows.getTask(row).transfer = new TaskJob(accountId, session);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		//restore save button!
		actionButton.setEnabled(true);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnCount;
	}

	public String getColumnName(int column) {
		if (column == this.descriptionColumn)
			return "Online Description";
		else if (column == this.fileNameColumn)
			return "File Name";
		else if (column == this.onlineVersionColumn)
			return "Online Ver";
		else if (column == this.actionColumn) {
			if (checkMode)
				return "CHECK BOX TO PICK THE FILE";
			else
				return "TO DO";
		} else if (column == this.localVersionColumn)
			return "Local Ver";
		else
			return "";
	}

	/**
	 * Reports Boolean only for the action column in check mode; every other column is String.
	 */
	public Class getColumnClass(int column) {
		if (!checkMode) {
			try {
				return Class.forName("java.lang.String");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		} else if (column == this.actionColumn) {
			try {
				return Class.forName("java.lang.Boolean");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		} else {
			try {
				return Class.forName("java.lang.String");
			} catch (ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}
	}

	public boolean isCellEditable(int r, int c) {
		// Has the side effect of refilling the shared combo for row r, which relies on the table
		// asking here before it starts the editor.
		if (c == this.actionColumn) {
			if (!checkMode)
				this.setActionItems(r);
			return true;
		} else
			return false;
	}

	/**
	 * Version hints appear only once the task is finished. For example, with online version 3, a
	 * local version of 5 shows "v.3 (older)", 2 shows "v.3 (newer)", and 0 shows "v.3". In check
	 * mode the action column is a Boolean that is true unless the message starts with the
	 * "nothing" message. Otherwise a row in the NOTHING state shows a prompt, and any other row
	 * shows its message.
	 */
	public Object getValueAt(int row, int column) {
		FileOperation task = rows.getTask(row);
		FileEntry f = task.model;
		if (column == this.descriptionColumn)
			return f.getOnlineDescription();
		else if (column == this.fileNameColumn) {
			return f.getFileName();
		} else if (column == this.onlineVersionColumn) {
			if (f.isNotOnline()) {
				return "";
			} else {
				String s = "v." + Long.toString(f.getOnlineVersion());
				if (task.finished) {
					if (f.getLocalVersion() > f.getOnlineVersion()) {
						if (showVersionHints)
							s += " (older)";
					} else if (f.getLocalVersion() < f.getOnlineVersion()) {
						if (f.getLocalVersion() > 0 && showVersionHints)
							s += " (newer)";
					} else {
						// the numbers must be the same and there's nothing to
						// warn about
						f.getLocalVersion();
						f.getOnlineVersion();
					}
				}
				return s;
			}
		} else if (column == this.localVersionColumn) {
			// local version
			if (f.isNotOnline()) {
				return "";
			} else if (task.finished) {
				long localVersion = f.getLocalVersion();
				// A local version of 0 is shown as "unknown".
				if (localVersion == 0)
					return "unknown";
				else {
					String s = "v." + Long.toString(localVersion);
					if (!showVersionHints)
						return s;
					if (f.getLocalVersion() < f.getOnlineVersion()) {
						s += " (local)";
					} else if (f.getLocalVersion() > f.getOnlineVersion()) {
						s += " (local)";
					} else if (f.getLocalVersion() == f.getOnlineVersion()) {
						s += " (local)";
					}
					return s;
				}
			}
			// Reached for an online file whose task hasn't finished.
			return "none";
		}
		// action column
		if (checkMode) {
			// determine if ANY action was sent
			if (rows.getTask(row).getMessage().startsWith(
					FileOperation.MSG_NOTHING))
				return new Boolean(false);
			else
				return new Boolean(true);
		}
		// if there is no action assigned, display a reminder
		else if (rows.getTask(row).isState(FileOperation.NOTHING))
			return "(click here to do something with this file)";
		else
			return rows.getTask(row).getMessage();
	}

	/**
	 * In check mode true maps to a get and false to nothing; otherwise the value is the chosen
	 * combo label. Edits to any other column are ignored.
	 */
	public void setValueAt(Object value, int row, int column) {
		if (column == this.actionColumn) {
			if (this.checkMode) {
				Boolean b = (Boolean) value;
				if (b.booleanValue()) {
					doAction(row, FileOperation.MSG_GET);
				} else {
					doAction(row, FileOperation.MSG_NOTHING);
				}
			} else
				doAction(row, (String) value);
		}
	}

	public void setShowVersionHints(boolean showVersionHints) {
		this.showVersionHints = showVersionHints;
	}
	
	/**
	 * Set and read only through setConfirmed and isConfirmed.
	 */
	private boolean confirmed = false;

	private String role;

	/**
	 * Stays zero until bind copies the account's limit, and do_ADD checks against it.
	 */
	private int maxOnlineFiles = 0; // default is zero

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean isChanged() {
		return changed;
	}
	
	public void clearChanged() {
		changed = false;
	}
	public boolean isConfirmed() {
		return confirmed;
	}
}

package app.ftp;

/**
 * Listens to a TaskManager. Every call comes on the event thread.
 */
public interface AuthorizationObserver
{
	/** A task begins; the message tells what it does. */
	public void onEvent(TransferEvent e);

	/** A task is done; a download's local file is there now. */
	public void onTaskStarted(TransferEvent e);

	/** Transfer progress of the running task, in percent. */
	public void onTaskFinished(TransferEvent e);

	/** The job ended with success. */
	public void onJobStarted(TransferEvent e);

	/** The job failed; the error message tells why. */
	public void onJobFinished(TransferEvent e);

	/** The job was stopped by abortTasks or disconnect. */
	public void onJobAborted(TransferEvent e);

	/** The connection state changed. */
	public void onConnectionStatus(TransferEvent e);

	/** A message from the account's administrator. */
	public void onInstallationStatus(TransferEvent e);

	/** This installation is authorized for the account. */
	public void onFileTransferProgress(TransferEvent e);

	/** This installation is refused; the error message tells why. */
	public void onOperatorMessage(TransferEvent e);
}

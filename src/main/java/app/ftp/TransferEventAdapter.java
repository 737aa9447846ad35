/*
 * Gives each observer callback an empty body, so a subclass can override only the events it needs;
 * none of these methods acts on the event.
 */
package app.ftp;

public class TransferEventAdapter
implements AuthorizationObserver
{
	public void onEvent(TransferEvent e) {}

	public void onTaskStarted(TransferEvent e) {}

	public void onTaskFinished(TransferEvent e) {}

	public void onJobStarted(TransferEvent e) {}

	public void onJobFinished(TransferEvent e) {}

	public void onJobAborted(TransferEvent e) {}

	public void onConnectionStatus(TransferEvent e) {}

	public void onInstallationStatus(TransferEvent e) {}

	public void onFileTransferProgress(TransferEvent e) {}

	public void onOperatorMessage(TransferEvent e) {}
}

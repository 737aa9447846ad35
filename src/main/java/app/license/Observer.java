package app.license;

/**
 * Hears an EmailSendTask, directly or through its Notifier.
 */
public interface Observer
{
	public void onProgress(Cell cell);

	public void onError(Cell cell);

	public void onStateChanged(Cell cell);
}

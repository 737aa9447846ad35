/*
 * Empty progress, done and failure callbacks for AttachmentSource; override as needed.
 */
package app.license;

public class EventAdapter2
{
public void onProgress(AttachmentSource src)
  {
  }

public void onDone(AttachmentSource src)
  {
  }

public void onFailure(AttachmentSource src)
  {
  }
}

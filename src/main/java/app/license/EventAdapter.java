package app.license;

import java.util.EventListener;

/**
 * Receives the notices of a CacheManager and its CacheWorkers. Every callback is empty, so
 * subclasses override only the notices they need.
 */
public class EventAdapter implements EventListener
{
public void onNoticeShown(OptionValue option)
  {
  }

public void onNoticeChanged(OptionValue option)
  {
  }

public void onNoticeRemoved(OptionValue option)
  {
  }
}

package py3d.cache;

/**
 * Base listener with a no-op changed, so subclasses override only the slot they need.
 */
public class CacheListener
{

	// Slot - Cache Changed!
	public void changed(CacheEvent event)
	{}
	
}

/*
 * No-op base listener; subclasses override modelChanged to receive PageModel changes.
 */
package py3d.model;

public class ModelListener {
	
	public void modelChanged(ModelEvent e) {}
}

/*
 * Change event whose source is the PageModel that fired it; isEmpty reports whether that model
 * holds no entries.
 */
package py3d.model;

import java.util.EventObject;

public class ModelEvent extends EventObject{

	
	public ModelEvent(Object source) {
		super (source);
		
	}
	
	public PageModel getModel() {
		return (PageModel)getSource();
	}
	
	public boolean isEmpty () {
		if (getModel().size()==0)
			return true;
		else
			return false;
	}
}

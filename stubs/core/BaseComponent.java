// Plain stand-in for the card-payment engine (outside code that no registry serves): the base of
// its component chain. The stand-in engine never charges a card: every sale is declined.
package core;

import java.util.Hashtable;

public class BaseComponent {
	public boolean initializing = false;
	Hashtable fields = new Hashtable();

	/** A named value of the last response; "" when there is none. */
	public String getFieldValue(String header) {
		Object v = fields.get(header);
		return (v == null) ? "" : (String)v;
	}
}

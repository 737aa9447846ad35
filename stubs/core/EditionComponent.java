// Plain stand-in for the card-payment engine (outside code that no registry serves).
package core;

public class EditionComponent extends BaseComponent {
	boolean desktopEdition = true;

	public void setDesktopEdition(boolean b) { desktopEdition = b; }
}

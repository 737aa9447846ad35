// Plain stand-in for the card-payment engine (outside code that no registry serves).
package core;

public abstract class RequestComponent extends RecordComponent {
	/** Sends the sale. */
	public abstract void processRequest();
}

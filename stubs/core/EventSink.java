// Plain stand-in for the card-payment engine's callback type (outside code that no registry serves).
package core;

/** Receives the engine's events. */
public interface EventSink {
	public void fireSSLStatus(String message);
}

// Plain stand-in for the card-payment engine's error (outside code that no registry serves).
package core;

/** An error of the payment engine; unchecked, with the engine's error code. */
public class CoreException extends RuntimeException {
	public int errorCode;

	public CoreException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}

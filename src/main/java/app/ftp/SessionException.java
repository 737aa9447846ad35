package app.ftp;

/**
 * Raised by the TaskManager and its tasks. The code tells the kind of failure.
 */
public class SessionException
extends Exception
{
	private final static long serialVersionUID = 1L;

	public static int ERROR_BUSY = 1;
	public static int FILE_ERROR = 2;
	public static int VERSION_ERROR = 3;
	public static int NOT_FOUND = 4;
	public static int CONNECTION_FAILED = 5;

	private int code;


	public SessionException(String msg, int code)
	{
		super(msg);
		this.code = code;
	}

	public int getCode() { return code; }

	public boolean hasErrorCode(int code)
	{ if (this.code == code) { return true; } return false; }

} // end SessionException

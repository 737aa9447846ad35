package app.license;

/**
 * What an EmailSendTask tells its observers: a state, an error with its mode and text, or only
 * that its progress moved.
 */
public class Cell
{
	// States of the task
	public static int STATE_PENDING = 0;
	public static int STATE_ACTIVE = 1;
	public static int STATE_WAITING = 2;
	public static int STATE_BLOCKED = 3;
	public static int STATE_DONE = 4;

	// Modes of an error
	public static int MODE_OFF = 0;
	public static int MODE_ON = 1;
	public static int MODE_AUTO = 2;

	private EmailSendTask source;
	private int number = -1;
	private String text = "";

	private Cell(EmailSendTask source) { this.source = source; }

	public static Cell ofEmpty(EmailSendTask source) { return new Cell(source); }

	public static Cell ofInt(EmailSendTask source, int number)
	{
		Cell cell = new Cell(source);
		cell.number = number;
		return cell;
	}

	public static Cell ofNumberAndText(EmailSendTask source, int number, String text)
	{
		Cell cell = ofInt(source, number);
		cell.text = text;
		return cell;
	}
}

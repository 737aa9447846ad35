package app.model.boards;

import java.util.Date;

/**
 * One score on a leader board: the online file "board.script.number.lbs", listed at the time
 * the score was sent. The performer's details are in the online file "script.number.pfm".
 */
public class PerformerEntry
{
	public static String SCORE_SUFFIX = ".lbs";
	public static String DETAILS_SUFFIX = ".pfm";

	private String id;
	private String boardId;
	private String scriptId;
	private int number;
	private long time;
	private String name = "";
	private String group = "";
	private String email = "";


	/** Reads a score file name; null when name is not one. */
	public static PerformerEntry fromFileName(String name, long time)
	{
		if (!name.toLowerCase().endsWith(SCORE_SUFFIX)) { return null; }
		String[] parts = name.substring(0, name.length() - SCORE_SUFFIX.length()).split("\\.");
		if (parts.length != 3) { return null; }
		PerformerEntry p = new PerformerEntry();
		p.id = name;
		p.boardId = parts[0];
		p.scriptId = parts[1];
		p.number = parseKey(parts[1] + "." + parts[2]);
		p.time = time;
		return p;
	}

	/** The number of a performer key "script.number" or details name "script.number.pfm". */
	public static int parseKey(String key)
	{
		String[] parts = key.split("\\.");
		if (parts.length < 2) { return -1; }
		try { return Integer.parseInt(parts[1]); }
		catch (NumberFormatException e) { return -1; }
	}

	public String getId() { return id; }
	public String getBoardId() { return boardId; }
	public String getScriptId() { return scriptId; }
	public int getNumber() { return number; }
	public long getTime() { return time; }
	public String getName() { return name; }
	public String getGroup() { return group; }
	public String getEmail() { return email; }

	/** The online file of the performer's details. */
	public String getDownloadId()
	{ return new StringBuffer(scriptId).append('.').append(number).append(DETAILS_SUFFIX).toString(); }

	public void setDetails(String name, String group, String email)
	{
		this.name = name;
		this.group = group;
		this.email = email;
	}

	public boolean isOlderThan(int days)
	{ return time < System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L; }

	public String toString()
	{ return new StringBuffer(name).append(" (").append(group).append(") ").append(new Date(time)).toString(); }

} // end PerformerEntry

package app.model.boards;

import app.ftp.DirectoryCache;
import app.ftp.FileEntry;
import app.ftp.Task;
import app.ftp.TaskJob;
import app.ftp.TaskManager;
import app.license.IniFile;
import app.settings.AccountEntry;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The leader boards of an online account, read from its listing: one PerformerEntry a score
 * file, grouped by board (a drill's lesson id). Board titles are the drill titles of the account's
 * master cast list, kept in the data folder under "+" and the account's parent folder.
 */
public class BoardCollection
{
	private String dataDir;
	private String workDir;
	private Hashtable boards = new Hashtable();
	private String parentDir = "";


	public BoardCollection(String dataDir, String workDir)
	{
		this.dataDir = dataDir;
		this.workDir = workDir;
	}

	/** Reads the boards from the listing; performers already known keep their details. */
	public void load(DirectoryCache cache)
	{
		Hashtable known = new Hashtable();
		PerformerEntry[] all = getAllPerformers();
		for (int i = 0; i < all.length; i++) { known.put(all[i].getId(), all[i]); }
		boards.clear();
		for (int i = 0; i < cache.size(); i++)
		{
			FileEntry e = cache.getEntry(i);
			PerformerEntry p = (PerformerEntry)known.get(e.getName());
			if (p == null) { p = PerformerEntry.fromFileName(e.getName(), e.getTimestamp()); }
			if (p == null) { continue; }
			parentDir = e.getSession().getParentDir();
			Vector v = (Vector)boards.get(p.getBoardId());
			if (v == null) { v = new Vector(); boards.put(p.getBoardId(), v); }
			v.add(p);
		}
	}

	public Enumeration keys() { return boards.keys(); }

	public Vector getPerformers(String boardId) { return (Vector)boards.get(boardId); }

	public boolean isEmpty() { return boards.isEmpty(); }

	public String getBoardTitle(String boardId)
	{
		String path = new StringBuffer(dataDir).append('+').append(parentDir).append(File.separator)
		 .append("masterCastList.ini").toString();
		return new IniFile(path).getString("Titles", boardId, null);
	}

	public PerformerEntry[] getAllPerformers()
	{
		Vector all = new Vector();
		for (Enumeration e = boards.elements(); e.hasMoreElements();) { all.addAll((Vector)e.nextElement()); }
		PerformerEntry[] result = new PerformerEntry[all.size()];
		all.copyInto(result);
		return result;
	}

	public PerformerEntry findPerformer(String scriptId, int number)
	{
		PerformerEntry[] all = getAllPerformers();
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].getScriptId().equalsIgnoreCase(scriptId) && (all[i].getNumber() == number))
			{ return all[i]; }
		}
		return null;
	}

	/** The title of the board that holds the score id. */
	public String getBoardNameFor(String id)
	{
		PerformerEntry[] all = getAllPerformers();
		for (int i = 0; i < all.length; i++)
		{ if (all[i].getId().equals(id)) { return getBoardTitle(all[i].getBoardId()); } }
		return null;
	}

	public String[] getPerformerIds(String boardId)
	{
		Vector v = getPerformers(boardId);
		if (v == null) { return new String[0]; }
		String[] result = new String[v.size()];
		for (int i = 0; i < result.length; i++) { result[i] = ((PerformerEntry)v.elementAt(i)).getId(); }
		return result;
	}

	/** The online files that make up all the boards: every score of every board. */
	public String[] getAllBoardIds()
	{
		PerformerEntry[] all = getAllPerformers();
		String[] result = new String[all.length];
		for (int i = 0; i < all.length; i++) { result[i] = all[i].getId(); }
		return result;
	}

	/** A job that deletes every score older than days; null when there is none. */
	public TaskJob createPurgeJob(TaskManager session, long id, AccountEntry acct, int days)
	{
		PerformerEntry[] all = getAllPerformers();
		TaskJob job = new TaskJob(id, session);
		job.addTask(Task.connect(session, "Connecting..."));
		job.addTask(Task.openAccount(session, acct, false, false,
		 "Opening account: " + acct.getName()));
		int count = 0;
		for (int i = 0; i < all.length; i++)
		{
			if (!all[i].isOlderThan(days)) { continue; }
			count++;
			job.addTask(Task.deleteRemote(all[i].getId(), false,
			 "Purging old leader board scores. " + count));
		}
		if (count == 0) { return null; }
		return job;
	}

} // end BoardCollection

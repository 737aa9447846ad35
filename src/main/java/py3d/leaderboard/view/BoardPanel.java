/*
 * Shows one leader board as a read-only table of performers with name, group, e-mail and score
 * date. The table model reads the given vector on each call and holds no copy, so rows follow that
 * vector's contents. Title and id are kept only to be returned to callers.
 */
package py3d.leaderboard.view;

import app.model.boards.PerformerEntry;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * One leader board: its performers' names, groups and the dates of their scores.
 */
public class BoardPanel
extends JPanel
{
	private final static long serialVersionUID = 1L;

	private static String[] COLUMNS = { "Performer", "Group", "E-Mail", "Date" };

	private String title;
	private String boardId;


	public BoardPanel(String title, String boardId, final Vector performers)
	{
		super(new BorderLayout());
		this.title = title;
		this.boardId = boardId;
		JTable table = new JTable(new AbstractTableModel()
		{
			private final static long serialVersionUID = 1L;
			public int getRowCount() { return performers.size(); }
			public int getColumnCount() { return COLUMNS.length; }
			public String getColumnName(int c) { return COLUMNS[c]; }
			public Object getValueAt(int r, int c)
			{
				PerformerEntry p = (PerformerEntry)performers.elementAt(r);
				// A performer with an empty name is shown as script id and number joined by a dot.
				// For example, script "12" and number 3 gives "12.3".
				if (c == 0) { return p.getName().length() > 0 ? p.getName() : p.getScriptId() + "." + p.getNumber(); }
				if (c == 1) { return p.getGroup(); }
				if (c == 2) { return p.getEmail(); }
				// The score time is treated as milliseconds since the epoch and shown with
				// Date.toString, in the JVM's default time zone.
				return new Date(p.getTime()).toString();
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public String getBoardId() { return boardId; }

	public String getTitle() { return title; }

} // end BoardPanel

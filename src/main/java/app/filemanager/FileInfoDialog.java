/*
 * Modal, read-only sheet for one online file. The constructor adds label and value pairs to a
 * two-column grid, one row per fact, adds a Close button that only hides the dialog, and packs it
 * to fit. The dialog is not shown here, so the caller must call setVisible.
 */
package app.filemanager;

import app.settings.FileEntry;
import app.settings.FtpSettings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the information of one online file.
 */
public class FileInfoDialog
extends JDialog
{
	private final static long serialVersionUID = 1L;

	public FileInfoDialog(Frame frame, FileEntry file, FtpSettings settings)
	{
		super(frame, "File Information", true);
		// Zero rows lets the grid grow by one row for every two cells added, with 8 pixels between
		// columns and 2 between rows.
		JPanel info = new JPanel(new GridLayout(0, 2, 8, 2));
		info.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		row(info, "File Name:", file.getFileName());
		row(info, "File Type:", settings.getFileTypeName(file.getFileName()));
		row(info, "Description:", file.getOnlineDescription());
		row(info, "Online Version:", file.isNotOnline() ? "not online" : "v." + file.getOnlineVersion());
		// A local version of 0 is shown as unknown rather than v.0.
		row(info, "Local Version:", file.getLocalVersion() == 0 ? "unknown" : "v." + file.getLocalVersion());
		row(info, "Owner:", file.getOwner());
		row(info, "Last Uploaded:", file.getLastUploadedOn(java.text.DateFormat.MEDIUM));
		// The checked-out line is filled only when the file is not checked in, and the in-use line
		// only when it is locked, as the lock owner followed by its location in parentheses.
		row(info, "Checked Out To:", file.isCheckedIn() ? "" : file.getLockOwner());
		row(info, "In Use By:", file.isLocked() ? file.getLockOwner() + " (" + file.getLockLocation() + ")" : "");
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener()
		{ public void actionPerformed(ActionEvent e) { setVisible(false); } });
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * The grid fills left to right, so each call adds one complete row, and the order of calls
	 * sets the order of rows.
	 */
	private static void row(JPanel p, String label, String value)
	{
		p.add(new JLabel(label));
		p.add(new JLabel(value));
	}

} // end FileInfoDialog

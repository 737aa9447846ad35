package app.license;

import java.io.File;
import java.util.Vector;

/**
 * An e-mail to send: addresses, subject, text and the paths of the files attached.
 */
public class Snapshot
{
	private String from;
	private String to;
	private String replyTo;
	private String subject;
	private String body;
	private Vector attachments;

	public Snapshot(String from, String to, String replyTo, String subject, String body, Vector attachments)
	{
		this.from = from;
		this.to = to;
		this.replyTo = replyTo;
		this.subject = subject;
		this.body = body;
		this.attachments = attachments;
	}

	public String getFrom() { return from; }

	public String getTo() { return to; }

	public String getReplyTo() { return replyTo; }

	public String getSubject() { return subject; }

	public String getBody() { return body; }

	public Vector getAttachments() { return attachments; }

	/** The bytes of the attached files. */
	public long getSize()
	{
		long size = 0;
		for (int i = 0; i < attachments.size(); i++) { size += new File((String)attachments.elementAt(i)).length(); }
		return size;
	}
}

// Working replacement for an outside SMTP component (no registry serves it): it builds an e-mail
// with its attachments and sends it through Jakarta Mail (jakarta.mail-api with the Angus
// implementation), telling its listeners when the transfer starts, how far it got and its end.
package ipworksssl;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.ByteArrayOutputStream;
import java.util.Properties;
import java.util.Vector;

public class Filemailers {
	private String mailServer = "";
	private int mailPort = 25;
	private String user = "";
	private String password = "";
	private String sendTo = "";
	private String from = "";
	private String replyTo = "";
	private String subject = "";
	private String messageText = "";
	private String messageId = "*";
	/** 0: the connection is made over SSL; any other mode sends in plain text. */
	private int sslStartMode = 3;
	private int timeoutSeconds = 60;
	private Vector attachments = new Vector();
	private Vector listeners = new Vector();
	private volatile Transport transport = null;

	/** The one mechanism: log on with the user and password when a user is set. */
	public void setAuthMechanism(int mechanism) throws IPWorksSSLException {}
	public void setMailServer(String s) throws IPWorksSSLException { mailServer = s; }
	public void setMailPort(int port) throws IPWorksSSLException { mailPort = port; }
	public int getMailPort() { return mailPort; }
	public void setUser(String s) throws IPWorksSSLException { user = (s == null) ? "" : s; }
	public void setPassword(String s) throws IPWorksSSLException { password = s; }
	/** "*" lets the mail library make the message id. */
	public void setMessageId(String s) throws IPWorksSSLException { messageId = s; }
	public void setSendTo(String s) throws IPWorksSSLException { sendTo = s; }
	public void setFrom(String s) throws IPWorksSSLException { from = s; }
	public void setReplyTo(String s) throws IPWorksSSLException { replyTo = (s == null) ? "" : s; }
	public void setSubject(String s) throws IPWorksSSLException { subject = s; }
	public void setMessageText(String s) throws IPWorksSSLException { messageText = s; }
	public void setSSLStartMode(int mode) throws IPWorksSSLException { sslStartMode = mode; }
	public void setTimeout(int seconds) throws IPWorksSSLException { timeoutSeconds = seconds; }
	public void addAttachment(String path) throws IPWorksSSLException { attachments.add(path); }

	/** Settings of the SSL layer; Java's own is used, so they change nothing. */
	public String config(String setting) throws IPWorksSSLException { return ""; }

	public void addFilemailersEventListener(FilemailersEventListener l) { listeners.add(l); }
	public void removeFilemailersEventListener(FilemailersEventListener l) { listeners.remove(l); }

	public void send() throws IPWorksSSLException {
		Properties p = new Properties();
		p.put("mail.smtp.host", mailServer);
		p.put("mail.smtp.port", String.valueOf(mailPort));
		p.put("mail.smtp.auth", String.valueOf(user.length() > 0));
		p.put("mail.smtp.ssl.enable", String.valueOf(sslStartMode == 0));
		p.put("mail.smtp.connectiontimeout", String.valueOf(timeoutSeconds * 1000));
		p.put("mail.smtp.timeout", String.valueOf(timeoutSeconds * 1000));
		try {
			Session session = Session.getInstance(p);
			MimeMessage m = new MimeMessage(session);
			m.setFrom(new InternetAddress(from));
			m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(sendTo));
			if (replyTo.length() > 0) m.setReplyTo(InternetAddress.parse(replyTo));
			m.setSubject(subject);
			if (attachments.isEmpty()) m.setText(messageText);
			else {
				MimeMultipart parts = new MimeMultipart();
				MimeBodyPart text = new MimeBodyPart();
				text.setText(messageText);
				parts.addBodyPart(text);
				for (int i = 0; i < attachments.size(); i++) {
					MimeBodyPart file = new MimeBodyPart();
					file.attachFile((String)attachments.elementAt(i));
					parts.addBodyPart(file);
				}
				m.setContent(parts);
			}
			m.saveChanges();
			if (!messageId.equals("*")) m.setHeader("Message-ID", messageId);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			m.writeTo(bytes);

			fire(0, new FilemailersStartTransferEvent(this));
			transport = session.getTransport("smtp");
			transport.connect(mailServer, mailPort, user.length() > 0 ? user : null, password);
			transport.sendMessage(m, m.getAllRecipients());
			FilemailersTransferEvent done = new FilemailersTransferEvent(this);
			done.bytesTransferred = bytes.size();
			fire(1, done);
			fire(2, new FilemailersEndTransferEvent(this));
		}
		catch (Exception e) {
			throw new IPWorksSSLException(e.getMessage(), e);
		}
		finally {
			disconnect();
		}
	}

	/** Stops a send in progress by closing its connection. */
	public void interrupt() throws IPWorksSSLException { disconnect(); }

	public void disconnect() {
		Transport t = transport;
		transport = null;
		if (t != null) {
			try { t.close(); } catch (Exception e) {}
		}
	}

	private void fire(int kind, java.util.EventObject e) {
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			FilemailersEventListener l = (FilemailersEventListener)ls[i];
			if (kind == 0) l.startTransfer((FilemailersStartTransferEvent)e);
			else if (kind == 1) l.transfer((FilemailersTransferEvent)e);
			else l.endTransfer((FilemailersEndTransferEvent)e);
		}
	}
}

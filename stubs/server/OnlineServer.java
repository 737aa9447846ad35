// Stand-in for the program's online server: a small launcher that runs Apache FtpServer on
// 127.0.0.1 over a local folder holding the account tree (accounts/<id>.<name>/ with its prefs
// file, online files and leader-board scores), the system prefs and the messages (hq/). It then
// writes the program's engine file (lib/ftp2.cmp, through the program's own StringCodec) so the
// program connects to it. It holds no licence data, so every licence job against it is refused.
package server;

import app.settings.FtpSettings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class OnlineServer
{
	public static String USER = "engine";

	private FtpServer server;
	private int port;
	private String password;

	/**
	 * Starts the server over root on 127.0.0.1 (port 0 takes a free one) and makes the root's
	 * folders and first files when they are missing.
	 */
	public OnlineServer(File root, int port)
	throws Exception
	{
		prepare(root);
		// A fixed password, so the shipped engine file (lib/ftp2.cmp, written by main) matches
		// every start of this local server.
		password = USER;

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(password);
		user.setHomeDirectory(root.getAbsolutePath());
		List<Authority> auth = new ArrayList<Authority>();
		auth.add(new WritePermission());
		user.setAuthorities(auth);
		users.save(user);

		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		server = factory.createServer();
		server.start();
		this.port = ((org.apache.ftpserver.impl.DefaultFtpServer)server).getListener("default").getPort();
	}

	public int getPort() { return port; }

	public void stop() { server.stop(); }

	private static void write(File f, String text)
	throws IOException
	{
		if (f.exists()) { return; }
		f.getParentFile().mkdirs();
		Writer w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private static void prepare(File root)
	throws IOException
	{
		// A price list, so the catalogue has something to offer (the card is always declined).
		write(new File(root, "hq/systemprefs.ini"), "[Options]\nValidationGrace=5\n\n[Catalog.06]\n"
		 + "3DJH=299.00\n3DJIA=399.00\n3DJPRO=499.00\n3DJV=75.00\n3DJH:3DJIA=100.00\n3DJH:3DJPRO=200.00\n"
		 + "3DJIA:3DJPRO=100.00\nPLGF=49.00\nPLGT=49.00\nPLGL=49.00\nPLGD=49.00\nPPT:GRP=99.00\n"
		 + "MPAD=19.00\nSHIP=10.00\n");
		write(new File(root, "hq/messages.txt"), "");
		write(new File(root, "accounts/00000.Demo/prefs.txt"),
		 "[Account]\nMaxEditors=5\nMaxOnlineFiles=20\nRetentionDays=0\n\n"
		 + "[User:Administrator]\nPassword=admin\nLevel=3\nType=0\nLogOnRequired=true\nRead=*\nWrite=*\n");
	}

	/**
	 * Writes the engine file that points the program at this server, through FtpSettings'
	 * own writer.
	 */
	public void writeEngineFile(String engineFile)
	throws IOException
	{
		File txt = File.createTempFile("engine", ".txt");
		Writer w = new FileWriter(txt);
		// the space keeps the text format from reading "/" plus its own "//" as a comment
		w.write("FTP Path Separator=/ \n"
		 + "Local FTP Dir=online|\n"
		 + "Remote Root Dir=|accounts|\n"
		 + "Headquarters Root Dir=|hq|\n"
		 + "Local Data Files Default=Drills\n"
		 + "Downloaded File Map=3dz:Drills,prod:Productions,upd:Updates\n"
		 + "Uploadable File Map=3dz:Drills,prod:Productions\n"
		 + "File Type Name Map=3dz:Drill,prod:Production\n"
		 + "FTP Virtual Host Name=\n"
		 + "Short File Type Desc=drill\n"
		 + "Guest Account Access=yes\n"
		 + "Use Virtual Host=no\n"
		 + "Show Offline Files=yes\n"
		 + "Downloads Lockable=yes\n"
		 + "Account Prefs File Name=prefs.txt\n"
		 + "System Prefs File Name=systemprefs.ini\n"
		 + "Messages File Name=messages.txt\n"
		 + "FTP Host Name=127.0.0.1:" + port + "\n"
		 + "FTP User Name=" + USER + "\n"
		 + "FTP Password=" + password + "\n"
		 + "Mail Password=\n"
		 + "CC Merchant LogIn=\n"
		 + "CC Merchant Password=\n"
		 + "CC Gateway URL=\n");
		w.close();
		new File(engineFile).getAbsoluteFile().getParentFile().mkdirs();
		FtpSettings.saveSettings(txt.getPath(), engineFile);
		txt.delete();
	}

	/** Arguments: [folder [port [engine file]]]; defaults online-server, 2121, lib/ftp2.cmp. */
	public static void main(String[] args)
	throws Exception
	{
		File root = new File(args.length > 0 ? args[0] : "online-server");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 2121;
		String engine = args.length > 2 ? args[2] : "lib/ftp2.cmp";
		OnlineServer s = new OnlineServer(root, port);
		s.writeEngineFile(engine);
		System.out.println("Online server on 127.0.0.1:" + s.getPort() + " over " + root.getAbsolutePath()
		 + "; engine file " + engine + " written.  Stop with Ctrl-C.");
	}
}

/* Stand-in for the host platform, which is not available here: the FTP and SFTP servers the connection types reach in runs
 * and tests (Apache FtpServer and Apache MINA SSHD, served libraries) on 127.0.0.1 over a folder, with one login and
 * password; and the listing of a folder through a connection's client. */
package standin;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.json.JsonObject;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class FileServers {

	/** An FTP server on 127.0.0.1, on a free port, over the folder, for the login and password of the data. */
	public static class Ftp implements AutoCloseable {

		private final FtpServer server;
		private final int port;

		public Ftp(JsonObject settings) {
			try {
				File folder = new File(settings.getString("folder"));
				folder.mkdirs();
				FtpServerFactory factory = new FtpServerFactory();
				ListenerFactory listener = new ListenerFactory();
				listener.setServerAddress("127.0.0.1");
				try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
					port = free.getLocalPort();
				}
				listener.setPort(port);
				factory.addListener("default", listener.createListener());
				BaseUser user = new BaseUser();
				user.setName(settings.getString("login"));
				user.setPassword(settings.getString("password"));
				user.setHomeDirectory(folder.getAbsolutePath());
				user.setAuthorities(Collections.singletonList(new WritePermission()));
				factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
				factory.getUserManager().save(user);
				server = factory.createServer();
				server.start();
			}
			catch (Exception e) {
				throw new IllegalStateException("Cannot start the FTP server: " + e.getMessage(), e);
			}
		}

		public int getPort() {
			return port;
		}

		@Override
		public void close() {
			server.stop();
		}
	}

	/** An SSH server with SFTP on 127.0.0.1, on a free port, over the folder, for the login and password of the data. */
	public static class Sftp implements AutoCloseable {

		private final SshServer server;

		public Sftp(JsonObject settings) {
			try {
				Path folder = Path.of(settings.getString("folder")).toAbsolutePath();
				folder.toFile().mkdirs();
				server = SshServer.setUpDefaultServer();
				server.setHost("127.0.0.1");
				server.setPort(0);
				server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
				String login = settings.getString("login");
				String password = settings.getString("password");
				server.setPasswordAuthenticator((user, given, session) -> login.equals(user) && password.equals(given));
				server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
				server.setFileSystemFactory(new VirtualFileSystemFactory(folder));
				server.start();
			}
			catch (Exception e) {
				throw new IllegalStateException("Cannot start the SFTP server: " + e.getMessage(), e);
			}
		}

		public int getPort() {
			return server.getPort();
		}

		@Override
		public void close() throws Exception {
			server.stop(true);
		}
	}

	/** The names in the folder, through the connection's FTP client or SFTP channel; the connection is closed after. */
	public static List<String> list(Object connection, String folder) throws Exception {
		List<String> names = new ArrayList<>();
		Object client = has(connection, "getFtpClient") ? Controllers.call(connection, "getFtpClient") : null;
		if (client instanceof FTPClient) {
			FTPClient ftp = (FTPClient) client;
			String[] found = ftp.listNames(folder);
			if (found != null) {
				Collections.addAll(names, found);
			}
			ftp.disconnect();
		}
		else {
			ChannelSftp channel = (ChannelSftp) Controllers.call(connection, "getChannel");
			for (Object entry : channel.ls(folder)) {
				String name = ((ChannelSftp.LsEntry) entry).getFilename();
				if (!name.equals(".") && !name.equals("..")) {
					names.add(name);
				}
			}
			channel.disconnect();
			((com.jcraft.jsch.Session) Controllers.call(connection, "getSession")).disconnect();
		}
		Collections.sort(names);
		return names;
	}

	private static boolean has(Object target, String method) {
		try {
			target.getClass().getMethod(method);
			return true;
		}
		catch (NoSuchMethodException e) {
			return false;
		}
	}
}

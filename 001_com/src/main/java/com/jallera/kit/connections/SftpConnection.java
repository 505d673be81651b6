package com.jallera.kit.connections;

import com.galtefen.vdoc.sdk.connectors.BaseConnection;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.Serializable;
import java.util.Properties;

/**
 * Gestion d'une connexion SFTP.
 * <p>
 */
public class SftpConnection extends BaseConnection<SftpConnection.InnerConnection> {

	/** LOGGER */
	private static final Logger LOG = Logger.getLogger(SftpConnection.class);

	/**
	 * Session ouverte par la connexion principale.
	 */
	private Session session = null;

	/**
	 * Canal ouvert par la session.
	 */
	private Channel channel = null;

	/**
	 * Forme interne de la connexion.
	 */
	public class InnerConnection implements Serializable {

		/**
		 * Client SFTP.
		 */
		private JSch sftpClient = new JSch();

		/**
		 * Session ouverte pour cette connexion.
		 */
		private transient Session session = null;

		/**
		 * Canal ouvert pour cette connexion.
		 */
		private transient Channel channel = null;

		/**
		 * Constructeur.
		 * 
		 * @param sftpClient Client SFTP.
		 */
		public InnerConnection(JSch sftpClient) {
			this.sftpClient = sftpClient;
		}

		/**
		 * Retourne le client SFTP.
		 * 
		 * @return Le client SFTP.
		 */
		public JSch getFtpsClient() {
			return sftpClient;
		}

		/**
		 * Retourne la session.
		 * 
		 * @return La session.
		 */
		public Session getSession() {
			return session;
		}

		/**
		 * Retourne la canal.
		 * 
		 * @return Le canal.
		 */
		public Channel getChannel() {
			return channel;
		}

	}

	/**
	 * Récupération de la connexion.
	 */
	@Override
	public InnerConnection getConnection() {
		// Variables.
		InnerConnection ftpConn = null;
		Session newSession = null;
		Channel newChannel = null;
		try {
			JSch client = new JSch();
			String ftpHostname = (String) getConnectionDefinition().getValue("fldFtpHost");
			String ftpLogin = (String) getConnectionDefinition().getValue("fldFtpLogin");
			String ftpPassword = (String) getConnectionDefinition().getValue("fldFtpPassword");
			Integer ftpPort = (Integer) getConnectionDefinition().getValue("fldFtpPort");
			newSession = client.getSession(ftpLogin, ftpHostname, ftpPort);
			newSession.setPassword(ftpPassword);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			newSession.setConfig(config);
			int timeOutMilliseconds = (60 * 5 * 1000);
			newSession.connect(timeOutMilliseconds);
			newChannel = newSession.openChannel("sftp");
			newChannel.connect();
			ftpConn = new InnerConnection(client);
			ftpConn.session = newSession;
			ftpConn.channel = newChannel;
			session = newSession;
			channel = newChannel;
		} catch (Exception e) {
			if (newChannel != null) {
				newChannel.disconnect();
			}
			if (newSession != null) {
				newSession.disconnect();
			}
			e.printStackTrace();
		}
		return ftpConn;
	}

	/**
	 * Validation de la connexion.
	 * 
	 * @return TRUE si la connexion est bonne...
	 */
	public boolean validate() throws Exception {
		// Variables.
		boolean status = false;
		InnerConnection conn = this.getConnection();
		if (conn != null && conn.getFtpsClient() != null) {
			status = true;
			if (conn.getChannel() != null) {
				conn.getChannel().disconnect();
			}
			if (conn.getSession() != null) {
				conn.getSession().disconnect();
			}
		}
		return status;
	}

	/**
	 * Dossier de base de ce connecteur.
	 * 
	 * @return Le dossier de base.
	 */
	public String getBaseFolder() {
		return (String) getConnectionDefinition().getValue("fldFtpBaseFolder");
	}

}

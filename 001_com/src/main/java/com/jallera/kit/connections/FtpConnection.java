package com.jallera.kit.connections;

import com.galtefen.vdoc.sdk.connectors.BaseConnection;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;

import java.io.Serializable;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Gestion d'une connexion FTP.
 * <p>
 */
public class FtpConnection extends BaseConnection<FtpConnection.InnerConnection> {

	/** LOGGER */
	private static final Logger LOG = Logger.getLogger(FtpConnection.class);

	/**
	 * Forme interne de la connexion.
	 */
	public class InnerConnection implements Serializable {

		/**
		 * Client FTP.
		 */
		private FTPClient ftpClient = null;

		/**
		 * Constructeur.
		 * 
		 * @param ftpClient Client FTP.
		 */
		public InnerConnection(FTPClient ftpClient) {
			this.ftpClient = ftpClient;
		}

		/**
		 * Retourne le client FTP.
		 * 
		 * @return Le client FTP.
		 */
		public FTPClient getFtpClient() {
			return ftpClient;
		}

	}

	/**
	 * Récupération de la connexion.
	 */
	@Override
	public InnerConnection getConnection() {
		// Variables.
		InnerConnection ftpConn = null;
		String ftpHostname = (String) getConnectionDefinition().getValue("fldFtpHost");
		String ftpLogin = (String) getConnectionDefinition().getValue("fldFtpLogin");
		String ftpPassword = (String) getConnectionDefinition().getValue("fldFtpPassword");
		Integer ftpPort = (Integer) getConnectionDefinition().getValue("fldFtpPort");
		try {
			FTPClient client = new FTPClient();
			client.connect(ftpHostname, ftpPort);
			if (StringUtils.isNotEmpty(ftpLogin) && StringUtils.isNotEmpty(ftpPassword)) {
				client.login(ftpLogin, ftpPassword);
			}
			ftpConn = new InnerConnection(client);
		} catch (Exception e) {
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
		InnerConnection conn = this.getConnection();
		if (conn != null && conn.getFtpClient() != null) {
			int reply = conn.getFtpClient().getReplyCode();
			if (conn.getFtpClient().isConnected() && FTPReply.isPositiveCompletion(reply)) {
				conn.getFtpClient().disconnect();
				return true;
			}
		}
		return false;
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

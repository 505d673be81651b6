package com.jallera.kit.connections;

import com.galtefen.vdoc.sdk.connectors.BaseConnectionEditor;
import com.galtefen.vdoc.sdk.utils.Logger;

/**
 * Éditeur de connexion SFTP.
 * <p>
 */
public class SftpConnectionEditor extends BaseConnectionEditor {

	/** LOGGER */
	@SuppressWarnings("unused")
	private static final Logger LOG = Logger.getLogger(SftpConnectionEditor.class);
}

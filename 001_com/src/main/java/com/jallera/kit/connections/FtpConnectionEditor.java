package com.jallera.kit.connections;

import com.galtefen.vdoc.sdk.connectors.BaseConnectionEditor;
import com.galtefen.vdoc.sdk.utils.Logger;

/**
 * &Commons.FtpConnectionEditor.
 * <p>
 */
public class FtpConnectionEditor extends BaseConnectionEditor {

	/** LOGGER */
	@SuppressWarnings("unused")
	private static final Logger LOG = Logger.getLogger(FtpConnectionEditor.class);

}

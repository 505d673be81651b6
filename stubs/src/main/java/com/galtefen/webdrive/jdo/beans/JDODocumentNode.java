/* Stand-in for the host platform, which is not available here: the library's stored node of a file (a document of a folder), whose JDO object id is the file's protocol URI. */
package com.galtefen.webdrive.jdo.beans;

import com.galtefen.vdoc.sdk.interfaces.IFile;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.StateInterrogation;

public class JDODocumentNode {

	static {
		// Lets JDOHelper answer for the nodes, as the library's JDO store does for its objects.
		JDOImplHelper.getInstance().addStateInterrogation(new StateInterrogation() {

			@Override
			public Object getObjectId(Object object) {
				return object instanceof JDODocumentNode ? ((JDODocumentNode) object).file.getProtocolURI() : null;
			}

			@Override
			public Boolean isPersistent(Object object) {
				return object instanceof JDODocumentNode ? Boolean.TRUE : null;
			}

			@Override
			public Boolean isTransactional(Object object) {
				return null;
			}

			@Override
			public Boolean isDirty(Object object) {
				return null;
			}

			@Override
			public Boolean isNew(Object object) {
				return null;
			}

			@Override
			public Boolean isDeleted(Object object) {
				return null;
			}

			@Override
			public Boolean isDetached(Object object) {
				return null;
			}

			@Override
			public PersistenceManager getPersistenceManager(Object object) {
				return null;
			}

			@Override
			public Object getVersion(Object object) {
				return null;
			}

			@Override
			public Object getTransactionalObjectId(Object object) {
				return null;
			}

			@Override
			public boolean makeDirty(Object object, String fieldName) {
				return false;
			}
		});
	}

	private final IFile file;

	public JDODocumentNode(IFile file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	/** The file's content. */
	public com.galtefen.webdrive.om.ContentNode getContentNode() {
		return new com.galtefen.webdrive.om.ContentNode((com.galtefen.vdoc.sdk.impl.PortalFile) file);
	}

	@Override
	public String toString() {
		return "documentNode " + file.getName();
	}
}

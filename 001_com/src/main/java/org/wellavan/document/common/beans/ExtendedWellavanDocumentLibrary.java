/*
 * Adds a connection name to a document library and gives it a protocol URI from ProtocolURIHelper.
 * Equality and hash code follow the label-free URI, so a library can compare equal to any
 * IProtocolSupport, items included.
 */
package org.wellavan.document.common.beans;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.wellavan.document.bean.WellavanDocumentLibrary;

public class ExtendedWellavanDocumentLibrary extends WellavanDocumentLibrary
        implements IProtocolSupport {

    private static final Logger LOG = Logger.getLogger(ExtendedWellavanDocumentLibrary.class);

    protected String connectionName;

    public ExtendedWellavanDocumentLibrary(final int idi, final String name, final String description, final String connectionName) {
        // The id, name and description go to the parent constructor; only connectionName is kept
        // in this class.
        super(idi, name, description);
        this.connectionName = connectionName;
    }

    public String getConnectionName() {
        return this.connectionName;
    }

    @Override
    public String getProtocolURI() {
        return ProtocolURIHelper.getResourceUri(this, false);
    }

    @Override
    public String getProtocolURI(final boolean useLabels) {
        return ProtocolURIHelper.getResourceUri(this, useLabels);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IProtocolSupport)) {
            return false;
        }
        else {
            return this.getProtocolURI().equals(((IProtocolSupport)obj).getProtocolURI());
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same URI that equals compares, so equal objects share a hash code.
        return this.getProtocolURI().hashCode();
    }


}

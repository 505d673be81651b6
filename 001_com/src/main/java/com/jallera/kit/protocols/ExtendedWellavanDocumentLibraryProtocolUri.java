/*
 * Maps Wellavan document libraries to and from protocol URI suffixes, with the connection
 * definition as parent. The short suffix is "connectionName/libraryId", and the long suffix is the
 * library name, resolved within a given connection definition. Lookups open an
 * ExtendedLibraryClient with a sysadmin context, query it, and in a finally block disconnect and
 * log out the client and release the module they took. The portal module is used where a
 * connection name must be resolved, the directory module where the connection definition is passed
 * in.
 */
package com.jallera.kit.protocols;

import com.galtefen.vdoc.core.protocols.AbstractProtocolUriExtension;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.modules.IDirectoryModule;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.wellavan.document.ExtendedLibraryClient;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;

import scala.actors.threadpool.Arrays;

/**
 *            This class is used to provide handling of protocol URIs for
 *            Wellavan document libraries.
 */
public class ExtendedWellavanDocumentLibraryProtocolUri extends
        AbstractProtocolUriExtension<ExtendedWellavanDocumentLibrary, IConnectionDefinition> {

    /**
     * Exactly two parts are required: "conn/12" resolves connection "conn" and library "12", while
     * "conn" or "conn/12/34" returns null. Trailing slashes are dropped by split, so "conn/12/"
     * still counts as two.
     */
    public ExtendedWellavanDocumentLibrary getObjectByShortSuffix(String shortValue) {
        if (StringUtils.isNotEmpty(shortValue)) {
            IPortalModule protal = null;
            java.util.List<String> sPath = Arrays.asList(shortValue.split("/"));
            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                if (sPath.size() == 2) {
                    protal = Modules.getPortalModule();
                    IConnectionDefinition connectionDefinition = protal.getConnectionDefinition(protal.getSysadminContext(), sPath.get(0));
                    if (connectionDefinition != null) {
                        wellavanDocumentModule = new ExtendedLibraryClient(protal.getSysadminContext(), connectionDefinition);
                        // The library is returned as found by id, which may be null; no further
                        // check is made.
                        return wellavanDocumentModule.getWellavanDocumentLibraryById(sPath.get(1));
                    }
                }
            } catch (PortalModuleException pme) {
                throw new SDKException(pme);
            } finally {
                if (wellavanDocumentModule != null) {
                    wellavanDocumentModule.disconnect();
                    wellavanDocumentModule.logout();
                }

                Modules.releaseModule(protal);
            }
        }
        return null;
    }

    /**
     * Builds the value that getObjectByShortSuffix parses back.
     */
    public String getObjectShortSuffix(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary) {

    	return extendedWellavanDocumentLibrary.getConnectionName() + "/"
                + extendedWellavanDocumentLibrary.getIdAsString();
    }

    /**
     * Since the connection definition is given, only the directory module is taken, for its
     * sysadmin context, and the library is found by name on that connection.
     */
    public ExtendedWellavanDocumentLibrary getObjectByLongSuffix(IConnectionDefinition connectionDefinition, String longValue) {
        if (connectionDefinition != null && StringUtils.isNotEmpty(longValue)) {
            IDirectoryModule directory = null;
            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                directory = Modules.getDirectoryModule();
                wellavanDocumentModule = new ExtendedLibraryClient(directory.getSysadminContext(), connectionDefinition);
                return wellavanDocumentModule.getWellavanDocumentLibraryByName(longValue);
            } finally {
                if (wellavanDocumentModule != null) {
                    wellavanDocumentModule.disconnect();
                    wellavanDocumentModule.logout();
                }
                Modules.releaseModule(directory);
            }
        }
        return null;
    }

    public String getObjectLongSuffix(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary) {
        if (extendedWellavanDocumentLibrary != null) {
            // The long suffix is the name that getObjectByLongSuffix looks up.
            return extendedWellavanDocumentLibrary.getName();
        }
        return null;
    }

    /**
     * The same name is used for every language; a null library gives null.
     */
    public String getObjectDisplayLabel(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary, String language) {
        if (extendedWellavanDocumentLibrary != null) {
            return extendedWellavanDocumentLibrary.getName();
        }
        return null;
    }

    /**
     * The connection name check comes before the module is taken, so an empty or null name returns
     * null without a lookup; PortalModuleException is wrapped in SDKException.
     */
    public IConnectionDefinition getParentObject(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary) {
        IPortalModule protal = null;
        try {
            if (!StringUtils.isNotEmpty(extendedWellavanDocumentLibrary.getConnectionName())) {
                return null;
            }
            protal = Modules.getPortalModule();
            return protal.getConnectionDefinition(protal.getSysadminContext(), extendedWellavanDocumentLibrary.getConnectionName());
        } catch (PortalModuleException pme) {
            throw new SDKException(pme);
        } finally {
            Modules.releaseModule(protal);
        }
    }
}

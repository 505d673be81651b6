/*
 * Maps libraries of an external document service to and from protocol URI suffixes, with the
 * connection definition that holds them as parent. The short suffix is "connection/libraryId"; the
 * long suffix is the library name, looked up inside a given connection definition. Each library
 * lookup opens an ExtendedLibraryClient in sysadmin context. In a finally block it disconnects and
 * logs out that client and releases the module it obtained. A lookup that finds nothing returns
 * null.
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

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;

/**
 * A Moov'In Document Library protocol uri
 */
public class ExtendedWellavanDocumentLibraryProtocolUri extends AbstractProtocolUriExtension<ExtendedWellavanDocumentLibrary, IConnectionDefinition> {

    @Override
    public ExtendedWellavanDocumentLibrary getObjectByShortSuffix(String id) {
        if (StringUtils.isNotEmpty(id)) {
            IPortalModule portalModule = null;
            // "conn/12" gives connection "conn" and library id "12"; any other segment count
            // returns null.
            List<String> sPath = Arrays.asList(id.split("/"));

            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                if (sPath.size() == 2) {
                    portalModule = Modules.getPortalModule();
                    IConnectionDefinition connectionDefinition = portalModule.getConnectionDefinition(portalModule.getSysadminContext(), sPath.get(0));
                    if (connectionDefinition != null) {
                        wellavanDocumentModule = new ExtendedLibraryClient(portalModule.getSysadminContext(), connectionDefinition);
                        // An unknown connection name skips the client and returns null.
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
                Modules.releaseModule(portalModule);
            }
        }
        return null;
    }

    @Override
    public String getObjectShortSuffix(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary) {
        // Inverse of getObjectByShortSuffix: library 12 on connection "conn" gives "conn/12".
        return extendedWellavanDocumentLibrary.getConnectionName() + "/" + extendedWellavanDocumentLibrary.getIdAsString();
    }

    @Override
    public ExtendedWellavanDocumentLibrary getObjectByLongSuffix(IConnectionDefinition connectionDefinition, String name) {
        if (connectionDefinition != null && StringUtils.isNotEmpty(name)) {
            IDirectoryModule directoryModule = null;
            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                // The parent connection definition is passed in, so only the directory module is
                // needed, for its sysadmin context. Exceptions propagate as thrown, after the
                // cleanup below.
                directoryModule = Modules.getDirectoryModule();
                wellavanDocumentModule = new ExtendedLibraryClient(directoryModule.getSysadminContext(), connectionDefinition);
                // The name is passed whole and matched by the client.
                return wellavanDocumentModule.getWellavanDocumentLibraryByName(name);
            } finally {
                if (wellavanDocumentModule != null) {
                    wellavanDocumentModule.disconnect();
                    wellavanDocumentModule.logout();
                }
                Modules.releaseModule(directoryModule);
            }
        }
        return null;
    }

    @Override
    public String getObjectLongSuffix(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary) {
        if (extendedWellavanDocumentLibrary != null) {
            // The name serves as both long suffix and display label, and getObjectByLongSuffix
            // looks it up by that same name within the connection.
            return extendedWellavanDocumentLibrary.getName();
        }
        return null;
    }

    @Override
    public String getObjectDisplayLabel(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary, String language) {
        if (extendedWellavanDocumentLibrary != null) {
            return extendedWellavanDocumentLibrary.getName();
        }
        return null;
    }

    @Override
    public IConnectionDefinition getParentObject(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary) {
        IPortalModule portalModule = null;
        try {
            // A library without a connection name has no parent and returns null without acquiring
            // a module.
            if (StringUtils.isNotEmpty(extendedWellavanDocumentLibrary.getConnectionName())) {
                portalModule = Modules.getPortalModule();
                return portalModule.getConnectionDefinition(portalModule.getSysadminContext(), extendedWellavanDocumentLibrary.getConnectionName());
            }
            return null;
        } catch (PortalModuleException pme) {
            throw new SDKException(pme);
        } finally {
            // Runs on every path, including the early null return, where portalModule is still
            // null.
            Modules.releaseModule(portalModule);
        }
    }
}

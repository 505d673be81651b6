/*
 * Maps document items of an external document library to and from protocol URI suffixes, with the
 * library as each item's parent object. The short suffix is "connection/libraryId/itemId". The
 * long suffix is a name split on "@@" and looked up inside a given parent library. Each lookup
 * fetches the named connection definition through the portal module in sysadmin context and opens
 * an ExtendedLibraryClient on it. In a finally block it disconnects and logs out the client and
 * releases the module, so no client outlives one call. Lookups that find nothing return null.
 */
package com.jallera.kit.protocols;

import com.galtefen.vdoc.core.protocols.AbstractProtocolUriExtension;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.wellavan.document.ExtendedLibraryClient;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;

/**
 * A Moov'In Document Item protocol uri
 */
public class ExtendedWellavanDocumentItemProtocolUri extends AbstractProtocolUriExtension<ExtendedWellavanDocumentItem, ExtendedWellavanDocumentLibrary> {

    @Override
    public ExtendedWellavanDocumentItem getObjectByShortSuffix(String id) {
        if (StringUtils.isNotEmpty(id)) {
            IPortalModule portalModule = null;
            // Split on "/": "conn/12/34" gives connection "conn", library "12" and item "34".
            // String.split drops trailing empty segments, so "conn/12/34/" also gives three parts.
            List<String> sPath = Arrays.asList(id.split("/"));

            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                // Any other segment count, such as "conn/12", falls through to null without
                // acquiring the portal module.
                if (sPath.size() == 3) {
                    portalModule = Modules.getPortalModule();
                    IConnectionDefinition connectionDefinition = portalModule.getConnectionDefinition(portalModule.getSysadminContext(), sPath.get(0));
                    if (connectionDefinition != null) {
                        wellavanDocumentModule = new ExtendedLibraryClient(portalModule.getSysadminContext(), connectionDefinition);
                        ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary = wellavanDocumentModule.getWellavanDocumentLibraryById(sPath.get(1));
                        // The library is checked first, so an unknown library id returns null
                        // before any item is requested from it.
                        if (extendedWellavanDocumentLibrary != null) {
                            return wellavanDocumentModule.getWellavanDocumentItemById(sPath.get(1), sPath.get(2));
                        }
                    }
                }
            } catch (PortalModuleException pme) {
                // Portal lookup failures are wrapped in SDKException; other exceptions propagate
                // unchanged, after the finally block has run.
                throw new SDKException(pme);
            } finally {
                // The client is set only once a connection definition was found, so this guard
                // skips its cleanup when the lookup stopped earlier; disconnect runs before
                // logout.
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
    public String getObjectShortSuffix(ExtendedWellavanDocumentItem extendedWellavanDocumentItem) {
        if (extendedWellavanDocumentItem != null) {
            // Inverse of getObjectByShortSuffix: item 34 of library 12 on connection "conn" gives
            // "conn/12/34".
            return extendedWellavanDocumentItem.getConnectionName() + "/" + extendedWellavanDocumentItem.getLibraryId() + "/" + extendedWellavanDocumentItem.getId();
        }
        return null;
    }

    @Override
    public ExtendedWellavanDocumentItem getObjectByLongSuffix(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary, String name) {
        if (extendedWellavanDocumentLibrary != null && StringUtils.isNotEmpty(name)) {
            IPortalModule portalModule = null;

            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                portalModule = Modules.getPortalModule();
                // The connection comes from the parent library, so that library must carry its
                // connection name.
                IConnectionDefinition connectionDefinition = portalModule.getConnectionDefinition(portalModule.getSysadminContext(), extendedWellavanDocumentLibrary.getConnectionName());

                if (connectionDefinition != null) {
                    wellavanDocumentModule = new ExtendedLibraryClient(portalModule.getSysadminContext(), connectionDefinition);
                    // "a@@b" becomes the list ["a", "b"] and is passed with the library id to the
                    // name lookup; a name without "@@" gives a one-element list.
                    List<String> names = Arrays.asList(name.split("@@"));
                    return wellavanDocumentModule.getWellavanDocumentItemByName(extendedWellavanDocumentLibrary.getIdAsString(), names);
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
    public String getObjectLongSuffix(ExtendedWellavanDocumentItem extendedWellavanDocumentItem) {
        if (extendedWellavanDocumentItem != null) {
            return extendedWellavanDocumentItem.getSystemPath();
        }
        return null;
    }

    @Override
    public String getObjectDisplayLabel(ExtendedWellavanDocumentItem extendedWellavanDocumentItem, String language) {
        // The label is the item name, whatever language is requested.
        return extendedWellavanDocumentItem.getName();
    }

    @Override
    public ExtendedWellavanDocumentLibrary getParentObject(ExtendedWellavanDocumentItem extendedWellavanDocumentItem) {
        // An item without a connection name gets no parent, since the connection is needed to
        // reach its library.
        if (extendedWellavanDocumentItem != null && StringUtils.isNotEmpty(extendedWellavanDocumentItem.getConnectionName())) {
            IPortalModule portalModule = null;

            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                portalModule = Modules.getPortalModule();

                IConnectionDefinition connectionDefinition = portalModule.getConnectionDefinition(portalModule.getSysadminContext(), extendedWellavanDocumentItem.getConnectionName());

                if (connectionDefinition != null) {
                    wellavanDocumentModule = new ExtendedLibraryClient(portalModule.getSysadminContext(), connectionDefinition);
                    // The parent is fetched by the item's library id on the item's own connection.
                    return wellavanDocumentModule.getWellavanDocumentLibraryById(extendedWellavanDocumentItem.getLibraryId());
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
}

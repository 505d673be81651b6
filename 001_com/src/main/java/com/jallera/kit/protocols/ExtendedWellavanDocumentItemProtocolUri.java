/*
 * Maps Wellavan document items to and from protocol URI suffixes. The short suffix is
 * "connectionName/libraryId/itemId", and the long suffix is the item's system path, read back
 * within a parent library by splitting on "@@". The parent of an item is its library. Each lookup
 * takes the portal module, resolves the connection definition by name with the sysadmin context
 * and opens an ExtendedLibraryClient on it. A finally block then disconnects and logs out the
 * client before the module is released. PortalModuleException is rethrown wrapped in SDKException,
 * and missing input or an unresolved step gives null.
 */
package com.jallera.kit.protocols;

import com.galtefen.vdoc.core.protocols.AbstractProtocolUriExtension;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.exceptions.PortalModuleException;
import com.galtefen.vdoc.sdk.exceptions.SDKException;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.modules.IPortalModule;
import com.wellavan.document.ExtendedLibraryClient;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentItem;
import org.wellavan.document.common.beans.ExtendedWellavanDocumentLibrary;

import scala.actors.threadpool.Arrays;

/**
 *            This class is used to provide handling of protocol URIs for
 *            Wellavan document items.
 */
public class ExtendedWellavanDocumentItemProtocolUri extends
        AbstractProtocolUriExtension<ExtendedWellavanDocumentItem, ExtendedWellavanDocumentLibrary> {

    /**
     * Example: "conn/12/34" splits into three parts, giving connection "conn", library "12" and
     * item "34". "conn/12", or an id or name containing a slash, gives a part count other than
     * three and returns null. split drops trailing empty parts, so "conn/12/" counts as two.
     */
    public ExtendedWellavanDocumentItem getObjectByShortSuffix(String shortValue) {
        if (StringUtils.isNotEmpty(shortValue)) {
            IPortalModule protal = null;
            java.util.List<String> sPath = Arrays.asList(shortValue.split("/"));
            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                if (sPath.size() == 3) {
                    protal = Modules.getPortalModule();
                    IConnectionDefinition connectionDefinition = protal.getConnectionDefinition(protal.getSysadminContext(), sPath.get(0));
                    if (connectionDefinition != null) {
                        wellavanDocumentModule = new ExtendedLibraryClient(protal.getSysadminContext(), connectionDefinition);
                        // The library is fetched first, and the item is looked up only when the
                        // library exists.
                        ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary = wellavanDocumentModule.getWellavanDocumentLibraryById(sPath.get(1));
                        if (extendedWellavanDocumentLibrary != null) {
                            return wellavanDocumentModule.getWellavanDocumentItemById(sPath.get(1), sPath.get(2));
                        }
                    }
                }
            } catch (PortalModuleException pme) {
                throw new SDKException(pme);
            } finally {
                // Disconnect and logout run only when a client was created; releaseModule is
                // called on every path, including the null returns.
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
     * Builds the value that getObjectByShortSuffix parses back; a null item gives null.
     */
    public String getObjectShortSuffix(ExtendedWellavanDocumentItem extendedWellavanDocumentItem) {
        if (extendedWellavanDocumentItem != null) {
            return extendedWellavanDocumentItem.getConnectionName() + "/" + extendedWellavanDocumentItem.getLibraryId() + "/"
                    + extendedWellavanDocumentItem.getId();
        }
        return null;
    }

    public ExtendedWellavanDocumentItem getObjectByLongSuffix(ExtendedWellavanDocumentLibrary extendedWellavanDocumentLibrary,
            String longValue) {

        if (extendedWellavanDocumentLibrary != null && StringUtils.isNotEmpty(longValue)) {
            IPortalModule protal = null;
            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                protal = Modules.getPortalModule();
                IConnectionDefinition connectionDefinition = protal.getConnectionDefinition(protal.getSysadminContext(), extendedWellavanDocumentLibrary.getConnectionName());
                if (connectionDefinition != null) {
                    wellavanDocumentModule = new ExtendedLibraryClient(protal.getSysadminContext(), connectionDefinition);
                    java.util.List<String> names = Arrays.asList(longValue.split("@@"));
                    return wellavanDocumentModule.getWellavanDocumentItemByName(extendedWellavanDocumentLibrary.getIdAsString(), names);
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

    public String getObjectLongSuffix(ExtendedWellavanDocumentItem extendedWellavanDocumentItem) {
        if (extendedWellavanDocumentItem != null) {
            // getObjectByLongSuffix reads such a value back by splitting it on "@@".
            return extendedWellavanDocumentItem.getSystemPath();
        }
        return null;
    }

    public String getObjectDisplayLabel(ExtendedWellavanDocumentItem extendedWellavanDocumentItem, String language) {
        // The item name is used for every language.
        return extendedWellavanDocumentItem.getName();
    }

    /**
     * Resolves the item's library through its connection name and library id. Returns null when
     * the connection name is empty or no connection definition matches.
     */
    public ExtendedWellavanDocumentLibrary getParentObject(ExtendedWellavanDocumentItem extendedWellavanDocumentItem) {
        if (extendedWellavanDocumentItem != null && StringUtils.isNotEmpty(extendedWellavanDocumentItem.getConnectionName())) {
            IPortalModule protal = null;
            ExtendedLibraryClient wellavanDocumentModule = null;
            try {
                protal = Modules.getPortalModule();
                IConnectionDefinition connectionDefinition = protal.getConnectionDefinition(protal.getSysadminContext(), extendedWellavanDocumentItem.getConnectionName());
                if (connectionDefinition != null) {
                    wellavanDocumentModule = new ExtendedLibraryClient(protal.getSysadminContext(), connectionDefinition);
                    return wellavanDocumentModule.getWellavanDocumentLibraryById(extendedWellavanDocumentItem.getLibraryId());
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

}

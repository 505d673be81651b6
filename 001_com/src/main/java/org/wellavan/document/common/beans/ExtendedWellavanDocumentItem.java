/*
 * Extends a document-storage item with a connection name, a library id, and the names and ids of
 * its ancestor folders. Paths are built by joining the ancestor names and the item's own name with
 * "/" or with SEPARATOR_UNIQUE_PATH, and the direct parent id is the last entry of parentIdis.
 * Equality and hash code rest on the protocol URI that ProtocolURIHelper builds for the item.
 */
package org.wellavan.document.common.beans;

import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.galtefen.vdp.utils.CollectionUtils;
import com.wellavan.document.bean.storage.WellavanDocumentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ExtendedWellavanDocumentItem extends WellavanDocumentItem
        implements IProtocolSupport {

    private static final Logger LOG = Logger.getLogger(ExtendedWellavanDocumentItem.class);

    public static final String SEPARATOR_UNIQUE_PATH = "@@";

    protected String connectionName;

    protected String libraryId;

    /**
     * Ancestor names run from the top down with the nearest parent last, since the item's own name
     * is appended after them.
     */
    protected List<String> parentPath;

    protected List<String> parentIdis;

    public ExtendedWellavanDocumentItem() {
        super();
        // Both constructors give the inherited data field an empty HashMap.
        this.data = new HashMap<>();
    }

    public ExtendedWellavanDocumentItem(final String connectionName, final String libraryId, final List<String> parentIdis, final List<String> parentPath) {
        super();
        this.data = new HashMap<>();
        this.connectionName = connectionName;
        this.libraryId = libraryId;
        this.parentIdis = parentIdis;
        this.parentPath = parentPath;
    }

    public String getLibraryId() {
        return this.libraryId;
    }

    public String getConnectionName() {
        return this.connectionName;
    }

    public List<String> getCurrentSystemPath() {
        // Builds a new list, so changes to the result leave parentPath untouched.
        final List<String> currentSystemPath = new ArrayList<String>();
        if (CollectionUtils.isNotEmpty(this.parentPath)) {
            currentSystemPath.addAll(this.parentPath);
        }
        currentSystemPath.add(name);
        return currentSystemPath;
    }

    public String getPath() {
        return getPath("/");
    }

    public String getSystemPath() {
        return getPath(SEPARATOR_UNIQUE_PATH);
    }

    protected String getPath(final String separator) {
        if (CollectionUtils.isNotEmpty(this.parentPath)) {
            String sParentPath = "";
            for (final String sPath : this.parentPath) {
                // Leading empty entries are dropped because an empty accumulator is replaced
                // rather than joined, so ["", "B"] gives "B/c".
                if (StringUtils.isNotEmpty(sParentPath)) {
                    sParentPath = sParentPath + separator + sPath;
                } else {
                    sParentPath = sPath;
                }
            }
            return sParentPath + separator + this.name;
        } else {
            return this.name;
        }
    }

    public String getParentIdi() {

        if (CollectionUtils.isNotEmpty(this.parentIdis)) {
            return this.parentIdis.get(this.parentIdis.size() - 1);
        }

        // An item with no parent ids yields an empty string.
        return "";
    }

    public List<String> getParentIdis() {
        return this.parentIdis;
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
            // Any IProtocolSupport with the same label-free URI counts as equal, including a
            // library object.
            return this.getProtocolURI().equals(((IProtocolSupport)obj).getProtocolURI());
        }
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 when the URI is null.
        return Objects.hashCode(this.getProtocolURI());
    }

}

/*
 * Represents a directory user as an external id, a status string and a nested Profile, all kept in
 * the inherited PropertyStorage under typed keys. isEnable derives an enabled flag from the stored
 * status.
 */
package org.lorlafen.common.beans.entities.directory;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.utils.StringUtils;
import com.jallera.kit.commons.properties.Property;

import org.lorlafen.common.beans.entities.base.BaseEntity;

public class User extends BaseEntity {

    /**
     * The external id is stored under the name "id", not "externalId".
     */
    public static final String PROPERTY_EXTERNAL_ID = "id";

    public static final String PROPERTY_STATUS = "status";

    public static final String PROPERTY_PROFILE = "profile";

    public static final Property<String> EXTERNAL_ID = new Property<String>(String.class, PROPERTY_EXTERNAL_ID);

    public static final Property<String> STATUS = new Property<String>(String.class, PROPERTY_STATUS);

    /**
     * This key is typed to Profile, so the whole Profile object is stored as a single value beside
     * the strings.
     */
    public static final Property<Profile> PROFILE = new Property<Profile>(Profile.class, PROPERTY_PROFILE);

    private static final Logger LOG = Logger.getLogger(User.class);

    public User() {}

    public String getExternalId() {
        return storage.get(EXTERNAL_ID);
    }

    public void setExternalId(final String externalId) {
        this.storage.set(EXTERNAL_ID, externalId);
    }

    public String getStatus() {
        return storage.get(STATUS);
    }

    public void setStatus(final String status) {
        this.storage.set(STATUS, status);
    }

    public boolean isEnable() {
        // Compares against the exact text "ACTIVE": a status of "ACTIVE" gives true, and any other
        // stored status gives false.
        return StringUtils.equals("ACTIVE", this.storage.get(STATUS));
    }

    public Profile getProfile() {
        return storage.get(PROFILE);
    }

    public void setProfile(final Profile profile) {
        this.storage.set(PROFILE, profile);
    }
}

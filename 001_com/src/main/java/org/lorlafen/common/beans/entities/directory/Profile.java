/*
 * Holds a directory user's profile fields (login, email, names, phones, address, zip and country
 * codes, organization) in the inherited PropertyStorage. Each field has a string name constant, a
 * typed Property key built from that name, and a getter and setter that read and write the storage
 * through that key. Adding a field means adding all four pieces so that the name, key and
 * accessors stay aligned.
 */
package org.lorlafen.common.beans.entities.directory;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.commons.properties.Property;

import org.lorlafen.common.beans.entities.base.BaseEntity;

public class Profile extends BaseEntity {

    /**
     * Plain field names; each one is passed to the matching Property key below, so renaming a
     * constant also renames that key.
     */
    public static final String PROPERTY_LOGIN = "login";

    public static final String PROPERTY_EMAIL = "email";

    public static final String PROPERTY_FIRST_NAME = "firstName";

    public static final String PROPERTY_LAST_NAME = "lastName";

    public static final String PROPERTY_PRIMARY_PHONE = "primaryPhone";

    public static final String PROPERTY_MOBILE_PHONE = "mobilePhone";

    public static final String PROPERTY_STREET_ADDRESS = "streetAddress";

    public static final String PROPERTY_CITY = "city";

    public static final String PROPERTY_ZIP_CODE = "zipCode";

    public static final String PROPERTY_COUNTRY_CODE = "countryCode";

    public static final String PROPERTY_ORGANIZATION = "organization";

    /**
     * Typed keys, each pairing String.class with a field name; they are static, so every Profile
     * instance uses the same key objects.
     */
    public static final Property<String> LOGIN = new Property<String>(String.class, PROPERTY_LOGIN);

    public static final Property<String> EMAIL = new Property<String>(String.class, PROPERTY_EMAIL);

    public static final Property<String> FIRST_NAME = new Property<String>(String.class, PROPERTY_FIRST_NAME);

    public static final Property<String> LAST_NAME = new Property<String>(String.class, PROPERTY_LAST_NAME);

    public static final Property<String> PRIMARY_PHONE = new Property<String>(String.class, PROPERTY_PRIMARY_PHONE);

    public static final Property<String> MOBILE_PHONE = new Property<String>(String.class, PROPERTY_MOBILE_PHONE);

    public static final Property<String> STREET_ADDRESS = new Property<String>(String.class, PROPERTY_STREET_ADDRESS);

    public static final Property<String> CITY = new Property<String>(String.class, PROPERTY_CITY);

    public static final Property<String> ZIP_CODE = new Property<String>(String.class, PROPERTY_ZIP_CODE);

    public static final Property<String> COUNTRY_CODE = new Property<String>(String.class, PROPERTY_COUNTRY_CODE);

    public static final Property<String> ORGANIZATION = new Property<String>(String.class, PROPERTY_ORGANIZATION);

    private static final Logger LOG = Logger.getLogger(Profile.class);

    /**
     * The storage field is already created when BaseEntity initializes, so this constructor has
     * nothing to set up.
     */
    public Profile() {}

    /**
     * Reads through the EMAIL key; because the key is a Property<String>, storage.get returns a
     * String here without a cast.
     */
    public String getEmail() {
        return storage.get(EMAIL);
    }

    /**
     * Writes under the same EMAIL key that getEmail reads, so the pair stays consistent only while
     * both use one key.
     */
    public void setEmail(final String email) {
        storage.set(EMAIL, email);
    }

    public String getLogin() {
        return storage.get(LOGIN);
    }

    public void setLogin(final String login) {
        this.storage.set(LOGIN, login);
    }

    public String getFirstName() {
        return storage.get(FIRST_NAME);
    }

    public void setFirstName(final String firstName) {
        this.storage.set(FIRST_NAME, firstName);
    }

    public String getLastName() {
        return storage.get(LAST_NAME);
    }

    public void setLastName(final String lastName) {
        this.storage.set(LAST_NAME, lastName);
    }

    /**
     * The zip code is kept as a String, so a value such as "01234" keeps its leading zero.
     */
    public String getZipCode() {
        return storage.get(ZIP_CODE);
    }

    public void setZipCode(final String zipCode) {
        this.storage.set(ZIP_CODE, zipCode);
    }

    public String getMobilePhone() {
        return storage.get(MOBILE_PHONE);
    }

    public void setMobilePhone(final String mobilePhone) {
        this.storage.set(MOBILE_PHONE, mobilePhone);
    }

    public String getStreetAddress() {
        return storage.get(STREET_ADDRESS);
    }

    public void setStreetAddress(final String streetAddress) {
        this.storage.set(STREET_ADDRESS, streetAddress);
    }

    public String getPrimaryPhone() {
        return storage.get(PRIMARY_PHONE);
    }

    public void setPrimaryPhone(final String primaryPhone) {
        this.storage.set(PRIMARY_PHONE, primaryPhone);
    }

    public String getCity() {
        return storage.get(CITY);
    }

    public void setCity(final String city) {
        this.storage.set(CITY, city);
    }

    /**
     * The country code is a free String; no format is checked here.
     */
    public String getCountryCode() {
        return storage.get(COUNTRY_CODE);
    }

    public void setCountryCode(final String countryCode) {
        this.storage.set(COUNTRY_CODE, countryCode);
    }

    public String getOrganization() {
        return storage.get(ORGANIZATION);
    }

    /**
     * Organization is a plain String rather than a nested entity, unlike the Profile value that
     * User stores.
     */
    public void setOrganization(final String organization) {
        this.storage.set(ORGANIZATION, organization);
    }

}

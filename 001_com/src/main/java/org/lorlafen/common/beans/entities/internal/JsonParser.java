/*
 * Builds a directory User bean from a JSON user object. parseUser copies the top-level id and
 * status, then hands the nested profile object to parseProfile, which fills a Profile field by
 * field from the matching JSON keys. Each string value is read through JsonInput.getStringOrEmpty.
 */
package org.lorlafen.common.beans.entities.internal;

import com.galtefen.vdoc.sdk.utils.Logger;
import com.jallera.kit.commons.json.internal.JsonInput;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.lorlafen.common.beans.entities.directory.Profile;
import org.lorlafen.common.beans.entities.directory.User;

public class JsonParser {
	
	private static final Logger LOG = Logger.getLogger(JsonParser.class);
	
	public static User parseUser(JSONObject user) throws JSONException {
		User oktaUser = new User();
		oktaUser.setExternalId(JsonInput.getStringOrEmpty(user, "id"));
		oktaUser.setStatus(JsonInput.getStringOrEmpty(user, "status"));
		// Jettison's getJSONObject throws JSONException when profile is absent or not an object,
		// so a user without a profile fails to parse rather than getting an empty Profile.
		oktaUser.setProfile(parseProfile(user.getJSONObject("profile")));
		return oktaUser;
	}
	
	protected static Profile parseProfile(JSONObject profile) throws JSONException {
		Profile oktaProfile = new Profile();
		oktaProfile.setLogin(JsonInput.getStringOrEmpty(profile, "login"));
		oktaProfile.setEmail(JsonInput.getStringOrEmpty(profile, "email"));
		oktaProfile.setFirstName(JsonInput.getStringOrEmpty(profile, "firstName"));
		oktaProfile.setLastName(JsonInput.getStringOrEmpty(profile, "lastName"));
		oktaProfile.setPrimaryPhone(JsonInput.getStringOrEmpty(profile, "primaryPhone"));
		oktaProfile.setMobilePhone(JsonInput.getStringOrEmpty(profile, "mobilePhone"));
		oktaProfile.setStreetAddress(JsonInput.getStringOrEmpty(profile, "streetAddress"));
		oktaProfile.setCity(JsonInput.getStringOrEmpty(profile, "city"));
		oktaProfile.setZipCode(JsonInput.getStringOrEmpty(profile, "zipCode"));
		oktaProfile.setCountryCode(JsonInput.getStringOrEmpty(profile, "countryCode"));
		// organization and login are read here, but DirectoryUtils.setUserAttributes copies
		// neither of them onto the target user.
		oktaProfile.setOrganization(JsonInput.getStringOrEmpty(profile, "organization"));
		return oktaProfile;
	}
}

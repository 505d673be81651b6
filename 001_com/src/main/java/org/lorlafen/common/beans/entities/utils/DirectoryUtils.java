/*
 * Copies a parsed directory User onto an IUser. It sets the external id when the target is
 * persistent, then the enabled flag, then a chosen subset of profile fields. Callers choose fields
 * by their JSON key names.
 */
package org.lorlafen.common.beans.entities.utils;

import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.Collection;

import org.lorlafen.common.beans.entities.directory.User;

public class DirectoryUtils {
	
	private static final Logger LOG = Logger.getLogger(DirectoryUtils.class);

	/**
	 * Returns silently when either user is null. The target is cast to the concrete domain User
	 * for the external id, so any other IUser implementation throws ClassCastException.
	 */
	public static void setUserAttributes(IUser wellavanUser, User oktaUser, Collection<String> attributesToSet) {
		if (null == wellavanUser || null == oktaUser) {
			return;
		}
		// An empty attributesToSet means no filter, so all nine profile fields are overwritten.
		// For example, {"city"} overwrites only the city.
		boolean setAllAttributes = true;
		if (CollectionUtils.isNotEmpty(attributesToSet)) {
			setAllAttributes = false;
		}
		
		// Update externalId only if user is persistent
		if(((com.galtefen.vdoc.directory.domain.User)wellavanUser).isPersistent()){
			((com.galtefen.vdoc.directory.domain.User)wellavanUser).setExternalId(oktaUser.getExternalId());
		}
		
		// The enabled state is copied whatever attributesToSet holds, so a filtered sync still
		// enables or disables the account.
		if (oktaUser.isEnable()) {
			wellavanUser.enable();
		} else {
			wellavanUser.disable();
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("email"))) {
			wellavanUser.setEmail(oktaUser.getProfile().getEmail());
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("firstName"))) {
			wellavanUser.setFirstName(oktaUser.getProfile().getFirstName());
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("lastName"))) {
			wellavanUser.setLastName(oktaUser.getProfile().getLastName());
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("primaryPhone"))) {
			// Keys follow the JSON profile names, not the IUser setters: primaryPhone maps to
			// setPhoneNumber, streetAddress to setAddress1 and countryCode to setCountry.
			wellavanUser.setPhoneNumber(oktaUser.getProfile().getPrimaryPhone());
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("mobilePhone"))) {
			wellavanUser.setMobilePhoneNumber(oktaUser.getProfile().getMobilePhone());
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("streetAddress"))) {
			wellavanUser.setAddress1(oktaUser.getProfile().getStreetAddress());
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("city"))) {
			wellavanUser.setCity(oktaUser.getProfile().getCity());
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("zipCode"))) {
			wellavanUser.setZipcode(oktaUser.getProfile().getZipCode());
		}
		if (setAllAttributes || (CollectionUtils.isNotEmpty(attributesToSet) && attributesToSet.contains("countryCode"))) {
			wellavanUser.setCountry(oktaUser.getProfile().getCountryCode());
		}
	}
	
}

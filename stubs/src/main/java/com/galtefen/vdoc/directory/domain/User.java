/* Stand-in for the host platform, which is not available here: a user of the directory, with its
 * attributes (e-mail, names, phones, address), its extended attributes and its state. */
package com.galtefen.vdoc.directory.domain;

import com.galtefen.vdoc.sdk.impl.GenericResource;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IGroup;
import com.galtefen.vdoc.sdk.interfaces.ILocalization;
import com.galtefen.vdoc.sdk.interfaces.IOrganization;
import com.galtefen.vdoc.sdk.interfaces.IProfile;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.ui.core.document.GenericDocument;

import java.util.HashMap;
import java.util.Map;

import standin.Store;

public class User extends DirectoryObject implements IUser {

	private final Map<String, Object> attributes = new HashMap<>();
	private final GenericResource extendedAttributes = new GenericResource(null, new GenericDocument());
	private Organization organization;
	private Localization localization;

	public User(String login) {
		super("user", login);
		attributes.put("enabled", true);
	}

	@Override
	public String getLogin() {
		return getName();
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Localization getLocalization() {
		return localization;
	}

	public void setLocalization(Localization localization) {
		this.localization = localization;
	}

	/** Sets an attribute; the change is undone with the transaction and reported at the next save. */
	public void set(String name, Object value) {
		Object old = attributes.put(name, value);
		Store.get().changed(() -> attributes.put(name, old));
		unsaved(name, value);
	}

	public Object get(String name) {
		return attributes.get(name);
	}

	/** The user's language: its attribute language, else the host's. */
	@Override
	public String getLanguage() {
		return get("language") != null ? (String) get("language") : Store.get().getLanguage();
	}

	/** The user's time zone: its attribute timeZone (an id such as Europe/Paris), else UTC. */
	public java.util.TimeZone getTimeZoneObject() {
		return java.util.TimeZone.getTimeZone(get("timeZone") != null ? (String) get("timeZone") : "UTC");
	}

	@Override
	public String getEmail() {
		return (String) get("email");
	}

	@Override
	public String getFirstName() {
		return (String) get("firstName");
	}

	@Override
	public String getLastName() {
		return (String) get("lastName");
	}

	public String getFullName() {
		return (getFirstName() == null ? "" : getFirstName() + " ") + (getLastName() == null ? "" : getLastName());
	}

	public String getExternalId() {
		return (String) get("externalId");
	}

	public boolean isEnabled() {
		return Boolean.TRUE.equals(get("enabled"));
	}

	@Override
	public IResource getExtendedAttributes() {
		return extendedAttributes;
	}

	@Override
	public void setEmail(String email) {
		set("email", email);
	}

	@Override
	public void setFirstName(String firstName) {
		set("firstName", firstName);
	}

	@Override
	public void setLastName(String lastName) {
		set("lastName", lastName);
	}

	@Override
	public void setPhoneNumber(String phoneNumber) {
		set("phoneNumber", phoneNumber);
	}

	@Override
	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		set("mobilePhoneNumber", mobilePhoneNumber);
	}

	@Override
	public void setAddress1(String address) {
		set("address1", address);
	}

	@Override
	public void setCity(String city) {
		set("city", city);
	}

	@Override
	public void setZipcode(String zipcode) {
		set("zipcode", zipcode);
	}

	@Override
	public void setCountry(String country) {
		set("country", country);
	}

	public void setExternalId(String externalId) {
		set("externalId", externalId);
	}

	@Override
	public void enable() {
		set("enabled", true);
	}

	@Override
	public void disable() {
		set("enabled", false);
	}

	@Override
	public void clearUnsaved() {
		super.clearUnsaved();
		extendedAttributes.clearUnsaved();
	}

	/** Saves the user with its extended attributes. */
	@Override
	public void save(IContext context) {
		((java.util.Map<String, Object>) extendedAttributes.toMap()).keySet().stream().filter(extendedAttributes.unsavedNames()::contains)
				.forEach(name -> unsaved("attribute " + name, extendedAttributes.getValue(name)));
		extendedAttributes.clearUnsaved();
		super.save(context);
	}

	@Override
	public boolean includes(User user, boolean recursive) {
		return user == this;
	}

	@Override
	public boolean isMemberOf(IGroup group, boolean recursive) {
		return ((DirectoryObject) group).includes(this, recursive);
	}

	@Override
	public boolean isMemberOf(IOrganization organization, boolean recursive) {
		return ((DirectoryObject) organization).includes(this, recursive);
	}

	@Override
	public boolean isMemberOf(ILocalization localization, boolean recursive) {
		return ((DirectoryObject) localization).includes(this, recursive);
	}

	@Override
	public boolean isMemberOf(IProfile profile, boolean recursive) {
		return ((DirectoryObject) profile).includes(this, recursive);
	}

	@Override
	public boolean isSysadmin() {
		return "sysadmin".equals(getLogin());
	}

	@Override
	public String getTitle() {
		return (String) get("title");
	}

	@Override
	public String getPhoneNumber() {
		return (String) get("phoneNumber");
	}

	@Override
	public String getMobilePhoneNumber() {
		return (String) get("mobilePhoneNumber");
	}

	/** The user whose login the attribute holds. */
	private User userOf(String attribute) {
		return get(attribute) == null ? null : standin.Store.get().find(User.class, (String) get(attribute));
	}

	@Override
	public User getManager() {
		return userOf("manager");
	}

	@Override
	public User getHierarchicalManager() {
		return userOf("hierarchicalManager");
	}

	@Override
	public User getAssistant() {
		return userOf("assistant");
	}

	@Override
	public java.util.Collection<Group> getParents() {
		return standin.Store.get().all(Group.class, group -> group.includes(this, false));
	}

	@Override
	public boolean isAnonymous() {
		return "anonymous".equals(getLogin());
	}

	@Override
	public boolean isEnable() {
		return isEnabled();
	}

	@Override
	public String getUserFunction() {
		return (String) get("userFunction");
	}

	@Override
	public com.galtefen.vdoc.sdk.interfaces.IAttachment getAvatar() {
		return (com.galtefen.vdoc.sdk.interfaces.IAttachment) get("avatar");
	}
}

/* Stand-in for the host platform, which is not available here: a user of the directory. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IUser extends IElement, IOperator {

	String getLogin();

	String getLanguage();

	String getEmail();

	String getFirstName();

	String getLastName();

	String getFullName();

	IResource getExtendedAttributes();

	void setEmail(String email);

	void setFirstName(String firstName);

	void setLastName(String lastName);

	void setPhoneNumber(String phoneNumber);

	void setMobilePhoneNumber(String mobilePhoneNumber);

	void setAddress1(String address);

	void setCity(String city);

	void setZipcode(String zipcode);

	void setCountry(String country);

	void enable();

	void disable();

	void save(IContext context);

	boolean isMemberOf(IGroup group, boolean recursive);

	boolean isMemberOf(IOrganization organization, boolean recursive);

	boolean isMemberOf(ILocalization localization, boolean recursive);

	boolean isMemberOf(IProfile profile, boolean recursive);

	boolean isSysadmin();

	IStorageKey getId();

	IOrganization getOrganization();

	/** True when the user may sign on (an enabled user). */
	boolean isEnable();

	/** The user's function (the attribute userFunction). */
	String getUserFunction();

	/** The user's photo (the attribute avatar, an attached file), or null. */
	IAttachment getAvatar();

	String getTitle();

	String getPhoneNumber();

	String getMobilePhoneNumber();

	ILocalization getLocalization();

	IUser getManager();

	IUser getHierarchicalManager();

	IUser getAssistant();

	/** The groups the user belongs to directly. */
	java.util.Collection<? extends IElement> getParents();

	/** True for the portal's anonymous user. */
	boolean isAnonymous();
}

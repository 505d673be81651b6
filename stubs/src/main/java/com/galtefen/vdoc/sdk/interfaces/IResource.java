/* Stand-in for the host platform, which is not available here: a resource: named field values of a definition. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.modules.IModule;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.util.Collection;

public interface IResource extends IProtocolSupport {

	Object getValue(String name);

	void setValue(String name, Object value);

	/** Sets the value without calling the listeners of the field (the stand-in's resources have none of their own). */
	default void setValueNoEvents(String name, Object value) {
		setValue(name, value);
	}

	String getName();

	IStorageKey getId();

	IResourceDefinition getDefinition();

	Collection<? extends ILinkedResource> getLinkedResources(String propertyName);

	void save(IContext context);

	void save(String propertyName);

	void delete(IContext context);

	/** The module that keeps the resource. */
	IModule getModule();

	/** True when the resource's definition has that property. */
	boolean exists(String propertyName);

	/** The history of the resource: the actions done on it. */
	IResourceHistory getHistory();

	/** When the resource was last changed: its sys_ModificationDate, else its sys_CreationDate. */
	default java.util.Date getModifiedDate() {
		Object date = getValue("sys_ModificationDate");
		return date instanceof java.util.Date ? (java.util.Date) date : getValue("sys_CreationDate") instanceof java.util.Date ? (java.util.Date) getValue("sys_CreationDate") : null;
	}

	/** The user in the sys_Creator field, or null when it holds none. */
	default IUser getCreatedBy() {
		return getValue("sys_Creator") instanceof IUser ? (IUser) getValue("sys_Creator") : null;
	}

	/** The options of a list: the one the property of that name takes its values from, else the catalog's list of that name; null when none. */
	java.util.Collection<? extends IOptionList.IOption> getList(String name);
}

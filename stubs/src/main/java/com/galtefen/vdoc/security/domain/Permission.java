/* Stand-in for the host platform, which is not available here: a permission on a secured element (a workflow instance): who (a protocol URI) and which levels; stored when saved. */
package com.galtefen.vdoc.security.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import standin.Store;

public class Permission extends BaseDomain {

	/** The type that the short forms give: the one the kit passes to the general form. */
	public static final int DEFAULT_TYPE = 1;

	private final IProtocolSupport securedElement;
	private final String who;
	private final int levels;
	private int type = DEFAULT_TYPE;
	private int scopeFilters;
	private int option;
	private Object argument;

	/** A permission of who (the protocol URI of a user, group, organization or profile) on the element. */
	public Permission(IProtocolSupport securedElement, String who, int levels) {
		super("permission", who);
		this.securedElement = securedElement;
		this.who = who;
		this.levels = levels;
	}

	public IProtocolSupport getSecuredElement() {
		return securedElement;
	}

	/** The protocol URI of the user, group, organization or profile. */
	public String getWho() {
		return who;
	}

	public int getLevels() {
		return levels;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScopeFilters() {
		return scopeFilters;
	}

	public void setScopeFilters(int scopeFilters) {
		this.scopeFilters = scopeFilters;
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public Object getArgument() {
		return argument;
	}

	public void setArgument(Object argument) {
		this.argument = argument;
	}

	/** Stores the permission: from then on it is one of the element's. */
	public void save() {
		save((IContext) null);
	}

	/** As the launcher prints it: who (by kind and name when known), the levels and what else was given. */
	@Override
	public String toString() {
		Object element = Store.get().byProtocolURI(who);
		return "permission of " + (element != null ? element + " (" + who + ")" : who) + " on " + securedElement + ": levels " + levels
				+ (type != DEFAULT_TYPE ? ", type " + type : "") + (scopeFilters != 0 ? ", scope filters " + scopeFilters : "")
				+ (option != 0 ? ", option " + option : "") + (argument != null ? ", argument " + argument : "");
	}
}

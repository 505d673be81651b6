/* Stand-in for the host platform, which is not available here: the context of a formula computed for a resource: iUser, iResource
 * and the resource's fields by name. */
package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;

public class ResourceFormulaContext extends FormulaContext {

	private final IUser user;
	private final IResource resource;

	public ResourceFormulaContext(IUser user, IResource resource) {
		super(false);
		this.user = user;
		this.resource = resource;
	}

	@Override
	public Object getObject(String name) {
		if ("iUser".equals(name)) {
			return user;
		}
		if ("iResource".equals(name)) {
			return resource;
		}
		Object value = super.getObject(name);
		return value != null || resource == null ? value : resource.getValue(name);
	}
}

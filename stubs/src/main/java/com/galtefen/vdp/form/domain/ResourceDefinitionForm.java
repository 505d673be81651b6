/* Stand-in for the host platform, which is not available here: a form of a resource definition (a storage table's form). */
package com.galtefen.vdp.form.domain;

import com.galtefen.vdp.resource.domain.ResourceDefinition;

public class ResourceDefinitionForm extends Form {

	public ResourceDefinitionForm(String name, ResourceDefinition owner, String design) {
		super(name, owner, design);
	}

	public ResourceDefinition getResourceDefinition() {
		return (ResourceDefinition) getOwner();
	}
}

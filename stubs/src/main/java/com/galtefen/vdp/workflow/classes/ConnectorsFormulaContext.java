/* Stand-in for the host platform, which is not available here: the context of a formula computed for a connector or a reference: iUser, iResource, iContext, iConfiguration, language, the resource's fields by name and the parameters given. */
package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;

import java.util.Map;

import org.w3c.dom.Element;

public class ConnectorsFormulaContext extends ResourceFormulaContext {

	public ConnectorsFormulaContext(IUser user, IResource resource, IConfiguration configuration, Element customElement, IContext context,
			Map<String, Object> parameters, String language) {
		super(user, resource);
		setValue("iConfiguration", configuration);
		setValue("iContext", context);
		setValue("language", language);
		if (customElement != null) {
			setValue("iCustomElement", customElement);
		}
		if (parameters != null) {
			parameters.forEach(this::setValue);
		}
	}
}

/* Replacement for the maker's SDK library, which is not available here: copies of values between resources. */
package com.jallera.sdk.commons.utils;

import com.galtefen.vdoc.sdk.exceptions.WorkflowModuleException;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.modules.IWorkflowModule;

import java.util.List;
import java.util.Map;

public class ResourceUtils {

	/** Copies the values of the named properties. */
	public static void copyResource(IWorkflowModule module, IContext context, IResource from, IResource to, List<String> propertiesToCopy) {
		for (String name : propertiesToCopy) {
			to.setValue(name, from.getValue(name));
		}
	}

	/** Copies the values of every property of the source's definition but the named ones (exclude true), or only those (false). */
	public static void copyResource(IWorkflowModule module, IContext context, IResource from, IResource to, List<String> properties, Boolean exclude) {
		for (IProperty property : from.getDefinition().getProperties()) {
			if (properties.contains(property.getName()) != exclude) {
				to.setValue(property.getName(), from.getValue(property.getName()));
			}
		}
	}

	/** Copies each source property's value into the target property the mapping names. */
	public static void copyResource(IWorkflowModule module, IContext context, IResource from, IResource to, Map<String, String> fieldsMapping) {
		fieldsMapping.forEach((source, target) -> to.setValue(target, from.getValue(source)));
	}

	/**
	 * Adds the files of the source field to the target field; with replace, a file of the same
	 * name already there is removed first.
	 */
	public static void copyAttachment(IWorkflowModule module, IResource from, IResource to, String fromField, String toField, boolean replace) throws WorkflowModuleException {
		for (IAttachment attachment : module.getAttachments(from, fromField)) {
			if (replace) {
				for (IAttachment existing : module.getAttachments(to, toField)) {
					if (existing.getName().equals(attachment.getName())) {
						module.deleteAttachment(to, toField, existing);
					}
				}
			}
			module.addAttachment(to, toField, attachment);
		}
	}
}

/* Stand-in for the host platform, which is not available here: a form of a resource definition or task. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IForm extends IElement {

	byte[] getCurrentXml();

	/** The platform's own form behind it. */
	Object getNativeObject();

	/** The element the form belongs to: a resource definition, a task or an action. */
	com.galtefen.vdoc.sdk.supports.IProtocolSupport getParentContext();
}

/* Stand-in for the host platform, which is not available here: a directory group. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IGroup extends IElement {

	void setLabel(String label);

	void setDescription(String description);

	void save(IContext context);
}

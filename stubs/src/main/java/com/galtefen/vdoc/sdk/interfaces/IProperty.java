/* Stand-in for the host platform, which is not available here: a property (field) of a resource definition, with its type codes. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IProperty extends IElement {

	int getType();

	int getElementType();

	int getAdditionalType();

	IResourceDefinition getDefinition();

	IResourceDefinition getForeignResourceDefinition();

	boolean isCollection();

	/** The definition that holds the property. */
	com.galtefen.vdoc.sdk.supports.IProtocolSupport getParentContext();

	/** The option list the values come from, or null. */
	IList getList();

	/** The option list the values come from, as the library holds it for its files. */
	default IList getList(ILibrary library) {
		return getList();
	}

	/** How the property shows: its control type ("textselectlist" for a list, else "text"). */
	default DisplaySettings getDisplaySettings() {
		return new DisplaySettings(getList() != null ? "textselectlist" : "text");
	}

	/** How a property shows. */
	class DisplaySettings {

		private final String type;

		public DisplaySettings(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
}

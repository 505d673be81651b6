/* Stand-in for the host platform, which is not available here: a component of a site page (a text, an image, a kit component): named values. */
package com.galtefen.vdoc.sdk.interfaces;

public interface IComponent {

	/** The name of the component's kind, such as sys.medias.image. */
	String getName();

	Object getValue(String name);

	void setValue(String name, Object value);
}

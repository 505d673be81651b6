/* Stand-in for Aspose (an office renderer and converter), which is not available here: a shape of a slide. */
package com.aspose.slides;

public interface IShape {

	/** The shape's alternative text (the plain form's alt attribute), "" when it has none. */
	String getAlternativeText();

	void setAlternativeText(String text);
}

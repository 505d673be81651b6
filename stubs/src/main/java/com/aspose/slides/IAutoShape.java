/* Stand-in for Aspose (an office renderer and converter), which is not available here: a shape of a slide that holds text. */
package com.aspose.slides;

public interface IAutoShape extends IShape {

	ITextFrame getTextFrame();
}

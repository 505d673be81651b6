/* Stand-in for Aspose (an office renderer and converter), which is not available here: the text of a shape. */
package com.aspose.slides;

public interface ITextFrame {

	String getText();

	void setText(String text);
}

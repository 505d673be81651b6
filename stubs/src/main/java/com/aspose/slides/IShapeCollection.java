/* Stand-in for Aspose (an office renderer and converter), which is not available here: the shapes of a slide. */
package com.aspose.slides;

import com.aspose.slides.Collections.Generic.IGenericEnumerator;

/** The shapes of a slide, in order. */
public interface IShapeCollection {

	IGenericEnumerator<IShape> iterator();
}

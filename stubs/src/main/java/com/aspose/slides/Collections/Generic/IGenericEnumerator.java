/* Stand-in for Aspose (an office renderer and converter), which is not available here: walks the items of a Slides collection. */
package com.aspose.slides.Collections.Generic;

import java.util.Iterator;

/** An iterator over a collection's items. */
public interface IGenericEnumerator<T> extends Iterator<T> {
}

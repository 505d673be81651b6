/* Stand-in for Aspose (an office renderer and converter), which is not available here: the Words licence, which this stand-in always refuses. */
package com.aspose.words;

import com.aspose.standin.Licences;

/** The licence of the Words product. No licence is ever granted here. */
public class License {

	/** Always refuses: throws an IllegalStateException naming the licence asked for. */
	public void setLicense(final String licenseName) throws Exception {
		throw Licences.refusal("Aspose.Words", licenseName);
	}
}

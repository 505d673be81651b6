/* Stand-in for Aspose (an office renderer and converter), which is not available here: how text wraps around a picture. */
package com.aspose.words;

public final class WrapType {

	public static final int NONE = 3;
	public static final int INLINE = 0;

	private WrapType() {
	}
}

/* Stand-in for the host platform, which is not available here: the number comparisons offered to scripts. */
package com.galtefen.vdp.storage.tool;

import java.math.BigDecimal;

public class ScriptTool {

	public boolean equalNumber(Object first, Object second) {
		return toNumber(first).compareTo(toNumber(second)) == 0;
	}

	public boolean greaterThanNumber(Object first, Object second) {
		return toNumber(first).compareTo(toNumber(second)) > 0;
	}

	public boolean greaterThanEqNumber(Object first, Object second) {
		return toNumber(first).compareTo(toNumber(second)) >= 0;
	}

	/** A number, or a text holding one; anything else is refused with NumberFormatException. */
	private static BigDecimal toNumber(Object value) {
		if (value == null) {
			throw new NumberFormatException("null is not a number");
		}
		return new BigDecimal(value.toString().trim());
	}
}

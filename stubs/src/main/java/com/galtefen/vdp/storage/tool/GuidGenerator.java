/* Stand-in for the host platform, which is not available here: makes unique identifiers. */
package com.galtefen.vdp.storage.tool;

import java.util.UUID;

public final class GuidGenerator {

	private GuidGenerator() {
	}

	/** A new unique identifier (a text of 32 hexadecimal digits). */
	public static Object generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

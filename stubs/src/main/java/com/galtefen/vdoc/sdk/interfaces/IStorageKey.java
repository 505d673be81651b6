/* Stand-in for the host platform, which is not available here: the key of a stored host element. */
package com.galtefen.vdoc.sdk.interfaces;

import java.io.Serializable;

public interface IStorageKey {

	long toLong();

	int toInt();

	Serializable toSerializable();
}

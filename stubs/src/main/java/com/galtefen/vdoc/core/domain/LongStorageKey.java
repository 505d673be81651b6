/* Stand-in for the host platform, which is not available here: the key of a stored host element. */
package com.galtefen.vdoc.core.domain;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

import java.io.Serializable;

public class LongStorageKey implements IStorageKey, Serializable {

	private static final long serialVersionUID = 1L;

	private final long value;

	public LongStorageKey(long value) {
		this.value = value;
	}

	@Override
	public long toLong() {
		return value;
	}

	@Override
	public int toInt() {
		return (int) value;
	}

	@Override
	public Serializable toSerializable() {
		return value;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LongStorageKey && ((LongStorageKey) other).value == value;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}

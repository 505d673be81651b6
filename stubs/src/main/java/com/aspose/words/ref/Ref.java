/* Stand-in for Aspose (an office renderer and converter), which is not available here: a holder through which a data source hands back a value. */
package com.aspose.words.ref;

/** A value handed back through a parameter. */
public class Ref<T> {

	private T value;

	public Ref() {
	}

	public Ref(final T value) {
		this.value = value;
	}

	public T get() {
		return this.value;
	}

	public T set(final T value) {
		this.value = value;
		return value;
	}
}

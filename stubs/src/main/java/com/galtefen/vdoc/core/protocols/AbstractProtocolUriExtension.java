/* Stand-in for the host platform, which is not available here: base of the protocol-URI extensions, which name an outside
 * object (T) by a short suffix and, under its parent object (P), by a long suffix. The host builds and resolves the URIs
 * (see ProtocolURIHelper). */
package com.galtefen.vdoc.core.protocols;

public abstract class AbstractProtocolUriExtension<T, P> {

	public abstract T getObjectByShortSuffix(String shortSuffix);

	public abstract String getObjectShortSuffix(T object);

	public abstract T getObjectByLongSuffix(P parent, String longSuffix);

	public abstract String getObjectLongSuffix(T object);

	public abstract String getObjectDisplayLabel(T object, String language);

	public abstract P getParentObject(T object);
}

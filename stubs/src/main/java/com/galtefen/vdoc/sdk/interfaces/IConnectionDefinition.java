/* Stand-in for the host platform, which is not available here: a connection definition (a database or another service). */
package com.galtefen.vdoc.sdk.interfaces;

public interface IConnectionDefinition<T> extends IElement {

	T getConnection();
}

/* Stand-in for the host platform, which is not available here: a resource: named field values. */
package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

public interface IResource extends IProtocolSupport {

	Object getValue(String name);

	void setValue(String name, Object value);
}

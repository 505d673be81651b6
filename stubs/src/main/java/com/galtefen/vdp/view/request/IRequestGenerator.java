/* Stand-in for the host platform, which is not available here: selects the rows of a view on a scope. */
package com.galtefen.vdp.view.request;

import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;

import java.util.List;

public interface IRequestGenerator {

	List<IResource> select(IScopeContainer scope);

	IScopeContainer getScope();
}

/* Stand-in for the workplace SDK, which is not available here: the workplace's team module. */
package com.wellavan.workplace.sdk.modules;

import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;

public interface ITeamModule {

	/** The connection definition of the team server, or null when none is set up. */
	IConnectionDefinition<?> getConnectionDefinition();
}

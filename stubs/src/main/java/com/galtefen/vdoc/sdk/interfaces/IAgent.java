/* Stand-in for the host platform, which is not available here: an agent the host runs: its name, class and last runs. */
package com.galtefen.vdoc.sdk.interfaces;

import java.util.Date;

public interface IAgent {

	String getName();

	String getClassName();

	Date getLastSuccessDate();

	Date getLastFailureDate();
}

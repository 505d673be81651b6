/* Stand-in for Apache Turbine (no served jar holds it), which is not available here: the data of a request of the portal's servlets. */
package org.apache.turbine.util;

public interface RunData {

	/** The servlet request. */
	javax.servlet.http.HttpServletRequest getRequest();
}

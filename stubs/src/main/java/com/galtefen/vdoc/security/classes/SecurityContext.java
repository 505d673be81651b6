/* Stand-in for the host platform, which is not available here: the security context a call runs in (a user's context). */
package com.galtefen.vdoc.security.classes;

import com.galtefen.vdoc.sdk.interfaces.IContext;

public abstract class SecurityContext implements IContext {
}

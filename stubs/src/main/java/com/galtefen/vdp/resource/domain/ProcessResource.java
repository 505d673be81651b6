/* Stand-in for the host platform, which is not available here: the platform's own object of a stored resource, behind the SDK's resources (the stand-in hands out the SDK's resources alone). */
package com.galtefen.vdp.resource.domain;

import com.galtefen.vdoc.sdk.interfaces.IResource;

public abstract class ProcessResource implements IResource {
}

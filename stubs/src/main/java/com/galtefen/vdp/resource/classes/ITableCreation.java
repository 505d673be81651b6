/* Stand-in for the host platform, which is not available here: the table rows a service connector creates. */
package com.galtefen.vdp.resource.classes;

public interface ITableCreation extends com.galtefen.vdoc.sdk.supports.IProtocolSupport {

	/** The fields of the rows. */
	java.util.Collection<com.galtefen.vdoc.sdk.interfaces.IProperty> getProperties();
}

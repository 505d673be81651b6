/* Stand-in for the host platform, which is not available here: the element a connector is set on (a workflow, a task, an action, a form, a property). */
package com.galtefen.vdoc.sdk.supports;

public interface IConnectorParentContextSupport extends IProtocolSupport {
}

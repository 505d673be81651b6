/* Stand-in for the host platform, which is not available here: base of the editors of treatment connectors' settings (set on a task of a workflow). */
package com.galtefen.vdoc.sdk.connectors;

public abstract class BaseTreatmentConnectorEditor extends BaseConnectorEditor {

	private static final long serialVersionUID = 1L;
}

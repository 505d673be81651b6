/* Stand-in for the host platform, which is not available here: what a site page is built with: the marker model, the values its templates' markers show. */
package com.galtefen.vdoc.sdk.impl;

import java.util.LinkedHashMap;
import java.util.Map;

public class SiteExecutionContext implements com.galtefen.vdoc.sdk.interfaces.runtime.InternalSiteExecutionContext {

	private final MarkerModel markerModel = new MarkerModel();

	/** The context of the site plugin the page runs in: none, the stand-in's pages run in no plugin. */
	public Object getPluginContext() {
		return null;
	}

	/** The request the page answers. */
	public com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext.IRequest getRequest() {
		return standin.Request.current().getRequest();
	}

	/** The site's handler of the request on hand. */
	@Override
	public Object getInternalContextHandler() {
		return new com.galtefen.easysite.ui.runtime.ContextHandler();
	}

	public MarkerModel getMarkerModel() {
		return markerModel;
	}

	/** The values of the markers, by name. */
	public static class MarkerModel {

		private final Map<String, Object> values = new LinkedHashMap<>();

		public void setValue(String name, Object value) {
			values.put(name, value);
		}

		public Object getValue(String name) {
			return values.get(name);
		}

		public Map<String, Object> getValues() {
			return values;
		}
	}
}

/*
 * Hosts a document viewer inside the form and bridges its browser events to the server. On load it
 * adds a JavaScriptEndPoint named KIT_VIEWER to the top button container, registers the viewer CSS
 * and script, and schedules initializeViewerExtensions() after rendering. It also initializes the
 * shared ViewerApp. Browser events arrive in processEvent: "ready" and "readyOffice" answer with
 * JavaScript that relocates the viewer markup, and every other event is forwarded to viewerApp.
 * processEvent therefore relies on onAfterLoad having set viewerApp.
 */
package com.jallera.kit.ui.extensions.document;

import com.galtefen.vdoc.sdk.document.extensions.BaseDocumentExtension;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.jallera.kit.ui.providers.navigation.ViewerApp;
import com.jallera.ui.widgets.JavaScriptEndPoint;

import org.codehaus.jettison.json.JSONObject;

public class ViewerDocumentExtension extends BaseDocumentExtension implements JavaScriptEndPoint.Callback {

	private static final Logger LOG = Logger.getLogger(ViewerDocumentExtension.class);

	/**
	 * Name under which the endpoint is created, also used as its identifier toward the client
	 * script.
	 */
	protected static final String TARGET_NAME = "KIT_VIEWER";

	private JavaScriptEndPoint endPoint;

	ViewerApp viewerApp;

	@Override
	public boolean onAfterLoad() {

		this.endPoint = new JavaScriptEndPoint(TARGET_NAME, this, 100);

		// 1: top button container
		NamedContainer buttonContainer = this.getResourceController().getButtonContainer(1);

		buttonContainer.add(this.endPoint);

		((CtlAbstractNavigation) Navigator.getNavigator().getCurrentNavigation())
				.addCssDependency("/resources/addons/vdoc.kit/css/viewer-extensions.css");
		((CtlAbstractNavigation) Navigator.getNavigator().getCurrentNavigation())
				.addScriptDependency("/resources/addons/vdoc.kit/js/viewer-extensions.js");
		Navigator.getNavigator().getRootNavigator()
				.addRenderScriptAfterLoad("initializeViewerExtensions();");

		// Takes the current ViewerApp instance and initializes it without parameters; later events
		// are forwarded to it.
		this.viewerApp = ViewerApp.getViewerApp();
		viewerApp.init(null);

		return super.onAfterLoad();
	}

	/**
	 * Builds a "viewer/app" navigation for this instance in embedded, non-fullscreen mode with
	 * only the switch control shown. It then replaces viewerApp with a new app, initializes it and
	 * renders it once on the root navigator.
	 */
	private void callEmbeddedViewer() {
		NavigateContext navigateContext = new NavigateContext();
		navigateContext.setClassName("viewer");
		navigateContext.setMethodName("app");
		navigateContext.setParameter("workflowInstance", this.getWorkflowInstance());
		navigateContext.setParameter("workflowInstanceProtocolUri", this.getWorkflowInstance().getProtocolURI());
		navigateContext.setParameter("fullscreenMode", Boolean.toString(false));
		navigateContext.setParameter("embeddedMode", Boolean.toString(true));
		navigateContext.setParameter("showBanner", false);
		navigateContext.setParameter("showHeader", false);
		navigateContext.setParameter("showButtons", false);
		navigateContext.setParameter("showMaximize", false);
		navigateContext.setParameter("showSwitch", true);
		navigateContext.setParameter("showInformation", false);
		navigateContext.setParameter("showComments", false);
		navigateContext.setParameter("bpmMode", true);
		navigateContext.setParameter("informationState", false);
		navigateContext.setParameter("commentsState", false);

		this.viewerApp = new ViewerApp(navigateContext);
		viewerApp.init(null);
		Navigator.getNavigator().getRootNavigator().addRenderOnce(viewerApp);

	}

	@Override
	public void onPropertyChanged(IProperty property) {
		if (property.getType() == 100
				&& property.getElementType() == 1) {

				
		}
	}


	@Override
	public String processEvent(String eventName, JSONObject arg) {
		
		LOGGER.error("processEvent(" + eventName + "," + (arg == null ? "\"\"" : arg.toString()) + ");");

		// Both ready answers move .screen.viewer-app into .wc-docviewer, stretch it and
		// .viewer-content to full height and clear display on .whc-right. Only "ready" first calls
		// initializeViewerExtensions() again.
		if ("ready".equals(eventName)) {
			return 
					"javascript:initializeViewerExtensions();"
					+ "$('.wc-docviewer').append($('.screen.viewer-app'));"
					+ "$('.wc-docviewer').css('height','100%');"
					+ "$('.viewer-content').css('height','100%');"
					+ "$('.whc-right').css('display','');";

		}
		else if ("readyOffice".equals(eventName)) {
			return
					"javascript:"
					+ "$('.wc-docviewer').append($('.screen.viewer-app'));"
					+ "$('.wc-docviewer').css('height','100%');"
					+ "$('.viewer-content').css('height','100%');"
					+ "$('.whc-right').css('display','');";
		}
		// Any other event name goes to the current viewerApp, which is whichever onAfterLoad or
		// callEmbeddedViewer assigned last.
		return this.viewerApp.processEvent(eventName, arg);
	}

}

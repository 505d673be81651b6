/* Stand-in for the host platform, which is not available here: the user interface's navigation: the screen on show, where it navigates to and the errors it shows. */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;

import standin.Request;

public class Navigator extends Component {

	private static final RootNavigator ROOT = new RootNavigator();

	private Navigator currentNavigation;

	public static Navigator getNavigator() {
		return ROOT;
	}

	/** Whether the page is shown by the mobile application: never here. */
	public boolean isMobile() {
		return false;
	}

	public RootNavigator getRootNavigator() {
		return ROOT;
	}

	/** The request the navigation answers, with the launcher's request parameters; its base URL is the portal's address (property baseUrl). */
	public IExecutionContext getExecutionContext() {
		return Request.current();
	}

	/** The parameters the navigation was opened with: the request's parameters. */
	public com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext getContext() {
		NavigateContext context = new NavigateContext();
		context.setParameters(requestParameters());
		return context;
	}

	/** The parameters of the request's query string. */
	static java.util.Map<String, Object> requestParameters() {
		java.util.Map<String, Object> parameters = new java.util.LinkedHashMap<>();
		String query = Request.current() == null ? null : Request.current().getQueryString();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				parameters.put(java.net.URLDecoder.decode(parts[0], java.nio.charset.StandardCharsets.UTF_8),
						parts.length > 1 ? java.net.URLDecoder.decode(parts[1], java.nio.charset.StandardCharsets.UTF_8) : "");
			}
		}
		return parameters;
	}


	private static boolean enqueueAllowed = true;

	/** Whether the events of behaviours may be queued now. */
	public boolean isAllowEnqueueEvents() {
		return enqueueAllowed;
	}

	public void denyEnqueue() {
		enqueueAllowed = false;
	}

	public void allowEnqueue() {
		enqueueAllowed = true;
	}
	private static Widget rootWidget;

	/** The screen on show, by its root widget (a form, a view) the launcher shows. */
	public com.galtefen.vdp.ui.framework.foundation.screens.IScreen getCurrentScreen() {
		return () -> rootWidget;
	}

	/** The launcher shows the widget as the screen (null: none). */
	public void setRootWidget(Widget widget) {
		rootWidget = widget;
	}

	public Navigator getCurrentNavigation() {
		return currentNavigation;
	}

	public void setCurrentNavigation(Navigator currentNavigation) {
		this.currentNavigation = currentNavigation;
	}

	/** Opens the screen the context names; the root navigator records it and opens the screens the stand-in has. */
	public void navigate(NavigateContext context) {
		ROOT.opened(context);
	}

	/** Opens the screen the context names (a navigation built by the kit). */
	public void navigate(com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext context) {
		navigate((NavigateContext) context);
	}

	/** The element that defines the screen the context names (class and method). */
	public org.w3c.dom.Element getScreenElement(NavigateContext context) {
		return ROOT.getApplication().getScreenElement(context.getClassName(), context.getMethodName());
	}

	public void forward(NavigateContext context) {
		ROOT.opened(context);
	}

	/** Shows the error to the user. */
	public void processErrors(Exception error, boolean log) {
		ROOT.getMessages().add("error: " + error.getMessage());
	}

	/** Shows the error to the user. */
	public void processErrors(Throwable error, boolean log) {
		ROOT.getMessages().add("error: " + error);
	}

	/** Shows the error to the user under that message; false: the work that failed does not go on. */
	public boolean processErrors(Throwable error, String message, boolean log) {
		ROOT.getMessages().add("error: " + message + ": " + error);
		return false;
	}

	/** Shows the error of a download instead of the file. */
	public void doRenderError(IExecutionContext executionContext, Throwable error) {
		ROOT.getMessages().add("error: " + error);
	}

	/** Shows the screen of an outside address: the page goes there. */
	public void setCurrentScreen(com.galtefen.vdp.ui.framework.foundation.screens.ExternalScreen screen) {
		ROOT.getMessages().add("screen: " + screen.getUrl());
	}

	/** The browser reloads the page. */
	public void locationReload() {
		ROOT.getMessages().add("location reload");
	}

	/** Shows the error to the user. */
	public void processErrors(Exception error) {
		processErrors(error, true);
	}

	private static int lastId;

	/** A new page numbers its controls from the first. */
	protected static synchronized void resetIds() {
		lastId = 0;
	}

	/** A new id of a control on the page. */
	public synchronized String generateId() {
		return "ctl" + (++lastId);
	}

	/** The events a page may send before it is written again. */
	private int maxNumberOfEvents = 5000;

	public void setMaxNumberOfEvents(int maxNumberOfEvents) {
		this.maxNumberOfEvents = maxNumberOfEvents;
	}

	/** Registers the widget on the page; its id there. */
	public String registerWidget(Widget widget) {
		return generateId();
	}

	/** The user the screens are shown to. */
	public com.galtefen.vdoc.sdk.interfaces.IUser getLoggedOnUser() {
		return standin.Store.get().getLoggedOn();
	}
}

/* Stand-in for the host platform, which is not available here: the root of the screens: the portal, or a site page of the site module. It keeps what the kit asks the page to show (alerts, scripts, HTML, errors) and the screens it navigates to, for the launcher. */
package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdp.ui.framework.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class RootNavigator extends Navigator {

	private Constants.ContainerFamily containerFamily = Constants.ContainerFamily.PORTAL;
	private final List<String> messages = new ArrayList<>();
	private final List<NavigateContext> navigations = new ArrayList<>();
	private Consumer<NavigateContext> screens = context -> {
	};

	public Constants.ContainerFamily getContainerFamily() {
		return containerFamily;
	}

	public void setContainerFamily(Constants.ContainerFamily containerFamily) {
		this.containerFamily = containerFamily;
	}

	/** The page of a site (1) or the portal's (0). */
	public int getContainerType() {
		return containerFamily == Constants.ContainerFamily.EASYSITE ? 1 : 0;
	}

	public void showAlertBox(String message) {
		messages.add("alert: " + message);
	}

	public void addRenderScriptAfterLoad(String script) {
		messages.add("script: " + script);
	}

	/** A script the page runs once loaded. */
	public void addRenderScriptOnLoad(String script) {
		messages.add("script on load: " + script);
	}

	public void addRenderOnceHtml(String html) {
		messages.add("html: " + html);
	}

	/** What the page was asked to show, in order. */
	public List<String> getMessages() {
		return messages;
	}

	public List<NavigateContext> getNavigations() {
		return navigations;
	}

	/** The launcher's screens, which open where the kit navigates. */
	public void setScreens(Consumer<NavigateContext> screens) {
		this.screens = screens;
	}

	void opened(NavigateContext context) {
		navigations.add(context);
		screens.accept(context);
	}

	/** A new page: nothing shown, nowhere navigated. */
	public void reset() {
		messages.clear();
		navigations.clear();
		containerFamily = Constants.ContainerFamily.PORTAL;
		setCurrentNavigation(null);
		setRootWidget(null);
		resetIds();
	}
	/** The user signed on to the page. */
	public com.galtefen.vdoc.sdk.interfaces.IUser getLoggedOnUser() {
		return standin.Store.get().getLoggedOn();
	}

	/** The context of the user signed on to the page, with the parameters of the page's request. */
	public Context getContext() {
		com.galtefen.vdoc.sdk.interfaces.IContext user = com.galtefen.vdoc.sdk.Modules.getDirectoryModule().getLoggedOnUserContext();
		return user == null ? null : new Context(user.getUser(), user.getLanguage());
	}

	/** The root's context: a user's context that also holds the parameters of the page's request. */
	public static class Context extends com.galtefen.vdoc.sdk.impl.ProcessContext implements com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext {

		private final java.util.Map<String, Object> parameters = requestParameters();

		Context(com.galtefen.vdoc.sdk.interfaces.IUser user, String language) {
			super(user, language);
		}

		@Override
		public java.util.Map<String, Object> getParameterMap() {
			return parameters;
		}

		@Override
		public Object getParameterObject(String name) {
			return parameters.get(name);
		}

		@Override
		public String getParameterString(String name) {
			return parameters.get(name) == null ? null : String.valueOf(parameters.get(name));
		}
	}

	/** How the user's dates and numbers are written. */
	public com.galtefen.vdp.localization.interfaces.IFormatService getUserFormat() {
		return com.galtefen.vdp.localization.structures.DefaultFormatService.defaultFormat();
	}


	/** A new file of that name in the server's temporary folder (target/example/temp here), for the user to download. */
	public com.galtefen.vdp.utils.parameters.TempUploadFile createTempFile(String name) throws java.io.IOException {
		java.nio.file.Path folder = java.nio.file.Path.of("target/example/temp");
		java.nio.file.Files.createDirectories(folder);
		return new com.galtefen.vdp.utils.parameters.TempUploadFile(folder.resolve(name).toFile());
	}

	/** A script the page runs once, at its next rendering. */
	public void addRenderOnceScript(String script) {
		getMessages().add("script once: " + script);
	}

	/** A screen rendered once more at the page's next rendering. */
	public void addRenderOnce(Object screen) {
		getMessages().add("render once: " + screen.getClass().getSimpleName());
	}

	/** The site module. */
	public com.galtefen.vdoc.sdk.modules.ISiteModule getSiteModule() {
		return com.galtefen.vdoc.sdk.Modules.getSiteModule();
	}

	private final Application application = new Application();

	/** The portal application, with its screens' definitions. */
	public Application getApplication() {
		return application;
	}

	/** The part of the page of that name: the stand-in's page has none but the screen. */
	public com.galtefen.vdp.ui.framework.foundation.parts.Part getPartByName(String name) {
		return null;
	}
}

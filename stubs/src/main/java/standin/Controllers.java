/* Stand-in for the host platform, which is not available here: the launcher's part for HTTP controllers, protocol-URI
 * extensions and connection types.
 *
 * Controller: METHOD PATH sends it a request as the host's controller dispatch does (path after the host, such as
 * /controller/api/v1/directory/users); options: query=a=1&b=2 (the parameters), body=TEXT, headers=Name:Value;Name:Value,
 * user=LOGIN (the session's user; user=none for no one), session.NAME=VALUE (a session attribute), follow=true (a
 * redirect to a stand-in server is followed, and the page it answers posted back to the controller). Prints the status,
 * headers, redirect and body, the lines logged and the session.
 * Protocol-URI extension: WORD (an object: connection:NAME for a connection definition) prints its short and long URIs and
 * label, and resolves both back; uri:URI resolves a URI.
 * Connection type: connection:NAME (a connection definition of the data file) builds the connection and prints
 * validate(), getBaseFolder() and a listing of that folder through it; an editor opens on the definition. The FTP and SFTP
 * servers of the data file's ftpServer and sftpServer (folder, login, password) run on 127.0.0.1 meanwhile; a value of the
 * definition may name their address as @{ftp.host}, @{ftp.port}, @{sftp.host}, @{sftp.port}.
 * Authentication extension: the steps signin:LOGIN (the login typed in) and signout run its hooks as the portal's sign-in
 * and sign-out do (option user=LOGIN|none: the session's user at the start, none by default; query=... the request's
 * parameters).
 * Sign-in form (through Providers): opens it, writes its template (storageFolder/custom/templates/NAME.html) and applies
 * click:ENTRY (a button of the template or of the form's bar). */
package standin;

import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.core.protocols.AbstractProtocolUriExtension;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.authentication.base.BaseAuthenticationExtension;
import com.galtefen.vdoc.sdk.connectors.BaseConnection;
import com.galtefen.vdoc.sdk.connectors.BaseConnectionEditor;
import com.galtefen.vdoc.sdk.controllers.BaseController;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.easysite.components.sys.security.providers.forms.AuthenticationElementFormProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.template.Template;
import com.galtefen.vdp.ui.framework.template.TemplateFactory;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.json.JsonObject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

import org.apache.turbine.services.security.UserAccount;
import org.apache.turbine.util.RunData;

public class Controllers {

	private final Consumer<String> print;

	public Controllers(Consumer<String> print) {
		this.print = print;
	}

	/** The kit object is one this runner runs. */
	public static boolean runs(Object kit) {
		return kit instanceof BaseController || kit instanceof AbstractProtocolUriExtension || kit instanceof BaseConnection || kit instanceof BaseConnectionEditor
				|| kit instanceof BaseAuthenticationExtension;
	}

	public Object run(Object kit, List<String> arguments, Map<String, String> options) throws Exception {
		Logger.getLines().clear();
		if (kit instanceof BaseAuthenticationExtension) {
			return signIn(kit.getClass(), arguments, options);
		}
		if (kit instanceof BaseController) {
			Request.session().clear();
			String user = options.getOrDefault("user", Store.get().getLoggedOn() == null ? "none" : Store.get().getLoggedOn().getLogin());
			if (!"none".equals(user)) {
				Request.session().put("com.galtefen.vdp.User", Store.get().find(User.class, user));
			}
			options.forEach((name, value) -> {
				if (name.startsWith("session.")) {
					Request.session().put(name.substring("session.".length()), value);
				}
			});
			Map<String, String> headers = new LinkedHashMap<>();
			if (options.containsKey("headers")) {
				for (String header : options.get("headers").split(";")) {
					headers.put(header.substring(0, header.indexOf(':')).trim(), header.substring(header.indexOf(':') + 1).trim());
				}
			}
			String method = arguments.isEmpty() ? "GET" : arguments.get(0);
			String path = arguments.size() < 2 ? "/" : Values.resolve(arguments.get(1));
			Request response = send((BaseController) kit, method, path, options.get("query"), headers, options.getOrDefault("body", "").getBytes(StandardCharsets.UTF_8));
			if (Boolean.parseBoolean(options.get("follow")) && response.getRedirect() != null && isStandIn(response.getRedirect())) {
				String form = follow(response.getRedirect());
				Map<String, String> fields = formFields(form);
				StringBuilder query = new StringBuilder();
				fields.forEach((name, value) -> query.append(query.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)));
				print.accept("the stand-in server's page posts back " + fields.keySet());
				response = send((BaseController) kit.getClass().getDeclaredConstructor().newInstance(), "POST", path, query.toString(), headers, new byte[0]);
			}
			return response;
		}
		if (kit instanceof AbstractProtocolUriExtension) {
			return protocol((AbstractProtocolUriExtension<?, ?>) kit, arguments);
		}
		ConnectionDefinition definition = definition(arguments.get(0));
		if (kit instanceof BaseConnectionEditor) {
			((BaseConnectionEditor) kit).setConnectionDefinition(definition);
			print.accept(kit.getClass().getSimpleName() + " opened on " + definition.getName() + " (" + definition.getCategoryName() + "): " + definition.getValues().keySet());
			return kit;
		}
		return connection((BaseConnection<?>) kit, definition);
	}

	/** Sends the request to a new controller's parseRequest then doProcess, and prints the response. */
	private Request send(BaseController controller, String method, String path, String query, Map<String, String> headers, byte[] body) throws Exception {
		Request request = Request.start(method, path, query, headers, body);
		print.accept("request: " + method + " " + path + (query == null || query.isEmpty() ? "" : "?" + abbreviate(query)) + (headers.isEmpty() ? "" : " " + headers));
		Map<String, Object> before = new LinkedHashMap<>(Request.session());
		try {
			controller.parseRequest(request.getRequest());
			controller.doProcess(request);
		}
		finally {
			Logger.getLines().forEach(line -> print.accept("log: " + line));
			Logger.getLines().clear();
			print.accept("status: " + request.getStatus());
			if (request.getRedirect() != null) {
				print.accept("redirect: " + abbreviate(request.getRedirect()));
			}
			if (!request.getHeaders().isEmpty() || request.getContentType() != null) {
				print.accept("headers: " + (request.getContentType() == null ? "" : "Content-Type=" + request.getContentType() + " ") + request.getHeaders());
			}
			byte[] bytes = request.getBody().getBytes(StandardCharsets.UTF_8);
			if (bytes.length > 0) {
				String type = request.getContentType() == null ? "" : request.getContentType();
				print.accept(type.contains("json") || type.contains("xml") || type.contains("text") ? "body: " + request.getBody()
						: "body: " + request.getBytes().length + " bytes: " + abbreviate(request.getBody().replaceAll("\\s+", " ")));
			}
			if (!before.equals(Request.session())) {
				Map<String, Object> session = new LinkedHashMap<>(Request.session());
				print.accept("session: " + session);
			}
		}
		return request;
	}

	private static String abbreviate(String text) {
		return text.length() > 160 ? text.substring(0, 160) + "..." : text;
	}

	private static boolean isStandIn(String url) {
		return url.startsWith("http://127.0.0.1:");
	}

	/** Gets the page at the stand-in server's address. */
	private String follow(String url) throws IOException, InterruptedException {
		HttpResponse<String> page = HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(URI.create(url)).GET().build(), HttpResponse.BodyHandlers.ofString());
		print.accept("followed to the stand-in server: " + page.statusCode());
		return page.body();
	}

	/** The hidden fields of the form of a page. */
	private static Map<String, String> formFields(String page) {
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher input = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
		while (input.find()) {
			fields.put(input.group(1), input.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return fields;
	}

	/** Prints the URIs of the object, resolves them back; or resolves uri:URI. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private Object protocol(AbstractProtocolUriExtension extension, List<String> arguments) {
		String word = arguments.get(0);
		if (word.startsWith("uri:") && !word.startsWith("uri://")) {
			String uri = word.substring(4);
			String rest = uri.replaceFirst("^uril?://[^/]+/", "");
			Object object = uri.startsWith("uril://") ? extension.getObjectByLongSuffix(null, rest) : extension.getObjectByShortSuffix(rest);
			print.accept(uri + " -> " + (object == null ? "null" : extension.getObjectDisplayLabel(object, Store.get().getLanguage())));
			return object;
		}
		Object object = word.startsWith("connection:") ? definition(word) : Values.parse(word);
		String shortSuffix = extension.getObjectShortSuffix(object);
		String longSuffix = extension.getObjectLongSuffix(object);
		print.accept("short suffix: " + shortSuffix + ", long suffix: " + longSuffix + ", label: " + extension.getObjectDisplayLabel(object, Store.get().getLanguage())
				+ ", parent: " + extension.getParentObject(object));
		Object byShort = extension.getObjectByShortSuffix(shortSuffix);
		Object byLong = extension.getObjectByLongSuffix(extension.getParentObject(object), longSuffix);
		print.accept("by short suffix: " + byShort + (byShort == object ? " (the same)" : ""));
		print.accept("by long suffix: " + byLong + (byLong == object ? " (the same)" : ""));
		return object;
	}

	/** The connection definition connection:NAME, its values' marks resolved (the servers started first). */
	private ConnectionDefinition definition(String word) {
		String name = word.replaceFirst("^connection:", "");
		ConnectionDefinition definition = Store.get().find(ConnectionDefinition.class, name);
		if (definition == null) {
			throw new IllegalArgumentException("No connection definition named " + name + " in the data");
		}
		startServers();
		for (Map.Entry<String, Object> value : definition.getValues().entrySet()) {
			if (value.getValue() instanceof String && ((String) value.getValue()).contains("@{")) {
				value.setValue(Values.parse(Values.resolve((String) value.getValue())));
			}
		}
		return definition;
	}

	/** Starts the FTP and SFTP servers of the data file, once. */
	private static void startServers() {
		Map<String, String> urls = Store.get().getServerUrls();
		Object ftp = Store.get().getSections().get("ftpServer");
		if (ftp instanceof JsonObject && !urls.containsKey("ftp.port")) {
			FileServers.Ftp server = Store.get().serve(new FileServers.Ftp((JsonObject) ftp));
			urls.put("ftp.host", "127.0.0.1");
			urls.put("ftp.port", String.valueOf(server.getPort()));
		}
		Object sftp = Store.get().getSections().get("sftpServer");
		if (sftp instanceof JsonObject && !urls.containsKey("sftp.port")) {
			FileServers.Sftp server = Store.get().serve(new FileServers.Sftp((JsonObject) sftp));
			urls.put("sftp.host", "127.0.0.1");
			urls.put("sftp.port", String.valueOf(server.getPort()));
		}
	}

	/** Builds the connection, prints validate(), the base folder and its listing through the connection. */
	private Object connection(BaseConnection<?> connection, ConnectionDefinition definition) throws Exception {
		connection.setConnectionDefinition(definition);
		boolean valid = connection.validate();
		print.accept("validate() returned " + valid);
		String folder = connection.getBaseFolder();
		print.accept("getBaseFolder() returned " + (folder == null ? "null" : "\"" + folder + "\""));
		Object inner = connection.getConnection();
		if (inner == null) {
			print.accept("getConnection() returned null");
			return valid;
		}
		print.accept("listing of " + folder + ": " + FileServers.list(inner, folder == null ? "." : folder));
		return valid;
	}

	/** The session's user at the start: user=LOGIN, or user=none, the default (anonymous: signed in as no one). */
	private static void startSession(Map<String, String> options) {
		Request.session().clear();
		String login = options.getOrDefault("user", "none");
		Request.session().put("com.galtefen.vdp.User", "none".equals(login) ? Modules.getDirectoryModule().getAnonymous() : Store.get().find(User.class, login));
	}

	/**
	 * Runs the steps, each on a new extension as the portal's sign-in does. signin:LOGIN: init (the callback handler gives the
	 * login typed in; no account yet), then onBeforeAuthenticate; when it lets the portal's authentication go on and sets no
	 * redirect, the directory's user of that login (in any case) signs in (the stand-in keeps no passwords). signout: init with
	 * the account of the session's user, onDisconnect, then the session forgets the user. Returns what the last step gave.
	 */
	private Object signIn(Class<?> type, List<String> steps, Map<String, String> options) throws Exception {
		startSession(options);
		Object result = null;
		for (String step : steps) {
			BaseAuthenticationExtension extension = (BaseAuthenticationExtension) type.getDeclaredConstructor().newInstance();
			Request request = Request.start("POST", "/", options.get("query"), new LinkedHashMap<>(), new byte[0]);
			RunData data = () -> (HttpServletRequest) request.getRequest().getNativeRequest();
			IUser user = (IUser) Request.session().get("com.galtefen.vdp.User");
			if (step.startsWith("signin:")) {
				String login = step.substring("signin:".length());
				extension.init(callbacks -> {
					for (Callback callback : callbacks) {
						if (!(callback instanceof NameCallback)) {
							throw new UnsupportedCallbackException(callback);
						}
						((NameCallback) callback).setName(login);
					}
				}, data, null);
				boolean goOn = extension.onBeforeAuthenticate();
				logged();
				print.accept("onBeforeAuthenticate() for " + login + " returned " + goOn);
				User signedIn = Store.get().first(User.class, candidate -> candidate.getLogin().equalsIgnoreCase(login));
				if (extension.getRedirectUri() != null) {
					print.accept("redirect: " + abbreviate(extension.getRedirectUri()));
					result = extension.getRedirectUri();
				}
				else if (goOn && signedIn != null) {
					Request.session().put("com.galtefen.vdp.User", signedIn);
					print.accept("signed in as " + signedIn.getLogin());
					result = signedIn;
				}
				else {
					print.accept("sign-in refused");
					result = null;
				}
			}
			else if ("signout".equals(step)) {
				extension.init(null, data, user == null || user.isAnonymous() ? null : new UserAccount(user));
				extension.onDisconnect();
				logged();
				result = request.getAttributes().get("redirect");
				print.accept("signed out" + (user == null ? "" : " " + user.getLogin()) + ": request attribute redirect=" + result);
				Request.session().remove("com.galtefen.vdp.User");
			}
			else {
				throw new IllegalArgumentException("Unknown step " + step + " (signin:LOGIN or signout)");
			}
		}
		print.accept("session: " + Request.session());
		return result;
	}

	private void logged() {
		Logger.getLines().forEach(line -> print.accept("log: " + line));
		Logger.getLines().clear();
	}

	/**
	 * The sign-in form as a page of the portal shows it: its document has the fields fldUsername and fldPassword; the
	 * provider made ready, its template written (each entry the form does not write is asked of customRender), then the
	 * steps click:ENTRY (the button of that entry of the template, or of the form's bar) or login:LOGIN (the login typed in, then
	 * the login button), each followed by what the page did.
	 */
	Object loginForm(Class<?> type, INavigateContext navigation, Map<String, String> options, List<String> steps) throws Exception {
		Logger.getLines().clear();
		startSession(options);
		AbstractDocument document = new AbstractDocument();
		document.addAbstractField(new AbstractField("fldUsername"));
		document.addAbstractField(new AbstractField("fldPassword"));
		CtlAbstractForm form = new CtlAbstractForm("authentication");
		AuthenticationElementFormProvider provider = (AuthenticationElementFormProvider) type.getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractForm.class)
				.newInstance(navigation, document, form);
		Navigator.getNavigator().getRootNavigator().setCurrentNavigation(new com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation());
		provider.readyState();
		List<String> lines = new ArrayList<>();
		form.list(lines, "");
		lines.forEach(print);
		print.accept("template: " + form.getTemplate());
		Template template = TemplateFactory.create(Constants.DEFAULT_STORAGE + "/custom/templates/" + form.getTemplate() + ".html");
		TemplateWriter writer = new TemplateWriter(template);
		Matcher entry = Pattern.compile("\\$([A-Za-z0-9_.-]+)\\$").matcher(template.getText());
		while (entry.find()) {
			provider.customRender(entry.group(1), writer);
		}
		print.accept("html: " + writer.getHtml());
		logged();
		for (String step : steps) {
			String[] parts = step.split(":", 2);
			Component button = "click".equals(parts[0]) ? (writer.getEntry(parts[1]) instanceof CtlButton ? (Component) writer.getEntry(parts[1]) : form.getButtonsContainer().get(parts[1])) : null;
			if ("login".equals(parts[0]) && parts.length == 2) {
				// login:LOGIN: the login typed in, then the form's login button.
				document.getAbstractFieldByName("fldUsername").setValue(parts[1]);
				provider.login();
			}
			else if (!(button instanceof CtlButton)) {
				throw new IllegalArgumentException("Unknown step " + step + " (click:ENTRY of a button the form shows, or login:LOGIN)");
			}
			else {
				((CtlButton) button).click();
			}
			logged();
			print.accept("after " + step + ":");
			if (Request.current().getRedirect() != null) {
				print.accept("redirect: " + abbreviate(Request.current().getRedirect()));
			}
			Navigator.getNavigator().getRootNavigator().getMessages().forEach(message -> print.accept("page: " + message));
			Navigator.getNavigator().getRootNavigator().getMessages().clear();
			print.accept("session: " + Request.session());
		}
		return form;
	}

	/** Calls a method without arguments by reflection (an inner class of the kit's). */
	static Object call(Object target, String name) throws ReflectiveOperationException {
		Method method = target.getClass().getMethod(name);
		method.setAccessible(true);
		return method.invoke(target);
	}
}

/* Stand-in for the host platform, which is not available here: the host's data, kept in memory: every element by
 * kind, name and protocol URI, the logged-on user, the language and the static strings. */
package standin;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.graph.domain.Action;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

	private static Store current = new Store();

	private final Map<String, BaseDomain> elements = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> strings = new HashMap<>();
	private final List<String> changes = new ArrayList<>();
	private final List<Runnable> undo = new ArrayList<>();
	private boolean transactionActive;
	private final List<Object[]> chronos = new ArrayList<>();
	private final List<AutoCloseable> servers = new ArrayList<>();
	private final List<QueueEvent> queue = new ArrayList<>();
	private final Map<String, String> eventTriggers = new HashMap<>();
	private final Map<String, String> serverUrls = new HashMap<>();
	private User loggedOn;
	private String language = "en";
	private final Outbox outbox = new Outbox();

	/** Keeps a server the data file asks for, to close it with the store. */
	public <T extends AutoCloseable> T serve(T server) {
		servers.add(server);
		return server;
	}

	/** The addresses of the stand-in servers the data file asks for, by name. */
	public Map<String, String> getServerUrls() {
		return serverUrls;
	}

	/** The classes of the event triggers, by trigger name. */
	public Map<String, String> getEventTriggers() {
		return eventTriggers;
	}
	private final Map<String, Object> sections = new LinkedHashMap<>();

	/** The parts of the data file as read (JSON values, by name), for the runners that read their own part. */
	public Map<String, Object> getSections() {
		return sections;
	}


	/** The events queued for the event triggers. */
	public List<QueueEvent> getQueue() {
		return queue;
	}

	public List<AutoCloseable> getServers() {
		return servers;
	}

	/** Stops the servers of the store. */
	public void close() {
		for (AutoCloseable server : servers) {
			try {
				server.close();
			}
			catch (Exception e) {
				// the server is stopped as far as it can be
			}
		}
		servers.clear();
	}

	public static Store get() {
		return current;
	}

	public static void set(Store store) {
		current = store;
	}

	public <T extends BaseDomain> T add(T element) {
		elements.put(element.getProtocolURI(), element);
		changed(() -> elements.remove(element.getProtocolURI()));
		return element;
	}

	public void remove(BaseDomain element) {
		elements.remove(element.getProtocolURI());
		changed(() -> elements.put(element.getProtocolURI(), element));
	}

	/** The element of that protocol URI, short (uri://) or long (uril://). */
	public BaseDomain byProtocolURI(String uri) {
		return uri == null ? null : elements.get(uri.replaceFirst("^uril://", "uri://"));
	}

	/** Values as the launcher prints them: {name=value, ...}, an element by its kind and name. */
	public static String describe(Object value) {
		if (value instanceof Map) {
			List<String> entries = new ArrayList<>();
			((Map<?, ?>) value).forEach((name, item) -> entries.add(name + "=" + describe(item)));
			return "{" + String.join(", ", entries) + "}";
		}
		if (value instanceof Collection) {
			List<String> items = new ArrayList<>();
			((Collection<?>) value).forEach(item -> items.add(describe(item)));
			return "[" + String.join(", ", items) + "]";
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof byte[]) {
			return ((byte[]) value).length + " bytes";
		}
		return String.valueOf(value);
	}

	/** Notes a change of the host's data, as the launcher reports it. */
	public void record(String change) {
		changes.add(change);
	}

	public List<String> getChanges() {
		return changes;
	}

	/** Keeps how to undo a change while a transaction is active. */
	public void changed(Runnable undoIt) {
		if (transactionActive) {
			undo.add(undoIt);
		}
	}

	public void beginTransaction() {
		transactionActive = true;
		undo.clear();
	}

	public void commitTransaction() {
		transactionActive = false;
		undo.clear();
		completed(true);
	}

	private final List<java.util.function.Consumer<Boolean>> completions = new ArrayList<>();

	/** Runs after the active transaction ends, with true when it committed. */
	public void onCompletion(java.util.function.Consumer<Boolean> completion) {
		completions.add(completion);
	}

	private void completed(boolean committed) {
		List<java.util.function.Consumer<Boolean>> ended = new ArrayList<>(completions);
		completions.clear();
		ended.forEach(completion -> completion.accept(committed));
	}

	/** Undoes every change made since the transaction began, last first. */
	public void rollbackTransaction() {
		transactionActive = false;
		for (int i = undo.size() - 1; i >= 0; i--) {
			undo.get(i).run();
		}
		undo.clear();
		record("rolled back the transaction");
		completed(false);
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public <T> List<T> all(Class<T> type) {
		return all(type, element -> true);
	}

	public <T> List<T> all(Class<T> type, Predicate<T> condition) {
		List<T> found = new ArrayList<>();
		for (BaseDomain element : elements.values()) {
			if (type.isInstance(element) && condition.test(type.cast(element))) {
				found.add(type.cast(element));
			}
		}
		return found;
	}

	/** The first element of that kind with that name, or null. */
	public <T extends BaseDomain> T find(Class<T> type, String name) {
		return first(type, element -> element.getName().equals(name));
	}

	public <T> T first(Class<T> type, Predicate<T> condition) {
		List<T> found = all(type, condition);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The rows (chrono, name, project id) that the host's chrono table starts with. */
	public List<Object[]> getChronos() {
		return chronos;
	}

	/** The project an element stands in (a form's owner, a task, a workflow, a definition, ...), or null. */
	public static Project projectOf(Object element) {
		if (element instanceof Project) {
			return (Project) element;
		}
		if (element instanceof Catalog) {
			return ((Catalog) element).getProject();
		}
		if (element instanceof ResourceDefinition) {
			return projectOf(((ResourceDefinition) element).getCatalog());
		}
		if (element instanceof Workflow) {
			return projectOf(((Workflow) element).getWorkflowContainer().getCatalog());
		}
		if (element instanceof Task) {
			return projectOf(((Task) element).getWorkflow());
		}
		return element instanceof Action ? projectOf(((Action) element).getTask()) : null;
	}

	public User getLoggedOn() {
		return loggedOn;
	}

	public void setLoggedOn(User loggedOn) {
		this.loggedOn = loggedOn;
	}

	/** The mails the host sent. */
	public Outbox getOutbox() {
		return outbox;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public Map<String, String> strings(String language) {
		return strings.computeIfAbsent(language, key -> new HashMap<>());
	}

	/** The static string of that key in that language, its {0}, {1}, ... filled when arguments are given (else as written); the key itself when none is known. */
	public String string(String key, String language, Object... arguments) {
		String pattern = strings(language).get(key);
		return pattern == null ? key : arguments == null || arguments.length == 0 ? pattern : MessageFormat.format(pattern, arguments);
	}
}

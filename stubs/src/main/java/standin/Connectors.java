/* Stand-in for the host platform, which is not available here: the launcher's runner of workflow
 * connectors. A service runs init() then execute(context, 0, "", null) on the resource a word names;
 * a treatment runs init() then execute(context, instance, taskInstance, null) on an instance's task.
 * The settings are the data file's connectors entry of that class (option connector=NAME picks one
 * by name), then the options: a setting's value is a word (see Values), property:NAME (the field of
 * the resource's definition), node:LIBRARY/FOLDER/FILE (the stored node of a library file),
 * library:NAME (the stored node of a library), a JSON number (a decimal one is a Float, a whole one an Integer) or a
 * JSON boolean, or {"bytes": TEXT} (a setting kept as bytes, such as a mapping's XML form). Option transaction=commit or
 * transaction=rollback runs a service inside a transaction of the host that ends so.
 * The return value, the outputs and the parameters are printed.
 * A reference generator or its test extension: the reference of the resource for a format of the
 * data file (option format=NAME). A workflow extension: the engine's calls as the instance's tasks are
 * ended by the actions given (see serial). */
package standin;

import com.galtefen.vdoc.connector.domain.ServiceConnector;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.connectors.BaseServiceConnector;
import com.galtefen.vdoc.sdk.connectors.BaseTreatmentConnector;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdoc.sdk.supports.IConnectorParentContextSupport;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.workflow.extensions.BaseWorkflowExtension;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.graph.domain.Action;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.classes.BaseReferenceGenerator;
import com.galtefen.vdp.resource.classes.test.BaseTestReferenceGeneratorExtension;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

public class Connectors {

	private final Consumer<String> print;

	public Connectors(Consumer<String> print) {
		this.print = print;
	}

	/** True for the kinds of class this runner runs. */
	public static boolean runs(Object kit) {
		return kit instanceof BaseServiceConnector || kit instanceof BaseTreatmentConnector || kit instanceof BaseReferenceGenerator
				|| kit instanceof com.galtefen.vdoc.sdk.connectors.BaseConnectorEditor
				|| kit instanceof BaseTestReferenceGeneratorExtension || kit instanceof BaseWorkflowExtension;
	}

	/** Runs the kit class as the host runs its kind; returns what its hook returned. */
	/** The selector components of the kit that the form's design places on fields of the document (class attribute) are placed there, as the host's form does. */
	static void placeSelectors(IResource resource) throws ReflectiveOperationException {
		if (!(resource instanceof ProcessResource) || ((ProcessResource) resource).getDefinition() == null || ((ProcessResource) resource).getDefinition().getForm() == null) {
			return;
		}
		org.w3c.dom.NodeList components = com.galtefen.commons.xml.DomReader.stdRead(((ProcessResource) resource).getDefinition().getForm().getCurrentXml()).getElementsByTagName("component");
		for (int i = 0; i < components.getLength(); i++) {
			org.w3c.dom.Element element = (org.w3c.dom.Element) components.item(i);
			Class<?> type = element.getAttribute("class").startsWith("com.jallera.") ? Class.forName(element.getAttribute("class")) : null;
			if (type != null && com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent.class.isAssignableFrom(type)) {
				// The field of the form: the property's field, holding the document's value.
				ProcessResource document = (ProcessResource) resource;
				com.galtefen.vdp.ui.core.document.CoreField field = new com.galtefen.vdp.ui.core.document.CoreField(document.getDefinition().getProperty(element.getAttribute("name")));
				Object value = document.getDocument().getValue(element.getAttribute("name"));
				if (value != null) {
					field.setValue(value);
				}
				document.getDocument().addField(field);
				com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent component = (com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent) type
						.getDeclaredConstructor().newInstance();
				component.init(field, element);
				field.setDefaultWidget(component);
			}
		}
	}

	public Object run(Object kit, List<String> arguments, Map<String, String> options) throws Exception {
		String name = kit.getClass().getSimpleName();
		IContext context = Modules.getWorkflowModule().getLoggedOnUserContext();
		if (kit instanceof BaseReferenceGenerator || kit instanceof BaseTestReferenceGeneratorExtension) {
			return reference(kit, (IResource) Values.parse(arguments.get(0)), options.get("format"));
		}
		if (kit instanceof com.galtefen.vdoc.sdk.connectors.BaseConnectorEditor) {
			return editor((com.galtefen.vdoc.sdk.connectors.BaseConnectorEditor) kit, arguments, options);
		}
		if (kit instanceof BaseWorkflowExtension) {
			return serial((BaseWorkflowExtension) kit, (ProcessWorkflowInstance) Values.parse(arguments.get(0)), arguments.subList(1, arguments.size()));
		}
		if (kit instanceof BaseServiceConnector) {
			BaseServiceConnector<?> service = (BaseServiceConnector<?>) kit;
			IResource resource = (IResource) Values.parse(arguments.get(0));
			Map<String, Object> settings = settings(kit, options, resource);
			Object parent = settings.get("parent");
			service.setUp(new ServiceConnector(settings, connection(options)), resource, parent instanceof IConnectorParentContextSupport ? (IConnectorParentContextSupport) parent : null,
					Store.get().getLanguage());
			placeSelectors(resource);
			service.init();
			if (options.containsKey("transaction")) {
				Store.get().beginTransaction();
			}
			int result;
			try {
				result = service.execute(context, 0, "", null);
			}
			catch (Exception e) {
				if (Store.get().isTransactionActive()) {
					Store.get().rollbackTransaction();
				}
				throw e;
			}
			if ("commit".equals(options.get("transaction"))) {
				Store.get().commitTransaction();
			}
			else if (options.containsKey("transaction")) {
				Store.get().rollbackTransaction();
			}
			print.accept(name + " returned " + result);
			service.getServiceOutputs().forEach((key, value) -> print.accept("output " + key + " = " + KitHost.describe(value)));
			service.getParameters().forEach((key, value) -> print.accept("parameter " + key + " = " + KitHost.describe(value)));
			show(resource, options.get("show"));
			return result;
		}
		BaseTreatmentConnector<?> treatment = (BaseTreatmentConnector<?>) kit;
		IWorkflowInstance instance = (IWorkflowInstance) Values.parse(arguments.get(0));
		Map<String, Object> settings = settings(kit, options, instance);
		ITaskInstance taskInstance = taskInstance(instance, options.get("task"));
		treatment.setUp(new ServiceConnector(settings, connection(options)), Store.get().getLanguage());
		treatment.setWorkflowInstance(instance);
		treatment.init();
		int result = treatment.execute(context, instance, taskInstance, null);
		// The engine keeps what the treatment changed on the instance when the automatic task ends.
		instance.save(context);
		print.accept(name + " returned " + result);
		show(instance, options.get("show"));
		return result;
	}

	/** Prints the content of the files of the field the option show=FIELD names (the plain form is text); a field holding no file, its value (bytes as text). */
	private void show(IResource resource, String field) {
		if (field == null) {
			return;
		}
		Object value = resource.getValue(field);
		if (!(value instanceof com.galtefen.vdoc.sdk.interfaces.IAttachment) && !(value instanceof java.util.Collection && ((java.util.Collection<?>) value).stream().anyMatch(com.galtefen.vdoc.sdk.interfaces.IAttachment.class::isInstance))) {
			print.accept(field + " = " + (value instanceof byte[] ? new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8) : KitHost.describe(value)));
		}
		for (Object item : value instanceof java.util.Collection ? (java.util.Collection<?>) value : value == null ? List.of() : List.of(value)) {
			if (item instanceof com.galtefen.vdoc.sdk.interfaces.IAttachment) {
				com.galtefen.vdoc.sdk.interfaces.IAttachment file = (com.galtefen.vdoc.sdk.interfaces.IAttachment) item;
				print.accept("--- " + field + "/" + file.getName() + ":");
				for (String line : new String(file.getContent(), java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
					print.accept(line.length() > 160 ? line.substring(0, 160) + "..." : line);
				}
			}
		}
	}

	/**
	 * A reference generator: the reference of the resource for the format of that name (the data
	 * file's referenceFormats), as the host asks it: the key (the format's key attribute), the next
	 * chrono of the key's counter, the reference, whether it is valid. When the format names a test
	 * extension (its test attribute, a class), the reference is generated only if the test says so. A
	 * test extension alone: its answer.
	 */
	private Object reference(Object kit, IResource resource, String formatName) throws Exception {
		Object formats = Store.get().getSections().get("referenceFormats");
		if (!(formats instanceof JsonObject) || !((JsonObject) formats).containsKey(formatName)) {
			throw new IllegalArgumentException("The data file has no reference format " + formatName);
		}
		org.w3c.dom.Element format = com.galtefen.commons.xml.DomReader.stdRead(((JsonObject) formats).getString(formatName)).getDocumentElement();
		BaseTestReferenceGeneratorExtension test = kit instanceof BaseTestReferenceGeneratorExtension ? (BaseTestReferenceGeneratorExtension) kit
				: format.hasAttribute("test") ? (BaseTestReferenceGeneratorExtension) Class.forName(format.getAttribute("test")).getDeclaredConstructor().newInstance() : null;
		if (test != null) {
			test.init(resource, format);
			boolean generate = test.testGenerateReference();
			print.accept(test.getClass().getSimpleName() + " says " + (generate ? "a reference is generated" : "no reference is generated") + " for " + resource.getName());
			if (!generate || kit == test) {
				return generate;
			}
		}
		BaseReferenceGenerator generator = (BaseReferenceGenerator) kit;
		generator.init(resource, format);
		String key = generator.generateKey(format.getAttribute("key"));
		long chrono = generator.generateChrono(((ProcessResource) resource).getId().toLong());
		String reference = generator.generateReference(key);
		boolean valid = generator.isFormatValid(true);
		print.accept(generator.getClass().getSimpleName() + " gives the reference " + reference + " (key " + key + ", chrono " + chrono + ")" + (valid ? "" : ", refused as not valid"));
		return reference;
	}

	/**
	 * A workflow extension, as the engine calls it: each step is an action that ends the instance's
	 * active task instance (the history records it, then onTerminateTaskInstance); the action's
	 * target task gets a new task instance (onCreateTaskInstance), whose operators are those
	 * onEvaluateOperators gives, or the members of the task's role when it gives none. The next step
	 * is done by the first of them.
	 */
	private Object serial(BaseWorkflowExtension extension, ProcessWorkflowInstance instance, List<String> actions) {
		IUser operator = Store.get().getLoggedOn();
		List<IUser> users = new java.util.ArrayList<>();
		for (String actionName : actions) {
			TaskInstance current = Store.get().first(TaskInstance.class, item -> item.getWorkflowInstance() == instance && item.isActive());
			if (current == null) {
				throw new IllegalStateException(instance.getName() + " has no active task to end with " + actionName);
			}
			Action action = ((Task) current.getTask()).getAction(actionName);
			if (action == null) {
				throw new IllegalArgumentException(actionName + " is not an action of the task " + current.getTask().getName());
			}
			instance.getHistory().addEvent(actionName, new java.util.Date(), operator);
			if (current instanceof ManualTaskInstance) {
				((ManualTaskInstance) current).end(operator, actionName);
			}
			else {
				current.setActive(false);
			}
			extension.onTerminateTaskInstance(current, actionName);
			print.accept(current.getTask().getName() + " ended with " + actionName + " by " + operator.getName());
			Task next = action.getTarget();
			if (next == null) {
				continue;
			}
			TaskInstance created = Store.get().add(next.getOperatorRole() != null ? new ManualTaskInstance(next, instance, new java.util.Date(), null, true)
					: new TaskInstance(next, instance, new java.util.Date(), null, true));
			extension.onCreateTaskInstance(created);
			users = extension.onEvaluateOperators(created, new java.util.ArrayList<>());
			if (users == null || users.isEmpty()) {
				users = new java.util.ArrayList<>(created.getOperators());
			}
			print.accept(next.getName() + " goes to " + users.stream().map(IUser::getName).collect(java.util.stream.Collectors.toList()));
			if (!users.isEmpty() && users.get(0) != null) {
				operator = users.get(0);
			}
		}
		return users;
	}

	/**
	 * A connector's editor: the screen of the settings of the connector the option connector=NAME
	 * names (its data file entry; the entry's editor part gives each setting's widget: selector, text,
	 * mapping or customSelection, a plain input otherwise), set on the element the argument names (a
	 * workflow, a task, an action, a property); onAfterLoad(), the screen, validate() and the errors
	 * shown beside the widgets.
	 */
	private Object editor(com.galtefen.vdoc.sdk.connectors.BaseConnectorEditor editor, List<String> arguments, Map<String, String> options) throws Exception {
		Object parent = arguments.isEmpty() ? null : Values.parse(arguments.get(0));
		com.galtefen.vdp.ui.core.document.GenericDocument document = new com.galtefen.vdp.ui.core.document.GenericDocument();
		com.galtefen.vdoc.sdk.impl.GenericResource settings = new com.galtefen.vdoc.sdk.impl.GenericResource(Modules.getWorkflowModule(), document);
		document.setResource(settings);
		JsonObject entry = entry(options.get("connector"));
		JsonObject kinds = entry == null || entry.getJsonObject("editor") == null ? javax.json.JsonValue.EMPTY_JSON_OBJECT : entry.getJsonObject("editor");
		Map<String, Object> values = new LinkedHashMap<>();
		if (entry != null && entry.getJsonObject("settings") != null) {
			entry.getJsonObject("settings").forEach((key, value) -> values.put(key, value(value, resourceOf(parent))));
		}
		kinds.keySet().forEach(key -> values.putIfAbsent(key, null));
		options.forEach((key, value) -> {
			if (!"connector".equals(key) && !"connection".equals(key)) {
				values.put(key, word(value, resourceOf(parent)));
			}
		});
		values.forEach(document::setValue);
		for (Map.Entry<String, Object> value : values.entrySet()) {
			com.galtefen.vdp.ui.framework.document.AbstractField field = document.getAbstractFieldByName(value.getKey());
			field.setDocument(document);
			String kind = kinds.containsKey(value.getKey()) ? kinds.getString(value.getKey()) : "";
			if ("selector".equals(kind)) {
				field.setDefaultWidget(new com.galtefen.vdoc.sdk.document.fields.SelectorField(field));
			}
			else if ("text".equals(kind)) {
				field.setDefaultWidget(new com.galtefen.vdp.ui.framework.widgets.CtlTextBox(field));
			}
			else if ("mapping".equals(kind)) {
				field.setDefaultWidget(new com.galtefen.studio.expressions.components.MappingComponent<Object, Object>(field));
			}
			else if (kind.startsWith("customSelection")) {
				// The kit's component, built as the form designer builds it: customSelection:OPTIONS gives its options (field;selector;customValue).
				com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent component = (com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent) Class
						.forName("com.jallera.kit.ui.fields.CustomSelectionComponent").getDeclaredConstructor().newInstance();
				org.w3c.dom.Element design = com.galtefen.commons.xml.DomReader.stdRead("<component/>").getDocumentElement();
				design.setAttribute("name", field.getName());
				design.setAttribute("options", kind.contains(":") ? kind.substring(kind.indexOf(':') + 1) : "field;customValue");
				component.init(field, design);
				field.setDefaultWidget(component);
			}
		}
		com.galtefen.vdoc.sdk.impl.ProcessResourceController controller = new com.galtefen.vdoc.sdk.impl.ProcessResourceController(settings);
		editor.setUp(controller, parent);
		editor.setConnectionDefinition(connection(options));
		String name = editor.getClass().getSimpleName();
		boolean loaded = editor.onAfterLoad();
		boolean valid = editor.validate();
		print.accept(name + " loaded: " + loaded);
		for (com.galtefen.vdp.ui.framework.document.AbstractField field : document.getFields()) {
			print.accept("  " + field.getDefaultWidget().describe());
		}
		for (com.galtefen.vdp.ui.framework.foundation.Component entryOnSheet : editor.getSheet().getCurrentSection().getEntries()) {
			print.accept("  sheet entry " + entryOnSheet.getName() + (entryOnSheet.isHidden() ? " hidden" : " shown"));
		}
		print.accept(name + " validates the settings: " + valid);
		return valid;
	}

	/** A resource of the workflow the editor's element belongs to, whose definition gives the settings' properties. */
	private static IResource resourceOf(Object parent) {
		Object workflow = parent instanceof Action ? ((Action) parent).getTask().getWorkflow() : parent instanceof Task ? ((Task) parent).getWorkflow() : parent;
		return workflow instanceof com.galtefen.vdp.workflow.domain.Workflow
				? Store.get().first(ProcessWorkflowInstance.class, instance -> instance.getWorkflow() == workflow) : null;
	}

	/** The data file's connectors entry of that name, or null. */
	private static JsonObject entry(String name) {
		Object section = Store.get().getSections().get("connectors");
		if (name != null && section instanceof JsonArray) {
			for (JsonValue item : (JsonArray) section) {
				if (name.equals(((JsonObject) item).getString("name", null))) {
					return (JsonObject) item;
				}
			}
		}
		return null;
	}

	/** The connection definition the connector uses: the one the option connection=NAME names, or none. */
	private static com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition<?> connection(Map<String, String> options) {
		return options.containsKey("connection")
				? Store.get().find(com.galtefen.vdoc.connector.domain.ConnectionDefinition.class, options.get("connection")) : null;
	}

	/** The task instance of the instance of that task name (the active one first), or its first active one. */
	private static ITaskInstance taskInstance(IWorkflowInstance instance, String task) {
		TaskInstance found = null;
		for (TaskInstance candidate : Store.get().all(TaskInstance.class, item -> item.getWorkflowInstance() == instance)) {
			if ((task == null || task.equals(candidate.getTask().getName())) && (found == null || candidate.isActive() && !found.isActive())) {
				found = candidate;
			}
		}
		return found;
	}

	/** The settings of the connector: its entry in the data file, then the options. */
	private static Map<String, Object> settings(Object kit, Map<String, String> options, IResource resource) {
		Map<String, Object> settings = new LinkedHashMap<>();
		Object section = Store.get().getSections().get("connectors");
		String wanted = options.get("connector");
		if (section instanceof JsonArray) {
			for (JsonValue item : (JsonArray) section) {
				JsonObject entry = (JsonObject) item;
				boolean match = wanted != null ? wanted.equals(entry.getString("name", null)) : kit.getClass().getName().equals(entry.getString("class", null));
				if (match) {
					JsonObject values = entry.getJsonObject("settings");
					if (values != null) {
						values.forEach((key, value) -> settings.put(key, value(value, resource)));
					}
					break;
				}
			}
		}
		options.forEach((key, value) -> {
			if (!"connector".equals(key) && !"task".equals(key) && !"connection".equals(key) && !"show".equals(key) && !"transaction".equals(key)) {
				settings.put(key, word(value, resource));
			}
		});
		return settings;
	}

	private static Object value(JsonValue value, IResource resource) {
		switch (value.getValueType()) {
		case NUMBER:
			JsonNumber number = (JsonNumber) value;
			return number.isIntegral() && !number.toString().contains(".") ? (Object) number.intValue() : (Object) (float) number.doubleValue();
		case TRUE:
			return Boolean.TRUE;
		case FALSE:
			return Boolean.FALSE;
		case OBJECT:
			return ((JsonObject) value).getString("bytes").getBytes(java.nio.charset.StandardCharsets.UTF_8);
		case NULL:
			return null;
		case ARRAY:
			List<Object> items = new java.util.ArrayList<>();
			((JsonArray) value).forEach(item -> items.add(value(item, resource)));
			return items;
		default:
			return word(((JsonString) value).getString(), resource);
		}
	}

	/** A word, or property:NAME, the field of that name of the resource's definition. */
	static Object word(String word, IResource resource) {
		if (word.startsWith("property:")) {
			return ((ProcessResource) resource).getDefinition().getProperty(word.substring("property:".length()));
		}
		if (word.startsWith("library:")) {
			com.galtefen.vdoc.sdk.impl.PortalLibrary library = Store.get().find(com.galtefen.vdoc.sdk.impl.PortalLibrary.class, word.substring("library:".length()));
			if (library == null) {
				throw new IllegalArgumentException("No library " + word);
			}
			return new com.galtefen.webdrive.jdo.beans.JDODataStore(library);
		}
		if (word.startsWith("node:")) {
			String[] path = word.substring("node:".length()).split("/");
			com.galtefen.vdoc.sdk.impl.PortalFile file = Store.get().first(com.galtefen.vdoc.sdk.impl.PortalFile.class,
					item -> item.getName().equals(path[2]) && item.getFolder().getName().equals(path[1])
							&& ((com.galtefen.vdoc.sdk.impl.PortalFolder) item.getFolder()).getLibrary().getName().equals(path[0]));
			if (file == null) {
				throw new IllegalArgumentException("No library file " + word);
			}
			return file.getNativeObject();
		}
		return Values.parse(Values.resolve(word));
	}
}

/* Stand-in for the host platform, which is not available here: the launcher. It does the host's
 * part for one kit class: loads the data file into the in-memory host, creates the class by name,
 * hands it what the host hands, calls the hook(s) of its kind and prints what came back.
 *
 *   KitHost <data-file> <kit-class> [argument ...] [name=value ...]
 *
 * Formula function: execute(...) with the arguments (words, see Values); options: validation=true,
 * row=WORD (computed for that row of a view screen), document=WORD (the document on show), and any
 * other name=WORD becomes a formula context value (iCatalog=catalog:Leaves, ...).
 * Validator: validate(value, [param ...]), then its error message when the value is refused.
 * Agent: the agent of that class in the data file's agents (option agent=NAME picks one of them)
 * runs with its configuration; its report follows.
 * Package task: runs with the options as the package's parameters.
 * In an option's value, @{WORD} stands for the protocol URI of the element the word names.
 * Object trigger: afterSave WORD or beforeDelete WORD (then the object is deleted); the events it
 * queues then run on their event triggers (the data file's triggers, by name).
 * Event trigger: EVENT WORD runs on<Event>(object).
 * Document, storage resource or view extension: opens its screen and applies the steps (Screens).
 * Then the changes made to the host's data are printed. */
package standin;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.engine.domain.QueueEvent;
import com.galtefen.vdoc.sdk.BaseFormulaFunction;
import com.galtefen.vdoc.sdk.agent.base.BaseAgent;
import com.galtefen.vdoc.sdk.document.extensions.BaseResourceExtension;
import com.galtefen.vdoc.sdk.view.extensions.BaseViewExtension;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.interfaces.ILinkedResource;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdoc.sdk.packaging.extensions.BaseTaskExtension;
import com.galtefen.vdoc.sdk.triggers.base.BaseEventTrigger;
import com.galtefen.vdoc.sdk.triggers.base.BaseObjectTrigger;
import com.galtefen.vdoc.sdk.validators.BaseValidator;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItemFormulaContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.workflow.classes.FormulaContext;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KitHost {

	private final List<String> report = new ArrayList<>();

	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("usage: KitHost <data-file> <kit-class> [argument ...] [name=value ...]");
			System.exit(2);
		}
		int status = 0;
		KitHost host = null;
		try {
			host = new KitHost(Path.of(args[0]));
			host.run(args[1], Arrays.copyOfRange(args, 2, args.length));
		}
		catch (Exception e) {
			if (host == null) {
				e.printStackTrace();
			}
			else {
				host.print("failed: " + e);
			}
			status = 1;
		}
		finally {
			if (host != null) {
				host.report.forEach(System.out::println);
			}
			Store.get().close();
		}
		System.exit(status);
	}

	public KitHost(Path dataFile) throws Exception {
		DataLoader.load(dataFile);
		Navigator.getNavigator().setCurrentNavigation(null);
	}

	/** Stops what the data file started (its stand-in servers). */
	public void close() {
		Store.get().close();
	}

	/** The lines printed so far: what came back and what changed. */
	public List<String> getReport() {
		return report;
	}

	private void print(String line) {
		report.add(line);
	}

	/** Creates the class by name, as the host does. */
	public Object create(String className) throws ReflectiveOperationException {
		return Class.forName(className).getDeclaredConstructor().newInstance();
	}

	/**
	 * Creates the kit class and runs it as the host runs its kind; returns what its hook returned.
	 * An error of the kit class comes back as thrown.
	 */
	public Object run(String className, String... words) throws Exception {
		List<String> arguments = new ArrayList<>();
		Map<String, String> options = new LinkedHashMap<>();
		for (String word : words) {
			if (word.matches("[A-Za-z][A-Za-z0-9_.-]*=.*")) {
				options.put(word.substring(0, word.indexOf('=')), Values.resolve(word.substring(word.indexOf('=') + 1)));
			}
			else {
				arguments.add(word);
			}
		}
		Object kit = Providers.kit(className) != null ? Providers.kit(className) : create(className);
		try {
			if (Controllers.runs(kit)) {
				return new Controllers(this::print).run(kit, arguments, options);
			}
			if (kit instanceof Providers.Kit) {
				return new Providers(this::print).run((Providers.Kit) kit, arguments, options);
			}
			if (kit instanceof BaseFormulaFunction) {
				return formula((BaseFormulaFunction) kit, arguments, options);
			}
			if (kit instanceof BaseValidator) {
				return validate((BaseValidator<?>) kit, arguments);
			}
			if (kit instanceof BaseAgent) {
				return agent((BaseAgent) kit, options);
			}
			if (kit instanceof BaseObjectTrigger || kit instanceof BaseEventTrigger) {
				return trigger(kit, arguments);
			}
			if (kit instanceof BaseResourceExtension || kit instanceof BaseViewExtension) {
				return new Screens(this::print).run(kit, arguments, options);
			}
			if (kit instanceof BaseTaskExtension) {
				((BaseTaskExtension) kit).run(options);
				print(className.substring(className.lastIndexOf('.') + 1) + " ran with " + options);
				return null;
			}
			if (Components.runs(kit)) {
				return new Components(this::print).run(kit, arguments, options);
			}
			if (DocumentModule.runs(kit)) {
				return new DocumentModule(this::print).run(kit, arguments, options);
			}
			if (Connectors.runs(kit)) {
				return new Connectors(this::print).run(kit, arguments, options);
			}
			throw new IllegalArgumentException(className + " is not a kind of class the host runs");
		}
		finally {
			for (String change : Store.get().getChanges()) {
				print("change: " + change);
			}
			Store.get().getChanges().clear();
			for (AutoCloseable server : Store.get().getServers()) {
				if (server instanceof OktaServer) {
					((OktaServer) server).getRequests().forEach(request -> print("okta stand-in received: " + request));
				}
				if (server instanceof SpreadServer) {
					((SpreadServer) server).getRequests().forEach(request -> print("spread stand-in received: " + request));
					((SpreadServer) server).getCustomers().forEach(customer -> print("spread stand-in holds: " + customer));
				}
			}
		}
	}

	/**
	 * Fires the event of an object trigger (afterSave or beforeDelete, after which the object is
	 * deleted) or of an event trigger, then runs the queued events on their triggers.
	 */
	@SuppressWarnings("unchecked")
	private Object trigger(Object trigger, List<String> arguments) throws Exception {
		String event = arguments.get(0);
		Object object = Values.parse(arguments.get(1));
		if (trigger instanceof BaseObjectTrigger && "afterSave".equals(event)) {
			((BaseObjectTrigger<Object>) trigger).onAfterSave(object);
		}
		else if (trigger instanceof BaseObjectTrigger && "beforeDelete".equals(event)) {
			((BaseObjectTrigger<Object>) trigger).onBeforeDelete(object);
			delete((BaseDomain) object);
		}
		else {
			fire(trigger, event, object);
		}
		print(trigger.getClass().getSimpleName() + " handled " + event + " of " + object);
		while (!Store.get().getQueue().isEmpty()) {
			QueueEvent queued = Store.get().getQueue().remove(0);
			String className = Store.get().getEventTriggers().get(queued.getTriggerName());
			if (className == null) {
				throw new IllegalStateException("The data file names no trigger class for " + queued.getTriggerName());
			}
			fire(create(className), queued.getMethodName(), Store.get().byProtocolURI(queued.getObjectUri()));
			print(className.substring(className.lastIndexOf('.') + 1) + " handled the queued " + queued.getMethodName() + " of " + queued.getObjectUri());
		}
		return null;
	}

	/** Runs on<Event>(object) of the trigger. */
	private static void fire(Object trigger, String event, Object object) throws Exception {
		String name = "on" + Character.toUpperCase(event.charAt(0)) + event.substring(1);
		for (Method method : trigger.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == 1) {
				try {
					method.invoke(trigger, object);
					return;
				}
				catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		}
		throw new IllegalArgumentException(trigger.getClass().getSimpleName() + " has no method " + name);
	}

	/** Deletes the object as the host does after its before-delete triggers; a file leaves its resource's field too. */
	private static void delete(BaseDomain object) {
		if (object instanceof DBFile && ((DBFile) object).getResource() != null) {
			DBFile file = (DBFile) object;
			List<Object> attachments = new ArrayList<>((Collection<?>) file.getResource().getValue(file.getPropertyName()));
			attachments.remove(file);
			file.getResource().setValue(file.getPropertyName(), attachments);
		}
		object.delete(null);
	}

	/** Runs the agent with its record from the data file; gives its report. */
	private List<String> agent(BaseAgent agent, Map<String, String> options) {
		String name = options.get("agent");
		Agent record = Store.get().first(Agent.class, candidate -> name != null ? candidate.getName().equals(name)
				: candidate.getClassName().equals(agent.getClass().getName()));
		if (record == null) {
			throw new IllegalArgumentException("The data file has no agent " + (name != null ? name : "of class " + agent.getClass().getName()));
		}
		agent.setAgent(record);
		try {
			agent.run();
			print(record + " ran");
		}
		finally {
			agent.getReport().getLines().forEach(line -> print("report: " + line));
		}
		return agent.getReport().getLines();
	}

	private Object formula(BaseFormulaFunction function, List<String> arguments, Map<String, String> options) throws Exception {
		FormulaContext context;
		boolean validation = Boolean.parseBoolean(options.remove("validation"));
		if (options.containsKey("row")) {
			Object row = Values.parse(options.remove("row"));
			context = new ViewModelItemFormulaContext(new ViewModelItem(row instanceof ILinkedResource ? row : ((IProtocolSupport) row).getProtocolURI()));
		}
		else {
			context = new FormulaContext(validation);
		}
		if (options.containsKey("document")) {
			ProcessResource resource = (ProcessResource) Values.parse(options.remove("document"));
			Navigator.getNavigator().setCurrentNavigation(new CtlAbstractDocument(resource.getDocument()));
		}
		context.setValue("iContext", function.getWorkflowModule().getLoggedOnUserContext());
		options.forEach((name, word) -> context.setValue(name, Values.parse(word)));
		function.setContext(context);

		Method execute = findExecute(function.getClass(), arguments.size());
		Object[] values = convert(execute, arguments);
		Object result;
		try {
			result = execute.invoke(Modifier.isStatic(execute.getModifiers()) ? null : function, values);
		}
		catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
		print(function.getClass().getSimpleName() + " returned " + describe(result));
		return result;
	}

	private Object validate(BaseValidator<?> validator, List<String> arguments) {
		@SuppressWarnings("unchecked")
		BaseValidator<Object> typed = (BaseValidator<Object>) validator;
		String value = arguments.isEmpty() ? null : arguments.get(0);
		List<String> params = arguments.size() > 1 ? arguments.subList(1, arguments.size()) : new ArrayList<>();
		boolean valid = typed.validate(value, params);
		print(validator.getClass().getSimpleName() + " returned " + valid);
		if (!valid) {
			print("error message: " + typed.getErrorMessage(params, Store.get().getLanguage()));
		}
		return valid;
	}

	/** The public execute method that takes that many arguments (a variable-arity one takes any more). */
	private static Method findExecute(Class<?> type, int count) {
		for (Method method : type.getMethods()) {
			int parameters = method.getParameterCount();
			if (method.getName().equals("execute") && (parameters == count || method.isVarArgs() && count >= parameters - 1)) {
				return method;
			}
		}
		throw new IllegalArgumentException(type.getSimpleName() + " has no execute method for " + count + " arguments");
	}

	private static Object[] convert(Method method, List<String> words) {
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		int fixed = method.isVarArgs() ? types.length - 1 : types.length;
		for (int i = 0; i < fixed; i++) {
			values[i] = coerce(Values.parse(words.get(i)), types[i]);
		}
		if (method.isVarArgs()) {
			Class<?> component = types[fixed].getComponentType();
			Object rest = Array.newInstance(component, words.size() - fixed);
			for (int i = fixed; i < words.size(); i++) {
				Array.set(rest, i - fixed, coerce(Values.parse(words.get(i)), component));
			}
			values[fixed] = rest;
		}
		return values;
	}

	/** Fits a value to a parameter type: numbers to the number type, an element to its protocol URI where a text is expected. */
	private static Object coerce(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		if (type == String.class) {
			return value instanceof IProtocolSupport ? ((IProtocolSupport) value).getProtocolURI() : value.toString();
		}
		if (value instanceof Number && (type == int.class || type == Integer.class)) {
			return ((Number) value).intValue();
		}
		if (value instanceof Number && (type == long.class || type == Long.class)) {
			return ((Number) value).longValue();
		}
		if (value instanceof Number && (type == double.class || type == Double.class)) {
			return ((Number) value).doubleValue();
		}
		return value;
	}

	/** A value as the launcher prints it. */
	public static String describe(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof String) {
			return "\"" + value + "\"";
		}
		if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		if (value instanceof Collection) {
			List<String> items = new ArrayList<>();
			for (Object item : (Collection<?>) value) {
				items.add(describe(item));
			}
			return "[" + String.join(", ", items) + "] (" + value.getClass().getSimpleName() + ")";
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value + " (" + value.getClass().getSimpleName() + ")";
		}
		return value.toString();
	}
}

/* Stand-in for the host platform, which is not available here: the launcher's form components. A
 * component or field of the kit stands on the form of a document: an element <component name=".."
 * class="kit class" param="value" .../> of the form's design (the workflow's or table's "form").
 * The launcher opens the document (instance:ID, workflow:NAME, resource:ID or table:NAME), builds
 * the component from its element as the host does, prints the HTML it renders, applies the steps,
 * then prints the HTML again, the messages shown beside it and the value stored in the document.
 * Option field=NAME picks the component when the form holds several of that class; site=true
 * opens the document in a page of a site.
 * Steps: set:TEXT (typed in the component, or in the input it holds), set:FIELD=WORD (another
 * field of the document, its change listeners called), select:KEY (a kind chosen in the
 * component's list), pick:N or pick:N,M (the rows of a database selector's query, from 1, picked
 * in its selector), event:NAME or event:NAME=JSON (the page calls the component's end point),
 * validate, click:BUTTON (a button the component wrote), save; on a tree, open:LABEL opens the
 * branch whose label starts so. A component showing an embedded view (a browser or selector of
 * resources, documents or files): browse clicks the view's browse button (its selector opens and
 * lists what it offers), pick:N or pick:N,M picks those of its offers, delete:N deletes row N.
 *
 * An editor of a component (a form designer's editor) opens on the parameters of the component
 * named by option component=NAME: a field for each of its bean properties (a number property is
 * edited by an input of the component's own class; an element by the SDK's selector field, a
 * scope or workflowContainer by a selector component), set to the element's parameters; steps
 * set:PARAM=TEXT (set:PARAM=WORD for an element), validate (the editor's check of its one
 * section, "properties"), save.
 *
 * A widget is built from the options (bean properties, attribute.NAME=VALUE for an attribute
 * of its tag, source=URL|TYPE for a media source) and its HTML printed.
 *
 * A block extension of a site prepares a block of a page, in a parent block holding the component
 * named by option component=NAME (its values: the other options); the markers it set are printed.
 * An editor of a site component opens on a document holding a resource selector for each field
 * named by option fields=a,b. Option user=LOGIN runs as that user. */
package standin;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.easysite.components.forms.sys.forms.BaseFieldEditorExtension;
import com.galtefen.easysite.dao.domain.impl.BlockImpl;
import com.galtefen.easysite.dao.domain.impl.ComponentImpl;
import com.galtefen.vdoc.sdk.document.extensions.BaseEditorExtension;
import com.galtefen.vdoc.sdk.Modules;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.interfaces.IProperty;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.site.extensions.BaseBlockExtension;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.SingleEntryWriter;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.ResourceSelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FieldInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.NumberInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.TextInputComponent;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlBranchText;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlTreeView;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntry;
import com.galtefen.vdp.workflow.domain.Workflow;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Components {

	private final Consumer<String> print;

	Components(Consumer<String> print) {
		this.print = print;
	}

	/** True for the kinds of kit class this runner opens. */
	static boolean runs(Object kit) {
		return kit instanceof BaseComponent || kit instanceof BaseFieldEditorExtension || kit instanceof Widget || kit instanceof BaseBlockExtension
				|| kit instanceof BaseEditorExtension || kit instanceof com.galtefen.vdoc.sdk.document.extensions.forms.BaseEditorExtension;
	}

	Object run(Object kit, List<String> arguments, Map<String, String> options) throws Exception {
		RootNavigator root = Navigator.getNavigator().getRootNavigator();
		root.reset();
		if (Boolean.parseBoolean(options.get("site"))) {
			root.setContainerFamily(com.galtefen.vdp.ui.framework.Constants.ContainerFamily.EASYSITE);
		}
		Request.start(options.get("query"));
		root.setCurrentNavigation(new com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation());
		if (options.containsKey("user")) {
			Store.get().setLoggedOn(Store.get().find(com.galtefen.vdoc.directory.domain.User.class, options.get("user")));
		}
		if (kit instanceof BaseBlockExtension) {
			return block((BaseBlockExtension) kit, options);
		}
		if (kit instanceof BaseEditorExtension) {
			return siteEditor((BaseEditorExtension) kit, options);
		}
		if (!(kit instanceof BaseComponent) && !(kit instanceof BaseFieldEditorExtension) && !(kit instanceof com.galtefen.vdoc.sdk.document.extensions.forms.BaseEditorExtension)) {
			return widget((Widget) kit, options);
		}
		Object target = Values.parse(arguments.get(0));
		List<String> steps = arguments.subList(1, arguments.size());
		ProcessResource resource = (ProcessResource) (target instanceof Workflow ? Modules.getWorkflowModule().createWorkflowInstance(Modules.getWorkflowModule().getLoggedOnUserContext(), (Workflow) target, null)
				: target instanceof ResourceDefinition ? Modules.getWorkflowModule().createStorageResource(Modules.getWorkflowModule().getLoggedOnUserContext(), (ResourceDefinition) target, null) : target);
		if (kit instanceof BaseFieldEditorExtension || kit instanceof com.galtefen.vdoc.sdk.document.extensions.forms.BaseEditorExtension) {
			return editor(kit, resource, element(resource, null, options.get("component")), steps);
		}
		if (!(kit instanceof BaseFieldComponent)) {
			return plain((BaseComponent) kit, resource, steps, options);
		}
		BaseFieldComponent component = (BaseFieldComponent) kit;
		Element element = element(resource, kit.getClass().getName(), options.get("field"));
		// The form's fields: one for each property of the document's definition.
		for (IProperty property : resource.getDefinition().getProperties()) {
			field(resource, property.getName());
		}
		AbstractField field = field(resource, element.getAttribute("name"));
		component.init(field, element);
		field.setDefaultWidget(component);
		print.accept("component " + element.getAttribute("name") + " (" + kit.getClass().getSimpleName() + ") renders:");
		print.accept("  " + html(component.render()));
		if (component.getAdditionalParametersNodes() != null) {
			print.accept("  its selector: " + component.getAdditionalParametersNodes().replaceAll(">\\s+<", "><"));
		}
		for (String step : steps) {
			componentStep(component, resource, step);
		}
		if (!steps.isEmpty()) {
			print.accept("after " + String.join(" ", steps) + ":");
			print.accept("  " + html(component.render()));
		}
		component.getMessages().forEach(message -> print.accept("message: " + message));
		Object stored = resource.getValue(field.getName());
		print.accept("stored value of " + field.getName() + ": " + (stored instanceof byte[] ? new String((byte[]) stored, java.nio.charset.StandardCharsets.UTF_8) : KitHost.describe(stored)));
		root.getMessages().forEach(message -> print.accept("page: " + message));
		root.getNavigations().forEach(navigation -> print.accept("navigated to " + navigation));
		return component;
	}

	/** A component of the form that edits no field (a tree, say): built, written; step open:LABEL opens the tree's branch whose label starts so. */
	private Object plain(BaseComponent component, ProcessResource resource, List<String> steps, Map<String, String> options) throws Exception {
		Element element = element(resource, component.getClass().getName(), options.get("field"));
		component.init(element);
		print.accept("component " + element.getAttribute("name") + " (" + component.getClass().getSimpleName() + ") renders:");
		print.accept("  " + html(component.render()));
		for (String step : steps) {
			String[] parts = step.split(":", 2);
			if (!"open".equals(parts[0]) || !(component.render() instanceof CtlTreeView)) {
				throw new IllegalArgumentException("Unknown step " + step);
			}
			CtlBranchText branch = branch(((CtlTreeView) component.render()).getEntries(), parts[1]);
			if (branch == null) {
				throw new IllegalArgumentException("The tree has no branch " + parts[1]);
			}
			branch.setState(1);
		}
		if (!steps.isEmpty()) {
			print.accept("after " + String.join(" ", steps) + ":");
			print.accept("  " + html(component.render()));
		}
		Navigator.getNavigator().getRootNavigator().getMessages().forEach(message -> print.accept("page: " + message));
		return component;
	}

	private static CtlBranchText branch(List<TreeEntry> entries, String label) {
		for (TreeEntry entry : entries) {
			if (entry instanceof CtlBranchText) {
				CtlBranchText branch = (CtlBranchText) entry;
				if (branch.getLabel().trim().startsWith(label)) {
					return branch;
				}
				CtlBranchText found = branch(branch.getChildren(), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The field of the document the component edits: a field of the form, its value the document's. */
	private static AbstractField field(ProcessResource resource, String name) {
		CoreDocument document = resource.getDocument();
		IProperty property = resource.getDefinition().getProperty(name);
		Object value = document.getValue(name);
		AbstractField field = property == null ? new AbstractField(name) : new CoreField(property);
		if (value != null || property == null) {
			field.setValue(value);
		}
		document.addField(field);
		return field;
	}

	/** The element of the form's design: the component of that class (or name, when given). */
	private static Element element(ProcessResource resource, String className, String name) {
		if (resource.getDefinition().getForm() == null) {
			throw new IllegalArgumentException("The definition of " + resource.getName() + " has no form");
		}
		NodeList components = DomReader.stdRead(resource.getDefinition().getForm().getCurrentXml()).getElementsByTagName("component");
		for (int i = 0; i < components.getLength(); i++) {
			Element element = (Element) components.item(i);
			if ((className == null || className.equals(element.getAttribute("class"))) && (name == null || name.equals(element.getAttribute("name")))) {
				return element;
			}
		}
		throw new IllegalArgumentException("The form of " + resource.getName() + " has no component " + (name != null ? name : "of class " + className));
	}

	private void componentStep(BaseFieldComponent component, ProcessResource resource, String step) throws Exception {
		String[] parts = step.split(":", 2);
		switch (parts[0]) {
			case "set":
				String[] assignment = parts[1].split("=", 2);
				if (assignment.length == 2 && resource.getDefinition().getProperty(assignment[0]) != null && !assignment[0].equals(component.getName())) {
					Object old = resource.getValue(assignment[0]);
					resource.setValue(assignment[0], Values.parse(assignment[1]));
					resource.getDocument().getDefaultWidget(assignment[0]).fireChange(old, resource.getValue(assignment[0]));
				}
				else {
					BaseFieldComponent typed = part(component);
					typed.setValue(typed instanceof FieldInputComponent ? parts[1] : Values.parse(parts[1]));
					component.updateValue();
				}
				break;
			case "select":
				component.getClass().getMethod("setSelectedOption", String.class).invoke(component, parts[1]);
				break;
			case "browse":
				CtlButton browse = embedded(component) == null ? null : embedded(component).getButton("browse");
				if (browse == null) {
					throw new IllegalArgumentException("The component shows no browse button");
				}
				browse.click();
				com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent opened = selector(component);
				print.accept("selector " + opened.getParameterString("screen") + "/" + opened.getParameterString("method") + " offers:");
				for (int i = 0; i < opened.getChoices().size(); i++) {
					Object offer = opened.getChoices().get(i);
					print.accept("  " + (i + 1) + ". " + (offer instanceof com.galtefen.vdoc.sdk.impl.GenericResource ? Store.describe(((com.galtefen.vdoc.sdk.impl.GenericResource) offer).toMap()) : KitHost.describe(offer)));
				}
				break;
			case "delete":
				com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider shown = (com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider) embedded(component).getProvider();
				List<Object> objects = new java.util.ArrayList<>(((com.galtefen.vdp.ui.core.providers.ICollectionViewProvider<?>) shown).getObjects());
				shown.deleteRows(List.of(objects.get(Integer.parseInt(parts[1]) - 1)));
				break;
			case "pick":
				if (embedded(component) != null) {
					com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent selector = selector(component);
					if (selector == null || Navigator.getNavigator().getRootNavigator().getNavigations().stream().noneMatch(context -> context.getClassName().equals(selector.getParameterString("screen")))) {
						throw new IllegalStateException("No selector is open: browse first");
					}
					List<Object> chosen = new java.util.ArrayList<>();
					for (String number : parts[1].split(",")) {
						chosen.add(selector.getChoices().get(Integer.parseInt(number) - 1));
					}
					selector.setValue(chosen);
					break;
				}
				List<Object> rows = rows(component);
				List<Object> picked = new java.util.ArrayList<>();
				for (String number : parts[1].split(",")) {
					picked.add(rows.get(Integer.parseInt(number) - 1));
				}
				component.setValue(picked.size() == 1 ? picked.get(0) : picked);
				component.updateValue();
				break;
			case "event":
				String[] event = parts[1].split("=", 2);
				print.accept("event " + event[0] + " answered " + ((com.jallera.ui.widgets.JavaScriptEndPoint.Callback) component).processEvent(event[0],
						event.length > 1 ? new org.codehaus.jettison.json.JSONObject(event[1]) : null));
				break;
			case "validate":
				print.accept("validate returned " + component.validate(true));
				break;
			case "click":
				CtlButton button = button(component.render(), parts[1]);
				if (button == null) {
					throw new IllegalArgumentException("The component wrote no button " + parts[1]);
				}
				button.click();
				break;
			case "save":
				// The form's values are applied to the resource, then it is saved.
				if (component.getField() != null && resource.getDefinition().getProperty(component.getField().getName()) != null) {
					resource.setValue(component.getField().getName(), component.getField().getValue());
				}
				resource.save(Modules.getWorkflowModule().getLoggedOnUserContext());
				print.accept("saved " + resource.getName());
				break;
			default:
				throw new IllegalArgumentException("Unknown step " + step);
		}
	}

	/**
	 * The rows a database selector lists: its query (sqlOrder) run on its connection (externalConnection),
	 * each row a generic resource of the columns' values, by the columns' names.
	 */
	private static List<Object> rows(BaseFieldComponent component) throws Exception {
		com.galtefen.vdoc.connector.domain.ConnectionDefinition connection = (com.galtefen.vdoc.connector.domain.ConnectionDefinition) component.getClass().getMethod("getExternalConnection").invoke(component);
		String sql = (String) component.getClass().getMethod("getSqlOrder").invoke(component);
		List<Object> rows = new java.util.ArrayList<>();
		try (java.sql.Connection jdbc = (java.sql.Connection) connection.getConnection(); java.sql.Statement statement = jdbc.createStatement(); java.sql.ResultSet result = statement.executeQuery(sql)) {
			while (result.next()) {
				com.galtefen.vdoc.sdk.interfaces.IResource row = Modules.getWorkflowModule().createGenericResource();
				for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
					row.setValue(result.getMetaData().getColumnLabel(i), result.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** The view the component shows embedded (a field of the component holding a view), or null. */
	private static com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView embedded(BaseFieldComponent component) throws IllegalAccessException {
		for (Class<?> type = component.getClass(); type != BaseFieldComponent.class; type = type.getSuperclass()) {
			for (java.lang.reflect.Field member : type.getDeclaredFields()) {
				if (com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView.class.isAssignableFrom(member.getType())) {
					member.setAccessible(true);
					return (com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView) member.get(component);
				}
			}
		}
		return null;
	}

	/** The selector the provider of the component's embedded view opens from its browse button (a field of the provider), or null. */
	private static com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent selector(BaseFieldComponent component) throws IllegalAccessException {
		Object provider = embedded(component).getProvider();
		for (Class<?> type = provider.getClass(); type != null; type = type.getSuperclass()) {
			for (java.lang.reflect.Field member : type.getDeclaredFields()) {
				if (com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent.class.isAssignableFrom(member.getType())) {
					member.setAccessible(true);
					return (com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent) member.get(provider);
				}
			}
		}
		return null;
	}

	/** Where the user types: the input the component holds (a kind chosen in it), else the component. */
	private static BaseFieldComponent part(BaseFieldComponent component) throws IllegalAccessException {
		for (Class<?> type = component.getClass(); type != BaseFieldComponent.class; type = type.getSuperclass()) {
			for (java.lang.reflect.Field member : type.getDeclaredFields()) {
				if (!java.lang.reflect.Modifier.isStatic(member.getModifiers()) && com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent.class.isAssignableFrom(member.getType())) {
					member.setAccessible(true);
					if (member.get(component) instanceof BaseFieldComponent) {
						return (BaseFieldComponent) member.get(component);
					}
				}
			}
		}
		return component;
	}

	/** The button of that name among the entries of the template the component wrote. */
	private static CtlButton button(IWritable written, String name) {
		if (written instanceof TemplateWriter) {
			for (String entry : new String[] { "button", name }) {
				Object value = ((TemplateWriter) written).getEntry(entry);
				if (value instanceof CtlButton && name.equals(((CtlButton) value).getName())) {
					return (CtlButton) value;
				}
			}
		}
		return written instanceof CtlButton && name.equals(((CtlButton) written).getName()) ? (CtlButton) written : null;
	}

	/** The editor on the document of the component's parameters. */
	private Object editor(Object kit, ProcessResource resource, Element element, List<String> steps) throws Exception {
		Class<?> componentClass = Class.forName(element.getAttribute("class"));
		CoreDocument document = new CoreDocument();
		mappings.clear();
		for (Class<?> type = kit.getClass(); type != Object.class; type = type.getSuperclass()) {
			// The editor's parameters that the host's definition of the editor names: the data file's screens section, a definition
			// named after the editor's class (or a base class): name to kind (text, boolean, element, property: the field the
			// component edits, or mapping:SOURCE,TARGET[,FORMULA]: a mapping the mapping component edits in a light box, on those
			// providers' classes, its formulas in that formula editor).
			javax.json.JsonObject definition = Providers.definition(type.getSimpleName());
			definition.forEach((name, kind) -> editorField(document, resource, element, name, ((javax.json.JsonString) kind).getString()));
			if (!definition.isEmpty()) {
				break;
			}
		}
		for (Method method : componentClass.getMethods()) {
			if (!method.getName().startsWith("set") || method.getParameterCount() != 1 || method.getName().length() < 4 || method.getDeclaringClass().isAssignableFrom(BaseComponent.class)) {
				continue;
			}
			String name = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);
			Class<?> type = method.getParameterTypes()[0];
			if (com.galtefen.vdoc.sdk.supports.IProtocolSupport.class.isAssignableFrom(type) && document.getAbstractFieldByName(name) == null) {
				// An element parameter: a field set to the element the parameter's word names, edited by the
				// SDK's selector field; a container or scope (scope, workflowContainer) by a selector component.
				CoreField field = new CoreField(new Property(name, null, "external"));
				document.addField(field);
				if (element.hasAttribute(name)) {
					field.setValue(BaseComponent.element(element.getAttribute(name), type));
				}
				if ("scope".equals(name) || "workflowContainer".equals(name)) {
					com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent selector = new com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent();
					selector.init(field, null);
					field.setDefaultWidget(selector);
				}
				else {
					field.setDefaultWidget(new com.galtefen.vdoc.sdk.document.fields.SelectorField(field));
				}
				continue;
			}
			String typeName = type == BigDecimal.class ? "bigdecimal" : type == Double.class ? "double" : type == Float.class ? "float" : type == String.class ? "string" : null;
			if (typeName == null || document.getAbstractFieldByName(name) != null) {
				continue;
			}
			CoreField field = new CoreField(new Property(name, null, typeName));
			document.addField(field);
			FieldInputComponent input = !"string".equals(typeName) && NumberInputComponent.class.isAssignableFrom(componentClass)
					? (FieldInputComponent) componentClass.getDeclaredConstructor().newInstance() : "string".equals(typeName) ? new TextInputComponent() : new NumberInputComponent();
			input.init(field, null);
			field.setDefaultWidget(input);
			if (element.hasAttribute(name)) {
				input.setValue(element.getAttribute(name));
			}
		}
		boolean loaded;
		fieldEditor = kit instanceof BaseFieldEditorExtension ? (BaseFieldEditorExtension) kit : null;
		if (kit instanceof BaseFieldEditorExtension) {
			BaseFieldEditorExtension editor = (BaseFieldEditorExtension) kit;
			editor.open(document, resource instanceof com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance ? ((com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance) resource).getWorkflow() : null);
			loaded = editor.onAfterLoad();
		}
		else {
			com.galtefen.vdoc.sdk.document.extensions.forms.BaseEditorExtension editor = (com.galtefen.vdoc.sdk.document.extensions.forms.BaseEditorExtension) kit;
			editor.open(document, resource.getDefinition().getForm());
			loaded = editor.onAfterLoad();
		}
		print.accept("editor of " + element.getAttribute("name") + " (" + componentClass.getSimpleName() + ") onAfterLoad returned " + loaded);
		listEditor(document);
		ISection section = () -> "properties";
		for (String step : steps) {
			String[] parts = step.split(":", 2);
			switch (parts[0]) {
				case "set":
					String[] assignment = parts[1].split("=", 2);
					AbstractField field = document.getAbstractFieldByName(assignment[0]);
					if (field == null) {
						throw new IllegalArgumentException("The component has no parameter " + assignment[0]);
					}
					if (field.getDefaultWidget() instanceof com.galtefen.vdoc.sdk.document.fields.SelectorField) {
						Object old = field.getValue();
						field.setValue(Values.parse(assignment[1]));
						field.getDefaultWidget().fireChange(old, field.getValue());
						break;
					}
					Object old = field.getValue();
					if (field.getDefaultWidget() instanceof com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent) {
						((BaseFieldComponent) field.getDefaultWidget()).setValue(BaseComponent.element(assignment[1], Object.class));
					}
					else if (field.getDefaultWidget() instanceof FieldInputComponent) {
						((BaseFieldComponent) field.getDefaultWidget()).setValue(assignment[1]);
					}
					else {
						field.setValue(BaseComponent.element(assignment[1], Object.class));
						field.getDefaultWidget().fireChange(old, field.getValue());
					}
					break;
				case "validate":
					print.accept("validate returned " + ((BaseFieldEditorExtension) kit).validate(true, section));
					break;
				case "open":
					lightBox(document, parts[1]);
					Navigator.getNavigator().setRootWidget(null);
					break;
				case "map":
					String[] mapped = parts[1].split("=", 2);
					map(document, mapped[0], mapped[1]);
					break;
				case "formula":
					String[] line = parts[1].split("=", 2);
					formula(document, line[0], line[1]);
					break;
				case "save":
					print.accept("onBeforeSave returned " + (kit instanceof BaseFieldEditorExtension ? ((BaseFieldEditorExtension) kit).onBeforeSave()
							: ((com.galtefen.vdoc.sdk.document.extensions.forms.BaseEditorExtension) kit).onBeforeSave()));
					break;
				default:
					throw new IllegalArgumentException("Unknown step " + step);
			}
		}
		if (!steps.isEmpty()) {
			print.accept("after " + String.join(" ", steps) + ":");
			listEditor(document);
		}
		Navigator.getNavigator().getRootNavigator().getMessages().forEach(message -> print.accept("page: " + message));
		return kit;
	}

	/** The editor whose page lists the parameters, while it is open. */
	private BaseFieldEditorExtension fieldEditor;

	/** The provider classes (source, target, formula editor) of each mapping parameter of the editor open. */
	private final Map<String, String[]> mappings = new java.util.LinkedHashMap<>();

	/** A parameter of an editor, of the kind its definition gives, set to the component's attribute of that name. */
	private void editorField(CoreDocument document, ProcessResource resource, Element element, String name, String kind) {
		CoreField field = new CoreField(new Property(name, null, "boolean".equals(kind) ? "boolean" : "element".equals(kind) || "property".equals(kind) ? "external" : "string"));
		document.addField(field);
		String value = element.hasAttribute(name) ? element.getAttribute(name) : null;
		if ("text".equals(kind)) {
			TextInputComponent input = new TextInputComponent();
			input.init(field, null);
			field.setDefaultWidget(input);
			field.setValue(value);
		}
		else if ("boolean".equals(kind)) {
			field.setDefaultWidget(new com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent(field));
			field.setValue(value == null ? null : Boolean.valueOf(value));
		}
		else if ("element".equals(kind) || "property".equals(kind)) {
			field.setDefaultWidget(new com.galtefen.vdoc.sdk.document.fields.SelectorField(field));
			field.setValue("property".equals(kind) ? resource.getDefinition().getProperty(element.getAttribute("name")) : value == null ? null : BaseComponent.element(value, Object.class));
		}
		else if (kind.startsWith("mapping:")) {
			field.setDefaultWidget(new com.galtefen.vdoc.sdk.document.fields.LightBoxField(field));
			field.setValue(value == null ? null : value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			mappings.put(name, kind.substring("mapping:".length()).split(","));
		}
		else {
			throw new IllegalArgumentException("Unknown kind " + kind + " of the editor's parameter " + name);
		}
	}

	/**
	 * The light box of a mapping parameter, as the host opens it: a form whose navigation holds the light box's parameters,
	 * showing the mapping component, its source and target providers made by class name (with no object: each takes what the
	 * form's parameters give it).
	 */
	private com.galtefen.studio.expressions.components.MappingComponent<?, ?> lightBox(CoreDocument document, String name) {
		AbstractField field = document.getAbstractFieldByName(name);
		if (field == null || !mappings.containsKey(name)) {
			throw new IllegalArgumentException("The editor has no mapping parameter " + name);
		}
		NavigateContext context = new NavigateContext();
		context.setParameters(((com.galtefen.vdoc.sdk.document.fields.LightBoxField) field.getDefaultWidget()).getParameters());
		// The light box is the screen on show until it closes (see close).
		Navigator.getNavigator().setRootWidget(new com.galtefen.vdp.ui.framework.composites.xml.XMLForm(name, context));
		com.galtefen.studio.expressions.components.MappingComponent<?, ?> component = new com.galtefen.studio.expressions.components.MappingComponent<>();
		component.setName(name);
		component.setSourceMappingProvider(component.createSourceProvider(mappings.get(name)[0], null));
		component.setTargetMappingProvider(component.createTargetProvider(mappings.get(name)[1], null));
		print.accept("light box " + name + ":");
		List<String> lines = new java.util.ArrayList<>();
		component.list(lines, "  ");
		lines.forEach(print);
		return component;
	}

	/**
	 * Maps in the light box of a mapping parameter (lines TARGET<SOURCE separated by ;: an entry of the target provider, the
	 * expression's left operand, takes an entry of the source provider, its right operand), then closes it: the field holds
	 * the mapping written in the host's XML form, and the light box's listeners are called.
	 */
	private void map(CoreDocument document, String name, String lines) {
		com.galtefen.studio.expressions.components.MappingComponent<?, ?> component = lightBox(document, name);
		com.galtefen.vdoc.component.mapping.xml.Mappingexpression mapping = new com.galtefen.vdoc.component.mapping.xml.Mappingexpression();
		mapping.setSourceMappingProviderClassName(component.getSourceMappingProvider().getClass().getSimpleName());
		mapping.setTargetMappingProviderClassName(component.getTargetMappingProvider().getClass().getSimpleName());
		for (String line : lines.split(";")) {
			String[] sides = line.split("<", 2);
			entry(component.getTargetMappingProvider(), sides[0]);
			com.galtefen.vdoc.component.mapping.xml.Expression expression = new com.galtefen.vdoc.component.mapping.xml.Expression();
			expression.setLeftOperandValue(sides[0]);
			expression.setRightOperandType(java.math.BigInteger.valueOf(2));
			expression.setRightOperandValue(sides[1]);
			expression.setRightOperandValueType(entry(component.getSourceMappingProvider(), sides[1]).getType());
			mapping.getExpressions().getExpression().add(expression);
		}
		close(document, name, mapping);
	}

	private void close(CoreDocument document, String name, com.galtefen.vdoc.component.mapping.xml.Mappingexpression mapping) {
		Navigator.getNavigator().setRootWidget(null);
		AbstractField field = document.getAbstractFieldByName(name);
		Object old = field.getValue();
		field.setValue(com.galtefen.vdoc.core.helpers.MappingHelper.marshall(mapping));
		field.getDefaultWidget().fireChange(old, field.getValue());
	}

	/** The entry the provider offers under that key. */
	private static com.galtefen.vdoc.sdk.interfaces.IMappingStructure entry(com.galtefen.vdoc.sdk.interfaces.IMappingProvider<?> provider, String key) {
		return provider.getValues().stream().filter(entry -> key.equals(entry.getKey())).findFirst()
				.orElseThrow(() -> new IllegalArgumentException(provider.getClass().getSimpleName() + " offers no " + key));
	}

	/**
	 * Types a formula as the value of a line of a mapping (TARGET<FORMULA): the light box's formula editor (its definition's
	 * third class, else the studio's) opens on it, its field shown by a formula editor fed by the light box's source provider;
	 * a formula the editor accepts is stored as the line's formula (operand type 4), the mapping's other lines kept.
	 */
	private void formula(CoreDocument document, String name, String line) throws Exception {
		com.galtefen.studio.expressions.components.MappingComponent<?, ?> component = lightBox(document, name);
		String[] sides = line.split("<", 2);
		entry(component.getTargetMappingProvider(), sides[0]);
		CoreField formula = new CoreField(new Property(sides[0], null, "string"));
		formula.setDefaultWidget(new com.galtefen.studio.expressions.fields.FormulaEditorField(component.getSourceMappingProvider()));
		formula.setValue(sides[1]);
		NavigateContext context = new NavigateContext();
		context.setParameter("CURRENT_FIELD", formula);
		String[] classes = mappings.get(name);
		Class<?> type = Class.forName(classes.length > 2 ? classes[2] : "com.galtefen.studio.expressions.providers.FormulaProvider");
		com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm form = new com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm("formula");
		com.galtefen.vdoc.sdk.providers.BaseFormProvider editor = (com.galtefen.vdoc.sdk.providers.BaseFormProvider) type
				.getConstructor(com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext.class, com.galtefen.vdp.ui.framework.document.AbstractDocument.class,
						com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm.class)
				.newInstance(context, document, form);
		editor.readyState();
		com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry check = form.addEntryGroup("checkFormulaButtonEntryGroup", null).getEntryByName("checkFormulaButton");
		boolean valid = (Boolean) type.getMethod("validate", boolean.class).invoke(editor, true);
		print.accept("formula editor " + type.getName() + " on " + sides[0] + ": " + sides[1] + (check != null && check.isHidden() ? ", check button hidden" : ", check button shown") + ", validate returned " + valid);
		Navigator.getNavigator().setRootWidget(null);
		if (valid) {
			AbstractField field = document.getAbstractFieldByName(name);
			com.galtefen.vdoc.component.mapping.xml.Mappingexpression mapping = field.getValue() instanceof byte[]
					? (com.galtefen.vdoc.component.mapping.xml.Mappingexpression) com.galtefen.vdoc.core.helpers.MappingHelper.unmarshall((byte[]) field.getValue())
					: new com.galtefen.vdoc.component.mapping.xml.Mappingexpression();
			mapping.getExpressions().getExpression().removeIf(expression -> sides[0].equals(expression.getLeftOperandValue()));
			com.galtefen.vdoc.component.mapping.xml.Expression expression = new com.galtefen.vdoc.component.mapping.xml.Expression();
			expression.setLeftOperandValue(sides[0]);
			expression.setRightOperandType(java.math.BigInteger.valueOf(4));
			expression.setRightOperandValue(sides[1]);
			expression.setRightOperandValueType(entry(component.getTargetMappingProvider(), sides[0]).getType());
			mapping.getExpressions().getExpression().add(expression);
			close(document, name, mapping);
		}
	}

	private void listEditor(CoreDocument document) {
		for (AbstractField field : document.getFields()) {
			Component widget = field.getDefaultWidget();
			com.galtefen.vdp.ui.framework.widgets.CtlSection.Entry entry = fieldEditor == null ? null : fieldEditor.getPage().getEntryByName(field.getName());
			print.accept("  " + widget.describe() + (field.getList() == null ? "" : " options " + field.getList())
					+ (entry != null && entry.isHidden() && !widget.isHidden() ? " (line hidden)" : "") + (entry != null && entry.isMandatory() ? " (mandatory)" : ""));
			if (widget instanceof BaseComponent) {
				((BaseComponent) widget).getMessages().forEach(message -> print.accept("    message: " + message));
			}
		}
	}

	/**
	 * A block of a site page being built: the block, in a parent block that holds the component
	 * named by option component=NAME (its values: the other options); then the markers the
	 * extension set for the block's template.
	 */
	private Object block(BaseBlockExtension extension, Map<String, String> options) {
		BlockImpl parent = new BlockImpl("sys.layouts.simple");
		if (options.containsKey("component")) {
			ComponentImpl component = new ComponentImpl(options.get("component"));
			options.forEach((name, value) -> {
				if (!List.of("component", "user", "query", "site").contains(name)) {
					component.setValue(name, value);
				}
			});
			parent.addComponent(component);
		}
		BlockImpl block = new BlockImpl("sys.layouts.simple");
		parent.addBlock(block);
		Modules.getSiteModule().getExecutionContext().getMarkerModel().getValues().clear();
		print.accept("onPrepareBlock returned " + extension.onPrepareBlock(block));
		Modules.getSiteModule().getExecutionContext().getMarkerModel().getValues().forEach((name, value) -> print.accept("marker " + name + " = " + Store.describe(value)));
		return block;
	}

	/** The editor of a site component, on the document of its fields: a resource selector for each field named by option fields=a,b. */
	private Object siteEditor(BaseEditorExtension editor, Map<String, String> options) {
		CoreDocument document = new CoreDocument();
		for (String name : options.getOrDefault("fields", "").split(",")) {
			if (!name.isEmpty()) {
				AbstractField field = new AbstractField(name);
				document.addField(field);
				ResourceSelectorInputComponent selector = new ResourceSelectorInputComponent();
				selector.init(field, null);
				field.setDefaultWidget(selector);
			}
		}
		editor.open(document);
		print.accept("onAfterLoad returned " + editor.onAfterLoad());
		listEditor(document);
		Navigator.getNavigator().getRootNavigator().getMessages().forEach(message -> print.accept("page: " + message));
		return editor;
	}

	/** A widget built from the options, and the HTML it renders. */
	private Object widget(Widget widget, Map<String, String> options) throws Exception {
		for (Map.Entry<String, String> option : options.entrySet()) {
			String name = option.getKey();
			String value = option.getValue();
			if (name.startsWith("attribute.")) {
				widget.getClass().getMethod("addAttribute", String.class, String.class).invoke(widget, name.substring("attribute.".length()), value);
			}
			else if (name.equals("source")) {
				Object source = Class.forName("com.jallera.kit.ui.widgets.MediaSourceWidget").getDeclaredConstructor().newInstance();
				String[] parts = value.split("\\|", 2);
				source.getClass().getMethod("setUrl", String.class).invoke(source, parts[0]);
				source.getClass().getMethod("setMediaType", String.class).invoke(source, parts.length > 1 ? parts[1] : null);
				@SuppressWarnings("unchecked")
				List<Object> sources = (List<Object>) widget.getClass().getMethod("getSources").invoke(widget);
				sources.add(source);
			}
			else if (!name.equals("query")) {
				setProperty(widget, name, value);
			}
		}
		print.accept(widget.getClass().getSimpleName() + " renders:");
		print.accept("  " + html(widget.render()));
		return widget;
	}

	private static void setProperty(Object bean, String name, String value) throws ReflectiveOperationException {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : bean.getClass().getMethods()) {
			if (method.getName().equals(setter) && method.getParameterCount() == 1) {
				Class<?> type = method.getParameterTypes()[0];
				method.invoke(bean, type == boolean.class || type == Boolean.class ? Boolean.valueOf(value)
						: type == int.class || type == Integer.class ? Integer.valueOf(value) : value);
				return;
			}
		}
		throw new IllegalArgumentException(bean.getClass().getSimpleName() + " has no property " + name);
	}

	/** The HTML of the control as a template writes it (a widget as it renders). */
	private static String html(IWritable written) {
		if (written == null) {
			return "(nothing)";
		}
		SingleEntryWriter writer = new SingleEntryWriter();
		writer.add(written);
		return writer.getHtml().trim();
	}
}

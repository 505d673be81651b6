/* Stand-in for the host platform, which is not available here: the launcher's provider screens. It
 * opens a view or selector provider, a navigation page, a sheet, a form or a wizard of the kit as
 * the host does, with the navigation's parameters and the object it is opened on, prints the
 * screen, applies the steps given and prints the screen again.
 *
 * Options: object=WORD (the object the screen opens on: an element's id, or the text given),
 * field=NAME (with object=WORD: the screen is the selector of that field of that document, its
 * CURRENT_FIELD), columns=a,b (the view's columns), screen=NAME (the definition to use), any other
 * name=VALUE is a parameter of the navigation and an attribute of the view's element (a value
 * starting with < is a child element of it, such as <view-definition protocol-uri="..."/>).
 * The data file's screens section defines the pages of sheets (page: field: kind or view), the
 * sub-sections of forms (section: view) and the wizards a navigation opens (class/method:
 * provider, pages: page: field: kind), as the host's definitions do.
 * Steps: select:ROW and filter:COLUMN=TEXT (a view), click:ENTRY (a button of a page's template or of a sheet's line),
 * open:LABEL (a branch of a page's tree), set:FIELD=WORD and save (a sheet), set:FIELD=WORD, next,
 * previous, terminate, cancel (a wizard). */
package standin;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.navigations.BaseNavigation;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLView;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlBranchText;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlTreeView;
import com.galtefen.vdp.ui.framework.widgets.tree.TreeEntry;
import com.galtefen.vdp.ui.framework.widgets.CtlParagraphView;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.impl.PortalFile;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.providers.base.AbstractSheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import com.galtefen.vdoc.sdk.providers.BaseFormProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractContentProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractContent;
import com.galtefen.vdoc.sdk.providers.BaseWizardProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.widgets.CtlMultipleFileUpload;
import com.galtefen.vdp.ui.framework.widgets.list.Option;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Providers {

	/** A kit class the provider screens open (created by them, with what the host hands). */
	public static class Kit {

		final Class<?> type;

		Kit(Class<?> type) {
			this.type = type;
		}
	}

	private final Consumer<String> print;

	public Providers(Consumer<String> print) {
		this.print = print;
	}

	/** The class is one the provider screens open: a provider, a navigation page, a sheet, a form or a wizard. */
	public static Object kit(String className) throws ClassNotFoundException {
		Class<?> type = Class.forName(className);
		for (Class<?> base = type; base != null; base = base.getSuperclass()) {
			if (base.getName().startsWith("com.galtefen.") && base.getName().matches(".*(Provider|Navigation)")) {
				return new Kit(type);
			}
		}
		return null;
	}

	/** Opens the screen, prints it, applies the steps and prints it again. */
	public Object run(Kit kit, List<String> arguments, Map<String, String> options) throws Exception {
		RootNavigator root = Navigator.getNavigator().getRootNavigator();
		root.reset();
		root.setScreens(this::open);
		root.setCurrentNavigation(new CtlAbstractNavigation());
		Request.start(options.get("query"));
		NavigateContext navigation = navigation(options);
		if (options.containsKey("file")) {
			// A file of a library, as the library explorer opens the viewer on it: its encoded URI (hash), name and extension.
			PortalFile file = Store.get().find(PortalFile.class, options.get("file"));
			if (file == null) {
				throw new IllegalArgumentException("No library file " + options.get("file") + " in the data");
			}
			navigation.setParameter("hash", "l" + file.getLibrary().getId() + "_"
					+ java.util.Base64.getEncoder().encodeToString(file.getProtocolURI().getBytes(java.nio.charset.StandardCharsets.UTF_8)).replace('=', '-'));
			navigation.setParameter("fileName", file.getName());
			navigation.setParameter("fileExtension", file.getName().substring(file.getName().lastIndexOf('.') + 1));
			navigation.getParameters().remove("file");
		}
		if (options.containsKey("field")) {
			// The selector of a field of the document on show (field=NAME of object=WORD): the field is the navigation's CURRENT_FIELD,
			// edited by the selector component the form's design places on it (<component name=NAME class=..>), if any.
			ProcessResource resource = (ProcessResource) Values.parse(options.get("object"));
			Connectors.placeSelectors(resource);
			AbstractField placed = resource.getDocument().getAbstractFieldByName(options.get("field"));
			CoreField field = placed instanceof CoreField ? (CoreField) placed : new CoreField(resource.getDefinition().getProperty(options.get("field")));
			field.setDocument(resource.getDocument());
			navigation.setParameter("CURRENT_FIELD", field);
		}
		List<String> steps = arguments;
		Object screen;
		if (AbstractViewProvider.class.isAssignableFrom(kit.type)) {
			screen = view(kit.type, navigation, options, steps);
		}
		else if (AbstractSheetProvider.class.isAssignableFrom(kit.type)) {
			screen = sheet(kit.type, navigation, options, steps);
		}
		else if (AbstractContentProvider.class.isAssignableFrom(kit.type)) {
			CtlAbstractContent content = new CtlAbstractContent();
			AbstractContentProvider provider = (AbstractContentProvider) kit.type.getConstructor(INavigateContext.class, CtlAbstractContent.class).newInstance(navigation, content);
			root.setCurrentNavigation(content);
			provider.init();
			provider.loadContent();
			List<String> lines = new ArrayList<>();
			content.list(lines, "");
			lines.forEach(print);
			screen = content;
		}
		else if (com.galtefen.easysite.components.sys.security.providers.forms.AuthenticationElementFormProvider.class.isAssignableFrom(kit.type)) {
			// The sign-in form of a page (see Controllers).
			screen = new Controllers(print).loginForm(kit.type, navigation, options, steps);
		}
		else if (BaseFormProvider.class.isAssignableFrom(kit.type)) {
			screen = form(kit.type, navigation, options);
		}
		else if (BaseWizardProvider.class.isAssignableFrom(kit.type)) {
			screen = wizard(kit.type, navigation, options, steps);
		}
		else if (BaseNavigation.class.isAssignableFrom(kit.type)) {
			screen = page(kit.type, navigation, steps);
		}
		else if (com.galtefen.vdp.ui.core.providers.base.AbstractGroupProvider.class.isAssignableFrom(kit.type)) {
			screen = group(kit.type, navigation, options, steps);
		}
		else {
			throw new IllegalArgumentException(kit.type.getName() + " is not a kind of provider the stand-in opens");
		}
		root.getMessages().forEach(message -> print.accept("page: " + message));
		return screen;
	}

	/** The navigation to the screen: the options as its parameters, object=WORD as its object. */
	static NavigateContext navigation(Map<String, String> options) {
		NavigateContext navigation = new NavigateContext();
		options.forEach((name, value) -> {
			if (!name.equals("columns") && !name.equals("query")) {
				navigation.setParameter(name.equals("object") ? "objectName" : name, name.equals("object") ? objectName(value) : value);
			}
		});
		return navigation;
	}

	/** The object a screen opens on: an element's id, or the text itself. */
	static String objectName(String word) {
		Object element = word.contains(":") ? Values.parse(word) : null;
		return element instanceof BaseDomain ? String.valueOf(((BaseDomain) element).getId()) : word;
	}

	/** A view screen whose element has the options as attributes and the columns given; the provider fills it. */
	private Object view(Class<?> type, NavigateContext navigation, Map<String, String> options, List<String> steps) throws Exception {
		XMLView view = view(type, navigation, options);
		list(view).forEach(print);
		for (String step : steps) {
			String[] parts = step.split(":", 2);
			if ("select".equals(parts[0])) {
				List<String> names = Arrays.asList(parts[1].split(","));
				view.getListView().getItems().forEach(item -> item.setSelected(names.contains(Store.describe(item.getViewModelItem().getKey()))));
			}
			else if ("filter".equals(parts[0])) {
				// filter:COLUMN=TEXT: the rows whose column contains the text (the screen's filter, operator 14 on %TEXT%).
				String[] filter = parts[1].split("=", 2);
				com.galtefen.commons.filters.FilterGroup group = new com.galtefen.commons.filters.FilterGroup(1);
				group.getFilters().add(new com.galtefen.commons.filters.PropertyFilter(filter[0], 14, filter[1]));
				view.setFilterGroup(group);
				view.getProvider().getItems();
			}
			else if (DocumentModule.browseStep(view, parts, print)) {
				list(view).forEach(print);
			}
			else {
				throw new IllegalArgumentException("Unknown step " + step);
			}
		}
		if (!steps.isEmpty()) {
			print.accept("after " + String.join(" ", steps) + ":");
			list(view).forEach(print);
		}
		return view;
	}

	/** Opens the view screen: the provider created, its columns, then prepared, its rows. */
	static XMLView view(Class<?> type, NavigateContext navigation, Map<String, String> options) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element element = document.createElement("view");
		document.appendChild(element);
		element.setAttribute("provider", type.getName());
		navigation.getParameters().forEach((name, value) -> {
			if (String.valueOf(value).startsWith("<")) {
				// An element of the view's definition, such as <view-definition protocol-uri="..."/>.
				element.appendChild(document.importNode(DomReader.stdRead(String.valueOf(value).getBytes(java.nio.charset.StandardCharsets.UTF_8)).getDocumentElement(), true));
			}
			else {
				element.setAttribute(name, String.valueOf(value));
			}
		});
		if (options.containsKey("columns")) {
			for (String name : options.get("columns").split(",")) {
				Element column = document.createElement("column");
				column.setAttribute("name", name);
				element.appendChild(column);
			}
		}
		XMLView view = new XMLView(element);
		view.setListView(new CtlParagraphView());
		AbstractViewProvider provider = (AbstractViewProvider) type.getConstructor(INavigateContext.class, CtlAbstractView.class).newInstance(navigation, view);
		view.setProvider(provider);
		// The host hands the element's columns to the model before init().
		provider.getColumns();
		provider.init();
		provider.getItems();
		return view;
	}

	/** The definition of a screen in the data file's screens section (pages, their fields, the provider of a navigation), or an empty one. */
	static JsonObject definition(String name) {
		JsonValue screens = (JsonValue) Store.get().getSections().get("screens");
		JsonValue definition = screens instanceof JsonObject ? ((JsonObject) screens).get(name) : null;
		return definition instanceof JsonObject ? (JsonObject) definition : JsonValue.EMPTY_JSON_OBJECT;
	}

	/**
	 * A field of a page of a screen's definition, on a line of the page: kind button (a place for a
	 * button), files (uploaded files), text, or a view (an object: provider, columns).
	 * Kind selector: a selector of elements (its default widget a selector component); kind section:
	 * a sub-section of the page of that name, whose lines the provider adds.
	 */
	static void field(CtlSection page, AbstractDocument document, String name, JsonValue kind) throws Exception {
		CtlSection.Entry entry = page.getEntryByName(name);
		if (entry == null) {
			entry = page.addEntry(name, new CtlLocalizedText("LG_" + name.toUpperCase()), null);
		}
		if (kind instanceof JsonObject) {
			JsonObject view = (JsonObject) kind;
			Map<String, String> options = new LinkedHashMap<>();
			view.forEach((key, value) -> options.put(key, ((JsonString) value).getString()));
			page.setContent(view(Class.forName(options.remove("provider")), navigation(options), options));
			page.getEntries().remove(entry);
			return;
		}
		if ("section".equals(((JsonString) kind).getString())) {
			// A sub-section of the page, whose lines the provider adds.
			page.getEntries().remove(entry);
			com.galtefen.vdp.ui.framework.widgets.CtlSubSection subSection = new com.galtefen.vdp.ui.framework.widgets.CtlSubSection(name);
			subSection.setLabel(name);
			page.addSubSection(subSection);
			return;
		}
		AbstractField field = document.addAbstractField(new AbstractField(name));
		if ("selector".equals(((JsonString) kind).getString())) {
			// A selector of elements (such as a library's categories), with the parameters of its choices, showing the field's value.
			com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent selector = new com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent();
			selector.init(field, null);
			field.setDefaultWidget(selector);
		}
		field.getDefaultWidget().setName(name);
		if (!"button".equals(((JsonString) kind).getString())) {
			entry.getWidgets().add(field.getDefaultWidget());
		}
	}

	/** A sheet: its pages from the definition named after the sheet's host provider (option screen=NAME), the provider ready, each page shown in turn, then the steps. */
	private Object sheet(Class<?> type, NavigateContext navigation, Map<String, String> options, List<String> steps) throws Exception {
		Class<?> host = type;
		while (host.getName().startsWith("com.jallera.")) {
			host = host.getSuperclass();
		}
		String name = options.getOrDefault("screen", host.getSimpleName());
		CtlAbstractSheet sheet = new CtlAbstractSheet(name);
		AbstractDocument document = new AbstractDocument();
		for (Map.Entry<String, JsonValue> page : definition(name).entrySet()) {
			CtlSection section = sheet.getPage(null, page.getKey());
			for (Map.Entry<String, JsonValue> entry : ((JsonObject) page.getValue()).entrySet()) {
				field(section, document, entry.getKey(), entry.getValue());
			}
		}
		AbstractSheetProvider provider = (AbstractSheetProvider) type.getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractSheet.class)
				.newInstance(navigation, document, sheet);
		Navigator.getNavigator().getRootNavigator().setCurrentNavigation(sheet);
		provider.readyState();
		for (CtlSection page : sheet.getPages()) {
			provider.activate(page);
		}
		List<String> lines = new ArrayList<>();
		sheet.list(lines, "");
		lines.forEach(print);
		for (String step : steps) {
			String[] parts = step.split(":", 2);
			if (wizard != null && !wizard.isClosed()) {
				// A wizard the sheet opened: the steps act on its page.
				wizardStep(step);
				continue;
			}
			switch (parts[0]) {
				case "set":
					String[] assignment = parts[1].split("=", 2);
					set(document, assignment[0], Values.parse(assignment[1]));
					break;
				case "click":
					click(sheet.getPages().stream().map(page -> page.getEntryByName(parts[1])).filter(entry -> entry != null).findFirst()
							.orElseThrow(() -> new IllegalArgumentException("The sheet has no line " + parts[1])));
					break;
				case "save":
					boolean valid = provider.validate(true);
					print.accept("save " + (valid ? "returned " + provider.save() : "refused by validate"));
					break;
				default:
					throw new IllegalArgumentException("Unknown step " + step);
			}
		}
		if (!steps.isEmpty()) {
			print.accept("after " + String.join(" ", steps) + ":");
			lines.clear();
			sheet.list(lines, "");
			lines.forEach(print);
		}
		return sheet;
	}

	/**
	 * Sets a field of a screen's document as the user does: a file becomes an uploaded file, a
	 * word naming an option of the field's list (its label or key) that option's key; its change
	 * listeners run.
	 */
	static void set(AbstractDocument document, String name, Object value) {
		AbstractField field = document.getAbstractFieldByName(name);
		if (field == null) {
			throw new IllegalArgumentException("The screen has no field " + name);
		}
		if (value instanceof DBFile) {
			ArrayList<TempUploadFile> files = new ArrayList<>();
			files.add(new TempUploadFile(((DBFile) value).getName(), ((DBFile) value).getContent()));
			value = files;
		}
		if (field.getList() != null) {
			value = value instanceof List ? keys(field, (List<?>) value) : keys(field, List.of(value)).get(0);
		}
		Object scope = field.getDefaultWidget() instanceof SelectorField ? ((SelectorField) field.getDefaultWidget()).getParameters().get("scope") : null;
		if (scope instanceof Catalog) {
			// A selector of the catalog's properties: each name is the property of that name of a workflow of the catalog.
			List<Object> properties = new ArrayList<>();
			for (Object word : value instanceof List ? (List<?>) value : List.of(value)) {
				properties.add(Store.get().all(Workflow.class, workflow -> workflow.getCatalog() == scope).stream()
						.map(workflow -> workflow.getResourceDefinition().getProperty(String.valueOf(word))).filter(property -> property != null).findFirst()
						.orElseThrow(() -> new IllegalArgumentException("No property " + word + " in the catalog " + ((Catalog) scope).getName())));
			}
			value = properties;
		}
		if (field.getDefaultWidget() instanceof SelectorField && ((SelectorField) field.getDefaultWidget()).getParameters().containsKey("dataTableName")) {
			// A selector of the rows of a catalog's data table: each instance picked is its row, holding its id.
			List<Object> rows = new ArrayList<>();
			for (Object instance : value instanceof List ? (List<?>) value : List.of(value)) {
				com.galtefen.vdoc.sdk.impl.GenericResource row = new com.galtefen.vdoc.sdk.impl.GenericResource(null, new com.galtefen.vdp.ui.core.document.GenericDocument());
				row.getDocument().setValue("id", ((BaseDomain) instance).getId().toLong());
				rows.add(row);
			}
			value = rows;
		}
		Object old = field.getValue();
		field.setValue(value);
		field.getDefaultWidget().fireChange(field, old, value);
	}

	/**
	 * A form: its sub-sections from the definition named after the provider's class (a view in a
	 * sub-section: provider, columns), then the provider ready; the form is printed.
	 */
	private Object form(Class<?> type, NavigateContext navigation, Map<String, String> options) throws Exception {
		String name = options.getOrDefault("screen", type.getSimpleName());
		CtlAbstractForm form = new CtlAbstractForm(name);
		for (Map.Entry<String, JsonValue> section : definition(name).entrySet()) {
			Map<String, String> viewOptions = new LinkedHashMap<>(options);
			((JsonObject) section.getValue()).forEach((key, value) -> viewOptions.put(key, ((JsonString) value).getString()));
			XMLView view = view(Class.forName(viewOptions.remove("provider")), navigation(viewOptions), viewOptions);
			form.getSubSectionByName(section.getKey()).setContent(view);
		}
		BaseFormProvider provider = (BaseFormProvider) type.getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractForm.class)
				.newInstance(navigation, new AbstractDocument(), form);
		Navigator.getNavigator().getRootNavigator().setCurrentNavigation(new com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation());
		provider.readyState();
		List<String> lines = new ArrayList<>();
		form.list(lines, "");
		lines.forEach(print);
		return form;
	}

	/** The keys of the field's options named by those words (a label or a key); a word that names none stays. */
	static List<Object> keys(AbstractField field, List<?> words) {
		List<Object> keys = new ArrayList<>();
		for (Object word : words) {
			Object key = word;
			for (Object option : field.getList()) {
				if (option instanceof Option && (String.valueOf(word).equals(((Option) option).getLabel()) || String.valueOf(word).equals(String.valueOf(((Option) option).getKey())))) {
					key = ((Option) option).getKey();
				}
			}
			keys.add(key);
		}
		return keys;
	}

	/** Clicks the button of a line: its own renderer writes the response (a download: its bytes go to target/example/downloads), or its listeners run. */
	private void click(CtlSection.Entry entry) throws Exception {
		CtlButton button = (CtlButton) entry.getWidgets().stream().filter(widget -> widget instanceof CtlButton).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("The line " + entry.getName() + " shows no button"));
		if (button.getCustomRenderer() == null) {
			button.click();
			return;
		}
		Request response = Request.start(null);
		button.getCustomRenderer().doRender(response);
		String disposition = response.getHeaders().get("Content-Disposition");
		if (disposition != null && disposition.contains("filename=\"")) {
			String fileName = disposition.replaceAll(".*filename=\"([^\"]*)\".*", "$1");
			Path path = Path.of("target/example/downloads", fileName);
			Files.createDirectories(path.getParent());
			Files.write(path, response.getBytes());
			print.accept("download " + path + " (" + response.getBytes().length + " bytes)");
		}
		else {
			print.accept("response (" + response.getContentType() + "): " + response.getBody());
		}
	}

	/** A screen the kit navigates to: a navigation the data file's screens define with a provider (a wizard) opens; any other is only printed. */
	private void open(NavigateContext context) {
		print.accept("navigated to " + context);
		JsonObject definition = definition(context.getClassName() + "/" + context.getMethodName());
		if (definition.containsKey("provider")) {
			try {
				wizard(context, definition);
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The wizard the kit opened, whose page the next steps act on. */
	private CtlAbstractWizard wizard;
	/** The document of its fields. */
	private AbstractDocument wizardDocument;

	/** Opens a wizard of the pages the definition gives, each page showing its fields, its provider the class it names; lists it. */
	private CtlAbstractWizard wizard(NavigateContext context, JsonObject definition) throws ReflectiveOperationException {
		JsonObject pages = definition.getJsonObject("pages");
		CtlAbstractWizard opened = new CtlAbstractWizard(context.getClassName() + "/" + context.getMethodName(), pages.keySet().toArray(new String[0]));
		AbstractDocument document = new AbstractDocument();
		for (String pageName : pages.keySet()) {
			Container fields = new Container();
			for (Map.Entry<String, JsonValue> field : pages.getJsonObject(pageName).entrySet()) {
				AbstractField abstractField = document.addAbstractField(new AbstractField(field.getKey()));
				String kind = ((JsonString) field.getValue()).getString();
				if (kind.matches("users?|propert(y|ies)|roles|profiles|documents")) {
					// A selector of users, or of properties of the selector's scope.
					abstractField.setDefaultWidget(new SelectorField(abstractField));
				}
				abstractField.getDefaultWidget().setName(field.getKey());
				fields.add(new FieldLine(abstractField, kind));
			}
			opened.getPage(pageName).setContent(fields);
		}
		Constructor<?> constructor = Class.forName(definition.getString("provider")).getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractWizard.class);
		try {
			opened.setProvider((BaseWizardProvider) constructor.newInstance(context, document, opened));
		}
		catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		}
		wizard = opened;
		wizardDocument = document;
		Navigator.getNavigator().getRootNavigator().setCurrentNavigation(opened);
		opened.start();
		listWizard();
		return opened;
	}

	/** The wizard as the launcher prints it, and what the page was asked to show. */
	private void listWizard() {
		List<String> lines = new ArrayList<>();
		wizard.list(lines, "");
		lines.forEach(print);
		Component content = wizard.getCurrentSection() instanceof CtlWizardPage ? ((CtlWizardPage) wizard.getCurrentSection()).getContent() : null;
		for (Component part : content instanceof Container ? ((Container) content).getComponents() : List.<Component>of()) {
			if (part instanceof CtlMultipleFileUpload) {
				download((CtlMultipleFileUpload) part);
			}
		}
	}

	/** The user downloads the files the page offers: copies in target/example/downloads. */
	private void download(CtlMultipleFileUpload files) {
		for (TempUploadFile file : files.getFiles()) {
			try (java.io.InputStream in = file.getInputStream()) {
				Path path = Path.of("target/example/downloads", file.getName());
				Files.createDirectories(path.getParent());
				Files.copy(in, path, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				print.accept("download " + path + " (" + Files.size(path) + " bytes)");
			}
			catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
	}

	/** A wizard opened from the command line: the definition of the screens section that names it as provider. */
	private Object wizard(Class<?> type, NavigateContext navigation, Map<String, String> options, List<String> steps) throws Exception {
		JsonValue screens = (JsonValue) Store.get().getSections().get("screens");
		String name = options.get("screen");
		if (name == null && screens instanceof JsonObject) {
			for (Map.Entry<String, JsonValue> screen : ((JsonObject) screens).entrySet()) {
				if (screen.getValue() instanceof JsonObject && type.getName().equals(((JsonObject) screen.getValue()).getString("provider", null))) {
					name = screen.getKey();
				}
			}
		}
		if (name == null || !name.contains("/")) {
			throw new IllegalArgumentException("The data file's screens define no wizard of " + type.getName());
		}
		navigation.setClassName(name.substring(0, name.indexOf('/')));
		navigation.setMethodName(name.substring(name.indexOf('/') + 1));
		wizard(navigation, definition(name));
		for (String step : steps) {
			wizardStep(step);
		}
		return wizard;
	}

	/** A step on the wizard's page on show: set:FIELD=WORD, next, previous, terminate, cancel. */
	private void wizardStep(String step) {
		String[] parts = step.split(":", 2);
		print.accept("step " + step + ":");
		switch (parts[0]) {
			case "set":
				String[] assignment = parts[1].split("=", 2);
				set(wizardDocument, assignment[0], Values.parse(assignment[1]));
				return;
			case "next":
				wizard.getNextButton().click();
				break;
			case "previous":
				wizard.getPreviousButton().click();
				break;
			case "terminate":
				wizard.getTerminateButton().click();
				break;
			case "cancel":
				wizard.getCancelButton().click();
				break;
			default:
				throw new IllegalArgumentException("Unknown wizard step " + step);
		}
		listWizard();
	}

	/** A line of a wizard's page: a field, its value and the options it offers. */
	static class FieldLine extends Component {

		private final AbstractField field;
		private final String kind;

		FieldLine(AbstractField field, String kind) {
			super(field.getName());
			this.field = field;
			this.kind = kind;
		}

		@Override
		public String describe() {
			return "field " + field.getName() + " (" + kind + ") = " + Store.describe(field.getValue()) + (field.getList() == null ? "" : " options " + field.getList());
		}
	}

	/**
	 * A group screen: its form made by the form provider the definition named after the group's
	 * provider (option screen=NAME) gives ("form": class), prepared; then the group provider ready.
	 * Steps: set:FIELD=WORD (a field of the form), click:BUTTON (a button of the form). The form and
	 * the group's views are printed after each click.
	 */
	private Object group(Class<?> type, NavigateContext navigation, Map<String, String> options, List<String> steps) throws Exception {
		String name = options.getOrDefault("screen", type.getSimpleName());
		com.galtefen.vdp.ui.framework.composites.base.CtlAbstractGroup group = new com.galtefen.vdp.ui.framework.composites.base.CtlAbstractGroup(name);
		CtlAbstractForm form = new CtlAbstractForm(name);
		AbstractDocument document = new AbstractDocument();
		Object formProvider = Class.forName(definition(name).getString("form")).getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractForm.class)
				.newInstance(navigation, document, form);
		((com.galtefen.vdp.ui.core.providers.IFormProvider) formProvider).prepareData();
		// The host's form is a widget of the group; the stand-in's form is a navigation, hence the raw list.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<Object> elements = (List) group.getSubElements();
		elements.add(form);
		com.galtefen.vdp.ui.core.providers.base.AbstractGroupProvider provider = (com.galtefen.vdp.ui.core.providers.base.AbstractGroupProvider) type
				.getConstructor(INavigateContext.class, com.galtefen.vdp.ui.framework.composites.base.CtlAbstractGroup.class).newInstance(navigation, group);
		provider.readyState();
		listGroup(group);
		for (String step : steps) {
			String[] parts = step.split(":", 2);
			if ("set".equals(parts[0])) {
				String[] assignment = parts[1].split("=", 2);
				set(document, assignment[0], Values.parse(assignment[1]));
			}
			else if ("click".equals(parts[0]) && form.getButtonsContainer().get(parts[1]) instanceof CtlButton) {
				((CtlButton) form.getButtonsContainer().get(parts[1])).click();
				print.accept("after " + step + ":");
				listGroup(group);
			}
			else {
				throw new IllegalArgumentException("Unknown step " + step);
			}
		}
		return group;
	}

	/** The screens of a group: its forms, then its views. */
	private void listGroup(com.galtefen.vdp.ui.framework.composites.base.CtlAbstractGroup group) {
		for (Object element : (List<?>) group.getSubElements()) {
			List<String> lines = new ArrayList<>();
			((Component) element).list(lines, "");
			lines.forEach(print);
		}
	}

	/** A navigation page: created with the navigation's parameters, prepared, written; click:ENTRY clicks the button of that entry of its template. */
	private Object page(Class<?> type, NavigateContext navigation, List<String> steps) throws Exception {
		BaseNavigation page = (BaseNavigation) type.getConstructor(INavigateContext.class).newInstance(navigation);
		Navigator.getNavigator().getRootNavigator().setCurrentNavigation(page);
		page.init(null);
		IWritable written = page.render();
		print.accept("page " + type.getSimpleName() + ":");
		print.accept(written.getHtml());
		for (String step : steps) {
			String[] parts = step.split(":", 2);
			if ("event".equals(parts[0]) && page instanceof com.jallera.ui.widgets.JavaScriptEndPoint.Callback) {
				// The page's script calls the page's end point with the event.
				print.accept("event " + parts[1] + " returned " + ((com.jallera.ui.widgets.JavaScriptEndPoint.Callback) page).processEvent(parts[1], null));
				continue;
			}
			if ("open".equals(parts[0])) {
				// Opens the branch of a tree on the page whose label starts with the text, as the user unfolds it.
				CtlBranchText branch = branch(page, parts[1]);
				branch.setState(1);
				branch.click();
				continue;
			}
			Object entry = "click".equals(parts[0]) && written instanceof TemplateWriter ? ((TemplateWriter) written).getEntry(parts[1]) : null;
			if (!(entry instanceof CtlButton)) {
				throw new IllegalArgumentException("Unknown step " + step);
			}
			((CtlButton) entry).click();
		}
		if (!steps.isEmpty()) {
			print.accept("after " + String.join(" ", steps) + (page.isClosed() ? ": the page is closed" : ":"));
			if (!page.isClosed()) {
				print.accept(page.render().getHtml());
			}
		}
		return page;
	}

	/** The branch of the page's tree (a field of the page) whose label, trimmed, starts with the text. */
	private static CtlBranchText branch(BaseNavigation page, String text) throws IllegalAccessException {
		for (Class<?> type = page.getClass(); type != null; type = type.getSuperclass()) {
			for (java.lang.reflect.Field field : type.getDeclaredFields()) {
				if (CtlTreeView.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					CtlBranchText found = branch(((CtlTreeView) field.get(page)).getEntries(), text);
					if (found != null) {
						return found;
					}
				}
			}
		}
		throw new IllegalArgumentException("The page's tree has no branch " + text);
	}

	private static CtlBranchText branch(List<TreeEntry> entries, String text) {
		for (TreeEntry entry : entries) {
			if (entry instanceof CtlBranchText) {
				if (((CtlBranchText) entry).getLabel().trim().startsWith(text)) {
					return (CtlBranchText) entry;
				}
				CtlBranchText found = branch(((CtlBranchText) entry).getChildren(), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A view screen as the launcher prints it: its columns, then each row (its key, then its cells). */
	public static List<String> list(CtlAbstractView view) {
		List<String> lines = new ArrayList<>();
		view.list(lines, "");
		return lines;
	}
}

/* Stand-in for the host platform, which is not available here: loads a data file (JSON) into a new
 * store. The README describes the form of the file; example/data.json shows every part. */
package standin;

import com.galtefen.vdoc.sdk.impl.PortalCategory;
import com.galtefen.vdoc.sdk.impl.PortalFile;
import com.galtefen.vdoc.sdk.impl.PortalFolder;
import com.galtefen.vdoc.sdk.impl.PortalLibrary;
import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.easysite.dao.domain.impl.PageImpl;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.easysite.dao.domain.impl.SiteImpl;
import com.galtefen.easysite.dao.domain.impl.TopicImpl;
import com.galtefen.vdoc.agent.domain.Agent;
import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.connector.classes.CustomScreenUtils;
import com.galtefen.vdoc.connector.domain.ConnectionDefinition;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Members;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.impl.ProcessLinkedResource;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.impl.ProcessStorageResource;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdoc.sdk.interfaces.IScopeContainer;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.form.domain.MailTemplateForm;
import com.galtefen.vdp.form.domain.WorkflowForm;
import com.galtefen.vdp.form.domain.WorkflowSubForm;
import com.galtefen.vdp.graph.domain.Action;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.resource.domain.TableResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.view.domain.ResourceDefinitionView;
import com.galtefen.vdp.view.domain.StorageResourceDefinitionView;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonNumber;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataLoader {

	private final Store store = new Store();
	/** Work left for when every element exists: members, field values. */
	private final List<Runnable> references = new ArrayList<>();

	/** Loads the file into a new store, which becomes the current one. */
	public static Store load(Path file) throws IOException {
		try (Reader reader = Files.newBufferedReader(file)) {
			DataLoader loader = new DataLoader();
			Store.set(loader.store);
			loader.read(Json.createReader(reader).readObject());
			return loader.store;
		}
	}

	private void read(JsonObject data) throws IOException {
		store.setLanguage(data.getString("language", "en"));
		store.getSections().putAll(data);
		for (Map.Entry<String, JsonValue> file : object(data, "files").entrySet()) {
			Path path = Path.of(file.getKey());
			Files.createDirectories(path.toAbsolutePath().getParent());
			String text = ((JsonString) file.getValue()).getString();
			if (text.startsWith("base64:")) {
				// A binary file (a picture): the bytes the rest of the text encodes.
				Files.write(path, java.util.Base64.getDecoder().decode(text.substring("base64:".length())));
			}
			else {
				Files.writeString(path, text);
			}
		}
		for (Map.Entry<String, JsonValue> language : object(data, "strings").entrySet()) {
			for (Map.Entry<String, JsonValue> string : ((JsonObject) language.getValue()).entrySet()) {
				store.strings(language.getKey()).put(string.getKey(), ((JsonString) string.getValue()).getString());
			}
		}
		for (JsonObject item : array(data, "organizations")) {
			store.add(new Organization(item.getString("name"), store.find(Organization.class, item.getString("parent", "")))).setLabel(item.getString("label", null));
		}
		for (JsonObject item : array(data, "localizations")) {
			store.add(new Localization(item.getString("name"), store.find(Localization.class, item.getString("parent", ""))));
		}
		for (JsonObject item : array(data, "users")) {
			User user = store.add(new User(item.getString("login")));
			user.setOrganization(store.find(Organization.class, item.getString("organization", "")));
			user.setLocalization(store.find(Localization.class, item.getString("localization", "")));
			for (String attribute : new String[] { "firstName", "lastName", "email", "title", "phoneNumber", "mobilePhoneNumber", "manager", "hierarchicalManager", "assistant" }) {
				user.set(attribute, item.getString(attribute, null));
			}
			user.set("enabled", item.getBoolean("enabled", true));
			references.add(() -> object(item, "attributes").forEach((name, value) -> user.getExtendedAttributes().setValue(name, value(value))));
		}
		for (JsonObject item : array(data, "groups")) {
			members(item, store.add(new Group(item.getString("name"), store.find(Organization.class, item.getString("organization", "")))).members());
		}
		profiles(data, null);
		configuration(Configuration.PORTAL_CONFIGURATION, object(data, "configuration"));
		store.add(new Configuration(Configuration.SERVER_CONFIGURATION)).setUserData(bytes(data, "serverConfiguration"));
		for (JsonObject item : array(data, "connections")) {
			ConnectionDefinition connection = store.add(new ConnectionDefinition(item.getString("category", "database")));
			connection.setName(item.getString("name"));
			connection.setLabel(item.getString("label", null));
			object(item, "values").forEach((name, value) -> connection.getValues().put(name, value instanceof JsonNumber ? (Object) ((JsonNumber) value).intValue() : ((JsonString) value).getString()));
			if (connection.getValues().get("url") instanceof String && ((String) connection.getValues().get("url")).contains("@{id:")) {
				// A database address naming elements' ids (@{id:WORD}, as in the rows its INIT script writes) takes them once everything is loaded.
				references.add(() -> connection.getValues().put("url", Values.resolve((String) connection.getValues().get("url"))));
			}
		}
		if (data.containsKey("okta")) {
			JsonObject okta = data.getJsonObject("okta");
			store.getServerUrls().put("okta", store.serve(new OktaServer(okta.getString("token"), okta.getJsonArray("users"), okta.getJsonObject("groups"))).getUrl());
		}
		if (data.containsKey("saml")) {
			SamlServer saml = store.serve(new SamlServer(data.getJsonObject("saml").getString("login")));
			store.getServerUrls().put("saml", saml.getUrl());
			store.getServerUrls().put("saml.certificate", saml.getCertificate());
		}
		if (data.containsKey("spread")) {
			JsonObject spread = data.getJsonObject("spread");
			store.getServerUrls().put("spread", store.serve(new SpreadServer(spread.getString("publicKey"), spread.getString("privateKey"), spread.getJsonArray("customFields"))).getUrl());
		}
		for (JsonObject projectItem : array(data, "projects")) {
			Project project = store.add(new Project(projectItem.getString("name"), store.find(Organization.class, projectItem.getString("organization", ""))));
			project.setLabel(projectItem.getString("label", null));
			project.setUserConfiguration(bytes(projectItem, "configuration"));
			profiles(projectItem, project);
			for (JsonObject catalogItem : array(projectItem, "catalogs")) {
				Catalog catalog = store.add(new Catalog(catalogItem.getString("name"), project,
						"storage".equals(catalogItem.getString("type", "process")) ? Catalog.TYPE_STORAGE : Catalog.TYPE_PROCESS));
				catalog.setLabel(catalogItem.getString("label", null));
				catalog.setConfidential(catalogItem.getBoolean("confidential", false));
				catalog(catalogItem, catalog);
				if (catalogItem.containsKey("configurationDefinition")) {
					// The definition of the catalog's configuration screen (XML), such as the directory's search parameters.
					catalog.setConfigurationDefinitionXML(catalogItem.getString("configurationDefinition").getBytes(StandardCharsets.UTF_8));
				}
				for (JsonObject listItem : array(catalogItem, "lists")) {
					com.galtefen.vdp.lists.domain.List list = store.add(new com.galtefen.vdp.lists.domain.List(listItem.getString("name"), catalog, listItem.getInt("type", 0)));
					object(listItem, "options").forEach((key, label) -> list.addOption(key, ((JsonString) label).getString()));
					if (listItem.containsKey("sql")) {
						references.add(() -> list.setExternalListConfig(new com.galtefen.vdp.lists.classes.SQLNode(com.galtefen.commons.xml.DomReader.stdRead(Values.resolve(listItem.getString("sql"))).getDocumentElement())));
					}
				}
			}
		}
		object(data, "triggers").forEach((name, className) -> store.getEventTriggers().put(name, ((JsonString) className).getString()));
		for (JsonObject item : array(data, "chronos")) {
			references.add(() -> store.getChronos().add(new Object[] { item.getJsonNumber("chrono").longValue(), item.getString("name"),
					store.find(Project.class, item.getString("project")).getId().toLong() }));
		}
		for (JsonObject item : array(data, "libraries")) {
			PortalLibrary library = store.add(new PortalLibrary(item.getString("name"), store.find(Organization.class, item.getString("organization", ""))));
			for (JsonObject definitionItem : array(item, "fileDefinitions")) {
				// A definition the library's files may take (of no catalog): its properties are the file's attributes.
				ResourceDefinition definition = store.add(new ResourceDefinition(definitionItem.getString("name"), null) { });
				definition(definitionItem, definition);
				library.getFileDefinitions().add(definition);
			}
			for (JsonObject folderItem : array(item, "folders")) {
				PortalFolder folder = store.add(new PortalFolder(folderItem.getString("name"), library));
				for (JsonValue file : folderItem.getJsonArray("files") == null ? JsonValue.EMPTY_JSON_ARRAY : folderItem.getJsonArray("files")) {
					JsonObject fileItem = file instanceof JsonString ? Json.createObjectBuilder().add("file", file).build() : (JsonObject) file;
					PortalFile portalFile = store.add(new PortalFile(store.add((DBFile) Values.parse(fileItem.getString("file")))));
					portalFile.setFolder(folder);
					// The file's definition (one of the library's), its property values and its categories (by name).
					portalFile.setDefinition(library.getFileDefinitions().stream().filter(definition -> definition.getName().equals(fileItem.getString("definition", ""))).findFirst().orElse(null));
					references.add(() -> object(fileItem, "values").forEach((name, value) -> portalFile.setValue(name, value(value))));
					for (JsonString category : fileItem.containsKey("categories") ? fileItem.getJsonArray("categories").getValuesAs(JsonString.class) : List.<JsonString>of()) {
						PortalCategory known = store.find(PortalCategory.class, category.getString());
						portalFile.addCategories(List.of(known != null ? known : store.add(new PortalCategory(category.getString()))));
					}
					if (folderItem.containsKey("creator")) {
						// The user who put the folder's files in the library.
						portalFile.setValue("sys_Creator", Values.parse(folderItem.getString("creator")));
					}
					for (JsonValue reader : folderItem.containsKey("readers") ? folderItem.getJsonArray("readers") : JsonValue.EMPTY_JSON_ARRAY) {
						// Only these users or groups may read (download) the folder's files.
						store.add(new com.galtefen.vdoc.security.domain.Permission(portalFile, ((com.galtefen.vdoc.sdk.supports.IProtocolSupport) Values.parse(((JsonString) reader).getString())).getProtocolURI(), 1));
					}
				}
			}
		}
		for (JsonObject item : array(data, "sites")) {
			SiteImpl site = store.add(new SiteImpl(item.getString("name")));
			topic(item, site);
			// The site's page templates ({"name", "targets": the zones of its block}).
			for (JsonObject template : array(item, "templates")) {
				store.add(new com.galtefen.easysite.dao.domain.impl.BlockTemplateContainerImpl(template.getString("name"), site,
						new com.galtefen.easysite.dao.domain.impl.BlockImpl(template.getString("type", "sys.layouts.simple"),
								template.containsKey("targets") ? template.getJsonArray("targets").getValuesAs(JsonString.class).stream().map(JsonString::getString).collect(java.util.stream.Collectors.toList()) : java.util.List.of())));
			}
		}
		for (JsonObject item : array(data, "agents")) {
			references.add(() -> {
				Agent agent = store.add(new Agent(item.getString("name"), item.getString("class"), xml(Values.resolve(item.getString("configuration", "<configuration/>")))));
				agent.setLabel(item.getString("label", null));
				agent.setCustomXMLConfiguration(item.containsKey("customConfiguration") ? Values.resolve(item.getString("customConfiguration")).getBytes(StandardCharsets.UTF_8) : null);
				agent.setLastSuccessDate(item.containsKey("lastSuccess") ? Values.date(item.getString("lastSuccess")) : null);
			});
		}
		references.forEach(Runnable::run);
		store.all(BaseDomain.class).forEach(BaseDomain::clearUnsaved);
		store.setLoggedOn(store.find(User.class, data.getString("loggedOn", "sysadmin")));
	}

	private void catalog(JsonObject catalogItem, Catalog catalog) {
		profiles(catalogItem, catalog);
		catalog.setConfigSupportedLanguages(catalogItem.getString("languages", "en"));
		catalog.getConfiguration().setUserData(bytes(catalogItem, "configuration"));
		object(catalogItem, "properties").forEach((name, value) -> references.add(() -> catalog.getConfiguration().putProperty(name, Values.resolve(((JsonString) value).getString()))));
		for (JsonObject item : array(catalogItem, "roles")) {
			OperatorRole role = store.add(new OperatorRole(item.getString("name"), catalog));
			role.setLabel(item.getString("label", null));
			role.setDescription(item.getString("description", null));
			members(item, role.members());
		}
		for (JsonObject tableItem : array(catalogItem, "tables")) {
			StorageResourceDefinition table = store.add(new StorageResourceDefinition(tableItem.getString("name"), catalog));
			definition(tableItem, table);
			for (JsonObject row : array(tableItem, "rows")) {
				resource(row, store.add(new ProcessStorageResource(row.getString("id"), table)));
			}
		}
		for (JsonObject containerItem : array(catalogItem, "workflowContainers")) {
			WorkflowContainer container = store.add(new WorkflowContainer(containerItem.getString("name"), catalog));
			container.setLabel(containerItem.getString("label", null));
			profiles(containerItem, container);
			for (JsonObject workflowItem : array(containerItem, "workflows")) {
				workflow(workflowItem, store.add(new Workflow(workflowItem.getString("name"), container)));
			}
		}
		for (JsonObject item : array(catalogItem, "views")) {
			references.add(() -> {
				IScopeContainer scope = (IScopeContainer) Values.parse(item.getString("scope"));
				String name = item.getString("name");
				byte[] definition = viewDefinition(item, scope);
				store.add(scope instanceof StorageResourceDefinition ? new StorageResourceDefinitionView(name, catalog, scope, definition)
						: scope instanceof ResourceDefinition ? new ResourceDefinitionView(name, catalog, scope, definition)
								: scope instanceof WorkflowContainer ? new WorkflowContainerView(name, catalog, scope, definition)
										: new View(name, catalog, scope, definition)).setLabel(item.getString("label", null));
			});
		}
	}

	private void workflow(JsonObject workflowItem, Workflow workflow) {
		profiles(workflowItem, workflow);
		workflow.setLabel(workflowItem.getString("label", null));
		workflow.setJScript(workflowItem.getString("script", "").getBytes(StandardCharsets.UTF_8));
		workflow.setLifeCycleStatus(workflowItem.getInt("lifeCycleStatus", 3));
		definition(workflowItem, store.add(workflow.getResourceDefinition()));
		for (JsonObject item : array(workflowItem, "forms")) {
			String kind = item.getString("kind", "workflow");
			String design = item.getString("design", "<form/>");
			store.add("subform".equals(kind) ? new WorkflowSubForm(item.getString("name"), workflow, design)
					: "mail".equals(kind) ? new MailForm(item.getString("name"), workflow, design)
							: "mailTemplate".equals(kind) ? new MailTemplateForm(item.getString("name"), workflow, design)
									: new WorkflowForm(item.getString("name"), workflow, design));
		}
		for (JsonValue value : workflowItem.getJsonArray("tasks") == null ? JsonValue.EMPTY_JSON_ARRAY : workflowItem.getJsonArray("tasks")) {
			JsonObject taskItem = value instanceof JsonString ? Json.createObjectBuilder().add("name", ((JsonString) value).getString()).build() : (JsonObject) value;
			Task task = store.add(new Task(taskItem.getString("name"), workflow));
			task.setForm(form(taskItem, task));
			references.add(() -> task.setOperatorRole(store.first(OperatorRole.class, role -> role.getCatalog() == workflow.getWorkflowContainer().getCatalog()
					&& role.getName().equals(taskItem.getString("role", "")))));
			for (JsonObject actionItem : array(taskItem, "actions")) {
				Action action = store.add(new Action(actionItem.getString("name"), task));
				action.setForm(form(actionItem, action));
				action.setNeedValidation(actionItem.getBoolean("validation", false));
				references.add(() -> action.setTarget(store.first(Task.class, target -> target.getWorkflow() == workflow && target.getName().equals(actionItem.getString("to", "")))));
			}
		}
		for (JsonObject item : array(workflowItem, "instances")) {
			ProcessWorkflowInstance instance = store.add(new ProcessWorkflowInstance(item.getString("id"), workflow));
			instance.setStatus(item.getInt("status", 2));
			for (JsonValue user : item.containsKey("lockedBy") ? item.getJsonArray("lockedBy") : JsonValue.EMPTY_JSON_ARRAY) {
				references.add(() -> instance.lock((User) Values.parse(((JsonString) user).getString())));
			}
			resource(item, instance);
			for (JsonObject event : array(item, "history")) {
				references.add(() -> instance.getHistory().addEvent(event.getString("name"), Values.date(event.getString("date", "+0m")),
						store.find(User.class, event.getString("user", ""))));
			}
			for (JsonObject taskItem : array(item, "tasks")) {
				Task task = store.first(Task.class, candidate -> candidate.getWorkflow() == workflow && candidate.getName().equals(taskItem.getString("task")));
				store.add(new TaskInstance(task, instance, Values.date(taskItem.getString("created", "+0m")),
						taskItem.containsKey("due") ? Values.date(taskItem.getString("due")) : null, taskItem.getBoolean("active", true)));
			}
		}
	}

	/**
	 * The properties of a resource definition ({"name", "type", "label"}; a "table" property has
	 * its own "properties", the rows' definition; a storage resource property names its "table"),
	 * its form (an XML design), script and extension class.
	 */
	private void definition(JsonObject item, ResourceDefinition definition) {
		definition.setLabel(item.getString("label", null));
		definition.setJscript(item.getString("definitionScript", "").getBytes(StandardCharsets.UTF_8));
		definition.setExtensionClass(item.getString("extensionClass", null));
		if (item.containsKey("subscriptions")) {
			definition.setSubscriptions(item.getString("subscriptions").getBytes(StandardCharsets.UTF_8));
		}
		definition.setForm(form(item, definition));
		for (JsonObject propertyItem : array(item, "properties")) {
			Property property = definition.addProperty(new Property(propertyItem.getString("name"), definition, propertyItem.getString("type", "string")));
			property.setLabel(propertyItem.getString("label", null));
			if (propertyItem.containsKey("list")) {
				references.add(() -> property.setList(store.first(com.galtefen.vdp.lists.domain.List.class,
						list -> list.getCatalog() == definition.getCatalog() && list.getName().equals(propertyItem.getString("list")))));
			}
			if ("table".equals(propertyItem.getString("type", ""))) {
				TableResourceDefinition rows = store.add(new TableResourceDefinition(property.getName(), definition.getCatalog()));
				definition(propertyItem, rows);
				property.setForeignResourceDefinition(rows);
			}
			else if (propertyItem.containsKey("table")) {
				references.add(() -> property.setForeignResourceDefinition(store.first(StorageResourceDefinition.class,
						table -> table.getCatalog() == definition.getCatalog() && table.getName().equals(propertyItem.getString("table")))));
			}
		}
	}

	private Form form(JsonObject item, BaseDomain owner) {
		return item.containsKey("form") ? store.add(new Form(owner.getName(), owner, item.getString("form"))) : null;
	}

	private void topic(JsonObject item, BaseDomain parent) {
		for (JsonObject page : array(item, "pages")) {
			store.add(new PageImpl(page.getString("name"), parent, page.getString("content", "")));
		}
		for (JsonObject topic : array(item, "topics")) {
			topic(topic, store.add(new TopicImpl(topic.getString("name"), parent)));
		}
	}

	private void configuration(String name, JsonObject item) {
		Configuration configuration = store.add(new Configuration(name));
		item.forEach((key, value) -> {
			if (!"properties".equals(key)) {
				configuration.putProperty(key, ((JsonString) value).getString());
			}
		});
		object(item, "properties").forEach((key, value) -> configuration.putProperty(key, value instanceof JsonArray
				? ((JsonArray) value).getValuesAs(JsonString.class).stream().map(JsonString::getString).toArray(String[]::new) : ((JsonString) value).getString()));
		// A text property naming elements (@{WORD}) takes their protocol URIs once everything is loaded.
		object(item, "properties").forEach((key, value) -> {
			if (value instanceof JsonString && ((JsonString) value).getString().contains("@{")) {
				references.add(() -> configuration.putProperty(key, Values.resolve(((JsonString) value).getString())));
			}
		});
	}

	/** The field values of a resource, and the rows of its table fields (linked resources). */
	private void resource(JsonObject item, ProcessResource resource) {
		for (Map.Entry<String, JsonValue> table : object(item, "tables").entrySet()) {
			List<ProcessLinkedResource> rows = new ArrayList<>();
			for (JsonValue row : (JsonArray) table.getValue()) {
				ProcessLinkedResource line = store.add(new ProcessLinkedResource(((JsonObject) row).getString("id"), resource,
						resource.getDefinition() == null || resource.getDefinition().getProperty(table.getKey()) == null ? null
								: resource.getDefinition().getProperty(table.getKey()).getForeignResourceDefinition()));
				resource((JsonObject) row, line);
				rows.add(line);
			}
			resource.setValue(table.getKey(), rows);
		}
		references.add(() -> {
			for (Map.Entry<String, JsonValue> value : object(item, "values").entrySet()) {
				Object field = value(value.getValue());
				com.galtefen.vdp.resource.domain.Property property = resource.getDefinition() == null ? null : resource.getDefinition().getProperty(value.getKey());
				if (field instanceof Integer && property != null && java.util.Arrays.equals(com.galtefen.vdp.resource.domain.Property.TYPES.get("long"),
						new int[] { property.getType(), property.getElementType(), property.getAdditionalType() })) {
					// A whole number of a long field is a Long, as the host keeps it.
					field = Long.valueOf((Integer) field);
				}
				resource.setValue(value.getKey(), field);
				if (field instanceof List) {
					((List<?>) field).stream().filter(DBFile.class::isInstance).forEach(file -> ((DBFile) file).attachTo(resource, value.getKey()));
				}
			}
		});
	}

	private void profiles(JsonObject item, BaseDomain owner) {
		for (JsonObject profile : array(item, "profiles")) {
			members(profile, store.add(new Profile(profile.getString("name"), owner)).members());
		}
	}

	private void members(JsonObject item, Members members) {
		references.add(() -> {
			for (JsonValue member : item.getJsonArray("members") == null ? JsonValue.EMPTY_JSON_ARRAY : item.getJsonArray("members")) {
				members.getMembers().add((DirectoryObject) Values.parse(((JsonString) member).getString()));
			}
		});
	}

	/**
	 * A field value: a text is read as a launcher word (see Values), a number is an Integer, a
	 * Long or a Double, an array is a list, and {"serialized": ...} holds the host's XML form of a
	 * resource (an object of values) or of several (an array of them), as bytes.
	 */
	private Object value(JsonValue json) {
		switch (json.getValueType()) {
			case STRING:
				return Values.parse(((JsonString) json).getString());
			case NUMBER:
				JsonNumber number = (JsonNumber) json;
				return number.isIntegral() ? Values.parse(number.toString()) : (Object) number.doubleValue();
			case TRUE:
				return Boolean.TRUE;
			case FALSE:
				return Boolean.FALSE;
			case ARRAY:
				List<Object> items = new ArrayList<>();
				for (JsonValue item : (JsonArray) json) {
					items.add(value(item));
				}
				return items;
			case OBJECT:
				return serialized(((JsonObject) json).get("serialized"));
			default:
				return null;
		}
	}

	private byte[] serialized(JsonValue resources) {
		try {
			Document document = DomHelper.newDocument();
			if (resources instanceof JsonArray) {
				Element root = DomHelper.addElement(document, "resources");
				for (JsonValue resource : (JsonArray) resources) {
					CustomScreenUtils.exportValuesToXml(DomHelper.addElement(root, "resource"), values((JsonObject) resource));
				}
			}
			else {
				CustomScreenUtils.exportValuesToXml(DomHelper.addElement(document, "resource"), values((JsonObject) resources));
			}
			return DomHelper.getBytes(document);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Cannot serialize " + resources, e);
		}
	}

	private Map<String, Object> values(JsonObject object) {
		Map<String, Object> values = new LinkedHashMap<>();
		object.forEach((name, value) -> values.put(name, value(value)));
		return values;
	}

	/** The XML form of a view: see com.galtefen.vdp.views.query.Definition. */
	private static byte[] viewDefinition(JsonObject item, IScopeContainer scope) {
		try {
			Document document = DomHelper.newDocument();
			// The host's form of a view's definition: its view element in a definition element.
			Element view = DomHelper.addElement(DomHelper.addElement(document, "definition"), "view");
			view.setAttribute("name", item.getString("name"));
			view.setAttribute("nature", item.getString("nature", "treatment"));
			view.setAttribute("scope", scope.getProtocolURI());
			for (JsonObject filter : array(item, "filters")) {
				Element element = DomHelper.addElement(view, "filter");
				filter.forEach((name, value) -> element.setAttribute(name, ((JsonString) value).getString()));
			}
			for (JsonObject sort : array(item, "sorts")) {
				Element element = DomHelper.addElement(view, "sort");
				sort.forEach((name, value) -> element.setAttribute(name, value.toString().replace("\"", "")));
			}
			for (JsonValue column : item.getJsonArray("columns") == null ? JsonValue.EMPTY_JSON_ARRAY : item.getJsonArray("columns")) {
				DomHelper.addElement(view, "column").setAttribute("name", ((JsonString) column).getString());
			}
			for (JsonValue extension : item.getJsonArray("extensions") == null ? JsonValue.EMPTY_JSON_ARRAY : item.getJsonArray("extensions")) {
				DomHelper.addElement(view, "extension").setAttribute("class", ((JsonString) extension).getString());
			}
			return DomHelper.getBytes(document);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Cannot write the definition of view " + item.getString("name"), e);
		}
	}

	private static byte[] bytes(JsonObject item, String name) {
		return item.containsKey(name) ? item.getString(name).getBytes(StandardCharsets.UTF_8) : null;
	}

	private static Element xml(String text) {
		return DomReader.stdRead(text.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
	}

	private static List<JsonObject> array(JsonObject item, String name) {
		return item.containsKey(name) ? item.getJsonArray(name).getValuesAs(JsonObject.class) : List.of();
	}

	private static JsonObject object(JsonObject item, String name) {
		return item.containsKey(name) ? item.getJsonObject(name) : JsonValue.EMPTY_JSON_OBJECT;
	}
}

/* Stand-in for the host platform, which is not available here: loads a data file (JSON) into a new
 * store. The README describes the form of the file; example/data.json shows every part. */
package standin;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.connector.classes.CustomScreenUtils;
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
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import java.io.IOException;
import java.io.Reader;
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

	private void read(JsonObject data) {
		store.setLanguage(data.getString("language", "en"));
		for (Map.Entry<String, JsonValue> language : object(data, "strings").entrySet()) {
			for (Map.Entry<String, JsonValue> string : ((JsonObject) language.getValue()).entrySet()) {
				store.strings(language.getKey()).put(string.getKey(), ((JsonString) string.getValue()).getString());
			}
		}
		for (JsonObject item : array(data, "organizations")) {
			store.add(new Organization(item.getString("name"), store.find(Organization.class, item.getString("parent", ""))));
		}
		for (JsonObject item : array(data, "localizations")) {
			store.add(new Localization(item.getString("name"), store.find(Localization.class, item.getString("parent", ""))));
		}
		for (JsonObject item : array(data, "users")) {
			User user = store.add(new User(item.getString("login")));
			user.setOrganization(store.find(Organization.class, item.getString("organization", "")));
			user.setLocalization(store.find(Localization.class, item.getString("localization", "")));
		}
		for (JsonObject item : array(data, "groups")) {
			members(item, store.add(new Group(item.getString("name"), store.find(Organization.class, item.getString("organization", "")))).members());
		}
		profiles(data, null);
		for (JsonObject projectItem : array(data, "projects")) {
			Project project = store.add(new Project(projectItem.getString("name"), store.find(Organization.class, projectItem.getString("organization", ""))));
			profiles(projectItem, project);
			for (JsonObject catalogItem : array(projectItem, "catalogs")) {
				catalog(catalogItem, store.add(new Catalog(catalogItem.getString("name"), project)));
			}
		}
		references.forEach(Runnable::run);
		store.setLoggedOn(store.find(User.class, data.getString("loggedOn", "sysadmin")));
	}

	private void catalog(JsonObject catalogItem, Catalog catalog) {
		profiles(catalogItem, catalog);
		for (JsonObject item : array(catalogItem, "roles")) {
			members(item, store.add(new OperatorRole(item.getString("name"), catalog)).members());
		}
		for (JsonObject tableItem : array(catalogItem, "tables")) {
			ResourceDefinition table = store.add(new ResourceDefinition(tableItem.getString("name"), catalog));
			for (JsonObject row : array(tableItem, "rows")) {
				resource(row, store.add(new ProcessStorageResource(row.getString("id"), table)));
			}
		}
		for (JsonObject containerItem : array(catalogItem, "workflowContainers")) {
			WorkflowContainer container = store.add(new WorkflowContainer(containerItem.getString("name"), catalog));
			profiles(containerItem, container);
			for (JsonObject workflowItem : array(containerItem, "workflows")) {
				Workflow workflow = store.add(new Workflow(workflowItem.getString("name"), container));
				profiles(workflowItem, workflow);
				for (JsonValue task : workflowItem.getJsonArray("tasks") == null ? JsonValue.EMPTY_JSON_ARRAY : workflowItem.getJsonArray("tasks")) {
					store.add(new Task(((JsonString) task).getString(), workflow));
				}
				for (JsonObject item : array(workflowItem, "instances")) {
					ProcessWorkflowInstance instance = store.add(new ProcessWorkflowInstance(item.getString("id"), workflow));
					resource(item, instance);
					for (JsonObject taskItem : array(item, "tasks")) {
						Task task = store.first(Task.class, candidate -> candidate.getWorkflow() == workflow && candidate.getName().equals(taskItem.getString("task")));
						store.add(new TaskInstance(task, instance, Values.date(taskItem.getString("created", "+0m")),
								taskItem.containsKey("due") ? Values.date(taskItem.getString("due")) : null, taskItem.getBoolean("active", true)));
					}
				}
			}
		}
		for (JsonObject item : array(catalogItem, "views")) {
			references.add(() -> store.add(new View(item.getString("name"), catalog, (IScopeContainer) Values.parse(item.getString("scope")), viewDefinition(item))));
		}
	}

	/** The field values of a resource, and the rows of its table fields (linked resources). */
	private void resource(JsonObject item, ProcessResource resource) {
		for (Map.Entry<String, JsonValue> table : object(item, "tables").entrySet()) {
			List<ProcessLinkedResource> rows = new ArrayList<>();
			for (JsonValue row : (JsonArray) table.getValue()) {
				ProcessLinkedResource line = store.add(new ProcessLinkedResource(((JsonObject) row).getString("id"), resource));
				resource((JsonObject) row, line);
				rows.add(line);
			}
			resource.setValue(table.getKey(), rows);
		}
		references.add(() -> {
			for (Map.Entry<String, JsonValue> value : object(item, "values").entrySet()) {
				resource.setValue(value.getKey(), value(value.getValue()));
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
	private static byte[] viewDefinition(JsonObject item) {
		try {
			Document document = DomHelper.newDocument();
			Element view = DomHelper.addElement(document, "view");
			view.setAttribute("name", item.getString("name"));
			view.setAttribute("nature", item.getString("nature", "treatment"));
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
			return DomHelper.getBytes(document);
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Cannot write the definition of view " + item.getString("name"), e);
		}
	}

	private static List<JsonObject> array(JsonObject item, String name) {
		return item.containsKey(name) ? item.getJsonArray(name).getValuesAs(JsonObject.class) : List.of();
	}

	private static JsonObject object(JsonObject item, String name) {
		return item.containsKey(name) ? item.getJsonObject(name) : JsonValue.EMPTY_JSON_OBJECT;
	}
}

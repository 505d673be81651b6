/* Stand-in for the host platform, which is not available here: turns the launcher's words and the
 * data file's texts into host values. A word is user:LOGIN, group:NAME, org:NAME, loc:NAME,
 * role:NAME, profile:NAME, project:NAME, catalog:NAME, container:NAME, workflow:NAME, task:NAME,
 * table:NAME, view:NAME, instance:ID, resource:ID, attachment:NAME (an attached file), file:PATH (a new file
 * with the content of that file), date:WHEN (yyyy-MM-dd, yyyy-MM-ddTHH:mm, or
 * -3d, +2h, -90m from now), list:a,b (each item a word), text:ANY, null, true, false, a whole or
 * decimal number, or any other text. */
package standin;

import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.impl.ProcessResource;
import com.galtefen.vdoc.sdk.impl.ProcessWorkflowInstance;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.graph.domain.Action;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Values {

	private static final Map<String, Class<? extends BaseDomain>> KINDS = new LinkedHashMap<>();

	static {
		KINDS.put("user", User.class);
		KINDS.put("group", Group.class);
		KINDS.put("org", Organization.class);
		KINDS.put("loc", Localization.class);
		KINDS.put("role", OperatorRole.class);
		KINDS.put("profile", Profile.class);
		KINDS.put("project", Project.class);
		KINDS.put("catalog", Catalog.class);
		KINDS.put("container", WorkflowContainer.class);
		KINDS.put("workflow", Workflow.class);
		KINDS.put("task", Task.class);
		KINDS.put("action", Action.class);
		KINDS.put("table", ResourceDefinition.class);
		KINDS.put("view", View.class);
		KINDS.put("instance", ProcessWorkflowInstance.class);
		KINDS.put("resource", ProcessResource.class);
		KINDS.put("attachment", DBFile.class);
		KINDS.put("connection", com.galtefen.vdoc.connector.domain.ConnectionDefinition.class);
		KINDS.put("connection", com.galtefen.vdoc.connector.domain.ConnectionDefinition.class);
	}

	public static Object parse(String word) {
		int colon = word.indexOf(':');
		String kind = colon < 0 ? "" : word.substring(0, colon);
		String rest = colon < 0 ? word : word.substring(colon + 1);
		if (KINDS.containsKey(kind)) {
			BaseDomain element = Store.get().find(KINDS.get(kind), rest);
			if (element == null) {
				throw new IllegalArgumentException("No " + kind + " named " + rest + " in the data");
			}
			return element;
		}
		switch (kind) {
			case "list":
				List<Object> items = new ArrayList<>();
				for (String item : rest.isEmpty() ? new String[0] : rest.split(",")) {
					items.add(parse(item));
				}
				return items;
			case "date":
				return date(rest);
			case "file":
				try {
					return new DBFile(Path.of(rest).getFileName().toString(), Files.readAllBytes(Path.of(rest)));
				}
				catch (IOException e) {
					throw new IllegalArgumentException("Cannot read the file " + rest, e);
				}
			case "text":
				return rest;
			case "uri":
			case "uril":
				if (com.galtefen.vdoc.core.helpers.ProtocolURIHelper.handles(word)) {
					return com.galtefen.vdoc.core.helpers.ProtocolURIHelper.getObject(word);
				}
				break;
			default:
				break;
		}
		if ("null".equals(word)) {
			return null;
		}
		if ("true".equals(word) || "false".equals(word)) {
			return Boolean.valueOf(word);
		}
		if (word.matches("-?\\d{1,9}")) {
			return Integer.valueOf(word);
		}
		if (word.matches("-?\\d+")) {
			return Long.valueOf(word);
		}
		if (word.matches("-?\\d+\\.\\d+")) {
			return Double.valueOf(word);
		}
		return word;
	}

	/**
	 * A text with its marks replaced: @{WORD} by the protocol URI of the element the word names
	 * (@{table:Customers}), @{okta} and @{spread} by the address of that stand-in server, @{id:WORD} by the
	 * element's storage key, @{base64:MARK} by the Base64 of what @{MARK} stands for, URL-encoded (a query's value).
	 */
	public static String resolve(String text) {
		Matcher mark = Pattern.compile("@\\{([^}]+)\\}").matcher(text);
		StringBuilder resolved = new StringBuilder();
		Map<String, String> servers = Store.get().getServerUrls();
		while (mark.find()) {
			String word = mark.group(1);
			String value;
			if (word.startsWith("id:")) {
				value = String.valueOf(((BaseDomain) parse(word.substring(3))).getId());
			}
			else if (word.startsWith("base64:")) {
				value = java.net.URLEncoder.encode(java.util.Base64.getEncoder().encodeToString(resolve("@{" + word.substring(7) + "}").getBytes(java.nio.charset.StandardCharsets.UTF_8)),
						java.nio.charset.StandardCharsets.UTF_8);
			}
			else {
				value = servers.containsKey(word) ? servers.get(word) : ((BaseDomain) parse(word)).getProtocolURI();
			}
			mark.appendReplacement(resolved, Matcher.quoteReplacement(value));
		}
		return mark.appendTail(resolved).toString();
	}

	/** A date: yyyy-MM-dd, yyyy-MM-ddTHH:mm, or a shift from now such as -3d, +2h, -90m. */
	public static Date date(String text) {
		if (text.matches("[-+]\\d+[dhm]")) {
			long amount = Long.parseLong(text.substring(0, text.length() - 1).replace("+", ""));
			long unit = text.endsWith("d") ? 86_400_000L : text.endsWith("h") ? 3_600_000L : 60_000L;
			return new Date(System.currentTimeMillis() + amount * unit);
		}
		try {
			return new SimpleDateFormat(text.contains("T") ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd").parse(text);
		}
		catch (java.text.ParseException e) {
			throw new IllegalArgumentException("Not a date: " + text);
		}
	}
}

/* Stand-in for the host platform, which is not available here: runs the host's persistence queries on the directory that the
 * kit's selectors send (SELECT table FROM UserEntity|GroupEntity|OrganizationEntity AS table [JOIN table.parents AS g |
 * GroupEntity AS g JOIN g.children AS table][, ...Security AS security] WHERE ...), over the stored users, groups and
 * organizations. Conditions: AND, OR, parentheses, x.status IN (..), x.id IN (..), x.id = value, x.securityPath LIKE '..%';
 * a comparison with the security entity and <SECURITY> hold for everyone (the stand-in's directory is seen whole). An
 * entity's status is 1 (enabled), 2 (disabled), 99 (sysadmin) or -1 (anonymous); its security path is its organizations
 * from the root (Organization:ID/...), then User:ID or UserGroup:ID. */
package standin;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DirectoryQuery {

	private static final Pattern FROM = Pattern.compile("(?i)SELECT\\s+(\\w+)\\s+FROM\\s+(\\w+)\\s+AS\\s+(\\w+)(?:\\s+JOIN\\s+(\\w+)\\.(\\w+)\\s+AS\\s+(\\w+))?(?:\\s*,\\s*\\w+\\s+AS\\s+\\w+)?\\s+WHERE\\s+(.*)",
			Pattern.DOTALL);
	private static final Pattern TOKEN = Pattern.compile("\\s*('[^']*'|<SECURITY>|:\\w+|-?\\d+|[\\w.]+|[(),=])");

	private final List<String> tokens = new ArrayList<>();
	private final Map<String, Object> parameters;
	private int position;

	private DirectoryQuery(String where, Map<String, Object> parameters) {
		Matcher matcher = TOKEN.matcher(where);
		while (matcher.find()) {
			tokens.add(matcher.group(1));
		}
		this.parameters = parameters;
	}

	/** The elements the query selects, each once, in the order of their ids. */
	public static List<BaseDomain> run(String query, Map<String, Object> parameters) {
		Matcher from = FROM.matcher(query.trim());
		if (!from.matches()) {
			throw new IllegalArgumentException("The stand-in runs no such query: " + query);
		}
		String selected = from.group(1);
		Set<BaseDomain> result = new LinkedHashSet<>();
		for (BaseDomain element : entities(from.group(2))) {
			List<BaseDomain> joined = new ArrayList<>();
			if (from.group(4) == null) {
				joined.add(null);
			}
			else {
				joined.addAll(relation(element, from.group(5)));
			}
			for (BaseDomain other : joined) {
				Map<String, BaseDomain> aliases = new java.util.HashMap<>();
				aliases.put(from.group(3), element);
				if (other != null) {
					aliases.put(from.group(6), other);
				}
				DirectoryQuery condition = new DirectoryQuery(from.group(7), parameters);
				if (condition.or(aliases) && aliases.get(selected) != null) {
					result.add(aliases.get(selected));
				}
			}
		}
		List<BaseDomain> sorted = new ArrayList<>(result);
		sorted.sort(Comparator.comparingLong(element -> element.getId().toLong()));
		return sorted;
	}

	private static List<? extends BaseDomain> entities(String entity) {
		switch (entity) {
			case "UserEntity":
				return Store.get().all(User.class);
			case "GroupEntity":
				return Store.get().all(Group.class);
			case "OrganizationEntity":
				return Store.get().all(Organization.class);
			default:
				throw new IllegalArgumentException("The stand-in's directory has no entity " + entity);
		}
	}

	/** The groups a user or group is a direct member of (parents), the groups among a group's members (children). */
	private static List<BaseDomain> relation(BaseDomain element, String name) {
		List<BaseDomain> related = new ArrayList<>();
		if ("parents".equals(name)) {
			related.addAll(Store.get().all(Group.class, group -> group.members().getMembers().contains(element)));
		}
		else if ("children".equals(name) && element instanceof Group) {
			((Group) element).members().getMembers().stream().filter(member -> member instanceof Group).forEach(related::add);
		}
		return related;
	}

	private boolean or(Map<String, BaseDomain> aliases) {
		boolean value = and(aliases);
		while (position < tokens.size() && "OR".equalsIgnoreCase(tokens.get(position))) {
			position++;
			value |= and(aliases);
		}
		return value;
	}

	private boolean and(Map<String, BaseDomain> aliases) {
		boolean value = factor(aliases);
		while (position < tokens.size() && "AND".equalsIgnoreCase(tokens.get(position))) {
			position++;
			value &= factor(aliases);
		}
		return value;
	}

	private boolean factor(Map<String, BaseDomain> aliases) {
		if ("(".equals(tokens.get(position))) {
			position++;
			boolean value = or(aliases);
			position++;
			return value;
		}
		String path = tokens.get(position++);
		String operator = tokens.get(position++);
		boolean value;
		if ("IN".equalsIgnoreCase(operator)) {
			position++;
			List<String> values = new ArrayList<>();
			while (!")".equals(tokens.get(position))) {
				if (!",".equals(tokens.get(position))) {
					values.add(literal(tokens.get(position)));
				}
				position++;
			}
			position++;
			value = values.contains(field(path, aliases));
		}
		else if ("LIKE".equalsIgnoreCase(operator)) {
			String pattern = literal(tokens.get(position++));
			String field = field(path, aliases);
			value = field != null && field.matches(Pattern.quote(pattern).replace("%", "\\E.*\\Q"));
		}
		else {
			String right = tokens.get(position++);
			value = right.startsWith("security.") || String.valueOf(literal(right)).equals(field(path, aliases));
		}
		if (position < tokens.size() && "<SECURITY>".equals(tokens.get(position))) {
			position++;
		}
		return value;
	}

	private String literal(String token) {
		if (token.startsWith("'")) {
			return token.substring(1, token.length() - 1);
		}
		if (token.startsWith(":")) {
			return String.valueOf(parameters.get(token.substring(1)));
		}
		return token;
	}

	/** The value of alias.field as a text. */
	private static String field(String path, Map<String, BaseDomain> aliases) {
		String[] parts = path.split("\\.", 2);
		BaseDomain element = parts.length == 2 ? aliases.get(parts[0]) : aliases.get("table");
		String name = parts.length == 2 ? parts[1] : parts[0];
		if (element == null || "security".equals(parts[0])) {
			return null;
		}
		switch (name) {
			case "id":
				return String.valueOf(element.getId().toLong());
			case "status":
				return status(element);
			case "securityPath":
				return securityPath(element);
			case "name":
				return element.getName();
			default:
				throw new IllegalArgumentException("The stand-in's directory has no field " + name);
		}
	}

	private static String status(BaseDomain element) {
		if (element instanceof User) {
			User user = (User) element;
			return "sysadmin".equals(user.getLogin()) ? "99" : "anonymous".equals(user.getLogin()) ? "-1" : user.isEnabled() ? "1" : "2";
		}
		return "1";
	}

	private static String securityPath(BaseDomain element) {
		Organization organization = element instanceof User ? ((User) element).getOrganization() : element instanceof Group ? ((Group) element).getOrganization()
				: (Organization) element;
		List<Organization> chain = new ArrayList<>();
		for (Organization current = organization; current != null; current = current.getParent()) {
			chain.add(0, current);
		}
		StringBuilder path = new StringBuilder();
		chain.forEach(current -> path.append("Organization:").append(current.getId()).append('/'));
		if (element instanceof User) {
			path.append("User:").append(element.getId());
		}
		else if (element instanceof Group) {
			path.append("UserGroup:").append(element.getId());
		}
		return path.toString();
	}
}

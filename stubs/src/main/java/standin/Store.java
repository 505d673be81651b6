/* Stand-in for the host platform, which is not available here: the host's data, kept in memory: every element by
 * kind, name and protocol URI, the logged-on user, the language and the static strings. */
package standin;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

	private static Store current = new Store();

	private final Map<String, BaseDomain> elements = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> strings = new HashMap<>();
	private User loggedOn;
	private String language = "en";

	public static Store get() {
		return current;
	}

	public static void set(Store store) {
		current = store;
	}

	public <T extends BaseDomain> T add(T element) {
		elements.put(element.getProtocolURI(), element);
		return element;
	}

	public void remove(BaseDomain element) {
		elements.remove(element.getProtocolURI());
	}

	public BaseDomain byProtocolURI(String uri) {
		return elements.get(uri);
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

	public User getLoggedOn() {
		return loggedOn;
	}

	public void setLoggedOn(User loggedOn) {
		this.loggedOn = loggedOn;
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

	/** The static string of that key in that language, its {0}, {1}, ... filled; the key itself when none is known. */
	public String string(String key, String language, Object... arguments) {
		String pattern = strings(language).get(key);
		return pattern == null ? key : MessageFormat.format(pattern, arguments);
	}
}

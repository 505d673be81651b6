/* Stand-in for the host platform, which is not available here: the protocol URIs of the objects of the protocol-URI extensions
 * that the data file's protocols names (name to class). Short form: uri://NAME/SHORT-SUFFIX; long form:
 * uril://NAME/LONG-SUFFIX?parent=PARENT-LONG-URI (the parent's long URI, or its own URI for a host element). */
package com.galtefen.vdoc.core.helpers;

import com.galtefen.vdoc.core.protocols.AbstractProtocolUriExtension;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.json.JsonObject;
import javax.json.JsonString;

import standin.Store;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ProtocolURIHelper {

	private static final Map<Store, Map<String, AbstractProtocolUriExtension>> EXTENSIONS = new WeakHashMap<>();

	/** The extensions of the data file's protocols, by name, created the first time. */
	public static synchronized Map<String, AbstractProtocolUriExtension> getExtensions() {
		return EXTENSIONS.computeIfAbsent(Store.get(), store -> {
			Map<String, AbstractProtocolUriExtension> extensions = new LinkedHashMap<>();
			Object section = store.getSections().get("protocols");
			if (section instanceof JsonObject) {
				((JsonObject) section).forEach((name, className) -> {
					try {
						extensions.put(name, (AbstractProtocolUriExtension) Class.forName(((JsonString) className).getString()).getDeclaredConstructor().newInstance());
					}
					catch (ReflectiveOperationException e) {
						throw new IllegalStateException("Cannot create the protocol extension " + className, e);
					}
				});
			}
			return extensions;
		});
	}

	/** The name of the extension whose objects are of that class, or null. */
	private static String nameOf(Object object) {
		for (Map.Entry<String, AbstractProtocolUriExtension> entry : getExtensions().entrySet()) {
			if (objectType(entry.getValue()).isInstance(object)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** The class of the objects of an extension (its first type argument). */
	private static Class<?> objectType(AbstractProtocolUriExtension extension) {
		for (Class<?> type = extension.getClass(); type != null; type = type.getSuperclass()) {
			Type superType = type.getGenericSuperclass();
			if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == AbstractProtocolUriExtension.class) {
				Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
				return argument instanceof Class ? (Class<?>) argument : (Class<?>) ((ParameterizedType) argument).getRawType();
			}
		}
		return Object.class;
	}

	/** The URI of an object of an extension, short or long. */
	public static String getResourceUri(Object object, boolean longForm) {
		String name = nameOf(object);
		if (name == null) {
			throw new IllegalStateException("No protocol extension for " + object.getClass().getName());
		}
		AbstractProtocolUriExtension extension = getExtensions().get(name);
		if (!longForm) {
			return "uri://" + name + "/" + extension.getObjectShortSuffix(object);
		}
		Object parent = extension.getParentObject(object);
		String uri = "uril://" + name + "/" + extension.getObjectLongSuffix(object);
		if (parent instanceof IProtocolSupport) {
			uri += "?parent=" + ((IProtocolSupport) parent).getProtocolURI(true);
		}
		return uri;
	}

	/** True for a URI of an extension's object. */
	public static boolean handles(String uri) {
		String rest = uri.replaceFirst("^uril?://", "");
		return rest.indexOf('/') > 0 && getExtensions().containsKey(rest.substring(0, rest.indexOf('/')));
	}

	/** The object of a URI, short or long: of an extension, or else a host element; null when none. */
	public static Object getObject(String uri) {
		if (uri == null) {
			return null;
		}
		boolean longForm = uri.startsWith("uril://");
		String rest = uri.replaceFirst("^uril?://", "");
		int slash = rest.indexOf('/');
		AbstractProtocolUriExtension extension = slash < 0 ? null : getExtensions().get(rest.substring(0, slash));
		if (extension == null) {
			return Store.get().byProtocolURI(uri);
		}
		String suffix = rest.substring(slash + 1);
		if (!longForm) {
			return extension.getObjectByShortSuffix(suffix);
		}
		int parentMark = suffix.indexOf("?parent=");
		Object parent = parentMark < 0 ? null : getObject(suffix.substring(parentMark + "?parent=".length()));
		return extension.getObjectByLongSuffix(parent, parentMark < 0 ? suffix : suffix.substring(0, parentMark));
	}

	/** The object of a URI (see getObject). */
	public static Object getResource(String uri) {
		return getObject(uri);
	}
}

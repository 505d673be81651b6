/* Stand-in for the host platform, which is not available here: reads the templates of the controls from the portal's folders and keeps them. */
package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdp.ui.framework.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class TemplateFactory {

	private static final Map<String, Template> CACHE = new HashMap<>();

	/**
	 * The template at that path. A template the portal's storage folder lacks is read from the kit's
	 * own copy shipped on the class path, at its path below the storage folder (custom/controls/...).
	 */
	public static synchronized Template create(String path) throws RenderException {
		Template template = CACHE.get(path);
		if (template != null) {
			return template;
		}
		try {
			File file = new File(path);
			String text;
			if (file.isFile()) {
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			}
			else {
				String storage = new File(Constants.DEFAULT_STORAGE).getAbsolutePath();
				String absolute = file.getAbsolutePath();
				String relative = absolute.startsWith(storage) ? absolute.substring(storage.length()).replace(File.separatorChar, '/') : null;
				InputStream in = relative == null ? null : TemplateFactory.class.getResourceAsStream(relative.startsWith("/") ? relative : "/" + relative);
				if (in == null) {
					throw new RenderException("No template " + path);
				}
				try (InputStream stream = in) {
					text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
			template = new Template(path, text);
			CACHE.put(path, template);
			return template;
		}
		catch (IOException e) {
			throw new RenderException(e);
		}
	}

	/** Forgets the templates read. */
	public static synchronized void clearCache() {
		CACHE.clear();
	}
}

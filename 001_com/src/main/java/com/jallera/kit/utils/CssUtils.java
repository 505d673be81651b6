package com.jallera.kit.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads stylesheets.
 */
public class CssUtils
{
	/**
	 * A rule: its selectors, then its declarations between braces.
	 */
	private static final Pattern RULE = Pattern.compile("([^{}]+)\\{([^}]*)\\}");
	/**
	 * A class selector drawing a glyph: ".name:before" or ".name::before".
	 */
	private static final Pattern FONT_SELECTOR = Pattern.compile("^\\.(-?[_a-zA-Z][_a-zA-Z0-9-]*)::?before$");

	/**
	 * Gives the font selectors of a stylesheet: the class names whose ":before" (or "::before")
	 * rule sets a "content", that is a glyph of an icon font. Each name comes once, in the order of
	 * the file, without its dot.
	 *
	 * @param cssFilePath path of the stylesheet
	 * @return the class names
	 * @throws IOException when the file cannot be read
	 */
	public static Collection<String> parseFontSelectors(String cssFilePath) throws IOException
	{
		String css = new String(Files.readAllBytes(Paths.get(cssFilePath)), StandardCharsets.UTF_8);
		// Comments may hold braces: they are dropped first.
		css = css.replaceAll("(?s)/\\*.*?\\*/", "");
		Set<String> selectors = new LinkedHashSet<String>();
		Matcher rule = RULE.matcher(css);
		while (rule.find())
		{
			if (!rule.group(2).matches("(?s).*(^|[;\\s])content\\s*:.*"))
			{
				continue;
			}
			for (String selector : rule.group(1).split(","))
			{
				Matcher font = FONT_SELECTOR.matcher(selector.trim());
				if (font.matches())
				{
					selectors.add(font.group(1));
				}
			}
		}
		return selectors;
	}
}

/* Stand-in for the host platform, which is not available here: an HTML element of a page (a table, a row, a cell, a paragraph): its attributes and contents, listed as the HTML it writes. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtlHtmlTag extends Widget {

	/** Longer HTML is listed an element a line. */
	private static final int LINE = 160;

	private final String tag;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<Component> contents = new ArrayList<>();

	/** A tag around a widget. */
	public CtlHtmlTag(String tag, com.galtefen.vdp.ui.framework.foundation.Component content) {
		this(tag);
		addContent(content);
	}

	public CtlHtmlTag(String tag) {
		this.tag = tag;
	}

	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public void addContent(Component content) {
		contents.add(content);
	}

	public List<Component> getContents() {
		return contents;
	}

	/** The HTML the element writes. */
	public String getHtml() {
		StringBuilder html = new StringBuilder(openingTag());
		contents.forEach(content -> html.append(html(content)));
		return html.append("</").append(tag).append(">").toString();
	}

	private String openingTag() {
		StringBuilder html = new StringBuilder("<").append(tag);
		attributes.forEach((name, value) -> html.append(' ').append(name).append("=\"").append(escape(value)).append('"'));
		return html.append(">").toString();
	}

	private static String html(Component content) {
		if (content.isHidden()) {
			return "";
		}
		if (content instanceof CtlHtmlTag) {
			return ((CtlHtmlTag) content).getHtml();
		}
		if (content instanceof CtlHtmlText) {
			return ((CtlHtmlText) content).getHtml();
		}
		if (content instanceof CtlText) {
			return escape(((CtlText) content).getText());
		}
		return content.describe();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	public String describe() {
		return getHtml();
	}

	@Override
	public void list(List<String> lines, String indent) {
		if (isHidden()) {
			return;
		}
		String html = getHtml();
		if (html.length() <= LINE) {
			lines.add(indent + html);
			return;
		}
		lines.add(indent + openingTag());
		for (Component content : contents) {
			if (content instanceof CtlHtmlTag) {
				content.list(lines, indent + "  ");
			}
			else if (!content.isHidden()) {
				lines.add(indent + "  " + html(content));
			}
		}
		lines.add(indent + "</" + tag + ">");
	}
}

/* Stand-in for the host platform, which is not available here: a block of a screen: a text with its CSS class, or a container of other parts, with its style. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.List;

public class CtlDiv extends Widget {

	private final String text;
	private final String cssClass;
	private String style;
	private final List<Component> contents = new ArrayList<>();

	public CtlDiv() {
		this(null, null);
	}

	public CtlDiv(String text, String cssClass) {
		this.text = text;
		this.cssClass = cssClass;
	}

	public void addContent(Component content) {
		contents.add(content);
	}

	public List<Component> getContents() {
		return contents;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public String describe() {
		return "div" + (cssClass == null ? "" : " ." + cssClass) + (style == null ? "" : " style " + style) + (text == null ? "" : " \"" + text + "\"")
				+ (isHidden() ? " (hidden)" : "");
	}

	@Override
	public void list(List<String> lines, String indent) {
		super.list(lines, indent);
		contents.forEach(content -> content.list(lines, indent + "  "));
	}

	/** The block as the page writes it: a div with its attributes and class, its text, then its parts. */
	@Override
	public String getHtml() {
		StringBuilder html = new StringBuilder("<div");
		getTagAttributes().forEach((name, value) -> html.append(' ').append(name).append("=\"").append(value).append('"'));
		if (cssClass != null && !getTagAttributes().containsKey("class")) {
			html.append(" class=\"").append(cssClass).append('"');
		}
		html.append('>').append(text == null ? "" : text);
		com.galtefen.vdp.ui.framework.template.SingleEntryWriter writer = new com.galtefen.vdp.ui.framework.template.SingleEntryWriter();
		contents.forEach(writer::add);
		return html.append(writer.getHtml()).append("</div>").toString();
	}
}

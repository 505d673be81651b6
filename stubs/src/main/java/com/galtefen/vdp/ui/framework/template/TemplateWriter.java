/* Stand-in for the host platform, which is not available here: a template filled in: each $name$ of its text takes the entry of that name (a text or a token is written as it is, a control as the HTML it renders, a view screen as the launcher lists it; an entry not set is empty). */
package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateWriter implements IWritable {

	private static final Pattern ENTRY = Pattern.compile("\\$([A-Za-z0-9_.-]+)\\$");

	private final Template template;
	private final Map<String, Object> entries = new LinkedHashMap<>();

	public TemplateWriter(Template template) {
		this.template = template;
	}

	public void setEntry(String name, Object value) {
		entries.put(name, value);
	}

	public Object getEntry(String name) {
		return entries.get(name);
	}

	/** The writer of the entry, made when first asked. */
	public EntryWriter getEntryWriter(String name) {
		Object entry = entries.get(name);
		if (!(entry instanceof EntryWriter)) {
			entry = new EntryWriter();
			entries.put(name, entry);
		}
		return (EntryWriter) entry;
	}

	@Override
	public String getHtml() {
		Matcher matcher = ENTRY.matcher(template.getText());
		StringBuffer html = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(html, Matcher.quoteReplacement(html(entries.get(matcher.group(1)))));
		}
		return matcher.appendTail(html).toString();
	}

	static String html(Object content) {
		if (content == null) {
			return "";
		}
		if (content instanceof Widget) {
			try {
				IWritable written = ((Widget) content).render();
				return written == content ? ((Widget) content).getHtml() : html(written);
			}
			catch (RenderException e) {
				throw new IllegalStateException(e);
			}
		}
		if (content instanceof com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView) {
			return "<div class=\"view\">" + String.join("\n", ((com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView) content).list()) + "</div>";
		}
		if (content instanceof IWritable) {
			return ((IWritable) content).getHtml();
		}
		return content.toString();
	}

	@Override
	public String toString() {
		return getHtml();
	}
}

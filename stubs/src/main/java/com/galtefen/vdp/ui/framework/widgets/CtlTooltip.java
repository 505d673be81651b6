/* Stand-in for the host platform, which is not available here: a tooltip: the widgets it shows when the pointer is over the element that carries its attributes. */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CtlTooltip extends Widget {

	private static final AtomicInteger COUNT = new AtomicInteger();

	private final String id = "tooltip" + COUNT.incrementAndGet();
	private final List<Widget> widgets = new ArrayList<>();

	public void addWidget(Widget widget) {
		widgets.add(widget);
	}

	/** The attributes of the element that shows the tooltip. */
	public Map<String, String> getContainerAttributes() {
		Map<String, String> attributes = new LinkedHashMap<>();
		attributes.put("data-tooltip", id);
		return attributes;
	}

	@Override
	public String describe() {
		List<String> parts = new ArrayList<>();
		widgets.forEach(widget -> parts.add(((Component) widget).describe()));
		return "tooltip " + id + " " + parts;
	}
}

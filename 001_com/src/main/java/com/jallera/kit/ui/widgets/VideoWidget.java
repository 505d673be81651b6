/*
 * Renders an HTML video element from the video.html template. render registers the widget with the
 * navigator to get its id, passes width, height, error message and the autoplay flag as entries,
 * joins the inherited attributes into one string and adds each source widget to the sources entry.
 * All state comes from the setters and is read only when render runs.
 */
package com.jallera.kit.ui.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.utils.HTMLUtils;
import com.galtefen.vdoc.sdk.utils.Logger;
import com.galtefen.vdp.ui.framework.template.EntryWriter;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.jallera.kit.ui.widgets.base.BaseWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoWidget extends BaseWidget {

	private static final Logger LOG = Logger.getLogger(VideoWidget.class);

	private String width;
	private String height;
	private boolean autoplay;
	private String errorMessage;
	private List<MediaSourceWidget> sources = new ArrayList<MediaSourceWidget>();

	@Override
	public IWritable render() throws RenderException {
		TemplateWriter tw = getTemplateWriter("video.html");

		tw.setEntry("id", getNavigator().registerWidget(this));
		// Width and height are passed as strings as they stand, so units or percentages reach the
		// template unchanged.
		tw.setEntry("width", getWidth());
		tw.setEntry("height", getHeight());
		tw.setEntry("errorMessage", getErrorMessage());
		tw.setEntry("autoplay", isAutoplay() ? "autoplay" : "");

		// Adds all the attributes to the video tag
		String attributes = "";
		// Each pair becomes a leading space plus key="value"; only the value goes through
		// HTMLUtils.getHTMLAttrString, the key is written as is.
		for (Map.Entry<String, String> attribute : this.attributes.entrySet()) {
			attributes += " "
					+ attribute.getKey()
					+ "=\""
					+ HTMLUtils.getHTMLAttrString(attribute.getValue())
					+ "\"";
		}
		tw.setEntry("attributes", attributes);

		// Deal with the sources
		for (MediaSourceWidget source : getSources()) {
			// With an empty source list this entry writer is never requested.
			EntryWriter ew = tw.getEntryWriter("sources");
			ew.add(source);
		}

		return tw;
	}

	/*#########################################################################
	 * Customized accessors
	 *#######################################################################*/
	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public boolean isAutoplay() {
		return autoplay;
	}

	public void setAutoplay(boolean autoplay) {
		this.autoplay = autoplay;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List<MediaSourceWidget> getSources() {
		return sources;
	}

	/**
	 * The list is stored by reference, not copied.
	 */
	public void setSources(List<MediaSourceWidget> sources) {
		this.sources = sources;
	}
}

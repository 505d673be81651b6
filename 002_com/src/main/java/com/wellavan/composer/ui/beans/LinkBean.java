package com.wellavan.composer.ui.beans;

import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.wellavan.composer.commons.Consts;

/**
 * A link of the site's links table, as the links block's template shows it: its title, link, whether the link opens a new window, its icon and tile colour.
 */
public class LinkBean {

	private final String title;
	private final String link;
	private final boolean targetBlank;
	private final String icon;
	private final String tileColor;

	public LinkBean(IStorageResource resource) {
		this.title = (String) resource.getValue("sys_Title");
		this.link = (String) resource.getValue(Consts.LinkTableFields.link.name());
		this.targetBlank = Boolean.TRUE.equals(resource.getValue(Consts.LinkTableFields.targetBlank.name()));
		this.icon = (String) resource.getValue(Consts.LinkTableFields.icon.name());
		this.tileColor = (String) resource.getValue(Consts.LinkTableFields.tileColor.name());
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public boolean isTargetBlank() {
		return targetBlank;
	}

	public String getIcon() {
		return icon;
	}

	public String getTileColor() {
		return tileColor;
	}

	@Override
	public String toString() {
		return title + " (" + link + (targetBlank ? ", new window" : "") + (icon == null ? "" : ", icon " + icon) + (tileColor == null ? "" : ", " + tileColor) + ")";
	}
}

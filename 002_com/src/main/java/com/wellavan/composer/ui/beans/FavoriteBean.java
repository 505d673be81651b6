package com.wellavan.composer.ui.beans;

import com.galtefen.vdoc.sdk.interfaces.IStorageResource;
import com.wellavan.composer.commons.Consts;

/**
 * A favorite of the site's favorites table, as the favorites block's template shows it: its title, link, whether the link opens a new window, its icon and tile colour.
 */
public class FavoriteBean {

	private final String title;
	private final String link;
	private final boolean targetBlank;
	private final String icon;
	private final String tileColor;

	public FavoriteBean(IStorageResource resource) {
		this.title = (String) resource.getValue("sys_Title");
		this.link = (String) resource.getValue(Consts.FavoriteTableFields.link.name());
		this.targetBlank = Boolean.TRUE.equals(resource.getValue(Consts.FavoriteTableFields.targetBlank.name()));
		this.icon = (String) resource.getValue(Consts.FavoriteTableFields.icon.name());
		this.tileColor = (String) resource.getValue(Consts.FavoriteTableFields.tileColor.name());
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

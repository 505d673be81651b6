package com.wellavan.composer.ui.beans;

import com.galtefen.vdoc.sdk.interfaces.IStorageResource;

/**
 * A favorite of the site's favorites table, as the favorites block's template shows it: a link (its
 * title, link, whether the link opens a new window, its icon and tile colour), read from the fields
 * that the favorites table shares with the links table.
 */
public class FavoriteBean extends LinkBean {

	public FavoriteBean(IStorageResource resource) {
		super(resource);
	}
}

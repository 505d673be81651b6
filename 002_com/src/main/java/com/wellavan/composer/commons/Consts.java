/*
 * Builds configuration keys by joining prefixes, so each table key is wellavan.composer., then
 * patterns.site., a per-table segment and finally table.protocolUri. The enums are read through
 * name(), so renaming a constant changes the string it stands for.
 */
package com.wellavan.composer.commons;

/**
 * Holds the configuration property keys under the wellavan.composer. prefix, plus enums whose
 * name() supplies field and marker names.
 */
public class Consts {

	public static final String KIT_PREFIX = "wellavan.composer.";
	
	public static final String PATTERN_PREFIX = KIT_PREFIX + "patterns.site.";
	
	public static final String FAVORITES_PATTERN_PREFIX = PATTERN_PREFIX + "favorites.";
	/**
	 * For example, this resolves to wellavan.composer.patterns.site.favorites.table.protocolUri.
	 */
	public static final String FAVORITES_TABLE_PROTOCOL_URI = FAVORITES_PATTERN_PREFIX + "table.protocolUri";
	
	public static final String FAVORITE_TYPES_PATTERN_PREFIX = PATTERN_PREFIX + "favoriteTypess.";
	public static final String FAVORITE_TYPE_TABLE_PROTOCOL_URI = FAVORITE_TYPES_PATTERN_PREFIX + "table.protocolUri";
	
	public static final String LINKS_PATTERN_PREFIX = PATTERN_PREFIX + "links.";
	public static final String LINKS_TABLE_PROTOCOL_URI = LINKS_PATTERN_PREFIX + "table.protocolUri";
	
	public static final String LINK_TYPES_PATTERN_PREFIX = PATTERN_PREFIX + "linkTypes.";
	public static final String LINK_TYPES_TABLE_PROTOCOL_URI = LINK_TYPES_PATTERN_PREFIX + "table.protocolUri";
	
	public static final String EVENTS_PATTERN_PREFIX = PATTERN_PREFIX + "events.";
	public static final String EVENTS_TABLE_PROTOCOL_URI = EVENTS_PATTERN_PREFIX + "table.protocolUri";
	
	public static final String EVENT_TYPES_PATTERN_PREFIX = PATTERN_PREFIX + "eventTypes.";
	public static final String EVENT_TYPE_TABLE_PROTOCOL_URI = EVENT_TYPES_PATTERN_PREFIX + "table.protocolUri";
	
	/**
	 * Field names of the favorites table; FavoritesBlockExtension constrains linkedUsers to the
	 * logged-on user.
	 */
	public enum FavoriteTableFields {
		linkedUsers,
		link,
		targetBlank,
		icon,
		tileColor
	}
	
	/**
	 * favorites is the marker model key under which FavoritesBlockExtension stores its
	 * FavoriteBean list.
	 */
	public enum FavoriteBookmarks {
		favorites
	}
	
	public enum FavoriteViewColumns {
		favoriteActions
	}
	
	public enum FavoriteViewButtons {
		addFavoriteButton,
		removeFavoriteButton
	}
	
	/**
	 * Field names of the links table; LinksBlockExtension constrains linkTypes to the selected
	 * category resource.
	 */
	public enum LinkTableFields {
		link,
		targetBlank,
		icon,
		tileColor,
		linkTypes
	}
	
	/**
	 * links is the marker model key under which LinksBlockExtension stores its LinkBean list.
	 */
	public enum LinkBookmarks {
		links
	}

}

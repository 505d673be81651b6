/* Stand-in for the host platform, which is not available here: the addresses of the portal's icons. */
package com.galtefen.commons.utils;

public class ImageIconCache {

	/** The address of the icon of a file of that name, by its extension (a file with none: file), and size. */
	public static String getIconUriFromFilename(String fileName, String size) {
		return getIconUri(fileName == null || fileName.lastIndexOf('.') < 0 ? "file" : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(), size);
	}

	/** The address of the icon of that name and size (small, large). */
	public static String getIconUri(String name, String size) {
		return "images/icons/" + size + "/" + name + ".png";
	}
}

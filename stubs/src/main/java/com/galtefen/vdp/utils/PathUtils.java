/* Stand-in for the host platform, which is not available here: the platform's path helpers. */
package com.galtefen.vdp.utils;

import java.io.File;
import java.io.IOException;

public class PathUtils {

	/** The canonical form of the path (separators, "." and ".." resolved). */
	public static String canonicalize(String path) {
		try {
			return new File(path).getCanonicalPath();
		}
		catch (IOException e) {
			return new File(path).getAbsolutePath();
		}
	}

	/** The path with "." and ".." resolved, its separators as "/"; a final separator stays. */
	public static String normalize(String path) {
		String normalized = new File(path).toPath().normalize().toString().replace(File.separatorChar, '/');
		return path.endsWith("/") && !normalized.endsWith("/") ? normalized + "/" : normalized;
	}
}

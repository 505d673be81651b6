/*
 * Closes any number of streams, skipping null entries and swallowing every Throwable that close
 * raises.
 */
package com.jallera.kit.utils;

import java.io.Closeable;

public final class StreamUtils {

    private StreamUtils() {
        throw new IllegalArgumentException();
    }

    public static void closeSafe(Closeable... closeables) {
        for (Closeable c : closeables) {
            closeSafe(c);
        }
    }

    /**
     * Returns true for null or a clean close, and false if close threw.
     */
    public static boolean closeSafe(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}

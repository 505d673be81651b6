/*
 * Keeps one caller-supplied map per thread under a fixed helper key, so code on the same thread
 * can share values such as the current context or resource. set must run first, because until a
 * map is stored get returns null and put does nothing.
 */
package com.jallera.kit.utils;

import com.galtefen.commons.threads.ThreadLocalHelper;
import com.galtefen.vdoc.sdk.utils.Logger;

import java.util.Map;

public class ThreadLocalUtils {
    private static final String VDOC_KIT_THREAD_LOCAL = "VDOC_KIT_THREAD_LOCAL";

    public final static String CURRENT_CONTEXT = "CURRENT_CONTEXT";
    public final static String CURRENT_RESOURCE = "CURRENT_RESOURCE";

    private static Logger LOG = Logger.getLogger(ThreadLocalUtils.class);


    public static void set(Map<String, Object> objets) {

        ThreadLocalHelper.remove(VDOC_KIT_THREAD_LOCAL);

        ThreadLocalHelper.set(VDOC_KIT_THREAD_LOCAL, objets);
    }

    public static Object get(String key) {

        Map<String, Object> objects = (Map<String, Object>) ThreadLocalHelper.get(VDOC_KIT_THREAD_LOCAL);

        if(objects != null){
            return objects.get(key);
        }

        return null;

    }

    public static void put(String key, Object value) {
        Map<String, Object> objects = (Map<String, Object>) ThreadLocalHelper.get(VDOC_KIT_THREAD_LOCAL);
        // Without a stored map the value is dropped silently.
        if(objects != null){
           objects.put(key, value);
        }
    }

}

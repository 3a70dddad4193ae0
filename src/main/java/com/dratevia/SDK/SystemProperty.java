/*
 * Loads android.os.SystemProperties through the context's class loader and calls its get(String)
 * by reflection, returning the property value. It returns "" when loading, lookup or invocation
 * fails, except that IllegalArgumentException is rethrown.
 */
package com.dratevia.SDK;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemProperty {

    // Reads a system property through reflection on android.os.SystemProperties.
    public static String getSystemProperty(Context ctx, String key) {
        String ret = "";
        try {
            Class<?> systemProperties = ctx.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            ret = (String) get.invoke(systemProperties, new String(key));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception ignored) {
            ret = "";
        }
        return ret;
    }
}

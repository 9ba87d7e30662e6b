/*
 * invoke1 builds the class name from sdkName and returns the method's result. It returns null when
 * the plugin is absent, the call throws, or the method is void.
 */
package com.lannoria.plugin.sdk;

import com.zengamelib.log.ZGLog;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Calls a plugin the app may or may not hold. Plugins live at com.lannoria.&lt;name&gt;.ThirdPartySdk.
 */
public class ThirdSdkReflect {
    private static final String TAG = "ThirdSdkReflect";

    public static Object invoke1(String sdkName, String method, Class[] types, Object[] args) {
        // Underscores are dropped and letters lowercased, e.g. GOOGLE_PLAY becomes
        // com.lannoria.googleplay.ThirdPartySdk.
        String className = "com.lannoria." + sdkName.replace("_", "").toLowerCase(Locale.ROOT) + ".ThirdPartySdk";
        try {
            Class<?> clazz = Class.forName(className);
            Object plugin;
            try {
                plugin = clazz.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                // A plugin without a no-argument getInstance is asked for one by the given
                // sdkName, as GameSDKJava does with GOOGLE_PLAY.
                plugin = clazz.getMethod("getInstance", String.class).invoke(null, sdkName);
            }
            // types must match the declared parameter types exactly, and getMethod finds only
            // public methods.
            Method target = clazz.getMethod(method, types);
            return target.invoke(plugin, args);
        } catch (ClassNotFoundException e) {
            ZGLog.d(TAG, "no plugin " + sdkName);
        } catch (Exception e) {
            ZGLog.e(TAG, "invoke " + sdkName + "." + method + " failed: " + e);
        }
        return null;
    }
}

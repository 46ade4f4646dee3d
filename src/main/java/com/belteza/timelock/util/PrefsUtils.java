/*
 * Thin wrapper over SharedPreferences for reading and writing strings, booleans and ints. Each
 * value goes in a named file, or in the package's default file when the name is null or empty.
 * Every call resolves its file through getPrefs, which memoizes instances by name in a shared map,
 * and every write is committed synchronously.
 */
package com.belteza.timelock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public final class PrefsUtils {
    /**
     * Keyed by file name, including the derived default name; guarded by synchronizing on the map
     * itself.
     */
    private static final HashMap<String, SharedPreferences> prefsCache = new HashMap<String, SharedPreferences>();

    public static void putString(Context context, String key, String value, String prefsName) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        editor.putString(key, value);
        // commit writes on the calling thread; its result is dropped here, whereas
        // putBooleanInPrefs returns it.
        editor.commit();
    }

    public static String getString(Context context, String key) {
        // A null file name selects the default file; an absent key gives null.
        return getStringInPrefs(context, key, null);
    }

    public static String getStringInPrefs(Context context, String key, String prefsName) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        return prefs.getString(key, null);
    }


    public static String getStringOrDefault(Context context, String key,
                                            String defValue) {
        return getStringWithDefault(context, key, defValue, null);
    }

    public static String getStringWithDefault(Context context, String key,
                                              String defValue, String prefsName) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        return prefs.getString(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return putBooleanInPrefs(context, key, value, null);
    }

    public static boolean putBooleanInPrefs(Context context, String key, boolean value,
                                            String prefsName) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getBooleanInPrefs(context, key, def, null);
    }

    public static boolean getBooleanInPrefs(Context context, String key, boolean def,
                                            String prefsName) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        return prefs.getBoolean(key, def);
    }

    public static void putIntInPrefs(Context context, String key, int value, String prefsName) {
        SharedPreferences.Editor editor = getPrefs(context, prefsName).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        putIntInPrefs(context, key, value, null);
    }

    public static int getInt(Context context, String key, int def) {
        return getIntInPrefs(context, key, def, null);
    }

    public static int getIntInPrefs(Context context, String key, int def, String prefsName) {
        SharedPreferences prefs = getPrefs(context, prefsName);
        try {
            // A value stored as a string makes getInt throw, so it is parsed instead: a stored
            // "42" yields 42.
            def = prefs.getInt(key, def);
        } catch (Exception e) {
            try {
                // A missing key, a null string or text such as "abc" leaves def unchanged.
                def = Integer.valueOf(prefs.getString(key, null));
            } catch (Exception e1) {
                // do nothing
            }
        }
        return def;
    }

    private static SharedPreferences getPrefs(Context context, String prefsName) {
        SharedPreferences ret;
        // An empty name is treated like null, so both map to the default file.
        if (!TextUtils.isEmpty(prefsName)) {
            synchronized (prefsCache) {
                ret = prefsCache.get(prefsName);
                // Only the first request for a name reaches getSharedPreferences; later requests
                // reuse the cached object built from the first caller's context.
                if (ret == null) {
                    ret = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    prefsCache.put(prefsName, ret);
                }
            }
        } else {
            synchronized (prefsCache) {
                // packageName + "_preferences" is the name the platform uses for an app's default
                // preferences, so values are shared with code reading those.
                String defaultName = context.getPackageName() + "_preferences";
                ret = prefsCache.get(defaultName);
                if (ret == null) {
                    ret = context.getSharedPreferences(defaultName, Context.MODE_PRIVATE);
                    prefsCache.put(defaultName, ret);
                }
            }
        }
        return ret;
    }

    public static void putStringToDefaultPrefs(Context context, String key, String value) {
        putString(context, key, value, null);
    }
}

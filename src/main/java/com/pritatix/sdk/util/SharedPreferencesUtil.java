/*
 * Reads and writes SharedPreferences entries, choosing the typed getter or setter from the runtime
 * class of the value. Reads always use the fixed default file. Writes go either to that file or to
 * a named file, and each write is applied asynchronously.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，按值的类型存取；不指定文件时使用默认文件
 */
public class SharedPreferencesUtil {

    /**
     * The file that get and the three-argument put use; the four-argument put can target any other
     * file.
     */
    private static final String FILE_NAME = "pritatix_sdk_data";

    /**
     * 按默认值的类型读取，返回值与默认值同类型
     */
    public static Object get(Context context, String key, Object defaultValue) {
        // A key stored with a different type makes the typed getter throw ClassCastException, so
        // callers must read with a default of the type they wrote.
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, such as a Double, falls through to here. For example, get(ctx, "k",
        // 0.5d) returns the String "0.5" or the stored text, not a Double.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static void put(Context context, String key, Object value) {
        put(context, FILE_NAME, key, value);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A Double or any other object is stored as its String.valueOf text, so 1.5d is saved
            // as "1.5". A null value is passed on as a null string.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply writes to memory at once and to disk in the background, so a later get in this
        // process already sees the value.
        editor.apply();
    }
}

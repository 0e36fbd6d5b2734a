/*
 * Saves a value under a key in a named preferences file by handing it to
 * SharedPreferencesUtil.put.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按文件名保存字符串配置
 */
public class PreferencesUtil {

    public static void savePreferences(Context context, String fileName, String key, String value) {
        SharedPreferencesUtil.put(context, fileName, key, value);
    }
}

/*
 * Lazily created singleton around one Gson, offering parsing by Class or Type, serialization, and
 * a static parser to a generic map that never returns null.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson封装
 */
public class JsonUtil {

    private static JsonUtil instance;

    /**
     * One Gson is reused by every caller; Gson instances are thread-safe.
     */
    private final Gson mGson = new Gson();

    private JsonUtil() {
    }

    public static synchronized JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    public <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public String toJson(Object obj) {
        return mGson.toJson(obj);
    }

    /**
     * 解析为Map，内容为空或格式错误时返回空Map
     */
    public static Map<String, Object> fromJson(String json) {
        try {
            // With Object values Gson maps JSON numbers to Double and nested objects to maps, so
            // {"a":1} gives a = 1.0.
            Map<String, Object> map = getInstance().fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
            // Gson returns null for null or empty input; that case also falls through to an empty
            // map.
            if (map != null) {
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<String, Object>();
    }
}

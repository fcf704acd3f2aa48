/*
 * Wraps one shared Gson instance for parsing and writing JSON; the Type overload covers generic
 * targets such as lists.
 */
package com.zenrabex.qkk.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson的json转换
 */
public class JsonUtil {
    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static final Gson sGson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return sGson.fromJson(json, type);
    }

    public static String toJson(Object obj) {
        return sGson.toJson(obj);
    }
}

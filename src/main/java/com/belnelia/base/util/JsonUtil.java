/*
 * Wraps a single shared Gson so that every caller parses and writes JSON with the same settings.
 */
package com.belnelia.base.util;

import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * The app's one Gson.
 */
public class JsonUtil {

    private static final JsonUtil INSTANCE = new JsonUtil();

    /**
     * Gson keeps no per-call state, so this instance can be used from any thread at once.
     */
    private final Gson mGson = new Gson();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }

    public <T> T fromJson(Reader reader, Class<T> clazz) {
        return mGson.fromJson(reader, clazz);
    }

    public <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }
}

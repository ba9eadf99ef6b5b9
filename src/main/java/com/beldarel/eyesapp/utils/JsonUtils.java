package com.beldarel.eyesapp.utils;

import com.google.gson.Gson;

public class JsonUtils {

    /**
     * Parses json into an instance of clazz; null when clazz is null.
     */
    public static Object parseDataEntityFromJson(String json, Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        return new Gson().fromJson(json, clazz);
    }
}

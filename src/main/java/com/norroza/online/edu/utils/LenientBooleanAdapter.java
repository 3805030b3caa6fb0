/*
 * Reads booleans that arrive as JSON booleans, numbers or strings, and writes them back as 1 or 0.
 */
package com.norroza.online.edu.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * 处理接口返回的布尔值（数字、字符串或boolean）
 */
public class LenientBooleanAdapter implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        // Null, objects and arrays decode to null rather than false.
        if (json == null || json.isJsonNull() || !json.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Any non-zero integer part is true; getAsInt drops the fraction, so 0.5 reads as 0
            // and gives false.
            return primitive.getAsInt() != 0;
        }
        String value = primitive.getAsString().trim();
        // After trimming, only "1" or "true" in any letter case count as true; "yes" or "2" give
        // false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        // Null and false both become 0.
        return new JsonPrimitive((src != null && src) ? 1 : 0);
    }
}

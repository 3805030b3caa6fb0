/*
 * Keeps one shared Gson that writes nulls, leaves HTML characters unescaped and routes String
 * values through StringConverter, and offers static helpers around it for reading and writing
 * JSON. parseBaseResp splits a response envelope into code, msg, data, list and paging fields with
 * org.json. The fromJson helpers, parseList, parseResList and parseSimpleList then turn payload
 * text into typed objects, building parameterized types for generic containers. parseBaseResp and
 * both fromJson helpers rewrite a literal null list field to an empty array before use.
 */
package com.norroza.online.edu.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.norroza.online.edu.base.BaseResList;
import com.norroza.online.edu.base.BaseSimpleList;
import com.norroza.online.edu.http.BaseResp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ParameterizedTypeImpl;

public class GsonUtil {
    /**
     * 采用单例处理
     */
    private static final Gson gson = new GsonBuilder()
            .serializeNulls()
            .disableHtmlEscaping()
            .registerTypeAdapter(String.class, new StringConverter()) //解决 String类   null 问题
            .create();
    /**
     * 整体封装一个复写了对象序列化和反序列化的接口
     */
    public static class StringConverter implements JsonDeserializer<String>, JsonSerializer<String> {
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A JSON number comes back as its decimal text; an object or array makes
            // getAsJsonPrimitive throw.
            return json.getAsJsonPrimitive().getAsString();
        }
        @Override
        public JsonElement serialize(String src, Type typeOfSrc, JsonSerializationContext context) {
            // Both a null reference and the literal text "null" are written as an empty string;
            // any other value is written unchanged.
            return (null == src || src.equals("null")) ? new JsonPrimitive("") : new JsonPrimitive(src.toString());
        }
    }
    /**
     * _解析总的响应数据
     *
     * @throws JSONException
     */
    public static BaseResp parseBaseResp(String jsonData) throws JSONException {
        BaseResp baseResp = new BaseResp();
        JSONObject js = new JSONObject(jsonData);
        // optInt reads a missing or non-numeric key as 0, and optString reads a missing key as an
        // empty string.
        baseResp.setCode(js.optInt("code"));
        baseResp.setMsg(js.optString("msg"));
        // data is kept as raw text, so a nested object arrives as its JSON string; the textual
        // rewrite below only matches "list":null with no space after the colon.
        String data = js.optString("data");
        // 避免空list,添加空[]
        if (data.contains("\"list\":null")) {
            data = data.replaceAll("\"list\":null", "\"list\":[]");
            baseResp.setData(data);
        } else {
            baseResp.setData(data);
        }
        baseResp.setList(js.optString("list"));
        baseResp.setTotal(js.optInt("total"));
        baseResp.setPageSize(js.optInt("pageSize"));
        baseResp.setPageNum(js.optInt("pageNum"));
        return baseResp;
    }

    /**
     * GSON 将json解析成对象
     *
     * @return Object
     */
    public static Object fromJson(String object, Class<?> className) {
        // 避免空list,添加空[]
        if (object.contains(",\"list\":null,")) {
            // The match needs a comma on both sides, so {"a":1,"list":null,"b":2} becomes
            // {"a":1,"list":[],"b":2}, but a list that is first, last or spaced stays null.
            object = object.replaceAll(",\"list\":null,", ",\"list\":[],");
        }
        return gson.fromJson(object, className);
    }


    /**
     * GSON 将json解析成对象
     *
     * @return Object
     */
    public static <T> T fromJsonTyped(String object, Class<T> className) {
        // 避免空list,添加空[]
        if (object.contains(",\"list\":null,")) {
            // Same rewrite as fromJson, with the result typed by the class argument.
            object = object.replaceAll(",\"list\":null,", ",\"list\":[],");
        }
        return gson.fromJson(object, className);
    }

    /**
     * List<T>解析
     */
    public static <T> ArrayList<T> parseList(String jsonData, Class<T> className) {

        ArrayList<T> staticClassList = new ArrayList<T>();
        // Null, empty and the literal text "null" all return an empty list without calling Gson.
        if (jsonData == null || jsonData.equals("null") || TextUtils.isEmpty(jsonData) || jsonData.equals("")) {
            return staticClassList;
        }

        // Builds the runtime type ArrayList of className so Gson creates elements of that class;
        // copying into a new list keeps the return non-null even when Gson yields null.
        ParameterizedTypeImpl type = new ParameterizedTypeImpl(ArrayList.class, new Class[]{className});
        ArrayList<T> list = gson.fromJson(jsonData, type);
        if (null != list) {
            staticClassList.addAll(list);
        }

        return staticClassList;
    }

    public static <T> String toJsonArrayList(ArrayList<T> entity){
        return gson.toJson(entity);
    }

    public static <T> String toJsonList(List<T> entity){
        return gson.toJson(entity);
    }

    /**
     * Null fields appear in the output because the shared Gson serializes nulls.
     */
    public static String toJson(Object entity){
        return gson.toJson(entity);
    }

    /**
     * Parses into BaseResList of clazz through a parameterized type; null list fields are not
     * rewritten here.
     */
    public static <T> BaseResList<T> parseResList(String jsonData, Class<T> clazz) {
        //1.定义BaseResList类的参数化类型对象
        ParameterizedTypeImpl type = new ParameterizedTypeImpl(BaseResList.class, new Class[]{clazz});
        //2.以参数化类型为参数
        return gson.fromJson(jsonData, type);
    }

    /**
     * Same as parseResList but for the BaseSimpleList wrapper.
     */
    public static <T> BaseSimpleList<T> parseSimpleList(String jsonData, Class<T> clazz) {
        //1.定义BaseSimpleList类的参数化类型对象
        ParameterizedTypeImpl type = new ParameterizedTypeImpl(BaseSimpleList.class, new Class[]{clazz});
        //2.以参数化类型为参数
        return gson.fromJson(jsonData, type);
    }

}

/*
 * Turns the text of a JSON object into a HashMap of its top-level keys.
 */
package com.telbenex.supplier.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JSONUtils {

    /**
     * JSON对象文本转Map，文本不是JSON对象时抛出JSONException
     */
    public static Map<String, Object> jsonToMap(String json) throws JSONException {
        // Nested objects and arrays stay as JSONObject and JSONArray values, and JSON null becomes
        // JSONObject.NULL rather than Java null.
        JSONObject jsonObject = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.get(key));
        }
        return map;
    }
}

// Stand-in for the ad SDK's map helpers (com.obrinex.utils.DictionaryUtils).
package com.obrinex.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Map;

public final class DictionaryUtils {
    private DictionaryUtils() {
    }

    /**
     * Nested maps become objects and lists become arrays, at any depth; null becomes JSON null.
     */
    public static JSONObject toJSONObject(Map<String, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            json.put(entry.getKey(), toJSON(entry.getValue()));
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Object toJSON(Object value) throws JSONException {
        if (value instanceof Map) {
            return toJSONObject((Map<String, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJSON(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}

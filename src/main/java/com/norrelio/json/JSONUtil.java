/*
 * Provides static helpers over org.json. Getters turn a missing or wrongly typed value into null
 * or a caller default instead of an exception. Several methods treat a JSONArray of {"name":…,
 * "value":…} objects as an ordered preference list: they look entries up, replace them in place,
 * append new ones, remove them, or convert to and from a flat JSONObject or Map, matching on the
 * "name" field. The jsonStringify overloads render Java values as JSON text, quoting and escaping
 * anything that is not a boolean, int, long, JSONObject or JSONArray.
 */
package com.norrelio.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JSONUtil {

    /**
     * A String is first parsed; if parsing fails, obj stays a String and the method returns null.
     * An object input yields a shallow key-by-key copy. An array input is read as name/value
     * entries, skipping entries whose name is not a String, with later duplicates overwriting
     * earlier ones. For example, [{"name":"a","value":1},{"name":"a","value":2}] gives {"a":2}.
     * Any other input gives null.
     */
    public static JSONObject getObjectFromArrayOrObjectOrString(Object obj) {
        if (obj instanceof String) {
            try {
                obj = new JSONTokener((String) obj).nextValue();
            } catch (Exception _e) {}
        }

        if (obj instanceof JSONObject) {
            JSONObject result = new JSONObject();
            JSONObject jObj = (JSONObject) obj;
            Iterator<String> it = jObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    result.put(key, jObj.opt(key));
                } catch (Exception _e) {}
            }
            return result;
        } else
        if (obj instanceof JSONArray) {
            JSONObject result = new JSONObject();

            JSONArray jArr = (JSONArray) obj;
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject item = jArr.optJSONObject(i);
                if (item != null) {
                    Object key = item.opt("name");
                    if (key instanceof String) {
                        try {
                            result.put((String) key, item.opt("value"));
                        } catch (Exception _e) {}
                    }
                }
            }
            return result;
        }
        return null;
    }

    public static long getLong(JSONObject obj, String key, long defaultValue) {
        Long v = getLong(obj, key);
        return (v != null) ? v.longValue() : defaultValue;
    }

    public static Long getLong(JSONObject obj, String key) {
        try {
            return obj.getLong(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Integer getInteger(JSONObject obj, String key) {
        try {
            return obj.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean defaultValue) {
        Boolean v = getBoolean(obj, key);
        return (v != null) ? v.booleanValue() : defaultValue;
    }

    /**
     * If the value is not a boolean, a numeric fallback applies: any integer above zero counts as
     * true, so 1 gives true and 0 or -3 give false. A missing key gives null.
     */
    public static Boolean getBoolean(JSONObject obj, String key) {
        try {
            return obj.getBoolean(key);
        } catch (JSONException e) {
            Integer v = getInteger(obj, key);
            if (v != null) {
                return (v.intValue() > 0);
            }
        }
        return null;
    }

    public static String getString(JSONObject obj, String key, String defaultValue) {
        String v = getString(obj, key);
        return (v != null) ? v : defaultValue;
    }

    public static String getString(JSONObject obj, String key) {
        try {
            return obj.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Object getJavaObject(JSONObject obj, String key) {
        try {
            return obj.get(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONObject obj, String key) {
        try {
            return obj.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(JSONObject obj, String key) {
        try {
            return obj.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Also returns the default when the text itself is not a JSON object, not only when the key is
     * missing.
     */
    public static String getString(String sObj, String key, String defaultValue) {
        try {
            return getString(new JSONObject(sObj), key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }
    public static boolean getBoolean(String sObj, String key, boolean defaultValue) {
        try {
            return getBoolean(new JSONObject(sObj), key, defaultValue);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJSONObject(JSONArray jArr, int index) {
        try {
            return jArr.getJSONObject(index);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Object getJavaObject(JSONArray jArr, int index) {
        try {
            return jArr.get(index);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * put returns the same object, so the source is marked in place and then returned; the flag is
     * the string "true", not a boolean.
     */
    public static JSONObject markDeprecated(JSONObject jObjSrc) {
        if (jObjSrc == null) {
            return null;
        }

        JSONObject jObjRet;
        try {
            jObjRet = jObjSrc.put("deprecated", "true");
        } catch (JSONException e) {
            jObjRet = null;
        }

        return jObjRet;
    }

    public static JSONObject getNameValueJSON(String name, String value) {
        try {
            return new JSONObject().put("name", name).put("value", value);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getNameValueJSON(String name, int value) {
        try {
            return new JSONObject().put("name", name).put("value", value);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getNameValueJSON(String name, boolean value) {
        try {
            return new JSONObject().put("name", name).put("value", value);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The text is accepted if it parses as either an object or an array; null is rejected.
     */
    public static boolean isValidJSONString(String s) {
        if (s != null) {
            try {
                new JSONObject(s);
            } catch (JSONException ex) {
                try {
                    new JSONArray(s);
                } catch (JSONException ex1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a new array without the entries whose name equals key, and also drops entries that
     * are not objects; the input array is left as it was.
     */
    public static JSONArray removeUserPref(JSONArray jaUserPrefs, String key) {
        if (jaUserPrefs != null) {
            JSONArray jaRet = new JSONArray();
            for (int i = 0; i < jaUserPrefs.length(); i++) {
                JSONObject jobj = jaUserPrefs.optJSONObject(i);
                if (jobj != null) {
                    if (!key.equals(jobj.optString("name"))) {
                        jaRet.put(jobj);
                    }
                }
            }
            return jaRet;
        }
        return null;
    }

    public static boolean isArrayContainsKeyPrefix(String keyPrefix, JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            if ((json != null) && (json.optString("name") != null) && (json.optString("name").startsWith(keyPrefix))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching position, or -1; a missing name reads as an empty string here.
     */
    private static int getIndexByKey(JSONArray jaUserPrefs, String key) {
        for (int i = 0; i < jaUserPrefs.length(); i++) {
            JSONObject jobj = jaUserPrefs.optJSONObject(i);
            if (jobj != null) {
                if (key.equals(jobj.optString("name"))) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static Integer[] getIndicesByPrefix(JSONArray jaUserPrefs, String keyPrefix) {
        List<Integer> ilst = new ArrayList<Integer>();
        for (int i = 0; i < jaUserPrefs.length(); i++) {
            JSONObject jobj = jaUserPrefs.optJSONObject(i);
            if ((jobj != null) && (jobj.optString("name") != null)) {
                if (jobj.optString("name").startsWith(keyPrefix)) {
                    ilst.add(i);
                }
            }
        }
        return ilst.toArray(new Integer[0]);
    }

    /**
     * Replaces the first entry with this name, or appends a new entry. A null value is stored as
     * JSONObject.NULL because putting null would remove the "value" key. The same array is mutated
     * and returned; a null array is passed through unchanged.
     */
    public static JSONArray putUserPrefValue(JSONArray jaUserPrefs, String key, String value) {
        if (jaUserPrefs != null) {
            try {
                int index = getIndexByKey(jaUserPrefs, key);
                if (index >= 0) {
                    jaUserPrefs.put(index, new JSONObject().put("name", key).put("value", (value == null) ? JSONObject.NULL : value));
                } else {
                    jaUserPrefs.put(new JSONObject().put("name", key).put("value", (value == null) ? JSONObject.NULL : value));
                }
            } catch (JSONException ex) {
                // nothing
            }
        }
        return jaUserPrefs;
    }

    /**
     * Rewrites every entry whose name starts with the prefix, keeping its name and setting the
     * shared value. For example, prefix "x." over names "x.a", "y", "x.b" updates positions 0 and
     * 2.
     */
    public static JSONArray putUserPrefValuesByPrefix(JSONArray jaUserPrefs, String keyPrefix, String value) {
        if (jaUserPrefs != null) {
            try {
                Integer[] arrInds = getIndicesByPrefix(jaUserPrefs, keyPrefix);
                for (int i = 0; i < arrInds.length; i++) {
                    String key = getString(getJSONObject(jaUserPrefs, arrInds[i]), "name");
                    jaUserPrefs.put(arrInds[i], new JSONObject().put("name", key).put("value", (value != null) ? value : JSONObject.NULL));
                }
            } catch (JSONException ex) {
                // nothing
            }
        }
        return jaUserPrefs;
    }

    /**
     * Returns the value of the first entry whose name matches. The result is null when no entry
     * matches or when the matching value cannot be read as a string.
     */
    public static String getFromUserPref(String key, JSONArray jaUserPrefs) {
        for (int i = 0; i < jaUserPrefs.length(); i++) {
            JSONObject jObj = getJSONObject(jaUserPrefs, i);
            if (jObj == null) {
                continue;
            }
            String curr_key = getString(jObj, "name");
            String value = getString(jObj, "value");

            if (curr_key != null) {
                if (curr_key.equals(key)) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Flattens name/value entries into one object with string values. A later entry with the same
     * name overwrites an earlier one.
     */
    public static JSONObject convertToJSONObjectUserPref(JSONArray jaUserPrefs) {
        if (jaUserPrefs != null) {
            JSONObject jo = new JSONObject();
            for (int i = 0; i < jaUserPrefs.length(); i++) {
                JSONObject curr = jaUserPrefs.optJSONObject(i);
                if (curr != null) {
                    String key = curr.optString("name");
                    String value = curr.optString("value");
                    try {
                        jo.put(key, value);
                    } catch (JSONException ex) {
                        // nothing
                    }
                }
            }
            return jo;
        }
        return null;
    }

    /**
     * Converts in the opposite direction: every value becomes a string, and the order follows the
     * object's key iteration.
     */
    public static JSONArray covertToNameValueArray(JSONObject jObj) {
        if (jObj != null) {
            JSONArray joArr = new JSONArray();
            Iterator<String> keys = jObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jObj.optString(key);
                try {
                    joArr.put(new JSONObject().put("name", key).put("value", value));
                } catch (JSONException ex) {
                    // nothing
                }
            }
            return joArr;
        }
        return null;
    }

    public static Map<String, String> convertJSONArrayToMap(JSONArray jArr) {
        Map<String, String> map = null;

        if (jArr != null) {
            map = new HashMap<String, String>();
            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jObj = jArr.optJSONObject(i);
                if (jObj != null) {
                    map.put(jObj.optString("name"), jObj.optString("value"));
                }
            }
        }

        return map;
    }

    /**
     * Objects count as equal when they have the same number of keys and each key of obj1 has the
     * same string form in obj2, so 1 and "1" compare equal.
     */
    public static boolean compareUserPref(JSONObject obj1, JSONObject obj2) {
        if (obj1.length() != obj2.length()) {
            return false;
        }

        Iterator<String> keys = obj1.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!obj1.optString(key).equals(obj2.optString(key))) {
                return false;
            }
        }

        return true;
    }

    public static String jsonStringify(boolean value) {
        return String.valueOf(value);
    }

    public static String jsonStringify(int value) {
        return String.valueOf(value);
    }

    public static String jsonStringify(long value) {
        return String.valueOf(value);
    }

    public static String jsonStringify(double value) {
        try {
            return JSONObject.numberToString(value);
        } catch (Exception e) {
            // e.g. NaN or INFINITY -> cast to String and wrap
            return "\"" + String.valueOf(value) + "\"";
        }
    }

    /**
     * Booleans, ints, longs and JSON containers are written bare. Any other value, including
     * Double, is quoted as a string, and null or JSONObject.NULL become the text "null".
     */
    public static String jsonStringify(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return String.valueOf(value);
        }

        if ((value instanceof Boolean) || (value instanceof Integer) || (value instanceof Long) || (value instanceof JSONObject) || (value instanceof JSONArray)) {
            return String.valueOf(value);
        }

        char c;

        StringBuilder sb = new StringBuilder();
        String qv = String.valueOf(value);
        sb.append('"');
        for (int i = 0, len = qv.length(); i < len; i++) {
            c = qv.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                // The forward slash is escaped as well, so "a/b" becomes "a\/b".
                case '/':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < ' ') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private JSONUtil() {
    }
}

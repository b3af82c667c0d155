package com.norrelio.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JSONUtilTest {

    @Test
    public void nameValueArraysAreEditedReadAndConverted() throws Exception {
        JSONArray prefs = new JSONArray().put(JSONUtil.getNameValueJSON("a.one", "1"));
        JSONUtil.putUserPrefValue(prefs, "a.two", "2");
        JSONUtil.putUserPrefValue(prefs, "b", "3");
        JSONUtil.putUserPrefValue(prefs, "a.one", "one");
        assertEquals(3, prefs.length());
        assertEquals("one", JSONUtil.getFromUserPref("a.one", prefs));

        JSONUtil.putUserPrefValuesByPrefix(prefs, "a.", "x");
        assertEquals("x", JSONUtil.getFromUserPref("a.two", prefs));
        assertEquals("3", JSONUtil.getFromUserPref("b", prefs));
        assertTrue(JSONUtil.isArrayContainsKeyPrefix("a.", prefs));

        prefs = JSONUtil.removeUserPref(prefs, "b");
        assertNull(JSONUtil.getFromUserPref("b", prefs));
        assertFalse(JSONUtil.isArrayContainsKeyPrefix("b", prefs));

        Map<String, String> map = JSONUtil.convertJSONArrayToMap(prefs);
        assertEquals(2, map.size());
        assertEquals("x", map.get("a.one"));
        JSONObject object = JSONUtil.convertToJSONObjectUserPref(prefs);
        assertEquals("x", object.getString("a.two"));
        assertEquals(2, JSONUtil.covertToNameValueArray(object).length());
        assertEquals(object.toString(), JSONUtil.getObjectFromArrayOrObjectOrString(prefs).toString());
    }

    @Test
    public void typedGettersFallBackToTheirDefaults() throws Exception {
        JSONObject obj = new JSONObject("{\"n\":5,\"flag\":1,\"off\":false,\"s\":\"text\",\"o\":{},\"a\":[]}");
        assertEquals(5L, JSONUtil.getLong(obj, "n", 9L));
        assertEquals(9L, JSONUtil.getLong(obj, "s", 9L));
        assertEquals(9L, JSONUtil.getLong(obj, "missing", 9L));
        assertTrue(JSONUtil.getBoolean(obj, "flag", false));
        assertFalse(JSONUtil.getBoolean(obj, "off", true));
        assertTrue(JSONUtil.getBoolean(obj, "s", true));
        assertEquals("text", JSONUtil.getString(obj, "s", "d"));
        assertEquals("d", JSONUtil.getString(obj, "missing", "d"));
        assertEquals("d", JSONUtil.getString("not json", "s", "d"));
        assertTrue(JSONUtil.getBoolean("not json", "flag", true));
        assertNull(JSONUtil.getInteger(obj, "s"));
        assertNull(JSONUtil.getJSONObject(obj, "a"));
        assertNull(JSONUtil.getJSONArray(obj, "o"));
        assertNull(JSONUtil.getJavaObject(obj, "missing"));
        assertNull(JSONUtil.getJSONObject(new JSONArray().put(1), 0));
        assertNull(JSONUtil.getJavaObject(new JSONArray(), 0));
    }

    @Test
    public void objectsAreReadFromArraysObjectsOrStrings() throws Exception {
        assertEquals("v", JSONUtil.getObjectFromArrayOrObjectOrString("{\"k\":\"v\"}").getString("k"));
        assertEquals("v", JSONUtil.getObjectFromArrayOrObjectOrString("[{\"name\":\"k\",\"value\":\"v\"}]").getString("k"));
        assertNull(JSONUtil.getObjectFromArrayOrObjectOrString("text"));
        assertEquals("true", JSONUtil.markDeprecated(new JSONObject()).getString("deprecated"));
        assertNull(JSONUtil.markDeprecated(null));
        assertEquals(3, JSONUtil.getNameValueJSON("n", 3).getInt("value"));
        assertTrue(JSONUtil.getNameValueJSON("n", true).getBoolean("value"));
    }

    @Test
    public void validJsonAndComparison() throws Exception {
        assertTrue(JSONUtil.isValidJSONString("{}"));
        assertTrue(JSONUtil.isValidJSONString("[1]"));
        assertFalse(JSONUtil.isValidJSONString("text"));
        assertFalse(JSONUtil.isValidJSONString(null));
        assertTrue(JSONUtil.compareUserPref(new JSONObject("{\"a\":1,\"b\":\"x\"}"), new JSONObject("{\"b\":\"x\",\"a\":\"1\"}")));
        assertFalse(JSONUtil.compareUserPref(new JSONObject("{\"a\":1}"), new JSONObject("{\"a\":2}")));
        assertFalse(JSONUtil.compareUserPref(new JSONObject("{\"a\":1}"), new JSONObject("{\"a\":1,\"b\":2}")));
    }

    @Test
    public void jsonStringifyQuotesAndEscapes() {
        assertEquals("\"a\\\"b\\\\c\\/d\\n\\t\\u0001\"", JSONUtil.jsonStringify("a\"b\\c/d\n\t\u0001"));
        assertEquals("null", JSONUtil.jsonStringify((Object) null));
        assertEquals("true", JSONUtil.jsonStringify(Boolean.TRUE));
        assertEquals("{}", JSONUtil.jsonStringify(new JSONObject()));
        assertEquals("1.5", JSONUtil.jsonStringify(1.5));
        assertEquals("\"NaN\"", JSONUtil.jsonStringify(Double.NaN));
        assertEquals("7", JSONUtil.jsonStringify(7L));
    }
}

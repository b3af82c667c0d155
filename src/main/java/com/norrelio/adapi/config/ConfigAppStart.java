/*
 * Turns user preferences for the app start into one JSON string, validates and compares it, and
 * stores it in the COMMON_SETTINGS preferences. It follows the same flow as ConfigAppFallback,
 * with a third input source: content.bootFromServer and content.serverUrl, which can build an app
 * start that points SmilActivity at the server URL. fetchUserPrefToMap narrows the input to the
 * relevant keys and resolveAliasToMap picks one value by precedence. filterInvalid rewrites the
 * array, isDifferent compares the result with the saved value, and apply saves it under
 * PREF_APP_START.
 */
package com.norrelio.adapi.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norrelio.adapi.android.AdapiPreferences;
import com.norrelio.json.JSONUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigAppStart {

    private final String TAG = "ConfigAppStart";

    private Context currentContext;

    public static final String USER_PREF_PREFIX = "app.start";
    private static final String APP_START =USER_PREF_PREFIX;
    
    private static final List<String> ALIAS_KEY_APP_PREFIX_LIST = new ArrayList<String>() {{
        add(APP_START +".packageName");
        add(APP_START +".className");
        add(APP_START +".action");
        add(APP_START +".data");
        add(APP_START +".uri");
        add(APP_START +".type");
        add(APP_START +".extras");
    }};

    /**
     * Content aliases. They are handled only when neither app.start nor any app.start.* key gives
     * a value.
     */
    private static final List<String> ALIAS_KEY_CONTENT_PREFIX_LIST = new ArrayList<String>() {{
        add("content.bootFromServer");
        add("content.serverUrl");
    }};

    private ConfigAppStart (Context context) {
        this.currentContext = context;
    }

    /**
     * Returns the stored JSON text, or "{}" when nothing has been saved yet.
     */
    private String loadSavedAppStart() {
        SharedPreferences prefs = currentContext.getSharedPreferences(AdapiPreferences.COMMON_SETTINGS, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(AdapiPreferences.PREF_APP_START, "{}");
        } else {
            Log.e(TAG, "Shared preferences open failed");
        }
        return null;
    }

    /**
     * Follows the same alias rules as the app fallback version. It returns null when no
     * app.start.* key is present; otherwise it returns a JSON string, even if every field is
     * dropped.
     */
    private String resolveAppStartAlias(Map<String, String> usrPrefMap) {
        JSONObject appobj = new JSONObject();
        String result = null;
        if(!Collections.disjoint(usrPrefMap.keySet(), ALIAS_KEY_APP_PREFIX_LIST)){

            for(String key : usrPrefMap.keySet()){
                if (ALIAS_KEY_APP_PREFIX_LIST.contains(key)) {
                    try{
                        appobj.put(key.split("\\.")[2], usrPrefMap.get(key));
                    }catch(JSONException e){
                        Log.e(TAG, "Resolve user preference failed : " + key);
                    }
                }
            }

            // optString yields "" for missing fields. Example: packageName "p" with action "a" and
            // no className drops "p" here. The block below then skips because action is set,
            // giving {"action":"a"}.
            if(appobj.optString("packageName").isEmpty()){
                try{
                    appobj.remove("className");
                }catch(Exception e){}
            }else if(appobj.optString("className").isEmpty() && (!appobj.optString("data").isEmpty() || !appobj.optString("uri").isEmpty() ||
                    !appobj.optString("action").isEmpty())){
                try{
                    appobj.remove("packageName");
                }catch(Exception e){}
            }
            // data or uri alone defaults to the SMIL player
            if((!appobj.optString("data").isEmpty() || !appobj.optString("uri").isEmpty()) && appobj.optString("packageName").isEmpty()
                    && appobj.optString("action").isEmpty() && appobj.optString("type").isEmpty()){
                try{
                    appobj.put("packageName", "com.norrelio.player");
                    appobj.put("className","com.norrelio.player.SmilActivity");
                    appobj.remove("action");
                    appobj.remove("type");
                }catch(Exception e){}
            }

            result = appobj.toString();
            Log.d(TAG, "appobj:" + result);
        }
        return result;
    }

    /**
     * Returns null when neither content key is present. Boolean.parseBoolean accepts only "true"
     * in any letter case, so a missing or different value gives "{}". With "true", serverUrl
     * (default "") becomes the uri of a VIEW action aimed at SmilActivity.
     */
    private String resolveContentAlias(Map<String, String> usrPrefMap) {
        String result;
        if (!Collections.disjoint(usrPrefMap.keySet(), ALIAS_KEY_CONTENT_PREFIX_LIST)) {
            JSONObject appobj = new JSONObject();
            boolean bootFromServer = false;
            String serverUrl = "";
            for(Map.Entry<String, String> entry: usrPrefMap.entrySet()){
                String key = entry.getKey();
                if("content.bootFromServer".equals(key)){
                    bootFromServer = Boolean.parseBoolean(entry.getValue());
                }else if("content.serverUrl".equals(key)){
                    serverUrl = entry.getValue();
                }
            }
            if(bootFromServer){
                try{
                    appobj.put("packageName", "com.norrelio.player");
                    appobj.put("className","com.norrelio.player.SmilActivity");
                    appobj.put("action","android.intent.action.VIEW");
                    appobj.put("uri",serverUrl);
                }catch(JSONException e){
                    Log.e(TAG, "Generate server smil app start failed");
                }
            }
            result = appobj.toString();
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Precedence is direct app.start, then the app.start.* aliases, then the content.* keys. The
     * app alias resolver returns non-null whenever any app.start.* key exists, so content keys are
     * ignored when such a key is present. Each resolver runs twice, once to test and once to
     * store, and gives the same result both times.
     */
    private Map<String, String> resolveAliasToMap(Map<String, String> usrPrefMap) {
        if (usrPrefMap == null) {
            return null;
        }
        Map<String, String> newPrefs = new HashMap();
        if (usrPrefMap.get(APP_START) != null) {
            newPrefs.put(APP_START,usrPrefMap.get(APP_START));
        } else if (resolveAppStartAlias(usrPrefMap) != null) {
            newPrefs.put(APP_START,resolveAppStartAlias(usrPrefMap));
        } else if (resolveContentAlias(usrPrefMap) != null) {
            newPrefs.put(APP_START,resolveContentAlias(usrPrefMap));
        }
        return newPrefs;
    }

    /**
     * Replaces all relevant input entries, including the content.* keys, with the one resolved
     * app.start entry. Entries outside the three groups stay as they are.
     */
    private JSONArray resolveAlias(JSONArray usrPrefs) {
        Map<String, String> usrPrefMap = fetchUserPrefToMap(usrPrefs);

        if (usrPrefMap != null) {
            Map<String, String> newPrefs = resolveAliasToMap(usrPrefMap);
            if (newPrefs != null) {
                for (String key : newPrefs.keySet()) {
                    usrPrefs = JSONUtil.putUserPrefValue(usrPrefs, key, newPrefs.get(key));
                }
                for (String key : usrPrefMap.keySet()) {
                    if (!newPrefs.keySet().contains(key)) {
                        usrPrefs = JSONUtil.removeUserPref(usrPrefs, key);
                    }
                }
            }
        }
        return usrPrefs;
    }

    /**
     * Keeps app.start, its aliases and the content keys, removing the rest through the iterator
     * while walking the map. Returns null when nothing is left or when the conversion gave null.
     */
    private Map<String, String> fetchUserPrefToMap(JSONArray usrPrefs) {
        Map<String, String> usrPrefMap = JSONUtil.convertJSONArrayToMap(usrPrefs);
        if (usrPrefMap != null) {
            for (Iterator<Map.Entry<String, String>> it = usrPrefMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                if (!APP_START.equals(key) && !ALIAS_KEY_APP_PREFIX_LIST.contains(key) && !ALIAS_KEY_CONTENT_PREFIX_LIST.contains(key)) {
                    it.remove();
                }
            }
            if (usrPrefMap.size() <= 0) {
                usrPrefMap = null;
            }
        }
        return usrPrefMap;
    }

    public static ConfigAppStart newInstance(Context context) {
        return new ConfigAppStart(context);
    }

    /**
     * Call this before apply, which reads only a direct app.start entry. Example:
     * content.bootFromServer "false" on its own becomes app.start "{}". Any value that JSONUtil
     * rejects as JSON is also replaced by "{}".
     */
    public synchronized JSONArray filterInvalid(JSONArray usrPrefs) {
        //check alias
        JSONArray newPrefs = resolveAlias(usrPrefs);

        //check value valid
        Map<String, String> usrPrefMap = fetchUserPrefToMap(newPrefs);

        if (usrPrefMap != null) {
            String value = usrPrefMap.get(APP_START);
            if (!JSONUtil.isValidJSONString(value)) {
                Log.d(TAG, "Invalid json data:"+value);
                newPrefs = JSONUtil.putUserPrefValue(newPrefs,APP_START,"{}");
            }
        }
        return newPrefs;
    }

    /**
     * Returns a one-element array with name app.start and the saved JSON text as the value.
     */
    public synchronized JSONArray exportAsJSONArray() {
        JSONArray array = new JSONArray();
        try {
            JSONObject pref = new JSONObject("{}");
            pref.put("name", APP_START)
                    .put("value",loadSavedAppStart());
            array.put(pref);
        } catch (JSONException e) {
            Log.e(TAG, "'export preference to JSONArray failed; value : " + loadSavedAppStart());
        }
        return array;
    }

    /**
     * Reports false when no relevant key exists, or when either side fails to parse, since the
     * JSONException is swallowed. Otherwise it returns the negated result of
     * JSONUtil.compareUserPref on the saved and resolved objects.
     */
    public synchronized boolean isDifferent(JSONArray usrPrefs) {
        boolean isDifferent = false;
        try {

            Map<String, String> usrPrefMap = fetchUserPrefToMap(usrPrefs);
            if (usrPrefMap != null) {
                Map<String, String> newPrefs = resolveAliasToMap(usrPrefMap);
                if (newPrefs != null && newPrefs.get(APP_START) != null) {
                    isDifferent = !JSONUtil.compareUserPref(new JSONObject(loadSavedAppStart()),new JSONObject(newPrefs.get(APP_START)));
                }

            }
        } catch (JSONException e) {
        }
        return isDifferent;
    }

    /**
     * Stores the direct app.start value under PREF_APP_START without checking it. editor.apply
     * writes to disk in the background, but a read right after already sees the new value in
     * memory.
     */
    public synchronized void apply(JSONArray usrPrefs) {

        Map<String, String> usrPrefMap = fetchUserPrefToMap(usrPrefs);

        if (usrPrefMap != null && usrPrefMap.get(APP_START) != null) {
            //update user preference to shared preference
            SharedPreferences prefs = currentContext.getSharedPreferences(AdapiPreferences.COMMON_SETTINGS, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AdapiPreferences.PREF_APP_START, usrPrefMap.get(APP_START));
                editor.apply();
            }
        } else {
            Log.e(TAG, "Value is null , not update AppStart");
        }
    }

    /**
     * Always true, whatever the input.
     */
    public synchronized boolean needRestart(JSONArray usrPrefs) {
        return true;
    }

}

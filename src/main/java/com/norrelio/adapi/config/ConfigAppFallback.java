/*
 * Turns user preferences for the app fallback into one JSON string, validates and compares it, and
 * stores it in the COMMON_SETTINGS preferences. Input arrives as a JSONArray. fetchUserPrefToMap
 * keeps only app.fallback and its seven app.fallback.* alias keys, and resolveAliasToMap folds the
 * aliases into a single JSON object string. filterInvalid rewrites the array around that resolved
 * entry, isDifferent compares it with the saved value, and apply saves it under PREF_APP_FALLBACK.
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

public class ConfigAppFallback {

    private final String TAG = "ConfigAppFallback";

    private Context currentContext;

    public static final String USER_PREF_PREFIX = "app.fallback";
    private static final String APP_FALLBACK =USER_PREF_PREFIX;
    
    /**
     * Seven alias keys. The segment after the second dot becomes the field name in the JSON built
     * by resolveAppFallbackAlias; for example, "app.fallback.packageName" gives "packageName".
     */
    private static final List<String> ALIAS_KEY_APP_PREFIX_LIST = new ArrayList<String>() {{
        add(APP_FALLBACK +".packageName");
        add(APP_FALLBACK +".className"); 
        add(APP_FALLBACK +".action");
        add(APP_FALLBACK +".data");
        add(APP_FALLBACK +".uri");
        add(APP_FALLBACK +".type");
        add(APP_FALLBACK +".extras");
    }};

    private ConfigAppFallback (Context context) {
        this.currentContext = context;
    }

    /**
     * Returns the stored JSON text, or "{}" when nothing has been saved yet; it returns null only
     * when no preferences object comes back.
     */
    private String loadSavedAppFallback() {
        SharedPreferences prefs = currentContext.getSharedPreferences(AdapiPreferences.COMMON_SETTINGS, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(AdapiPreferences.PREF_APP_FALLBACK, "{}");
        } else {
            Log.e(TAG, "Shared preferences open failed");
        }
        return null;
    }

    /**
     * Builds the JSON value from the alias keys. It returns null when none of the seven aliases is
     * present, which lets resolveAliasToMap fall through.
     */
    private String resolveAppFallbackAlias(Map<String, String> usrPrefMap) {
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

            // optString returns "" for a missing field, so each isEmpty check treats absent and
            // empty fields alike. A className without a packageName is dropped. When there is a
            // packageName but no className, the packageName is dropped if data, uri or action is
            // set.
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
     * A direct app.fallback value wins, and the aliases are used only when it is missing. When
     * neither applies, the map is empty rather than null.
     */
    private Map<String, String> resolveAliasToMap(Map<String, String> usrPrefMap) {
        if (usrPrefMap == null) {
            return null;
        }
        Map<String, String> newPrefs = new HashMap();
        if (usrPrefMap.get(APP_FALLBACK) != null) {
            newPrefs.put(APP_FALLBACK,usrPrefMap.get(APP_FALLBACK));
        } else if (resolveAppFallbackAlias(usrPrefMap) != null) {
            newPrefs.put(APP_FALLBACK,resolveAppFallbackAlias(usrPrefMap));
        }
        return newPrefs;
    }

    /**
     * Writes the resolved entry into the array, then removes every other relevant key. Alias
     * entries are thus replaced by a single app.fallback entry, and unrelated entries are left as
     * they are.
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

    private Map<String, String> fetchUserPrefToMap(JSONArray usrPrefs) {
        Map<String, String> usrPrefMap = JSONUtil.convertJSONArrayToMap(usrPrefs);
        if (usrPrefMap != null) {
            // Removes entries through the iterator so the map can shrink while it is walked. Only
            // app.fallback and its aliases survive, and an empty result becomes null.
            for (Iterator<Map.Entry<String, String>> it = usrPrefMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                if (!APP_FALLBACK.equals(key) && !ALIAS_KEY_APP_PREFIX_LIST.contains(key)) {
                    it.remove();
                }
            }
            if (usrPrefMap.size() <= 0) {
                usrPrefMap = null;
            }
        }
        return usrPrefMap;
    }

    public static ConfigAppFallback newInstance(Context context) {
        return new ConfigAppFallback(context);
    }

    /**
     * Call this before apply: apply stores only a direct app.fallback entry, so alias-only input
     * is lost unless it is resolved here. A value that JSONUtil does not accept as JSON is
     * replaced with "{}".
     */
    public synchronized JSONArray filterInvalid(JSONArray usrPrefs) {
        //check alias
        JSONArray newPrefs = resolveAlias(usrPrefs);

        //check value valid
        Map<String, String> usrPrefMap = fetchUserPrefToMap(newPrefs);

        if (usrPrefMap != null) {
            String value = usrPrefMap.get(APP_FALLBACK);
            if (!JSONUtil.isValidJSONString(value)) {
                Log.d(TAG, "Invalid json data:"+value);
                newPrefs = JSONUtil.putUserPrefValue(newPrefs,APP_FALLBACK,"{}");
            }
        }
        return newPrefs;
    }

    /**
     * Produces one entry whose name is app.fallback and whose value is the saved text; a null
     * saved value makes org.json leave out the "value" field.
     */
    public synchronized JSONArray exportAsJSONArray() {
        JSONArray array = new JSONArray();
        try {
            JSONObject pref = new JSONObject("{}");
            pref.put("name", APP_FALLBACK)
                    .put("value",loadSavedAppFallback());
            array.put(pref);
        } catch (JSONException e) {
            Log.e(TAG, "'export preference to JSONArray failed; value : " + loadSavedAppFallback());
        }
        return array;
    }

    /**
     * Resolves aliases the same way, then compares the parsed objects. Input without relevant
     * keys, or text that fails to parse, reports false.
     */
    public synchronized boolean isDifferent(JSONArray usrPrefs) {
        boolean isDifferent = false;
        try {

            Map<String, String> usrPrefMap = fetchUserPrefToMap(usrPrefs);
            if (usrPrefMap != null) {
                Map<String, String> newPrefs = resolveAliasToMap(usrPrefMap);
                if (newPrefs != null && newPrefs.get(APP_FALLBACK) != null) {
                    isDifferent = !JSONUtil.compareUserPref(new JSONObject(loadSavedAppFallback()),new JSONObject(newPrefs.get(APP_FALLBACK)));
                }

            }
        } catch (JSONException e) {
        }
        return isDifferent;
    }

    /**
     * Writes the direct app.fallback value without checking it. editor.apply updates memory at
     * once and writes to disk in the background.
     */
    public synchronized void apply(JSONArray usrPrefs) {

        Map<String, String> usrPrefMap = fetchUserPrefToMap(usrPrefs);

        if (usrPrefMap != null && usrPrefMap.get(APP_FALLBACK) != null) {
            //update user preference to shared preference
            SharedPreferences prefs = currentContext.getSharedPreferences(AdapiPreferences.COMMON_SETTINGS, Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AdapiPreferences.PREF_APP_FALLBACK, usrPrefMap.get(APP_FALLBACK));
                editor.apply();
            }
        } else {
            Log.e(TAG, "Value is null , not update AppFallback");
        }

    }

    /**
     * Returns true for any input, including null.
     */
    public synchronized boolean needRestart(JSONArray usrPrefs) {
        return true;
    }

}

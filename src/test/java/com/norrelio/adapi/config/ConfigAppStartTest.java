/*
 * Robolectric tests for ConfigAppStart, which builds one app.start JSON value from name/value
 * preferences, taking a full app.start value first, then app.start.* keys, then
 * content.bootFromServer with content.serverUrl, and passing unrelated keys through. They also
 * check isDifferent and needRestart, that apply stores the value under PREF_APP_START in the
 * common settings, and that exportAsJSONArray returns that same string.
 */
package com.norrelio.adapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.norrelio.adapi.android.AdapiPreferences;
import com.norrelio.json.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigAppStartTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final ConfigAppStart config = ConfigAppStart.newInstance(application);

    /**
     * Takes alternating names and values, so an odd count would read past the end of the array.
     */
    private static JSONArray prefs(String... namesAndValues) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            JSONUtil.putUserPrefValue(array, namesAndValues[i], namesAndValues[i + 1]);
        }
        return array;
    }

    /**
     * Asserts exactly one entry remains, so callers pass only app.start and content.* keys, which
     * filterInvalid is expected to fold into that one entry.
     */
    private JSONObject filtered(String... namesAndValues) throws Exception {
        JSONArray result = config.filterInvalid(prefs(namesAndValues));
        assertEquals(1, result.length());
        return new JSONObject(JSONUtil.getFromUserPref("app.start", result));
    }

    @Test
    public void perFieldKeysAreFilteredComparedStoredAndExported() throws Exception {
        JSONArray input = prefs("app.start.packageName", "com.example.app", "app.start.className", "com.example.app.Main",
                "other", "kept");

        JSONArray filtered = config.filterInvalid(input);
        assertEquals("kept", JSONUtil.getFromUserPref("other", filtered));
        assertTrue(config.isDifferent(filtered));
        // A changed app.start value is expected to need a restart.
        assertTrue(config.needRestart(filtered));

        config.apply(filtered);
        assertFalse(config.isDifferent(filtered));
        String stored = application.getSharedPreferences(AdapiPreferences.COMMON_SETTINGS, Context.MODE_PRIVATE)
                .getString(AdapiPreferences.PREF_APP_START, null);
        assertEquals("com.example.app.Main", new JSONObject(stored).getString("className"));
        assertEquals(stored, JSONUtil.getFromUserPref("app.start", config.exportAsJSONArray()));
    }

    @Test
    public void aFullValueWinsOverPerFieldKeysWhichWinOverContentKeys() throws Exception {
        assertEquals("full", filtered("app.start", "{\"packageName\":\"full\"}", "app.start.packageName", "field",
                "content.bootFromServer", "true").getString("packageName"));
        assertEquals("field", filtered("app.start.packageName", "field", "content.bootFromServer", "true")
                .getString("packageName"));
        // With bootFromServer true and a serverUrl, the target becomes the SMIL player activity
        // with the server URL as its uri.
        JSONObject server = filtered("content.bootFromServer", "true", "content.serverUrl", "http://server/smil");
        assertEquals("com.norrelio.player.SmilActivity", server.getString("className"));
        assertEquals("http://server/smil", server.getString("uri"));
    }

    @Test
    public void perFieldKeysAreCompletedOrDropped() throws Exception {
        // A className without a packageName is dropped, while a uri alone brings in the player's
        // package and class.
        assertFalse(filtered("app.start.className", "com.example.app.Main").has("className"));
        JSONObject player = filtered("app.start.uri", "http://server/smil");
        assertEquals("com.norrelio.player", player.getString("packageName"));
        assertEquals("com.norrelio.player.SmilActivity", player.getString("className"));
        // When an action is given, the packageName is expected to be left out.
        assertFalse(filtered("app.start.packageName", "com.example.app", "app.start.action", "VIEW").has("packageName"));
    }

    @Test
    public void bootFromServerFalseAndInvalidJsonBecomeEmpty() throws Exception {
        assertEquals(0, filtered("content.bootFromServer", "false", "content.serverUrl", "http://server").length());
        assertEquals(0, filtered("app.start", "not json").length());
    }

    @Test
    public void inputWithoutItsKeysIsNotDifferentAndAliasOnlyInputIsNotStored() {
        assertFalse(config.isDifferent(prefs("other", "value")));
        config.apply(prefs("app.start.packageName", "com.example.app"));
        assertEquals("{}", JSONUtil.getFromUserPref("app.start", config.exportAsJSONArray()));
    }
}

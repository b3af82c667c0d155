/*
 * Robolectric tests for ConfigAppFallback, which reads the app.fallback setting out of name/value
 * preference arrays. They follow the order filterInvalid, isDifferent, apply, isDifferent again,
 * exportAsJSONArray, and check that per-field keys merge into one JSON value, that a full
 * app.fallback value beats per-field keys, and that a value that does not parse as JSON becomes an
 * empty object.
 */
package com.norrelio.adapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrelio.json.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigAppFallbackTest {

    private final ConfigAppFallback config = ConfigAppFallback.newInstance(RuntimeEnvironment.getApplication());

    @Test
    public void perFieldKeysAreFilteredComparedStoredAndExported() throws Exception {
        JSONArray input = new JSONArray()
                .put(JSONUtil.getNameValueJSON("app.fallback.data", "http://server/smil"))
                .put(JSONUtil.getNameValueJSON("app.fallback.extras", "x"));

        JSONArray filtered = config.filterInvalid(input);
        // Both app.fallback.* keys are replaced by a single app.fallback entry; the extras key
        // yields no entry of its own.
        assertEquals(1, filtered.length());
        JSONObject value = new JSONObject(JSONUtil.getFromUserPref("app.fallback", filtered));
        // No className was given, so a data field alone is expected to bring in the SMIL player's
        // activity.
        assertEquals("com.norrelio.player.SmilActivity", value.getString("className"));
        assertTrue(config.isDifferent(filtered));

        config.apply(filtered);
        assertFalse(config.isDifferent(filtered));
        assertEquals(value.toString(), JSONUtil.getFromUserPref("app.fallback", config.exportAsJSONArray()));
    }

    @Test
    public void fullValueWinsAndInvalidJsonBecomesEmpty() throws Exception {
        JSONArray full = new JSONArray()
                .put(JSONUtil.getNameValueJSON("app.fallback", "{\"packageName\":\"full\"}"))
                .put(JSONUtil.getNameValueJSON("app.fallback.packageName", "field"));
        assertEquals("{\"packageName\":\"full\"}", JSONUtil.getFromUserPref("app.fallback", config.filterInvalid(full)));

        JSONArray invalid = new JSONArray().put(JSONUtil.getNameValueJSON("app.fallback", "not json"));
        assertEquals("{}", JSONUtil.getFromUserPref("app.fallback", config.filterInvalid(invalid)));
    }
}

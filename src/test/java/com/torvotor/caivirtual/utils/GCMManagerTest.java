/*
 * Checks how GCMManager keeps the push registration in the NAME_USER_PREFERENCES preferences:
 * "registration_id", "appVersion", the user id and the token id. With user 7 saved, the first
 * start stores a "gcm-" id, version 1 and the server's token id "1". A later start only updates
 * that token, and GCMManager logs the update under "UpdateTokenDataRestul". nextTokenId asks the
 * server for a token, so the id it returns shows how many tokens existed before.
 */
package com.torvotor.caivirtual.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.MainActivity;
import com.torvotor.caivirtual.data.LocalData;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GCMManagerTest extends TestSupport {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.NAME_USER_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String pref(String tag) {
        return prefs().getString(tag, "");
    }

    /** The id the server gives the next token: one more than the tokens created so far. */
    private String nextTokenId() throws Exception {
        // This call creates a token itself, so it is made only at the end of a test.
        return call("POST", "/app_token", "{\"device_uid\":7,\"device_os\":\"TEST\",\"token\":\"t\"}");
    }

    @Test
    public void mainActivityCreatesTheTokenThenLaterStartsUpdateIt() throws Exception {
        // commit writes the user id at once, before the activity reads it.
        prefs().edit().putString(LocalData.TAG_USER_ID, "7").commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !pref(LocalData.TAG_TOKEN_ID).isEmpty());
        String regId = pref("registration_id");
        String tokenId = pref(LocalData.TAG_TOKEN_ID);
        assertTrue(regId, regId.startsWith("gcm-"));
        assertEquals(1, prefs().getInt("appVersion", 0));
        assertEquals("1", tokenId);

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second start is judged by its update log, not by any change in the preferences.
        waitFor(() -> !ShadowLog.getLogsForTag("UpdateTokenDataRestul").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("UpdateTokenDataRestul").get(0).msg.contains("updated"));
        assertEquals(regId, pref("registration_id"));
        assertEquals(tokenId, pref(LocalData.TAG_TOKEN_ID));
        // the server made one token, the one the app stored: the second start sent no new one
        assertEquals("{\"id\":\"2\"}", nextTokenId());
    }

    @Test
    public void registrationIdOfAnotherAppVersionIsRenewed() throws Exception {
        // A stored id with appVersion 0, which differs from the 1 the app stores, must be replaced
        // by a fresh id.
        prefs().edit().putString(LocalData.TAG_USER_ID, "7").putString("registration_id", "gcm-old")
                .putInt("appVersion", 0).commit();
        // A plain Activity is enough; GCMManager is run directly, without MainActivity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new GCMManager(activity).init();
        waitFor(() -> !pref(LocalData.TAG_TOKEN_ID).isEmpty());
        assertNotEquals("gcm-old", pref("registration_id"));
        assertEquals(1, prefs().getInt("appVersion", 0));
        assertEquals("1", pref(LocalData.TAG_TOKEN_ID));
    }

    @Test
    public void withoutUserTheIdIsKeptButNoTokenIsSent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new GCMManager(activity).init();
        // Without a user id, a registration id is still obtained and stored.
        waitFor(() -> !pref("registration_id").isEmpty());
        // Idling gives a token request time to run, if one were sent.
        idleFor(100);
        assertEquals("", pref(LocalData.TAG_TOKEN_ID));
        // The server's next id is "1", so no token was created during this test.
        assertEquals("{\"id\":\"1\"}", nextTokenId());
    }
}

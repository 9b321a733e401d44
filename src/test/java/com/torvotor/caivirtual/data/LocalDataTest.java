/*
 * Checks that LocalData.clearAll blanks every stored TAG_ value except the user and token ids, and
 * that it deletes the cached login message file. The test lets LoginActivity finish its own
 * startup load first. It then writes "saved" under every public TAG_ field found by reflection,
 * clears, and reads each tag back.
 */
package com.torvotor.caivirtual.data;

import android.app.Activity;

import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.LoginActivity;
import com.torvotor.caivirtual.utils.Constants;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest extends TestSupport {

    @Test
    public void clearAllEmptiesContentAndCachedFilesButKeepsUserAndToken() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        File cached = new File(Constants.FILE_MESSAGE_LOGIN);
        // Until the login screen has written its message file and flag, a late write from it could
        // land after clearAll and break the checks below.
        waitFor(() -> cached.isFile() && LocalData.getData(login, LocalData.TAG_MESSAGE_USER).equals("saved"));
        // Reflection over public fields covers any TAG_ constant without editing the test;
        // get(null) only works because these fields are static and hold the key strings.
        for (Field tag : LocalData.class.getFields())
            if (tag.getName().startsWith("TAG_"))
                LocalData.setData(login, (String) tag.get(null), "saved");

        LocalData.clearAll(login);

        assertFalse(cached.exists());
        for (Field tag : LocalData.class.getFields()) {
            if (tag.getName().startsWith("TAG_")) {
                // Only these two tags must survive; every other tag must read back as the empty
                // string.
                boolean kept = tag.getName().equals("TAG_USER_ID") || tag.getName().equals("TAG_TOKEN_ID");
                assertEquals(tag.getName(), kept ? "saved" : "", LocalData.getData(login, (String) tag.get(null)));
            }
        }
    }
}

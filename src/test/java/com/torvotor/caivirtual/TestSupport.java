package com.torvotor.caivirtual;

import android.os.Environment;
import android.os.Looper;

import com.torvotor.caivirtual.stubs.BackendServer;
import com.torvotor.caivirtual.utils.Constants;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests: a fresh stand-in backend per test with Constants.URL_BASE on it,
 * the app's FILE_ paths moved to this test's external storage (Constants builds them once per
 * class loader, Robolectric gives each test its own folder), and AsyncTasks run inline.
 */
public abstract class TestSupport {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(Constants.USER_NAME, Constants.PASSWORD);
        Constants.URL_BASE = server.url();
        String storage = Environment.getExternalStorageDirectory().getPath();
        for (Field field : Constants.class.getFields()) {
            if (field.getName().startsWith("FILE_")) {
                String path = (String) field.get(null);
                field.set(null, storage + path.substring(path.indexOf("/Android/data/")));
            }
        }
        new File(Constants.FILE_MESSAGE_LOGIN).getParentFile().mkdirs();
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Sends a request to the stand-in backend with the app's Basic auth; answers the body. */
    protected static String call(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.URL_BASE + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (Constants.USER_NAME + ":" + Constants.PASSWORD).getBytes(StandardCharsets.UTF_8)));
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /** Runs the main looper (and lets worker threads go on) until the condition holds, at most 5 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("condition not reached in 5 s", condition.getAsBoolean());
    }

    /** Lets delayed work and animations run for the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

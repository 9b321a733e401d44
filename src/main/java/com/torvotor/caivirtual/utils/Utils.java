package com.torvotor.caivirtual.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * General helpers of the application
 */
public class Utils {

    /**
     * Connection and read timeout of every request, in milliseconds.
     */
    private static final int TIMEOUT = 20000;

    /**
     * Seeded with the time in seconds, so ids also differ from those of an earlier run.
     */
    private static final AtomicInteger ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
            return false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean fileExist(String path) {
        return new File(path).isFile();
    }

    /**
     * Reads a whole file as UTF-8 text.
     *
     * @return the contents, or null if the file cannot be read
     */
    public static String readFile(String path) {
        try {
            return readFile(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a whole stream as UTF-8 text and closes it.
     *
     * @return the contents, or null on a read error
     */
    public static String readFile(InputStream inputStream) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte data[] = new byte[4096];
            int count;
            while ((count = inputStream.read(data)) != -1)
                output.write(data, 0, count);
            return output.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(inputStream);
        }
    }

    /**
     * Same as readFile(InputStream), through a BufferedReader.
     */
    public static String readFileBuffer(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            char buffer[] = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1)
                builder.append(buffer, 0, count);
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(inputStream);
        }
    }

    private static void close(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * A new client per request, with connection and read timeouts.
     */
    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new DefaultHttpClient(params);
    }

    /**
     * A different int on every call, e.g. for notification ids.
     */
    public static int uniqueId() {
        return ID.incrementAndGet();
    }

    /**
     * Display width in pixels.
     */
    public static int getWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * True for a large or extra-large screen.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}

/*
 * Small helpers that read one value from parsed JSON and catch their own JSONException. A missing
 * key or an unreadable value yields a default ("", 0, false, or a null list), with a stack trace
 * printed only when the read fails. The other parse classes rely on this, so a single bad field
 * does not abort a whole record.
 */
package com.torvotor.caivirtual.parse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase parseadora de datos, de tipo Utilidades, usados por las demás clases
 */
public class UtilsParse {

    public static ArrayList<String> array(String json) {
        ArrayList<String> items = null;
        try {
            items = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);

            for (int position = 0; position < jsonArray.length(); position++) {
                // Each element becomes its toString form, so the number 3 is stored as "3" and a
                // nested object as its JSON text.
                items.add(jsonArray.get(position).toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
            items = null;
        }
        return items;
    }

    /**
     * has() is checked first, so a missing key returns "" quietly, without a stack trace.
     */
    public static String valueTagString(String tag, JSONObject jsonObject) {
        String value = "";
        try {
            if (jsonObject.has(tag)) {
                value = jsonObject.getString(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return value;
    }

    public static int valueTagInt(String tag, JSONObject jsonObject) {
        int value = 0;
        try {
            if (jsonObject.has(tag)) {
                value = jsonObject.getInt(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return value;
    }

    public static boolean valueTagBoolean(String tag, JSONObject jsonObject) {
        boolean value = false;
        try {
            if (jsonObject.has(tag)) {
                value = jsonObject.getBoolean(tag);
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return value;
    }

}

/*
 * Turns server JSON responses that are not tied to one module into plain strings or string arrays.
 * Every method parses the text into a JSONObject and reads keys through UtilsParse.valueTagString,
 * which yields "" for missing keys. A method returns null when the JSON cannot be parsed or a
 * nested value it needs has the wrong type. Array results use a fixed order of positions, so
 * callers index them by position rather than by name.
 */
package com.torvotor.caivirtual.parse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase parseadora de datos, de tipo Global (no definida para un módulo específico)
 */
public class GeneralParse {

    /**
     * Returns {message, uid}: message comes from the top level and uid from the nested "user"
     * object. When "user" is missing or equals "0", the uid is ""; for example,
     * {"message":"ok","user":"0"} gives {"ok", ""}.
     */
    public static String[] login(String json) {
        String[] data = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            String message = UtilsParse.valueTagString("message", jsonObject);
            String uId = "";
            if (jsonObject.has("user") && !jsonObject.getString("user").equals("0")) {
                JSONObject object = jsonObject.getJSONObject("user");
                uId = UtilsParse.valueTagString("uid", object);
            }
            // The array is built only after every read has succeeded, so any JSONException leaves
            // data null instead of returning a partly filled result.
            data = new String[]{message, uId};

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return data;
    }

    public static String register(String json) {
        String userId = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            userId = UtilsParse.valueTagString("id", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return userId;
    }

    /**
     * messageLogin and messageProtectio read the same two keys and both return {titulo,
     * descripcion}; messageReporte adds "enlace" as a third element.
     */
    public static String[] messageLogin(String json) {
        String[] messages = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            String titulo = UtilsParse.valueTagString("titulo", jsonObject);
            String descripcion = UtilsParse.valueTagString("descripcion", jsonObject);

            messages = new String[]{titulo, descripcion};

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return messages;
    }

    public static String[] messageReporte(String json) {
        String[] messages = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            String titulo = UtilsParse.valueTagString("titulo", jsonObject);
            String descripcion = UtilsParse.valueTagString("descripcion", jsonObject);
            String enlace = UtilsParse.valueTagString("enlace", jsonObject);

            messages = new String[]{titulo, descripcion, enlace};

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return messages;
    }

    public static String[] messageProtectio(String json) {
        String[] messages = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            String titulo = UtilsParse.valueTagString("titulo", jsonObject);
            String descripcion = UtilsParse.valueTagString("descripcion", jsonObject);

            messages = new String[]{titulo, descripcion};

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return messages;
    }

    public static String imageResource(String json) {
        String urlResource = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            // Set to "" before the checks so that a response without a usable first list element
            // yields "" rather than null. The catch resets it to null, so callers can tell a parse
            // failure from an empty list.
            urlResource = "";
            if (jsonObject.optJSONArray("list") != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray.optJSONObject(0) != null) {
                    urlResource = UtilsParse.valueTagString("url", jsonArray.optJSONObject(0));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            urlResource = null;
        }
        return urlResource;
    }

    public static String[] resource(String json) {
        String[] dataResource = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            // Index 0 holds "fid" and index 1 holds "url" from the first list element. Both stay
            // "" when "list" is missing or empty, or when its first item is not an object.
            dataResource = new String[]{"", ""};
            if (jsonObject.optJSONArray("list") != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray.optJSONObject(0) != null) {
                    dataResource[0] = UtilsParse.valueTagString("fid", jsonArray.optJSONObject(0));
                    dataResource[1] = UtilsParse.valueTagString("url", jsonArray.optJSONObject(0));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            dataResource = null;
        }
        return dataResource;
    }

    public static String terminos(String json) {
        String terminos = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            terminos = "";
            if (jsonObject.optJSONArray("list") != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if (jsonArray.optJSONObject(0) != null) {
                    // Only the "value" inside the first item's "body" object is taken; any other
                    // shape of body leaves the result as "".
                    if (jsonArray.getJSONObject(0).optJSONObject("body") != null)
                        terminos = UtilsParse.valueTagString("value", jsonArray.getJSONObject(0).getJSONObject("body"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            terminos = null;
        }
        return terminos;
    }

    /**
     * Uses the same lookup as register: it returns the top-level "id" as a string, "" if the key
     * is absent, or null if the text is not valid JSON.
     */
    public static String tokenId(String json) {
        String tid = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            tid = UtilsParse.valueTagString("id", jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return tid;
    }

}

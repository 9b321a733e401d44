/*
 * Converts a news list response into NoticiasModel objects, one per element of the "list" array,
 * in array order. The whole result becomes null if the text is not JSON or "list" is missing or
 * not an array. It also becomes null if any element, or any nested field read with getJSONObject,
 * has the wrong type.
 */
package com.torvotor.caivirtual.parse;

import com.torvotor.caivirtual.models.NoticiasModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase parseadora de datos, de tipo Noticias
 */
public class NoticiasParse {

    public static ArrayList<NoticiasModel> noticias(String json) {
        ArrayList<NoticiasModel> noticias = null;
        try {
            noticias = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            for (int position = 0; position < jsonArray.length(); position++) {
                JSONObject object = jsonArray.getJSONObject(position);

                NoticiasModel noticiasModel = new NoticiasModel();
                noticiasModel.setId(UtilsParse.valueTagString("nid", object));
                noticiasModel.setTitle(UtilsParse.valueTagString("title", object));
                // Body stays "" unless "body" is an object; only its "value" is kept.
                String body = "";
                if (object.has("body") && object.optJSONObject("body") != null) {
                    body = UtilsParse.valueTagString("value", object.getJSONObject("body"));
                }
                noticiasModel.setBody(body);
                String resourceId = "";
                // An image field takes precedence: when "field_imagen_unica" exists,
                // "field_pdf_unico" is never read, even if the image has no "file". Either way,
                // resourceId is the nested file "id", or "".
                if (object.has("field_imagen_unica")) {
                    if (object.getJSONObject("field_imagen_unica").has("file")) {
                        resourceId = UtilsParse.valueTagString("id", object.getJSONObject("field_imagen_unica").getJSONObject("file"));
                    }
                } else if (object.has("field_pdf_unico")) {
                    if (object.getJSONObject("field_pdf_unico").has("file")) {
                        resourceId = UtilsParse.valueTagString("id", object.getJSONObject("field_pdf_unico").getJSONObject("file"));
                    }
                }
                noticiasModel.setResourceId(resourceId);

                noticias.add(noticiasModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            noticias = null;
        }
        return noticias;
    }

}

/*
 * Builds trivia data from server JSON: general messages and per-level names and images go into
 * MessageTriviasModel, and the question list goes into TriviasModel items. messageTrivias and
 * messageNivelesTrivias each create a new MessageTriviasModel and fill separate sets of its
 * fields, so a caller that needs both must combine the results or keep two instances. Every method
 * returns null when the text is not valid JSON or a structure it needs has the wrong type.
 */
package com.torvotor.caivirtual.parse;

import com.torvotor.caivirtual.models.MessageTriviasModel;
import com.torvotor.caivirtual.models.TriviasModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase parseadora de datos, de tipo Trivias
 */
public class TriviasParse {

    /**
     * Copies six top-level keys; any absent key leaves its field "" through valueTagString.
     */
    public static MessageTriviasModel messageTrivias(String json) {
        MessageTriviasModel messageTriviasModel = null;
        try {
            messageTriviasModel = new MessageTriviasModel();
            JSONObject jsonObject = new JSONObject(json);

            messageTriviasModel.setTitulo(UtilsParse.valueTagString("titulo", jsonObject));
            messageTriviasModel.setSubtitulo(UtilsParse.valueTagString("subtitulo", jsonObject));
            messageTriviasModel.setDescripcion(UtilsParse.valueTagString("descripcion", jsonObject));
            messageTriviasModel.setMaximo_de_intentos(UtilsParse.valueTagString("maximo_de_intentos", jsonObject));
            messageTriviasModel.setMensaje_de_felicitacion(UtilsParse.valueTagString("mensaje_de_felicitacion", jsonObject));
            messageTriviasModel.setMensaje_de_falla(UtilsParse.valueTagString("mensaje_de_falla", jsonObject));

        } catch (JSONException e) {
            e.printStackTrace();
            messageTriviasModel = null;
        }
        return messageTriviasModel;
    }

    public static MessageTriviasModel messageNivelesTrivias(String json) {
        MessageTriviasModel messageTriviasModel = null;
        try {
            messageTriviasModel = new MessageTriviasModel();
            JSONObject jsonObject = new JSONObject(json);

            String nameNivel1 = "";
            String imagePNivel1 = "";
            String imageGNivel1 = "";
            String nameNivel2 = "";
            String imagePNivel2 = "";
            String imageGNivel2 = "";
            String nameNivel3 = "";
            String imagePNivel3 = "";
            String imageGNivel3 = "";
            // Each level is optional and is read on its own. For example, with only "nivel_1" and
            // "nivel_3" present, the three level 2 values stay "" while levels 1 and 3 are filled.
            if (jsonObject.optJSONObject("nivel_1") != null) {
                nameNivel1 = UtilsParse.valueTagString("nombre", jsonObject.getJSONObject("nivel_1"));
                imagePNivel1 = UtilsParse.valueTagString("imagen_pequena", jsonObject.getJSONObject("nivel_1"));
                imageGNivel1 = UtilsParse.valueTagString("imagen_grande", jsonObject.getJSONObject("nivel_1"));
            }
            if (jsonObject.optJSONObject("nivel_2") != null) {
                nameNivel2 = UtilsParse.valueTagString("nombre", jsonObject.getJSONObject("nivel_2"));
                imagePNivel2 = UtilsParse.valueTagString("imagen_pequena", jsonObject.getJSONObject("nivel_2"));
                imageGNivel2 = UtilsParse.valueTagString("imagen_grande", jsonObject.getJSONObject("nivel_2"));
            }
            if (jsonObject.optJSONObject("nivel_3") != null) {
                nameNivel3 = UtilsParse.valueTagString("nombre", jsonObject.getJSONObject("nivel_3"));
                imagePNivel3 = UtilsParse.valueTagString("imagen_pequena", jsonObject.getJSONObject("nivel_3"));
                imageGNivel3 = UtilsParse.valueTagString("imagen_grande", jsonObject.getJSONObject("nivel_3"));
            }
            // All nine setters run whichever levels were present, writing "" for missing ones,
            // while the six message fields of this instance stay "".
            messageTriviasModel.setNameNivel1(nameNivel1);
            messageTriviasModel.setImagePNivel1(imagePNivel1);
            messageTriviasModel.setImageGNivel1(imageGNivel1);
            messageTriviasModel.setNameNivel2(nameNivel2);
            messageTriviasModel.setImagePNivel2(imagePNivel2);
            messageTriviasModel.setImageGNivel2(imageGNivel2);
            messageTriviasModel.setNameNivel3(nameNivel3);
            messageTriviasModel.setImagePNivel3(imagePNivel3);
            messageTriviasModel.setImageGNivel3(imageGNivel3);

        } catch (JSONException e) {
            e.printStackTrace();
            messageTriviasModel = null;
        }
        return messageTriviasModel;
    }

    /**
     * Returns one TriviasModel per element of "list", in order; an empty array gives an empty
     * list.
     */
    public static ArrayList<TriviasModel> trivias(String json) {
        ArrayList<TriviasModel> trivias = null;
        try {
            trivias = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            for (int position = 0; position < jsonArray.length(); position++) {
                JSONObject object = jsonArray.getJSONObject(position);

                TriviasModel triviasModel = new TriviasModel();
                triviasModel.setId(UtilsParse.valueTagString("nid", object));
                triviasModel.setTitle(UtilsParse.valueTagString("title", object));
                // Difficulty level and correct answer are stored as the raw JSON strings, with no
                // conversion.
                triviasModel.setLevel(UtilsParse.valueTagString("field_nivel_de_dificultad", object));
                triviasModel.setCorrect(UtilsParse.valueTagString("field_respuesta_correcta", object));
                // The answers value is read as text and parsed a second time as a JSON array by
                // UtilsParse.array; for example, "[\"A\",\"B\"]" becomes [A, B]. If the key is
                // missing, the empty text fails to parse, and UtilsParse.array returns null for
                // that question's responses only, since it catches its own exception.
                triviasModel.setResponse(UtilsParse.array(UtilsParse.valueTagString("field_respuestas_trivias", object)));

                trivias.add(triviasModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            trivias = null;
        }
        return trivias;
    }

}

/*
 * Maps protection-circle responses to models: a "list" of devices to ProtectioHijosModel items, a
 * single device object to one ProtectioHijosModel, and a "list" of reports to ReportesHijosModel
 * items. Fields are copied through UtilsParse.valueTagString, so absent keys become "". A
 * JSONException from parsing the text or from reading the array or its elements discards the whole
 * result. The method then returns null, never a partial list.
 */
package com.torvotor.caivirtual.parse;

import com.torvotor.caivirtual.models.ProtectioHijosModel;
import com.torvotor.caivirtual.models.ReportesHijosModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase parseadora de datos, de tipo Círculo de Protección
 */
public class ProtectioParse {

    /**
     * An empty "list" gives an empty list rather than null; a missing "list" gives null.
     */
    public static ArrayList<ProtectioHijosModel> protectioHijos(String json) {
        ArrayList<ProtectioHijosModel> hijos = null;
        try {
            // Created before parsing so the loop can add to it; the catch sets it back to null,
            // which is how callers detect failure.
            hijos = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            for (int position = 0; position < jsonArray.length(); position++) {
                JSONObject object = jsonArray.getJSONObject(position);

                ProtectioHijosModel hijosModel = new ProtectioHijosModel();
                hijosModel.setId(UtilsParse.valueTagString("id", object));
                hijosModel.setDevice_name(UtilsParse.valueTagString("device_name", object));
                hijosModel.setDevice_hash(UtilsParse.valueTagString("device_hash", object));
                hijosModel.setDevice_status(UtilsParse.valueTagString("device_status", object));
                hijosModel.setDevice_parent(UtilsParse.valueTagString("device_parent", object));
                hijosModel.setDevice_updated(UtilsParse.valueTagString("device_updated", object));
                hijosModel.setDevice_linked(UtilsParse.valueTagString("device_linked", object));
                hijosModel.setDevice_latitude(UtilsParse.valueTagString("device_latitude", object));
                hijosModel.setDevice_longitude(UtilsParse.valueTagString("device_longitude", object));

                // Items keep the order of the JSON array.
                hijos.add(hijosModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            hijos = null;
        }
        return hijos;
    }

    /**
     * Reads the same nine keys as protectioHijos, but from the top-level object, for a response
     * that holds one device instead of a list.
     */
    public static ProtectioHijosModel protectioHijo(String json) {
        ProtectioHijosModel hijosModel = null;
        try {
            hijosModel = new ProtectioHijosModel();
            JSONObject object = new JSONObject(json);

            hijosModel.setId(UtilsParse.valueTagString("id", object));
            hijosModel.setDevice_name(UtilsParse.valueTagString("device_name", object));
            hijosModel.setDevice_hash(UtilsParse.valueTagString("device_hash", object));
            hijosModel.setDevice_status(UtilsParse.valueTagString("device_status", object));
            hijosModel.setDevice_parent(UtilsParse.valueTagString("device_parent", object));
            hijosModel.setDevice_updated(UtilsParse.valueTagString("device_updated", object));
            hijosModel.setDevice_linked(UtilsParse.valueTagString("device_linked", object));
            hijosModel.setDevice_latitude(UtilsParse.valueTagString("device_latitude", object));
            hijosModel.setDevice_longitude(UtilsParse.valueTagString("device_longitude", object));

        } catch (JSONException e) {
            e.printStackTrace();
            hijosModel = null;
        }
        return hijosModel;
    }

    public static ArrayList<ReportesHijosModel> reportesHijos(String json) {
        ArrayList<ReportesHijosModel> reportes = null;
        try {
            reportes = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            for (int position = 0; position < jsonArray.length(); position++) {
                JSONObject object = jsonArray.getJSONObject(position);

                ReportesHijosModel reportesHijosModel = new ReportesHijosModel();
                reportesHijosModel.setId(UtilsParse.valueTagString("id", object));
                // The model's hijo_id comes from the "dispositivo_hijo" key, unlike the other
                // fields, whose keys match their names.
                reportesHijosModel.setHijo_id(UtilsParse.valueTagString("dispositivo_hijo", object));
                // imagen, estado and created are kept as raw strings; no decoding of the image
                // value or the date is done here.
                reportesHijosModel.setImagen(UtilsParse.valueTagString("imagen", object));
                reportesHijosModel.setEstado(UtilsParse.valueTagString("estado", object));
                reportesHijosModel.setCreated(UtilsParse.valueTagString("created", object));

                reportes.add(reportesHijosModel);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            reportes = null;
        }
        return reportes;
    }

}

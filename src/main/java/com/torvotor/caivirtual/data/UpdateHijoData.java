package com.torvotor.caivirtual.data;

import android.os.AsyncTask;

import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.Utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase utilizada para Actualizar un Hijo
 */
public class UpdateHijoData extends AsyncTask<String, Void, String> {

    /**
     * requestFinish runs on the UI thread with the raw response body, or an empty string after an
     * IOException.
     */
    public interface OnRequestUpdateHijoListener {
        public void requestFinish(String response);
    }

    private OnRequestUpdateHijoListener mOnRequestListener = null;

    /**
     * Envia al servidor el nuevo nombre del dispositivo
     *
     * @param params params[0] identificador de la cuenta, params[1] nombre del dispositivo
     * @return Un string como respuesta del request, vacio si hubo un error
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient mHttpClient = Utils.getHttpClient();
            HttpPut mHttpPut = new HttpPut(Constants.URL_BASE
                    + String.format(Constants.SERVICE_UPDATE_ACCOUNT, params[0]));
            JSONObject jsonObject = new JSONObject();
            try {
                // A null name removes the key, so the body is sent as {}.
                jsonObject.put("device_name", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpPut.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            mHttpPut.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
                    Constants.USER_NAME, Constants.PASSWORD), "UTF-8", false));
            mHttpPut.setHeader("Accept", "application/json");
            // Set explicitly so the request is sent as JSON rather than with the entity's
            // plain-text type.
            mHttpPut.setHeader("Content-type", "application/json");
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpPut);
            HttpEntity mHttpEntity = mHttpResponse.getEntity();
            // Error statuses are not told apart; their bodies reach the listener like a normal
            // response.
            return EntityUtils.toString(mHttpEntity);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resultado de la peticion al Webservice
     *
     * @param result Respuesta del servidor
     */
    @Override
    protected void onPostExecute(String result) {
        if (mOnRequestListener != null)
            mOnRequestListener.requestFinish(result);
    }

    /**
     * Metodo publico para inicializar el interfaz con la informacion del servidor
     *
     * @param mOnRequestListener mOnRequestListener
     */
    public void setOnRequestListener(OnRequestUpdateHijoListener mOnRequestListener) {
        // Set this before the task finishes; with no listener the result is dropped.
        this.mOnRequestListener = mOnRequestListener;
    }
}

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
 * Clase utilizada para Actualizar el estado de un reporte
 */
public class UpdateReporteData extends AsyncTask<String, Void, String> {

    /**
     * requestFinish runs on the UI thread with the raw response body, or an empty string after an
     * IOException.
     */
    public interface OnRequestUpdateReporteListener {
        public void requestFinish(String response);
    }

    private OnRequestUpdateReporteListener mOnRequestListener = null;

    /**
     * Envia al servidor el nuevo estado del reporte
     *
     * @param params params[0] identificador del reporte, params[1] nuevo estado
     * @return Un string como respuesta del request, vacio si hubo un error
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient mHttpClient = Utils.getHttpClient();
            HttpPut mHttpPut = new HttpPut(Constants.URL_BASE
                    + String.format(Constants.SERVICE_UPDATE_REPORTE, params[0]));
            JSONObject jsonObject = new JSONObject();
            try {
                // A null state removes the key, so the body becomes {}.
                jsonObject.put("estado", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpPut.setEntity(new StringEntity(jsonObject.toString()));
            mHttpPut.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
                    Constants.USER_NAME, Constants.PASSWORD), "UTF-8", false));
            mHttpPut.setHeader("Accept", "application/json");
            // Overrides the entity's plain-text type so the server reads the body as JSON.
            mHttpPut.setHeader("Content-type", "application/json");
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpPut);
            HttpEntity mHttpEntity = mHttpResponse.getEntity();
            // The status code is not checked, so an error body is returned as if it were a
            // success.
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
    public void setOnRequestListener(OnRequestUpdateReporteListener mOnRequestListener) {
        // Must be set before completion, otherwise the response is discarded.
        this.mOnRequestListener = mOnRequestListener;
    }

}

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
 * Clase utilizada para actualizar el Token
 */
public class UpdateTokenData extends AsyncTask<String, Void, String> {

    /**
     * requestFinish runs on the UI thread with the raw response body, or an empty string after an
     * IOException.
     */
    public interface OnRequestUpdateTokenListener {
        public void requestFinish(String response);
    }

    private OnRequestUpdateTokenListener mOnRequestListener = null;

    /**
     * Envia al servidor el nuevo token
     *
     * @param params params[0] identificador de la cuenta, params[1] token
     * @return Un string como respuesta del request, vacio si hubo un error
     */
    @Override
    protected String doInBackground(String... params) {
        try {
            HttpClient mHttpClient = Utils.getHttpClient();
            HttpPut mHttpPut = new HttpPut(Constants.URL_BASE
                    + String.format(Constants.SERVICE_UPDATE_TOKEN, params[0]));
            JSONObject jsonObject = new JSONObject();
            try {
                // A null token removes the key, so the server receives {}.
                jsonObject.put("token", params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHttpPut.setEntity(new StringEntity(jsonObject.toString()));
            mHttpPut.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
                    Constants.USER_NAME, Constants.PASSWORD), "UTF-8", false));
            mHttpPut.setHeader("Accept", "application/json");
            // Set explicitly so the body goes out as JSON instead of the entity's plain-text type.
            mHttpPut.setHeader("Content-type", "application/json");
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpPut);
            HttpEntity mHttpEntity = mHttpResponse.getEntity();
            // Any status is accepted; an error body reaches the listener unchanged.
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
    public void setOnRequestListener(OnRequestUpdateTokenListener mOnRequestListener) {
        // Set this before the task completes, or the response is lost.
        this.mOnRequestListener = mOnRequestListener;
    }

}

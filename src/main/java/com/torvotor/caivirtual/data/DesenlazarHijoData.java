/*
 * Unlinks a device on the server by posting its hash in a JSON body from a background thread, then
 * hands the raw response text to a listener on the UI thread. doInBackground builds the body, adds
 * basic authentication and JSON headers, executes the POST and reads the response. onPostExecute
 * forwards that text if a listener is set. An I/O failure yields an empty string in place of the
 * response.
 */
package com.torvotor.caivirtual.data;

import android.os.AsyncTask;

import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.Utils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DesenlazarHijoData extends AsyncTask<String, Void, String>
{
    private OnRequestDesenlazarHijoListener mOnRequestListener = null;

    @Override
    protected String doInBackground(String... params)
    {
        String response;

        try
        {
            HttpClient mHttpClient = Utils.getHttpClient();
            HttpPost mHttpPost = new HttpPost(Constants.URL_BASE + Constants.SERVICE_DESENLAZAR_ACCOUNT);
            JSONObject jsonObject = new JSONObject();

            try
            {
                // params[0] is sent unchanged as the body's only field. For example, a value of
                // "a1b2" gives a body whose device_hash is "a1b2".
                jsonObject.put("device_hash", params[0]);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // The entity is built even when the put above threw, in which case an empty JSON
            // object is sent.
            mHttpPost.setEntity(new StringEntity(jsonObject.toString()));
            // The false flag yields an Authorization header rather than a proxy header, using the
            // configured user name and password in UTF-8.
            mHttpPost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(Constants.USER_NAME, Constants.PASSWORD), "UTF-8", false));
            mHttpPost.setHeader("Accept", "application/json");
            mHttpPost.setHeader("Content-type", "application/json");

            HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
            HttpEntity mHttpEntity = mHttpResponse.getEntity();

            response = EntityUtils.toString(mHttpEntity);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Failure is signalled to the listener only by this empty string; the exception is
            // printed and not rethrown.
            response = "";
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Delivered on the UI thread; without a listener the response is ignored.
        if (mOnRequestListener != null)
            mOnRequestListener.requestFinish(result);
    }

    public interface OnRequestDesenlazarHijoListener
    {
        public abstract void requestFinish(String result);
    }

    public void setOnRequestListener(OnRequestDesenlazarHijoListener mOnRequestListener)
    {
        this.mOnRequestListener = mOnRequestListener;
    }
}

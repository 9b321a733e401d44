/*
 * Registers a device token with the remote service on a background thread and reports the raw
 * response text on the UI thread. doInBackground builds a JSON body from two string parameters,
 * posts it with basic authentication and JSON headers, and returns the response body.
 * onPostExecute then passes that string to the listener if one was set. Set the listener before
 * the task finishes, since it is read only in onPostExecute.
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

public class CreateTokenData extends AsyncTask<String, Void, String>
{
    private OnRequestCreateTokenListener mOnRequestListener = null;

    @Override
    protected String doInBackground(String... params)
    {
        String response;

        try
        {
            HttpClient mHttpClient = Utils.getHttpClient();
            HttpPost mHttpPost = new HttpPost(Constants.URL_BASE + Constants.SERVICE_CREATE_TOKEN);
            JSONObject jsonObject = new JSONObject();

            try
            {
                // params[0] must be a decimal integer string and is sent as the numeric
                // device_uid; params[1] is sent as the token, and device_os is fixed to ANDROID.
                // For example, params "42" and "abc" yield a body holding device_uid 42, device_os
                // ANDROID and token abc.
                jsonObject.put("device_uid", Integer.parseInt(params[0]));
                jsonObject.put("device_os", "ANDROID");
                jsonObject.put("token", params[1]);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            mHttpPost.setEntity(new StringEntity(jsonObject.toString()));
            // The false flag makes this an Authorization header rather than a proxy one, built
            // from the configured user name and password encoded as UTF-8.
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
            // A network or I/O failure reaches the listener as an empty string rather than an
            // exception, so an empty result signals failure.
            response = "";
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread after doInBackground returns; with no listener set, the result is
        // dropped.
        if (mOnRequestListener != null)
            mOnRequestListener.requestFinish(result);
    }

    public interface OnRequestCreateTokenListener
    {
        public abstract void requestFinish(String result);
    }

    public void setOnRequestListener(OnRequestCreateTokenListener mOnRequestListener)
    {
        this.mOnRequestListener = mOnRequestListener;
    }
}

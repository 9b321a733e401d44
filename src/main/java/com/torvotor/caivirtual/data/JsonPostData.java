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

/**
 * Base of the tasks that POST a JSON body to URL_BASE + a service path, as CreateTokenData does.
 * The result is the raw response body whatever the HTTP status, or "" if the request hit an
 * IOException.
 *
 * @param <L> the subclass's own listener
 */
public abstract class JsonPostData<L extends JsonPostData.OnRequestPostListener> extends AsyncTask<String, Void, String>
{
    private L mOnRequestListener = null;

    /**
     * Service path appended to Constants.URL_BASE, read when the task runs.
     */
    protected abstract String service();

    /**
     * Fills the JSON body from the execute parameters.
     */
    protected abstract void body(JSONObject jsonObject, String... params) throws JSONException;

    @Override
    protected String doInBackground(String... params)
    {
        String response;

        try
        {
            HttpClient mHttpClient = Utils.getHttpClient();
            HttpPost mHttpPost = new HttpPost(Constants.URL_BASE + service());
            JSONObject jsonObject = new JSONObject();

            try
            {
                // With org.json, putting a null value removes the key.
                body(jsonObject, params);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            mHttpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            // Basic authorization header built from the Constants credentials with UTF-8 encoding.
            // false marks it as a server header, not a proxy header.
            mHttpPost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(Constants.USER_NAME, Constants.PASSWORD), "UTF-8", false));
            mHttpPost.setHeader("Accept", "application/json");
            mHttpPost.setHeader("Content-type", "application/json");

            HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
            HttpEntity mHttpEntity = mHttpResponse.getEntity();

            // The status is not checked: an error answer's body (e.g. "406 Not Acceptable: ...")
            // reaches the listener as it is.
            response = (mHttpEntity != null) ? EntityUtils.toString(mHttpEntity) : "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // "" is the failure signal, so a listener cannot tell it apart from an empty response
            // body.
            response = "";
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result)
    {
        if (mOnRequestListener != null)
            mOnRequestListener.requestFinish(result);
    }

    public interface OnRequestPostListener
    {
        public abstract void requestFinish(String result);
    }

    public void setOnRequestListener(L mOnRequestListener)
    {
        this.mOnRequestListener = mOnRequestListener;
    }
}

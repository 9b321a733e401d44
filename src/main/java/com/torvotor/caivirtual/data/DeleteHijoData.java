/*
 * Sends an authenticated HTTP DELETE for one account identifier on a background thread and hands
 * the raw response body to a listener on the UI thread. The identifier in params[0] is substituted
 * into the SERVICE_DELETE_ACCOUNT path template with String.format and appended to the base URL.
 * I/O failures become an empty result instead of an exception.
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
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.util.EntityUtils;

public class DeleteHijoData extends AsyncTask<String, Void, String>
{
    private OnRequestDeleteHijoListener mOnRequestListener = null;

    @Override
    protected String doInBackground(String... params)
    {
        String response;

        try
        {
            HttpClient mHttpClient = Utils.getHttpClient();
            // If the template holds a single %s, a params[0] of "7" fills that slot; the value is
            // inserted as given.
            HttpDelete mHttpDelete = new HttpDelete(Constants.URL_BASE + String.format(Constants.SERVICE_DELETE_ACCOUNT, params[0]));
            mHttpDelete.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(Constants.USER_NAME, Constants.PASSWORD), "UTF-8", false));

            HttpResponse mHttpResponse = mHttpClient.execute(mHttpDelete);
            HttpEntity mHttpEntity = mHttpResponse.getEntity();

            response = EntityUtils.toString(mHttpEntity);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // On an I/O failure the listener receives an empty string in place of a body.
            response = "";
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Called on the UI thread; if setOnRequestListener was never called, the result is
        // discarded.
        if (mOnRequestListener != null)
            mOnRequestListener.requestFinish(result);
    }

    public interface OnRequestDeleteHijoListener
    {
        public abstract void requestFinish(String result);
    }

    public void setOnRequestListener(OnRequestDeleteHijoListener mOnRequestListener)
    {
        this.mOnRequestListener = mOnRequestListener;
    }
}

/*
 * Deletes one report on the server through an authenticated HTTP DELETE run on a background
 * thread, then delivers the response body to a listener on the UI thread. The report identifier in
 * params[0] is formatted into the SERVICE_DELETE_REPORTE path and appended to the base URL. Any
 * I/O failure is turned into an empty result string.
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

public class DeleteReporteData extends AsyncTask<String, Void, String>
{
    private OnRequestDeleteReporteListener mOnRequestListener = null;

    @Override
    protected String doInBackground(String... params)
    {
        String response;

        try
        {
            HttpClient mHttpClient = Utils.getHttpClient();
            // params[0] fills the format slot of the path template as given; a missing params[0]
            // throws before any request is made.
            HttpDelete mHttpDelete = new HttpDelete(Constants.URL_BASE + String.format(Constants.SERVICE_DELETE_REPORTE, params[0]));
            mHttpDelete.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(Constants.USER_NAME, Constants.PASSWORD), "UTF-8", false));

            HttpResponse mHttpResponse = mHttpClient.execute(mHttpDelete);
            HttpEntity mHttpEntity = mHttpResponse.getEntity();

            response = EntityUtils.toString(mHttpEntity);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // The listener sees an empty string when the request fails, so callers cannot tell a
            // failed request from an empty body.
            response = "";
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the UI thread; the result is passed on only if a listener has been set.
        if (mOnRequestListener != null)
            mOnRequestListener.requestFinish(result);
    }

    public interface OnRequestDeleteReporteListener
    {
        public abstract void requestFinish(String result);
    }

    public void setOnRequestListener(OnRequestDeleteReporteListener mOnRequestListener)
    {
        this.mOnRequestListener = mOnRequestListener;
    }
}

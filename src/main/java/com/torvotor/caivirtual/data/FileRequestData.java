package com.torvotor.caivirtual.data;

import android.os.AsyncTask;

import com.torvotor.caivirtual.utils.Constants;
import com.torvotor.caivirtual.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;

/**
 * <p/>
 * Base de las consultas GET que guardan la respuesta en un archivo local, igual que TriviasData.
 * Cada subclase solo elige la url y el archivo a partir de sus parametros.
 *
 * @param <L> el listener propio de la subclase
 */
public abstract class FileRequestData<L extends FileRequestData.OnRequestFileListener>
        extends AsyncTask<String, Integer, Boolean> {

    /**
     * Both callbacks run on the UI thread. progressUpdate gets a percentage and is only sent when
     * the server reports a length. requestFinish gets the file contents, or null if the download
     * failed. Each subclass names its own interface extending this one.
     */
    public interface OnRequestFileListener {
        public void progressUpdate(int progress);

        public void requestFinish(String response);
    }

    private L mOnRequestListener = null;

    /**
     * Set in doInBackground, so onPostExecute reads back the same file that was written.
     */
    private String mFile = null;

    /**
     * Url completa a consultar. Lee los Constants en el momento de la ejecucion.
     *
     * @param params los parametros de execute
     */
    protected abstract String url(String... params);

    /**
     * Ruta del archivo local donde se guarda la respuesta.
     *
     * @param params los parametros de execute
     */
    protected abstract String file(String... params);

    /**
     * Descarga la respuesta del servidor y la guarda en el archivo local
     *
     * @param params los que pida la subclase
     * @return True si se descargo el archivo, False en caso contrario
     */
    @Override
    protected Boolean doInBackground(String... params) {
        mFile = file(params);
        int count;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            HttpClient mHttpClient = Utils.getHttpClient();
            HttpGet mHttpGet = new HttpGet(url(params));
            // Sends the Basic Authorization header up front instead of waiting for a challenge.
            // false marks it as a server header, not a proxy header.
            mHttpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(
                    Constants.USER_NAME, Constants.PASSWORD), "UTF-8", false));
            HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
            HttpEntity entity = mHttpResponse.getEntity();
            // might be -1: server did not report the length
            int fileLength = (int) entity.getContentLength();
            input = entity.getContent();
            // An error answer is not saved, so an earlier good file stays.
            if (mHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                return false;
            // Written beside the file and moved over it only once complete.
            output = new FileOutputStream(mFile + ".tmp");
            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    input.close();
                    // A cancelled task calls onCancelled instead of onPostExecute. The finally
                    // block still closes the output.
                    return false;
                }
                total += count;
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                // Only count bytes are valid; the last read usually fills the buffer only partly.
                output.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }
        return new File(mFile + ".tmp").renameTo(new File(mFile));
    }

    /**
     * Metodo para actualizar la interfaz grafica con respecto a la descarga del archivo
     *
     * @param progress progreso del archivo ya descargado
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        if (mOnRequestListener != null)
            mOnRequestListener.progressUpdate(progress[0]);
    }

    /**
     * Lee el archivo ya guardado y lo entrega al listener.
     *
     * @param result True si se descargo, or False en caso contrario
     */
    @Override
    protected void onPostExecute(Boolean result) {
        if (result && Utils.fileExist(mFile)) {
            if (mOnRequestListener != null)
                mOnRequestListener.requestFinish(Utils.readFile(mFile));
        } else if (mOnRequestListener != null) {
            mOnRequestListener.requestFinish(null);
        }
    }

    /**
     * Metodo publico para inicializar el interfaz con la informacion del servidor
     *
     * @param mOnRequestListener mOnRequestListener
     */
    public void setOnRequestListener(L mOnRequestListener) {
        this.mOnRequestListener = mOnRequestListener;
    }

}

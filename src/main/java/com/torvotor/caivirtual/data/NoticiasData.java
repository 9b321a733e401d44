package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar las noticias de un tipo. params[0] es el tipo, p.ej.
 * Constants.SERVICE_BOLETINES; cada tipo tiene su propio archivo.
 */
public class NoticiasData extends FileRequestData<NoticiasData.OnRequestNoticiasListener> {

    public interface OnRequestNoticiasListener extends FileRequestData.OnRequestFileListener {
    }

    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + String.format(Constants.SERVICE_NOTICIAS, params[0]);
    }

    @Override
    protected String file(String... params) {
        return String.format(Constants.FILE_NOTICIAS, params[0]);
    }

}

/*
 * Supplies FileRequestData with the fixed terms-and-conditions endpoint and its cache file path;
 * url and file ignore any params, so every request for terms hits the same URL and file.
 */
package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar los terminos y condiciones
 */
public class TerminosData extends FileRequestData<TerminosData.OnRequestTerminosListener> {

    public interface OnRequestTerminosListener extends FileRequestData.OnRequestFileListener {
    }

    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + Constants.SERVICE_MESSAGE_TERMINOS;
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_TERMINOS;
    }

}

/*
 * Downloads the report module's message from URL_BASE plus SERVICE_MESSAGE_REPORTE into
 * FILE_MESSAGE_REPORTE; FileRequestData does the rest.
 */
package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar el mensaje del modulo de reporte
 */
public class MessageReporteData extends FileRequestData<MessageReporteData.OnRequestMessageReporteListener> {

    public interface OnRequestMessageReporteListener extends FileRequestData.OnRequestFileListener {
    }

    /**
     * Ignores the execute parameters, so every run fetches the same fixed URL.
     */
    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + Constants.SERVICE_MESSAGE_REPORTE;
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_MESSAGE_REPORTE;
    }

}

/*
 * Downloads the protection-circle message from URL_BASE plus SERVICE_MESSAGE_PROTECTIO into
 * FILE_MESSAGE_PROTECTIO; FileRequestData does the rest.
 */
package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar el mensaje del circulo de proteccion
 */
public class MessageProtectioData extends FileRequestData<MessageProtectioData.OnRequestMessageProtectioListener> {

    public interface OnRequestMessageProtectioListener extends FileRequestData.OnRequestFileListener {
    }

    /**
     * Takes no parameters from execute, so every run fetches and overwrites the same file.
     */
    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + Constants.SERVICE_MESSAGE_PROTECTIO;
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_MESSAGE_PROTECTIO;
    }

}

/*
 * Downloads the trivia module's message from URL_BASE plus SERVICE_MESSAGE_TRIVIA into
 * FILE_MESSAGE_TRIVIA; FileRequestData does the rest.
 */
package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar el mensaje del modulo de trivias
 */
public class MessageTriviasData extends FileRequestData<MessageTriviasData.OnRequestMessageTriviasListener> {

    public interface OnRequestMessageTriviasListener extends FileRequestData.OnRequestFileListener {
    }

    /**
     * Ignores the execute parameters, so every run fetches the same fixed URL.
     */
    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + Constants.SERVICE_MESSAGE_TRIVIA;
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_MESSAGE_TRIVIA;
    }

}

/*
 * Downloads the trivia levels from URL_BASE plus SERVICE_MESSAGE_NIVELES_TRIVIA into
 * FILE_MESSAGE_NIVELES_TRIVIA; FileRequestData handles the request, the file and the callbacks.
 */
package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar los niveles de las trivias
 */
public class MessageNivelesTriviasData extends FileRequestData<MessageNivelesTriviasData.OnRequestMessageNivelesTriviasListener> {

    public interface OnRequestMessageNivelesTriviasListener extends FileRequestData.OnRequestFileListener {
    }

    /**
     * The execute parameters are ignored, since the URL and the file are fixed.
     */
    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + Constants.SERVICE_MESSAGE_NIVELES_TRIVIA;
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_MESSAGE_NIVELES_TRIVIA;
    }

}

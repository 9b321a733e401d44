package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar el mensaje de la pantalla de ingreso
 */
public class MessageLoginData extends FileRequestData<MessageLoginData.OnRequestMessageLoginListener> {

    public interface OnRequestMessageLoginListener extends FileRequestData.OnRequestFileListener {
    }

    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + Constants.SERVICE_MESSAGE_LOGIN;
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_MESSAGE_LOGIN;
    }

}

package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar los dispositivos hijos de un usuario. params[0] es el id del
 * usuario padre.
 */
public class ProtectioHijosData extends FileRequestData<ProtectioHijosData.OnRequestProtectioHijosListener> {

    public interface OnRequestProtectioHijosListener extends FileRequestData.OnRequestFileListener {
    }

    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + String.format(Constants.SERVICE_PROTECTIO_HIJOS, params[0]);
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_PROTECTIO_HIJOS;
    }

}

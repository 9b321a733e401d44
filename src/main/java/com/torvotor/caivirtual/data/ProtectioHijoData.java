package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar un dispositivo hijo. params[0] es el id del dispositivo.
 */
public class ProtectioHijoData extends FileRequestData<ProtectioHijoData.OnRequestProtectioHijoListener> {

    public interface OnRequestProtectioHijoListener extends FileRequestData.OnRequestFileListener {
    }

    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + String.format(Constants.SERVICE_PROTECTIO_HIJO, params[0]);
    }

    /**
     * There is no FILE_PROTECTIO_HIJO: one file per device next to the list file, so the list
     * cache in FILE_PROTECTIO_HIJOS is not overwritten.
     */
    @Override
    protected String file(String... params) {
        return Constants.FILE_PROTECTIO_HIJOS + "_" + params[0];
    }

}

package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar un recurso (archivo). params[0] es el id del recurso; si hay
 * params[1], es la url completa que se consulta en lugar de SERVICE_RESOURCE.
 */
public class ResourceData extends FileRequestData<ResourceData.OnRequestResourceListener> {

    public interface OnRequestResourceListener extends FileRequestData.OnRequestFileListener {
    }

    @Override
    protected String url(String... params) {
        return (params.length > 1) ? params[1]
                : Constants.URL_BASE + String.format(Constants.SERVICE_RESOURCE, params[0]);
    }

    @Override
    protected String file(String... params) {
        return String.format(Constants.FILE_RESOURCE, params[0]);
    }

}

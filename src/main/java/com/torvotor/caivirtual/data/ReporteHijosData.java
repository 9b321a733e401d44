package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar un reporte. params[0] es el id del reporte.
 */
public class ReporteHijosData extends FileRequestData<ReporteHijosData.OnRequestReporteHijosListener> {

    public interface OnRequestReporteHijosListener extends FileRequestData.OnRequestFileListener {
    }

    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + String.format(Constants.SERVICE_REPORTE_PROTECTIO, params[0]);
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_REPORTE_HIJO;
    }

}

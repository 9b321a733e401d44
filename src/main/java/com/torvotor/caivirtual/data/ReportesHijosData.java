package com.torvotor.caivirtual.data;

import com.torvotor.caivirtual.utils.Constants;

/**
 * <p/>
 * Clase utilizada para consultar los reportes de un dispositivo hijo. params[0] es el id del
 * dispositivo.
 */
public class ReportesHijosData extends FileRequestData<ReportesHijosData.OnRequestReportesHijosListener> {

    public interface OnRequestReportesHijosListener extends FileRequestData.OnRequestFileListener {
    }

    @Override
    protected String url(String... params) {
        return Constants.URL_BASE + String.format(Constants.SERVICE_REPORTES_PROTECTIO, params[0]);
    }

    @Override
    protected String file(String... params) {
        return Constants.FILE_REPORTES_HIJO;
    }

}

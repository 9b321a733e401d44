/*
 * Holds the app's shared configuration as static strings: service paths, a few absolute URLs,
 * credentials and cache file paths. Most service values are paths starting with "/" that are meant
 * to follow URL_BASE, and several carry one %s slot to be filled with String.format. The FILE_
 * paths are built once, when the class is initialized, from the external storage directory plus
 * "/Android/data/" and NAME_PACKAGE; changing NAME_PACKAGE afterwards does not change them.
 */
package com.torvotor.caivirtual.utils;

import android.os.Environment;

/**
 * 
 * General constants of the application
 *
 */
public class Constants {

    //General Constants
    public static String NAME_PACKAGE = "com.torvotor.caivirtual";
    /**
     * Resolves to "com.torvotor.caivirtual.userprefs". GCMManager keeps the registration
     * id and app version in this same preferences file.
     */
    public static String NAME_USER_PREFERENCES = NAME_PACKAGE + ".userprefs";
    /**
     * GCMManager.registerId passes this value to GoogleCloudMessaging.register as the sender
     * argument.
     */
    public static String GOOGLE_NUMBER_PROJECT = "YOUR_GCM_SENDER_ID";
    /**
     * This is a complete absolute URL, not a path to append to URL_BASE.
     */
    public static String URL_MESSAGE = "https://v2.zopim.com/widget/livechat.html?key=YOUR_ZOPIM_KEY&lang=es&hostname=www.portal.example&api_calls=%5B%5B%22theme.setColors%22%2C%5B%7B%22%22%3A%22%23BDD503%22%7D%5D%5D%2C%5B%22theme.reload%22%2C%5B%5D%5D%2C%5B%22theme.reload%22%2C%5B%5D%5D%5D";
    public static String URL_FACEBOOK = "https://www.facebook.com/examplepage";
    public static String URL_TWITTER = "https://twitter.com/examplepage";
    public static String URL_REPORTE = "https://www.portal.example/incidente-informatico?ai=%s";

    // Service credentials
    public static String USER_NAME = "YOUR_USER_NAME";
    public static String PASSWORD = "YOUR_PASSWORD";

	/*
	 * ----------- Urls ----------- */
    public static String URL_BASE = "https://www.portal.example";

	/*
	 * ----------- Services Noticias -----------
	 */
    public static String SERVICE_NOTICIAS = "/node.json?type=%s";
    /**
     * Formatting SERVICE_NOTICIAS with one of these type names fills its type query:
     * String.format(SERVICE_NOTICIAS, SERVICE_GUIAS) gives "/node.json?type=guia".
     */
    public static String SERVICE_RECOMENDACIONES = "recomendacion";
    public static String SERVICE_BOLETINES = "boletin";
    public static String SERVICE_GUIAS = "guia";
    public static String SERVICE_INFORME = "informe";
    public static String SERVICE_INFOGRAFIAS = "infografia";
    public static String SERVICE_CASOS_OPERATIVOS = "caso_operativo";

	/*
	 * -----------Services Protectio-----------
	 */
    public static String SERVICE_PROTECTIO_HIJOS = "/dispositivo_hijo.json?device_parent=%s";
    public static String SERVICE_PROTECTIO_HIJO = "/dispositivo_hijo.json?id=%s";
    public static String SERVICE_REPORTES_PROTECTIO = "/reporte_protectio.json?dispositivo_hijo=%s";
    public static String SERVICE_REPORTE_PROTECTIO = "/reporte_protectio.json?id=%s";

    /*
     * ----------- Services Trivia -----------
	 */
    public static String SERVICE_TRIVIAS = "/node.json?type=trivia";

	/*
	 * ----------- Services User ----------- 
	 */
    public static String SERVICE_LOGIN = "/app_login";
    public static String SERVICE_REGISTER = "/nuevo_usuario";

	/*
	 * ----------- Services Message ----------- 
	 */

    public static String SERVICE_MESSAGE_LOGIN = "/mensaje_login/general.json";
    public static String SERVICE_MESSAGE_TERMINOS = "/node.json?nid=139";
    public static String SERVICE_MESSAGE_PROTECTIO = "/protectio/general.json";
    public static String SERVICE_MESSAGE_REPORTE = "/reporte/general.json";
    public static String SERVICE_MESSAGE_TRIVIA = "/trivias/general.json";
    public static String SERVICE_MESSAGE_NIVELES_TRIVIA = "/trivias/niveles.json";


	/*
	 * ----------- SERVICES Protectio ----------- 
	 */

    /* Personas */
    public static String SERVICE_NEW_ACCOUNT = "/dispositivo_hijo";
    /**
     * Update and delete share the same path string, so the string alone cannot tell the two
     * actions apart.
     */
    public static String SERVICE_UPDATE_ACCOUNT = "/dispositivo_hijo/%s";
    public static String SERVICE_DELETE_ACCOUNT = "/dispositivo_hijo/%s";
    public static String SERVICE_DESENLAZAR_ACCOUNT = "/desenlazar_dispositivo_hijo";

    /* Reportes */
    public static String SERVICE_UPDATE_REPORTE = "/reporte_protectio/%s";
    /**
     * As with accounts, update and delete resolve to the same path for a given id.
     */
    public static String SERVICE_DELETE_REPORTE = "/reporte_protectio/%s";

    /* GCM Token */
    public static String SERVICE_CREATE_TOKEN = "/app_token";
    public static String SERVICE_UPDATE_TOKEN = "/app_token/%s";

    /*
     * ----------- SERVICES file ----------- 
	 */
    public static String SERVICE_RESOURCE = "/file.json?fid=%s";


	/*------ External Storage ------*/
    public static String FILE_MESSAGE_LOGIN = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/message_login";

    /**
     * Resolves to the external storage directory followed by
     * "/Android/data/com.torvotor.caivirtual/message_reporte".
     */
    public static String FILE_MESSAGE_REPORTE = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/message_reporte";

    /**
     * The %s gives each value its own file: String.format(FILE_NOTICIAS, "guia") ends in
     * "/noticias_guia".
     */
    public static String FILE_NOTICIAS = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/noticias_%s";

    /**
     * Same pattern as FILE_NOTICIAS: formatting with "15" ends the path in "/resource_15".
     */
    public static String FILE_RESOURCE = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/resource_%s";

    public static String FILE_MESSAGE_TRIVIA = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/message_trivias";

    public static String FILE_MESSAGE_NIVELES_TRIVIA = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/niveles_trivias";

    public static String FILE_TRIVIAS = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/trivias";

    public static String FILE_MESSAGE_PROTECTIO = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/message_protectio";

    public static String FILE_PROTECTIO_HIJOS = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/protectio_hijos";

    public static String FILE_REPORTES_HIJO = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/reportes_hijo";

    public static String FILE_REPORTE_HIJO = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/reporte_hijo";

    public static String FILE_TERMINOS = Environment
            .getExternalStorageDirectory()
            + "/Android/data/"
            + NAME_PACKAGE
            + "/terminos";

}

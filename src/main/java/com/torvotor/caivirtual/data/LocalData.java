/*
 * Stores and reads string values in one private SharedPreferences file keyed by the TAG_
 * constants, and wipes cached content. setData and getData open the preferences file named by
 * Constants.NAME_USER_PREFERENCES on each call. clearAll uses setData to blank fifteen of the
 * seventeen keys, then deletes the files directly inside the app's folder on external storage.
 * Each method catches every exception and prints it instead of propagating it.
 */
package com.torvotor.caivirtual.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.torvotor.caivirtual.utils.Constants;

import java.io.File;

public class LocalData
{
    /**
     * These are the preference keys. clearAll resets all of them except TAG_USER_ID and
     * TAG_TOKEN_ID, so the user id and token survive a clear.
     */
    public static String
        TAG_USER_ID = "user_id",
        TAG_MESSAGE_USER = "message_user",
        TAG_MESSAGE_REPORTE = "message_reporte",
        TAG_NOTICIAS_RECOMENDACIONES = "noticias_recomendaciones",
        TAG_NOTICIAS_BOLETINES = "noticias_boletines",
        TAG_NOTICIAS_CASOS = "noticias_casos",
        TAG_NOTICIAS_GUIAS = "noticias_guias",
        TAG_NOTICIAS_INFOGRAFIAS = "noticias_infografias",
        TAG_NOTICIAS_INFORMES = "noticias_informes",
        TAG_MESSAGE_TRIVIAS = "message_trivias",
        TAG_MESSAGE_NIVELES_TRIVIAS = "message_niveles_trivias",
        TAG_TRIVIAS = "trivias",
        TAG_MESSAGE_PROTECTIO = "message_protectio",
        TAG_PROTECTIO_HIJOS = "protectio_hijos",
        TAG_REPORTES_HIJOS = "reportes_hijos",
        TAG_TERMINOS = "terminos",
        TAG_TOKEN_ID = "token_id";

    public static void clearAll(Activity activity)
    {
        try
        {
            String[] tags = new String[]{
                    TAG_MESSAGE_USER,
                    TAG_MESSAGE_REPORTE,
                    TAG_NOTICIAS_RECOMENDACIONES,
                    TAG_NOTICIAS_BOLETINES,
                    TAG_NOTICIAS_CASOS,
                    TAG_NOTICIAS_GUIAS,
                    TAG_NOTICIAS_INFOGRAFIAS,
                    TAG_NOTICIAS_INFORMES,
                    TAG_MESSAGE_TRIVIAS,
                    TAG_MESSAGE_NIVELES_TRIVIAS,
                    TAG_TRIVIAS,
                    TAG_MESSAGE_PROTECTIO,
                    TAG_PROTECTIO_HIJOS,
                    TAG_REPORTES_HIJOS,
                    TAG_TERMINOS
            };

            // Blanking writes an empty string rather than removing the key, and getData reports
            // that the same way as a key that was never written.
            for (int i = 0; i < tags.length; i++)
                LocalData.setData(activity, tags[i], "");

            File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + Constants.NAME_PACKAGE);

            // Only plain files directly inside the folder are deleted. Subdirectories and their
            // contents are left in place, and a missing folder skips this step.
            if (dir.isDirectory())
            {
                String[] children = dir.list();

                for (int i = 0; i < children.length; i++)
                {
                    File file = new File(dir, children[i]);

                    if (file.isFile())
                        file.delete();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void setData(Activity activity, String tag, String value)
    {
        try
        {
            SharedPreferences prefs = activity.getSharedPreferences(Constants.NAME_USER_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(tag, value);
            // commit writes synchronously and blocks the calling thread until the write finishes;
            // its boolean result is not checked.
            editor.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String getData(Activity activity, String tag)
    {
        String value;

        try
        {
            SharedPreferences prefs = activity.getSharedPreferences(Constants.NAME_USER_PREFERENCES, Context.MODE_PRIVATE);
            // A key that was never written returns an empty string. Only an exception yields null,
            // so callers face two different empty cases.
            value = prefs.getString(tag, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            value = null;
        }

        return value;
    }

}

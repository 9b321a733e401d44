/*
 * Drives HistorialActivity against the test server for one device and checks how its reports split
 * between the new-notifications list and the handled-history list, and which buttons each row
 * shows. It then checks what saving, reporting, deleting and tapping an image do. The helpers find
 * views by id in the activity. Every action is followed by waitFor on list sizes, because the
 * lists refill from the server after each action. A second test starts the screen with only an
 * unmatched report id and expects both lists to stay empty.
 */
package com.torvotor.caivirtual.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.HistorialActivity;
import com.torvotor.caivirtual.activity.ImageActivity;
import com.torvotor.caivirtual.parse.ProtectioParse;
import com.torvotor.caivirtual.utils.Constants;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistorialFragmentTest extends TestSupport {

    private HistorialActivity activity;

    private LinearLayout list(int id) {
        return (LinearLayout) activity.findViewById(id);
    }

    private View handled(int i) {
        return list(R.id.historial_list_historial).getChildAt(i);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The buttons a row shows: R(eportar), G(uardar), B(orrar). */
    private static String buttons(View row) {
        return (row.findViewById(R.id.reporteButtonReportar).getVisibility() == View.VISIBLE ? "R" : "")
                + (row.findViewById(R.id.reporteButtonGuardar).getVisibility() == View.VISIBLE ? "G" : "")
                + (row.findViewById(R.id.reporteButtonBorrar).getVisibility() == View.VISIBLE ? "B" : "");
    }

    private static String date(String pattern, long seconds) {
        // The server's times are in seconds, while DateFormat.format treats a Number as epoch
        // milliseconds, hence the factor of 1000; the JVM's default time zone applies.
        return new SimpleDateFormat(pattern).format(seconds * 1000);
    }

    @Test
    public void reportsSplitByStateThenSaveReportDeleteAndOpenImage() throws Exception {
        // device 11 as its linked row hands it over; reports 21 CREATED, 22 SAVED, 23 REPORTED
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HistorialActivity.class).putExtra("mProtectioHijoModel",
                ProtectioParse.protectioHijo(call("GET", "/dispositivo_hijo/11.json", null)));
        activity = Robolectric.buildActivity(HistorialActivity.class, in).setup().get();
        LinearLayout news = list(R.id.historial_list_notificaciones);
        // The CREATED report lands in the notifications list and the SAVED and REPORTED ones in
        // history, hence the counts 1 and 2.
        waitFor(() -> news.getChildCount() == 1 && list(R.id.historial_list_historial).getChildCount() == 2);
        View decor = activity.getWindow().getDecorView();
        assertEquals("Tablet Sofia", text(decor, R.id.historial_txv_nombre));
        assertEquals("Fecha de enlace " + date("dd/MM/yyyy", 1700000000L), text(decor, R.id.historial_txv_estado));
        View created = news.getChildAt(0);
        assertEquals("Fecha " + date("dd/MM/yyyy", 1700003600L), text(created, R.id.reporte_txv_fecha));
        assertEquals("Hora " + date("HH:mm:ss", 1700003600L), text(created, R.id.reporte_txv_hora));
        // A CREATED report offers all three actions, a SAVED one only Reportar and Borrar, and a
        // REPORTED one none.
        assertEquals("RGB", buttons(created));
        assertEquals("RB", buttons(handled(0)));
        assertEquals("", buttons(handled(1)));
        assertEquals(View.GONE, decor.findViewById(R.id.historial_text_empty_notificaciones).getVisibility());
        assertEquals(View.GONE, decor.findViewById(R.id.historial_text_empty_historial).getVisibility());

        // each action reloads the lists from the server
        created.findViewById(R.id.reporteButtonGuardar).performClick();
        // Saving moves the only new report into history, giving 0 and 3, and the
        // empty-notifications text then becomes visible.
        waitFor(() -> news.getChildCount() == 0 && list(R.id.historial_list_historial).getChildCount() == 3);
        assertEquals(View.VISIBLE, decor.findViewById(R.id.historial_text_empty_notificaciones).getVisibility());

        handled(0).findViewById(R.id.reporteButtonReportar).performClick();
        // Reporting turns the first history row into a reported one with no buttons and also opens
        // the browser on URL_REPORTE formatted with the report's image URL.
        waitFor(() -> buttons(handled(0)).isEmpty());
        String image = Constants.URL_BASE + "/files/imagen.png";
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(String.format(Constants.URL_REPORTE, image)), browser.getData());

        handled(1).findViewById(R.id.reporteButtonBorrar).performClick();
        // Cancelling the delete dialog must leave the report alone, so the next query still finds
        // report 22 SAVED on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.borrar_dialog_btn_cancelar).performClick();
        assertTrue(call("GET", "/reporte_protectio.json?id=22", null).contains("SAVED"));
        handled(1).findViewById(R.id.reporteButtonBorrar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.borrar_dialog_btn_aceptar).performClick();
        // Accepting the dialog deletes the report, and history drops from 3 rows to 2.
        waitFor(() -> list(R.id.historial_list_historial).getChildCount() == 2);

        // Tapping a report's image starts ImageActivity with the full image URL in the "image"
        // extra; building that activity from the same intent checks that the image actually loads.
        handled(0).findViewById(R.id.reporte_img_reporte).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(image, show.getStringExtra("image"));
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, show).setup().get();
        waitFor(() -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void anUnknownReportIdShowsNoReports() {
        // No device model is passed, only a report id with no match on the server.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), HistorialActivity.class).putExtra("reporteId", "99");
        activity = Robolectric.buildActivity(HistorialActivity.class, in).setup().get();
        // A fixed idle is used instead of waitFor because the expected outcome is that nothing
        // ever arrives.
        idleFor(1000);
        assertEquals(0, list(R.id.historial_list_notificaciones).getChildCount());
        assertEquals(0, list(R.id.historial_list_historial).getChildCount());
    }
}

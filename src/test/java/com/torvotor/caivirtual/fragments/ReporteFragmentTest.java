/*
 * Opens the report screen from the main drawer and checks its title and description. It then
 * checks that the report button hands an ACTION_VIEW intent to the system, addressed to the test
 * server's "/reportar" path. The texts fill in after the screen appears, so the test polls before
 * it reads them.
 */
package com.torvotor.caivirtual.fragments;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReporteFragmentTest extends TestSupport {

    @Test
    public void reporteShowsMessageAndButtonOpensEnlace() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Drawer position 1 with id 1 selects the report entry; a null view is enough for
        // performItemClick.
        drawer.performItemClick(null, 1, 1);
        idleFor(100);
        TextView titulo = (TextView) activity.findViewById(R.id.reporte_titulo);
        // The title starts out empty and is filled later, so the test waits for any text before it
        // compares.
        waitFor(() -> titulo.getText().length() > 0);
        assertEquals("Reporte un incidente", titulo.getText().toString());
        assertEquals("Cuentenos lo que paso",
                ((TextView) activity.findViewById(R.id.reporte_descripcion)).getText().toString());

        activity.findViewById(R.id.reporte_btn_reportar).performClick();
        // Robolectric records the started intent instead of opening a browser, so the test can
        // inspect its action and data.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.url() + "/reportar", opened.getDataString());
    }
}

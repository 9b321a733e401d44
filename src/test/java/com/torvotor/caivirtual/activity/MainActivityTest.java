/*
 * Robolectric test of MainActivity's navigation drawer. It checks that the drawer lists five
 * sections, each with a name, subtitle and icon. It then clicks every row and checks that the
 * drawer closes and the toolbar title follows. Noticias shows the pager; every other row shows its
 * fragment in the container.
 */
package com.torvotor.caivirtual.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.fragments.MapaFragment;
import com.torvotor.caivirtual.fragments.ProtectioFragment;
import com.torvotor.caivirtual.fragments.ReporteFragment;
import com.torvotor.caivirtual.fragments.TriviasFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    @Test
    public void drawerRowsSwitchSectionsAndClose() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        View pager = activity.findViewById(R.id.pager);
        View container = activity.findViewById(R.id.container);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, pager.getVisibility());

        // Noticias has no fragment class because it lives in the pager, not in the container.
        String[] names = {"Noticias", "Reporte", "Mapa", "Trivias", "Protectio"};
        Class<?>[] sections = {null, ReporteFragment.class, MapaFragment.class, TriviasFragment.class, ProtectioFragment.class};
        assertEquals(5, list.getAdapter().getCount());
        // Counting down from 4 makes every click change the section, since the activity starts on
        // Noticias. The last click then returns from a fragment to the pager.
        for (int i = 4; i >= 0; i--) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.drawer_name)).getText().toString());
            assertFalse(((TextView) row.findViewById(R.id.drawer_subtitle)).getText().toString().isEmpty());
            assertNotNull(((ImageView) row.findViewById(R.id.drawer_icon)).getDrawable());

            // Opened without animation, so the click starts from an open drawer and its closing
            // can be checked.
            drawer.openDrawer(GravityCompat.START, false);
            list.performItemClick(row, i, i);
            // Gives the closing slide time to run before the last frame is forced.
            idleFor(500);
            drawer.computeScroll(); // the frame that ends the closing slide
            idleFor(50);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(names[i], toolbar.getTitle().toString());
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (i == 0) {
                // Back on Noticias, no fragment remains in the container.
                assertNull(shown);
                assertEquals(View.VISIBLE, pager.getVisibility());
                assertEquals(View.GONE, container.getVisibility());
            } else {
                assertEquals(sections[i], shown.getClass());
                assertEquals(View.GONE, pager.getVisibility());
                assertEquals(View.VISIBLE, container.getVisibility());
            }
        }
    }
}

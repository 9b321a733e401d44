/*
 * Opens the map activity for a device model with id "11" and checks where the map places that
 * device. The map fragment sits inside the fragment held by protectio_mapa_container, and the map
 * arrives through an asynchronous callback. The test polls until that map holds two markers, then
 * picks the device marker by its icon and compares its position with fixed coordinates.
 */
package com.torvotor.caivirtual.fragments;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.ProtectioMapaActivity;
import com.torvotor.caivirtual.models.ProtectioHijosModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProtectioMapaFragmentTest extends TestSupport {

    @Test
    public void ubicacionShowsTheDeviceAtItsPosition() {
        ProtectioHijosModel hijo = new ProtectioHijosModel();
        hijo.setId("11");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ProtectioMapaActivity.class)
                .putExtra("mProtectioHijoModel", hijo);
        ProtectioMapaActivity activity = Robolectric.buildActivity(ProtectioMapaActivity.class, in).setup().get();

        // The map fragment is nested, so it is found through the child fragment manager of the
        // container's fragment, not through the activity's own manager.
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.protectio_mapa_container).getChildFragmentManager().findFragmentById(R.id.map);
        // A one-element array lets the callback lambda store the map, since a local variable
        // captured by a lambda cannot be reassigned.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        // my position and the device
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 2);
        Marker device = null;
        for (Marker m : map[0].getMarkers()) {
            // Only the icon resource tells the device marker from the user's marker. If no marker
            // has ic_map_hijo, device stays null and the next line throws NullPointerException.
            if (m.getIcon().getResourceId() == R.drawable.ic_map_hijo) {
                device = m;
            }
        }
        // Both coordinates are narrowed to float and compared with a delta of 0, so the double
        // position only has to round to exactly these float values.
        assertEquals(6.2442f, (float) device.getPosition().latitude, 0);
        assertEquals(-75.5812f, (float) device.getPosition().longitude, 0);
    }
}

/*
 * Exercises MapaFragment inside MainActivity. openMapa prepares location, permission and phone
 * shadows and opens the map from the drawer. It returns the GoogleMap once the position marker
 * shows and the fragment's two raw-file loads are flagged done. The tests toggle the quadrant and
 * office layers with their buttons and count markers and polylines. They also tap markers by
 * snippet to open info dialogs and check the ACTION_CALL intent each dialog starts. One test turns
 * GPS off to check the prompt and the fallback point.
 */
package com.torvotor.caivirtual.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.TestSupport;
import com.torvotor.caivirtual.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapaFragmentTest extends TestSupport {

    private MainActivity activity;
    private MapaFragment mapa;
    private ViewGroup mapView;

    /** Opens Mapa from the drawer (GPS on at a known fix, or off) and waits for my position marker. */
    private GoogleMap openMapa(boolean gps) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grants are made before the drawer opens the map, so the fragment finds them in place
        // when it first asks for the location.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With gps false no last known fix is set, and the gps-off test then expects the fallback
        // coordinates on the marker and camera.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        if (gps) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(6.25);
            fix.setLongitude(-75.56);
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);

        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapaFragment);
        mapa = (MapaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        SupportMapFragment mapFragment = (SupportMapFragment) mapa.getChildFragmentManager().findFragmentById(R.id.map);
        mapView = (ViewGroup) mapFragment.getView();
        // A one-element array lets the callback store the map, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        // A single marker means only the user's position is shown, before any layer is switched
        // on.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1);
        // the raw files are parsed on the fragment's own threads: let them end before a toggle
        waitFor(() -> loaded("loadedSede") && loaded("loadedCentroide"));
        return map[0];
    }

    private boolean loaded(String field) {
        try {
            // The flag is private, so it is read by reflection; a missing or renamed field becomes
            // an AssertionError rather than a silent pass.
            java.lang.reflect.Field f = MapaFragment.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.getBoolean(mapa);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the marker's view on the map, as a user would, and returns the dialog it opens. */
    private Dialog tapMarker(String snippet) {
        // Marker views are found among the map view's children by a content description equal to
        // the snippet, such as "sede/1"; if none matches, the test fails.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (snippet.equals(mapView.getChildAt(i).getContentDescription())) {
                mapView.getChildAt(i).performClick();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no marker " + snippet);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private Intent call(Dialog d, int button) {
        d.findViewById(button).performClick();
        // getNextStartedActivity returns and consumes the next started intent, so each call sees
        // the one its button just started.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call;
    }

    @Test
    public void mapaShowsPositionQuadrantsOfficesAndCallsAnOffice() {
        GoogleMap map = openMapa(true);
        Marker me = map.getMarkers().get(0);
        assertEquals(6.25, me.getPosition().latitude, 0);
        assertEquals(-75.56, map.getCameraTarget().longitude, 0);

        click(R.id.btn_cuadrantes);
        // Quadrants add three polylines and three centroid markers; the position marker is no
        // longer among them.
        waitFor(() -> map.getPolylines().size() == 3 && map.getMarkers().size() == 3);
        click(R.id.btn_sedes_denuncia);
        // Offices add three markers to the three centroids, making 6.
        waitFor(() -> map.getMarkers().size() == 6);

        Dialog sede = tapMarker("sede/1");
        assertEquals("Llamar a Sala de denuncias 2", text(sede, R.id.denuncie_txv_titulo));
        assertEquals("Sala de denuncias Sur", text(sede, R.id.denuncie_txv_nombre));
        assertEquals("Carrera 38 # 5-12", text(sede, R.id.denuncie_txv_direccion));
        assertEquals("6044446666", text(sede, R.id.denuncie_txv_telefono));
        assertEquals("Lunes a sábado 7:00 a 19:00", text(sede, R.id.denuncie_txv_horario));
        // The call button dials the number shown in the dialog through a tel: URI.
        assertEquals("tel:6044446666", call(sede, R.id.denuncie_btn_llamar).getDataString());

        // My-location clears both layers at once, leaving one marker without a snippet back at the
        // GPS fix.
        click(R.id.btn_mi_ubicacion);
        assertEquals(0, map.getPolylines().size());
        assertEquals(1, map.getMarkers().size());
        assertNull(map.getMarkers().get(0).getSnippet());
        assertEquals(6.25, map.getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void repeatedCentroidIsDroppedAndPoliceMarkerOpensItsOwnEntry() {
        GoogleMap map = openMapa(true);
        click(R.id.btn_cuadrantes);
        // Four quadrant entries yield three markers because entries 1 and 3 share a point; the
        // idle and recount check that no fourth marker turns up late.
        waitFor(() -> map.getMarkers().size() == 3);
        idleFor(100);
        assertEquals(3, map.getMarkers().size());

        // entries 1 and 3 share a point, so the third marker is entry 4
        Dialog policia = tapMarker("centroide/2");
        assertEquals("Llamar cuadrante 4", text(policia, R.id.policia_txv_titulo));
        assertEquals("Patrullera Vargas", text(policia, R.id.policia_txv_nombre));
        assertEquals("3004567890", text(policia, R.id.policia_txv_telefono));
        assertEquals("tel:3004567890", call(policia, R.id.policia_btn_llamar).getDataString());
    }

    @Test
    public void gpsOffAsksForItAndUsesTheFallbackPoint() {
        // openMapa still waits for one marker, which here sits at the fallback point rather than a
        // GPS fix.
        GoogleMap map = openMapa(false);
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertEquals("Activa el GPS para llevarte a tu posición actual", text(message, R.id.message_description));
        assertEquals(6.20877237, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(-75.567458, map.getCameraTarget().longitude, 0);
    }

    @Test
    public void cuadrantesOffKeepsOnlyTheOffices() {
        GoogleMap map = openMapa(true);
        click(R.id.btn_cuadrantes);
        click(R.id.btn_sedes_denuncia);
        waitFor(() -> map.getPolylines().size() == 3 && map.getMarkers().size() == 6);

        click(R.id.btn_cuadrantes);
        // Switching quadrants off removes the three centroids and all polylines, leaving only the
        // three office markers out of 6.
        waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(0, map.getPolylines().size());
        for (Marker m : map.getMarkers()) {
            assertTrue(m.getSnippet().startsWith("sede/"));
        }
    }

    @Test
    public void sedesOffKeepsOnlyTheQuadrantsAndOnAgainShowsEachOfficeOnce() {
        GoogleMap map = openMapa(true);
        click(R.id.btn_cuadrantes);
        click(R.id.btn_sedes_denuncia);
        waitFor(() -> map.getPolylines().size() == 3 && map.getMarkers().size() == 6);

        click(R.id.btn_sedes_denuncia);
        // Switching offices off leaves the three polylines and three markers, each with a
        // centroide/ snippet.
        waitFor(() -> map.getPolylines().size() == 3 && map.getMarkers().size() == 3);
        for (Marker m : map.getMarkers()) {
            assertTrue(m.getSnippet().startsWith("centroide/"));
        }

        click(R.id.btn_sedes_denuncia);
        // Turning offices on again must give 6 markers, not 9, so each office is added only once;
        // the idle and recount catch late duplicates.
        waitFor(() -> map.getMarkers().size() == 6);
        idleFor(100);
        assertEquals(6, map.getMarkers().size());
    }
}

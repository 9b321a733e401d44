/*
 * Shows a map that can display the user's position, police quadrant outlines, centroid markers and
 * station markers, all read from bundled JSON resources and switched on and off by three buttons
 * in the hosting activity. onCreateView sets up the map asynchronously and starts two background
 * parses that fill the station and centroid lists. The click handlers in onViewCreated then draw
 * or clear overlays. Shared flags let a draw request made before its parse finishes be carried out
 * when the parse ends. Each point marker's snippet holds "kind/index", so the click listener can
 * find the record again in the lists and open a call dialog.
 */
package com.torvotor.caivirtual.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.models.CentroideModel;
import com.torvotor.caivirtual.models.SedeModel;
import com.torvotor.caivirtual.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapaFragment extends Fragment {

    /**
     * Assigned only in the onMapReady callback, so it stays null until the map is ready; code that
     * can run earlier checks it for null first.
     */
    private GoogleMap mMap;

    /**
     * Position used for the user marker and the camera. onMapReady sets it to a fixed default, and
     * the first location fix that carries a location replaces it.
     */
    private LatLng mLatLng;

    private Button mUbicacion;
    private Button mCuadrante;
    private Button mDenuncie;

    /**
     * The indicator views also hold the toggle state: a VISIBLE indicator means that overlay is
     * on, and each button handler reads it to decide whether to switch on or off.
     */
    private View mIndUbicacion;
    private View mIndCuadrante;
    private View mIndDenuncie;

    private SupportMapFragment mapFragment;

    private ProgressDialog mDialog;

    /**
     * Filled by loadSede's thread in file order. A station's position in this list is the number
     * written into its marker snippet, such as "sede/3", so the list must keep its order once
     * markers are drawn.
     */
    private ArrayList<SedeModel> mSedeModel = new ArrayList<>();
    /**
     * Filled by loadCentroide in file order. Features at the same coordinates are skipped, so this
     * list can be shorter than the resource's feature array, and snippet numbers index this list
     * rather than the file.
     */
    private ArrayList<CentroideModel> mCentroideModel = new ArrayList<>();

    /**
     * Set when station markers are requested. If the parse is not done yet, loadSede reads this
     * flag when it finishes and draws the markers then.
     */
    private boolean loadPointSede = false;
    private boolean loadPointCentroide = false;

    /**
     * The late draw in loadSede runs only when this flag and loadPointSede are both true. It
     * starts true and is set true again at the end of each draw pass.
     */
    private boolean loadPointSedeFinish = true;
    private boolean loadPointCentroideFinish = true;

    /**
     * Becomes true only after every station feature has parsed. Until then loadPointSede shows the
     * dialog but adds no markers.
     */
    private boolean loadedSede = false;
    private boolean loadedCentroide = false;

    /**
     * Camera zoom level used both for the default position and for the user's position.
     */
    private int zoomMap = 16;

    /**
     * Kept so the quadrant and station toggles can remove just this marker without clearing the
     * other overlays.
     */
    Marker userMarker;

    public MapaFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the loading dialog, requests the map asynchronously and starts both resource parses
     * before returning the inflated view, so parsing runs while the map is being set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mapa, container, false);

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage("Por favor espere...");
        mDialog.setTitle("Cargando");
        // Not cancelable, so the user can't dismiss it while markers or polylines are still being
        // posted to the map.
        mDialog.setCancelable(false);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setMyLocationEnabled(true);

                // Fixed fallback position. It is used when GPS is off or when the first location
                // callback carries no location.
                mLatLng = new LatLng(6.20877237, -75.567458);

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // With GPS off a fix may never arrive, so the user is told to turn it on and the
                // camera moves straight to the fallback.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    dialogMessage("", "Activa el GPS para llevarte a tu posición actual");
                    if (mMap != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, zoomMap));
                    }
                }

                // Only the first callback acts: the listener's own load field flips to true after
                // the marker is placed, so later fixes neither move the camera nor add more
                // markers.
                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    boolean load = false;

                    @Override
                    public void onMyLocationChange(Location location) {
                        if (!load) {
                            if (location != null) {
                                // A null location leaves mLatLng unchanged, so the marker goes to
                                // the fallback position.
                                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            }

                            MarkerOptions mMarkerOptions = new MarkerOptions();
                            mMarkerOptions.position(mLatLng);
                            mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current));
                            userMarker = mMap.addMarker(mMarkerOptions);

                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, zoomMap));

                            // The built-in location layer is switched off once the custom marker
                            // stands in for it.
                            mMap.setMyLocationEnabled(false);
                            load = true;
                        }
                    }
                });

                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // The user position marker has no snippet
                        if (marker.getSnippet() == null) {
                            return false;
                        }

                        // For example, "centroide/5" splits into ["centroide", "5"]. The prefix
                        // picks the branch, and info[1] parsed as 5 selects
                        // mCentroideModel.get(5).
                        String[] info = marker.getSnippet().split("/");
                        if(info[0].equals("sede")) {
                            // Declared final so the call button's listener can read the phone
                            // number when it is clicked later.
                            final SedeModel s = mSedeModel.get(Integer.parseInt(info[1]));

                            final Dialog d = new Dialog(getActivity());
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(R.layout.dialog_denuncie);

                            TextView tvTitulo = (TextView) d.findViewById(R.id.denuncie_txv_titulo);
                            TextView tvNombre = (TextView) d.findViewById(R.id.denuncie_txv_nombre);
                            TextView tvDireccion = (TextView) d.findViewById(R.id.denuncie_txv_direccion);
                            TextView tvTelefono = (TextView) d.findViewById(R.id.denuncie_txv_telefono);
                            TextView tvHorario = (TextView) d.findViewById(R.id.denuncie_txv_horario);
                            Button btnLlamar = (Button) d.findViewById(R.id.denuncie_btn_llamar);

                            tvTitulo.setText("Llamar a Sala de denuncias " + String.valueOf(s.getId()));
                            tvNombre.setText(s.getUnidad());
                            tvDireccion.setText(s.getDireccion());
                            tvTelefono.setText(s.getTelefono());
                            tvHorario.setText(s.getHorario());

                            btnLlamar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                        // Devices without telephony report PHONE_TYPE_NONE, and
                                        // then the click does nothing.
                                        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                                            // ACTION_CALL places the call directly rather than
                                            // opening the dialer with the number filled in.
                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:" + s.getTelefono()));
                                            startActivity(callIntent);
                                        }
                                    } catch (ActivityNotFoundException activityException) {
                                        // If no activity handles the call intent, the failure is
                                        // only logged and the dialog stays open.
                                        Log.e("Calling a Phone Number", "Call failed", activityException);
                                    }
                                }
                            });

                            d.show();
                        }else if(info[0].equals("centroide")){
                            // Same lookup as the station branch, using the centroid list, the
                            // police dialog layout and the employee name instead of the address
                            // and hours.
                            final CentroideModel c = mCentroideModel.get(Integer.parseInt(info[1]));

                            final Dialog d = new Dialog(getActivity());
                            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            d.setContentView(R.layout.dialog_policia);

                            TextView tvTitulo = (TextView) d.findViewById(R.id.policia_txv_titulo);
                            TextView tvNombre = (TextView) d.findViewById(R.id.policia_txv_nombre);
                            TextView tvTelefono = (TextView) d.findViewById(R.id.policia_txv_telefono);
                            Button btnLlamar = (Button) d.findViewById(R.id.policia_btn_llamar);

                            tvTitulo.setText("Llamar cuadrante "+String.valueOf(c.getId()));
                            tvNombre.setText(c.getEmpleado());
                            tvTelefono.setText(c.getTelefono());

                            btnLlamar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse("tel:" + c.getTelefono()));
                                            startActivity(callIntent);
                                        }
                                    } catch (ActivityNotFoundException activityException) {
                                        Log.e("Calling a Phone Number", "Call failed", activityException);
                                    }
                                }
                            });

                            d.show();
                        }
                        // Returning false keeps the map's default tap behaviour, which centres the
                        // camera on the marker and shows its info window if it has one.
                        return false;
                    }
                });
            }
        });

        // Both parses start here, independent of the map. Their results reach the map only when a
        // toggle asks for them, either at once or when the parse finishes.
        loadSede();
        loadCentroide();
        return view;
    }

    /**
     * Looks the buttons and indicators up in the activity's views, not in this fragment's view, so
     * they must exist in the host layout. Only the location indicator starts visible, matching the
     * user marker placed on the first fix.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mUbicacion = (Button) getActivity().findViewById(R.id.btn_mi_ubicacion);
        mCuadrante = (Button) getActivity().findViewById(R.id.btn_cuadrantes);
        mDenuncie = (Button) getActivity().findViewById(R.id.btn_sedes_denuncia);

        mIndUbicacion = getActivity().findViewById(R.id.btn_indicador_mi_ubicacion);
        mIndCuadrante = getActivity().findViewById(R.id.btn_indicador_cuadrantes);
        mIndDenuncie = getActivity().findViewById(R.id.btn_indicador_sede_denuncia);

        mIndUbicacion.setVisibility(View.VISIBLE);
        mIndCuadrante.setVisibility(View.INVISIBLE);
        mIndDenuncie.setVisibility(View.INVISIBLE);

        mUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on location hides the other two indicators, and clear() below removes
                // every marker and polyline to match.
                mIndCuadrante.setVisibility(View.INVISIBLE);
                mIndDenuncie.setVisibility(View.INVISIBLE);

                if (mMap != null) {
                    mMap.clear();
                }

                // Pressing location while it is on only hides its indicator and turns off the
                // location layer; clear() has already emptied the map.
                if (mIndUbicacion.getVisibility() == View.VISIBLE) {
                    mIndUbicacion.setVisibility(View.INVISIBLE);
                    if (mMap != null) {
                        mMap.setMyLocationEnabled(false);
                    }
                } else {
                    mIndUbicacion.setVisibility(View.VISIBLE);

                    if (mMap != null) {
                        // The location layer is turned on only briefly. The marker goes at the
                        // last known mLatLng without waiting for a new fix, and the layer is
                        // turned off again.
                        mMap.setMyLocationEnabled(true);

                        MarkerOptions mMarkerOptions = new MarkerOptions();
                        mMarkerOptions.position(mLatLng);
                        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current));
                        userMarker = mMap.addMarker(mMarkerOptions);

                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, zoomMap));

                        mMap.setMyLocationEnabled(false);
                    }
                }
            }
        });

        mCuadrante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndUbicacion.setVisibility(View.INVISIBLE);
                // Any quadrant click drops the user marker and leaves the location toggle off.
                if (userMarker != null) {
                    userMarker.remove();
                }
                if (mMap != null) {
                    mMap.setMyLocationEnabled(false);
                }

                // Turning quadrants off calls clear(), which also removes station markers, so
                // those are redrawn below if their indicator is still visible.
                if (mIndCuadrante.getVisibility() == View.VISIBLE) {
                    mIndCuadrante.setVisibility(View.INVISIBLE);
                    if (mMap != null) {
                        mMap.clear();
                    }

                    // Marks centroid markers as no longer wanted, so a centroid parse that
                    // finishes late won't draw them.
                    loadPointCentroide = false;
                    if (mIndDenuncie.getVisibility() == View.VISIBLE) {
                        loadPointSede();
                    }
                } else {
                    mIndCuadrante.setVisibility(View.VISIBLE);
                    // The outlines and the centroid markers each start their own thread, so they
                    // can appear in either order.
                    loadCuadrantes();
                    loadPointCentroide();
                }
            }
        });

        mDenuncie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIndUbicacion.setVisibility(View.INVISIBLE);
                if (userMarker != null) {
                    userMarker.remove();
                }
                if (mMap != null) {
                    mMap.setMyLocationEnabled(false);
                }

                if (mIndDenuncie.getVisibility() == View.VISIBLE) {
                    mIndDenuncie.setVisibility(View.INVISIBLE);
                    if (mMap != null) {
                        // clear() also removes the quadrants and their markers, so they are
                        // redrawn below if that toggle is still on.
                        mMap.clear();
                    }

                    // Marks station markers as no longer wanted, so a station parse that finishes
                    // late won't draw them.
                    loadPointSede = false;
                    if (mIndCuadrante.getVisibility() == View.VISIBLE) {
                        loadCuadrantes();
                        loadPointCentroide();
                    }
                } else {
                    mIndDenuncie.setVisibility(View.VISIBLE);

                    loadPointSede();
                }
            }
        });

    }

    /**
     * Parses the station resource on a new thread. Coordinates and text come from each feature's
     * attributes object, and one model is appended per feature. When parsing ends it draws at once
     * if drawing was asked for while the data was loading. A bad value, such as a LATITUD that
     * isn't a number, ends the loop in the catch, leaving the list partly filled and loadedSede
     * false.
     */
    private void loadSede() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = Utils.readFile(getResources()
                        .openRawResource(R.raw.salas));

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("features");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // Coordinates are read as strings and converted to Float. The models hold
                        // Float, and the marker code widens them to double for LatLng.
                        Float lat = Float.valueOf(jsonObject1.getJSONObject("attributes").getString("LATITUD"));
                        Float lng = Float.valueOf(jsonObject1.getJSONObject("attributes").getString("LONGITUD"));
                        String id = jsonObject1.getJSONObject("attributes").getString("OBJECTID");
                        String unidad = jsonObject1.getJSONObject("attributes").getString("UNIDAD");
                        String direcc = jsonObject1.getJSONObject("attributes").getString("DIRECCION");
                        String telefono = jsonObject1.getJSONObject("attributes").getString("TELEFONO");
                        String horario = jsonObject1.getJSONObject("attributes").getString("HORARIO");

                        SedeModel s = new SedeModel();
                        s.setId(Integer.valueOf(id));
                        s.setLat(lat);
                        s.setLng(lng);
                        s.setUnidad(unidad);
                        s.setDireccion(direcc);
                        s.setTelefono(telefono);
                        s.setHorario(horario);

                        mSedeModel.add(s);
                    }

                    loadedSede = true;
                    // Late draw: if the station toggle was pressed before this parse ended,
                    // loadPointSede only set its flag and showed the dialog, so the markers are
                    // drawn here. The call comes from this background thread, which is why
                    // loadPointSede posts its UI work.
                    if (loadPointSede && loadPointSedeFinish) {
                        loadPointSede();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Parses the centroid resource on a new thread in the same way as loadSede. Latitude and
     * longitude come from the N and W attributes, and entries at already seen coordinates are
     * dropped. On success it sets loadedCentroide and runs the late draw if centroid markers were
     * requested.
     */
    private void loadCentroide() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = Utils.readFile(getResources()
                            .openRawResource(R.raw.centroide));

                    JSONObject jsonObjectGeneral = new JSONObject(json);
                    JSONArray jsonArray = jsonObjectGeneral.getJSONArray("features");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // N is used as latitude and W as longitude, and loadPointCentroide passes
                        // them to LatLng in that order.
                        Float lat = Float.valueOf(jsonObject.getJSONObject("attributes").getString("N"));
                        Float lng = Float.valueOf(jsonObject.getJSONObject("attributes").getString("W"));
                        String id = jsonObject.getJSONObject("attributes").getString("OBJECTID");
                        String empleado = jsonObject.getJSONObject("attributes").getString("EMPLEADO");
                        String telefono = jsonObject.getJSONObject("attributes").getString("TELEFONO");

                        CentroideModel c = new CentroideModel();
                        c.setId(Long.parseLong(id));
                        c.setLat(lat);
                        c.setLng(lng);
                        c.setEmpleado(empleado);
                        c.setTelefono(telefono);

                        // Scans every entry kept so far; a feature whose lat and lng both equal an
                        // earlier one's is dropped. Two features at the same point therefore give
                        // one marker, and the cost grows with the square of the feature count.
                        boolean found = false;
                        for (int j = 0; j < mCentroideModel.size(); j++) {
                            if (mCentroideModel.get(j).getLat().equals(c.getLat()) && mCentroideModel.get(j).getLng().equals(c.getLng())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            mCentroideModel.add(c);
                        }
                    }

                    loadedCentroide = true;
                    // Same late-draw rule as in loadSede, keyed on the centroid flags.
                    if (loadPointCentroide && loadPointCentroideFinish) {
                        loadPointCentroide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Called from button handlers on the UI thread and from loadSede's thread, so the dialog is
     * shown through runOnUiThread. If the data is loaded, a new thread posts one marker per
     * station and then posts the dismiss. Runnables posted from one thread run in order, so the
     * dismiss comes after every marker is added. If the data is not loaded, the dialog stays up
     * until loadSede calls back here.
     */
    private void loadPointSede() {
        if (mMap != null) {
            loadPointSede = true;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                }
            });

            if (loadedSede) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mSedeModel.size(); i++) {
                            // j and the local mLatLng are final copies, so each posted runnable
                            // keeps its own index and position. The local mLatLng hides the field
                            // of the same name.
                            final int j = i;
                            final LatLng mLatLng = new LatLng(mSedeModel.get(i).getLat(), mSedeModel.get(i).getLng());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MarkerOptions mMarkerOptions = new MarkerOptions();
                                    mMarkerOptions.position(mLatLng);
                                    mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.sede_map));
                                    // The marker click listener parses this number back to find
                                    // the station.
                                    String info = "sede/"+String.valueOf(j);
                                    mMarkerOptions.snippet(info);
                                    mMap.addMarker(mMarkerOptions);
                                }
                            });
                        }

                        loadPointSedeFinish = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.dismiss();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    private void loadPointCentroide() {
        if (mMap != null) {
            // No dialog is shown here; when quadrants are turned on, loadCuadrantes shows it.
            loadPointCentroide = true;

            if (loadedCentroide) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mCentroideModel.size(); i++) {
                            final int j = i;
                            final LatLng mLatLng = new LatLng(mCentroideModel.get(i).getLat(), mCentroideModel.get(i).getLng());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MarkerOptions mMarkerOptions = new MarkerOptions();
                                    mMarkerOptions.position(mLatLng);
                                    mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.police_map));
                                    String info = "centroide/"+String.valueOf(j);
                                    mMarkerOptions.snippet(info);
                                    mMap.addMarker(mMarkerOptions);
                                }
                            });
                        }

                        // Marks the centroid draw pass done, the counterpart of
                        // loadPointSedeFinish.
                        loadPointCentroideFinish = true;
                    }
                }).start();
            }
        }

    }

    /**
     * Shows the dialog, then parses the quadrant resource on a new thread. Each feature becomes
     * one polyline built from the first ring of its geometry and posted to the UI thread. The
     * dismiss is posted after the last polyline, so it runs after all of them. The file is parsed
     * again on every toggle-on.
     */
    private void loadCuadrantes() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = Utils.readFileBuffer(getResources()
                            .openRawResource(R.raw.cuadrantes));

                    JSONObject jsonObjectGeneral = new JSONObject(json);
                    JSONArray jsonArray = jsonObjectGeneral.getJSONArray("features");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject jsonObjectGeometry = jsonObject.getJSONObject("geometry");
                        JSONArray jsonArrayRings = jsonObjectGeometry.getJSONArray("rings");
                        // Only ring 0 of each feature is used; any further rings are ignored.
                        JSONArray jsonArrayRings1 = jsonArrayRings.getJSONArray(0);

                        final PolylineOptions polylineOptions = new PolylineOptions();
                        for (int j = 0; j < jsonArrayRings1.length(); j++) {
                            JSONArray jsonLocation = jsonArrayRings1.getJSONArray(j);

                            // Points are stored as [longitude, latitude], so a point [x, y]
                            // becomes LatLng(y, x).
                            LatLng mLatLng = new LatLng(jsonLocation.getDouble(1), jsonLocation.getDouble(0));
                            polylineOptions.add(mLatLng);
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Width and colour are set on the UI thread just before the
                                // polyline is added to the map.
                                polylineOptions.width(5);
                                polylineOptions.color(Color.parseColor("#6e02c1"));
                                mMap.addPolyline(polylineOptions);
                            }
                        });
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Streams the quadrant resource through JsonReader instead of loading it as one string, and
     * leaves the traversal to readCuadrantes. It runs on the calling thread. Closing the reader in
     * finally also closes the wrapped streams, whether parsing succeeded or failed.
     */
    private void loadCuadrantesStream() {
        JsonReader reader = null;
        try {
            InputStream openStream = getResources().openRawResource(R.raw.cuadrantes);
            InputStream inputStream = new BufferedInputStream(openStream);
            Reader streamReader = new InputStreamReader(inputStream);
            reader = new JsonReader(streamReader);
            readCuadrantes(reader);

        } catch (Exception e) {
            Log.e("MapFragment", e.getLocalizedMessage(), e);
        } finally {
            if (reader != null) try {
                reader.close();
            } catch (IOException e) {
                Log.e("MapFragment", e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Walks features[].geometry.rings and skips every other key with skipValue, so extra fields
     * don't break the walk. It draws every ring of a feature as one red polyline, and only if the
     * map exists. A structure that doesn't match the begin/end calls throws IllegalStateException,
     * which passes through this catch to the one in loadCuadrantesStream.
     */
    private void readCuadrantes(JsonReader reader) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("features")) { //Array
                    reader.beginArray();
                    while (reader.hasNext()) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String name2 = reader.nextName();
                            if (name2.equals("geometry")) { //Object
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String name3 = reader.nextName();
                                    if (name3.equals("rings")) { //Array
                                        reader.beginArray();
                                        while (reader.hasNext()) {
                                            final PolylineOptions polylineOptions = new PolylineOptions();
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                reader.beginArray();
                                                while (reader.hasNext()) {
                                                    // Values are read in pairs, longitude first, so each
                                                    // point array must hold an even count. A point [x,
                                                    // y] becomes LatLng(y, x).
                                                    Double lng = reader.nextDouble();
                                                    Double lat = reader.nextDouble();

                                                    LatLng mLatLng = new LatLng(lat, lng);
                                                    polylineOptions.add(mLatLng);
                                                }
                                                reader.endArray();
                                            }
                                            reader.endArray();

                                            // When the map isn't ready, the ring is still read, so
                                            // the stream stays in step, but nothing is drawn.
                                            if (mMap != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        polylineOptions.width(5);
                                                        polylineOptions.color(Color.RED);
                                                        mMap.addPolyline(polylineOptions);
                                                    }
                                                });

                                            }
                                        }
                                        reader.endArray();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a title-less message dialog from the given title and description, with an
     * OK button that dismisses it. onMapReady uses it to ask for GPS.
     */
    private void dialogMessage(String title, String description) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);

        TextView textTitle = (TextView) dialog.findViewById(R.id.message_title);
        textTitle.setText(title);

        TextView textDescription = (TextView) dialog.findViewById(R.id.message_description);
        textDescription.setText(description);

        Button buttonOk = (Button) dialog.findViewById(R.id.message_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}

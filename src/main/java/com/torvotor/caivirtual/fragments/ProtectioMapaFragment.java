/*
 * Shows a map with two markers: the device's own position, taken from the first my-location fix,
 * and a position for the model passed to newInstance, fetched by a background request keyed by
 * that model's id. onCreateView reads the model from the arguments and asks for the map
 * asynchronously. Only when the map is ready does it install the location listener and start the
 * request, so both marker paths can rely on mMap. onStop cancels the request, and the request
 * callback checks for cancellation before it draws anything.
 */
package com.torvotor.caivirtual.fragments;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.torvotor.caivirtual.R;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.ProtectioHijoData;
import com.torvotor.caivirtual.models.ProtectioHijosModel;
import com.torvotor.caivirtual.parse.ProtectioParse;
import com.torvotor.caivirtual.utils.Utils;

import java.util.ArrayList;

public class ProtectioMapaFragment extends Fragment{

    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    /**
     * Set to a fixed default coordinate in onMapReady and overwritten by the first non-null
     * location fix. The request's marker uses its own local LatLng and leaves this field alone.
     */
    private LatLng mLatLng;

    private ProtectioHijosModel mProtectioHijosModel;
    /**
     * Stays null until protectioHijoData creates it, which only happens with a connection; that is
     * why onStop checks for null.
     */
    private ProtectioHijoData mProtectioHijoData = null;

    /**
     * The argument key must match the one read back in onCreateView. The model travels through the
     * Bundle as a Serializable.
     */
    public static ProtectioMapaFragment newInstance(ProtectioHijosModel mProtectioHijosModel) {
        ProtectioMapaFragment mapaFragment = new ProtectioMapaFragment();
        Bundle args = new Bundle();
        args.putSerializable("mProtectioHijosModel", mProtectioHijosModel);
        mapaFragment.setArguments(args);
        return mapaFragment;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cancelling makes isCancelled return true, and the request callback checks it, so no
        // marker is added and no flag is written after the fragment stops.
        if(mProtectioHijoData != null){
            mProtectioHijoData.cancel(true);
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_protectio_mapa, container, false);

        mProtectioHijosModel = (ProtectioHijosModel) getArguments().getSerializable("mProtectioHijosModel");

        // The map is a child fragment declared in the inflated layout under R.id.map, so it is
        // looked up in the child fragment manager.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // The my-location layer is what feeds fixes to the listener installed below; that
                // listener switches the layer off again after the first fix.
                mMap.setMyLocationEnabled(true);

                mLatLng = new LatLng(6.20877237, -75.567458);
                LocationManager locManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Without GPS the user is asked to turn it on and the camera goes to the default
                // point at zoom 14. The listener is still installed, so a later fix can still move
                // the camera.
                if(!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    dialogMessage("", "Activa el GPS para llevarte a tu posición actual");
                    if(mMap != null){
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14));
                    }
                }

                mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    // One-shot guard held by the listener instance: only the first callback adds
                    // the marker and moves the camera. A null location leaves mLatLng at the
                    // default, so the marker is then drawn at that default point.
                    boolean load = false;
                    @Override
                    public void onMyLocationChange(Location location) {
                        if(!load){
                            if (location != null) {
                                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            }
                            MarkerOptions mMarkerOptions = new MarkerOptions();
                            mMarkerOptions.position(mLatLng);
                            mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current));
                            mMap.addMarker(mMarkerOptions);

                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 14));

                            // The layer is switched off once the marker is placed; the load flag
                            // still guards against any further callback.
                            mMap.setMyLocationEnabled(false);
                            load = true;
                        }
                    }
                });

                // The request starts once the map is ready, so protectioHijoDataFinish finds mMap
                // set and draws the marker.
                protectioHijoData();
            }
        });

        return view;
    }

    private void protectioHijoData(){
        // With no connection nothing is requested, and only the own-position marker appears.
        if(Utils.isConnectingToInternet(getActivity())) {
            mProtectioHijoData = new ProtectioHijoData();
            mProtectioHijoData.setOnRequestListener(new ProtectioHijoData.OnRequestProtectioHijoListener() {
                @Override
                public void progressUpdate(int progress) {}

                @Override
                public void requestFinish(String json) {
                    // A request that finishes after onStop cancelled it is ignored. The flag is
                    // written for any response the listener receives, null included.
                    if(!mProtectioHijoData.isCancelled()){
                        protectioHijoDataFinish(json);
                        LocalData.setData(getActivity(), LocalData.TAG_PROTECTIO_HIJOS, "saved");
                    }
                }
            });
            // The id of the model passed to newInstance is the request's only parameter.
            mProtectioHijoData.execute(mProtectioHijosModel.getId());
        }
    }

    private void protectioHijoDataFinish(String json){
        if(json != null){
            // This local list shadows the field of the same name, so the fragment's own model is
            // not replaced.
            ArrayList<ProtectioHijosModel> mProtectioHijosModel = ProtectioParse.protectioHijos(json);
            if(mProtectioHijosModel != null){
                if(mProtectioHijosModel.size() > 0){
                    if(mMap != null){
                        // Only the first element of the parsed list is drawn. Its coordinates
                        // arrive as strings, and Float.parseFloat throws NumberFormatException for
                        // a non-numeric string and NullPointerException for null. A float keeps
                        // about seven significant digits, so a latitude near 6.2 is held only to
                        // about 5e-7 degrees before LatLng widens it to double.
                        Float latitude = Float.parseFloat(mProtectioHijosModel.get(0).getDevice_latitude());
                        Float longitude = Float.parseFloat(mProtectioHijosModel.get(0).getDevice_longitude());

                        LatLng mLatLng = new LatLng(latitude, longitude);
                        MarkerOptions mMarkerOptions = new MarkerOptions();
                        mMarkerOptions.position(mLatLng);
                        mMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_hijo));
                        mMap.addMarker(mMarkerOptions);
                    }
                }
            }
        }
    }

    /**
     * Builds a dialog from R.layout.dialog_message with no title bar. The title and description
     * fill its two text views, and the OK button dismisses it. The only caller passes an empty
     * title.
     */
    private void dialogMessage(String title, String description){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);

        TextView textTitle = (TextView)dialog.findViewById(R.id.message_title);
        textTitle.setText(title);

        TextView textDescription = (TextView)dialog.findViewById(R.id.message_description);
        textDescription.setText(description);

        Button buttonOk = (Button)dialog.findViewById(R.id.message_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

// Stand-in for Google Play Services' GoogleMap: keeps the markers and polylines the app adds and the
// last camera target, shows each marker as a small tappable view in the map's FrameLayout (a tap runs
// the marker-click listener), and reports the last known GPS location to the my-location listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final int MARKER_SIZE = 48;
    private static final int MARKERS_PER_ROW = 8;

    private final FrameLayout view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private LatLng cameraTarget;
    private boolean myLocationEnabled;
    private boolean locationReportPending;
    private OnMyLocationChangeListener myLocationListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] made = new Marker[1];
        made[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                if (markers.remove(made[0])) {
                    showMarkers();
                }
            }
        });
        markers.add(made[0]);
        showMarkers();
        return made[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        showMarkers();
    }

    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            reportLocationLater();
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
        if (myLocationEnabled) {
            reportLocationLater();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Posted rather than called, as a real location fix arrives later: the app enables my-location
     * before it sets the listener. One report is pending at a time, and it is dropped if
     * my-location was turned off meanwhile.
     */
    private void reportLocationLater() {
        if (locationReportPending) {
            return;
        }
        locationReportPending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                locationReportPending = false;
                if (myLocationEnabled && myLocationListener != null) {
                    myLocationListener.onMyLocationChange(lastKnownLocation());
                }
            }
        });
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Rebuilds the map view: one icon per marker, laid out in rows, described by its snippet. */
    private void showMarkers() {
        view.removeAllViews();
        for (int i = 0; i < markers.size(); i++) {
            final Marker marker = markers.get(i);
            ImageView markerView = new ImageView(view.getContext());
            if (marker.getIcon() != null) {
                markerView.setImageResource(marker.getIcon().getResourceId());
            }
            markerView.setContentDescription(marker.getSnippet());
            markerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MARKER_SIZE, MARKER_SIZE);
            params.leftMargin = (i % MARKERS_PER_ROW) * MARKER_SIZE;
            params.topMargin = (i / MARKERS_PER_ROW) * MARKER_SIZE;
            view.addView(markerView, params);
        }
    }
}

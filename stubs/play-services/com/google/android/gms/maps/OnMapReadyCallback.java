// Stand-in for Google Play Services' OnMapReadyCallback: receives the GoogleMap once its view exists.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

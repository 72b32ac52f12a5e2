// Stand-in for the map renderer of Google Play services (OnMapReadyCallback), which Maven Central
// does not serve: receives the GoogleMap from SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}

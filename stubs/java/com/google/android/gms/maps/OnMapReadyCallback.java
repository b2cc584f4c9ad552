// Stand-in for the Maps SDK's OnMapReadyCallback (the real SDK does not run on this host): receives
// the GoogleMap that SupportMapFragment.getMapAsync hands over.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for Google Maps (com.google.android.gms.maps): Maven Central serves
// play-services-maps, but its map is drawn by the Google Play services app, which this machine
// and Robolectric don't have, so its SupportMapFragment never calls onMapReady. The stand-in
// keeps the camera, markers and listeners, calls the app's callbacks and draws nothing that
// matters (markers as their icons on a blank view).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

// Stand-in for Google Maps' UiSettings (see OnMapReadyCallback): the switches are kept; the
// stand-in map shows its zoom buttons and takes its drag gesture by them.
package com.google.android.gms.maps;

/**
 * Only setZoomControlsEnabled calls the change hook. The other setters just store their flag,
 * whereas Google Maps applies each switch to its map's gestures and buttons straight away.
 */
public final class UiSettings {
    private boolean zoomControls = true;
    private boolean zoomGestures = true;
    private boolean scrollGestures = true;
    private boolean rotateGestures = true;
    private boolean tiltGestures = true;
    private boolean compass = true;
    private boolean myLocationButton = true;
    private boolean mapToolbar = true;

    private Runnable onChange;

    UiSettings() {}

    void setOnChange(Runnable onChange) { this.onChange = onChange; }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        if (onChange != null) onChange.run();
    }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setAllGesturesEnabled(boolean enabled) {
        zoomGestures = scrollGestures = rotateGestures = tiltGestures = enabled;
    }

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public boolean isCompassEnabled() { return compass; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
}

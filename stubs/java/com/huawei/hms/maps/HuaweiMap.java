// Stand-in for Huawei Maps' HuaweiMap (see OnMapReadyCallback): keeps the camera, the markers
// and the listeners. Camera moves are told to the camera listeners on the main looper, as the
// real map does once a move ends; a tap on a marker's view goes to the marker listener, and when
// that doesn't consume it the camera centres on the marker and its info window opens; a tap on
// the map goes to the map-click listener; a drag or the zoom buttons move the camera.
package com.huawei.hms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huawei.hms.maps.model.CameraPosition;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class HuaweiMap implements Marker.Host {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveListener { void onCameraMove(); }
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final MapSurface surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private boolean cameraEventPending;
    private int moveReason;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;

    private OnCameraChangeListener cameraChangeListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    HuaweiMap(MapSurface surface) {
        this.surface = surface;
        surface.setMap(this);
        uiSettings.setOnChange(surface::updateControls);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update, final CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /**
     * The duration is ignored: the camera jumps at once and onFinish follows on the main looper,
     * never onCancel, where the real map animates over durationMs.
     */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        applyCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        if (callback != null) handler.post(callback::onFinish);
    }

    /**
     * Does nothing, as no move is ever in progress; the real map stops a running animation and
     * cancels its callback.
     */
    public void stopAnimation() {}

    private void applyCamera(CameraUpdate update, int reason) {
        CameraPosition next = update.change.apply(camera, getProjection());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        surface.requestLayout();
        moveReason = reason;
        scheduleCameraEvents();
    }

    /** Tells the camera listeners, once, on the main looper: a move, its change and the idle after. */
    void scheduleCameraEvents() {
        if (cameraEventPending) return;
        cameraEventPending = true;
        handler.post(() -> {
            cameraEventPending = false;
            if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(moveReason);
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    public Projection getProjection() {
        return new Projection(camera, surface.mapWidth(), surface.mapHeight(),
                surface.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        surface.addMarker(marker);
        return marker;
    }

    public void clear() {
        infoWindowMarker = null;
        surface.hideInfoWindow();
        for (Marker marker : new ArrayList<>(markers)) {
            surface.removeMarker(marker);
        }
        markers.clear();
    }

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public float getMaxZoomLevel() { return MAX_ZOOM; }
    public float getMinZoomLevel() { return MIN_ZOOM; }
    /**
     * Only stored and reported by isMyLocationEnabled; the real map draws the device location
     * layer.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    /**
     * These four only accept their arguments; on the real map padding moves the camera centre and
     * controls inward, and the others toggle map layers.
     */
    public void setPadding(int left, int top, int right, int bottom) {}
    public void setTrafficEnabled(boolean enabled) {}
    public void setBuildingsEnabled(boolean enabled) {}
    public void setIndoorEnabled(boolean enabled) {}

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListener = listener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mapLongClickListener = listener; }
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // Fires on the next main-looper turn rather than once tiles are drawn, as on the real map.
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    // Taps from the surface

    void onMarkerTapped(Marker marker) {
        if (!markers.contains(marker)) return;
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed && markers.contains(marker)) {
            // Reported as REASON_GESTURE; the real map gives REASON_API_ANIMATION for the centring
            // that follows a marker click.
            applyCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), OnCameraMoveStartedListener.REASON_GESTURE);
            marker.showInfoWindow();
        }
    }

    void onZoomTapped(boolean in) {
        // Zoom buttons are likewise reported as REASON_GESTURE, where the real map gives
        // REASON_API_ANIMATION.
        applyCamera(in ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut(), OnCameraMoveStartedListener.REASON_GESTURE);
    }

    void onDragged(float dx, float dy) {
        if (uiSettings.isScrollGesturesEnabled()) {
            applyCamera(CameraUpdateFactory.scrollBy(dx, dy), OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    void onInfoWindowTapped(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    void onMapTapped(int x, int y, boolean longPress) {
        LatLng point = getProjection().fromScreenLocation(new android.graphics.Point(x, y));
        if (longPress) {
            if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(point);
            return;
        }
        if (infoWindowMarker != null) onInfoWindow(infoWindowMarker, false);
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    // Marker.Host

    @Override
    public void onMarkerChanged(Marker marker) {
        if (markers.contains(marker)) surface.updateMarker(marker);
    }

    @Override
    public void onMarkerRemoved(Marker marker) {
        if (marker == infoWindowMarker) onInfoWindow(marker, false);
        if (markers.remove(marker)) surface.removeMarker(marker);
    }

    @Override
    public void onInfoWindow(Marker marker, boolean show) {
        if (!show) {
            if (marker == infoWindowMarker) {
                infoWindowMarker = null;
                surface.hideInfoWindow();
            }
            return;
        }
        if (!markers.contains(marker)) return;
        View window = null;
        boolean framed = false;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
                framed = true;
            }
        }
        if (window == null) {
            if (marker.getTitle() == null || marker.getTitle().isEmpty()) return;
            window = surface.defaultInfoWindow(marker);
            framed = false;
        }
        infoWindowMarker = marker;
        surface.showInfoWindow(marker, window, framed);
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }
}

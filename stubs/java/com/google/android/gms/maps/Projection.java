// Stand-in for Google Maps' Projection (see OnMapReadyCallback): Web Mercator between the
// camera's view (its size in pixels) and latitudes and longitudes, 256 dp to the world at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    final CameraPosition camera;
    final int width;
    final int height;
    final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    /** World x in dp at the zoom. */
    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * 256.0 * Math.pow(2, zoom);
    }

    /** World y in dp at the zoom. */
    static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256.0 * Math.pow(2, zoom);
    }

    /**
     * Ignores the camera's tilt and bearing, which the real projection takes into account, so the
     * result matches only for a flat, north-up camera.
     */
    public Point toScreenLocation(LatLng location) {
        double scale = density;
        double x = (worldX(location.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom)) * scale + width / 2.0;
        double y = (worldY(location.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = 256.0 * Math.pow(2, camera.zoom);
        double wx = worldX(camera.target.longitude, camera.zoom) + (point.x - width / 2.0) / density;
        double wy = worldY(camera.target.latitude, camera.zoom) + (point.y - height / 2.0) / density;
        double lng = wx / size * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * wy / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }
}

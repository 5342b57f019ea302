// Stand-in for Huawei Maps' Marker (see LatLng): a marker on the stand-in map, which tells the
// map that shows it when it changes, is removed or opens and closes its info window.
package com.huawei.hms.maps.model;

public final class Marker {
    /** The map side of a marker (the stand-in HuaweiMap). */
    public interface Host {
        void onMarkerChanged(Marker marker);
        void onMarkerRemoved(Marker marker);
        void onInfoWindow(Marker marker, boolean show);
        boolean isInfoWindowShown(Marker marker);
    }

    private static int nextId;

    private final Host host;
    private final String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float zIndex;
    private boolean visible;
    private Object tag;

    public Marker(MarkerOptions options, Host host) {
        if (options.getPosition() == null) throw new IllegalArgumentException("Position is required");
        this.host = host;
        this.id = "m" + (nextId++);
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        zIndex = options.getZIndex();
        // The draggable option is not copied, and this stub's marker has no drag state, unlike
        // Huawei Maps' Marker with its isDraggable and setDraggable.
        visible = options.isVisible();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public float getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null");
        this.position = position;
        host.onMarkerChanged(this);
    }

    public void setTitle(String title) { this.title = title; host.onMarkerChanged(this); }
    public void setSnippet(String snippet) { this.snippet = snippet; host.onMarkerChanged(this); }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; host.onMarkerChanged(this); }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; host.onMarkerChanged(this); }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; host.onMarkerChanged(this); }
    public void setVisible(boolean visible) { this.visible = visible; host.onMarkerChanged(this); }

    public void remove() { host.onMarkerRemoved(this); }
    public void showInfoWindow() { host.onInfoWindow(this, true); }
    public void hideInfoWindow() { host.onInfoWindow(this, false); }
    public boolean isInfoWindowShown() { return host.isInfoWindowShown(this); }

    @Override
    public String toString() {
        return "Marker{" + id + " " + position + " title=" + title + "}";
    }
}

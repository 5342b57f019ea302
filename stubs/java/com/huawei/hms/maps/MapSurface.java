// Stand-in for the view that Huawei Maps draws the map in (see OnMapReadyCallback): a blank
// view that shows each marker as its icon, where the projection puts it, and the open info
// window above it, with "+" and "-" zoom buttons while the zoom controls are on. Tapping a marker's
// view, the info window, the map or a zoom button, and dragging the map, go to the HuaweiMap.
// MapView holds it.
package com.huawei.hms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

final class MapSurface extends FrameLayout {
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<>();
    private final GestureDetector gestures;
    private HuaweiMap map;
    private Marker infoMarker;
    private View infoView;
    private final LinearLayout zoomButtons;

    MapSurface(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE9, 0xE5, 0xDC));
        setClickable(true);
        zoomButtons = new LinearLayout(context);
        zoomButtons.setOrientation(LinearLayout.VERTICAL);
        zoomButtons.addView(zoomButton("+", true));
        zoomButtons.addView(zoomButton("-", false));
        LayoutParams zoomParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM | android.view.Gravity.RIGHT);
        int margin = Math.round(12 * context.getResources().getDisplayMetrics().density);
        zoomParams.setMargins(margin, margin, margin, margin);
        addView(zoomButtons, zoomParams);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (map != null) map.onMapTapped(Math.round(e.getX()), Math.round(e.getY()), false);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (map != null) map.onDragged(dx, dy);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (map != null) map.onMapTapped(Math.round(e.getX()), Math.round(e.getY()), true);
            }
        });
    }

    void setMap(HuaweiMap map) {
        this.map = map;
        updateControls();
    }

    void updateControls() {
        zoomButtons.setVisibility(map != null && map.getUiSettings().isZoomControlsEnabled() ? VISIBLE : GONE);
        zoomButtons.bringToFront();
    }

    private TextView zoomButton(String text, final boolean in) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(20);
        button.setTextColor(Color.DKGRAY);
        button.setBackgroundColor(Color.WHITE);
        button.setGravity(android.view.Gravity.CENTER);
        int size = Math.round(36 * getResources().getDisplayMetrics().density);
        button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        button.setOnClickListener(v -> {
            if (map != null) map.onZoomTapped(in);
        });
        return button;
    }

    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    void addMarker(final Marker marker) {
        ImageView view = new ImageView(getContext());
        view.setTag(marker);
        view.setOnClickListener(v -> {
            if (map != null) map.onMarkerTapped(marker);
        });
        markerViews.put(marker, view);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateMarker(marker);
        if (infoView != null) infoView.bringToFront();
        zoomButtons.bringToFront();
    }

    void updateMarker(Marker marker) {
        ImageView view = markerViews.get(marker);
        if (view == null) return;
        Drawable icon = marker.getIcon() != null ? marker.getIcon().toDrawable(getContext()) : null;
        // Without an icon the stub shows a plain red dot 20 dp across, where Huawei Maps draws its
        // default marker pin.
        if (icon == null) {
            GradientDrawable pin = new GradientDrawable();
            pin.setShape(GradientDrawable.OVAL);
            pin.setColor(Color.rgb(0xE5, 0x39, 0x35));
            int size = Math.round(20 * getResources().getDisplayMetrics().density);
            pin.setSize(size, size);
            icon = pin;
        }
        view.setImageDrawable(icon);
        view.setContentDescription(marker.getTitle());
        view.setVisibility(marker.isVisible() ? VISIBLE : GONE);
        requestLayout();
    }

    void removeMarker(Marker marker) {
        ImageView view = markerViews.remove(marker);
        if (view != null) removeView(view);
    }

    View defaultInfoWindow(Marker marker) {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        box.addView(title);
        if (marker.getSnippet() != null && !marker.getSnippet().isEmpty()) {
            TextView snippet = new TextView(getContext());
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            box.addView(snippet);
        }
        return box;
    }

    void showInfoWindow(final Marker marker, View window, boolean framed) {
        hideInfoWindow();
        FrameLayout frame = new FrameLayout(getContext());
        if (framed || window.getBackground() == null) frame.setBackgroundColor(Color.WHITE);
        if (window.getParent() instanceof ViewGroup) ((ViewGroup) window.getParent()).removeView(window);
        frame.addView(window);
        frame.setOnClickListener(v -> {
            if (map != null) map.onInfoWindowTapped(marker);
        });
        infoMarker = marker;
        infoView = frame;
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        zoomButtons.bringToFront();
    }

    void hideInfoWindow() {
        if (infoView != null) removeView(infoView);
        infoView = null;
        infoMarker = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map == null) return;
        Projection projection = map.getProjection();
        for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
            Marker marker = entry.getKey();
            View view = entry.getValue();
            Point p = projection.toScreenLocation(marker.getPosition());
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            int x = p.x - Math.round(marker.getAnchorU() * w);
            int y = p.y - Math.round(marker.getAnchorV() * h);
            view.layout(x, y, x + w, y + h);
        }
        if (infoView != null && infoMarker != null) {
            View markerView = markerViews.get(infoMarker);
            Point p = projection.toScreenLocation(infoMarker.getPosition());
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int bottomY = markerView != null ? markerView.getTop() : p.y;
            infoView.layout(p.x - w / 2, bottomY - h, p.x - w / 2 + w, bottomY);
        }
    }
}

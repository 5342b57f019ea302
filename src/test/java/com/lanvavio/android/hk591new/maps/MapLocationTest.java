package com.lanvavio.android.hk591new.maps;

import static com.lanvavio.android.hk591new.maps.MapViews.markers;
import static com.lanvavio.android.hk591new.maps.MapViews.titles;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.publish.view.MapLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Picking a post's location (stubs/server must run): an address searched puts the pin on the
 * building, a tap on the map moves it, and 完成 returns the pin's point to the posting form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapLocationTest.PlayServicesPresent.class)
public class MapLocationTest {

    /** The test device has Google Play services, as a phone with Google Maps does. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void searchedAddressThenTapReturnsThePoint() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(BaseApplication.getInstance().getPackageManager()).installPackage(maps);

        // As the posting form opens it for a new sale post with no address yet.
        Intent intent = new Intent(BaseApplication.getInstance(), MapLocationActivity.class)
                .putExtra("longitude", 0.0).putExtra("latitude", 0.0)
                .putExtra("post_type_id", "2").putExtra("house_post_id", "");
        MapLocationActivity a = Robolectric.buildActivity(MapLocationActivity.class, intent).setup().get();
        View map = a.findViewById(R.id.map);
        TextView next = a.findViewById(R.id.nextButton);

        next.performClick();
        assertEquals("完成", next.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.panel).getVisibility());
        ((EditText) a.findViewById(R.id.addressInput)).setText("灣景中心");
        a.findViewById(R.id.btnGeocode).performClick();
        waitFor(() -> markers(map, Marker.class).size() == 1);
        // The estate's point, the camera centred on it at zoom 15.
        assertEquals(22.277, pin(map).latitude, 1e-6);
        assertEquals(114.173, pin(map).longitude, 1e-6);

        // A tap 100 px right of the centre: 100 px east at zoom 15.
        double east = tapRightOfTheCentre(a, map);
        waitFor(() -> Math.abs(pin(map).longitude - 114.173) > 1e-6);
        assertEquals(22.277, pin(map).latitude, 1e-4);
        assertEquals(114.173 + east, pin(map).longitude, 1e-5);
        LatLng picked = pin(map);

        next.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(picked.latitude, result.getDoubleExtra("latitude", 0), 0);
        assertEquals(picked.longitude, result.getDoubleExtra("longitude", 0), 0);
    }

    /** A geocoder that notes, for each address it looks up, whether the lookup ran on the main thread. */
    @Implements(Geocoder.class)
    public static class ThreadNotingGeocoder {
        static final List<Boolean> onMainThread = new CopyOnWriteArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "香港灣仔");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ThreadNotingGeocoder.class)
    public void aTapLooksItsAddressUpOffTheMainThread() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(BaseApplication.getInstance().getPackageManager()).installPackage(maps);
        ThreadNotingGeocoder.onMainThread.clear();

        // As the posting form opens it for a post whose point is 灣景中心's.
        Intent intent = new Intent(BaseApplication.getInstance(), MapLocationActivity.class)
                .putExtra("longitude", 114.173).putExtra("latitude", 22.277)
                .putExtra("post_type_id", "2").putExtra("house_post_id", "");
        MapLocationActivity a = Robolectric.buildActivity(MapLocationActivity.class, intent).setup().get();
        View map = a.findViewById(R.id.map);
        waitFor(() -> titles(map, Marker.class).equals(Collections.singletonList("香港灣仔")));
        a.findViewById(R.id.nextButton).performClick();

        // A tap 100 px right of the pin: the pin is there at once, its address comes after.
        double east = tapRightOfTheCentre(a, map);
        assertEquals(114.173 + east, pin(map).longitude, 1e-5);
        waitFor(() -> titles(map, Marker.class).equals(Collections.singletonList("香港灣仔")));
        assertFalse(ThreadNotingGeocoder.onMainThread.toString(), ThreadNotingGeocoder.onMainThread.contains(true));
    }

    /** A tap 100 px right of the map's centre; gives how far east that is at zoom 15, in degrees. */
    private static double tapRightOfTheCentre(Activity a, View map) {
        View surface = (View) markers(map, Marker.class).get(0).getParent();
        float x = surface.getWidth() / 2f + 100, y = surface.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return 100 / a.getResources().getDisplayMetrics().density / (256 * Math.pow(2, 15)) * 360;
    }

    private static LatLng pin(View map) {
        List<View> pins = markers(map, Marker.class);
        assertEquals(1, pins.size());
        return ((Marker) pins.get(0).getTag()).getPosition();
    }
}

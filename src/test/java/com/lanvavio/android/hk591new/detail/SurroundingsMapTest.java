/*
 * Runs map screens under Robolectric with Google Play services reported available and the maps app
 * installed, opens them at listing 2's point, and checks the place markers drawn for the kind of
 * place tapped. Each test taps a kind, then polls with waitFor until the marker titles collected
 * from the map's view tree show the expected "name#distance" strings. The pan tests share one
 * helper between the Chinese and English screens, which differ only in their view ids, and use
 * drag to move the map before the next kind is tapped, so that distances come from the new centre.
 */
package com.lanvavio.android.hk591new.detail;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.Marker;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.MapAndRimActivity;
import com.lanvavio.android.hk591new.ui.english.details.EnglishMapAndRimActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** A listing's surroundings on the map, from the server stand-in (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurroundingsMapTest.PlayServicesPresent.class)
public class SurroundingsMapTest {

    /** The test device has Google Play services, as a phone with Google Maps does. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        /**
         * Replaces the static check for every test in the class, because the class-level Config
         * lists this shadow.
         */
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // Returns SUCCESS whatever context is passed, so any availability check in the screen
            // takes its Play-services path.
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void placesOfTheChosenKindAreMarkedAroundTheListing() {
        // Registers the maps app package with Robolectric's package manager, so queries for that
        // package find it as installed.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(BaseApplication.getInstance().getPackageManager()).installPackage(maps);

        // As the listing's detail opens it: the listing's coordinates (listing 2, at its estate
        // 灣景中心), its id and type.
        Intent intent = new Intent(BaseApplication.getInstance(), MapAndRimActivity.class)
                .putExtra("lat", 22.2770).putExtra("lng", 114.1730)
                .putExtra("post_id", "2").putExtra("type", "1");
        // setup() drives the activity through create, start, resume and visible, so its views are
        // inflated and attached before the lookups below.
        MapAndRimActivity a = Robolectric.buildActivity(MapAndRimActivity.class, intent).setup().get();
        View map = a.findViewById(R.id.map);
        // Checks the bus-stop label before tapping it, so a wrong layout fails here rather than as
        // a timeout.
        assertEquals("巴士站", ((TextView) a.findViewById(R.id.tv_place_busstation)).getText().toString());

        // Bus stops: those within 800 m of the listing, named with their distance.
        a.findViewById(R.id.place_busstation_layout).performClick();
        // The second argument supplies the current titles, so a timeout shows what the map held;
        // the title format is the name, a '#', then the distance in metres.
        waitFor(() -> titles(map).contains("禮頓道巴士站#165m"), () -> titles(map));
        assertTrue(titles(map).contains("黃泥涌道巴士站#332m"));

        // Tapping another kind is expected to replace the markers: schools appear and, as the next
        // assertion checks, the bus stop found earlier is gone.
        a.findViewById(R.id.place_school_layout).performClick();
        waitFor(() -> titles(map).contains("聖保祿學校#332m"), () -> titles(map));
        assertTrue(!titles(map).contains("禮頓道巴士站#165m"));
    }

    @Test
    public void aKindChosenAfterAPanIsSearchedAroundTheNewCentre() {
        // The Chinese screen uses R.id.map and the place_* layouts; the English call below uses
        // its own ids, and the helper runs the same steps for both.
        kindChosenAfterAPan(MapAndRimActivity.class, R.id.map, R.id.place_busstation_layout, R.id.place_school_layout);
    }

    @Test
    public void aKindChosenAfterAPanIsSearchedAroundTheNewCentreInEnglish() {
        kindChosenAfterAPan(EnglishMapAndRimActivity.class, R.id.propertyMap, R.id.map_bus_layout, R.id.map_school_layout);
    }

    /**
     * Bus stops around the listing; then the map dragged until 聖保祿學校 (332 m north-west of the
     * listing) is near its centre, and schools chosen at once: they are measured from there.
     */
    private static void kindChosenAfterAPan(Class<? extends Activity> screen, int mapId, int busId, int schoolId) {
        // Same setup as the first test: the maps package installed, then listing 2's point, id and
        // type passed as extras.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(BaseApplication.getInstance().getPackageManager()).installPackage(maps);
        Intent intent = new Intent(BaseApplication.getInstance(), screen)
                .putExtra("lat", 22.2770).putExtra("lng", 114.1730)
                .putExtra("post_id", "2").putExtra("type", "1");
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        View map = a.findViewById(mapId);
        a.findViewById(busId).performClick();
        // Waits for the first search around the listing, so the drag below acts on a map that
        // already has markers.
        waitFor(() -> titles(map).contains("禮頓道巴士站#165m"), () -> titles(map));

        // Moves the finger 56 px right and 50 px down from a point off the markers.
        drag(map, 56, 50);
        a.findViewById(schoolId).performClick();
        // Waits for any 聖保祿學校 title, whatever its distance, before checking the distance itself.
        waitFor(() -> titles(map).stream().anyMatch(t -> t.startsWith("聖保祿學校#")), () -> titles(map));
        // One or two digits means under 100 m, where the same school is 332 m from the listing, so
        // the search was centred on the panned map and not on the listing; the message shows all
        // titles on failure.
        assertTrue(titles(map).toString(), titles(map).stream().anyMatch(t -> t.matches("聖保祿學校#\\d{1,2}m")));
    }

    /** A finger dragging the map by dx, dy pixels, from a point clear of the markers. */
    private static void drag(View map, float dx, float dy) {
        // Starts 120 px left of and 120 px below the centre, a point clear of the markers around
        // the centre, so the touch is taken as a pan and not a marker tap.
        float x = map.getWidth() / 2f - 120, y = map.getHeight() / 2f + 120;
        // All events share this down time; their event times step forward from it.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 20 ms apart, each adding a fifth of the offset: with dx 56 and dy 50 the
        // finger goes to x + 11.2, y + 10, then x + 22.4, y + 20, and so on up to x + 56, y + 50.
        for (int i = 1; i <= 5; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        // Lifts the finger 600 ms after the down at the final point, ending the gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Runs the main-looper tasks queued by the gesture, so the camera change is applied before
        // the caller taps the next kind.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the view tree depth first, parent before children, and returns marker titles in that
     * order; a view with no children returns at most its own.
     */
    private static List<String> titles(View v) {
        List<String> out = new ArrayList<>();
        // A view counts only when its tag is a Marker and it has a content description, which is
        // read as the marker's title.
        if (v.getTag() instanceof Marker && v.getContentDescription() != null) out.add(v.getContentDescription().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(titles(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

}

/*
 * Opens the around-listing map with a listing's coordinates and checks what the map shows as the
 * user changes kinds. Each check reads the marker views afresh through MapViews, and waitFor polls
 * until places load. The steps run in order, each on the screen state the one before it left: the
 * bus stops shown on open, then schools after the kind is switched, then the window of one school
 * marker.
 */
package com.lanvavio.android.hk591new.maps;

import static com.lanvavio.android.hk591new.maps.MapViews.markerTitled;
import static com.lanvavio.android.hk591new.maps.MapViews.texts;
import static com.lanvavio.android.hk591new.maps.MapViews.titles;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.huawei.hms.maps.model.Marker;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.huawei.ui.MapAroundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Places around a listing: the kinds under the map, their places on the map, a place's window. */
@RunWith(RobolectricTestRunner.class)
public class MapAroundTest {
    @Test
    public void placesOfTheChosenKindAreShownAroundTheListing() {
        // With the extras that the listing detail gives: the coordinates of listing 2's estate
        // (灣景中心) as doubles.
        Intent intent = new Intent(BaseApplication.getInstance(), MapAroundActivity.class)
                .putExtra("lat", 22.2770).putExtra("lng", 114.1730)
                .putExtra("post_id", "2").putExtra("type", "1");
        // setup() takes the activity through create, start and resume, so the map view exists and
        // the places for the first kind are requested before anything is read.
        MapAroundActivity a = Robolectric.buildActivity(MapAroundActivity.class, intent).setup().get();
        View map = a.findViewById(R.id.mv);

        // Bus stops are chosen on open: those within 800 m, with their distance.
        waitFor(() -> titles(map, Marker.class).size() == 3, () -> titles(map, Marker.class));
        // The first marker view has no content description, so titles gives null for it; the other
        // two carry the place name and its distance, joined by '#'.
        assertEquals(Arrays.asList(null, "禮頓道巴士站#165m", "黃泥涌道巴士站#332m"), titles(map, Marker.class));

        // Tapping the school kind replaces the places on the map rather than adding to them.
        a.findViewById(R.id.school_layout).performClick();
        waitFor(() -> titles(map, Marker.class).contains("聖保祿學校#332m"));
        // Two markers, not four: the untitled marker and the one school, so the earlier bus-stop
        // markers are gone.
        assertEquals(2, titles(map, Marker.class).size());

        // Clicking the marker view opens its window, whose texts MapViews.texts picks up once they
        // are visible.
        markerTitled(map, Marker.class, "聖保祿學校#332m").performClick();
        waitFor(() -> texts(map).contains("聖保祿學校"));
        // The title's two parts, before and after '#', show as separate texts, and List.contains
        // matches each one exactly.
        assertTrue(texts(map).contains("332m"));
    }
}

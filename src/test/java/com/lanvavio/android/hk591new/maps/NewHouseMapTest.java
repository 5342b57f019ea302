/*
 * Drives the new-homes map from a zoomed-out start down to one district. Markers are told apart by
 * their positions, formatted to three decimals and read from the Marker in each marker view's tag.
 * Each click on a marker is followed by a wait for the next set of markers. The test then reads
 * the gallery under the map through its adapter and checks the intents that a gallery item and the
 * sale tab start.
 */
package com.lanvavio.android.hk591new.maps;

import static com.lanvavio.android.hk591new.maps.MapViews.markers;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.huawei.ui.MapNewHouseActivity;
import com.lanvavio.android.hk591new.huawei.ui.MapRentSaleHouseActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * New homes on the map (stubs/server must run): a region's marker zooming in to its districts, a
 * district's to its new homes, listed under the map; a listed home opens its page, and the sale
 * tab the rent and sale map.
 */
@RunWith(RobolectricTestRunner.class)
public class NewHouseMapTest {

    @Test
    public void regionThenDistrictListsItsNewHomes() {
        // As the new homes list's map button opens it (no extras).
        MapNewHouseActivity a = Robolectric.buildActivity(MapNewHouseActivity.class).setup().get();
        // setup() with no intent extras, so the screen uses its own default centre and zoom.
        View map = a.findViewById(R.id.mapView);

        // Zoomed out: the marker of the map's centre and the regions with new homes; Kowloon, then
        // Yau Tsim Mong.
        waitFor(() -> positions(map).size() == 4, () -> positions(map));
        // markerAt accepts a marker within 1e-4 degrees in each axis, so the coordinates given
        // must be that close to a marker's real position.
        markerAt(map, 22.32, 114.18).performClick();
        waitFor(() -> positions(map).contains("22.320,114.170"), () -> positions(map));
        // The whole list is compared as a string: the first marker stays, and the region markers
        // give way to one district marker.
        assertEquals("[22.326,114.188, 22.320,114.170]", positions(map).toString());
        // 22.3196 and 114.1696 format with %.3f to 22.320 and 114.170, so this picks the district
        // marker shown in the list above.
        markerAt(map, 22.3196, 114.1696).performClick();
        waitFor(() -> positions(map).contains("22.309,114.170"), () -> positions(map));
        assertEquals("[22.326,114.188, 22.309,114.170]", positions(map).toString());

        Gallery gallery = a.findViewById(R.id.new_house_gallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // getView with a null convertView builds a fresh row from the adapter, so its texts can be
        // read without laying the gallery out.
        View item = gallery.getAdapter().getView(0, null, gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        assertEquals("維港匯", ((TextView) item.findViewById(R.id.new_house_map_gallery_title)).getText().toString());
        assertEquals("980萬起", ((TextView) item.findViewById(R.id.new_house_map_gallery_summary)).getText().toString());
        // performItemClick calls the gallery's item click listener for position 0, which starts
        // the detail screen captured on the next line.
        gallery.performItemClick(item, 0, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("501", detail.getStringExtra("id"));

        // The sale tab starts the rent and sale map, passing the channel as a string extra.
        a.findViewById(R.id.sale_new_house).performClick();
        Intent sale = shadowOf(a).getNextStartedActivity();
        assertEquals(MapRentSaleHouseActivity.class.getName(), sale.getComponent().getClassName());
        assertEquals("2", sale.getStringExtra("channelId"));
    }

    private static List<String> positions(View map) {
        List<String> out = new ArrayList<>();
        for (View v : markers(map, Marker.class)) {
            LatLng p = ((Marker) v.getTag()).getPosition();
            // Three decimals turn small float differences into a stable string for comparison,
            // while still keeping the markers apart.
            out.add(String.format("%.3f,%.3f", p.latitude, p.longitude));
        }
        return out;
    }

    private static View markerAt(View map, double lat, double lng) {
        for (View v : markers(map, Marker.class)) {
            LatLng p = ((Marker) v.getTag()).getPosition();
            // Both axes must fall inside the tolerance; the first match in marker order is
            // returned.
            if (Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lng) < 1e-4) return v;
        }
        throw new AssertionError("no marker at " + lat + "," + lng + " among " + positions(map));
    }
}

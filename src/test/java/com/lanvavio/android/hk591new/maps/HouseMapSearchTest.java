/*
 * Drives both map screens against the server: HouseMapActivity on Google's map, and
 * MapRentSaleHouseActivity on Huawei's. Markers are checked by position, not by title. positions
 * and huaweiPositions list the markers, in the order MapViews.markers finds them, as "lat,lng"
 * rounded to three decimals. markerAt and huaweiMarkerAt return the marker within 1e-4 degrees of
 * a point. The Google screen needs the Play services shadow and installGoogleMaps before it is
 * built. The Huawei screen is reached by building MapNewHouseActivity, tapping one of its tabs and
 * building the intent that tap started. Tapping a region or district marker loads the next level,
 * and an estate's marker opens a dialog sheet listing its listings.
 */
package com.lanvavio.android.hk591new.maps;

import static com.lanvavio.android.hk591new.maps.MapViews.markers;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.huawei.ui.MapNewHouseActivity;
import com.lanvavio.android.hk591new.huawei.ui.MapRentSaleHouseActivity;
import com.lanvavio.android.hk591new.ui.HouseMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Map search (stubs/server must run), on Google's map and on Huawei's: the sale channel, a
 * region's marker zooming in to its districts, a district's to its estates, and an estate's
 * marker listing its sale listings (and the district's marker those without an estate, so that
 * the count found is what the markers hold); the rent price filter narrowing the markers; a
 * district picked under 區域 showing its listings' markers around the map's point for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HouseMapSearchTest.PlayServicesPresent.class)
public class HouseMapSearchTest {

    /** The test device has Google Play services, as a phone with Google Maps does. */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            // Robolectric calls this in place of the real static method for every test in the
            // class.
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void regionThenDistrictThenEstateListsItsListings() {
        // This must come before the activity is built, so the screen finds the maps app installed.
        installGoogleMaps();

        // As the home page's 地圖搵屋 entry opens it (no extras).
        HouseMapActivity a = Robolectric.buildActivity(HouseMapActivity.class).setup().get();
        View map = a.findViewById(R.id.map);
        // The sale tab is chosen before the first wait, so the four markers awaited below are sale
        // markers.
        a.findViewById(R.id.rb_sale).performClick();

        // Zoomed out: the marker of the map's centre and the three regions.
        waitFor(() -> positions(map).size() == 4, () -> positions(map));
        // The first entry is the marker at the map's centre, which stays through every zoom,
        // followed by the three regions. %.3f pads 22.28 to "22.280".
        assertEquals("[22.326,114.188, 22.280,114.155, 22.320,114.180, 22.380,114.150]", positions(map).toString());
        // Hong Kong Island, then Wan Chai, then its estate.
        markerAt(map, 22.28, 114.155).performClick();
        waitFor(() -> positions(map).contains("22.278,114.175"), () -> positions(map));
        // After the region is tapped, the markers are the centre marker plus the island's
        // districts, with Wan Chai's at 22.278,114.175.
        assertEquals("[22.326,114.188, 22.285,114.130, 22.278,114.175]", positions(map).toString());
        markerAt(map, 22.278, 114.175).performClick();
        waitFor(() -> positions(map).contains("22.277,114.173"), () -> positions(map));
        // After Wan Chai is tapped, its estate's marker appears at 22.277,114.173. Wan Chai's own
        // marker stays for the listings that have no estate.
        assertEquals("[22.326,114.188, 22.277,114.173, 22.278,114.175]", positions(map).toString());
        // The estate's listing and Wan Chai's four without an estate, behind a marker of its own.
        assertEquals("共找到5間房源!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        markerAt(map, 22.277, 114.173).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.listview);
        // Footer views are subtracted so that a lone loading footer does not count as a row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() > 0);
        assertEquals("灣景中心  1間", ((TextView) sheet.findViewById(R.id.map_collect_tv)).getText().toString());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("灣仔商住兩用", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // The same sheet and list are read again. The test expects the district marker to reload
        // the open sheet rather than open a new dialog.
        markerAt(map, 22.278, 114.175).performClick();
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 4);
        assertEquals("灣仔  4間", ((TextView) sheet.findViewById(R.id.map_collect_tv)).getText().toString());
    }

    @Test
    public void rentPriceFilterNarrowsTheMarkers() {
        installGoogleMaps();

        // As the rent list's 地圖 button opens it.
        Intent intent = new Intent(BaseApplication.getInstance(), HouseMapActivity.class).putExtra("frome_where", "list");
        // The extra key is spelled "frome_where", and the screen is opened with the value "list".
        HouseMapActivity a = Robolectric.buildActivity(HouseMapActivity.class, intent).setup().get();
        View map = a.findViewById(R.id.map);
        a.findViewById(R.id.rb_rent).performClick();
        waitFor(() -> positions(map).size() == 4, () -> positions(map));

        // 5000-10000元: rent listings on Hong Kong Island (and in the New Territories, unless a test
        // before closed listing 5), none in Kowloon.
        pickRentPrice(a, 2);
        waitFor(() -> !positions(map).contains("22.320,114.180"), () -> positions(map));
        assertTrue(positions(map).contains("22.280,114.155"));
    }

    @Test
    public void huaweiRentPriceFilterNarrowsTheMarkers() {
        // Opened by the new homes map's rent tab.
        MapRentSaleHouseActivity a = openHuaweiMap(R.id.rent_new_house);
        View map = a.findViewById(R.id.mapView);

        // These are the same price row and positions as the Google test, since both screens read
        // the same server.
        pickRentPrice(a, 2);
        waitFor(() -> !huaweiPositions(map).contains("22.320,114.180"), () -> huaweiPositions(map));
        assertTrue(huaweiPositions(map).contains("22.280,114.155"));
    }

    @Test
    public void huaweiMapRegionThenDistrictThenEstateListsItsListings() {
        // Opened by the new homes map's sale tab, which also stores the channel it reads.
        MapRentSaleHouseActivity a = openHuaweiMap(R.id.sale_new_house);
        View map = a.findViewById(R.id.mapView);

        // No wait is needed here, because openHuaweiMap has already waited for the four first
        // markers.
        assertEquals("[22.326,114.188, 22.280,114.155, 22.320,114.180, 22.380,114.150]", huaweiPositions(map).toString());
        huaweiMarkerAt(map, 22.28, 114.155).performClick();
        waitFor(() -> huaweiPositions(map).contains("22.278,114.175"), () -> huaweiPositions(map));
        assertEquals("[22.326,114.188, 22.285,114.130, 22.278,114.175]", huaweiPositions(map).toString());
        huaweiMarkerAt(map, 22.278, 114.175).performClick();
        waitFor(() -> huaweiPositions(map).contains("22.277,114.173"), () -> huaweiPositions(map));
        assertEquals("[22.326,114.188, 22.277,114.173, 22.278,114.175]", huaweiPositions(map).toString());
        huaweiMarkerAt(map, 22.277, 114.173).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() > 0);
        assertEquals("灣景中心  1間", ((TextView) sheet.findViewById(R.id.map_collect_tv)).getText().toString());
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("灣仔商住兩用", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void huaweiDistrictPickShowsItsListingsMarkers() {
        MapRentSaleHouseActivity a = openHuaweiMap(R.id.rent_new_house);
        View map = a.findViewById(R.id.mapView);

        // 區域 › 港島 › 西區: the map centres on the district, where its estate and its listings
        // without one stand.
        a.findViewById(R.id.btn1).performClick();
        // The district picker is a popup window. Its content view is taken from the application's
        // shadow as the latest popup shown.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The region is picked in the first list before the district in the second. The second
        // list fills in from the first pick, and pickRow waits for its adapter.
        pickRow(popup.findViewById(R.id.lv_p), "港島");
        pickRow(popup.findViewById(R.id.lv_c), "西區");
        // The wait ends once the map shows the marker at 22.283,114.128. The marker at
        // 22.285,114.130 is then expected alongside it.
        waitFor(() -> huaweiPositions(map).contains("22.283,114.128"), () -> huaweiPositions(map));
        assertTrue(huaweiPositions(map).contains("22.285,114.130"));
    }

    @Test
    public void theChosenTabLooksChosenAfterEachSwitch() {
        installGoogleMaps();
        Activity google = Robolectric.buildActivity(HouseMapActivity.class).setup().get();

        // Each map opens on 租屋; after 買樓, and after 租屋 again, the chosen tab looks as 租屋 did.
        for (Activity a : new Activity[] {google, openHuaweiMap(R.id.rent_new_house)}) {
            TextView rent = a.findViewById(R.id.rb_rent);
            TextView sale = a.findViewById(R.id.rb_sale);
            // The look is captured before any tap, while 租屋 is the chosen tab, so chosen and other
            // are the two styles to compare.
            String chosen = look(rent);
            String other = look(sale);
            assertNotEquals(chosen, other);
            sale.performClick();
            // After 買樓 is tapped, it must look exactly as 租屋 did and 租屋 as 買樓 did, which checks
            // both tabs in one assertion.
            assertEquals(chosen + " " + other, look(sale) + " " + look(rent));
            rent.performClick();
            assertEquals(chosen + " " + other, look(rent) + " " + look(sale));
        }
    }

    /** The phone has the Google Maps app, which the map screen asks for. */
    private static void installGoogleMaps() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(BaseApplication.getInstance().getPackageManager()).installPackage(maps);
    }

    /** A tab's look: its background's fill and its text colour. */
    private static String look(TextView tab) {
        // The background is cast to GradientDrawable, so a tab with any other kind of background
        // throws here. The fill colour and the text colour are written in hex, joined by "/".
        return Integer.toHexString(((GradientDrawable) tab.getBackground()).getColor().getDefaultColor())
                + "/" + Integer.toHexString(tab.getCurrentTextColor());
    }

    /** The Huawei map as the new homes map's rent or sale tab opens it, once its first markers show. */
    private static MapRentSaleHouseActivity openHuaweiMap(int tab) {
        // The new homes map is built only to be tapped. The started intent carries whatever that
        // tab puts for the Huawei screen.
        MapNewHouseActivity newHomes = Robolectric.buildActivity(MapNewHouseActivity.class).setup().get();
        newHomes.findViewById(tab).performClick();
        // This takes the next recorded start, so it is the intent from the tab tap just above.
        Intent intent = shadowOf(newHomes).getNextStartedActivity();
        MapRentSaleHouseActivity a = Robolectric.buildActivity(MapRentSaleHouseActivity.class, intent).setup().get();
        View map = a.findViewById(R.id.mapView);
        // Returns only once the first four markers show, so callers can read positions right away.
        waitFor(() -> huaweiPositions(map).size() == 4, () -> huaweiPositions(map));
        return a;
    }

    private static void pickRow(ListView list, String text) {
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row matches if any text that MapViews.texts collects from it contains the wanted
            // text. The first matching row is clicked.
            if (MapViews.texts(row).contains(text)) {
                // The position is also passed as the item id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the rent price button (租金) and the popup's row (2: 5000-10000元). */
    private static void pickRentPrice(Activity a, int row) {
        a.findViewById(R.id.btn2_1).performClick();
        ListView prices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_p);
        // The same row index is used as the position and as the id, and the row view is built
        // fresh by the adapter.
        prices.performItemClick(prices.getAdapter().getView(row, null, prices), row, row);
    }

    private static List<String> huaweiPositions(View map) {
        List<String> out = new ArrayList<>();
        for (View v : markers(map, com.huawei.hms.maps.model.Marker.class)) {
            // Each marker view's tag holds the Huawei Marker, and its position is formatted as in
            // positions.
            com.huawei.hms.maps.model.LatLng p = ((com.huawei.hms.maps.model.Marker) v.getTag()).getPosition();
            out.add(String.format("%.3f,%.3f", p.latitude, p.longitude));
        }
        return out;
    }

    private static View huaweiMarkerAt(View map, double lat, double lng) {
        for (View v : markers(map, com.huawei.hms.maps.model.Marker.class)) {
            com.huawei.hms.maps.model.LatLng p = ((com.huawei.hms.maps.model.Marker) v.getTag()).getPosition();
            // The first marker within 1e-4 degrees on both axes is returned.
            if (Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lng) < 1e-4) return v;
        }
        // The failure lists every current position, to show what the map held instead.
        throw new AssertionError("no marker at " + lat + "," + lng + " among " + huaweiPositions(map));
    }

    private static List<String> positions(View map) {
        List<String> out = new ArrayList<>();
        for (View v : markers(map, Marker.class)) {
            LatLng p = ((Marker) v.getTag()).getPosition();
            out.add(String.format("%.3f,%.3f", p.latitude, p.longitude));
        }
        return out;
    }

    private static View markerAt(View map, double lat, double lng) {
        for (View v : markers(map, Marker.class)) {
            LatLng p = ((Marker) v.getTag()).getPosition();
            // The first marker within 1e-4 degrees on both axes is returned. The tag holds the
            // Google Marker.
            if (Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lng) < 1e-4) return v;
        }
        throw new AssertionError("no marker at " + lat + "," + lng + " among " + positions(map));
    }
}

/*
 * Opens home 502's page and picks a page from its banner pager. The VR page leads to the tour, and
 * the video page leads through the photo album to the video; each test checks the address its web
 * view loads. tapBanner tells banner pages apart only by whether their play mark is visible.
 * Screens.layout gives each final screen real sizes so the title bar controls can be measured.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.newhouse.album.view.PhotoAlbumActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.newhouse.video.NewHouseVideoActivity;
import com.lanvavio.android.hk591new.ui.newhouse.vr.NewHouseVrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new home's VR tour and video, opened from its page's banner (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class NewHouseMediaTest {
    /**
     * Base of every web address the tests expect. The VR and video pages add their own path and
     * the home's id.
     */
    private static final String WEB = "https://www.property-portal.example/newhouse/";

    private static NewHouseDetailActivity openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewHouseDetailActivity.class).putExtra("id", "502");
        NewHouseDetailActivity detail = Robolectric.buildActivity(NewHouseDetailActivity.class, intent).setup().get();
        // The address 沙田大圍路20號 signals that 502's data has arrived, which is what fills the
        // banner.
        Screens.waitFor(() -> Screens.text(detail, "沙田大圍路20號") != null, detail);
        return detail;
    }

    /** Taps the banner's shown VR page, or its video page (the one with the play mark). */
    private static void tapBanner(NewHouseDetailActivity detail, boolean video) {
        ViewGroup pager = detail.findViewById(2131299593);
        // The banner fills only after the data comes, so its pages are awaited before any is
        // searched.
        Screens.waitFor(() -> pager.getChildCount() > 0, detail);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            View play = page.findViewById(2131297133);
            // A page matches when the visibility of its play mark equals the flag. With video
            // false, the first page whose play mark is missing or hidden is clicked.
            if ((play != null && play.getVisibility() == View.VISIBLE) == video) {
                page.findViewById(2131297044).performClick();
                return;
            }
        }
        // Reaching here means no page matched, so the test fails and names the kind that was
        // missing.
        throw new AssertionError("no " + (video ? "video" : "VR") + " page in the banner");
    }

    @Test
    public void vrPageShowsTheHomesTour() {
        NewHouseDetailActivity detail = openDetail();
        tapBanner(detail, false);
        NewHouseVrActivity vr = Screens.next(detail, NewHouseVrActivity.class);
        assertEquals("沙田峰景VR睇樓", ((TextView) vr.findViewById(R.id.webTitle)).getText().toString());
        // getLastLoadedUrl reads back the address handed to loadUrl, which must be the tour page
        // for id 502.
        assertEquals(WEB + "vr?id=502", shadowOf((WebView) vr.findViewById(R.id.webView)).getLastLoadedUrl());
        // The web view takes what the title bar leaves (Robolectric's web view measures nothing itself).
        Screens.layout(vr);
        // Both buttons staying under 100 px tall shows the title bar kept its own height instead
        // of stretching.
        assertTrue(vr.findViewById(R.id.webBack).getHeight() < 100 && vr.findViewById(R.id.webShare).getHeight() < 100);
    }

    @Test
    public void videoPageFromTheAlbumPlaysTheHomesVideo() {
        NewHouseDetailActivity detail = openDetail();
        tapBanner(detail, true);
        PhotoAlbumActivity album = Screens.next(detail, PhotoAlbumActivity.class);
        // 1/1 means the album opened on its only item.
        assertEquals("1/1", ((TextView) album.findViewById(R.id.tv_page_counter)).getText().toString());
        Screens.layout(album);
        ViewGroup pager = album.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A ViewPager lays its pages side by side and scrolls to show one, so the page on
            // screen is the child whose left edge equals scrollX. Only that page's image is
            // clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).findViewById(R.id.album_image_view).performClick();
        }
        NewHouseVideoActivity video = Screens.next(album, NewHouseVideoActivity.class);
        assertEquals(WEB + "video?id=502", shadowOf((WebView) video.findViewById(R.id.web_view)).getLastLoadedUrl());
        Screens.layout(video);
        // leftIvBtn staying under 100 px tall shows the header kept its own size, as on the VR
        // page.
        assertTrue(video.findViewById(R.id.leftIvBtn).getHeight() < 100);
    }
}

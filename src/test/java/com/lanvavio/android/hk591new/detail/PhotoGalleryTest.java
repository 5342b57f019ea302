/*
 * Fetches a listing's full-size photo list from the server's detail endpoint, then opens
 * GalleryActivity with the extras the detail banner puts, and checks the page counter in the title
 * and the pager's page count. The photo paths reach the gallery as a single joined string, so the
 * gallery has to split them back into as many pages as there were photos. The swipe is made with
 * setCurrentItem, and the main looper is idled before the title is read again so that any work
 * posted by the page change has run.
 */
package com.lanvavio.android.hk591new.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.ui.GalleryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A listing's photos full screen, from the server stand-in's detail (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {

    @Test
    public void tappedPhotoOpensFullScreenAndSwipingCountsThrough() throws Exception {
        JSONArray photos;
        try (InputStream in = new URL("http://www.property-portal.example/Api/House/detail?post_id=1&type=1").openStream()) {
            // The paths sit under data.photos.maxphoto. A missing key throws JSONException, which
            // the IOException handler below does not catch, so the test fails with that exception.
            photos = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("data").getJSONObject("photos").getJSONArray("maxphoto");
        } catch (java.io.IOException e) {
            // Only a failed connection or read is turned into this message, so a server that is
            // not running reads as a plain test failure with the start script named.
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < photos.length(); i++) paths.add(photos.getString(i));

        // The extras the detail page's banner puts when its first photo is tapped.
        Bundle extras = new Bundle();
        extras.putString("isHideActionBar", "0");
        extras.putInt("index", 0);
        // The separator is a comma and a space: paths a, b and c travel as "a, b, c". The adapter
        // count check below shows whether the gallery split them back into three pages.
        extras.putString("paths", TextUtils.join(", ", paths));
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(BaseApplication.getInstance(), GalleryActivity.class).putExtras(extras)).setup().get();
        TextView title = a.findViewById(R.id.head_laout_title);
        ViewPager pager = a.findViewById(R.id.vp_photo_banner);

        // The counter is the index plus one over the total, so index 0 of three photos shows
        // "1/3".
        assertEquals("1/" + paths.size(), title.getText().toString());
        assertEquals(paths.size(), pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        // Idling runs the queued main-thread work, so the title can move from "1/N" to "2/N" after
        // page index 1 is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/" + paths.size(), title.getText().toString());
    }
}

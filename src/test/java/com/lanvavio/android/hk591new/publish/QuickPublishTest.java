/*
 * Drives the quick-publish screen against a live server through the app's own HttpRequestManager.
 * Each test signs in first, which stores the user in BaseApplication and returns the access token,
 * then opens HousePublishQuickenActivity and waits for QuickPublishFragment's RecyclerView to
 * fill. A tap on a row's word view publishes that ad, and openedPage consumes the browser intent
 * started afterwards. ownListing then pages through the user's online listings on the server to
 * find the published copy by title. The activity field links openQuickPublish to openedPage, so
 * the screen must be opened before a page is read.
 */
package com.lanvavio.android.hk591new.publish;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.fragment.QuickPublishFragment;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishQuickenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Quick publishing on the server stand-in (stubs/server must run): the agent's ads found on other
 * sites are listed with their rooms and area, publishing one makes it the agent's own listing, with
 * the ad's cover and estate, and opens its page; an ad with
 * no licence number is published under the licence type the agent picks.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPublishTest {

    /**
     * Every request URL is built from this base, and openedPage requires the page URL to start
     * with it.
     */
    private static final String HOST = "https://www.property-portal.example";

    /**
     * Set by openQuickPublish and read by openedPage, so openedPage only works after the screen
     * has been opened in the same test.
     */
    private HousePublishQuickenActivity activity;

    @Test
    public void publishingAFoundAdMakesItTheAgentsListing() throws Exception {
        String token = signIn("agent01", "pass1234");
        RecyclerView list = openQuickPublish();

        // The click goes to tv_word inside the row, not to the row view itself; row returns null
        // if the title is not laid out, which would fail here with a NullPointerException.
        row(list, "太古城三房連車位").findViewById(R.id.tv_word).performClick();

        String url = openedPage();
        // row lays the list out again on every poll, so this waits until the published ad has
        // dropped out of the found-ads list.
        waitFor(() -> row(list, "太古城三房連車位") == null);
        JSONObject listing = ownListing(token, "太古城三房連車位");
        // The opened page ends in the new listing's id, which ties the page to this listing and
        // not just to any detail page.
        assertTrue(url.endsWith("/" + listing.optString("id")));
        assertEquals("E-123456", listing.optString("agent_num"));
        // Listed with the ad's cover and its estate as the address; the page opened shows them.
        assertEquals("太古城", listing.optString("address"));
        // The first photo is the cover; the check only needs the path suffix, so the host part of
        // the stored URL may differ.
        String cover = listing.optJSONArray("photos").optString(0);
        assertTrue(cover, cover.endsWith("/stub-img/f1.png"));
        // The page is fetched directly with URL.openStream, outside the app's client, and must
        // name both the cover URL and the title.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains(cover) && page.contains("太古城三房連車位"));
        }
    }

    @Test
    public void anAdWithoutALicenceIsPublishedUnderThePickedLicenceType() {
        String token = signIn("agent01", "pass1234");
        RecyclerView list = openQuickPublish();

        row(list, "西環海景兩房").findViewById(R.id.tv_word).performClick();

        // The server asks which licence type: the picker offers S and E.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        // The wait above checks both the dialog and its list view, because a dialog without a list
        // view has no items to pick from.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("S", picker.getListView().getAdapter().getItem(0));
        // Item 0 is "S", and that choice is what the server stores as agent_num below.
        shadowOf(picker).clickOnItem(0);

        String url = openedPage();
        JSONObject listing = ownListing(token, "西環海景兩房");
        assertTrue(url.endsWith("/" + listing.optString("id")));
        assertEquals("S", listing.optString("agent_num"));
    }

    @Test
    public void aFoundAdsRowShowsItsRoomsAndArea() {
        signIn("agent01", "pass1234");
        View row = row(openQuickPublish(), "荃灣中心一房");

        // The rooms line is read from tv_price and the estate with the area from tv_address, as
        // the adapter binds them.
        assertEquals("1房1廳", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("荃灣中心 | 360呎", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
        // Catches a missing field being joined into the count text, which would show the word
        // null.
        assertFalse(((TextView) row.findViewById(R.id.tv_item_count)).getText().toString().contains("null"));
        // Its words lie inside the row's shadowed card, not above it.
        assertTrue(row.findViewById(R.id.quick_publish_item_info).getTop() >= 0);
    }

    /** The quick-publish screen as the posting form opens it, its list filled. */
    private RecyclerView openQuickPublish() {
        // The extras postTypeId "2", postKindId "1" and actionFlag "add" are the ones the posting
        // form passes when it opens this screen.
        Intent intent = new Intent(BaseApplication.getInstance(), HousePublishQuickenActivity.class)
                .putExtra("postTypeId", "2").putExtra("postKindId", "1").putExtra("actionFlag", "add");
        // setup runs create, start and resume, so the fragment is attached when quickList looks
        // for it.
        activity = Robolectric.buildActivity(HousePublishQuickenActivity.class, intent).setup().get();
        RecyclerView list = quickList(activity);
        // The items arrive after a network fetch, so the list is only handed back once it holds at
        // least one.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The page opened after publishing: the listing's page on the portal. */
    private String openedPage() {
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // For example HOST + "/home/house/detail/id/42" passes; the URL is also the assertion
        // message when it fails.
        assertTrue(url, url.startsWith(HOST + "/home/house/detail/id/"));
        return url;
    }

    /** The row showing this title, null when the list has none. */
    private static View row(RecyclerView list, String title) {
        // A forced 1080 by 1920 layout creates view holders; positions that do not fit have no
        // holder, so a title further down reads as null.
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && title.equals(((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The signed-in user's online listing with this title, from the server's own listings. */
    private static JSONObject ownListing(String token, String title) {
        JSONArray mine;
        // Page numbers start at 1 and are post-incremented inside the request, so the loop asks
        // for pages 1, 2, 3 and so on.
        int n = 1;
        do {
            mine = get("/Api/User/userWare?status=1&page=" + n++ + "&access_token=" + token).optJSONObject("data").optJSONArray("items");
            for (int i = 0; i < mine.length(); i++) {
                if (title.equals(mine.optJSONObject(i).optString("title"))) return mine.optJSONObject(i);
            }
        } while (mine.length() > 0);
        throw new AssertionError("not published: " + title);
    }

    /** Signs in through the app's own client, so the session cookie is the app's. */
    private static String signIn(String user, String password) {
        // The credentials go in the query string of a GET, and the data object carries user_id and
        // access_token.
        JSONObject data = get("/Api/User/doLogin?user_username=" + user + "&user_pwd=" + password).optJSONObject("data");
        UserInfo2 info = new UserInfo2();
        info.setUserName(user);
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        // Storing the user in BaseApplication makes later app requests and screens act as this
        // user.
        BaseApplication.getInstance().setUserInfo(info);
        return data.optString("access_token");
    }

    /** A GET through the app's HttpRequestManager, off the main thread as the app makes it. */
    private static JSONObject get(String path) {
        // Starts empty so that, if the request never sets a body, new JSONObject("") throws and
        // the catch below reports it.
        AtomicReference<String> body = new AtomicReference<>("");
        // The request runs on a worker thread and hands its body back through the AtomicReference.
        Thread thread = new Thread(() -> body.set(HttpRequestManager.getInstance().get(HOST + path)));
        thread.start();
        try {
            // join waits at most 15 seconds and returns quietly on timeout, leaving whatever body
            // was set so far.
            thread.join(15_000);
            return new JSONObject(body.get());
        } catch (Exception e) {
            // A timeout, an interrupt or a body that is not JSON all end here, with the body
            // received so far in the message.
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start): " + body.get(), e);
        }
    }

    private static RecyclerView quickList(HousePublishQuickenActivity activity) {
        // Fragments are added after setup, so the scan waits until the manager holds at least one.
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first QuickPublishFragment found supplies the list; with none the test fails
            // with the error below.
            if (fragment instanceof QuickPublishFragment) {
                return fragment.getView().findViewById(R.id.list_view);
            }
        }
        throw new AssertionError("no quick-publish list");
    }

    private static void layOut(RecyclerView list) {
        // EXACTLY specs fix the list at 1080 by 1920 pixels whatever its content asks for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

}

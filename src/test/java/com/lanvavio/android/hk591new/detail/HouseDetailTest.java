/*
 * Drives the listing detail screens under Robolectric against the test server and checks what they
 * show and which screen each tap starts. Each test builds an activity from an intent shaped like
 * the one a list sends, then polls with waitFor until the asynchronous load has filled a view, and
 * only then asserts. Intents that a tap starts are taken from the activity shadow's queue and
 * built by hand, so a flow can be followed one screen further: chat, album, prices, report. Tests
 * share the server's data and the application instance, so rows posted by one test can show up in
 * another, and the similar-listings check allows for that.
 */
package com.lanvavio.android.hk591new.detail;

import static com.lanvavio.android.hk591new.Waiting.sendAndCloseBeforeTheAnswer;
import static com.lanvavio.android.hk591new.Waiting.spinnerLeftShowingByATurn;
import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static com.lanvavio.android.hk591new.Waiting.waitForBackgroundTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.SentUrls;
import com.lanvavio.android.hk591new.Touch;
import com.lanvavio.android.hk591new.activity.datachannel.PriceActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.favorites.view.FavoritesActivity;
import com.lanvavio.android.hk591new.rong.ChatActivity;
import com.lanvavio.android.hk591new.ui.HouseReportActivity;
import com.lanvavio.android.hk591new.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.ui.english.details.EnglishHouseDetailActivity;
import com.lanvavio.android.hk591new.ui.english.details.EnglishMapAndRimActivity;
import com.lanvavio.android.hk591new.ui.english.details.PhotoAlbumActivity;
import com.lanvavio.android.hk591new.ui.fragment.HouseFeedbackDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/** A listing's detail from the server stand-in, and chatting with its contact (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class HouseDetailTest {

    @Test
    public void detailShowsTheListingAndChatOpensTheConversationWithItsContact() {
        // As the home list opens a listing: the house (listing 1, for rent, owner 李小姐).
        House house = new House();
        // Only the code is set; the title and contact arrive from the server, which is why the
        // title is awaited before any assertion.
        house.setHouseCode("R1");
        Bundle extras = new Bundle();
        extras.putSerializable("house", house);
        extras.putString("browse_from", "1");
        // setup() takes the activity through create, start and resume, so the detail request is
        // already under way when get() returns.
        HouseDetailActivity a = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent(BaseApplication.getInstance(), HouseDetailActivity.class).putExtras(extras)).setup().get();

        TextView title = a.findViewById(R.id.tv_detail_title);
        // An empty title means the detail reply has not been applied yet; asserting before this
        // would read blank views.
        waitFor(() -> title.getText().length() > 0, title::getText);
        assertEquals("西環海景兩房", title.getText().toString());
        assertEquals("李小姐", ((TextView) a.findViewById(R.id.tv_linkman_one_name)).getText().toString());

        a.findViewById(R.id.ll_linkman_one_im).performClick();
        // getNextStartedActivity pops the oldest intent started since the last call and gives null
        // if the tap started nothing.
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertNotNull("the chat tap started nothing", chat);
        // The tap's intent is rebuilt as the conversation screen, which must name the owner and
        // target the owner's user id.
        assertChatWith(chat, "u2", "李小姐");
    }

    @Test
    public void detailShowsItsContentAndACallWordTappedDialsTheContact() {
        // As the home list's 最新租盤 opens 沙田一城兩房 (listing 4, agent 王先生).
        HouseDetailActivity a = openDetail("R4");
        TextView title = a.findViewById(R.id.tv_detail_title);
        TextView price = a.findViewById(R.id.tv_detail_rent_price_value);
        // The wait is on the price, not the title, so both fields are filled before their
        // placement is checked.
        waitFor(() -> price.getText().length() > 0, title::getText);
        // Running queued main-thread work lets layout passes posted after the load finish, so the
        // sizes and positions read below are current.
        shadowOf(Looper.getMainLooper()).idle();

        // The page's title and price lie on screen, inside the pull-to-refresh frame that holds them.
        Rect seen = new Rect();
        // getGlobalVisibleRect returns false for a view that is clipped away or off screen; the
        // height check also rules out an empty rectangle.
        assertTrue("title not on screen", title.getGlobalVisibleRect(seen) && seen.height() > 0);
        assertTrue("price not on screen", price.getGlobalVisibleRect(seen) && seen.height() > 0);

        // A finger on the word 電話咨詢 reaches the call button around it.
        TextView word = a.findViewById(R.id.tv_linkman_one_call);
        assertEquals("電話咨詢", word.getText().toString());
        int[] at = new int[2];
        // Window coordinates are used because the event is sent to the decor view, whose origin is
        // the window's.
        word.getLocationInWindow(at);
        // Aims at the word's centre: a word at (40, 900) that is 120 wide and 30 high gives the
        // point (100, 915).
        float x = at[0] + word.getWidth() / 2f;
        float y = at[1] + word.getHeight() / 2f;
        View root = a.getWindow().getDecorView();
        // Sending raw events through the decor view, rather than calling performClick on the word,
        // makes the view tree's hit testing decide which view handles the touch, so the enclosing
        // call button must be the one that takes it.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 10 ms apart make a plain tap, with no move or long press.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertNotNull("tapping 電話咨詢 started nothing", dial);
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void detailListShowsTheListingThenSimilarOnesBelow() {
        // As a list opens a listing when the server's detailRecommend switch is on.
        HouseDetailListActivity a = openDetailList("R1");
        RecyclerView list = a.findViewById(R.id.recyclerView);

        // Listing 1, then the open rentals of its region: the seed's 2, 1001 and 1002, and any that
        // other tests of this server run posted there.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 4,
                () -> list.getAdapter() == null ? null : list.getAdapter().getItemCount());
        assertEquals("西環海景兩房", titleAt(list, 0));
        List<String> similar = new ArrayList<>();
        // Position 0 is the opened listing itself, so the similar ones start at 1.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) similar.add(titleAt(list, i));
        // A known neighbour must be listed, and the opened listing must not appear again among its
        // own similar ones.
        assertTrue(similar.toString(), similar.contains("灣仔開放式單位") && !similar.contains("西環海景兩房"));
    }

    @Test
    public void detailListOpenedWithoutNetworkLeavesNoLoadingCoverOverTheScreen() {
        // As a list opens a listing while the phone has no network.
        shadowOf((ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HouseDetailListActivity a = openDetailList("R1");
        shadowOf(Looper.getMainLooper()).idle();

        // If the cover stayed VISIBLE it would sit over the whole screen and block every touch.
        assertEquals(View.GONE, a.findViewById(R.id.body_loading_layout).getVisibility());
    }

    @Test
    public void detailSeenBeforeShowsItsMapWithoutNetwork() {
        // Listing 4 seen once online, then opened again while the phone has no network.
        openDetail("R4");
        shadowOf((ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        House house = new House();
        house.setHouseCode("R4");
        // No wait follows, because no reply can arrive offline; the map must come from what the
        // first open left behind.
        HouseDetailActivity a = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent(BaseApplication.getInstance(), HouseDetailActivity.class).putExtra("house", house)).setup().get();

        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_detail_map).getVisibility());
    }

    /** The title of the page at the position, as the list draws it. */
    @SuppressWarnings("unchecked")
    private static String titleAt(RecyclerView list, int position) {
        // Binding a fresh holder, instead of reading a child of the list, works for any position,
        // including rows that were never laid out on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder is made for the view type at that position, so a row of a different layout
        // still gets a holder that matches it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_detail_title)).getText().toString();
    }

    @Test
    public void englishDetailPhotoOpensTheAlbumWhoseChatReachesTheContact() {
        // As the English list opens a listing: its type and id.
        Bundle extras = new Bundle();
        extras.putString("type", "1");
        extras.putString("id", "1");
        extras.putString("browse_from", "1");
        // The English detail is opened by type and id, not by a House object.
        EnglishHouseDetailActivity a = Robolectric.buildActivity(EnglishHouseDetailActivity.class,
                new Intent(BaseApplication.getInstance(), EnglishHouseDetailActivity.class).putExtras(extras)).setup().get();

        ViewPager banner = a.findViewById(R.id.banner_view_pager);
        // Only once the adapter has pages is the pager's first child the first banner image.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0, banner::getAdapter);
        ((ViewGroup) banner.getChildAt(0)).findViewById(R.id.iv_banner_image).performClick();
        Intent album = shadowOf(a).getNextStartedActivity();
        // The photo tap must start the album screen.
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());

        // Built from the started intent, the album gets the same extras the detail put, including
        // the contact it shows.
        PhotoAlbumActivity p = Robolectric.buildActivity(PhotoAlbumActivity.class, album).setup().get();
        assertEquals("李小姐", ((TextView) p.findViewById(R.id.name_tv)).getText().toString());
        p.findViewById(R.id.im_action_layout).performClick();
        Intent chat = shadowOf(p).getNextStartedActivity();
        assertNotNull("the chat tap started nothing", chat);
        assertChatWith(chat, "u2", "李小姐");
    }

    @Test
    public void menuIconsShowTheirItemsActions() {
        HouseDetailActivity a = openDetail("R2");
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // getCreatedFromResId reports the resource an icon was loaded from, so the check fails if
        // the light variant of either icon is used.
        assertEquals(R.drawable.share_dark_icon, shadowOf(menu.findItem(R.id.action_share).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.icon_detail_chat_dark, shadowOf(menu.findItem(R.id.action_chat).getIcon()).getCreatedFromResId());
    }

    @Test
    public void topBarShowsEachWordAndATouchOnBackLeaves() {
        HouseDetailActivity a = openDetail("R2");
        Touch.layout(a);
        // These menu ids resolve to TextViews here, so each top-bar action shows a word and not
        // only an icon.
        assertEquals("分享", ((TextView) a.findViewById(R.id.action_share)).getText().toString());
        assertEquals("收藏", ((TextView) a.findViewById(R.id.action_fav)).getText().toString());
        assertEquals("消息", ((TextView) a.findViewById(R.id.action_chat)).getText().toString());
        // 返回 lies over the up button: a finger on it leaves the page.
        Touch.word(a, "返回");
        // isFinishing turns true once the screen's finish() has run.
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouriteFromTheMenuIsListedWithoutTheEmptyTip() {
        HouseDetailActivity a = openDetail("R3");
        // The listing is read back from the intent so the favourite check below uses the very
        // object the screen holds.
        House house = (House) a.getIntent().getSerializableExtra("house");
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_fav, 0);
        // The favourite is stored asynchronously; the wait ends once the record shows it.
        waitFor(() -> HouseRecordDao.getInstance(a).isFavorite(house));

        // As the mine tab opens its favourites: the rent page lists the listing, with no empty tip over it.
        FavoritesActivity f = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(BaseApplication.getInstance(), FavoritesActivity.class).putExtra("listId", "01")).setup().get();
        // The first page of the favourites pager is the rent page.
        View rent = ((ViewGroup) f.findViewById(R.id.fav_view_pager)).getChildAt(0);
        ListView list = rent.findViewById(R.id.home2_listview);
        // A count above the footers means a real row exists; isShown also needs every ancestor to
        // be visible, so the page must actually be on display.
        waitFor(() -> list.getCount() > list.getFooterViewsCount() && list.isShown(), list::getCount);
        assertEquals(false, rent.findViewById(R.id.empty_tip_layout).isShown());
        // Its area as the lists show it.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("800呎", ((TextView) row.findViewById(R.id.view_list_view_item)).getText().toString());
    }

    @Test
    public void aSaleListingsPriceShowsInWanInTheHeadAndItsCallRecord() {
        // 旺角投資單位 (listing 10, for sale at 430萬): the head shows its price once the page scrolls.
        HouseDetailActivity a = openDetail("S10");
        TextView head = a.findViewById(R.id.tv_detail_head_price);
        waitFor(() -> head.getText().length() > 0, head::getText);
        // The sale price is shown in units of ten thousand with the 萬 suffix.
        assertEquals("430萬", head.getText().toString());

        // Its contact called, 電話記錄's 出售 tab lists it at that price.
        a.findViewById(R.id.ll_linkman_one_call).performClick();
        // initViewPagerIndex 1 opens the call record on its second tab, the sale tab.
        UserHouseActivity calls = Robolectric.buildActivity(UserHouseActivity.class, new Intent(BaseApplication.getInstance(),
                UserHouseActivity.class).putExtra("listId", "03").putExtra("initViewPagerIndex", 1)).setup().get();
        // The sale tab is the fragment whose indexId argument is "1"; get() throws if no fragment
        // has it.
        ListView sale = calls.getSupportFragmentManager().getFragments().stream()
                .filter(tab -> "1".equals(tab.getArguments().getString("indexId"))).findFirst().get().getView().findViewById(R.id.listview);
        // A count above the footers means the sale row has loaded.
        waitFor(() -> sale.getCount() > sale.getFooterViewsCount(), sale::getCount);
        View row = sale.getAdapter().getView(0, null, sale);
        assertEquals("旺角投資單位", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("430萬", ((TextView) row.findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void callRecordsOpenedOnTheSaleTabClearTheSaleTab() {
        UserHouseActivity calls = Robolectric.buildActivity(UserHouseActivity.class, new Intent(BaseApplication.getInstance(),
                UserHouseActivity.class).putExtra("listId", "03").putExtra("initViewPagerIndex", 1)).setup().get();
        calls.findViewById(R.id.head_right_btn2).performClick();
        // With nothing recorded under sale, the edit button only shows a toast saying there are no
        // sale listings.
        assertEquals("暫無出售", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesRecreatedStillSelectAllOnTheShownTab() {
        // recreate() destroys the activity and builds a new one, as a configuration change would;
        // get() returns the new instance.
        UserHouseActivity favourites = Robolectric.buildActivity(UserHouseActivity.class, new Intent(BaseApplication.getInstance(),
                UserHouseActivity.class).putExtra("listId", "01")).setup().recreate().get();
        favourites.findViewById(R.id.head_right_btn2).performClick();
        favourites.findViewById(R.id.rb_all_choose).performClick();
        // After select-all, the button's label turns to cancel-select-all, which proves the shown
        // tab's fragment received the action after recreation.
        assertEquals("取消全選", ((TextView) favourites.findViewById(R.id.rb_all_choose)).getText().toString());
    }

    @Test
    public void dealPricesLinkOpensTheEstatesPrices() {
        // Listing 4 stands in 沙田第一城 (estate 104), which has deals.
        HouseDetailActivity a = openDetail("R4");
        // The deal-prices entry shows only for an estate that has deals.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_detail_price_channel).getVisibility());

        a.findViewById(R.id.ll_detail_price_channel_action).performClick();
        Intent prices = shadowOf(a).getNextStartedActivity();
        assertEquals(PriceActivity.class.getName(), prices.getComponent().getClassName());
        PriceActivity p = Robolectric.buildActivity(PriceActivity.class, prices).setup().get();
        TextView place = p.findViewById(R.id.tv_base_info_name_text);
        // getText returns a CharSequence, so contentEquals is used; the estate name arrives with
        // the prices screen's own load.
        waitFor(() -> "沙田第一城".contentEquals(place.getText()), place::getText);
    }

    @Test
    public void englishDetailAddressOpensTheMapAroundTheListing() {
        EnglishHouseDetailActivity a = openEnglishDetail("4");
        a.findViewById(R.id.tv_en_address).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(EnglishMapAndRimActivity.class.getName(), map.getComponent().getClassName());
        // The latitude travels as a string extra together with the listing id.
        assertEquals("22.3972", map.getStringExtra("str_latitude"));
        assertEquals("4", map.getStringExtra("post_id"));
    }

    @Test
    public void englishDetailSharesTheListingsAddress() {
        EnglishHouseDetailActivity a = openEnglishDetail("4");
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull("Share opened nothing", chooser);
        // A chooser wraps the real share intent in EXTRA_INTENT; its text must end with the
        // listing's page link.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith(" https://www.homes.example/rent-detail-4.html"));
    }

    /** A rent listing's English detail as the English list opens it (its type and id, no url), once its address shows. */
    private static EnglishHouseDetailActivity openEnglishDetail(String id) {
        Bundle extras = new Bundle();
        extras.putString("type", "1");
        extras.putString("id", id);
        EnglishHouseDetailActivity a = Robolectric.buildActivity(EnglishHouseDetailActivity.class,
                new Intent(BaseApplication.getInstance(), EnglishHouseDetailActivity.class).putExtras(extras)).setup().get();
        TextView address = a.findViewById(R.id.tv_en_address);
        // The address is where the map test taps, so the helper returns only once it is filled.
        waitFor(() -> address.getText().length() > 0, address::getText);
        return a;
    }

    @Test
    public void reportFromTheDetailIsSentAndConfirmed() {
        HouseDetailActivity a = openDetail("R2");
        // The report button starts the report screen, which is built below from the same intent.
        a.findViewById(R.id.btn_detail_report).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(HouseReportActivity.class.getName(), report.getComponent().getClassName());
        HouseReportActivity r = Robolectric.buildActivity(HouseReportActivity.class, report).setup().get();
        ((EditText) r.findViewById(R.id.contact)).setText("91234567");
        ((EditText) r.findViewById(R.id.content)).setText("已經租出，仍然刊登");
        ((CheckBox) r.findViewById(R.id.is_agree_cb)).setChecked(true);
        // The right-hand header button submits the filled-in report.
        r.findViewById(R.id.head_right_btn).performClick();

        String success = r.getString(R.string.house_report_tip_success);
        // Passes once the latest alert dialog holds the success message; if it never does, the
        // latest toast is what the wait reports, which shows why the send failed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && success.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())),
                ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void aReportWhoseScreenWasLeftShowsNoConfirmation() {
        HouseDetailActivity a = openDetail("R2");
        a.findViewById(R.id.btn_detail_report).performClick();
        HouseReportActivity r = Robolectric.buildActivity(HouseReportActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) r.findViewById(R.id.contact)).setText("91234567");
        ((EditText) r.findViewById(R.id.content)).setText("已經租出，仍然刊登");
        ((CheckBox) r.findViewById(R.id.is_agree_cb)).setChecked(true);
        r.findViewById(R.id.head_right_btn).performClick();
        // The spinner cancelled with Back, then the screen left before the reply.
        ShadowDialog.getLatestDialog().cancel();
        // The screen is left before the server replies.
        r.findViewById(R.id.head_left_back).performClick();

        // The report task runs on AsyncTask's serial executor; once it has run, its reply is in.
        waitForBackgroundTasks();
        // Idling the main looper delivers the task's result on the main thread, where a
        // confirmation would be shown.
        shadowOf(Looper.getMainLooper()).idle();
        // A confirmation would be created after the spinner and so become the latest dialog; it
        // must not be showing.
        assertFalse("the confirmation showed on the screen left", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackWhoseDialogWasClosedBeforeTheReplyIsSentAndShowsNoToast() throws Exception {
        HouseDetailActivity a = openDetail("R2");
        HouseFeedbackDialog dialog = new HouseFeedbackDialog();
        dialog.show(a.getSupportFragmentManager(), "feedback");
        // Idling commits the dialog fragment's transaction, so getView() below is not null.
        shadowOf(Looper.getMainLooper()).idle();
        View form = dialog.getView();
        // SentUrls.record() returns the list the test then searches for the request carrying the
        // feedback.
        List<HttpUrl> sent = SentUrls.record();
        // The toast count is taken before sending, so only toasts caused by this send are
        // compared.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) form.findViewById(R.id.et_content)).setText("實用面積寫錯了");
        sendAndCloseBeforeTheAnswer(form);
        // queryParameter decodes the query, so the feedback text can be compared as typed.
        assertTrue(sent.stream().anyMatch(u -> "實用面積寫錯了".equals(u.queryParameter("content"))));
        // No toast may be added once the dialog is gone.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void turningTheScreenWhileFeedbackIsSentLeavesNoSpinnerOnTheGoneWindow() {
        House house = new House();
        house.setHouseCode("R2");
        // The controller, not just the activity, is kept, so the helper can act on the activity's
        // lifecycle while the send is under way.
        ActivityController<HouseDetailActivity> screen = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent(BaseApplication.getInstance(), HouseDetailActivity.class).putExtra("house", house)).setup();
        HouseFeedbackDialog dialog = new HouseFeedbackDialog();
        dialog.show(screen.get().getSupportFragmentManager(), "feedback");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getView().findViewById(R.id.et_content)).setText("實用面積寫錯了");
        View send = dialog.getView().findViewById(R.id.btn_do_send);
        // The helper reports whether a spinner was left showing after the screen turned; it must
        // not be.
        assertFalse(spinnerLeftShowingByATurn(screen, send::performClick));
    }

    /** The detail list for the listing, opened as a list opens it. */
    private static HouseDetailListActivity openDetailList(String code) {
        House house = new House();
        house.setHouseCode(code);
        Bundle extras = new Bundle();
        extras.putSerializable("house", house);
        // No wait here: the offline caller expects nothing to load, and the online caller waits on
        // its own condition.
        return Robolectric.buildActivity(HouseDetailListActivity.class,
                new Intent(BaseApplication.getInstance(), HouseDetailListActivity.class).putExtras(extras)).setup().get();
    }

    /** The listing's detail, opened as a list opens it, once its title shows. */
    private static HouseDetailActivity openDetail(String code) {
        House house = new House();
        house.setHouseCode(code);
        HouseDetailActivity a = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent(BaseApplication.getInstance(), HouseDetailActivity.class).putExtra("house", house)).setup().get();
        TextView title = a.findViewById(R.id.tv_detail_title);
        // Callers can read the title and the other server fields as soon as this returns.
        waitFor(() -> title.getText().length() > 0, title::getText);
        return a;
    }

    /** Opens the conversation screen the way the system would for the started intent. */
    static void assertChatWith(Intent started, String partnerId, String partnerName) {
        // Copying the started intent keeps its action, data and extras; setClass points it at the
        // chat screen, so the test needs no intent resolution.
        Intent chat = new Intent(started).setClass(BaseApplication.getInstance(), ChatActivity.class);
        Activity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals(partnerName, ((TextView) c.findViewById(R.id.chat_title_text)).getText().toString());
        // The partner's id is read from the targetId query parameter of the intent's data Uri.
        assertEquals(partnerId, c.getIntent().getData().getQueryParameter("targetId"));
    }

}

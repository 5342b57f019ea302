/*
 * Opens MainActivity on the user centre tab, as a guest or after logging in through the login
 * screen, and checks which rows are shown and what each tap starts. Rows are found by their
 * visible text: rowSaying finds the clickable view to tap, and shown counts how often a text is
 * visible, so the tests do not depend on view ids for rows. Data loads asynchronously, so each
 * test waits for a view that appears only once the answers are in. Some tests also set up state on
 * the server first, such as registering a new mobile number or viewing a listing.
 */
package com.lanvavio.android.hk591new.ui.main.mine;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.BrowserActivity;
import com.lanvavio.android.hk591new.ui.SplashActivity;
import com.lanvavio.android.hk591new.ui.main.ihouse.HouseAdDialog;
import com.lanvavio.android.hk591new.ui.HousePostKindActivity;
import com.lanvavio.android.hk591new.ui.UserHouseActivity;
import com.lanvavio.android.hk591new.ui.UserLoginActivity;
import com.lanvavio.android.hk591new.ui.UserReviewActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.favorites.view.FavoritesActivity;
import com.lanvavio.android.hk591new.ui.receipt.UserReceiptActivity;
import com.lanvavio.android.hk591new.ui.login.UserVerifyLoginActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The user centre tab against the server stand-in: a guest is asked to log in and sees the
 * recommended houses, an account that holds no listing yet is offered the choice of posting a
 * rent or a sale listing, and an owner is shown the user centre's ad that the icon data names.
 * Each row opens what its words say.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * The last MainActivity opened; tests that open a second one destroy the first, so close only
     * has to destroy this one.
     */
    private ActivityController<MainActivity> controller;

    /**
     * The tab click posts work to the main looper, and idle runs it before the activity is handed
     * back.
     */
    private MainActivity openMineTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_i_house).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The tap target of the first shown text that says word. */
    private static View rowSaying(View v, String word) {
        // Searches depth first and takes the first visible text that matches, then climbs the
        // parents until one is clickable, so a label inside a row gives back the row itself.
        if (v instanceof TextView && word.contentEquals(((TextView) v).getText()) && v.isShown()) {
            while (!v.isClickable()) v = (View) v.getParent();
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View row = rowSaying(((ViewGroup) v).getChildAt(i), word);
            if (row != null) return row;
        }
        return null;
    }

    /** How many shown texts in v say word. */
    private static int shown(View v, String word) {
        // isShown is true only when the view and all its ancestors are visible, so texts inside
        // hidden sections do not count; matches are summed over the whole tree.
        int n = v instanceof TextView && v.isShown() && word.contentEquals(((TextView) v).getText()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += shown(((ViewGroup) v).getChildAt(i), word);
        }
        return n;
    }

    private static Intent tapRow(MainActivity main, String word) {
        // Fails with a null pointer when no visible text says the word.
        rowSaying(main.getWindow().getDecorView(), word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void logIn(String mobile) {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pass_word)).setText("pass1234");
        login.findViewById(R.id.btn_user_login).performClick();
        // The wait relies on the login screen finishing once the login succeeds.
        waitFor(login::isFinishing);
    }

    /** A page (or an answer) of the server stand-in, as text. */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @After
    public void close() {
        if (controller != null) controller.destroy();
    }

    @Test
    public void aGuestIsAskedToLogIn() {
        MainActivity main = openMineTab();
        assertEquals("請登錄", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.ll_logout).getVisibility());
        main.findViewById(R.id.ll_user).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserVerifyLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void aGuestAndAnOwnerSeeTheRowsOfTheirRoleOnce() {
        // Counting starts at the parent of the role hint, the container that holds the rows for
        // every role.
        View mine = (View) openMineTab().findViewById(R.id.my_custom_role).getParent();
        for (String word : new String[] {"刊登教學", "收費標準", "歷史記錄", "我的評論"}) assertEquals(word, 1, shown(mine, word));
        for (String word : new String[] {"待開啟", "全部房源", "積分"}) assertEquals(word, 0, shown(mine, word));
        // Destroyed here so the activity opened after logging in replaces it; close destroys only
        // that second one.
        controller.destroy();

        logIn("92345678");
        MainActivity main = openMineTab();
        // The owner's data arrives asynchronously, and the top-up view is shown only once it has
        // arrived.
        waitFor(() -> main.findViewById(R.id.tv_top_up).isShown());
        View owners = (View) main.findViewById(R.id.my_custom_role).getParent();
        for (String word : new String[] {"刊登教學", "收費標準", "我的收藏", "歷史記錄", "我的評論", "待開啟", "全部房源", "150點", "購買點數", "儲值", "交易明細"}) {
            assertEquals(word, 1, shown(owners, word));
        }
    }

    @Test
    public void anOwnerWhoSignsOutSeesAGuestsRowsAtOnce() {
        logIn("92345678");
        MainActivity main = openMineTab();
        waitFor(() -> main.findViewById(R.id.tv_top_up).isShown());
        main.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Both the signed-out state and the guest rows must appear before the counts are taken.
        waitFor(() -> !BaseApplication.getInstance().isLogin() && main.findViewById(R.id.my_custom_role).isShown());
        View mine = (View) main.findViewById(R.id.my_custom_role).getParent();
        for (String word : new String[] {"歷史記錄", "我的評論"}) assertEquals(word, 1, shown(mine, word));
        assertTrue(main.findViewById(R.id.btn_guest_login).isShown());
        for (String word : new String[] {"150點", "購買點數", "儲值", "交易明細", "收據", "積分"}) assertEquals(word, 0, shown(mine, word));
    }

    @Test
    public void eachRowOpensWhatItsWordsSay() throws Exception {
        MainActivity main = openMineTab();
        assertEquals(FavoritesActivity.class.getName(), tapRow(main, "我的收藏").getComponent().getClassName());
        assertEquals(UserReviewActivity.class.getName(), tapRow(main, "我的評論").getComponent().getClassName());
        assertEquals("刊登教學", tapRow(main, "刊登教學").getStringExtra("title"));
        Intent charges = tapRow(main, "收費標準");
        assertEquals("收費標準", charges.getStringExtra("title"));
        // The charges page is fetched from its url extra to check one of its price lines.
        assertTrue(page(charges.getStringExtra("url")).contains("<li>普通刊登：原價600元，優惠價300元</li>"));
    }

    @Test
    public void theHistoryListOpens() {
        // the user has looked at a listing (listing 1, for rent, as the home list opens it)
        House house = new House();
        house.setHouseCode("R1");
        HouseDetailActivity seen = Robolectric.buildActivity(HouseDetailActivity.class,
                new Intent(BaseApplication.getInstance(), HouseDetailActivity.class).putExtra("house", house)).setup().get();
        TextView title = seen.findViewById(R.id.tv_detail_title);
        waitFor(() -> title.getText().length() > 0);
        Intent history = tapRow(openMineTab(), "歷史記錄");
        // The history row opens the user's list with listId "02".
        assertEquals("02", history.getStringExtra("listId"));
        // its list (PageListView) lays out without scrolling itself without end; the record is
        // written in the background before the list is read (one task after the other)
        UserHouseActivity list = Robolectric.buildActivity(UserHouseActivity.class, history).setup().get();
        // The list must lay out and become visible, which it does only after the visit record is
        // written.
        waitFor(() -> list.findViewById(R.id.listview).isShown());
    }

    @Test
    public void anOwnersTopUpShowsTheReceiptsTwoChoices() {
        logIn("92345678");
        MainActivity main = openMineTab();
        waitFor(() -> main.findViewById(R.id.tv_top_up).isShown());
        assertEquals("150點", ((TextView) main.findViewById(R.id.points)).getText().toString());
        Intent open = tapRow(main, "儲值");
        UserReceiptActivity receipts = Robolectric.buildActivity(UserReceiptActivity.class, open).setup().get();
        // Each of the two receipt tiles must show a non-empty label as its first child.
        for (int tile : new int[] {R.id.ll_receipt_711, R.id.ll_receipt_bank}) {
            assertTrue(((TextView) ((ViewGroup) receipts.findViewById(tile)).getChildAt(0)).getText().length() > 0);
        }
    }

    @Test
    public void theRecommendedHousesShowTwoAPageAndOpenTheirDetail() throws Exception {
        JSONObject recommended = new JSONObject(page("https://www.property-portal.example/Api/newhouse/recommended")).getJSONObject("data");
        JSONObject first = recommended.getJSONArray("items").getJSONObject(0);
        MainActivity main = openMineTab();
        waitFor(() -> main.findViewById(R.id.lin_h_list_top_vp_rl).getVisibility() == View.VISIBLE);
        ViewPager pager = main.findViewById(R.id.top_viewpager);
        // Two houses fill each page, rounded up: 5 items give (5 + 1) / 2 = 3 pages.
        assertEquals((recommended.getJSONArray("items").length() + 1) / 2, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals(first.getString("title"), ((TextView) page.findViewById(R.id.tv_title_left)).getText().toString());
        page.findViewById(R.id.ll_topselect_left).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(first.getString("houseid"), ((House) detail.getSerializableExtra("house")).getHouseCode());
        // The detail is opened with the recommended list's ids, along with the tapped house's
        // code.
        assertEquals(recommended.getString("ids"), detail.getStringExtra("ids"));
    }

    @Test
    public void aNewAccountIsOfferedThePostingChoiceOnce() throws Exception {
        String site = "https://www.property-portal.example";
        // "6" followed by seven digits taken from the clock in microseconds, padded with zeros,
        // gives a new 8-digit number each run: 4321 becomes "60004321".
        String mobile = "6" + String.format("%07d", (System.nanoTime() / 1000) % 10_000_000);
        page(site + "/Api/User/sendLoginCode?mobile=" + mobile);
        // The verification code is read back from the server's SMS endpoint and then used to
        // register the number with the password the login step types.
        String code = new JSONObject(page(site + "/stub/sms?mobile=" + mobile)).getString("code");
        page(site + "/Api/User/registerInfo?agree=1&user_role=1&user_pwd=pass1234&mobile=" + mobile + "&verifycode=" + code);
        logIn(mobile);

        MainActivity main = openMineTab();
        DialogFragment[] choice = {null};
        // The choice is a DialogFragment tagged "dialog"; the wait ends once it has a dialog that
        // is showing.
        waitFor(() -> (choice[0] = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")) != null
                && choice[0].getDialog() != null && choice[0].getDialog().isShowing());
        Dialog dialog = choice[0].getDialog();
        dialog.findViewById(R.id.iv_pop_post_sale).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(HousePostKindActivity.class.getName(), post.getComponent().getClassName());
        // Choosing the sale option starts the posting screen with postTypeId "2" and closes the
        // choice.
        assertEquals("2", post.getStringExtra("postTypeId"));
        assertEquals(false, dialog.isShowing());

        // the next visit to 我的, once the user centre's answers are in, offers it no more
        controller.destroy();
        MainActivity again = openMineTab();
        // The receipt text is shown only once the user centre's answers are in, and idle then runs
        // anything they posted before the check.
        waitFor(() -> again.findViewById(R.id.txt_receipt).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void aTenantSeesTheirNameBesideTheUnreadDot() {
        logIn("91234567");
        MainActivity main = openMineTab();
        TextView name = main.findViewById(R.id.tv_name);
        waitFor(() -> "陳小明 [租客]".contentEquals(name.getText()) && main.findViewById(R.id.cpoint).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        // the whole name on one line, not squeezed out of the header by the dot
        assertTrue(name.getWidth() >= name.getPaint().measureText(name.getText().toString()));
        assertEquals(1, name.getLineCount());
        // the hint that guests see too, in words that fit a signed-in tenant
        assertTrue(main.findViewById(R.id.my_custom_role).isShown());
        assertEquals("業主及代理登錄後可管理房源及方案",
                ((TextView) ((ViewGroup) main.findViewById(R.id.my_custom_role)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aTenantsCouponsShowAsTheirCountAndTheirTapListsThem() throws Exception {
        logIn("91234567");
        MainActivity main = openMineTab();
        TextView count = main.findViewById(R.id.tv_count);
        // The coupon count shows as a number with its unit, and here the test expects "2張".
        waitFor(() -> main.findViewById(R.id.ll_coupon).isShown() && "2張".contentEquals(count.getText()));
        main.findViewById(R.id.ll_coupon).performClick();
        String page = page(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The coupon page must carry its title and the names of both coupons.
        assertTrue(page, page.contains("<title>我的優惠卷</title>") && page.contains("刊登方案九折優惠卷") && page.contains("VIP刊登減100元優惠卷"));
    }

    @Test
    public void anOwnerWhoJoinedTheSalePromotionIsShownItAndItsTapOpensItsPage() throws Exception {
        logIn("92345678");
        MainActivity main = openMineTab();
        waitFor(() -> main.findViewById(R.id.ll_ad).isShown());
        main.findViewById(R.id.ll_ad).performClick();
        String page = page(shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertTrue(page, page.contains("<title>賣樓議價優惠</title>"));
    }

    @Test
    public void anOwnerIsShownTheUserCentreAdOnceAndItsTapOpensThePage() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText("92345678");
        ((EditText) login.findViewById(R.id.et_pass_word)).setText("pass1234");
        login.findViewById(R.id.btn_user_login).performClick();
        waitFor(login::isFinishing);
        // a start fetches the icon data, which names the user centre's ad for owners and agents
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !IconJsonParser.getUserCenterPop(login, "2").isEmpty());

        MainActivity main = openMineTab();
        // The ad comes as a HouseAdDialog after the tab opens, so the wait is for that dialog to
        // be the latest one and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof HouseAdDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog ad = ShadowDialog.getLatestDialog();
        ad.findViewById(R.id.iv_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ad.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.property-portal.example/home/act/newprivile?t=mobile", page.getStringExtra("url"));

        // within its seven days the ad does not come again
        main.findViewById(R.id.tab_home).performClick();
        main.findViewById(R.id.tab_i_house).performClick();
        // Here the test waits for something not to happen, so it gives the app about a second, 50
        // rounds of idle and a 20 ms sleep, for any answer to post a new dialog.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Passes if no new dialog was made, or if the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == ad || !ShadowDialog.getLatestDialog().isShowing());
    }
}

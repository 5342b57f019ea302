/*
 * Opens the plan page from the mine tab's package row and checks that the web view loaded the plan
 * URL with the signed-in token. It then feeds the web view client an order link, as the page would
 * send it. The client must take over that link, finish the page and start the pay screen with the
 * order's fields as extras.
 */
package com.lanvavio.android.hk591new.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.MineTab;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.PrepaidActivity;
import com.lanvavio.android.hk591new.ui.UserPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The plan page that the "mine" tab opens: an order made on the page goes to the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidPlanTest {
    @Test
    public void orderOnThePlanPageIsPaidOnThePayScreen() {
        String token = PayServer.signIn("owner01", "pass1234");
        Intent open = MineTab.tap(R.id.rl_package);
        assertEquals(PrepaidActivity.class.getName(), open.getComponent().getClassName());
        PrepaidActivity plans = Robolectric.buildActivity(PrepaidActivity.class, open).setup().get();
        ShadowWebView web = shadowOf((WebView) plans.findViewById(R.id.wv_webView));
        String page = web.getLastLoadedUrl();
        // The token returned by sign-in must be the one in the loaded URL, which ties the page to
        // the session.
        assertTrue(page, page.contains("/home/member/newplan?") && page.contains("access_token=" + token));

        // The page's order link, as the web page sends it.
        String order = "https://www.homesite.example/home/member/planpay/oid/88/money/600/user_points/100/pay_money/500/post_type/1/type/rent/post_id/7";
        // A true return means the client handled the order link itself instead of letting the web
        // view load it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(plans.findViewById(R.id.wv_webView), order));
        assertTrue(plans.isFinishing());
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(UserPayActivity.class.getName(), next.getComponent().getClassName());
        UserPayActivity pay = Robolectric.buildActivity(UserPayActivity.class, next).setup().get();
        // The amount shown is the link's pay_money segment, 500, not its money segment, 600. The
        // oid segment arrives as the oid extra.
        assertEquals("500", ((TextView) pay.findViewById(R.id.tv_pay_money)).getText().toString());
        assertEquals("88", next.getStringExtra("oid"));
    }
}

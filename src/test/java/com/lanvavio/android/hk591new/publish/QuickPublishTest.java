package com.lanvavio.android.hk591new.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Quick publishing on the server stand-in (stubs/server must run): the agent's ads found on other
 * sites are listed, publishing one makes it the agent's own listing, and its page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPublishTest {

    private static final String HOST = "https://www.property-portal.example";

    @Test
    public void publishingAFoundAdMakesItTheAgentsListing() {
        String token = signIn("agent01", "pass1234");
        // As the posting form opens it.
        Intent intent = new Intent(BaseApplication.getInstance(), HousePublishQuickenActivity.class)
                .putExtra("postTypeId", "2").putExtra("postKindId", "1").putExtra("actionFlag", "add");
        HousePublishQuickenActivity activity = Robolectric.buildActivity(HousePublishQuickenActivity.class, intent).setup().get();
        RecyclerView list = quickList(activity);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_word).performClick();

        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.startsWith(HOST + "/home/house/detail/id/"));
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        boolean published = false;
        JSONArray mine;
        int n = 1;
        do {
            mine = get("/Api/User/userWare?status=1&page=" + n++ + "&access_token=" + token).optJSONObject("data").optJSONArray("items");
            for (int i = 0; i < mine.length(); i++) {
                JSONObject h = mine.optJSONObject(i);
                published |= "太古城三房連車位".equals(h.optString("title")) && url.endsWith("/" + h.optString("id"));
            }
        } while (!published && mine.length() > 0);
        assertTrue(published);
    }

    /** Signs in through the app's own client, so the session cookie is the app's. */
    private static String signIn(String user, String password) {
        JSONObject data = get("/Api/User/doLogin?user_username=" + user + "&user_pwd=" + password).optJSONObject("data");
        UserInfo2 info = new UserInfo2();
        info.setUserName(user);
        info.setUserId(data.optString("user_id"));
        info.setAccessToken(data.optString("access_token"));
        BaseApplication.getInstance().setUserInfo(info);
        return data.optString("access_token");
    }

    /** A GET through the app's HttpRequestManager, off the main thread as the app makes it. */
    private static JSONObject get(String path) {
        AtomicReference<String> body = new AtomicReference<>("");
        Thread thread = new Thread(() -> body.set(HttpRequestManager.getInstance().get(HOST + path)));
        thread.start();
        try {
            thread.join(15_000);
            return new JSONObject(body.get());
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start): " + body.get(), e);
        }
    }

    private static RecyclerView quickList(HousePublishQuickenActivity activity) {
        waitFor(() -> !activity.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuickPublishFragment) {
                return fragment.getView().findViewById(R.id.list_view);
            }
        }
        throw new AssertionError("no quick-publish list");
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

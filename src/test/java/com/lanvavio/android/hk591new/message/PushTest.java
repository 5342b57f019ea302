/*
 * Checks that each kind of push reaches the right screen. A Firebase-style data map goes to
 * PushNotifier, which posts a notification; firing that notification's PendingIntent starts the
 * recommended list, which is then built and filled. The JPush open action and the push switch
 * action are sent as broadcasts limited to the app's package, and idling the main looper runs
 * their receivers before the started activity is read.
 */
package com.lanvavio.android.hk591new.message;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.ui.HouseJPushListActivity;
import com.lanvavio.android.hk591new.service.fcm.notice.PushNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pushes: a recommended-listings push (Firebase) shows a notice, and tapping it opens the recommended
 * houses; an opened JPush notice of a listing opens that listing; the push switch notice opens the
 * settings tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tappingARecommendationPushOpensTheRecommendedHouses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> push = new HashMap<>();
        push.put("title", "為您推薦");
        push.put("body", "新上架的兩房單位");
        push.put("page", "6");
        push.put("record_id", "r1");
        // The url extra carries a path whose registration_id value is empty.
        push.put("json_extras", "[{\"key\":\"url\",\"value\":\"/api/mailPaper/getPushList?registration_id=\"}]");
        PushNotifier.getInstance().handlePush(app, push);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        // The newest notification is the one checked, since earlier notifications may also be in
        // the list.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        Notification notice = shown.get(shown.size() - 1);
        assertEquals("為您推薦", notice.extras.getString(Notification.EXTRA_TITLE));

        // send() fires the PendingIntent; peekNextStartedActivity waits without taking the intent,
        // and the next line then takes it.
        notice.contentIntent.send();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HouseJPushListActivity.class.getName(), opened.getComponent().getClassName());

        HouseJPushListActivity list = Robolectric.buildActivity(HouseJPushListActivity.class, opened).setup().get();
        // The title comes from the rent_recommend string resource, so the check does not depend on
        // the resource's wording.
        assertEquals(list.getString(R.string.rent_recommend), ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        ListView houses = list.findViewById(R.id.house_listview);
        waitFor(() -> houses.getAdapter().getCount() > 0);
        // More than one house has to load, not just a first page with a single entry.
        assertTrue(houses.getAdapter().getCount() > 1);
    }

    @Test
    public void openingAJPushListingNoticeOpensThatListing() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast to the app's own receivers; the extra holds page 4, type
        // 1 and aid 1.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"page\":\"4\",\"type\":\"1\",\"aid\":\"1\"}"));
        // Broadcast receivers run on the main looper, so idling it delivers the broadcast before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HouseDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The listing is passed as a serializable House; aid 1 with type 1 should open house R1.
        assertEquals("R1", ((House) opened.getSerializableExtra("house")).getHouseCode());
    }

    @Test
    public void pushSwitchNoticeOpensTheSettingsTab() {
        Application app = RuntimeEnvironment.getApplication();
        // A custom action, again limited to the app's package, with no extras.
        app.sendBroadcast(new Intent("com.lanvavio.android.hk591new.action.PUSH_SWITCH").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, opened).setup();
        // Page 3 of the zero-based main view pager is the fourth tab.
        assertEquals(3, ((ViewPager) screen.get().findViewById(R.id.main_view_pager)).getCurrentItem());
        screen.destroy(); // its tab fragments are shared with the next test's main screen
    }
}

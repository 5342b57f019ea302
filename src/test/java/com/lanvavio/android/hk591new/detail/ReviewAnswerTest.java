package com.lanvavio.android.hk591new.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.SearchCondition;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.lanvavio.android.hk591new.ui.HouseReviewAddActivity;
import com.lanvavio.android.hk591new.ui.UserReviewActivity;
import com.lanvavio.android.hk591new.ui.fragment.UserReviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A listing's questions and answers, and the user's question lists, on the server stand-in (stubs/server must run). */
@RunWith(RobolectricTestRunner.class)
public class ReviewAnswerTest {
    private static final String HOST = "http://www.property-portal.example";

    @Test
    public void answeringAQuestionShowsTheAnswerUnderIt() throws Exception {
        String asker = signIn("tenant01").optString("access_token");
        String question = read("/Api/Question/doCommentAdd?post_id=1&content=" + URLEncoder.encode("可以養貓嗎", "UTF-8")
                + "&access_token=" + asker).optJSONObject("data").optJSONArray("items").optJSONObject(0).optString("ask_id");

        JSONObject owner = signIn("owner01");
        UserInfo2 info = new UserInfo2();
        info.setUserId(owner.optString("user_id"));
        info.setAccessToken(owner.optString("access_token"));
        BaseApplication.getInstance().setUserInfo(info);

        // The extras the listing's question list puts when its "reply" is tapped.
        SearchCondition review = new SearchCondition();
        review.setRoomType(question);
        House house = new House();
        house.setHouseCode("R1");
        Bundle extras = new Bundle();
        extras.putSerializable("review", review);
        extras.putSerializable("house", house);
        extras.putInt("position", 3);
        Intent intent = new Intent(BaseApplication.getInstance(), HouseReviewAddActivity.class).putExtras(extras);
        HouseReviewAddActivity a = Robolectric.buildActivity(HouseReviewAddActivity.class, intent).setup().get();

        ((EditText) a.findViewById(R.id.content)).setText("可以，小型寵物歡迎");
        a.findViewById(R.id.head_right_btn).performClick();
        long end = System.currentTimeMillis() + 15_000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("position", -1));
        JSONArray items = read("/Api/Question/getAjaxQsInfo?post_id=1").optJSONObject("data").optJSONArray("items");
        String answer = null;
        for (int i = 0; i < items.length(); i++) {
            if (question.equals(items.optJSONObject(i).optString("ask_id"))) {
                answer = items.optJSONObject(i).optString("reply_content");
            }
        }
        assertEquals("可以，小型寵物歡迎", answer);
    }

    @Test
    public void ownersAnswerTabListsTheirListingWithTheQuestionsWaiting() throws Exception {
        String asker = signIn("tenant01").optString("access_token");
        read("/Api/Question/doCommentAdd?post_id=5&content=" + URLEncoder.encode("幾時可以睇樓", "UTF-8") + "&access_token=" + asker);
        JSONObject owner = signIn("owner01");
        UserInfo2 info = new UserInfo2();
        info.setUserId(owner.optString("user_id"));
        info.setAccessToken(owner.optString("access_token"));
        BaseApplication.getInstance().setUserInfo(info);

        // As the mine tab opens "my questions and answers", then the answers tab is tapped.
        UserReviewActivity a = Robolectric.buildActivity(UserReviewActivity.class,
                new Intent(BaseApplication.getInstance(), UserReviewActivity.class)).setup().get();
        ((ViewGroup) a.findViewById(R.id.slide_header_layout)).getChildAt(1).performClick();
        ListView list = null;
        long end = System.currentTimeMillis() + 15_000;
        while ((list == null || list.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserReviewFragment && "1".equals(((UserReviewFragment) f).indexId) && f.getView() != null) {
                    list = f.getView().findViewById(R.id.listview);
                }
            }
        }
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpage)).getCurrentItem());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("R5", ((TextView) row.findViewById(R.id.house_code)).getText().toString());
        assertEquals("荃灣細單位", ((TextView) row.findViewById(R.id.question)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.num_unread)).getText().toString());
    }

    private static JSONObject signIn(String user) {
        return read("/Api/User/doLogin?user_username=" + user + "&user_pwd=pass1234").optJSONObject("data");
    }

    private static JSONObject read(String path) {
        try (InputStream in = new URL(HOST + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("server stand-in not running (stubs/server/run.sh start)", e);
        }
    }
}

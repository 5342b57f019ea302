/*
 * Walks the news screens as a user would, with the server running: tapping an article in the
 * category list, pulling the list to refresh, picking a category from the news search, and opening
 * a pushed article from today's list. Screens supplies tapping, waiting and opening the started
 * screen. Where building the next screen would change what a later list shows, a test only
 * inspects the started Intent through the activity's shadow instead.
 */
package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.cache.NewsStore;
import com.lanvavio.android.hk591new.ui.TodayNewsListActivity;
import com.lanvavio.android.hk591new.kotlin.ui.news.detail.view.EstateNewsDetailActivity;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.EstateNewsListActivity;
import com.lanvavio.android.hk591new.kotlin.ui.news.search.EstateNewsSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The news screens (stubs/server must run): the category list, an article, the search, and today's pushed news. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    @Test
    public void listedArticleOpensItsPageOnEveryOpening() {
        // The second list opens over the first, as the news search opens one, and draws the
        // category tabs the first kept.
        List<ActivityController<EstateNewsListActivity>> opened = new ArrayList<>();
        // Two openings: the second list, built while the first is still alive, must lead to the
        // same article with the same extras.
        for (int opening = 0; opening < 2; opening++) {
            ActivityController<EstateNewsListActivity> controller = Robolectric.buildActivity(EstateNewsListActivity.class).setup();
            opened.add(controller);
            EstateNewsListActivity list = controller.get();
            Screens.tap(list, "五月樓市成交回升");
            // getNextStartedActivity removes the intent it returns, so each opening checks only
            // what its own tap started.
            Intent article = shadowOf(list).getNextStartedActivity();
            assertEquals(EstateNewsDetailActivity.class.getName(), article.getComponent().getClassName());
            assertEquals("901", article.getExtras().getString("id"));
            assertEquals("1", article.getExtras().getString("list_cate_id"));
            // Pause and stop leave the first list alive underneath, as when another screen opens
            // over it; both are destroyed only after the loop.
            controller.pause().stop();
        }
        for (ActivityController<EstateNewsListActivity> controller : opened) controller.destroy();
    }

    @Test
    public void pullOnTheListRefreshesItUnderItsTags() {
        EstateNewsListActivity list = Robolectric.buildActivity(EstateNewsListActivity.class).setup().get();
        // The list is a tag's page, there once the tags came (at once only when cached). The short
        // list asks for its next page as it is laid out; refresh is on once that came.
        Screens.waitFor(() -> list.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0
                && list.findViewById(R.id.swipeRefresh).isEnabled(), list);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipeRefresh);
        View tags = list.findViewById(R.id.ll_tags);
        int[] tagsAt = new int[2];
        int[] at = new int[2];
        // getLocationInWindow fills [x, y]; the tags' bottom edge (y plus height) must not reach
        // past the list's top.
        tags.getLocationInWindow(tagsAt);
        rows.getLocationInWindow(at);
        assertTrue("the tags show above the list", tags.isShown() && tagsAt[1] + tags.getHeight() <= at[1]);

        // A finger pulls the list down from its top.
        View screen = list.getWindow().getDecorView();
        // Every event of one gesture shares the same down time, as the framework expects.
        long down = SystemClock.uptimeMillis();
        float x = at[0] + rows.getWidth() / 2f;
        // The finger starts 5 pixels inside the list's top edge, centred across its width.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, at[1] + 5, 0));
        // Ten moves, one every 20 ms, each 25 pixels further down: the finger ends 250 pixels
        // below its start, at at[1] + 255.
        for (int step = 1; step <= 10; step++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, at[1] + 5 + step * 25, 0));
        }
        // The lift comes 20 ms after the last move (at 200 ms) at the same point, so it adds no
        // further movement.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, at[1] + 255, 0));
        // The pull reached the list's refresh (whose spinner then asks for the first page again).
        assertTrue(refresh.isRefreshing());
    }

    @Test
    public void typedKeywordFindsItsCategoryAndOpensItsList() {
        EstateNewsSearchActivity search = Robolectric.buildActivity(EstateNewsSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("租金");
        // Tapping the category row that matched the keyword must open the list with that keyword
        // and category.
        Screens.tap(search, "樓市");
        // Checked as started, not opened: an opened list keeps its tags for the next opening.
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(EstateNewsListActivity.class.getName(), list.getComponent().getClassName());
        // The keyword typed is passed on unchanged, beside category id "1".
        assertEquals("租金", list.getExtras().getString("keyword"));
        assertEquals("1", list.getExtras().getString("cate_id"));
    }

    @Test
    public void pushedNewsIsListedAndOpensItsArticle() {
        // As the push handler keeps a news push.
        new NewsStore(RuntimeEnvironment.getApplication()).saveNews("903", "租金指數連升三月", "",
                "https://www.property-portal.example/news/detail/903", "2024-05-02 10:00:00", "三月連升");
        TodayNewsListActivity today = Robolectric.buildActivity(TodayNewsListActivity.class).setup().get();
        Screens.tap(today, "租金指數連升三月");
        // Screens.next checks the started class and builds the article from that intent, so the
        // "id" extra reaches it.
        EstateNewsDetailActivity article = Screens.next(today, EstateNewsDetailActivity.class);
        assertEquals("903", article.getIntent().getExtras().getString("id"));
        // The article fetches its text asynchronously; passing the article makes a timeout report
        // the texts it did show.
        Screens.waitFor(() -> Screens.text(article, "租金指數連升三月") != null, article);
    }
}

/*
 * Exercises three server-backed loaders without any screen: the news list presenter, the news
 * article presenter with its cache, and the new-home ad loader with its kept first page. Each test
 * hands in a callback that records what arrives and blocks on Waiting.waitFor until the
 * asynchronous answer lands, so the server must be reachable. The last two tests also check that a
 * second presenter or loader, built afresh, gets back what the first one loaded.
 */
package com.lanvavio.android.hk591new.newhouse;

import static com.lanvavio.android.hk591new.Waiting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.feature.ui.news.detail.contract.EstateNewsDetailView;
import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetail;
import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetailPresenter;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.module.news.list.mvp.presenter.NewsListPresenter;
import com.lanvavio.android.hk591new.ui.newhouse.ad.callback.AdListCallback;
import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAd;
import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAdLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** News lists and articles, and the new-home ad lists, as the screens load them from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndAdsServerTest {

    @Test
    public void categoryListKeepsOnlyTheChosenTagsNews() {
        final List<EstateNewsItem> shown = new ArrayList<>();
        // Starts true, so the final check that it is false proves the callback wrote it and did
        // not just keep its first value.
        final boolean[] appended = {true};
        NewsListPresenter presenter = new NewsListPresenter((page, size, items, append) -> {
            shown.addAll(items);
            appended[0] = append;
        });
        // Page 1 with the keyword "租金"; exactly one item must come back, so every other news item
        // in the category has to be left out for these arguments.
        presenter.loadNewsList(1, "1", "384", "", "租金");
        waitFor(() -> !shown.isEmpty());
        assertEquals(1, shown.size());
        assertEquals("903", shown.get(0).getId());
        assertEquals("租金指數連升三月", shown.get(0).getTitle());
        // A first-page load replaces the list instead of appending to it, so append must be false.
        assertTrue(!appended[0]);
    }

    @Test
    public void articleBringsItsNextAndRelatedNewsAndIsKeptForReopening() {
        final List<EstateNewsDetail> loaded = new ArrayList<>();
        // Counts onBodyShown calls; a single load must show the body exactly once.
        final int[] bodyShown = {0};
        EstateNewsDetailView view = new EstateNewsDetailView() {
            @Override
            public void onNewsLoaded(EstateNewsDetail detail, boolean isFirst) {
                loaded.add(detail);
            }

            @Override
            public void onBodyShown() {
                bodyShown[0]++;
            }

            @Override
            public void onBodyHidden() {
            }
        };
        EstateNewsDetailPresenter presenter = new EstateNewsDetailPresenter(view);
        // Before any load, nothing is kept for these arguments, so loadDetail returns null.
        assertNull(presenter.loadDetail("901", "1", "384"));
        // Loads asynchronously; the parsed article reaches the view through onNewsLoaded, which
        // fills loaded.
        presenter.loadNews("901", "1", "384", true);
        waitFor(() -> !loaded.isEmpty());
        EstateNewsDetail detail = loaded.get(0);
        assertEquals("五月樓市成交回升", detail.getTitle());
        assertEquals("903", detail.getNextNewsId());
        assertEquals("樓市", detail.getCategory());
        // The article carries the id of the next news (903) and two related items alongside its
        // own fields.
        assertEquals(2, detail.getRelatedList().size());
        assertEquals(1, bodyShown[0]);
        // A fresh presenter finds the article for the same arguments, so what the first load kept
        // outlives the presenter that loaded it.
        assertNotNull(new EstateNewsDetailPresenter(view).loadDetail("901", "1", "384"));
    }

    @Test
    public void adListsFirstPageIsShownAgainOnTheNextVisit() {
        final List<NewHouseAd> ads = new ArrayList<>();
        // Set in the same callback as the ads, so its turning non-null marks the arrival of the
        // first answer.
        final JSONObject[] data = {null};
        AdListCallback callback = new AdListCallback() {
            @Override
            public void onSuccess(int result, List<NewHouseAd> list, int total, JSONObject dataObject) {
                ads.addAll(list);
                data[0] = dataObject;
            }

            @Override
            public void onError(int result) {
            }
        };
        new NewHouseAdLoader().loadPage(1, ApiUrls.NEW_HOUSE_AD_LIST, "1", callback);
        waitFor(() -> data[0] != null);
        assertTrue(ads.size() > 0);
        // Every ad on this page must carry the status label 在售.
        for (NewHouseAd ad : ads) {
            assertEquals("在售", ad.getStatusLabel());
        }
        int first = ads.size();
        ads.clear();
        // No wait follows this call, so a new loader must hand back the kept first page at once,
        // with the same count loadPage delivered.
        new NewHouseAdLoader().loadFirstPage("1", callback);
        assertEquals(first, ads.size());
    }

}

package com.lanvavio.android.hk591new.newhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.kotlin.ui.news.detail.view.EstateNewsDetailActivity;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.view.EstateNewsListActivity;
import com.lanvavio.android.hk591new.kotlin.ui.news.search.EstateNewsSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news screens (stubs/server must run): the category list, an article, and the search. */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {

    @Test
    public void listedArticleOpensWithItsTitle() {
        EstateNewsListActivity list = Robolectric.buildActivity(EstateNewsListActivity.class).setup().get();
        Screens.tap(list, "五月樓市成交回升");
        EstateNewsDetailActivity article = Screens.next(list, EstateNewsDetailActivity.class);
        assertEquals("901", article.getIntent().getExtras().getString("id"));
        Screens.waitFor(() -> Screens.text(article, "五月樓市成交回升") != null, article);
    }

    @Test
    public void typedKeywordFindsItsCategoryAndOpensItsList() {
        EstateNewsSearchActivity search = Robolectric.buildActivity(EstateNewsSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.etSearch)).setText("租金");
        Screens.tap(search, "樓市");
        EstateNewsListActivity list = Screens.next(search, EstateNewsListActivity.class);
        assertEquals("租金", list.getIntent().getExtras().getString("keyword"));
        assertEquals("1", list.getIntent().getExtras().getString("cate_id"));
        assertNotNull(list);
    }
}

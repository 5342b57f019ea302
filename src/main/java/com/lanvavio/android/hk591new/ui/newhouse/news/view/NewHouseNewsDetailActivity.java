/*
 * Shows new-home news articles in one vertical list and appends the following articles as the
 * reader reaches the bottom. onCreate reads news_id from the extras, shows any copy the presenter
 * returns at once, then asks the presenter for the server's copy. The presenter answers through
 * onNewsLoaded, which appends to or replaces entries in newsList, the list the adapter draws from.
 * requestedIds keeps loadNext from asking for an id twice. The adapter reports image, link, share
 * and full-screen video events back through the callback methods, and back leaves a full-screen
 * video before it closes the screen.
 */
package com.lanvavio.android.hk591new.ui.newhouse.news.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.widget.ShareDialog;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.feature.ui.news.detail.contract.EstateNewsDetailView;
import com.lanvavio.android.hk591new.feature.ui.news.detail.contract.NewsDetailCallback;
import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetail;
import com.lanvavio.android.hk591new.feature.ui.news.detail.data.EstateNewsDetailPresenter;
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.share.ShareHelper;
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity;
import com.lanvavio.android.hk591new.ui.GalleryActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.DetailClickTracker;
import com.lanvavio.android.hk591new.ui.newhouse.news.view.adapter.NewHouseNewsDetailAdapter;
import com.lanvavio.android.hk591new.util.LinkInterceptor;
import com.lanvavio.android.hk591new.util.WindowUtils;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A news article of a new home (news_id), shown by NewHouseNewsDetailAdapter, with the home's
 * contact bar (the contact extras the detail page hands on, see DetailClickTracker). Scrolling to
 * the end of an article loads the next one (its next id) under it. Images open in the gallery,
 * links in the browser screen (or the app that takes them), and a video goes full screen in the
 * page's own frame.
 */
public class NewHouseNewsDetailActivity extends BaseAppCompatActivity implements EstateNewsDetailView, NewsDetailCallback,
        View.OnClickListener {
    /**
     * Shared with the adapter (it is passed in at onCreate), so every change here must be followed
     * by a notify call on the adapter. It holds the articles in reading order, and the last one
     * supplies the next id.
     */
    private final List<EstateNewsDetail> newsList = new ArrayList<>();
    private EstateNewsDetailPresenter presenter;
    private NewHouseNewsDetailAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout fullScreenLayout;
    /**
     * Non-null only while a video is full screen; onBackPressed checks it to choose between
     * leaving full screen and closing the screen.
     */
    private WebChromeClient.CustomViewCallback fullScreenCallback;
    private ShareDialog shareDialog;
    /** The ids asked for, so an article is loaded once. */
    private final List<String> requestedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_house_news_detail);
        View statusBar = findViewById(R.id.status_bar);
        // The status bar height is only applied from Lollipop up; on older versions the status bar
        // view is left as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WindowUtils.INSTANCE.applyStatusBarHeight(this, statusBar);
        }
        findViewById(R.id.back_button).setOnClickListener(this);
        fullScreenLayout = findViewById(R.id.full_screen_layout);
        Bundle bundle = getIntent().getExtras();
        // No reference to the tracker is kept; it is built with the screen's extras, and nothing
        // else here touches it.
        new DetailClickTracker(this, bundle, null);
        // The same dialog serves both the adapter's share actions and onFacebookShareClicked.
        shareDialog = new ShareDialog(this);
        // The bars above and below the list take this much of the screen.
        float barsHeight = getResources().getDimension(R.dimen.nh_news_detail_bars_height);
        adapter = new NewHouseNewsDetailAdapter(this, bundle, newsList, barsHeight);
        adapter.setListener(this);
        adapter.setShareDialog(shareDialog);
        recyclerView = findViewById(R.id.recycler_view_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 limits loading to downward scrolls, and canScrollVertically(1) turns
                // false at the list's end. Repeated calls at the end do no harm because loadNext
                // skips ids already requested.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadNext();
                }
            }
        });
        presenter = new EstateNewsDetailPresenter(this);
        String newsId = JsonUtils.getBundleString(bundle, "news_id");
        if (!TextUtils.isEmpty(newsId)) {
            // A copy the presenter already holds is shown at once. The server load that follows
            // carries the same id, so onNewsLoaded replaces this entry instead of adding a second
            // one.
            EstateNewsDetail kept = presenter.loadDetail(newsId, "", "");
            if (kept != null) {
                onNewsLoaded(kept, true);
            }
            // Recording the first id means loadNext never requests it again, even if a later
            // article points back to it.
            requestedIds.add(newsId);
            presenter.loadNews(newsId, "", "", true);
        }
    }

    private void loadNext() {
        if (newsList.isEmpty()) {
            return;
        }
        // Only the last article's next id is followed, so articles chain one by one. For example,
        // with A shown, A's next id B is requested; B's next id C is requested only once B has
        // been appended and the reader reaches the end again.
        String nextId = newsList.get(newsList.size() - 1).getNextNewsId();
        if (!TextUtils.isEmpty(nextId) && !requestedIds.contains(nextId)) {
            requestedIds.add(nextId);
            presenter.loadNews(nextId, "", "", false);
        }
    }

    @Override
    public void onNewsLoaded(EstateNewsDetail detail, boolean isFirst) {
        // A reload of an article already shown (the kept copy first, then the server's) replaces it.
        for (int i = 0; i < newsList.size(); i++) {
            // Every listed article must have a non-null id, because equals is called on it.
            if (newsList.get(i).getNewsId().equals(detail.getNewsId())) {
                newsList.set(i, detail);
                adapter.notifyItemChanged(i);
                return;
            }
        }
        // An article not yet listed is added to the end, below the one the reader just finished.
        newsList.add(detail);
        adapter.notifyItemInserted(newsList.size() - 1);
    }

    @Override
    public void onBodyShown() {
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBodyHidden() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onCustomViewChanged(View view, WebChromeClient.CustomViewCallback callback, boolean enterFullscreen) {
        // Entering needs a view. A null view, or a request to leave, clears the frame and drops
        // the callback, so the next back press closes the screen.
        if (enterFullscreen && view != null) {
            fullScreenCallback = callback;
            fullScreenLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            fullScreenLayout.setVisibility(View.VISIBLE);
        } else {
            fullScreenLayout.removeAllViews();
            fullScreenLayout.setVisibility(View.GONE);
            fullScreenCallback = null;
        }
    }

    @Override
    public void onImageClicked(String src) {
        // An empty source opens nothing. The gallery gets the tapped source in paths with index 0.
        if (!TextUtils.isEmpty(src)) {
            Bundle arguments = new Bundle();
            arguments.putString("isHideActionBar", "0");
            arguments.putInt("index", 0);
            arguments.putString("paths", src);
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtras(arguments);
            startActivity(intent);
        }
    }

    @Override
    public void onLinkClicked(String url, String label, int linkType) {
        // LinkInterceptor gets the first chance at the link; when it returns true, the browser
        // screen is not opened.
        if (TextUtils.isEmpty(url) || LinkInterceptor.handle(this, url)) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("java_script_interface_name", "webkit");
        Intent intent = new Intent(this, CommonBrowserActivity.class);
        intent.putExtras(arguments);
        startActivity(intent);
    }

    @Override
    public void onFacebookShareClicked(EstateNewsDetail detail, int viewType) {
        // Shares the article's share link and title through the dialog made in onCreate.
        ShareHelper.share(this, detail.getShareLink(), detail.getTitle(), shareDialog);
    }

    // This page's articles have no tags, votes, WhatsApp share or related-news callbacks (the
    // adapter opens related news itself).
    @Override
    public void onTagClicked(EstateNewsDetail detail, int viewType) {
    }

    @Override
    public void onThumbClicked(EstateNewsDetail detail, int viewType, boolean isLike) {
    }

    @Override
    public void onWhatsAppShareClicked(EstateNewsDetail detail, int viewType) {
    }

    @Override
    public void onRelatedItemClicked(EstateNewsItem item) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // A video in full screen leaves it first.
        if (fullScreenCallback != null) {
            // The page's callback is told first. Then the frame is cleared by the same path as a
            // normal exit, which sets fullScreenCallback back to null.
            fullScreenCallback.onCustomViewHidden();
            onCustomViewChanged(null, null, false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The presenter was made with this screen in onCreate and is detached here, before the
        // screen goes.
        presenter.detach();
        super.onDestroy();
    }
}

/*
 * Owns the English page's toolbar and installs it as the support action bar in the constructor, so
 * it must be built after the layout is set. It remembers the last scroll state (opaque, alpha) and
 * the loaded House. Every change to either goes through setToolbarAlpha, which repaints the
 * background and decides the title. renderDetail and onResume replay the stored state, so a title
 * appears when data arrives while the page is already scrolled. Sharing uses the link from setUrl.
 */
package com.lanvavio.android.hk591new.ui.english.details.helper;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.english.details.listener.BannerClickListener;

/**
 * The English detail page's toolbar: back, the listing's title once loaded, a background that
 * fades in as the page scrolls, sharing the page's link, and the error layer for a failed load.
 */
public class DetailPresenter {

    private final AppCompatActivity activity;
    private final Toolbar toolbar;
    private BannerClickListener listener;
    private String url = "";
    private House house;
    /**
     * The last scroll state, kept so renderDetail and onResume can reapply it; it starts clear
     * (false, 0).
     */
    private boolean opaque;
    private int alpha;

    /** fromWhere, where the page was opened from, changes nothing on the English page. */
    public DetailPresenter(AppCompatActivity activity, String fromWhere) {
        this.activity = activity;
        this.toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** The listing's web address, which sharing hands on (the loaded listing's detail_url when none). */
    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public void setOnActionListener(BannerClickListener listener) {
        this.listener = listener;
    }

    /** opaque: past the banner; alpha 0 (clear) to 255 (full) for the background. */
    public void setToolbarAlpha(boolean opaque, int alpha) {
        this.opaque = opaque;
        this.alpha = alpha;
        // The colour is the same orange at every step and only its alpha changes; for example,
        // alpha 128 gives a half-transparent bar. The title stays empty until the bar is opaque
        // and a House is loaded.
        toolbar.setBackgroundColor(Color.argb(alpha, 255, 128, 0));
        toolbar.setTitle(opaque && house != null ? house.getTitle() : "");
    }

    public void renderDetail(String data, House house) {
        this.house = house;
        // A successful load hides any error layer left over from a failed one before the toolbar
        // is repainted.
        showError(false);
        setToolbarAlpha(opaque, alpha);
    }

    public void showError(boolean show) {
        activity.findViewById(R.id.errorLayout).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The page has no chat or favourites in English: only sharing stays in the menu. */
    public void createOptionsMenu(Menu menu) {
        // The menu must contain these three items, since findItem returns null for an id it lacks.
        menu.findItem(R.id.action_chat).setVisible(false);
        menu.findItem(R.id.action_fav).setVisible(false);
        menu.findItem(R.id.action_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                share();
                // Returning true consumes the tap, so no other handler runs for it.
                return true;
            }
        });
    }

    public void onResume() {
        setToolbarAlpha(opaque, alpha);
    }

    public void onBackPressed() {
        activity.finish();
    }

    private void share() {
        // A link set through setUrl wins even when a House is loaded. Example: url "" and a House
        // with detail URL "d" give the link "d".
        String link = TextUtils.isEmpty(url) && house != null ? house.getDetailUrl() : url;
        if (TextUtils.isEmpty(link)) {
            // With no link, nothing is shared and the listener is not told.
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the title, a space and the link, or just the link when no House is loaded.
        intent.putExtra(Intent.EXTRA_TEXT, (house != null ? house.getTitle() + " " : "") + link);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.english_detail_share)));
        if (listener != null) {
            listener.onShareClick();
        }
    }
}

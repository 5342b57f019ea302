/*
 * A ListView with a footer that holds a "more" button and a loading indicator, which callers
 * toggle with showLoading and showMoreButton or remove with removeLoadingFooter. The list is its
 * own scroll listener: it records the last visible position and forwards scroll callbacks to any
 * listener set through setOnScrollListener. setAdapter keeps the adapter because
 * onScrollStateChanged reads its count.
 */
package com.lanvavio.android.hk591new.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

public class PageListView extends ListView implements
        AbsListView.OnScrollListener {

    private TextView moreButton;
    private int lastVisiblePosition = 0;
    private LayoutInflater inflater;

    private OnScrollListener scrollListener;

    private LinearLayout loadingLayout;
    private View footerView;
    private BaseAdapter adapter;

    private int itemTotal = 0;

    public PageListView(Context context) {
        super(context);
        initView(context);
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The footer is inflated without a parent and added before any adapter is set, so it appears
     * after the last item; nothing here adds it back once removeLoadingFooter detaches it.
     */
    private void initView(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.layout_list_page_load, null,
                false);
        loadingLayout = (LinearLayout) footerView.findViewById(R.id.load_id);
        moreButton = (TextView) footerView.findViewById(R.id.more_id);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        addFooterView(footerView);
        super.setOnScrollListener(this);
    }

    /**
     * Keeps this view as ListView's real listener so its own tracking goes on, and stores the
     * caller's listener for forwarding.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(this);
        this.scrollListener = l;
    }

    /**
     * Adapters must be set through this overload, because onScrollStateChanged reads the stored
     * adapter's count.
     */
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setItemTotal(int itemTotal) {
        this.itemTotal = itemTotal;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Counts headers and footer too, so a first visible index of 10 with 5 rows on screen
        // gives 14.
        lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;

        if (scrollListener != null && !isInEditMode()) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With no header views, lastIndex equals the footer's position; for example, 20 items put
        // the footer at 20.
        int itemsLastIndex = adapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;

        if (scrollState == SCROLL_STATE_IDLE) {
            if (lastVisiblePosition == lastIndex) {
                adapter.getCount();
                int total = itemTotal;
            }
        }

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void showLoading() {
        moreButton.setVisibility(GONE);
        loadingLayout.setVisibility(VISIBLE);
    }

    public void showMoreButton() {
        moreButton.setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
    }

    public void removeLoadingFooter() {
        removeFooterView(footerView);
    }

}

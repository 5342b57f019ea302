/*
 * Same paging state as a LinearLayoutManager-based scroll listener, but onLoadMore is called when
 * the first item is visible, that is, when the list is scrolled back to its top.
 */
package com.lanvavio.android.hk591new.callback;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PagedScrollListener extends RecyclerView.OnScrollListener {

    private int page = 1;
    private int childCount, itemCount, firstVisible, maxItemCount = 0;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;

    public PagedScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        childCount = recyclerView.getChildCount();
        itemCount = layoutManager.getItemCount();
        firstVisible = layoutManager.findFirstVisibleItemPosition();
        // Loading clears only when the item count passes the largest count seen, so returning to
        // the top before new items arrive requests nothing.
        if (loading && (itemCount > maxItemCount)) {
            loading = false;
            maxItemCount = itemCount;
        }
        // Any scroll callback while position 0 is visible requests the next page once loading is
        // clear, including one that arrives while the list is still at its start.
        if (!loading && (firstVisible == 0)) {
            page++;
            onLoadMore(page);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);

}

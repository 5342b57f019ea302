/*
 * Watches a RecyclerView's scroll through its LinearLayoutManager and calls onLoadMore with the
 * next page number as the list nears its end. After each call, loading stays set until the item
 * count grows past the largest count seen, so one page triggers at most one request.
 */
package com.lanvavio.android.hk591new.callback;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int page = 1;
    private int childCount, itemCount, firstVisible, maxItemCount = 0;
    private boolean loading = true;
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        childCount = recyclerView.getChildCount();
        itemCount = layoutManager.getItemCount();
        firstVisible = layoutManager.findFirstVisibleItemPosition();
        if (loading && (itemCount > maxItemCount)) {
            loading = false;
            maxItemCount = itemCount;
        }
        // Fires once the items beyond the attached views all lie before the first visible one;
        // e.g. 20 items, 8 child views and first visible 12 gives 12 <= 12, so page 2 is
        // requested.
        if (!loading && (itemCount - childCount) <= firstVisible) {
            page++;
            onLoadMore(page);
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);

}

/*
 * Asks the subclass for more items when a RecyclerView is scrolled to its top. A request is made
 * only after the item count has grown past previousTotal, which clears loading. Each request sets
 * loading again, so the next request waits for the count to grow once more.
 */
package com.lanvavio.android.hk591new.interfaces;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * recycleView滚动监听
 */

public abstract class StartLessOnScrollListener extends RecyclerView.OnScrollListener {
    private int firstVisibleItem, totalItemCount;

    //存储上一总item
    private int previousTotal = 0;
    //是否正在加载中
    private boolean loading = true;
    //当前页
    private int page = 1;

    private LinearLayoutManager layoutManager;

    public StartLessOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void loadPreviousPage(int page);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        //当前界面第一个可见ITEM的位置
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        //判断数据是否更新完成
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        //滚动到顶部时加载
        if (!loading && firstVisibleItem == 0) {
            loadPreviousPage(++page);
            loading = true;
        }
    }
}

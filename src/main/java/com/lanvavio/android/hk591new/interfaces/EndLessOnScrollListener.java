/*
 * Requests more pages as a RecyclerView scrolls toward its end. Each scroll compares the layout
 * manager's item count with previousTotal: once the count has grown, loading clears. When the last
 * item is within reach, the subclass is asked for the next page and loading is set again, so at
 * most one request goes out per growth in item count.
 */
package com.lanvavio.android.hk591new.interfaces;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * recycleView滚动监听
 */

public abstract class EndLessOnScrollListener extends RecyclerView.OnScrollListener {
    private int firstVisibleItem, visibleItemCount, page2;

    //存储上一总item
    private int previousTotal = 0;
    //是否正在加载中
    private boolean loading = true;
    //当前页
    private int page = 1;

    private LinearLayoutManager layoutManager;

    public EndLessOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    //重新写页码恢复到初始化
    public void reset() {
        page = 1;
        loading = true;
        previousTotal = 0;
    }

    public abstract void loadNextPage(int i);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        page2 = layoutManager.getItemCount();
        //当前界面第一个可见ITEM的位置
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        //判断数据是否更新完成
        if (loading && page2 > previousTotal) {
            loading = false;
            previousTotal = page2;
        }

        //滚动到末尾时加载下一页
        if (!loading && (page2 - visibleItemCount) <= (firstVisibleItem)) {
            loadNextPage(++page);
            loading = true;
        }
    }
}

package com.android.baselib.base;

import android.content.Context;

import java.util.List;

/**
 * The list adapter of com.lanvavio.android.baselib.base under the member names that the deal-data
 * and loan screens use: every list field names the adapter's one item list, and the add and clear
 * calls are its appendItems and clear.
 */
public abstract class BaseListAdapter<T> extends com.lanvavio.android.baselib.base.BaseListAdapter<T> {
    protected Context mContext;
    protected List<T> mList;
    protected List<T> mDataList;
    protected List<T> dataList;
    protected List<T> list;

    public BaseListAdapter(Context context) {
        super(context);
        this.mContext = context;
        shareItems();
    }

    private void shareItems() {
        mList = items;
        mDataList = items;
        dataList = items;
        list = items;
    }

    @Override
    public void setItems(List<T> items) {
        super.setItems(items);
        shareItems();
    }

    /** Replaces the rows with the given list. */
    public void setData(List<T> items) {
        setItems(items);
    }

    public void addItems(List<T> items) {
        appendItems(items);
    }

    public void addData(List<T> items) {
        appendItems(items);
    }

    public void addAll(List<T> items) {
        appendItems(items);
    }

    public void clearItems() {
        clear();
    }

    public void clearData() {
        clear();
    }
}

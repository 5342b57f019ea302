/*
 * Keeps rows in a list the adapter owns and answers the count, lookup and id calls a list view
 * makes; subclasses supply getView. setItems copies the caller's elements into that list and then
 * refreshes the view, so later changes to the caller's list do not reach the adapter.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public BaseListAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Position 0 and any negative position both map to id 0; every positive position is its
        // own id.
        if (position > 0) {
            return position;
        }
        return 0;
    }

    public void setItems(List<T> items) {
        // A null or empty argument returns early, so this cannot clear the adapter and the
        // previous rows stay.
        if (items == null || items.size() <= 0 || this.items == null) {
            return;
        }
        synchronized (this.items) {
            if (this.items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }
    }

    public List<T> getItems() {
        return this.items;
    }
}

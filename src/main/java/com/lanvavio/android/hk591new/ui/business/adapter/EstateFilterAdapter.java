/*
 * Binds each BusinessOrder's title into a reused text row. On every bind it sets a fresh click
 * listener that captures that row's item and position.
 */
package com.lanvavio.android.hk591new.ui.business.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.BusinessOrder;
import com.valtavik.fast.listener.HouseTypeSelectListener;

/**
 * The estates of the orders' filter popup, one title a row; a tapped row is handed to the
 * listener with its position.
 */
public class EstateFilterAdapter extends BaseListAdapter<BusinessOrder> {

    /**
     * A raw type, so onSelect takes the BusinessOrder as a plain object. While this is null, taps
     * do nothing.
     */
    private HouseTypeSelectListener itemClickListener;

    public EstateFilterAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(HouseTypeSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hk591_common_view_text, parent, false);
            // Set only when a row is inflated; recycled rows keep the white background they
            // already have.
            convertView.setBackgroundColor(Color.WHITE);
        }
        final BusinessOrder item = items.get(position);
        ((TextView) convertView.findViewById(R.id.nameText)).setText(item.getTitle());
        // Set again on every bind, because a recycled row would otherwise report the item and
        // position it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onSelect(v, item, position);
                }
            }
        });
        return convertView;
    }
}

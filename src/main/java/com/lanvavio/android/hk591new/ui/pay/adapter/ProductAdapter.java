/*
 * Grid adapter for the points products. setData replaces the list and clears the choice. getView
 * draws each cell with its points and payment text and highlights the chosen one. A tap records
 * the position, redraws the grid and hands the product to the listener.
 */
package com.lanvavio.android.hk591new.ui.pay.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.ProductInfo;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The points products of the Google Play screen, one grid cell each (points and the money to pay).
 * A tap marks the cell chosen and tells the listener.
 */
public class ProductAdapter extends BaseAdapter {
    private final List<ProductInfo> items = new ArrayList<>();
    private HouseTypeSelectListener<ProductInfo> listener;
    /**
     * -1 means nothing is chosen. The value is a position in items, which is why setData resets
     * it: otherwise it could point at a product from the old list.
     */
    private int selected = -1;

    public void setData(List<ProductInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selected = -1;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(HouseTypeSelectListener<ProductInfo> listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_google_pay_product, parent, false);
        }
        final ProductInfo info = items.get(position);
        TextView priceView = (TextView) convertView.findViewById(R.id.tv_product_price);
        TextView payView = (TextView) convertView.findViewById(R.id.tv_product_pay_money);
        // A null unit shows the price alone; for example, a price of 100 with a null unit shows
        // "100".
        priceView.setText(info.getPrice() + (info.getPriceUnit() == null ? "" : info.getPriceUnit()));
        payView.setText(info.getPriceText());
        boolean chosen = position == selected;
        // Background and colour are set for both states because convertView may be a recycled cell
        // that was last drawn as chosen.
        priceView.setBackgroundResource(chosen ? R.drawable.buy_points_option_selected : R.drawable.buy_points_option_normal);
        priceView.setTextColor(chosen ? Color.parseColor("#FF8000") : Color.parseColor("#333333"));
        // The click listener is set again on every bind, so a recycled cell reports its current
        // position and product.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = position;
                // A full redraw removes the old cell's highlight as well as drawing the new one.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelect(view, info, position);
                }
            }
        });
        return convertView;
    }
}

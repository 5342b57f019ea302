/*
 * Shows sale rows in a RecyclerView, each built from a string map with a floor, a practical area,
 * two price pairs and a divider. appendItems and replaceItems are the only ways data enters, and
 * both redraw the whole list. onBindViewHolder fills the texts and puts "-" where values are
 * missing. It then colours the row by its sale_status value and colours each price by its own
 * text. Holders are reused, so each bind first resets text colours and the status icon, and every
 * status branch sets the background anew.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Never null: it starts empty and is only cleared or extended, never reassigned.
     */
    private List<HashMap<String, String>> items = new ArrayList<>();

    public void appendItems(List<HashMap<String, String>> list) {
        // The list is skipped only when every map in it is already held, compared with equals and
        // so by content; otherwise all of it is appended, including maps already held. Example:
        // with [A, B] held, appending [B, C] gives [A, B, B, C], while appending [A] changes
        // nothing. An empty list counts as contained, so it changes nothing either.
        if (list != null && !items.containsAll(list)) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * The maps are copied into the adapter's own list, so the caller's list can change afterwards
     * without touching the rows; a null list leaves the rows as they are.
     */
    public void replaceItems(List<HashMap<String, String>> list) {
        if (null != list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    private class SaleViewHolder extends RecyclerView.ViewHolder {
        private TextView floorText;
        private TextView practicalAreaText;
        private TextView priceText;
        private TextView practicalPriceText;
        private ImageView saleStatusIcon;
        private TextView subPriceText;
        private TextView subPracticalPriceText;
        private View divider;
        private LinearLayout rootLayout;
        /**
         * The layout's original background, saved as a ConstantState. An earlier bind may have
         * replaced it with a plain colour, so a fresh copy can be restored for a row whose status
         * gets no fixed colour.
         */
        private Drawable.ConstantState defaultBackground;

        public SaleViewHolder(View itemView) {
            super(itemView);
            floorText = itemView.findViewById(R.id.floor_text);
            practicalAreaText = itemView.findViewById(R.id.practical_area_text);
            priceText = itemView.findViewById(R.id.label);
            practicalPriceText = itemView.findViewById(R.id.practical_price_text);
            saleStatusIcon = itemView.findViewById(R.id.sale_status_icon);
            subPriceText = itemView.findViewById(R.id.sub_price_text);
            subPracticalPriceText = itemView.findViewById(R.id.sub_practical_price_text);
            rootLayout = itemView.findViewById(R.id.container);
            Drawable background = rootLayout.getBackground();
            defaultBackground = background != null ? background.getConstantState() : null;
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (null != holder && holder instanceof SaleViewHolder) {
            if (null != items && items.size() > position) {
                HashMap<String, String> data = items.get(position);
                if (data != null) {
                    SaleViewHolder saleViewHolder = (SaleViewHolder) holder;
                    String floor = JsonUtils.getString(data, "floor");
                    saleViewHolder.floorText.setText(floor);
                    String practicalArea = JsonUtils.getString(data, "practical_area");
                    saleViewHolder.practicalAreaText.setText(practicalArea);
                    String price = JsonUtils.getString(data, "price");
                    saleViewHolder.priceText.setText(price);
                    String practicalPrice = JsonUtils.getString(data, "practical_price");
                    saleViewHolder.practicalPriceText.setText(practicalPrice);
                    String subPrice = JsonUtils.getString(data, "sub_price");
                    saleViewHolder.subPriceText.setText(subPrice);
                    String subPracticalPrice = JsonUtils.getString(data, "sub_practical_price");
                    saleViewHolder.subPracticalPriceText.setText(subPracticalPrice);
                    // Hidden on every bind and shown again only in the status "3" branch, so a
                    // reused holder never keeps an icon from an earlier row.
                    saleViewHolder.saleStatusIcon.setVisibility(View.GONE);
                    // Missing values are replaced with "-" after the raw text was set, so an empty
                    // field never shows as blank.
                    if (TextUtils.isEmpty(floor)) {
                        saleViewHolder.floorText.setText("-");
                    }
                    if (TextUtils.isEmpty(practicalArea)) {
                        saleViewHolder.practicalAreaText.setText("-");
                    }
                    // A pair with neither value shows "-" as the main price and hides the
                    // practical price. Otherwise the practical price shows only when it has text,
                    // and the sub pair below follows the same rule.
                    if (TextUtils.isEmpty(price) && TextUtils.isEmpty(practicalPrice)) {
                        saleViewHolder.priceText.setText("-");
                        saleViewHolder.practicalPriceText.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(practicalPrice)) {
                            saleViewHolder.practicalPriceText.setVisibility(View.GONE);
                        } else {
                            saleViewHolder.practicalPriceText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (TextUtils.isEmpty(subPrice) && TextUtils.isEmpty(subPracticalPrice)) {
                        saleViewHolder.subPriceText.setText("-");
                        saleViewHolder.subPracticalPriceText.setVisibility(View.GONE);
                    } else {
                        if (TextUtils.isEmpty(subPracticalPrice)) {
                            saleViewHolder.subPracticalPriceText.setVisibility(View.GONE);
                        } else {
                            saleViewHolder.subPracticalPriceText.setVisibility(View.VISIBLE);
                        }
                    }
                    String saleStatus = JsonUtils.getString(data, "sale_status");
                    int defaultColor = Color.parseColor("#333333");
                    int blueColor = Color.parseColor("#0C5FFE");
                    // All six texts go back to the default colour first, so only the branches
                    // below decide which texts differ on this bind.
                    saleViewHolder.floorText.setTextColor(defaultColor);
                    saleViewHolder.practicalAreaText.setTextColor(defaultColor);
                    saleViewHolder.priceText.setTextColor(defaultColor);
                    saleViewHolder.practicalPriceText.setTextColor(defaultColor);
                    saleViewHolder.subPriceText.setTextColor(defaultColor);
                    saleViewHolder.subPracticalPriceText.setTextColor(defaultColor);
                    // "0" gives a white background, "2" gives blue text on a pale blue background,
                    // and "3" gives a pink background. Other values get the layout's own
                    // background back.
                    if (saleStatus.equals("0")) {
                        saleViewHolder.rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    } else if (saleStatus.equals("2")) {
                        saleViewHolder.floorText.setTextColor(blueColor);
                        saleViewHolder.practicalAreaText.setTextColor(blueColor);
                        saleViewHolder.priceText.setTextColor(blueColor);
                        saleViewHolder.practicalPriceText.setTextColor(blueColor);
                        saleViewHolder.subPriceText.setTextColor(blueColor);
                        saleViewHolder.subPracticalPriceText.setTextColor(blueColor);
                        saleViewHolder.rootLayout.setBackgroundColor(Color.parseColor("#F4F8FF"));
                    } else if (saleStatus.equals("3")) {
                        // For status "3" the icon shows unless either sub price contains "暫無".
                        if (subPrice.contains("暫無") || subPracticalPrice.contains("暫無")) {
                            saleViewHolder.saleStatusIcon.setVisibility(View.GONE);
                        } else {
                            saleViewHolder.saleStatusIcon.setVisibility(View.VISIBLE);
                        }
                        saleViewHolder.rootLayout.setBackgroundColor(Color.parseColor("#FFEAEB"));
                    } else {
                        // newDrawable makes a new drawable from the saved state for this row. With
                        // no saved background, the row is left with none.
                        saleViewHolder.rootLayout.setBackground(saleViewHolder.defaultBackground != null
                                ? saleViewHolder.defaultBackground.newDrawable() : null);
                    }

                    // These per-price colours run after the status colours and override them: text
                    // containing "暫無" turns grey, and text equal to "招標發售" turns red-orange.
                    // Example: on a status "2" row whose price is "招標發售", the price shows in
                    // #F74C30 while the other texts stay blue.
                    if (price.contains("暫無")) {
                        saleViewHolder.priceText.setTextColor(Color.parseColor("#808080"));
                    } else if (price.equals("招標發售")) {
                        saleViewHolder.priceText.setTextColor(Color.parseColor("#F74C30"));
                    }
                    if (practicalPrice.contains("暫無")) {
                        saleViewHolder.practicalPriceText.setTextColor(Color.parseColor("#808080"));
                    } else if (practicalPrice.equals("招標發售")) {
                        saleViewHolder.practicalPriceText.setTextColor(Color.parseColor("#F74C30"));
                    }

                    if (subPrice.contains("暫無")) {
                        saleViewHolder.subPriceText.setTextColor(Color.parseColor("#808080"));
                    } else if (subPrice.equals("招標發售")) {
                        saleViewHolder.subPriceText.setTextColor(Color.parseColor("#F74C30"));
                    }
                    if (subPracticalPrice.contains("暫無")) {
                        saleViewHolder.subPracticalPriceText.setTextColor(Color.parseColor("#808080"));
                    } else if (subPracticalPrice.equals("招標發售")) {
                        saleViewHolder.subPracticalPriceText.setTextColor(Color.parseColor("#F74C30"));
                    }

                    // The divider is hidden only on the last row. It is set on each bind, so a
                    // holder moved off the last position shows it again, and after an append the
                    // full redraw gives the old last row its divider back.
                    if ((items.size() - 1) == position) {
                        saleViewHolder.divider.setVisibility(View.GONE);
                    } else {
                        saleViewHolder.divider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout, so viewType plays no part.
        View view = LayoutInflater.from(BaseApplication.o()).inflate(2131493398, parent, false);
        return new SaleViewHolder(view);
    }

}

/*
 * Shows a growing list of House entries in a RecyclerView, each row drawn as a card with a cover
 * image, title, two-part address, price and two detail lines. Callers append pages with addItems
 * and empty the list with clearItems, and both trigger a full rebind through notifyDataSetChanged.
 * onCreateViewHolder inflates one row layout and wraps it in the inner holder, which looks up its
 * child views once. onBindViewHolder then fills those cached views from the House at that position
 * and routes a row tap to the listener given to setItemClickListener.
 */
package com.lanvavio.android.hk591new.ui.english.adapter;

import android.graphics.Color;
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
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.TextHighlighter;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class EnglishHomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list that is only ever appended to or cleared; the position passed to bind indexes
     * straight into it.
     */
    private List<House> items = new ArrayList<>();
    /**
     * May stay null, in which case row taps are ignored.
     */
    private HouseTypeSelectListener<House> itemClickListener;

    public void addItems(List<House> inputItems) {
        // A null or empty page changes nothing and sends no refresh, so the visible rows are not
        // rebound.
        if (inputItems != null && inputItems.size() > 0) {
            items.addAll(inputItems);
            this.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        items.clear();
        this.notifyDataSetChanged();
    }

    public void setItemClickListener(HouseTypeSelectListener<House> listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the same id can belong to a different House after
        // clearItems and a refill.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Returns early when the position is past the end of the list, for example a bind that
        // arrives after clearItems; without this guard items.get would throw.
        if (holder == null || items == null || items.size() <= position) {
            return;
        }

        final House item = items.get(position);
        if (holder instanceof EnglishHomeListViewHolder) {
            EnglishHomeListViewHolder viewHolder = (EnglishHomeListViewHolder) holder;

            int width = (int) BaseApplication.getInstance().getResources().getDimension(2131171074);
            ImageLoader.getInstance().loadUrlWithPlaceholder(item.getImageUrl(), viewHolder.coverImage, 2131231505);

            viewHolder.titleText.setText("" + item.getTitle());

            // Both parts present: show them joined by a light separator, each in its own colour
            if (!TextUtils.isEmpty(item.getAddress()) &&
                    !TextUtils.isEmpty(item.getAddressDetail())) {
                String[] texts = new String[]{item.getAddress(), " | ", item.getAddressDetail()};
                String[] colors = new String[]{"#333333", "#D8D8D8", "#666666"};
                viewHolder.addressText.setText(
                        TextHighlighter.buildColoredText(texts, colors));
            } else if (!TextUtils.isEmpty(item.getAddress())) {
                viewHolder.addressText.setText(item.getAddress());
                viewHolder.addressText.setTextColor(Color.parseColor("#333333"));
            } else if (!TextUtils.isEmpty(item.getAddressDetail())) {
                viewHolder.addressText.setText(item.getAddressDetail());
                viewHolder.addressText.setTextColor(Color.parseColor("#666666"));
            } else {
                // The text is cleared explicitly because a recycled holder still shows the address
                // of the row it held before.
                viewHolder.addressText.setText("");
            }

            viewHolder.priceText.setText("" + item.getProjectPrice());
            viewHolder.sizeText.setText("" + item.getDetailPrimary());
            viewHolder.dateText.setText("" + item.getDetailSecondary());

            // No divider under the last item
            if (items.size() - 1 == position) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }

            // A fresh listener is set on every bind, so the captured item and position always
            // match the row currently shown.
            viewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onSelect(view, item, position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout parameters but not attached, because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(BaseApplication.getInstance())
                .inflate(2131493239, viewGroup, false);
        return new EnglishHomeListViewHolder(view);
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets values and never
     * searches the view tree again.
     */
    private class EnglishHomeListViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView addressText;
        public TextView priceText;
        public TextView sizeText;
        public TextView dateText;

        public LinearLayout itemContainer;
        public View dividerView;

        public EnglishHomeListViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            priceText = (TextView) itemView.findViewById(R.id.priceText);
            addressText = (TextView) itemView.findViewById(R.id.addressText);
            sizeText = (TextView) itemView.findViewById(R.id.sizeText);
            dateText = (TextView) itemView.findViewById(R.id.dateText);
            itemContainer = (LinearLayout) itemView.findViewById(R.id.itemContainer);
            dividerView = itemView.findViewById(R.id.dividerView);
        }
    }
}

/*
 * Shows House listings in a RecyclerView as a richer card than the home list: cover, title,
 * optional subtitle, price, optional sub-address, room and area, two detail lines, a tag, a badge
 * and an optional description. addItems appends and clearItems empties the list, and both trigger
 * a full refresh. onCreateViewHolder inflates one row layout into a holder that caches its views,
 * and onBindViewHolder fills them from the House at that position and sends row taps to the
 * listener. Every optional element is set to shown or hidden in both branches, because holders are
 * recycled across rows with different data.
 */
package com.lanvavio.android.hk591new.ui.english.adapter;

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
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class EnglishHouseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<House> items = new ArrayList<>();
    private HouseTypeSelectListener<House> itemClickListener;

    public void addItems(List<House> inputItems) {
        // A null or empty page is ignored and causes no refresh.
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
        // The position doubles as the id, so ids are not stable across a clear and refill.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips a bind whose position is past the end of the list, which would otherwise throw
        // from items.get.
        if (holder == null || items == null || items.size() <= position) {
            return;
        }

        final House item = items.get(position);
        if (holder instanceof EnglishHouseListViewHolder) {
            EnglishHouseListViewHolder viewHolder = (EnglishHouseListViewHolder) holder;

            int width = (int) BaseApplication.getInstance().getResources().getDimension(2131171074);
            ImageLoader.getInstance().loadUrlWithPlaceholder(item.getImageUrl(), viewHolder.coverImage, 2131231505);

            viewHolder.titleText.setText("" + item.getTitle());

            // An empty subtitle collapses its view so it takes no space; the text is only set when
            // the view is shown.
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                viewHolder.subtitleText.setText("" + item.getSubtitle());
                viewHolder.subtitleText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subtitleText.setVisibility(View.GONE);
            }

            viewHolder.priceText.setText("" + item.getPrice());

            // The sub-address text sits inside featureContainer, so hiding the container hides the
            // text along with anything else in it. Old text left in a hidden view does no harm
            // because it is overwritten before the view is shown again.
            if (!TextUtils.isEmpty(item.getSubAddress())) {
                viewHolder.subAddressText.setText("" + item.getSubAddress());
                viewHolder.featureContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.featureContainer.setVisibility(View.GONE);
            }

            // Both texts are always set, even when empty, so the check below only decides whether
            // the container around them is visible.
            viewHolder.roomText.setText("" + item.getRoom());
            viewHolder.areaText.setText("" + item.getArea());

            // The separator between room and area only shows when both are present
            if (TextUtils.isEmpty(item.getRoom()) || TextUtils.isEmpty(item.getArea())) {
                viewHolder.detailContainer.setVisibility(View.GONE);
            } else {
                viewHolder.detailContainer.setVisibility(View.VISIBLE);
            }

            viewHolder.rentText.setText("" + item.getDetailPrimary());
            viewHolder.sizeText.setText("" + item.getDetailSecondary());

            // The tag appears only for the exact string "1"; every other value hides it.
            if (item.getTagFlag().equals("1")) {
                viewHolder.tagText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagText.setVisibility(View.GONE);
            }

            // No divider under the last item
            if (items.size() - 1 == position) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }

            // The badge is shown when either the icon or the text is present. Its image content is
            // not set here, only its visibility.
            if (TextUtils.isEmpty(item.getBadgeIcon()) && TextUtils.isEmpty(item.getBadgeText())) {
                viewHolder.badgeImage.setVisibility(View.GONE);
            } else {
                viewHolder.badgeImage.setVisibility(View.VISIBLE);
            }

            // Empty descriptions hide the view; otherwise the text is set and the view is made
            // visible again in case a recycled holder had hidden it.
            final String description = item.getDescription();
            if (!TextUtils.isEmpty(description)) {
                viewHolder.descriptionText.setText(description);
                viewHolder.descriptionText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descriptionText.setVisibility(View.GONE);
            }

            // Rebinding replaces the listener, so the captured item and position follow the row
            // currently on screen.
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
        View view = LayoutInflater.from(BaseApplication.getInstance())
                .inflate(2131493240, viewGroup, false);
        return new EnglishHouseListViewHolder(view);
    }

    /**
     * Caches every child view once per created row; the containers and dividerView are used only
     * for visibility toggling.
     */
    private class EnglishHouseListViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView subtitleText;
        public TextView priceText;
        public TextView subAddressText;

        public TextView roomText;
        public TextView areaText;
        public TextView rentText;
        public TextView sizeText;

        public TextView tagText;

        public LinearLayout itemContainer;
        public LinearLayout featureContainer;
        public View dividerView;
        public View detailContainer;
        public ImageView badgeImage;
        public TextView descriptionText;

        public EnglishHouseListViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.coverImage);
            titleText = (TextView) itemView.findViewById(R.id.titleText);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitleText);
            priceText = (TextView) itemView.findViewById(R.id.priceText);
            subAddressText = (TextView) itemView.findViewById(R.id.subAddressText);

            roomText = (TextView) itemView.findViewById(R.id.roomText);
            areaText = (TextView) itemView.findViewById(R.id.areaText);
            rentText = (TextView) itemView.findViewById(R.id.rentText);
            sizeText = (TextView) itemView.findViewById(R.id.sizeText);

            tagText = (TextView) itemView.findViewById(R.id.tagText);

            itemContainer = (LinearLayout) itemView.findViewById(R.id.itemContainer);
            featureContainer = (LinearLayout) itemView.findViewById(R.id.featureContainer);

            dividerView = itemView.findViewById(R.id.dividerView);
            detailContainer = itemView.findViewById(R.id.detailContainer);
            badgeImage = (ImageView) itemView.findViewById(R.id.badgeImage);
            descriptionText = (TextView) itemView.findViewById(R.id.descriptionText);
        }
    }
}

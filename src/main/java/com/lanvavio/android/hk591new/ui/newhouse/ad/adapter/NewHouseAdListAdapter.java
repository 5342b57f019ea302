/*
 * Feeds a RecyclerView with new-house ad items and picks one of three row layouts for each item
 * from its style type. Callers fill the shared items list through addItems, replaceItems or
 * clearItems, and each of these triggers a full rebind. RecyclerView then asks getItemViewType for
 * a type, onCreateViewHolder inflates the matching layout into a holder, and onBindViewHolder
 * dispatches on the holder's class to the bind method for that layout. Each bind method copies the
 * title, address, status, price and any layout-specific extras into the holder's views. It also
 * wires the row's container to the one click listener set through setClickListener.
 */
package com.lanvavio.android.hk591new.ui.newhouse.ad.adapter;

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
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.newhouse.ad.data.NewHouseAd;
import com.lanvavio.android.hk591new.ui.newhouse.ad.model.NewHouseAdLabel;
import com.airbnb.lottie.LottieAnimationView;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class NewHouseAdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list shared by every bind method, and row positions index straight into it; it is
     * created in the constructor and never reassigned here.
     */
    private List<NewHouseAd> items;
    /**
     * The single receiver for row taps, and it may stay null, in which case taps do nothing. It is
     * read when a tap happens, so setting it after rows are bound still takes effect.
     */
    private HouseTypeSelectListener<NewHouseAd> clickListener;

    public NewHouseAdListAdapter() {
        this.items = new ArrayList<>();
    }

    /**
     * Appends to the current rows and ignores a null or empty list without notifying. The full
     * notifyDataSetChanged also rebinds the former last row, so its divider, hidden while that row
     * was last, shows again.
     */
    public void addItems(List<NewHouseAd> list) {
        if (list != null && list.size() > 0) {
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and notifies, so every row disappears.
     */
    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Swaps the whole contents; unlike addItems, a null list still clears the rows and notifies,
     * leaving the adapter empty.
     */
    public void replaceItems(List<NewHouseAd> list) {
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setClickListener(HouseTypeSelectListener<NewHouseAd> listener) {
        this.clickListener = listener;
    }

    /**
     * The null guard is defensive, since items is assigned in the constructor.
     */
    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Maps the item's style type to a view type through its string form, so the comparison works
     * whatever type getStyleType returns. For example, a style type of 1 becomes "1" and gives
     * view type 1, the Lottie layout. Any other value, or a position past the end, falls back to
     * 0, the banner layout, which keeps the result within the three types that onCreateViewHolder
     * handles.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > position) {
            NewHouseAd item = items.get(position);
            String beanType = "" + item.getStyleType();
            if (beanType.equals("0")) {
                return 0;
            } else if (beanType.equals("1")) {
                return 1;
            } else if (beanType.equals("2")) {
                return 2;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(BaseApplication.o()).inflate(R.layout.item_new_house_ad_banner, parent, false);
            return new BannerAdViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(BaseApplication.o()).inflate(R.layout.item_new_house_ad_lottie, parent, false);
            return new LottieAdViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(BaseApplication.o()).inflate(R.layout.item_new_house_ad_compact, parent, false);
            return new CompactAdViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        if (holder instanceof BannerAdViewHolder) {
            bindBannerAd((BannerAdViewHolder) holder, position);
        } else if (holder instanceof LottieAdViewHolder) {
            bindLottieAd((LottieAdViewHolder) holder, position);
        } else if (holder instanceof CompactAdViewHolder) {
            bindCompactAd((CompactAdViewHolder) holder, position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills a banner row. It returns early when the position is past the list or the item is null,
     * and the recycled views then keep whatever they last showed.
     */
    private void bindBannerAd(BannerAdViewHolder holder, int position) {
        if (items == null || items.size() <= position) {
            return;
        }
        NewHouseAd item = items.get(position);
        if (item == null) {
            return;
        }
        // Loads the picture with its corners rounded by the new_home_item_radius dimension,
        // truncated to whole pixels, and shows the loading drawable until the picture arrives.
        ImageLoader.getInstance().loadRoundedImage(item.getImageUrl(), holder.image, (int) BaseApplication.o().getResources().getDimension(R.dimen.new_home_item_radius), R.drawable.icon_lodaing_rect);

        // Rank badge for the first four items
        if (position == 0) {
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setImageResource(R.drawable.icon_new_house_ad_choice_one);
        } else if (position == 1) {
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setImageResource(R.drawable.icon_new_house_ad_choice_two);
        } else if (position == 2) {
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setImageResource(R.drawable.icon_new_house_ad_choice_three);
        } else if (position == 3) {
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setImageResource(R.drawable.icon_new_house_ad_choice_four);
        } else {
            // Rows from the fifth on hide the badge, because a recycled view may still carry a
            // badge from one of the top four.
            holder.badgeImage.setVisibility(View.GONE);
        }

        holder.title.setText(item.getTitle());
        // Joins region and district with a hyphen only when both are non-empty, and concatenates
        // them otherwise. Region Kowloon with district Mong Kok gives Kowloon-Mong Kok, and region
        // Kowloon with an empty district gives Kowloon. Two empty parts give an empty string,
        // which hides the district view.
        String address = item.getRegion() + item.getDistrict();
        if (!TextUtils.isEmpty(item.getRegion()) && !TextUtils.isEmpty(item.getDistrict())) {
            address = item.getRegion() + "-" + item.getDistrict();
        }
        holder.district.setText(address);
        if (!TextUtils.isEmpty(address)) {
            holder.district.setVisibility(View.VISIBLE);
        } else {
            holder.district.setVisibility(View.GONE);
        }
        // Status label and detail are joined with no separator between them.
        String status = item.getStatusLabel() + item.getStatusDetail();
        holder.status.setText(status);
        String priceText = item.getPrice();
        holder.price.setText(priceText);
        // The unit text is always set; only its visibility depends on the price.
        holder.tagA.setText(item.getPriceUnit());
        // No unit when the price is "not available"
        if (priceText.contains("暫無")) {
            holder.tagA.setVisibility(View.GONE);
        } else {
            holder.tagA.setVisibility(View.VISIBLE);
        }

        List<String> features = item.getFeatures();
        // Every feature slot and the container are hidden first, because the holder may be
        // recycled from a row that showed features.
        holder.feature1.setVisibility(View.GONE);
        holder.feature2.setVisibility(View.GONE);
        holder.feature3.setVisibility(View.GONE);
        holder.feature4.setVisibility(View.GONE);
        holder.featureContainer.setVisibility(View.GONE);

        if (features != null && features.size() > 0) {
            int size = features.size();
            TextView featureView = null;
            // Only the first three entries are shown, and feature4 is never filled here, so it
            // stays hidden. An empty entry leaves its slot hidden. For example, features A, empty,
            // C, D show A in slot one, nothing in slot two and C in slot three, and D is dropped.
            for (int i = 0; i < size; i++) {
                if (i >= 3) {
                    break;
                }
                String text = features.get(i);
                if (!TextUtils.isEmpty(text)) {
                    if (i == 0) {
                        featureView = holder.feature1;
                    } else if (i == 1) {
                        featureView = holder.feature2;
                    } else if (i == 2) {
                        featureView = holder.feature3;
                    }
                    if (featureView != null) {
                        featureView.setText(text);
                        featureView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The container is shown whenever the list is non-empty, even if every entry was empty
            // and no slot became visible.
            holder.featureContainer.setVisibility(View.VISIBLE);
        }

        // Compares against the current list size, so only the last row loses its divider.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind and replaces the one from the holder's previous row.
        // It captures the item and position as they were at this bind.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSelect(v, item, position);
                }
            }
        });
    }

    /**
     * Fills a Lottie row with the same address, status, price, feature-slot and divider rules as
     * bindBannerAd. It has no rank badge, stores the unit in the tag field, and ends by choosing
     * between the placeholder and the animation view.
     */
    private void bindLottieAd(LottieAdViewHolder holder, int position) {
        if (items == null || items.size() <= position) {
            return;
        }
        NewHouseAd item = items.get(position);
        if (item == null) {
            return;
        }
        ImageLoader.getInstance().loadRoundedImage(item.getImageUrl(), holder.image, (int) BaseApplication.o().getResources().getDimension(R.dimen.new_home_item_radius), R.drawable.icon_lodaing_rect);
        holder.title.setText(item.getTitle());
        String address = item.getRegion() + item.getDistrict();
        if (!TextUtils.isEmpty(item.getRegion()) && !TextUtils.isEmpty(item.getDistrict())) {
            address = item.getRegion() + "-" + item.getDistrict();
        }
        holder.district.setText(address);
        if (!TextUtils.isEmpty(address)) {
            holder.district.setVisibility(View.VISIBLE);
        } else {
            holder.district.setVisibility(View.GONE);
        }
        String status = item.getStatusLabel() + item.getStatusDetail();
        holder.status.setText(status);
        String priceText = item.getPrice();
        holder.price.setText(priceText);
        holder.tag.setText(item.getPriceUnit());
        if (priceText.contains("暫無")) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setVisibility(View.VISIBLE);
        }

        List<String> features = item.getFeatures();
        holder.feature1.setVisibility(View.GONE);
        holder.feature2.setVisibility(View.GONE);
        holder.feature3.setVisibility(View.GONE);
        holder.feature4.setVisibility(View.GONE);
        holder.featureContainer.setVisibility(View.GONE);

        if (features != null && features.size() > 0) {
            int size = features.size();
            TextView featureView = null;
            for (int i = 0; i < size; i++) {
                if (i >= 3) {
                    break;
                }
                String text = features.get(i);
                if (!TextUtils.isEmpty(text)) {
                    if (i == 0) {
                        featureView = holder.feature1;
                    } else if (i == 1) {
                        featureView = holder.feature2;
                    } else if (i == 2) {
                        featureView = holder.feature3;
                    }
                    if (featureView != null) {
                        featureView.setText(text);
                        featureView.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.featureContainer.setVisibility(View.VISIBLE);
        }

        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSelect(v, item, position);
                }
            }
        });

        // Items with labels show the animation instead of the static image
        List<NewHouseAdLabel> labels = item.getLabels();
        // Only the presence of labels is used here, and their contents are bound to no view. Both
        // branches set both views, so a recycled row never shows the placeholder and the animation
        // together, or neither of them.
        if (labels != null && labels.size() > 0) {
            holder.placeholderImage.setVisibility(View.GONE);
            holder.lottieView.setVisibility(View.VISIBLE);
        } else {
            holder.placeholderImage.setVisibility(View.VISIBLE);
            holder.lottieView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a compact row, which has no rank badge and no feature slots but shows a photo count.
     * The image goes through the loader's default-image call, without the rounding used by the
     * other two layouts.
     */
    private void bindCompactAd(CompactAdViewHolder holder, int position) {
        if (items == null || items.size() <= position) {
            return;
        }
        NewHouseAd item = items.get(position);
        if (item == null) {
            return;
        }
        ImageLoader.getInstance().loadUrlWithDefault(item.getImageUrl(), holder.image);
        holder.title.setText(item.getTitle());
        String address = item.getRegion() + item.getDistrict();
        if (!TextUtils.isEmpty(item.getRegion()) && !TextUtils.isEmpty(item.getDistrict())) {
            address = item.getRegion() + "-" + item.getDistrict();
        }
        holder.district.setText(address);
        if (!TextUtils.isEmpty(address)) {
            holder.district.setVisibility(View.VISIBLE);
        } else {
            holder.district.setVisibility(View.GONE);
        }
        String status = item.getStatusLabel() + item.getStatusDetail();
        holder.status.setText(status);
        String priceText = item.getPrice();
        holder.price.setText(priceText);
        holder.tag.setText(item.getPriceUnit());
        if (priceText.contains("暫無")) {
            holder.tag.setVisibility(View.GONE);
        } else {
            holder.tag.setVisibility(View.VISIBLE);
        }
        // Hides the divider only under the last row, as in the other layouts.
        if (position == items.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The count text is set before the check, so an empty photo count would read as just the
        // suffix; the view is hidden in that case.
        holder.count.setText(item.getPhotoCount() + "張");
        if (!TextUtils.isEmpty(item.getPhotoCount())) {
            holder.count.setVisibility(View.VISIBLE);
        } else {
            holder.count.setVisibility(View.GONE);
        }

        // Rebinding replaces the listener, so a recycled compact row reports its current item and
        // position.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSelect(v, item, position);
                }
            }
        });
    }

    /**
     * Holds the banner layout's views, looked up once per inflation so that binding does no view
     * searches. The layout's tag view is stored in the tagA field.
     */
    private class BannerAdViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView badgeImage;
        public TextView title;
        public TextView district;
        public TextView status;
        public TextView price;
        public TextView tagA;
        public TextView feature1;
        public TextView feature2;
        public TextView feature3;
        public TextView feature4;
        public LinearLayout featureContainer;
        public View divider;
        public LinearLayout container;

        public BannerAdViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            badgeImage = itemView.findViewById(R.id.badgeImage);
            title = itemView.findViewById(R.id.title);
            district = itemView.findViewById(R.id.district);
            status = itemView.findViewById(R.id.status);
            price = itemView.findViewById(R.id.price);
            tagA = itemView.findViewById(R.id.tag);
            feature1 = itemView.findViewById(R.id.feature1);
            feature2 = itemView.findViewById(R.id.feature2);
            feature3 = itemView.findViewById(R.id.feature3);
            feature4 = itemView.findViewById(R.id.feature4);
            featureContainer = itemView.findViewById(R.id.featureContainer);
            divider = itemView.findViewById(R.id.divider);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Holds the Lottie layout's views. Besides the fields it shares with the banner holder, it
     * keeps the static placeholder and the animation view that bindLottieAd toggles between.
     */
    private class LottieAdViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView district;
        public TextView status;
        public TextView price;
        public TextView tag;
        public TextView feature1;
        public TextView feature2;
        public TextView feature3;
        public TextView feature4;
        public LinearLayout featureContainer;
        public View divider;
        public LinearLayout container;
        private ImageView placeholderImage;
        private LottieAnimationView lottieView;

        public LottieAdViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            district = itemView.findViewById(R.id.district);
            status = itemView.findViewById(R.id.status);
            price = itemView.findViewById(R.id.price);
            tag = itemView.findViewById(R.id.tag);
            feature1 = itemView.findViewById(R.id.feature1);
            feature2 = itemView.findViewById(R.id.feature2);
            feature3 = itemView.findViewById(R.id.feature3);
            feature4 = itemView.findViewById(R.id.feature4);
            featureContainer = itemView.findViewById(R.id.featureContainer);
            divider = itemView.findViewById(R.id.divider);
            container = itemView.findViewById(R.id.container);
            placeholderImage = itemView.findViewById(R.id.image6);
            lottieView = itemView.findViewById(R.id.lottieImage);
        }
    }

    /**
     * Holds the compact layout's views, including the photo count label, and no feature slots or
     * badge.
     */
    private class CompactAdViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView district;
        public TextView status;
        public TextView price;
        public TextView tag;
        public TextView count;
        public View divider;
        public LinearLayout container;

        public CompactAdViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            district = itemView.findViewById(R.id.district);
            status = itemView.findViewById(R.id.status);
            price = itemView.findViewById(R.id.price);
            tag = itemView.findViewById(R.id.tag);
            count = itemView.findViewById(R.id.count);
            divider = itemView.findViewById(R.id.divider);
            container = itemView.findViewById(R.id.container);
        }
    }
}

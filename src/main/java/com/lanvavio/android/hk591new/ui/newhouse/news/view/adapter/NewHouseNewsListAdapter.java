/*
 * Feeds a RecyclerView with estate news rows, binding a rounded cover image, title, subtitle and
 * summary from each EstateNewsItem in the adapter's own list. Callers fill that list through
 * setItems, addItems or clearItems, and each of these redraws the whole list. Row taps go to the
 * listener set by setClickListener, along with the item and its position. onCreateViewHolder
 * always inflates the same row layout, so every row is a NewHouseNewsViewHolder.
 */
package com.lanvavio.android.hk591new.ui.newhouse.news.view.adapter;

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
import com.lanvavio.android.hk591new.kotlin.ui.news.list.model.EstateNewsItem;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class NewHouseNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The mutators copy elements from caller lists into this list rather than keeping the caller's
     * list, so later changes to a passed list don't reach the adapter.
     */
    private List<EstateNewsItem> items = new ArrayList<>();
    private HouseTypeSelectListener<EstateNewsItem> clickListener;

    /**
     * Appends to the end, and null or empty input returns without a refresh. The full
     * notifyDataSetChanged also rebinds the former last row, so its divider reappears once rows
     * follow it.
     */
    public void addItems(List<EstateNewsItem> li) {
        if (li != null && li.size() > 0) {
            items.addAll(li);
            this.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            this.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents: an empty list clears the adapter, while null keeps the current items
     * and skips the refresh.
     */
    public void setItems(List<EstateNewsItem> li) {
        if (li != null) {
            items.clear();
            if (li.size() > 0) {
                items.addAll(li);
            }
            this.notifyDataSetChanged();
        }
    }

    public void setClickListener(HouseTypeSelectListener<EstateNewsItem> l) {
        this.clickListener = l;
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int pos) {
        // Uses the position as the id, so ids follow positions rather than items.
        return pos;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // Binds only positions still inside the list and only NewHouseNewsViewHolder rows; any
        // other holder is left unchanged.
        if (holder != null && items != null && items.size() > pos) {
            if (holder instanceof NewHouseNewsViewHolder) {
                NewHouseNewsViewHolder viewHolder = (NewHouseNewsViewHolder) holder;
                EstateNewsItem item = items.get(pos);
                // The corner dimension is converted to pixels, with any fraction dropped by the
                // int cast, and is passed to loadRoundedImage with default_img.
                int size = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.amount_corner_size);
                ImageLoader.getInstance().loadRoundedImage(item.getImageUrl(), viewHolder.coverImage, size, R.drawable.default_img);
                viewHolder.titleText.setText(item.getTitle());
                viewHolder.subtitleText.setText(item.getSubtitle());
                viewHolder.summaryText.setText(item.getSummary());
                // The listener keeps this bind's item and position, and the null check runs at tap
                // time, so a listener set after binding is still used.
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onSelect(v, item, pos);
                        }
                    }
                });

                // The last item has no divider below it
                if (pos == items.size() - 1) {
                    viewHolder.dividerView.setVisibility(View.GONE);
                } else {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseApplication application = BaseApplication.getInstance();
        View v = LayoutInflater.from(application).inflate(R.layout.new_house_news_list_item, parent, false);
        NewHouseNewsViewHolder holder = new NewHouseNewsViewHolder(v);
        return holder;
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binds don't search the view
     * tree again.
     */
    private class NewHouseNewsViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView subtitleText;
        public TextView summaryText;
        public TextView dividerView;
        public LinearLayout itemLayout;

        public NewHouseNewsViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.imageView);
            titleText = view.findViewById(R.id.titlteTextview);
            subtitleText = view.findViewById(R.id.subtitleTextView);
            summaryText = view.findViewById(R.id.detailTextView);
            dividerView = view.findViewById(R.id.dividerView);
            itemLayout = view.findViewById(R.id.itemLayout);
        }
    }
}

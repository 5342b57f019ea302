/*
 * Renders the JSONObject rows from the featured-house response into adapter_search_house_item
 * views. A row is either a listing (cover, title, location, area, price) or, when "is_records" is
 * "1", a link row that hides the listing container and shows only a highlighted count text. Both
 * click targets pass the row object and its position to the same listener. updateItems replaces
 * the contents and redraws every row.
 */
package com.lanvavio.android.hk591new.ui.featured.adapter;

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
import com.lanvavio.android.hk591new.util.TextHighlighter;
import com.valtavik.fast.listener.HouseTypeSelectListener;
import com.valtavik.fast.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeaturedHouseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter: updateItems copies the elements in, so later changes to the caller's
     * list are not seen.
     */
    private List<JSONObject> items = new ArrayList<>();
    private HouseTypeSelectListener<JSONObject> itemClickListener;

    public void updateItems(List<JSONObject> list) {
        // A null list is ignored and the current rows stay. An empty list clears the rows.
        if (list != null) {
            items.clear();
            if (list.size() > 0) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(HouseTypeSelectListener<JSONObject> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever rows shift.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HouseViewHolder) {
            HouseViewHolder viewHolder = (HouseViewHolder) holder;
            // Guards against positions outside the list.
            if (position >= 0 && items != null && items.size() > position) {
                final JSONObject item = items.get(position);
                if (item != null) {
                    int width = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.search_house_cover_dimen);

                    // The house_image drawable is passed as the placeholder for the cover URL.
                    ImageLoader.getInstance().loadUrlWithPlaceholder(JsonUtils.getString(item, "cover_img"),
                            viewHolder.coverImage, R.drawable.house_image);

                    viewHolder.titleView.setText(JsonUtils.getString(item, "title"));

                    String districtName = JsonUtils.getString(item, "district_name");
                    String communityName = JsonUtils.getString(item, "community");
                    String purpose = JsonUtils.getString(item, "purpose");
                    // Fallback order: district with community, else district with purpose, else
                    // district alone. Without a district it shows community, then purpose, else
                    // clears the text, which matters because holders are reused. Example: district
                    // "Central", community "", purpose "Office" gives "Central | Office".
                    if (!TextUtils.isEmpty(districtName)) {
                        if (!TextUtils.isEmpty(communityName)) {
                            viewHolder.locationView.setText(districtName + " | " + communityName);
                        } else if (!TextUtils.isEmpty(purpose)) {
                            viewHolder.locationView.setText(districtName + " | " + purpose);
                        } else {
                            viewHolder.locationView.setText(districtName);
                        }
                    } else if (!TextUtils.isEmpty(communityName)) {
                        viewHolder.locationView.setText(communityName);
                    } else if (!TextUtils.isEmpty(purpose)) {
                        viewHolder.locationView.setText(purpose);
                    } else {
                        viewHolder.locationView.setText("");
                    }

                    String floorInterval = JsonUtils.getString(item, "interval");
                    String area = JsonUtils.getString(item, "area");
                    // Example: interval "High" and area "500" give "High  500". If either is
                    // empty, plain concatenation shows the other one alone.
                    if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(floorInterval)) {
                        viewHolder.areaView.setText(floorInterval + "  " + area);
                    } else {
                        viewHolder.areaView.setText(floorInterval + area);
                    }

                    String price = JsonUtils.getString(item, "price");
                    // The price and its unit are shown or hidden together.
                    if (!TextUtils.isEmpty(price)) {
                        viewHolder.priceView.setText(price);
                        viewHolder.priceView.setVisibility(View.VISIBLE);
                        viewHolder.priceUnitView.setText(JsonUtils.getString(item, "price_unit"));
                        viewHolder.priceUnitView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.priceView.setVisibility(View.GONE);
                        viewHolder.priceUnitView.setVisibility(View.GONE);
                    }
                    viewHolder.perPriceView.setText(JsonUtils.getString(item, "perprice_format"));

                    // No divider below the last item
                    if (position == items.size() - 1) {
                        viewHolder.divider.setVisibility(View.GONE);
                    } else {
                        viewHolder.divider.setVisibility(View.VISIBLE);
                    }

                    // The listener is replaced on each bind and captures this item and position,
                    // so a reused holder reports its current row.
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onSelect(v, item, position);
                            }
                        }
                    });

                    String is_records = JsonUtils.getString(item, "is_records");
                    // The listing container is hidden, so only recordsView shows. The count string
                    // and the colour #FF8000 are passed to TextHighlighter.highlight with the full
                    // text.
                    if (is_records.equals("1")) {
                        // Record-count item: show only the highlighted link text
                        String text = JsonUtils.getString(item, "text");
                        String records = JsonUtils.getString(item, "records");

                        viewHolder.recordsView.setVisibility(View.VISIBLE);
                        viewHolder.recordsView.setText(TextHighlighter.highlight(text, records, "#FF8000"));

                        viewHolder.recordsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (itemClickListener != null) {
                                    itemClickListener.onSelect(view, item, position);
                                }
                            }
                        });

                        viewHolder.divider.setVisibility(View.GONE);
                        viewHolder.container.setVisibility(View.GONE);
                    } else {
                        // Restores the listing layout and hides recordsView, which a reused holder
                        // may still show from an earlier records row.
                        viewHolder.container.setVisibility(View.VISIBLE);
                        viewHolder.recordsView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application instance rather than the parent's context. attachToRoot is
        // false because RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.adapter_search_house_item, parent, false);
        return new HouseViewHolder(itemView);
    }

    /**
     * Looks up each child view once per holder so that binding does no findViewById calls.
     */
    private class HouseViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleView;
        public TextView locationView;
        public TextView areaView;
        public TextView priceView;
        public TextView priceUnitView;
        public TextView perPriceView;
        public TextView divider;
        public LinearLayout container;
        private TextView recordsView;

        public HouseViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.hiv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            locationView = itemView.findViewById(R.id.tv_location);
            areaView = itemView.findViewById(R.id.tv_area);
            priceView = itemView.findViewById(R.id.tv_price);
            priceUnitView = itemView.findViewById(R.id.tv_price_unit);
            perPriceView = itemView.findViewById(R.id.tv_per_price);
            divider = itemView.findViewById(R.id.views_divider);
            container = itemView.findViewById(R.id.container);
            recordsView = itemView.findViewById(R.id.tvRecords);
        }
    }
}

/*
 * Shows PatternUnit entries as RecyclerView rows. Each row has an image, an optional title, an
 * area range, a status badge, a unit count with an optional remark and an optional label; only the
 * first three rows can also show a view count. setItems swaps in a new list and redraws every row,
 * and a null list is ignored so the old rows stay. Tapping a row reports its unit and position to
 * the listener from setOnItemClickListener. The handler reads the listener field at click time, so
 * the listener may be set before or after binding.
 */
package com.lanvavio.android.hk591new.ui.newhouse.detail.view.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.house.detail.data.PatternUnit;
import com.valtavik.fast.listener.HouseTypeSelectListener;

import java.util.ArrayList;
import java.util.List;

public class PatternUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty rather than null, so getItemCount returns 0 before setItems is first called.
     */
    private List<PatternUnit> items = new ArrayList<>();
    private HouseTypeSelectListener<PatternUnit> listener;

    public void setItems(List<PatternUnit> items) {
        if (items != null) {
            // The caller's list object is stored as it is, so later changes the caller makes to it
            // reach this adapter too, but RecyclerView only learns of them through a notify call.
            this.items = items;
            notifyDataSetChanged();
        }
    }


    public void setOnItemClickListener(HouseTypeSelectListener<PatternUnit> listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so an id does not stay with a unit when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (null != holder && holder instanceof PatternUnitViewHolder) {
            PatternUnitViewHolder viewHolder = (PatternUnitViewHolder) holder;
            if (null != items && items.size() > position) {
                final PatternUnit unit = items.get(position);
                ImageLoader.getInstance().loadUrlWithDefault(unit.getImageUrl(), viewHolder.image);
                String areaStart = unit.getAreaStart();
                String areaEnd = unit.getAreaEnd();
                // With a title, the area goes into the subtitle in brackets, in grey normal type.
                // Without one, the title is hidden and the bare area is shown in darker bold type.
                // Example: start "500" and end "700" give "(500 - 700)" under a title, or "500 -
                // 700" alone.
                if (!TextUtils.isEmpty(unit.getTitle())) {
                    viewHolder.title.setText("" + unit.getTitle());
                    viewHolder.title.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(areaStart) && !TextUtils.isEmpty(areaEnd)) {
                        viewHolder.subtitle.setText("(" + areaStart + " - " + areaEnd + ")");
                    } else {
                        // Only one end known: that end is shown alone, e.g. start empty and end
                        // "700" gives "(700)" here and "700" in the untitled branch below.
                        if (TextUtils.isEmpty(areaStart) && TextUtils.isEmpty(areaEnd)) {
                            viewHolder.subtitle.setText("");
                        } else {
                            viewHolder.subtitle.setText("(" + (TextUtils.isEmpty(areaStart) ? areaEnd : areaStart) + ")");
                        }
                    }
                    // Colour and typeface are set in both branches because a reused holder may
                    // still carry the other branch's style.
                    viewHolder.subtitle.setTextColor(Color.parseColor("#999999"));
                    viewHolder.subtitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    viewHolder.title.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(areaStart) && !TextUtils.isEmpty(areaEnd)) {
                        viewHolder.subtitle.setText(areaStart + " - " + areaEnd);
                    } else {
                        if (TextUtils.isEmpty(areaStart) && TextUtils.isEmpty(areaEnd)) {
                            viewHolder.subtitle.setText("");
                        } else {
                            viewHolder.subtitle.setText(TextUtils.isEmpty(areaStart) ? areaEnd : areaStart);
                        }
                    }
                    viewHolder.subtitle.setTextColor(Color.parseColor("#333333"));
                    viewHolder.subtitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                // Statuses "1", "2" and "3" each pick their own background drawable and text
                // colour. Any other value leaves both as the reused holder last had them, while
                // the status text below is still replaced.
                String status = unit.getStatus();
                if (status.equals("1")) {
                    viewHolder.statusText.setBackgroundResource(2131232231);
                    viewHolder.statusText.setTextColor(Color.parseColor("#FF8000"));
                } else if (status.equals("2")) {
                    viewHolder.statusText.setBackgroundResource(2131232229);
                    viewHolder.statusText.setTextColor(Color.parseColor("#70B880"));
                } else if (status.equals("3")) {
                    viewHolder.statusText.setBackgroundResource(2131232230);
                    viewHolder.statusText.setTextColor(Color.parseColor("#A2A6C4"));
                }
                viewHolder.statusText.setText(unit.getStatusText());

                // Example: a unit count of 12 with remark "R" gives "12伙  |  R", and with no
                // remark just "12伙".
                if (!TextUtils.isEmpty(unit.getRemark())) {
                    viewHolder.agentName.setText(unit.getUnitCount() + "伙  |  " + unit.getRemark());
                } else {
                    viewHolder.agentName.setText(unit.getUnitCount() + "伙");
                }
                if (!TextUtils.isEmpty(unit.getLabel())) {
                    viewHolder.label.setText(unit.getLabel());
                    viewHolder.label.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.label.setVisibility(View.GONE);
                }
                // A new handler is set on each bind so that it captures this row's unit and the
                // position passed to this bind.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSelect(v, unit, position);
                        }
                    }
                });
                // An empty count string leaves count at 0 without parsing.
                String countText = unit.getViewCount();
                int count = 0;
                try {
                    if (!TextUtils.isEmpty(countText)) {
                        count = Integer.parseInt(countText);
                    }
                } catch (Exception e) {
                    // a non-numeric count is treated as 0
                }
                // Only the first three rows with at least 100 views show the count. Example:
                // position 1 with "250" shows "250瀏覽", while position 3, or a count of 99, hides
                // the layout.
                if (position < 3) {
                    if (count >= 100) {
                        viewHolder.viewCountText.setText(count + "瀏覽");
                        viewHolder.viewCountLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.viewCountLayout.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.viewCountLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout, so viewType plays no part.
        View view = LayoutInflater.from(BaseApplication.o()).inflate(2131493339, parent, false);
        return new PatternUnitViewHolder(view);
    }

    /**
     * Keeps the row's views, looked up once by id when the holder is created, so each bind works
     * on these fields instead of searching the view tree.
     */
    private class PatternUnitViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public TextView label;
        public TextView agentName;
        public TextView statusText;
        public LinearLayout container;
        public TextView viewCountText;
        public RelativeLayout viewCountLayout;

        public PatternUnitViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.sub_title);
            agentName = itemView.findViewById(R.id.agent_name);
            label = itemView.findViewById(R.id.label);
            statusText = itemView.findViewById(R.id.status_text);
            container = itemView.findViewById(R.id.container);
            viewCountText = itemView.findViewById(R.id.view_count_text);
            viewCountLayout = itemView.findViewById(R.id.view_count_layout);
        }

    }

}

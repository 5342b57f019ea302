/*
 * Feeds a looping banner with two kinds of home-page promotion cards built from string maps.
 * getItemViewType reads each row's view_type to choose between a static entry card (type 0) and a
 * new-development card (type 1). onCreateHolder inflates the matching layout, and onBindView fills
 * it and sets a click that starts the matching screen and logs a tracking event. The context
 * passed to the constructor is shared by inflation, navigation and tracking.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.lanvavio.android.hk591new.util.EventTracker;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.ui.newhouse.ad.NewHouseLatestActivity;
import com.lanvavio.android.hk591new.ui.newhouse.detail.view.NewHouseDetailActivity;
import com.valtavik.fast.utils.JsonUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.HashMap;
import java.util.List;

public class HomeAdAdapter extends BannerAdapter<HashMap<String, String>, RecyclerView.ViewHolder> {
    /**
     * Used to inflate layouts, start activities and log events; the intents below carry no
     * new-task flag, so starting them from a non-activity context would throw.
     */
    private Context context;

    @Override
    public void onBindView(RecyclerView.ViewHolder viewHolder, HashMap<String, String> data, int position, int size) {
        // A null holder, which onCreateHolder returns for unknown types, is skipped.
        if (viewHolder!=null) {
            if (viewHolder instanceof LatestHolder) {
                LatestHolder holder = (LatestHolder) viewHolder;
                // The listener is set again on every bind because holders are recycled. The static
                // card ignores the row data and opens the latest-list screen with an empty bundle.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, NewHouseLatestActivity.class);

                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);

                        context.startActivity(intent);
                        EventTracker.trackEvent(context, "新盘导购栏", "new_house", "热盘追击");
                    }
                });
            } else if(viewHolder instanceof NewHouseHolder) {
                NewHouseHolder holder = (NewHouseHolder) viewHolder;
                // Each field is read as a string and prefixed with "", so a null result becomes
                // the text "null" rather than a null reference. id is final so the click listener
                // below can capture it.
                final String id = "" + JsonUtils.getString(data, "id");
                holder.nameView.setText("" + JsonUtils.getString(data, "name"));
                String leftURL = "" + JsonUtils.getString(data, "img_left");
                String rightURL = "" + JsonUtils.getString(data, "img_right");
                String time = "" + JsonUtils.getString(data, "plan_time");
                String feature = "" + JsonUtils.getString(data, "characteristic");
                holder.featureView.setText("" + feature);
                holder.timeView.setText(time);

                // getDimension returns pixels as a float and the cast truncates, e.g. 8.75 becomes
                // 8. Both images use the gray drawable as their placeholder.
                int corner = (int) BaseApplication.getInstance().getResources().getDimension(R.dimen.listItemImageCornor);
                ImageLoader.getInstance().loadRoundedImage(leftURL, holder.leftImage, corner, R.drawable.bg_gray);
                ImageLoader.getInstance().loadRoundedImage(rightURL, holder.rightImage, corner, R.drawable.bg_gray);
                // The detail screen gets this row's id under the key "id".
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, NewHouseDetailActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        EventTracker.trackEvent(context, "新盘导购栏", "new_house", "最新推出");
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent drops the root's layout params, so full-size params are set
        // by hand for both card types.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner_latest, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return new LatestHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_banner_newhouse, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return new NewHouseHolder(view);
        }
        // A view type other than 0 or 1 gets no holder.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Shifts the adapter position back by one and wraps it by the data size. With 3 rows,
        // position 1 maps to 0 and position 4 maps to 3 % 3 = 0. Position 0 gives -1, because
        // Java's remainder keeps the sign.
        int newPosition = (position - 1) % mDatas.size();
        // Only indices 0 and above are read from the data. Negative results fall
        // through to the superclass, which is asked with the mapped index rather than the raw
        // position.
        if(mDatas.size() > newPosition && newPosition >= 0) {
            HashMap<String, String> model = mDatas.get(newPosition);
            // A view_type that is neither "0" nor "1" also falls through to the superclass value.
            String type = JsonUtils.getString(model, "view_type");
            if(type.equals("0")) {
                return 0;
            } else if(type.equals("1")) {
                return 1;
            }
        }
        return super.getItemViewType(newPosition);
    }

    /**
     * The list goes to the banner base class, and getItemViewType reads it back through the
     * inherited mDatas.
     */
    public HomeAdAdapter(Context context,List<HashMap<String, String>> data) {
        super(data);
        this.context = context;
    }

    /**
     * Holds only the clickable container of the static entry card.
     */
    class LatestHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public LatestHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Caches the new-development card's view lookups so a bind does not search the view tree
     * again.
     */
    class NewHouseHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView nameView;
        public TextView timeView;
        public TextView featureView;
        public ImageView leftImage;
        public ImageView rightImage;

        public NewHouseHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textName);
            timeView = itemView.findViewById(R.id.textTime);
            featureView = itemView.findViewById(R.id.textFeature);
            leftImage = itemView.findViewById(R.id.image_left);
            rightImage = itemView.findViewById(R.id.image_right);
            container = itemView.findViewById(R.id.container);
        }
    }
}

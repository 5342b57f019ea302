/*
 * Binds a list of HomeItem entries to grid cells inflated from item_home_grid, each showing a
 * title, a big icon and an optional small icon. Items arrive through setItems, and getView reuses
 * recycled cells through a ViewHolder stored as the view's tag. An item carries either drawable
 * resource ids or image URLs, and each path decides on its own whether the small icon shows.
 * setUseDefaultLayout affects only holders built after it is called, so it has to be set before
 * the grid first inflates cells.
 */
package com.lanvavio.android.hk591new.ui.main.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.main.home.model.HomeItem;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

    private Context context;
    private List<HomeItem> items;

    /**
     * When false, each newly built holder shrinks the big icon to the width121px dimension and
     * fits it centered.
     */
    private boolean useDefaultLayout = true;

    public HomeGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Replaces the contents only when the new list is non-empty, so null or empty input leaves the
     * old items in place. Entries are copied into the adapter's own list. No refresh is requested
     * here, so the caller has to ask the grid to redraw.
     */
    public void setItems(List<HomeItem> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public void setUseDefaultLayout(boolean useDefaultLayout) {
        this.useDefaultLayout = useDefaultLayout;
    }

    /**
     * Returns null for a position at or past the end instead of throwing.
     */
    public HomeItem getHomeItem(int position) {
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, parent, false);
            viewHolder = new ViewHolder(convertView);
            // The holder rides on the view's tag, so a recycled convertView skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is swallowed, so a bad item leaves its cell partly bound
        // instead of stopping the grid.
        try {
            if (items != null && items.size() > position) {
                HomeItem item = items.get(position);
                if (item != null) {
                    // Local items use resource ids, and a small icon id of 0 hides the small icon.
                    // In the main menu only the entry with ic_fiber_district shows one.
                    if (item.isLocalIcon()) {
                        viewHolder.titleView.setText(item.getTitle());
                        viewHolder.bigIconView.setImageResource(item.getIconResId());
                        if (item.getSmallIconResId() > 0) {
                            viewHolder.smallIconView.setImageResource(item.getSmallIconResId());
                            viewHolder.smallIconView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.smallIconView.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.titleView.setText(item.getTitle());
                        // A URL is loaded only when it starts with http; otherwise the big icon
                        // view is not updated for this item.
                        if (!TextUtils.isEmpty(item.getBigIconUrl()) && item.getBigIconUrl().startsWith("http")) {
                            ImageLoader.getInstance().loadUrlWithDefault(item.getBigIconUrl(), viewHolder.bigIconView);
                        }
                        if (!TextUtils.isEmpty(item.getSmallIconUrl()) && item.getSmallIconUrl().startsWith("http")) {
                            ImageLoader.getInstance().loadUrlWithDefault(item.getSmallIconUrl(), viewHolder.smallIconView);
                            viewHolder.smallIconView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.smallIconView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return convertView;
    }

    class ViewHolder {

        private TextView titleView;
        private ImageView bigIconView;
        private ImageView smallIconView;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_grid_name);
            bigIconView = (ImageView) view.findViewById(R.id.iv_grid_big_icon);
            smallIconView = (ImageView) view.findViewById(R.id.iv_grid_small_icon);
            try {
                // The inner class reads the adapter's current flag when each cell is inflated. The
                // new params replace whatever layout rules the icon had in the XML and assume its
                // parent is a RelativeLayout.
                if (!useDefaultLayout) {
                    int smallIconSize = (int) context.getResources().getDimension(R.dimen.width121px);
                    bigIconView.setLayoutParams(new RelativeLayout.LayoutParams(smallIconSize, smallIconSize));
                    bigIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            } catch (Exception ignored) {
            }
        }
    }
}

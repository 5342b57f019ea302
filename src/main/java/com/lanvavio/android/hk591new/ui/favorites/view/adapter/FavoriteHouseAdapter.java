/*
 * Renders favourite House rows for a list view and converts raw server rows into House objects.
 * getView reuses a recycled row when it gets one and refills every view, so nothing from an
 * earlier house carries over. The selection mark follows isEditMode and the House's own selected
 * flag. parseItems maps each row's keys onto a new House.
 */
package com.lanvavio.android.hk591new.ui.favorites.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.HouseUserActionListener;
import com.lanvavio.android.hk591new.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of a favourites list (UserHouseFavFragment): one House each, its title view tagged with the
 * House. In edit mode each row shows whether it is selected.
 */
public class FavoriteHouseAdapter extends BaseListAdapter<House> {
    /**
     * Read on each getView call, so a change shows once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public boolean isEditMode = false;
    private HouseUserActionListener actionListener;

    public FavoriteHouseAdapter(Context context, HouseUserActionListener actionListener) {
        super(context);
        this.actionListener = actionListener;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.item_user_house, null);
        }
        House house = items.get(position);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        title.setText(house.getTitle());
        // The tag lets a click handler get the House back from the title view.
        title.setTag(house);
        ((TextView) contentView.findViewById(R.id.price)).setText(house.getPrice());
        ((TextView) contentView.findViewById(R.id.view_list_view_item)).setText(house.getArea());
        ((TextView) contentView.findViewById(R.id.commAndAddress)).setText(house.getAddress());
        // The badge shows only for the exact string "1"; null or any other value hides it.
        contentView.findViewById(R.id.is_mvip).setVisibility("1".equals(house.getIsMvip()) ? View.VISIBLE : View.GONE);
        ImageView choose = (ImageView) contentView.findViewById(R.id.v_choose);
        choose.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // Set even outside edit mode, so the mark is already correct when edit mode turns on.
        choose.setSelected(house.isSelected());
        ImageLoader.getInstance().loadUrlWithDefault(house.getCoverSrc(), (ImageView) contentView.findViewById(R.id.image));
        return contentView;
    }

    /** Server rows (maps) to houses, as the list screens read them. */
    public List<House> parseItems(List<?> rows) {
        List<House> houses = new ArrayList<House>();
        // Null input gives an empty list, not null.
        if (rows == null) return houses;
        for (Object o : rows) {
            // Each row must be a map with string values. The server key "houseid" fills the house
            // code and "isvip" fills the IsMvip flag.
            Map<String, Object> map = (Map<String, Object>) o;
            House house = new House();
            house.setHouseCode((String) map.get("houseid"));
            house.setTitle((String) map.get("title"));
            house.setPrice((String) map.get("price"));
            house.setArea((String) map.get("area"));
            house.setAddress((String) map.get("address"));
            house.setCoverSrc((String) map.get("cover_src"));
            house.setIsMvip((String) map.get("isvip"));
            houses.add(house);
        }
        return houses;
    }
}

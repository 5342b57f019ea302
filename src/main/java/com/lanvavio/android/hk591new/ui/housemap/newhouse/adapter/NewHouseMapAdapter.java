/*
 * BaseAdapter over a list it owns: new homes are added one at a time with addHouse and removed all
 * at once with clearHouses, each change notifying the attached view.
 */
package com.lanvavio.android.hk591new.ui.housemap.newhouse.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.housemap.newhouse.model.NewHouseMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery under the new-home map: one card per new home on the map (grade "3"), its name and
 * price summary.
 */
public class NewHouseMapAdapter extends BaseAdapter {
    /**
     * getHouses returns this live list, so changes made through it do not call
     * notifyDataSetChanged.
     */
    private final List<NewHouseMap> houses = new ArrayList<>();

    /**
     * Notifies on every single add, so adding n houses triggers n refreshes.
     */
    public void addHouse(NewHouseMap house) {
        houses.add(house);
        notifyDataSetChanged();
    }

    public void clearHouses() {
        houses.clear();
        notifyDataSetChanged();
    }

    public List<NewHouseMap> getHouses() {
        return houses;
    }

    /**
     * Returns null outside 0 to size-1, e.g. position 3 in a list of 3, instead of throwing.
     */
    public NewHouseMap getHouse(int position) {
        return position >= 0 && position < houses.size() ? houses.get(position) : null;
    }

    @Override
    public int getCount() {
        return houses.size();
    }

    @Override
    public Object getItem(int position) {
        return getHouse(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; only the two texts are set, so nothing else in a
        // reused row is reset.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.new_house_map_gallery_item, parent, false);
        NewHouseMap house = houses.get(position);
        ((TextView) view.findViewById(R.id.new_house_map_gallery_title)).setText(house.getTitle());
        ((TextView) view.findViewById(R.id.new_house_map_gallery_summary)).setText(house.getSummary());
        return view;
    }
}

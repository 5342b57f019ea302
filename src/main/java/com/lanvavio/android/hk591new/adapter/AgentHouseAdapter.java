/*
 * Binds a house to each row of the agent's house list, using the inflater and items from
 * BaseListAdapter.
 */
package com.lanvavio.android.hk591new.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.util.ImageLoader;

/**
 * An agent's houses to choose from for a showcase: cover, title, price, area and address. Each
 * row's indexBtn carries its house as the tag, which the list's item click reads.
 */
public class AgentHouseAdapter extends BaseListAdapter<House> {

    public AgentHouseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_agent_house, parent, false);
        }
        House house = items.get(position);
        // Every field is set on every call, so a recycled row never keeps the previous house's
        // data.
        ImageLoader.getInstance().loadUrlWithDefault(house.getCoverSrc(), (ImageView) convertView.findViewById(R.id.agentHouseCover));
        ((TextView) convertView.findViewById(R.id.agentHouseTitle)).setText(house.getTitle());
        ((TextView) convertView.findViewById(R.id.agentHousePrice)).setText(house.getPrice());
        ((TextView) convertView.findViewById(R.id.agentHouseAddress)).setText(house.getArea() + " " + house.getAddress());
        TextView indexView = (TextView) convertView.findViewById(R.id.indexBtn);
        // The tag is replaced on every bind, so a recycled row points at the house it now shows.
        indexView.setTag(house);
        return convertView;
    }
}

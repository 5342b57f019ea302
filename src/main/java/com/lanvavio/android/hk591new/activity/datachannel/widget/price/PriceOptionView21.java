/*
 * Lists price options in a ListView and hands every tap to the hosting context, which must
 * implement ItemClickCallback. The constructor inflates the layout, attaches an inner adapter and
 * routes item clicks to that callback. show() stores the selected index and reloads the adapter,
 * and the adapter reads that shared index while binding rows so the chosen one stands out.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget.price;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.view.popup.callback.ItemClickCallback;
import com.lanvavio.android.baselib.base.BaseListAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：iDatachannel 详细价格选择
 */
public class PriceOptionView21 extends LinearLayout {
    private final String label = "ViewPrice21";

    PriceAdapter21 adapter;
    private ItemClickCallback callback;
    /**
     * Index of the highlighted row, read by the adapter in getView; only show() sets it, so
     * tapping a row does not move the highlight by itself.
     */
    int selectedPosition;

    public PriceOptionView21(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // The context doubles as the click listener; a context without ItemClickCallback makes
        // construction fail with a ClassCastException naming it.
        try {
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_pop_price21, this, true);

        ListView listView = (ListView) findViewById(R.id.lv);

        adapter = new PriceAdapter21(context);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing this view lets one receiver tell which option view was tapped.
                callback.onItemClick(PriceOptionView21.this, parent, view, position, id);
            }
        });
    }

    public void show(List<HashMap<String, String>> list, int selectedPosition) {
        // Stored before the reload so rows bound afterwards already see the new index.
        this.selectedPosition = selectedPosition;
        adapter.clearData();
        adapter.addData(list);
    }

    class PriceAdapter21 extends BaseListAdapter<HashMap<String, String>> {
        private LayoutInflater inflater;

        public PriceAdapter21(Context context) {
            super(context);
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HashMap<String, String> map = items.get(position);

            ViewHolder21 holder;
            // A new row caches its holder in the tag; a recycled row reads it back instead of
            // calling findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_unit_search, null);
                holder = new ViewHolder21();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder21) convertView.getTag();
            }
            holder.title.setText(map.get("name"));

            // Both branches set a colour because recycled rows keep their old one; after
            // show(list, 2), row 2 is opaque red (ARGB 0xffff0000) and the rest dark gray
            // (0xff333333).
            if (selectedPosition == position) {
                int redVal = 0xffff0000;
                holder.title.setTextColor(redVal);
            } else {
                int grayVal = 0xff333333;
                holder.title.setTextColor(grayVal);
            }

            // The row's map rides on the title view's tag so code holding that view can read the
            // option back.
            holder.title.setTag(map);

            return convertView;
        }

        class ViewHolder21 {
            public TextView title;
        }

    }
}

/*
 * Shows a vertical list of price options inside a LinearLayout. Each option is a map whose "name"
 * entry is the row text, and the row at selectedIndex is drawn in red. The hosting Context must
 * implement ItemClickCallback: initView casts it during construction and throws ClassCastException
 * otherwise. Row taps go straight to that callback with this view as the source, so one callback
 * can tell several such views apart. showPrices replaces both the options and the selection in one
 * call.
 */
package com.lanvavio.android.hk591new.activity.datachannel.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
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

public class ViewPrice21 extends LinearLayout {

    private ItemClickCallback callback;
    /**
     * Adapter position drawn in red; it is read by getView every time a row is bound.
     */
    int selectedIndex;
    PriceAdapter priceAdapter;

    public ViewPrice21(Context context) {
        super(context);
        initView(context);
    }

    public ViewPrice21(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        try {
            // The cast runs during construction, so inflating this view under a Context without
            // the callback fails immediately.
            callback = (ItemClickCallback) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implement OnItemClickCallBack");

        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hk591_view_common, this, true);
        ListView listView = findViewById(R.id.listView);
        priceAdapter = new PriceAdapter(context);
        priceAdapter.setListView(listView);
        listView.setAdapter(priceAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes ViewPrice21.this rather than the ListView so the receiver knows which
                // price view was tapped.
                callback.onItemClick(ViewPrice21.this, parent, view, position, id);
            }
        });

    }

    public void showPrices(List<HashMap<String, String>> prices, int selectedIndex) {
        // Set before the adapter is refilled so that rows drawn from the new data use the new
        // highlight.
        this.selectedIndex = selectedIndex;
        // Clearing before addAll makes this a replacement rather than an append.
        priceAdapter.clear();
        priceAdapter.addAll(prices);
    }


    /**
     * Binds each price map to a single text row; items and context come from BaseListAdapter.
     */
    class PriceAdapter extends BaseListAdapter<HashMap<String, String>> {

        private LayoutInflater inflater;

        public PriceAdapter(Context ctx) {
            super(ctx);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HashMap<String, String> price = items.get(position);

            PriceViewHolder holder;
            // Row views are inflated once and then recycled, with the holder cached in the view
            // tag to skip repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hk591_common_view_text, null);
                holder = new PriceViewHolder();
                holder.priceText = convertView.findViewById(R.id.nameText);

                convertView.setTag(holder);
            } else {
                holder = (PriceViewHolder) convertView.getTag();
            }

            holder.priceText.setText(price.get("name"));
            // Both branches set a color because a recycled row may still carry red from an earlier
            // selection.
            if (selectedIndex == position) {
                holder.priceText.setTextColor(Color.RED);
            } else {
                holder.priceText.setTextColor(0xFF333333);
            }

            // The row's map is stored on the text view, so code holding the clicked view can get
            // back its data.
            holder.priceText.setTag(price);

            return convertView;
        }

        class PriceViewHolder {
            public TextView priceText;
        }

    }
}

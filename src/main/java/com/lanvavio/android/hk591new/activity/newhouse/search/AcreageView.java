/*
 * Builds a panel with a list of options from AreaFilterOptions, shown through HouseNameAdapter,
 * and an outside area that asks the host to close it. The adapter calls onAcreageSelected, which
 * highlights the choice, reports it through onFilterSelected and then requests dismissal. The host
 * places getRootView() in its layout.
 */
package com.lanvavio.android.hk591new.activity.newhouse.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.newhouse.adapter.HouseNameAdapter;
import com.lanvavio.android.hk591new.activity.newhouse.data.AreaFilterOptions;
import com.lanvavio.android.hk591new.activity.newhouse.listener.AcreageSelectListener;
import com.lanvavio.android.hk591new.activity.newhouse.listener.SearchPanelListener;
import com.lanvavio.android.hk591new.model.entity.UserSession;

public class AcreageView implements View.OnClickListener, AcreageSelectListener {
    private HouseNameAdapter adapter;
    private View rootView;
    private ListView listView;
    private Activity activity;
    private SearchPanelListener callback;

    public AcreageView(Activity context, SearchPanelListener clickListener) {
        this.activity = context;
        this.callback = clickListener;
        rootView = LayoutInflater.from(context).inflate(R.layout.item_new_house_list_acreage_search, null);
        listView = (ListView) rootView.findViewById(R.id.lv_new_house_acreage);

        // A new AreaFilterOptions supplies the options each time the view is built. Passing this
        // lets the adapter report taps back here.
        adapter = new HouseNameAdapter(context, new AreaFilterOptions().getOptions(), this);
        listView.setAdapter(adapter);

        rootView.findViewById(R.id.v_new_house_outside).setOnClickListener(this);
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_new_house_outside:
                if(callback != null){
                   callback.onDismissRequested();
                }
                break;
        }
    }

    @Override
    public void onAcreageSelected( UserSession item, int position) {
        // A null item skips the highlight but is still forwarded to onFilterSelected before the
        // dismiss request.
        if(item != null){
            adapter.selectItem(item);
            adapter.notifyDataSetChanged();
        }
        if(callback != null){
            callback.onFilterSelected(item);
            callback.onDismissRequested();
        }
    }
}

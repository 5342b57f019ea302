/*
 * Shows the first step of picking an address: it lists the regions from the raw location XML. On a
 * tap it starts HousePostSectionActivity with the chosen region and finishes itself. onCreate
 * reads type, postKey, postTvId and callBackAction from the extras, then initViews loads the
 * regions and binds them through a SimpleAdapter that shows each "filter_name". postKey, postTvId
 * and callBackAction are passed on untouched so the section screen can report the final choice.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostRegionActivity extends BaseActivity {

    private Context context;
    private ImageButton backButton;
    private TextView titleView;

    private ListView listView = null;
    private SimpleAdapter adapter = null;
    private List<Map<String, String>> items = null;

    private String filterType = "";
    private String postKey = "";
    private String callbackAction = "";
    private int tvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_post_type);
        context = this;

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The containsKey guards keep the "" defaults when a key is absent, so filterType is
            // non-null when loadRegions compares it. callBackAction has no guard and may become
            // null; the section screen checks for null before using it.
            if(bundle.containsKey("type")) this.filterType = bundle.getString("type");
            if(bundle.containsKey("postKey")) this.postKey = bundle.getString("postKey");
            if(bundle.containsKey("postTvId")) this.tvId = bundle.getInt("postTvId");
            this.callbackAction = bundle.getString("callBackAction");
        }

        initViews();
    }

    private void initViews() {

        backButton = (ImageButton)findViewById(R.id.head_btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back here finishes without starting the section screen, so no selection is
                // broadcast.
                finish();
            }
        });

        titleView = (TextView)findViewById(R.id.head_laout_title);
        titleView.setText("選擇縣市");

        listView = (ListView)findViewById(R.id.list_view);
        items = loadRegions();
        // Each row shows only the region's "filter_name"; its "filter_val" id is read back from
        // items by position on a tap.
        adapter = new SimpleAdapter(getApplicationContext(), items, R.layout.item_house_filter_region,
                new String[] { "filter_name" }, new int[] { R.id.filter_item_text });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                intent.setClass(context, HousePostSectionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("postKey", postKey);
                bundle.putInt("postTvId", tvId);
                bundle.putString("callBackAction", callbackAction);
                // The region id and name come from the same map, at the tapped position in items.
                bundle.putString("regionId", items.get(position).get("filter_val"));
                bundle.putString("regionName", items.get(position).get("filter_name"));
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes the region list from the back stack, so leaving the section
                // screen returns to whatever opened this one.
                finish();
            }
        });
    }

    /**
     * Region ids come from getSectionNamesSorted, and each name comes from getName with that id.
     * When filterType is "1" the region with id "5" is left out; for any other type every region
     * is listed.
     */
    private ArrayList<Map<String, String>> loadRegions(){

        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        InputStream xml = context.getResources().openRawResource(R.raw.location);
        HashMap<String, Object> xmlMap = XmlConfigParser.parse(xml);

        ArrayList<String> sectionValues = XmlConfigParser.getSectionNamesSorted(xmlMap);
        for (int i = 0; i < sectionValues.size(); i++) {

            String sectId = sectionValues.get(i);
            String sectName = XmlConfigParser.getName(xmlMap, sectId);

            if (filterType.equals("1")) {
                if (sectId.equals("5")) continue;
            }

            Map<String, String> item = new HashMap<String, String>();
            item.put("filter_val", sectId);
            item.put("filter_name", sectName);
            list.add(item);
        }

        return list;
    }
}

/*
 * Shows a list of regions: a "no limit" row with value "0", followed by one row per top-level
 * section of the raw location XML. Picking "no limit" returns the region, with a "no limit"
 * section, to the caller through setResult. Picking any other region opens
 * HouseFilterSectionActivity with FLAG_ACTIVITY_FORWARD_RESULT. The section screen's result then
 * goes to this screen's caller, and this screen finishes at once.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseFilterRegionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context context;
    //list unit
    private ListView listView = null;
    private SimpleAdapter adapter = null;
    /**
     * There is no header row, so list positions match indices in this list exactly.
     */
    private List<Map<String, String>> regionList = null;
    //back button
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_filter_region);

        context = this;

        //init views
        initViews();

        //init list
        initList();
    }

    /**
     * initial views
     */
    private void initViews() {

        //back button
        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.list_view);
    }

    /**
     * initial list properties
     */
    private void initList() {

        //load location records
        regionList = loadRegions();

        adapter = new SimpleAdapter(getApplicationContext(), regionList, R.layout.item_house_filter_region, new String[]{"filter_name"}, new int[]{R.id.filter_item_text});
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    /**
     * load region records
     *
     * @return
     */
    private ArrayList<Map<String, String>> loadRegions() {
        // Row 0 is always "no limit", with value "0". The sorted section keys follow in order,
        // each using its key as the value and its parsed name as the label. For example, sorted
        // keys [a, b] give rows no-limit, a, b, so position 2 selects b.
        ArrayList<Map<String, String>> regions = new ArrayList<Map<String,String>>();

        Resources res = context.getResources();
        HashMap<String,Object> current = XmlConfigParser.parse(res.openRawResource(R.raw.location));
        ArrayList<String> currentKeys = XmlConfigParser.getSectionNamesSorted(current);
        Map<String,Map<String,String>> currentValues = new HashMap<String,Map<String,String>>();

        //no limit
        Map<String,String> entry = new HashMap<String, String>();
        entry.put("filter_val", "0");
        entry.put("filter_name", context.getResources().getString(R.string.sys_no_limit_text));
        regions.add(entry);

        //load regions from xml file
        for (int i = 0; i < currentKeys.size(); i++) {
            //filter key1
            String key1 = currentKeys.get(i);
            String fkey1_val = key1;
            String fkey1_title = XmlConfigParser.getName(current, key1);

            entry = new HashMap<String, String>();
            entry.put("filter_val", fkey1_val);
            entry.put("filter_name", fkey1_title);
            regions.add(entry);
        }

        return regions;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Position 0 is the "no limit" row, so the result is returned directly and no section
        // screen is needed.
        if (i == 0) {
            //close current page

            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("regionId", regionList.get(i).get("filter_val"));
            bundle.putString("regionName", regionList.get(i).get("filter_name"));
            bundle.putString("sectionId", "0");
            bundle.putString("sectionName", context.getResources().getString(R.string.sys_no_limit_text));
            //put bundle into the intent
            data.putExtras(bundle);
            //set ok code
            this.setResult(RESULT_OK, data);
            this.finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this,HouseFilterSectionActivity.class);

            //put information to next activity
            Bundle bundle = new Bundle();
            bundle.putString("regionId", regionList.get(i).get("filter_val"));
            bundle.putString("regionName", regionList.get(i).get("filter_name"));
            bundle.putString("sectionId", "0");
            bundle.putString("sectionName", context.getResources().getString(R.string.sys_no_limit_text));
            //put bundle into the intent
            intent.putExtras(bundle);

            // With the forward-result flag, the section screen's setResult reaches whoever started
            // this screen for a result. That works because this screen finishes right after
            // starting it.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            overridePendingTransition(R.anim.remain,R.anim.push_left_out);
            //forward to section selection
            startActivity(intent);
            this.finish();
        }
    }
}

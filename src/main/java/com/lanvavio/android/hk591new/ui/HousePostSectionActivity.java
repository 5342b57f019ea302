/*
 * Shows the second step of picking an address: it lists one region's sections from the raw
 * location XML. The chosen section is broadcast rather than returned as an activity result.
 * onCreate reads postKey, postTvId, regionId, regionName and callBackAction from the extras passed
 * on by the region screen, and the header shows the region name. A tap builds an intent that uses
 * callBackAction as its action when set, or the package name plus ".ui.updateHouseAddress"
 * otherwise. It fills the intent with the region and section, sends it with sendBroadcast and
 * finishes, so only receivers registered for that action get the selection.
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

public class HousePostSectionActivity extends BaseActivity {

    private Context context;
    private ImageButton backButton;
    private TextView titleView;

    private ListView listView = null;
    private SimpleAdapter adapter = null;
    private List<Map<String, String>> items = null;

    /** The default action a picked section is broadcast with (the app's package + ".ui.updateHouseAddress"). */
    public static final String ACTION_SECTION_SELECTED = "com.lanvavio.android.hk591new.ui.updateHouseAddress";

    private String callbackAction = "";
    private String postKey = "";
    private String regionId = "";
    private String regionName = "";
    private int tvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_post_type);
        context = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // There are no containsKey guards here, so missing keys leave these strings null and
            // tvId 0.
            postKey = bundle.getString("postKey");
            tvId = bundle.getInt("postTvId");
            regionId = bundle.getString("regionId");
            regionName = bundle.getString("regionName");
            callbackAction = bundle.getString("callBackAction");
        }

        initViews();
    }

    private void initViews(){

        backButton = (ImageButton)findViewById(R.id.head_btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView)findViewById(R.id.head_laout_title);
        titleView.setText(regionName);

        listView = (ListView)findViewById(R.id.list_view);
        items = loadSections();
        adapter = new SimpleAdapter(getApplicationContext(), items, R.layout.item_house_filter_region,
                new String[] { "filter_name" }, new int[] { R.id.filter_item_text });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String packageName = getPackageName();
                // Built at run time from getPackageName, so it equals ACTION_SECTION_SELECTED only
                // when the package is com.lanvavio.android.hk591new.
                String updateAction = packageName + ".ui.updateHouseAddress";
                Intent intent = new Intent(updateAction);

                // A non-empty callBackAction replaces the default action; null or "" keeps the
                // default.
                if (callbackAction != null && !callbackAction.equals("")) {
                    intent = new Intent(callbackAction);
                }

                Bundle bundle = new Bundle();
                // Joins the region and section names with no separator; for example, region "A"
                // and section "B" give "AB".
                String name = regionName + items.get(position).get("filter_name");
                bundle.putString("postKey", postKey);
                bundle.putInt("postTvId", tvId);
                // postKeyId is sent empty, and the ids travel in regionId and sectionId instead.
                // sectionName, streetId and streetName are all sent as "".
                bundle.putString("postKeyId", "");
                bundle.putString("postKeyName", name);

                bundle.putString("regionId", regionId);
                bundle.putString("regionName", regionName);
                bundle.putString("sectionId", items.get(position).get("filter_val"));
                bundle.putString("sectionName", "");
                bundle.putString("streetId", "");
                bundle.putString("streetName", "");

                intent.putExtras(bundle);

                sendBroadcast(intent);
                // Finishing returns to the screen below, since the region screen already finished
                // itself when it opened this one.
                finish();
            }
        });
    }

    /**
     * Lists the items under regionId in the order getItemNamesSorted returns, naming each through
     * getName with the region and section ids.
     */
    private ArrayList<Map<String, String>> loadSections(){

        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        InputStream xml = context.getResources().openRawResource(R.raw.location);
        HashMap<String, Object> xmlMap = XmlConfigParser.parse(xml);

        ArrayList<String> sectionValues = XmlConfigParser.getItemNamesSorted(xmlMap, regionId);
        for (int i = 0; i < sectionValues.size(); i++) {

            String sectId = sectionValues.get(i);
            String sectName = XmlConfigParser.getName(xmlMap, regionId, sectId);

            Map<String, String> item = new HashMap<String, String>();
            item.put("filter_val", sectId);
            item.put("filter_name", sectName);
            list.add(item);
        }

        return list;
    }
}

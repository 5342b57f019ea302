/*
 * Lets the user pick one value for a form field on the post screen and hands that value back.
 * postKey names the section of the raw post XML config to read. loadItems turns each item of that
 * section, in sorted order, into a map holding its id as filter_val and its label as filter_name,
 * and a SimpleAdapter shows the labels. Tapping a row finishes with RESULT_OK, echoes postTvId and
 * postKey back, and adds the chosen id and name, so the caller can tell which field to fill.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostCommonActivity extends BaseActivity {

    private Context context;

    private ImageButton backButton;
    private TextView titleView;
    private List<Map<String, String>> items = null;
    private ListView listView = null;
    private SimpleAdapter adapter = null;

    /**
     * Stays "" when the intent has no extras. If extras exist without a "postKey" entry,
     * Bundle.getString sets it to null.
     */
    private String postKey = "";

    /**
     * Returned unchanged to the caller so it can match the result to its field. It defaults to 0
     * when absent.
     */
    private int postTvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_house_post_type);

        context = this;

        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            postTvId = bundle.getInt("postTvId");
            postKey = bundle.getString("postKey");
        }

        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.head_laout_title);
        titleView.setText(context.getResources().getString(R.string.house_post_common_header_title));

        listView = (ListView) findViewById(R.id.list_view);
        items = loadItems();
        adapter = new SimpleAdapter(
                getApplicationContext(),
                items,
                R.layout.item_house_filter_region,
                new String[] { "filter_name" },
                new int[] { R.id.filter_item_text }
        );
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This intent is only passed to setResult and never started. The class set on it
                // is not launched.
                Intent intent = new Intent();
                intent.setClass(HousePostCommonActivity.this, HousePublishActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("postTvId", postTvId);
                bundle.putString("postKey", postKey);
                // The list has no header or footer, so position indexes items directly.
                bundle.putString("postKeyId", items.get(position).get("filter_val"));
                bundle.putString("postKeyName", items.get(position).get("filter_name"));
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Re-parses the raw config on every call. Row order follows XmlConfigParser.getItemNamesSorted
     * for the postKey section.
     */
    private ArrayList<Map<String, String>> loadItems() {

        String path = postKey;

        HashMap<String, Object> data = XmlConfigParser.parse(
                context.getResources().openRawResource(R.raw.post)
        );
        ArrayList<String> ids = XmlConfigParser.getItemNamesSorted(data, path);
        ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();

        for (int i = 0; i < ids.size(); i++) {
            String key = ids.get(i);
            // Each sorted id is looked up again to get the label the row displays.
            String label = XmlConfigParser.getName(data, path, key);

            HashMap<String, String> group = new HashMap<String, String>();
            group.put("filter_val", key);
            group.put("filter_name", label);
            items.add(group);
        }

        return items;
    }
}

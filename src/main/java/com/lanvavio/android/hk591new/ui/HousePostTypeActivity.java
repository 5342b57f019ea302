/*
 * Lets the user pick the kind of post, rent or sale, and opens HousePostKindActivity with the
 * matching type id. onCreate first adds this instance to a shared "post_activity" list kept in the
 * application's sessionValues, creating the list if it is absent. initViews then builds the rows
 * from postTypes and wires the row click. A row's position indexes postTypes directly, so the list
 * order and the array order must stay the same.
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

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostTypeActivity extends BaseActivity {
    private Context context;
    private BaseApplication app;
    private ImageButton backButton;
    private TextView titleView;
    private List<Map<String, String>> typeItems = null;
    private ListView listView = null;
    private SimpleAdapter adapter = null;
    /**
     * Type ids in row order: position 0 sends "1" and position 1 sends "2".
     */
    String[] postTypes = new String[]{"1", "2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_post_type);

        context = this;
        app = (BaseApplication) BaseApplication.getInstance();

        List<Object> postActivity;
        // Each new instance is added to the same list, so opening this screen twice leaves two
        // entries; the list is stored back under "post_activity" either way.
        if (app.sessionValues.get("post_activity") != null) {
            postActivity = (List<Object>) app.sessionValues.get("post_activity");
        } else {
            postActivity = new ArrayList<Object>();
        }
        postActivity.add(this);

        app.sessionValues.put("post_activity", postActivity);

        initViews();

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.head_left_btn);
        backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View paramView) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.head_laout_title);
        titleView.setText(context.getResources().getString(R.string.post_type_header_title));

        listView = (ListView) findViewById(R.id.list_view);

        // Rows are built before the adapter, which binds each row's "item_text" into
        // filter_item_text.
        typeItems = buildTypeItems();
        adapter = new SimpleAdapter(
                getApplicationContext(),
                typeItems,
                R.layout.item_house_filter_region,
                new String[]{"item_text"},
                new int[]{R.id.filter_item_text});

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                intent.setClass(HousePostTypeActivity.this, HousePostKindActivity.class);

                Bundle bundle = new Bundle();
                // The tapped position picks the id, for example position 1 sends postTypeId "2";
                // this screen is not finished, so it stays on the back stack.
                bundle.putString("postTypeId", postTypes[position]);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds one row per entry of postTypes, each a map with a single "item_text" label.
     */
    private ArrayList<Map<String, String>> buildTypeItems() {
        ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();
        int count = postTypes.length;
        for (int i = 0; i < count; i++) {
            Map<String, String> item = new HashMap<String, String>();
            String name = LookupTables.typeLabels.get(postTypes[i]);
            // Position 0 takes the rent label and position 1 the sale label from string resources;
            // a third entry in postTypes would keep its LookupTables.typeLabels value.
            if (i == 0) {
                name = context.getResources().getString(R.string.post_type_text_post_rent);
            } else if (i == 1) {
                name = context.getResources().getString(R.string.post_type_text_post_sale);
            }
            item.put("item_text", name);
            items.add(item);
        }

        return items;
    }
}

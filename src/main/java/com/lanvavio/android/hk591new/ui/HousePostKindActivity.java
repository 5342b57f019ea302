/*
 * Starts a house post by listing property kinds from the "kind" section of the raw post config and
 * routing each tap. onCreate appends this activity to a list stored under "post_activity" in the
 * application's sessionValues, creating the list on first use. It also reads postTypeId and an
 * optional agentAdId. On a tap, a logged-out user goes to login, and an agent account goes to
 * UserAgentActivity with an analytics event. Any other user opens HousePublishActivity in add mode
 * with the type, agent ad id and chosen kind. This screen is not finished in any of the three
 * cases.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.Activity;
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
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.model.UserInfo2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostKindActivity extends BaseActivity {

    private Context context;
    private BaseApplication app;

    private ImageButton backButton;
    private TextView titleView;
    private List<Map<String, String>> items = null;
    private ListView listView = null;
    private SimpleAdapter adapter = null;

    /**
     * Must not be null: loadItems calls equals on it. If extras exist without "postTypeId",
     * getString would set it to null.
     */
    private String postTypeId = "";
    /**
     * Stays "" unless the intent carries an "agentAdId" extra.
     */
    private String agentAdId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_house_post_type);

        context = this;
        app = (BaseApplication) getApplication();

        // The same list object is put back, so entries build up each time onCreate runs, including
        // when the activity is re-created.
        @SuppressWarnings("unchecked")
        List<Activity> appActivitiesPost = app.sessionValues.get("post_activity") != null
                ? (List<Activity>) app.sessionValues.get("post_activity") : new ArrayList<Activity>();

        appActivitiesPost.add(this);
        app.sessionValues.put("post_activity", appActivitiesPost);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            postTypeId = bundle.getString("postTypeId");
            agentAdId = bundle.containsKey("agentAdId") ? bundle.getString("agentAdId") : agentAdId;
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
        titleView.setText(context.getResources().getString(R.string.post_kind_header_title));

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

                // Login is checked on every tap. The login and agent screens get an empty bundle,
                // so the tapped kind is not passed to them.
                if (BaseApplication.getInstance().isLoggedIn()) {
                    UserInfo2 member = BaseApplication.getInstance().getUserInfo();

                    // The check is null-safe. Any value other than "1", or none, is handled as a
                    // regular user.
                    if (member.getIsAgentInfo() != null && member.getIsAgentInfo().equals("1")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(HousePostKindActivity.this, UserAgentActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        MobclickAgent.onEvent(context, "Post_Kind_To_User_Agent");
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(HousePostKindActivity.this, HousePublishActivity.class);
                        bundle.putString("postTypeId", postTypeId);
                        bundle.putString("agentAdId", agentAdId);
                        bundle.putString("postKindId", items.get(position).get("filter_val"));
                        bundle.putString("postKindName", items.get(position).get("filter_name"));
                        // "add" tells the publish screen to create a new post with the values
                        // above.
                        bundle.putString("actionFlag", "add");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(HousePostKindActivity.this, UserLoginActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    private ArrayList<Map<String, String>> loadItems() {
        String path = "kind";

        HashMap<String, Object> data = XmlConfigParser.parse(context.getResources().openRawResource(R.raw.post));
        ArrayList<String> ids = XmlConfigParser.getItemNamesSorted(data, path);
        ArrayList<Map<String, String>> items = new ArrayList<Map<String, String>>();

        for (int i = 0; i < ids.size(); i++) {
            String key = ids.get(i);
            String label = XmlConfigParser.getName(data, path, key);

            // For post type "1", the kind keyed "7" is left out. For example, a section with eight
            // kinds shows seven rows. Positions still line up with items, because skipped keys are
            // never added.
            if (postTypeId.equals("1") && key.equals("7")) {
                continue;
            }

            HashMap<String, String> group = new HashMap<String, String>();
            group.put("filter_val", key);
            group.put("filter_name", label);
            items.add(group);
        }

        return items;
    }
}

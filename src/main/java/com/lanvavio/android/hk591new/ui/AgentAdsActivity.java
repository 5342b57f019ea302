/*
 * Lists the ad slots for one channel, taken from the "channelId" extra with "1" as default.
 * SlotsTask fetches them on every onResume and hands the parsed HouseRecord list to
 * AgentAdAdapter. The public methods each take a slot's HouseRecord. refreshItem and closeRemove
 * send a server action through ActionTask, which reloads the slots whatever the result.
 * goToPostKind, goToAgentHouse and goToDeal open other screens, and their changes show up through
 * the onResume reload. Both tasks fetch a URL built from ApiUrls and the user's access token,
 * parse the JSON into a map on the background thread, and update the UI in onPostExecute.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.adapter.AgentAdAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.HouseRecord;
import com.lanvavio.android.hk591new.network.HttpRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.json.core.parse.util.JsonMapUtil;

/**
 * 我的方案: the agent's ad slots (showcases). Each slot either shows one of the agent's listings
 * (refresh it, put another listing in, mark it dealt, take it down) or is blank (put a listing in).
 */
public class AgentAdsActivity extends BaseFragmentActivity {

    private AgentAdAdapter adapter;
    private TextView emptyText;
    /**
     * Sent to the server as the slot list's type and passed on to the post and pick screens. It
     * stays "1" when the extra is absent.
     */
    private String channelId = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_ads);
        Bundle b = getIntent().getExtras();
        // Only a non-null extra replaces the default, so an intent without it still loads channel
        // "1".
        if (b != null && b.getString("channelId") != null) {
            channelId = b.getString("channelId");
        }
        findViewById(R.id.ib_agent_ads_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyText = (TextView) findViewById(R.id.tv_agent_ads_empty);
        ListView listView = (ListView) findViewById(R.id.lv_agent_ads);
        // The adapter starts with no items; the first SlotsTask, started in onResume, fills it.
        adapter = new AgentAdAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The slots change on the screens opened from here, so they are read again each time.
        new SlotsTask().execute();
    }

    /** Refreshes the slot's listing on the server, then reads the slots again. */
    public void refreshItem(HouseRecord house) {
        House h = house.getHouse();
        // The region name goes in as type and the code suffix as post_id. The outcome is handled
        // in ActionTask, which then reloads the list.
        new ActionTask().execute(ApiUrls.refreshWareUrl + "&access_token=" + token()
                + "&type=" + h.getRegionName() + "&post_id=" + h.getHouseCodeSuffix());
    }

    /** Takes the slot's listing down from the slot. */
    public void closeRemove(HouseRecord house) {
        House h = house.getHouse();
        // The same query as refreshItem, except that the id parameter is named houseId instead of
        // post_id.
        new ActionTask().execute(ApiUrls.offWareUrl + "&access_token=" + token()
                + "&type=" + h.getRegionName() + "&houseId=" + h.getHouseCodeSuffix());
    }

    /** Publishes a new listing into the slot. */
    public void goToPostKind(HouseRecord house) {
        Bundle bundle = new Bundle();
        bundle.putString("postTypeId", channelId);
        bundle.putString("agentAdId", house.getId());
        // No task runs here; when the user comes back, onResume reloads the slots.
        startActivity(new Intent(this, HousePostKindActivity.class).putExtras(bundle));
    }

    /** Picks one of the agent's listings for the slot; isReplace "1" when the slot already shows one. */
    public void goToAgentHouse(HouseRecord house, String isReplace) {
        Bundle bundle = new Bundle();
        // The whole HouseRecord travels as a Serializable, so HouseRecord and the House it holds
        // must both be serializable.
        bundle.putSerializable("agentAds", house);
        bundle.putString("isReplace", isReplace);
        bundle.putString("channelId", channelId);
        startActivity(new Intent(this, AgentHouseActivity.class).putExtras(bundle));
    }

    /** Marks the slot's listing as dealt. */
    public void goToDeal(HouseRecord house) {
        Bundle bundle = new Bundle();
        // Only the slot's House is passed on, so HouseDealActivity never sees the slot's own id.
        bundle.putSerializable("house", house.getHouse());
        startActivity(new Intent(this, HouseDealActivity.class).putExtras(bundle));
    }

    private String token() {
        // Needs a signed-in user, since the token is read straight from the application's user
        // info.
        return BaseApplication.getInstance().getUserInfo().getAccessToken();
    }

    /**
     * Reads the slot list for channelId off the main thread; JsonMapUtil turns the body into a
     * nested tree of Maps and Lists.
     */
    private class SlotsTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            String url = ApiUrls.standListUrl + "&access_token=" + token() + "&type=" + channelId;
            return JsonMapUtil.toMap(HttpRequestManager.getInstance().get(url));
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            List<HouseRecord> records = new ArrayList<HouseRecord>();
            // Success means status is the string "1" and data is an object. data.items must be a
            // list whose elements are objects, each parsed by parseSlot.
            if (result != null && "1".equals(result.get("status")) && result.get("data") instanceof Map) {
                Object items = ((Map<String, Object>) result.get("data")).get("items");
                if (items instanceof List) {
                    for (Object o : (List<Object>) items) {
                        records.add(parseSlot((Map<String, Object>) o));
                    }
                }
            } else if (result == null) {
                Toast.makeText(AgentAdsActivity.this, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            }
            // The adapter is replaced even with an empty list, so slots from an earlier load are
            // not left on screen. The empty text shows exactly when no slot was parsed.
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
            emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Every value is cast to String, so these JSON fields must be strings or null; a number would
     * throw ClassCastException. remain_text is stored as the record's price and browsenum as its
     * remark.
     */
    private static HouseRecord parseSlot(Map<String, Object> map) {
        HouseRecord record = new HouseRecord();
        record.setId((String) map.get("id"));
        record.setAdType((String) map.get("ad_type"));
        record.setRefreshState((String) map.get("refresh_state"));
        record.setPrice((String) map.get("remain_text"));
        record.setRemark((String) map.get("browsenum"));
        House house = new House();
        Object h = map.get("house");
        // A slot without a house object still gets an empty House, so getHouse() is never null for
        // a parsed record.
        if (h instanceof Map) {
            Map<String, Object> hm = (Map<String, Object>) h;
            // houseid fills both the house id and the house code.
            house.setHouseId((String) hm.get("houseid"));
            house.setHouseCode((String) hm.get("houseid"));
            house.setTitle((String) hm.get("title"));
            house.setPrice((String) hm.get("price"));
            house.setArea((String) hm.get("area"));
            house.setAddress((String) hm.get("address"));
            house.setIsMvip((String) hm.get("isvip"));
            house.setCoverSrc((String) hm.get("cover_src"));
        }
        record.setHouse(house);
        return record;
    }

    /**
     * Runs one action URL and then, whatever the result, starts a new SlotsTask so the list shows
     * the server's state after the action.
     */
    private class ActionTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... urls) {
            return JsonMapUtil.toMap(HttpRequestManager.getInstance().get(urls[0]));
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            if (result == null) {
                Toast.makeText(AgentAdsActivity.this, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
            } else if (!"1".equals(result.get("status"))) {
                // A reply with any status other than "1" shows the server's msg text as the toast.
                Toast.makeText(AgentAdsActivity.this, String.valueOf(result.get("msg")), Toast.LENGTH_SHORT).show();
            }
            new SlotsTask().execute();
        }
    }
}

/*
 * Lets the user search for a community by keyword and return it to the post form. Each text
 * change, when the network is up, starts an AddressSearchTask and cancels one that is still
 * running. The task sends the keyword, type and a count of 10 to the community API and parses the
 * JSON array into rows in results. The adapter is bound to that same list, so clearing and
 * refilling it and then calling notifyDataSetChanged redraws the list. A row tap returns
 * community, region and section ids and names. Tapping address_tv instead forwards to
 * HousePostRegionActivity and closes this screen.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.util.JsonUtils;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HousePostCommunityActivity extends BaseActivity {

    private Context context;

    private ImageButton backButton;
    public EditText communityInput;
    private AddressSearchTask searchTask;
    private ListView listView = null;
    /**
     * Created once in onCreate and never reassigned. The adapter and the search task share this
     * one list, so the task's clear and add calls change what is displayed.
     */
    private List<Map<String, String>> results;
    private SimpleAdapter adapter = null;

    private int postTvId;
    private String type = "";
    private String postKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        results = new ArrayList<Map<String, String>>();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_post_community);

        context = this;

        Intent intent = getIntent();

        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            type = bundle.containsKey("type") ? bundle.getString("type") : "";
            postKey = bundle.containsKey("postKey") ? bundle.getString("postKey") : "";
            postTvId = bundle.containsKey("postTvId") ? bundle.getInt("postTvId") : 0;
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

        listView = (ListView) findViewById(R.id.list_view);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_post_community_footer, null);
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(view);
        }
        // The footer is added before setAdapter; older ListView versions accept footers only
        // before an adapter is set. It also makes the row count one larger than results.size().
        listView.addFooterView(view);
        results.clear();
        adapter = new SimpleAdapter(
                getApplicationContext(),
                results,
                R.layout.item_post_community,
                new String[] { "name", "address" },
                new int[] { R.id.name_tv, R.id.address_tv }
        );
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(context, HousePublishActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("postTvId", postTvId);
                bundle.putString("postKey", postKey);
                // Each size check keeps a footer tap from indexing past the list. With 3 results
                // the footer is position 3; 3 > 3 is false, so every field is sent as "".
                bundle.putString("postKeyId", results != null && results.size() > position
                        ? results.get(position).get("id") : "");
                bundle.putString("postKeyName", results != null && results.size() > position
                        ? results.get(position).get("name") : "");
                bundle.putString("postKeyAddress", results != null && results.size() > position
                        ? results.get(position).get("address") : "");
                bundle.putString("regionId", results != null && results.size() > position
                        ? results.get(position).get("area_id") : "");
                bundle.putString("regionName", results != null && results.size() > position
                        ? results.get(position).get("area") : "");
                bundle.putString("sectionId", results != null && results.size() > position
                        ? results.get(position).get("district_id") : "");
                bundle.putString("sectionName", results != null && results.size() > position
                        ? results.get(position).get("district") : "");
                // Street fields are always sent empty, so the caller drops any street chosen
                // earlier for a different community.
                bundle.putString("streetId", "");
                bundle.putString("streetName", "");
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 社区输入框
        communityInput = (EditText) findViewById(R.id.actv_community);
        communityInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // While offline, keystrokes are ignored silently and the previous results stay on
                // screen.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return;
                }

                String keyword = s.toString();
                // Clearing the box starts no search, and the old rows remain visible.
                if (!TextUtils.isEmpty(keyword)) {
                    // Only a RUNNING task is cancelled. A cancelled AsyncTask gets onCancelled
                    // instead of onPostExecute, so its late reply does not overwrite newer rows.
                    if (searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING) {
                        searchTask.cancel(true);
                        searchTask = null;
                    }
                    searchTask = new AddressSearchTask();

                    // From Honeycomb on, the default execute() runs tasks one at a time. The
                    // thread pool lets a new search start without waiting behind an older one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword);
                    }
                    else {
                        searchTask.execute(keyword);
                    }
                }
            }
        });

        TextView addressTextView = (TextView) findViewById(R.id.address_tv);
        addressTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, HousePostRegionActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("postTvId", postTvId);
                bundle.putString("postKey", postKey);
                bundle.putString("type", type);
                intent.putExtras(bundle);
                // FLAG_ACTIVITY_FORWARD_RESULT hands this screen's caller to the region screen, so
                // that screen's setResult reaches the post form directly. That is why this
                // activity finishes right after starting it.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Runs one keyword search. doInBackground calls search off the main thread, and onPostExecute
     * calls handleResults on the UI thread.
     */
    private class AddressSearchTask extends AsyncTask<String, Integer, String> {

        String keyword = "";

        @Override
        protected String doInBackground(String... params) {
            return search(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResults(result);
        }

        protected String search(String... params) {
            // With no argument the keyword stays "", and the request is still sent with an empty
            // param.
            if (params != null && params.length > 0) {
                keyword = params[0];
                // All spaces are stripped, so "Tai Koo" is sent as "TaiKoo". The keyword is
                // URL-encoded before it is appended to the URL.
                keyword = keyword.trim().replace(" ", "");
                try {
                    keyword = URLEncoder.encode(keyword, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Query fields are joined with "&", so communityUrl is expected to already carry a
            // query string. type is appended as it is, without encoding. The string returned is
            // handled as the response body.
            return SignatureUtils.sign(ApiUrls.communityUrl
                    + "&count=10"
                    + "&param=" + keyword
                    + "&type=" + type);
        }

        protected void handleResults(String result) {
            super.onPostExecute(result);

            if (TextUtils.isEmpty(result)) {
                return;
            }

            // Malformed JSON leaves data null, so the current rows stay as they are.
            JSONArray data = null;
            try {
                data = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Rows are cleared only when the new array has items. An empty reply therefore keeps
            // the previous matches visible.
            if (data != null && data.length() > 0) {
                if (results != null) {
                    results.clear();
                }

                for (int i = 0; i < data.length(); i++) {
                    String obj = JsonUtils.getArrayItem(data, i);
                    JSONObject json = JsonUtils.toJsonObject(obj);

                    String id = JsonUtils.getString(json, "id");
                    String name = JsonUtils.getString(json, "name");
                    String area = JsonUtils.getString(json, "area");
                    String address = JsonUtils.getString(json, "address");
                    String regionId = JsonUtils.getString(json, "area_id");
                    String sectionId = JsonUtils.getString(json, "district_id");
                    String sectionName = JsonUtils.getString(json, "district");

                    HashMap<String, String> group = new HashMap<String, String>();
                    group.put("id", id);
                    group.put("name", name);
                    // Builds the display line as area, " - ", district, space, address. For
                    // example, area "A", district "B" and address "C" show as "A - B C". The raw
                    // area stays stored under "area" for the result.
                    group.put("address", area + " - " + sectionName + " " + address);
                    group.put("area", area);
                    group.put("area_id", regionId);
                    group.put("district_id", sectionId);
                    group.put("district", sectionName);
                    if (results != null) {
                        results.add(group);
                    }
                }

                // Notified once after the whole batch, so the list redraws a single time per
                // search.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }
}

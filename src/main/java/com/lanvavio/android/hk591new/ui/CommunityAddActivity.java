/*
 * Collects a region, section, address and name for a new community entry, posts them to the
 * add-community API, and on success hands the new entry back to the calling screen as an activity
 * result. Regions and their sections are read from the bundled location XML resource and shown in
 * two linked wheels inside a dialog, where turning the region wheel reloads the section wheel.
 * Confirming the dialog stores the chosen keys in regionId and sectionId. Submitting checks those
 * keys and the two text fields, then runs SubmitCommunityTask, whose response handler closes the
 * progress dialog and either finishes with RESULT_OK or shows a message.
 */
package com.lanvavio.android.hk591new.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.ScreenUtils;
import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class CommunityAddActivity extends BaseActivity {

    private Context context;
    /**
     * Received from the starting intent and returned unchanged in the result bundle, together with
     * postTvId, so the caller can tell which field the new entry fills.
     */
    private String postKey = "";
    private int postTvId;

    /**
     * Hold the filter_val keys confirmed in the picker dialog; they stay null until the first
     * confirm, and the submit check rejects that state.
     */
    private String regionId;
    private String sectionId;

    /**
     * When it is "1", loadRegions leaves out the region whose key is "5"; it must be set before
     * loadRegions runs in onCreate.
     */
    private String type = "";

    private ImageButton backButton;
    private Button submitButton;
    private ProgressDialog progressDialog;

    /**
     * Wheel rows, each a map with "filter_val" (the key sent to the server) and "filter_name" (the
     * label shown); sections always holds the list that updateSections loaded last.
     */
    private ArrayList<Map<String, String>> regions;
    private ArrayList<Map<String, String>> sections;

    /**
     * Positions the wheels last reported; the adapters compare against them to draw the current
     * row in the darker colour.
     */
    int regionIndex;
    int sectionIndex;

    /**
     * True while the region wheel is being dragged or flung, so its change events skip the XML
     * reload of sections until scrolling finishes.
     */
    private boolean regionScrolling = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_community_add);
        context = this;

        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            postTvId = data.getInt("postTvId");
            postKey = data.getString("postKey");
            // The type extra is optional and falls back to "", which keeps every region.
            type = data.containsKey("type") ? data.getString("type") : "";
        }

        initViews();
        // The region list is built once per activity, after type is read, and reused each time the
        // dialog opens.
        regions = loadRegions();
        sections = new ArrayList<>();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommunityAddActivity.this.finish();
            }
        });
        RelativeLayout areaLayout = (RelativeLayout) findViewById(R.id.layout_community_area);
        areaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popDialog(view);
            }
        });

        final EditText addressEdit = (EditText) findViewById(R.id.et_address);
        final EditText nameEdit = (EditText) findViewById(R.id.et_name);
        submitButton = (Button) findViewById(R.id.user_reg_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order (network, area, address, name), and only the first failure
                // shows a toast.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                String address = addressEdit.getText().toString();
                String name = nameEdit.getText().toString();

                if (regionId == null || regionId.equals("")
                        || sectionId == null || sectionId.equals("")) {
                    Toast.makeText(context, context.getResources().getString(R.string.community_add_tip_error_area), Toast.LENGTH_SHORT).show();
                } else if (address == null || address.equals("")) {
                    Toast.makeText(context, context.getResources().getString(R.string.community_add_tip_error_address), Toast.LENGTH_SHORT).show();
                } else if (name == null || name.equals("")) {
                    Toast.makeText(context, context.getResources().getString(R.string.community_add_tip_error_community), Toast.LENGTH_SHORT).show();
                } else {
                    String urlParams = ApiUrls.addCommunityUrl;
                    // Starts from the parameters that parseUrlParams derives from the
                    // add-community URL, then adds the form values under the field names the
                    // request sends.
                    final HashMap<String, String> paramsMap = CommonUtils.parseUrlParams(ApiUrls.addCommunityUrl, urlParams);
                    paramsMap.put("hid_region", regionId);
                    paramsMap.put("hid_section", sectionId);
                    paramsMap.put("address", address);
                    paramsMap.put("he_name", name);
                    // Cancelable so the user can dismiss the spinner; handleResponse still calls
                    // dismiss when the task finishes.
                    progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.sys_is_loading), true);
                    progressDialog.setCancelable(true);
                    new SubmitCommunityTask().execute(paramsMap);
                }
            }
        });
    }

    /**
     * Updates the section wheel
     */
    private void updateSections(WheelView wheelSection, int index) {
        // Sections are looked up by the region's filter_val key, so index must be valid for
        // regions. The wheel then moves back to the confirmed sectionId, or to row 0 when that key
        // is absent from the new region.
        sections = loadSections(regions.get(index).get("filter_val"));
        wheelSection.setViewAdapter(new SectionAdapter(context, sections));
        wheelSection.setCurrentItem(findIndex(sections, sectionId));
    }

    /**
     * Linear search by filter_val that returns 0 for a null or empty value, an empty list or no
     * match. For example, looking up "7" in rows keyed "3", "7", "9" returns 1, while looking up
     * "8" returns 0, so the first row is selected.
     */
    private int findIndex(ArrayList<Map<String, String>> list, String val) {
        if (val != null && !val.equals("") && (list != null && list.size() > 0)) {
            for (int j = 0; j < list.size(); j++) {
                String value = list.get(j).get("filter_val");
                if (value != null && value.equals(val)) {
                    return j;
                }
            }
        }
        return 0;
    }

    private ArrayList<Map<String, String>> loadRegions() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // The raw XML is parsed again on every call, as is also done in loadSections; regions come
        // out in the order getSectionNamesSorted returns.
        HashMap<String, Object> zones = XmlConfigParser.parse(context.getResources().openRawResource(R.raw.location));
        ArrayList<String> namesSorted = XmlConfigParser.getSectionNamesSorted(zones);
        Map<String, String> item = new HashMap<>();
        for (int i = 0; i < namesSorted.size(); i++) {
            String key = namesSorted.get(i);
            String value = XmlConfigParser.getName(zones, key);
            // Skipped before a map is made, so the excluded region never receives a wheel position
            // and later indices shift down by one.
            if (type.equals("1") && key.equals("5")) {
                continue;
            }
            item = new HashMap<>();
            item.put("filter_val", key);
            item.put("filter_name", value);
            list.add(item);
        }
        return list;
    }

    private ArrayList<Map<String, String>> loadSections(String zoneName) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Each call re-reads the location resource and returns a fresh list for one region key;
        // the caller replaces the sections field with it.
        HashMap<String, Object> area = XmlConfigParser.parse(context.getResources().openRawResource(R.raw.location));
        ArrayList<String> namesSorted = XmlConfigParser.getItemNamesSorted(area, zoneName);
        Map<String, String> item = new HashMap<>();
        for (int i = 0; i < namesSorted.size(); i++) {
            String key = namesSorted.get(i);
            String value = XmlConfigParser.getName(area, zoneName, key);
            item = new HashMap<>();
            item.put("filter_val", key);
            item.put("filter_name", value);
            list.add(item);
        }
        return list;
    }

    /**
     * Shows the region and section picker dialog
     */
    @TargetApi(13)
    public void popDialog(View view) {
        //弹框
        LayoutInflater factory = LayoutInflater.from(context);
        // A new view, two wheels and listeners are built on each call, so nothing from an earlier
        // dialog is reused apart from the regions and sections fields.
        final View textEntryView = factory.inflate(R.layout.dialog_community_add, null);
        //countries
        final WheelView country = (WheelView) textEntryView.findViewById(R.id.country);
        country.setWheelBackground(R.color.transparent);
        country.setWheelForeground(R.color.transparent);
        country.setWheelForeground(R.drawable.wheel_val_holo);
        country.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
        country.setVisibleItems(3);
        country.setViewAdapter(new RegionAdapter(context, regions));

        // city
        final WheelView city = (WheelView) textEntryView.findViewById(R.id.city);
        city.setWheelBackground(R.color.transparent);
        city.setWheelForeground(R.color.transparent);
        city.setWheelForeground(R.drawable.wheel_val_holo);
        city.setShadowColor(0xFFFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
        city.setVisibleItems(3);

        //filters
        city.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                sectionIndex = newValue;
            }
        });
        city.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int index = wheel.getCurrentItem();
                // A fresh adapter is set when scrolling ends so every row is redrawn with the
                // colour for the new sectionIndex.
                city.setViewAdapter(new SectionAdapter(context, sections));
            }
        });

        country.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                regionIndex = newValue;
                // During a scroll this reload is deferred to onScrollingFinished, so the XML is
                // parsed once per gesture instead of on every row passed.
                if (!regionScrolling) {
                    updateSections(city, newValue);
                }
            }

        });
        country.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                regionScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                regionScrolling = false;
                int index = wheel.getCurrentItem();
                // Replacing the adapter repaints the highlight for the new regionIndex, and the
                // section wheel is then reloaded once for the region it stopped on.
                country.setViewAdapter(new RegionAdapter(context, regions));
                updateSections(city, country.getCurrentItem());
            }
        });

        // Opens on the last confirmed region, or on row 0 before any confirm. Sections for that
        // region are loaded right away so the second wheel is never empty.
        country.setCurrentItem(findIndex(regions, regionId));
        updateSections(city, country.getCurrentItem());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        builder.setPositiveButton(R.string.sys_dialog_default_positivebutton, new DialogInterface.OnClickListener() {
            /**
             * (non-Javadoc)
             *
             * @see DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TextView areaTv = (TextView) findViewById(R.id.tv_community_area);
                int r = country.getCurrentItem();
                int s = city.getCurrentItem();
                // sections holds the list for the region wheel's current row, because
                // updateSections runs after every non-scrolling change and at the end of each
                // scroll. The label joins the region and section names with no separator.
                String area = regions.get(r).get("filter_name") + sections.get(s).get("filter_name");

                regionId = regions.get(r).get("filter_val");
                sectionId = sections.get(s).get("filter_val");

                areaTv.setText(area);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        // The width is applied after show() and set to the full screen width taken from
        // ScreenUtils.
        WindowManager.LayoutParams p = alertDialog.getWindow().getAttributes();
        p.width = ScreenUtils.getScreenWidth(context);
        alertDialog.getWindow().setAttributes(p);
    }

    public class SubmitCommunityTask extends AsyncTask<HashMap<String, String>, Void, HashMap<String, Object>> {

        @Override
        protected HashMap<String, Object> doInBackground(HashMap<String, String>... data) {
            HashMap<String, Object> tempHashMap = requestSubmit(data);
            return tempHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            handleResponse(result);
        }

        protected HashMap<String, Object> requestSubmit(HashMap<?, ?>... data) {
            HashMap<?, ?> params = data[0];
            // Only the first parameter map is used; signWithParams builds the request from the
            // add-community URL and these values before JsonParser turns the response into a map.
            return JsonParser.parse(SignatureUtils.signWithParams(ApiUrls.addCommunityUrl, (HashMap<String, String>) params));
        }

        @SuppressWarnings("unchecked")
        protected void handleResponse(HashMap<String, Object> result) {
            // Dismissed first, so the spinner closes on every outcome, including an empty result
            // or a missing status.
            progressDialog.dismiss();
            if (result == null || result.equals("null") || result.equals("")) {
                Toast.makeText(context, context.getResources().getString(R.string.community_add_tip_fail), Toast.LENGTH_SHORT).show();
                return;
            }
            // A response without a status key ends here with no toast, and the activity stays
            // open.
            if (!result.containsKey("status")) {
                return;
            }
            String status = (String) result.get("status");
            HashMap<String, Object> data;
            if (result.containsKey("data")) {
                // A missing data object becomes an empty map, so the lookups below fall back to ""
                // or to the default failure text.
                data = (HashMap<String, Object>) result.get("data");
            } else {
                data = new HashMap<>();
            }
            String id;
            String name;
            String address;
            String msg;
            if (status.equals("1")) {
                id = data.containsKey("id") ? (String) data.get("id") : "";
                name = data.containsKey("name") ? (String) data.get("name") : "";
                address = data.containsKey("address") ? (String) data.get("address") : "";

                Intent intent = new Intent();
                intent.setClass(context, HousePublishActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("postTvId", postTvId);
                bundle.putString("postKey", postKey);
                bundle.putString("postKeyId", id);

                // Sections are reloaded for the confirmed regionId, because the field may still
                // hold the list for another region that was shown in a later dialog that was
                // cancelled. For example, the user confirms region A, reopens the dialog, scrolls
                // to B and cancels, which leaves sections with B's rows.
                sections = loadSections(regionId);
                // findIndex maps the stored keys back to rows for display names; a key that is not
                // found resolves to row 0.
                String zoneselected = regions.get(findIndex(regions, regionId)).get("filter_name");
                String sectionselected = sections.get(findIndex(sections, sectionId)).get("filter_name");
                String location = zoneselected + sectionselected;

                bundle.putString("postKey", postKey);
                bundle.putInt("postTvId", postTvId);
                bundle.putString("postKeyId", id);
                bundle.putString("postKeyName", name);
                bundle.putString("regionId", regionId);
                bundle.putString("regionName", regions.get(findIndex(regions, regionId)).get("filter_name"));
                bundle.putString("sectionId", sections.get(findIndex(sections, sectionId)).get("filter_val"));
                bundle.putString("sectionName", "");
                bundle.putString("streetId", "");
                bundle.putString("streetName", "");
                bundle.putString("postKeyAddress", address);
                intent.putExtras(bundle);

                // The result is set before finish() so the caller receives RESULT_OK with this
                // bundle; the toast is shown afterwards, using the application context's message.
                setResult(Activity.RESULT_OK, intent);
                finish();

                Toast.makeText(context, R.string.community_add_tip_success, Toast.LENGTH_SHORT).show();
            } else if (status.equals("0")) {
                // Status "0" shows the server's msg when present, otherwise the default failure
                // text. Any other status value closes the spinner and does nothing else.
                msg = data.containsKey("msg") ? (String) data.get("msg") : context.getResources().getString(R.string.community_add_tip_fail);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Table adapter for countries
     */
    private class RegionAdapter extends AbstractWheelTextAdapter {
        // Countries names
        private ArrayList<Map<String, String>> items;

        /**
         * Constructor
         */
        protected RegionAdapter(Context context, ArrayList<Map<String, String>> items) {
            // Rows inflate item_community_add, and the label text is bound to its tv_name view
            // instead of a root text view.
            super(context, R.layout.item_community_add, AbstractWheelTextAdapter.NO_RESOURCE);
            this.items = items;
            setItemTextResource(R.id.tv_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.tv_name);
            // Highlights the row at regionIndex, the field that the region wheel's change listener
            // updates; the colour only refreshes when a new adapter is set at the end of a scroll.
            if (index == regionIndex) {
                textView.setTextColor(0xFF333333);
            } else {
                textView.setTextColor(0xFF666666);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index).get("filter_name");
        }
    }

    /**
     * Table adapter for sections
     */
    private class SectionAdapter extends AbstractWheelTextAdapter {
        // Section names
        private ArrayList<Map<String, String>> items;

        /**
         * Constructor
         */
        protected SectionAdapter(Context context, ArrayList<Map<String, String>> items) {
            // Same row layout and text binding as RegionAdapter. The list is kept by reference, so
            // the wheel only reflects a newly loaded section list once a new adapter is built
            // around it.
            super(context, R.layout.item_community_add, AbstractWheelTextAdapter.NO_RESOURCE);
            this.items = items;
            setItemTextResource(R.id.tv_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView) view.findViewById(R.id.tv_name);
            // Compares against sectionIndex, the value the section wheel's change listener
            // records, so the darker colour follows the last reported section row.
            if (index == sectionIndex) {
                textView.setTextColor(0xFF333333);
            } else {
                textView.setTextColor(0xFF666666);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index).get("filter_name");
        }
    }
}

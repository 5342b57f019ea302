/*
 * Presents a checklist of options for one post field and returns the ticked ones to the caller as
 * the activity result. The options are read from the raw post XML resource, under the section
 * named by postKey. onCreate reads postTvId, postKey and the comma-separated preselected postIds
 * from the extras, then initViews loads the items and binds the adapter. Row taps flip the
 * checkbox and write "1" or "0" into the shared static items list, and the static adapter draws
 * each row from that same list. The header back button and the hardware back key both go through
 * submitSelection, which joins the ticked values and names and finishes with RESULT_OK.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.base.BaseActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HousePostMultiActivity extends BaseActivity {

    private Context context;
    private ImageButton backButton;
    private TextView titleView;

    private ListView listView = null;
    private HousePostMultiAdapter adapter = null;
    /**
     * Static so the static nested adapter can read it. It is replaced on each initViews call, so
     * any adapter draws the list of the most recently created screen. Each map holds "is_selected"
     * ("1" or "0"), "filter_val" and "filter_name".
     */
    private static List<Map<String, String>> items = null;

    private String postKey = "";
    /**
     * Comma-separated values that start out ticked, for example "2,5".
     */
    private String postIds = "";
    private int tvId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_house_post_multi);
        context = this;

        if(getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            if(bundle != null){
                // getInt yields 0 when the key is absent; the value is passed back unchanged in
                // the result.
                tvId = bundle.getInt("postTvId");
                postKey = bundle.getString("postKey");
                postIds = bundle.getString("postIds");
            }
        }

        initViews();
    }

    private void initViews(){

        backButton = (ImageButton)findViewById(R.id.head_btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });

        titleView = (TextView)findViewById(R.id.head_laout_title);
        titleView.setText(context.getResources().getString(R.string.house_post_common_header_title));

        listView = (ListView)findViewById(R.id.list_view);
        // The list must be loaded before the adapter is set, because getCount reads the static
        // list.
        items = loadItems();
        adapter = new HousePostMultiAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's tag is the ViewHolder set in getView, so the handler reaches the
                // checkbox without a view lookup.
                HousePostMultiAdapter.ViewHolder viewHolder = (HousePostMultiAdapter.ViewHolder) view.getTag();
                viewHolder.checkBox.toggle();

                // The checkbox state after the toggle is mirrored into the model. getView redraws
                // recycled rows from "is_selected", so without this a scrolled row would show its
                // old state.
                String isSelected = viewHolder.checkBox.isChecked() ? "1" : "0";
                items.get(position).put("is_selected", isSelected);
            }
        });
    }

    /**
     * Collects the ticked items in list order. For example, ticked items with values "3" and "7"
     * and names "X" and "Y" build "3,7," and "X,Y,", which are trimmed to "3,7" and "X,Y". With
     * nothing ticked, both are returned as empty strings.
     */
    private void submitSelection(){

        int length = items.size();
        String ids = "";
        String names = "";
        for (int i = 0; i < length; i++) {

            // loadItems sets "is_selected" on every item, so this get does not return null.
            if (items.get(i).get("is_selected").equals("1")) {
                ids += items.get(i).get("filter_val") + ",";
                names += items.get(i).get("filter_name") + ",";
            }
        }

        // Strips the single trailing comma. Names are trimmed together with ids because each
        // ticked item appends exactly one comma to both.
        if (ids.equals("") == false && ids.length() > 1) {
            ids = ids.substring(0, ids.length() - 1);
            names = names.substring(0, names.length() - 1);
        }

        // The intent names HousePublishActivity but is only handed over through setResult, so it
        // reaches the caller only if this screen was started for a result.
        Intent intent = new Intent();
        intent.setClass(this, HousePublishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("postTvId", tvId);
        // postKeyId and postKeyName carry the joined values and names, while postTvId and postKey
        // are echoed back unchanged.
        bundle.putString("postKey", postKey);
        bundle.putString("postKeyId", ids);
        bundle.putString("postKeyName", names);
        intent.putExtras(bundle);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds one map per item under postKey, in the order getItemNamesSorted returns. An item
     * starts as "1" when its value exactly equals a non-empty piece of postIds. For example,
     * "2,,5" splits into "2", "" and "5"; the empty piece is skipped, so items "2" and "5" start
     * ticked.
     */
    private ArrayList<Map<String, String>> loadItems(){

        String[] selectedIds = postIds.split(",");
        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
        InputStream xml = context.getResources().openRawResource(R.raw.post);
        HashMap<String, Object> xmlMap = XmlConfigParser.parse(xml);

        ArrayList<String> sectionValues = XmlConfigParser.getItemNamesSorted(xmlMap, postKey);
        for (int i = 0; i < sectionValues.size(); i++) {

            String itemVal = sectionValues.get(i);
            String itemName = XmlConfigParser.getName(xmlMap, postKey, itemVal);

            Map<String, String> item = new HashMap<String, String>();

            String isSelected = "0";
            if (selectedIds != null && selectedIds.length > 0) {
                for (String selectedId : selectedIds) {
                    if (selectedId != null && selectedId.length() > 0) {
                        if (selectedId.equals(itemVal)) {
                            isSelected = "1"; // Selected
                        }
                    }
                }
            }

            item.put("is_selected", isSelected);
            item.put("filter_val", itemVal);
            item.put("filter_name", itemName);
            list.add(item);
        }

        return list;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed so that leaving always delivers the selection, instead of the
        // default finish with no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitSelection();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds no data of its own and reads the outer static items list, so it shows whatever list
     * initViews last assigned.
     */
    public static class HousePostMultiAdapter extends BaseAdapter {

        private Context context = null;
        private LayoutInflater inflater = null;

        public HousePostMultiAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reports no rows while items is still null.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // Inflates a row only when none is recycled. Recycled rows reuse their tagged holder,
            // and both label and checkbox are reset below so nothing carries over from the
            // previous row.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_house_post_multi, null);
                holder.label = (TextView)convertView.findViewById(R.id.item_tv);
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.item_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String text  = items.get(position).get("filter_name");
            // A missing flag, or any value other than "1", is shown unticked.
            boolean selected = (items.get(position).get("is_selected") != null && items.get(position).get("is_selected").equals("1"));

            holder.label.setText(text);
            holder.checkBox.setChecked(selected);

            return convertView;
        }

        /**
         * Tagged onto each row view; the activity's item click handler reads it back to toggle the
         * checkbox.
         */
        public class ViewHolder {
            public TextView label = null;
            public CheckBox checkBox = null;
        }
    }
}

/*
 * Lets the user pick up to five sections within the district passed in through the regionId and
 * regionName extras, and hands the choice back to the caller as comma-joined ids and names.
 * onCreate stores the extras in params. initViews then wires the header buttons and the clear
 * action, and initList builds filterItems. filterItems is a list of maps, each holding filter_val,
 * filter_name and an is_selected flag of "1" or "0". The adapter, the tap handler, the clear
 * action, the counter and the confirm button all read and write that one list, so each change to
 * it is followed by notifyDataSetChanged and updateSelectedCount. Row 0 is always the "no limit"
 * row, with value "0".
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//选择小区的
public class HouseFilterSectionActivity extends BaseActivity{

	/**
	 * Set to the activity in onCreate and used for resource lookups, the location file and the
	 * search-filter store.
	 */
	private Context context = null;
	private ListView listView = null;
	/**
	 * Shared by every handler and by the adapter; row 0 is "no limit", and the rows after it
	 * follow the order returned by XmlConfigParser.getItemNamesSorted.
	 */
	private List<Map<String,String>> filterItems = null;
	private FilterSectionAdapter adapter = null;	
	/**
	 * Holds regionId and regionName from the extras; without extras both keys are absent, so the
	 * district lookup and the result bundle get null.
	 */
	private HashMap<String,String> params = null;
	
	//界面控件
	private Button confirmButton;
	private ImageButton backButton;
	
	protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        context = this;
        setContentView(R.layout.activity_house_filter_section);
        
        params = new HashMap<String,String>();
        Bundle extras = this.getIntent().getExtras();
        if(extras!=null){
        	String regionId = extras.getString("regionId");
        	String regionName = extras.getString("regionName");
        	params.put("regionId", regionId);
        	params.put("regionName", regionName);
        }
        
        // initViews must run before initList: initList binds the adapter to listView, which
        // initViews looks up, and buildFilterItems reads the regionId already stored in params.
        initViews();
        initList();
    }
	
	private void initViews(){
    	
    	backButton = (ImageButton)findViewById(R.id.head_back_btn);
    	backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	
    	
    	confirmButton = (Button)findViewById(R.id.head_right_btn);
    	confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Collects the checked rows in list order; for example, rows with values 12 and 34
				// give "12,34," before the trailing comma is cut.
				int size = filterItems.size();
				boolean ischeck = false;
				String sectionId = "";
				String sectionName = "";
				for(int j=0; j<size; j++){
					ischeck = false;
					if((filterItems.get(j).get("is_selected") != null) && (filterItems.get(j).get("is_selected").equals("1"))){
						ischeck = true;
					}
					if(ischeck){
						sectionId += filterItems.get(j).get("filter_val") + ",";
						sectionName += filterItems.get(j).get("filter_name") + ",";
					}
				}
				// Both strings are built from the same rows, so cutting the last character of each
				// removes the trailing comma from both, e.g. "12,34," becomes "12,34".
				if(!sectionId.equals("") && (sectionId.length() > 1)){
					sectionId = sectionId.substring(0, sectionId.length()-1);
					sectionName = sectionName.substring(0, sectionName.length()-1);
				}
				
				// With nothing checked the caller gets "0", the same value the "no limit" row
				// carries, while sectionName stays empty.
				if(sectionId.equals("")){
					sectionId = "0";
				}
				
				Intent intent = new Intent();	
				Bundle bundle = new Bundle();		
				// The region extras go back unchanged, so the caller receives the district and its
				// sections together.
				bundle.putString("regionId", params.get("regionId"));  //行政区id
				bundle.putString("regionName", params.get("regionName")); //行政区名称
				bundle.putString("sectionId", sectionId); //小区列表的id,以,分割
				bundle.putString("sectionName", sectionName); //小区的名称，以，分割
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			
			}
		});
    	
    	listView = (ListView)findViewById(R.id.list_view);
    	
    	LinearLayout clear_layout = (LinearLayout)findViewById(R.id.clear_layout);
    	clear_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets every row, "no limit" included, to "0"; confirming right after returns
				// sectionId "0".
				int size = filterItems.size();
				for(int j=0; j<size; j++){
					filterItems.get(j).put("is_selected", "0"); 
				}
				adapter.notifyDataSetChanged();
				updateSelectedCount();
			}
		});
    }
    
    private void initList(){
    	
    	// filterItems has to exist before updateSelectedCount, which walks the list.
    	filterItems = buildFilterItems();
    	updateSelectedCount();
    	
    	adapter = new FilterSectionAdapter(HouseFilterSectionActivity.this);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				FilterSectionAdapter.ViewHolder viewHolder = (FilterSectionAdapter.ViewHolder)view.getTag();
				
				// Tapping "no limit" checks it and unchecks every other row, even if it was
				// already checked.
				if(position == 0){ //不限
					int size = filterItems.size();
					filterItems.get(0).put("is_selected", "1");
					for(int i=1; i<size; i++){
						filterItems.get(i).put("is_selected", "0");
					}
					adapter.notifyDataSetChanged();
				}else{ //非不限的情况
					
					// Counts the rows checked before this tap, "no limit" included, to enforce the
					// limit below.
					int size = filterItems.size();
					boolean ischeck = false;
					
					int selectedCount = 0;
					String sectionId = "";
					String sectionName ="";
					for(int j=0; j<size; j++){
						ischeck = false;
						if((filterItems.get(j).get("is_selected") != null) && (filterItems.get(j).get("is_selected").equals("1"))){
							ischeck = true;
						}
						if(ischeck){
							selectedCount++;
							sectionId += filterItems.get(j).get("filter_val") + ",";
							sectionName += filterItems.get(j).get("filter_name") + ",";
						}
					}
					
					ischeck = false;
					if((filterItems.get(position).get("is_selected") != null) && (filterItems.get(position).get("is_selected").equals("1"))){
						ischeck = true;
					}
					
					// A checked row is always unchecked. An unchecked row is checked only while
					// fewer than five rows are checked, so with five checked a sixth tap does
					// nothing. Any accepted toggle clears "no limit", and unchecking the last row
					// does not check it again.
					if(ischeck || (!ischeck && (selectedCount < 5))){
						filterItems.get(0).put("is_selected", "0"); //不限
						String isCheck = ischeck ? "0" : "1";
						filterItems.get(position).put("is_selected", isCheck);
						adapter.notifyDataSetChanged();
					}
					
				}
				
			
				// Runs after every tap, including taps the limit rejects.
				updateSelectedCount();
			}
		});
    	
    }
    
    private ArrayList<Map<String,String>> buildFilterItems(){
    	ArrayList<Map<String,String>> items = new ArrayList<Map<String,String>>();
    	
    	// Parses the raw location XML on each call; the ids found under the current regionId
    	// become the section rows.
    	HashMap<String,Object> locationMap = XmlConfigParser.parse(context.getResources().openRawResource(R.raw.location));
    	ArrayList<String> districtIdList = XmlConfigParser.getItemNamesSorted(locationMap, params.get("regionId"));

    	//不限
    	Map<String,String> limitItem = new HashMap<String,String>();
    	limitItem.put("filter_val", "0");
    	limitItem.put("filter_name", context.getResources().getString(R.string.sys_no_limit_text));
    	items.add(limitItem);
    	
    	SearchFilterHelper searchFilterHelper = new SearchFilterHelper(HouseFilterSectionActivity.this);
    	// Restores the earlier choice saved under section_id; null or empty is treated as "0".
    	String old_section_id = searchFilterHelper.getFilterValue("section_id");
    	if((old_section_id == null) || (old_section_id.length() <= 0)){
    		old_section_id = "0";
    	}
    	for(int i=0; i<districtIdList.size(); i++){
    		String filterVal = districtIdList.get(i);
    		String filterName = XmlConfigParser.getName(locationMap, params.get("regionId"), filterVal);
    		
    		Map<String,String> item = new HashMap<String,String>();
    		item.put("filter_val", filterVal);
    		item.put("filter_name", filterName);
    		
    		String isCheck = "0";
    		// A comma list such as "12,34" checks rows 12 and 34. Both this split and the
    		// single-value branch compare with equals, so "12" never checks row "123".
    		if(old_section_id.contains(",")){
    			String[] old_section_id_array = old_section_id.split(",");
    			if((old_section_id_array != null) && (old_section_id_array.length > 0)){
    				for(int m=0; m<old_section_id_array.length; m++){
    					if(old_section_id_array[m].equals(filterVal)){
                            isCheck = "1";
                            break;
                        }
    				}
    			}
    		}else{
    			if(old_section_id.equals(filterVal)){
    				isCheck = "1";
    			}
    		}
    		
		    item.put("is_selected", isCheck);
    		items.add(item);
    	}
    	
    	
    	return items;
    }
    
    /**
     * Reads the enclosing activity's filterItems directly rather than keeping its own copy, so
     * notifyDataSetChanged on this adapter shows every change to that list.
     */
    public class FilterSectionAdapter extends BaseAdapter{

    	private Context context = null;
    	private LayoutInflater inflater = null;
    	
    	public class ViewHolder{
    		public TextView titleView = null;
    		public ImageView checkIcon = null;
    		public RelativeLayout itemLayout = null;
    	}
    	
    	public FilterSectionAdapter(Context c){
    		this.context = c;
    		inflater = LayoutInflater.from(context);
    	}
    	
		public int getCount() {
			return (filterItems != null)? filterItems.size() : 0;
		}

		public Object getItem(int position) {
			return (filterItems == null)? null : filterItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View v = convertView;
			
			// A new row view is inflated only when there is none to reuse, and its child views are
			// cached in the tag for later reuse.
			if(v == null){
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.item_house_filter_section, null);
				
				viewHolder.titleView = (TextView)v.findViewById(R.id.item_tv);
				viewHolder.checkIcon = (ImageView)v.findViewById(R.id.ischeck_iv);
				viewHolder.itemLayout = (RelativeLayout)v.findViewById(R.id.item_layout);
				
				v.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)v.getTag();
			}
			
			String titleStr = filterItems.get(position).get("filter_name");
			
			boolean ischeck = false;
			if((filterItems.get(position).get("is_selected") != null) && (filterItems.get(position).get("is_selected").equals("1"))){
				ischeck = true;
			}
			
			viewHolder.titleView.setText(titleStr);
			// A recycled row may still show the icon of an earlier row, so an unchecked row clears
			// its drawable explicitly.
			if(ischeck){
				viewHolder.checkIcon.setImageResource(R.drawable.ic_filter_select);
			}else{
				viewHolder.checkIcon.setImageDrawable(null);
			}
			
			return v;
		}
    	
		
    }	
    
    /**
     * 更新  已选择 已选择
     */
    private void updateSelectedCount(){
    	// Recounts from filterItems on each call and shows only the count, formatted into
    	// house_filter_section_text_select in filter_tv; for example, two checked rows give a
    	// count of 2.
    	int size = filterItems.size();
		boolean ischeck = false;
		int selectedCount = 0;
		String sectionId = "";
		String sectionName ="";
		for(int j=0; j<size; j++){
			ischeck = false;
			if((filterItems.get(j).get("is_selected") != null) && (filterItems.get(j).get("is_selected").equals("1"))){
				ischeck = true;
			}
			if(ischeck){
				selectedCount++;
				sectionId += filterItems.get(j).get("filter_val") + ",";
				sectionName += filterItems.get(j).get("filter_name") + ",";
			}
		}
		if(!sectionId.equals("") && (sectionId.length() > 1)){
			sectionId = sectionId.substring(0, sectionId.length()-1);
			sectionName = sectionName.substring(0, sectionName.length()-1);
		}
		TextView filterTextView = (TextView)findViewById(R.id.filter_tv);
		filterTextView.setText(String.format(context.getResources().getString(R.string.house_filter_section_text_select), selectedCount));
    }
}

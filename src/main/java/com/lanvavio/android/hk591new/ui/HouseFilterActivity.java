/*
 * Builds the rent/sale search form: a channel toggle, a keyword box and one row per filter read
 * from the raw XML config, with each row's current value taken from SearchFilterHelper. Tapping a
 * row starts a picker for a result with request code 0: HouseFilterRegionActivity for the first
 * row, HouseFilterCommonActivity for the rest. onActivityResult writes the returned text into the
 * tagged row and stores it. Search stores the keyword, saves the filter as history on a background
 * task and opens HouseListActivity. applyChannel refreshes the whole form and relies on channelId,
 * the views and filterStore being set first.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.CommonUtils;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.baselib.util.XmlConfigParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.SearchHistory;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.widget.CornerListView;
import com.lanvavio.android.hk591new.widget.SegmentedRadioGroup;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener, so row taps arrive in onItemClick and channel toggles arrive
 * in onCheckedChanged.
 */
public class HouseFilterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Context, and base application class
	 */
	private Context context;
	private BaseApplication app;
	private SharedPrefs prefs = null;
	/**
	 * getView tags each row as this prefix plus its position, for example "custom_3" for the
	 * fourth row, so onActivityResult can find the row with findViewWithTag.
	 */
	private final String tagPrefix = "custom_";
	/**
	 * Scroll view
	 */
	private ScrollView scrollView;
	/**
	 * Reset and Search button
	 */
	private Button resetButton, searchButton;
	/**
	 * Search condition list view
	 */
	private SimpleAdapter filterAdapter = null;
	private CornerListView filterListView = null;
	private ListView resultListView = null;

	/**
	 * Holds one map per filter row with the keys filter_key, filter_name, filter_text and
	 * filter_inter. It is rebuilt by every buildFilterList call, and onItemClick and
	 * onActivityResult index it by list position.
	 */
	private List<Map<String, Object>> filterItems = null;
	private List<Map<String, String>> filterTexts = null;
	private SearchFilterHelper filterStore = null;
	/**
	 * Current product type
	 */
	private String channelId = null;
	/**
	 * Rent and sale button
	 */
	private SegmentedRadioGroup channelGroup;
	/**
	 * Keyword search edit text
	 */
	private EditText keywordEdit;
	/**
	 * Clear keyword button
	 */
	private Button clearButton;
	/**
	 * Clear keyword layout
	 */
	private LinearLayout keywordLayout;
	/**
     * Array adapter, and create search singleton instance
     */
	private SimpleAdapter historyAdapter = null;
	private SearchHistory historyStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_filter);
		context = this;
		app = BaseApplication.getInstance();
		prefs = new SharedPrefs(context, "hk591new");
		filterStore = new SearchFilterHelper(this);
		historyStore = SearchHistory.createInstance(context);
		// The channel comes from the "channelId" extra through the helper, and onResume resolves
		// it again the same way.
		channelId = filterStore.resolveChannel(getIntent().getExtras(),
				"channelId");
		// bindViews ends with applyChannel, which uses filterStore, historyStore and channelId, so
		// these must be assigned before this call.
		bindViews();
		bindResultList();
	}

	private void bindViews() {
		// Initial scroll view for scroll to top use
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Bind and handle reset button
		resetButton = (Button) findViewById(R.id.head_lift_btn);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The stored filters are cleared first, and then applyChannel rebuilds the rows
				// from the emptied store, so every row shows its default text.
				filterStore.resetFilters(channelId);
				applyChannel(channelId);
				clearKeyword();
				hideKeyboard();
				MobclickAgent.onEvent(context,
						"HouseFilter_Head_Click", "reset");
			}
		});
		// Bind and handle search button
		searchButton = (Button) findViewById(R.id.head_right_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(context,
						"HouseFilter_Head_Click", "search");
				// The keyword is stored under the current channel before the history task is
				// queued and before the list screen starts.
				saveKeyword();
				// AsyncTask passes this String[] straight through as doInBackground's varargs
				// array, so element 0 is the channel.
				new UpdateHistoryTask().execute(new String[] { channelId });
				openResultList();
			}
		});
		// Bind filter list
		filterListView = (CornerListView) findViewById(R.id.list_view);
		// Bind segmented radio group
		channelGroup = (SegmentedRadioGroup) findViewById(R.id.segment_text);
		channelGroup.setOnCheckedChangeListener(this);
		// Bind clear keyword button
		clearButton = (Button) findViewById(R.id.search_clear_btn);
		// Bind keyword edit text
		keywordEdit = (EditText) findViewById(R.id.filter_keyword);
		keywordLayout = (LinearLayout) findViewById(R.id.filter_keyword_fix);
		// The keyboard stays hidden on entry even though the page contains an EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// hide soft input
		// Bind keyword edit text editor listeners
		keywordEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// On Done the keyboard is hidden; returning false still lets the default
						// editor action run.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							hideKeyboard();
						}
						return false;
					}
				});
		// Bind keyword edit text change listeners
		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown only while the box has text, so typing "a" shows it
				// and deleting back to empty hides it.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearKeyword();
			}
		});
		// This button clears the stored search history of the current channel on a background
		// task.
		Button resultListView = (Button) findViewById(R.id.user_login_btn);
		resultListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear all searching histories
				new ClearHistoryTask().execute(new String[] { channelId });
			}
		});

		// This first applyChannel call builds the rows, checks the matching toggle and restores
		// the keyword.
		applyChannel(channelId);
	}

	private void openResultList() {
		Intent intent = new Intent();
		if(prefs.getString("current_list_mode",
				"list_mode").equals("map_mode")){
			intent.setClass(this, HouseListActivity.class);
		}else{
			intent.setClass(this, HouseListActivity.class);
		}
		// For any channel other than the rent and sale ids, "current_is_near_mode" is set to "0"
		// and committed before the list starts.
		if(!channelId.equals(LookupTables.typeEnglishNames.get("rent")) &&
				!channelId.equals(LookupTables.typeEnglishNames.get("sale"))){
			prefs.putString("current_is_near_mode", "0");
			prefs.commit();
		}
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * setText also fires the TextWatcher, so the clear button visibility follows the restored text
	 * even when it is empty.
	 */
	private void restoreKeyword() {
		String keywordValue = filterStore.getKeyword(channelId);
		keywordEdit.setText(keywordValue);
		if (keywordValue.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	private void clearKeyword() {
		keywordEdit.setText("");
		clearButton.setVisibility(View.GONE);
		// The stored keyword is emptied too, so the next restoreKeyword or search does not bring
		// the old text back.
		filterStore.saveKeyword(channelId, "");
	}

	private void saveKeyword() {
		filterStore.saveKeyword(channelId, keywordEdit.getText() + "");
	}

	/**
	 * Hide soft input
	 */
	private void hideKeyboard() {
		// Focus moves to the layout first, so the edit text loses focus. The keyboard is then
		// hidden through the layout's window token, but only while the input method is active.
		keywordLayout.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(keywordLayout.getWindowToken(), 0);
		}
	}

	/**
	 * Only the rent and sale ids update channelId, the toggle, the saved channel and the rows; any
	 * other value leaves them unchanged but still restores the keyword, hides the keyboard and
	 * scrolls to the top. With standard RadioGroup behaviour, check() calls onCheckedChanged only
	 * when the selection changes, so a switch re-enters applyChannel once; that nested check finds
	 * the button already selected and stops.
	 */
	private void applyChannel(String strType) {
		if (strType.equals(LookupTables.typeEnglishNames.get("rent"))) {
			channelId = LookupTables.typeEnglishNames.get("rent");// rent
			channelGroup.check(R.id.filter_rent_btn);
			filterStore.saveChannel(channelId);
			buildFilterList(channelId);
		} else if (strType.equals(LookupTables.typeEnglishNames.get("sale"))) {
			channelId = LookupTables.typeEnglishNames.get("sale");// sale
			channelGroup.check(R.id.filter_sale_btn);
			filterStore.saveChannel(channelId);
			buildFilterList(channelId);
		}
		restoreKeyword();
		hideKeyboard();
		// scroll to top
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * The config is parsed again on every call. The XML section is chosen from the channelId
	 * field, while the stored values are read for strType; applyChannel passes the same value for
	 * both.
	 */
	private void buildFilterList(String strType) {
		InputStream in = context.getResources().openRawResource(R.raw.config);
		HashMap<String, Object> xmlDoc = XmlConfigParser.parse(in);

		String filter_name = "filter_rent";
		ArrayList<String> sKeys = XmlConfigParser.getItemNamesSorted(xmlDoc, filter_name);
		// Channel "2" uses the filter_sale section, and every other channel keeps filter_rent.
		if(channelId.equals("2")){
			filter_name = "filter_sale";
			sKeys = XmlConfigParser.getItemNamesSorted(xmlDoc, filter_name);
		}
		String sName = null;
		String sVal = null;
		Class<?> sIntent = null;
		filterItems = new ArrayList<Map<String, Object>>();
		Map<String, String> allFilterValues = filterStore.getFilterParams(strType);

		for (int i = 0; i < sKeys.size(); i++) {
			String key = sKeys.get(i);
			sName = XmlConfigParser.getName(xmlDoc, filter_name, key);
			sVal = allFilterValues.get(key);
			// The first row opens the region picker and the others open the common picker,
			// matching the choice made in onItemClick.
			sIntent = i == 0 ? HouseFilterRegionActivity.class
					: HouseFilterCommonActivity.class;
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("filter_key", key);
			item.put("filter_name", sName);
			// The value is null when nothing is stored for the key; SimpleAdapter binds a null
			// value as empty text.
			item.put("filter_text", sVal);
			item.put("filter_inter", sIntent);
			filterItems.add(item);
		}
		// Tag each row so its value text can be updated from onActivityResult
		filterAdapter = new SimpleAdapter(getApplicationContext(), filterItems,
				R.layout.item_house_filter, new String[] { "filter_name",
						"filter_text" }, new int[] { R.id.filter_item_key_text,
						R.id.filter_item_val_text }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The tag is set on every bind because list views are recycled, so a reused view
				// always carries the tag of the row it now shows.
				View view = super.getView(position, convertView, parent);
				view.setTag(tagPrefix + position);
				return view;
			}
		};
		filterListView.setAdapter(filterAdapter);
		filterListView.setOnItemClickListener(this);
		// Fixed heights per channel are rent 307dp, sale 256dp, ding 309dp and housing 155dp; any
		// other type keeps the current height.
		updateListHeight(strType);
	}
	
	public void updateListHeight(String type) {
		ViewGroup.LayoutParams params = filterListView.getLayoutParams();
		if (type == LookupTables.typeEnglishNames.get("rent")) {
			params.height = CommonUtils.dpToPx(HouseFilterActivity.this,
					307.0F);
		} else if (type == LookupTables.typeEnglishNames.get("sale")) {
			params.height = CommonUtils.dpToPx(HouseFilterActivity.this,
					256.0F);
		} else if(type == LookupTables.typeEnglishNames.get("ding")) {
			params.height = CommonUtils.dpToPx(HouseFilterActivity.this,
					309.0F);
		}else if(type == LookupTables.typeEnglishNames.get("housing")) {
			params.height = CommonUtils.dpToPx(HouseFilterActivity.this,
					155.0F);
		}
		filterListView.setLayoutParams(params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		hideKeyboard();
		// The analytics key comes from the helper's filterKeyArray at the same position, so that
		// array must be in the same order as the rows.
		String[] filterKeyArray = (String[]) filterStore.getFilterArrays(channelId).get("filterKeyArray");
		Intent intent = new Intent();
		intent.setClass(this,
				position == 0 ? HouseFilterRegionActivity.class
						: HouseFilterCommonActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("filterPosition", position);
		bundle.putString("filterKey", filterItems.get(position).get("filter_key").toString());
		bundle.putString("filterName", filterItems.get(position).get("filter_name").toString());
		intent.putExtras(bundle);
		// Request code 0 is the only code that onActivityResult handles.
		startActivityForResult(intent, 0);
		HashMap<String, String> map = new HashMap<>();
		map.put("channel_id", channelId);
		map.put("filter_key", filterKeyArray[position]);
		MobclickAgent.onEvent(context,
				"HouseFilter_Filter_Click", map);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// By now applyChannel has already set channelId, so the height follows the newly selected
		// channel.
		if (group == channelGroup) {
			if (checkedId == R.id.filter_rent_btn) {
				applyChannel(LookupTables.typeEnglishNames.get("rent"));
				MobclickAgent.onEvent(context,
						"HouseFilter_Action_Click", "channel_rent");
			} else if (checkedId == R.id.filter_sale_btn) {
				applyChannel(LookupTables.typeEnglishNames.get("sale"));
				MobclickAgent.onEvent(context,
						"HouseFilter_Action_Click", "channel_sale");
			}
			// Update filter list height
			updateListHeight(channelId);
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when a picker finishes without setResult, for example through its back
		// button; nothing then changes.
		if (data == null) {
			return;
		}
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			String filter_val, filter_name;
			Bundle userData = new Bundle();
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int position = bundle.getInt("filterPosition");

				// The region row's title defaults to the no-limit text. If the section id holds a
				// comma, the title is the section name, but "," alone splits into an empty array
				// and keeps the default. For a single section, region "3" with section "12" gives
				// "regionName-sectionName", and region "3" with section "0" gives regionName.
				// Non-numeric ids make parseInt throw.
				if (position == 0) {
					String title = context.getResources().getString(R.string.sys_no_limit_text);
					String _regionId = bundle.getString("regionId");
					String _regionName = bundle.getString("regionName");
					String _sectionId = bundle.getString("sectionId");
					String _sectionName = bundle.getString("sectionName");

					if (_sectionId != null && _sectionId.length() > 0) {
						if (_sectionId.contains(",")) {
							String[] sectionIdArr = _sectionId.split(",");
							if (sectionIdArr != null && sectionIdArr.length > 0) {
								title = _sectionName;
							}
						} else {
							if (Integer.parseInt(_regionId) > 0
									&& Integer.parseInt(_sectionId) > 0) {
								title = _regionName + "-" + _sectionName;
							} else if (Integer.parseInt(_regionId) > 0) {
								title = _regionName;
							}
						}
					}
					// The row view may not be found if it is not currently bound. onResume runs
					// after this callback and rebuilds every row from the store, so the saved
					// values are what the list finally shows.
					LinearLayout item_layout = (LinearLayout) filterListView
							.findViewWithTag(tagPrefix + position);
					if (item_layout != null) {
						TextView item_tv = (TextView) item_layout
								.findViewById(R.id.filter_item_val_text);
						item_tv.setText(title);
					}
					
					// The region and the section are stored as separate filters, each with its id
					// and display name.
					filterStore.saveFilterValue("region_id", _regionId, _regionName);
					filterStore.saveFilterValue("section_id", _sectionId, _sectionName);
				} else {
					filter_val = bundle.getString("filter_val");
					filter_name = bundle.getString("filter_name");//customized
					TextView itemTv = null;
					LinearLayout item_layout = (LinearLayout) filterListView.findViewWithTag(tagPrefix + position);
					if (item_layout != null) {
						// Refresh current filter row
						itemTv = (TextView)item_layout.findViewById(R.id.filter_item_val_text);
						if (itemTv != null) {
							itemTv.setText(filter_name);
						}
					}
					// The value is stored under the row's config key, not under its position.
					String currentKey = (String)filterItems.get(position).get("filter_key");
					filterStore.saveFilterValue(currentKey, filter_val, filter_name);
					
					// For range filters the row text is replaced with the helper's formatted
					// filterText, built from the returned "min,max" name.
					if(filterStore.isRangeFilter(channelId, currentKey)){
						Map<String, String> filterMap = filterStore.buildFilterDialogInfo(channelId, currentKey, filter_name);
						String filterText = filterMap.get("filterText");
						if (itemTv != null) {
							itemTv.setText(filterText);
						}
					}
				}
			}
		}
	}

	/**
	 * Reentrant
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The channel is re-resolved from the launching intent and reapplied, so returning from a
		// picker or from the result list redraws the form from the store.
		channelId = filterStore.resolveChannel(getIntent().getExtras(),
				"channelId");
		applyChannel(channelId);
		LinearLayout historyLay = (LinearLayout) findViewById(R.id.search_history_layout);
		historyLay.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void bindResultList() {
		resultListView = (ListView) findViewById(R.id.list_view2);
	}

	/**
	 * Clear all search histories background task
	 * 
	 */
	public class ClearHistoryTask extends android.os.AsyncTask {

		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Object... arg0) {// strType
			// The cast works because execute receives a String[], which varargs passes through
			// unchanged.
			return clearHistory((String[]) arg0);
		}

		protected String clearHistory(String... channels) {
			String channel = channels[0];
			// Only channels[0] is used, so one call clears the history of one channel.
			historyStore.deleteSearches(channel);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			String strResult = (String) result;
			// The result is always null here, so the toast appears on every completed clear.
			showClearedToast(strResult);
		}

		protected void showClearedToast(String result) {
			Toast.makeText(app, "清除搜尋記錄成功", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Save search history background task
	 *
	 */
	public class UpdateHistoryTask extends android.os.AsyncTask {
		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Object... arg0) {// strType
			// The cast is the same as in ClearHistoryTask: execute is called with a String[].
			return saveKeywordInBackground((String[]) arg0);
		}

		/**
		 * Saves the current filter of the given channel as search history
		 * 
		 * @param params
		 * @return
		 */
		protected String saveKeywordInBackground(String... params) {
			String type = params[0];
			// The filter stored for the given channel is saved as a history entry off the main
			// thread.
			filterStore.saveFilterHistory(type);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			String strResult = (String) result;
			onHistoryUpdated(strResult);
		}

		/**
		 * Nothing happens after the history is saved.
		 */
		protected void onHistoryUpdated(String result) {

		}
	}
}

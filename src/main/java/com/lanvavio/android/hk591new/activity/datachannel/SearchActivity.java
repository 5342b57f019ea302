/*
 * Opens on the user's saved price-search history, then replaces it with remote keyword matches as
 * the user types. Choosing an estate records it in history and returns its type and id to the
 * caller with RESULT_OK. onCreate runs initViews, which wires the buttons, watchers, list and
 * footer, and then loadHistory, which fills the adapter from stored strings and shows the
 * clear-history footer only when there are entries. Each text change clears the list, sets
 * fromHistory to false and starts a KeywordSearchTask, whose reply reaches showResults when its
 * status is "1". The inner adapter and task share the activity's context, adapter, footerView and
 * fromHistory, and analytics go to Umeng via MobclickAgent.
 */
package com.lanvavio.android.hk591new.activity.datachannel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.activity.datachannel.model.EstateInfo;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.ConfigDatabaseHelper;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.baselib.base.BaseListAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started for a result: a tapped estate comes back as RESULT_OK with type and id extras, and every
 * other exit finishes without setting a result.
 */
public class SearchActivity extends BaseActivity
{
private Context context;
private EditText keywordInput;
private ListView listView;
private SearchResultAdapter adapter;
private View footerView;

private ConfigDatabaseHelper configHelper;
/**
 * Starts true because the first rows shown are history from loadHistory; the search watcher sets
 * it false. getView uses it for the history icon, and the item click uses it for the analytics
 * type.
 */
private boolean fromHistory = false;

@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	// Requested before setContentView, since window features cannot be added after content is set.
	requestWindowFeature(getWindow().FEATURE_NO_TITLE);
	setContentView(R.layout.activity_price_search);
	context = this;
	
	//init db
	configHelper = new ConfigDatabaseHelper(this);
	
	initViews();
	
	// Must follow initViews, because loadHistory uses the adapter and footerView created there.
	// The keyworld prefill ran before any watcher was attached, so it starts no search and history
	// stays listed.
	loadHistory();
}

private void initViews()
{
	//init close button
	Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
	cancelBtn.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			finish();
			overridePendingTransition(R.anim.remain, R.anim.push_up_out);
			//log
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("type", "search_cancel");
			maps.put("action", "click");
			MobclickAgent.onEvent(context, "Price_Search_Click",maps);
		}
	});
	
	//init search button
	final EditText keywordEdit = (EditText)findViewById(R.id.et_keyword);
	// The keyboard action never searches: it hides the keyboard, toasts that no data relates to
	// the typed text, and closes without a result, which the caller sees as RESULT_CANCELED.
	keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event)
        {
			//try to hide the virtual keyboard
			InputMethodManager inputManager = (InputMethodManager) keywordEdit.getContext().
            		getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(
					((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			Toast.makeText(context, "暫無"+keywordEdit.getText().toString()+"相關數據！", Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.remain, R.anim.push_up_out); 
            //log
            HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("type", "search_null");
			maps.put("action", "click");
			MobclickAgent.onEvent(context, "Price_Search_Click",maps);
			
			return true;
        }
	});
	
	//delete button
	final ImageView clearButton = (ImageView)findViewById(R.id.search_clear_btn);
	Intent intent = getIntent();
	if(intent != null){
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			String keyworld = "";
			if(bundle.containsKey("keyworld")){
				keyworld = bundle.getString("keyworld");
			}
			// Empty or whitespace-only values of the keyworld extra are ignored.
			if(!TextUtils.isEmpty(keyworld) && !keyworld.trim().equals("")){
				keywordEdit.setText(keyworld);
			}
		}
	}
	keywordEdit.addTextChangedListener(new TextWatcher(){

		@Override
		public void afterTextChanged(Editable arg0)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence arg0,
				int arg1, int arg2, int arg3)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count)
		{
			// The clear button stays visible only while the field holds at least one character.
			if(s.length() > 0) clearButton.setVisibility(View.VISIBLE);
			else clearButton.setVisibility(View.GONE);
		}
		
	});
	clearButton.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			// Emptying the field also triggers the search watcher, so the list is cleared and an
			// empty-keyword request is sent; history is not reloaded here.
			keywordEdit.setText("");
			clearButton.setVisibility(View.GONE);
		}
	});
	
	//search again whenever the keyword changes
	this.keywordInput = (EditText)this.findViewById(R.id.et_keyword);
	// This second watcher on et_keyword uses footerView and adapter, which are assigned later in
	// initViews. No edit reaches it before initViews finishes, since the prefill ran before it was
	// registered.
	this.keywordInput.addTextChangedListener(new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable arg0)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence arg0,
				int arg1, int arg2, int arg3)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count)
		{
			String keyword = s.toString();
			
			// Hiding the footer keeps the clear-history link off screen while search results
			// rather than history are listed.
			footerView.setVisibility(View.GONE);
			adapter.clear();
			fromHistory = false;
			new KeywordSearchTask().execute(new String[]{keyword});
		}
		
	});
	
	this.listView = (ListView)this.findViewById(R.id.list_view);
	adapter = new SearchResultAdapter(context);
	adapter.setListView(listView); 
	listView.setAdapter(adapter);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3)
		{
			// The estate comes from the tag getView set on the title; a row with no tv_title, or a
			// title with no tag, returns without action.
			TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
			if(tvTitle == null) return;
			
			EstateInfo estate = (EstateInfo)tvTitle.getTag();
			if(estate == null) return;
			
			//save to db
			saveHistory(estate);
			
			//return to main
			Intent intent = new Intent();
			intent.setClass(SearchActivity.this, PriceActivity.class);
			Bundle bundle = new Bundle();
			// Only type and id go back, and saveHistory has already stored the estate, so it
			// appears in history the next time this screen opens.
			bundle.putString("type", estate.getType());
			bundle.putString("id", estate.getId());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.remain, R.anim.push_up_out);
			//log
			String item = "";
			// Reports search_history when the tap came from the stored list, otherwise
			// search_item; a second event logs the click.
			if(fromHistory) item = "search_history";
			else item = "search_item";
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("type", item);
			maps.put("action", "view");
			MobclickAgent.onEvent(context, "Price_Index_Click",maps);
			
			HashMap<String, String> maps2 = new HashMap<String, String>();
			maps2.put("type", "search_item");
			maps2.put("action", "click");
			MobclickAgent.onEvent(context, "Price_Search_Click",maps2);
		}
	
	});
	//footer for list view
	LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	footerView = factory.inflate(
			R.layout.layout_search_footer, null);

	TextView clearLogView = (TextView)footerView.findViewById(R.id.tv_clear_log);
	if(listView.getFooterViewsCount() > 0){
		listView.removeFooterView(footerView);
	}
	clearLogView.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View arg0)
		{
			//clear data
			configHelper.clearPriceSearchHistory(configHelper);
			// Wipes stored history, hides the link and empties the list, with notifyDataSetChanged
			// redrawing it immediately.
			footerView.setVisibility(View.GONE);
			//update adapter
			adapter.clear();
			adapter.notifyDataSetChanged();
			//log
			HashMap<String, String> maps = new HashMap<String, String>();
			maps.put("type", "search_clear");
			maps.put("action", "click");
			MobclickAgent.onEvent(context, "Price_Search_Click",maps);
		}
	});
	
	// Attached once after its listener is set; from then on loadHistory, showResults and the
	// watcher only toggle its visibility.
	listView.addFooterView(footerView);
}

/**
 * Reads the items list from a successful response's data map and turns each map into an
 * EstateInfo. A missing or empty list clears the adapter, and the footer is hidden because these
 * rows are search results.
 */
private void showResults(Map<String, Object> maps)
{
	List<HashMap<String, Object>> results;
	if(maps.containsKey("items")){
		results = (List<HashMap<String, Object>>)maps.get("items");
	}else{
		results = new ArrayList<HashMap<String, Object>>();
	}
	
	List<EstateInfo> items = new ArrayList<EstateInfo>();
	if(results != null && results.size() > 0){
		for(int i=0 ; i<results.size() ; i++)
			items.add(new EstateInfo((HashMap) results.get(i)));
	}
	
	footerView.setVisibility(View.GONE);
	adapter.clear();
	adapter.addItems(items);
}

@Override
protected void onDestroy()
{
	super.onDestroy();
}

protected void saveHistory(EstateInfo estate)
{
	// Saves estate.toString(); loadHistory reads these strings back through new
	// EstateInfo(String), so the two formats must stay in step.
	configHelper.savePriceSearch(configHelper, estate.toString());
}

/**
 * Rebuilds the list from stored history by passing each saved string to the EstateInfo(String)
 * constructor. A null or empty history leaves the adapter empty and hides the footer; for example,
 * three stored entries show three rows with history icons and the clear link.
 */
protected void loadHistory()
{
	// Set before the items are added so the adapter draws the history icon on these rows.
	fromHistory = true;
	
	ArrayList<String> strList = configHelper.getPriceSearchHistory(configHelper);
	List<EstateInfo> items = new ArrayList<EstateInfo>();
	if(strList != null && strList.size() > 0){
		for(int i=0 ; i<strList.size() ; i++)
			items.add(new EstateInfo(strList.get(i)));
	}
	adapter.clear();
	adapter.addItems(items);
	if(adapter.getCount() > 0) footerView.setVisibility(View.VISIBLE);
	else footerView.setVisibility(View.GONE);
}












// inner class
class SearchResultAdapter extends BaseListAdapter<EstateInfo>
{
private LayoutInflater inflater;

public SearchResultAdapter(Context c)
{
	super(c);
	inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}

/**
 * Recycled rows keep their ResultViewHolder in the view tag, so child lookups happen only on first
 * inflation.
 */
@Override
public View getView(int position, View convertView, ViewGroup parent) {
	EstateInfo estate = items.get(position);
	ResultViewHolder holder;
	if (convertView == null){  
		convertView = inflater.inflate(R.layout.item_price_search, null);  
		holder = new ResultViewHolder();  
		holder.title = (TextView)convertView.findViewById(R.id.tv_title);
		holder.address = (TextView)convertView.findViewById(R.id.tv_address);
		holder.historyIcon = (ImageView)convertView.findViewById(R.id.iv_history);
		convertView.setTag(holder);  
    }else {  
    	holder = (ResultViewHolder)convertView.getTag();  
    }

	// For example, name A and English name B render as "A    B", with four spaces between them.
	holder.title.setText(estate.getName()+"    "
			 + estate.getNameEng());
	holder.address.setText(estate.getAddress());
	// Set on every bind because a recycled row may still show the previous row's icon state.
	if(fromHistory) holder.historyIcon.setVisibility(View.VISIBLE);
	else holder.historyIcon.setVisibility(View.GONE);
	
	// Carries the estate to the activity's onItemClick, which reads it back from tv_title.
	holder.title.setTag(estate);
	
	return convertView;
}

class ResultViewHolder
{
	public TextView title;
	public TextView address;
	public ImageView historyIcon;
}

}









/**
 * Performs one keyword query: doInBackground sends the request off the UI thread, and
 * onPostExecute handles the reply on it. A new instance is made for each text change because an
 * AsyncTask runs only once.
 */
class KeywordSearchTask extends AsyncTask<String, Integer, Object>
{
String keyword;
String url;

/**
 * The URL carries device, app version, SDK level and the access token from the application's user
 * info; the keyword is appended in searchKeyword.
 */
public KeywordSearchTask()
{
	url = "https://www.property-listings.example/Api/dealData/getSearchKeyWords?device=android" +
			"&version="+ AppInfo.getInstance().getVersionName()+
			"&sdk="+Build.VERSION.SDK +"&access_token="+
			((BaseApplication)getApplication()).getUserInfo().getAccessToken();
}

@Override
protected Object doInBackground(String... params)
{
	return searchKeyword(params);
}

@SuppressWarnings("unchecked")
@Override
protected void onPostExecute(Object params)
{
	handleResult((Map<String, Object>)params);
}

/**
 * Returns null without network, so handleResult does nothing further. Otherwise it takes
 * params[0], trims it and replaces spaces with '+' ("a b " becomes "a+b"). It signs the full URL
 * and hands the result to JsonParser.parse, whose output is cast to a map.
 */
protected Map<String, Object> searchKeyword(String... params)
{
	if (!NetworkUtils.isNetworkAvailable(context)) {
		return null;
	}
	keyword = params[0];
	keyword = keyword.trim().replace(" ", "+");
	Object data = JsonParser.parse(SignatureUtils.sign(url
			+ "&keywords=" + keyword));
	return (Map<String, Object>) data;
}

@SuppressWarnings({ "unchecked", "rawtypes" })
protected void handleResult(final Map<String, Object> result)
{
	// This check only shows a toast; the rest still runs, and a null result from searchKeyword is
	// skipped below.
	if (!NetworkUtils.isNetworkAvailable(context)) {
		Toast.makeText(context, R.string.sys_network_error,
				Toast.LENGTH_SHORT).show();
	}

	if (result != null && !result.equals("null") && !result.equals("")) {
		if (result.containsKey("status")) {
			// "1" passes the data map, or an empty map if data is missing, to showResults. "0" and
			// other values leave the list empty, as the watcher cleared it before the request.
			String status = (String) result.get("status");
			HashMap data;
			if(result.containsKey("data")){
				data = (HashMap)result.get("data");
			}else{
				data = new HashMap<String, Object>();
			}
			if (status.equals("1")) {
				showResults(data);
			} else if (status.equals("0")) {
			}
		}
	}
}	
}
}

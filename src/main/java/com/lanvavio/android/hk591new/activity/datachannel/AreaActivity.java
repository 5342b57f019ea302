/*
 * Shows one housing community's detail screen. onCreate takes the community id from the intent,
 * sets up static views and the chart fragment, then starts CommDetailTask. The task builds its
 * result map off the main thread and hands it to handleResponse, which reveals the content and
 * calls bindHouseDetail only when status is "1". bindHouseDetail fills the photo pager, the rent
 * and sale list with its tab switch, the price chart, price summary, address, facts and map links.
 * It also stores cid, tabType and the price and detail type and id in fields that the header click
 * handlers set in initViews read later.
 */
package com.lanvavio.android.hk591new.activity.datachannel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.cache.ArticleReadHelper;
import com.lanvavio.android.hk591new.filter.IconJsonParser;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.ui.GalleryActivity;
import com.lanvavio.android.hk591new.ui.MapAndRimActivity;
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity;
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore;
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.ImageLoader;
import com.lanvavio.android.hk591new.util.SignatureUtils;
import com.lanvavio.android.hk591new.widget.FixedListView;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaActivity extends BaseAppCompatActivity {
	/**
	 * Comes from the "cid" extra, or "1" when extras exist without that key; with no extras at all
	 * it stays null. It is sent as the cid query parameter and passed on to the map screen.
	 */
	private String communityId;
	private ScrollView contentScroll;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private PriceChartFragment priceChartFragment;

	/**
	 * Kept parallel to picUrls, with one inflated pager page per URL; both lists belong to the
	 * activity and the pager adapter reads picViews directly.
	 */
	private ArrayList<View> picViews = new ArrayList<View>();
	private ArrayList<String> picUrls = new ArrayList<String>();
	private TextView currentPicText;
	private TextView totalPicText;
	private ViewPager viewPager;
	
	/**
	 * These four fields and cid stay null until a bound response carries a non-empty baseInfo, so
	 * header taps before then pass null extras to the next screen.
	 */
	private String priceType;
	private String priceId;
	private String detailType;
	private String detailId;
	private String cid;
	/**
	 * "1" means the rent tab is selected and "2" the sale tab; it is sent as "type" when opening
	 * the full house list.
	 */
	private String tabType = "1";
	/**
	 * Both lists are rebuilt on each bind, and the tab click handlers swap the adapter contents
	 * between them.
	 */
	private ArrayList<House> rentHouses;
	private ArrayList<House> saleHouses;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_area);
		
		// When the intent carries no extras, communityId is left null and the request is built
		// with "cid=null".
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null)
		{
			if(bundle.containsKey("cid"))
			{
				communityId = bundle.getString("cid");
			}
			else
			{
				communityId = "1";
			}
		}
		initViews();
		// The empty String[] becomes the varargs array itself, because a String[] is an Object[];
		// that is why doInBackground can cast its argument back to String[].
		new CommDetailTask(0).execute(new String[0]);
	}
	private void initViews() 
	{
		ImageButton back = (ImageButton)findViewById(R.id.ib_previous);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		/*
		 * 行情图
		 */
		priceChartFragment = (PriceChartFragment)getSupportFragmentManager().findFragmentById(R.id.contentFrame);  
		if(priceChartFragment==null)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			priceChartFragment = PriceChartFragment.newInstance();
			transaction.add(R.id.contentFrame,priceChartFragment);
			transaction.commit();
		}
		
		TextView more = (TextView)findViewById(R.id.tv_more_house);
		more.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(); 
    			intent.setClass(AreaActivity.this,HouseActivity.class); 
    			Bundle bundle = new Bundle();
        		bundle.putString("type", tabType);
        		// Sends cid from baseInfo, not communityId, together with whichever tab is
        		// currently selected.
        		bundle.putString("cid", cid);
        		intent.putExtras(bundle);
    		    startActivity(intent);
    		    
    		    HashMap<String, String> data = new HashMap<String, String>();
    		    data.put("type","area_house_title");
				data.put("action", "view");
				MobclickAgent.onEvent(mContext, "Price_House_Click",data);
			}
			
		});
		
		LinearLayout price = (LinearLayout)findViewById(R.id.ll_price_area);
		price.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(); 
    			intent.setClass(AreaActivity.this,PriceActivity.class); 
    			Bundle bundle = new Bundle();
        		// The price index screen and the detail screen get the same pair of values, since
        		// both pairs are read from baseInfo "type" and "id".
        		bundle.putString("type", priceType);
        		bundle.putString("id", priceId);
        		intent.putExtras(bundle);
    		    startActivity(intent);
    		    HashMap<String, String> data = new HashMap<String, String>();
    		    data.put("type","area_house_title");
				data.put("action", "view");
				MobclickAgent.onEvent(mContext, "Price_Index_Click",data);
			}
		});
		LinearLayout detail = (LinearLayout)findViewById(R.id.ll_price_latest);
		detail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(); 
    			intent.setClass(AreaActivity.this,DetailActivity.class); 
    			Bundle bundle = new Bundle();
        		bundle.putString("type", detailType);
        		bundle.putString("id", detailId);
        		// Category is fixed at "1" for this entry point.
        		bundle.putString("category", "1");
        		intent.putExtras(bundle);
    		    startActivity(intent);
    		    HashMap<String, String> data = new HashMap<String, String>();
    		    data.put("type","area_house_title");
				data.put("action", "view");
				MobclickAgent.onEvent(mContext, "Price_Detail_Click",data);
			}
		});

		contentScroll = (ScrollView)findViewById(R.id.sl_content);
		loadingLayout = (LinearLayout)findViewById(R.id.body_loading_layout);
		emptyLayout = (LinearLayout)findViewById(R.id.body_empty_layout);
		// Starts in the loading state; handleResponse later switches to content whatever the
		// result.
		contentScroll.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);

		viewPager = (ViewPager)findViewById(R.id.viewpager_house_detail);
        currentPicText = (TextView)findViewById(R.id.tv_house_detail_currpic);
        totalPicText = (TextView)findViewById(R.id.tv_house_detail_total);
        // With no pictures yet, the counter reads "0" over "/0" until a response supplies images.
        currentPicText.setText("0");
        totalPicText.setText("/"+picUrls.size());
	}
	
	
	/**
	 * Opens the map screen for the community. Blank coordinates return before the analytics event
	 * is logged. If a coordinate fails to parse, for example "22.3" with "abc", the exception is
	 * swallowed, no screen opens, and the event is still logged.
	 */
	private void openMap(String latitude,String longitude)
	{
		try
		{
			if(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))return;
			
			Bundle bundle = new Bundle();
		    bundle.putDouble("lat", Double.parseDouble(latitude));
		    bundle.putDouble("lng", Double.parseDouble(longitude));
		    bundle.putString("cid", communityId);
		    Intent intent = new Intent(); 
		    intent.setClass(this,MapAndRimActivity.class); 
		    intent.putExtras(bundle);
	        startActivity(intent);	
		}
		catch(Exception e)
		{
			
		}
		MobclickAgent.onEvent(AreaActivity.this,"Price_View_Map");
	} 
	
	/**
	 * Uses the raw AsyncTask, so the work and the callback pass Object and are cast back to the
	 * result map.
	 */
	public class CommDetailTask extends AsyncTask
	{
		/**
		 * Built when the task is constructed, so the app version and the user's access token are
		 * read at that moment; getUserInfo must be non-null here.
		 */
		String url = "https://www.housing-portal.example/Api/community/commDetail?device=android"+"&version="+AppInfo.getInstance().getVersion() +"&sdk="+Build.VERSION.SDK+"&access_token="+((BaseApplication)getApplication()).getUserInfo().getAccessToken();
		int taskType = 0;
		public CommDetailTask(int type)
		{
			this.taskType = type;
		}
		@Override
		protected Map<String, Object> doInBackground(Object... arg0) 
		{
			return fetchDetail((String[])arg0);
		}
		@Override
		protected void onPostExecute(Object data) 
		{
			handleResponse((Map<String, Object>)data);
		}
		/**
		 * Returns null without a network. Otherwise the string that SignatureUtils.sign returns
		 * for the URL plus cid goes to JsonParser.parse, and the parsed map becomes the task
		 * result.
		 */
		protected Map<String, Object> fetchDetail(String... args)
		{
			Map<String, Object> ret = null;
			if (NetworkUtils.isNetworkAvailable(mContext)) 
			{	
				String myurl = url +"&cid="+communityId;
				String sign = SignatureUtils.sign(myurl);
				ret = JsonParser.parse(sign);
			}
			return ret;
		}
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
		/**
		 * Runs on the main thread. It always swaps loading for content, so a null result leaves an
		 * empty content view rather than the empty layout.
		 */
		protected void handleResponse(Map<String, Object> data)
		{
			contentScroll.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
			// The network check runs again here, so a drop during the request shows a toast even
			// though the content is already visible.
			if (!NetworkUtils.isNetworkAvailable(mContext)) 
			{
				Toast.makeText(mContext, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}
			if (data != null && !data.equals("null") && !data.equals("")) 
			{
				if (data.containsKey("status")) {
					// Expects "status" as a string; missing "data" binds an empty map, so every
					// field falls back to its default.
					String status = (String)data.get("status");
					HashMap<String, Object> detailData;
					if (data.containsKey("data")) {
						detailData = (HashMap<String, Object>)data.get("data");
					}
					else {
						detailData = new HashMap<String, Object>();
					}
					if (status.equals("1")) {
						bindHouseDetail(detailData);
					}
				}
			}
			
		}
	}
	
	/**
	 * Fills every part of the screen from the "data" map. Each key is optional and has a default:
	 * an empty string, "0" or "-", or the section is hidden. Any click handler that reads the
	 * bound values is wired here, after those values exist.
	 */
	private void bindHouseDetail(HashMap<String, Object> data)
	{
		ArrayList<HashMap<String, Object>> commImg=null;
		if(data.containsKey("commImg"))
		{
			commImg = (ArrayList<HashMap<String, Object>>)data.get("commImg");
		}
		else
		{
			commImg = new ArrayList<HashMap<String, Object>>();
		}
		ArrayList<String> largeImgArr = new ArrayList<String>();
		ArrayList<String> smallImgArr = new ArrayList<String>();
	    // Keeps only entries whose big_src is non-empty; medium_src is gathered alongside each
	    // kept entry.
	    for(int i=0;i<commImg.size();i++)
	    {
	    	String big = (String)commImg.get(i).get("big_src");
	    	String medium = (String)commImg.get(i).get("medium_src");
	    	if(big!=null && !big.equals(""))
	    	{
	    		largeImgArr.add(big);
		    	smallImgArr.add(medium);
	    	}
	    }
	    // The pager lists are reset, and the counter set to "1" over N, only when at least one
	    // large image was found; otherwise the earlier URL list is left in place.
	    if(largeImgArr.size()>0)
	    {
	    	picViews.clear();
	    	picUrls.clear();
	    	picUrls.addAll(largeImgArr);
	    	currentPicText.setText("1");
	        totalPicText.setText("/"+picUrls.size());
	    }
		
        // Inflates one page per URL and tags each ImageView with its own index, keyed by its view
        // id, so the shared click handler knows which page was tapped. A page that throws while
        // being built is skipped.
        for(int i=0;i<picUrls.size();i++)
        {
    	    try
    	    {
        	    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                View layout = inflater.inflate(R.layout.fragment_house_detail_pic, null);
                ImageView imageView = (ImageView)layout.findViewById(R.id.iv_house_detail_head);
                String path = picUrls.get(i);
                ImageLoader.getInstance().loadUrlWithDefault(path,imageView);
                imageView.setTag(imageView.getId(), i);
                imageView.setOnClickListener(new View.OnClickListener()
                {
                	@Override
                	public void onClick(View arg0) 
                	{
                		Intent intent = new Intent(); 
                		intent.setClass(AreaActivity.this,GalleryActivity.class); 
                		Bundle bundle = new Bundle();
                		bundle.putString("isHideActionBar", "0");
                		// Opens the gallery at the tapped index with all URLs joined by ", ", for
                		// example "a.jpg, b.jpg, c.jpg" for three pictures.
                		bundle.putInt("index", (Integer)arg0.getTag(arg0.getId()));
                		bundle.putString("paths",TextUtils.join(", ", picUrls));
                		intent.putExtras(bundle);
                		startActivity(intent);	
                	}
                });
                picViews.add(layout);
    	    }
    	    catch(Exception ex)
    	    {
    	    	
    	    }
        }
        // The adapter keeps a reference to picViews itself, so later changes to that list are what
        // the pager shows.
        PicPagerAdapter adapter = new PicPagerAdapter(picViews);  
        viewPager.setAdapter(adapter);
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based, so selecting position 2 shows "3" in the
                // counter.
                currentPicText.setText(""+(position+1));
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
            @Override
            public void onPageScrollStateChanged(int position) {}
        });
        adapter.notifyDataSetChanged();
        
        
		// An empty name falls back to a fixed heading, and an empty browse count shows as 0.
		String title = data.containsKey("name")?(String)data.get("name"):"";
		if(title.equals("")) title = "屋苑概況";
		String browseNum = data.containsKey("browseNum")?(String)data.get("browseNum"):"";
		if(browseNum.equals("")) browseNum = "0";
		((TextView)findViewById(R.id.tv_title)).setText(title);
		((TextView)findViewById(R.id.tv_browse_num)).setText("瀏覽人數："+browseNum+"人");
		
		// Missing lists become empty lists and missing totals become "0". The totals are wrapped
		// in a colored font tag and rendered by Html.fromHtml.
		List<HashMap<String, Object>> houseRentList = data.containsKey("rentList")?(List<HashMap<String, Object>>)data.get("rentList"):new ArrayList<HashMap<String, Object>>();
		List<HashMap<String, Object>> houseSaleList = data.containsKey("saleList")?(List<HashMap<String, Object>>)data.get("saleList"):new ArrayList<HashMap<String, Object>>();
		String houseRentTotal = data.containsKey("rentNum")?(String)data.get("rentNum"):"0";
		((TextView)findViewById(R.id.tv_rent_num)).setText(Html.fromHtml("<font color=\"#fe6200\">"+houseRentTotal+"</font>套"));
		String houseSaleTotal = data.containsKey("saleNum")?(String)data.get("saleNum"):"0";
		((TextView)findViewById(R.id.tv_sale_num)).setText(Html.fromHtml("<font color=\"#fe6200\">"+houseSaleTotal+"</font>套"));
		FixedListView houseList = (FixedListView)findViewById(R.id.lv_2);
		ArticleReadHelper viewedHelper = new ArticleReadHelper(mContext);
		// A fresh adapter is built on every bind, and the tab handlers below capture this
		// instance.
		final HouseListAdapter houseAdapter = new HouseListAdapter(mContext,viewedHelper);
		houseAdapter.setListView(houseList);
		houseList.setAdapter(houseAdapter);
		houseList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            @Override 
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
            {
            	TextView title = (TextView)arg1.findViewById(R.id.title);
            	// The House comes from the tag that getView sets on the title view; a row without
            	// it is ignored.
            	House item = (House)title.getTag();
                if(item == null)return;
                
            	Intent intent = new Intent(); 
    		    // A stored flag chooses between the swipeable detail list and the single detail
    		    // screen.
    		    intent.setClass(mContext,DetailStateStore.getInstance(mContext).isJumpDetailList()?HouseDetailListActivity.class:HouseDetailActivity.class); 

    		    Bundle bundle = new Bundle();
    		    bundle.putSerializable("house", item);
    		    intent.putExtras(bundle);
    		    mContext.startActivity(intent);
    		    HashMap<String, String> data = new HashMap<String, String>();
    		    data.put("type","area_house_item");
				data.put("action", "view");
				MobclickAgent.onEvent(mContext, "Price_View_House",data);
            } 
        });
		// Both lists are built unstarred, and the rent list is shown first to match tabType "1".
		rentHouses = (ArrayList<House>)houseAdapter.buildHouseList(houseRentList,false);
		saleHouses = (ArrayList<House>)houseAdapter.buildHouseList(houseSaleList,false);
        houseAdapter.addItems(rentHouses);
        LinearLayout tab = (LinearLayout)findViewById(R.id.ll_price_top_head);
    	// The tabs are wired only when the header has exactly three children; the first child is
    	// the rent tab and the last is the sale tab.
    	if(tab.getChildCount()==3)
    	{
	    	final RelativeLayout leftTab = (RelativeLayout)tab.getChildAt(0);
	    	final RelativeLayout rightTab = (RelativeLayout)tab.getChildAt(2);
	    	
	    	
	    	LinearLayout line = (LinearLayout)findViewById(R.id.ll_price_top_line);
	    	line.getChildCount();
	    	final TextView leftLine = (TextView)line.getChildAt(0);
	    	final TextView rightLine = (TextView)line.getChildAt(1);
	    	
	    	
	        // Every bind resets the selection to rent, with the rent underline in the highlight
	        // color and the sale underline grey.
	        leftTab.setTag("on");
		    tabType = "1";
			rightTab.setTag("off");
			leftLine.setBackgroundColor(0xFFF57C00);
			rightLine.setBackgroundColor(0xFFDDDDDD);
	    	leftTab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// A tab tagged "off" yields "on" and switches the list; a tab already "on"
					// yields "off", and nothing happens. Tapping the selected rent tab twice
					// therefore neither reloads nor deselects it.
					String result = (arg0.getTag()!=null && ((String)arg0.getTag()).equals("off"))?"on":"off";
					if(result.equals("on"))
					{
						leftTab.setTag("on");
						tabType = "1";
						rightTab.setTag("off");
						leftLine.setBackgroundColor(0xFFF57C00);
						rightLine.setBackgroundColor(0xFFDDDDDD);
						houseAdapter.clearItems();
						houseAdapter.addItems(rentHouses);
						leftTab.setTag(result);
					}
				}
			});
	    	rightTab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// Mirrors the rent tab: the sale tab switches only from "off", sets tabType to
					// "2" and loads saleHouses.
					String result = (arg0.getTag()!=null && ((String)arg0.getTag()).equals("off"))?"on":"off";
					if(result.equals("on"))
					{
						leftTab.setTag("off");
						rightTab.setTag("on");
						tabType = "2";
						leftLine.setBackgroundColor(0xFFDDDDDD);
						rightLine.setBackgroundColor(0xFFF57C00);
						houseAdapter.clearItems();
						houseAdapter.addItems(saleHouses);
						rightTab.setTag(result);
					}
				}
			});
    	}
        
        LinearLayout moreHouse = (LinearLayout) findViewById(R.id.ll_more_house);
        // Hides the more-houses row only when both totals are exactly "0"; an empty total string
        // still shows it.
        if(houseRentTotal.equals("0") && houseSaleTotal.equals("0")){
        	moreHouse.setVisibility(View.GONE);
        }else{
        	moreHouse.setVisibility(View.VISIBLE);
        }

		// The chart appears only when deal_cid is neither empty nor "0", and the whole data map is
		// passed to the fragment to draw from.
		String totalVolume = data.containsKey("deal_cid")?(String)data.get("deal_cid"):"0";
		LinearLayout chart = (LinearLayout)findViewById(R.id.ll_price_chart);
		if(totalVolume.equals("") || totalVolume.equals("0"))
		{
			chart.setVisibility(View.GONE);
		}
		else
		{
			chart.setVisibility(View.VISIBLE);
			priceChartFragment.updateChart(data);
		}
		
		// When baseInfo is missing or empty, the price summary views and the header type, id and
		// cid fields are left unchanged.
		HashMap<String, Object> baseInfo = data.containsKey("baseInfo")?(HashMap<String, Object>)data.get("baseInfo"):new HashMap<String, Object>();
		if(baseInfo.size()>0)
		{
			// Price and detail share the same type and id keys, so both header screens receive
			// identical values.
			cid = baseInfo.containsKey("cid")?(String)baseInfo.get("cid"):"";
			priceType = baseInfo.containsKey("type")?(String)baseInfo.get("type"):"";
			priceId = baseInfo.containsKey("id")?(String)baseInfo.get("id"):"";
			detailType = baseInfo.containsKey("type")?(String)baseInfo.get("type"):"";
			detailId = baseInfo.containsKey("id")?(String)baseInfo.get("id"):"";
			String datetime = baseInfo.containsKey("datetime")?(String)baseInfo.get("datetime"):"";
			String use_price = baseInfo.containsKey("use_price")?(String)baseInfo.get("use_price"):"";
			String price_unit = baseInfo.containsKey("price_unit")?(String)baseInfo.get("price_unit"):"";
			((TextView)findViewById(R.id.tv_area_value)).setText(Html.fromHtml(datetime+"<font color=\"#fe6200\">"+use_price+"</font>"+price_unit));
			
			String rate = baseInfo.containsKey("rate")?(String)baseInfo.get("rate"):"";
			String rate_mark = baseInfo.containsKey("rate_mark")?(String)baseInfo.get("rate_mark"):"";
			// rate_mark "1" gives a rise with rate and an up arrow, "-1" a fall with a down arrow,
			// "0" unchanged, "-" no data for last month, and anything else an empty string. For
			// example, rate "2%" with mark "1" shows the rise text with "2%↑", followed by the
			// update time in brackets.
			String updateRate = rate_mark.equals("1")?"比上月漲"+rate+"↑":(rate_mark.equals("-1")?"比上月跌"+rate+"↓":(rate_mark.equals("0")?"與上月持平":(rate_mark.equals("-")?"上月無數據":"")));
			String updatetime = baseInfo.containsKey("updatetime")?(String)baseInfo.get("updatetime"):"";
			((TextView)findViewById(R.id.tv_area_diff)).setText(Html.fromHtml(updateRate+"("+updatetime+")"));
		}
		
		
		String area = data.containsKey("area")?(String)data.get("area"):"";
		// Joins area, then district and address each prefixed by "-", then the English address
		// after a space. For example, area "A", district "B" and address_eng "C" with no address
		// gives "A-B C".
		String address = area + ((data.containsKey("district"))?"-"+data.get("district"):"")
						+((data.containsKey("address"))?"-"+data.get("address"):"")
						+((data.containsKey("address_eng"))?" "+data.get("address_eng"):"");
		((TextView)findViewById(R.id.tv_address)).setText(address);

		String occupation = data.containsKey("occupation")?(String)data.get("occupation"):"";
		if(occupation.equals("")) occupation = "-";
		((TextView)findViewById(R.id.tv_occupation)).setText(occupation);
		
		String units = data.containsKey("units")?(String)data.get("units"):"";
		if(units.equals("")) units = "-";
		((TextView)findViewById(R.id.tv_units)).setText(units);
		
		// A non-empty block count gets a block suffix; an empty one shows "-".
		String blocks = data.containsKey("blocks")?(String)data.get("blocks"):"";
		String block=blocks;
		if(!blocks.equals("")) block = blocks+"座";
		else block = "-";
		((TextView)findViewById(R.id.tv_blocks)).setText(block);
		
		// The developer, management company and facility rows are each hidden when their value is
		// empty.
		String developer = data.containsKey("developer")?(String)data.get("developer"):"";
		final LinearLayout developerLayout = (LinearLayout)findViewById(R.id.ll_developer);
		if(developer!=null && !developer.equals(""))
		{
			developerLayout.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_developer)).setText(developer);
		}
		else
		{
			developerLayout.setVisibility(View.GONE);
		}
		
		String management_company = data.containsKey("management_company")?(String)data.get("management_company"):"";
		final LinearLayout management_companyLayout = (LinearLayout)findViewById(R.id.ll_management_company);
		if(management_company!=null && !management_company.equals(""))
		{
			management_companyLayout.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_management_company)).setText(management_company);
		}
		else
		{
			management_companyLayout.setVisibility(View.GONE);
		}
		
		String facility = data.containsKey("facility")?(String)data.get("facility"):"";
		final LinearLayout facilityLayout = (LinearLayout)findViewById(R.id.ll_facility);
		if(facility!=null && !facility.equals(""))
		{
			facilityLayout.setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_facility)).setText(facility);
		}
		else
		{
			facilityLayout.setVisibility(View.GONE);
		}

		// The coordinates are captured as finals so that both the floating icon and the map row
		// call openMap with the values from this bind.
		String map_icon = data.containsKey("map_icon")?(String)data.get("map_icon"):"";
		final String lat = data.containsKey("lat")?(String)data.get("lat"):"";
		final String lng = data.containsKey("lng")?(String)data.get("lng"):"";
		final ImageView floatButton = (ImageView)findViewById(R.id.map_and_rim_icon);
		floatButton.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				openMap(lat,lng);
			}
    	});
		LinearLayout mapLayout = (LinearLayout)findViewById(R.id.ll_price_map);
		mapLayout.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				openMap(lat,lng);
			}
    	});
		// The floating map button shows the map_icon image, or the loader's default when the URL
		// is empty.
		ImageLoader.getInstance().loadUrlWithDefault(map_icon, floatButton);
		
	}
	
	/**
	 * Pages the inflated photo views. A null list is replaced by an empty one, so getCount is 0
	 * instead of throwing.
	 */
	private class PicPagerAdapter extends PagerAdapter  
	{  
	    private List<View> views; 
	    public PicPagerAdapter(List<View> listViews) {  
	    	if(listViews!=null)
	    	{
	    		views = listViews;  
	    	}
	    	else
	    	{
	    		views = new ArrayList<View>();
	    	}
	    }
	    @Override  
	    public int getCount() {  
	        return views.size();  
	    }  
	    @Override  
	    public Object instantiateItem(ViewGroup container, int position) {  
	    	// Inserts the stored view and returns the view itself as the page key, which is what
	    	// lets isViewFromObject compare by identity; a position beyond the list returns null.
	    	if(views.size()>position)
	    	{
	    		View view = views.get(position);
	    		if(view!=null)
	    		{
	    			container.addView(view, 0);  
			        return views.get(position);  
	    		}
	    	}
	    	return null;
	    }  
	    @Override  
	    public void destroyItem(ViewGroup container, int position, Object object) {  
	    	if(views.size()>position)
	    	{
	    		View view = views.get(position);
	    		if(view!=null)
	    		{
	    			container.removeView(view);
	    		}
	    	}
	    }
	    @Override  
	    public boolean isViewFromObject(View arg0, Object arg1) {  
	        return arg0 == arg1;  
	    }  
	}  
	/**
	 * Renders House rows for the rent and sale list and converts raw maps into House objects. The
	 * rows come from the base adapter's items list, filled through addItems and clearItems.
	 */
	public class HouseListAdapter extends com.lanvavio.android.baselib.base.BaseListAdapter<House>
	{
		private LayoutInflater inflater;
		private ArticleReadHelper viewedHelper;
		private String listType = "";
		private String vipPicUrl = "";
		public HouseListAdapter(Context context,ArticleReadHelper helper)
		{
			super(context);
			viewedHelper = helper;
			inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Reads the VIP badge URL once per adapter from the "vipPic" icon info; that lookup
			// must return a map.
			vipPicUrl = (String)IconJsonParser.getIconInfo(context, "vipPic").get("pic_url");
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			House item = (House)items.get(position);
			// Reduces the house code to its first letter: "R" and "S" are kept and any other
			// letter becomes "N". For example, "S123" gives "S", "X9" gives "N", and an empty or
			// null code gives "".
			String hId =  item.getHouseCode();
			String fChar = "";
    		if(hId!=null && hId.length()>0)
    		{
    			fChar = hId.substring(0,1);
    		}
    		if(fChar.length()>0)
        	{
        		if(!fChar.equals("R")
    			&&
    			!fChar.equals("S"))
        		{
        			fChar = "N";
        		}
        	}

			// Standard holder recycling: the view lookups run once per inflated row, and later
			// binds reuse the cached references.
			if(convertView==null)
			{
				convertView = inflater.inflate(R.layout.item_house_list, null);
				holder = new ViewHolder();
				holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_house_list_item);
				holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_house_list_item);
				holder.priceText = (TextView)convertView.findViewById(R.id.price);
				holder.areaText = (TextView)convertView.findViewById(R.id.view_list_view_item);
				holder.addressText = (TextView)convertView.findViewById(R.id.commAndAddress);
				holder.unitText = (TextView)convertView.findViewById(R.id.price_unit);
				holder.titleText = (TextView)convertView.findViewById(R.id.title);
				holder.vipIcon = (ImageView)convertView.findViewById(R.id.is_mvip);
				holder.coverImage = (ImageView)convertView.findViewById(R.id.image);
				holder.tag1Text = (TextView)convertView.findViewById(R.id.tag_arr_1);
				holder.tag2Text = (TextView)convertView.findViewById(R.id.tag_arr_2);
				holder.tag3Text = (TextView)convertView.findViewById(R.id.tag_arr_3);
				holder.perPriceText = (TextView)convertView.findViewById(R.id.tv_per_price);
				holder.maxDiscountText = (TextView)convertView.findViewById(R.id.tv_max_discount);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			// Video rows show only the video layout and skip the rest of the binding, so the
			// hidden content views keep whatever the recycled row held.
			if(item.isHasVideo()){
				//有视频
				holder.videoLayout.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);

			}else {
				//无视频
				holder.videoLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.priceText.setText(item.getPrice().trim());
				holder.unitText.setText(item.getPriceUnit());
				holder.areaText.setText(item.getArea().trim());
				holder.addressText.setText(item.getAddress().trim());
				holder.titleText.setText(item.getTitle().trim());
				if(item.getIsMvip().equals("1"))
				{
					ImageLoader.getInstance().loadUrlWithPlaceholder(vipPicUrl,holder.vipIcon,R.drawable.ic_house_mvip);
					holder.vipIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.vipIcon.setVisibility(View.GONE);
				}
				// Price and unit color follow the region name: the sale name gives the sale color,
				// the housing name the housing color, and anything else the rent color.
				if(item.getRegionName().equals(LookupTables.typeEnglishNames.get("sale")))
				{
					holder.priceText.setTextColor(mContext.getResources().getColorStateList(R.color.price_sale));
					holder.unitText.setTextColor(mContext.getResources().getColorStateList(R.color.price_sale));
				}
				else if(item.getRegionName().equals(LookupTables.typeEnglishNames.get("housing")))
				{
					holder.priceText.setTextColor(mContext.getResources().getColorStateList(R.color.price_housing));
					holder.unitText.setTextColor(mContext.getResources().getColorStateList(R.color.price_housing));
				}
				else
				{
					holder.priceText.setTextColor(mContext.getResources().getColorStateList(R.color.price_rent));
					holder.unitText.setTextColor(mContext.getResources().getColorStateList(R.color.price_rent));
				}
				String coverSrc = item.getCoverSrc();
				ImageLoader.getInstance().loadUrlWithDefault(coverSrc, holder.coverImage);
				// A tag is shown only when it is non-blank; otherwise its view is hidden so a
				// recycled row doesn't show an old tag.
				if(!TextUtils.isEmpty(item.getTagArr1()) && !item.getTagArr1().trim().equals(""))
				{
					holder.tag1Text.setText(item.getTagArr1().trim());
					holder.tag1Text.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.tag1Text.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(item.getTagArr2()) && !item.getTagArr2().trim().equals(""))
				{
					holder.tag2Text.setText(item.getTagArr2().trim());
					holder.tag2Text.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.tag2Text.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(item.getTagArr3()) && !item.getTagArr3().trim().equals(""))
				{
					holder.tag3Text.setText(item.getTagArr3().trim());
					holder.tag3Text.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.tag3Text.setVisibility(View.GONE);
				}

				// For "N" codes the area gets its unit, the address slot shows the unit price, the
				// price slot shows the total price, and the real address moves to the second
				// address line.
				if(fChar.equals("N"))
				{
					holder.areaText.setText(item.getArea().trim()+item.getAreaUnit().trim());
					holder.addressText.setText(item.getPrice().trim()+item.getPriceUnit().trim());
					holder.priceText.setText(item.getTotalPrice().trim());
					holder.unitText.setText(item.getTotalUnit());
					TextView addressTextView = (TextView)convertView.findViewById(R.id.commAndAddress2222);
					addressTextView.setText(item.getAddress().trim());
					addressTextView.setVisibility(View.VISIBLE);
					if(listType!=null && listType.equals("2")){
						((ImageView)convertView.findViewById(R.id.is_new_house)).setVisibility(View.VISIBLE);
					}else{
						((ImageView)convertView.findViewById(R.id.is_new_house)).setVisibility(View.GONE);
					}
					// Remark "2" and "3" each show their own badge; any other value hides both.
					if(item.getRemark().equals("2")){
						((ImageView)convertView.findViewById(R.id.is_new_house_2)).setVisibility(View.VISIBLE);
						((ImageView)convertView.findViewById(R.id.is_new_house_3)).setVisibility(View.GONE);
					}else if(item.getRemark().equals("3")){
						((ImageView)convertView.findViewById(R.id.is_new_house_2)).setVisibility(View.GONE);
						((ImageView)convertView.findViewById(R.id.is_new_house_3)).setVisibility(View.VISIBLE);
					}else{
						((ImageView)convertView.findViewById(R.id.is_new_house_2)).setVisibility(View.GONE);
						((ImageView)convertView.findViewById(R.id.is_new_house_3)).setVisibility(View.GONE);
					}
				}
				else
				{
					// Other codes hide the second address line and all three badges, which undoes
					// what an "N" row left on a recycled view.
					TextView addressTextView = (TextView)convertView.findViewById(R.id.commAndAddress2222);
					addressTextView.setText(item.getAddress().trim());
					addressTextView.setVisibility(View.GONE);
					((ImageView)convertView.findViewById(R.id.is_new_house)).setVisibility(View.GONE);
					((ImageView)convertView.findViewById(R.id.is_new_house_2)).setVisibility(View.GONE);
					((ImageView)convertView.findViewById(R.id.is_new_house_3)).setVisibility(View.GONE);
				}

				// Both labels are hidden first because rows are recycled. The per-price tag shows
				// only for non-"N" codes and the sale tag only for "N" codes.
				holder.perPriceText.setVisibility(View.GONE);
				if(!fChar.equals("N") && item.getPriceTag()!=null && item.getPriceTag().length()>0)
				{
					holder.perPriceText.setText(item.getPriceTag());
					holder.perPriceText.setVisibility(View.VISIBLE);
				}
				holder.maxDiscountText.setVisibility(View.GONE);
				if(fChar.equals("N") && item.getSaleTag()!=null && item.getSaleTag().length()>0)
				{
					holder.maxDiscountText.setText(item.getSaleTag());
					holder.maxDiscountText.setVisibility(View.VISIBLE);
				}
				// The list click handler reads the House back from this tag.
				holder.titleText.setTag(item);
				if(viewedHelper!=null)
				{
					// Houses recorded as read get a grey title and others black; with no helper
					// the title keeps its previous color.
					if(viewedHelper.isArticleRead(viewedHelper, item.getHouseCode()))
					{
						holder.titleText.setTextColor(Color.parseColor("#ff666666"));
					}
					else
					{
						holder.titleText.setTextColor(Color.parseColor("#000000"));
					}
				}
			}
			return convertView;
		}

		/**
		 * Maps each raw house map to a House. houseid, title, price, area, address and cover_src
		 * are copied as-is, even when absent. isvip defaults to "0", ownerid to "-1", and
		 * price_unit and perprice to "". A null or empty input gives an empty list.
		 */
		public List<House> buildHouseList(List<HashMap<String, Object>> houseList,boolean isStarred)
		{
			List<House> houses = new ArrayList<House>();
			if(houseList!=null && houseList.size()>0)
			{
				for(int i=0;i<houseList.size();i++)
				{
					HashMap<String, Object> map = houseList.get(i);
					House house = new House();
					house.setStarred(isStarred);
					house.setHouseCode((String)map.get("houseid"));
					house.setTitle((String)map.get("title"));
					house.setPrice((String)map.get("price"));
					String priceUnit = map.containsKey("price_unit")?(String)map.get("price_unit"):"";
					house.setPriceUnit(priceUnit);
					String priceTag = map.containsKey("perprice")?(String)map.get("perprice"):"";
					house.setPriceTag(priceTag);
					house.setArea((String)map.get("area"));
					house.setAddress((String)map.get("address"));
					String isMvip = map.containsKey("isvip")?(String)map.get("isvip"):"0";
					house.setIsMvip(isMvip);
					String ownerId = map.containsKey("ownerid")?(String)map.get("ownerid"):"-1";
					house.setOwnerId(ownerId);
					house.setCoverSrc((String)map.get("cover_src"));
					house.setTagArr1("");
					house.setTagArr2("");
					house.setTagArr3("");
					// Only non-blank tags count, in order, and at most three are stored. For
					// example, ["", "Sea", " ", "Pet", "Gym", "Pool"] gives tag1 "Sea", tag2 "Pet"
					// and tag3 "Gym".
					ArrayList<String> tags = map.containsKey("tagArr")?(ArrayList<String>)map.get("tagArr"):null;
					if(tags!=null)
					{
						int index = 0;
						for(int j=0;j<tags.size();j++)
						{
							String tag = tags.get(j);
							if(TextUtils.isEmpty(tag) || tag.trim().equals("")) continue;
							
							switch(index)
							{
								case 0:
									house.setTagArr1(tag);
									break;
								case 1:
									house.setTagArr2(tag);
									break;
								case 2:
									house.setTagArr3(tag);
									break;
							}
							index += 1;
						}
					}
					houses.add(house);
				}
			}
			return houses;
		}
		/**
		 * Holds the row's views once found, so rebinding a recycled row skips repeated view
		 * lookups.
		 */
		class ViewHolder
		{
			public LinearLayout videoLayout;
			public RelativeLayout contentLayout;
			public TextView priceText;//价格
			public TextView areaText;//面积
			public TextView addressText;//屋苑
			public TextView unitText;//单位
			public TextView titleText;//标题
			public ImageView vipIcon;//vip标识
			public TextView perPriceText;//平方呎呎价
			public TextView maxDiscountText;//最高折扣
			public ImageView coverImage;
			public TextView tag1Text;
			public TextView tag2Text;
			public TextView tag3Text;
		}
	}
}

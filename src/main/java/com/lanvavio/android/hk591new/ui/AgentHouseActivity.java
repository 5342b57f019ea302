/*
 * Shows one pager tab per label listed for the channel id passed in the intent extras, and gives
 * each tab its own AgentHouseFragment. onCreate fills the static title and label maps and reads
 * the extras, then calls initViews, initTabs and initViewPager in that order. That order matters:
 * initTabs builds the page-change listener that initViewPager attaches. A tab click moves the
 * ViewPager, and a page selection then slides the indicator image and recolours the tabs through
 * selectTab. selectTab records currentPosition, which the refresh button uses to pick the fragment
 * to refresh.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.fragment.AgentHouseFragment;
import com.lanvavio.android.hk591new.model.HouseRecord;
import com.lanvavio.android.hk591new.model.UserReview;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab per label of the channel given in "channelId". Each tab is an AgentHouseFragment in the
 * ViewPager, with a sliding indicator image under the tab strip.
 */
public class AgentHouseActivity extends BaseFragmentActivity{
	
	/**
	 * Static, so every instance shares these maps; each onCreate writes the same keys again, and
	 * channelId is used to look up both maps.
	 */
	public static Map<String,String> tabTitles = new HashMap<String, String>();
	public static Map<String,String[]> tabLabels = new HashMap<String, String[]>();
	
	private Context context;
	private BaseApplication app;
	
    private ImageButton backButton;
    private TextView titleText;
    private ImageButton refreshButton;
    
    private SharedPrefs prefs = null;
    private SearchFilterHelper agentHelper = null;
    private HouseRecordDao service = null;
    /**
     * Taken from tabLabels for channelId; its length sets how many tab views, fragments and
     * indicator slots exist.
     */
    private String[] tabNames;
    private TextView[] tabViews;
	private int currentTab = -1;
	private HouseRecord agentAds;
	private String replaceFlag;
	private ViewPager viewPager = null;
	/**
	 * Index of the selected tab, kept as a string and parsed back by the refresh listener; "0"
	 * matches the page that initViewPager(0) opens first.
	 */
	private String currentPosition = "0";
	private String channelId;
	private TabPageChangeListener pageChangeListener;
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_agent_house);
		
		context = this;
		app = BaseApplication.getInstance();
		prefs = new SharedPrefs(context, "hk591new");
		agentHelper = new SearchFilterHelper(this);
		service = HouseRecordDao.getInstance(this);
		
		// Channels "1" and "2" both get the same title and the same three labels.
		tabTitles.put("1", context.getResources().getString(R.string.agent_house_header_title));
		tabLabels.put("1", new String[]{context.getResources().getString(R.string.agent_house_text_closed),context.getResources().getString(R.string.agent_house_text_expired),context.getResources().getString(R.string.agent_house_text_deal)});
		tabTitles.put("2", context.getResources().getString(R.string.agent_house_header_title));
		tabLabels.put("2", new String[]{context.getResources().getString(R.string.agent_house_text_closed),context.getResources().getString(R.string.agent_house_text_expired),context.getResources().getString(R.string.agent_house_text_deal)});
		
		// When there are no extras, agentAds, replaceFlag and channelId all stay null.
		Bundle b = getIntent().getExtras();
		if(b!=null){
			agentAds = b.containsKey("agentAds")?(HouseRecord)b.getSerializable("agentAds"):null;
			replaceFlag = b.containsKey("isReplace")?b.getString("isReplace"):null;
			channelId = b.containsKey("channelId")?b.getString("channelId"):null;
		}
		
		// Precondition: channelId must be one of the keys filled above ("1" or "2"), because
		// tabNames.length is read on the next line.
		tabNames = tabLabels.get(channelId);
		tabViews = new TextView[tabNames.length];
		
		boolean isConnect = NetworkUtils.isNetworkAvailable(context);
		// The offline toast appears only when channelId does not start with "0"; for "1" and "2"
		// the check always runs.
		if(!channelId.substring(0,1).equals("0")){
			if(!isConnect){
				Toast.makeText(app, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
			}
		}
		
		initViews();
		initTabs();
		initViewPager(0);
	}
	
	private void initViews(){
		backButton = (ImageButton)findViewById(R.id.head_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView)findViewById(R.id.head_title_text);
		titleText.setText(tabTitles.get(channelId));
		
		refreshButton = (ImageButton)findViewById(R.id.head_right_btn);
		refreshButton.setOnClickListener(new RefreshClickListener());
	}
	
	
	public HouseRecord getAgentAds() {
		return agentAds;
	}

	public String getReplaceFlag() {
		return replaceFlag;
	}
	
	public class RefreshClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			startRefresh();
			
			// currentPosition indexes the fragments list, whose order matches the tab indices
			// built in initViewPager.
			int curPosition = Integer.parseInt(currentPosition);
			AgentHouseFragment curFragment = (AgentHouseFragment)fragments.get(curPosition);
			curFragment.refresh();
		}
	}
	
	public void startRefresh(){
		// Clearing first means repeated taps restart one animation rather than stacking them; the
		// animation repeats until stopRefresh is called.
		stopRefresh();
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.refresh);
	    anim.setRepeatMode(Animation.RESTART);
	    anim.setRepeatCount(Animation.INFINITE);
	    refreshButton.startAnimation(anim);
	}
	
	public void stopRefresh(){
		refreshButton.clearAnimation();
	}
	
	public void initTabs(){
		LinearLayout layout = (LinearLayout)findViewById(R.id.slide_header_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		// Equal weights make each tab take the same share of the strip's width.
		params.weight = 1.0f;
		for(int i=0;i<tabNames.length;i++){
			TextView tabView = new TextView(context);
			tabView.setLayoutParams(params);
			tabView.setText(tabNames[i]);
			tabView.setGravity(Gravity.CENTER);
			if(i==0){
				// The first tab starts in the selected colour because the pager opens on page 0;
				// selectTab uses the same colours later.
				tabView.setTextColor(0xfffe9002);
			}else{
				tabView.setTextColor(Color.BLACK);
			}
			tabView.setTextSize(18);
			tabView.setOnClickListener(new TabClickListener(i));
			tabViews[i] = tabView;
			layout.addView(tabView);
		}
		
		ImageView indicator = (ImageView) findViewById(R.id.slide_header_image);
		int width = BitmapFactory.decodeResource(getResources(), R.drawable.slide_header_image).getWidth();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		//根据屏幕尺寸计算
		int offset = (screenWidth / tabNames.length - width)/2;
		int one = screenWidth / tabNames.length;
		
		Matrix matrix = new Matrix();  
		matrix.postTranslate(offset, 0);  
		indicator.setImageMatrix(matrix);
		
		// Created here so that initViewPager, which runs after this, can attach it to the
		// ViewPager.
		pageChangeListener = new TabPageChangeListener();
		pageChangeListener.setIndicator(indicator);
		pageChangeListener.setStartOffset(offset);
		pageChangeListener.setTabWidth(one);
	}
	
	/**
	 * Remembers the last selected page and animates the indicator from that tab's slot to the new
	 * one; only positions 0 to 2 are handled.
	 */
	public class TabPageChangeListener implements ViewPager.OnPageChangeListener{
		/** 当前页面 */
		private int currentPage;
		private ImageView indicator;
		private int startOffset;
		private int tabWidth;

		public void setTabWidth(int tabWidth) {
			this.tabWidth = tabWidth;
		}

		public void setIndicator(ImageView indicator) {
			this.indicator = indicator;
		}
		
		public void setStartOffset(int startOffset) {
			this.startOffset = startOffset;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
            Animation animation = null;  
            // x values are multiples of tabWidth; for example, with tabWidth 240, going from page
            // 1 to page 2 animates from 240 to 480. Reselecting the same page, or any position
            // above 2, leaves animation null, so only the tab colours change.
            switch (position) {  
            case 0: 
                if (currentPage == 1) {  
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);  
                } else if (currentPage == 2) {  
                    animation = new TranslateAnimation(2*tabWidth, 0, 0, 0);  
                }  
                break;
                
            case 1: 
                if (currentPage == 0) {  
                    animation = new TranslateAnimation(startOffset, tabWidth, 0, 0);  
                } else if (currentPage == 2) {  
                	animation = new TranslateAnimation(2*tabWidth,tabWidth, 0, 0);  
                }  
                break;
                
            case 2: 
                if (currentPage == 0) {  
                	animation = new TranslateAnimation(startOffset, 2*tabWidth, 0, 0);  
                } else if (currentPage == 1) {  
                    animation = new TranslateAnimation(tabWidth, 2*tabWidth, 0, 0);  
                }  
                break;  
            }  
            // Updated before the animation starts, so the next selection knows which slot the
            // indicator left.
            currentPage = position;
            if(animation != null){
            	animation.setFillAfter(true);// True:图片停在动画结束位置
            	// The slide takes 300 ms.
            	animation.setDuration(300);
            	indicator.startAnimation(animation);
            }		
            
            selectTab(position);
		}
	}
	
	/**
	 * Each tab holds its own index; setCurrentItem then fires onPageSelected when the page
	 * actually changes, and that call recolours the tabs.
	 */
	public class TabClickListener implements View.OnClickListener{
		private int tabIndex = 0;
		public TabClickListener(int index){
			tabIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}
	
	public void selectTab(int position){
		// Stored as a string and read back by RefreshClickListener.
		currentPosition = String.valueOf(position);
		for(int i=0;i<tabNames.length;i++){
			if(position==i){
				tabViews[i].setTextColor(0xfffe9002);
		    }else{
		    	tabViews[i].setTextColor(Color.BLACK);
		    }
		}
	}
	
	private void initViewPager(int index){
		viewPager = (ViewPager)findViewById(R.id.viewpage);
		
		fragments = new ArrayList<Fragment>();
		// One fragment per tab, each given the channel id and its tab index as a string.
		for(int i=0;i<tabNames.length;i++){
			AgentHouseFragment fragment = AgentHouseFragment.newInstance(channelId, String.valueOf(i));
			fragments.add(fragment);
		}

		FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		// The listener is attached after setCurrentItem(0), so the initial page does not trigger
		// it; initTabs has already coloured tab 0.
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	
	/**
	 * Serves the fixed fragment list built in initViewPager; page titles are empty because the tab
	 * strip is drawn by initTabs.
	 */
	class FragmentListAdapter extends androidx.fragment.app.FragmentPagerAdapter {
	    private List<Fragment> fragments;
	    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
	        super(fm);
	        this.fragments = fragments;
	    }

	    @Override
	    public Fragment getItem(int i) {
	    	return fragments==null||fragments.size()==0?null:fragments.get(i);
	    }

	    @Override
	    public int getCount() {
	        return fragments==null?0:fragments.size();
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	    	return "";
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getItemId();
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		View parent = menuInfo.targetView;
		// Looks for the question view in the long-pressed row and the UserReview held in its tag;
		// every path that completes reports the item as handled.
		TextView question = (TextView)parent.findViewById(R.id.question);
		if(question==null){
			return true;
		}
		
		UserReview data = (UserReview)question.getTag();
		if(data==null){
			return true;
		}

		return true;
	}

}

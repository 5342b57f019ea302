/*
 * Shows user reviews as question and answer tabs in a ViewPager of UserReviewFragment pages, with
 * a row of text tabs and a sliding indicator image above it. onCreate fills the static title and
 * label maps for the review type, then builds the header buttons, the tab row and indicator, and
 * the pager, in that order. Tab clicks move the pager, and the pager's page-selected callback
 * animates the indicator and calls selectTab, which recolours the tabs and records currentIndex.
 * The refresh button uses currentIndex to pick the fragment to reload.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.model.UserReview;
import com.lanvavio.android.hk591new.ui.fragment.UserReviewFragment;
import com.lanvavio.android.hk591new.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserReviewActivity extends BaseFragmentActivity {

	//全局数据
	private BaseApplication app;
	private Context context;

	//页头
	private ImageButton backButton;
	private TextView titleText;
	private ImageButton refreshButton;
	
	//Fragment管理相关
	private ViewPager viewPager= null;
	private ArrayList<Fragment> fragments;
	private PageChangeListener pageListener;
	
	//页签数据
	private String[] texts;
	/**
	 * Static maps shared by every instance of this activity, keyed by review type and refilled on
	 * each onCreate; headerTitles gives the header text and questionAnswers the tab labels.
	 */
	public static Map<String,String> headerTitles = new HashMap<String,String>();
	public static Map<String,String[]> questionAnswers = new HashMap<String, String[]>();
	private TextView[] tabViews;
	
	/**
	 * Key into both static maps, also passed to every fragment; "01" is the only key that onCreate
	 * fills.
	 */
	private String reviewType = "01";
	/**
	 * Index of the selected tab kept as a string; RefreshClickListener parses it back to index the
	 * fragments list.
	 */
	private String currentIndex = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_review);

		context = this;
		app = (BaseApplication) this.getApplication();

		headerTitles.put("01", context.getResources().getString(R.string.user_review_header_title));
		
		questionAnswers.put("01", 
							new String[]{context.getResources().getString(R.string.user_review_text_question),
										 context.getResources().getString(R.string.user_review_text_answer)
										 });
		
		// The number of labels sets the number of tabs, pages and fragments, which is two for
		// "01".
		texts = questionAnswers.get(reviewType);
		tabViews = new TextView[texts.length];

		//检查网络连接情况
		boolean checkNetwork = NetworkUtils.isNetworkAvailable(context);
		// With reviewType "01" the first character is "0", so this check is skipped and no toast
		// is shown even when offline.
		if(!reviewType.substring(0,1).equals("0")){
			if (!checkNetwork){
				Toast.makeText(app, R.string.sys_network_error,Toast.LENGTH_SHORT).show();
			}
		}

		// Order matters: initSlideHeader creates pageListener, which initViewPager attaches, and
		// the tab listeners need viewPager only once clicked.
		initViews();
		initSlideHeader();
		initViewPager(0);
	}
	
	/**
	 * 初始化页头按钮事件
	 */
	private void initViews(){
		backButton = (ImageButton)findViewById(R.id.head_back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserReviewActivity.this.finish();
			}
		});
		
		titleText = (TextView)findViewById(R.id.head_title_text);
		titleText.setText(headerTitles.get(reviewType));
		
		refreshButton = (ImageButton)findViewById(R.id.head_right_btn);
		refreshButton.setOnClickListener(new RefreshClickListener());
	}
	
	public void startRefresh(){
		// Clearing first makes a repeated click restart the spinning animation instead of stacking
		// it; it then repeats until stopRefresh is called.
		stopRefresh();
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.refresh);
        operatingAnim.setRepeatMode(Animation.RESTART);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        refreshButton.startAnimation(operatingAnim);
	}

	public void stopRefresh(){
		refreshButton.clearAnimation();
	}


	/**
	 * 初始化滑动页头
	 */
	public void initSlideHeader(){
		
		LinearLayout  tabLayout = (LinearLayout) findViewById(R.id.slide_header_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 on every tab splits the row width equally among the labels.
        layoutParams.weight = 1;
        
        for(int index = 0;index < texts.length;index ++ ){
        	
            TextView text = new TextView(context);
            text.setLayoutParams(layoutParams);
            text.setText(texts[index]);
            text.setGravity(Gravity.CENTER);
            // Tab 0 starts highlighted to match initViewPager(0), because the page listener is
            // attached after that first selection and does not fire for it.
            if(index == 0){  
                text.setTextColor(0xFFFE9002);
            }else{
                text.setTextColor(Color.BLACK); 
            }    
            text.setTextSize(18);  
            text.setOnClickListener(new TabClickListener(index));
            tabViews[index] = text;
            tabLayout.addView(text); 
        }
        
        ImageView imageView = (ImageView) findViewById(R.id.slide_header_image);
        Bitmap bmpIndicator = BitmapFactory.decodeResource(getResources(),R.drawable.slide_header_image);
        
        int bmpWidth = bmpIndicator.getWidth();
        
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();         
        // Centres the indicator bitmap within the first tab; for example a 720 px screen, two tabs
        // and a 100 px bitmap give tabWidth 360 and startOffset (360 - 100) / 2 = 130.
        int startOffset = (screenWidth/texts.length - bmpWidth)/2;
        int tabWidth = screenWidth/texts.length;
        
        Matrix matrix = new Matrix(); 
        matrix.postTranslate(startOffset,0); 
        // The matrix places the indicator image; the translate animations below move the whole
        // view relative to this placement.
        imageView.setImageMatrix(matrix); 
        
        pageListener = new PageChangeListener();
        pageListener.setIndicator(imageView);
        pageListener.setStartOffset(startOffset);
        pageListener.setTabWidth(tabWidth);
	}
	 
    /**
     * Animates the indicator between tabs when the pager settles on a page and keeps the tab
     * colours in step; its three fields must be set by initSlideHeader before it is attached.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener{
    	
        // width of indicator
        private int tabWidth;

        private ImageView indicator;

        private int startOffset;
        
        /**
         * Starts at 0, the page initViewPager opens on, so the first move is animated from tab 0.
         */
        private int lastPosition;

        public void setTabWidth(int w){
             tabWidth = w;
        }

		public void setIndicator(ImageView indicator) {
			this.indicator = indicator;
		}

		public void setStartOffset(int startOffset) {
			this.startOffset = startOffset;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
			Animation animation = null;

			// Only positions 0 to 2 are handled; any other position, or a pair not listed, leaves
			// animation null, so the indicator stays put while the tabs are still recoloured. For
			// example, going from page 1 to page 0 with tabWidth 360 translates X from 360 to 0.
			switch(position){
                case 0:
                {
                    if(lastPosition == 1){
                        animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    }else if(lastPosition == 2){
                        animation = new TranslateAnimation(tabWidth*2, 0, 0, 0);
                    }
                    break;
                }
                case 1:
                {
                    if(lastPosition == 0){
                        animation = new TranslateAnimation(startOffset,tabWidth,0,0);                        
                    }else if(lastPosition == 2){
                        animation = new TranslateAnimation(tabWidth*2,tabWidth,0,0);
                    }
                    break;
                }
                case 2:
                {
                    if(lastPosition == 0){
                        animation = new TranslateAnimation(startOffset,tabWidth*2,0,0);      
                    }else if(lastPosition == 1){
                        animation = new TranslateAnimation(tabWidth,tabWidth*2,0,0);
                    }                    
                    break;
                }
			}

			lastPosition = position;
			
            if(animation != null){
                // Fill-after keeps the indicator at the end X once the 300 ms animation finishes,
                // so the next animation's start value must match that resting place.
                animation.setFillAfter(true);
                animation.setDuration(300);
                indicator.startAnimation(animation);
            }
            
            // Recolours the tabs and updates currentIndex, so the refresh button reloads the page
            // just selected.
            selectTab(position);  
		}
    	
    }
    
	/**
	 * 对tab设定选中状态
	 * 
	 * @param tabNum
	 *            选中tab的编号
	 */
	public void selectTab(int tabNum) {
		currentIndex = String.valueOf(tabNum);
        for(int index = 0;index<texts.length;index++){             
            if(tabNum == index){
            	tabViews[index].setTextColor(0xFFFE9002);
            }else{
            	tabViews[index].setTextColor(Color.BLACK); 
            }
        }
	}

	public class TabClickListener implements View.OnClickListener{

		private int position = 0;

		public TabClickListener(int idx){
			this.position = idx;
		}
		
		@Override
		public void onClick(View v) {
			// Changing the page fires onPageSelected, which moves the indicator and highlights
			// this tab; clicking the tab already shown changes nothing.
			viewPager.setCurrentItem(position);
		}
		
	}
	
	/**
	 * 初始化viewPager设定
	 * 
	 * @param itemNo
	 *            当前选中的tab的编号
	 */
    private void initViewPager(int itemNo) {
    	
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        fragments = new ArrayList<Fragment>();  
        
        for(int i = 0; i<texts.length; i++){
        	// After a re-creation the pager shows the fragments the manager restored under the
        	// adapter's tag, so those are kept here for the refresh button to reload.
        	Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpage + ":" + i);
        	fragments.add(restored != null ? restored : UserReviewFragment.newInstance(reviewType, String.valueOf(i)));
        }	
             
        // The adapter holds the same list the refresh listener reads, so the fragment it reloads
        // is the one the pager shows.
        viewPager.setAdapter(new ReviewPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(itemNo);
        // Attached after setCurrentItem, so the initial selection of itemNo does not run
        // onPageSelected.
        viewPager.setOnPageChangeListener(pageListener);
    }
    
    /**
	 * Adapter for fragment in view pager
	 */
	class ReviewPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

		private List<Fragment> fragments;
		public ReviewPagerAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// A null is returned only for an empty list, and in that case getCount reports 0.
			if(null != fragments && fragments.size() != 0) {
				return fragments.get(position);
			}else{
				return null;
			}
		}
		
		@Override
		public int getCount() {
			return null == fragments ? 0 : fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are empty because the tab row above the pager is built from separate
			// TextViews.
			return "";
		}
	}
	
	public class RefreshClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			startRefresh();
			// Casts the fragment at the selected index, restored or new, to UserReviewFragment to
			// call reload.
			UserReviewFragment fragment = (UserReviewFragment)(fragments.get(Integer.parseInt(currentIndex)));
			fragment.reload();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Looks for the question TextView in the long-pressed list row and the UserReview stored
		// as its tag; every path returns true, so the item counts as handled.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		View mView = (View)info.targetView;
		TextView txtView = (TextView) mView.findViewById(R.id.question);
		
		if (txtView == null){
			return true;
		}

		UserReview userReview = (UserReview) txtView.getTag();
		if(userReview == null){
			return true;
		}
		
		return true;
	}

}

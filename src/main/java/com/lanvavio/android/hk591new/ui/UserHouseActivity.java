/*
 * Shows one of a user's house lists as a ViewPager of UserHouseFragment tabs. List ids starting
 * with "0" cover favourites, browse history and call records, and the others cover the user's own
 * open, closed and dealt listings; the tab labels come from labelsByListId. onCreate fills the
 * static title and label tables from string resources, builds the header tabs and the sliding
 * indicator, then creates one fragment per label and hands each refreshHandler so it can report
 * checkbox changes. The favourites list has an edit mode with select-all and batch delete, which
 * removes rows locally and then posts their ids to the server. Listing rows send their action
 * buttons through onHouseButtonClick, which opens dialogs or other activities or runs
 * HouseActionTask; most paths end by reloading the fragment at currentTab, which highlightTab
 * keeps in step with the pager.
 */
package com.lanvavio.android.hk591new.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.android.baselib.util.JsonParser;
import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity;
import com.lanvavio.android.hk591new.adapter.UserHouseAdapter;
import com.lanvavio.android.hk591new.api.ApiUrls;
import com.lanvavio.android.hk591new.api.LookupTables;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.cache.HouseRecordDao;
import com.lanvavio.android.hk591new.filter.LoginManager;
import com.lanvavio.android.hk591new.filter.SearchFilterHelper;
import com.lanvavio.android.hk591new.ui.fragment.UserHouseFragment;
import com.lanvavio.android.hk591new.model.House;
import com.lanvavio.android.hk591new.model.UserPlan;
import com.lanvavio.android.hk591new.network.HttpRequestManager;
import com.lanvavio.android.hk591new.callback2.ResponseCallback;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.NetworkUtils;
import com.lanvavio.android.hk591new.util.SignatureUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * use for show various User's house
 * This activity contains some fragment to get different data (user's house ) data from the API or cursor 
 */
public class UserHouseActivity extends BaseFragmentActivity {
	
	/**
	 * Set to this activity in onCreate. Dialogs, resource lookups and toasts go through it, so it
	 * is null until onCreate runs.
	 */
	private Context context = null;
	private BaseApplication app = null;
	private SharedPrefs prefs = null;
	private SearchFilterHelper houseActionHelper = null;
	private HouseRecordDao dbHelper = null;
	/**
	 * Static and shared by the favourites sync and every HouseActionTask. Each show call replaces
	 * the reference, so a later dismiss closes whichever dialog was shown most recently.
	 */
	private static ProgressDialog progressDialog;
	
	/**
	 * Header titles keyed by list id. Ids starting with "0" get an edit or clear button in
	 * initViews, and the rest get a refresh button. onCreate overwrites every entry with a string
	 * resource, so these literals only hold until the first creation.
	 */
	public static final Map<String, String> listTitles = new HashMap<String, String>();
	static {
    	listTitles.put("01", "心水樓盤");
    	listTitles.put("02", "瀏覽記錄");
    	listTitles.put("03",  "撥打記錄");
    	listTitles.put("11",  "刊登中的樓盤");
    	listTitles.put("12",  "關閉中的樓盤");
    	listTitles.put("13",  "已成交的樓盤");
    }
	    
    /**
     * Two labels, so lists mapped to this array get two tabs. onCreate replaces the array with
     * localised strings.
     */
    public static String[] saleTypeLabels = new String[] {
    	"租盤", "售盤"
    }; 
    public static String[] buyTypeLabels = new String[] {
    	"租屋", "買樓"
    }; 
    
    /**
     * The only three-label set, used for list "12". Its length sets that list's tab and fragment
     * count.
     */
    public static String[] closeReasonLabels = new String[] { 
    	"刊登過期", "自行關閉", "客服關閉"
    }; 
    
    /**
     * Maps a list id to its tab label array, and the array length decides how many tabs and
     * fragments initTabs and initViewPager build. onCreate must put the entries again after
     * swapping the static arrays, because the map still holds references to the old arrays.
     */
    public static Map<String, String[]> labelsByListId = new HashMap<String, String[]> ();
    static {
    	labelsByListId.put("01", buyTypeLabels);
    	labelsByListId.put("02", buyTypeLabels);
    	labelsByListId.put("03", buyTypeLabels);
    	labelsByListId.put("11", saleTypeLabels);
    	labelsByListId.put("12", closeReasonLabels);
    	labelsByListId.put("13", saleTypeLabels);
    }
    
    private ViewPager viewPager = null;
    /**
     * Page to open first. It is read from the "initViewPagerIndex" extra and defaults to 0.
     */
    private int initialTab = 0;
    /**
     * Stays "01" only when the intent carries no extras at all.
     */
    private String listId = "01";
    /**
     * Index of the visible tab, kept as a string and parsed with Integer.parseInt wherever the
     * active fragment is needed. Only highlightTab changes it.
     */
    private String currentTab = "0"; // 当前选中的tab索引
    
    /**
     * Record type per tab index, passed to the history and call-record count and delete calls. For
     * example, tab 1 uses "2".
     */
    public String[] recordTypeCodes = new String[] {"1", "2", "6", "8"};
    
    /**
     * True only when the "isImportNote" extra is true and the list is "01". When set, onCreate
     * skips the favourites sync.
     */
    public boolean importNote = false;

    private String[] tabTitles;
    private TextView[] tabViews;
    private ArrayList<Fragment> fragments;
    private TabPageChangeListener pageChangeListener;
    
    private int selectedPosition = -1; // 当前选中的Item的Position
    private int favoriteCount = 0;
    /**
     * These flags record whether select-all was used on tab 0 or tab 1 since the last reset, and
     * what it set. onPageSelected reads them to restore the select-all button on a tab switch. No
     * other tab index is tracked.
     */
    private boolean tab0Touched = false;
    private boolean tab1Touched = false;
    private boolean tab0AllChecked = false;
    private boolean tab1AllChecked = false;
    /**
     * Toggled by EditToggleListener and cleared by resetEditMode. Its value is copied into each
     * adapter's chooseVisible.
     */
    public boolean editMode = false;
    
    // ------------------- ui elements 
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton rightButton;
    private Button editButton;
    private Button deleteButton;
    private RadioButton selectAllButton;
    private RelativeLayout bottomDeleteLayout;
    
    // 列表项选中状态变化时(what == 200)更新刪除按钮
    private Handler refreshHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if (msg.what == 200) {
    			updateDeleteEnabled();
    		}
    	}
    };
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_house);
        
        context = this;
        app = (BaseApplication) this.getApplication();
        prefs = new SharedPrefs(context, "hk591new");
        houseActionHelper = new SearchFilterHelper(UserHouseActivity.this);
        dbHelper = HouseRecordDao.getInstance(this);
        
        // Replaces the hard-coded titles with localised resources. The map is static, so the new
        // values stay in place after this activity is gone.
        listTitles.put("01", context.getResources().getString(R.string.i_house_fav_text));
        listTitles.put("02", context.getResources().getString(R.string.i_house_history_text));
        listTitles.put("03",  context.getResources().getString(R.string.i_house_call_text));
        
        listTitles.put("11",  context.getResources().getString(R.string.i_house_house_open));
        listTitles.put("12",  context.getResources().getString(R.string.i_house_house_close));
        listTitles.put("13",  context.getResources().getString(R.string.i_house_house_deal));
        
        UserHouseActivity.saleTypeLabels = new String[] { context.getResources().getString(R.string.user_house_rent_text), context.getResources().getString(R.string.user_house_sale_text) }; 
    	UserHouseActivity.buyTypeLabels = new String[] { context.getResources().getString(R.string.user_house_rent_text_2), context.getResources().getString(R.string.user_house_sale_text_2) }; 
    	
        UserHouseActivity.closeReasonLabels = new String[] { context.getResources().getString(R.string.user_house_expired_text), context.getResources().getString(R.string.user_house_close_text), context.getResources().getString(R.string.user_house_service_text) }; 
        
        // The label arrays were just reassigned, and the map still points at the previous arrays
        // until they are put again.
        labelsByListId.put("01", buyTypeLabels);
    	labelsByListId.put("02", buyTypeLabels);
    	labelsByListId.put("03", buyTypeLabels);
    	labelsByListId.put("11", saleTypeLabels);
    	labelsByListId.put("12", closeReasonLabels);
    	labelsByListId.put("13", saleTypeLabels);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
        	listId = b.getString("listId");
        	// tabViews is sized to match tabTitles so that initTabs can fill it by index.
        	tabTitles = labelsByListId.get(listId);
        	tabViews = new TextView[tabTitles.length];
        	
        	importNote = b.containsKey("isImportNote")? b.getBoolean("isImportNote") : false;
        	// Any list other than "01" forces this flag back to false.
        	importNote = (importNote && listId.equals("01"))? importNote : false;
        	
        	// 注意，根据其他跳转来的，请传递参数: initViewPagerIndex
        	initialTab = b.containsKey("initViewPagerIndex")? b.getInt("initViewPagerIndex") : 0;
        }
        
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
		// Lists whose id does not start with "0" warn immediately when offline. Record lists
		// starting with "0" open without this toast.
		if (!(listId.substring(0, 1).equals("0")) && !networkAvailable) {
			Toast.makeText(app, R.string.sys_network_error, Toast.LENGTH_SHORT).show();
		}
        
        // Order matters here. initViews binds selectAllButton, which onPageSelected uses. initTabs
        // creates pageChangeListener, which initViewPager registers on the pager. Reversing the
        // last two steps would register a null listener.
        initViews();
        
        initTabs();
        initViewPager(initialTab);
        
        // Only the favourites list syncs, and not when it was opened with importNote.
        if (!importNote && listId.equals("01")) {
			// 同步收藏的房源记录
        	syncFavoritesFromServer();
		}
    }
    
	/**
	 * Runs only when the network is available and a user is logged in. It shows a cancellable
	 * progress dialog and asks LoginManager to sync favourites. A non-empty result other than
	 * "null" is handed to std.
	 */
	private void syncFavoritesFromServer() {
        boolean isUserLogined = app.isLoggedIn();
        
        if (NetworkUtils.isNetworkAvailable(context) && isUserLogined) {
        	progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.user_house_dialog_sync_loading), true);
			progressDialog.setCancelable(true);
			
			LoginManager.getInstance(context).syncFavorites(true, new LoginManager.LoginCallback() {

				@Override
				public void onResult(String result) {
					// The dialog is dismissed before any parsing, so it closes even when the
					// result is empty.
					progressDialog.dismiss();
					
					if (result != null && !result.equals("") && !result.equals("null")) {
						std(result);
					}
				}

				// Parses the top-level "status". A JSON error only prints the stack trace and
				// leaves status null, so the sync flag below stays untouched.
				private void std(String jsonString) {
					String status = null;
					
					try {
						JSONObject tab0 = new JSONObject(jsonString);
						status = tab0.getString("status");
					} 
					catch (JSONException e) {
						e.printStackTrace();
					}
					
					// 同步数据成功就把标志清零
					if (status != null && !status.equals("0")) {
						// Any status other than "0" clears the pending-delete sync flag, and
						// commit writes it to storage. For example, status "1" stores "0".
						prefs.putString("is_fav_del_to_sync", "0");
						prefs.commit();
					}
				}
	        });
        }
	}
	
	/**
	 * Binds the header, the bottom delete bar and the list-specific buttons. The listeners read
	 * fragments and viewPager, which initViewPager sets later; this works because they only run on
	 * clicks.
	 */
	private void initViews() {
	    backButton = (ImageButton) findViewById(R.id.head_back_btn);
	    backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	    titleText = (TextView) findViewById(R.id.head_title_text);
	    // An id missing from listTitles shows no title text.
	    titleText.setText(listTitles.get(listId));
	    
	    rightButton = (ImageButton) findViewById(R.id.head_right_btn);
	    editButton = (Button) findViewById(R.id.head_right_btn2);
	    // Only lists "01" and "02" get their label set here. For "03" the button keeps the
	    // layout's text.
	    if (listId.equals("01")) {
	    	editButton.setText("編輯");
	    }
	    else if (listId.equals("02")) {
	    	editButton.setText("清空");
	    }
	    
	    // 刪除
    	deleteButton = (Button) findViewById(R.id.btn_delete);
    	// The button starts disabled until a row is checked. Its tag "1" or "0" records the
    	// enabled state that the click handler checks.
    	this.setDeleteEnabled(false); // 默认是不可点击的
    	deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setOnClickListener makes a view clickable again, which undoes
				// setClickable(false). This tag test is what keeps a disabled button from acting.
				final String state = (String) deleteButton.getTag();
				if (!state.equals("1")) {
					return;
				}
				
				// Builds comma-joined id suffixes: tab 0 feeds the rent list and every other tab
				// feeds the sale list. For example, checked "A" and "B" on tab 0 with nothing on
				// tab 1 gives rentFavId "A,B" and saleFavId "".
				StringBuffer rentFavId = new StringBuffer();
				StringBuffer saleFavId = new StringBuffer();
				
				// 遍历所有的Tabs, 删除选中的收藏
				for (int i = 0; i < fragments.size(); i++) {
					final UserHouseFragment fragment = (UserHouseFragment) fragments.get(i);
					final List<House> houses = fragment.getAdapter().getItems();
					
					for (int j = 0; j < houses.size(); j++) {
						House house = houses.get(j);
						if (house.isChecked()) {
							
							// The local record is removed before any server call. Checked rows
							// therefore disappear even when offline or logged out.
							dbHelper.removeFavorite(house, "0");
							
							// 组装成逗号连接, 第一个tab为租, 其他为售
							if (i == 0) {
								if (rentFavId.toString().equals("")) {
									rentFavId.append(house.getHouseCodeSuffix());
								} else {
									rentFavId.append("," + house.getHouseCodeSuffix());
								}
							}
							else {
								if (saleFavId.toString().equals("")) {
									saleFavId.append(house.getHouseCodeSuffix());
								} else {
									saleFavId.append("," + house.getHouseCodeSuffix());
								}
							}
						} // end if
						
					}
					
					// Reload runs after the tab's items were read, so the loop works on the list
					// as it was shown.
					fragment.reload();
				}

				// 已登录时通知服务器删除收藏
				final String accessToken = BaseApplication.getInstance().getUserInfo().getAccessToken();
				if (!TextUtils.isEmpty(accessToken)) {
					if (NetworkUtils.isNetworkAvailable(context)) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("access_token", accessToken);
						params.put("rentFavId", rentFavId.toString());
						params.put("saleFavId", saleFavId.toString());
						params.put("device", "android");
						params.put("version", AppInfo.getInstance().getVersion());
						// Both id lists are always sent, as empty strings when a tab had nothing
						// checked.
						DeleteFavoriteTask task = new DeleteFavoriteTask(params);
						task.execute();
					}
					else {
						Toast.makeText(app, getString(R.string.sys_network_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(app, "取消收藏成功!", Toast.LENGTH_SHORT).show();
				}
			}
		});
	    
	    // 全选
	    selectAllButton = (RadioButton) findViewById(R.id.rb_all_choose);
	    selectAllButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The new state is the opposite of the stored flag for the visible tab, not the
				// radio button's own checked state.
				if (viewPager.getCurrentItem() == 0) {
					setSelectAll(tab0AllChecked == false);
				} else {
					setSelectAll(tab1AllChecked == false);
				}
			}
		});
	    
	    // 底部布局
    	bottomDeleteLayout = (RelativeLayout) findViewById(R.id.rl_bottom_delete);
    	// Hidden until EditToggleListener turns edit mode on.
    	bottomDeleteLayout.setVisibility(View.GONE);
    	
	    // Record lists get the text button with a list-specific listener. Listing lists get the
	    // refresh icon instead.
	    if (listId.substring(0, 1).equals("0")) {
	    	rightButton.setVisibility(View.GONE);
	    	editButton.setVisibility(View.VISIBLE);
	    	
	    	if (listId.equals("01")) {
	    		editButton.setOnClickListener(new EditToggleListener());
		    }
		    else if (listId.equals("02")) {
		    	editButton.setOnClickListener(new ClearHistoryListener());
		    }
		    else if (listId.equals("03")) {
		    	editButton.setOnClickListener(new ClearTelRecordListener());
		    }
	    }
	    else {
	    	rightButton.setVisibility(View.VISIBLE);
	    	editButton.setVisibility(View.GONE);
	    	rightButton.setOnClickListener(new RefreshClickListener());
	    }
	    
	    RelativeLayout mvipNoteLayout = (RelativeLayout) findViewById(R.id.mvip_note_layout);
	    if (listId.equals("11")) {
	    	mvipNoteLayout.setVisibility(View.VISIBLE);
	    	final TextView linkView = (TextView) findViewById(R.id.mvip_note_tv);
	    	// Opens a bundled HTML asset in BrowserActivity with the toolbar-hide flag set to "1".
	    	linkView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
	                intent.setClass(UserHouseActivity.this, BrowserActivity.class);
	                
	                Bundle b = new Bundle();
	                b.putString("url", "file:///android_asset/html/mvip.html");
	                b.putString("title", "物件推廣");
	                b.putString("isHideToolBar", "1");
	                
	                intent.putExtras(b);
		            UserHouseActivity.this.startActivity(intent);
				}
			});
	    }
	    else {
	    	mvipNoteLayout.setVisibility(View.GONE);
	    }
	    
	    mvipNoteLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Tag "1" and a clickable background mean enabled. Tag "0" and a flat grey fill mean disabled.
	 * The null check allows calls before initViews has bound the button.
	 */
	private void setDeleteEnabled(boolean enabled) {
		if (deleteButton != null) {
			if (enabled) {
				deleteButton.setTag("1");
				deleteButton.setClickable(true);
				deleteButton.setBackgroundResource(R.drawable.drawable_start_btn_click_bg);
			}
			else {
				deleteButton.setTag("0");
				deleteButton.setClickable(false);
				deleteButton.setBackgroundColor(Color.parseColor("#666666"));
			}
		}
	}
	
	// 设置全选按钮及界面Item的选中状态
	private synchronized void setSelectAll(boolean state) {
		if (fragments.get(viewPager.getCurrentItem()) instanceof UserHouseFragment) {
			int position = viewPager.getCurrentItem();
			final UserHouseFragment fragment = (UserHouseFragment) fragments.get(position);
			if (position == 0) {
				tab0Touched = true;
				tab0AllChecked = state;
			}
			else if (position == 1){
				tab1Touched = true;
				tab1AllChecked = state;
			}
			
			// 遍历内存的Adapter里面的项
			List<House> houses = fragment.getAdapter().getItems();
			if (houses != null) {
				// refresh data items
				for (int i = 0; i < houses.size(); i++) {
					House house = houses.get(i);
					house.setSelected(state);
				}
			}
			
    		// Redraws the rows so the checkboxes reflect the new selection.
    		fragment.getAdapter().notifyDataSetChanged();
		}
		
		selectAllButton.setChecked(state);
		selectAllButton.setText(state? "取消全選" : "全選");
		// The delete state is recomputed across every tab, because another tab may still hold
		// checked rows.
		updateDeleteEnabled();
	}
	
	// 主要是检测内存中的数据来判断刪除按钮是否可点击
	private synchronized void updateDeleteEnabled() {
		// 遍历内存中的所有数据
		boolean shouldEnable = false;
		
		for (int i = 0; i < fragments.size(); i++) {
			UserHouseFragment fragment = ((UserHouseFragment) fragments.get(i));
			final List<House> houses = fragment.getAdapter().getItems();
			for (int j = 0; j < houses.size(); j++) {
				House house = houses.get(j);
				if (house.isChecked()) {
					i = fragments.size(); // 停止外部循环
					shouldEnable = true;
					break;
				}
			}
		}
		
		setDeleteEnabled(shouldEnable);
	}
	
	// 开始刷新按钮的动画
	public void startRefreshAnimation() {
		// Clearing first keeps repeated calls from stacking animations. The spin repeats until
		// stopRefreshAnimation clears it.
		stopRefreshAnimation();
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.refresh);
		anim.setRepeatMode(Animation.RESTART);
		anim.setRepeatCount(Animation.INFINITE);
		rightButton.startAnimation(anim);
	}
	
	// 取消刷新按钮的动画
	public void stopRefreshAnimation() {
		rightButton.clearAnimation();
	}

	// 顶部导航指示栏的初始化
	public void initTabs() {
		// create dynamic TextView to pager title bar
		LinearLayout headerTitleLayout = (LinearLayout) findViewById(R.id.slide_header_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 on shared params splits the row evenly among the tabs.
		params.weight = 1;
		
		for (int i = 0; i < tabTitles.length; i++) {
			TextView title = new TextView(context);
			title.setLayoutParams(params);
			title.setText(tabTitles[i]);
			title.setGravity(Gravity.CENTER);
			
			// highlight the selected item
			if (i == 0) {
				title.setTextColor(0xfffe9002);
			}
			else {
				title.setTextColor(0xff000000);
			}
			
			title.setTextSize(18);
			// Clicking only moves the pager. Highlighting and the indicator then follow from
			// onPageSelected.
			title.setOnClickListener(new TabClickListener(i));
			tabViews[i] = title;
			headerTitleLayout.addView(title);
		}
		
		int imgId = R.drawable.slide_header_image;
		if (tabTitles.length == 4) {
			imgId = R.drawable.slide_header_image2;
		}
		
		ImageView headerImage = (ImageView) findViewById(R.id.slide_header_image);
		headerImage.setImageResource(imgId);
		// The bitmap is decoded only to measure its width for the centring offset.
		Bitmap headerBitmap = BitmapFactory.decodeResource(getResources(), imgId);
		int imageW = headerBitmap.getWidth();
		int screenW = getWindowManager().getDefaultDisplay().getWidth();
		int pageWidth = screenW / tabTitles.length;
		int initOffset = (pageWidth - imageW) / 2;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postTranslate(initOffset, 0);
		headerImage.setImageMatrix(scaleMatrix);
		
		// The listener must exist before initViewPager registers it on the pager.
		pageChangeListener = new TabPageChangeListener();
		pageChangeListener.setIndicator(headerImage);
		pageChangeListener.setStartOffset(initOffset);
		pageChangeListener.setPageWidth(pageWidth);
	}
	
	public void highlightTab(int tab) {
		// Every action that targets the active fragment reads this value.
		currentTab = String.valueOf(tab);
		
		for (int i = 0; i < tabTitles.length; i++) {
			if (tab == i) {
				tabViews[i].setTextColor(0xfffe9002);
			} else {
				tabViews[i].setTextColor(0xff000000);
			}
		}
	}
	
	/**
	 * Builds one fragment per tab label, reusing any restored instances, and attaches them through
	 * HouseFragmentAdapter before selecting the starting page.
	 */
	private void initViewPager(int selectedIndex) {
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < tabTitles.length; i++) {

			// After a re-creation the pager shows the fragments the manager restored under the
			// adapter's tag, so those are kept here for the tab actions to reach.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpage + ":" + i);
			UserHouseFragment uhf = restored != null ? (UserHouseFragment) restored : UserHouseFragment.newInstance(listId, String.valueOf(i));
			// The handler is set on restored fragments as well, so their checkbox messages reach
			// this activity and not a destroyed one.
			uhf.setHandler(refreshHandler);
			fragments.add(uhf);
		}
		
		viewPager.setAdapter(new HouseFragmentAdapter(getSupportFragmentManager(), fragments));
		// The listener is registered before setCurrentItem. A non-zero starting index then fires
		// onPageSelected, which moves the indicator and updates currentTab.
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(selectedIndex);
	}
	
	/**
	 * Each listing row button carries its action flag as a tag. The House is read from the title
	 * view's tag three parents above the button, so the row layout's nesting must stay that deep.
	 * A row with no House returns before any action or logging.
	 */
	public void onHouseButtonClick(View v, final int position, UserPlan plan) {
		final String actionFlag = (String) ((Button) v).getTag();
		final LinearLayout parentLayout = (LinearLayout) v.getParent().getParent().getParent();			
		final House house = (House) parentLayout.findViewById(R.id.title).getTag();
		if (house == null) { 
			return;
		}
		
		// Reopening an expired, self-closed or dealt listing works in two ways. A "money" pay type
		// sends the user to the storage-purchase web page. Any other pay type asks for
		// confirmation and then opens the listing directly.
		if (actionFlag.equals("expire_house_open") || actionFlag.equals("myself_house_open") || actionFlag.equals("deal_house_open")) {
			// 到期、自行關閉或已成交的物件重新開啟
			if (house.getPayType() != null && house.getPayType().equals("money")) {
				
				Intent intent = new Intent();
				intent.setClass(this, BrowserActivity.class);
				
				Bundle b = new Bundle();
				// This page is opened with startActivity, so nothing reloads on return. The
				// numeric "open_house_" branch uses startActivityForResult with request code 0
				// instead.
				b.putString("url", "https://www.house-portal.example/home/house/postselect/type/"
						+ house.getRegionName() + "/houseid/" + house.getHouseCodeSuffix() + "/user_id/" + BaseApplication.getInstance().getUserInfo().getUserId()
						+ "/isopen/1"
						+ "?device=android" + "&version=" + AppInfo.getInstance().getVersion()
						+ "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
						+ "&type=" + house.getRegionName());
				b.putString("title", "儲值購買");
				
				intent.putExtras(b);
	            startActivity(intent);
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context); 
				builder.setMessage("您確認要開啟此物件嗎？")  
						.setTitle("溫馨提示") 
						.setPositiveButton(R.string.sys_btn_text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The action is always "open_house_3", whichever reopen flag
								// arrived, so doInBackground takes its direct-open branch.
								HouseActionTask task = new HouseActionTask("open_house_3", position);
								task.execute(house);
							}
						}) 
						.setNegativeButton(R.string.sys_btn_text_cancel, new DialogInterface.OnClickListener() {
							@Override 
							public void onClick(DialogInterface dialog, int which) { 
							} 
						}) 
						.show();
			}
		}
		else if (actionFlag.equals("upgrade_house_vip")) {
			
			if (house.getPayType() != null && house.getPayType().equals("money")) {
				
				// The first request checks the upgrade quota. With status "1", an "upgrade" value
				// that is empty or at most 0 opens UserPlanActivity, and a value such as "2" asks
				// for confirmation and then calls upgradeUrl. Status "0" shows the server's msg or
				// a default message.
				final String getUserUrl = ApiUrls.selectUpgradeUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix(); 
				HttpRequestManager.getInstance().get(getUserUrl, new ResponseCallback() {

					@Override
					public void onResult(String result) {

						if (!TextUtils.isEmpty(result)) {
							HashMap<String, Object> resultMaps = JsonParser.parseMap(result);
							
							if (resultMaps != null && !resultMaps.equals("null") && !resultMaps.equals("") && resultMaps.containsKey("status")) {
								final String status = resultMaps.containsKey("status")? (String) resultMaps.get("status") : "0";
								HashMap<String, Object> data = resultMaps.containsKey("data")? (HashMap<String, Object>) resultMaps.get("data") : new HashMap<String, Object>();
								
								if (status.equals("1")) {
									final String userMoney = data.containsKey("userMoney")? (String) data.get("userMoney") : "";
									final String upgrade = data.containsKey("upgrade")? (String) data.get("upgrade") : "0";
									final String endTime = data.containsKey("end_time") ? (String) data.get("end_time") : "";

									if ((upgrade.equals("") || Integer.parseInt(upgrade) <= 0)){
										// 显示认购方案
										Intent intent = new Intent();
										intent.setClass(UserHouseActivity.this, UserPlanActivity.class);
										startActivity(intent);
									}
									else {
										// 出现升级对话框
										AlertDialog.Builder builder = new AlertDialog.Builder(context); 
										builder.setMessage("升級VIP將消耗一個升級VIP方案，你是否要升級？")  
												.setTitle("溫馨提示") 
												.setPositiveButton(R.string.sys_btn_text_ok, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {

														// Second request, made only after confirmation. Both
														// outcomes toast the server's msg, with a default
														// message when none is sent.
														final String upgradeUrl = ApiUrls.upgradeUrl + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
														HttpRequestManager.getInstance().get(upgradeUrl, new ResponseCallback() {

															@Override
															public void onResult(String result) {

																if (!TextUtils.isEmpty(result)) {
																	HashMap<String, Object> resultMaps = JsonParser.parseMap(result);
																	
																	if (resultMaps != null && !resultMaps.equals("null") && !resultMaps.equals("") && resultMaps.containsKey("status")) {
																		String status = resultMaps.containsKey("status")? (String) resultMaps.get("status") : "0";
																		HashMap<String, Object> data = resultMaps.containsKey("data")? (HashMap<String, Object>) resultMaps.get("data") : new HashMap<String, Object>();
																		
																		if (status.equals("1")) {
																			final String msg = data.containsKey("msg")? (String) data.get("msg") : "升級完成";
																			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																		}
																		else if (status.equals("0")) {
																			final String msg = data.containsKey("msg")? (String) data.get("msg") : "升級失敗";
																			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																		}
																	}
																}
															}
														});
													}
												}) 
												.setNegativeButton(R.string.sys_btn_text_cancel, new DialogInterface.OnClickListener() {
													@Override 
													public void onClick(DialogInterface dialog, int which) { 
													} 
												}) 
												.show();
									}
								}
								else if (status.equals("0")) {
									final String msg = data.containsKey("msg")? (String) data.get("msg") : "獲取物件資訊失敗";
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
			}
			else {
				// Listings whose pay type is not "money" cannot be upgraded from here.
				Toast.makeText(context, "該物件未提供升級功能", Toast.LENGTH_SHORT).show();
			}
		}
		else if (actionFlag.equals("open_mvip_house")) { // 进入动态物件推广页
			Intent intent = new Intent();
			intent.setClass(context, HouseMvipActivity.class);
			
			Bundle b = new Bundle();
			b.putSerializable("house", house);
			intent.putExtras(b);
			// Request code 0 with RESULT_OK makes onActivityResult reload the current tab.
			startActivityForResult(intent, 0);
		}
		else if (actionFlag.equals("open_refresh_house")) { // 刷新物件
			// Refresh and close run at once without a confirmation dialog.
			HouseActionTask task = new HouseActionTask(actionFlag, position);
			task.execute(house);
		}
		else if (actionFlag.equals("open_closed_house")) { 	// 關閉物件
			HouseActionTask task = new HouseActionTask(actionFlag, position);
			task.execute(house);
		}
		else if (actionFlag.equals("open_deal_house") || actionFlag.equals("close_deal_house")) { // 成交
			Intent intent = new Intent();
			intent.setClass(context, HouseDealActivity.class);
			
			Bundle b = new Bundle();
			b.putSerializable("house", house);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		}
		else if (actionFlag.startsWith("open_house_")) {
			// Takes everything after the 11-character "open_house_" prefix, so "open_house_3"
			// gives "3". Codes 1 and 2 open the purchase page, 3 confirms a direct open, 4 asks
			// the user to contact support, and any other code does nothing.
			String action = actionFlag.substring(11, actionFlag.length());
			if (action.equals("1") || action.equals("2")) { // 储值购买
				Intent intent = new Intent();
				intent.setClass(this, BrowserActivity.class);
				
				Bundle b = new Bundle();
				b.putString("url", "https://www.house-portal.example/home/house/postselect/type/" + house.getRegionName() + "/houseid/" + house.getHouseCodeSuffix() + "/user_id/" + BaseApplication.getInstance().getUserInfo().getUserId()
						+ "/isopen/1"
						+ "?device=android" + "&version=" + AppInfo.getInstance().getVersion()
						+ "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
						+ "&type=" + house.getRegionName());
				b.putString("title", "儲值購買");
				
				intent.putExtras(b);
	            startActivityForResult(intent, 0);
			}
			else if (action.equals("3")) {  // 开启物件
				AlertDialog.Builder builder = new AlertDialog.Builder(context); 
				builder.setMessage("您確認要開啟此物件嗎？")  
						.setTitle("溫馨提示") 
						.setPositiveButton(R.string.sys_btn_text_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// actionFlag is "open_house_3" here, so HouseActionTask gets the
								// same action as the reopen branch above.
								HouseActionTask task = new HouseActionTask(actionFlag, position);
								task.execute(house);
							}
						}) 
						.setNegativeButton(R.string.sys_btn_text_cancel, new DialogInterface.OnClickListener() {
							@Override 
							public void onClick(DialogInterface dialog, int which) { 
							} 
						}) 
						.show();
			}
			else if (action.equals("4")) { // 联系客服
				Toast.makeText(app, "請聯繫客服進行開啟！", Toast.LENGTH_SHORT).show();
			}
		}
		else if (actionFlag.equals("open_update_house")) {
			String houseType = house.getRegionName();
			String houseMode = house.getKind();
			
			// Region name and kind must both be present before the edit screen opens. Otherwise
			// the user is asked to refresh.
			if (houseType == null || houseMode == null) {
				Toast.makeText(app, "數據錯誤，請刷新再操作！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			boolean isRent = houseType.equals(LookupTables.typeEnglishNames.get("rent"));
			boolean isCommercialHouse = houseMode.equals("21");
			
			Intent intent = new Intent();
			intent.setClass(context, HousePublishActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("house", house);
			// The "mdy" flag makes HousePublishActivity open as an edit of the serialized house.
			b.putString("actionFlag", "mdy");
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		}
		else if (actionFlag.equals("close_del_house") || actionFlag.equals("deal_del_house")) { // 删除物件
			AlertDialog.Builder builder = new AlertDialog.Builder(context); 
			builder.setMessage("您確認要刪除此物件嗎？")  
					.setTitle("溫馨提示") 
					.setPositiveButton(R.string.sys_btn_text_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both delete flags go through the same delOutTimeHouseUrl call in
							// HouseActionTask.
							HouseActionTask task = new HouseActionTask(actionFlag, position);
							task.execute(house);
						}
					}) 
					.setNegativeButton(R.string.sys_btn_text_cancel, new DialogInterface.OnClickListener() {
						@Override 
						public void onClick(DialogInterface dialog, int which) { 
						} 
					}) 
					.show();
		}
		
		// Logs an analytics event for every flag that reaches this point, including flags that
		// matched no branch.
		com.umeng.analytics.MobclickAgent.onEvent(context, "UserHouse_Action_Click", actionFlag);
	}
	
	/** How many favourites the tab holds, as its list counted them when a row was opened. */
	public void setFavoriteCount(int count) {
		this.favoriteCount = count;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	@Override
	protected void onResume() {
		// On every resume of the favourites list, including the first, the visible tab reloads and
		// edit mode is cleared.
		super.onResume();
		if (listId.equals("01")) {
			if (fragments != null) {
				UserHouseFragment fragment = (UserHouseFragment) fragments.get(Integer.parseInt(currentTab));
				fragment.reload();
			}
			
			resetEditMode();
		}
	}
	
	/**
	 * Leaves edit mode. It hides the delete bar, hides the choose boxes in every adapter,
	 * unselects every item, and resets both tabs' select-all flags and the button.
	 */
	private void resetEditMode() {
		editMode = false;
		editButton.setText("編輯");
		bottomDeleteLayout.setVisibility(View.GONE);
		
		// 通知所有的Fragment中的Adapter不可以编辑并更新UI
		if (fragments != null) {
			for (int i = 0; i < fragments.size(); i++) {
				UserHouseFragment fragment = (UserHouseFragment) fragments.get(i);
				if (fragment != null) {
					UserHouseAdapter adapter = fragment.getAdapter();
					if (adapter != null) {
						adapter.chooseVisible = editMode;
						
						// 重置所有的物件选中状态
						final List<House> houses = adapter.getItems();
						for (int j = 0; j < houses.size(); j++) {
							House house = houses.get(j);
							house.setSelected(false);
						}
						
						adapter.notifyDataSetChanged();	
					}
				}
			}
		}
		
		// 重置所有的选中状态
		tab0Touched = false;
		tab1Touched = false;
		tab0AllChecked = false;
		tab1AllChecked = false;
		
		if (selectAllButton != null) {
			selectAllButton.setChecked(false);
			selectAllButton.setText("全選");
		}
	}
	
	private void cancelFavorite(View v, House house) {
		// Context-menu removal: the local favourite goes first, then the visible tab reloads, and
		// only then does FavoriteSyncTask tell the server.
		dbHelper.removeFavorite(house, "0");
		
		// 刷新列表
		UserHouseFragment fragment = ((UserHouseFragment) fragments.get(Integer.parseInt(currentTab)));
		fragment.reload();
		
		Toast.makeText(app, "已取消收藏", Toast.LENGTH_SHORT).show();
		FavoriteSyncTask task = new FavoriteSyncTask();
		task.execute(house);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		final int id = item.getItemId();
		final AdapterView.AdapterContextMenuInfo cmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final View itemView = cmi.targetView;
		final TextView titleView = (TextView) itemView.findViewById(R.id.title);
		// The House comes from the row's title tag. The method returns true in every case, so the
		// menu event counts as handled even when no House is found.
		final House house = (House) titleView.getTag();
		if (house != null) {
			switch (id) {
			case R.id.menu_house_detail:
				houseActionHelper.openHouseDetail(itemView, house, "", "0");
				break;
			case R.id.menu_house_unfav:
				cancelFavorite(itemView, house);
				break;
			case R.id.menu_house_share:
				houseActionHelper.shareHouse(house);
				break;
			}
		}
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without an Intent returns early, even when the result is RESULT_OK.
		if (data == null) {
			return;
		}
		
		// Request code 0 is used by every startActivityForResult call in this activity. RESULT_OK
		// reloads only the visible tab.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			startRefreshAnimation();
			UserHouseFragment fragment = ((UserHouseFragment) fragments.get(Integer.parseInt(currentTab)));
			fragment.reload();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Entering edit mode shows the choose boxes in every adapter. Leaving it goes through
	 * resetEditMode, which also clears all selections.
	 */
	private class EditToggleListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			editMode = editMode == false;
			if (editMode) {
				editButton.setText("完成");
				bottomDeleteLayout.setVisibility(View.VISIBLE);
				
				// 通知所有的Fragment中的Adapter可以编辑并更新UI
				if (fragments != null) {
					for (int i = 0; i < fragments.size(); i++) {
						UserHouseFragment fragment = (UserHouseFragment) fragments.get(i);
						if (fragment != null) {
							UserHouseAdapter adapter = fragment.getAdapter();
							if (adapter != null) {
								adapter.chooseVisible = editMode;
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
			else {
				resetEditMode();
			}
		}
	}
	
	// 清空瀏覽记录
	public class ClearHistoryListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The count uses the visible tab's record type. Zero shows a nothing-to-clear toast;
			// otherwise a confirmation dialog runs the delete, reloads the tab and toasts the tab
			// title formatted into the success string.
			if (dbHelper.countHistory(recordTypeCodes[Integer.parseInt(currentTab)]) == 0) {
				String msg = String.format(context.getResources().getString(R.string.user_house_tip_no_history_record), tabTitles[Integer.parseInt(currentTab)]);
				final Toast toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				String msg = String.format(context.getResources().getString(R.string.user_house_tip_confirm_history_record), tabTitles[Integer.parseInt(currentTab)]);
				
				new AlertDialog.Builder(context)
					.setTitle(context.getResources().getString(R.string.user_house_tip_tile))
					.setMessage(msg)
					.setPositiveButton(context.getResources().getString(R.string.sys_dialog_default_positivebutton), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {        
			    			// currentTab is read when the user confirms, not when the button was
			    			// clicked.
			    			dbHelper.deleteHistory(recordTypeCodes[Integer.parseInt(currentTab)]);
			    			UserHouseFragment fragment = ((UserHouseFragment) fragments.get(Integer.parseInt(currentTab)));
							fragment.reload();
			    			String msg = String.format(context.getResources().getString(R.string.user_house_tip_success_history_record), tabTitles[Integer.parseInt(currentTab)]);
			    			final Toast toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
			    			toast.show();
			        	}
			    	})
			    	.setNegativeButton(context.getResources().getString(R.string.sys_dialog_default_negativebutton), new DialogInterface.OnClickListener() {
			      		public void onClick(DialogInterface dialog, int which) {
			      		}
			      	})
					.create()
					.show();
			}
		}
	}
	
	// 删除撥打记录
	public class ClearTelRecordListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Works the same as history clearing, but counts and deletes call records for the
			// visible tab's record type.
			if (dbHelper.countCalls(recordTypeCodes[Integer.parseInt(currentTab)]) == 0) {
				String msg = String.format(context.getResources().getString(R.string.user_house_tip_no_tel_record), tabTitles[Integer.parseInt(currentTab)]);
				final Toast toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				String msg = String.format(context.getResources().getString(R.string.user_house_tip_confirm_tel_record), tabTitles[Integer.parseInt(currentTab)]);
				
				new AlertDialog.Builder(context)
					.setTitle(context.getResources().getString(R.string.user_house_tip_tile))
					.setMessage(msg)
					.setPositiveButton(context.getResources().getString(R.string.sys_dialog_default_positivebutton), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {        
			    			dbHelper.deleteCalls(recordTypeCodes[Integer.parseInt(currentTab)]);
			    			UserHouseFragment fragment = ((UserHouseFragment) fragments.get(Integer.parseInt(currentTab)));
							fragment.reload();
			    			String msg = String.format(context.getResources().getString(R.string.user_house_tip_success_tel_record), tabTitles[Integer.parseInt(currentTab)]);
			    			final Toast toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
			    			toast.show();
			        	}
			    	})
			    	.setNegativeButton(context.getResources().getString(R.string.sys_dialog_default_negativebutton), new DialogInterface.OnClickListener() {
			      		public void onClick(DialogInterface dialog, int which) {
			      		}
			      	})
					.create()
					.show();
			}
		}
	}
	
	/*
	 * 
	 * Refresh the list items
	 */
	public class RefreshClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The spinner starts before the reload, on the refresh icon of listing lists.
			startRefreshAnimation();
			final UserHouseFragment fragment = ((UserHouseFragment) fragments.get(Integer.parseInt(currentTab)));
			fragment.reload();
		}
	}
	
	/**
	 * 点击顶部tab切换页面
	 */
	public class TabClickListener implements OnClickListener {
		
		private int pageIndex;
		
		public TabClickListener(int pageIndex) {
			this.pageIndex = pageIndex;
		}
		
		public void onClick(View v) {
			// Changing the page fires onPageSelected, which updates the highlight and currentTab.
			viewPager.setCurrentItem(pageIndex);		
		}
	}

	/**
	 * Slides the indicator image under the selected tab. Only onPageSelected does any work; the
	 * other callbacks are empty.
	 */
	public class TabPageChangeListener implements OnPageChangeListener {
		
		private int pageWidth;
		private ImageView indicator;
		private int currentPage;
		private int startOffset;

		public void setPageWidth(int width) {
			pageWidth = width;
		}
		
		public void setIndicator(ImageView iv) {
			indicator = iv;
		}
		
		public void setStartOffset(int offset) {
			startOffset = offset;
		}
		
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// recenter image then translate
			float x1 = currentPage == 0 ? startOffset : currentPage * pageWidth;
			float x2 = position * pageWidth;
			
			Animation animation = new TranslateAnimation(x1, x2, 0, 0); 
			// Updated only after x1 is taken, so the next move starts from this page.
			currentPage = position;
			// Fill-after keeps the indicator where the animation ends, instead of snapping back.
			animation.setFillAfter(true);
			animation.setDuration(300);
			indicator.startAnimation(animation);
			
			highlightTab(position);
			
			// 分页選到页时去判断它是否是全選过的
			if (position == 0) {
				if (tab0Touched) {
					selectAllButton.setChecked(tab0AllChecked);
					selectAllButton.setText(tab0AllChecked? "取消全選" : "全選");
				}
				else {
					selectAllButton.setChecked(false);
					selectAllButton.setText("全選");
				}
			}
			else if (position == 1) {
				if (tab1Touched) {
					selectAllButton.setChecked(tab1AllChecked);
					selectAllButton.setText(tab1AllChecked? "取消全選" : "全選");
				}
				else {
					selectAllButton.setChecked(false);
					selectAllButton.setText("全選");
				}
			}
		}
	}
	
	/**
	 * Serves the fragment list built in initViewPager. FragmentPagerAdapter calls getItem only
	 * when no fragment exists yet under its position tag. Page titles are empty because the header
	 * uses its own tab views.
	 */
	class HouseFragmentAdapter extends androidx.fragment.app.FragmentPagerAdapter {

		private List<Fragment> fragments;

		public HouseFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		

		@Override
		public Fragment getItem(int position) {
			// An empty or null list yields a null item.
			return (fragments == null || fragments.size() == 0) ? null : fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override 
		public CharSequence getPageTitle(int position) { 
			return "";
		}
	}

	public class HouseActionTask extends AsyncTask<House, Void, HashMap<String, Object>> {
		
		String action = "";
		int position = 0;
		
		public HouseActionTask(String action, int position) {
			// The constructor shows the shared progress dialog, so the task must be created on the
			// UI thread.
			progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.sys_is_loading), true);
			progressDialog.setCancelable(true);
			this.action = action;
			this.position = position;
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(House... params) {
			final House house = params[0];
			
			final String houseId = house.getHouseCode();
			
			HashMap<String, Object> map = null;
			// Four actions map to their API URLs, and each returns the string from
			// SignatureUtils.sign parsed by JsonParser.parseMap. Any other action leaves the map
			// null, and onPostExecute then only dismisses the dialog.
			if (action.equals("open_refresh_house")) {
				final String url = ApiUrls.refreshWareUrl + "&access_token=" + app.getUserInfo().getAccessToken() + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
				map = JsonParser.parseMap(SignatureUtils.sign(url));
			}
			else if (action.equals("open_closed_house")) {
				final String url = ApiUrls.closeHouseUrl + "&access_token=" + app.getUserInfo().getAccessToken() + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
				map = JsonParser.parseMap(SignatureUtils.sign(url));
			}
			else if (action.equals("close_del_house") || action.equals("deal_del_house")) {
				final String url = ApiUrls.delOutTimeHouseUrl + "&access_token=" + app.getUserInfo().getAccessToken() + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
				map = JsonParser.parseMap(SignatureUtils.sign(url));
			}
			else if (action.equals("open_house_3")) { // 直接开启
				final String url = ApiUrls.openWareUrl + "&access_token=" + app.getUserInfo().getAccessToken() + "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
				map = JsonParser.parseMap(SignatureUtils.sign(url));
			}
			
			return map;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> resultMaps) {
			// The dialog is dismissed first, so it closes whatever the response.
			progressDialog.dismiss();
			
			if (resultMaps != null && !resultMaps.equals("null") && !resultMaps.equals("")) {
				if (resultMaps.containsKey("status")) {
					final String status = (String) resultMaps.get("status");
					HashMap<String, Object> data = resultMaps.containsKey("data")? (HashMap<String, Object>) resultMaps.get("data") : new HashMap<String, Object>();
					
					// On status "1", a refresh updates the row's last-update time in place. Close,
					// delete and open each start the spinner and reload the visible tab.
					if (status.equals("1")) { // 成功
						if (action.equals("open_refresh_house")) { // 刷新物件
							// position is a row in the visible tab, so the tab must not change
							// while the task runs.
							UserHouseFragment oFragment = (UserHouseFragment) fragments.get(Integer.parseInt(currentTab));
							oFragment.updateLastUpdateTime(position);
							
							Toast.makeText(context, "更新物件成功！", Toast.LENGTH_SHORT).show();
						}
						else if (action.equals("open_closed_house")) { // 关闭物件
							startRefreshAnimation();
							UserHouseFragment oFragment = (UserHouseFragment) fragments.get(Integer.parseInt(currentTab));
							oFragment.reload();
							
							Toast.makeText(context, "關閉物件成功！", Toast.LENGTH_SHORT).show();
						}
						else if (action.equals("close_del_house") || action.equals("deal_del_house")) { // 删除物件
							startRefreshAnimation();
							UserHouseFragment oFragment = ((UserHouseFragment) fragments.get(Integer.parseInt(currentTab)));
							oFragment.reload();
							
							Toast.makeText(context, "刪除物件成功！", Toast.LENGTH_SHORT).show();
						}
						else if (action.equals("open_house_3")) { // 直接开启
							startRefreshAnimation();
							UserHouseFragment oFragment = ((UserHouseFragment) fragments.get(Integer.parseInt(currentTab)));
							oFragment.reload();
							
							Toast.makeText(context, "開啟物件成功！", Toast.LENGTH_SHORT).show();
						}
					}
					else if (status.equals("0")) { // 操作失败
						// On status "0", the server's data.msg is shown when present, and a
						// per-action default otherwise.
						if (action.equals("open_refresh_house")) { // 刷新物件
							final String msg = data.containsKey("msg")? (String) data.get("msg") : "更新物件失敗！";
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
						else if (action.equals("close_del_house") || action.equals("deal_del_house")) { // 删除物件
							final String msg = data.containsKey("msg")? (String) data.get("msg") : "刪除物件失敗！";
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
						else if (action.equals("open_house_3")) {
							final String msg = data.containsKey("msg")? (String) data.get("msg") : "開啟物件失敗！";
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	}
	
	/**
	 * When online and logged in, calls delFavoriteUrl with the current time in seconds. On status
	 * "1" it removes the favourite again, passing that time. It returns the timestamp unless the
	 * status is "0", the response is empty, or the user is offline or logged out, which all give
	 * "0".
	 */
	public class FavoriteSyncTask extends AsyncTask<House, Void, String> {
		
		House house = null;
		
		@Override
		protected String doInBackground(House... params) {
			house = params[0];
			String flag = "0";
			
			final boolean isUserLogined = app.isLoggedIn();
			if (NetworkUtils.isNetworkAvailable(context) && isUserLogined) {
				// Integer division turns milliseconds into whole seconds before they are appended
				// to the URL.
				String time = (System.currentTimeMillis() / 1000) + "";
				flag = time;
				final String url = ApiUrls.delFavoriteUrl
						+ "&access_token=" + app.getUserInfo().getAccessToken()
						+ "&timestamp=" + time + "&houseId=" + house.getHouseCode()
						+ "&type=" + house.getRegionName() + "&post_id=" + house.getHouseCodeSuffix();
				
				HashMap<String, Object> map = JsonParser.parseMap(SignatureUtils.sign(url));
				
				if (map != null && !map.equals("null") && !map.equals("")) {
					if (map.containsKey("status")) {
						String st = (String) map.get("status");
						if (st.equals("1")) {
							// 数据库删除记录
							dbHelper.removeFavorite(house, time);
						}
						else if (st.equals("0")) {
							flag = "0";
						}
					}
				}
				else {
					flag = "0";
				}
			}

			return flag;
		}
	}
	
	/**
	 * Posts the batch-delete parameters to the favourites delete endpoint through
	 * SignatureUtils.signWithParams, then shows any non-empty data.msg from the response.
	 */
	private class DeleteFavoriteTask extends AsyncTask<String, Void, String> {

		HashMap<String, String> params = null;
		
		public DeleteFavoriteTask(HashMap<String, String> params) {
			this.params = params;
		}
		
		@Override
		protected String doInBackground(String... info) {
			String result = null;
			String abUrls = "https://www.house-portal.example/Api/Favorite/doDelFavorite";
			result = SignatureUtils.signWithParams(abUrls, params);
			
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			handleResponse(result);
		}

		protected void handleResponse(String jsonString) {
			try {
				// A null or malformed response throws inside this try block and is dropped without
				// a toast.
				JSONObject jo = new JSONObject(jsonString);
				
				// A missing status reads as an empty string. The status does not change the
				// result, because only data.msg is shown.
				String status = jo.isNull("status") ? "" : jo.getString("status");
				if (status.equals("1")) { // 成功
					
				}
				
				JSONObject abObj = null;
				if (!jo.isNull("data")) {
					abObj = jo.getJSONObject("data");
				}

				if (abObj != null) {
					final String msg = (abObj.isNull("msg")? "" : abObj.getString("msg"));
					if (!TextUtils.isEmpty(msg))
						Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}
		}
	}
}

package com.lanvavio.android.hk591new.ui.main.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseFragmentActivity;
import com.lanvavio.android.hk591new.ui.main.MainActivity;
import com.lanvavio.android.hk591new.util.ViewUtils;
import com.lanvavio.android.hk591new.ui.message.FavoriteCounter;
import com.lanvavio.android.hk591new.ui.message.MessagePagerAdapter;
import com.lanvavio.android.hk591new.ui.message.conversation.ChatPanel;
import com.lanvavio.android.hk591new.ui.message.notice.NoticePanel;
import com.lanvavio.android.hk591new.widget.SlideViewPager;
import com.lanvavio.customview.view.graphics.CirclePoint;

/**
 * Two-page message screen. Page 0 holds the chat panel and page 1 the notice panel, and tab
 * clicks, swipes and the opening page all rely on that order.
 */
public class MessageActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
	/**提醒*/
	private NoticePanel noticePanel;
	private View noticeView;
	private CirclePoint noticeMark;
	
	/**聊天對話*/
	private ChatPanel chatPanel;
	private View conversationView;
	private CirclePoint conversationMark;
	
	private SlideViewPager viewPager;//主容器
	private MessagePagerAdapter pagerAdapter;//主容器适配器

	private MessageReceiver messageReceiver;
	private String fromWhere = "";
	private SharedPrefs prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		prefs = new SharedPrefs(MessageActivity.this, "hk591new");
		View view = findViewById(R.id.view_main_top);
		try {
			// On Lollipop and later the top spacer is shown and sized from the stored "status_bar"
			// pixel height. A stored value of 0 or less keeps the layout height. A value that is
			// not a number, or a missing view, ends in the empty catch with the spacer left as
			// inflated.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				view.setVisibility(View.VISIBLE);
				int statusbar = 0;
				if (prefs != null){
					statusbar = Integer.parseInt(prefs.getString("status_bar","0"));
				}
				if (statusbar > 0 ){
					LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view.getLayoutParams(); //取得控件当前的布局参数
					linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					linearParams.height = statusbar;

					view.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
				}
			}else {
				view.setVisibility(View.GONE);
			}
		}catch (Exception e){
			
		}
		
		noticeView = (View)this.findViewById(R.id.v_notice);
		conversationView = (View)this.findViewById(R.id.v_conversation);
		this.findViewById(R.id.ll_notice).setOnClickListener(this);
		this.findViewById(R.id.ll_conversation).setOnClickListener(this);
		
		noticeMark = (CirclePoint) this.findViewById(R.id.cp_mark_notice);
		conversationMark = (CirclePoint)this.findViewById(R.id.cp_mark_conversation);
		
		viewPager = (SlideViewPager) findViewById(R.id.slideViewPager);
		viewPager.setOnPageChangeListener(this);
		pagerAdapter = new MessagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		
		noticePanel = new NoticePanel(this);
		chatPanel = new ChatPanel(this);
		// Must run after both panels exist and before any setCurrentItem call, so the pages are in
		// place when one is selected.
		refreshPanels();
		ImageButton ib_left_btn = (ImageButton) findViewById(R.id.ib_left_btn);
		ib_left_btn.setOnClickListener(this);

		Intent intent = getIntent();
		if(intent!=null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if(extras.containsKey("fromWhere")){
					fromWhere = extras.getString("fromWhere");
				}else{
					fromWhere = "";
				}
				// Every known origin shows the back button and hides the spacer. An unknown origin
				// hides the button. A missing or empty origin leaves both as laid out.
				if (!TextUtils.isEmpty(fromWhere)){
					if (fromWhere.equals("i_house")){
						ib_left_btn.setVisibility(View.VISIBLE);
						view.setVisibility(View.GONE);
					}else if (fromWhere.equals("push_message")){
						ib_left_btn.setVisibility(View.VISIBLE);
						view.setVisibility(View.GONE);
					}else if (fromWhere.equals("rs_list")){
						ib_left_btn.setVisibility(View.VISIBLE);
						view.setVisibility(View.GONE);
					}else if (fromWhere.equals("rs_detail")){
						ib_left_btn.setVisibility(View.VISIBLE);
						view.setVisibility(View.GONE);
					}else {
						ib_left_btn.setVisibility(View.GONE);
					}
				}
			}
		}

		// Opens on chat when chats plus replies are above 0, otherwise on notices when notices are
		// above 0. With no counts it stays on the default page.
		if (FavoriteCounter.getInstance(this).getConversationCount()+FavoriteCounter.getInstance(this).getReplyCount()>0){
			viewPager.setCurrentItem(0);
		}else if(FavoriteCounter.getInstance(this).getNoticeCount()>0){
			viewPager.setCurrentItem(1);
		}
		
		// Created once here, but registered only from onResume to onPause. Each unregister
		// therefore matches one register.
		messageReceiver = new MessageReceiver();
	}
	
	/**
	 * Rebuilds the page list in chat-then-notice order. A panel returning a null view is skipped,
	 * and the next page moves down one index. The adapter is notified only when at least one view
	 * was added.
	 */
	private void refreshPanels(){
		if(pagerAdapter!=null){
			pagerAdapter.getViews().clear();
			View view = null;
			if(chatPanel!=null){
				view = chatPanel.getView();
				if(view!=null)
					pagerAdapter.getViews().add(view);
			}
			
			if(noticePanel!=null){
				view = noticePanel.getView();
				if(view!=null)
					pagerAdapter.getViews().add(view);
			}
			
			if(pagerAdapter.getViews().size()>0)
				pagerAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshMarks(){
		if(conversationMark!=null){
			if (FavoriteCounter.getInstance(this).getConversationCount()+FavoriteCounter.getInstance(this).getReplyCount() > 0)
				conversationMark.setVisibility(View.VISIBLE);
			else
				conversationMark.setVisibility(View.GONE);
		}
		
		if(noticeMark!=null){
			if (FavoriteCounter.getInstance(this).getNoticeCount() > 0)
				noticeMark.setVisibility(View.VISIBLE);
			else
				noticeMark.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewUtils.updateHeadLayout(findViewById(R.id.head_layout));

		if(noticePanel!=null)
			noticePanel.refresh();
		if(chatPanel!=null)
			chatPanel.refresh();
		
		if(messageReceiver!=null){
			IntentFilter filter = new IntentFilter("com.house.MESSAGE_ACTION");
			registerReceiver(messageReceiver, filter);
		}

		refreshMarks();
		
		// Replaced on every resume, so the red marks follow counter changes while this screen is
		// shown.
		FavoriteCounter.getInstance(this).setMessageChangeListener(new FavoriteCounter.MessageChangeListener(){
			@Override
			public void onMessageChanged() {
				refreshMarks();
			}
		});
		// getCurrentFocus() can be null here. The resulting exception is swallowed, and the
		// keyboard is then left as it is.
		try {
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}catch (Exception e){

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(messageReceiver!=null)
			unregisterReceiver(messageReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ll_conversation:
				selectTab(0);
				break;
			case R.id.ll_notice:
				selectTab(1);
				break;
			case R.id.ib_left_btn:
				// Coming from a push message, the main screen is started before this one finishes,
				// so the user lands there rather than on whatever was below.
				if (!TextUtils.isEmpty(fromWhere) ) {
					if (fromWhere.equals("push_message")) {
						Intent intent = new Intent(getApplication(), MainActivity.class);
						startActivity(intent);
					}
				}
				finish();
				break;
		}
	}
	
	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				if(intent.getAction().equals("com.house.MESSAGE_ACTION")){
					refreshPanels();
				}
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the first back key-down and repeats the back-button logic. Every back event
		// returns true, so the default back handling never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				if (!TextUtils.isEmpty(fromWhere) ) {
					if (fromWhere.equals("push_message")) {
						Intent intent = new Intent(getApplication(), MainActivity.class);
						startActivity(intent);
					}
				}
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * Index 0 underlines the chat tab. Any other index underlines the notice tab.
	 */
	private void selectTab(int index){
		if(viewPager!=null)
			viewPager.setCurrentItem(index);
		
		if(index==0){
			noticeView.setVisibility(View.INVISIBLE);
			conversationView.setVisibility(View.VISIBLE);
		}else{
			noticeView.setVisibility(View.VISIBLE);
			conversationView.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the tab underline in step with swipes as well as with tab clicks.
		selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}

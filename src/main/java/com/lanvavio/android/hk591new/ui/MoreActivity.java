/*
 * Shows a menu screen whose rows open notifications, the app-store rating page, feedback, a share
 * chooser and an about page, logging each tap to analytics. onCreate sets the layout and creates
 * the preference stores before initViews runs. initViews sizes a top spacer from a saved
 * status-bar height and registers this activity as the click listener for the five rows. onClick
 * dispatches by view id, and onResume refreshes the header each time the screen returns.
 */
package com.lanvavio.android.hk591new.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.android.baselib.util.SharedPrefs;
import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.ChatPrefs;
import com.lanvavio.android.hk591new.util.AnalyticsTracker;
import com.lanvavio.android.hk591new.util.MarketLauncher;
import com.lanvavio.android.hk591new.util.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class MoreActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ChatPrefs debugCache;
	private SharedPrefs prefs;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_more);
		// prefs must exist before initViews, which reads the saved status-bar height from it.
		prefs = new SharedPrefs(MoreActivity.this, "hk591new");
		debugCache = new ChatPrefs("591hk_cache_debug", BaseApplication.getContext());
		initViews();
	}

	private void initViews() {
		// The try covers only the spacer sizing, so a missing view, a non-numeric saved value
		// making parseInt throw, or a failed cast leaves the spacer as laid out, and the row
		// listeners below are still registered.
		try {
			View view = findViewById(R.id.view_main_top);

			// From Lollipop on, the spacer is shown so content sits below the status bar; on older
			// versions it is hidden.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				view.setVisibility(View.VISIBLE);
				int statusbar = 0;
				if (prefs != null){
					statusbar = Integer.parseInt(prefs.getString("status_bar","0"));
				}
				// The default "0" keeps the layout's own height; a stored "72" makes the spacer 72
				// pixels tall and full width.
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
		findViewById(R.id.ll_more_notice).setOnClickListener(this);
		findViewById(R.id.ll_more_score).setOnClickListener(this);
		findViewById(R.id.ll_more_feedback).setOnClickListener(this);
		findViewById(R.id.ll_more_share).setOnClickListener(this);
		findViewById(R.id.ll_more_about_we).setOnClickListener(this);
		
		TextView title_tv = (TextView) findViewById(R.id.head_title_tv);
		setupTitle(title_tv);
		title_tv.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}
	
	private void setupTitle(TextView title){
		
	}
	

	@Override
	public void onClick(View v) {
		// Four of the five branches also send a MobclickAgent event; all five call
		// AnalyticsTracker.trackMore.
		switch (v.getId()) {
		case R.id.ll_more_notice:
			startActivity(new Intent(this, NotifyActivity.class));
			MobclickAgent.onEvent(this, "More_Click", "notifys");
			AnalyticsTracker.trackMore("通知","通知");
			break;
		case R.id.ll_more_score:
			MarketLauncher.openMarket(this);
			AnalyticsTracker.trackMore("喜歡591", "喜歡591");
			break;
		case R.id.ll_more_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			MobclickAgent.onEvent(this, "More_Click", "feedback");
			AnalyticsTracker.trackMore("留言反饋","留言反饋");
			break;
		case R.id.ll_more_share: {
			MobclickAgent.onEvent(this, "More_Click", "shareapp");

			String title = this.getResources().getString(
					R.string.more_text_share_to);
			String text = this.getResources().getString(
					R.string.more_text_share_text);
			// The first placeholder in the share text is filled with the download link.
			text = String.format(text, "http://www.app-download.example/app/android/latest.apk");
			
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.more_text_share_subject));
			i.putExtra(Intent.EXTRA_TEXT, text);

			// The chooser lets the user pick the target app, headed by the title string.
			startActivity(Intent.createChooser(i, title));

			AnalyticsTracker.trackMore("推薦好友","推薦好友");
			break;
		}
		case R.id.ll_more_about_we: {
			Intent intent = new Intent();
			intent.setClass(MoreActivity.this, BrowserActivity.class);
			Bundle mBundle = new Bundle();
			// The about page is a bundled asset, passed with a title and an isHideToolBar flag,
			// all as string extras.
			mBundle.putString("url","file:///android_asset/html/about.html");
			mBundle.putString("title",getResources().getString(R.string.about_us_header_title));
			mBundle.putString("isHideToolBar", "1");
			intent.putExtras(mBundle);
			MobclickAgent.onEvent(this, "More_Click", "aboutus");
			startActivity(intent);
			AnalyticsTracker.trackMore("關於我們","關於我們");
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first after onCreate, so the header is laid out
		// again whenever the screen becomes visible.
		ViewUtils.updateHeadLayout((LinearLayout)findViewById(R.id.head_layout));
	}
}

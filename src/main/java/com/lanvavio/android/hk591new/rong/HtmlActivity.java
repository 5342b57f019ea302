/*
 * Shows a web page in a full-screen WebView under a custom header. onCreate reads the page title
 * and URL from intent extras, initViews wires the header and progress bar, and initWebView
 * configures the WebView and loads the page. Back navigation steps back through the WebView
 * history first and closes the activity only when no history is left; this holds for both the
 * header's left area and the hardware back key. The WebView is paused along with the activity and
 * destroyed in onDestroy.
 */
package com.lanvavio.android.hk591new.rong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;

public class HtmlActivity extends Activity {
	private WebView webView;
	private String title;
	private String jumpUrl;
	private AdProgressView adProgress;
	private RelativeLayout headLeftContainer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//don't show Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.arc_activity_html);

		// A missing key gives an empty string. The null check below also covers missing extras or
		// a key stored with a null value, so the startsWith call in initWebView never sees null.
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			title = extras.containsKey("title") ? extras.getString("title") : "";
			jumpUrl = extras.containsKey("jump_url") ? extras.getString("jump_url") : "";
		}
		if (jumpUrl == null) jumpUrl = "";
		// initViews must run first, because it looks up the webView that initWebView configures.
		initViews();
		initWebView();
	}

	private void initViews() {
		TextView titleTV = (TextView) findViewById(R.id.head_title);
		titleTV.setText(title);
		headLeftContainer = (RelativeLayout) findViewById(R.id.head_left_container);
		adProgress = (AdProgressView) findViewById(R.id.ad_progress);
		adProgress.attach(this);
		
		webView = (WebView) findViewById(R.id.webView);
		headLeftContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}else{
					finish();
				}
				
			}
		});
	}
	private void initWebView() {		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Both http and https URLs get a wide viewport. Anything else, including an empty string,
		// gets UTF-8 as the default text encoding and hidden zoom buttons.
		if (jumpUrl.startsWith("http")) {
			webView.getSettings().setUseWideViewPort(true);
		} else {
			webView.getSettings().setDefaultTextEncodingName("utf-8") ;
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.loadUrl(jumpUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}
			@Override
			public void onPageFinished(WebView view, final String url) {
				
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Whichever branch runs, each value from 0 to 100 reaches the progress bar
				// unchanged.
				if (progress == 100) {
				    adProgress.setProgress(progress);
				} else {
				    adProgress.setProgress(progress);
				}
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while the WebView has history; otherwise default handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null	&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		// Hides and destroys the WebView before the superclass call.
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.setDrawingCacheEnabled(true); 
			webView.destroyDrawingCache(); 
			webView.destroy();
		}
		if (adProgress != null) {
			adProgress.setDrawingCacheEnabled(false);
			adProgress.destroyDrawingCache();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Clears every view from the window's decor view before finishing, so the page content is
		// detached as the activity closes.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}
}

/*
 * Displays a web page in a WebView, using the "title" and "url" intent extras, with a back button
 * and a loading overlay. onCreate reads the extras and switches the address to the debug domain
 * when the debug flag is stored in CacheStore. It then calls initWebView, which configures the
 * WebView, appends a device parameter, loads the page and installs the two clients. UrlClient
 * sends tel: links to the dialer and keeps every other link in this WebView, adding query
 * parameters through appendParams when isOwnHost matches. The url field is shared: initWebView
 * rewrites it, and isOwnHost later compares link hosts against it.
 */
package com.lanvavio.android.hk591new.activity.newhouse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvavio.android.hk591new.R;
import com.lanvavio.android.hk591new.base.BaseActivity;
import com.lanvavio.android.hk591new.base.BaseApplication;
import com.lanvavio.android.hk591new.util.AppInfo;
import com.lanvavio.android.hk591new.util.CacheStore;
import com.lanvavio.android.hk591new.util.DeviceIdUtils;

import java.util.Locale;

@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
public class WebActivity extends BaseActivity implements View.OnClickListener {
	// Both start empty, so the string checks in onCreate and initWebView work even when the intent
	// has no extras.
	private String url, title;
	private LinearLayout loadingLayout;
	private WebView webView;
	private ProgressBar progressBar;
	private CacheStore debugPrefs;

	public WebActivity() {
		url = "";
		title = "";
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newhouse_web);
		debugPrefs = new CacheStore("591hk_cache_debug", BaseApplication.getInstance());
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			title = bundle.containsKey("title") ? bundle.getString("title") : "";
			url = bundle.containsKey("url") ? bundle.getString("url") : "";
			((TextView) findViewById(R.id.tv_web_title)).setText(title);
		}
		// 调试模式下切换到调试域名
		if (debugPrefs != null && debugPrefs.getBoolean("is_open_debug_model")) {
			// Stops a second rewrite: without it, "a.debug.site.example" would become
			// "a.debug.debug.site.example". replace changes every ".site.example" in the whole
			// string, including the path.
			if(!url.contains(".debug.site.example")) {
				url = url.replace(".site.example", ".debug.site.example");
			}
		}
		findViewById(R.id.ib_web_back).setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.body_loading_layout);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);// 背景透明 
		loadingLayout.setVisibility(View.VISIBLE);// 显示加载框
		progressBar = (ProgressBar) findViewById(R.id.body_progress_bar);
        initWebView();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ib_web_back) {
			this.finish();
		}
	}
	
    @SuppressWarnings("deprecation")
	private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // 设置支持javaScript脚本    
        settings.setJavaScriptEnabled(true);
        //         设置可以支持缩放 
        settings.setSupportZoom(true);
        //设置出现缩放工具 
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Addresses starting with "http" get a wide viewport. Any other scheme gets UTF-8 as the
        // default text encoding and, from API 11 on, hidden zoom buttons.
        if(url.startsWith("http")) {
            settings.setUseWideViewPort(true);
    	} else {
    		settings.setDefaultTextEncodingName("utf-8");
        	//隐藏缩放按钮
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	settings.setDisplayZoomControls(false);
        	}
    	}        
        if(!TextUtils.isEmpty(url)) {
        	// 给链接追加必要的参数
    		if(!url.contains("device")) {
    			url = url + (url.contains("?") ? "&" : "?") + "device=android"; 
    		}
    		webView.loadUrl(url);
        } 
		webView.setWebViewClient(new UrlClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 加载进度达到70时,关闭加载框
				if(newProgress >= 70 && loadingLayout != null && progressBar != null) {
					loadingLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);					
				}
			}
		});
    }
    
	/**
	 * 给链接追加参数
	 */
	private String appendParams(String url) {
		StringBuffer params = new StringBuffer();
		// Each parameter is added only if its name appears nowhere in the link as a substring, and
		// each is collected as an "&name=value" pair.
		if(!url.contains("device")) {
			params.append("&device=android");
		}
		if(!url.contains("idcode")) {
			params.append("&idcode=" + DeviceIdUtils.getSoleId(this));			
		}
		if(!url.contains("version")) {
			params.append("&version=" + AppInfo.getInstance().getVersionName());			
		}
		if(!url.contains("access_token")) {
			params.append("&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken());			
		}
		// The builder is empty only when all four names are already present, and then the link is
		// returned unchanged.
		if(!TextUtils.isEmpty(params.toString())) {
			if(url.contains("?")) {
				url = url + params.toString();
			} else {
				String paramsStr = params.toString();
				try {
					paramsStr = paramsStr.substring(paramsStr.indexOf("&"), paramsStr.length());
				} catch (Exception e) {
				}
				url = url + "?" + paramsStr;
			}
		}
		return url;
	}

	/**
	 * 链接是否属于本站(与初始页面同域名或本站域名)
	 */
	private boolean isOwnHost(String link) {
		// Links without a host, such as relative links or ones Uri cannot place, count as foreign.
		String host = Uri.parse(link).getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		String baseHost = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		if (!TextUtils.isEmpty(baseHost) && host.equals(baseHost.toLowerCase(Locale.US))) {
			return true;
		}
		// Accepts the bare domain or any subdomain: "m.site.example" matches, but
		// "othersite.example" does not, because endsWith needs the leading dot.
		return host.equals("site.example") || host.endsWith(".site.example");
	}

	/**
	 * 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
	 * 
	 */
	private class UrlClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 电话链接交给拨号程序
			if(!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				return true;
			}
			if(!TextUtils.isEmpty(url) && isOwnHost(url)) {
				url = appendParams(url);
			}
			// Every other link opens in this WebView, and foreign hosts get no extra parameters.
			// Returning true marks the load as already handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	@SuppressLint("NewApi") 
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the WebView has history, the back key goes one page back and is consumed. Otherwise
		// it finishes the activity and still passes the key on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();// 当前webview不是处于第一页面时，直接回退
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 当拿出压栈的时候调用它
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// WebView.onResume and onPause exist only from API 11, which is the reason for the version
		// check here and in onPause.
		if(Build.VERSION.SDK_INT >= 11 && webView != null) {
			webView.onResume();			
		}
	}
	/**
	 * 进程压栈时调用它
	 */
	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		if(Build.VERSION.SDK_INT >= 11 && webView != null) {
			webView.onPause();			
		}
	}

	/**
	 * 退出前移除窗口中的所有视图
	 */
	@Override
	public void finish() {
		// Clears the window's view tree before the activity closes, so the WebView is detached
		// before onDestroy.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		if (view != null) {
			view.removeAllViews();
		}
	    super.finish();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		if(webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.setDrawingCacheEnabled(true);
			webView.destroyDrawingCache();
			// After destroy the WebView must not be used again, so this is the last call made on
			// it.
			webView.destroy(); 
		}    
	    super.onDestroy();
	}
	
}

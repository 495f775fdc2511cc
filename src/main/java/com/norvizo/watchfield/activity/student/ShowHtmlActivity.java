/*
 * Shows one web page inside the app, taking the address and the header text from the "WEEKURL" and
 * "TITLE" intent extras. onCreate binds the header views, then calls initWebView before loadPage,
 * so the settings and the client are in place before the first request. loadPage copies the cookie
 * held by the app's HttpClient into the WebView cookie store for LookdoorApi.apiBaseUrl, syncs it,
 * and only then loads the URL. initStatusBar makes the status bar translucent on API 19 and above
 * and tints it through StatusBarHelper.
 */
package com.norvizo.watchfield.activity.student;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.HttpClient;
import com.beizi.fusion.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.view.ProgressWebView;

public class ShowHtmlActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout titleBar;
	private TextView titleView;
	private ImageView backButton;
	private ProgressWebView webView;
	private String weekUrl,pageTitle;
	
	private CookieSyncManager cookieSyncManager;
	private CookieManager cookieManager;
	
	/**
	 * Sets up the WebView once; enabling JavaScript is what the lint suppression covers.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView(){
		WebSettings settings = webView.getSettings();

		//缓存设置
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);  	

		
		webView.getSettings().setDomStorageEnabled(true);
		
		// The sync manager must be created before it can be used, and loadPage relies on it.
		CookieSyncManager.createInstance(this);

		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		// Lays the page out at its own viewport width, then zooms out so the whole width fits on
		// screen.
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Routes every navigation and every certificate error of this view through the inner
		// client below.
		webView.setWebViewClient(new HtmlWebViewClient());

		
	}
	
	/**
	 * webview加载页面
	 * @param url
	 */
	public void loadPage(String url)
	{
		// Before onCreate has found the view, nothing is loaded.
		if(webView!=null)
		{
			// 开启Cookie同步工作
			cookieSyncManager = CookieSyncManager.createInstance(this);
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Session cookies are cleared first, so the cookie set below is the one sent for the
			// API base URL.
			cookieManager.removeSessionCookie();// 移除
			cookieManager.removeExpiredCookie();
			cookieSyncManager.startSync();
			
			String cookie = new HttpClient().getCookie();
			
			cookieManager.setCookie(LookdoorApi.apiBaseUrl, cookie);
			// Flushing before loadUrl means the first request already carries the copied cookie.
			cookieSyncManager.sync();
			webView.loadUrl(url);
		}
	}
	
	private class HtmlWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			
			handler.cancel();// 证书错误时取消加载
		}
		
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initStatusBar()
	{
		// FLAG_TRANSLUCENT_STATUS exists only from API 19; older devices skip it and get only the
		// tint.
		if (Build.VERSION.SDK_INT >= 19)
		{
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;// 透明状态栏
			window.setAttributes(winParams);
		}

		StatusBarHelper statusBar = new StatusBarHelper(this);
		statusBar.setStatusBarTintColor(ContextCompat.getColor(this, 2131034368));
		statusBar.setStatusBarTintEnabled(true);
	}

	@Override
	public void onClick(View clickId) {
		switch (clickId.getId()) {
		// 返回
		case R.id.header_left_img_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_html);
		
		weekUrl = getIntent().getStringExtra("WEEKURL");
		pageTitle = getIntent().getStringExtra("TITLE");
		titleBar = (LinearLayout)findViewCompat(R.id.lay_title);
		titleBar.setBackgroundColor(ContextCompat.getColor(this, 2131034144));
		webView = (ProgressWebView) findViewCompat(R.id.web_html);
		backButton = (ImageView) findViewCompat(R.id.header_left_img_btn);
		backButton.setImageResource(R.drawable.icon_back_green);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewCompat(R.id.header_text_txt);
		titleView.setText(pageTitle);
		initWebView();
		
		loadPage(weekUrl);
	}

	

}

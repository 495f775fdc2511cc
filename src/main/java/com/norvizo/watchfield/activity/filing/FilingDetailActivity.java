/*
 * Shows one filing record's web page in a WebView and offers a button to share its link. initViews
 * reads the BackupInfo extra, sets up the WebView, reads the stored login values from preferences,
 * creates the handler and then loads the record's page. Each loadPage call copies the HttpClient
 * cookie into the WebView cookie store for apiBaseUrl before it loads, so the page opens in the
 * app's session. When the page requests any URL containing "loginTimeout", the client logs in
 * again, and a 200 reply under what 5101 reloads currentUrl.
 */
package com.norvizo.watchfield.activity.filing;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.http.HttpClient;
import com.norvizo.drarivik.client.vo.hjapp.filing.BackupInfo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.view.ProgressWebView;

public class FilingDetailActivity extends BaseActivity {

	private TextView titleView;

	private BackupInfo backupInfo;

	private ProgressWebView webView;
	// 分享
	private Button shareButton;

	private CookieSyncManager cookieSyncManager;
	private CookieManager cookieManager;

	/**
	 * 当前正在加载的URL
	 */
	private String currentUrl;

	/** 保存账号和密码的，用来做登陆失效的处理 */
	private String cachedAccount;
	private String cachedSecret;

	private Handler loginHandler;
	
	
	/**
	 * Back steps through the WebView history first. Only when no history is left is the key left
	 * unconsumed, so the activity handles it as a normal back press.
	 */
	View.OnKeyListener backKeyListener = new View.OnKeyListener() {

		public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
			boolean consumed = false;
			if (keyCode == KeyEvent.KEYCODE_BACK && arg2.getAction() == KeyEvent.ACTION_DOWN) {
				// 返回键
				if (webView.canGoBack() == false) {
					return consumed;
				}
				webView.goBack();
				consumed = true;
			}
			return consumed;
		}
	};
	
	private void initHandler() {
		// The handler is created from initViews on the main thread, so handleMessage runs there,
		// and loadPage can touch the WebView. Any code other than "200" leaves the page as it is.
		loginHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5101:
					if (msg.getData().get("code").equals("200")) {
						loadPage(currentUrl);
					}
					break;
				}
			}
		};
	}
	
	private class LoginTimeoutWebViewClient extends WebViewClient{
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
			// 证书校验失败时取消加载
			handler.cancel();
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// shouldInterceptRequest sees every resource request, so any URL containing the marker
			// starts a re-login, and the request itself still goes ahead through super.
			if(url.indexOf("loginTimeout")>=0){
				//登录失效
				LookdoorApi.loginUser(5101, cachedSecret, cachedAccount, loginHandler);
			}
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.logDebug("webview", url);
			// Returning false makes the WebView load each link itself rather than passing it to
			// another app.
			return false;
		};
	};
	

	
	
	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);

		// Session cookies are cleared when the WebView is set up, and loadPage clears them again
		// before it adds the app's cookie.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new LoginTimeoutWebViewClient());
		webView.setOnKeyListener(backKeyListener);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		titleView = (TextView) findViewCompat(R.id.comm_head_title_tv);
		titleView.setText("备案详情");

		findViewCompat(R.id.comm_head_left_ib).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filing_detail);
		initViews();
	}

	public void loadPage(String url) {
		if (webView != null) {
			// A relative path such as "/x?id=1" becomes apiBaseUrl + "/x?id=1". Any URL starting
			// with "http", including https, is left unchanged.
			if(!url.startsWith("http")){
				url = LookdoorApi.apiBaseUrl + url;
			}
			currentUrl = url;
			LogUtils.logDebug("webUrl", url);
			// 同步cookie
			cookieSyncManager = CookieSyncManager.createInstance(this);
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Session and expired cookies are dropped, the app's HttpClient cookie is set on
			// apiBaseUrl, and sync() pushes it to the WebView before loadUrl runs.
			cookieManager.removeSessionCookie();
			cookieManager.removeExpiredCookie();
			cookieSyncManager.startSync();
			cookieManager.setCookie(LookdoorApi.apiBaseUrl, new HttpClient().getCookie());
			cookieSyncManager.sync();

			webView.loadUrl(url);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		initListeners();

		// The "BackupInfo" extra is needed here because both the share button and the first page
		// load read its URL path.
		backupInfo = (BackupInfo)getIntent().getExtras().get("BackupInfo");

		webView = (ProgressWebView) findViewCompat(R.id.wv_wigth_wigth);
		shareButton = (Button) findViewCompat(R.id.comm_head_right);
		shareButton.setText("分享备案");
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A relative path gets apiBaseUrl in front, as in loadPage.
				String host = backupInfo.getUrlPath().startsWith("http") ? "" : LookdoorApi.apiBaseUrl;
				// The shared link carries isShare=1, while the in-app load below carries isApp=2,
				// so the two requests differ by that parameter.
				ListUtils.share(FilingDetailActivity.this, host + backupInfo.getUrlPath()+"&isShare=1");

			}
		});

		initWebView();

		// The values stored under "kUP" and "kUa" are Base64-decoded with flag 0 (DEFAULT) and
		// kept for the re-login in shouldInterceptRequest.
		cachedAccount = new String(Base64.decode(PreferenceUtil.getString2(this, "kUP", ""),0));
		cachedSecret = new String(Base64.decode(PreferenceUtil.getString2(this, "kUa", ""),0));
		
		// The handler must exist before the first load, because that page may already request a
		// loginTimeout URL.
		initHandler();
		
		// isApp=2 is appended first, and loadPage then puts the base URL in front of a relative
		// path.
		loadPage(backupInfo.getUrlPath()+"&isApp=2");
	}
}

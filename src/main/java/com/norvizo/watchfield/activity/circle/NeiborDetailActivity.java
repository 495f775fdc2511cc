/*
 * Shows a moment's content page in a web view, using the content URL of the MomentInfoVo passed in
 * the intent extras. loadUrl turns a relative path into a full address on the API base, copies the
 * app's HTTP cookie into the web view's cookie store, then loads the page. When a request URL
 * contains "loginTimeout", the activity logs in again with the stored values and reloads the last
 * address once the login reports success. The back key first steps back through web history before
 * closing the screen.
 */
package com.norvizo.watchfield.activity.circle;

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
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.view.ProgressWebView;
import app.http.HttpClient;

public class NeiborDetailActivity extends BaseActivity {
	private ProgressWebView webView;
	private TextView titleView;
	private MomentInfoVo moment;
	private CookieManager cookieManager;
	private CookieSyncManager cookieSyncManager;
	private Handler reloadHandler;
	private String userId;
	private String userAgent;
	private String loadedUrl;
	
	View.OnKeyListener backKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (webView.canGoBack()) {
					// While history exists, both the down and up events are consumed but only the
					// up event goes back, so one press moves back one page. With no history the
					// key falls through and the activity handles it.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						webView.goBack();
					}
					return true;
				} else {
					return false;
				}

			}

			return false;
		}
	};
	

	private void initReloadHandler() {
		reloadHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 5101 is the request code passed to loginUser below. Only a reply carrying code
				// "200" reloads the remembered address.
				if (msg.what == 5101) {
					Object code = msg.getData().get("code");
					if ("200".equals(code)) {
						loadUrl(loadedUrl);
					}
				}
			}
		};
	}

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		// 开启JavaScript支持
		webSettings.setJavaScriptEnabled(true);
		// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new DetailWebViewClient());
		webView.setOnKeyListener(backKeyListener);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.title);
		titleView.setText("吃货拼团");
		findViewCompat(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_neibor_detail);
		initViews();
	}

	public void loadUrl(String webUrl) {
		if (webView != null) {
			if (!webUrl.startsWith("http")) {
				webUrl = LookdoorApi.apiBaseUrl + webUrl;
			}
			this.loadedUrl = webUrl;
			LogUtils.logDebug("webUrl", webUrl);
			cookieSyncManager = CookieSyncManager.createInstance(this);
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Old session and expired cookies are cleared first, so only the cookie from
			// HttpClient is set for the API host. sync pushes it to storage before the page
			// request starts.
			cookieManager.removeSessionCookie(); // 移除
			cookieManager.removeExpiredCookie();
			cookieSyncManager.startSync();
			cookieManager.setCookie(LookdoorApi.apiBaseUrl, new HttpClient().getCookie());
			cookieSyncManager.sync();
			webView.loadUrl(webUrl);
		}

	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		// The extras must hold this moment, because its content URL is the page that gets loaded.
		moment = (MomentInfoVo) getIntent().getExtras().get("MomentInfoVo");
		webView = (ProgressWebView) findViewCompat(R.id.webview);
		initWebView();
		userId = new String(Base64.decode(PreferenceUtil.getString2(this, "kUP", ""), Base64.DEFAULT));
		userAgent = new String(Base64.decode(PreferenceUtil.getString2(this, "kUa", ""), Base64.DEFAULT));
		// The handler is created before the first load, because a timed-out request seen during
		// that load already posts to it.
		initReloadHandler();
		loadUrl(moment.getContentUrl());
	}

	private class DetailWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load instead of continuing.
			handler.cancel();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// session expired: log in again, then the handler reloads the page
			if (url.indexOf("loginTimeout") >= 0) {
				LookdoorApi.loginUser(5101, userAgent, userId, reloadHandler);
			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.logDebug("webview", url);
			// Returning false lets the web view follow links itself instead of handing them to
			// another app.
			return false;
		}
	}
}

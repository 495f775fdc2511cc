/*
 * Shows a rental listing page in a WebView and lets the user share its URL. onCreate runs
 * initViews, which reads "shareUrl", configures the WebView, decodes two saved login values from
 * preferences, creates messageHandler and loads shareUrl with "&isApp=2" appended. loadPage
 * resolves relative paths against the API base, copies HttpClient's cookie into the WebView store
 * and remembers the full URL in currentUrl. When the page requests a URL containing
 * "loginTimeout", the client logs in again with the saved values. A 5101 reply with code "200"
 * then reloads currentUrl. Every exit sets RESULT_OK.
 */
package com.norvizo.watchfield.activity.houselease;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.http.HttpClient;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.ProgressWebView;

/**
 * 房租出租
 *
 */
public class TestReleaseDetailActivity extends BaseActivity {
	private ProgressWebView webView;
	/**
	 * The toolbar share action sends this value unchanged, and the initial page URL is built from
	 * it.
	 */
	String shareUrl = "";
	private CookieSyncManager cookieSyncManager;
	private CookieManager cookieManager;
	private String savedUserAgent;
	private String savedAuthKey;
	private TextView titleText,shareText;
	/**
	 * The last full URL passed to loadPage, reloaded after a successful re-login.
	 */
	private String currentUrl;
	private Handler messageHandler;

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it, here the UI
		// thread in initViews, so reloads run there.
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only replies to the loginUser call (what 5101) are handled; any other message is
				// ignored.
				if (msg.what == 5101) {
					if (msg.getData().get("code").equals("200")) {
						loadPage(currentUrl);
					}
				}
			}
		};
	}

	private void initWebView() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		// 允许加载javascript
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new DetailWebViewClient());
		webView.setOnKeyListener(backKeyListener);
	}

	View.OnKeyListener backKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// While history exists, both key down and key up are consumed but only ACTION_UP
			// navigates, so one press goes back one page. With no history it returns false and the
			// activity's onBackPressed runs.
			if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					webView.goBack();
				}
				return true;
			}
			return false;
		}
	};

	@Override
	protected void initListeners() {
		super.initListeners();

		titleText = (TextView) findViewCompat(R.id.title_text);
		titleText.setText("房屋出租详情");
		findViewCompat(R.id.title_back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});

		shareText = (TextView) findViewCompat(R.id.title_confirm_btn);
		shareText.setVisibility(View.VISIBLE);
		shareText.setText("分享");
		shareText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ListUtils.share(TestReleaseDetailActivity.this, shareUrl);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Like the title back button, system back also reports RESULT_OK, so the caller sees the
		// same result on every exit.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_webview);

		initViews();
	}


	/**
	 * 加载url数据和cookie信息
	 *
	 * @param url
	 */
	public void loadPage(String url) {
		if (webView != null) {
			// Anything not starting with "http" (which also matches "https") is treated as a path
			// under apiBaseUrl.
			if (!url.startsWith("http")) {
				url = LookdoorApi.apiBaseUrl + url;
			}
			currentUrl = url;
			LogUtils.logDebug("webUrl", url);
			cookieSyncManager = CookieSyncManager.createInstance(TestReleaseDetailActivity.this);
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Session and expired cookies are cleared before the HttpClient cookie is added, so
			// the page carries the client's current session.
			cookieManager.removeSessionCookie();
			cookieManager.removeExpiredCookie();
			cookieSyncManager.startSync();
			// The cookie is set only for apiBaseUrl, so pages on other hosts do not receive it.
			cookieManager.setCookie(LookdoorApi.apiBaseUrl, new HttpClient().getCookie());
			cookieSyncManager.sync();

			webView.loadUrl(url);
		}

	}

	/**
	 * 初始化界面元素
	 */
	@Override
	protected void initViews() {
		super.initViews();
		initListeners();

		shareUrl = getIntent().getStringExtra("shareUrl");

		webView = (ProgressWebView) findViewCompat(2131232256);
		initWebView();
        //读取本地缓存的登录信息，登录超时时用于重新登录
        savedAuthKey = new String(Base64.decode(
				PreferenceUtil.getString2(TestReleaseDetailActivity.this, "kUP", ""), 0));
        savedUserAgent = new String(Base64.decode(
				PreferenceUtil.getString2(TestReleaseDetailActivity.this, "kUa", ""), 0));

        initHandler();
		loadPage(shareUrl + "&isApp=2");
	}

	private class DetailWebViewClient extends WebViewClient {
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
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel(); // 证书校验失败时不加载页面
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

			// This callback runs for every resource on a WebView worker thread, so each matching
			// request starts its own login call; the reply comes back through messageHandler.
			if (url.indexOf("loginTimeout") >= 0)
			{
				//重新请求登录
				LookdoorApi.loginUser(5101,
						savedUserAgent, savedAuthKey,
						messageHandler);
			}

			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.logDebug("webview", url);
			// Returning false lets the WebView load every link itself, which builds the history
			// that the back key walks.
			return false;
		}
	}
}

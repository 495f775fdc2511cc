/*
 * Displays one contract as a web page in a WebView, with a button that opens the contract's QR
 * code screen. initViews reads the contract from the intent, configures the WebView, decodes
 * stored login values, creates refreshHandler and loads the contract URL with "&isApp=2" added.
 * loadContractPage copies the app's HTTP cookie into the WebView before each load. When the page
 * requests any URL containing "loginTimeout", the client logs in again, and a successful 5101
 * reply reloads the last contract URL. The back key steps back through web history before it
 * leaves the screen.
 */
package com.norvizo.watchfield.activity.contract;

import android.content.Intent;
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

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentContractInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.view.ProgressWebView;

import app.http.HttpClient;

/**
 * 查看详情
 *
 */
public class ContractDetailActivity extends BaseActivity {
	
    /**
     * Taken from the "ResidentContractInfoVo" intent extra; supplies the URL path and is forwarded
     * to the QR code screen.
     */
    private ResidentContractInfoVo contractInfo;  

	/** 合同网页 */
	private ProgressWebView webView;

	private CookieManager cookieManager;
	
	private CookieSyncManager cookieSyncManager;

	/**
	 * userKey and userSecret hold the Base64-decoded preference values used only for the re-login
	 * request.
	 */
	private String userKey;

	private String userSecret;
	
	/** 合同URL */
	private String contractUrl;
	
	/**
	 * Built in initViews on the thread that runs onCreate, so the reload it triggers runs there
	 * even though the re-login starts inside shouldInterceptRequest.
	 */
	private Handler refreshHandler;

	/**
	 * Returns true for both the key-down and key-up events while history exists, but navigates
	 * only on key-up, so one press goes back one page; otherwise the activity handles back.
	 */
	View.OnKeyListener backKeyListener = new View.OnKeyListener() {
		@Override
		// 攔截物理按鍵事件
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if (webView.canGoBack()){
					if (event.getAction() == KeyEvent.ACTION_UP) {
						webView.goBack();
					}
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * 重新登录成功后重新加载合同页
	 */
	private void initHandler() {
		// Reloads only when message 5101 carries code "200"; failed logins leave the page as it
		// is.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 5101 && msg.getData().get("code").equals("200")){
					loadContractPage(contractUrl);
				}
			}
		};
	}
	
	private void initWebView(){
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		
		// CookieSyncManager must be created before getInstance is called, and session cookies are
		// cleared before any page loads.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new DetailWebViewClient());
		webView.setOnKeyListener(backKeyListener);
	}
	
	private class DetailWebViewClient extends WebViewClient{
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Pages with certificate errors are cancelled rather than shown.
			handler.cancel();
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Every intercepted request containing "loginTimeout" starts its own login, so several
			// such requests give several reloads.
			if(url.indexOf("loginTimeout") >= 0){
				//重新登陆
				LookdoorApi.loginUser(5101, userSecret, userKey, refreshHandler);
			}
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.logDebug("webview", url);
			// Returning false keeps every link inside this WebView; the URL is only logged.
			return false;
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		((TextView) this.findViewCompat(R.id.title_text)).setText("查看合同");
		findViewCompat(R.id.left_title_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContractDetailActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watchfield_web_activity_layout);
		initViews();
	}

	/**
	 * Does nothing if the WebView is not set up yet; this must be called after initWebView.
	 */
	public void loadContractPage(String url) {
		if (webView != null) {
			// A relative path is joined to the API base URL, so "/c?id=7&isApp=2" becomes
			// apiBaseUrl + "/c?id=7&isApp=2".
			if(!url.startsWith("http")){
				url = LookdoorApi.apiBaseUrl + url;//拼接合同网址
			}
			// Saved so that a successful re-login reloads the same page.
			contractUrl = url;
			LogUtils.logDebug("webUrl", url);
			
			//同步cookie
			cookieSyncManager = CookieSyncManager.createInstance(this);
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Old session and expired cookies are removed before the current HTTP client cookie is
			// set, so the page uses the app's present session.
			cookieManager.removeSessionCookie();
			cookieManager.removeExpiredCookie();//cookie过期的情况
			
			// 同步cookie
			cookieSyncManager.startSync();
			cookieManager.setCookie(LookdoorApi.apiBaseUrl, new HttpClient().getCookie());
			// 切记，务必同步
			cookieSyncManager.sync();
			// 根据url加载页
			webView.loadUrl(url);
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		
		Bundle extras = getIntent().getExtras();
		contractInfo = (ResidentContractInfoVo)extras.get("ResidentContractInfoVo");
		
		webView = (ProgressWebView) this.findViewCompat(R.id.activity_web_webview);
		final Button more = (Button) this.findViewCompat(R.id.title_contract_more);
		more.setVisibility(View.VISIBLE);
		//点击合同二维码
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//进入合同二维码界面
				Intent intent = new Intent(ContractDetailActivity.this, QRCodeContractActivity.class);
				intent.putExtra("bean", contractInfo);
				startActivity(intent);
			}
		});
		initWebView();
		
		// Stored values are read with an empty default and decoded from Base64 before being used
		// for re-login.
		userKey = new String(Base64.decode(PreferenceUtil.getString2(ContractDetailActivity.this, "kUP", ""), Base64.DEFAULT));
		userSecret = new String(Base64.decode(PreferenceUtil.getString2(ContractDetailActivity.this, "kUa", ""), Base64.DEFAULT));
		// The handler must exist before the first load, because the first page can already trigger
		// a re-login.
		initHandler();
		 	
		loadContractPage(contractInfo.getUrlPath()+"&isApp=2");
		
	}
}

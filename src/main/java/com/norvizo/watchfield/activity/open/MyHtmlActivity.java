/*
 * Shows a titled web page or inline HTML, both passed in the "title" and "agreeUrl" extras. A
 * network URL loads through loadUrl with the HttpClient session cookie. Any other non-blank value
 * is rendered directly as HTML. A request URL containing "loginTimeout" starts a re-login with the
 * stored credentials, and the 5101 handler reloads currentUrl on code 200. The title back button
 * and the back key both step back through web history before the screen closes.
 */
package com.norvizo.watchfield.activity.open;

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
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.http.HttpClient;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.view.ProgressWebView;

public class MyHtmlActivity extends BaseActivity {

  private TextView titleView;
  private ProgressWebView webView;
  private String title;
  private String agreeUrl;

  private String userName;
  private String accessToken;
  private String currentUrl;
  private CookieSyncManager cookieSyncManager;
  private CookieManager cookieManager;
  private Handler handler;

  private void initHandler() {
    // Created on the main thread in initViews, so the re-login reply and the reload run there.
    handler = new Handler() {

      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case 5101: {
            // Re-login finished, reload the page that timed out
            if (msg.getData().get("code").equals("200")) {
              loadUrl(currentUrl);
            }
            break;
          }
        }
      }
    };
  }

  private void initWebView() {
    WebSettings settings = webView.getSettings();
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.getSettings().setDomStorageEnabled(true);
    // Sets up the cookie sync manager before loadUrl uses CookieManager.
    CookieSyncManager.createInstance(this);
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webView.setWebViewClient(new HtmlWebViewClient());
    webView.setOnKeyListener(backKeyListener);
  }

  @Override
  protected void initListeners() {
    super.initListeners();

    titleView = findViewCompat(R.id.titleApp);
    titleView.setText(title);
    findViewCompat(R.id.reTitleApp).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Steps back in web history while there is any, and closes the screen only from the first
        // page.
        if (!webView.canGoBack()) {
          finish();
        } else {
          webView.goBack();
        }
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.html_layout);
    initViews();
  }

  public void loadUrl(String url) {
    if (webView != null) {
      // Unlike a relative path, the URL is used as given; initViews passes only network URLs here.
      currentUrl = url;
      LogUtils.logDebug("webUrl", url);
      cookieSyncManager = CookieSyncManager.createInstance(this);
      cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      // Clears session and expired cookies, then sets and syncs the HttpClient cookie for the API
      // base before loading.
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

    // Read before initListeners, which puts the title on the title bar.
    title = getIntent().getStringExtra("title");
    agreeUrl = getIntent().getStringExtra("agreeUrl");

    initListeners();

    webView = findViewCompat(R.id.webView);
    initWebView();
    // The credentials are decoded from Base64 preferences, and the handler is built, before any
    // page loads, so a loginTimeout request can already re-login.
    userName =
        new String(Base64.decode(PreferenceUtil.getString2(this, "kUP", ""), Base64.DEFAULT));
    accessToken =
        new String(Base64.decode(PreferenceUtil.getString2(this, "kUa", ""), Base64.DEFAULT));
    initHandler();
    // agreeUrl is either a link or inline HTML content
    if (!FormatUtil.isBlank(agreeUrl)) {
      // isNetworkUrl accepts http and https addresses; everything else counts as HTML text.
      if(URLUtil.isNetworkUrl(agreeUrl)){
        loadUrl(agreeUrl);
      }else {
        // Inline HTML loads as UTF-8 with no base URL, and without the cookie setup in loadUrl.
        webView.loadDataWithBaseURL(null, agreeUrl, "text/html", "utf-8", null);
      }
    }
  }

  View.OnKeyListener backKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean isWebViewHandle = false;

      // Handles only back key-down with history; returning false leaves back to the activity,
      // which closes it.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        if (webView.canGoBack()) {
          webView.goBack();
          isWebViewHandle = true;
        } else {
          isWebViewHandle = false;
        }
      }
      return isWebViewHandle;
    };
  };

  private class HtmlWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
        String realm) {
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      // Do not load pages whose certificate fails validation
      handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      // Session expired on the server side, log in again
      if (url.indexOf("loginTimeout") >= 0) {
        LookdoorApi.loginUser(5101, accessToken, userName, handler);
      }
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      LogUtils.logDebug("webview", url);
      // Returning false lets the web view follow every link itself.
      return false;
    }
  }
}

/*
 * Shows one cached system notice, looked up by the uuid passed in the "NOTICEUUID" extra, with its
 * title, send time, message and optional reason. When the notice has a content URL, the page is
 * loaded in a WebView with the HttpClient session cookie. A request whose URL contains
 * "loginTimeout" starts a re-login with the stored credentials. The reply reaches the 5101
 * handler, which reloads currentUrl on code 200. onCreate decodes the credentials and builds the
 * handler before initViews, because initViews may already start loading.
 */
package com.norvizo.watchfield.activity.msg;

import android.annotation.SuppressLint;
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

import app.cache.NoticeDao;
import app.http.HttpClient;

import com.norvizo.drarivik.client.vo.hjapp.message.SysNoticeMsgVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.view.ProgressWebView;

import java.text.SimpleDateFormat;

@SuppressLint("SimpleDateFormat") public class SysNoticeResultActivity extends BaseActivity implements
    View.OnClickListener {

  private TextView titleView;
  private View emptyView;

  private ProgressWebView webView;

  private TextView contentView;
  private TextView dateView;
  private TextView messageView;
  private TextView reasonView;

  private Handler handler;

  private NoticeDao noticeStore = new NoticeDao(App.getInstance());

  /**
   * Replaced in onCreate by the cached notice; initViews reads its fields directly.
   */
  private SysNoticeMsgVo notice = new SysNoticeMsgVo();

  private String userName;
  private String accessToken;
  /**
   * Full URL of the last load, kept so the re-login handler can reload it.
   */
  private String currentUrl;
  private CookieSyncManager cookieSyncManager;
  private CookieManager cookieManager;

  /**
   * The handler is created on the main thread, so the re-login reply and the reload both run
   * there.
   */
  private void initHandler() {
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
    // createInstance must come before getInstance is used on the next line.
    CookieSyncManager.createInstance(this);
    // cookie。的同步更新
    CookieSyncManager.getInstance().startSync();
    // Drops session cookies left from earlier pages; loadUrl sets the app cookie again afterwards.
    CookieManager.getInstance().removeSessionCookie();// 移除
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webView.setWebViewClient(new ResultWebViewClient());
    webView.setOnKeyListener(backKeyListener);
  }

  @Override
  protected void initListeners() {
    super.initListeners();
    titleView = findViewCompat(R.id.titleApp);
    titleView.setText("守望系统消息");
    findViewCompat(R.id.reTitleApp).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.reTitleApp:
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mesage_sysnotice_result);
    String uuid = getIntent().getStringExtra("NOTICEUUID");
    // Looks up the notice by the uuid that SysNoticeActivity put in the intent.
    notice = noticeStore.getNoticeById(uuid);
    // Both values are Base64 strings in preferences and are decoded once here; only the
    // loginTimeout re-login uses them.
    userName = new String(Base64.decode(PreferenceUtil.getString2(this, "kUP", ""), Base64.DEFAULT));
    accessToken = new String(Base64.decode(PreferenceUtil.getString2(this, "kUa", ""), Base64.DEFAULT));
    initHandler();
    initViews();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  public void loadUrl(String url) {
    // Calls before initViews has found the web view do nothing.
    if (webView != null) {
      // Any URL starting with "http", including "https", is used as given. Anything else is
      // treated as relative to the API base, so "/a" becomes apiBaseUrl followed by "/a".
      if (!url.startsWith("http")) {
        url = LookdoorApi.apiBaseUrl + url;
      }
      currentUrl = url;
      LogUtils.logDebug("webUrl", url);
      cookieSyncManager = CookieSyncManager.createInstance(this);
      cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      // Clears session and expired cookies, then sets the HttpClient cookie for the API base and
      // syncs it, so the request below carries the current session.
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

    emptyView = findViewCompat(R.id.emptyView);

    contentView = findViewCompat(R.id.content);
    contentView.setText(notice.getTitle());

    dateView = findViewCompat(R.id.date);
    // 24-hour time follows the date; the formatter is built per call, so no shared instance is
    // involved.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
    dateView.setText(formatter.format(notice.getSendDate()));

    messageView = findViewCompat(R.id.message);
    messageView.setText(notice.getMsg());

    reasonView = findViewCompat(R.id.reason);
    // The reason row shows only for a non-blank reason, with a fixed label in front.
    if (!FormatUtil.isBlank(notice.getReason())) {
      reasonView.setVisibility(View.VISIBLE);
      reasonView.setText("原因是:" + notice.getReason());
    } else {
      reasonView.setVisibility(View.GONE);
    }

    webView = findViewCompat(R.id.webView);
    // With a content URL the empty view hides and the page loads; without one the web view hides
    // and the empty view keeps its layout state.
    if (!FormatUtil.isBlank(notice.getContentUrl())) {
      emptyView.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);
      initWebView();
      loadUrl(notice.getContentUrl());
    } else {
      webView.setVisibility(View.GONE);
    }
  }

  /**
   * Consumes only back key-down while the web view has history. Returning false lets the activity
   * handle back as usual, which closes it.
   */
  View.OnKeyListener backKeyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean isWebViewHandle = false;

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

  private class ResultWebViewClient extends WebViewClient {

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
      // Returning false lets the web view load every link itself.
      return false;
    }

  }
}

/*
 * Shows an agreement page in a WebView under a title chosen by the caller. start and
 * startWithToken put the title, page URL and optional token into the Intent. onCreate runs
 * initViews, which reads them, configures the WebView and loads the URL. loadPage resolves
 * relative paths against the API base, appends the token as an h5Token query parameter, copies
 * HttpClient's cookie into the WebView store and loads the page. Both back buttons step through
 * the WebView history first and close the screen only when there is nothing left.
 */
package com.norvizo.watchfield.activity.login;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.ProgressWebView;

/**
 * 系统协议
 */
public class AgreementActivity extends BaseActivity {

    private ProgressWebView webView;
    private CookieSyncManager cookieSyncManager;
    private CookieManager cookieManager;
    private String title;
    private String agreeUrl;
    /**
     * Null when the screen is opened through start(); loadPage then adds no h5Token.
     */
    private String token;

    private void initWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // createInstance has to run before CookieSyncManager can be used; loadPage calls it again
        // before each load.
        CookieSyncManager.createInstance(this);
        //允许加载javascript
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSetting.setLoadWithOverviewMode(true);
        // Pinch zoom is enabled, and the next line hides the on-screen zoom buttons.
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new AgreementWebViewClient());
    }

    @Override
    protected void initViews() {
        super.initViews();
        title = getIntent().getStringExtra("title");
        agreeUrl = getIntent().getStringExtra("agreeUrl");
        token = getIntent().getStringExtra("KEY_TOKEN");
        // Runs after the extras are read, because initListeners puts title into the toolbar.
        initListeners();

        webView = (ProgressWebView) findViewCompat(2131232892);
        initWebView();

        loadPage(agreeUrl);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText(title);
        findViewCompat(R.id.title_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // webView is only read when the button is clicked, so it being bound after
                // initListeners is enough.
                if (!webView.canGoBack()) {
                    finish();
                } else {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.i("cannan", "onBackPressed ");
        if (!webView.canGoBack()) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_agreement);
        initViews();
    }

    /**
     * Starts without a token, so loadPage appends no h5Token.
     */
    public static void start(Context context, String title, String agreeUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("agreeUrl", agreeUrl);

        Intent agreeIntent = new Intent(context, AgreementActivity.class);
        agreeIntent.putExtras(bundle);
        context.startActivity(agreeIntent);
    }

    public static void startWithToken(Context context, String title, String agreeUrl, String token) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("agreeUrl", agreeUrl);
        bundle.putString("KEY_TOKEN", token);

        Intent agreeIntent = new Intent(context, AgreementActivity.class);
        agreeIntent.putExtras(bundle);
        context.startActivity(agreeIntent);
    }

    /**
     * 加载url数据和cookie信息
     *
     * @param url
     */
    public void loadPage(String url) {
        if (webView != null) {
            if (!url.startsWith("http")) {
                url = LookdoorApi.apiBaseUrl + url;
            }
            // 在拼接token之前输出日志，避免token写入日志
            LogUtils.logDebug("webUrl", url);
            if (!TextUtils.isEmpty(token)) {
                // The token becomes a "?" query parameter. For example, path "/agree" with token
                // "abc" loads apiBaseUrl + "/agree?h5Token=abc".
                url += "?h5Token=" + token;
            }
            cookieSyncManager = CookieSyncManager.createInstance(AgreementActivity.this);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clearing session and expired cookies before setting the HttpClient cookie makes the
            // page use the client's current session.
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
            cookieSyncManager.startSync();
            cookieManager.setCookie(LookdoorApi.apiBaseUrl, new HttpClient().getCookie());
            cookieSyncManager.sync();

            webView.loadUrl(url);
        }
    }

    private class AgreementWebViewClient extends WebViewClient {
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
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links open inside this WebView and add to the history that both back handlers step
            // through.
            return false;
        }
    }
}

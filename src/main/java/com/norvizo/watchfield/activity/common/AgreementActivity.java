/*
 * Shows a server page in a ProgressWebView, with cookies prepared and back navigation going
 * through the page history. init reads the title and path from the intent extras, configures the
 * web view, restores the account and password from preferences, creates the handler, then calls
 * loadUrl. loadUrl resolves relative paths against ApiClient.serverUrl, remembers the result in
 * webUrl, clears session and expired cookies, sets a CookieBuilder cookie and loads the page. When
 * a requested URL contains "loginTimeout", the client logs in again through ApiClient, and the
 * handler reloads webUrl when the reply code is "200".
 */
package com.norvizo.watchfield.activity.common;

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

import com.drarivik.watchfield.R;
import com.ir.core.util.EncodeStr;
import com.norvizo.cookie.CookieBuilder;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.LogUtil;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.view.ProgressWebView;

/**
 * 服务协议
 *
 */
public class AgreementActivity extends BaseActivity {

    private ProgressWebView webView;
    /**
     * Filled from the "title" and "agreeUrl" extras, as AboutActivity sends them.
     */
    private String title, agreeUrl;
    /**
     * The last fully resolved URL given to loadUrl; the handler reloads it after a re-login.
     */
    private String webUrl;  //网页地址
    /**
     * Holds the preference value after Base64 decoding, EncodeStr.getEncodePassword and
     * lower-casing; this is the form ApiClient.login receives on re-login.
     */
    private String encodedPassword;
    private String account;

    private CookieManager cookieManager;
    private CookieSyncManager syncManager;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        init();
    }

    @Override
    protected void init() {
        super.init();

        title = getIntent().getStringExtra("title");
        agreeUrl = getIntent().getStringExtra("agreeUrl");  //例如：/static/html5/protocol/service_protocol.html
        // title must be read before initTitleLayout, which puts it in the title view.
        initTitleLayout();

        webView = (ProgressWebView) getView(R.id.web_agreement);
        // Settings, client and key listener are installed before loadUrl so they apply to the
        // first page.
        initWebView();

        // Both preference values are stored Base64-encoded and are decoded into plain strings
        // here.
        encodedPassword = new String(Base64.decode(PrefsUtil.getString(this, "kUP", ""), Base64.DEFAULT));
        account = new String(Base64.decode(PrefsUtil.getString(this, "kUa", ""), Base64.DEFAULT));

        encodedPassword = EncodeStr.getEncodePassword(encodedPassword).toLowerCase();

        // The handler must exist before loadUrl, because the web view client may pass it to
        // ApiClient.login as soon as requests start.
        initHandler();

        loadUrl(agreeUrl);
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();

        TextView titleView = (TextView) getView(R.id.tv_top_title);
        titleView.setText(title);
        getView(R.id.btn_top_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title back button steps back through page history first and closes the
                // screen only when there is no earlier page.
                if (!webView.canGoBack()) {
                    finish();
                } else {
                    webView.goBack();
                }
            }
        });
    }

    // 初始化 webview
    @SuppressWarnings("deprecation")
    private void initWebView() {
        WebSettings setting = webView.getSettings();

        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);

        // Creates the CookieSyncManager instance up front; loadUrl calls createInstance again
        // before each sync.
        CookieSyncManager.createInstance(this);

        // 启用javascript
        setting.setJavaScriptEnabled(true);

        // A wide viewport combined with overview mode scales the page to fit the screen width.
        setting.setUseWideViewPort(true);

        setting.setLoadWithOverviewMode(true);

        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setWebViewClient(new ProtocolWebViewClient());

        webView.setOnKeyListener(keyListener);
    }

    private class ProtocolWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This callback sees every resource request. A URL containing "loginTimeout" starts a
            // re-login with message id 5101, which the handler processes; the request itself still
            // goes on unchanged through super.
            if (url.indexOf("loginTimeout") >= 0) {
                //登录超时，自动重新登录
                ApiClient.login(5101, account, encodedPassword, handler);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.debug("webview", url);
            // Returning false keeps every link inside this web view; the URL is only logged.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不加载页面
            handler.cancel();
        }
    }

    private void initHandler() {
        // Created from init on the UI thread, so loadUrl in handleMessage also runs on the UI
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5101:
                        //请求过期，自动重新登录
                        Bundle data = msg.getData();
                        Object localReturnCode = data.get("code");

                        // Only code "200" reloads webUrl; any other reply leaves the current page
                        // as it is.
                        if (localReturnCode.equals("200")) {
                            //重新加载原有页面
                            loadUrl(webUrl);
                        }
                        break;
                }
            }
        };
    }

    public void loadUrl(String url) {
        if (null != webView) {
            // For example, "/static/html5/protocol/service_protocol.html" becomes
            // ApiClient.serverUrl followed by that path. URLs starting with "http", including
            // "https", are used unchanged.
            if (!url.startsWith("http")) {
                url = ApiClient.serverUrl + url;
            }
            webUrl = url;
            LogUtil.debug("webUrl", url);
            syncManager = CookieSyncManager.createInstance(this);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session and expired cookies are cleared before the CookieBuilder cookie is set for
            // ApiClient.serverUrl.
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
            syncManager.startSync();

            CookieBuilder cookieBuilder = new CookieBuilder();
            cookieManager.setCookie(ApiClient.serverUrl, cookieBuilder.build());
            // sync runs before webView.loadUrl so the new cookie is already stored when the page
            // request goes out.
            syncManager.sync();
            webView.loadUrl(url);
        }
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes back key events only while page history exists. Both down and up are
            // consumed, but goBack runs only on ACTION_UP, so one press goes back one page.
            // Otherwise false lets the activity handle back as usual.
            boolean bHooked = false;

            //返回键优先在网页内后退
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        webView.goBack();
                    }
                    bHooked = true;
                }
            }
            return bHooked;
        }
    };
}

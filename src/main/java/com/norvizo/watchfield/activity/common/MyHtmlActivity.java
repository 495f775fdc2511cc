/*
 * Shows a page in a ProgressWebView, titled from the "title" extra, with content from the
 * "agreeUrl" extra. A network URL is loaded with a freshly written cookie from CookieBuilder; any
 * other text is rendered as inline HTML. When the page requests a URL containing "loginTimeout",
 * the screen logs in again with stored credentials and, on code 200, reloads currentUrl with new
 * cookies. The title back button and the hardware back key walk back through web history before
 * closing.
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
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.ir.core.util.EncodeStr;
import com.norvizo.web.CookieBuilder;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.LogUtil;
import com.norvizo.watchfield.util.PrefsUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.view.ProgressWebView;

public class MyHtmlActivity extends BaseActivity {

    private TextView titleView;
    private ProgressWebView webView;
    private String pageTitle;
    private String agreeUrl;
    private CookieSyncManager cookieSyncManager;
    private CookieManager cookieManager;
    /**
     * Created in init before any page loads, because shouldInterceptRequest can report
     * "loginTimeout" as soon as loading starts.
     */
    private Handler loginHandler;
    private String password;
    private String account;
    /**
     * Last URL passed to loadWebUrl, reloaded after a successful re-login; it stays null when the
     * content was rendered as inline HTML.
     */
    private String currentUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        init();
    }

    @Override
    protected void init() {
        super.init();
        pageTitle = getIntent().getStringExtra("title");
        agreeUrl = getIntent().getStringExtra("agreeUrl");
        initTitleLayout();
        webView = (ProgressWebView) getView(R.id.web_agreement);
        initWebView();

        // Both values are stored Base64-encoded in preferences and decoded here. The password is
        // then passed through EncodeStr.getEncodePassword and lowercased, which is the form
        // reauthenticate receives.
        password = new String(Base64.decode(PrefsUtil.getString(this, "kUP", ""), Base64.DEFAULT));
        account = new String(Base64.decode(PrefsUtil.getString(this, "kUa", ""), Base64.DEFAULT));
        password = EncodeStr.getEncodePassword(password).toLowerCase();
        initLoginHandler();

        if (!StringUtil.isEmpty(agreeUrl)) {
            // Only network URLs go through loadWebUrl and get cookies; any other string is treated
            // as HTML markup and rendered with no base URL.
            if (URLUtil.isNetworkUrl(agreeUrl)) {
                loadWebUrl(agreeUrl);
            } else {
                webView.loadDataWithBaseURL(null, agreeUrl, "text/html", "utf-8", null);
            }
        }

    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();
        titleView = (TextView) getView(R.id.tv_top_title);
        titleView.setText(pageTitle);
        getView(R.id.btn_top_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back one page while history exists and closes the screen only from the
                // first page.
                if (!webView.canGoBack())
                    finish();
                else
                    webView.goBack();
            }
        });
    }

    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // CookieSyncManager needs its instance created before loadWebUrl uses it.
        CookieSyncManager.createInstance(this);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new HtmlWebViewClient());
        webView.setOnKeyListener(backKeyListener);
    }

    private class HtmlWebViewClient extends WebViewClient {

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
            // Every intercepted request whose URL contains "loginTimeout" triggers its own
            // reauthenticate call, and the result comes back on loginHandler as what 5101. The
            // page request itself still proceeds unchanged.
            if (url.indexOf("loginTimeout") >= 0) {
                // 尝试重新登录
                ApiClient.reauthenticate(5101, account, password, loginHandler);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.info("webview", url);
            // Returning false keeps every link inside this WebView instead of handing it to
            // another app.
            return false; // 返回false表示由当前WebView加载该url
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load; the page is not shown.
            handler.cancel();
        }
    }

    private void initLoginHandler() {
        loginHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5101:// 自动登录
                        // Only code "200" reloads currentUrl; any other re-login result is ignored
                        // and the page stays as it is.
                        if (msg.getData().get("code").equals("200")) {
                            loadWebUrl(currentUrl);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Does nothing if called before the WebView has been looked up in init.
     */
    public void loadWebUrl(String webUrl) {
        if (webView != null) {
            this.currentUrl = webUrl;
            LogUtil.info("webUrl", webUrl);
            // 清除会话及过期cookie后重新写入
            cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session and expired cookies are removed before the new cookie is set for
            // ApiClient.cookieDomain, and sync runs before loadUrl, so the request carries the
            // fresh cookie.
            cookieManager.removeSessionCookie();
            cookieManager.removeExpiredCookie();
            cookieSyncManager.startSync();
            CookieBuilder builder = new CookieBuilder();
            cookieManager.setCookie(ApiClient.cookieDomain, builder.build());
            cookieSyncManager.sync();
            webView.loadUrl(webUrl);

        }
    }

    /**
     * Consumes the back key whenever the WebView has history, for both ACTION_DOWN and ACTION_UP,
     * so the activity never handles that press. goBack runs only on ACTION_UP, so one press moves
     * back exactly one page.
     */
    View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean flag = false;

            if (keyCode == KeyEvent.KEYCODE_BACK && MyHtmlActivity.this.webView.canGoBack()) {
                // 点击返回按钮的时候判断有没有上一页
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    MyHtmlActivity.this.webView.goBack(); // goBack()表示返回webView的上一页面
                }
                flag = true;
            }
            return flag;
        }
    };
}

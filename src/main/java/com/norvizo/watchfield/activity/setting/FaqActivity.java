/*
 * Shows the FAQ page in a WebView. onCreate sets the layout and binds the title, back button and
 * WebView in initListeners, then loadFaqPage sets up the WebView settings and loads a fixed URL.
 * onPause, onResume and onDestroy pass the activity lifecycle on to the WebView, and destroy
 * releases it when the screen closes.
 */
package com.norvizo.watchfield.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;

/**
 * 常见问题Activity
 *
 */
public class FaqActivity extends BaseActivity {
    private TextView titleView;
    private WebView webView;

    /**
     * Needs webView to be bound already, which is why onCreate calls initListeners first.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadFaqPage() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Lets scripts on the page open windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //关闭 database storage API 功能
        webSettings.setDatabaseEnabled(false);
        //关闭 Application Caches 功能
        webSettings.setAppCacheEnabled(false);
        // An app-private directory named "cache", which getDir creates if missing.
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(cacheDirPath);

        //5兆的缓存容量
        webSettings.setAppCacheMaxSize(5 * 1024 * 1024);

        webView.setWebViewClient(new FaqWebViewClient());
        //设置可以支持缩放
        webView.getSettings().setSupportZoom(true);
        //设置出现缩放工具
        webView.getSettings().setBuiltInZoomControls(true);
        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.loadUrl("http://www.faq.example/p/q/jx2wowvr");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.title_text);
        TextView submitView = (TextView) findViewCompat(R.id.right_empty_tv_title);
        webView = (WebView) findViewCompat(R.id.webview);

        titleView.setText("常见问题");

        // 返回
        findViewCompat(R.id.iv_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wap);
        this.initListeners();

        loadFaqPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any load in progress is stopped before the WebView is destroyed, and the view must not
        // be used after destroy.
        webView.stopLoading();
        webView.destroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    private class FaqWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again after every page load.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("MyWebViewClient", "----------------------" + "shouldOverrideUrlLoading 。。 " + url);
            // Returning false lets the WebView load every link itself, so navigation stays inside
            // this screen.
            return false;
        }
    }
}

/*
 * Fetches a piece of content by the "ID" extra and shows it in a web view, either by loading it as
 * a URL when the "type" extra is "2" or by rendering it as an HTML string otherwise. onCreate
 * fires the request and ShowContentHandler receives the reply; on success it stores the text and
 * calls showContent, which configures the web view before loading anything. The web view client
 * shrinks images to the page width after each load and catches links containing "goToReport",
 * opening an advice screen or a notice dialog depending on the logged-in user. The back key and
 * the back button both step through web history before leaving.
 */
package com.norvizo.watchfield.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.special.AdviceReleaseActivity;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ProgressWebView;

import java.lang.ref.WeakReference;

public class ShowContentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ProgressWebView webView;

    private String content;
    private Handler handler;

    private String type;

    /**
     * Substring that marks a link the activity handles itself instead of letting the web view
     * follow it.
     */
    private String reportUrlKey = "goToReport";

    private void injectImageScaling() {
        // Runs a script in the loaded page that caps every img element at 100% of the page width,
        // so wide images no longer force horizontal scrolling.
        webView.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];       img.style.maxWidth = '100%';   }})()");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);

        // Only content loaded as a URL ("2") gets the wide viewport with overview mode, which
        // zooms the page out to fit the screen; inline HTML keeps just the single-column layout.
        if (type != null && type.equals("2")) {

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }


        webView.setWebViewClient(new ContentWebViewClient());

        webView.setOnKeyListener(keyListener);
    }

    private class ContentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished page, including pages reached by following links, so every
            // page gets the image width cap.
            injectImageScaling();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate error cancels the load instead of proceeding to the page.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the web view from loading a report link; every other URL
            // returns false and the web view loads it.
            boolean ignoreThisRequest = url.contains(reportUrlKey);
            if (ignoreThisRequest) {
                UserLoginEntity userLoginEntity = ListUtils.getLoginUser(getApplicationContext());
                // With no logged-in user a report link is still swallowed, but nothing opens.
                if (userLoginEntity != null){
                    // Only users whose type id is 1 reach the advice release screen, with
                    // popToMain set to true; any other logged-in user gets the notice dialog.
                    if (userLoginEntity.getTypeId().intValue() == 1) {
                        Intent intent = new Intent(getApplicationContext(),AdviceReleaseActivity.class);
                        intent.putExtra("popToMain",true);
                        startActivity(intent);
                    } else {
                        showNoticeDialog();
                    }
                }
            }
            return ignoreThisRequest;
        }
    }

    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Returning false lets the back key fall through to the activity, which closes the
                // screen; true means the key was used to go back one page.
                if (!webView.canGoBack()) {
                    result = false;// 结束页面
                } else {
                    result = true;
                    webView.goBack();// 返回上一页
                }
            }
            return result;
        }
    };

    public Handler getHandler() {
        // Created lazily and then reused, so the request in onCreate and any later use share one
        // handler instance.
        if (handler == null) {
            handler = new ShowContentHandler(this);
        }
        return handler;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            if (!webView.canGoBack()) {
                finish();
            } else {
                webView.goBack();// 返回上一页
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_content_view);

        webView = (ProgressWebView) findViewCompat(R.id.web_view);
        backButton = (ImageView) findViewCompat(R.id.back_button);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewCompat(R.id.text_title);
        Bundle bundle = getIntent().getExtras();
        // Replies come back as what 1 on success and -1 on a network error. The handler is created
        // on the main thread, so its messages are handled on the main looper after onCreate has
        // read type below.
        LookdoorApi.getSlideContentById(1, -1, getIntent().getStringExtra("ID"), getHandler());
        if (bundle != null) {
            type = (String) bundle.get("type");
            titleView.setText((String) bundle.get("title"));
        }
    }

    private void showContent(String contentInfoVo, String type) {
        configureWebView();
        if ("2".equals(type)) {
            loadUrl(contentInfoVo);
        } else {
            // A null base URL renders the string as a standalone page, so any relative links or
            // images in it have nothing to resolve against.
            webView.loadDataWithBaseURL(null, contentInfoVo, "text/html", "utf-8", null);
        }
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Static and holding only a weak reference, so a reply that is still pending does not keep a
     * closed activity alive; replies for a collected or finishing activity are dropped.
     */
    static class ShowContentHandler extends Handler {
        private WeakReference<ShowContentActivity> activityRef;
        public ShowContentHandler(ShowContentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowContentActivity activity = activityRef.get();
            if (activity != null ){
                if (!activity.isFinishing()) {
                    switch (msg.what) {
                        //网络出错
                        case -1:
                            String code2 = msg.getData().get("code").toString();
                            String message2 = msg.getData().get("message").toString();
                            activity.showErrorToast(activity,code2,message2,true);
                            break;

                        case 1:
                            String code = msg.getData().get("code").toString();
                            String message = msg.getData().get("message").toString();
                            // Only a "200" code with a non-null body shows content; any other code
                            // is shown as an error toast with the server's code and message.
                            if (code.equals("200")) {
                                if (msg.obj != null) {
                                    activity.content = (String) msg.obj;

                                    activity.showContent(activity.content, activity.type);
                                }
                            } else {
                                activity.showErrorToast(activity,code,message,true);
                            }
                            break;

                        // Any what value other than 1 or -1 shows a generic retry toast.
                        default:
                            ToastUtils.showShort(activity, activity.getString(R.string.msg_success_operation_failure_repeat));
                            break;
                    }
                }
            }
        }
    }
}

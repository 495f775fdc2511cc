/*
 * Shows one notice in detail: title, issue date, platform name and HTML content in a web view.
 * onCreate loads the notice from the cache by the NOTICEUUID extra, reports a read operation and
 * builds the views. After each page finishes loading, a script limits every image to the view's
 * width.
 */
package com.norvizo.watchfield.activity.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.cache.PublicNoticeCache;

import com.norvizo.drarivik.client.vo.hjapp.message.NoticeMsgVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.ProgressWebView;

import java.text.SimpleDateFormat;

@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class PublicNoticeResultActivity extends BaseActivity implements View.OnClickListener
{
	private TextView titleText;
	private TextView platformNameText;
	private TextView noticeTitleText;
	private TextView issueDateText;
	private ProgressWebView contentWebView;
	private PublicNoticeCache noticeDao = new PublicNoticeCache(App.getInstance());
	private NoticeMsgVo notice = new NoticeMsgVo();

	private void injectImageStyle() {
		// Runs a javascript: URL that sets max-width 100% on each img so wide images fit; it needs
		// the JavaScript setting enabled in configureWebView.
		contentWebView.loadUrl("javascript:(function(){" +
				"var objs = document.getElementsByTagName('img'); " +
				"for(var i=0;i<objs.length;i++)  " +
				"{" +
		        "var img = objs[i];       " +
		        "img.style.maxWidth = '100%';   " +
		        "}" +
		    "})()");
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		WebSettings settings = contentWebView.getSettings();

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// SINGLE_COLUMN lays content out in one column to fit the screen width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		
		
		contentWebView.setWebViewClient(new ResultWebViewClient());
		contentWebView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {

			}
		});

		// Content loads only after the clients are set, so onPageFinished triggers the image
		// script.
		loadContent(notice.getContent());
	}


	@Override
	protected void initViews()
	{
		super.initViews();
		initListeners();

		noticeTitleText = (TextView) findViewCompat(R.id.activity_content_title);
		noticeTitleText.setText(notice.getTitle());

		issueDateText = (TextView) findViewCompat(R.id.activity_content_date);
		// Pattern gives year, month and day with Chinese unit marks, two spaces, then 24-hour
		// time.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		issueDateText.setText(sdf.format(notice.getIssueDate()));
		contentWebView = (ProgressWebView) findViewCompat(R.id.activity_content_result_web);
		platformNameText = (TextView) findViewCompat(R.id.activity_content_propertyName);
		platformNameText.setText(notice.getPlatfromName());
		
		// Runs last because it uses contentWebView, which is found just above.
		configureWebView();
	}

	@Override
	protected void initListeners(){
		super.initListeners();
		titleText = (TextView) findViewCompat(R.id.bar_title);
		titleText.setText(R.string.public_notice_detail);
		findViewCompat(R.id.btn_back).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String uuid = intent.getStringExtra("NOTICEUUID");
		// The notice must be loaded before setContentView and initViews, which read its fields.
		notice = noticeDao.getById(uuid);

        LogUtils.logDebug("Notice", App.getGson().toJson(notice));
		setContentView(R.layout.activity_content_result);
		

        // The reply goes to a plain Handler, which ignores it.
        LookdoorApi.addReadOperation(1, -1, notice.getUuid(), new Handler());
		initViews();
	}
	
	public void loadContent(String content) {
		// Does nothing if called before initViews has found the web view.
		if(contentWebView != null) {
			// With no base URL, the HTML is loaded as given, as UTF-8 text/html.
			contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
	}
	
    private class ResultWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	// Runs the image script again after every page finishes.
        	injectImageStyle();
         }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
        	// Returning false lets the web view load tapped links itself instead of passing them
        	// to another app.
        	return false;
        }
        
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error) {  
        	// Do not load content over a connection with an invalid certificate
        	handler.cancel();
        }  

    }
}

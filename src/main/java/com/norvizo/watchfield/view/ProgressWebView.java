/*
 * WebView that draws its own thin loading bar and can show a notice naming the platform being
 * opened while a page loads. The constructor adds a 6-pixel horizontal ProgressBar as a child at
 * the top-left, installs ProgressChromeClient to drive it, enables zoom and hands downloads to
 * other apps. onScrollChanged keeps the bar at the visible top as the page scrolls. The notice
 * appears only after setPlatName supplies a name that FormatUtil does not treat as blank.
 * autoShowDialog stops it from reappearing once it has been confirmed or closed by a finished
 * load.
 */
package com.norvizo.watchfield.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 自定义webview，内含加载条
 * 
 */

public class ProgressWebView extends WebView {
	AlertDialog dialog;
	private ProgressBar progressBar;
	private ProgressChromeClient chromeClient;
	private Context context;
	private String platName;
	/**
	 * Starts true and becomes false when the user confirms the notice, or when a load completes
	 * while the notice is showing. Nothing sets it back, so no later load shows the notice again.
	 */
	private boolean autoShowDialog = true;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 6, 0, 0);
		progressBar.setLayoutParams(layoutParams);
		// 加一个滚动条样式
		progressBar.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.webview_progress_bar_bg_loading));
		addView(progressBar);
		chromeClient = new ProgressChromeClient();
		setWebChromeClient(chromeClient);

		// 支持缩放
		getSettings().setSupportZoom(true);
		// 是否显示浏览器内置缩放工具（放大，缩小）
		getSettings().setBuiltInZoomControls(true);
		setDownloadListener(new DownloadHandler());

	}

	public void enablecrossdomain41() {
		try {
			Field field = WebView.class.getDeclaredField("mProvider");
			field.setAccessible(true);
			Object webViewClassic = field.get(this);
			Field field2 = webViewClassic.getClass().getDeclaredField(
					"mWebViewCore");
			field2.setAccessible(true);
			Object webViewCore = field2.get(webViewClassic); // 获取该类的成员变量

			Field field3 = webViewClassic.getClass().getDeclaredField(
					"mNativeClass");
			field3.setAccessible(true);
			Object browserFrame = field3.get(webViewClassic);

			Method method = webViewCore.getClass().getDeclaredMethod(
					"nativeRegisterURLSchemeAsLocal", int.class, String.class);
			method.setAccessible(true);
			method.invoke(webViewCore, browserFrame, "http");
			method.invoke(webViewCore, browserFrame, "https");
		} catch (Exception e) {
			Log.d("enablecrossdomain41", "enablecrossdomain error");
			e.printStackTrace();
		}
	}

	/**
	 * 下载链接交给外部应用打开
	 */
	class DownloadHandler implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			System.out.println("url ==== >" + url);
			// The download URL goes to whatever activity handles ACTION_VIEW for it, so nothing is
			// downloaded inside the WebView itself.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		}
	}

	class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 如果加载完成，则隐藏进度条
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
				// Reaching 100 with the notice still open closes it and disables further automatic
				// notices.
				if (dialog != null && dialog.isShowing()) {
					autoShowDialog = false;
					dialog.dismiss();
				}
			} else {
				// 判断进度条是否可视，不可视则显示
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				// 设置进度值
				progressBar.setProgress(newProgress);
				// The notice is requested on each progress update below 100 while none is showing.
				// showDialog therefore runs many times per load and returns early whenever no name
				// is set.
				if (autoShowDialog) {
					if (dialog == null || !dialog.isShowing()) {
						showDialog();
					}
				}

			}

		}
	}

	public ProgressChromeClient getMyWebChromeClient() {
		return chromeClient;
	}

	/**
	 * 重写onScrollChanged，许ProgressBar和WebView滚动，并且不被覆盖
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 将进度条的位置设置在屏幕可视位置
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar
				.getLayoutParams();
		// The bar is moved to the new scroll offsets, which keeps it at the top-left of the
		// visible area in content coordinates.
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setPlatName(String platName) {
		this.platName = platName;
	}

	/**
	 * Builds a fresh non-cancelable AlertDialog on each call and stores it in the dialog field,
	 * which the chrome client checks so a second notice is not stacked on a showing one.
	 */
	public void showDialog() {
		if (FormatUtil.isBlank(platName)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setCancelable(false);
		builder.setMessage("您正跳转至" + platName + "平台");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming turns off automatic notices for all later loads of this view.
				autoShowDialog = false;
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}
}

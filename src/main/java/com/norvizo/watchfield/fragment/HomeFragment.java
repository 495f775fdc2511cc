/*
 * Drives the home tab for the block currently selected in App's helper. A block of type 1 shows
 * native service cards, a banner and the latest moment inside a scroll view; other types show the
 * block's index page in a WebView instead. On resume and on each block change, cached slides and
 * the cached moment from SlideShowMomentCache are shown first, and then a network request posts
 * its result back to messageHandler. That result rewrites the cache but only replaces what is on
 * screen when noBannerFlag or noMomentFlag say nothing cached was shown. The selected block index
 * is shared state read and written through the helper, and it is reset to 0 when it falls outside
 * the block list.
 */
package com.norvizo.watchfield.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.HttpClient;
import app.cache.NoticeDao;
import app.cache.PublicNoticeCache;
import app.cache.SlideShowMomentCache;

import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.DynamicConfigVo;
import com.norvizo.drarivik.client.vo.hjapp.IndexInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.SlideShowInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.MipcaCaptureActivity;
import com.norvizo.watchfield.activity.ShowContentActivity;
import com.norvizo.watchfield.activity.circle.NeiborDetailActivity;
import com.norvizo.watchfield.activity.circle.SeeThisArticleActivity;
import com.norvizo.watchfield.activity.discover.MyCircleListActivity;
import com.norvizo.watchfield.activity.house.MyHouseListActivity;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.activity.msg.MsgListActivity;
import com.norvizo.watchfield.activity.msg.NoticeListActivity;
import com.norvizo.watchfield.activity.student.ShowHtmlActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MarkerInterface;
import com.norvizo.watchfield.util.PermissionsChecker;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.BannerViewHolder;
import com.norvizo.watchfield.view.BlockSelectPopup;
import com.norvizo.watchfield.view.HeaderCircleImageView;
import com.norvizo.watchfield.view.ProgressWebView;
import com.norvizo.watchfield.view.textview.RoundProgressBar;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 首页
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HomeFragment extends BaseFragment implements View.OnClickListener, MarkerInterface, BlockSelectPopup.BlockSelectListener, BlockSelectPopup.BlockDismissListener {

	/** 权限 */
	private PermissionsChecker permissionHelper;
	/** 二维码扫描按钮 */
	private ImageButton scanButton;
	/** 消息按钮 */
	private ImageButton messageButton;
	/** 标题栏 */
	private LinearLayout titleBar;
	/** 标题栏外层布局 */
	private LinearLayout titleLayout;
	/** Banner广告页 */
	private ConvenientBanner bannerView;
	/** Banner图片列表 */
	private ArrayList<String> coverPaths;
	/** 小区列表 */
	private BlockSelectPopup blockPopupWindow;
	/** 邻里圈信息视图 */
	private View momentView;
	/** 创建动态视图 */
	private View createMomentView;
	/** 图标 */
	private HeaderCircleImageView headImage;
	/** 昵称 */
	private TextView nicknameText;
	/** 动态类别 */
	private TextView categoryText;
	/** 时间 */
	private TextView timeText;
	/** 内容 */
	private TextView contentText;
	/** 动态图标 */
	private ImageView thumbnailImage;
	
	/** 空视图 */
	private View emptyView;
	/** 网络请求回调 */
	private Handler messageHandler;
	/** 评估进度条 */
	private RoundProgressBar evalProgressBar;
	/** 主页正文布局 */
	private ScrollView scrollView;
	/** 服务片区卡片容器 */
	private LinearLayout cardContainer;
	/** 本地无动态 */
	private Boolean noMomentFlag = true;
	/** 本地无轮播图 */
	private Boolean noBannerFlag = true;
	// Token returned by the H5 token request (message 501); it is handed to AgreementActivity
	// together with insuranceUrl.
	private String accessToken = "";
	/** H5授权地址 */
	private String insuranceUrl = "/static/html5/insurance/index.html";
	/** 离开页面时间 */
	private Date pauseTime;
	// Set in onResume; onPause subtracts it from pauseTime to get the seconds reported for the
	// page visit.
	private Date resumeTime;
	/** 按下返回键时网页后退 */
	View.OnKeyListener backKeyListener = new View.OnKeyListener() {
		// The back key is consumed only while the page has history; the activity receives it on
		// the first page.
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// When the page has no history, false lets the back key reach the activity. true
			// consumes the key; the page goes back one page when the key is released.
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				if (!webView.canGoBack()) {// 判断是否退回到WebView历史页面初始状态
					return false;
				}
				// 返回前一个页面
				if (event.getAction() == KeyEvent.ACTION_UP) {
					webView.goBack();
				}
				return true;
			}
			return false;
		}
	};
	/** 本地存储内容读取 */
	private String userPassword, userAccount;

	/** 网页组件 */
	private ProgressWebView webView;
	/** cookie组件 */
	private CookieSyncManager cookieSyncManager;
	/** 当前加载网页组件的URL */
	private String currentUrl;
	/** Web cookies */
	private CookieManager cookieManager;
	// Looked up only below KitKat, where it is hidden; on newer versions the status bar is made
	// transparent instead.
	public TextView legacyStatusText;
	/** 小区名称文本 */
	private TextView blockNameText;
	/** 下拉箭头图标 */
	private Drawable dropdownArrow;
	/** 本次轮播动画更新时间 */
	private String updateTime;
	/** 本次轮播动画批次ID */
	private String batchId;
	/** 缩略图布局 */
	private RelativeLayout thumbnailLayout;
	/** 缩略图数量布局 */
	private RelativeLayout thumbnailCountLayout;
	/** 缩略图数量文本 */
	private TextView imageCountText;
	// Set when the ad listener reports a close; once it is true, loadNativeAd returns without
	// loading again for the rest of this fragment's life.
	public boolean adClosed = false;

	/** 原生广告 **/
	private NativeAd nativeAd;
	// Holds at most one ad view: onAdLoaded clears any earlier child before adding the new one.
	private FrameLayout adContainer;


	// Callback for every request this fragment starts, keyed by msg.what: 5101 is the re-login
	// started by the WebView, 5103 and -5103 are the slide show request from refreshBlock, and 501
	// and -501 are the H5 token request from the evaluation refresh card. Success codes arrive as
	// the string "200" under the "code" key of the message data.
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Responses can arrive after the fragment has left its activity; every branch
				// below needs the activity, so such messages are dropped.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case 5101:
					String code = msg.getData().get("code").toString();
					// After a re-login succeeds, the page that hit the timeout is loaded again,
					// but only while the WebView is the visible body.
					if (code.equals("200") && webView != null && webView.getVisibility() == View.VISIBLE) {
						loadPageUrl(currentUrl);
					}
					break;
				case -5103:
					showEmptyState();
					break;
				case 5103:
					String code2 = msg.getData().get("code").toString();
					if (code2.equals("200")) {
						IndexInfoVo vo = (IndexInfoVo) msg.obj;
						handleIndexInfo(vo);
					}
					break;
				case -501:
					ToastUtils.showShort(getActivity(), "获取信息失败，请稍后重试！");
					break;
				case 501:
					String respCode = msg.getData().get("code").toString();
					if ("200".equals(respCode)) {
						accessToken = (String) msg.obj;
						Log.i("HomeFragment", "gettoken " + accessToken);
						String title = "家庭保·免费领";
						AgreementActivity.startWithToken(getActivity(),title, insuranceUrl, accessToken);
					} else {
						ToastUtils.showShort(getActivity(), msg.getData().getString("message"));
					}
				}
			}
		};
	}
	
	// Called once from onLoadData after onCreateView has inflated rootView; findView resolves
	// against that view. It must run after dropdownArrow is loaded and its bounds are set, because
	// setCompoundDrawables draws nothing without bounds.
	private void initViews() {
		scrollView = (ScrollView) findView(R.id.header_scrollView);
		webView = (ProgressWebView) findView(R.id.header_webView);
		initWebSettings();
		webView.setOnKeyListener(backKeyListener);
		titleLayout = (LinearLayout) findView(R.id.title_layout);
		bannerView = (ConvenientBanner) findView(R.id.home_conv);
		adContainer = (FrameLayout) findView(R.id.home_ad_container_layout);
		thumbnailImage = (ImageView) findView(R.id.moment_image);
		imageCountText = (TextView) findView(R.id.image_count_text);
		thumbnailLayout = (RelativeLayout) findView(R.id.thumbnail_layout);
		thumbnailCountLayout = (RelativeLayout) findView(R.id.thumbnail_count_layout);
		titleBar = (LinearLayout) findView(R.id.title_bar);
		titleBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_red));
		blockNameText = (TextView) findView(R.id.block_name_text);
		List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
		// The dropdown arrow and the click listener are only shown when there is more than one
		// block to choose from; with zero or one block the title is plain text.
		if (ListUtils.isEmpty(blockInfos) || blockInfos.size() <= 1) {
			blockNameText.setCompoundDrawables(null, null, null, null);
			blockNameText.setOnClickListener(null);
		} else {
			blockNameText.setCompoundDrawables(null, null, dropdownArrow, null);
			blockNameText.setOnClickListener(this);
		}
		messageButton = (ImageButton) findView(R.id.message_button);
		scanButton = (ImageButton) findView(R.id.scan_button);
		scanButton.setImageResource(R.drawable.title_icon_qrcard);
		scanButton.setVisibility(View.VISIBLE);
		blockNameText.setText(R.string.home_service);
		scanButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		// Sets the message icon from unread state right away, so the title bar is correct before
		// any refresh.
		updateMessageIcon();

		emptyView = findView(R.id.empty_layout);
		headImage = (HeaderCircleImageView) findView(R.id.middle_linerlayout_1_head);
		createMomentView = findView(R.id.create_moment_layout);
		createMomentView.setOnClickListener(this);
		momentView = findView(R.id.moment_layout);
		momentView.setOnClickListener(this);
		nicknameText = (TextView) findView(R.id.middle_linerlayout_1_nickName_text);
		categoryText = (TextView) findView(R.id.middle_linerlayout_1_category);
		timeText = (TextView) findView(R.id.middle_linerlayout_2_datetime);
		contentText = (TextView) findView(R.id.middle_linerlayout_2_content);
		cardContainer = (LinearLayout) findView(R.id.home_card_container);

	}
	
	// JavaScript and DOM storage are turned on for the block's index pages. Wide viewport with
	// overview mode makes a page fit the screen width. CookieSyncManager is created here so that
	// it exists before loadPageUrl syncs cookies.
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebSettings() {
	      WebSettings settings = webView.getSettings();  
	      settings.setCacheMode(WebSettings.LOAD_DEFAULT);
	      settings.setDomStorageEnabled(true);
	      CookieSyncManager.createInstance(getActivity()); 
	      settings.setJavaScriptEnabled(true);  
	      settings.setUseWideViewPort(true);  
	      settings.setLoadWithOverviewMode(true);  
	      settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
	      webView.setWebViewClient(new HomeWebViewClient()); 
	}

	// Links WebView page events to native behaviour: re-login when a URL contains loginTimeout,
	// and native navigation for two URL patterns.
	private class HomeWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every SSL error cancels the load, so the page is not shown.
			handler.cancel();
		}
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// WebView calls this off the UI thread. A request whose URL contains loginTimeout
			// starts a login with the stored account and password; the 5101 reply reloads
			// currentUrl. The request itself still goes through unchanged.
			if (url.indexOf("loginTimeout") >= 0) {
				LookdoorApi.loginUser(5101, userAccount,userPassword, messageHandler);				
			}
			return super.shouldInterceptRequest(view, url);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL because it has been handled
			// natively; false lets the WebView load it as usual. A URL containing GoLookDoorCircle
			// switches MainActivity to the neighbour tab, and a schedule page opens in
			// ShowHtmlActivity with the URL passed as WEEKURL.
			if (url.indexOf("GoLookDoorCircle") >= 0) {
				((MainActivity)getActivity()).selectNeighborTab();
			}else if (url.indexOf("schedule.html") >= 0) {//兴趣班课表
				Intent intent= new Intent();
				intent.setClass(getActivity(), ShowHtmlActivity.class);
				intent.putExtra("TITLE", "课程表");
				intent.putExtra("WEEKURL", url);
				startActivity(intent);
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * 加载原生广告
	 */
	private void loadNativeAd() {
		// Each call drops the previous ad before making a new one, so only one NativeAd is live at
		// a time. refreshBlock calls this whenever the cache holds no slides for the block.
		if(nativeAd !=null){
			nativeAd.destroy();
		}
		if(adClosed){
			return;
		}
		nativeAd = new NativeAd(getActivity(), "BEIZI_AD_SPACE_ID",
				new NativeAdListener() {
					@Override
					public void onAdShown() {
						Log.i("BeiZisDemo","HomeFragment Native ad onAdShown");
					}

					@Override
					public void onAdClosed(View view) {

					}

					@Override
					public void onAdFailed(int errorCode) {
						Log.i("BeiZisDemo","HomeFragment Native ad onAdFailed " + errorCode);
					}

					@Override
					public void onAdLoaded(View adView) {
						Log.i("BeiZisDemo","HomeFragment Native ad onAdLoaded");
						if(adContainer.getChildCount() >0){
							adContainer.removeAllViews();
						}
						adContainer.addView(adView);
					}

					@Override
					public void onAdClick() {
						Log.i("BeiZisDemo","HomeFragment Native ad onAdClick");
					}

					@Override
					public void onAdClosed() {
						Log.i("BeiZisDemo","HomeFragment Native ad onAdClosed");
						if (adContainer != null &&adContainer.getChildCount() > 0) {
							adContainer.removeAllViews();
						}
						adClosed = true;
					}
				}, 5000L, 1);
		// Requests an ad as wide as the screen and 220 units tall.
		nativeAd.loadAd(ScreenUtil.getScreenWidth(getActivity()), 220.0F);
	}
	
	/**
	 * 请求图片资源
	 * 
	 * @param target
	 * @param url
	 */
	public void loadImage(ImageView target, String url) {
		// A blank URL shows the error drawable right away and no load is started.
		if (!FormatUtil.isBlank(url)) {
			ListUtils.loadImage(true, R.drawable.app_image_loading, url, target);
		} else {
			target.setImageResource(R.drawable.app_image_loading_error);
		}
	}

	// Falls back to placeholders, but only for the sections that showed nothing from the cache;
	// cached content that is already on screen stays.
	private void showEmptyState() {
		if (noMomentFlag) {
			createMomentView.setVisibility(View.VISIBLE);
			momentView.setVisibility(View.GONE);
		}
		if (noBannerFlag) {
			bannerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	// Rebuilt on every onResume so the popup lists the current blocks; it also calls
	// refreshBlockContent, so the body is redrawn, and for web blocks reloaded, on each resume.
	private void initBlockPopup() {
		List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
		View menuView = LayoutInflater.from(getContext()).inflate(R.layout.view_popup_block, null);
		blockPopupWindow = new BlockSelectPopup(menuView, getContext(), blockInfos);
		blockPopupWindow.setBlockDismissListener(this);
		blockPopupWindow.setBlockSelectListener(this);
		refreshBlockContent();
	}
	// The list is only opened when the user has at least one block; otherwise a toast says the
	// feature is for owners only.
	private void openMyCircleList() {
		List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
		if (!ListUtils.isEmpty(blockInfos)) {
			Intent intent = new Intent(getActivity(), MyCircleListActivity.class);
			startActivity(intent);
		}else {
			ToastUtils.showShort(getActivity(), "该功能只对业主开放!");
		}
	}

	// Chooses the body for the selected block. An index at or past the end of the list is reset to
	// 0 and saved back; for example, index 3 with two blocks becomes 0. Type 1 builds cards in the
	// scroll view; any other type hides it and loads indexUrl with the block code appended as the
	// bCd query value. With an empty list nothing changes.
	private void refreshBlockContent() {
		int blockIndex = 0;
		List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
		blockIndex = App.getInstance().getHelper().getBlockIndex(getActivity());
		if (!ListUtils.isEmpty(blockInfos)) {
			if (blockIndex >= blockInfos.size()) {
				blockIndex = 0;
				App.getInstance().getHelper().setBlockIndex(blockIndex, getActivity());
			}
			BlockInfoVo blockInfoVo = blockInfos.get(blockIndex);
			if(blockInfoVo.getBlockType() == 1){
				buildServiceCards(blockInfoVo);
				scrollView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}else{
				scrollView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				loadPageUrl(blockInfos.get(blockIndex).getIndexUrl()+"?bCd="+blockInfos.get(blockIndex).getBlockCode());
			}
			blockNameText.setText(blockInfoVo.getBlockName());
		}
		
	}

	private void openNoticeList() {
		Intent intent = new Intent(getActivity(), NoticeListActivity.class);
		startActivity(intent);
	}

	private void openWatchList() {
		// Records an analytics event before switching to the watch tab.
		ListUtils.onEvent(getActivity(), "home_watchnum");
		((MainActivity)getActivity()).selectWatchNumTab();
	}

	// The HOME extra is set so the scanner can tell it was opened from this screen.
	private void openQrScanner() {
		Intent qrIntent = new Intent();
		qrIntent.putExtra("HOME", "TAG");
		qrIntent.setClass(getActivity(), MipcaCaptureActivity.class);
		startActivity(qrIntent);
	}
	
	// Public entry for outside refreshes: redraws the body, shows cached content and requests
	// fresh slides. The evaluation is only updated when the native cards are showing, because
	// evalProgressBar belongs to that layout.
	public void refreshHome() {
		refreshBlockContent();
		int blockIndex = App.getInstance().getHelper().getBlockIndex(getActivity());
		List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
		try {
			if (!ListUtils.isEmpty(blockInfos)) {
				refreshBlock(blockInfos.get(blockIndex).getBlockCode());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (webView.getVisibility() != View.VISIBLE) {//如果不显示网页则更新评估
			updateEvaluation(blockIndex);	
		}
	}

	// A new-message icon is shown when either the notice store or the public notice cache reports
	// unread items. It returns early before initViews has found the button.
	public void updateMessageIcon() {
		if (messageButton == null) {
			return;
		}
		PublicNoticeCache publicNoticeCache = new PublicNoticeCache(App.getInstance());
		NoticeDao noticeDao = new NoticeDao(App.getInstance());
		if (noticeDao.hasUnread() || publicNoticeCache.hasUnread()) {
			messageButton.setImageResource(R.drawable.title_icon_new_msg_2x);
		} else {
			messageButton.setImageResource(R.drawable.title_icon_msg_2x);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case uses the id of a view that initViews or buildServiceCards registered with this
		// listener.
		switch (v.getId()) {
		case R.id.block_name_text:// 小区名字
			List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
			if (ListUtils.isEmpty(blockInfos) || blockInfos.size() <= 1) {
				return;
			}
			// The window is dimmed to 0.4 while the popup is open. onDismiss sets it back
			// to 1 when the popup closes.
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.alpha = 0.4f;
			getActivity().getWindow().setAttributes(lp);
			blockPopupWindow.showAsDropDown(v);
			break;
		case R.id.message_button:// 消息
			Intent intent = new Intent(getActivity(), MsgListActivity.class);
			startActivity(intent);
			break;
		case R.id.scan_button:// 二维码扫描
			checkCameraPermission();
			break;
		case R.id.evalRateProgressBar:
			openWatchList();
			break;
		case R.id.create_moment_layout://去邻里圈
			((MainActivity)getActivity()).selectNeighborTab();
			break;
		case R.id.moment_layout:// 动态
			// Opens the moment that is cached for the current block. A moment with a content URL
			// opens the detail screen. Otherwise it is stored in the helper and the article screen
			// is started through MainActivity with request code 111, so the result goes to the
			// activity. With no cached moment the neighbour tab is opened instead.
			SlideShowMomentCache slideShowMomentCache = new SlideShowMomentCache(App.getInstance());
			int blockIndex = App.getInstance().getHelper().getBlockIndex(getActivity());
			List<BlockInfoVo> blocks = App.getInstance().getHelper().getBlockList();
			String blockCode = blocks.get(blockIndex).getBlockCode();
			MomentInfoVo vo = null;
			try {
				vo = slideShowMomentCache.getMoment(blockCode);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (vo != null) {
				if(!FormatUtil.isBlank(vo.getContentUrl())){
					Intent momentIntent = new Intent(getActivity(), NeiborDetailActivity.class);
					momentIntent.putExtra("MomentInfoVo", vo);
					startActivity(momentIntent);
				}else{
					App.getInstance().getHelper().setMomentInfo(vo);// 保存动态数据
					Intent topIntent = new Intent(getActivity(), SeeThisArticleActivity.class);
					topIntent.putExtra("TYPE", "HOME");
					Bundle arguments = new Bundle();
					arguments.putSerializable("MomentInfoVo", vo);
					topIntent.putExtras(arguments);
					((MainActivity)getActivity()).startActivityForResult(topIntent, 111);
				}
			} else {// 本地无数据则跳转到邻里圈页
				((MainActivity)getActivity()).selectNeighborTab();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied.
		rootView = inflater.inflate(R.layout.fragment_home, null);
		
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			legacyStatusText = (TextView) findView(R.id.legacy_status_text);
			if (legacyStatusText != null) {
				legacyStatusText.setVisibility(View.GONE);
			}
		} else {
			setStatusBarTransparent();
		}
		// 读取本地保存的账号密码
		userPassword = new String(Base64.decode(PreferenceUtil.getString2(getActivity(), "kUP", ""), Base64.DEFAULT));
		userAccount = new String(Base64.decode(PreferenceUtil.getString2(getActivity(), "kUa", ""), Base64.DEFAULT));

		// Builds the handler and views before returning rootView; onResume then fills them in.
		onLoadData();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseTime = new Date();
		// The visit length is sent to analytics in seconds. The difference is cast to int before
		// the division, so 65,000 ms gives 65.
		long l = pauseTime.getTime() - resumeTime.getTime();
		int time = (int) l / 1000;
		ListUtils.onEventValue(getActivity(), "HomePagetime", time);

		// Banner rotation started in onResume is stopped while the fragment is not visible.
		bannerView.stopTurning();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 800 matches the camera request in checkCameraPermission; the scanner opens
		// only if the first result is a grant.
		if(requestCode == 800){
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openQrScanner();
			}else{
				ToastUtils.showShort(getContext(),getString(R.string.permission_camera_denied));
			}
		}
	}

	private void checkCameraPermission(){
		// The runtime permission request is skipped for the device branch checked by
		// PermissionsChecker and below Android M; there the camera is probed directly. On other
		// devices a missing CAMERA permission is requested and the flow continues in
		// onRequestPermissionsResult; if it is already granted the scanner opens at once.
		permissionHelper = new PermissionsChecker(getContext());
		if(PermissionsChecker.isMeizu() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			if(!permissionHelper.canUseCamera()){
				ToastUtils.showShort(getContext(),getString(R.string.permission_camera_denied));
				return;
			}else{
				openQrScanner();
				return;
			}
		}else if(permissionHelper.lacksPermissions(Manifest.permission.CAMERA)){
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}
					,800);
			return;
		}
		openQrScanner();
	}
	@Override
	public void onResume() {
		// Restarts the ad, redraws the block popup and body, and resets an out-of-range or
		// negative stored index to 0. It then shows the evaluation and cached content and starts a
		// fresh slide request. With no blocks only the create-moment prompt is shown.
		super.onResume();
		LogUtils.logInfo("HomeFragment", "onResume()");
		if (nativeAd != null) {
			nativeAd.resume();
		}

		resumeTime = new Date();
		initBlockPopup();
		List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
		if (!ListUtils.isEmpty(blockInfos)) {
			int blockIndex = App.getInstance().getHelper().getBlockIndex(getActivity());
			if (blockIndex >= blockInfos.size() || blockIndex < 0) {
				blockIndex = 0;
				App.getInstance().getHelper().setBlockIndex(blockIndex, getActivity());
			}
			blockNameText.setText(blockInfos.get(blockIndex).getBlockName());
			try {
				updateEvaluation(blockIndex);
				refreshBlock(blockInfos.get(blockIndex).getBlockCode());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			createMomentView.setVisibility(View.VISIBLE);
			momentView.setVisibility(View.GONE);
		}
		// Pages turn every 8000 ms until onPause; setupBanner stops turning again when there is a
		// single page.
		bannerView.startTurning(8000);
	}

	private void setupBanner(List<SlideShowInfoVo> list) {
		// Duplicate cover paths are dropped while order is kept; for example, paths A, B, A give
		// pages A, B.
		coverPaths = new ArrayList<String>();

		for (int j = 0; j < list.size(); j++) {
			String path = list.get(j).getCoverPath();
			if (!coverPaths.contains(path)) {
				coverPaths.add(path);
			}
		}
		bannerView.setPages(new CBViewHolderCreator<BannerViewHolder>() {
			@Override
			public BannerViewHolder createHolder() {
				return new BannerViewHolder();
			}
		}, coverPaths)
		.setPageIndicator(new int[] { R.drawable.guide_point_normal, R.drawable.guide_point_selected })
		.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// A tap opens ShowContentActivity only when the slide's redirect type is greater
				// than 1 and the home tab (index 0) is the current tab; other slides do nothing on
				// tap.
				if (ListUtils.isEmpty(list)) {
					return;
				}
				SlideShowInfoVo vo = list.get(position);
				int redirectType = vo.getRedirectType();
				int tabIndex = ((MainActivity)getActivity()).getTabIndex();
				if (redirectType > 1 && tabIndex==0) {
					Intent intent = new Intent(getActivity(), ShowContentActivity.class);
					intent.putExtra("title", vo.getTitle());
					intent.putExtra("type", redirectType + "");
					intent.putExtra("ID", vo.getId());
					intent.putExtra("content", vo.getRedirectContent());
					startActivity(intent);
				}
			}
		});
		if (coverPaths.size() == 1) {
			bannerView.stopTurning();
		}
	}
	
	// evalProgressBar exists only after buildServiceCards has created the evaluation card, so
	// until then this returns early. With no blocks the bar shows a not-joined text in place of a
	// date and a score.
	private void updateEvaluation(int blockIndex) {
		if (evalProgressBar == null) {
			return;
		}
		List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
		if (ListUtils.isEmpty(blockInfos)) {// 没有小区信息则改变布局
			evalProgressBar.setTiem("       暂未加入小区      ");
			return;
		}
		String averageScore = blockInfos.get(blockIndex).getAverageScore();//平均分
		Date evalTime = blockInfos.get(blockIndex).getEvalTime();//评估时间
		evalProgressBar.setTiem("评估时间:" + FormatUtil.formatDate(evalTime, "yyyy.MM.dd"));
		// The block's average score string is turned into a progress value by FormatUtil.
		evalProgressBar.setProgress(FormatUtil.parseProgress(averageScore));//设置进度
	}

	// Restores full window opacity after the popup closes, undoing the 0.4 dimming set when it
	// opened.
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 1f;
		getActivity().getWindow().setAttributes(lp);
	}

	@Override
	protected void onLoadData() {
		super.onLoadData();
		// The arrow is loaded and given bounds before initViews, which attaches it with
		// setCompoundDrawables; initHandler also runs first so that messageHandler exists before
		// any request.
		dropdownArrow = getResources().getDrawable(R.drawable.common_icon_downarrow_2x);
		dropdownArrow.setBounds(0, 0, dropdownArrow.getMinimumWidth(), dropdownArrow.getMinimumHeight());
		onReloadData();
		initHandler();
		initViews();
	}

	@Override
	protected void onReloadData() {
		super.onReloadData();
	}

	// Handles fresh index data for the selected block. Each call tags its saved slides with a new
	// batch id and the current time. An empty slide list deletes that block's cached slides, and a
	// null moment deletes its cached moments. Views are only replaced where noBannerFlag or
	// noMomentFlag show that refreshBlock found nothing cached; otherwise the new data waits in
	// the cache until the next refresh. A null result shows the empty state.
	private void handleIndexInfo(IndexInfoVo indexInfo) {
		if (indexInfo != null) {
			batchId = UUID.randomUUID() + "";
			updateTime = FormatUtil.formatDate(new Date(),
					"yyyy-MM-dd HH:mm:ss");
			List<SlideShowInfoVo> slideShows = indexInfo.getShowList();
			MomentInfoVo moment = indexInfo.getMomentInfo();
			LogUtils.logDebug("handleMsg",
					App.getGson().toJson(indexInfo));
			SlideShowMomentCache slideShowMomentCache = new SlideShowMomentCache(
					App.getInstance());
			ListUtils.getLoginUser(getContext());
			List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
			// The block index is read with the application context here, while other reads pass
			// the activity.
			int blockIndex = App.getInstance().getHelper().getBlockIndex(App.getInstance());
			if (!ListUtils.isEmpty(slideShows)) {
				slideShowMomentCache.saveSlideShows(slideShows, batchId,
						updateTime);
				if (noBannerFlag) {
					emptyView.setVisibility(View.GONE);
					bannerView.setVisibility(View.VISIBLE);
					if (!ListUtils.isEmpty(blockInfos)) {
						loadSlidesForBlock(
								blockInfos.get(blockIndex).getBlockCode(),
								slideShowMomentCache);
					}
				}
			} else {
				try {
					slideShowMomentCache
							.deleteSlideShowsByBlockCode(blockInfos.get(
									blockIndex).getBlockCode());
				} catch (Exception e) {
					LogUtils.logError("Home", e.getMessage());
				}
				if (noBannerFlag) {
					bannerView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			if (moment != null) {
				slideShowMomentCache.saveMoment(moment);
				if (noMomentFlag) {
					try {
						showMoment(moment);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} else {
				slideShowMomentCache.deleteMomentsByBlockCode(blockInfos.get(
						blockIndex).getBlockCode());
				if (noMomentFlag) {
					createMomentView.setVisibility(View.VISIBLE);
					momentView.setVisibility(View.GONE);
				}
			}
		} else {
			showEmptyState();
		}

	}

	/**
	 * 处理卡片菜单点击回调
	 * @param tag
	 */
	private void handleMenuAction(int tag) {
		// Tags are the string resource ids set on each card in buildServiceCards. The watch card
		// only shows a not-enabled toast, and the houses card opens the house list with the
		// middle_linerlayout_6 extra set to true.
		switch (tag) {
			case R.string.watch_num:
				ToastUtils.showShort(getActivity(),"该功能暂未开启");
				break;
			case R.string.notice:
				openNoticeList();
				break;
			case R.string.my_neibors:
				openMyCircleList();
				break;
			case R.string.my_houses:
				Intent intent = new Intent(getActivity(), MyHouseListActivity.class);
				intent.putExtra("middle_linerlayout_6", true);
				startActivity(intent);
			default:
				break;
		}
	}

	// A URL that does not start with http is treated as a path on LookdoorApi.apiBaseUrl; for
	// example, a path starting with /static becomes the base URL followed by that path. currentUrl
	// keeps the full URL so that a re-login can reload it.
	public void loadPageUrl(String url) {

		if(webView != null){
			if(!url.startsWith("http")){
				url = LookdoorApi.apiBaseUrl + url;
			}
	         currentUrl = url;
		     cookieSyncManager = CookieSyncManager.createInstance(getActivity());  
		     cookieManager = CookieManager.getInstance(); 
		     cookieManager.setAcceptCookie(true); 
		     // Session cookies and expired cookies are cleared, and then the cookie from
		     // HttpClient is set for the API base URL before loadUrl, so the page is requested
		     // with the app's current session.
		     cookieManager.removeSessionCookie();   //清除cookie里面的SessionId
		     cookieManager.removeExpiredCookie();
		     cookieSyncManager.startSync(); 
		     cookieManager.setCookie(LookdoorApi.apiBaseUrl, new HttpClient().getCookie()); 
		     cookieSyncManager.sync();  
	         webView.loadUrl(url);
		}
	}

	// The cards come from the homePage field of the block's dynamic config JSON, a comma-separated
	// list of codes. A blank config or blank homePage gives an empty string; splitting that yields
	// one empty entry, and a single add-card placeholder is shown.
	private void buildServiceCards(BlockInfoVo selectedBlock) {
        String configJson = selectedBlock.getDynamicConfigJson();
        LogUtils.logInfo("HomeFragment","configJson="+configJson);
        DynamicConfigVo configVo;
        if (!FormatUtil.isBlank(configJson)
                && !FormatUtil.isBlank((configVo = App.getGson().fromJson(configJson, DynamicConfigVo.class)).getHomePage())) {
            configJson = configVo.getHomePage();
        } else {
            configJson = "";
        }
        String[] sourceStrArray = configJson.split(",");
        Log.i("HomeFragment","sourceStrArray="+Arrays.toString(sourceStrArray));
		cardContainer.removeAllViews();
		if(sourceStrArray.length == 0 || TextUtils.isEmpty(sourceStrArray[0])){
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_home_card, null);
			addCard(v);
		}else{
			// Each entry must parse as an integer, because Integer.valueOf throws on anything
			// else. Codes 2, 4 and 6 add notice, neighbours and houses cards. Code 1 sets up a
			// watch card view but does not add it. Code 7 adds a card that requests an H5 token.
			// Any other number adds the evaluation card and makes it evalProgressBar. For example,
			// "2,7,3" gives notice, token and evaluation cards.
			for(int i = 0; i < sourceStrArray.length;i++){
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_menu_item, null);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(view.getTag()!=null){
							int tag = (Integer) view.getTag();
							handleMenuAction(tag);
						}
					}
				});
				TextView titleText = (TextView) v.findViewById(R.id.title_text);
				ImageView iconImage = (ImageView) v.findViewById(R.id.icon_image);
				v.setTag(R.string.watch_num);
				switch (Integer.valueOf(sourceStrArray[i])){
					case 1:
						v.setTag(R.string.watch_num);
						titleText.setText(getString(R.string.watch_num));
						iconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_home_watch_num));
						break;
					case 2:
						v.setTag(R.string.notice);
						titleText.setText(getString(R.string.notice));
						iconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_home_notice));
						addCard(v);
						break;
					case 4:
						v.setTag(R.string.my_neibors);
						titleText.setText(getString(R.string.my_neibors));
						iconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_home_neibor));
						addCard(v);
						break;
					case 6:
						v.setTag(R.string.my_houses);
						titleText.setText(getString(R.string.my_houses));
						iconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_home_moushu));
						addCard(v);
						break;
					case 7:
						v = LayoutInflater.from(getActivity()).inflate(R.layout.view_eval_refresh_home_card, null);
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								int index = App.getInstance().getHelper().getBlockIndex(getActivity());
								List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
								// The token reply comes back as message 501 or -501; on success it
								// opens the insurance page with that token.
								LookdoorApi.getH5Token(501, -501, messageHandler, blockInfos.get(index).getBlockCode());
							}
						});
						addCard(v);
						break;
					default:
						v = LayoutInflater.from(getActivity()).inflate(R.layout.view_eval_rate_home_card, null);
						addCard(v);
						evalProgressBar = (RoundProgressBar) v.findViewById(R.id.evalRateProgressBar);
						evalProgressBar.setOnClickListener(this);
						break;
				}
			}
		}
	}

	// Every card after the first gets a 4-pixel vertical divider with the common middle margin
	// before it. Weight 1 makes all cards share the row width equally.
	private void addCard(View v){
		if(cardContainer.getChildCount() > 0){
			LinearLayout.LayoutParams dividerLP = new LinearLayout.LayoutParams(4, ViewGroup.LayoutParams.MATCH_PARENT);
			View divider = new View(getActivity());
			divider.setBackgroundColor(getResources().getColor(R.color.separator_color));
			int margin = (int) getResources().getDimension(R.dimen.common_margin_middle);
			dividerLP.setMargins(margin,margin,margin,margin);
			cardContainer.addView(divider,dividerLP);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		cardContainer.addView(v,lp);

	}

	/**
	 * 选择小区之后更新小区Id 
	 */
	@Override
	public void onBlockSelected(BlockSelectPopup blockSelectPopup, int selectedBlockIndex, long selectedBlockCode) {
		// Nothing is reloaded when the already selected block is picked again, but the popup is
		// still dismissed. On a new choice the index is reset to 0 if it is past the end of the
		// list, saved, and used to redraw the body and cached content; MainActivity is then told
		// to refresh its current fragment.
		int oldIndex = App.getInstance().getHelper().getBlockIndex(getActivity());
		if (oldIndex != selectedBlockIndex) {
			List<BlockInfoVo> blockInfos = App.getInstance().getHelper().getBlockList();
			if (!ListUtils.isEmpty(blockInfos)
					&& selectedBlockIndex >= blockInfos.size()) {
				selectedBlockIndex = 0;
				App.getInstance().getHelper().setBlockIndex(0, getActivity());
			}
			App.getInstance().getHelper().setBlockIndex(selectedBlockIndex, getActivity());
			refreshBlockContent();
			try {
				refreshBlock(blockInfos.get(selectedBlockIndex).getBlockCode());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (webView.getVisibility() != View.VISIBLE) {//如果不显示网页则更新评估
				updateEvaluation(selectedBlockIndex);	
			}
			((MainActivity)getActivity()).refreshCurrentFragment();
		}
		blockPopupWindow.dismiss();
	}


	// Public wrapper that rebuilds the banner pages from the given slide list.
	public void showSlides(List<SlideShowInfoVo> indexInfo) {
		setupBanner(indexInfo);
	}

	/**
	 * 首页从刷新页面进入调用这里刷新
	 * 
	 * @param blockCode
	 */
	public void refreshBlock(String blockCode) throws ParseException {
		// Shows whatever the cache holds for the block right away, records in noBannerFlag and
		// noMomentFlag whether anything was shown, and then asks the server for fresh data.
		// handleIndexInfo reads those flags when the reply arrives. An empty slide cache also
		// triggers a native ad load. ParseException from the moment cache or showMoment reaches
		// the caller.
		SlideShowMomentCache slideShowMomentCache = new SlideShowMomentCache(App.getInstance());
		List<SlideShowInfoVo> backups = slideShowMomentCache.getSlideShows(blockCode);
		MomentInfoVo moment = slideShowMomentCache.getMoment(blockCode);
		if (backups.size() > 0) {
			showSlides(backups);
			emptyView.setVisibility(View.GONE);
			bannerView.setVisibility(View.VISIBLE);
			noBannerFlag = false;
		} else {
			noBannerFlag = true;
			loadNativeAd();
		}
		if (moment != null) {
			showMoment(moment);
			createMomentView.setVisibility(View.GONE);
			momentView.setVisibility(View.VISIBLE);
			noMomentFlag = false;
		} else {
			// 默认显示为去小区互动
			createMomentView.setVisibility(View.VISIBLE);
			momentView.setVisibility(View.GONE);
			noMomentFlag = true;	
		}
		LookdoorApi.getSlideShow(5103, -5103, blockCode, messageHandler);
	}

	// Used after fresh slides have been saved; an empty cache leaves the banner unchanged.
	public void loadSlidesForBlock(String blockCode, SlideShowMomentCache slideShowMomentCache) {
		List<SlideShowInfoVo> slides = slideShowMomentCache.getSlideShows(blockCode);
		if (slides.size() > 0) {
			showSlides(slides);
		}
	}

	// Fills the moment card. A name longer than 8 characters is cut to its first 8 unless its
	// first three characters are digits, so "abcdefghij" becomes "abcdefgh" while "1234567890"
	// stays whole. A blank head image URL shows the default head drawable.
	private void showMoment(MomentInfoVo lastMoment) throws ParseException {

		createMomentView.setVisibility(View.GONE);
		momentView.setVisibility(View.VISIBLE);
		if (!FormatUtil.isBlank(lastMoment.getHeadImg())) {
			ListUtils.loadImage(true, R.drawable.item_watchnum_headimg, lastMoment.getHeadImg(), headImage);
		} else {
			headImage.setImageResource(R.drawable.item_watchnum_headimg);
		}
		String nickName = lastMoment.getNickname();
		if (nickName != null && nickName.length() > 7) {
			String subNickName = nickName.substring(0, 3);
			if (FormatUtil.isDigits(subNickName)) {
				nickName = nickName.substring(0, nickName.length());
			} else {// 昵称不能超过8个字符
				if (nickName.length() > 8) {
					nickName = nickName.substring(0, 8);
				}
			}
		}
		// Category 0 clears the category label.
		if(lastMoment.getCategory()!=0){
			categoryText.setText(FormatUtil.getMomentCategoryDesc(lastMoment.getCategory()));
			categoryText.setPadding(10, 2, 10, 2);
			FormatUtil.setLevelBackground(lastMoment.getCategory(), categoryText, getActivity());
		}else{
			categoryText.setText("");
			categoryText.setBackgroundResource(0);
		}
		nicknameText.setText(nickName);
		timeText.setText(FormatUtil.formatDate(lastMoment.getCreateTime(), "yyyy-MM-dd HH:mm"));
		contentText.setText(lastMoment.getContent());
		List<String> imagePaths = lastMoment.getThumbnailImagePaths();
		// With images, the count is shown and the first thumbnail is loaded; the count badge is
		// hidden when there is exactly one image. Without images, the content layout and thumbnail
		// are hidden and a blur placeholder is set.
		if (!ListUtils.isEmpty(imagePaths)) {
			imageCountText.setText(imagePaths.size() + "");
			findView(R.id.content_layout).setVisibility(View.VISIBLE);
			if (imagePaths.size() == 1) {
				thumbnailCountLayout.setVisibility(View.GONE);
			} else {
				thumbnailCountLayout.setVisibility(View.VISIBLE);
			}
			thumbnailLayout.setVisibility(View.VISIBLE);
			loadImage(thumbnailImage, imagePaths.get(0));
		} else {
			findView(R.id.content_layout).setVisibility(View.GONE);
			imageCountText.setText("");
			thumbnailLayout.setVisibility(View.GONE);
			thumbnailImage.setImageResource(R.drawable.common_icon_blur_bg);
		}
	}

}

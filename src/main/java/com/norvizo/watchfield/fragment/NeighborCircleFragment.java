/*
 * Shows a scrolling feed of posts for whichever of two circles is selected, the tab coded "1" or
 * "4", filtered by a category index saved in preferences under "NCT" for tab "1" and "SNCT" for
 * other tabs. Each screen change first fills moments from the local MomentInfoStore cache, then
 * sends a LookdoorApi request carrying a pair of request codes; FragmentHandler receives the
 * replies, saves returned rows into the cache and rebuilds moments from cache queries rather than
 * from the raw rows. setupListAdapter and refreshList turn moments into listItems, where an empty
 * header entry sits at index 0 so adapter position p shows moments.get(p - 1), and CircleAdapter
 * draws the header, image grids and inline videos. Videos start either while a row is bound or,
 * during scrolling, from the scroll listener once the list comes to rest. Static flags and the
 * flags kept by App's helper are consumed and cleared in onLoadData and onResume.
 */
package com.norvizo.watchfield.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.cache.CommunityDao;
import app.cache.MomentInfoStore;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.common.BaseDomain;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.circle.ImageShowerActivity;
import com.norvizo.watchfield.activity.circle.NeiborDetailActivity;
import com.norvizo.watchfield.activity.circle.NeighborCircleMessageListActivity;
import com.norvizo.watchfield.activity.circle.ReleaseTypeActivity;
import com.norvizo.watchfield.activity.circle.SeeThisArticleActivity;
import com.norvizo.watchfield.activity.circle.SelfNeiborCircleActivity;
import com.norvizo.watchfield.activity.circle.VideoPlayerActivity;
import com.norvizo.watchfield.activity.student.SendNeighborCircleActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.XListView;
import com.norvizo.watchfield.view.textview.TextureVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 邻里圈 同学圈
 */
@SuppressLint({ "SimpleDateFormat", "ResourceAsColor", "InflateParams", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NeighborCircleFragment extends BaseFragment implements View.OnClickListener,
		XListView.XListViewListener {

	// Looked up only on systems below API 19, where it is hidden at once; from API 19 on,
	// onCreateView takes the transparent status bar branch and this class does not assign the
	// field.
	public TextView titleText;// 状态栏
	private LinearLayout publishLayout; // 发布
	private TextView typeSelectorText; // 邻里圈/同学圈切换标题
	private TextView categoryButton, publishButton; // 分类按钮, 发布按钮
	private ImageButton sendButton; // 发表说说按钮
	private LinearLayout titleBarLayout;
	// Each of the three popups is created on its first show and kept; later calls reuse it and
	// only show it again when it is not already showing.
	private PopupWindow switchPopup;  //切换
	private PopupWindow neighborTypePopup; // 邻里圈分类
	private PopupWindow schoolTypePopup; // 同学圈分类
	private MainActivity mainActivity;
	private ImageView loadingIcon; // 加载图标
	private Drawable dropdownArrowDrawable;// 切换·向下的箭头
	private Drawable categoryArrowDrawable;// 分类·向下箭头
	private Drawable categoryArrowUpDrawable;// 分类·向上箭头

	// Static, so the value lasts for the whole process: once onLoadData has shown the register
	// dialog for a user without blocks, later fragment instances skip it.
	public static boolean isInitialLoaded = false;// 未登录提示只弹一次
	// Read and cleared in onLoadData; when true the cached list and adapter are dropped and the
	// helper's four change flags are reset before any data is loaded.
	public static boolean needsReset = false;// 需要重置列表
	// Read and cleared in onLoadData when the cache already holds moments; it turns the usual
	// newer-than-first-moment request into a full request starting from new Date(1).
	public static boolean isRefreshPending = false;// 需要重新刷新请求
	// Set from the 5205 reply, drawn by the header row as the new message card, and set back to 0
	// when that card is tapped.
	public static int newMessageCount = 0;// 未读消息数

	// newestUpdateTime and oldestUpdateTime are copied from moments.get(0) and the last entry
	// after most changes to moments; they anchor the refresh and load-more queries. resumeTime and
	// pauseTime give the dwell time logged in onPause.
	private Date oldestUpdateTime, newestUpdateTime, resumeTime, pauseTime; // 列表中最旧的说说时间，列表中最新的说说时间，进入页面时间，离开页面时间
	// Kept current by onScroll and read when scrolling stops, to decide which rows are close
	// enough to the screen for their video to play.
	private int firstVisiblePosition; // 列表第一条的位置
	private Handler messageHandler; // 接收请求结果的handler
	// Row data for SimpleAdapter: entry 0 is an empty header map and entry i + 1 belongs to
	// moments.get(i), which is why adapter code reads moments.get(position - 1).
	private List<Map<String, ?>> listItems = new ArrayList<Map<String, ?>>();
	private XListView listView; // 列表
	private CircleAdapter listAdapter = null; // 给XListView 装配数据
	// Newest first: index 0 supplies newestUpdateTime and the last index supplies
	// oldestUpdateTime. Many paths replace the whole list with a cache query instead of editing
	// it.
	private List<MomentInfoVo> moments = new ArrayList<MomentInfoVo>();
	// Page size for network requests; after a cache read, load-more is switched on only when more
	// than 9 moments, that is at least one full page, are listed.
	private int pageSize = 10; // 分页大小
	private UserLoginEntity loginUser = new UserLoginEntity(); // 登陆用户信息
	// onNoProgressRefresh sends a request only while this is true and clears it when it does;
	// reply handling and onResume set it back.
	private boolean refreshReady = true; // 刷新请求锁
	// Adapter position of the row whose like was last tapped, so the moment is
	// moments.get(clickedPosition - 1) when the 5204 reply arrives.
	private int clickedPosition = 0; // 点赞位置
	// The like state toggleLike asked the server for; applyLikeChange writes it into the moment
	// and the cache only after a 200 reply.
	private boolean pendingLikeState = false; // 点赞判断标志
	// Lets the 1081 reply to a 5201 request show its toast once per fragment instance; later 1081
	// replies are silent.
	private boolean showErrorToast = true; // 提醒开关
	// Cleared by toggleLike and set again by any 5204 or -5204 reply, even while the fragment is
	// not visible, and by the handler's default case; the like click handler returns early while
	// it is false, so taps cannot stack like requests.
	private boolean likeEnabled = true; // 点赞防连点请求锁
	private Context appContext; // 上下文

	// 邻里圈分类
	private List<ImageView> categoryIcons = new ArrayList<ImageView>(); // 分类选中标记
	// categoryIcons and categoryItems are filled by bindCategoryItems in the order of
	// categoryItemIds, so index i in each refers to the same popup row as neighborTypeNames and
	// neighborTypeCodes index i.
	private List<View> categoryItems = new ArrayList<View>();
	private List<String> neighborTypeNames = new ArrayList<String>(); // 邻里圈 说说名称
	// Parallel to neighborTypeNames; loadTypeOptions refills both from string array resources, and
	// the saved "NCT" value is an index into them. Each code is later passed to Integer.parseInt,
	// so it must be a numeric string.
	private List<String> neighborTypeCodes = new ArrayList<String>(); // 邻里圈 说说编码

	// 同学圈分类
	private List<ImageView> circleTypeIcons = new ArrayList<ImageView>();
	// circleTypeIcons and circleTypeItems are filled by bindCircleTypeItems; with schoolTypeNames
	// and schoolTypeCodes they are indexed by the saved "SNCT" value.
	private List<View> circleTypeItems = new ArrayList<View>();
	private List<String> schoolTypeNames = new ArrayList<String>();
	private List<String> schoolTypeCodes = new ArrayList<String>();

	// 邻里圈、同学圈 切换
	private List<String> tabNames = new ArrayList<String>(); // 标签名称
	// Parallel to tabNames; currentTabIndex picks one entry. The code "1" selects the layout with
	// the category button, any other code the send button and school categories.
	private List<String> tabCodes = new ArrayList<String>(); // 标签编码

	// 视频加载出错次数
	private ConcurrentHashMap<String, Integer> videoErrorCounts = new ConcurrentHashMap<String, Integer>();

	// When true, the next successful append clears moments before adding the fetched entries, then
	// resets itself.
	private boolean needsListClear = false;// 追加数据前需要清空列表
	// Makes the next onLoadMore use request code 5206 instead of 5203, whose replies go to
	// handleAppendResult and appendLaterMoments; it is cleared when used.
	private boolean loadMoreRetry = false;// 加载更多重试标记
	// True between a touch or fling and the idle state; while set, getView tags video rows with
	// their position instead of starting playback.
	private boolean isScrolling = false;// 列表滚动中标记

	// circleRoleCount and neighborRoleFlag come from CommunityDao for the login number; together
	// with the helper's saved tab index they decide whether the neighbour or school category lists
	// apply.
	int circleRoleCount;// 大于1则邻里圈与同学圈都存在
	int neighborRoleFlag; // 1：有邻里圈

	// Index into tabNames and tabCodes, read from the helper's saved tab index and reset to 0 by
	// the getters when it is out of range.
	private int currentTabIndex; // 当前标签位置
	// Ten popup row ids; row i selects neighbour category i and categoryIconIds[i] is its check
	// mark, so both arrays must stay in the order of the category string arrays.
	private int[] categoryItemIds = { 2131232124, 2131232133, 2131232129, 2131232127, 2131232130,
			2131232132, 2131232126, 2131232125, 2131232131, 2131232128 }; // 邻里圈分类布局

	private int[] categoryIconIds = { 2131230857, 2131232719, 2131231276, 2131231012, 2131232331,
			2131232561, 2131231011, 2131230991, 2131232355, 2131231013 };

	// Row ids of the school category popup, paired by index with circleTypeIconIds,
	// schoolTypeNames, schoolTypeCodes and circleTypeBackgrounds, which gives the publish button
	// its background for that category.
	private int[] circleTypeItemIds = { 2131232138, 2131232139, 2131232143, 2131232144, 2131232142,
			2131232145, 2131232137, 2131232146, 2131232141, 2131232140 }; //同学圈分类布局

	private int[] circleTypeIconIds = { 2131230857, 2131230991, 2131232355, 2131232604, 2131231253,
			2131232630, 2131230766, 2131232654, 2131231246, 2131231162 };
	// 不同类型说说背景
	private int[] circleTypeBackgrounds = { 2131166136, 2131165913, 2131165915, 2131166140,
			2131166139, 2131166141, 2131166135, 2131166142, 2131166138, 2131166137 };

	// Both indexes are reread from preferences inside the popup click handlers before comparing
	// with the tapped row.
	private int selectedCategoryIndex = 0;// 选中的邻里圈分类
	private int selectedCircleTypeIndex = 0; // 选中的同学圈分类


	// Inflates the page and then calls onLoadData directly, so the views, the cached list and the
	// first request are all set up during view creation, before onResume runs.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(2131362012, container, false);

		// Below API 19 the status bar placeholder is removed; from API 19 the status bar is made
		// transparent instead.
		if(Build.VERSION.SDK_INT < 19) {//4.4以下系统
			titleText = (TextView) findView(2131232646);
			if(titleText != null){
				titleText.setVisibility(View.GONE);
			}
		}else{//4.4以上（包括4.4）系统
			setStatusBarTransparent();
		}

		// appContext must be set before onLoadData, which uses it for drawables and the adapter.
		appContext = getContext();
		onLoadData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	// Logs the whole seconds spent on the page since the last onResume. Example: resumed at 10 000
	// ms and paused at 25 500 ms gives 15 500 / 1000 = 15.
	@Override
	public void onPause() {
		super.onPause();
		pauseTime = new Date();
		long time = resumeTime.getTime();
		int duration = (int) (pauseTime.getTime() - time) / 1000; // 停留秒数
		ListUtils.onEventValue(getActivity(), "NeighborCircletime", duration);
	}

	@Override
	protected void onReloadData() {
		super.onReloadData();
	}

	// Loads arrow drawables, reads the user and circle roles, builds views, then shows cached
	// moments and sends one of three requests. With no blocks in the helper the page shows only
	// the header and, once per process, the register dialog.
	@Override
	protected void onLoadData() {
		super.onLoadData();
		LogUtils.logInfo("NeighborCircleFragment", "init()");
		dropdownArrowDrawable = ContextCompat.getDrawable(appContext, 2131165538);
		dropdownArrowDrawable.setBounds(0, 0, dropdownArrowDrawable.getMinimumWidth(),
				dropdownArrowDrawable.getMinimumHeight());
		onReloadData();
		// loginUser may be null; circle roles are read only when it is not, and otherwise keep
		// their previous values.
		loginUser = ListUtils.getLoginUser(getContext());
		if (loginUser != null) {
			CommunityDao communityDao = new CommunityDao(App.getInstance());
			circleRoleCount = communityDao.countBlockTypes(loginUser.getLoginNum());
			neighborRoleFlag = communityDao.getBlockType(loginUser.getLoginNum());
		}

		// These arrows must exist before initViews, which puts the down arrow on the category
		// button.
		categoryArrowDrawable = getActivity().getResources().getDrawable(2131166231);
		categoryArrowDrawable.setBounds(0, 0, categoryArrowDrawable.getMinimumWidth(),
				categoryArrowDrawable.getMinimumHeight());

		categoryArrowUpDrawable = getActivity().getResources().getDrawable(2131166232);
		categoryArrowUpDrawable.setBounds(0, 0, categoryArrowUpDrawable.getMinimumWidth(),
				categoryArrowUpDrawable.getMinimumHeight());

		// initViews fills tabCodes through loadTypeOptions, so getCurrentTabCode and
		// getCurrentCircleType must not run before it.
		initViews();

		// Clearing the helper's four flags keeps onResume from replaying delete, audit, refresh or
		// update events against the list that was just dropped.
		if (needsReset) { // 重置为空值，重新获取最新数据。
			needsReset = false;
			moments.clear();
			listAdapter = null;
			moments = null;
			App.getInstance().getHelper().setMomentDeleted(false);
			App.getInstance().getHelper().setAuditChanged(false);
			App.getInstance().getHelper().setNeedRefresh(false);
			App.getInstance().getHelper().setMomentUpdated(false);
		}

		// A non-empty block list in the helper is taken as a logged-in user with a community.
		if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {// 已登录

			MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
			// A moments list left from an earlier view of this same fragment instance is reused as
			// is; otherwise the latest cached page for the current category and tab is read.
			if (!ListUtils.isEmpty(moments)) {
				newestUpdateTime = moments.get(0).getUpdateTime();
				oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
			} else {
				moments = momentInfoStore.getLatestMoments(Integer.parseInt(getCurrentCircleType()),
						Integer.parseInt(getCurrentTabCode()));
				if (!ListUtils.isEmpty(moments)) {
					newestUpdateTime = moments.get(0).getUpdateTime();
					oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
				}
			}
			// More than 9 cached moments, a full page of 10, switches on load-more.
			if (moments != null && moments.size() > 9) {
				listView.setPullLoadEnable(true);
			}

			setupListAdapter();
			// Nothing cached: a page is requested with code 5201, whose success reply goes to
			// handleCircleSuccess.
			if (ListUtils.isEmpty(moments)) { // 没有从本地缓存获取到数据
				// The start time is newestUpdateTime only when the store holds moments and a
				// newest time is known; otherwise new Date(1), one millisecond after the epoch, is
				// sent.
				boolean getMomentsOlderThanNewestUpdateTime = momentInfoStore
						.hasMoments() && newestUpdateTime != null;
				setLoadingVisible(true);
				LookdoorApi.getMomentInfoListByCategory(5201, -5201, pageSize,
						getMomentsOlderThanNewestUpdateTime ? newestUpdateTime : new Date(1), 1,
						getCurrentCircleType(), getCurrentTabCode(), getMessageHandler());
			} else if (isRefreshPending) {// 需要重新刷新列表
				// Forced full reload: the flag is cleared first so one pending refresh causes one
				// request.
				isRefreshPending = false;
				LookdoorApi.getMomentInfoListByCategory(5201, -5201, pageSize, new Date(1), 1,
						getCurrentCircleType(), getCurrentTabCode(), getMessageHandler());
			} else {
				// Usual case with a cache: code 5202 asks about moments after the first cached
				// one, and the reply is merged by handleRefreshSuccess.
				LookdoorApi.getMomentInfoListByCategory(5202, -5202,
						pageSize, moments.get(0).getUpdateTime(), 1, getCurrentCircleType(),
						getCurrentTabCode(), getMessageHandler()); // 请求更新
			}
		} else { // 未登录 不显示 说说
			// Without blocks the adapter is still built so the header row appears.
			setupListAdapter();
			if (!isInitialLoaded) { // 只弹一次
				isInitialLoaded = true;
				showNeedRegisterDialog();
			}

		}
	}

	// CircleAdapter 装配数据
	private void setupListAdapter() {
		// Rebuilds listItems and creates a fresh CircleAdapter on every call; SimpleAdapter binds
		// each key in the string array to the view id at the same index, Name to the first id and
		// so on.
		listItems.clear();
		fillListItems();
		listAdapter = new CircleAdapter(appContext, listItems, 2131362254,
				new String[] { "Name", "Time", "Address", "Content", "CountLike", "CountComments" },
				new int[] { 2131232250, com.beizi.ad.R.id.time, 2131230818,
						2131231031, 2131232743, 2131231109 });
		listView.setAdapter(listAdapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 点击详情，前两项为列表头部
				if (position > 1 && !ListUtils.isEmpty(moments)) {
					// Example: position 2 opens moments.get(0) and position 5 opens
					// moments.get(3).
					MomentInfoVo momentInfoVo = (MomentInfoVo) moments.get(position - 2);
					openMomentDetail(momentInfoVo); // 打开详情
				}
			}
		});
	}

	/**
	 * 隐藏同学圈分类的选中标记
	 */
	private void hideCircleTypeIcons() {
		// Called before one school category mark is shown, so the marks of other categories do not
		// stay visible.
		if (!ListUtils.isEmpty(circleTypeIcons)) {
			for (ImageView circleTypeIcon : circleTypeIcons) {
				circleTypeIcon.setVisibility(View.GONE);
			}
		}
	}

	// 滚动事件监听器
	private void setupScrollListener() {
		// Tracks the first visible row and, when the list stops, walks every attached row view;
		// rows whose video view carries a position tag get their video started when near the
		// screen or stopped when not.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				firstVisiblePosition = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					isScrolling = false;
					int positionCount = view.getChildCount();
					for (int i = 0;  i < positionCount; i++) {
						View itemView = view.getChildAt(i);
						TextureVideoView textureVideoView = (TextureVideoView) itemView
								.findViewById(2131232878);

						if (textureVideoView != null && textureVideoView.getTag() != null) {
							// The tag is an adapter position, one more than the moment index, so
							// moments.get(position - 1) is this row's moment.
							int position = (Integer) textureVideoView.getTag();
							if (moments.get(position - 1).getFileType().intValue() == 2) { // 视频
								// The accepted range is the visible range widened by one row on
								// each side. Example: first visible 4 and last visible 7 let
								// positions 3 to 8 play.
								if (position >= firstVisiblePosition - 1
										&& position <= listView.getLastVisiblePosition() + 1) { //  在视图的可见范围---播放视频
									ImageView videoImage = (ImageView) view.getChildAt(i).findViewById(
											2131232875);
									ImageView pauseImage = (ImageView) view.getChildAt(i).findViewById(
											2131232366);
									ProgressBar progressBar = (ProgressBar) view.getChildAt(i).findViewById(
											2131232877);
									// No player yet, or one that is not playing, gets a fresh
									// setup for this position.
									if (textureVideoView.getMediaPlayer() == null
											|| !textureVideoView.getMediaPlayer().isPlaying()) {
										setupVideoPlayer(textureVideoView, pauseImage, progressBar,
												videoImage, position);
									} else {
										// The player is running; if its URL matches this moment it
										// already shows this row's video, so the cover, play icon
										// and progress are hidden. A different URL means the
										// recycled view still plays another moment, so it is set
										// up again.
										if (textureVideoView.playUrl != null &&
										moments.get(position - 1).getVideoPath().equals(
												textureVideoView.playUrl)) { // 如果url相同说明已经在播放
											videoImage.setVisibility(View.GONE);
											pauseImage.setVisibility(View.GONE);
											progressBar.setVisibility(View.GONE);
											textureVideoView.setVisibility(View.VISIBLE);
										} else { // 如果不同说明不是同一个条目
											setupVideoPlayer(textureVideoView, pauseImage, progressBar,
													videoImage, position);
										}
									}
								} else {
									//  不在视图的可见范围---停止视频
									if (textureVideoView.getMediaPlayer() != null
											&& textureVideoView.getMediaPlayer().isPlaying()) {
										// Rows out of range are stopped and their player reset, so
										// off-screen rows do not keep playing.
										textureVideoView.stop();
										textureVideoView.getMediaPlayer().reset();
									}
								}
							}
						}
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					isScrolling = true;
					break;
				case SCROLL_STATE_FLING:
					isScrolling = true;
					break;
				}

			}

		});

	}

	// Registers the player callbacks for one row, then starts loading the moment's video URL right
	// away, so the callbacks refer to this position. Because row views are recycled, onPrepared2
	// checks that the prepared URL still belongs to the moment at position before playing.
	private void setupVideoPlayer(final TextureVideoView textureVideoView, final ImageView pauseImage,
			final ProgressBar progressBar, final ImageView videoImage, final int position) {
		textureVideoView.setOnStateChangeListener(new TextureVideoView.PlayerStateListener() {

			@Override
			public void onPrepared2(final String videoUrl) {
    	   // A successful prepare clears the error count for the URL, so a later failure starts
    	   // counting from 1 again.
    	   videoErrorCounts.remove(videoUrl);
    	   if (moments.get(position - 1).getVideoPath()!=null &&
    			   moments.get(position - 1).getVideoPath().equals(videoUrl)) {  // 是同一条目
    		   // Playback starts at once, but the cover stays up until the delayed message below
    		   // reaches videoPlayHandler.
    		   textureVideoView.play();

                // 等待后在Handler中更新UI
    		   Thread thread = new Thread(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           // The pause runs on a plain thread; the view changes are posted to
                           // videoPlayHandler because views must be changed on the main thread.
                           Thread.sleep(500); // 等待500毫秒
                           Message message = videoPlayHandler.obtainMessage();
                           Map<String, Object> map = new HashMap<String, Object>();
                           map.put("playView", pauseImage);
                           map.put("videoProgress", progressBar);
                           map.put("videoImage", videoImage);
                           map.put("TextureVideoView", textureVideoView);
                           message.obj = map;
                           videoPlayHandler.sendMessage(message);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
               });
               thread.start();

    	   } else { // 不是同一条目，停止并显示封面
           // The URL no longer matches the moment at position, so this view now belongs to another
           // row: stop, reset and show the cover.
           textureVideoView.stop();
            if (textureVideoView.getMediaPlayer() != null) {
                textureVideoView.getMediaPlayer().reset();
            }
            pauseImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            videoImage.setVisibility(View.VISIBLE);
        }

			}

			@Override
			public void onError(String url) {
				// Counts errors per URL. With a network, the URL is reloaded while the count is
				// below 4: the first, second and third errors each retry, the fourth does not. The
				// position checks keep position - 1 inside moments.
				if (videoErrorCounts.get(url) != null) {
					int count = videoErrorCounts.get(url);
					count++;
					videoErrorCounts.put(url, count);
				} else {
					videoErrorCounts.put(url, 1);
				}

				int videoErrorCount = videoErrorCounts.get(url);
				if (NetworkUtil.isNetworkAvailable(getContext())) { // 有网络，重新加载

					if (position > 0 && // 加载失败少于4次时重新加载
							moments.size() >= position
							&& moments.get(position - 1) != null
							&& moments.get(position - 1).getVideoPath() != null
							&& videoErrorCount < 4) {
						textureVideoView.setPlayUrl(moments.get(position - 1).getVideoPath());
					}
				} else { // 无网络，只显示封面
                  // Without a network the row falls back to its cover and play icon.
                  textureVideoView.stop();
                  if (textureVideoView.getMediaPlayer() != null) {
                      textureVideoView.getMediaPlayer().reset();
                  }
                  pauseImage.setVisibility(View.VISIBLE);
                  progressBar.setVisibility(View.GONE);
                  videoImage.setVisibility(View.VISIBLE);
				}
			}
		});
		// 直接开始加载
		textureVideoView.setPlayUrl(moments.get(position - 1).getVideoPath());
	}

	// The placeholder is set synchronously so a recycled ImageView does not show the previous
	// row's image while App loads the URL.
	@SuppressWarnings("deprecation")
	private void loadImage(String url, ImageView imageView, int placeholder, int errorholder) {
		imageView.setImageDrawable(getResources().getDrawable(placeholder));
		App.getInstance().loadImageWithPlaceholder(getContext(), url, imageView, placeholder, errorholder);
	}

	// Refreshes tabs and the unread count, unlocks refresh, then acts on helper flags: an audit
	// change triggers a full 5201 request; a deletion removes the moment and redraws, and in that
	// case the refresh and update flags wait for a later resume.
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.logInfo("NeighborCircleFragment", "onResume()");
		resumeTime = new Date();
		updateTabOptions(); // 更新邻里圈 同学圈标签
		requestUnreadMessages();// 重新获取未读消息

		// Unlocking here lets the onNoProgressRefresh call below send its request even if an
		// earlier request left the lock set.
		refreshReady = true;// 刷新锁
		if (App.getInstance().getHelper().isAuditChanged()) {
			App.getInstance().getHelper().setAuditChanged(false);
			LookdoorApi.getMomentInfoListByCategory(5201, -5201, pageSize,
					new Date(1), 1, getCurrentCircleType(), getCurrentTabCode(), getMessageHandler());
		}
		if (App.getInstance().getHelper().isMomentDeleted()) { // 说说被删除
			App.getInstance().getHelper().setMomentDeleted(false);
			removeMomentFromList();// 从列表中删除
			refreshList();
		} else {
			if (App.getInstance().getHelper().isNeedRefresh()) {
				App.getInstance().getHelper().setNeedRefresh(false);
				onNoProgressRefresh();
			}
			if (App.getInstance().getHelper().isMomentUpdated()) {
				App.getInstance().getHelper().setMomentUpdated(false);
				refreshLikedMoment(); // 刷新单个说说
			}
		}
		// Load-more follows whether any moment is listed.
		listView.setPullLoadEnable(!ListUtils.isEmpty(moments));// 列表不为空 开启加载更多
	}

	/**
	 * 刷新单个说说
	 */
	private void refreshLikedMoment() {
		// Copies like state and counts from the helper's moment into the listed moment with the
		// same id and returns at once; the list is redrawn here only when no moment matches or the
		// helper holds no moment.
		MomentInfoVo momentInfoVo = App.getInstance().getHelper().getMomentInfo();
		if (momentInfoVo != null && !ListUtils.isEmpty(moments)) {
			for (int i = 0; i < moments.size(); i++) {
				if (moments.get(i).getMomentInfoId().equals(momentInfoVo.getMomentInfoId())) {
					moments.get(i).setIsLike(momentInfoVo.getIsLike());
					moments.get(i).setCountlike(momentInfoVo.getCountlike());
					moments.get(i).setCountcomment(momentInfoVo.getCountcomment());
					return;
				}
			}
		}
		refreshList(); // 刷新列表
	}

	/**
	 * 获取未读消息总数
	 */
	private void requestUnreadMessages() {
		// Request code 5205; the reply sets newMessageCount and redraws the header.
		Log.i("NeighborCircleFragment", "getUnReadMsgAction");
		LookdoorApi.countMomentRemind(5205, -5205, getMessageHandler());
	}

	/**
	 * 获取接收请求结果的handler
	 *
	 * @return
	 */
	public Handler getMessageHandler() {
		if (messageHandler == null) {
			// One handler serves the whole fragment. Every LookdoorApi request in this class reports
			// to it.
			messageHandler = new FragmentHandler(this);
		}
		return messageHandler;

	}

	// Finds views and sets their labels; loadTypeOptions runs before the saved tab index is read
	// so that getCurrentTabName has tabs to index.
	private void initViews() {
		mainActivity = (MainActivity) getActivity();

		networkBanner = (LinearLayout) findView(2131232061);
		contentLayout = (RelativeLayout) findView(2131232764);
		publishLayout = (LinearLayout) findView(2131231244);

		loadTypeOptions(); // 加载邻里圈分类与同学圈分类
		// The saved index may not fit the tabs of the current user; getCurrentTabCode and
		// getCurrentTabName reset it to 0 in that case.
		currentTabIndex = App.getInstance().getHelper().getCircleTabIndex(getActivity());

		publishLayout.setOnClickListener(this);
		publishButton = (TextView) findView(2131231245);

		titleBarLayout = (LinearLayout) findView(2131231251);
		titleBarLayout.setVisibility(View.VISIBLE);
		typeSelectorText = (TextView) findView(2131232838); // 切换
		typeSelectorText.setText(getCurrentTabName());
		findView(2131230932).setVisibility(View.GONE); // 隐藏

		sendButton = (ImageButton) findView(2131230927); // 发表说说
		sendButton.setImageResource(2131165468);
		sendButton.setOnClickListener(this);

		categoryButton = (TextView) findView(2131232832); // 邻里圈分类
		categoryButton.setText("分类");
		categoryButton.setCompoundDrawables(null, null, categoryArrowDrawable, null);
		categoryButton.setOnClickListener(this);

		loadingIcon = (ImageView) findView(2131231275);

		// 校验一次标题
		if("1".equals(getCurrentTabCode())){
			// Tab "1" shows the category button labelled with the saved neighbour category and a
			// plain publish button; other tabs show the send button and put the school category
			// name on the publish button, whose background getCurrentCircleName sets.
			sendButton.setVisibility(View.GONE);
			categoryButton.setVisibility(View.VISIBLE);
			categoryButton.setText(getCurrentCircleName());
			publishButton.setText("发布");
		}else{
			sendButton.setVisibility(View.VISIBLE);
			categoryButton.setVisibility(View.GONE);
			publishButton.setText(getCurrentCircleName());
		}


		listView = (XListView) findView(2131232236); // 列表
		// Pull-down refresh is off; new data comes through onNoProgressRefresh and the requests
		// sent from onLoadData and onResume.
		listView.setPullRefreshEnable(false); // 不允许下拉刷新
		listView.setmNoProGressRefresh(true);
		setupScrollListener();
	}

	// Reuses the adapter when one exists so only the row data changes; otherwise builds a new one.
	public void refreshList() {
		if (listAdapter != null) {
			listItems.clear();
			fillListItems();
			listAdapter.notifyDataSetChanged();
		} else {
			setupListAdapter();
		}

	}

	// Send and category buttons share one case: for tab "1" it opens the category popup, for other
	// tabs it opens the send screen when blocks exist. Publish on tab "1" needs a user of type 1
	// with blocks, other types get the identity dialog; on other tabs it opens the school category
	// popup.
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case 2131230927: // 发表说说
		case 2131232832: // 分类
			if (!getCurrentTabCode().equals("1")) { // 不是邻里圈
				if(App.getInstance().getHelper().getBlockList().size() > 0) {
					intent = new Intent();
					intent.setClass(mainActivity, SendNeighborCircleActivity.class);
					intent.putExtra("TYPE", getCurrentTabCode());
					intent.putExtra("TITLE", getCurrentTabName());
					startActivity(intent);
				}else{
					ToastUtils.showShort(getActivity(),getActivity().getString(2131558882));
				}
			}else{ // 当前选择的是邻里圈  弹出分类
				ListUtils.onEvent(getActivity(), "neibor_alltype");
				showCategoryPopup();
			}
			break;
		case 2131231244: // 发布
			if (getCurrentTabCode().equals("1")) {
				ListUtils.onEvent(getActivity(), "neibor_release");
				if(ListUtils.getLoginUser(mainActivity).getTypeId().intValue() == 1){
					if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
						intent = new Intent(mainActivity, ReleaseTypeActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(2130772020, 2130772023);
					}else{
						ToastUtils.showShort(getActivity(),getActivity().getString(2131558882));
					}
				}else {
					showIdentityDialog();
				}
			} else { // 同学圈 弹出分类
				showCircleTypePopup();
			}
			break;
		case 2131232838:// 头部切换标题
			// The switch popup is offered only when both tabs exist; updateTabOptions also removes
			// this listener when there is one tab.
			if (tabNames.size() > 1) {
				showSwitchPopup();
			}
			break;
		}
	}

	/**
	 * 点赞说说
	 *
	 * @param position
	 */
	private void toggleLike(int position) {

		// The lock is taken first so further taps are ignored until a like reply arrives. position
		// is the adapter position, so the moment is moments.get(position - 1).
		likeEnabled = false;

		clickedPosition = position; // 点赞位置

		if (moments.get(position - 1).getIsLike().intValue() == 1) { // 已经点赞  取消赞
			pendingLikeState = false;
			// The cancel branch passes 0 and the like branch 1, each with the moment id, user id
			// and block code.
			LookdoorApi.operateLike(5204, -5204, 0,
					moments.get(position - 1).getMomentInfoId(), loginUser.getId(),
					moments.get(position - 1).getBlockCode(), getMessageHandler());
		} else { // 请求 点赞
			pendingLikeState = true;
			LookdoorApi.operateLike(5204,
					-5204, 1, moments.get(position - 1)
							.getMomentInfoId(), loginUser.getId(), moments.get(position - 1)
							.getBlockCode(), getMessageHandler());
		}
	}

	/**
	 * 更新点赞状态
	 */
	private void applyLikeChange (){
		// Applies the requested state after a 200 reply. Example: a count of 3 becomes 4 on like;
		// a cancel at 0 would give -1 and is clamped to 0. The cache row is updated too so later
		// cache reads agree with the list.
		moments.get(clickedPosition - 1).setIsLike(pendingLikeState ? 1 : 0);
		int likeCount = moments.get(clickedPosition - 1).getCountlike();
		likeCount = pendingLikeState ? likeCount + 1 : likeCount - 1;
		if (likeCount < 0) {
			likeCount = 0;
		}
		moments.get(clickedPosition - 1).setCountlike(likeCount);
		MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
		momentInfoStore.updateLike(pendingLikeState ? 1 : 0, likeCount, moments
				.get(clickedPosition - 1).getMomentInfoId());

		refreshList();  }

	private void showSwitchPopup() {
		// A popup that exists but is hidden is shown again as is; its text colours were already
		// updated when an option was tapped.
		if (switchPopup != null && !switchPopup.isShowing()) {
			switchPopup.showAsDropDown(typeSelectorText, 0, 0);
			return;
		}

		View layout = LayoutInflater.from(getActivity()).inflate(2131361991, null);
		switchPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		switchPopup.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		switchPopup.setBackgroundDrawable(dw);

		if (!switchPopup.isShowing()) {
			switchPopup.showAsDropDown(typeSelectorText, 0, 0);
		}

		final TextView neighborTypeText = (TextView) layout.findViewById(2131232257);
		final TextView schoolTypeText = (TextView) layout.findViewById(2131232690);
		// The current tab's option gets the first colour and the other one the second; each option
		// click repeats this before switching.
		if (currentTabIndex == 0) { // 当前是邻里圈
			neighborTypeText.setTextColor(ContextCompat.getColor(getContext(), 2131034147));
			schoolTypeText.setTextColor(ContextCompat.getColor(getContext(), 2131034334));
		} else {
			schoolTypeText.setTextColor(ContextCompat.getColor(getContext(), 2131034147));
			neighborTypeText.setTextColor(ContextCompat.getColor(getContext(), 2131034334));
		}

		neighborTypeText.setOnClickListener(new View.OnClickListener() {// 切换到邻里圈
			@Override
			public void onClick(View v) {
				switchPopup.dismiss();
				neighborTypeText.setTextColor(ContextCompat.getColor(getContext(), 2131034147));
				schoolTypeText.setTextColor(ContextCompat.getColor(getContext(), 2131034334));
				switchToNeighborCircle(); // 切换标签 更新数据
			}
		});

		schoolTypeText.setOnClickListener(new View.OnClickListener() { // 切换到同学圈
			@Override
			public void onClick(View v) {
				switchPopup.dismiss();
				schoolTypeText.setTextColor(ContextCompat.getColor(getContext(), 2131034147));
				neighborTypeText.setTextColor(ContextCompat.getColor(getContext(), 2131034334));
				switchToSchoolCircle(); // 切换标签 更新数据
			}
		});
	}

	/**
	 * 显示邻里圈 分类
	 */
	private void showCategoryPopup() {
		// Reshowing dims the window to 40% alpha and turns the arrow up; the dismiss listener set
		// on first creation restores full alpha and the down arrow.
		if (neighborTypePopup != null && !neighborTypePopup.isShowing()) {
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			params.alpha = 0.4f;
			getActivity().getWindow().setAttributes(params);
			neighborTypePopup.showAsDropDown(typeSelectorText, 0, 0);
			categoryButton.setCompoundDrawables(null, null, categoryArrowUpDrawable, null);
			return;
		}
		// bindCategoryItems appends to these lists, so they are emptied before binding the new
		// popup's views.
		categoryIcons.clear();
		categoryItems.clear();
		View layout = LayoutInflater.from(getActivity()).inflate(2131362303, null);
		neighborTypePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		neighborTypePopup.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		neighborTypePopup.setBackgroundDrawable(dw);
		neighborTypePopup.setAnimationStyle(2131623945);

		if (!neighborTypePopup.isShowing()) {
			neighborTypePopup.showAsDropDown(typeSelectorText, 0, 0);
			categoryButton.setCompoundDrawables(null, null, categoryArrowUpDrawable, null); // 向上箭头
		}

		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = 0.4f;
		getActivity().getWindow().setAttributes(params);
		neighborTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				params.alpha = 1.0f;
				getActivity().getWindow().setAttributes(params);
				// 关闭的时候
				categoryButton.setCompoundDrawables(null, null, categoryArrowDrawable, null); // 向下箭头
			}
		});
		bindCategoryItems(layout); // 绑定分类点击与选中标记
	}

	/**
	 * 显示同学圈 分类
	 */
	private void showCircleTypePopup() {
		// Same as the category popup, without the arrow change.
		if (schoolTypePopup != null && !schoolTypePopup.isShowing()) {
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			params.alpha = 0.4f;
			getActivity().getWindow().setAttributes(params);
			schoolTypePopup.showAsDropDown(typeSelectorText, 0, 0);
			return;
		}
		circleTypeIcons.clear();
		circleTypeItems.clear();
		View layout = LayoutInflater.from(getActivity()).inflate(2131362320, null);
		schoolTypePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		schoolTypePopup.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		schoolTypePopup.setBackgroundDrawable(dw);
		schoolTypePopup.setAnimationStyle(2131623945);

		if (!schoolTypePopup.isShowing()) {
			schoolTypePopup.showAsDropDown(typeSelectorText, 0, 0);
		}

		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = 0.4f;
		getActivity().getWindow().setAttributes(params);
		schoolTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				params.alpha = 1.0f;
				getActivity().getWindow().setAttributes(params);
			}
		});

		bindCircleTypeItems(layout);

	}

	/**
	 * 从网络拉取更多数据
	 */
	@Override
	public void onLoadMore() {
		// Runs only once oldestUpdateTime is known. Ids of cached moments older than it are joined
		// with a trailing comma, for example "12,15,", and sent with getMomentInfoListByIds; with
		// none cached, the request goes by category. Both use code 5203, or 5206 when
		// loadMoreRetry is set.
		Log.i("NeighborCircleFragment", "onLoadMore");
		if (oldestUpdateTime != null) {
			MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());

			List<MomentInfoVo> momentInfoVos = momentInfoStore.getMomentIdsBeforeDate(
					oldestUpdateTime, Integer.parseInt(getCurrentCircleType()),
					Integer.parseInt(getCurrentTabCode()));
			StringBuilder momentIdsBuilder = new StringBuilder(); // 拼接本地说说id
			if (!ListUtils.isEmpty(momentInfoVos)) {
				for (MomentInfoVo momentInfoVo : momentInfoVos) {
					momentIdsBuilder.append(momentInfoVo.getMomentInfoId() + ",");
				}
			}

			String momentIds = momentIdsBuilder.toString();
			if (momentIds.length() > 0) { // 本地有符合条件的id
				if (loadMoreRetry) {
					loadMoreRetry = false;
					LookdoorApi.getMomentInfoListByIds(5206, -5206, pageSize,
							oldestUpdateTime, 2, getCurrentCircleType(), momentIds,
							getCurrentTabCode(), getMessageHandler());
				} else {
					LookdoorApi.getMomentInfoListByIds(5203, -5203,
							pageSize, oldestUpdateTime, 2, getCurrentCircleType(), momentIds,
							getCurrentTabCode(), getMessageHandler());
				}
			} else { // 没有符合条件的id
				if (loadMoreRetry) {
					loadMoreRetry = false;
					LookdoorApi.getMomentInfoListByCategory(5206, -5206, pageSize,
							oldestUpdateTime, 2, getCurrentCircleType(), getCurrentTabCode(),
							getMessageHandler());
				} else {
					LookdoorApi.getMomentInfoListByCategory(5203, -5203,
							pageSize, oldestUpdateTime, 2, getCurrentCircleType(),
							getCurrentTabCode(), getMessageHandler());
				}
			}
		}

	}

	// Only logs; pull-down refresh is disabled in initViews.
	@Override
	public void onRefresh() {
		Log.i("NeighborCircleFragment", "onRefresh");
	}

	/**
	 * 下拉更新 进入请求
	 */
	@Override
	public void onNoProgressRefresh() {
		// Guarded by refreshReady. It asks for as many moments as are listed, or pageSize when
		// none are, starting from the last listed update time or new Date(1). Example: 23 listed
		// moments ask for 23 from the last one's time. Replies are handled under 5201.
		Log.i("NeighborCircleFragment", "onRefresh下拉");
		if (refreshReady) {
			requestUnreadMessages();
			refreshReady = false;
			setLoadingVisible(true);
			int moreMomentSize = pageSize;
			Date fetchDate = new Date(1);
			if (moments != null && moments.size() > 0) {
				moreMomentSize = moments.size();
				Log.i("NeighborCircleFragment",
						"size == " + moments.size());
				// 取列表中最后一条的更新时间
				fetchDate = moments.get(moments.size() - 1).getUpdateTime();
			}

			LookdoorApi.getMomentInfoListByCategory(5201, -5201,
					moreMomentSize, fetchDate, 1, getCurrentCircleType(), getCurrentTabCode(),getMessageHandler());
		}

	}

	/**
	 * 停止列表刷新与加载更多
	 *
	 * @param pulldownRefresh
	 */
	private void stopListRefresh(boolean pulldownRefresh) {
		// Ends both the refresh header and the load-more footer, so callers need not know which
		// one is running.
		listView.stopRefresh(pulldownRefresh);
		listView.stopLoadMore();
	}

	// 切换到邻里圈
	private void switchToNeighborCircle() {
		// Saves tab 0 and rereads it, so currentTabIndex matches what getCurrentCircleType reads
		// from the helper. The cached page for the saved category is shown first, then a 5201
		// request with the current time is sent for that category code.
		App.getInstance().getHelper().saveCircleTabIndex(0, getActivity());
		currentTabIndex = App.getInstance().getHelper().getCircleTabIndex(getActivity());

		typeSelectorText.setText(getCurrentTabName());

		int selectedIndex = Integer.parseInt(PreferenceUtil.getString2(getActivity(),
				"NCT", "0")); // 邻里圈说说分类
		categoryButton.setText(neighborTypeNames.get(selectedIndex));
		publishButton.setText("发布");
		publishButton.setBackgroundResource(2131166025);
		sendButton.setVisibility(View.GONE);
		categoryButton.setVisibility(View.VISIBLE);
		MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
		moments = momentInfoStore.getLatestMoments(
				Integer.parseInt(neighborTypeCodes.get(selectedIndex)),
				Integer.parseInt(getCurrentTabCode())); // 先从本地获取数据
		if (!ListUtils.isEmpty(moments)) {
			newestUpdateTime = moments.get(0).getUpdateTime();
			oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
		}
		setupListAdapter();// 列表装配

		// Load-more is switched off with 9 or fewer cached moments, so a value from the previous
		// tab does not remain.
		if (moments != null && moments.size() > 9) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}

		setLoadingVisible(true);
		LookdoorApi.getMomentInfoListByCategory(5201,
				-5201, pageSize, new Date(), 0,
				neighborTypeCodes.get(selectedIndex), getCurrentTabCode(), getMessageHandler());

	}

	// 切换到同学圈
	private void switchToSchoolCircle() {
		// Mirror of switchToNeighborCircle for tab index 1, using the "SNCT" index and setting the
		// publish button text and background for that category.
		App.getInstance().getHelper().saveCircleTabIndex(1, getActivity());
		currentTabIndex = App.getInstance().getHelper().getCircleTabIndex(getActivity());
		typeSelectorText.setText(getCurrentTabName());
		int selectedIndex = Integer.parseInt(PreferenceUtil.getString2(getActivity(),
				"SNCT", "0")); // 同学圈说说分类
		publishButton.setText(schoolTypeNames.get(selectedIndex));
		publishButton.setBackgroundResource(circleTypeBackgrounds[selectedIndex]);
		sendButton.setVisibility(View.VISIBLE);
		categoryButton.setVisibility(View.GONE);

		// 先从本地获取数据
		MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
		moments = momentInfoStore.getLatestMoments(Integer.parseInt(schoolTypeCodes.get(selectedIndex)), Integer.parseInt(getCurrentTabCode()));
		if (!ListUtils.isEmpty(moments)) {
			newestUpdateTime = moments.get(0).getUpdateTime();
			oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
		}

		setupListAdapter();// 列表装配

		if (moments != null && moments.size() > 9) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}

		setLoadingVisible(true);
		LookdoorApi.getMomentInfoListByCategory(5201,
				-5201, pageSize, new Date(), 0,
				schoolTypeCodes.get(selectedIndex), getCurrentTabCode(), getMessageHandler());

	}

	// Copies the four string array resources into the lists; each loop runs over the codes array,
	// so each names array must be at least as long as its codes array. Tabs: more than one block
	// type gives "1" and "4", block type 1 gives only "1", otherwise only "4"; with no user, only
	// "1".
	private void loadTypeOptions() {
		String[] neighborTypeNames = getActivity().getResources().getStringArray(
				2130837506);
		String[] neighborTypeCodes = getActivity().getResources().getStringArray(
				2130837507);

		String[] schoolTypeNames = getActivity().getResources().getStringArray(
				2130837516);
		String[] schoolTypeCodes = getActivity().getResources().getStringArray(
				2130837517);
		// 邻里圈分类
		this.neighborTypeNames.clear();
		this.neighborTypeCodes.clear();
		for (int i = 0; i < neighborTypeCodes.length; i++) {
			this.neighborTypeNames.add(neighborTypeNames[i]);
			this.neighborTypeCodes.add(neighborTypeCodes[i]);
		}
		// 同学圈分类
		this.schoolTypeNames.clear();
		this.schoolTypeCodes.clear();
		for (int i = 0; i < schoolTypeCodes.length; i++) {
			this.schoolTypeNames.add(schoolTypeNames[i]);
			this.schoolTypeCodes.add(schoolTypeCodes[i]);
		}

		if (loginUser != null) {
			CommunityDao communityDao = new CommunityDao(App.getInstance());
			int countBlockTypes = communityDao.countBlockTypes(loginUser.getLoginNum());
			int blockType = communityDao.getBlockType(loginUser.getLoginNum());

			if (countBlockTypes > 1) {
				tabNames.add("邻里圈");
				tabCodes.add("1");
				tabNames.add("同学圈");
				tabCodes.add("4");
			} else if (blockType == 1) {
				tabNames.add("邻里圈");
				tabCodes.add("1");
			} else {
				tabNames.add("同学圈");
				tabCodes.add("4");
			}
		} else {
			tabNames.add("邻里圈");
			tabCodes.add("1");
		}

	}

	// 更新邻里圈 同学圈标签
	private void updateTabOptions() {
		// Recomputes roles on every resume and rebuilds the tabs from empty lists, using the same
		// rules as loadTypeOptions; it expects loginUser to be set.
		CommunityDao communityDao = new CommunityDao(App.getInstance());
		circleRoleCount = communityDao.countBlockTypes(loginUser.getLoginNum());
		neighborRoleFlag = communityDao.getBlockType(loginUser.getLoginNum());

		tabNames.clear(); // 将原有的标签清空
		tabCodes.clear();
		if (circleRoleCount > 1) {
			tabNames.add("邻里圈");
			tabCodes.add("1");
			tabNames.add("同学圈");
			tabCodes.add("4");
		} else if (neighborRoleFlag == 1) { // 只有邻里圈
			tabNames.add("邻里圈");
			tabCodes.add("1");
		} else {
			tabNames.add("同学圈");
			tabCodes.add("4");
		}

		// With one tab, the arrow and click listener are removed so the title cannot open the
		// switch popup.
		if (tabNames.size() < 2) { // 只有一个标签，不能切换
			typeSelectorText.setCompoundDrawables(null, null, null, null);
			typeSelectorText.setOnClickListener(null); // 关闭点击监听
		} else {
			typeSelectorText.setCompoundDrawables(null, null, dropdownArrowDrawable, null);
			typeSelectorText.setOnClickListener(this);
		}
	}

	/**
	 * 填充列表数据
	 */
	private void fillListItems() {
		// The empty header map keeps listItems one longer than moments, matching the adapter's
		// header row.
		listItems.add(new HashMap<String, String>()); // 列表头部
		if (!ListUtils.isEmpty(moments)) {
			LogUtils.logInfo("MainApplication", App.getGson().toJson(moments));
			for (MomentInfoVo momentInfoVo : moments) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("Name", momentInfoVo.getNickname());
				item.put("Time", FormatUtil.formatTime(momentInfoVo.getCreateTime()));
				item.put("Address", momentInfoVo.getBlockname());
				String resultContent = "";
				// 为分类标签留出空白
				if (momentInfoVo.getSource() != null && momentInfoVo.getSource().intValue() == 4) {
					// The padding is two spaces per pass for label length + 2 passes, then two
					// more before the content. Example: a two-character label gives 4 passes, 8
					// spaces, plus 2 makes 10. Source 4 measures the circle label, other sources
					// the neighbour category label.
					String groupName = FormatUtil.getCircleInfoDesc(momentInfoVo.getCategory().intValue());
					for (int i = 0; i <= groupName.length() + 1; i++) {
						resultContent = resultContent + "  ";
					}
				} else {
					String sutil = FormatUtil.getMomentCategoryDesc(momentInfoVo.getCategory().intValue());
					for (int i = 0; i <= sutil.length() + 1; i++) {
						resultContent = resultContent + "  ";
					}
				}
				resultContent = resultContent + "  " + momentInfoVo.getContent();
				item.put("Content", resultContent);
				item.put("CountLike", momentInfoVo.getCountlike());
				item.put("CountComments", momentInfoVo.getCountcomment());
				listItems.add(item);
			}
		}
	}

	/**
	 * 打开说说详情
	 *
	 * @param momentInfoVo
	 */
	private void openMomentDetail(MomentInfoVo momentInfoVo) {
		// Moments with a blank contentUrl open SeeThisArticleActivity and are also stored in the
		// helper; others open NeiborDetailActivity with the moment as an extra.
		if (FormatUtil.isBlank(momentInfoVo.getContentUrl())) {
			App.getInstance().getHelper().setMomentInfo(momentInfoVo);
			Intent intent = new Intent();
			intent.setClass(mainActivity, SeeThisArticleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("MomentInfoVo", momentInfoVo);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(appContext, NeiborDetailActivity.class);
			intent.putExtra("MomentInfoVo", momentInfoVo);
			startActivity(intent);
		}

	}

	/**
	 * 显示 进度条
	 */
	private void setLoadingVisible(boolean visible) {
		// The loading icon's background must be an AnimationDrawable, which is started and stopped
		// along with the visibility.
		if (visible) {
			loadingIcon.setVisibility(View.VISIBLE);
			((AnimationDrawable) loadingIcon.getBackground()).start();
		} else {
			loadingIcon.setVisibility(View.GONE);
			((AnimationDrawable) loadingIcon.getBackground()).stop();
		}
	}

	/**
	 * 当前标签编码
	 *
	 * @return
	 */
	private String getCurrentTabCode() {
		// An out-of-range saved index is reset to tab 0 and saved. Example: tabs were "1" and "4"
		// with index 1 saved, and now only "1" remains; 1 is not below size 1, so 0 is saved and
		// "1" returned.
		if (currentTabIndex >= tabCodes.size()) {
			App.getInstance().getHelper().saveCircleTabIndex(0, getActivity());
			currentTabIndex = App.getInstance().getHelper().getCircleTabIndex(getActivity());
		}
		return tabCodes.get(currentTabIndex);
	}

	/**
	 * 当前标签名称 邻里圈 ------ 同学圈
	 *
	 * @return
	 */
	private String getCurrentTabName() {
		// Same reset as getCurrentTabCode, so either getter repairs the saved index first.
		if (currentTabIndex >= tabNames.size()) {
			App.getInstance().getHelper().saveCircleTabIndex(0, getActivity());
			currentTabIndex = App.getInstance().getHelper().getCircleTabIndex(getActivity());
		}
		return tabNames.get(currentTabIndex);
	}

	/**
	 * 获取当前选中的同学圈 邻里圈分类编码
	 *
	 * @return
	 */
	private String getCurrentCircleType() {
		// Neighbour categories apply when both circles exist and the helper's saved tab is 0, or
		// when the neighbour flag is 1; otherwise school categories apply. Callers pass the result
		// to Integer.parseInt.
		String circleType;
		boolean anyNeighborRole = (circleRoleCount > 1 && App.getInstance().getHelper().getCircleTabIndex(
				getActivity()) == 0)
				|| neighborRoleFlag == 1;
		if (anyNeighborRole) {
			int selectedIndex = Integer.parseInt(PreferenceUtil.getString2(
					getActivity(), "NCT", "0"));
			circleType = neighborTypeCodes.get(selectedIndex);
		} else {
			int selectedIndex = Integer.parseInt(PreferenceUtil.getString2(
					getActivity(), "SNCT", "0")); // 读取选中的 同学圈 分类
			circleType = schoolTypeCodes.get(selectedIndex);
		}
		return circleType;
	}

	/**
	 * 获取当前选中的同学圈 邻里圈分类名称
	 *
	 * @return
	 */
	private String getCurrentCircleName() {
		// Same choice as getCurrentCircleType, but a saved index past the list end is reset to 0
		// and saved. The school branch also sets the publish button background for the category,
		// so calling it changes the screen.
		String circleNames;
		boolean anyNeighborRole = (circleRoleCount > 1 && App.getInstance().getHelper().getCircleTabIndex(
				getActivity()) == 0) || neighborRoleFlag == 1;
		if (anyNeighborRole) {
			int selectedIndex = Integer.parseInt(PreferenceUtil.getString2(
					getActivity(), "NCT", "0"));
			if (selectedIndex >= neighborTypeNames.size()) { // 越界时重置为0
				PreferenceUtil.putString(getActivity(), "NCT", String.valueOf(0));
				selectedIndex = 0;
			}
			circleNames = neighborTypeNames.get(selectedIndex);
		} else {
			int selectedIndex = Integer.parseInt(PreferenceUtil.getString2(
					getActivity(), "SNCT", "0"));
			if (selectedIndex >= schoolTypeNames.size()) {
				PreferenceUtil.putString(getActivity(), "SNCT", String.valueOf(0));
				selectedIndex = 0;
			}
			circleNames = schoolTypeNames.get(selectedIndex);
			publishButton.setBackgroundResource(circleTypeBackgrounds[selectedIndex]);
		}
		return circleNames;
	}

	/**
	 * 绑定邻里圈分类项
	 *
	 * @param view
	 */
	private void bindCategoryItems(View view) {
		// For each of the ten rows, stores the row and its mark and attaches a click handler. A
		// tap on the already saved category only closes the popup; a new one updates the mark,
		// label and saved "NCT" index, shows the cached page and sends a 5201 request for that
		// code.
		for (int i = 0; i < categoryItemIds.length; i++) {
			View item = view.findViewById(categoryItemIds[i]);
			categoryItems.add(item);
			ImageView categoryIcon = (ImageView) view.findViewById(categoryIconIds[i]);
			categoryIcons.add(categoryIcon); // 选中标记
			// A final copy of the loop index for the listener.
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					neighborTypePopup.dismiss();
					if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
						selectedCategoryIndex = Integer.parseInt(PreferenceUtil.getString2(getActivity(),
								"NCT", "0")); // 读取选中的邻里圈分类
						if (index != selectedCategoryIndex) {
							hideCategoryIcons();
							categoryIcons.get(index).setVisibility(View.VISIBLE); // 显示选中标记
							categoryButton.setText(neighborTypeNames.get(index));
							PreferenceUtil.putString(getActivity(), "NCT", String.valueOf(index));

							MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
							moments = momentInfoStore.getLatestMoments(Integer.parseInt(neighborTypeCodes.get(index)), Integer.parseInt(getCurrentTabCode()));
							if (!ListUtils.isEmpty(moments)) {
								newestUpdateTime = moments.get(0).getUpdateTime();
								oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
							}
							setupListAdapter();// 列表装配

							if (moments != null && moments.size() > 9) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}

							setLoadingVisible(true);
							LookdoorApi.getMomentInfoListByCategory(5201,
									-5201, pageSize, new Date(), 0,
									neighborTypeCodes.get(index), getCurrentTabCode(),
									getMessageHandler());

						}
					} else {
						showNeedRegisterDialog();
					}
				}
			});
		}
		// After binding, only the saved category's mark is visible.
		hideCategoryIcons();
		int selectedIndex = Integer.parseInt(PreferenceUtil.getString2(getActivity(),
				"NCT", "0"));
		categoryIcons.get(selectedIndex).setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏邻里圈分类的选中标记
	 */
	private void hideCategoryIcons() {
		if (!ListUtils.isEmpty(categoryIcons)) {
			for (ImageView categoryIcon : categoryIcons) {
				categoryIcon.setVisibility(View.GONE);
			}
		}
	}

	// 绑定同学圈分类项
	private void bindCircleTypeItems(View view) {
		// Same as bindCategoryItems for school categories, also setting the publish button's text
		// and background from the tapped index.
		for (int i = 0; i < circleTypeItemIds.length; i++) {
			View item = view.findViewById(circleTypeItemIds[i]);
			circleTypeItems.add(item);
			ImageView circleTypeIcon = (ImageView) view.findViewById(circleTypeIconIds[i]); // 同学圈分类选中标记
			circleTypeIcons.add(circleTypeIcon);
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					schoolTypePopup.dismiss();
					if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
						selectedCircleTypeIndex = Integer.parseInt(PreferenceUtil.getString2(getActivity(),
								"SNCT", "0")); // 读取选中的同学圈分类
						if (index != selectedCircleTypeIndex) {
							hideCircleTypeIcons();
							circleTypeIcons.get(index).setVisibility(View.VISIBLE); // 显示选中标记
							publishButton.setText(schoolTypeNames.get(index));
							publishButton.setBackgroundResource(circleTypeBackgrounds[index]);
							PreferenceUtil.putString(getActivity(),
									"SNCT", String.valueOf(index));

							MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
							moments = momentInfoStore.getLatestMoments(
									Integer.parseInt(schoolTypeCodes.get(index)),
									Integer.parseInt(getCurrentTabCode())); // 从本地缓存取出数据
							if (!ListUtils.isEmpty(moments)) {
								newestUpdateTime = moments.get(0).getUpdateTime();
								oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
							}

							setupListAdapter();

							if (moments != null && moments.size() > 9) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}

							setLoadingVisible(true);
							LookdoorApi.getMomentInfoListByCategory(5201,
									-5201, pageSize, new Date(), 0,
									schoolTypeCodes.get(index), getCurrentTabCode(),
									getMessageHandler());
						}

					} else {
						showNeedRegisterDialog();
					}
				}
			});
		}
		hideCircleTypeIcons();
		int selectedIndex = Integer.parseInt(PreferenceUtil.getString2(getActivity(),
				"SNCT", "0"));
		circleTypeIcons.get(selectedIndex).setVisibility(View.VISIBLE);
	}

	/**
	 * 从列表中删除当前说说
	 */
	private void removeMomentFromList() {
		// Removes the first moment whose id matches the helper's moment. Returning right after
		// remove keeps the for-each from advancing over the changed list, which would throw
		// ConcurrentModificationException.
		try {
			MomentInfoVo deletedMoment = App.getInstance().getHelper().getMomentInfo();
			if (deletedMoment != null && !ListUtils.isEmpty(moments)) {

				for (MomentInfoVo momentInfoVo : moments) {
					if (momentInfoVo.getMomentInfoId().equals(deletedMoment.getMomentInfoId())) {
						moments.remove(momentInfoVo);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// SimpleAdapter with two row types: position 0 is the header with the user's card and unread
	// count, every later position a moment. getView fills the custom parts through view holders
	// and then lets SimpleAdapter bind the mapped text fields.
	class CircleAdapter extends SimpleAdapter {

		Context context;

		public CircleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		/**
		 * Inflates and caches a holder for a new view, or takes the holder from the tag of a
		 * recycled one; getViewTypeCount of 2 makes the list recycle header and moment views
		 * separately, so the tag's holder type matches the row type.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HeaderViewHolder headHolder = null;
			MomentViewHolder momentHolder = null;
			View view = convertView;

			int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case 0:
					view = LayoutInflater.from(App.getAppContext()).inflate(2131362256,
							null);
					headHolder = new HeaderViewHolder();
					LinearLayout dynamicState = (LinearLayout) view.findViewById(2131232086);
					// 列表头部
					headHolder.avatar = (ImageView) view.findViewById(2131231078);
					headHolder.nameText = (TextView) view.findViewById(2131232592);
					headHolder.identityIcon = (ImageView) view.findViewById(2131230968);
					headHolder.dividerLayout = (LinearLayout) view.findViewById(2131231182);
					// 消息卡片
					headHolder.newMessageLayout = (LinearLayout) view
							.findViewById(2131232225);
					headHolder.noMessageLayout = (LinearLayout) view
							.findViewById(2131232082);
					headHolder.messageCountText = (TextView) view.findViewById(2131232226);
					view.setTag(headHolder);
					break;
				case 1:
					view = LayoutInflater.from(App.getAppContext()).inflate(
							2131362254, null);
					momentHolder = new MomentViewHolder();
					momentHolder.avatar = (ImageView) view.findViewById(2131231078);
					TextView nameText = (TextView) view.findViewById(2131232250);
					TextView timeText = (TextView) view.findViewById(com.beizi.ad.R.id.time);
					TextView addressText = (TextView) view.findViewById(2131230818);

					momentHolder.nicknameText = (TextView) view.findViewById(2131231031);
					momentHolder.identityIcon = (ImageView) view.findViewById(2131230969);
					// 多图
					momentHolder.gridImage1 = (ImageView) view.findViewById(2131231327);
					momentHolder.gridImage2 = (ImageView) view.findViewById(2131231328);
					momentHolder.gridImage3 = (ImageView) view.findViewById(2131231329);
					momentHolder.gridImage4 = (ImageView) view.findViewById(2131231330);
					momentHolder.gridImage5 = (ImageView) view.findViewById(2131231331);
					momentHolder.gridImage6 = (ImageView) view.findViewById(2131231332);
					momentHolder.gridImage7 = (ImageView) view.findViewById(2131231333);
					momentHolder.gridImage8 = (ImageView) view.findViewById(2131231334);
					momentHolder.gridImage9 = (ImageView) view.findViewById(2131231335);
					momentHolder.gridLayout = (LinearLayout) view.findViewById(2131231336); // 九宫格

					momentHolder.followText = (TextView) view.findViewById(2131232744);
					momentHolder.likeIcon = (ImageView) view.findViewById(2131231262);
					ImageView commentIcon = (ImageView) view.findViewById(2131231014);
					TextView phoneText = (TextView) view.findViewById(2131231010);
					TextView commentText = (TextView) view.findViewById(2131231110);
					TextView likeCountText = (TextView) view.findViewById(2131232743);
					TextView phoneLabelText = (TextView) view.findViewById(2131231009);
					TextView commentCountText = (TextView) view.findViewById(2131231109);

					momentHolder.likeLayout = (LinearLayout) view.findViewById(2131232742);
					LinearLayout phoneLayout = (LinearLayout) view.findViewById(2131231008);
					momentHolder.commentLayout = (LinearLayout) view.findViewById(2131231108);

					LinearLayout stateLayout = (LinearLayout) view.findViewById(2131232086);
					momentHolder.categoryText = (TextView) view.findViewById(2131232260);

					// 图片 视频布局
					momentHolder.pictureLayout = (LinearLayout) view.findViewById(2131231337);
					momentHolder.videoLayout = (LinearLayout) view.findViewById(2131232876);
					momentHolder.videoCover = (ImageView) view.findViewById(2131232875);
					momentHolder.videoView = (TextureVideoView) view
							.findViewById(2131232878);
					momentHolder.videoProgress = (ProgressBar) view.findViewById(2131232877);
					momentHolder.videoPlayIcon = (ImageView) view.findViewById(2131232366);
					momentHolder.statusIcon = (ImageView) view.findViewById(2131232254);

					view.setTag(momentHolder);
					break;
				}

			} else {
				switch (type) {
				case 0:
					headHolder = (HeaderViewHolder) convertView.getTag();
					break;

				case 1:
					momentHolder = (MomentViewHolder) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case 0:
				// Header contents depend on loginUser; the message card appears when
				// newMessageCount is not 0, and tapping it zeroes the count before opening the
				// message list.
				if (loginUser != null) { // 未读消息
					if (newMessageCount != 0) {
						headHolder.newMessageLayout.setVisibility(View.VISIBLE);
						headHolder.messageCountText.setText("你有" + newMessageCount + "条新消息");
						headHolder.newMessageLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								newMessageCount = 0;
								startActivity(new Intent(getActivity(),
										NeighborCircleMessageListActivity.class));
							}
						});
						headHolder.noMessageLayout.setVisibility(View.GONE);
					} else {
						headHolder.newMessageLayout.setVisibility(View.GONE);
						headHolder.noMessageLayout.setVisibility(View.VISIBLE);
					}
					String avatarUrl = loginUser.getHeaderImagUrl();
					if (!FormatUtil.isBlank(avatarUrl)) {
						ListUtils.loadImage(true, 2131165535, avatarUrl, headHolder.avatar);
					} else {
						headHolder.avatar.setImageResource(2131165535);
					}

					headHolder.nameText.setText(loginUser.getNickName());
					if (loginUser.getTypeId().intValue() == 1) {
						headHolder.identityIcon.setImageDrawable(ContextCompat.getDrawable(context,
								2131166267));
					} else {
						headHolder.identityIcon.setImageDrawable(ContextCompat.getDrawable(context,
								2131165931));
					}

					headHolder.avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							MomentInfoVo momentInfoVo = new MomentInfoVo(); // 打开个人圈
							momentInfoVo.setResidentLoginId(loginUser.getId());
							momentInfoVo.setNickname(loginUser.getNickName());
							momentInfoVo.setHeadImg(loginUser.getHeaderImagUrl());

							openSelfCircle(momentInfoVo);
						}
					});
				}

				// With only the header entry the divider block is shown and list dividers are
				// hidden; with moments the list uses one-pixel dividers.
				if (ListUtils.isEmpty(listItems) || listItems.size() <= 1) {
					headHolder.dividerLayout.setVisibility(View.VISIBLE);
					listView.setDividerHeight(0);
				} else {
					headHolder.dividerLayout.setVisibility(View.GONE);
					listView.setDividerHeight(1);
				}
				break;

			case 1:
				// Position 0 is the header, so position p shows moments.get(p - 1).
				final MomentInfoVo momentInfoVo = moments.get(position - 1); // 获取说说
				// Clearing the tag keeps the scroll listener from acting on a position left from
				// the row this view showed before; the tag is set again below only while
				// scrolling.
				momentHolder.videoView.setTag(null);
				// Moments with a content URL hide the like and comment bars; INVISIBLE keeps their
				// space in the row.
				boolean isUrl = !FormatUtil.isBlank(momentInfoVo.getContentUrl());
				momentHolder.likeLayout.setVisibility(isUrl ? View.INVISIBLE : View.VISIBLE);// 点赞栏 显示控制
				momentHolder.commentLayout.setVisibility(isUrl ? View.INVISIBLE : View.VISIBLE); // 评论栏 显示控制
				// The status icon starts hidden and is shown by the checks below; the category
				// check runs second, so its image replaces the lost status image when both hold.
				momentHolder.statusIcon.setVisibility(View.GONE);
				if (momentInfoVo.getLostStatus() != null && momentInfoVo.getLostStatus().intValue() == 1) {
					momentHolder.statusIcon.setImageResource(2131165823);
					momentHolder.statusIcon.setVisibility(View.VISIBLE);
				}

				// A null source counts as 1, so such moments can still match the category check.
				int source = momentInfoVo.getSource() != null ? momentInfoVo.getSource().intValue()
						: 1;
				boolean isFive = source == 1
						&& momentInfoVo.getCategory() == EnumStatus.moment_info_category_five
								.getId();
				if (isFive) {
					momentHolder.statusIcon.setImageResource(2131166128);
					momentHolder.statusIcon.setVisibility(View.VISIBLE);
				}
				String avatarUrl = momentInfoVo.getHeadImg();
				if (!FormatUtil.isBlank(avatarUrl)) { // 发送者头像
					ListUtils.loadImage(true, 2131165535, avatarUrl, momentHolder.avatar);
				} else {
					momentHolder.avatar.setImageResource(2131165535);
				}

				if (momentInfoVo.getIdentityCheckFlag().intValue() == 1) {
					momentHolder.identityIcon.setImageDrawable(getResources().getDrawable(
							2131166267));
				} else {
					momentHolder.identityIcon.setImageDrawable(getResources().getDrawable(
							2131165931));
				}

				momentHolder.nicknameText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MomentInfoVo momentInfoVo = moments.get(position - 1);
						openMomentDetail(momentInfoVo);
					}
				});

				momentHolder.followText.setText("关注"); // 关注

				if (momentInfoVo.getIsLike() != null && momentInfoVo.getIsLike().intValue() == 1) { // 已经赞过
					momentHolder.likeIcon.setImageResource(2131165514);
				} else {
					momentHolder.likeIcon.setImageResource(2131165513);
				}

				// Taps are ignored while a like request is pending.
				momentHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!likeEnabled) {
							return;
						}
						toggleLike(position); // 切换点赞状态
					}
				});

				// 分类标签
				int category = momentInfoVo.getCategory();
				// A category of 0 gets no label, and its background is cleared so a recycled row
				// does not keep another moment's label. Tab "1" uses the neighbour label and
				// colours, other tabs the circle ones.
				if (category != 0) {
					if (getCurrentTabCode().equals("1")) { // 邻里圈
						momentHolder.categoryText.setText(FormatUtil.getMomentCategoryDesc(category));
						FormatUtil.setLevelBackground(category, momentHolder.categoryText, getActivity());
					} else {
						momentHolder.categoryText.setText(FormatUtil.getCircleInfoDesc(category));
						FormatUtil.setTypeBackground(category, momentHolder.categoryText, getActivity());
					}
					momentHolder.categoryText.setPadding(10, 2, 10, 2);
					momentHolder.categoryText.setTextSize(10);
				} else {
					momentHolder.categoryText.setText("");
					momentHolder.categoryText.setBackgroundResource(0);
				}

				// 点击头像进入个人圈
				momentHolder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MomentInfoVo momentInfoVo = moments.get(position - 1);
						openSelfCircle(momentInfoVo);
					}
				});

				// Video rows hide the picture grid and reset progress, play icon and cover before
				// the playback branches decide what shows.
				if (momentInfoVo.getFileType() != null
						&& momentInfoVo.getFileType().intValue() == 2) { // 视频

					momentHolder.pictureLayout.setVisibility(View.GONE);
					momentHolder.videoLayout.setVisibility(View.VISIBLE);

					// 视频状态初始化
					momentHolder.videoProgress.setVisibility(View.GONE);
                 momentHolder.videoPlayIcon.setVisibility(View.VISIBLE);
                 momentHolder.videoCover.setVisibility(View.VISIBLE);
					// 视频封面
					if (!ListUtils.isEmpty(momentInfoVo.getImagePaths())) {
						// The cover uses the first of the full image paths, with the same drawable
						// as placeholder and error image.
						loadImage(momentInfoVo.getImagePaths().get(0), momentHolder.videoCover,
								2131165353, 2131165353);
					}

					// 点击打开视频播放
					momentHolder.videoLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The local file path is preferred and marked with ISUPLOAD TRUE;
							// otherwise the video URL is sent with FALSE. Request code 201 is used
							// for the result.
							Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
							i.putExtra("TYPE", "CIRCLE");
							if (moments.get(position - 1).getFileVideoPath() != null) {
								i.putExtra("ISUPLOAD", "TRUE");
								i.putExtra("PATH", moments.get(position - 1).getFileVideoPath());// 本地
							} else {
								i.putExtra("ISUPLOAD", "FALSE");
								i.putExtra("PATH", moments.get(position - 1).getVideoPath());
							}
							i.putExtra("INFOID", moments.get(position - 1).getMomentInfoId());
							startActivityForResult(i, 201);
						}
					});

					// 如果有本地视频显示本地
					if (moments.get(position - 1).getFileVideoPath() != null) {
						// A local file that exists replaces videoPath, so setupVideoPlayer plays
						// from the file. If the file is gone, the cached path is overwritten and
						// the network URL is used when a network is available.
						if (new File(moments.get(position - 1).getFileVideoPath()).exists()) {
							moments.get(position - 1).setVideoPath(
									moments.get(position - 1).getFileVideoPath());

                         momentHolder.videoProgress.setVisibility(View.GONE);
                         momentHolder.videoPlayIcon.setVisibility(View.VISIBLE);
							momentHolder.videoView.setVisibility(View.GONE);

							// While scrolling, only the position is stored in the tag; the scroll
							// listener starts playback once the list is idle.
							if (isScrolling) {// 滚动中只记录位置，停止后再播放
								momentHolder.videoView.setTag(position);
							} else {
								setupVideoPlayer(momentHolder.videoView, momentHolder.videoPlayIcon,
										momentHolder.videoProgress, momentHolder.videoCover, position);
							}
						} else {
							MomentInfoStore momentStore = new MomentInfoStore(App.getInstance());
							momentStore.updateVideoPath("", moments.get(position - 1)
									.getMomentInfoId());
							if (NetworkUtil.isNetworkAvailable(context)) {

	                             momentHolder.videoProgress.setVisibility(View.GONE);
	                             momentHolder.videoPlayIcon.setVisibility(View.VISIBLE);
								momentHolder.videoView.setVisibility(View.GONE);
								if (isScrolling) {// 滚动中只记录位置，停止后再播放
									momentHolder.videoView.setTag(position);
								} else {
									setupVideoPlayer(momentHolder.videoView, momentHolder.videoPlayIcon,
											momentHolder.videoProgress, momentHolder.videoCover, position);
								}
							} else {
	                             momentHolder.videoProgress.setVisibility(View.GONE);
	                             momentHolder.videoPlayIcon.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (NetworkUtil.isNetworkAvailable(context)) {
                         momentHolder.videoProgress.setVisibility(View.GONE);
                         momentHolder.videoPlayIcon.setVisibility(View.VISIBLE);
							momentHolder.videoView.setVisibility(View.GONE);
							if (isScrolling) {// 滚动中只记录位置，停止后再播放
								momentHolder.videoView.setTag(position);
							} else {
								setupVideoPlayer(momentHolder.videoView, momentHolder.videoPlayIcon,
										momentHolder.videoProgress, momentHolder.videoCover, position);
							}
						} else {
                         momentHolder.videoProgress.setVisibility(View.GONE);
                         momentHolder.videoPlayIcon.setVisibility(View.VISIBLE);
                         momentHolder.videoView.setVisibility(View.GONE);
						}
					}

				} else {
					// 图文
					momentHolder.pictureLayout.setVisibility(View.VISIBLE);
					momentHolder.videoLayout.setVisibility(View.GONE);
					bindImageGrid(momentHolder, position); // 绑定图片
					setImageGridClicks(momentHolder, position);
				}
				break;
			}

			// super.getView reuses view and lets SimpleAdapter write the Name, Time, Address,
			// Content, CountLike and CountComments values into their mapped views.
			return super.getView(position, view, parent);
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}

	// Slots are numbered 1 to 9 and carry the adapter position; ImageClickListener turns the slot
	// into an image index when clicked.
	private void setImageGridClicks(MomentViewHolder momentHolder, int position) {
		momentHolder.gridImage1.setOnClickListener(new ImageClickListener(1, position));
		momentHolder.gridImage2.setOnClickListener(new ImageClickListener(2, position));
		momentHolder.gridImage3.setOnClickListener(new ImageClickListener(3, position));
		momentHolder.gridImage4.setOnClickListener(new ImageClickListener(4, position));
		momentHolder.gridImage5.setOnClickListener(new ImageClickListener(5, position));
		momentHolder.gridImage6.setOnClickListener(new ImageClickListener(6, position));
		momentHolder.gridImage7.setOnClickListener(new ImageClickListener(7, position));
		momentHolder.gridImage8.setOnClickListener(new ImageClickListener(8, position));
		momentHolder.gridImage9.setOnClickListener(new ImageClickListener(9, position));
	}

	// Hides all nine slots, then shows and sizes them by thumbnail count. One image is a square
	// half the list width; two share a row, each half the grid width and a third of the list width
	// tall; three to nine use cells a third of the grid width and a quarter of the list width
	// tall. Counts above 9 leave all slots hidden.
	private void bindImageGrid(MomentViewHolder momentHolder, int position) {
		momentHolder.gridImage1.setVisibility(View.GONE);
		momentHolder.gridImage2.setVisibility(View.GONE);
		momentHolder.gridImage3.setVisibility(View.GONE);
		momentHolder.gridImage4.setVisibility(View.GONE);
		momentHolder.gridImage5.setVisibility(View.GONE);
		momentHolder.gridImage6.setVisibility(View.GONE);
		momentHolder.gridImage7.setVisibility(View.GONE);
		momentHolder.gridImage8.setVisibility(View.GONE);
		momentHolder.gridImage9.setVisibility(View.GONE);

		List<String> imagePathsList = moments.get(position - 1).getThumbnailImagePaths();
		if (!ListUtils.isEmpty(imagePathsList)) {
			switch (imagePathsList.size()) {
			case 1:
				// Example: a list 1080 pixels wide gives a 540 by 540 single image.
				LinearLayout.LayoutParams pictureLayoutParams = new LinearLayout.LayoutParams(listView
						.getWidth() / 2, listView.getWidth() / 2); // 单图宽高
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams);
				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				break;
			case 2:
				pictureLayoutParams = new LinearLayout.LayoutParams(momentHolder.gridLayout.getWidth() / 2,
						listView.getWidth() / 3);
				// Weight 1 on both cells makes them share the row width equally.
				pictureLayoutParams.weight = 1.0f;
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage2.setVisibility(View.VISIBLE);
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage2.setLayoutParams(pictureLayoutParams);
				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(1), momentHolder.gridImage2,
						2131165450, 2131165451);
				break;
			case 3:
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage2.setVisibility(View.VISIBLE);
				momentHolder.gridImage3.setVisibility(View.VISIBLE);
				pictureLayoutParams = new LinearLayout.LayoutParams(momentHolder.gridLayout.getWidth() / 3,
						listView.getWidth() / 4);
				pictureLayoutParams.weight = 1.0f;
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams); // 大小设置
				momentHolder.gridImage2.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage3.setLayoutParams(pictureLayoutParams);
				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(1), momentHolder.gridImage2,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(2), momentHolder.gridImage3,
						2131165450, 2131165451);
				break;
			case 4:
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage2.setVisibility(View.VISIBLE);
				momentHolder.gridImage4.setVisibility(View.VISIBLE);
				momentHolder.gridImage5.setVisibility(View.VISIBLE);
				pictureLayoutParams = new LinearLayout.LayoutParams(momentHolder.gridLayout.getWidth() / 3,
						listView.getWidth() / 4);
				pictureLayoutParams.weight = 1.0f;
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage2.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage3.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage4.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage5.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage6.setLayoutParams(pictureLayoutParams); // 大小设置完毕
				// Four images use a two-by-two layout in slots 1, 2, 4 and 5; slots 3 and 6 are
				// INVISIBLE rather than GONE, so they still take a third of each row and the
				// images keep the width they have in larger grids.
				momentHolder.gridImage3.setVisibility(View.INVISIBLE);
				momentHolder.gridImage6.setVisibility(View.INVISIBLE);

				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(1), momentHolder.gridImage2,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(2), momentHolder.gridImage4,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(3), momentHolder.gridImage5,
						2131165450, 2131165451);
				break;
			case 5:
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage2.setVisibility(View.VISIBLE);
				momentHolder.gridImage3.setVisibility(View.VISIBLE);
				momentHolder.gridImage4.setVisibility(View.VISIBLE);
				momentHolder.gridImage5.setVisibility(View.VISIBLE);
				pictureLayoutParams = new LinearLayout.LayoutParams(momentHolder.gridLayout.getWidth() / 3,
						listView.getWidth() / 4);
				pictureLayoutParams.weight = 1.0f;
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage2.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage3.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage4.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage5.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage6.setLayoutParams(pictureLayoutParams); // 大小设置完毕
				// Five images leave slot 6 empty but still taking its space in the second row.
				momentHolder.gridImage6.setVisibility(View.INVISIBLE);

				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(1), momentHolder.gridImage2,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(2), momentHolder.gridImage3,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(3), momentHolder.gridImage4,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(4), momentHolder.gridImage5,
						2131165450, 2131165451);
				break;
			case 6:
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage2.setVisibility(View.VISIBLE);
				momentHolder.gridImage3.setVisibility(View.VISIBLE);
				momentHolder.gridImage4.setVisibility(View.VISIBLE);
				momentHolder.gridImage5.setVisibility(View.VISIBLE);
				momentHolder.gridImage6.setVisibility(View.VISIBLE);
				pictureLayoutParams = new LinearLayout.LayoutParams(momentHolder.gridLayout.getWidth() / 3,
						listView.getWidth() / 4);
				pictureLayoutParams.weight = 1.0f;
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage2.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage3.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage4.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage5.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage6.setLayoutParams(pictureLayoutParams); // 大小设置完毕

				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(1), momentHolder.gridImage2,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(2), momentHolder.gridImage3,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(3), momentHolder.gridImage4,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(4), momentHolder.gridImage5,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(5), momentHolder.gridImage6,
						2131165450, 2131165451);
				break;
			case 7:
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage2.setVisibility(View.VISIBLE);
				momentHolder.gridImage3.setVisibility(View.VISIBLE);
				momentHolder.gridImage4.setVisibility(View.VISIBLE);
				momentHolder.gridImage5.setVisibility(View.VISIBLE);
				momentHolder.gridImage6.setVisibility(View.VISIBLE);
				momentHolder.gridImage7.setVisibility(View.VISIBLE);
				pictureLayoutParams = new LinearLayout.LayoutParams(momentHolder.gridLayout.getWidth() / 3,
						listView.getWidth() / 4);
				pictureLayoutParams.weight = 1.0f;
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage2.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage3.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage4.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage5.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage6.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage7.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage8.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage9.setLayoutParams(pictureLayoutParams); // 大小设置完毕
				// Seven images fill slots 1 to 7; slots 8 and 9 keep their space in the third row.
				momentHolder.gridImage8.setVisibility(View.INVISIBLE);
				momentHolder.gridImage9.setVisibility(View.INVISIBLE);

				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(1), momentHolder.gridImage2,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(2), momentHolder.gridImage3,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(3), momentHolder.gridImage4,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(4), momentHolder.gridImage5,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(5), momentHolder.gridImage6,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(6), momentHolder.gridImage7,
						2131165450, 2131165451);
				break;
			case 8:
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage2.setVisibility(View.VISIBLE);
				momentHolder.gridImage3.setVisibility(View.VISIBLE);
				momentHolder.gridImage4.setVisibility(View.VISIBLE);
				momentHolder.gridImage5.setVisibility(View.VISIBLE);
				momentHolder.gridImage6.setVisibility(View.VISIBLE);
				momentHolder.gridImage7.setVisibility(View.VISIBLE);
				momentHolder.gridImage8.setVisibility(View.VISIBLE);
				momentHolder.gridImage9.setVisibility(View.INVISIBLE);
				pictureLayoutParams = new LinearLayout.LayoutParams(momentHolder.gridLayout.getWidth() / 3,
						listView.getWidth() / 4);
				pictureLayoutParams.weight = 1.0f;
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage2.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage3.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage4.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage5.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage6.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage7.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage8.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage9.setLayoutParams(pictureLayoutParams); // 大小设置完毕

				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(1), momentHolder.gridImage2,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(2), momentHolder.gridImage3,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(3), momentHolder.gridImage4,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(4), momentHolder.gridImage5,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(5), momentHolder.gridImage6,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(6), momentHolder.gridImage7,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(7), momentHolder.gridImage8,
						2131165450, 2131165451);
				break;
			case 9:
				momentHolder.gridImage1.setVisibility(View.VISIBLE);
				momentHolder.gridImage2.setVisibility(View.VISIBLE);
				momentHolder.gridImage3.setVisibility(View.VISIBLE);
				momentHolder.gridImage4.setVisibility(View.VISIBLE);
				momentHolder.gridImage5.setVisibility(View.VISIBLE);
				momentHolder.gridImage6.setVisibility(View.VISIBLE);
				momentHolder.gridImage7.setVisibility(View.VISIBLE);
				momentHolder.gridImage8.setVisibility(View.VISIBLE);
				momentHolder.gridImage9.setVisibility(View.VISIBLE);
				pictureLayoutParams = new LinearLayout.LayoutParams(momentHolder.gridLayout.getWidth() / 3,
						listView.getWidth() / 4);
				pictureLayoutParams.weight = 1.0f;
				momentHolder.gridImage1.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage2.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage3.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage4.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage5.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage6.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage7.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage8.setLayoutParams(pictureLayoutParams);
				momentHolder.gridImage9.setLayoutParams(pictureLayoutParams); // 大小设置完毕

				loadImage(imagePathsList.get(0), momentHolder.gridImage1,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(1), momentHolder.gridImage2,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(2), momentHolder.gridImage3,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(3), momentHolder.gridImage4,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(4), momentHolder.gridImage5,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(5), momentHolder.gridImage6,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(6), momentHolder.gridImage7,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(7), momentHolder.gridImage8,
						2131165450, 2131165451);
				loadImage(imagePathsList.get(8), momentHolder.gridImage9,
						2131165450, 2131165451);
				break;
			}
		}
	}

	/**
	 * 打开个人的邻里圈或者同学圈
	 *
	 * @param momentInfoVo
	 */
	private void openSelfCircle(MomentInfoVo momentInfoVo) {
		// Stores the moment in the helper and passes it as a serializable extra with the current
		// tab code under TYPE.
		App.getInstance().getHelper().setMomentInfo(momentInfoVo);
		Intent intent = new Intent();
		intent.setClass(appContext, SelfNeiborCircleActivity.class);
		intent.putExtra("TYPE", getCurrentTabCode());
		Bundle bundle = new Bundle();
		bundle.putSerializable("MomentInfoVo", momentInfoVo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// Holds a grid slot and the adapter position; the moment is read when the click happens, so it
	// reflects moments at that time. The intent carries the full image paths, while the slot
	// mapping checks the thumbnail list.
	class ImageClickListener implements View.OnClickListener {

		private int imageIndex;
		private int momentPosition;

		public ImageClickListener(int imageIndex, int momentPosition) {
			this.imageIndex = imageIndex;
			this.momentPosition = momentPosition;
		}

		@Override
		public void onClick(View v) {
			MomentInfoVo momentInfoVo = moments.get(momentPosition - 1);
			Intent intent = new Intent();
			intent.setClass(mainActivity, ImageShowerActivity.class);
			intent.putExtra("IMAGES", (ArrayList<?>) momentInfoVo.getImagePaths());
			// imageIndex is the grid slot counted from 1. In the four-image layout, slots 4 and 5
			// hold the third and fourth images, so they map to 3 and 4.
			int index = imageIndex;
			List<String> thumbnails = momentInfoVo.getThumbnailImagePaths();
			if (thumbnails != null && thumbnails.size() == 4 && imageIndex > 3) {
				index = imageIndex - 1;
			}
			intent.putExtra("IMAGEINDEX", index);
			startActivity(intent);

		}
	}

	/**
	 * 列表头部
	 */
	static class HeaderViewHolder {
		/**
		 * Views of the header row, cached in its tag by getView.
		 */
		ImageView avatar;
		TextView nameText;
		ImageView identityIcon;
		LinearLayout dividerLayout;
		LinearLayout newMessageLayout;
		LinearLayout noMessageLayout;
		TextView messageCountText;
	}

	/**
	 * 说说条目
	 */
	static class MomentViewHolder {
		/**
		 * Views of a moment row, cached in its tag; the nine grid images are slots 1 to 9 as
		 * numbered by setImageGridClicks.
		 */
		ImageView avatar;
		TextView nicknameText;
		ImageView identityIcon;

		ImageView gridImage1, gridImage2, gridImage3;
		ImageView gridImage4, gridImage5, gridImage6;
		ImageView gridImage7, gridImage8, gridImage9;

		LinearLayout gridLayout;

		TextView followText;
		ImageView likeIcon;

		LinearLayout likeLayout, commentLayout;

		TextView categoryText;

		// 视频控件
		LinearLayout pictureLayout, videoLayout;
		ImageView videoCover;
		ProgressBar videoProgress;
		ImageView videoPlayIcon;
		TextureVideoView videoView;
		ImageView statusIcon;

	}

	/**
	 * 处理请求结果
	 */
	static class FragmentHandler extends Handler {

		/**
		 * The weak reference lets the fragment be collected while requests are still pending;
		 * replies for a collected fragment are dropped.
		 */
		private WeakReference<NeighborCircleFragment> fragmentWeakReference;

		public FragmentHandler(NeighborCircleFragment fragment) {
			fragmentWeakReference = new WeakReference<NeighborCircleFragment>(fragment);
		}

		/**
		 * Replies are dropped while the fragment is not visible, apart from releasing the like
		 * lock. Each reply is read for "code" and "message" in its data bundle before the switch.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			NeighborCircleFragment fragment = fragmentWeakReference.get();
			if (fragment == null) {
				return;
			}
			if (!fragment.isVisible()) {
				// A like result still releases the like lock.
				if (msg.what == 5204 || msg.what == -5204) {
					fragment.likeEnabled = true;
				}
				return;
			}

			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			LogUtils.logDebug("NeighborCircleFragment", "what==" + msg.what);
			switch (msg.what) {
			// 未读消息数
			case 5205:
				// 1096 shows the identity dialog; 200 carries the unread count as a string in
				// msg.obj, which is parsed, drawn in the header and reported to MainActivity for
				// its dot.
				if (code.equals("1096")) {
					fragment.showIdentityDialog();
				} else if (code.equals("200")) {
					newMessageCount = Integer.parseInt((String) msg.obj);
					fragment.refreshList();
					((MainActivity) (fragment.getActivity())).updateUnreadDot();
				}
				break;

			case -5205:
				break;

			// 获取说说失败
			case -5201:
				// Network failure: unlock refresh, hide loading and show the error.
				fragment.refreshReady = true;
				fragment.setLoadingVisible(false);
				fragment.showErrorToast(fragment, code, message, true);
				break;

			// 获取说说
			case 5201:
				// A 200 reply leaves the lock and loading icon to handleCircleSuccess and breaks
				// before the shared unlock below; every other code reaches it.
				if (code.equals("200")) { // 操作成功
					if (msg.obj != null) {
						fragment.handleCircleSuccess(msg);
					}
					break;
				} else if (code.equals("1081")) {
					if (fragment.showErrorToast) {
						fragment.showErrorToast = false; // 只提醒一次
						ToastUtils.showShort(fragment.getActivity(), message);
					}

				}else {
					fragment.showErrorToast(fragment, code, message, true);
				}

				fragment.refreshReady = true;
				fragment.setLoadingVisible(false);
				break;

			// 获取新说说
			case 5202:
				// Refresh reply: unlock and stop the list before merging; a non-200 code only
				// stops.
				fragment.refreshReady = true;
				fragment.stopListRefresh(true);
				fragment.setLoadingVisible(false);
				if (code.equals("200")) {
					if (msg.obj != null) {
						fragment.handleRefreshSuccess(msg);
					}

				}
				break;

			// 获取新说说失败
			case -5202:
				fragment.refreshReady = true;
				fragment.setLoadingVisible(false);
				fragment.stopListRefresh(true);
				break;

			// 加载更多失败
			case -5203:
				// Load-more failure falls back to older moments already in the cache.
				fragment.stopListRefresh(true);
				fragment.refreshReady = true;
				fragment.setLoadingVisible(false);
				fragment.appendOlderMoments();
				break;

			// 加载更多
			case 5203:
				// A non-200 code takes the same cache fallback as a failure.
				fragment.stopListRefresh(true);
				if (code.equals("200")) {
					fragment.refreshReady = true;
					fragment.setLoadingVisible(false);
					fragment.handleLoadMoreSuccess(msg);
				} else {
					fragment.refreshReady = true;
					fragment.setLoadingVisible(false);
					fragment.appendOlderMoments();
				}
				break;

			// 重试加载更多
			case 5206:
				// Retry reply: merged by handleAppendResult on 200, otherwise filled from the
				// cache with appendLaterMoments.
				fragment.stopListRefresh(true);
				fragment.refreshReady = true;
				fragment.setLoadingVisible(false);
				if (code.equals("200")) {
					fragment.handleAppendResult(msg);
				} else {
					fragment.appendLaterMoments();
				}
				break;

			// 重试加载更多失败
			case -5206:
				fragment.stopListRefresh(true);
				fragment.refreshReady = true;
				fragment.setLoadingVisible(false);
				fragment.appendLaterMoments();
				break;

			// 点赞失败
			case -5204:
				// Like failure: release the lock and show the error; the listed like state stays
				// unchanged.
				fragment.likeEnabled = true;
				fragment.showErrorToast(fragment, code, message, true);
				break;

			// 点赞
			case 5204:
				// The lock is released before the code is checked, so any like reply allows the
				// next tap.
				fragment.likeEnabled = true;
				switch (code) {
				case "200":
					fragment.applyLikeChange();
					break;
				case "1096":
					fragment.showIdentityDialog();
					break;
				default:
					fragment.showErrorToast(fragment, code, message, true);
					break;

				}
				break;

			// Unknown codes stop list animations, release the like lock and show a generic
			// message.
			default:
				fragment.stopListRefresh(true);
				fragment.setLoadingVisible(false);
				fragment.likeEnabled = true;
				ToastUtils.showShort(fragment.getActivity(),fragment.getString(2131558912));
				break;
			}
		}
	}

	/**
	 * 处理获取说说的返回数据
	 *
	 * @param msg
	 */
	private void handleCircleSuccess(Message msg) {
		// Saves the returned rows and rereads the latest cached page, so the list shows merged
		// cache content rather than only the reply.
		BaseDomain baseDomain = (BaseDomain) msg.obj;
		LogUtils.logDebug("NeighborCircleFragment", "getCircleSuccess="
				+ App.getGson().toJson(baseDomain));
		MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
		if (baseDomain.getRows() != null) {
			momentInfoStore.saveMoments(baseDomain.getRows()); // 保存
		}
		List<MomentInfoVo> latestMoments = new ArrayList<MomentInfoVo>();
		// 保存后重新从本地数据库查询
		latestMoments = momentInfoStore.getLatestMoments(
				Integer.parseInt(getCurrentCircleType()),
				Integer.parseInt(getCurrentTabCode()));

		if (!ListUtils.isEmpty(latestMoments)) {
			newestUpdateTime = latestMoments.get(0).getUpdateTime();
			oldestUpdateTime = latestMoments.get(latestMoments.size() - 1).getUpdateTime();
			// When rows were received, the merged cache is shown. Empty rows with a non-empty
			// cache leave the list as it was and keep refreshReady false. That blocks
			// onNoProgressRefresh until something resets the flag, such as onResume.
			if (baseDomain.getRows() != null && baseDomain.getRows().size() > 0) {
				listView.setPullLoadEnable(true);
				moments = latestMoments;
				setupListAdapter();
				refreshReady = true;//可以刷新状态
				setLoadingVisible(false);
			} else {// 返回了空数据
				refreshReady = false;//请求锁
				setLoadingVisible(false);
			}
		} else { // 本地数据库无任何消息
			// With nothing cached even after saving, oldestUpdateTime becomes now and onLoadMore
			// asks for moments older than the current time.
			oldestUpdateTime = new Date();
			onLoadMore();
		}
	}

	// 处理获取新说说的返回数据
	private void handleRefreshSuccess(Message msg) {
		// Saves new rows, then replaces or prepends depending on countNewMoment. Example with
		// pageSize 10: 3 new moments are read with getNewerMoments after newestUpdateTime and put
		// at the front; 15 new ones replace the list with the latest cached page.
		BaseDomain baseDomain = (BaseDomain) msg.obj; // 说说列表
		LogUtils.logDebug("NeighborCircleFragment", "getCircleRefreshSuccess="
				+ App.getGson().toJson(baseDomain));
		// 返回的不为空
		if (baseDomain != null && !ListUtils.isEmpty(baseDomain.getRows())) {
			MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
			// 保存服务器的新消息
			momentInfoStore.saveMoments(baseDomain.getRows());
			// countNewMoment is read from the first returned row only.
			int countNewMoments = ((MomentInfoVo) baseDomain.getRows().get(0)).getCountNewMoment().intValue();
			if (countNewMoments > pageSize) {
				moments.clear(); // 清空
				List<MomentInfoVo> moreMoments = momentInfoStore.getLatestMoments(
						Integer.parseInt(getCurrentCircleType()),
						Integer.parseInt(getCurrentTabCode()));
				moments = moreMoments;
			} else {
				List<MomentInfoVo> newerMoments = new ArrayList<MomentInfoVo>();
				int neighborCircleType = Integer.parseInt(getCurrentCircleType()); // 当前分类
				int tabCode = Integer.parseInt(getCurrentTabCode());
				newerMoments = momentInfoStore.getNewerMoments(newestUpdateTime, neighborCircleType,
						tabCode);
				moments.addAll(0, newerMoments);
			}

			if (!ListUtils.isEmpty(moments)) {
				newestUpdateTime = moments.get(0).getUpdateTime();
				oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
			}

			setupListAdapter();
		}
	}

	/**
	 * 处理加载更多的返回数据
	 *
	 * @param msg
	 */
	private void handleLoadMoreSuccess(Message msg) {
		// Saves the rows; only if the store reports success are cached moments before
		// oldestUpdateTime appended and the anchors updated. A null obj uses the cache alone; null
		// rows or a failed save leave the list as it is.
		if (msg.obj != null) {
			BaseDomain baseDomain = (BaseDomain) msg.obj;
			LogUtils.logDebug("NeighborCircleFragment", "getCircleMoreSuccess="
					+ App.getGson().toJson(baseDomain));

			MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
			if (baseDomain.getRows() != null) {
				boolean success = momentInfoStore.saveMoments(baseDomain.getRows());
				if (success) {
					List<MomentInfoVo> olderMoments = new ArrayList<MomentInfoVo>();
					int neighborCircleType = Integer.parseInt(getCurrentCircleType()); // 获取分类
					int tabCode = Integer.parseInt(getCurrentTabCode());
					olderMoments = momentInfoStore.getMomentsBeforeDate(oldestUpdateTime,
							neighborCircleType, tabCode);

					if (needsListClear) {
						needsListClear = false;
						if (moments != null) {
							moments.clear();
						}
					}

					moments.addAll(moments.size(), olderMoments);
					if (!ListUtils.isEmpty(moments)) {
						newestUpdateTime = moments.get(0).getUpdateTime();
						oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
					}
					refreshList();
				}
			}
		} else {
			appendOlderMoments();
		}
	}

	/**
	 * 从本地追加更旧的说说
	 */
	private void appendOlderMoments() {
		// Cache-only load-more: appends cached moments before oldestUpdateTime; with none, the
		// list and anchors stay unchanged.
		MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
		int neighborCircleType = Integer.parseInt(getCurrentCircleType());
		int tabCode = Integer.parseInt(getCurrentTabCode());
		List<MomentInfoVo> olderMoments = momentInfoStore.getMomentsBeforeDate(oldestUpdateTime,
				neighborCircleType, tabCode);

		if (!ListUtils.isEmpty(olderMoments)) {

			if (needsListClear) {
				needsListClear = false;
				if (moments != null) {
					moments.clear();
				}
			}

			moments.addAll(moments.size(), olderMoments);
			if (!ListUtils.isEmpty(moments)) {
				newestUpdateTime = moments.get(0).getUpdateTime();
				oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
			}
			refreshList(); // 更新列表
		}
	}

	//将数据添加至集合中
	private void handleAppendResult(Message msg) {
		// Like handleLoadMoreSuccess, but reads with getMomentsUpToDate, and null rows switch
		// load-more off.
		if (msg.obj != null) {
			BaseDomain baseDomain = (BaseDomain) msg.obj;
			LogUtils.logDebug("handleMessage",
					"msg.obj=" + App.getGson().toJson(baseDomain));

			MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());

			if (baseDomain.getRows() != null) {
				boolean success = momentInfoStore.saveMoments(baseDomain.getRows());
				if (success) {
					List<MomentInfoVo> laterMoments = new ArrayList<MomentInfoVo>();
					int neighborCircleType = Integer.parseInt(getCurrentCircleType()); // 获取分类
					int tabCode = Integer.parseInt(getCurrentTabCode());
					laterMoments = momentInfoStore.getMomentsUpToDate(oldestUpdateTime,
							neighborCircleType, tabCode);

					if (needsListClear) {
						needsListClear = false;
						if (moments != null) {
							moments.clear();
						}
					}

					moments.addAll(moments.size(), laterMoments);
					if (!ListUtils.isEmpty(moments)) {
						newestUpdateTime = moments.get(0).getUpdateTime();
						oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
					}
					refreshList();
				}
			} else {
				listView.setPullLoadEnable(false);// 关闭加载更多
			}
		} else {
			appendLaterMoments();
		}
	}

	/**
	 * 从本地追加说说
	 */
	private void appendLaterMoments() {
		// Cache-only counterpart of handleAppendResult, reading with getMomentsUpToDate; nothing
		// changes when the query is empty.
		MomentInfoStore momentInfoStore = new MomentInfoStore(App.getInstance());
		int neighborCircleType = Integer.parseInt(getCurrentCircleType());
		int tabCode = Integer.parseInt(getCurrentTabCode());
		List<MomentInfoVo> laterMoments = momentInfoStore.getMomentsUpToDate(oldestUpdateTime,
				neighborCircleType, tabCode);

		if (!ListUtils.isEmpty(laterMoments)) {

			if (needsListClear) {
				needsListClear = false;
				if (moments != null) {
					moments.clear();
				}
			}
			moments.addAll(moments.size(), laterMoments);
			if (!ListUtils.isEmpty(moments)) {
				newestUpdateTime = moments.get(0).getUpdateTime();
				oldestUpdateTime = moments.get(moments.size() - 1).getUpdateTime();
			}
			refreshList();
		}
	}

	// 视频开始播放后隐藏封面与进度，显示视频
	Handler videoPlayHandler = new Handler() {
		// Created with the no-argument Handler constructor, so it runs on the looper of the thread
		// that builds the fragment. It takes the map posted by setupVideoPlayer and swaps the play
		// icon, progress bar and cover for the video view.
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			((View) map.get("playView")).setVisibility(View.GONE);
			((View) map.get("TextureVideoView")).setVisibility(View.VISIBLE);
			((View) map.get("videoProgress")).setVisibility(View.GONE);
			((View) map.get("videoImage")).setVisibility(View.GONE);
		}
	};
}

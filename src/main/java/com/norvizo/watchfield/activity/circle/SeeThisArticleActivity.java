/*
 * Shows one circle post in full and lets the user like it, comment on it, reply to comments, and
 * hide or delete it. onCreate takes the MomentInfoVo from the intent and builds the views: a post
 * header, a liker header and a comment list fed by MomentCommentAdapter. It then calls loadData.
 * Every server request shares one MessageHandler, and each reply is matched by its request code
 * (5301 load, 5302 comment, 5204 like, 5304 delete comment, 5305 delete post). The handler writes
 * results into commentAndLikeVo and momentInfo, into MomentInfoStore and into the App helper
 * flags. Changes that the caller should see are reported through RESULT_OK when the screen closes.
 */
package com.norvizo.watchfield.activity.circle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.MomentInfoStore;

import com.beizi.ad.R;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.CommentAndLikeVo;
import com.norvizo.drarivik.client.vo.hjapp.LikePersonVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentCommentVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.MomentCommentAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.XListView;
import com.norvizo.watchfield.view.praise.PraiseWidget;
import com.norvizo.watchfield.view.praise.StringPair;
import com.norvizo.watchfield.view.textview.TextureVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 动态详情页
 */
@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility", "NewApi", "HandlerLeak" })
public class SeeThisArticleActivity extends BaseActivity implements
		OnClickListener, XListView.XListViewListener {
	
	private XListView listView;// 评论和点赞view
	private View praiseHeaderView;// 点赞列表view
	private View headerView;// 动态详情view
	private ViewHolder viewHolder;
	private MomentInfoVo momentInfo;
	// Starts as an empty object rather than null, so refreshViews and fillLikeList can run in
	// onCreate before the first 5301 reply replaces it.
	private CommentAndLikeVo commentAndLikeVo = new CommentAndLikeVo();
	private ImageButton moreButton;// 动态详情页更多按钮

	private EditText commentEditText;// 评论输入框
	private Button sendButton;// 评论发送按钮
	private TextView titleView;
	private MomentCommentAdapter commentAdapter;// 评论列表适配器
	private List<StringPair> likeList;// 点赞人列表
	private PraiseHolder praiseHolder;
	private Context context;// 上下文对象
	private UserLoginEntity currentUser;// 当前登录用户
	// Null means the next send is a top-level comment. replyToComment sets it, and both
	// sendComment and a tap on the comment area clear it.
	private MomentCommentVo replyTarget;// 回复用户对象
	// Created lazily by getMessageHandler; every LookdoorApi call in this class posts its reply
	// here.
	private Handler messageHandler;
	// Full screen width in pixels, used by bindImages to work out thumbnail sizes.
	private int screenWidth;// 手机屏幕的宽度
	// Built on the first showMoreDialog call and reused on every later call.
	private Dialog moreDialog;
	// Records which way the pending like request goes (true = like, false = unlike), so
	// onLikeChanged knows whether to add or subtract one once the server confirms.
	private boolean isLikeAction = false;// 点赞操作标志位
	// Set after a confirmed like change or comment deletion. The back key and the top back button
	// turn it into RESULT_OK before finishing.
	private boolean dataChanged = false;
	// False while a like request is in flight, so repeated taps send nothing. The handler sets it
	// true again on 5204, -5204 and any unmatched message code.
	private boolean clickable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_this_article_activity);

		// 设置手机屏幕的宽度
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;

		context = this;
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		momentInfo = (MomentInfoVo) getIntent().getExtras().get("MomentInfoVo");
		LogUtils.logInfo("MainApplication",""+App.getGson().toJson(momentInfo));
		currentUser = ListUtils.getLoginUser(context);
		initViews();

		// Any non-null TYPE extra marks the result OK at once, so the caller gets RESULT_OK even
		// if nothing changes here.
		if (getIntent().getStringExtra("TYPE") != null) {
			setResult(RESULT_OK);
		}
		// 刷新界面
		refreshViews();
		if (momentInfo != null) {
			// 请求评论和点赞信息
			loadData();
		}
	}

	// Opens the image viewer at the tapped image. position is the 1-based grid slot (1 to 9) given
	// by setImageClickListeners.
	class PhotoClickListener implements OnClickListener {
		private int position;

		public PhotoClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, ImageShowerActivity.class);
			intent.putExtra("IMAGES", (ArrayList<String>) momentInfo.getImagePaths());
			// In the four-image layout, slots 4 and 5 hold the third and fourth images.
			int index = position;
			List<String> thumbnails = momentInfo.getThumbnailImagePaths();
			// Example with four thumbnails: slots 1, 2, 4, 5 give indexes 1, 2, 3, 4, while slots
			// 1 to 3 in other layouts pass through unchanged.
			if (thumbnails != null && thumbnails.size() == 4 && position > 3) {
				index = position - 1;
			}
			intent.putExtra("IMAGEINDEX", index);
			startActivity(intent);
		}
	}

	// Created on the main thread as a field, so it runs there. It hides the play button, spinner
	// and cover image sent from the delay thread in setupVideo, which shows the playing video
	// surface.
	Handler videoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The map must hold the keys playView, videoProgress and videoImage; a missing key
			// would make get return null.
			HashMap<String, View> map = (HashMap<String, View>) msg.obj;
			map.get("playView").setVisibility(View.GONE);
			map.get("videoProgress").setVisibility(View.GONE);
			map.get("videoImage").setVisibility(View.GONE);
		}
	};

	// Registers the player callbacks and then starts loading with setPlayUrl; playback begins only
	// when onPrepared2 reports a URL.
	private void setupVideo(final TextureVideoView videoView, final ImageView playView, final ProgressBar videoProgress, final ImageView videoImage) {
		videoView.setOnStateChangeListener(new TextureVideoView.PlayerStateListener() {
			@Override
			public void onPrepared2(String url) {
				// Plays only if the prepared URL still matches this post's video path. Any other
				// URL stops the player, resets it and restores the cover and play button.
				if (!FormatUtil.isBlank(momentInfo.getVideoPath()) && momentInfo.getVideoPath().equals(url)) {
					videoView.play();
					// The UI change is sent from a worker thread after a 500 ms sleep, so the
					// cover stays in place for half a second after play starts. The views are
					// changed only through videoHandler on the main thread.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Message message = videoHandler.obtainMessage();
								HashMap<String, View> map = new HashMap<String, View>();
								map.put("playView", playView);
								map.put("videoProgress", videoProgress);
								map.put("videoImage", videoImage);
								message.obj = map;
								videoHandler.sendMessage(message);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				} else {
					videoView.stop();
					videoView.getMediaPlayer().reset();
					playView.setVisibility(View.VISIBLE);
					videoProgress.setVisibility(View.GONE);
					videoImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String url) {
				// With the network up, each error loads the post's video path again, so loading is
				// retried for as long as errors keep arriving. With no network it falls back to
				// the idle cover state.
				if (NetworkUtil.isNetworkAvailable(context)) {
					if (!FormatUtil.isBlank(momentInfo.getVideoPath())) {
						videoView.setPlayUrl(momentInfo.getVideoPath());
					}
				} else {
					videoView.stop();
					videoView.getMediaPlayer().reset();
					playView.setVisibility(View.VISIBLE);
					videoProgress.setVisibility(View.GONE);
					videoImage.setVisibility(View.VISIBLE);
				}

			}
		});
		videoView.setPlayUrl(momentInfo.getVideoPath());
	}

	// Passes the normal placeholder and error images through to the App image loader for this
	// activity.
	private void loadImage(String url, ImageView singleImage, int normalImg, int errorImg) {
		App.getInstance().loadImageWithPlaceholder(this, url, singleImage, normalImg, errorImg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The PraiseWidget cache is cleared both here and in onStop.
		PraiseWidget.clearPraiseWidgetCache();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: dataChanged becomes RESULT_OK, then the activity finishes. Keys other than
		// back go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dataChanged) {
				this.setResult(RESULT_OK);
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRefresh() {
		// Any open progress dialog is dismissed first, so progressDialog only ever points at the
		// newest one. This runs on pull-to-refresh and after successful like, comment and delete
		// replies.
		dismissProgress();
		progressDialog = LoadingDialog.show(this, "", true, null);
		loadData();
	}

	// Left empty because initViews turns pull-to-load off.
	@Override
	public void onLoadMore() {
	}

	@Override
	public void onNoProgressRefresh() {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		PraiseWidget.clearPraiseWidgetCache();
	}

	/**
	 * @Title: sendComment
	 * @Description: 发送评论
	 */
	private void sendComment() {
		// Blank input shows a toast and sends nothing.
		if (FormatUtil.isBlank(commentEditText.getText().toString())) {
			ToastUtils.showShort(this, "");
			return;
		}

		// More than 300 characters is refused; exactly 300 is still sent.
		if(commentEditText.getText().toString().length()>300){
			ToastUtils.showShort(this, "长度超过输入限制");
			return;
		}
		MomentCommentVo vo = new MomentCommentVo();
		// A reply copies the target comment's author name and id into the new comment; without a
		// target these fields stay unset.
		if (this.replyTarget != null) {
			vo.setCommentObjectName(this.replyTarget.getCommentName());
			vo.setCommentObjectId(this.replyTarget.getCommentPersonId());
		}
		vo.setMomentInfoId(momentInfo.getMomentInfoId());
		// currentUser must be non-null here, since its nickname and id are read directly.
		vo.setCommentName(currentUser.getNickName());
		vo.setCommentPersonId(currentUser.getId());
		vo.setCommentContent(commentEditText.getText().toString());
		vo.setBlockCode(momentInfo.getBlockCode());

		// The input and reply target are cleared before the server answers, so the text is not
		// kept for a retry.
		commentEditText.setText("");
		commentEditText.setHint("");
		this.replyTarget = null;
		progressDialog = LoadingDialog.show(this, "", false, null);
		// A success or failure reply arrives in MessageHandler as 5302 or -5001.
		LookdoorApi.addComment(5302, -5001, vo, getMessageHandler());

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	private void bindHeaderData() {
		MomentInfoVo info = momentInfo;
		viewHolder.nickname.setText(info.getNickname());
		// 时间显示规则，如果当天发布的，备注职能显示时间时分
		if(info.getCreateTime().after(new Date(FormatUtil.getTodayStartMillis()))){
			viewHolder.timeView.setText(FormatUtil.formatDate(info.getCreateTime(), ""));
		}else{
			viewHolder.timeView.setText(FormatUtil.formatDate(info.getCreateTime(), "yyyy-MM-dd HH:mm"));
		}
		viewHolder.blockView.setText(info.getBlockname());
		// Builds a blank prefix that grows with the category label. Example: a two-character label
		// loops i = 0 to 3, which is four passes, so 8 spaces, plus one more space before the
		// content.
		StringBuffer sb = new StringBuffer("");
		// Source 4 takes its label from getCircleInfoDesc; every other source, including null,
		// uses getMomentCategoryDesc.
		if(null!=info.getSource() && info.getSource().intValue() == 4){
			String circleCategoryStr = FormatUtil.getCircleInfoDesc(info.getCategory());
			for (int i = 0; i <= circleCategoryStr.length() + 1; i++) {
				sb.append("  ");
			}
		}else{
			int category = info.getCategory();
			int scount = FormatUtil.getMomentCategoryDesc(category).length();
			for (int i = 0; i <= scount + 1; i++) {
				sb.append("  ");
			}
		}
		viewHolder.contentView.setText(sb.toString()+ " " + info.getContent());

		viewHolder.commentCountView.setText(info.getCountcomment().toString());

		if (info.getIsLike() == 1) {
			viewHolder.likeIcon.setImageResource(R.drawable.icon_like_pink);
		} else {
			viewHolder.likeIcon.setImageResource(R.drawable.icon_like_gray);
		}
		viewHolder.likeCountView.setText(info.getCountlike().toString());
		
		// Category 0 leaves categoryTag untouched. Otherwise the label, padding and text size are
		// set, with a type background for source 4 and a level background for others.
		int category = info.getCategory().intValue();
		if(null!=info.getSource() && info.getSource().intValue() == 4){
			if(category !=0){
				viewHolder.categoryTag.setText(FormatUtil.getCircleInfoDesc(category));
				viewHolder.categoryTag.setPadding(10, 2, 10, 2);
				FormatUtil.setTypeBackground(category, viewHolder.categoryTag, this);
				viewHolder.categoryTag.setTextSize(10);
			}
		}else{
			if(category !=0){
				viewHolder.categoryTag.setText(FormatUtil.getMomentCategoryDesc(category));
				viewHolder.categoryTag.setPadding(10, 2, 10, 2);
				FormatUtil.setLevelBackground(category, viewHolder.categoryTag, this);
				viewHolder.categoryTag.setTextSize(10);
			}
		}
	}

	// Rebuilds likeList from the current commentAndLikeVo, styles the widget and shows its
	// container every time.
	private void refreshPraise() {
		// 刷新好评列表
		fillLikeList();

		praiseHolder.praiseWidget.setTextSize(10);
		praiseHolder.praiseWidget.setTextColor(ContextCompat.getColor(context,R.color.blue_style));
		praiseHolder.praiseWidget.setDataByArray(likeList);
		praiseHolder.praiseContainer.setVisibility(View.VISIBLE);
	}

	// Binds avatar, badges, like button, status icon and media area for the given post, then fills
	// the text header through bindHeaderData.
	private void bindMomentInfo(final MomentInfoVo info) {
		if (!FormatUtil.isBlank(info.getHeadImg())) {
			ListUtils.loadImage(false, R.drawable.default_icon_photo,info.getHeadImg(), viewHolder.headImage);
		} else {
			viewHolder.headImage.setImageResource(R.drawable.default_icon_photo);
		}

		// A null identity flag is treated as 0, so it shows the blue badge.
		int identityCheckFlag = (info.getIdentityCheckFlag() != null ? info.getIdentityCheckFlag()
				: 0);
		if (identityCheckFlag == 1) {
			viewHolder.identityIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_authen_msg_tag));
		} else {
			viewHolder.identityIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.icon_badge_blue));
		}

		viewHolder.tagView.setText("");

		if (info.getIsLike() == 1) {
			viewHolder.likeIcon.setImageResource(R.drawable.icon_like_pink);
		} else {
			viewHolder.likeIcon.setImageResource(R.drawable.icon_like_gray);
		}
		// A tap sends unlike (operation 0) if the post is already liked and like (operation 1)
		// otherwise. The local state changes only when the 5204 reply reports success.
		viewHolder.likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!clickable){
					return;
				}
				clickable = false;
				if (info.getIsLike() == 1) {
					isLikeAction = false;
					LookdoorApi.operateLike(5204, -5204, 0,
							info.getMomentInfoId(), currentUser.getId(),
							info.getBlockCode(), getMessageHandler());
				} else {
					isLikeAction = true;
					LookdoorApi.operateLike(5204, -5204, 1,
							info.getMomentInfoId(), currentUser.getId(),
							info.getBlockCode(), getMessageHandler());
				}
			}
		});
		// The icon is hidden first so an earlier binding cannot leave it on. The repair check runs
		// after the lost check, so a post that matches both shows the repair icon.
		viewHolder.statusIcon.setVisibility(View.GONE);
		/** 丢失招领 **/
		if (info.getLostStatus() != null && info.getLostStatus().intValue() == 1) {
			viewHolder.statusIcon.setImageResource(R.drawable.found);
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
		}
		/** 维修**/
		boolean isRepair = false;
		// A null source counts as 1, so repair detection also applies to posts without a source.
		int source = info.getSource() !=null? info.getSource().intValue():1;
		if (source == 1 && info.getCategory() == EnumStatus.moment_info_category_five.getId()) {
			isRepair = true;
		} 
		if(isRepair){
			viewHolder.statusIcon.setImageResource(R.drawable.weixiuzhong);
			viewHolder.statusIcon.setVisibility(View.VISIBLE);
		}
		
		// File type 2 takes the video branch; every other value, including null, shows the image
		// grid.
		if (info.getFileType() != null
				&& info.getFileType().intValue() == 2) {
			viewHolder.imageLayout.setVisibility(View.GONE);
			viewHolder.videoLayout.setVisibility(View.VISIBLE);
			viewHolder.videoProgress.setVisibility(View.GONE);
			viewHolder.videoPlay.setVisibility(View.VISIBLE);
			viewHolder.videoThumb.setVisibility(View.VISIBLE);
			// The first image path is used as the video's cover.
			if (!ListUtils.isEmpty(info.getImagePaths())) {
				loadImage(info.getImagePaths().get(0), viewHolder.videoThumb, R.drawable.defaultimage, R.drawable.defaultimage);
			}
			viewHolder.videoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoPlayerActivity.class);
					intent.putExtra("TYPE", "CIRCLE");
					intent.putExtra("PATH", info.getVideoPath());
					if(info.getFileVideoPath() != null){
						intent.putExtra("ISUPLOAD", "TRUE");
					}else{
						intent.putExtra("ISUPLOAD", "FALSE");
					}
					intent.putExtra("INFOID", info.getMomentInfoId());
					startActivityForResult(intent, 201);
				}
			});
			// A local file path that still exists is played straight away. If the file is gone,
			// the stored path is cleared and the video plays remotely, but only while the network
			// is up.
			if(info.getFileVideoPath() != null){//用户是否删除视频
                if (new File(info.getFileVideoPath()).exists()) {//本地视频是否存在
					viewHolder.videoProgress.setVisibility(View.GONE);
					viewHolder.videoPlay.setVisibility(View.GONE);
					setupVideo(viewHolder.videoView, viewHolder.videoPlay,viewHolder.videoProgress, viewHolder.videoThumb);
				} else {
					new MomentInfoStore(App.getInstance()).updateVideoPath("",info.getMomentInfoId());
					if (NetworkUtil.isNetworkAvailable(context)) {
						viewHolder.videoProgress.setVisibility(View.GONE);
						viewHolder.videoPlay.setVisibility(View.GONE);
						setupVideo(viewHolder.videoView, viewHolder.videoPlay,viewHolder.videoProgress, viewHolder.videoThumb);
					} else {
						viewHolder.videoProgress.setVisibility(View.GONE);
						viewHolder.videoPlay.setVisibility(View.VISIBLE);
					}
				}
			}else{
				// With no local path, the video plays remotely when the network is up. Otherwise
				// only the play button is shown, and a tap opens VideoPlayerActivity.
				if (NetworkUtil.isNetworkAvailable(context)) {
					viewHolder.videoProgress.setVisibility(View.GONE);
					viewHolder.videoPlay.setVisibility(View.GONE);
					setupVideo(viewHolder.videoView, viewHolder.videoPlay,viewHolder.videoProgress, viewHolder.videoThumb);
				} else {
					viewHolder.videoProgress.setVisibility(View.GONE);
					viewHolder.videoPlay.setVisibility(View.VISIBLE);
				}
			}
		} else {
			viewHolder.imageLayout.setVisibility(View.VISIBLE);
			viewHolder.videoLayout.setVisibility(View.GONE);
			bindImages(viewHolder);
			setImageClickListeners(viewHolder);
		}
		bindHeaderData();
	}

	
	
	// Slot numbers start at 1, and PhotoClickListener relies on that when it maps slots to
	// indexes.
	private void setImageClickListeners(ViewHolder viewHolder) {
		viewHolder.image1.setOnClickListener(new PhotoClickListener(1));
		viewHolder.image2.setOnClickListener(new PhotoClickListener(2));
		viewHolder.image3.setOnClickListener(new PhotoClickListener(3));
		viewHolder.image4.setOnClickListener(new PhotoClickListener(4));
		viewHolder.image5.setOnClickListener(new PhotoClickListener(5));
		viewHolder.image6.setOnClickListener(new PhotoClickListener(6));
		viewHolder.image7.setOnClickListener(new PhotoClickListener(7));
		viewHolder.image8.setOnClickListener(new PhotoClickListener(8));
		viewHolder.image9.setOnClickListener(new PhotoClickListener(9));
	}

	/**
	 * 加载好评列表数据
	 */
	private void fillLikeList() {
		// A new list is built each time, so stale likers never remain. With no likers it holds one
		// placeholder entry instead of being empty.
		likeList = new ArrayList<StringPair>();

		List<LikePersonVo> personList = commentAndLikeVo.getPersonList();
		if (!ListUtils.isEmpty(personList)) {
			for (int i = 0; i < personList.size(); i++) {
				StringPair p = new StringPair();
				p.key = personList.get(i).getNickname();
				p.value = personList.get(i).getResidentLoginId();
				likeList.add(p);
			}
		} else {
			StringPair p = new StringPair();
			p.key = "成为第一个关注的人吧!";
			p.value = "1";
			likeList.add(p);
		}
	}

	// Runs only after the server confirms a like change. It updates the local count and store,
	// raises the shared updated flag and reloads from the server.
	private void onLikeChanged() {
		if (isLikeAction) {
			momentInfo.setIsLike(1);
			momentInfo.setCountlike(momentInfo.getCountlike() + 1);
			new MomentInfoStore(App.getInstance()).updateLike(1, momentInfo.getCountlike(), momentInfo.getMomentInfoId());
		} else {
			momentInfo.setIsLike(0);
			// Unliking at a count of 0 stays at 0 instead of going negative.
			int likeCount = momentInfo.getCountlike() - 1;
			if (likeCount < 0) {
				likeCount = 0;
			}
			momentInfo.setCountlike(likeCount);
			new MomentInfoStore(App.getInstance()).updateLike(0,momentInfo.getCountlike(),momentInfo.getMomentInfoId());
		}
		App.getInstance().getHelper().setMomentUpdated(true);
		// The reload ends in updateCountsAndSave, which resets the like count to the server's
		// liker list size.
		onRefresh();
		dataChanged = true;
		//更新本地数据库
		App.getInstance().getHelper().setMomentInfo(momentInfo);
	}

	/**
	 * 刷新界面
	 */
	private void refreshViews() {
		// Both headers are removed before being added back, so repeated refreshes never stack
		// duplicates, and headerView always comes before the liker header.
		listView.removeHeaderView(headerView);
		listView.removeHeaderView(praiseHeaderView);
		bindHeaderData();
		refreshPraise();
		// The adapter is emptied first; if the new comment list is null or empty, the list stays
		// empty.
		commentAdapter.clear();
		if (commentAndLikeVo != null
				&& !ListUtils.isEmpty(commentAndLikeVo.getCommentList())) {
			commentAdapter.addAll(commentAndLikeVo.getCommentList());
		}
		listView.addHeaderView(headerView);
		listView.addHeaderView(praiseHeaderView);
		commentAdapter.notifyDataSetChanged();
	}

	// One listener for the back, send and more buttons; each path that leaves the screen hides the
	// soft keyboard first.
	@Override
	public void onClick(View v) {
		InputMethodManager manager =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			case R.id.top_back:
				manager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				if (dataChanged) {
					this.setResult(RESULT_OK);
				}
				finish();
				break;
			case R.id.send:
				manager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				// 发送评论或者回复评论
				if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
					sendComment();
				}
				break;
			case R.id.top_right_button:
				setTheme(R.style.ActionSheetStyleIOS7);
				// The more menu opens only once storage permission is granted; a denial does
				// nothing.
				checkStoragePermission(new PermissionCallback() {
					
					@Override
					public void onGranted() {
						
						onMoreClick();
					}
					
					@Override
					public void onDenied() {

					}
				});
				
				break;
			default:
				break;
		}
	}

	public void onMoreItemClick(int index) {
		switch (index) {
			case 0:
				// Hiding the post adds its id to a copy of the stored circle_not_care set, writes
				// that set back and closes without setting a result.
				App.getInstance().getHelper().setMomentDeleted(true);
				Set<String> notCareList = new HashSet<String>(PreferenceUtil.getStringSet2(this,"circle_not_care"));
				notCareList.add(momentInfo.getMomentInfoId());
				Log.i("circle_debug","not care " + Arrays.toString(notCareList.toArray()));
				PreferenceUtil.putStringSet(this, "circle_not_care",notCareList);
				finish();
				break;
			case 1:
				showDeleteDialog();
				break;
		}
	}

	// MessageHandler keeps only a weak reference, so replies still pending after the screen closes
	// do not hold the activity in memory.
	public Handler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new MessageHandler(this);
		}
		return messageHandler;
	}

	public void onMoreClick() {
		// The delete option is shown only when the current user's id equals the post owner's id.
		showMoreDialog(this, currentUser.getId().equals(
								momentInfo.getResidentLoginId()));
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		headerView = LayoutInflater.from(context).inflate(R.layout.list_moment_info_item4, null);
		praiseHeaderView = LayoutInflater.from(context).inflate(R.layout.list_like_header2, null);

		commentEditText = (EditText) findViewCompat(R.id.input_comment);
		commentEditText.setFilters(TextInputFilter.getInstance()
				.getFilters());
		commentEditText.setHint("");
		sendButton = (Button) findViewCompat(R.id.send);
		sendButton.setOnClickListener(this);
		// 输入框内容改变
		commentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the input holds at least one character.
				if (s.length() > 0) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}
			}

		});

		listView = (XListView) findViewCompat(R.id.listView);
		// 关闭上拉加载，保留下拉刷新
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		// Touching the list hides the keyboard and returns false, so scrolling and taps still
		// work.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager manager =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
				return false;
			}
		});
		listView.setXListViewListener(this);

		initHeaderViews();
		bindMomentInfo(momentInfo);
		initPraiseViews();
		refreshPraise();
		commentAdapter = new MomentCommentAdapter(context);
		commentAdapter.setOnCommentClickListener(new MomentCommentAdapter.OnCommentClickListener() {
			@Override
			public void onCommentAction(View view, int position,
					MomentCommentVo comment, int type) {
				// Type 0 comes from tapping a comment and starts a reply; type 1 opens the comment
				// menu.
				switch (type) {
					case 0:
						replyToComment(comment);
						break;
					case 1:
						showCommentMenu(comment);
						break;
				}
			}
		});
		listView.setAdapter(commentAdapter);

	}

	@Override
	protected void initListeners() {
		super.initListeners();

		titleView = (TextView) findViewCompat(R.id.top_title);
		titleView.setText("");
		findViewCompat(R.id.top_back).setOnClickListener(this);
		moreButton = (ImageButton) findViewCompat(R.id.top_right_button);
		moreButton.setImageResource(R.drawable.more_white);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setOnClickListener(this);
	}

	/**
	 * 回复评论
	 * @param comment
	 */
	private void replyToComment(MomentCommentVo comment) {
		if(comment.getCommentPersonId()!= null){
			if (comment.getCommentPersonId().equals(currentUser.getId())) {
				showOwnCommentMenu(comment);
			} else {
				this.replyTarget = comment;
				// The hint names the comment's author, and focus plus a forced keyboard get the
				// user ready to type the reply.
				commentEditText.setHint("" + replyTarget.getCommentName()+ ":");
				commentEditText.requestFocus();
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(commentEditText,InputMethodManager.SHOW_FORCED);
			}
		}
	}

	/**
	 * 评论操作菜单
	 * @param comment
	 */
	private void showCommentMenu(final MomentCommentVo comment) {
		if( comment.getCommentPersonId() != null){
			if (comment.getCommentPersonId().equals(currentUser.getId())) {
				showOwnCommentMenu(comment);
			} else {
				// Other people's comments get a menu whose only action, position 0, copies the
				// comment text to the clipboard.
				setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
				builder.setCancelButtonTitle("");
				builder.setOtherButtonTitles(new String[] { "" });
	
				builder.setCancelableOnTouchOutside(true);
				builder.setListener(new ActionSheet.ActionSheetListener() {
					@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
					public void onSheetItemClick(ActionSheet actionSheet, int position) {
						switch (position) {
							case 0:
								ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("Label",comment.getCommentContent());
								cm.setPrimaryClip(clip);
								break;
						}
					}
	
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean cancelClicked) {
	
					}
				});
				builder.show();
			}
		}
	}

	// Looks up every header view once and stores it in viewHolder for bindMomentInfo,
	// bindHeaderData and bindImages.
	private void initHeaderViews() {
		viewHolder = new ViewHolder();
		viewHolder.headImage = (ImageView) headerView.findViewById(R.id.image);
		viewHolder.nickname = (TextView) headerView.findViewById(R.id.name);
		viewHolder.timeView = (TextView) headerView.findViewById(R.id.time);
		viewHolder.blockView = (TextView) headerView.findViewById(R.id.block);
		viewHolder.contentView = (TextView) headerView.findViewById(R.id.desc_for_label);

		// INVISIBLE rather than GONE, so these two views still take up their layout space.
		headerView.findViewById(R.id.desc_for_moment_info).setVisibility(View.INVISIBLE);
		headerView.findViewById(R.id.desc_for_lost).setVisibility(View.INVISIBLE);

		viewHolder.identityIcon = (ImageView) headerView.findViewById(R.id.icon_identity);
		viewHolder.image1 = (ImageView) headerView.findViewById(R.id.img1);
		viewHolder.image2 = (ImageView) headerView.findViewById(R.id.img2);
		viewHolder.image3 = (ImageView) headerView.findViewById(R.id.img3);
		viewHolder.image4 = (ImageView) headerView.findViewById(R.id.img4);
		viewHolder.image5 = (ImageView) headerView.findViewById(R.id.img5);
		viewHolder.image6 = (ImageView) headerView.findViewById(R.id.img6);
		viewHolder.image7 = (ImageView) headerView.findViewById(R.id.img7);
		viewHolder.image8 = (ImageView) headerView.findViewById(R.id.img8);
		viewHolder.image9 = (ImageView) headerView.findViewById(R.id.img9);
		viewHolder.imagesLayout = (LinearLayout) headerView.findViewById(R.id.layout_image);
		viewHolder.tagView = (TextView) headerView.findViewById(R.id.info_tag);
		viewHolder.likeIcon = (ImageView) headerView.findViewById(R.id.icon_like);
		viewHolder.likeLabel = (TextView) headerView.findViewById(R.id.label_like);
		viewHolder.commentLabel = (TextView) headerView.findViewById(R.id.label_comment);
		viewHolder.likeCountView = (TextView) headerView.findViewById(R.id.like_count);

		viewHolder.shareLabel = (TextView) headerView.findViewById(R.id.label_share);
		viewHolder.commentCountView = (TextView) headerView.findViewById(R.id.comment_count);
		viewHolder.likeLayout = (LinearLayout) headerView.findViewById(R.id.like_layout);
		viewHolder.shareLayout = (LinearLayout) headerView.findViewById(R.id.share_layout);
		viewHolder.commentLayout = (LinearLayout) headerView.findViewById(R.id.comment_layout);
		viewHolder.extraLayout = (LinearLayout) headerView.findViewById(R.id.layout_extra);
		viewHolder.categoryTag = (TextView) headerView.findViewById(R.id.info_category_tag);
		viewHolder.imageLayout = (LinearLayout) headerView.findViewById(2131231337);
		viewHolder.videoLayout = (LinearLayout) headerView.findViewById(R.id.layout_video);
		viewHolder.videoThumb = (ImageView) headerView.findViewById(R.id.video_thumb);
		viewHolder.videoView = (TextureVideoView) headerView.findViewById(R.id.video_view);
		viewHolder.videoProgress = (ProgressBar) headerView.findViewById(R.id.video_progress);
		viewHolder.videoPlay = (ImageView) headerView.findViewById(R.id.video_play);
		viewHolder.statusIcon = (ImageView) headerView.findViewById(R.id.status_icon);
		

		// Tapping the comment area starts a fresh top-level comment, dropping any reply target and
		// typed text.
		viewHolder.commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commentEditText.setText("");
				commentEditText.setHint("");
				replyTarget = null;
				commentEditText.requestFocus();
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(commentEditText,
						InputMethodManager.SHOW_FORCED);
			}
		});

	}

	private void initPraiseViews() {
		praiseHolder = new PraiseHolder();
		praiseHolder.praiseWidget = (PraiseWidget) praiseHeaderView.findViewById(R.id.praise_widget);
		praiseHolder.praiseContainer = (RelativeLayout) praiseHeaderView.findViewById(R.id.praise_container);
	}

	/**
	 * 显示删除提示
	 */
	private void showDeleteDialog() {
		loadingDialog = new MessageDialog(this, R.style.CustomProgressDialog,"", "确定删除当前邻里圈动态?");
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(true);
		Button button = (Button) loadingDialog.findViewById(R.id.cancel);
		button.setBackgroundResource(R.drawable.popup_menu_button_single_selector);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				progressDialog = LoadingDialog.show(context, "", false,null);
				LookdoorApi.updateMomentById(5305, -5001,
						momentInfo.getMomentInfoId(), getMessageHandler());
				loadingDialog.dismiss();
			}
		});

		loadingDialog.setRightButton(0, "", new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
	}

	// Every slot is hidden first, so rebinding with fewer images clears old ones. Counts of 0 or
	// above 9 match no case and leave the grid empty.
	private void bindImages(ViewHolder viewHolder1) {
		// 默认都隐藏
		viewHolder1.image1.setVisibility(View.GONE);
		viewHolder1.image2.setVisibility(View.GONE);
		viewHolder1.image3.setVisibility(View.GONE);
		viewHolder1.image4.setVisibility(View.GONE);
		viewHolder1.image5.setVisibility(View.GONE);
		viewHolder1.image6.setVisibility(View.GONE);
		viewHolder1.image7.setVisibility(View.GONE);
		viewHolder1.image8.setVisibility(View.GONE);
		viewHolder1.image9.setVisibility(View.GONE);

		List<String> tImgList = momentInfo.getThumbnailImagePaths();
		if (!ListUtils.isEmpty(tImgList)) {
			LayoutParams layoutParams;
			switch (tImgList.size()) {
				case 2:
					// Two images share the width of the image layout, each a third of the screen
					// tall. If the layout has not been measured yet, getWidth returns 0 and the
					// weight decides the widths.
					layoutParams = new LayoutParams(viewHolder1.imagesLayout.getWidth() / 2,screenWidth / 3);
					layoutParams.weight = 1;
					viewHolder1.image1.setVisibility(View.VISIBLE);
					viewHolder1.image2.setVisibility(View.VISIBLE);
	
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					viewHolder1.image2.setLayoutParams(layoutParams);
	
					loadThumbnail(viewHolder1.image1, tImgList.get(0));
					loadThumbnail(viewHolder1.image2, tImgList.get(1));
					break;
				case 1:
					// One image is a square half the screen wide; on a 1080-pixel screen that is
					// 540 by 540.
					layoutParams = new LayoutParams(screenWidth / 2,screenWidth / 2);
					viewHolder1.image1.setVisibility(View.VISIBLE);
	
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					loadThumbnail(viewHolder1.image1, tImgList.get(0));
					break;
	
				// Four images go to slots 1, 2, 4 and 5. Slots 3 and 6 stay INVISIBLE and keep
				// their space, and PhotoClickListener's index shift depends on this mapping.
				case 4:
					viewHolder1.image1.setVisibility(View.VISIBLE);
					viewHolder1.image2.setVisibility(View.VISIBLE);
					viewHolder1.image4.setVisibility(View.VISIBLE);
					viewHolder1.image5.setVisibility(View.VISIBLE);
	
					// Grids of three or more use a height of a quarter of the screen width; on a
					// 1080-pixel screen that is 270.
					layoutParams = new LayoutParams(viewHolder1.imagesLayout.getWidth() / 3,screenWidth / 4);
					layoutParams.weight = 1;
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					viewHolder1.image2.setLayoutParams(layoutParams);
					viewHolder1.image3.setLayoutParams(layoutParams);
					viewHolder1.image4.setLayoutParams(layoutParams);
					viewHolder1.image5.setLayoutParams(layoutParams);
					viewHolder1.image6.setLayoutParams(layoutParams);
	
					viewHolder1.image3.setVisibility(View.INVISIBLE);
					viewHolder1.image6.setVisibility(View.INVISIBLE);
	
					loadThumbnail(viewHolder1.image1,tImgList.get(0));
					loadThumbnail(viewHolder1.image2,tImgList.get(1));
					loadThumbnail(viewHolder1.image4,tImgList.get(2));
					loadThumbnail(viewHolder1.image5,tImgList.get(3));
					break;
				case 5:
					viewHolder1.image1.setVisibility(View.VISIBLE);
					viewHolder1.image2.setVisibility(View.VISIBLE);
					viewHolder1.image3.setVisibility(View.VISIBLE);
					viewHolder1.image4.setVisibility(View.VISIBLE);
					viewHolder1.image5.setVisibility(View.VISIBLE);
	
					layoutParams = new LayoutParams(viewHolder1.imagesLayout.getWidth() / 3,screenWidth / 4);
					layoutParams.weight = 1;
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					viewHolder1.image2.setLayoutParams(layoutParams);
					viewHolder1.image3.setLayoutParams(layoutParams);
					viewHolder1.image4.setLayoutParams(layoutParams);
					viewHolder1.image5.setLayoutParams(layoutParams);
					viewHolder1.image6.setLayoutParams(layoutParams);
	
					// With five images only slot 6 is a placeholder; seven images hide slots 8 and
					// 9, and eight hide slot 9.
					viewHolder1.image6.setVisibility(View.INVISIBLE);
	
					loadThumbnail(viewHolder1.image1,tImgList.get(0));
					loadThumbnail(viewHolder1.image2,tImgList.get(1));
					loadThumbnail(viewHolder1.image3,tImgList.get(2));
					loadThumbnail(viewHolder1.image4,tImgList.get(3));
					loadThumbnail(viewHolder1.image5,tImgList.get(4));
					break;
	
				case 3:
					viewHolder1.image1.setVisibility(View.VISIBLE);
					viewHolder1.image2.setVisibility(View.VISIBLE);
					viewHolder1.image3.setVisibility(View.VISIBLE);
	
					layoutParams = new LayoutParams(viewHolder1.imagesLayout.getWidth() / 3,screenWidth / 4);
					layoutParams.weight = 1;
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					viewHolder1.image2.setLayoutParams(layoutParams);
					viewHolder1.image3.setLayoutParams(layoutParams);
	
					loadThumbnail(viewHolder1.image1,tImgList.get(0));
					loadThumbnail(viewHolder1.image2,tImgList.get(1));
					loadThumbnail(viewHolder1.image3,tImgList.get(2));
					break;
				case 6:
					viewHolder1.image1.setVisibility(View.VISIBLE);
					viewHolder1.image2.setVisibility(View.VISIBLE);
					viewHolder1.image3.setVisibility(View.VISIBLE);
					viewHolder1.image4.setVisibility(View.VISIBLE);
					viewHolder1.image5.setVisibility(View.VISIBLE);
					viewHolder1.image6.setVisibility(View.VISIBLE);
	
					layoutParams = new LayoutParams(viewHolder1.imagesLayout.getWidth() / 3,screenWidth / 4);
					layoutParams.weight = 1;
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					viewHolder1.image2.setLayoutParams(layoutParams);
					viewHolder1.image3.setLayoutParams(layoutParams);
					viewHolder1.image4.setLayoutParams(layoutParams);
					viewHolder1.image5.setLayoutParams(layoutParams);
					viewHolder1.image6.setLayoutParams(layoutParams);
	
					loadThumbnail(viewHolder1.image1,tImgList.get(0));
					loadThumbnail(viewHolder1.image2,tImgList.get(1));
					loadThumbnail(viewHolder1.image3,tImgList.get(2));
					loadThumbnail(viewHolder1.image4,tImgList.get(3));
					loadThumbnail(viewHolder1.image5,tImgList.get(4));
					loadThumbnail(viewHolder1.image6,tImgList.get(5));
					break;
				case 7:
					viewHolder1.image1.setVisibility(View.VISIBLE);
					viewHolder1.image2.setVisibility(View.VISIBLE);
					viewHolder1.image3.setVisibility(View.VISIBLE);
					viewHolder1.image4.setVisibility(View.VISIBLE);
					viewHolder1.image5.setVisibility(View.VISIBLE);
					viewHolder1.image6.setVisibility(View.VISIBLE);
					viewHolder1.image7.setVisibility(View.VISIBLE);
	
					layoutParams = new LayoutParams(viewHolder1.imagesLayout.getWidth() / 3,screenWidth / 4);
					layoutParams.weight = 1;
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					viewHolder1.image2.setLayoutParams(layoutParams);
					viewHolder1.image3.setLayoutParams(layoutParams);
					viewHolder1.image4.setLayoutParams(layoutParams);
					viewHolder1.image5.setLayoutParams(layoutParams);
					viewHolder1.image6.setLayoutParams(layoutParams);
					viewHolder1.image7.setLayoutParams(layoutParams);
					viewHolder1.image8.setLayoutParams(layoutParams);
					viewHolder1.image9.setLayoutParams(layoutParams);
	
					viewHolder1.image8.setVisibility(View.INVISIBLE);
					viewHolder1.image9.setVisibility(View.INVISIBLE);
	
					loadThumbnail(viewHolder1.image1,tImgList.get(0));
					loadThumbnail(viewHolder1.image2,tImgList.get(1));
					loadThumbnail(viewHolder1.image3,tImgList.get(2));
					loadThumbnail(viewHolder1.image4,tImgList.get(3));
					loadThumbnail(viewHolder1.image5,tImgList.get(4));
					loadThumbnail(viewHolder1.image6,tImgList.get(5));
					loadThumbnail(viewHolder1.image7,tImgList.get(6));
					break;
				case 8:
					viewHolder1.image1.setVisibility(View.VISIBLE);
					viewHolder1.image2.setVisibility(View.VISIBLE);
					viewHolder1.image3.setVisibility(View.VISIBLE);
					viewHolder1.image4.setVisibility(View.VISIBLE);
					viewHolder1.image5.setVisibility(View.VISIBLE);
					viewHolder1.image6.setVisibility(View.VISIBLE);
					viewHolder1.image7.setVisibility(View.VISIBLE);
					viewHolder1.image8.setVisibility(View.VISIBLE);
	
					layoutParams = new LayoutParams(viewHolder1.imagesLayout.getWidth() / 3,screenWidth / 4);
					layoutParams.weight = 1;
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					viewHolder1.image2.setLayoutParams(layoutParams);
					viewHolder1.image3.setLayoutParams(layoutParams);
					viewHolder1.image4.setLayoutParams(layoutParams);
					viewHolder1.image5.setLayoutParams(layoutParams);
					viewHolder1.image6.setLayoutParams(layoutParams);
					viewHolder1.image7.setLayoutParams(layoutParams);
					viewHolder1.image8.setLayoutParams(layoutParams);
					viewHolder1.image9.setLayoutParams(layoutParams);
	
					viewHolder1.image9.setVisibility(View.INVISIBLE);
					loadThumbnail(viewHolder1.image1,tImgList.get(0));
					loadThumbnail(viewHolder1.image2,tImgList.get(1));
					loadThumbnail(viewHolder1.image3,tImgList.get(2));
					loadThumbnail(viewHolder1.image4,tImgList.get(3));
					loadThumbnail(viewHolder1.image5,tImgList.get(4));
					loadThumbnail(viewHolder1.image6,tImgList.get(5));
					loadThumbnail(viewHolder1.image7,tImgList.get(6));
					loadThumbnail(viewHolder1.image8,tImgList.get(7));
					break;
				case 9:
					viewHolder1.image1.setVisibility(View.VISIBLE);
					viewHolder1.image2.setVisibility(View.VISIBLE);
					viewHolder1.image3.setVisibility(View.VISIBLE);
					viewHolder1.image4.setVisibility(View.VISIBLE);
					viewHolder1.image5.setVisibility(View.VISIBLE);
					viewHolder1.image6.setVisibility(View.VISIBLE);
					viewHolder1.image7.setVisibility(View.VISIBLE);
					viewHolder1.image8.setVisibility(View.VISIBLE);
					viewHolder1.image9.setVisibility(View.VISIBLE);
	
					layoutParams = new LayoutParams(viewHolder1.imagesLayout.getWidth() / 3,screenWidth / 4);
					layoutParams.weight = 1;
					// 设置图片大小
					viewHolder1.image1.setLayoutParams(layoutParams);
					viewHolder1.image2.setLayoutParams(layoutParams);
					viewHolder1.image3.setLayoutParams(layoutParams);
					viewHolder1.image4.setLayoutParams(layoutParams);
					viewHolder1.image5.setLayoutParams(layoutParams);
					viewHolder1.image6.setLayoutParams(layoutParams);
					viewHolder1.image7.setLayoutParams(layoutParams);
					viewHolder1.image8.setLayoutParams(layoutParams);
					viewHolder1.image9.setLayoutParams(layoutParams);
	
					// 设置默认图片
					loadThumbnail(viewHolder1.image1,tImgList.get(0));
					loadThumbnail(viewHolder1.image2,tImgList.get(1));
					loadThumbnail(viewHolder1.image3,tImgList.get(2));
					loadThumbnail(viewHolder1.image4,tImgList.get(3));
					loadThumbnail(viewHolder1.image5,tImgList.get(4));
					loadThumbnail(viewHolder1.image6,tImgList.get(5));
					loadThumbnail(viewHolder1.image7,tImgList.get(6));
					loadThumbnail(viewHolder1.image8,tImgList.get(7));
					loadThumbnail(viewHolder1.image9,tImgList.get(8));
					break;
			}
	
		}
	}

	// Menu for the user's own comment: position 0 copies the text, and position 1 sends a delete
	// whose reply arrives as 5304.
	private void showOwnCommentMenu(final MomentCommentVo comment) {
		context.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(context, getFragmentManager());
		builder.setCancelButtonTitle("");
		builder.setOtherButtonTitles("", "");// 复制、删除
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(new ActionSheet.ActionSheetListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onSheetItemClick(ActionSheet actionSheet, int position) {
				switch (position) {
					case 0:
						ClipboardManager cm = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("Label",comment.getCommentContent());
						cm.setPrimaryClip(clip);
						break;
					case 1:
						progressDialog = LoadingDialog.show(context, "", false,null);
						LookdoorApi.deleteCommentById(5304, -5001,
								comment.getCommentId(), getMessageHandler());
						break;
				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean cancelClicked) {

			}
		});

		builder.show();
	}

	/**
	 * 请求评论和点赞信息
	 */
	private void loadData() {
		// Asks for likers and comments together from a fixed Date one millisecond after the epoch;
		// the reply arrives as 5301, or -5001 on failure.
		LookdoorApi.getLikePersons(5301, -5001, new Date(1), momentInfo.getMomentInfoId(),
				getMessageHandler());
	}

	private void loadThumbnail(ImageView imgView, String url) {
		// Blank URLs get a fixed image resource instead of a network load.
		if (!FormatUtil.isBlank(url)) {
			ListUtils.loadImage(true, 2131165451,url, imgView);
		} else {
			imgView.setImageResource(2131165450);
		}
	}

	@SuppressWarnings("deprecation")
	private void showMoreDialog(Context context, boolean showDelete) {
		// Later calls reuse the first dialog, so showDelete only has effect the first time the
		// dialog is built.
		if (moreDialog != null) {
			moreDialog.show();
			return;
		}
	
		moreDialog = new Dialog(context, R.style.MoreDialog);
		View moreView = LayoutInflater.from(context).inflate(R.layout.popup_more_menu, null);
	
		View btn1 = moreView.findViewById(R.id.btn1);
		// The first button shows a toast, closes the dialog and hides the post through
		// onMoreItemClick(0).
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ToastUtils.showShort(SeeThisArticleActivity.this, "");
				moreDialog.dismiss();
				onMoreItemClick(0);
			}
		});
	
		View btnCancel = moreView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moreDialog.dismiss();
			}
		});
	
		View btn2 = moreView.findViewById(R.id.btn2);
		btn2.setVisibility(showDelete ? View.VISIBLE : View.GONE);
	
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
	
				moreDialog.dismiss();
				onMoreItemClick(1);
			}
		});
	
		moreDialog.setContentView(moreView);
		moreDialog.show();
	}

	// Cache of header views filled once by initHeaderViews, so binding never searches the view
	// tree again.
	static class ViewHolder {
		ImageView headImage;
		ImageView statusIcon;
		TextView nickname;
		TextView timeView;
		TextView blockView;
		TextView contentView;
		ImageView identityIcon;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		ImageView image6;
		// 最多显示九张小图
		ImageView image7;
		ImageView image8;
		ImageView image9;
		LinearLayout imagesLayout;
		TextView tagView;
		ImageView likeIcon;

		TextView likeLabel;
		TextView commentLabel;
		TextView likeCountView;

		TextView shareLabel;
		TextView commentCountView;

		LinearLayout likeLayout;
		LinearLayout shareLayout;
		LinearLayout commentLayout;

		LinearLayout extraLayout;
		TextView categoryTag;

		LinearLayout imageLayout;
		LinearLayout videoLayout;
		ImageView videoThumb;
		TextureVideoView videoView;
		ProgressBar videoProgress;
		ImageView videoPlay;
	}

	// Liker widget and its container from the second header, filled by initPraiseViews.
	static class PraiseHolder {
		PraiseWidget praiseWidget;
		RelativeLayout praiseContainer;
	}

	static class MessageHandler extends Handler {

		private WeakReference<SeeThisArticleActivity> activityRef;

		public MessageHandler(SeeThisArticleActivity activity) {
			activityRef = new WeakReference<SeeThisArticleActivity>(activity);
		}

		/**
		 * Every reply first stops the pull-refresh animation and closes any progress dialog, and
		 * only then branches on the request code. Replies that arrive after the activity is gone
		 * or finishing are dropped.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final SeeThisArticleActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.listView.stopRefresh(true);
				activity.dismissProgress();
				switch (msg.what) {
					case -5204:
						activity.clickable = true;
						// Error replies must carry code and message entries, because both are read
						// with toString without a null check.
						activity.showErrorToast(activity, msg.getData().get("code").toString(),
								msg.getData().get("message").toString(), true);
						break;
					case -5001:
						activity.showErrorToast(activity, msg.getData().get("code").toString(),
								msg.getData().get("message").toString(), true);
						break;
					case 5204:
						activity.clickable = true;
						String code = msg.getData().get("code").toString();
						String message = msg.getData().get("message").toString();
						// Code "200" applies the like change. "1096" shows the notice dialog, and
						// any other code shows an error toast.
						switch (code) {
							case "200":
								activity.onLikeChanged();
								break;
							case "1096":
								// 显示未认证提示
								activity.showNoticeDialog();
								break;
							default:
								activity.showErrorToast(activity, code,message, true);
								break;
						}
						break;
					case 5302:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();
						switch (code) {
							case "200":
								// 刷新评论列表
								activity.onRefresh();
								App.getInstance().getHelper()
										.setMomentUpdated(true);
								// A successful comment sets RESULT_OK at once rather than through
								// dataChanged.
								activity.setResult(RESULT_OK);
								break;
							case "1096":
								// 显示未认证提示
								activity.showNoticeDialog();
								break;
							default:
								activity.showErrorToast(activity, code,message, true);
								break;
						}
						break;
					case 5301:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();
						if (code.equals("200")) {
							// 刷新对象信息
							Object object = msg.obj;
							// A success with no payload still calls refreshViews, using the
							// previous commentAndLikeVo.
							if (object != null) {
								activity.commentAndLikeVo = (CommentAndLikeVo) object;
								activity.updateCountsAndSave();
							}
							activity.refreshViews();
						} else {
							activity.showErrorToast(activity, code, message,true);
						}
						break;
					case 5303:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();
						if (code.equals("200")) {
							ToastUtils.showShort(activity, "");
						} else {
							activity.showErrorToast(activity, code, message, true);
						}
						break;
					case 5304:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();
						if (code.equals("200")) {
							// 刷新评论列表
							activity.onRefresh();
							App.getInstance().getHelper().setMomentUpdated(true);
							// A deleted comment is reported to the caller through dataChanged when
							// the screen closes.
							activity.dataChanged = true;
						} else {
							activity.showErrorToast(activity, code, message,true);
						}
						break;
					case 5305:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();
						if (code.equals("200")) {
							// The post is removed from the local store and several shared flags
							// are raised before finishing with RESULT_OK.
							new MomentInfoStore(App.getInstance()).delete(activity.momentInfo.getMomentInfoId());
							App.getInstance().getHelper().setMomentDeleted(true);
							App.getInstance().getHelper().setRecordCountChanged(true);
							activity.setResult(RESULT_OK);
							activity.finish();
						} else {
							activity.showErrorToast(activity, code, message, true);
						}
						break;
					default:
						// Any unmatched code also frees the like button and shows the connection
						// timeout toast.
						activity.clickable = true;
						ToastUtils.showShort(activity, activity.getString(R.string.common_conn_timeout));
						break;
				}
			}
		}
	}
	// Takes the like and comment counts from the sizes of the fetched lists, with null lists
	// counting 0. Example: 3 likers against a stored count of 2 sets the count to 3 and marks it
	// updated.
	private void updateCountsAndSave(){
		//评论点赞信息一起拉取，更新本地数据库
		MomentInfoStore store = new MomentInfoStore(App.getInstance());
		int likeCount = commentAndLikeVo.getPersonList()!=null?commentAndLikeVo.getPersonList().size():0;
		int commetCount = commentAndLikeVo.getCommentList()!= null? commentAndLikeVo.getCommentList().size() : 0;
		boolean isUpdate = false;
		if(momentInfo.getCountlike() != likeCount){
			momentInfo.setCountlike(likeCount);
			isUpdate = true;
		}
		if(momentInfo.getCountcomment() != commetCount){
			momentInfo.setCountcomment(commetCount);
			isUpdate = true;
		}
		// The store call is on the left of the OR so it always runs; on the right, the
		// short-circuit would skip it whenever isUpdate was already true.
		isUpdate = store.updateCounts(likeCount, commetCount, momentInfo.getMomentInfoId()) || isUpdate;
		if(isUpdate){
			App.getInstance().getHelper().setMomentUpdated(true);
		}
		// The post is always given to the App helper, whether or not any count changed.
		App.getInstance().getHelper().setMomentInfo(momentInfo);
	}
}

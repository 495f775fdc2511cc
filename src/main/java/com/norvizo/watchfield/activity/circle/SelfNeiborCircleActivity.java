/*
 * Shows one author's moments as a paged list: a header row with the author's avatar, name and
 * record count, then one row per moment with text, a category label, a like toggle and either an
 * image grid or an inline video. Requests go out through LookdoorApi with a pair of message codes,
 * and ActivityHandler receives the replies on the main thread. It replaces or appends to the
 * moments list and then rebuilds the row maps that CircleAdapter binds. Adapter position 0 is the
 * header, so adapter position p reads moments index p-1. Opened moments report deletions or
 * updates back through flags on the shared App helper, which onActivityResult reads on return.
 */
package com.norvizo.watchfield.activity.circle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.cache.MomentInfoStore;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.common.BaseDomain;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;
import com.norvizo.watchfield.view.XListView.XListViewListener;
import com.norvizo.watchfield.view.textview.TextureVideoView;
import com.norvizo.watchfield.view.textview.TextureVideoView.PlayerStateListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Position convention used throughout: adapter row 0 is the header and adapter row p shows
 * moments.get(p - 1), so a moment at index 0 sits at adapter position 1.
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat", "HandlerLeak" })
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SelfNeiborCircleActivity extends BaseActivity implements OnClickListener, XListViewListener{

	// Built by setupAdapter and reused by refreshAdapter; refreshAdapter needs setupAdapter to
	// have run first, which onCreate guarantees.
	private CircleAdapter adapter = null;
	// Row maps handed to the adapter: index 0 is an empty map for the header, followed by one map
	// per moment in the same order as moments.
	private List<Map<String, ?>> adapterData = new ArrayList<Map<String, ?>>();
	
	// Backing list for every item row; the first page replaces it and load-more pages are appended
	// to its end.
	private List<MomentInfoVo> moments = new ArrayList<MomentInfoVo>();
	// Page size sent with each list request; a first page of more than 9 rows, i.e. a full page,
	// turns on pull-to-load-more.
	private int pageSize = 10;
	private TextView titleText;
	private XListView listView;
	// Gate for onNoProgressRefresh: ActivityHandler clears it on every reply, and only onResume or
	// an update reported on return sets it again.
	private boolean canRequest = true;
	// Logged-in user; its id is sent with like requests and compared with the author id to pick
	// the header's identity icon.
	private UserLoginEntity loginUser;
	private Handler messageHandler;
	private ImageView loadingImage;
	// Adapter position of the row whose like toggle is in flight; updateLikeState reads moments at
	// selectedPosition - 1.
	private int selectedPosition = 0;
	// Like state requested by the pending toggle: true means like was sent, false means unlike.
	private boolean pendingLike = false;
	// Record count reported by the first-page reply and shown in the header; lowered by one when a
	// deletion changes the count.
	private int totalRecords = 0;
	// Moment passed in the intent; its author's resident login id selects whose moments are
	// listed, and its nickname forms the title.
	private MomentInfoVo momentInfo;
	// Adapter position of the last moment opened for detail; onActivityResult removes or updates
	// moments at clickedPosition - 1.
	private int clickedPosition;
	// Set false while a like request is pending so repeated taps on the follow area are ignored
	// until the handler replies.
	private boolean clickEnabled = true;
	// Circle type string from the intent; it is sent with list requests and "1" picks the
	// moment-category label style in getView.
	private String circleType;
	// True while the list is flinging or being dragged; getView then only tags video views instead
	// of preparing playback.
	private boolean scrolling = false;
	// First visible list position from onScroll, used to decide which tagged videos are near
	// enough to the screen to prepare.
	private int firstVisibleItem;
	// Play URL to consecutive error count, used by setupVideo to cap retries; a concurrent map
	// because player callbacks may not arrive on the main thread.
	private ConcurrentHashMap<String, Integer> errorCounts = new ConcurrentHashMap<String, Integer>();
	
	// View holder for a moment row, stored as the row view's tag so recycled rows skip the
	// findViewById lookups.
	static class ItemHolder { 
		ImageView headImage;
		TextView contentText;
		ImageView image1,image2,image3,image4,image5,image6,image7,image8,image9;
		LinearLayout followLayout,imageLayout;
		LinearLayout imageGrid;
		TextView followText;
		ImageView followIcon;
		LinearLayout actionLayout;
		ImageView identityIcon;
		TextView categoryText;
		LinearLayout videoLayout;
		ImageView videoThumb;
		ProgressBar videoProgress;
		TextureVideoView videoView;
		ImageView statusIcon;
		ImageView playIcon;
	} 

	// View holder for the header row, stored in the header view's tag.
	static class HeaderHolder {
		LinearLayout divider;
		ImageView headImage;
		TextView nameText;
		ImageView identityIcon;
		TextView countText;
	} 
	
	/**
	 * 处理message
	 * 
	 */
	static class ActivityHandler extends Handler {
		 
		/**
		 * Held weakly so queued replies do not keep a finished activity in memory; messages that
		 * arrive after it is gone or finishing are dropped.
		 */
		private WeakReference<SelfNeiborCircleActivity> activityRef;
			
		public ActivityHandler(SelfNeiborCircleActivity aty) {
		  activityRef = new WeakReference<SelfNeiborCircleActivity>(aty);
		}
				
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SelfNeiborCircleActivity aty = activityRef.get();
				
			// Every reply first clears both loading indicators, re-enables like taps and blocks
			// further no-progress refreshes, whatever its code.
			if(aty != null && !aty.isFinishing()){
				aty.dismissProgress();
				aty.showLoading(false);
				aty.canRequest = false;
				aty.clickEnabled = true;
								
				switch (msg.what) {
					case -5201:
						// Each message carries "code" and "message" strings in its data bundle; a
						// missing key would throw here.
						String statusCode = msg.getData().get("code").toString();
						String message = msg.getData().get("message").toString();
						
						// Status "1081" gets a plain short toast guarded by the static toastShown
						// flag; every other status goes to the shared error toast.
						if(statusCode.equals("1081")){
							// Once cleared, toastShown is not set back anywhere in this class, so
							// this message appears at most once while the class stays loaded.
							if (toastShown) {
								toastShown = false;
								ToastUtils.showShort(aty,message);
							}
						}
						else{
							aty.showErrorToast(aty,statusCode, message,true);
						}
						break;
						
					// Load-more reply: rows are appended after the last moment and the adapter is
					// refreshed in place; an empty page turns pull-to-load-more off, ending
					// paging.
					case 5203:
						String status = msg.getData().get("code").toString();
						String msg2 = msg.getData().get("message").toString();
						
						aty.stopListRefresh(true);
						if(status.equals("200")){
							if(msg.obj!=null){
								BaseDomain domain = (BaseDomain)msg.obj;
								if(!ListUtils.isEmpty(domain.getRows())){
									aty.moments.addAll(aty.moments.size(), domain.getRows());
									aty.refreshAdapter();
								}
								else{
								    aty.listView.setPullLoadEnable(false);
								}
							}
						}
						else{
							aty.showErrorToast(aty,status, msg2,true);
						}
						break;
					case -5203:
						String errStatus = msg.getData().get("code").toString();
						String errmsg = msg.getData().get("message").toString();
						aty.stopListRefresh(true);
						aty.showErrorToast(aty,errStatus, errmsg,true);
						break;	
					// First-page reply: the records total is always taken, but moments is replaced
					// only when rows are non-empty, so an empty page leaves any earlier rows in
					// place.
					case 5201:
						String status2 = msg.getData().get("code").toString();
						String msg3 = msg.getData().get("message").toString();
						 if(status2.equals("200")){	
								if(msg.obj!=null){	
								    BaseDomain domain = (BaseDomain)msg.obj;
									aty.totalRecords = domain.getRecords();
								    if(!ListUtils.isEmpty(domain.getRows())){
								    	aty.moments = domain.getRows();								    	
								    }
								    // More than 9 rows means a full page of 10 arrived, so more
								    // may follow; a shorter page leaves load-more as it was.
								    if(aty.moments.size()>9){
									    aty.listView.setPullLoadEnable(true);							    	
								    }
								}
								 // The adapter is rebuilt from scratch here rather than refreshed,
								 // which also re-attaches the item click and list listeners.
								 aty.setupAdapter();
							}
						 else if(status2.equals("1081")){
							if (toastShown) {
								toastShown = false;
								ToastUtils.showShort(aty,msg3);
							}
						 }
						 else{
							 aty.showErrorToast(aty,status2, msg3,true);
						}
					    break;
					// Like reply: "200" applies the pending state locally, "1096" opens the notice
					// dialog, and anything else shows the error toast.
					case 5204:
						String statusCode3 = msg.getData().get("code").toString();
						String msg5 = msg.getData().get("message").toString();
						aty.clickEnabled = true;
						switch (statusCode3) {
							case "200":
								aty.updateLikeState();
								break;								
							case "1096":
								aty.showNoticeDialog();
								break;		
							default:
								aty.showErrorToast(aty,statusCode3, msg5,true);
								break;
						}
						break;
					case -5204:
						String statusCode2 = msg.getData().get("code").toString();
						String message2 = msg.getData().get("message").toString();
						aty.clickEnabled = true;
						aty.showErrorToast(aty,statusCode2, message2,true);
						break;
					// Any other message code, such as an unexpected one, stops the list indicators
					// and shows the generic request-failed text.
					default:
						aty.clickEnabled = true;
						aty.stopListRefresh(true);
						aty.showLoading(false);
						ToastUtils.showShort(aty, aty.getString(R.string.request_fail));
						break;
				}
				
			}
		}
	}
	
	// Applies a successful like toggle to the moment at selectedPosition - 1, writes the new state
	// and count to the local MomentInfoStore, and refreshes the rows. Example: count 5 and liking
	// gives 6; unliking at count 0 would give -1, which is clamped to 0.
	private void updateLikeState() {
		moments.get(selectedPosition - 1).setIsLike(pendingLike ? 1 : 0);
		int count = moments.get(selectedPosition - 1).getCountlike();
		count = pendingLike ? (count + 1) : (count - 1);
		if (!pendingLike && count < 0)
			count = 0;
		moments.get(selectedPosition - 1).setCountlike(count);
		String momentInfoId=moments.get(selectedPosition-1).getMomentInfoId();
		MomentInfoStore store=new MomentInfoStore(App.getInstance());
		store.updateLike(pendingLike ? 1 : 0, count, momentInfoId);
		refreshAdapter();
	}	

	// Static, so it is shared by all instances of this activity; it guards the "1081" toast in
	// ActivityHandler.
	private static boolean toastShown = true;
	
	// Rebuilds the row maps and creates a new adapter, whose from-keys must match those put in
	// buildAdapterData. Because a new adapter replaces the old one, the list scrolls back to the
	// top.
	private void setupAdapter() {
		adapterData.clear();
		buildAdapterData();
		adapter = new CircleAdapter(
			this,
			adapterData, //数据源 
			R.layout.favorite_item,//列表项布局文件id
			new String[]{			
				"Name","Time","Address","Content","CountLike", "CountComments"
			}, //数据键名
			new int[]{ 
				R.id.name,R.id.time,R.id.address,R.id.content,R.id.countLike,R.id.countComments
			} //动态数组与ListItem对应的子项
		);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			// Positions here run one ahead of adapter positions, so positions 0 and 1 are skipped.
			// Position 2 maps to adapter row 1 and moments index 0, and clickedPosition stores the
			// adapter position.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 1) {
					if(!ListUtils.isEmpty(moments)){
						clickedPosition = position - 1;
						MomentInfoVo momentInfo = moments.get(position - 2);
							openMoment(momentInfo);
					}
		    	}
			}

		});	
	}

	// Refreshes in place without replacing the adapter; requires setupAdapter to have run so
	// adapter is non-null.
	private void refreshAdapter() {
		adapterData.clear();
		buildAdapterData();
		adapter.notifyDataSetChanged();
	}
	
	// Starts or stops inline video when the list settles, so scrolling rows never prepare players.
	private void setupScrollListener() {

		listView.setOnScrollListener(new OnScrollListener() {

			public void onScroll(AbsListView view, int first, int c, int t) {
				firstVisibleItem = first;
			}

			// Only video views tagged in getView while scrolling carry a position; the tag holds
			// the adapter position of the row they were bound to.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrolling = false;
					int count = view.getChildCount();
					Log.e("MainActivity", count + "");					
					for (int i = 0; i < count; i++) {
						TextureVideoView tex = (TextureVideoView) view
								.getChildAt(i).findViewById(R.id.video_view);
						if (tex != null && tex.getTag() != null) {
							int position = (Integer) tex.getTag();
							// Only rows whose moment is a video (file type 2) are handled; the
							// window is the visible range widened by one row on each side.
							if (moments.get(position - 1).getFileType() == 2) {
								if (position >= firstVisibleItem - 1
										&& position <= listView
												.getLastVisiblePosition() + 1) {									
									ImageView videoImage = (ImageView) view
											.getChildAt(i).findViewById(
													R.id.video_image);	
									ImageView playView = (ImageView) view
											.getChildAt(i).findViewById(
													R.id.play_view);
									ProgressBar videoProgress = (ProgressBar) view
											.getChildAt(i).findViewById(
													R.id.video_progress);
									// A player already playing this moment's URL just has its
									// surface revealed; a player playing another URL, or not
									// playing, is prepared again for this row's moment.
									if (tex.getMediaPlayer() != null && tex.getMediaPlayer().isPlaying()) {									
										if (tex.playUrl != null && moments.get(position - 1).getVideoPath()
												.equals(tex.playUrl)) {
											videoImage.setVisibility(View.GONE);
											playView.setVisibility(View.GONE);
											videoProgress
													.setVisibility(View.GONE);
											tex.setVisibility(View.VISIBLE);
										} else {
											setupVideo(tex, playView,videoProgress,videoImage,position);
										}
									} else {
										setupVideo(tex, playView,videoProgress,videoImage,position);
									}
								} else {
									// Tagged videos outside the widened window are stopped and
									// their player reset so off-screen rows do not keep playing.
									if (tex.getMediaPlayer() != null && tex.getMediaPlayer().isPlaying()) {
										tex.stop();
										tex.getMediaPlayer().reset();
									}
								}
							}
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					scrolling = true;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrolling = true;
					break;
				}
			}

		});

	}

	
	// Created on the main thread with the activity, so the delayed visibility swap posted from
	// setupVideo's worker thread runs on the UI thread. The map keys must match those put in
	// setupVideo.
	Handler videoHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String,View> modelView = (HashMap<String,View>) msg.obj;
			View playView = modelView.get("playView");
			playView.setVisibility(View.GONE);
			View videoView = modelView.get("TextureVideoView");
			videoView.setVisibility(View.VISIBLE);
			View videoProgress = modelView.get("videoProgress");
			videoProgress.setVisibility(View.GONE);
			View videoImage = modelView.get("videoImage");
			videoImage.setVisibility(View.GONE);
		}
	};
		
	// SimpleAdapter subclass that prepares the header or moment view itself and then lets
	// SimpleAdapter fill the text fields named in setupAdapter.
	@SuppressLint("SimpleDateFormat")
	class CircleAdapter extends SimpleAdapter {
		Context context;

		public CircleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}

		/**
		 * Two view types keep the header and moment layouts in separate recycling pools, so a
		 * recycled convertView always carries a holder of the matching kind.
		 */
		public int getViewTypeCount() {
			return 2;
		}

		public int getItemViewType(int position) {
			return (position == 0 ? 0 : 1);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View currentView = convertView;
			ItemHolder holder = null;  
			HeaderHolder headerHolder = null ;
			LayoutInflater inflater = LayoutInflater.from(context);
			int type = getItemViewType(position);
			switch (type) {
				case 0:
					// The header layout is inflated once and its holder cached in the view tag;
					// later calls reuse the tag.
					if (convertView == null) {
						inflater = LayoutInflater.from(App.getAppContext());
						currentView = inflater.inflate(R.layout.circle_header,	null);
						headerHolder = new HeaderHolder();
						LinearLayout main = (LinearLayout) currentView
								.findViewById(R.id.info_layout);						
						headerHolder.headImage = (ImageView)  currentView.findViewById(R.id.head_image);
						headerHolder.nameText = (TextView)  currentView.findViewById(R.id.textViewNumberName);
						headerHolder.identityIcon =  (ImageView) currentView.findViewById(R.id.header_identity_image);
						headerHolder.countText = (TextView)  currentView.findViewById(R.id.countNumber);
						headerHolder.divider = (LinearLayout) currentView.findViewById(R.id.divider);
							
						currentView.setTag(headerHolder);
					} else if (type == 0){
						headerHolder = (HeaderHolder) convertView.getTag();
					}
					break;
				case 1:
					// Many views found here are only local and unused; only the holder fields and
					// the view's tag are kept.
					if (convertView == null) {
						inflater = LayoutInflater.from(App.getAppContext());
						currentView = inflater.inflate(R.layout.favorite_item, null);
						holder = new ItemHolder(); 	
						holder.headImage = (ImageView)  currentView.findViewById(R.id.head_image);						
						TextView name = (TextView) currentView.findViewById(R.id.name);
						TextView time = (TextView) currentView.findViewById(R.id.time);
						TextView address = (TextView) currentView.findViewById(R.id.address);
						holder.contentText = (TextView) currentView.findViewById(R.id.content);
						holder.identityIcon =  (ImageView) currentView.findViewById(R.id.identity_image);
						holder.image1 = (ImageView) currentView.findViewById(R.id.image1);
						holder.image2 = (ImageView) currentView.findViewById(R.id.image2);
						holder.image3 = (ImageView) currentView.findViewById(R.id.image3);	
						holder.image4 = (ImageView) currentView.findViewById(R.id.image4);	
						holder.image5 = (ImageView) currentView.findViewById(R.id.image5);	
						holder.image6 = (ImageView) currentView.findViewById(R.id.image6);	
						holder.image7 = (ImageView) currentView.findViewById(R.id.image7);	
						holder.image8 = (ImageView) currentView.findViewById(R.id.image8);	
						holder.image9 = (ImageView) currentView.findViewById(R.id.image9);	
						holder.imageGrid = (LinearLayout) currentView.findViewById(R.id.grid_view);	
						holder.followText = (TextView) currentView.findViewById(R.id.follow_text);
						holder.followIcon = (ImageView) currentView.findViewById(R.id.follow_icon);
						TextView commentLabel = (TextView) currentView.findViewById(R.id.comment_icon);	
						TextView countLikeLabel = (TextView) currentView.findViewById(R.id.count_like_icon);							
						TextView countLike = (TextView) currentView.findViewById(R.id.countLike);
						TextView countText = (TextView) currentView.findViewById(R.id.count_text);
						TextView countComments = (TextView) currentView.findViewById(R.id.countComments);	
						holder.followLayout = (LinearLayout) currentView.findViewById(R.id.follow_layout);
						LinearLayout commentLayout = (LinearLayout) currentView.findViewById(R.id.comment_layout);	
						holder.actionLayout =  (LinearLayout) currentView.findViewById(R.id.action_layout);
						LinearLayout dataInfo = (LinearLayout) currentView.findViewById(R.id.info_layout);
						holder.categoryText = (TextView) currentView.findViewById(R.id.category_text);
						holder.imageLayout = (LinearLayout) currentView.findViewById(R.id.image_layout);
						holder.videoLayout = (LinearLayout) currentView.findViewById(R.id.vedio_layout);
						holder.videoThumb = (ImageView) currentView.findViewById(R.id.video_image);
						holder.videoView = (TextureVideoView)currentView.findViewById(R.id.video_view);
						holder.videoProgress = (ProgressBar)currentView.findViewById(R.id.video_progress);
						holder.playIcon = (ImageView)currentView.findViewById(R.id.play_view);
						holder.statusIcon = (ImageView) currentView.findViewById(R.id.status_icon);
						currentView.setTag(holder);						
					} else if(type==1){
						holder = (ItemHolder) convertView.getTag(); 
					}
					break;
			}
			
			MomentInfoVo info;
			
			switch (type) {
				case 0:
					// The identity icon is set only when the listed author is the logged-in user,
					// chosen by that user's type id; otherwise the layout's own icon stays.
					if (App.getInstance().getHelper().getMomentInfo().getResidentLoginId().equals(loginUser.getId())) {
						if (loginUser.getTypeId() == 1) {
							headerHolder.identityIcon.setImageDrawable(getResources().getDrawable(R.drawable.approval_item));
						} else {
							headerHolder.identityIcon.setImageDrawable(getResources().getDrawable(R.drawable.uapproval_item));
						}
					}

					headerHolder.countText.setText(totalRecords +"");
					String headImg = App.getInstance().getHelper().getMomentInfo().getHeadImg();
					if(!FormatUtil.isBlank(headImg)){
						ListUtils.loadImage(false,R.drawable.default_head, headImg, headerHolder.headImage);
					}
					else{
						headerHolder.headImage.setImageResource(R.drawable.default_head);
					}
					
					headerHolder.nameText.setText(App.getInstance().getHelper().getMomentInfo().getNickname() );
					// With at least one moment row the header's own divider is hidden and list
					// dividers are 1 pixel; with no moments the header divider shows and list
					// dividers are removed.
					if (adapterData != null && adapterData.size()>1) {
						headerHolder.divider.setVisibility(View.GONE);
						listView.setDividerHeight(1);
					} else {
						headerHolder.divider.setVisibility(View.VISIBLE);
						listView.setDividerHeight(0);
					}
					break;
				case 1:
					info = moments.get(position-1);
					// The tag is cleared on every bind so a recycled video view never carries a
					// stale position into the idle scroll handler.
					holder.videoView.setTag(null);
					// Moments with a content URL hide the follow and action areas but keep their
					// space (INVISIBLE rather than GONE).
					if(!FormatUtil.isBlank(info.getContentUrl())){
						holder.followLayout.setVisibility(View.INVISIBLE);
						holder.actionLayout.setVisibility(View.INVISIBLE);	
					}else{
						holder.followLayout.setVisibility(View.VISIBLE);
						holder.actionLayout.setVisibility(View.VISIBLE);	
					}
					// The status icon is hidden first because holders are reused; the help icon
					// wins when a moment is both lost-status and help-category, since it is set
					// last.
					holder.statusIcon.setVisibility(View.GONE);
					if(info.getLostStatus()!=null&&info.getLostStatus()==1){
						holder.statusIcon.setImageResource(R.drawable.lost_status_itme);
						holder.statusIcon.setVisibility(View.VISIBLE);						
					}
					// A null source counts as source 1 for the help-category check.
					boolean isHelpingInfo = (info.getSource()==null?1:info.getSource())==1&&info.getCategory()==EnumStatus.moment_info_category_five.getId();
					if(isHelpingInfo){
						holder.statusIcon.setImageResource(R.drawable.help_status_item);
						holder.statusIcon.setVisibility(View.VISIBLE);	
					}
					if (!FormatUtil.isBlank(info.getHeadImg())) {
						ListUtils.loadImage(false, R.drawable.default_head,info.getHeadImg(),holder.headImage);
					} else {
						holder.headImage.setImageResource(R.drawable.default_head);
					}
					if(info.getIdentityCheckFlag() == 1){
						holder.identityIcon.setImageDrawable(getResources().getDrawable(R.drawable.approval_item));
					}else{
						holder.identityIcon.setImageDrawable(getResources().getDrawable(R.drawable.uapproval_item));
					}
					// The follow label text is the same either way; only the icon shows whether
					// the moment is liked.
					if (info.getIsLike() == 1) {
						holder.followText.setText("关注");
						holder.followIcon.setImageResource(R.drawable.attention);
					} else {
						holder.followText.setText("关注");
						holder.followIcon.setImageResource(R.drawable.un_attention_new);
					}

					// The position is captured per bind, so a recycled row's listener always
					// targets the moment currently shown.
					holder.followLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(!clickEnabled){
								return;
							}
							requestLikeToggle(position);
						}
					}); 
					
					int category = info.getCategory();
					// Type "1" labels by moment category with a level background; other types
					// label by circle info with a type background. Category 0 clears both text and
					// background so a reused row loses its old label.
					if (circleType.equals("1")) {
						if (category != 0) {
							holder.categoryText.setText(FormatUtil.getMomentCategoryDesc(category));
							holder.categoryText.setPadding(10, 2, 10, 2);
							holder.categoryText.setTextSize(10);
							FormatUtil.setLevelBackground(category,holder.categoryText, SelfNeiborCircleActivity.this);
						} else {
							holder.categoryText.setText("");
							holder.categoryText.setBackgroundResource(0);
						}
					} else {
						if (category != 0) {
							holder.categoryText.setText(FormatUtil.getCircleInfoDesc(category));
							holder.categoryText.setPadding(10, 2, 10, 2);
							holder.categoryText.setTextSize(10);
							FormatUtil.setTypeBackground(category,holder.categoryText,
									SelfNeiborCircleActivity.this);
						} else {
							holder.categoryText.setText("");
							holder.categoryText.setBackgroundResource(0);
						}
					}	
					holder.contentText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unlike the item-click listener, this already has an adapter
							// position, so it is stored as is and the moment is read at position -
							// 1.
							clickedPosition = position;
							MomentInfoVo momentInfo = moments.get(position - 1);
							openMoment(momentInfo);
						}
					});
					// Video moments (file type 2) hide the image grid, show the first image path
					// as a thumbnail, and open the full player on tap.
					if(moments.get(position-1).getFileType()!=null && moments.get(position-1).getFileType() == 2){
						holder.imageLayout.setVisibility(View.GONE);
						holder.videoLayout.setVisibility(View.VISIBLE);
						holder.videoProgress.setVisibility(View.GONE);
						holder.playIcon.setVisibility(View.VISIBLE);
						holder.videoThumb.setVisibility(View.VISIBLE);
						if(info.getImagePaths()!=null&&info.getImagePaths().size()>0){
							loadImage(info.getImagePaths().get(0), holder.videoThumb, R.drawable.item_vedio_default_image, R.drawable.item_vedio_default_image);	
						}
						holder.videoLayout.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SelfNeiborCircleActivity.this,VideoPlayerActivity.class);
								intent.putExtra("TYPE","CIRCLE");
								if(moments.get(position-1).getFileVideoPath()!=null){									
									intent.putExtra("PATH",moments.get(position-1).getFileVideoPath());
									intent.putExtra("ISUPLOAD","TRUE");
								}else{
									intent.putExtra("ISUPLOAD","FALSE");
									intent.putExtra("PATH",moments.get(position-1).getVideoPath());
								}								
								intent.putExtra("INFOID",moments.get(position-1).getMomentInfoId());
								// Request code 201 is not handled in onActivityResult, so the
								// player's result is ignored.
								startActivityForResult(intent, 200 + 1);
							}

						});
						// A local video file, when present, becomes the moment's play path. When
						// the file is gone, the stored local path is cleared and the remote path
						// is used if the network is up.
						if(moments.get(position-1).getFileVideoPath()!=null){
							File file = new File(moments.get(position-1).getFileVideoPath());
							if(file.exists()){
								moments.get(position-1).setVideoPath(moments.get(position-1).getFileVideoPath());
								holder.videoProgress.setVisibility(View.GONE);
								holder.playIcon.setVisibility(View.VISIBLE);
								holder.videoView.setVisibility(View.GONE);	
								// While the list is moving only the position is tagged; the idle
								// scroll handler prepares the video later.
								if(scrolling){
									holder.videoView.setTag(position);
								}else{
									setupVideo(holder.videoView, holder.playIcon,holder.videoProgress,holder.videoThumb,position);
								}
							}else{
								MomentInfoStore store=new MomentInfoStore(App.getInstance());
								store.updateVideoPath("", moments.get(position-1).getMomentInfoId());
								if(NetworkUtil.isNetworkAvailable(context)){									
									holder.videoProgress.setVisibility(View.GONE);
									holder.playIcon.setVisibility(View.VISIBLE);
									holder.videoView.setVisibility(View.GONE);	
									if(scrolling){
										holder.videoView.setTag(position);
									}else{
										setupVideo(holder.videoView, holder.playIcon,holder.videoProgress,holder.videoThumb,position);
									}
								}else{
									holder.videoProgress.setVisibility(View.GONE);
									holder.playIcon.setVisibility(View.VISIBLE);
								}								
							}							
						}else{
							if(NetworkUtil.isNetworkAvailable(context)){
								holder.videoProgress.setVisibility(View.GONE);
								holder.playIcon.setVisibility(View.VISIBLE);
								holder.videoView.setVisibility(View.GONE);	
								if(scrolling){
									holder.videoView.setTag(position);
								}else{
									setupVideo(holder.videoView, holder.playIcon,holder.videoProgress,holder.videoThumb,position);
								}
							}else{
								holder.videoProgress.setVisibility(View.GONE);
								holder.playIcon.setVisibility(View.VISIBLE);
								holder.videoView.setVisibility(View.GONE);	
							}
						}
						
						
					}else{
						// Image moments lay out up to nine thumbnails and attach a tap listener to
						// every slot.
						holder.imageLayout.setVisibility(View.VISIBLE);
						holder.videoLayout.setVisibility(View.GONE);	
						bindImages(holder, position);
						bindImageClicks(holder, position);
					}
					break;
				default: break;
			}

			// SimpleAdapter receives the prepared view as convertView, so it binds the row map's
			// fields onto it instead of inflating its own.
			return super.getView(position, currentView, parent);
		}
	}

	// Opens the full-size image viewer for one slot of one moment; imageIndex is the 1-based slot
	// number in the nine-slot grid.
	class ImageClickListener implements View.OnClickListener {
		private int imageIndex;
		private int position;
		
		public ImageClickListener(int imageIndex, int position){
			this.imageIndex = imageIndex;
			this.position = position;
		}
		
	    @Override
		public void onClick(View v) {
	    	MomentInfoVo momentInfo = moments.get(position - 1);
	    	Intent intent = new Intent();
			intent.setClass(SelfNeiborCircleActivity.this, ImageShowerActivity.class);  
			intent.putExtra("IMAGES", (ArrayList<String>)momentInfo.getImagePaths());
			// In the four-image layout, slots 4 and 5 hold the third and fourth images.
			int index = imageIndex;
			List<String> thumbnails = momentInfo.getThumbnailImagePaths();
			// Example with four images: slot 4 sends index 3 and slot 5 sends index 4, while slots
			// 1 and 2 are sent unchanged.
			if (thumbnails != null && thumbnails.size() == 4 && imageIndex > 3) {
				index = imageIndex - 1;
			}
			intent.putExtra("IMAGEINDEX", index);
			startActivity(intent); 
		}  
	}

	// Only request code 5, sent by openMoment for the article view, is handled; any other code or
	// a non-OK result leaves the list as it is.
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case 5:
						// A deletion reported by the detail screen removes the opened row locally
						// instead of reloading, and lowers the header count only when the record
						// count also changed.
						if (App.getInstance().getHelper().isMomentDeleted()) {
							App.getInstance().getHelper().setMomentDeleted(false);
							moments.remove(clickedPosition - 1);
							// Set again so that the circle tab drops the moment too when it resumes.
							App.getInstance().getHelper().setMomentDeleted(true);
							if (App.getInstance().getHelper().isRecordCountChanged()) {
								App.getInstance().getHelper().setRecordCountChanged(false);
								totalRecords--;
							}
							refreshAdapter();
						} else if (App.getInstance().getHelper().isMomentUpdated()) {
							App.getInstance().getHelper().setMomentUpdated(false);
							canRequest = true;
							onNoProgressRefresh();
						} else if (App.getInstance().getHelper().isMomentUpdated()) {
							App.getInstance().getHelper().setMomentUpdated(false);
							MomentInfoVo info = App.getInstance().getHelper().getMomentInfo();
							moments.get(clickedPosition - 1).setIsLike(info.getIsLike());
							moments.get(clickedPosition - 1).setCountlike(info.getCountlike());
							moments.get(clickedPosition - 1).setCountcomment(info.getCountcomment());
							refreshAdapter();
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	// Only the title bar's back button is registered with this listener; it closes the activity.
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_left:	
				this.finish();
				break;						
		}
			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neibor_circle);
		circleType = getIntent().getStringExtra("TYPE");
		loginUser = ListUtils.getLoginUser(this);
		momentInfo = (MomentInfoVo)getIntent().getSerializableExtra("MomentInfoVo");
		App.getInstance().getHelper().setMomentInfo(momentInfo);
		// Without a moment there is no author to list, so the activity closes before any view is
		// built.
		if(momentInfo==null){
			this.finish();	
			return;
		}else{		
			initViews();
			// The adapter is built before data arrives so the header row shows at once; the first
			// reply replaces it.
			setupAdapter();
			showLoading(true);
			progressDialog = LoadingDialog.show(this, "加载中...", true, null);
			// First page request: 10 rows before the current time with mode 0, for this author and
			// circle type. Replies come back as messages 5201 or -5201 on the shared handler.
			LookdoorApi.getMomentInfoList(5201, -5201, pageSize, new Date(), 0, momentInfo.getResidentLoginId(), circleType, getMessageHandler());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
        super.onResume();
        canRequest = true;
		if(moments.size()<=0){
			listView.setPullLoadEnable(false);
		}else{
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	// Appends the empty header map, then one map per moment with the keys bound by setupAdapter.
	// Callers clear adapterData first so rows are not doubled.
	private void buildAdapterData(){

		Map<String, Object> header = new HashMap<String, Object>();
		adapterData.add(header);

		if(moments!=null && moments.size()>0)
		{
			for(MomentInfoVo momentInfo : moments){			
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("Name", momentInfo.getNickname());
				// Moments created after the start of today show only hours and minutes; older ones
				// show the full date and time.
				if(momentInfo.getCreateTime().after(new Date(FormatUtil.getTodayStartMillis())))
					item.put("Time", new SimpleDateFormat("HH:mm").format(momentInfo.getCreateTime()));
				else
					item.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(momentInfo.getCreateTime()));	
				item.put("Address", momentInfo.getBlockname());
				// Leading blanks sized to the category label length. A label of 2 characters loops
				// 4 times, giving 8 spaces plus one more before the text. Sources other than 4,
				// including null, size by the moment category, and source 4 sizes by the circle
				// info label.
				String des="";
				if(momentInfo.getSource()==null||(momentInfo.getSource()!=null&&momentInfo.getSource()!=4)){
					for(int index = 0; index <= FormatUtil.getMomentCategoryDesc(momentInfo.getCategory()).length()+1; index++){
						des += "  ";
					}
				}else{
					for(int index = 0; index <= FormatUtil.getCircleInfoDesc(momentInfo.getCategory()).length()+1; index++){
						des += "  ";
					}
				}
				item.put("Content", des + " "+momentInfo.getContent());
				item.put("CountLike", momentInfo.getCountlike());
				item.put("CountComments", momentInfo.getCountcomment());
				adapterData.add(item);
			}	
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleText = ((TextView) findViewCompat(R.id.title_text));	
		titleText.setText(momentInfo.getNickname()+"的邻里圈");
		findViewCompat(R.id.btn_left).setOnClickListener(this);
		loadingImage = ((ImageView) findViewCompat(R.id.loading_image));
	}

	// Lazily creates one handler shared by every request from this activity, so all replies go
	// through the same ActivityHandler.
	public Handler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new ActivityHandler(this);
		}
		return messageHandler;
	}

	@Override
	public void onNoProgressRefresh() {
		if (canRequest) {
			canRequest = false;
			showLoading(true);
			LookdoorApi.getMomentInfoList(5201,-5201, pageSize, new Date(), 0,App.getInstance().getHelper().getMomentInfo().getResidentLoginId(), circleType,getMessageHandler());
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		listView = ((XListView) findViewCompat(R.id.list_view));
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setmNoProGressRefresh(true);
		setupScrollListener();
	}
	
	@Override
	public void onLoadMore() {
		LookdoorApi.getMomentInfoList(5203, -5203, 
		    		pageSize, moments.get(moments.size()-1).getUpdateTime(), 2,momentInfo.getResidentLoginId(), circleType, getMessageHandler());
	}

    @Override
    public void onRefresh() {
		
	}
	
	/**
	 * 请求点赞/取消点赞接口
	 * @param position
	 */
	private void requestLikeToggle(int position)
	{
		// Clicks stay blocked until ActivityHandler answers this request. The new state is the
		// opposite of the moment's current like flag: 1 is sent to like and 0 to unlike.
		clickEnabled = false;
		selectedPosition = position;
		MomentInfoVo info = moments.get(position-1);
		pendingLike = (info.getIsLike()==1) ? false : true;		
		LookdoorApi.operateLike(5204, -5204, 
	    		pendingLike==true?1:0, info.getMomentInfoId(),loginUser.getId(), info.getBlockCode(), getMessageHandler());
	}

	// The loading image's background must be an AnimationDrawable; its animation is started or
	// stopped together with the visibility change.
	private void showLoading(boolean show)
	{
		if(show){
			loadingImage.setVisibility(View.VISIBLE);
			AnimationDrawable d = (AnimationDrawable)loadingImage.getBackground();
	        d.start();
		}
		else{
			loadingImage.setVisibility(View.GONE);
			AnimationDrawable d = (AnimationDrawable)loadingImage.getBackground();
	        d.stop();
		}
	}
	
	// Ends both the refresh and the load-more indicators, since a reply may answer either kind of
	// request.
	private void stopListRefresh(boolean success){
		listView.stopRefresh(success);
		listView.stopLoadMore();
	}	
	// All nine slots are hidden first because holders are reused. Sizes come from the current
	// widths of the list and the grid, and counts of 0 or above 9 leave every slot hidden.
	private void bindImages(ItemHolder holder, int position) {
		holder.image1.setVisibility(View.GONE);
		holder.image2.setVisibility(View.GONE);
		holder.image3.setVisibility(View.GONE);
		holder.image4.setVisibility(View.GONE);
		holder.image5.setVisibility(View.GONE);	
		holder.image6.setVisibility(View.GONE);
		holder.image7.setVisibility(View.GONE);
		holder.image8.setVisibility(View.GONE);
		holder.image9.setVisibility(View.GONE);	

		MomentInfoVo imageData = moments.get(position - 1);		
		if(imageData.getThumbnailImagePaths()!=null){
			List<String> thumbImages=imageData.getThumbnailImagePaths();				
			switch(thumbImages.size()){
				case 1:
				{ 								
					// A single image gets a square half the list width.
					LayoutParams params = new LayoutParams((listView.getWidth()) / 2,(listView.getWidth()) / 2);								
					holder.image1.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(params);							
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);	
				}
				break;
				case 2:
				{	
					// Two images share the row by weight, each as tall as a third of the list
					// width.
					LayoutParams params = new LayoutParams((holder.imageGrid.getWidth()) / 2,(listView.getWidth()) / 3);				
					params.weight = 1;	
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image1.setLayoutParams(params);
					holder.image2.setLayoutParams(params);							
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(moments.get(position - 1).getThumbnailImagePaths().get(1), holder.image2, R.drawable.default_picture, R.drawable.default_picture_fail);
				}
				break;
				case 3:
				{
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);								
					LayoutParams params = new LayoutParams((holder.imageGrid.getWidth()) / 3,(listView.getWidth()) / 4);
					params.weight = 1;
					holder.image1.setLayoutParams(params);
					holder.image2.setLayoutParams(params);
					holder.image3.setLayoutParams(params);							
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(1), holder.image2, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(2), holder.image3, R.drawable.default_picture, R.drawable.default_picture_fail);							
				}
				break;
				case 4:
				{									
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					// Four images form a 2 by 2 grid in slots 1, 2, 4 and 5. Slots 3 and 6 stay
					// INVISIBLE rather than GONE so they keep a third column's space and the
					// images line up with the three-column layouts.
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.VISIBLE);
					LayoutParams params = new LayoutParams((holder.imageGrid.getWidth()) / 3,(listView.getWidth()) / 4);
					params.weight = 1;
					holder.image1.setLayoutParams(params);
					holder.image2.setLayoutParams(params);
					holder.image3.setLayoutParams(params);	
					holder.image4.setLayoutParams(params);
					holder.image5.setLayoutParams(params);
					holder.image6.setLayoutParams(params);
					holder.image3.setVisibility(View.INVISIBLE);
					holder.image6.setVisibility(View.INVISIBLE);
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(1), holder.image2, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(2), holder.image4, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(3), holder.image5, R.drawable.default_picture, R.drawable.default_picture_fail);		
				}
				break;
				case 5:
				{
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);	
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.VISIBLE);
					LayoutParams params = new LayoutParams((holder.imageGrid.getWidth()) / 3,(listView.getWidth()) / 4);
					params.weight = 1;
					holder.image1.setLayoutParams(params);
					holder.image2.setLayoutParams(params);
					holder.image3.setLayoutParams(params);	
					holder.image4.setLayoutParams(params);
					holder.image5.setLayoutParams(params);
					holder.image6.setLayoutParams(params);
					// Five images fill the first row and two of the second; slot 6 is kept
					// INVISIBLE to hold the third column.
					holder.image6.setVisibility(View.INVISIBLE);
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(1), holder.image2, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(2), holder.image3, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(3), holder.image4, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(4), holder.image5, R.drawable.default_picture, R.drawable.default_picture_fail);
				}
				break;
				case 6:
				{										
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image6.setVisibility(View.VISIBLE);								
					LayoutParams params = new LayoutParams((holder.imageGrid.getWidth()) / 3,(listView.getWidth()) / 4);
					params.weight = 1;
					holder.image1.setLayoutParams(params);
					holder.image2.setLayoutParams(params);
					holder.image3.setLayoutParams(params);	
					holder.image4.setLayoutParams(params);
					holder.image5.setLayoutParams(params);
					holder.image6.setLayoutParams(params);							
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(1), holder.image2, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(2), holder.image3, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(3), holder.image4, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(4), holder.image5, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(5), holder.image6, R.drawable.default_picture, R.drawable.default_picture_fail);							
				}
				break;
				case 7:
				{
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image6.setVisibility(View.VISIBLE);
					holder.image7.setVisibility(View.VISIBLE);
					// Seven images leave slots 8 and 9 INVISIBLE so the last row keeps three equal
					// columns.
					holder.image8.setVisibility(View.INVISIBLE);
					holder.image9.setVisibility(View.INVISIBLE);								
					LayoutParams params = new LayoutParams((holder.imageGrid.getWidth()) / 3,(listView.getWidth()) / 4);
					params.weight = 1;
					holder.image1.setLayoutParams(params);
					holder.image2.setLayoutParams(params);
					holder.image3.setLayoutParams(params);	
					holder.image4.setLayoutParams(params);
					holder.image5.setLayoutParams(params);
					holder.image6.setLayoutParams(params);
					holder.image7.setLayoutParams(params);
					holder.image8.setLayoutParams(params);
					holder.image9.setLayoutParams(params);							
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(1), holder.image2, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(2), holder.image3, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(3), holder.image4, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(4), holder.image5, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(5), holder.image6, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(6), holder.image7, R.drawable.default_picture, R.drawable.default_picture_fail);							
				}
				break;
				case 8:
				{					
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image6.setVisibility(View.VISIBLE);
					holder.image7.setVisibility(View.VISIBLE);
					holder.image8.setVisibility(View.VISIBLE);
					holder.image9.setVisibility(View.INVISIBLE);								
					LayoutParams params = new LayoutParams((holder.imageGrid.getWidth()) / 3,(listView.getWidth())/ 4);
					params.weight = 1;
					holder.image1.setLayoutParams(params);
					holder.image2.setLayoutParams(params);
					holder.image3.setLayoutParams(params);	
					holder.image4.setLayoutParams(params);
					holder.image5.setLayoutParams(params);
					holder.image6.setLayoutParams(params);
					holder.image7.setLayoutParams(params);
					holder.image8.setLayoutParams(params);
					holder.image9.setLayoutParams(params);							
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(1), holder.image2, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(2), holder.image3, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(3), holder.image4, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(4), holder.image5, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(5), holder.image6, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(6), holder.image7, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(7), holder.image8, R.drawable.default_picture, R.drawable.default_picture_fail);		
				}
				break;
				case 9:
				{										
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image6.setVisibility(View.VISIBLE);
					holder.image7.setVisibility(View.VISIBLE);
					holder.image8.setVisibility(View.VISIBLE);
					holder.image9.setVisibility(View.VISIBLE);								
					LayoutParams params = new LayoutParams((holder.imageGrid.getWidth()) / 3,	listView.getWidth() / 4);
					params.weight = 1;
					holder.image1.setLayoutParams(params);
					holder.image2.setLayoutParams(params);
					holder.image3.setLayoutParams(params);	
					holder.image4.setLayoutParams(params);
					holder.image5.setLayoutParams(params);
					holder.image6.setLayoutParams(params);
					holder.image7.setLayoutParams(params);
					holder.image8.setLayoutParams(params);
					holder.image9.setLayoutParams(params);							
					loadImage(thumbImages.get(0), holder.image1, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(1), holder.image2, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(2), holder.image3, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(3), holder.image4, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(4), holder.image5, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(5), holder.image6, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(6), holder.image7, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(7), holder.image8, R.drawable.default_picture, R.drawable.default_picture_fail);
					loadImage(thumbImages.get(8), holder.image9, R.drawable.default_picture, R.drawable.default_picture_fail);							
				}
				break;
			}					
		}	
	}
	
	// Moments without a content URL open the article screen for a result, handled as request code
	// 5 in onActivityResult. Others open the neighbour detail screen with no result expected.
	private void openMoment(MomentInfoVo info){
		if(FormatUtil.isBlank(info.getContentUrl())){						
			// The helper's current moment is switched to the opened one so the detail screen and
			// the return path read the same record.
			App.getInstance().getHelper().setMomentInfo(info);
			// A deletion left set for the circle tab must not remove this row on return.
			App.getInstance().getHelper().setMomentDeleted(false);
			Intent intent = new Intent();
			intent.setClass(SelfNeiborCircleActivity.this, SeeThisArticleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			Bundle bundle = new Bundle();
			bundle.putSerializable("MomentInfoVo", info);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		}else{			
			Intent intent = new Intent(SelfNeiborCircleActivity.this,NeiborDetailActivity.class);
			intent.putExtra("MomentInfoVo", info);
			startActivity(intent);
		}
	} 
	// Registers the player callbacks for this row and then sets the play URL, which starts
	// preparation; both the callbacks and the URL use the moment at position - 1.
	private void setupVideo(final TextureVideoView tex,final ImageView imageView,final ProgressBar mProgressBar,final ImageView videoImage,final int position){
		tex.setOnStateChangeListener(new PlayerStateListener() {

			@Override
			public void onPrepared2(String playUrl) {
				// A successful prepare clears the URL's error count, so later failures start
				// counting from zero again.
				errorCounts.remove(playUrl);
				// The view may have been rebound to another moment while preparing; playback
				// starts only if this row's moment still uses the prepared URL, otherwise the
				// player is reset and the thumbnail shown.
				if(moments.get(position-1).getVideoPath()!=null&&moments.get(position-1).getVideoPath().equals(playUrl)){
					tex.play();
					// The swap from thumbnail and play icon to the video surface is posted through
					// videoHandler after 500 ms, because only the main thread may change view
					// visibility.
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(500);								
								Message msg = videoHandler.obtainMessage();								
								HashMap<String,View> modelView = new HashMap<String,View>();								
								modelView.put("playView",imageView);
								modelView.put("videoProgress",mProgressBar);
								modelView.put("videoImage",videoImage);
								modelView.put("TextureVideoView",tex);
								msg.obj = modelView;
								videoHandler.sendMessage(msg); 
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}else{
					tex.stop();
					if(tex.getMediaPlayer() != null)
					tex.getMediaPlayer().reset();
					imageView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					videoImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(String playUrl ) { //统计播放出错次数，出错少于4次时重试
				
				// Counts consecutive failures per URL: the first error stores 1 and each later one
				// adds 1.
				if(errorCounts.get(playUrl) != null)
				{
					int count = errorCounts.get(playUrl) +1;
					errorCounts.put(playUrl, count);
				}else
				{
					errorCounts.put(playUrl, 1);
				}
				int errorCount = errorCounts.get(playUrl);
				
				if(NetworkUtil.isNetworkAvailable(SelfNeiborCircleActivity.this)){
				  // With the network up, the URL is retried while the count is under 4. Errors 1,
				  // 2 and 3 each trigger a retry and the fourth stops it. The bounds checks skip
				  // rows whose moment has been removed or has no path.
				  if(position > 0 && moments.size()>=position && moments.get(position - 1) != null &&  moments.get(position - 1).getVideoPath() != null && errorCount < 4 ){
					  tex.setPlayUrl(moments.get(position - 1).getVideoPath());
					}
				
				}else{
					// Without a network, retrying cannot succeed, so the player is stopped and the
					// thumbnail and play icon come back.
					tex.stop();
					if(tex.getMediaPlayer() != null)
					tex.getMediaPlayer().reset();
					imageView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					videoImage.setVisibility(View.VISIBLE);
				}
			}
			
		});
		tex.setPlayUrl(moments.get(position-1).getVideoPath());
	}
	
	// Delegates to the App-wide loader with a placeholder shown while loading and a separate image
	// on failure.
	private void loadImage(String url, ImageView view, int placeholderResId, int errorResId) {
		App.getInstance().loadImageWithPlaceholder(this, url, view, placeholderResId, errorResId);
	}
	// Every slot gets a listener even when hidden, so layouts that skip slots, such as the
	// four-image grid, still map taps to the right 1-based slot.
	private void bindImageClicks(ItemHolder holder,final int position){
		holder.image1.setOnClickListener(new ImageClickListener(1, position));      
		holder.image2.setOnClickListener(new ImageClickListener(2, position)); 
		holder.image3.setOnClickListener(new ImageClickListener(3, position));  
		holder.image4.setOnClickListener(new ImageClickListener(4, position)); 
		holder.image5.setOnClickListener(new ImageClickListener(5, position));  
		holder.image6.setOnClickListener(new ImageClickListener(6, position)); 
		holder.image7.setOnClickListener(new ImageClickListener(7, position)); 
		holder.image8.setOnClickListener(new ImageClickListener(8, position)); 
		holder.image9.setOnClickListener(new ImageClickListener(9, position));
	}
}

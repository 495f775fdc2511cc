/*
 * Builds a post from text, one of seven categories, and either photos or one recorded video, then
 * publishes it. Photo state lives in PicLoader's static lists (paths, bitmaps, bitmapTypes) and
 * its pickCount cursor; onCreate and onDestroy reset them, and CircleImageAdapter fills them on a
 * background serial executor. Publishing runs sendMoment, which encodes images as Base64 JPEG,
 * then sendHandler message 11 on the UI thread, then block selection (direct or via popup), then
 * LookdoorApi.addMoment. ActivityHandler handles the reply and, for a video post, chains the video
 * upload before finishing.
 */
package com.norvizo.watchfield.activity.student;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.circle.VideoPlayerActivity;
import com.norvizo.watchfield.app.App;
import app.cache.CircleVideoCache;
import app.cache.CommunityDao;
import com.norvizo.watchfield.common.BitmapType;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.picchoose.PhotoActivity;
import com.norvizo.watchfield.view.picchoose.PicLoader;
import com.norvizo.watchfield.view.picchoose.TestPicActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"HandlerLeak", "InflateParams", "CutPasteId"})
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SendNeighborCircleActivity extends BaseActivity implements View.OnClickListener,
		ActionSheet.ActionSheetListener {
	// Its height is used as a negative vertical offset so the block picker popup covers the
	// header.
	private LinearLayout headerLayout;
	private TextView titleView;
	// Disabled while a post is in flight; the text watcher, the popup's dismiss listener and
	// ActivityHandler enable it again.
	private TextView publishButton;
	private EditText contentEdit;
	private CircleImageAdapter gridAdapter;
	private GridView photoGrid;
	private ImageButton photoButton;
	// Its visibility is the mode switch: sendMoment sends the video thumbnail when it is visible
	// and the photo grid otherwise.
	private RelativeLayout previewLayout;
	private UserLoginEntity userLogin;
	private PopupWindow blockPopup;
	// Path of the recorded video from request 100; onDestroy deletes the file unless
	// CircleVideoCache already holds the path.
	private String imagePath;
	// Intent extra "TYPE"; sendHandler parses it as the post's source number and maps "4" to block
	// type "2", anything else to "1".
	private String sourceType;
	private String titleText;
	// The three category lists are parallel and indexed by position 0 to 6, in the order
	// initCategoryViews adds them.
	private List<ImageView> categoryImages = new ArrayList<>();
	private List<LinearLayout> categoryLayouts = new ArrayList<>();
	private List<Integer> categoryValues = new ArrayList<>();
	// An index into the category lists, not the value sent; 0 preselects the first category, whose
	// value is 1.
	private Integer selectedCategory = 0;
	// Video thumbnail, shown as the preview button's background and encoded as the only image of a
	// video post; recycled in onDestroy.
	private Bitmap imageBitmap;
	// Created lazily by getMessageHandler and shared by the post request and the video upload.
	private Handler messageHandler;

	// 相机拍摄的照片路径
	private String cameraPhotoPath = "";

	/**
	 * 隐藏类型图标
	 *
	 */
	private void hideCategoryImages() {
		if (categoryImages != null && categoryImages.size() > 0) {
			for (ImageView image : categoryImages) {
				image.setVisibility(View.GONE);
			}
		}
	}

	private void initCategoryValues() {
		// Each call appends seven more entries; lookups only use indexes 0 to 6, so value = index
		// + 1.
		int[] data = { 1, 2, 3, 4, 5, 6, 7 };
		for (int i : data) {
			categoryValues.add(i);
		}
	}

	/**
	 * 选择图片完成回调
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 comes from openCamera, 100 returns a recorded video path in extra "path", and
		// 101 comes from VideoPlayerActivity launched in onClick.
		switch (requestCode) {
		case 3: // 拍摄照片
			if (resultCode == RESULT_OK) {
				// The capture is appended only below the limit; with 9 paths and a limit of 9 the
				// new photo is dropped, though its file stays on disk.
				if(PicLoader.paths.size() < App.getInstance().getHelper().getMaxPicCount()){
					photoGrid.setVisibility(View.VISIBLE);
					previewLayout.setVisibility(View.GONE);
					PicLoader.paths.add(cameraPhotoPath);
					// Loads the new path on the serial executor and refreshes the grid when it is
					// done.
					gridAdapter.update();
				}
			}
			break;
		case 100: // 录制视频

			if (resultCode == RESULT_OK) {
				// Switching to video mode hides the grid; sendMoment decides what to send from
				// previewLayout's visibility.
				photoGrid.setVisibility(View.GONE);
				previewLayout.setVisibility(View.VISIBLE);
				imagePath = data.getStringExtra("path");
				imageBitmap = FileUtils.createVideoThumbnail(imagePath);
				BitmapDrawable drawable = new BitmapDrawable(getResources(), imageBitmap);
				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				drawable.setDither(true);
				photoButton.setBackground(drawable);
				// Tapping the thumbnail reaches the R.id.battch_type case of onClick, which opens
				// the player with request 101.
				photoButton.setOnClickListener(this);
			}

			break;
		case 101:
			if (resultCode == RESULT_OK) {
				// A "DELETE" reply removes the video file; either way the screen goes back to
				// photo mode, and imagePath is cleared so onDestroy will not touch the file.
				if (data.getStringExtra("TYPE") != null
						&& data.getStringExtra("TYPE").equals("DELETE")) {
					File f = new File(imagePath);
					if (f.exists()) {
						f.delete();
					}
				}
				photoGrid.setVisibility(View.VISIBLE);
				previewLayout.setVisibility(View.GONE);
				imagePath = null;
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 返回
			finish();
			break;
		case R.id.iv_execute: // 发布
			// Disabled first so a second tap cannot send twice while encoding or uploading.
			publishButton.setEnabled(false);
			sendMoment();
			break;
		case R.id.battch_type:
			// The player gets "SAVE" and the video path; its result comes back through
			// onActivityResult case 101.
			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra("TYPE", "SAVE");
			intent.putExtra("PATH", imagePath);
			startActivityForResult(intent, 101);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore the paths come back but pickCount restarts at 0, so every path is loaded
		// again. gridAdapter is still null on a new instance, because initViews creates it later,
		// and the update call in initViews does the loading.
		if (savedInstanceState != null) {
			// 获得保存变量
			PicLoader.paths = savedInstanceState.getStringArrayList("Bitmap");
			PicLoader.pickCount = 0;
			if(gridAdapter!=null){
				gridAdapter.update();
			}
		} else {
			// A fresh start wipes static picker state left by an earlier composer.
			PicLoader.bitmaps.clear();
			PicLoader.paths.clear();
			PicLoader.bitmapTypes.clear();
			PicLoader.pickCount = 0;
		}
		sourceType = getIntent().getStringExtra("TYPE");
		titleText = getIntent().getStringExtra("TITLE");
		// The limit is set before the layout and adapter exist, because getView and
		// onActivityResult read it.
		App.getInstance().getHelper().setMaxPicCount(9);
		setContentView(R.layout.activity_send_neighbor_circle);
		initViews();
		// userLogin is read after initViews but is only used later, when sendHandler builds the
		// post.
		userLogin = ListUtils.getLoginUser(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discards an unsent video but keeps one that ActivityHandler recorded in CircleVideoCache
		// after a successful upload.
		CircleVideoCache videoCache = new CircleVideoCache(App.getInstance());
		if (imagePath != null && !videoCache.exists(imagePath)) {
			File f = new File(imagePath);
			if (f.exists()) {
				f.delete();
			}
			imagePath = null;
		}else{
			imagePath = null;
		}

		// Recycles every loaded thumbnail; the null check in the next loop skips bitmapTypes
		// entries whose bitmap loadImages already cleared.
		if (PicLoader.bitmaps != null) {
			for (Bitmap bitmap : PicLoader.bitmaps) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		if (PicLoader.bitmapTypes != null) {
			for (BitmapType bitmapType : PicLoader.bitmapTypes) {
				if (bitmapType.getBitmap() != null && !bitmapType.getBitmap().isRecycled()) {
					bitmapType.getBitmap().recycle();
				}
			}
		}
		if (imageBitmap != null) {
			if (!imageBitmap.isRecycled()) {
				imageBitmap.recycle();
			}
			imageBitmap = null;
		}

		// Clears the shared lists so the next composer starts empty with pickCount 0.
		PicLoader.bitmaps.clear();
		PicLoader.paths.clear();
		PicLoader.bitmapTypes.clear();
		PicLoader.pickCount = 0;

		System.gc();
	}

	@Override
	protected void onRestart() {
		// After coming back from another activity, loads any paths added beyond pickCount and
		// refreshes the grid.
		gridAdapter.update();// 启用内部类刷新
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A copy of PicLoader.paths is saved, so clearing the static list later leaves it intact.
		outState.putStringArrayList("Bitmap", new ArrayList<String>(PicLoader.paths)); // 用来保存分步读取记录
		outState.putInt("BitmapMax", PicLoader.pickCount); // 用来保存分步读取记录
	}

	/**
	 * 设置图标
	 */
	private void initCategoryViews() {

		// Each layout and its check image go in at the same index, so index i names the same
		// category in both lists.
		LinearLayout category1Layout = (LinearLayout) findViewCompat(R.id.category1_layout);
		ImageView categoryImage1 = (ImageView) findViewCompat(R.id.category1_image);
		categoryImages.add(categoryImage1);
		categoryLayouts.add(category1Layout);

		LinearLayout category2Layout = (LinearLayout) findViewCompat(R.id.category2_layout);
		ImageView categoryImage2 = (ImageView) findViewCompat(R.id.category2_image);
		categoryImages.add(categoryImage2);
		categoryLayouts.add(category2Layout);

		LinearLayout category3Layout = (LinearLayout) findViewCompat(R.id.category3_layout);
		ImageView categoryImage3 = (ImageView) findViewCompat(R.id.category3_image);
		categoryImages.add(categoryImage3);
		categoryLayouts.add(category3Layout);

		LinearLayout category4Layout = (LinearLayout) findViewCompat(R.id.category4_layout);
		ImageView categoryImage4 = (ImageView) findViewCompat(R.id.category4_image);
		categoryImages.add(categoryImage4);
		categoryLayouts.add(category4Layout);

		LinearLayout category5Layout = (LinearLayout) findViewCompat(R.id.category5_layout);
		ImageView categoryImage5 = (ImageView) findViewCompat(R.id.category5_image);
		categoryImages.add(categoryImage5);
		categoryLayouts.add(category5Layout);

		LinearLayout category6Layout = (LinearLayout) findViewCompat(R.id.category6_layout);
		ImageView categoryImage6 = (ImageView) findViewCompat(R.id.category6_image);
		categoryImages.add(categoryImage6);
		categoryLayouts.add(category6Layout);

		LinearLayout category7Layout = (LinearLayout) findViewCompat(R.id.category7_layout);
		ImageView categoryImage7 = (ImageView) findViewCompat(R.id.category7_image);
		categoryImages.add(categoryImage7);
		categoryLayouts.add(category7Layout);

		// Must run after the seven layouts are added, so categoryValues lines up with them by
		// index.
		initCategoryValues();

		// 每个分类平分一行，每行放置4个分类
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ScreenUtil.getScreenWidth(this) / 4 - 20,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One shared LayoutParams gives every category a width of screen/4 - 20; on a 1080 px
		// screen that is 250 px.
		for (int i = 0; i < categoryLayouts.size(); i++) {
			categoryLayouts.get(i).setLayoutParams(layoutParams);
			final int position = i;
			categoryLayouts.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the selected category again does nothing; any other tap hides all
					// check images and shows only the tapped one.
					if (position != selectedCategory) {
						hideCategoryImages();
						categoryImages.get(position).setVisibility(View.VISIBLE);
						selectedCategory = position;
					}
				}
			});
		}

		// Initial state: only the check image of selectedCategory (index 0 on a fresh start) is
		// visible.
		hideCategoryImages();
		categoryImages.get(selectedCategory).setVisibility(View.VISIBLE);
	}

	/**
	 * 发送同学圈
	 *
	 */
	private void sendMoment() {
		// Checks run in this order: at least one block, then text that is not empty after
		// trimming, then at most 500 characters.
		if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
			ToastUtils.showShort(this, "未入住任何校园，无法发送同学圈");
			return;
		}
		if (contentEdit.getText() == null || contentEdit.getText().toString().trim().length() <= 0) {
			ToastUtils.showShort(this, "分享内容不能是空哦!");
			publishButton.setEnabled(true);
			return;
		} else {
			// The limit counts the untrimmed text: 501 characters are rejected, 500 pass.
			if (contentEdit.getText().toString().length() > 500) {
				ToastUtils.showShort(this, "长度超过输入限制");
				return;
			}
		}

		// Video mode sends one JPEG of the thumbnail with file type 2. ActivityHandler uploads the
		// video file itself after the post reply carries a non-null msg.obj.
		if (previewLayout.getVisibility() == View.VISIBLE) {
			if (imagePath != null && !imagePath.isEmpty() && imageBitmap != null) {
				MomentInfoVo momentInfoVo = new MomentInfoVo();
				momentInfoVo.setFileType(2);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
				List<String> data = new ArrayList<String>();
				data.add(
						Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
				momentInfoVo.setImagePaths(data);

				// Goes through sendHandler even on the UI thread, so both modes finish in the same
				// code.
				Message msg = sendHandler.obtainMessage();
				msg.obj = momentInfoVo;
				msg.what = 11;
				sendHandler.sendMessage(msg);
			}
		} else {
			// Photo encoding runs on a worker thread behind a loading dialog, which sendHandler
			// dismisses.
			progressDialog = LoadingDialog.show(SendNeighborCircleActivity.this, "正在处理...",
					false, null);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					MomentInfoVo momentInfoVo = new MomentInfoVo();
					List<String> data = new ArrayList<>();
					// Index i refers to the same image in bitmapTypes and bitmaps, because
					// loadImages appends to both in the same step.
					for (int i = 0; i < PicLoader.bitmapTypes.size(); i++) {
						BitmapType bitmapType = PicLoader.bitmapTypes.get(i);
						// Long images are decoded again from their path rather than taken from the
						// grid thumbnail. If the quality-100 JPEG is over 500 KB (600,000 bytes /
						// 1024 = 585), the bitmap goes through compressToSize(temp, 1024) and is
						// encoded again.
						if (bitmapType.isLongType()) {
							Bitmap temp = null;
							ByteArrayOutputStream byteArrayOutputStream = null;
							try {
								temp = PicLoader.loadScaledBitmap(bitmapType.getPath());
								byteArrayOutputStream = new ByteArrayOutputStream();
								temp.compress(Bitmap.CompressFormat.JPEG, 100,
										byteArrayOutputStream);
								if (byteArrayOutputStream.toByteArray().length / 1024 > 500) {
									Bitmap scaled = PicLoader.compressToSize(temp, 1024);
									// The original is recycled only when compressToSize returned a
									// new object; otherwise temp would be recycled and then
									// compressed.
									if (scaled != temp) {
										temp.recycle();
									}
									temp = scaled;
									byteArrayOutputStream.reset();
									temp.compress(Bitmap.CompressFormat.JPEG, 100,
											byteArrayOutputStream);
								}

								data.add(Base64.encodeToString(byteArrayOutputStream.toByteArray(),
										Base64.DEFAULT));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							if (byteArrayOutputStream != null) {
								try {
									byteArrayOutputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (temp != null) {
								temp.recycle();
							}
						} else {
							// Other images reuse the bitmap already loaded for the grid, encoded
							// at quality 100.
							Bitmap bitmap = PicLoader.bitmaps.get(i);
							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
							data.add(Base64.encodeToString(byteArrayOutputStream.toByteArray(),
									Base64.DEFAULT));
							try {
								byteArrayOutputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}
					momentInfoVo.setImagePaths(data);

					Message msg = sendHandler.obtainMessage();
					msg.obj = momentInfoVo;
					msg.what = 11;
					sendHandler.sendMessage(msg);

				}
			}).start();
		}

	}

	// Created in a field initializer, so it runs on the UI thread and can touch views and open
	// dialogs.
	Handler sendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 11) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				MomentInfoVo momentInfoVo = (MomentInfoVo) msg.obj;
				// Text, category, user and source are filled in here, so the post uses the text as
				// it is when the message is handled.
				momentInfoVo.setContent(contentEdit.getText().toString());
				momentInfoVo.setCategory(categoryValues.get(selectedCategory));
				momentInfoVo.setResidentLoginId(userLogin.getId());
				// sourceType must be numeric; a missing or non-numeric "TYPE" extra makes parseInt
				// throw NumberFormatException.
				momentInfoVo.setSource(Integer.parseInt(sourceType));

				CommunityDao communityDao2 = new CommunityDao(App.getInstance());
				String type = sourceType.equals("4") ? "2" : "1";
				List<BlockInfoVo> blocks = communityDao2.getBlocksByType(userLogin.getLoginNum(),
						type);
				// Exactly one matching block is posted to directly; zero or several open the
				// picker, which for zero shows an empty list.
				if (blocks.size() == 1) {
					//发送同学圈
					progressDialog = LoadingDialog.show(SendNeighborCircleActivity.this, "正在上传...",
							false, null);
					momentInfoVo.setBlockCode(blocks.get(0).getBlockCode());
					LookdoorApi.addMoment(1, -1, momentInfoVo, getMessageHandler());
				} else {
					showBlockPicker((MomentInfoVo) msg.obj, blocks);
				}

			}
		}
	};

	@Override
	protected void initViews() {
		super.initViews();
		// initListeners runs first so that publishButton exists before the text watcher refers to
		// it.
		initListeners();
		photoGrid = (GridView) findViewCompat(R.id.circle_photo_grid);
		gridAdapter = new CircleImageAdapter(this);
		gridAdapter.update();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenWidth(this) / 3 * 3);
		photoGrid.setLayoutParams(layoutParams);
		photoGrid.setAdapter(gridAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell at position bitmaps.size() is the add button: it asks for camera
				// permission and then shows the photo sheet. Any other cell opens PhotoActivity at
				// that index ("ID").
				if (position == PicLoader.bitmaps.size()) {
					setTheme(R.style.ActionSheetStyleIOS7);
					checkCameraPermission(new PermissionCallback() {
						@Override
						public void onGranted() {
							showPhotoSheet();
						}
						@Override
						public void onDenied() {}
					});
				} else {
					Intent intent = new Intent(SendNeighborCircleActivity.this, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}

		});
		contentEdit = (EditText) findViewCompat(R.id.content);
		contentEdit.setFilters(TextInputFilter.getInstance().getFilters());
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text, even whitespace, enables publishing; sendMoment's trim check rejects
				// text that is only whitespace.
				if (s.length() > 0) {
					publishButton.setEnabled(true);
				} else {
					publishButton.setEnabled(false);
				}
			}
		});

		// Both views must be found here, because onActivityResult and sendMoment use them later.
		photoButton = (ImageButton) findViewCompat(R.id.battch_type);
		previewLayout = (RelativeLayout) findViewCompat(R.id.battch_layout);

		initCategoryViews();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		headerLayout = (LinearLayout) findViewCompat(R.id.head_layout);
		titleView = (TextView) findViewCompat(R.id.tv_title);
		// titleText must already be set; onCreate reads the intent extras before setContentView
		// and initViews.
		titleView.setText(titleText);
		findViewCompat(R.id.iv_back).setOnClickListener(this);
		publishButton = (TextView) findViewCompat(R.id.iv_execute);
		publishButton.setText("发布");
		publishButton.setVisibility(View.VISIBLE);
		publishButton.setOnClickListener(this);
		// Stays disabled until the text watcher sees at least one character.
		publishButton.setEnabled(false);
	}

	// 公用的handler
	public Handler getMessageHandler() {
		if (messageHandler == null) {
			messageHandler = new ActivityHandler(SendNeighborCircleActivity.this);
		}
		return messageHandler;
	}

	// Static, holding the activity only by WeakReference, so a late network reply cannot keep a
	// destroyed activity alive; replies that arrive after finishing are ignored.
	static class ActivityHandler extends Handler {
		private WeakReference<SendNeighborCircleActivity> activityRef;

		public ActivityHandler(SendNeighborCircleActivity activity) {
			activityRef = new WeakReference<SendNeighborCircleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SendNeighborCircleActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Every reply, success or failure, re-enables publishing and dismisses the progress
			// dialog before dispatching.
			if (activity.publishButton != null) {
				activity.publishButton.setEnabled(true);
			}
			activity.dismissProgress();
			// Every reply must carry "code" and "message" in its data bundle; a missing key makes
			// toString throw.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			// The what values match the first two arguments of the calls: addMoment(1, -1, ...)
			// and uploadMomentVideo(2, -2, ...).
			switch (msg.what) {
			case -2:
			case -1:
				activity.showErrorToast(activity, code, message, true);
				break;
			case 1:
				switch (code) {
				case "1096":
					activity.showNoticeDialog();
					break;
				case "200":
					
					// A non-null obj is passed as a string to the video upload, which reuses this
					// handler so its reply arrives as what 2; a post without obj is complete here.
					if(msg.obj!=null){
						LookdoorApi.uploadMomentVideo(2, -2, new File(activity.imagePath),
								(String) msg.obj, this);
					}else{
						ToastUtils.showShort(activity, "发送成功");
						// Marks the feed for reload before closing.
						App.getInstance().getHelper().setNeedRefresh(true);
						activity.finish();
					}
					
					break;
				case "1163":
					activity.showDialog(message);
					break;
				default:
					activity.showErrorToast(activity, code, message, true);
					break;
				}

				break;

			// 上传视频
			case 2:
				if (code.equals("200")) {
					// Recording the path makes onDestroy keep the uploaded video file instead of
					// deleting it.
					new CircleVideoCache(App.getInstance()).insert(activity.imagePath);
					ToastUtils.showShort(activity, "发送成功");
					App.getInstance().getHelper().setNeedRefresh(true);
					activity.finish();
				} else {
					switch (code) {
					case "1096":
						activity.showNoticeDialog();
						break;
					case "1163":
						activity.showDialog(message);
						break;
					default:
						activity.showErrorToast(activity, code, message, true);
						break;
					}
				}

				break;
			default:
				// Any other what value gets the generic request-failed toast.
				ToastUtils.showShort(activity, activity.getString(R.string.requestFailed));
				break;
			}
		}
	}

	/**
	 * 拍照
	 */
	public void openCamera() {
		// 隐式传递
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The directory string is joined directly to a timestamp name such as 1700000000000.jpg.
		// cameraPhotoPath then holds the full file path, which request 3 appends to the list.
		cameraPhotoPath = StorageDirs.getInstance().getImageDir(this);
		File file = new File(cameraPhotoPath + System.currentTimeMillis() + ".jpg");
		cameraPhotoPath = file.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 3);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showPhotoSheet() {
		ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
		builder.setCancelButtonTitle("取消");
		// The order of these buttons sets the indexes in onSheetItemClick: 0 is 拍照 and 1 is
		// 从相册中选择.
		builder.setOtherButtonTitles("拍照", "从相册中选择");
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(this);
		builder.show();
	}

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int whichButton) {
		if (whichButton == 0) {
			// 拍照
			openCamera();
		} else if (whichButton == 1) {
			// 选用图片
			startActivity(new Intent(this, TestPicActivity.class));
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	// Used for reply code 1163: a notice with a single OK button that closes it, and the right
	// button hidden.
	protected void showDialog(String message) {
		loadingDialog = new MessageDialog(this, R.style.CustomDialog, getString(R.string.notice),
				message);
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setLeftButton(View.VISIBLE, getString(R.string.ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadingDialog.dismiss();
					}
				});
		loadingDialog.setRightButton(View.GONE, null, null);
	}

	// Opens a full-screen popup that lists the blocks by name; a tap on a name sets that block's
	// code on the post and sends it.
	public void showBlockPicker(final MomentInfoVo momentInfoVo, final List<BlockInfoVo> blocks) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_pick_address, null);
		blockPopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		blockPopup.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		blockPopup.setBackgroundDrawable(dw);
		blockPopup.setFocusable(true);

		ListView addressList = (ListView) view.findViewById(R.id.address_list);
		LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
		// Any touch on the outer layout closes the popup, which works as cancel.
		parentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (blockPopup != null) {
					blockPopup.dismiss();
				}
				return false;
			}
		});

		TextView blockTitle = (TextView) view.findViewById(R.id.address_pop_title);
		// The click listener makes the title take its own touches, so taps on it do not reach the
		// parent's close-on-touch listener.
		blockTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});

		// Names are kept in block order, so the list position also indexes blocks.
		String[] data = new String[blocks.size()];
		for (int i = 0; i < blocks.size(); i++) {
			data[i] = blocks.get(i).getBlockName();
		}
		addressList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_pick_address, data));
		addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (blockPopup != null) {
					blockPopup.dismiss();
				}
				progressDialog = LoadingDialog.show(SendNeighborCircleActivity.this, "正在上传...",
						false, null);
				// 发送同学圈
				momentInfoVo.setBlockCode(blocks.get(position).getBlockCode());
				LookdoorApi.addMoment(1, -1, momentInfoVo, getMessageHandler());
			}
		});
		// Runs after both a pick and a cancel: it restores window alpha and re-enables publishing.
		blockPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				publishButton.setEnabled(true);
			}
		});
		// Dims the activity to half opacity while the picker is shown.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);

		// Anchored under the title, then moved up by the header height so the popup starts at the
		// header's top.
		blockPopup.showAsDropDown(titleView, 0, -headerLayout.getHeight());
	}

	@SuppressLint("HandlerLeak")
	public class CircleImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CircleImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		// **********************handler内部类启动**************************
		Handler reloadHandler = new Handler() // 内容显示监视器
		{
			// Built when the adapter is constructed on the UI thread, so notifyDataSetChanged runs
			// there even though loads happen on the executor.
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					gridAdapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};

		/**
		 * 循环启动读取. Loads run one at a time, so two updates never load the same path twice.
		 */
		public void loadImages() {
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					// Loads from pickCount to the end of paths: with 3 paths and pickCount 1, it
					// loads indexes 1 and 2. A failed path is removed instead of counted, so the
					// size shrinks and the loop still ends.
					while (PicLoader.pickCount != PicLoader.paths.size()) {
						try {
							String path = PicLoader.paths.get(PicLoader.pickCount);
							System.out.println(path);
							BitmapType bt = new BitmapType();
							bt = PicLoader.loadBitmapType(path);
							// The bitmap goes into bitmaps while the BitmapType keeps only its
							// path and flags, so both lists grow together and stay aligned by
							// index.
							PicLoader.bitmaps.add(bt.getBitmap());
							if(bt.getBitmap()!= null){
								bt.setBitmap(null);
							}
							PicLoader.bitmapTypes.add(bt);
							PicLoader.pickCount = PicLoader.pickCount + 1;
							Message message = new Message();
							message.what = 1;
							reloadHandler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							PicLoader.paths.remove(PicLoader.pickCount);
						}
					}
					// A last refresh is sent even if nothing was loaded.
					Message message = new Message();
					message.what = 1;
					reloadHandler.sendMessage(message);
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_communication_success_photo,
						parent, false);
				holder = new ViewHolder();
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.communication_photo_imageview);
				// 计算图片大小
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ScreenUtil.getScreenWidth(SendNeighborCircleActivity.this) / 3 - 5,
						ScreenUtil.getScreenWidth(SendNeighborCircleActivity.this) / 3 - 5);
				holder.photoView.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions at or past the bitmap count show the add image. When the count reaches the
			// limit (9 bitmaps, position 9), the add cell is hidden.
			if (position >= PicLoader.bitmaps.size()) {
				holder.photoView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.photo_select_btn_bg));
				if(position == App.getInstance().getHelper().getMaxPicCount()){
					holder.photoView.setVisibility(View.GONE);
				}
					
			} else {
				// Made visible again because a recycled view may have been the hidden add cell.
				holder.photoView.setVisibility(View.VISIBLE);
				holder.photoView.setImageBitmap(PicLoader.bitmaps.get(position));
			}

			return convertView;
		}

		public void update() {
			loadImages();
		}

		public class ViewHolder {
			public ImageView photoView;
		}

		@Override
		public int getCount() {
			// The extra 1 is the add cell, so there is always at least one item, even with no
			// photos.
			return PicLoader.bitmaps.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
	}
}

/*
 * Lets the user compose a neighborhood post with text, pictures or one recorded video, and a
 * target block, then sends it to the server. Picked pictures live in PicLoader's static lists.
 * PhotoGridAdapter decodes them off the main thread and shows them in a grid that ends with an add
 * tile. On publish, sendMoment validates the input and encodes the pictures, or the video
 * thumbnail, as Base64 JPEG into a MomentInfoVo. It passes that through uploadHandler to
 * sendMomentToServer, which fills in the rest and calls LookdoorApi.addMoment. ReleaseHandler
 * handles the replies, uploads the video as a second step when needed, and closes the screen on
 * success, while onCreate and onDestroy reset the static lists.
 */
package com.norvizo.watchfield.activity.circle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.BitmapType;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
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

import app.cache.CircleVideoCache;
import app.cache.CommunityDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the title bar, preview and community views, and its
 * own ActionSheet listener for the photo source sheet.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
@SuppressLint({ "HandlerLeak", "InflateParams", "CutPasteId" })
public class ReleaseNeiborActivity extends BaseActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {
	private TextView titleView;
	private TextView publishView;

	private EditText contentEdit;

	private TextView communityView;
	private TextView wordCountView;

	private GridView photoGrid;
	private PhotoGridAdapter photoAdapter;

	private ImageButton previewButton;
	private RelativeLayout previewLayout;

	// Path returned by request 100. It is non-null while a video is attached and set back to null
	// by request 101 or onDestroy.
	private String videoPath;

	// Loaded from CommunityDao in initViews and handed whole to the community chooser;
	// selectedBlock starts as its first entry and must be non-null to send.
	private ArrayList<BlockInfoVo> blockList;
	private BlockInfoVo selectedBlock;

	// Video thumbnail; in video mode it is also the only image sent, and onDestroy recycles it.
	private Bitmap previewBitmap;

	// Created lazily by getHandler and receives every server reply for this screen.
	private Handler activityHandler;
	private String title;

	// Replaced in onCreate by the "type" extra.
	private Integer category = 0;

	private UserLoginEntity loginEntity;

	// Built on the main thread with the activity, so handleMessage runs there even when the
	// picture worker thread posts to it; 11 is the only what value it acts on.
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				if (progressDialog != null) {
					// The encoding dialog is closed before sendMomentToServer opens the uploading
					// one.
					progressDialog.dismiss();
				}
				sendMomentToServer(msg);
			}
		};
	};

	// Runs after onClick has disabled the publish button. Each failed check returns early, and
	// several of them re-enable the button so the user can try again.
	private void sendMoment() {
		if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
			ToastUtils.showShort(ReleaseNeiborActivity.this, "未入住任何小区，无法发送邻里圈");
			return;
		}
		if (selectedBlock == null) {
			ToastUtils.showShort(ReleaseNeiborActivity.this, "未入住任何小区，无法发送邻里圈");
			publishView.setEnabled(true);
			return;
		}
		// Whitespace-only text counts as empty, since "   " trims to length 0.
		if (contentEdit.getText() == null
				|| contentEdit.getText().toString().trim().length() <= 0) {
			ToastUtils.showShort(ReleaseNeiborActivity.this, "分享内容不能是空哦!");
			publishView.setEnabled(true);
			return;
		} else if (contentEdit.getText().toString().length() > 500) {
			ToastUtils.showShort(ReleaseNeiborActivity.this, "长度超过输入限制");
			return;
		}
		// A visible preview layout means video mode. The thumbnail, at JPEG quality 100, is the
		// single image and file type is 2; it is encoded on the main thread because only one
		// bitmap is involved.
		if (previewLayout.getVisibility() == View.VISIBLE) {
			// Leaves silently if the video path or its thumbnail is missing.
			if (FormatUtil.isBlank(videoPath) || previewBitmap == null) {
				return;
			}
			MomentInfoVo moment = new MomentInfoVo();
			moment.setFileType(2);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			List<String> imgPaths = new ArrayList<String>();
			imgPaths.add(Base64.encodeToString(out.toByteArray(),
					Base64.DEFAULT));
			moment.setImagePaths(imgPaths);
			Message msg = uploadHandler.obtainMessage();
			msg.obj = moment;
			msg.what = 11;
			uploadHandler.sendMessage(msg);
		} else {
			// Picture mode: each file may be decoded, rotated and compressed, so the work runs on
			// a worker thread behind a progress dialog.
			progressDialog = LoadingDialog.show(ReleaseNeiborActivity.this,
					"正在处理...", false, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					MomentInfoVo moment = new MomentInfoVo();
					List<String> imgPaths = new ArrayList<String>();
					LogUtils.logInfo("MainApplication", "upload1111111===="
							+ FormatUtil.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
					// Indexes bitmapTypes and PicLoader.bitmaps with the same i, which relies on
					// loadBitmaps adding to both lists in step.
					for (int i = 0; i < PicLoader.bitmapTypes.size(); i++) {
						BitmapType bitmapType = PicLoader.bitmapTypes.get(i);
						Bitmap bitmap = null;
						// Long types are read again from their file rather than taken from the
						// cached bitmap: scaled load, EXIF rotation, then JPEG at quality 70.
						if (bitmapType.isLongType()) {
							ByteArrayOutputStream mBaos = null;
							try {
								int degree = BitmapUtil.readPictureDegree(bitmapType
										.getPath());
								bitmap = PicLoader
										.loadScaledBitmap(bitmapType.getPath());
								bitmap = BitmapUtil.rotateBitmap(bitmap,degree);
								mBaos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 70, mBaos);
								//判断压缩后大小大于500K的再压一次
								if(mBaos.toByteArray().length/1024 > 500){
									Bitmap compressed = PicLoader.compressToSize(bitmap, 1024);
									// The original is recycled only when compressToSize returned a
									// different bitmap; otherwise it would recycle the one about
									// to be encoded.
									if (compressed != bitmap) {
										bitmap.recycle();
									}
									bitmap = compressed;
									mBaos.reset();
									bitmap.compress(Bitmap.CompressFormat.JPEG, 70, mBaos);
								}
								imgPaths.add(Base64.encodeToString(mBaos.toByteArray(), Base64.DEFAULT));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (mBaos != null) {
								try {
									mBaos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Only the Base64 string is needed from here on, so the freshly loaded
							// bitmap is freed.
							if(bitmap != null){
								bitmap.recycle();
							}
						} else {
							// Other types reuse the bitmap already decoded for the grid. It is not
							// recycled because the grid still shows it.
							bitmap = PicLoader.bitmaps.get(i);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
							imgPaths.add(Base64.encodeToString(bos.toByteArray(),
									Base64.DEFAULT));
							try {
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					LogUtils.logInfo("MainApplication", "upload22222222====" + FormatUtil.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
					moment.setImagePaths(imgPaths);
					// Hands the finished moment back to the main thread with what 11.
					Message msg = uploadHandler.obtainMessage();
					msg.obj = moment;
					msg.what = 11;
					uploadHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	// The same instance serves the addMoment reply and the follow-up video upload reply.
	public Handler getHandler() {
		if (activityHandler == null) {
			activityHandler = new ReleaseHandler(this);
		}
		return activityHandler;
	}

	// 调用系统照相机
	public void takePhoto() {
		// The photo file is named from the current millisecond under the image directory.
		// cameraPath keeps the full path so request 3 in onActivityResult can add it to the picks.
		Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
		cameraPath = StorageDirs.getInstance().getImageDir(this);
		File file = new File(cameraPath + System.currentTimeMillis() + ".jpg");
		cameraPath = file.getPath();
		it.putExtra("output", Uri.fromFile(file));
		startActivityForResult(it, 3);
	}

	// Sheet index 0 is the camera and index 1 the album; onSheetItemClick maps them.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showPhotoSheet() {
		ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(ReleaseNeiborActivity.this,
				getFragmentManager());
		builder.setCancelButtonTitle("取消");
		builder.setOtherButtonTitles("拍照", "从相册中选择");
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(ReleaseNeiborActivity.this);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Request 3 is the camera, 100 returns a video "path", 101
		// comes back from VideoPlayerActivity and 102 from the community chooser.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				// A camera photo is added only while fewer than the maximum pictures are held. It is
				// loaded here, since Android delivers this result after onRestart.
				if (PicLoader.paths.size() < App.getInstance().getHelper()
						.getMaxPicCount()) {
					photoGrid.setVisibility(View.VISIBLE);
					previewLayout.setVisibility(View.GONE);
					PicLoader.paths.add(cameraPath);
					photoAdapter.update();
				}
				break;
			// Switches to video mode: the grid is hidden, and the thumbnail becomes the tiled
			// background of previewButton, whose click opens the player.
			case 100:
				photoGrid.setVisibility(View.GONE);
				previewLayout.setVisibility(View.VISIBLE);
				videoPath = data.getStringExtra("path");
				previewBitmap = FileUtils.createVideoThumbnail(videoPath);
				BitmapDrawable bd = new BitmapDrawable(this.getResources(),
						previewBitmap);
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				bd.setDither(true);
				previewButton.setBackground(bd);
				previewButton.setOnClickListener(this);
				break;

			// The file is deleted only when the player returns TYPE "DELETE". Either way the
			// screen goes back to picture mode and videoPath is cleared, so onDestroy no longer
			// treats that file as attached.
			case 101:
				if (data.getStringExtra("TYPE") != null
						&& data.getStringExtra("TYPE").equals("DELETE")) {
					File videoFile = new File(videoPath);
					if (videoFile.exists())
						videoFile.delete();
				}
				photoGrid.setVisibility(View.VISIBLE);
				previewLayout.setVisibility(View.GONE);
				videoPath = null;
				break;
			case 102:
				// The chooser's "community" extra replaces the default first block.
				selectedBlock = (BlockInfoVo) data.getExtras().get("community");
				LogUtils.logDebug("Tag", App.getGson().toJson(selectedBlock));
				communityView.setText(selectedBlock.getBlockName());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.previewButton:
			intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra("TYPE", "SAVE");
			intent.putExtra("PATH", videoPath);
			startActivityForResult(intent, 101);
			break;
		case R.id.btn_titleBarConfirm:
			// Disabled before sending to stop a second tap; validation failures or ReleaseHandler
			// turn it back on.
			publishView.setEnabled(false);
			sendMoment();
			break;
		case R.id.btn_titleBarBack:
			this.finish();
			break;
		case R.id.communityView:
			intent = new Intent(this, ChooseReleaseCommunityActivity.class);
			intent.putExtra("community", blockList);
			startActivityForResult(intent, 102);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PicLoader lists are static and outlive this activity. A fresh start empties them. A
		// restore brings back the paths and resets pickCount, and initViews then reloads the bitmaps
		// from those paths.
		if (savedInstanceState != null) {
			PicLoader.paths = savedInstanceState.getStringArrayList("Bitmap");
			PicLoader.pickCount = 0;
			if (photoAdapter != null) {
				photoAdapter.update();
			}
		} else {
			PicLoader.bitmaps.clear();
			PicLoader.paths.clear();
			PicLoader.bitmapTypes.clear();
			PicLoader.pickCount = 0;
		}
		
		// category falls back to the int value of moment_info_category_one when the intent has no
		// "type".
		title = this.getIntent().getStringExtra("TITLE");
		category = this.getIntent().getIntExtra("type", EnumStatus.moment_info_category_one.getIntValue());
		picPath = this.getIntent().getStringExtra("picpath");
		Log.i("picPath",cameraPath);
		// The maximum is set before initViews, because getView and request 3 read it.
		App.getInstance().getHelper().setMaxPicCount(9);
		setContentView(R.layout.mm_neibour_release);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CircleVideoCache cache = new CircleVideoCache(App.getInstance());
		// The video file survives only if CircleVideoCache has recorded it, which ReleaseHandler
		// does after a successful video upload.
		if (videoPath != null && !cache.exists(videoPath)) {
			// 如果这个路径没有被缓存记录，则删除之前本地存储的影音，否则不予删除
			File videoFile = new File(videoPath);
			if (videoFile.exists()) {
				videoFile.delete();
			}
			videoPath = null;
		} else {
			videoPath = null;
		}
		// Every decoded picture is recycled, then the static lists and pickCount are emptied so
		// the next compose screen starts clean.
		if (PicLoader.bitmaps != null) {
			for (Bitmap bitmap : PicLoader.bitmaps) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		if (PicLoader.bitmapTypes != null) {
			for (BitmapType type : PicLoader.bitmapTypes) {
				if (type.getBitmap() != null && !type.getBitmap().isRecycled()) {
					type.getBitmap().recycle();
				}
			}
		}

		if (previewBitmap != null) {
			if (!previewBitmap.isRecycled()) {
				previewBitmap.recycle();
			}
			previewBitmap = null;
		}
		PicLoader.bitmaps.clear();
		PicLoader.paths.clear();
		PicLoader.bitmapTypes.clear();
		PicLoader.pickCount = 0;

		System.gc();
	}

	// Redraws the grid when the activity comes back to the front, so picks added to
	// PicLoader.paths meanwhile are decoded and shown.
	@Override
	protected void onRestart() {
		LogUtils.logDebug("ReleaseNeibor", "onRestart");
		photoAdapter.update();
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A copy is saved, since onDestroy clears PicLoader.paths.
		outState.putStringArrayList("Bitmap", new ArrayList<String>(PicLoader.paths));
		outState.putInt("BitmapMax", PicLoader.pickCount);
	}

	@Override
	protected void initViews() {
		// initListeners runs first through the super call chain, so the title bar views exist
		// before the text watcher uses publishView.
		super.initViews();

		initListeners();

		loginEntity = ListUtils.getLoginUser(this);

		photoGrid = (GridView) findViewCompat(R.id.photoGrid);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photoAdapter = new PhotoGridAdapter(this);
		photoAdapter.update();
		// The grid height is the screen width rounded down to a multiple of 3: 1081 / 3 = 360,
		// times 3 gives 1080.
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				ScreenUtil.getScreenWidth(this),
				ScreenUtil.getScreenWidth(this) / 3 * 3);
		photoGrid.setLayoutParams(lp);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cell at index bitmaps.size() is the add tile. It asks for camera permission
				// before showing the sheet; any other cell opens PhotoActivity with its index as
				// "ID".
				if( position == PicLoader.bitmaps.size()){
					ReleaseNeiborActivity.this.setTheme(R.style.ActionSheetStyleiOS7);
					ReleaseNeiborActivity.this.checkCameraPermission(new BaseActivity.PermissionCallback() {
						@Override
						public void onGranted() {
							ReleaseNeiborActivity.this.showPhotoSheet();
						}

						@Override
						public void onDenied() {
						}
					});
				}else {
					Intent intent = new Intent(ReleaseNeiborActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					ReleaseNeiborActivity.this.startActivity(intent);
				}
			}
		});

		contentEdit = (EditText) findViewCompat(R.id.contentEdit);
		contentEdit.setFilters(TextInputFilter.getInstance().getFilters());
		contentEdit.addTextChangedListener(new TextWatcher() {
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
				// The counter shows 200 minus the length, for example 150 characters gives "50字";
				// empty text disables publishing.
				if (s.length() > 0) {
					publishView.setEnabled(true);
					wordCountView.setText(200 - s.length() + "字");
				} else {
					publishView.setEnabled(false);
					wordCountView.setText("200字");
				}
			}
		});
		previewButton = (ImageButton) findViewCompat(R.id.previewButton);
		previewLayout = (RelativeLayout) findViewCompat(R.id.recordedLayout);
		communityView = (TextView) findViewCompat(R.id.communityView);
		wordCountView = (TextView) findViewCompat(R.id.wordCountView);
		communityView.setOnClickListener(this);
		CommunityDao dao = new CommunityDao(App.getInstance());
		// Only blocks of type "1" for the logged-in user's number are offered.
		blockList = (ArrayList<BlockInfoVo>) dao.getBlocksByType(
				loginEntity.getLoginNum(),"1");
		if (!ListUtils.isEmpty(blockList)) {
			selectedBlock = blockList.get(0);
			communityView.setText(selectedBlock.getBlockName());
		}
		// With exactly one block there is nothing to choose, so the chooser is disabled.
		if(blockList != null && blockList.size() == 1){
			
			communityView.setEnabled(false);
		}else{
			communityView.setEnabled(true);
		}
		// A "picpath" extra preloads one picture into the grid.
		if(!FormatUtil.isBlank(picPath)){
			PicLoader.paths.add(picPath);
			photoAdapter.update();
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.tv_titleBarTitle);
		titleView.setText(title);
		findViewCompat(R.id.btn_titleBarBack).setOnClickListener(this);
		publishView = (TextView) findViewCompat(R.id.btn_titleBarConfirm);
		publishView.setText("发布");
		publishView.setVisibility(View.VISIBLE);
		publishView.setOnClickListener(this);
		// Publishing stays disabled until the text watcher sees text.
		publishView.setEnabled(false);
	}

	// Fills in the fields sendMoment left out, including source 1 and the selected block's code.
	// It then asks addMoment to answer with what 5704 on success and -5704 on failure, delivered
	// to getHandler().
	private void sendMomentToServer(Message msg) {
		MomentInfoVo moment = (MomentInfoVo) msg.obj;
		moment.setContent(contentEdit.getText().toString());
		moment.setCategory(category);
		moment.setResidentLoginId(loginEntity.getId());
		moment.setSource(Integer.parseInt("1"));
		moment.setBlockCode(selectedBlock.getBlockCode());
		progressDialog = LoadingDialog.show(this, "正在上传...", false, null);
		LookdoorApi.addMoment(5704, -5704, moment, getHandler());
	}

	// Holds the activity weakly so a pending reply does not keep it alive, and drops replies once
	// the activity is finishing.
	static class ReleaseHandler extends Handler {
		private WeakReference<ReleaseNeiborActivity> activityRef;

		public ReleaseHandler(ReleaseNeiborActivity activity) {
			activityRef = new WeakReference<ReleaseNeiborActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ReleaseNeiborActivity activity;
			if ((activity = activityRef.get()) != null && !activity.isFinishing()) {
				if (activity.publishView != null)
					activity.publishView.setEnabled(true);
				activity.dismissProgress();
				// Every reply must carry "code" and "message" in its data. The button and dialog
				// are reset before branching on what and then on code.
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				switch (msg.what) {
				case -5704:
					activity.showErrorToast(activity, code, message, true);
					break;
				case 5704:
					LogUtils.logInfo("MainApplication", "upload33333333====" + FormatUtil.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
					switch (code) {
					case "200":
						// a returned object means a video still has to be uploaded
						if (msg.obj != null) {
							// The video upload reports success as 5705 and reuses -5704 for
							// failure, so both steps share this handler.
							LookdoorApi.uploadMomentVideo(5705, -5704,
									new File(activity.videoPath), (String) msg.obj, this);
						} else {
							ToastUtils.showShort(activity, "发送成功");
							App.getInstance().getHelper().setNeedRefresh(true);
							activity.finish();
						}
						break;
					case "1096":
						activity.showNoticeDialog();
						break;
					case "1163":
						activity.showErrorDialog(message);
						break;
					default:
						activity.showErrorToast(activity, code, message, true);
					}
					break;
				case 5705:
					switch (code) {
					case "200":
						// Recording the path in the cache keeps onDestroy from deleting the
						// uploaded video.
						new CircleVideoCache(App.getInstance()).insert(activity.videoPath);
						ToastUtils.showShort(activity, "发送成功");
						App.getInstance().getHelper().setNeedRefresh(true);
						activity.finish();
						break;
					case "1096":
						activity.showNoticeDialog();
						break;
					case "1163":
						activity.showErrorDialog(message);
						break;
					default:
						activity.showErrorToast(activity, code, message, true);
					}
					break;
				default:
					ToastUtils.showShort(activity, activity.getString(R.string.toast_serverError));
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Decoding happens off the main thread, and the redraw is posted back through
		 * updateHandler. When pickCount already equals the number of paths, no decoding is done
		 * and only a redraw is posted. Loads run one at a time, so two updates never overlap.
		 */
		public void loadBitmaps() {
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					if (PicLoader.pickCount == PicLoader.paths.size()) {
						// 该循环不进行加载操作
						Message msg = new Message();
						msg.what = 1;
						updateHandler.sendMessage(msg);
					} else {
						try {
							// A reload clears both lists and decodes every path again, rotating
							// each by its EXIF degree; pickCount is increased once per decoded
							// path.
							PicLoader.bitmaps.clear();
							PicLoader.bitmapTypes.clear();
							for (String fn : PicLoader.paths) {
								Log.i("cannan", "path " + fn);
								System.out.println(fn);
								BitmapType type = PicLoader.loadBitmapType(fn);
								// 按手机角度旋转
								int degree = BitmapUtil
									.readPictureDegree(type.getPath());
								type.setBitmap(BitmapUtil.rotateBitmap(type.getBitmap(), degree));
								PicLoader.bitmaps.add(type.getBitmap());
								if (type.getBitmap() != null) {
									// The type keeps only its path and flags after this. That is
									// why sendMoment re-reads long types from their file.
									type.setBitmap(null);
								}
								PicLoader.bitmapTypes.add(type);
								PicLoader.pickCount++;
							}
							Message msg = new Message();
							msg.what = 1;
							updateHandler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}

		/**
		 * Created on the main thread with the adapter, so notifyDataSetChanged runs on the UI
		 * thread.
		 */
		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					photoAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		@Override
		public int getCount() {
			// The extra cell is the add tile.
			return PicLoader.bitmaps.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mm_community_gridview,
						parent, false);

				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				// Each cell is a third of the screen width minus 5, so a 1080-pixel screen gives
				// 355-pixel squares.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ScreenUtil.getScreenWidth(ReleaseNeiborActivity.this)
								/ 3 - 5,
						ScreenUtil.getScreenWidth(ReleaseNeiborActivity.this)
								/ 3 - 5);
				holder.image.setLayoutParams(lp);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add tile is hidden when its position equals the maximum, which means the maximum
			// number of pictures is already loaded.
			if (position >= PicLoader.bitmaps.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.btn_pic_add));
				if (position == App.getInstance().getHelper().getMaxPicCount()) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(PicLoader.bitmaps.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		public void update() {
			loadBitmaps();
		}
	}

	// Starts empty; takePhoto sets it before the camera opens.
	private String cameraPath = "";
	// Taken from the "picpath" extra in onCreate.
	private String picPath;

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int index) {
		// Index 0 opens the camera; index 1 opens TestPicActivity to pick from the album.
		switch (index) {
		case 0:
			takePhoto();
			break;
		case 1:
			startActivity(new Intent(ReleaseNeiborActivity.this,
					TestPicActivity.class));
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	// Shown for reply code "1163". It has a single confirm button that only dismisses it, and it
	// ignores touches outside.
	protected void showErrorDialog(String content) {
		loadingDialog = new MessageDialog(this, R.style.loadingDialogStyle,
				getString(R.string.app_name), content);
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setLeftButton(View.VISIBLE,
				getString(R.string.dialog_confirm),
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadingDialog.dismiss();
					}
				});
		loadingDialog.setRightButton(View.GONE, null, null);
	}

}

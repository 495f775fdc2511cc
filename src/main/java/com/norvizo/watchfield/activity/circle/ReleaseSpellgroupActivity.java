/*
 * Builds and sends a group-purchase post: the user picks a community, writes a description, adds
 * photos, sets the group size and number of days, and attaches a square-cropped QR code image.
 * Photo paths, their loaded bitmaps, their BitmapType entries and a load cursor live in static
 * PicLoader lists. The grid adapter fills those lists in the background, and onCreate and
 * onDestroy reset them. Sending checks the form, encodes the photos to Base64 on a worker thread
 * and hands them to uploadHandler on the main thread. uploadPurchase then fills the rest of the
 * GroupPurchaseVo and calls LookdoorApi, whose replies reach ResultHandler, which reports the
 * outcome and closes the screen on success.
 */
package com.norvizo.watchfield.activity.circle;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.moment.GroupPurchaseVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.BitmapType;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.ViewUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.picchoose.PhotoActivity;
import com.norvizo.watchfield.view.picchoose.PicLoader;
import com.norvizo.watchfield.view.picchoose.TestPicActivity;

import app.cache.CircleVideoCache;
import app.cache.CommunityDao;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 圈子发布
 */
@SuppressLint({ "HandlerLeak", "InflateParams", "CutPasteId" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ReleaseSpellgroupActivity extends BaseActivity implements OnClickListener, ActionSheet.ActionSheetListener {
	// Created lazily by getHandler and shared by the post request and the chained second upload,
	// so both replies reach one ResultHandler.
	private Handler handler;
	// Timestamp-named file that the gallery pick is copied into and then handed to the cropper.
	private File tempFile;
	private TextView titleText;
	private TextView sendButton;
	private EditText contentEdit;
	private TextView communityText, wordCountText;
	private TextView groupNumText, groupDaysText;
	private ImageView qrCodeView, helpView;
	// Communities of type "1" for the logged-in user, loaded in initViews and also passed to the
	// chooser screen.
	private ArrayList<BlockInfoVo> blocks;
	// Community the post goes to; it defaults to the first entry of blocks and is replaced by
	// request 102 results.
	private BlockInfoVo selectedHouse;
	private UserLoginEntity loginEntity;
	private GridView gvPhoto;
	private PhotoGridAdapter adapter;
	// Deleted in onDestroy unless CircleVideoCache already holds it; the 5705 success path inserts
	// it there.
	private String tempImagePath;
	private Bitmap cacheBitmap;
	// Cropped QR image after compressToSize; publishPost refuses to send while it is null.
	private Bitmap qrBitmap;
	// Output file of the last camera capture, added to PicLoader.paths when request 3 returns OK.
	private String photoPath = "";

	// Created during activity construction on the main thread, so the what 11 message from the
	// compression thread is handled there and uploadPurchase may read the views.
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 11:// 异步上传
				if (null != progressDialog) {
					progressDialog.dismiss();
				}
				uploadPurchase(msg);
				break;
			}
		}
	};

	// Opens the gallery as request 110 after choosing where the pick will be copied: the external
	// storage root when it is mounted, otherwise the app's private files directory.
	private void pickImage() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			tempFile = new File(Environment.getExternalStorageDirectory(), new Date().getTime() + ".jpg");
		} else {
			tempFile = new File(getFilesDir(), new Date().getTime() + ".jpg");
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 110);
	}

	// Checks run in order and the first failure shows a toast and stops; the checks after the
	// first also re-enable sendButton, which onClick disabled.
	private void publishPost() {
		if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
			ToastUtils.showShort(this, "未入住任何小区，无法发送邻里圈");
			return;
		}
		if (selectedHouse == null) {
			ToastUtils.showShort(this, "未入住任何小区，无法发送邻里圈");
			sendButton.setEnabled(true);
			return;
		}
		if (FormatUtil.isBlank(contentEdit.getText().toString())) {
			ToastUtils.showShort(this, "分享内容不能是空哦!");
			sendButton.setEnabled(true);
			return;
		} else if (contentEdit.getText().toString().length() > 500) {
			ToastUtils.showShort(this, "长度超过输入限制");
			sendButton.setEnabled(true);
			return;
		}

		// loadImages adds one entry per loaded path, so at least one photo must have finished
		// loading, not just been picked.
		if (null == PicLoader.bitmapTypes || PicLoader.bitmapTypes.size() <= 0) {
			ToastUtils.showShort(this, "请上传至少一张图片");
			sendButton.setEnabled(true);
			return;
		}

		if (FormatUtil.isBlank(groupNumText.getText().toString())) {
			ToastUtils.showShort(this, "请输入拼团人数");
			sendButton.setEnabled(true);
			return;
		}

		if (FormatUtil.isBlank(groupDaysText.getText().toString())) {
			ToastUtils.showShort(this, "请输入拼团时间");
			sendButton.setEnabled(true);
			return;
		}
		if (null == qrBitmap) {
			ToastUtils.showShort(this, "请上传您的微信二维码");
			sendButton.setEnabled(true);
			return;
		}
		// 开启进度框
		progressDialog = LoadingDialog.show(this, "正在处理...", false, null);
		// 图片压缩
		new Thread(new Runnable() {

			// Encodes photos in bitmapTypes order, so the i-th string matches the i-th loaded
			// photo; a long-type photo whose reload throws an IOException is skipped and the list
			// comes out shorter.
			public void run() {
				// Gives this worker thread a Looper, which Android requires before a Handler or
				// Toast can be created on it.
				Looper.prepare();
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < PicLoader.bitmapTypes.size(); i++) {
					BitmapType bitmapType = PicLoader.bitmapTypes.get(i);
					// Long-type photos are reloaded scaled from their path instead of reusing the
					// preloaded bitmap.
					if (bitmapType.isLongType()) {
						Bitmap lbt = null;
						ByteArrayOutputStream b = null;
						try {
							lbt = PicLoader.loadScaledBitmap(bitmapType.getPath());
							b = new ByteArrayOutputStream();
							lbt.compress(Bitmap.CompressFormat.JPEG, 70, b);
							// Integer division gives kilobytes: 600,000 bytes is 585, which
							// exceeds 500 and triggers a second, smaller encoding.
							int size = b.toByteArray().length / 1024;
							if (size > 500) {
								Bitmap compressed = PicLoader.compressToSize(lbt, 1024);
								// compressToSize may return the same object, and recycling it then
								// would destroy the bitmap about to be re-encoded.
								if (compressed != lbt) {
									lbt.recycle();
								}
								lbt = compressed;
								// Drops the first encoding so only the second one is sent.
								b.reset();
								lbt.compress(Bitmap.CompressFormat.JPEG, 70, b);
							}
							list.add(Base64.encodeToString(b.toByteArray(), Base64.DEFAULT));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (b != null) {
								try {
									b.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Recycled in every case once its bytes are in b, whether or not
							// encoding succeeded.
							if (lbt != null) {
								lbt.recycle();
							}
						}
					} else {
						// loadImages appends to bitmaps and bitmapTypes in the same step, so index
						// i names the same photo in both.
						Bitmap lbt = PicLoader.bitmaps.get(i);
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						lbt.compress(Bitmap.CompressFormat.JPEG, 70, b);
						list.add(Base64.encodeToString(b.toByteArray(), Base64.DEFAULT));
						try {
							b.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Only the images are set here; description, numbers, QR and block code are added
				// on the main thread by uploadPurchase.
				GroupPurchaseVo purchaseVo = new GroupPurchaseVo();
				purchaseVo.setImagePaths(list);
				Message message = uploadHandler.obtainMessage();
				message.obj = purchaseVo;
				message.what = 11;
				uploadHandler.sendMessage(message);
			}
		}).start();
	}

	// Crops tempFile to a 1:1 square with scaling; the result comes back as request 112 with its
	// file path in the image-path extra.
	private void startCrop() {
		Intent cropIntent = new Intent(this, CropImage.class);
		cropIntent.putExtra("image-path", tempFile.getPath());
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		startActivityForResult(cropIntent, 112);
	}

	public Handler getHandler() {
		if (null == handler) {
			handler = new ResultHandler(this);
		}
		return handler;
	}

	// photoPath is first the image directory, then is replaced by the full file path, which
	// request 3 later adds to the picked paths.
	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 将照片存储到Sdcard上的特定目录下
		photoPath = StorageDirs.getInstance().getImageDir(this);
		// The name is the directory string followed directly by the millisecond time and .jpg.
		File file = new File(photoPath + System.currentTimeMillis() + ".jpg");
		photoPath = file.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 3);

	}

	// Button indexes reach onSheetItemClick as 0 for the camera and 1 for the album.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showImageSourceDialog() {
		ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(ReleaseSpellgroupActivity.this, getFragmentManager());
		builder.setCancelButtonTitle("取消");
		builder.setOtherButtonTitles("拍照", "从相册中选择");
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(this);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result is ignored for every request code, leaving the form unchanged.
		if (resultCode != RESULT_OK)
			return;
		String path;

		switch (requestCode) {
		case 102: // 选择小区
			// The chooser returns the chosen BlockInfoVo under the same community key that carried
			// the list.
			selectedHouse = (BlockInfoVo) data.getExtras().get("community");
			LogUtils.logDebug("Tag", App.getGson().toJson(selectedHouse));
			communityText.setText(selectedHouse.getBlockName());
			break;
		case 3: // 拍照
			// The captured photo is only added while under the picture limit. Its bitmap is loaded
			// here, since Android delivers this result after onRestart.
			if (PicLoader.paths.size() < App.getInstance().getHelper().getMaxPicCount()) {
				gvPhoto.setVisibility(View.VISIBLE);
				PicLoader.paths.add(photoPath);
				adapter.update();
			}
			break;
		case 110: // 选图
			try {

				// The picked content is copied into tempFile because the cropper takes a file
				// path; any failure is logged and cropping is skipped.
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				if (null != inputStream) {
					inputStream.close();
				}
				startCrop();
			} catch (Exception e) {
				Log.e("HOUSE", "Error while creating temp file", e);
			}
			break;
		case 112: // 裁剪图片
			path = data.getStringExtra("image-path");
			if (path == null) {
				return;
			}
			try {
				// The cropped file is loaded and shrunk with compressToSize, replacing any earlier
				// QR image.
				qrBitmap = PicLoader.loadBitmap(path);
				qrBitmap = PicLoader.compressToSize(qrBitmap, 300);
				qrCodeView.setImageBitmap(qrBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// Group size and days return as strings under the same keys onClick used to send the
		// current values.
		case 104:
			groupNumText.setText(data.getStringExtra("pernum"));
			break;
		case 105:
			groupDaysText.setText(data.getStringExtra("day"));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_btn: // 从相册选图片
			pickImage();
			break;
		// Disabled before validation so a second tap can't start another upload while this one is
		// pending.
		case R.id.send_btn:
			sendButton.setEnabled(false);
			publishPost();
			break;
		case R.id.left_btn:
			finish();
			break;
		// The whole community list goes to the chooser, and its pick returns as request 102.
		case R.id.tv_house_num: // 选择小区
			Intent intent = new Intent(this, ChooseReleaseCommunityActivity.class);
			intent.putExtra("community", blocks);
			startActivityForResult(intent, 102);
			break;
		case R.id.iv_qr_help:
			openActivity(WximageHelpActivity.class);
			break;
		case R.id.tv_select_group_num:
			Intent intent1 = new Intent(this, InputGroupNumActivity.class);
			// modifyType 1 asks for the group size and 2 for the days; the current text is passed
			// along under the key the result uses.
			intent1.putExtra("modifyType", 1);
			intent1.putExtra("pernum", groupNumText.getText());
			startActivityForResult(intent1, 104);
			break;
		case R.id.tv_select_group_days:
			Intent intent2 = new Intent(this, InputGroupNumActivity.class);
			intent2.putExtra("modifyType", 2);
			intent2.putExtra("day", groupDaysText.getText());
			startActivityForResult(intent2, 105);
			break;
		}
	}

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int whichButton) {

		switch (whichButton) {
		case 0:
			takePhoto();

			break;
		case 1: // 从相册选取
			// 可批量上传图片的页面
			startActivity(new Intent(this, TestPicActivity.class));
			break;
		}

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the picked paths come back from onSaveInstanceState and are loaded again
		// from the first one. On a
		// fresh start the shared static state from any earlier screen is cleared.
		if (null != savedInstanceState) {
			PicLoader.paths = savedInstanceState.getStringArrayList("Bitmap");
			PicLoader.pickCount = 0;
			if (adapter != null)
				adapter.update();
		} else {
			PicLoader.bitmaps.clear();
			PicLoader.paths.clear();
			PicLoader.bitmapTypes.clear();
			PicLoader.pickCount = 0;
		}
		// The limit of 9 lives in the shared helper and is read by the camera result and by the
		// grid's add cell.
		App.getInstance().getHelper().setMaxPicCount(9);
		setContentView(R.layout.activity_release_group_purchase);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A temp file already recorded in CircleVideoCache is kept; any other is deleted.
		CircleVideoCache cache = new CircleVideoCache(App.getInstance());
		if (null != tempImagePath && !cache.exists(tempImagePath)) {
			File f = new File(tempImagePath);
			if (f.exists()) {
				f.delete();
			}
			tempImagePath = null;
		} else {
			tempImagePath = null;
		}
		// Recycles every loaded thumbnail and the QR image, then clears the static PicLoader state
		// so the next screen starts empty.
		if (null != PicLoader.bitmaps) {
			for (Bitmap bitmap : PicLoader.bitmaps) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		if (null != PicLoader.bitmapTypes) {
			for (BitmapType bitmapType : PicLoader.bitmapTypes) {
				if (null != bitmapType.getBitmap() && !bitmapType.getBitmap().isRecycled()) {
					bitmapType.getBitmap().recycle();
				}
			}
		}
		if (null != cacheBitmap) {
			if (!cacheBitmap.isRecycled()) {
				cacheBitmap.recycle();
			}
			cacheBitmap = null;
		}
		if (null != qrBitmap) {
			if (!qrBitmap.isRecycled()) {
				qrBitmap.recycle();
				qrBitmap = null;
			}
		}
		PicLoader.bitmaps.clear();
		PicLoader.paths.clear();
		PicLoader.bitmapTypes.clear();
		PicLoader.pickCount = 0;
		System.gc();
	}

	@Override
	protected void onRestart() {
		// Loads any paths that the multi-pick page added while this screen was stopped.
		adapter.update();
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
		// super.initViews runs first, then initListeners binds the title bar and send button
		// before the grid and form views are looked up.
		super.initViews();
		initListeners();
		loginEntity = ListUtils.getLoginUser(this);
		gvPhoto = (GridView) findViewCompat(R.id.gv_photo);
		gvPhoto.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// This first update loads any paths restored in onCreate.
		adapter = new PhotoGridAdapter(this);
		adapter.update();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this), LinearLayout.LayoutParams.WRAP_CONTENT);
		gvPhoto.setLayoutParams(params);
		gvPhoto.setAdapter(adapter);
		gvPhoto.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// getCount adds one trailing cell, so the position equal to bitmaps.size() is the
				// add button: with 3 photos, position 3 opens the source picker once storage
				// permission is granted.
				if (position == PicLoader.bitmaps.size()) {
					setTheme(R.style.CustomPhotoTheme);
					checkStoragePermission(new PermissionCallback() {
						@Override
						public void onGranted() {
							showImageSourceDialog();
						}

						@Override
						public void onDenied() {
						}
					});
				} else {
					Intent intent = new Intent(ReleaseSpellgroupActivity.this, PhotoActivity.class);
					// PhotoActivity gets the tapped index under ID.
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		contentEdit = (EditText) findViewCompat(R.id.content_edit);

		contentEdit.setFilters(TextInputFilter.getInstance().getFilters());

		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Each change enables sending only for non-empty text and shows what is left of
				// 200: 30 characters shows 170字.
				if (editable.length() > 0) {
					sendButton.setEnabled(true);
					wordCountText.setText(200 - editable.length() + "字");
				} else {
					sendButton.setEnabled(false);
					wordCountText.setText("200字");
				}
			}
		});
		// 小区名
		communityText = (TextView) findViewCompat(R.id.tv_house_num);
		wordCountText = (TextView) findViewCompat(R.id.word_count);
		communityText.setOnClickListener(this);
		groupNumText = (TextView) findViewCompat(R.id.tv_select_group_num);
		groupDaysText = (TextView) findViewCompat(R.id.tv_select_group_days);
		groupNumText.setOnClickListener(this);
		groupDaysText.setOnClickListener(this);
		CommunityDao dao = new CommunityDao(App.getInstance());
		// Only type "1" communities for the logged-in number are offered.
		blocks = (ArrayList<BlockInfoVo>) dao.getBlocksByType(loginEntity.getLoginNum(), "1");
		if (blocks.size() > 0) {
			selectedHouse = blocks.get(0);
			communityText.setText(selectedHouse.getBlockName());
		}
		// With exactly one community there is nothing to choose, so the selector is disabled; with
		// none, selectedHouse stays null and publishPost refuses to send.
		if (blocks.size() == 1) {
			communityText.setEnabled(false);
		} else {
			communityText.setEnabled(true);
		}
		qrCodeView = (ImageView) findViewCompat(R.id.image_btn);
		helpView = (ImageView) findViewCompat(R.id.iv_qr_help);
		qrCodeView.setOnClickListener(this);
		helpView.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleText = (TextView) findViewCompat(R.id.common_title_middle_Title);
		titleText.setText("发布吃货拼团");
		View backView = findViewCompat(R.id.left_btn);
		backView.setOnClickListener(this);

		sendButton = (TextView) findViewCompat(R.id.send_btn);
		sendButton.setText("发布");
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(this);
		sendButton.setEnabled(false);
	}

	// Shows PicLoader.bitmaps with one add cell after them; its data is the static PicLoader
	// lists, not fields of its own.
	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		// Loads run one at a time, so two updates never load the same path twice.
		public void loadImages() {
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {

				@Override
				public void run() {
					// pickCount is the index of the next unloaded path, and the loop stops when it
					// reaches paths.size(): with 5 paths and pickCount 3 it loads indexes 3 and 4,
					// refreshing the grid after each.
					while (true) {
						if (PicLoader.pickCount == PicLoader.paths.size()) {
							break;
						}
						try {
							String _path = PicLoader.paths.get(PicLoader.pickCount);
							System.out.println(_path);
							BitmapType bitmapType = new BitmapType();
							bitmapType = PicLoader.loadBitmapType(_path);
							// The bitmap is kept only in bitmaps; the BitmapType keeps its other
							// data with its bitmap cleared.
							PicLoader.bitmaps.add(bitmapType.getBitmap());
							if (null != bitmapType.getBitmap())
								bitmapType.setBitmap(null);
							PicLoader.bitmapTypes.add(bitmapType);
							PicLoader.pickCount = PicLoader.pickCount + 1;
							Message message = new Message();
							message.what = 1;
							refreshHandler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							// On failure the bad path is removed and pickCount stays put, so the
							// next path shifts into this index and is tried next.
							PicLoader.paths.remove(PicLoader.pickCount);
						}
					}
					// A last refresh is sent even when nothing loaded, so every update re-measures
					// the grid.
					Message message = new Message();
					message.what = 1;
					refreshHandler.sendMessage(message);
				}
			});
		}

		/**
		 * Created with the adapter on the main thread, so grid resizing and notifyDataSetChanged
		 * run there even when the executor sends the message.
		 */
		Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ViewUtil.adjustGridViewHeight(gvPhoto);
					ReleaseSpellgroupActivity.this.adapter.notifyDataSetChanged();
					break;

				}
				super.handleMessage(msg);
			}

		};

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.near_piece_gridview_item, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
				// Each cell is a square of one third of the screen width minus 5 pixels: a
				// 1080-pixel screen gives 355.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(ReleaseSpellgroupActivity.this) / 3 - 5, ScreenUtil.getScreenWidth(ReleaseSpellgroupActivity.this) / 3 - 5);
				holder.imageView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Cells past the loaded bitmaps show the add button; at the max count of 9 it is
			// hidden, so with 9 photos the tenth cell disappears.
			if (position >= PicLoader.bitmaps.size()) {
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.select_photo_btn_normal));
				if (position == App.getInstance().getHelper().getMaxPicCount()) {
					holder.imageView.setVisibility(View.GONE);
				}
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageBitmap(PicLoader.bitmaps.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
		}

		public void update() {
			loadImages();
		}
	}

	// Runs on the main thread with the Base64 images already set, then shows a fresh progress
	// dialog and sends the request with 5704 and -5704 as the reply what values ResultHandler
	// switches on.
	private void uploadPurchase(Message msg) {
		GroupPurchaseVo purchaseVo = (GroupPurchaseVo) msg.obj;
		purchaseVo.setProductDescription(contentEdit.getText().toString());
		// Both texts were checked non-blank in publishPost and are set from InputGroupNumActivity
		// results.
		Integer days = Integer.valueOf(groupDaysText.getText().toString().trim());
		Integer num = Integer.valueOf(groupNumText.getText().toString().trim());
		purchaseVo.setDays(days);
		purchaseVo.setGroupNumber(num);
		if (null != qrBitmap) {
			String qrcodeStr = BitmapUtil.toBase64(qrBitmap);
			purchaseVo.setWechatQrCode(qrcodeStr);
		}
		purchaseVo.setBlockCode(selectedHouse.getBlockCode());

		progressDialog = LoadingDialog.show(this, "正在上传...", false, null);
		LookdoorApi.addGroupPurchase(5704, -5704, purchaseVo, getHandler());
	}

	// Static and holding the activity weakly, so a pending reply doesn't keep a closed screen
	// alive; replies that arrive after the activity is gone or finishing are dropped.
	static class ResultHandler extends Handler {
		private WeakReference<ReleaseSpellgroupActivity> activityWr;

		public ResultHandler(ReleaseSpellgroupActivity activity) {
			activityWr = new WeakReference<ReleaseSpellgroupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ReleaseSpellgroupActivity activity = activityWr.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			// Every reply re-enables sending and closes the progress dialog before the codes are
			// checked, so a failure leaves the form ready to send again.
			if (null != activity.sendButton) {
				activity.sendButton.setEnabled(true);
			}
			activity.dismissProgress();
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
			case 5704:
				switch (code) {
				case "200":
					if (null != msg.obj) {
						// A non-null obj on success chains a second upload of tempImagePath tagged
						// 5705 to this same handler; otherwise the post is complete.
						LookdoorApi.uploadMomentVideo(5705, -5704, new File(activity.tempImagePath), (String) msg.obj, this);
					} else {
						ToastUtils.showShort(activity, "发送成功");
						App.getInstance().getHelper().setNeedRefresh(true); // 重置缓存数据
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
					break;
				}
				break;
			case 5705:
				switch (code) {
				case "200":

					// Recording the file in the cache keeps onDestroy from deleting it.
					new CircleVideoCache(App.getInstance()).insert(activity.tempImagePath);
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
					break;
				}
				break;
			case -5704: // 错误处理
				activity.showErrorToast(activity, code, message, true);
				break;
			// Any other what value is shown as a network error.
			default:
				ToastUtils.showShort(activity, activity.getString(R.string.internet_error));
				break;
			}
		}
	}

	// One-button notice showing the server's text; touching outside doesn't close it and the left
	// button is hidden.
	protected void showErrorDialog(String info) {
		loadingDialog = new MessageDialog(this, R.style.dialog, getString(R.string.prompt), info);
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setRightButton(0, getString(R.string.iknow), new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setLeftButton(View.GONE, null, null);
	}

	// Copies in 1 KB chunks until read returns -1 and closes neither stream, so callers close
	// both: 2500 bytes are written as 1024, 1024 and 452.
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
}

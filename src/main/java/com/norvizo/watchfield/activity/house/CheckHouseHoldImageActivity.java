/*
 * Lets the user gather up to six photos, from the camera or from TestPicActivity, and choose owner
 * or tenant before sending them for house-owner verification. Picked file paths and decoded
 * bitmaps live in the static PicLoader lists, which the picker and preview screens share.
 * ImageAdapter decodes the paths from pickCount onward on a background thread and appends each
 * bitmap on the UI thread through its own Handler. On submit, each bitmap is JPEG-compressed,
 * Base64-encoded and sent with the live type and house code. ActivityHandler then handles the
 * reply: on code "200" it clears the shared lists and opens the result screen, and onDestroy also
 * clears them so the next visit starts empty.
 */
package com.norvizo.watchfield.activity.house;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.HouseOwnerCheckVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.picchoose.PhotoActivity;
import com.norvizo.watchfield.view.picchoose.PicLoader;
import com.norvizo.watchfield.view.picchoose.PictureCache;
import com.norvizo.watchfield.view.picchoose.TestPicActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CheckHouseHoldImageActivity extends BaseActivity implements
		OnClickListener, ActionSheet.ActionSheetListener {
	private GridView gridView;
	private ImageAdapter imageAdapter;
	private CheckBox ownerCheckBox, tenantCheckBox;
	/**
	 * Created lazily by getHandler and passed to LookdoorApi, so the reply to a submit is
	 * delivered to ActivityHandler.
	 */
	private Handler handler;
	/**
	 * Set just before the camera is launched and kept in the saved instance state, because the
	 * activity can be recreated while the camera app is in front. Without that, a recreated
	 * activity would add an empty path when request 3 returns.
	 */
	private String capturedImagePath = "";

	@Override
	protected void initListeners() {
		super.initListeners();
		((TextView) findViewCompat(R.id.navbarTitle))
				.setText(R.string.checkhouseholdtitle);
		findViewCompat(R.id.buttonBack).setOnClickListener(this);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new ActivityHandler(this);
		}
		return handler;
	}

	/**
	 * Creates the image folder, names the file after the current time in milliseconds and passes
	 * its Uri, so the camera writes the full photo there. The result comes back under request code
	 * 3.
	 */
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filetmp = StorageDirs.getInstance().getRootDir()
				+ "/drarivik/image/";
		File fileDir = new File(filetmp);
		fileDir.mkdirs();
		File pictureFileName = new File(StorageDirs.getInstance().getRootDir()
				+ "/drarivik/image/" + System.currentTimeMillis() + ".jpg");
		capturedImagePath = pictureFileName.getPath();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFileName));
		startActivityForResult(intent, 3);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showActionSheet() {
		ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this,
				getFragmentManager());
		builder.setCancelButtonTitle("取消");
		builder.setOtherButtonTitles(new String[] { "拍照", "从相册中选择" });
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(this);
		builder.show();
	}

	/**
	 * Request 2 is the result screen; it returns RESULT_OK on back, so this screen then finishes
	 * with RESULT_OK too. Request 3 is the camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				// Only the path is stored here, and only below the cap. For example, with a
				// maximum of 6 and six paths already held, the new photo is dropped. Decoding is
				// left to ImageAdapter.loadImages.
				if (PicLoader.paths.size() < App.getInstance().getHelper()
						.getMaxPicCount())
					PicLoader.paths.add(capturedImagePath);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonBack:
			finish();
			break;
		// Submitting needs one of the two boxes checked and at least one decoded bitmap; a path
		// that has not been decoded yet does not count.
		case R.id.btnSubmit:
			if (ownerCheckBox.isChecked() || tenantCheckBox.isChecked()) {
				if (PicLoader.bitmaps.size() <= 0) {
					ToastUtils.showShort(CheckHouseHoldImageActivity.this,
							"至少上传一张图片");
				} else {
					// Live type 1 stands for owner. Type 2 is sent only when the tenant box alone
					// is checked.
					int livetype = 1;
					if (ownerCheckBox.isChecked() == false
							&& tenantCheckBox.isChecked())
						livetype = 2;
					submit(livetype);
				}
			} else {
				ToastUtils
						.showShort(CheckHouseHoldImageActivity.this, "请选择房主认证类型");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (bundle != null) {
			capturedImagePath = bundle.getString("capturedImagePath", "");
		}
		// Sets the shared cap that onActivityResult and the adapter's hidden add cell both read.
		App.getInstance().getHelper().setMaxPicCount(6);
		setContentView(R.layout.layout_image_checkhousehold);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The PicLoader lists and counter are static, so they would otherwise carry old picks into
		// the next opening of this screen or of the picker screens.
		PicLoader.bitmaps.clear();
		PicLoader.paths.clear();
		PicLoader.pickCount = 0;
		PictureCache.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissProgress();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Decodes any paths that other screens added to PicLoader.paths while this activity was
		// stopped.
		imageAdapter.update(); // 立刻刷新
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capturedImagePath", capturedImagePath);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Compresses at JPEG quality 70. Base64.DEFAULT puts line breaks in the output, so each image
	 * string is multi-line.
	 */
	private void submit(int liveType) {
		HouseOwnerCheckVo houseOwnerCheck = new HouseOwnerCheckVo();
		List<String> imageList = new ArrayList<String>();
		for (Bitmap bitmap : PicLoader.bitmaps) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.JPEG, 70, baos);
			String img = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
			imageList.add(img);
		}
		houseOwnerCheck.setLiveType(liveType);
		houseOwnerCheck.setImagePaths(imageList);
		houseOwnerCheck.setHouseCode(App.getInstance().getHelper()
				.getHouseCode());
		// 给请求加Loading.
		progressDialog = LoadingDialog
				.show(this, "正在提交...", false, null);
		// LookdoorApi answers with what 2 on a reply and what -2 on failure; ActivityHandler
		// handles both, and it also dismisses the loading dialog shown above.
		LookdoorApi.addHouseOwnerCheckInfo(2, -2,
				houseOwnerCheck, getHandler());
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		findViewCompat(R.id.btnSubmit).setOnClickListener(this);
		gridView = (GridView) findViewCompat(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ownerCheckBox = (CheckBox) findViewCompat(R.id.checkBoxHouseOwner);
		// Together the two listeners make the boxes mutually exclusive. Unchecking the other box
		// fires its listener with false, which does nothing, so the listeners never loop.
		ownerCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							tenantCheckBox.setChecked(false);
						}
					}
				});
		tenantCheckBox = (CheckBox) findViewCompat(R.id.checkBoxTenant);
		tenantCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ownerCheckBox.setChecked(false);
						}
					}
				});

		imageAdapter = new ImageAdapter(this);
		imageAdapter.update();
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getCount adds one cell after the bitmaps. That position is the add cell, and the
				// action sheet opens only once storage permission is granted.
				if (position == PicLoader.bitmaps.size()) {
					// The last cell is the "add picture" button
					CheckHouseHoldImageActivity.this.setTheme(R.style.AppTheme);
					checkStoragePermission(new BaseActivity.PermissionCallback() {
						@Override
						public void onGranted() {
							showActionSheet();
						}

						@Override
						public void onDenied() {
						}
					});
				} else {
					Intent intent = new Intent(CheckHouseHoldImageActivity.this,
							PhotoActivity.class);
					// Passes the cell position, which is also the index into PicLoader.bitmaps, to
					// the preview screen.
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int index) {
		// Index 0 opens the camera and index 1 opens TestPicActivity, matching the order of the
		// titles in showActionSheet.
		switch (index) {
		case 0:
			openCamera();
			break;
		case 1:
			openActivity(TestPicActivity.class);
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet,
			boolean isCancel) {
	}

	@SuppressLint("HandlerLeak")
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater inflater; // 视图容器
		/**
		 * True while a decode thread runs. It keeps a second call to loadImages from starting a
		 * second thread over the same paths.
		 */
		private boolean loading;
		/**
		 * What 2 appends a decoded bitmap and moves pickCount forward. What 3 removes the failed
		 * path at pickCount, so the next path moves into that slot. What 1 ends a pass and starts
		 * another if paths were added meanwhile. For example, with paths [a,b,c] and b failing:
		 * after a, bitmaps=[A] and pickCount=1; then paths becomes [a,c]; after c, bitmaps=[A,C]
		 * and pickCount=2. This works because the Handler processes messages in the order they
		 * were sent.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					PicLoader.bitmaps.add((Bitmap) msg.obj);
					PicLoader.pickCount++;
					imageAdapter.notifyDataSetChanged();
				} else if (msg.what == 3) {
					if (PicLoader.pickCount < PicLoader.paths.size()) {
						PicLoader.paths.remove(PicLoader.pickCount);
					}
					imageAdapter.notifyDataSetChanged();
				} else if (msg.what == 1) {
					loading = false;
					imageAdapter.notifyDataSetChanged();
					if (PicLoader.pickCount < PicLoader.paths.size()) {
						loadImages();
					}
				}
				super.handleMessage(msg);
			}
		};

		public ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public class ViewHolder {
			public ImageView imageView;
		}

		/**
		 * Copies the sublist from pickCount to the end, so the thread works on a snapshot that
		 * later changes to PicLoader.paths cannot disturb.
		 */
		public void loadImages() {
			if (loading) {
				return;
			}
			loading = true;
			final List<String> pending = new ArrayList<String>(PicLoader.paths
					.subList(PicLoader.pickCount, PicLoader.paths.size()));
			new Thread(new Runnable() {
				public void run() {
					int index = 0;
					// Index advances in both branches, so a file that fails to decode is skipped
					// rather than retried forever.
					while (true) {
						if (index == pending.size()) {
							break;
						}
						try {
							String path = pending.get(index);
							System.out.println(path);
							Bitmap bitmap = PicLoader.loadScaledBitmap(path);
							// The cache key is the file name without its folder or extension. For
							// example, "/root/drarivik/image/123.jpg" gives "123".
							String filename = path.substring(
									path.lastIndexOf("/") + 1,
									path.lastIndexOf("."));
							PictureCache.save(bitmap, filename + "");
							// The bitmap is added and the cursor moves forward on the UI thread,
							// after the bitmap has been cached.
							index++;
							Message message = new Message();
							message.what = 2;
							message.obj = bitmap;
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							index++;
							Message message = new Message();
							message.what = 3;
							handler.sendMessage(message);
						}
					}
					// Sent after every pending path has produced a what 2 or what 3 message.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}

		@Override
		public int getCount() {
			// The extra cell is the add cell.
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
				convertView = inflater.inflate(R.layout.pic_select_item_image,
						parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imgQueue);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A bitmap cell is set back to VISIBLE because a recycled view may have been hidden as
			// an add cell. The add cell is hidden when its position equals the cap: with six
			// bitmaps it sits at position 6 and is not shown.
			if (position < PicLoader.bitmaps.size()) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageBitmap(PicLoader.bitmaps.get(position));
			} else {
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.compose_pic_add));
				if (position == App.getInstance().getHelper().getMaxPicCount()) {
					holder.imageView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		public void update() {
			loadImages();
		}

	}

	@SuppressLint("ResourceAsColor")
	static class ActivityHandler extends Handler {
		private WeakReference<CheckHouseHoldImageActivity> activityRef;

		public ActivityHandler(CheckHouseHoldImageActivity act) {
			activityRef = new WeakReference<CheckHouseHoldImageActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckHouseHoldImageActivity act = activityRef.get();
			if (act != null && !act.isFinishing()) {
				act.dismissProgress();
				switch (msg.what) {
				// A failed request shows the code and message from the data bundle.
				case -2:
					act.showErrorToast(act, msg.getData().get("code")
							.toString(), msg.getData().get("message")
							.toString(), true);
					break;
				case 2:
					String code = msg.getData().get("code").toString();
					String message = msg.getData().get("message").toString();

					// After a successful submit the shared picks are cleared. The result screen is
					// opened under request 2, and its OK result finishes this screen.
					if (code.equals("200")) {
						PicLoader.bitmaps.clear();
						PicLoader.paths.clear();
						PicLoader.pickCount = 0;
						PictureCache.clear();

						Intent intent = new Intent(act,
								CheckHouseHoldResultActivity.class);
						act.startActivityForResult(intent, 2);
					} else {
						act.showErrorToast(act, code, message, true);
					}
					break;
				default:
					ToastUtils.showShort(act, act.getString(R.string.reqfailed));
					break;
				}
			}
		}
	}
}

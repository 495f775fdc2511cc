/*
 * Runs a screen for publishing a house for rent: it fills the form from the passed
 * HouseExtendInfoVo and the logged-in user, collects layout, orientation, rent and included items
 * through bottom popups, and sends the collected HouseRentInfo to the server. Photos live in
 * PicLoader's static lists: the camera or album adds paths, loadPics turns each path into a grid
 * bitmap, and pickCount marks how many paths have been loaded. Uploading is a chain: encodePics
 * Base64-encodes the pictures on a worker thread, then onPicUploaded sends them one at a time, and
 * each server reply handled by ResultHandler starts the next until the returned URLs are stored in
 * houseRentInfo. A successful publish opens the release detail screen, and its OK result closes
 * this one.
 */
package com.norvizo.watchfield.activity.houselease;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.drarivik.client.vo.hjapp.record.HouseExtendInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.checkintest.TestIdentityCertifiedActivity;
import com.norvizo.watchfield.adapter.select.StringMultiSelectAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.BitmapType;
import com.norvizo.watchfield.common.HouseRentInfo;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.PickerView;
import com.norvizo.watchfield.view.XListView;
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

/**
 * 房屋出租发布
 */
public class TestHouseReleaseActivity extends BaseActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {

	private Context context;
	/**
	 * Created on first use by getResultHandler and shared by the publish call and every picture
	 * upload, so all server replies arrive in one ResultHandler.
	 */
	private Handler resultHandler;
	private TextView titleText;
	private TextView addressText;
	private TextView houseTypeText;
	private TextView floorText;
	private TextView towardsText;
	private LinearLayout picContainer;
	private TextView rentText;
	private TextView rentItemText;
	private TextView houseItemText;
	private TextView residentText;

	/**
	 * Passed in the starting intent under "houseExtendInfoVo"; it may be null, in which case
	 * fillHouseInfo leaves the form empty, but houseReleaseAction still reads its house code.
	 */
	private HouseExtendInfoVo houseInfo;
	private PopupWindow popupWindow;
	/**
	 * Collects every form value as the user confirms each popup; houseReleaseAction checks it and
	 * sends it as the publish payload.
	 */
	private HouseRentInfo houseRentInfo = new HouseRentInfo();
	private List<String> roomOptions = new ArrayList<String>();
	private List<String> hallOptions = new ArrayList<String>();
	private List<String> areaOptions = new ArrayList<String>();
	private List<String> towardsOptions = new ArrayList<String>();
	/**
	 * Holds the Base64 JPEG strings built by encodePics, in PicLoader.bitmapTypes order;
	 * onPicUploaded indexes it to pick the next picture to send.
	 */
	private List<String> uploadedPics = new ArrayList<String>();
	/**
	 * Holds the URLs the server returns for uploaded pictures, in upload order; refreshPicViews
	 * joins them into houseRentInfo's house pics.
	 */
	private List<String> selectedPicPaths = new ArrayList<String>();
	/**
	 * Keys of the rent amount keypad; each appends its own label to the amount, with the clear key
	 * handled specially in initRentPanel.
	 */
	private int[] digitKeyIds = { R.id.clear_key, R.id.dot_key, R.id.num_0_key,
			R.id.num_1_key, R.id.num_2_key, R.id.num_3_key, R.id.num_4_key,
			R.id.num_5_key, R.id.num_6_key, R.id.num_7_key, R.id.num_8_key };
	/**
	 * The four rent type options; the label of the selected one becomes houseRentInfo's rent type.
	 */
	private int[] rentTypeIds = { R.id.rent_type_0, R.id.rent_type_1,
			R.id.rent_type_2, R.id.rent_type_3 };
	private View noPicView;
	private GridView picGrid;
	/**
	 * Set by capturePhoto to the file the camera writes, so that request 3 in onActivityResult can
	 * add that path to PicLoader.paths.
	 */
	private String photoPath = "";
	private PicAdapter picAdapter;
	private String initialPicPath;
	/**
	 * Only one of these is visible at a time: the main form or the photo grid for editing
	 * pictures; FINISH and a finished upload switch back to the main form.
	 */
	private View mainPanel, editPanel;
	/**
	 * Message 11 comes from the encodePics thread once every picture is encoded; it closes the
	 * encoding dialog and starts the upload chain at index 0.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 11) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				onPicUploaded(0, null);
			}
		};
	};

	/**
	 * Recycles every bitmap held by PicLoader, both the plain list and any still attached to a
	 * BitmapType, and then empties the shared lists.
	 */
	private void clearBitmapCache() {
		List<Bitmap> bitmaps = PicLoader.bitmaps;

		if (bitmaps != null) {
			for (Bitmap bitmap : bitmaps) {
				if (!bitmap.isRecycled())
					bitmap.recycle();
			}
		}
		List<BitmapType> bitmapTypes = PicLoader.bitmapTypes;
		if (bitmapTypes != null) {
			for (BitmapType bitmapType : bitmapTypes) {
				if (bitmapType.getBitmap() != null
						&& !bitmapType.getBitmap().isRecycled())
					bitmapType.getBitmap().recycle();
			}
		}
		// Clearing after recycling keeps later screens from drawing a recycled bitmap, and
		// resetting pickCount to 0 matches the now empty paths list so loadPics has nothing left
		// to load.
		bitmaps.clear();
		PicLoader.paths.clear();
		PicLoader.bitmapTypes.clear();
		PicLoader.pickCount = 0;
		System.gc();
	}

	/**
	 * Sets up the photo grid whose adapter reads PicLoader's static lists; the last cell is the
	 * add button and the other cells open a preview.
	 */
	private void initPicGrid() {
		picGrid = (GridView) findViewCompat(R.id.pic_gridview);
		picGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picAdapter = new PicAdapter(this);
		picAdapter.update();
		// The height is three rows of width / 3 with integer division, for example a 1080-pixel
		// screen gives 360 * 3 = 1080 and a 1081-pixel screen also gives 1080.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				ScreenUtil.getScreenWidth(this), (ScreenUtil
						.getScreenWidth(this) / 3) * 3);
		picGrid.setLayoutParams(param);
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell just past the loaded bitmaps is the add button; the picture source
				// sheet is shown only after storage permission is granted, and a denial does
				// nothing.
				if (position == PicLoader.bitmaps.size()) {
					setTheme(R.style.ActionSheetStyleiOS);
					checkStoragePermission(new BaseActivity.PermissionCallback() {
						@Override
						public void onGranted() {
							showPicSourceSheet();
						}

						@Override
						public void onDenied() {
						}
					});
				} else {
					// Any other cell opens PhotoActivity with the cell position as "ID", which is
					// also the index into PicLoader.bitmaps.
					Intent intent = new Intent(context, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}

		});
		// A preset path is added after the first update, and the second update loads it because
		// pickCount is then one short of the paths size.
		if (!FormatUtil.isBlank(this.initialPicPath)) {
			PicLoader.paths.add(this.initialPicPath);
			picAdapter.update();
		}
	}

	/**
	 * Copies the address and floor from houseInfo and the contact name and phone from the
	 * logged-in user into both the views and houseRentInfo.
	 */
	private void fillHouseInfo() {
		if (houseInfo == null)
			return;
		houseRentInfo.setHouseAddress(houseInfo.getHouseAddress());
		addressText.setText(houseInfo.getHouseAddress());
		floorText.setText("" + houseInfo.getFloorName());
		houseRentInfo.setFloorName("" + houseInfo.getFloorName());

		UserLoginEntity loginEntity = ListUtils.getLoginUser(context);
		residentText.setText(loginEntity.getResidentName() + "  "
				+ loginEntity.getLoginNum());
		houseRentInfo.setContract(loginEntity.getResidentName());
		houseRentInfo.setPhone(loginEntity.getLoginNum());
		// A rent record saved earlier is stored as JSON on the house; Gson turns it back into a
		// HouseRentInfo so the form starts with the previous values.
		if (!FormatUtil.isBlank(houseInfo.getHouseRentInfo()))
			fillFromRentInfo(App.getGson().fromJson(
					houseInfo.getHouseRentInfo(), HouseRentInfo.class));
	}

	// 用已保存的出租信息回填界面
	private void fillFromRentInfo(HouseRentInfo rentInfo) {
		if (!FormatUtil.isBlank(rentInfo.getRent())) {
			houseTypeText.setText(rentInfo.getHouseType());
			houseRentInfo.setHouseType(rentInfo.getHouseType());
		}
		if (!FormatUtil.isBlank(rentInfo.getRent())) {
			towardsText.setText(rentInfo.getTowards());
			houseRentInfo.setTowards(rentInfo.getTowards());
		}
		if (!FormatUtil.isBlank(rentInfo.getRent())) {
			rentText.setText(rentInfo.getRent());
			houseRentInfo.setRent(rentInfo.getRent());
		}
		// The rent type is copied even when blank, so a missing saved value also clears any rent
		// type set earlier.
		houseRentInfo.setRentType(rentInfo.getRentType());
		if (!FormatUtil.isBlank(rentInfo.getRentItem())) {
			rentItemText.setText(rentInfo.getRentItem());
			houseRentInfo.setRentItem(rentInfo.getRentItem());
		}
		if (!FormatUtil.isBlank(rentInfo.getHouseItem())) {
			houseItemText.setText(rentInfo.getHouseItem());
			houseRentInfo.setHouseItem(rentInfo.getHouseItem());
		}
		// Saved pictures are comma-separated URLs; they are stored unchanged and shown through
		// showHousePics rather than the local grid.
		if (!FormatUtil.isBlank(rentInfo.getHousePics())) {
			houseRentInfo.setHousePics(rentInfo.getHousePics());
			showHousePics(rentInfo.getHousePics());
		}
	}

	/**
	 * Shows a blocking dialog, then encodes each picture on a new thread so the JPEG compression
	 * does not run on the UI thread; the result goes back through messageHandler.
	 */
	private void encodePics() {
		progressDialog = LoadingDialog.show(this, "正在处理...", false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				List<String> encodes = new ArrayList<String>();
				for (int i = 0; i < PicLoader.bitmapTypes.size(); i++) {
					ByteArrayOutputStream baos = null;
					Bitmap bitmap = null;
					BitmapType bm = PicLoader.bitmapTypes.get(i);
					// Long pictures have no bitmap kept in memory (loadPics clears it from the
					// BitmapType), so they are decoded again from their path at a scaled size.
					if (bm.isLongType()) {
						try {
							bitmap = PicLoader.loadScaledBitmap(bm.getPath());
							baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
									baos);
							// The size check uses whole kilobytes, for example 700 KB is over 500
							// and is shrunk by compressToSize and compressed again, while 500 KB
							// plus a few bytes still counts as 500 and is kept.
							if (baos.toByteArray().length / 1024 > 500) {
								Bitmap compressed = PicLoader.compressToSize(bitmap, 1024);
								// compressToSize may return the same bitmap, so the old one is
								// recycled only when a new one was made, and the final recycle
								// below frees whichever remains.
								if (compressed != bitmap)
									bitmap.recycle();
								bitmap = compressed;
								baos.reset();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
										baos);
							}
							encodes.add(Base64.encodeToString(
									baos.toByteArray(), Base64.DEFAULT));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (baos != null) {
							try {
								baos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (bitmap != null)
							bitmap.recycle();
					} else {
						// Other pictures reuse the bitmap loadPics already decoded at the same
						// index, which relies on PicLoader.bitmaps and bitmapTypes being filled in
						// step.
						Bitmap bitmap0t = PicLoader.bitmaps.get(i);
						baos = new ByteArrayOutputStream();
						bitmap0t.compress(Bitmap.CompressFormat.JPEG, 70, baos);
						encodes.add(Base64.encodeToString(baos.toByteArray(),
								Base64.DEFAULT));
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The list is replaced as a whole, so a second upload sends only the current
				// pictures and not those of an earlier attempt.
				uploadedPics.clear();
				uploadedPics.addAll(encodes);
				// Handing the result to messageHandler moves the upload start back to the UI
				// thread, where the dialog and views can be changed.
				Message msg = messageHandler.obtainMessage();
				msg.obj = uploadedPics;
				msg.what = 11;
				messageHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Rebuilds the photo strip on the main form from the uploaded URLs and stores them in
	 * houseRentInfo; with no URLs it shows the empty placeholder and clears the house pics.
	 */
	private void refreshPicViews() {
		picContainer.removeAllViews();
		if (ListUtils.isEmpty(selectedPicPaths)) {
			picContainer.setVisibility(View.GONE);
			noPicView.setVisibility(View.VISIBLE);
			houseRentInfo.setHousePics(null);
			return;
		}
		picContainer.setVisibility(View.VISIBLE);
		noPicView.setVisibility(View.GONE);
		String httpPaths = "";
		for (int i = 0; i < selectedPicPaths.size(); i++) {
			// The URLs are joined with a leading comma that the final substring drops, for example
			// "a" and "b" give ",a,b" and then "a,b".
			httpPaths += "," + selectedPicPaths.get(i);
			View picView = LayoutInflater.from(context).inflate(
					R.layout.photo_item_layout, null);
			ImageView img = (ImageView) picView.findViewById(R.id.imgView);
			// Thumbnails come from the local bitmaps at the same index, so the i-th uploaded URL
			// is shown with the i-th picture in the grid.
			img.setImageBitmap(PicLoader.bitmaps.get(i));
			picContainer.addView(picView);

		}
		houseRentInfo.setHousePics(httpPaths.substring(1));
	}

	/**
	 * 进入身份认证页面，传递身份证号和名称，进行认证
	 */
	public void gotoCheckResultAction(View view) {
		// Identity data comes from the logged-in user; the filled ResidentSelfRegistrationVo is
		// passed in the extras under "residentVo" with check flag 2.
		Intent intent = new Intent(context, TestIdentityCertifiedActivity.class);
		ResidentSelfRegistrationVo residentVo = new ResidentSelfRegistrationVo();
		Bundle bundle = new Bundle();
		UserLoginEntity loginEntity = ListUtils.getLoginUser(context);
		residentVo.setCertificateno(loginEntity.getIdentification());
		residentVo.setResidentName(loginEntity.getResidentName());
		residentVo.setCheckFlag(2);
		bundle.putSerializable("residentVo", residentVo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void houseReleaseAction(View view) {
		// Fields are checked in form order and only the first blank one is reported, so the user
		// fixes them one at a time.
		if (FormatUtil.isBlank(houseRentInfo.getHouseType())) {
			ToastUtils.showShort(context, "请选择厅室");
			return;
		}

		if (FormatUtil.isBlank(houseRentInfo.getHousePics())) {
			ToastUtils.showShort(context, "请上传房屋照片");
			return;
		}

		if (FormatUtil.isBlank(houseRentInfo.getRent())) {
			ToastUtils.showShort(context, "请填写租金");
			return;
		}

		if (FormatUtil.isBlank(houseRentInfo.getRentItem())) {
			ToastUtils.showShort(context, "请选择租金包含费用");
			return;
		}

		if (FormatUtil.isBlank(houseRentInfo.getHouseItem())) {
			ToastUtils.showShort(context, "请选择房屋包含设备");
			return;
		}
		progressDialog = LoadingDialog.show(this,
				getString(R.string.progress_dialog_doing), true, null);
		// 5603 is the message code for a publish reply and -5001 for a failed request; both are
		// handled by ResultHandler.
		LookdoorApi.getHouseRentUrl(5603, -5001, houseInfo.getHouseCode(),
				houseRentInfo, getResultHandler());

	}

	// 图片来源选择列表
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showPicSourceSheet() {
		// The sheet reports its choice to onSheetItemClick, where index 0 is the camera and 1 is
		// the album.
		ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this,
				getFragmentManager());
		builder.setCancelButtonTitle("取消");
		builder.setOtherButtonTitles("拍照", "从相册中选择");
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(this);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 1001 is the release detail screen; its OK result means publishing is done, so this
			// screen passes OK to its own caller and closes.
			case 1001:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 3:
				// Request 3 is the camera started by capturePhoto. Android delivers this result
				// after onRestart, so the bitmap is loaded here.
				if (PicLoader.paths.size() < App.getInstance().getHelper()
						.getMaxPicCount()) {
					PicLoader.paths.add(photoPath);
					picAdapter.update();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FINISH:
			// Back from the photo editor returns to the main form instead of closing, so the
			// screen closes only when the main form is visible.
			if (mainPanel.getVisibility() == View.VISIBLE) {
				finish();
			} else {
				titleText.setText("房屋出租发布");
				mainPanel.setVisibility(View.VISIBLE);
				editPanel.setVisibility(View.GONE);
				mainPanel.setAnimation(AnimationUtils
						.makeInAnimation(this, true));
			}
			break;
		// Tapping the placeholder or the photo strip opens the photo grid for adding or viewing
		// pictures.
		case R.id.no_photo_layout:
		case R.id.photo_scroll:
			titleText.setText("编辑房屋照片");
			mainPanel.setVisibility(View.GONE);
			editPanel.setVisibility(View.VISIBLE);
			editPanel.setAnimation(AnimationUtils.makeInAnimation(this, false));
			break;
		// The three rent fields open their popups: 1 is the rent keypad, 2 the rent included items
		// and 3 the house equipment.
		case R.id.rg_rent_type:
			showPopupWindow(1, -1);
			break;

		case R.id.rg_rent_include_item:
			showPopupWindow(2, -1);
			break;
		case R.id.rg_house_include_item:
			showPopupWindow(3, -1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the views exist, so the static picture lists are reset or restored before
		// initPicGrid first loads them.
		restoreState(savedInstanceState);
		setContentView(R.layout.house_release_content);
		context = this;
		houseInfo = (HouseExtendInfoVo) getIntent().getSerializableExtra(
				"houseExtendInfoVo");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees all picture memory when the screen goes away; the paths needed to rebuild it are
		// saved in onSaveInstanceState.
		clearBitmapCache();
	}

	@Override
	protected void onRestart() {
		// Loads any paths added while another activity was in front, such as the album.
		picAdapter.update();
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring is already done in onCreate through restoreState, so this only calls the base
		// class.
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A copy of the paths is saved, since onDestroy clears PicLoader.paths. Only the paths and
		// the count are saved; the bitmaps are not.
		outState.putStringArrayList("Bitmap", new ArrayList<String>(PicLoader.paths));
		outState.putInt("BitmapMax", PicLoader.pickCount);
	}

	public void selectHouseInfoAction(View view) {
		switch (view.getId()) {
		// The orientation field opens the layout picker on its orientation page (1) and the layout
		// field on its room page (0); the floor field does nothing.
		case R.id.house_towards_text:
			showPopupWindow(0, 1);
			break;
		case R.id.floor_text:
			break;
		case R.id.house_layout_text:
			showPopupWindow(0, 0);
			break;
		default:
			break;
		}
	}

	public void uploadImageAction(View view) {
		// Needs at least one loaded picture, since encodePics walks PicLoader.bitmapTypes and the
		// upload chain sends one request per entry.
		if (ListUtils.isEmpty(PicLoader.bitmapTypes)) {
			ToastUtils.showShort(context, "请至少添加一张照片");
			return;
		}
		encodePics();
	}

	/**
	 * Shows remote pictures from a comma-separated URL list, loading each through
	 * ListUtils.loadImage with the pick icon as placeholder.
	 */
	private void showHousePics(String picPaths) {
		picContainer.removeAllViews();
		// Each part of the split is loaded as it is, so every comma-separated entry gets its own
		// image view.
		String[] paths = picPaths.split(",");
		if (paths.length <= 0) {
			picContainer.setVisibility(View.GONE);
			noPicView.setVisibility(View.VISIBLE);
			houseRentInfo.setHousePics(null);
			return;
		}
		picContainer.setVisibility(View.VISIBLE);
		noPicView.setVisibility(View.GONE);
		for (int i = 0; i < paths.length; i++) {
			View picView = LayoutInflater.from(context).inflate(
					R.layout.photo_item_layout, null);
			ImageView img = (ImageView) picView.findViewById(R.id.imgView);
			ListUtils.loadImage(true, R.drawable.pick_photo_icon, paths[i], img);
			picContainer.addView(picView);

		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Listeners and views are set up before initPicGrid and fillHouseInfo, both of which write
		// into these views.
		initListeners();
		addressText = (TextView) findViewCompat(R.id.addressText);
		houseTypeText = (TextView) findViewCompat(R.id.house_layout_text);
		floorText = (TextView) findViewCompat(R.id.floor_text);
		towardsText = (TextView) findViewCompat(R.id.house_towards_text);
		noPicView = findViewCompat(R.id.no_photo_layout);
		noPicView.setOnClickListener(this);
		rentText = (TextView) findViewCompat(R.id.rg_rent_type);
		rentText.setOnClickListener(this);
		rentItemText = (TextView) findViewCompat(R.id.rg_rent_include_item);
		rentItemText.setOnClickListener(this);
		houseItemText = (TextView) findViewCompat(R.id.rg_house_include_item);
		houseItemText.setOnClickListener(this);
		residentText = (TextView) findViewCompat(R.id.residentText);
		mainPanel = findViewCompat(R.id.house_release_main_panel);
		editPanel = findViewCompat(R.id.pic_min_gridview);
		picContainer = (LinearLayout) findViewCompat(R.id.photo_scroll);
		picContainer.setOnClickListener(this);
		initPicGrid();
		String[] arr0 = getResources().getStringArray(R.array.house_room);
		String[] arr1 = getResources().getStringArray(R.array.house_hall);
		String[] arr2 = getResources().getStringArray(R.array.house_area);
		String[] arr3 = getResources().getStringArray(R.array.house_towards);
		for (int i = 0; i < arr3.length; i++) {
			towardsOptions.add(arr3[i]);
		}
		for (int i = 0; i < arr0.length; i++) {
			roomOptions.add(arr0[i]);
		}
		// The area options are filled in the hall loop by the same index, so house_area needs at
		// least as many entries as house_hall or the lookup throws; any entries beyond that are
		// not added.
		for (int i = 0; i < arr1.length; i++) {
			hallOptions.add(arr1[i]);
			areaOptions.add(arr2[i]);
		}
		// Runs last because it writes into the text views found above and may call showHousePics
		// on the photo strip.
		fillHouseInfo();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Sets the title and routes the title bar's FINISH button through onClick, where it either
		// closes the screen or leaves the photo editor.
		titleText = (TextView) findViewCompat(R.id.common_title_text);
		titleText.setText("房屋出租发布");
		findViewCompat(R.id.FINISH).setOnClickListener(this);
	}

	public Handler getResultHandler() {
		// A single handler is kept so every request started here reports to the same
		// ResultHandler.
		if (resultHandler == null) {
			resultHandler = new ResultHandler(this);
		}
		return resultHandler;
	}

	/**
	 * Turns server replies into screen actions; it holds the activity only weakly so a pending
	 * reply does not keep a closed screen in memory.
	 */
	static class ResultHandler extends Handler {

		private WeakReference<TestHouseReleaseActivity> activityRef;

		public ResultHandler(TestHouseReleaseActivity activity) {
			activityRef = new WeakReference<TestHouseReleaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TestHouseReleaseActivity activity = activityRef.get();
			// Replies that arrive after the screen is gone or closing are dropped, so no view of a
			// dead activity is touched.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Each reply carries "code" and "message" in its data bundle; code "200" means
			// success.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
			// -5001 is the error code given with each request; the error toast is shown with the
			// server's code and message.
			case -5001:
				activity.showErrorToast(activity, code, message, true);
				break;
			// 5603 is the publish reply; on success msg.obj is the share URL passed on to the
			// release detail screen.
			case 5603:
				activity.dismissProgress();
				if (code.equals("200")) {
					String shareUrl = (String) msg.obj;
					LogUtils.logInfo("MainApplication", shareUrl + "");
					activity.openReleaseDetail(shareUrl);
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			// Upload replies use 5502 plus the picture index, so the next index is what - 5502 +
			// 1; for example 5502 (first picture) continues with index 1, and 5510 covers a ninth
			// picture.
			case 5502:
			case 5503:
			case 5504:
			case 5505:
			case 5506:
			case 5507:
			case 5508:
			case 5509:
			case 5510:
				if (code.equals("200")) {
					activity.onPicUploaded(msg.what - 5502 + 1, (String) msg.obj);
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;

			// Any other code closes the progress dialog and shows the generic request failed
			// message.
			default:
				activity.dismissProgress();
				ToastUtils.showShort(activity,
						activity.getString(R.string.api_request_failed));
				break;
			}
		}
	}

	/**
	 * Starts the camera, asking it to write to a new file in the app's image folder named by the
	 * current time; the result returns as request 3.
	 */
	public void capturePhoto() {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// photoPath first holds the folder, and after building the file it holds the full file
		// path that onActivityResult adds to the grid.
		photoPath = StorageDirs.getInstance().getImageDir(this);
		File vFile = new File(photoPath + System.currentTimeMillis() + ".jpg");
		photoPath = vFile.getPath();
		Uri uri = Uri.fromFile(vFile);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(cameraIntent, 3);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// After recreation the paths come from the saved bundle and pickCount is reset to 0 so
			// loadPics decodes every path again.
			PicLoader.paths = savedInstanceState.getStringArrayList("Bitmap");
			PicLoader.pickCount = 0;
			if (picAdapter != null)
				picAdapter.update();
		} else {
			// A fresh start clears pictures left by an earlier use of PicLoader's shared lists.
			PicLoader.bitmaps.clear();
			PicLoader.paths.clear();
			PicLoader.bitmapTypes.clear();
			PicLoader.pickCount = 0;
		}
		// Limits the grid to nine pictures; the camera result and the add cell both check this
		// limit.
		App.getInstance().getHelper().setMaxPicCount(9);
	}

	/**
	 * Grid adapter reading straight from PicLoader's static lists; its cell count is the number of
	 * loaded bitmaps plus one add cell.
	 */
	@SuppressLint("HandlerLeak")
	public class PicAdapter extends BaseAdapter {
		/**
		 * Refreshes the grid on the UI thread each time the loader thread reports progress with
		 * message 1.
		 */
		Handler uiHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					picAdapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
		private LayoutInflater inflater;

		public PicAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		// Loads run one at a time, so two updates never load the same path twice.
		public void loadPics() {
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					// Each loop loads the path at pickCount; pickCount grows after a success and a
					// failing path is removed instead, so either way the loop moves toward
					// pickCount equaling the paths size.
					while (PicLoader.pickCount != PicLoader.paths.size()) {
						try {
							String path = PicLoader.paths
									.get(PicLoader.pickCount);
							System.out.println(path);
							BitmapType type = new BitmapType();
							type = PicLoader.loadBitmapType(path);
							// The bitmap goes into PicLoader.bitmaps and is cleared from its
							// BitmapType, so bitmaps and bitmapTypes grow together at the same
							// index.
							PicLoader.bitmaps.add(type.getBitmap());
							if (type.getBitmap() != null)
								type.setBitmap(null);
							PicLoader.bitmapTypes.add(type);
							PicLoader.pickCount++;
							Message msg = new Message();
							msg.what = 1;
							uiHandler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
							// Removing the failed path keeps pickCount pointing at the next unread
							// path, so the loop goes on without losing the position.
							PicLoader.paths.remove(PicLoader.pickCount);
						} catch (Exception e) {
							e.printStackTrace();
							PicLoader.paths.remove(PicLoader.pickCount);
						}
					}
					// One more refresh after the loop, so the grid is redrawn even when nothing
					// new was loaded.
					Message msg = new Message();
					msg.what = 1;
					uiHandler.sendMessage(msg);
				}
			});
		}

		@Override
		public int getCount() {
			// One extra cell for the add button after the last loaded picture.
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
				convertView = inflater.inflate(R.layout.publish_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				// Each cell is a square of a third of the screen width less 5 pixels, for example
				// 355 pixels on a 1080-pixel screen.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						ScreenUtil.getScreenWidth(context) / 3 - 5,
						ScreenUtil.getScreenWidth(context) / 3 - 5);
				holder.image.setLayoutParams(param);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions past the bitmaps show the add icon; when the count equals the limit of
			// nine, the add cell sits at position 9 and is hidden.
			if (position >= PicLoader.bitmaps.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.pick_photo_icon));
				if (position == App.getInstance().getHelper().getMaxPicCount()) {
					holder.image.setVisibility(View.GONE);
				}

			} else {
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(PicLoader.bitmaps.get(position));
			}
			return convertView;
		}

		public void update() {
			loadPics();
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	// 以PopWindow的形式弹出信息选择页面
	private void showPopupWindow(int operate, int selectPage) {
		// 在展示之前先判断是否已经弹出信息选择页面
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		// 在这里根据操作标记判断填充的信息选择布局
		View contentView = null;
		// Operate 1 uses the rent layout and every other value uses the shared list layout, which
		// initPickerPanel and initItemPanel set up differently.
		switch (operate) {
		case 0:
			contentView = getLayoutInflater().inflate(
					R.layout.common_room_submit_list, null);
			break;
		case 1:
			contentView = getLayoutInflater().inflate(
					R.layout.common_rent_submit_list, null);
			break;
		case 2:
			contentView = getLayoutInflater().inflate(
					R.layout.common_room_submit_list, null);
			break;
		case 3:
			contentView = getLayoutInflater().inflate(
					R.layout.common_room_submit_list, null);
			break;
		default:
			contentView = getLayoutInflater().inflate(
					R.layout.common_room_submit_list, null);
			break;
		}

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);

		ColorDrawable dw = new ColorDrawable(0xb0000000);// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		// 设置点击窗口外边窗口消失
		popupWindow.setFocusable(true);
		// Fills the popup by operate; a value outside 0 to 3 shows the list layout without any
		// handlers.
		switch (operate) {
		case 0:
			initPickerPanel(contentView, selectPage);
			break;
		case 1:
			initRentPanel(contentView);
			break;
		case 2:
		case 3:
			initItemPanel(contentView, operate);
			break;
		}
		// 窗口消失时恢复背景透明度
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = TestHouseReleaseActivity.this
						.getWindow().getAttributes();
				lp.alpha = 1f;
				TestHouseReleaseActivity.this.getWindow().setAttributes(lp);
			}
		});
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.style_pop_animation);
		// 设置背景颜色变化
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed while the popup is open; the dismiss listener above sets alpha back
		// to 1.
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// 设置距离底部位置
		popupWindow.showAtLocation((View) findViewById(R.id.content), Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * Sets up the layout and orientation pickers in one popup, with tabs switching between the
	 * room pickers and the orientation picker, and a confirm button that writes both values.
	 */
	private void initPickerPanel(View panel, int page) {
		final View room_panel = findViewIn(panel, R.id.selected_room_panel);
		final TextView room_panel_title = findViewIn(panel,
				R.id.panel_title_text);
		View img_btn = (View) panel.findViewById(R.id.submit_repair_btn);
		final PickerView pickerView1 = findViewIn(panel, R.id.pikerView);
		final PickerView pickerView2 = findViewIn(panel, R.id.pikerView2);
		final PickerView pickerView3 = findViewIn(panel, R.id.pikerView3);
		final PickerView pickerView4 = findViewIn(panel, R.id.towards_pikerView);
		final PickerView towards_piker = pickerView4;
		towards_piker.setData(towardsOptions);
		pickerView1.setData(roomOptions);
		pickerView2.setData(hallOptions);
		pickerView3.setData(areaOptions);
		final View first_tab = findViewIn(panel, R.id.first_tab);
		final View second_tab = findViewIn(panel, R.id.second_tab);
		final View third_tab = findViewIn(panel, R.id.third_tab);
		// Without a saved layout the popup always opens on the room page, whatever page was asked
		// for.
		if (FormatUtil.isBlank(houseRentInfo.getHouseType()))
			page = 0;
		first_tab.setSelected(page == 0);
		second_tab.setSelected(page == 1);
		third_tab.setSelected(page == 2);
		room_panel.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		towards_piker.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		room_panel_title.setText(page == 0 ? "请选择厅室" : "请选择朝向");
		first_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				room_panel.setVisibility(View.VISIBLE);
				towards_piker.setVisibility(View.GONE);
				room_panel.setAnimation(AnimationUtils.makeInAnimation(
						TestHouseReleaseActivity.this, true));
				first_tab.setSelected(true);
				second_tab.setSelected(false);
				third_tab.setSelected(false);
			}
		});

		second_tab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				room_panel.setVisibility(View.GONE);
				towards_piker.setVisibility(View.VISIBLE);
				towards_piker.setAnimation(AnimationUtils.makeInAnimation(
						TestHouseReleaseActivity.this, false));
				first_tab.setSelected(false);
				second_tab.setSelected(true);
				third_tab.setSelected(false);
			}
		});

		img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Confirming on the room page with no orientation yet switches to the orientation
				// tab instead of saving, so the user always sets both before the popup closes.
				if (towards_piker.getVisibility() == View.GONE
						&& FormatUtil.isBlank(houseRentInfo.getTowards())) {
					second_tab.performClick();
					return;
				}
				// The layout is the three picker selections joined with no separator, and it
				// becomes both the shown text and houseRentInfo's house type.
				String type = pickerView1.getSelected()
						+ pickerView2.getSelected() + pickerView3.getSelected();
				houseTypeText.setText(type);
				houseRentInfo.setHouseType(type);
				String towards = towards_piker.getSelected();
				towardsText.setText(towards);
				houseRentInfo.setTowards(towards);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Reuses the list layout as a multiple choice list, for rent included items when operate is 2
	 * and for house equipment when it is 3.
	 */
	private void initItemPanel(View panel, final int operate) {
		// The shared layout also holds the rent type and room panels, so they are hidden to leave
		// only the list.
		findViewIn(panel, R.id.rent_type_panel).setVisibility(View.GONE);
		findViewIn(panel, R.id.selected_room_panel).setVisibility(View.GONE);
		final TextView itemTitle = findViewIn(panel, R.id.panel_title_text);
		itemTitle.setText(operate == 2 ? "租金包含费用" : "房屋设备包含");
		View confirmRepairBtn = (View) panel
				.findViewById(R.id.submit_repair_btn);
		View multi_view = (View) panel.findViewById(R.id.multi_view);
		multi_view.setVisibility(View.VISIBLE);
		XListView listView = (XListView) multi_view;
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		final StringMultiSelectAdapter adapter = new StringMultiSelectAdapter(
				context);
		adapter.addAll(getResources().getStringArray(
				operate == 2 ? R.array.rent_include_item
						: R.array.house_include_item));
		List<String> selected = new ArrayList<String>();
		// Items are marked selected from the comma-separated text already shown in the matching
		// field, so reopening the popup keeps earlier choices.
		String selectedItems = (operate == 2 ? rentItemText : houseItemText)
				.getText().toString();
		if (!FormatUtil.isBlank(selectedItems)) {
			for (String str : selectedItems.split(",")) {
				selected.add(str);
			}
		}
		adapter.setSelectedItems(selected);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.logInfo("MainApplication", "selected " + position);
				String value = (String) parent.getAdapter().getItem(position);
				List<String> selectedItems = adapter.getSelectedItems();
				// Tapping an item toggles it in or out of the adapter's selected list.
				if (selectedItems.contains(value)) {
					selectedItems.remove(value);
				} else {
					selectedItems.add(value);
				}
				adapter.setSelectedItems(selectedItems);
				adapter.notifyDataSetChanged();
			}
		});
		confirmRepairBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				List<String> selected = adapter.getSelectedItems();
				// The choices are joined with a leading comma that is then dropped, for example
				// "A" and "B" give "A,B"; no choice gives an empty string in both the field and
				// houseRentInfo.
				String selectedStr = "";
				for (String str : selected) {
					selectedStr += "," + str;
				}
				if (operate == 2) {
					rentItemText.setText(FormatUtil.isBlank(selectedStr) ? ""
							: selectedStr.substring(1));
					houseRentInfo
							.setRentItem(FormatUtil.isBlank(selectedStr) ? ""
									: selectedStr.substring(1));
				} else {
					houseItemText.setText(FormatUtil.isBlank(selectedStr) ? ""
							: selectedStr.substring(1));
					houseRentInfo
							.setHouseItem(FormatUtil.isBlank(selectedStr) ? ""
									: selectedStr.substring(1));
				}
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Sets up the rent popup: rent type buttons act as single choice, a keypad builds the amount
	 * as text, and submit requires both.
	 */
	private void initRentPanel(View panel) {
		View cancelRentBtn = (View) panel.findViewById(R.id.delete_repair_btn);
		cancelRentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});

		final List<TextView> rentTypeViews = new ArrayList<TextView>();
		for (int i = 0; i < rentTypeIds.length; i++) {
			final TextView rentTypeView = findViewIn(panel, rentTypeIds[i]);
			// The button whose label equals the saved rent type starts selected.
			if (!FormatUtil.isBlank(houseRentInfo.getRentType())
					&& rentTypeView.getText().equals(
							houseRentInfo.getRentType())) {
				rentTypeView.setSelected(true);
			}
			rentTypeViews.add(rentTypeView);
			rentTypeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int j = 0; j < rentTypeViews.size(); j++) {
						rentTypeViews.get(j).setSelected(false);
					}
					v.setSelected(true);
					houseRentInfo.setRentType(rentTypeView.getText().toString());
				}
			});
		}

		final TextView amountText = findViewIn(panel, R.id.amount_text);
		if (!FormatUtil.isBlank(houseRentInfo.getRent())) {
			amountText.setText(houseRentInfo.getRent());
		}
		for (int i = 0; i < digitKeyIds.length; i++) {
			final TextView digitView = findViewIn(panel, digitKeyIds[i]);
			digitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String str = amountText.getText().toString();
					// Each key appends its label to the amount, except the clear key, which is
					// ignored while the amount is empty.
					if (!FormatUtil.isBlank(str)
							|| v.getId() != R.id.clear_key) {
						amountText.setText(str + digitView.getText());
					}
				}
			});
		}
		findViewIn(panel, R.id.delete_inChange_digit_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String str = amountText.getText().toString();
						// The delete key removes the last character, and one or zero characters
						// leave an empty amount.
						if (FormatUtil.isBlank(str) || str.length() <= 1) {
							amountText.setText("");
						} else {
							String str2 = str.substring(0, str.length() - 1);
							amountText.setText(str2);
						}

					}
				});
		findViewIn(panel, R.id.submit_rent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rent type is checked first, then the amount; only a complete pair is
						// written into the field and houseRentInfo.
						if (FormatUtil.isBlank(houseRentInfo.getRentType())) {
							ToastUtils.showShort(context, "请选择租金类型");
							return;
						}
						String amount = amountText.getText().toString();
						if (FormatUtil.isBlank(amount)) {
							ToastUtils.showShort(context, "请输入金额");
							return;
						}
						rentText.setText(amount);
						houseRentInfo.setRent(amount);
						popupWindow.dismiss();
					}
				});
	}

	/**
	 * The cast is unchecked, so the view type comes from the caller's declared variable and a
	 * mismatch throws ClassCastException where the result is assigned.
	 */
	public <T extends View> T findViewIn(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	/**
	 * Opens the detail screen with the share URL and waits for request 1001, whose OK result
	 * closes this screen too.
	 */
	private void openReleaseDetail(String shareUrl) {
		Intent intent = new Intent(this, TestReleaseDetailActivity.class);
		intent.putExtra("shareUrl", shareUrl);
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int index) {
		// Index 0 starts the camera with a result; index 1 opens the album without one, and its
		// picks are loaded by onRestart.
		switch (index) {
		case 0:
			capturePhoto();
			break;
		case 1:
			Intent albumIntent = new Intent(this, TestPicActivity.class);
			startActivity(albumIntent);
			break;
		}
	}

	@Override
	public void onDismiss(ActionSheet sheet, boolean flag) {
	}

	/**
	 * 图片提交
	 * 
	 * @param nextIndex
	 */
	private void onPicUploaded(int nextIndex, String httpPath) {
		// nextIndex is the index of the picture to send next and httpPath the URL returned for the
		// one before; index 1 clears old URLs first, so the first returned URL starts a new list.
		if (nextIndex == 1) {
			selectedPicPaths.clear();
		}
		if (!FormatUtil.isBlank(httpPath)) {
			selectedPicPaths.add(httpPath);
		}
		// Once every picture has been sent, which also covers an empty list, the chain ends by
		// returning to the main form and showing the collected URLs.
		if (nextIndex >= uploadedPics.size()) {
			dismissProgress();
			// 重置界面
			titleText.setText("房屋出租发布");
			mainPanel.setVisibility(View.VISIBLE);
			editPanel.setVisibility(View.GONE);
			mainPanel.setAnimation(AnimationUtils.makeInAnimation(this, true));
			refreshPicViews();
			return;
		}
		// The upload dialog is shown only at the start; later steps keep the same dialog open.
		if (nextIndex == 0) {
			progressDialog = LoadingDialog.show(this,
					getString(R.string.update_upload), false, null);
		}
		// The reply code encodes the index, for example the third picture (index 2) is sent as
		// 5504 and ResultHandler continues with index 3.
		int type = nextIndex + 5502;
		LookdoorApi.uploadConfirmFile(type, -5502,
				uploadedPics.get(nextIndex), 1, getResultHandler());
	}
}

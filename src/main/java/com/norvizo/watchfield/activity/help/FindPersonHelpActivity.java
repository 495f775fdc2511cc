/*
 * Collects and submits a request for help finding a family member: the user picks a member, a
 * residence, one support item for that residence's block, a contact phone and up to three photos.
 * Photo paths live in PicLoader's static lists, and PhotoGridAdapter loads them into bitmaps one
 * at a time in the background, then refreshes the grid on the main thread. On submit, onClick
 * validates the form and encodePhotos turns the photos into Base64 JPEG strings on a worker
 * thread. It then posts message 11 to LoadHandler, which checks the photos and payment state
 * before submitHelpRequest sends a LostInfoVo. Every LookdoorApi call reports back through the
 * single ResultHandler from getHandler, keyed by msg.what, which fills fields such as
 * selectedResident and supportContent and drives the follow-up requests. onCreate and onDestroy
 * reset the shared PicLoader state, so each visit starts with an empty photo set.
 */
package com.norvizo.watchfield.activity.help;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kwad.sdk.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.FamliyMemberInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.ContentDetailInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.LostInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.SupportContentVo;
import com.norvizo.utils.dic.DicUtils;
import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.BitmapType;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StorageDirs;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.ViewUtil;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.picchoose.PhotoActivity;
import com.norvizo.watchfield.view.picchoose.PicLoader;
import com.norvizo.watchfield.view.picchoose.TestPicActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//登记 寻人启示
@SuppressLint("InflateParams")
public class FindPersonHelpActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
	/**
	 * Holds this activity; it is assigned in onCreate before initViews runs, because the adapters,
	 * pickers and dialogs read it.
	 */
	private Context context;

	private TextView titleView;

	/**
	 * Set in onResume and compared with pageEndTime in onPause to report the seconds the page was
	 * visible.
	 */
	private Date pageStartTime;
	private Date pageEndTime;

	private EditText contactEditText;
	private TextView nameView;
	private TextView addressView;
	private ImageView currentImageView;
	private ImageView headImageView;
	private Button submitButton;

	private LinearLayout titleLayout;
	private PopupWindow popupWindow;

	/**
	 * Starts as the first entry of familyMembers in initViews and is replaced by the member
	 * picker; it supplies the relation id, name and images for the request.
	 */
	private FamliyMemberInfoVo selectedMember;
	/**
	 * Taken from the first cached or fetched residence, or from the residence picker; its block
	 * code selects which support content is requested.
	 */
	private ResidentLiveVo selectedResident;

	/**
	 * Read from the intent extra "famliyVos"; initViews takes index 0 straight away, so the extra
	 * must be a non-empty list.
	 */
	private List<FamliyMemberInfoVo> familyMembers;

	private GridView photoGrid;
	private PhotoGridAdapter photoAdapter;

	//内容列表的点击，只能选中一个，所以需要标记下选中的索引利用remark存了
	private int selectedIndex = 0;
	private ListView contentListView;
	/**
	 * Backing rows for the support content list, each a map with the single key "Content";
	 * showContentList clears and refills it on every call.
	 */
	private List<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
	/**
	 * Parallel to itemList, with true only at selectedIndex; CheckableSimpleAdapter.getView reads
	 * it to set each row's check box.
	 */
	private boolean[] checkStates;
	private ImageButton backButton;
	/**
	 * Filled by the 5606 response; while it is null, the submit branch of onClick stops with a
	 * toast.
	 */
	private SupportContentVo supportContent;
	/**
	 * Price of the chosen support item, recorded only when a content row is clicked; LoadHandler
	 * blocks submission while it is above zero and moneyPaid is false.
	 */
	private double money;
	private LostInfoVo lostInfo;
	/**
	 * Written by the encodePhotos worker thread just before it posts message 11, so LoadHandler
	 * sees the freshly encoded list.
	 */
	private List<String> base64Images;
	/**
	 * Relation dictionary loaded asynchronously in onCreate; until it arrives, getRelationName
	 * returns an empty string.
	 */
	private List<DicVO> relationDics;

	private boolean moneyPaid = false;
	/**
	 * The no-argument Handler constructor binds to the looper of the thread running field
	 * initialisation, which is the main thread, so message 11 is handled there.
	 */
	private LoadHandler loadHandler = new LoadHandler(this);
	/**
	 * Created lazily by getHandler, so every API call shares one ResultHandler.
	 */
	private Handler handler;

	/**
	 * Runs the last submission check on the main thread after the worker thread in encodePhotos
	 * has finished encoding.
	 */
	private static class LoadHandler extends Handler {
		FindPersonHelpActivity activity;

		public LoadHandler(FindPersonHelpActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				// A submission needs at least one encoded photo; with none, the toast appears and
				// the request is never built.
				if (ListUtils.isEmpty(activity.base64Images)) {
					ToastUtils.showShort(activity, "请提供相关照片");
					return;
				}
				// For example, money 20.0 with moneyPaid false shows the toast, while money 0 goes
				// straight to submitHelpRequest.
				if (activity.money > 0 && !activity.moneyPaid) {
					ToastUtils.showShort(activity, activity.getString(2131558660));
				} else {
					activity.submitHelpRequest();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 3 is the one startCamera uses; once the path count reaches the maximum (3),
		// a new camera result is ignored.
		if (requestCode == 3 && PicLoader.paths.size() < App.getInstance().getHelper().getMaxPicCount()) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				photoGrid.setVisibility(View.VISIBLE);
				// photoPath is the file that startCamera told the camera app to write into.
				PicLoader.paths.add(photoPath);
				// Android delivers this result after onRestart, so the photo is loaded here.
				photoAdapter.update();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Drops taps that come too soon after the previous one, so a double tap cannot open two
		// sheets or start two encodes.
		if (!isNotFastClick()) {
			return;
		}
		hideKeyboard(v);
		switch (v.getId()) {
		case 2131230932:
			finish();
			break;
		case 2131230927:
			showHelpDialog();
			break;
		case 2131231224:
			showMemberPicker(familyMembers);
			break;
		case 2131231229:
			showResidentPicker(App.getInstance().getHelper().getResidentLiveList());
			break;
		case 2131231230:
			setTheme(2131623940);
			checkStoragePermission(new BaseActivity.PermissionCallback() {
				@Override
				public void onGranted() {
					showPhotoSheet();
				}
				@Override
				public void onDenied() {
				}
			});
			break;
		// Checks run in a fixed order (member, residence, blank phone, phone format, support
		// content); the first failure shows its toast and returns before any encoding starts.
		case 2131231231:
			if (selectedMember == null) {
				ToastUtils.showShort(this, "请先选择需帮助人");
				return;
			}
			if (selectedResident == null) {
				ToastUtils.showShort(this, "请先选择居住小区");
				return;
			}
			String phone = contactEditText.getText().toString();
			if (FormatUtil.isBlank(phone)) {
				ToastUtils.showShort(this, "联系方式不能为空");
				return;
			}
			if (!FormatUtil.isMobile(phone)) {
				ToastUtils.showShort(this, "联系电话格式不正确");
				return;
			}
			if (supportContent == null) {
				ToastUtils.showShort(this, "该小区没有提供帮扶内容");
				return;
			}
			//点击发布时，先在子线程中将照片编码为Base64
			encodePhotos();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361870);
		context = this;
		//恢复已选图片
		if (savedInstanceState != null) {
			// The key "Bitmap" matches onSaveInstanceState; at this point initViews has not yet
			// created photoAdapter, so the restored paths are loaded by the update call in
			// initPhotoGrid.
			PicLoader.paths = savedInstanceState.getStringArrayList("Bitmap");
			// Bitmaps are not saved, so every restored path is loaded again from the start.
			PicLoader.pickCount = 0;
			if (photoAdapter != null) {
				photoAdapter.update();
			}
		}
		else {
			// PicLoader's lists are static and shared with the album and preview screens, so a
			// fresh start empties them and resets the load cursor.
			PicLoader.bitmaps.clear();
			PicLoader.paths.clear();
			PicLoader.bitmapTypes.clear();
			PicLoader.pickCount = 0;
		}
		
		// Caps the photo count at 3; onActivityResult and PhotoGridAdapter.getView both read this
		// limit.
		App.getInstance().getHelper().setMaxPicCount(3);
		familyMembers = (List<FamliyMemberInfoVo>) getIntent().getSerializableExtra("famliyVos");
		initViews();
		// Its 5601 result can open the dialog saying a previous request is still being handled.
		requestFamilyData();
		List<ResidentLiveVo> residents = App.getInstance().getHelper().getResidentLiveList();
		// With no cached residences, the list is fetched and the 5605 handler does the same
		// selection as the else branch; otherwise the first cached residence is used at once.
		if (ListUtils.isEmpty(residents)) {
			progressDialog = LoadingDialog.show(FindPersonHelpActivity.this, "加载中...", false, null);
			LookdoorApi.getLiveHouseList(5605, -5001, getHandler());
		}
		else {
			selectedResident = residents.get(0);
			addressView.setText(ListUtils.getResidentAddress(selectedResident));
			selectedIndex = 0;
			// Its 5606 result fills supportContent and builds the content list with selectedIndex
			// 0 checked.
			requestBlockResidents();
		}
		//请求获取关系字典
		DicUtils.getInstance().getDicList("EnumRelationOfHouseHolder", new DicUtils.IDicCallback() {
			@Override
			public void onSuccessList(List<DicVO> list) {
				relationDics = list;
			}
			@Override
			public void onError(String msg) {
				ToastUtils.showShort(FindPersonHelpActivity.this, msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Recycles every bitmap the picker loaded and empties the static lists, so no photo
		// carries over to the next time this screen opens.
		super.onDestroy();
		//释放已选图片
		if(PicLoader.bitmaps != null) {
			for(Bitmap bitmap : PicLoader.bitmaps) {
				if(!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		// loadPhotos nulls the bitmap inside each BitmapType it stores, so for those entries this
		// check skips them; only a bitmap still attached is recycled.
		if(PicLoader.bitmapTypes != null) {
			for(BitmapType bitmap : PicLoader.bitmapTypes) {
				if(bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled()) {
					bitmap.getBitmap().recycle();
				}
			}
		}
		PicLoader.bitmaps.clear();
		PicLoader.paths.clear();
		PicLoader.bitmapTypes.clear();
		PicLoader.pickCount = 0;
		System.gc(); //并提醒垃圾回收器回收
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		pageEndTime = new Date();
		long subTime = pageStartTime.getTime();
		// The cast binds to the difference before the division, so 65432 ms becomes 65 seconds.
		int pageTime = (int) (pageEndTime.getTime() - subTime) / 1000;
		ListUtils.onEventValue(this, "time_em_help", pageTime);
	}

	@Override
	protected void onRestart() {
		// Loads any photos added to PicLoader.paths by the album screen while this one was
		// stopped.
		photoAdapter.update();
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables submit in case an earlier request disabled it and the user returned to the
		// page.
		submitButton.setEnabled(true);
		pageStartTime = new Date();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A copy is saved, since onDestroy clears PicLoader.paths.
		outState.putStringArrayList("Bitmap", new ArrayList<String>(PicLoader.paths));
		outState.putInt("BitmapMax", PicLoader.pickCount);
	}

	//查询已发布的求助信息
	private void requestFamilyData() {
		// The result arrives at ResultHandler as 5601 on success or -5601 on failure.
		LookdoorApi.getLostInfoList(5601, -5601, "1", getHandler());
	}

	private void initPhotoGrid() {
		photoGrid = (GridView) findViewCompat(2131232270);
		photoAdapter = new PhotoGridAdapter(this);
		photoAdapter.update();
		// The grid spans the screen width minus 20 pixels, and -2 is WRAP_CONTENT for the height.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this) - 20, -2);
		photoGrid.setLayoutParams(para);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getCount is bitmaps plus one, so with 2 photos positions 0 and 1 preview a photo
				// and position 2 opens the photo source sheet.
				if (position == PicLoader.bitmaps.size()) { //最后一张图为添加图
					setTheme(2131623940);
					checkStoragePermission(new BaseActivity.PermissionCallback() {
						@Override
						public void onGranted() {
							showPhotoSheet();
						}
						@Override
						public void onDenied() {
						}
					});
				}
				else {
					Intent intent = new Intent(context, PhotoActivity.class);
					// PhotoActivity receives the index of the tapped photo under "ID".
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}
	
	//将已选照片编码为Base64字符串
	private void encodePhotos() {
		// Encoding runs off the main thread; results return only through loadHandler, never by
		// touching views here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				List<String> base64ImageStrings = new ArrayList<String>();
				// Index i addresses both bitmapTypes and bitmaps, which relies on loadPhotos
				// adding to both lists in the same order.
				for(int i = 0; i < PicLoader.bitmapTypes.size(); i++) {
					BitmapType bt = PicLoader.bitmapTypes.get(i);
					// Long images are reloaded scaled from their path and encoded as JPEG at
					// quality 70. Above 500 KB they are shrunk with compressToSize and encoded
					// again; for example, 614400 bytes gives 600 KB, so that image is
					// recompressed.
					if(bt.isLongType()) {
						Bitmap defaultBitmap = null;
						ByteArrayOutputStream baos = null;
						try {
							defaultBitmap = PicLoader.loadScaledBitmap(bt.getPath());
							baos = new ByteArrayOutputStream();
							defaultBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
							int length = baos.toByteArray().length / 1024;
							if(length > 500) {
								Bitmap compressed = PicLoader.compressToSize(defaultBitmap ,1024);
								// compressToSize may hand back the same bitmap, so the original is
								// recycled only when a new one was produced.
								if(compressed != defaultBitmap) {
									defaultBitmap.recycle();
								}
								defaultBitmap = compressed;
								baos.reset();
								defaultBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
							}
							// The bytes encoded here are the ones written to baos by the last JPEG
							// compress above.
							byte[] bytes = baos.toByteArray();
							String baString = Base64.encodeToString(bytes, Base64.DEFAULT);
							base64ImageStrings.add(baString);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						finally {
							if(baos != null) {
								try {
									baos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// This bitmap was loaded only for encoding, so it is freed here,
							// unlike the else branch, whose bitmap is still shown in the grid.
							if(defaultBitmap != null) {
								defaultBitmap.recycle();
							}
						}
					}
					else {
						// Other images reuse the bitmap already shown in the grid, which is why
						// this branch does not recycle it.
						Bitmap defaultBitmap = PicLoader.bitmaps.get(i);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						defaultBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
						byte[] bytes = baos.toByteArray();
						String baString = Base64.encodeToString(bytes, Base64.DEFAULT);
						base64ImageStrings.add(baString);
						try {
							baos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// LoadHandler reads this field rather than msg.obj, so it must be set before the
				// message is sent.
				FindPersonHelpActivity.this.base64Images = base64ImageStrings;
				Message msg = loadHandler.obtainMessage();
				msg.obj = base64ImageStrings;
				msg.what = 11;
				loadHandler.sendMessage(msg);
			}
		}).start();
	}

	//上传求助信息，这一步是已经选好了求助事项以及相关照片
	private void submitHelpRequest() {
		// Prevents a second submission while the request is pending; ResultHandler re-enables the
		// button on any reply, and onResume does too.
		submitButton.setEnabled(false);
		lostInfo = new LostInfoVo();
		lostInfo.setRelationId(selectedMember.getRelationId());
		lostInfo.setBlockCode(selectedResident.getBlockCode());
		lostInfo.setCategory(1);
		String contactNum = contactEditText.getText().toString().trim();
		lostInfo.setContactNum(contactNum);
		// The remark is the text of the support item at selectedIndex, the single checked row.
		lostInfo.setRemark(supportContent.getContent().get(selectedIndex).getContent());
		lostInfo.setLostPersonName(selectedMember.getResidentName());
		lostInfo.setLostTime(FormatUtil.parseDate("", "yyyy-MM-dd HH:mm"));
		lostInfo.setLiveAddress(ListUtils.getResidentAddress(selectedResident));
		lostInfo.setLostAddress(ListUtils.getResidentAddress(selectedResident));
		lostInfo.setImageList(base64Images);
		progressDialog = LoadingDialog.show(FindPersonHelpActivity.this, getString(2131558611),
				false, null);
		// The result comes back as 5704 with a code, or as -5704 on failure.
		LookdoorApi.addLostInfo(5704, -5704, lostInfo, getHandler());
	}

	//请求所选居住小区的帮扶内容
	private void requestBlockResidents() {
		// Unlike the submit dialog, this loading dialog can be cancelled; the result arrives as
		// 5606 or -5001.
		progressDialog = LoadingDialog.show(context, "加载中...", true, null);
		LookdoorApi.getSupportContent(5606, -5001, selectedResident.getBlockCode(),
				getHandler());
	}

	//刷新当前求助人的头像和现场照片
	private void refreshImages() {
		//头像
		String headImgPath = selectedMember.getHeadImgPath();
		// A blank path falls back to the same default resource that the image view keeps when no
		// image is loaded.
		if (!FormatUtil.isBlank(headImgPath)) {
			ListUtils.loadImage(true, 2131165535, headImgPath, headImageView);
		}
		else {
			headImageView.setImageResource(2131165535);
		}
		//现场照片
		String currentImgPath = selectedMember.getCurrentImgPath();
		if (!FormatUtil.isBlank(currentImgPath)) {
			ListUtils.loadImage(true, 2131165281, currentImgPath, currentImageView);
		}
		else {
			currentImageView.setImageResource(2131165281);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleLayout = (LinearLayout) findViewCompat(2131232064);
		titleView = (TextView) findViewCompat(2131232838);
		titleView.setText("寻求帮助");
		findViewCompat(2131230932).setOnClickListener(this);
		backButton = (ImageButton) findViewCompat(2131230927);
		backButton.setImageDrawable(ContextCompat.getDrawable(context, 2131165821));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

	}

	/**
	 * Question-and-answer dialog in which only the left button stays visible; both buttons just
	 * dismiss it.
	 */
	protected void showHelpDialog() {
		loadingDialog = new MessageDialog(this, 2131624138,
				"寻求帮助问与答", getString(2131558530));
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(true);
		TextView content = (TextView) loadingDialog.findViewById(R.id.content);
		content.setGravity(Gravity.LEFT);
		Button btnLeft = (Button) loadingDialog.findViewById(R.id.cancel);
		btnLeft.setBackgroundResource(2131165973);
		btnLeft.setText("我知道了");
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		Button btnRight = (Button) loadingDialog.findViewById(R.id.enter);
		btnRight.setVisibility(View.GONE);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
	}

	//存在未处理的求助时，提示帮助人员正在联系中
	protected void showFindResult() {
		// Shown from the 5601 result when an earlier request is still open; its right button leads
		// to the screen that lists requests.
		loadingDialog = new MessageDialog(this, 2131624138,
				"帮助人员正在联系中", getString(2131558803));
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.findViewById(2131232123).setVisibility(View.VISIBLE);
		loadingDialog.findViewById(2131231426).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		((ImageView) loadingDialog.findViewById(2131231425)).setImageDrawable(ContextCompat.getDrawable(context, 2131166051));
		loadingDialog.setRightButton(0, "去查看", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				int blockIndex = App.getInstance().getHelper().getBlockIndex(context);
				List<BlockInfoVo> blocks = App.getInstance().getHelper().getBlockList();
				boolean isSpecialBlock = false;
				if (!ListUtils.isEmpty(blocks)) {
					// A stored block index past the end of the list is reset to 0 and saved; for
					// example, index 4 with 3 blocks becomes 0.
					if (blockIndex >= blocks.size()) {
						App.getInstance().getHelper().setBlockIndex(0, context);
						blockIndex = 0;
					}
					BlockInfoVo block = blocks.get(blockIndex);
					// A block counts as special only when its type is 1 and its special flag is
					// present and equal to 1; such blocks open ReleaseManagerListActivity, and the
					// rest open TaskManagerListActivity.
					if (block.getBlockType().intValue() == 1 && block.getSpecialFlag() != null
							&& block.getSpecialFlag().intValue() == 1) {
						isSpecialBlock = true;
					}
				}
				if (isSpecialBlock) {
					Intent intent = new Intent(context, ReleaseManagerListActivity.class);
					intent.putExtra("isSpecialNeibor", true);
					intent.putExtra("showFlag", 2);
					startActivity(intent);
				}
				else {
					startActivity(new Intent(context, TaskManagerListActivity.class));
				}
			}
		});
		loadingDialog.setLeftButton(8, null, null);
	}

	/**
	 * Holds the activity weakly, so a reply that arrives after the screen has gone is dropped
	 * instead of touching dead views.
	 */
	static class ResultHandler extends Handler {
		private WeakReference<FindPersonHelpActivity> activityRef;
		public ResultHandler(FindPersonHelpActivity activity) {
			this.activityRef = new WeakReference<FindPersonHelpActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FindPersonHelpActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				//Activity已经被回收，不再处理消息
				return;
			}
			// Runs for every reply before dispatch: submit is re-enabled and the loading dialog
			// closed, whatever the outcome.
			if (activity.submitButton != null) {
				activity.submitButton.setEnabled(true);
			}
			activity.dismissProgress();
			// Every message must carry "code" and "message" in its data, because toString on a
			// missing key throws.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
			case -5601:
				break;
			// 获取居住房屋列表
			case 5605:
				// An empty residence list ends the screen. A non-empty one is cached in the
				// helper, so later visits skip this request and pick the first residence at once.
				if (code.equals("200")) {
					if (msg.obj != null) {
						List<ResidentLiveVo> residents = (List<ResidentLiveVo>) msg.obj;
						if (ListUtils.isEmpty(residents)) {
							ToastUtils.showShort(activity, "您还未入住任何房间，请稍候重试！");
							activity.finish();
						}
						else {
							App.getInstance().getHelper().setResidentLiveList(residents);
							activity.selectedResident = residents.get(0);
							activity.addressView.setText(ListUtils.getResidentAddress(activity.selectedResident));
							activity.selectedIndex = 0;
							activity.requestBlockResidents();
						}
					}
				}
				else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			case 5606:
				if (code.equals("200")) {
					if (msg.obj != null) {
						// The content list is redrawn with the current selectedIndex checked,
						// which is 0 after every residence change.
						activity.supportContent = (SupportContentVo) msg.obj;
						activity.showContentList(activity.supportContent.getContent());
						activity.supportContent.getContent().get(activity.selectedIndex).getMoney();
					}
					else {
						ToastUtils.showShort(activity, "该小区没有提供帮扶内容");
					}
				}
				else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			case 5704:
				// "200" means the request was published and RESULT_OK goes back to the caller;
				// "1096" opens the notice dialog instead.
				switch (code) {
				case "1096":
					activity.showNoticeDialog();
					break;
				// 添加失物或寻人启示成功
				case "200":
					ToastUtils.showShort(activity, "发布成功");
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					break;
				default:
					activity.showErrorToast(activity, code, message, true);
					break;
				}
				break;
			case 5601:
				if (code.equals("200")) {
					if (msg.obj != null) {
						List<LostInfoVo> lostInfos = (List<LostInfoVo>) msg.obj;
						LogUtils.logInfo("response", App.getGson().toJson(msg.obj, new TypeToken<List<LostInfoVo>>() {
						}.getType()));
						//存在状态不为1的求助时弹出提示
						for(LostInfoVo info : lostInfos) {
							if(info.getStatus() == 1) {
								continue;
							}
							else {
								activity.showFindResult();
								break;
							}
						}
					}
				}
				break;
			// Failure codes from the list, residence and submit requests all end in the same error
			// toast.
			case -5704:
			case -5001:
			case -10:
				activity.showErrorToast(activity, code, message, true);
				break;
			case 10:
				if(code.equals("200")) {
					// Reply 10 carries a JSON object that is only logged.
					JsonObject jsonObject = (JsonObject) (msg.obj);
					String string = jsonObject.toString();
					if(string == null) {
						LogUtils.logDebug("请求出错", "请检查URLURL无法获取charge");
						return;
					}
					LogUtils.logInfo("charge", string);
				}
				else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			default:
				// Any msg.what not listed above gets a generic toast.
				ToastUtils.showShort(activity, activity.getString(2131558912));
				break;
			}

		}
	}

	/**
	 * Target file of the latest camera capture; onActivityResult adds it to PicLoader.paths when
	 * the camera reports success.
	 */
	private String photoPath = "";

	public Handler getHandler() {
		if(handler == null) {
			handler = new ResultHandler(FindPersonHelpActivity.this);
		}
		return handler;
	}

	/**
	 * The file name is the image directory plus the current time in milliseconds plus ".jpg", so
	 * each capture gets a new file; request code 3 routes the result to onActivityResult.
	 */
	public void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photoPath = StorageDirs.getInstance().getImageDir(this);
		File file = new File(photoPath + System.currentTimeMillis() + ".jpg");
		photoPath = file.getPath();
		Uri uri = Uri.fromFile(file);
		// 指定图片输出地址
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 3);
	}

	/**
	 * Sets each row's check box from checkStates, then lets SimpleAdapter bind the "Content" text
	 * into that same view, reusing the convertView prepared here.
	 */
	class CheckableSimpleAdapter extends SimpleAdapter {
		Context context;
		LayoutInflater inflater;
		public CheckableSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckHolder holder = null;
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(2131362244, parent, false);
				holder = new CheckHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(2131230992);
				convertView.setTag(holder);
			}
			else {
				holder = (CheckHolder) convertView.getTag();
			}
			
			//设置checkBox选中状态
			if (checkStates[position]) {
				holder.checkBox.setChecked(true);
			}
			else {
				holder.checkBox.setChecked(false);
			}
			
			return super.getView(position, convertView, parent);
		}
	}

	public class CheckHolder {
		CheckBox checkBox;
	}

	/**
	 * Each call, including every row click, rebuilds the rows, the check states and a new adapter,
	 * then resizes the list so it shows all rows inside the scrolling page.
	 */
	private void showContentList(List<ContentDetailInfoVo> data) {
		itemList.clear();
		boolean[] tempCheckStates = new boolean[data.size()];
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Content", data.get(i).getContent());
			if (selectedIndex == i) {
				tempCheckStates[i] = true;
			}
			else {
				tempCheckStates[i] = false;
			}
			itemList.add(map);
		}
		checkStates = tempCheckStates;
		CheckableSimpleAdapter sAdapter = new CheckableSimpleAdapter(this, itemList, 2131362244,
				new String[] { "Content" }, new int[] { 2131230992 });

		contentListView.setAdapter(sAdapter);
		ViewUtil.setListViewHeight(contentListView);
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The list is rebuilt so only the clicked row stays checked, and its price is
				// stored for the payment check in LoadHandler.
				selectedIndex = position;
				showContentList(supportContent.getContent());
				//记录选中项的金额
				money = supportContent.getContent().get(selectedIndex).getMoney();
			}
		});
	}

	//选择图片来源
	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int index) {
		// Index 0 takes a camera photo and index 1 opens the album picker; album picks land in
		// PicLoader.paths and are loaded by onRestart when this screen returns.
		switch (index) {
		case 0:
			//实景拍摄
			startCamera();
			break;
		case 1:
			//从相册中选取
			Intent showWall = new Intent(this, TestPicActivity.class);
			startActivity(showWall);
			break;
		default:
			break;
		}
	}

	@TargetApi(11)
	public void showPhotoSheet() {
		// The sheet reports choices to onSheetItemClick and closing to onDismiss.
		ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
		builder.setCancelButtonTitle("取消");
		builder.setOtherButtonTitles("拍照", "从相册中选择");
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(this);
		builder.show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		contentListView = (ListView) findViewCompat(2131231277);
		nameView = (TextView) findViewCompat(2131231225);
		addressView = (TextView) findViewCompat(2131231228);
		currentImageView = (ImageView) findViewCompat(2131231230);
		currentImageView.setOnClickListener(this);
		contactEditText = (EditText) findViewCompat(2131231226);
		//默认填充当前登录的账号
		UserLoginEntity user = ListUtils.getLoginUser(this);
		// The contact field is filled with the login number of the current user and can be edited
		// before submitting.
		contactEditText.setText(user.getLoginNum());
		submitButton = (Button) findViewCompat(2131231231);
		submitButton.setOnClickListener(this);
		findViewCompat(2131231224).setOnClickListener(this);
		findViewCompat(2131231229).setOnClickListener(this);
		headImageView = (ImageView) findViewCompat(2131231421);
		// Always starts with the first family member, whose images are then shown by
		// refreshImages.
		selectedMember = familyMembers.get(0);
		nameView.setText(selectedMember.getResidentName());
		refreshImages();
		initPhotoGrid();
	}

	//PopupWindow的选择方式
	@SuppressLint("ClickableViewAccessibility")
	public void showResidentPicker(final List<ResidentLiveVo> residents) {
		View popupView = getLayoutInflater().inflate(2131362238, null);
		popupWindow = new PopupWindow(popupView, -1, -1);
		popupWindow.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		ListView listView = (ListView) popupView.findViewById(2131230906);
		LinearLayout parentView = (LinearLayout) popupView.findViewById(2131232402);
		parentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		TextView titleView = (TextView) popupView.findViewById(2131231281);
		titleView.setVisibility(View.GONE);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		String[] addressStrings = new String[residents.size()];
		for (int i = 0; i < residents.size(); i++) {
			addressStrings[i] = ListUtils.getResidentAddress(residents.get(i));
		}
		listView.setAdapter(new ArrayAdapter<String>(context, 2131362237, addressStrings));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// 选择居住小区后，重新请求该小区的帮扶内容
				selectedResident = residents.get(position);
				addressView.setText(ListUtils.getResidentAddress(selectedResident));
				selectedIndex = 0;
				requestBlockResidents();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.5f;
		this.getWindow().setAttributes(layoutParams);
		popupWindow.showAsDropDown(this.titleView, 0, -titleLayout.getHeight());
	}

	//PopupWindow的选择方式
	@SuppressLint("ClickableViewAccessibility")
	public void showMemberPicker(final List<FamliyMemberInfoVo> famliyVos) {
		View popupView = getLayoutInflater().inflate(2131362238, null);
		popupWindow = new PopupWindow(popupView, -1, -1);
		popupWindow.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		ListView listView = (ListView) popupView.findViewById(2131230906);
		LinearLayout parentView = (LinearLayout) popupView.findViewById(2131232402);
		parentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		TextView titleView = (TextView) popupView.findViewById(2131231281);
		titleView.setText("请选择帮助人");
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		List<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < famliyVos.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (famliyVos.get(i).getResidentName() != null) {
				map.put("name", famliyVos.get(i).getResidentName());
			}
			if (famliyVos.get(i).getRelativeType() != null) {
				map.put("ship", getRelationName(famliyVos.get(i).getRelativeType()));
			}
			itemList.add(map);
		}
		SimpleAdapter sAdapter = new SimpleAdapter(context, itemList, 2131362246,
				new String[] { "name", "ship" }, new int[] { 2131232250, 2131232610 });
		listView.setAdapter(sAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Only the member, the name label and the two images change here; residence and
				// support content stay as they were.
				selectedMember = (FamliyMemberInfoVo) famliyVos.get(position);
				nameView.setText(selectedMember.getResidentName());
				//刷新一波图片
				refreshImages();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.5f;
		this.getWindow().setAttributes(layoutParams);
		popupWindow.showAsDropDown(this.titleView, 0, -titleLayout.getHeight());
	}

	/**
	 * Returns the dictionary name whose code matches, or an empty string when the dictionary is
	 * not loaded or has no match; for example, a relative type missing from the list shows blank.
	 */
	private String getRelationName(int code) {
		if (relationDics == null) {
			//字典未加载时返回空串
			return "";
		}
		else {
			for (DicVO dic : relationDics) {
				if (dic.getCode() == code) {
					return dic.getName();
				}
			}
		}
		return "";
	}

	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PhotoGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		// 后台加载已选图片. Loads run one at a time, so two updates never load the same path twice.
		public void loadPhotos() {
			// Loads paths from index pickCount up to the end of the list; for example, 3 paths
			// with pickCount 1 loads indices 1 and 2. Each load adds the bitmap to bitmaps, its
			// BitmapType to bitmapTypes and advances pickCount.
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					while(PicLoader.pickCount != PicLoader.paths.size()) {
						try {
							String str = PicLoader.paths.get(PicLoader.pickCount);
							System.out.println(str);
							BitmapType transPair = new BitmapType();
							transPair = PicLoader.loadBitmapType(str);
							//将处理后的图像存入缓存
							PicLoader.bitmaps.add(transPair.getBitmap());
							// The bitmap itself stays in PicLoader.bitmaps; clearing the reference
							// in the BitmapType leaves a single owner, which the grid shows.
							if(transPair.getBitmap() != null) {
								//回收内存
								transPair.setBitmap(null);
							}
							//将BitmapType存入缓存
							PicLoader.bitmapTypes.add(transPair);
							PicLoader.pickCount++;
							Message message = new Message();
							message.what = 1;
							// One refresh per loaded photo lets the grid fill in as photos arrive.
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							// A path that cannot be loaded is dropped so the loop moves on.
							PicLoader.paths.remove(PicLoader.pickCount);
						}
					}
					// This last refresh runs even when nothing was loaded, so the grid always
					// matches the lists after an update.
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			});
		}

		@Override
		public int getCount() {
			// The extra cell is the add cell that the grid click handler checks for.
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
			ImageHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(2131362029, parent, false);
				holder = new ImageHolder();
				holder.imageView = (ImageView) convertView.findViewById(2131231369);
				convertView.setTag(holder);
			}
			else {
				holder = (ImageHolder) convertView.getTag();
			}
			// Positions past the loaded bitmaps show the default image as the add cell. When that
			// position equals the max count (3), the add cell is hidden; for example, 3 bitmaps
			// give 4 cells and position 3 is hidden.
			if (position >= PicLoader.bitmaps.size()) {
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), 2131165281));
				if (position == App.getInstance().getHelper().getMaxPicCount()) {
					holder.imageView.setVisibility(View.GONE);
				}
			}
			else {
				// Recycled views may still be GONE from the hidden add cell, so a photo cell makes
				// its view visible again.
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageBitmap(PicLoader.bitmaps.get(position));
			}
			return convertView;
		}

		public class ImageHolder {
			public ImageView imageView;
		}

		public void update() {
			loadPhotos();
		}

		/**
		 * Created on the main thread together with the adapter, so refreshes posted by the
		 * background loader change the grid on the UI thread.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					photoAdapter.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
	}

}

/*
 * Shows a door-opening QR code for the block passed under "bean". For the plain QR door type, the
 * content is built locally (one opening, valid until 23:59:59 today). Other types ask the server
 * for the content. Either way generateQrCode renders an 800x800 image on a worker thread into the
 * single file at qrFilePath and then shows it. The save button works two ways. For the plain type
 * it opens a share popup: the chosen open count and end date produce a new code in the same file,
 * followed by a saved notice. For the third-party type it snapshots qrLayout into that file.
 * messageHandler shows the saved notice, and onDestroy deletes the file.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.DynamicConfigVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.common.ShareCountAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.FileUtil;
import com.norvizo.watchfield.util.QrCodeUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * 显示开门二维码的界面。 <br>
 * 二维码开门方式在本地生成二维码，其他方式由服务器接口返回二维码内容。
 */
public class QRCodeDoorActivity extends BaseActivity implements View.OnClickListener {
	private TextView						titleView;			// 标题
	private TextView						rightTitleView;		// 右侧菜单
	private TextView						commTextView;		// 当前小区
	private TextView						commCodeTextView;	// 标题中的小区开门二维码
	private ImageView						qrImageView;		// 二维码图片
	private PopupWindow						popupWindow;
	private Handler handler;
	private BlockInfoVo						blockInfo;			// 当前小区信息
	private View qrLayout;
	private String							endDate;			// 结束时间
	/**
	 * This is the row position picked in the count list, not the shown text. It stays 0 until a
	 * count is chosen.
	 */
	private int								selectedCount;		// 所选开门次数的位置
	/**
	 * The initial value is overwritten in init by the block's actual door type.
	 */
	private int								openDoorType	= 2;

	/**
	 * Set to true when messageHandler handles message 1. After that, saveDrawingCache reports the
	 * existing file instead of taking a new snapshot.
	 */
	private boolean							qrSaved			= false;	// 是否已保存二维码图片标志
	/**
	 * One file is shared by the displayed code, the share code and the layout snapshot, so each
	 * generation overwrites the previous image.
	 */
	private String							qrFilePath		= null;		// 二维码图片存储路径
	/**
	 * Created with the activity, so it runs on the main thread. It only handles what == 1: it
	 * marks the image as saved and shows the saved path; other codes are ignored.
	 */
	private Handler							messageHandler	= new Handler() {
																@Override
																public void
																		handleMessage(
																				Message msg) {
																	super.handleMessage(msg);
																	switch (msg.what) {
																	case 1:
																		qrSaved = true;
																		AccountHelper.showQrSaved(QRCodeDoorActivity.this, (String) msg.obj);
																		break;
																	}
																}
															};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_door);
		blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("bean");
		// The directory is chosen before init, because init may generate the image at once.
		qrFilePath = getStorageDir(this) + File.separator + "qr_door.jpg";
		init();
	}

	@Override
	protected void init() {
		super.init();
		initTitleLayout();
		getView(R.id.qrcode_save_btn).setOnClickListener(this);
		commTextView = (TextView) getView(R.id.qrcode_comm_tv);
		commCodeTextView = (TextView) getView(R.id.qrcode_commcode_tv);
		qrImageView = (ImageView) getView(R.id.qrcode_iv);
		qrLayout = getView(R.id.qrcode_ll);
		commTextView.setText("当前所居住的小区：" + blockInfo.getBlockName());
		commCodeTextView.setText(blockInfo.getBlockName() + "开门二维码");
		openDoorType = AccountHelper.getOpenDoorType(blockInfo);
		// The refresh button is shown only for the locally built type, since refreshQrCode builds
		// content locally and would replace a server-supplied code.
		if (openDoorType == EnumStatus.app_opendoor_type_QRcodeOpen.getIntValue()) {
			rightTitleView.setVisibility(View.VISIBLE);
			refreshQrCode();
		} else {
			mCustomProgress = LoadingDialog.show(this, getString(R.string.loading), false, null);
			// 3 and -3 are the reply codes QRCodeHandler switches on; the door type is sent as a
			// decimal string.
			ApiClient.fetchQrCode(3, -3, blockInfo.getBlockCode(),
					openDoorType + "", getHandler());
		}
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		getView(R.id.layout_top_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.black_deep));
		getView(R.id.btn_top_info).setOnClickListener(this);
		titleView = (TextView) getView(R.id.tv_top_title);
		titleView.setText("扫描开门");
		rightTitleView = (TextView) getView(R.id.tv_right_title);
		rightTitleView.setText("刷新");
		rightTitleView.setOnClickListener(this);
	}

	/**
	 * 生成二维码内容字符串。
	 * @param endTime 结束时间
	 * @param doorCount 开门次数
	 * @return 二维码内容字符串
	 */
	private String buildQrUrl(String endTime, int doorCount) {
		// Content combines the configured base URL, this block's code, the end time and the number
		// of openings.
		return QrCodeUtil.buildUrl(AccountHelper.getBaseUrl(this), blockInfo.getBlockCode(), endTime, doorCount);
	}

	@Override
	public void onClick(View v) {
		if (!isClickable()) {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_top_info:
			finish();
			break;
		case R.id.tv_right_title:
			refreshQrCode();
			break;
		case R.id.qrcode_save_btn:
			AccountHelper.trackEvent(this, "qrcode_share");
			// Types other than these two do nothing on save.
			if (openDoorType == EnumStatus.app_opendoor_type_QRcodeOpen.getIntValue()) {
				showSharePopup();
			} else if (openDoorType == EnumStatus.app_opendoor_type_3thQRcodeOpen.getIntValue()) {
				saveDrawingCache();
			}
			break;
		case R.id.dialog_button_ok:
			popupWindow.dismiss();
			// The count list's row position is passed as the door count; for example, tapping the
			// first row gives 0.
			String url = buildQrUrl(endDate, selectedCount);
			// true means the image is only written to the file and a saved notice follows. The
			// screen keeps its bitmap, although the file now holds the share code.
			generateQrCode(url, true);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新二维码。
	 */
	private void refreshQrCode() {
		// Keeps today's date in local time but moves the time to 23:59:59, so a code refreshed at
		// any hour expires at the end of the same day and allows one opening.
		Date now = new Date();
		now.setHours(23);
		now.setMinutes(59);
		now.setSeconds(59);
		generateQrCode(buildQrUrl(StringUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss"), 1), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a popup that is still showing so it does not outlive the activity window.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		// Removes the generated image, since the file is rewritten on every visit.
		FileUtil.deleteFile(qrFilePath);
	}

	/* ============================== 以下为分享二维码处理 ============================== */

	/**
	 * 显示分享的弹出菜单。
	 */
	@SuppressWarnings({ "deprecation" })
	private void showSharePopup() {
		// Builds a new popup on every call. One list view is reused for both the count and the
		// date choices, and each choice rebinds its item listener.
		popupWindow = null;
		final View popView = getLayoutInflater().inflate(R.layout.pop_share_set, null);
		popupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(false);
		final View shareSetLayout = popView.findViewById(R.id.share_set_ll);
		final TextView shareTitleTv = (TextView) popView.findViewById(R.id.share_set_title_tv);
		final TextView endDateTv = (TextView) popView.findViewById(R.id.share_enddate_tv);
		final TextView countTv = (TextView) popView.findViewById(R.id.share_count_tv);
		final View closeIv = popView.findViewById(R.id.share_set_close_iv);
		View countLayout = popView.findViewById(R.id.pop_share_count_layout);
		View enddateLayout = popView.findViewById(R.id.pop_share_enddate_layout);
		final XListView shareListView = (XListView) popView.findViewById(R.id.share_lv); // 开门次数和截止日期的选择列表
		shareListView.setPullRefreshEnable(false);
		shareListView.setPullLoadEnable(false);
		final ShareCountAdapter shareAdapter = new ShareCountAdapter(this); // 开门次数和截止日期选择列表的适配器
		shareListView.setAdapter(shareAdapter);
		final Button okButton = (Button) popView.findViewById(R.id.dialog_button_ok);
		// OK becomes usable only once an end date has been filled in.
		endDateTv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
			}
		});
		// Switches the popup from the settings pane to the list, loads the count options and
		// points item taps at the count fields.
		countLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSetLayout.setVisibility(View.GONE);
				shareTitleTv.setText("请选择开门次数");
				shareListView.setVisibility(View.VISIBLE);
				shareListView.setAnimation(AnimationUtils.makeInAnimation(QRCodeDoorActivity.this, false));
				shareAdapter.clear();
				shareAdapter.addAll(AccountHelper.getShareCounts());
				shareAdapter.notifyDataSetChanged();
				shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String shareCount = (String) parent.getAdapter().getItem(position);
						countTv.setText(shareCount);
						// The list is visible at this point, so the close click returns to the
						// settings pane instead of dismissing the popup.
						closeIv.performClick();
						selectedCount = position;
					}
				});
			}
		});
		enddateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSetLayout.setVisibility(View.GONE);
				shareTitleTv.setText("请选择截止日期");
				shareListView.setVisibility(View.VISIBLE);
				shareListView.setAnimation(AnimationUtils.makeInAnimation(QRCodeDoorActivity.this, false));
				shareAdapter.clear();
				shareAdapter.addAll(AccountHelper.getEndDates());
				shareAdapter.notifyDataSetChanged();
				shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String endDateStr = (String) parent.getAdapter().getItem(position);
						endDateTv.setText(endDateStr);
						closeIv.performClick();
						// Parses the label back from its "yyyy年MM月dd日" form and stretches it to
						// 23:59:59 that day, stored as "yyyy-MM-dd HH:mm:ss" for buildQrUrl.
						Date date = StringUtil.parseDate(endDateStr, "yyyy年MM月dd日");
						date.setHours(23);
						date.setMinutes(59);
						date.setSeconds(59);
						endDate = StringUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss");
					}
				});
			}
		});
		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A close tap from the list returns to the settings pane; a close tap from the
				// settings pane dismisses the popup.
				boolean hideListView = popView.findViewById(R.id.share_lv).getVisibility() == View.VISIBLE;
				if (hideListView) {
					shareSetLayout.setVisibility(View.VISIBLE);
					shareListView.setVisibility(View.GONE);
					shareSetLayout.setAnimation(AnimationUtils.makeInAnimation(QRCodeDoorActivity.this, true));
					shareTitleTv.setText("请设置分享二维码");
				} else {
					popupWindow.dismiss();
				}
			}
		});
		okButton.setOnClickListener(this);
		// Puts back the full window alpha that is lowered to 0.5 just before the popup is shown.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// Anchored to the bottom of the main layout, above the dimmed window.
		popupWindow.showAtLocation(findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 生成二维码图片文件。
	 * @param qrUrl 二维码内容数据字符串
	 * @param showAfterSave 生成后是否提示已保存，否则显示在界面上
	 */
	private void generateQrCode(final String qrUrl, final boolean showAfterSave) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both colors stay null unless the block has a non-empty dynamic config JSON, and
				// they are passed to QrCodeUtil as they are.
				String frontColor = null;
				String backColor = null;
				String dynamicConfigJson = blockInfo.getDynamicConfigJson();
				if (!StringUtil.isEmpty(dynamicConfigJson)) {
					DynamicConfigVo dynamicConfig = App.getGson().fromJson(dynamicConfigJson, DynamicConfigVo.class);
					frontColor = dynamicConfig.getFrontColor();
					backColor = dynamicConfig.getBackColor();
				}

				// Runs off the main thread. If generation fails, nothing is shown and no saved
				// notice is sent.
				boolean result = QrCodeUtil.generateQrImage(qrUrl, 800, 800, null, qrFilePath, frontColor, backColor);
				if (result) {
					// View updates must be posted back to the main thread from this worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView imageView = (ImageView) getView(R.id.qrcode_iv);
							if (showAfterSave) {
								notifySaved();
							} else {
								// Decodes from the file just written, so what is shown is exactly
								// the saved image.
								Bitmap qrBitmap = BitmapFactory.decodeFile(qrFilePath);
								imageView.setImageBitmap(qrBitmap);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Uses the app's external files directory when storage is mounted and that directory exists;
	 * otherwise it uses internal app storage.
	 */
	private String getStorageDir(Context context) {
		String rootPath = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = context.getExternalFilesDir(null);
			if (null != file) {
				rootPath = file.getAbsolutePath();
			} else {
				rootPath = context.getFilesDir().getAbsolutePath();
			}
		} else {
			rootPath = context.getFilesDir().getAbsolutePath();
		}
		return rootPath;
	}

	/**
	 * 发送通知，提示二维码图片已保存。
	 */
	private void notifySaved() {
		// Waits 10 ms, then sends message 1 with the file's absolute path, which sets qrSaved and
		// shows the saved notice.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				File file = new File(qrFilePath);
				Message msg = messageHandler.obtainMessage();
				msg.what = 1;
				msg.obj = file.getAbsolutePath();
				messageHandler.sendMessage(msg);
			}
		}, 10);
	}

	/* ==============================以下为处理只有二维码的布局保存图片相关的方法================================ */

	/**
	 * 将布局保存为图片
	 */
	private void saveDrawingCache() {
		// The cache is built here, before the delayed runnable reads it 10 ms later.
		qrLayout.setDrawingCacheEnabled(true);
		qrLayout.buildDrawingCache();
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// Only the first save takes a snapshot; once qrSaved is true, the existing file is
				// reported again.
				if (!qrSaved) {
					bitmap = qrLayout.getDrawingCache();
					File file = new File(qrFilePath);
					try {
						FileOutputStream fos = new FileOutputStream(file);
						// Writes a JPEG at quality 100 over the shared file.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Message msg = messageHandler.obtainMessage();
					msg.what = 1;
					msg.obj = file.getAbsolutePath();
					messageHandler.sendMessage(msg);
					// Frees the cached bitmap after it has been written.
					qrLayout.destroyDrawingCache();
				} else {
					File file = new File(qrFilePath);
					Message msg = messageHandler.obtainMessage();
					msg.what = 1;
					msg.obj = file.getAbsolutePath();
					messageHandler.sendMessage(msg);
				}
			}
		}, 10);
	}

	/* ==========================以上为分享二维码的处理======================= */

	public android.os.Handler getHandler() {
		if (handler == null) {
			handler = new QRCodeHandler(this);
		}
		return handler;
	}

	/**
	 * Holds the activity weakly. Replies arriving after the activity is gone or finishing are
	 * dropped.
	 */
	static class QRCodeHandler extends Handler {

		private WeakReference<QRCodeDoorActivity> activityRef;

		public QRCodeHandler(QRCodeDoorActivity act) {
			this.activityRef = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			QRCodeDoorActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.dismissProgressDialog();
			// Code and message are read from every reply before the switch.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
			case 3:
				if (code.equals("200")) {
					String resultUrl = (String) msg.obj;
					// Server content is rendered and shown the same way as locally built content,
					// not saved.
					activity.generateQrCode(resultUrl, false);
				} else if (!StringUtil.isEmpty(message)) {
					// A non-"200" reply with an empty message shows nothing.
					ToastUtil.show(activity, message + "");
				}
				break;
			case -3:
				if (!StringUtil.isEmpty(message)) {
					ToastUtil.show(activity, message + "");
				}
				break;
			default:
				ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
				break;
			}
		}

	}


	@SuppressLint("InlinedApi")
	@Override
	protected void setTranslucentStatus() {
		// On API 19 and later the status bar is made translucent. StatusBarHelper then sets it
		// transparent with zero top padding, so the dark top bar set in initTitleLayout sits
		// directly beneath it.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(params);
		}
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
		statusBarHelper.setTransparent(true);
		statusBarHelper.setTopPadding(0);
	}
}

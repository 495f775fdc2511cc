/*
 * Runs a QR scanning screen with two input routes: the live camera preview, decoded by
 * CaptureActivityHandler and delivered to onDecodeSuccess, and a gallery image, decoded on a
 * worker thread and posted to decodeHandler. Both routes meet in handleDecodeResult. It either
 * returns the text to the caller when the FLAG extra is set, or dispatches it. Contract codes and
 * plain links open in MyHtmlActivity, and other codes go to LookdoorApi, whose replies come back
 * through ResultHandler. The camera opens only once a preview surface exists and is closed again
 * in onPause; hasSurface decides whether onResume or surfaceCreated opens it.
 */
package com.norvizo.watchfield.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvizo.drarivik.client.vo.hjapp.QrCodeInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.QrcodeUniqueInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.auth.SetIdentityTextActivity;
import com.norvizo.watchfield.activity.house.AddHouseFailureActivity;
import com.norvizo.watchfield.activity.house.AddHouseSuccessActivity;
import com.norvizo.watchfield.activity.open.MyHtmlActivity;
import com.norvizo.watchfield.activity.student.StudentsInfoCheckActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.QrcodeBean;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.CodecUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.scanner.camera.CameraManager;
import com.norvizo.watchfield.view.scanner.decoding.BitmapLuminanceSource;
import com.norvizo.watchfield.view.scanner.decoding.CaptureActivityHandler;
import com.norvizo.watchfield.view.scanner.decoding.InactivityTimer;
import com.norvizo.watchfield.view.qrcode.view.ViewfinderView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 二维码扫描接口
 */

@SuppressLint("HandlerLeak")
public class MipcaCaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {
	
	private ViewfinderView viewfinderView;

	/**
	 * Built in initCamera only after the camera driver opens, and quit and nulled in onPause, so
	 * each resume gets a fresh decoding handler.
	 */
	private CaptureActivityHandler captureHandler;
	/**
	 * Reset to null on every onResume, so CaptureActivityHandler is always built with null formats
	 * and character set here.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Tracks whether the preview surface currently exists; surfaceCreated sets it and
	 * surfaceDestroyed clears it.
	 */
	private boolean hasSurface;
	/**
	 * When true, the decoded text is handed back to the calling activity instead of being acted on
	 * here.
	 */
	private boolean returnResult = false;
	/**
	 * Receives LookdoorApi replies; created lazily by getRequestHandler.
	 */
	private Handler requestHandler;

	/**
	 * Shown only while a gallery image is being decoded, and dismissed by decodeHandler whichever
	 * way decoding ends.
	 */
	private ProgressDialog progressDialog2;

	private ImageButton backButton;

	private LinearLayout titleLayout;
	private TextView titleView;

	//本地图册
	private LinearLayout albumLayout;

	//图片路径
	private String imagePath;
	/**
	 * Written by decodeImage on the worker thread, then read by decodeHandler on a success message
	 * and passed along with the text.
	 */
	private Bitmap scanBitmap;

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so the next start() in playBeepAndVibrate plays the sound from its
			// beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Handler scan result
	 */
	private Handler decodeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch so that both the success and failure messages close the
			// progress dialog.
			if (progressDialog2 != null) {
				progressDialog2.dismiss();
			}

			switch (msg.what) {
				// 300 and 303 are the success and failure codes sent by the decode thread in
				// onActivityResult; the failure message carries toast text in obj.
				case 300:
					handleDecodeResult((String) msg.obj, scanBitmap);
					break;
				case 303:
					Toast.makeText(MipcaCaptureActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
			}
		}

	};

	/**
	 * Set by showHouseConfirmDialog and later passed to AddHouseFailureActivity by
	 * handleHouseResult.
	 */
	private String houseCode;

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getRequestHandler() {
		// Lazy creation means every API call shares one ResultHandler, which holds the activity
		// only weakly.
		if (requestHandler == null) {
			requestHandler = new ResultHandler(this);
		}
		return requestHandler;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	@Override
	protected void initViews() {
		super.initViews();

		initListeners();

		// Read once here; any true value switches handleDecodeResult to return-to-caller mode.
		returnResult = getIntent().getBooleanExtra("FLAG", false);

		// Must run before onResume and onPause call CameraManager.get().
		CameraManager.init(App.getAppContext());

		viewfinderView = (ViewfinderView) findViewCompat(R.id.viewfinder_view);
		backButton = (ImageButton) findViewCompat(R.id.back_btn);
		backButton.setOnClickListener(this);

		albumLayout = (LinearLayout) findViewCompat(R.id.scan_pic_album);

		// Starts false, so the first onResume installs the surface callback rather than opening
		// the camera directly.
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		albumLayout.setOnClickListener(this);

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleLayout = (LinearLayout) findViewCompat(R.id.title_container);
		titleLayout.setBackgroundColor(ContextCompat.getColor(MipcaCaptureActivity.this, R.color.bg_header));

		titleView = (TextView) findViewCompat(R.id.title);
		titleView.setText("");
	}

	/**
	 * 透明状态栏并设置状态栏颜色
	 */
	@Override
	@SuppressLint("InlinedApi")
	protected void initStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// Adds the translucent-status flag on KitKat and later so that the status bar tint
			// from StatusBarHelper shows through.
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(params);
		}
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, 2131034147));
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintColor(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewCompat(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes suppress the beep; playBeep is recomputed on each
		// resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Creates the player only when the beep is allowed and no player exists yet, so repeated
		// resumes reuse it.
		initBeepSound();
		vibrate = true;

	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (captureHandler != null) {
			// Stops decoding before the driver closes, and clearing the field makes the next
			// initCamera build a new handler.
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void handleDecodeResult(String result, Bitmap bitmap) {
		// An empty result only shows a toast, and the screen stays open.
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(MipcaCaptureActivity.this, "", Toast.LENGTH_SHORT).show();
		} else {
			if (returnResult) {
				// The text goes back under "result" and the scanned image under "bitmap" with
				// RESULT_OK, and the scanner closes.
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", result);
				bundle.putParcelable("bitmap", bitmap);
				resultIntent.putExtras(bundle);
				this.setResult(RESULT_OK, resultIntent);
				MipcaCaptureActivity.this.finish();
			} else {
				//判断扫描到的二维码信息，联网情况下是否可以打开信息界面
				openScanResult(result, bitmap);
			}
		}
	}

	/**
	 * 合同二维码和普通链接用网页打开，其余交给服务器校验
	 */
	private void openScanResult(String result, Bitmap bitmap) {
		// The JSON payload follows the marker, which is 17 characters long. For
		// "xLookDoorContract&abc", lastIndexOf gives 1, 1 + 17 = 18, and the substring is "abc".
		// That text is passed through CodecUtil.decode before Gson parses it.
		if (result.indexOf("LookDoorContract&") != -1) {
			String content = CodecUtil.decode(result.substring(result.lastIndexOf("LookDoorContract&") + 17));
			LogUtils.logInfo("result", "" + content);
			QrcodeBean qrcodeBean = App.getGson().fromJson(content, QrcodeBean.class);
			if (qrcodeBean != null) {
				// The userInfo field of the parsed payload is used as the contract id in the
				// detail page URL.
				String url = LookdoorApi.apiBaseUrl + "/contract/nolog/getDetail.do?id=" + qrcodeBean.getUserInfo() + "&isApp=2";
				Intent intent = new Intent(MipcaCaptureActivity.this, MyHtmlActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("agreeUrl", url);
				startActivity(intent);
				finish();
			} else {
				// If Gson yields null, the raw scanned text itself is opened as the page address.
				Intent intent = new Intent(MipcaCaptureActivity.this, MyHtmlActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("agreeUrl", result);
				startActivity(intent);
				finish();
			}
		} else if (result.lastIndexOf("LOOKDOOR") == -1 && result.lastIndexOf("") == -1) {
			Intent intent = new Intent(MipcaCaptureActivity.this, MyHtmlActivity.class);
			intent.putExtra("title", "");
			intent.putExtra("agreeUrl", result);
			startActivity(intent);
			finish();
		} else {
			// Codes that take neither browser branch are validated by the server. 5601 is the
			// success message code and -5601 the failure code, and both are handled in
			// ResultHandler.
			progressDialog = LoadingDialog.show(MipcaCaptureActivity.this, getString(2131558602), false, null);
			LookdoorApi.validateQrcode(5601, -5601, result, getRequestHandler());
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Open failures return without creating a handler, so the preview screen stays up but no
		// decoding happens.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a second initCamera when the surface was already known to exist.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	public void onDecodeSuccess(Result rawResult, Bitmap barcode) {
		// Live camera decodes reset the inactivity timer and give beep and vibration feedback
		// before taking the same path as gallery decodes.
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		handleDecodeResult(rawResult.getText(), barcode);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.scan_pic_album:
				// Lets the user choose an image from any gallery app; request code 100 is matched
				// in onActivityResult.
				Intent innerIntent = new Intent(Intent.ACTION_PICK);
				innerIntent.setType("image/*");
				Intent wrapperIntent = Intent.createChooser(innerIntent, "");
				startActivityForResult(wrapperIntent, 100);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 100) {
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(uri, null, null, null, null);
			// A null cursor returns before the progress dialog is shown, so nothing is left
			// waiting.
			if (cursor == null) {
				return;
			}
			if (cursor.moveToFirst()) {
				int column = cursor.getColumnIndex("_data");
				// The file path comes from the "_data" column. If that column is absent, imagePath
				// becomes null, decodeImage returns null and the failure message 303 is sent.
				imagePath = column != -1 ? cursor.getString(column) : null;
			}
			cursor.close();

			progressDialog2 = new ProgressDialog(this);
			progressDialog2.setMessage("");
			progressDialog2.setCancelable(false);
			progressDialog2.show();

			// Decoding runs off the main thread; results come back as messages because
			// decodeHandler was created on the main thread and handles them there.
			Thread decodeThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Result result = decodeImage(imagePath);
					if (result != null) {
						Message m = decodeHandler.obtainMessage();
						m.what = 300;
						m.obj = result.getText();
						decodeHandler.sendMessage(m);
					} else {
						Message m = decodeHandler.obtainMessage();
						m.what = 303;
						m.obj = "";
						decodeHandler.sendMessage(m);
					}
				}
			});
			decodeThread.start();


		}
	}

	/**
	 * 扫描图片
	 */
	public Result decodeImage(String path) {
		// Empty or null paths count as "no QR code found".
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Hashtable<DecodeHintType, String> hints = new Hashtable<>();
		hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

		// 解码的参数
		BitmapFactory.Options op = new BitmapFactory.Options();
		// The first pass reads only the dimensions into op, so no pixel memory is allocated.
		op.inJustDecodeBounds = true;

		// 开始读取图片
		scanBitmap = BitmapFactory.decodeFile(path, op);
		op.inJustDecodeBounds = false;

		// The sample size scales the height to about 200 pixels. An image 1000 pixels tall gives
		// 5, which BitmapFactory rounds down to a power of two (4), and one under 200 pixels tall
		// gives 0, which is raised to 1.
		int be = (int) (op.outHeight / 200f);
		if (be <= 0) {
			be = 1;
		}
		op.inSampleSize = be;
		// 重新读入图片,注意这次要把options.inJustDecodeBounds 设为 false
		scanBitmap = BitmapFactory.decodeFile(path, op);
		if (scanBitmap == null) {
			return null;
		}
		// Pixels are converted to luminance, binarized with HybridBinarizer and read as QR only.
		// NotFound, Checksum and Format failures are logged and leave the result null.
		BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();
		Result result = null;
		try {
			result = reader.decode(bitmap1, hints);
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return result;
	}



	/**
	 * 弹出错误提示窗口
	 */
	protected void showErrorDialog(String message) {
		// The single OK button both closes the dialog and finishes the scanner; the right button
		// is hidden.
		this.loadingDialog = new MessageDialog(this, R.style.Dialog,
				getString(R.string.msg_put_integral_failed), message);
		this.loadingDialog.show();

		this.loadingDialog.setCanceledOnTouchOutside(true);

		this.loadingDialog.setLeftButton(0, getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MipcaCaptureActivity.this.loadingDialog.dismiss();
						finish();
					}
				});
		this.loadingDialog.setRightButton(View.GONE, null, null);
	}



	/**
	 * 初始化音效
	 */
	private void initBeepSound() {
		// Volume keys on this screen adjust the music stream, which is the same stream the beep
		// plays on.
		if (playBeep && mediaPlayer == null) {
			// The volume on STREAM_SYSTEM is not adjustable, and users found it
			// too loud,
			// so we now play on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				// The beep plays at one tenth of full volume on both channels.
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// Dropping the player on failure makes playBeepAndVibrate skip the sound but still
				// vibrate.
				mediaPlayer = null;
			}
		}
	}

	// 这里是根据扫描的结果 进行操作
	static class ResultHandler extends Handler {
		/**
		 * A weak reference lets a late network reply arrive without keeping a closed activity in
		 * memory; replies for a gone or finishing activity are dropped.
		 */
		private WeakReference<MipcaCaptureActivity> activityRef;

		public ResultHandler(MipcaCaptureActivity context) {
			activityRef = new WeakReference<MipcaCaptureActivity>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MipcaCaptureActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Any loading dialog opened before the API call is closed first, whatever the reply.
			activity.dismissProgress();
			switch (msg.what) {

				case 5601:
					// For validation replies, code "200" maps to tag 1 (valid), "1062" to tag 0
					// (invalid code string), and anything else to -1, which shows a toast and
					// finishes.
					String code = msg.getData().get("code").toString();
					String message = msg.getData().get("message").toString();

					int tag = -1;
					switch (code) {
						case "200":
							tag = 1;
							break;
						case "1062":
							tag = 0;
							break;
					}

					switch (tag) {
						case 1:
							// A success without a payload object shows a hint toast and closes the
							// scanner.
							if (msg.obj != null) {
								QrcodeUniqueInfoVo qrcodeUniqueInfoVo = (QrcodeUniqueInfoVo) msg.obj;
								activity.handleUniqueInfo(qrcodeUniqueInfoVo);
							} else {
								ToastUtils.showShort(activity, activity.getString(R.string.hkvs_do_scan_code_tip));
								activity.finish();
							}
							break;
						case 0:
							//该二维码字符串错误
							activity.showErrorDialog(message);
							break;
						default:
							activity.showErrorToast(activity, code, message, true);
							activity.finish();
							break;
					}
					break;
				// -5601 (validation request failed) and -5001 (house binding request failed) both
				// show the server's code and message as a toast and then close.
				case -5601:
				case -5001:

					activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
					activity.finish();

					break;
				case 5603:
					activity.handleHouseResult(msg);
					break;
				default:
					activity.finish();
			}
		}
	}

	private void handleHouseResult(Message msg) {
		// Maps the house-binding reply code to a tag: "200" is 1, "1031" is 0, "1119" is 2, "1074"
		// is 3 and "1099" is 4. Any other code shows a toast and finishes.
		String code = msg.getData().get("code").toString();
		String message = msg.getData().get("message").toString();
		int tag = -1;
		switch (code) {
			case "200":
				tag = 1;
				break;
			case "1031":
				tag = 0;
				break;
			case "1074":
				tag = 3;
				break;
			case "1099":
				tag = 4;
				break;
			case "1119":
				tag = 2;
				break;
		}

		switch (tag) {
			case 1:
				//扫码成功
				QrCodeInfoVo qrCodeInfoVo = (QrCodeInfoVo) msg.obj;
				Intent success = new Intent(MipcaCaptureActivity.this, AddHouseSuccessActivity.class);
				success.putExtra("QrCodeInfo", qrCodeInfoVo);
				success.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(success);
				finish();
				break;
			case 0:
				//不是有效的二维码
				showErrorDialog(message);
				break;
			case 2:
				//传递给add house acitvity。制定的类型
				QrCodeInfoVo qrCodeInfoVo1 = (QrCodeInfoVo) msg.obj;
				Intent intent = new Intent(MipcaCaptureActivity.this, AddHouseSuccessActivity.class);
				intent.putExtra("QrCodeInfo", qrCodeInfoVo1);
				// Same success screen as tag 1, plus the extra accessInfo "1" to mark this reply
				// code.
				intent.putExtra("accessInfo", "1");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 3:
				//添加房屋失败的回调
				Intent failure = new Intent(MipcaCaptureActivity.this, AddHouseFailureActivity.class);
				failure.putExtra(App.getInstance().getHelper().getHouseCodeKey(), houseCode);
				startActivity(failure);
				finish();
				break;
			case 4: {
				// 申请正在审核中，扫码
				Intent failure11 = new Intent(MipcaCaptureActivity.this, AddHouseFailureActivity.class);
				failure11.putExtra(App.getInstance().getHelper().getHouseCodeKey(), houseCode);
				// type "1099" tells the failure screen that the request is still pending review,
				// unlike the plain failure in tag 3.
				failure11.putExtra("type", "1099");
				startActivity(failure11);
				finish();

				break;
			}
			default:
				//弹出错误提示信息
				showErrorToast(MipcaCaptureActivity.this, code, message, true);
				finish();
				break;
		}
	}

	private void handleUniqueInfo(QrcodeUniqueInfoVo qrcodeUniqueInfoVo) {
		// A null object does nothing here, so the scanner stays open after the loading dialog was
		// dismissed.
		if (qrcodeUniqueInfoVo != null) {
			// Only codeType 2 goes to the student check screen; a null or any other type is
			// treated as a house code.
			if (qrcodeUniqueInfoVo.getCodeType() != null && qrcodeUniqueInfoVo.getCodeType() == 2) {
				Intent intent = new Intent();
				intent.setClass(MipcaCaptureActivity.this, StudentsInfoCheckActivity.class);
				intent.putExtra("QRCODE", qrcodeUniqueInfoVo);
				startActivityForResult(intent, 0X63);
				finish();
			} else {
				showHouseConfirmDialog(qrcodeUniqueInfoVo.getHouseAddress(), qrcodeUniqueInfoVo.getHouseCode());
			}
		}
	}


	private void showHouseConfirmDialog(String houseAddress, final String houseCode) {
		// Remembered so that handleHouseResult can pass it to the failure screens.
		this.houseCode = houseCode;
		this.loadingDialog = new MessageDialog(this, R.style.Dialog,
				getString(R.string.hkvs_do_scan_code_title), houseAddress + "");
		this.loadingDialog.show();
		this.loadingDialog.setCanceledOnTouchOutside(true);

		this.loadingDialog.setLeftButton(0, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserLoginEntity userLoginEntity = ListUtils.getLoginUser(MipcaCaptureActivity.this);
				// A resident name is required for binding. Without one, the user is sent to the
				// identity screen with the house code instead of calling the API.
				if (userLoginEntity.getResidentName() != null) {
					progressDialog = LoadingDialog.show(MipcaCaptureActivity.this, getString(R.string.sending_request_tip), false, null);
					// 5603 and -5001 are the success and failure message codes that ResultHandler
					// routes to handleHouseResult and to the error toast.
					LookdoorApi.scanCodeLiveByHouse(5603, -5001, houseCode, userLoginEntity.getResidentName(), getRequestHandler());
					loadingDialog.dismiss();
				} else {
					Intent intent = new Intent();
					intent.setClass(MipcaCaptureActivity.this, SetIdentityTextActivity.class);
					intent.putExtra("HouseCode", houseCode);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					loadingDialog.dismiss();
					finish();
				}
			}
		});

		this.loadingDialog.setRightButton(0, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});

	}

}

/*
 * Runs the door-opening screen: it shows the doors of the currently chosen block in a cover-flow
 * carousel and lets the user open the centred door, switch blocks, view a password or QR code, or
 * reach the emergency screen. The door list is read from a local cache into the static doorList,
 * which the carousel adapter and item views also read, so it must be replaced before the adapter
 * is rebuilt. Network calls report back through StatusHandler by message code. Two timers and a
 * broadcast receiver keep the selected door's lock state current while the screen is in front.
 * Timers are stopped and the receiver is unregistered in onPause, and both are restored in
 * onResume.
 */
package com.norvizo.watchfield.activity.open;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.DoorInfoCache;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.DoorlockOnoffLogVo;
import com.norvizo.drarivik.client.vo.hjapp.EquipmentAccessListVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.help.EmergencyActivity;
import com.norvizo.watchfield.activity.login.BlockRegActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.service.UpdateDoorService;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.BlockSelectPopup;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.fancycoverflow.BaseCoverFlowAdapter;
import com.norvizo.watchfield.view.fancycoverflow.FancyCoverFlow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Handles its own clicks and the block popup's select and dismiss callbacks; the popup dims the
 * window on open and onDismiss restores it.
 */
@SuppressLint("ResourceAsColor")
public class OpenDoorActivity extends BaseActivity implements OnClickListener,
		BlockSelectPopup.BlockSelectListener, BlockSelectPopup.BlockDismissListener {

	/**
	 * Static, so it outlives the activity and is shared with the static adapter and item view
	 * classes; loadBlock replaces it with the cached list for the chosen block.
	 */
	public static List<EquipmentAccessListVo> doorList = new ArrayList<EquipmentAccessListVo>();
	
	/**
	 * Repeats every 30 seconds while doors are shown; the delayed timer fires once, 2 seconds
	 * after a carousel selection.
	 */
	private PollTimer pollTimer;
	private DelayedPollTimer delayedPollTimer;

	private BlockSelectPopup blockPopup;

	private LinearLayout headerLayout;
	private TextView blockNameView;
	private LinearLayout bottomLayout;
	private LinearLayout emergencyButton;

	private TextView doorNameView;
	private TextView doorAddressView;
	private ImageView unlockButton;

	private Context activityContext;

	/**
	 * Gate for openDoor; cleared when a command is sent and set back to true by a background
	 * thread 4 seconds later.
	 */
	private boolean canOpen = true;

	private DoorItemAdapter adapter;

	private FancyCoverFlow coverFlow;
	private SoundPool soundPool;
	private int soundId;
	AnimationSet animationSet;
	private DoorInfoReceiver doorInfoReceiver;
	/**
	 * Carousel position of the centred door; every read checks it against doorList.size() first,
	 * because the list can be replaced by a shorter one.
	 */
	private int selectedIndex;
	private ImageView openingImage;
	/**
	 * Set by openDoor and read when the open command succeeds, to find which door and icon to mark
	 * as opened.
	 */
	private EquipmentAccessListVo openingDoor;
	/**
	 * Defaults only; onCreate recomputes both from the screen width before any item is built.
	 */
	private static int doorWidth = 220;// 用户门item的宽度
	private static int doorHeight = 360;// 用户门item的高度
	/**
	 * Set in onResume and read in onPause to report how long the screen was in front.
	 */
	private Date resumeTime;
	private Date pauseTime;

	private ImageView selectedImage;

	private Drawable arrowDrawable;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opendoor);

		activityContext = this;
		// Items are a third of the screen wide and 2.4 times that tall, e.g. a 1080 px wide screen
		// gives 360 by 864.
		doorWidth = ScreenUtil.getScreenWidth(this) / 3;
		double temp = doorWidth;
		doorHeight = (int) (temp * 2.4);
		// The beep is loaded once here and played in openDoor; a load failure is only logged, so
		// the screen still works without sound.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		try {
			soundId = soundPool.load(this, R.raw.hjappbeep, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Timers are built before initViews, because initViews can reach loadBlock, which cancels
		// and restarts pollTimer.
		pollTimer = new PollTimer(30 * 1000, 1000);
		delayedPollTimer = new DelayedPollTimer(2 * 1000, 1000);
		initViews();
	}

	/**
	 * Counts down 30 seconds with unused one-second ticks; each finish refreshes the selected
	 * door's status and starts the timer again, giving a poll every 30 seconds until cancelled.
	 */
	class PollTimer extends CountDownTimer {

		public PollTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			OpenDoorActivity.this.refreshDoorStatus();
			// Restarting from onFinish is what makes the poll repeat; pollTimer.cancel() elsewhere
			// is the only thing that stops it.
			OpenDoorActivity.this.pollTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 每秒回调一次 ,
		}
	}

	/**
	 * One-shot: fires a single status refresh 2 seconds after it is started and does not restart
	 * itself.
	 */
	class DelayedPollTimer extends CountDownTimer {

		public DelayedPollTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			OpenDoorActivity.this.refreshDoorStatus();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 每秒回调一次 ,
		}
	}

	/**
	 * Registers the receiver before onResume runs, so the first onResume sees a non-null receiver
	 * and skips its own registration. A failure to start the update service is logged and does not
	 * stop the screen.
	 */
	private void startDoorService() {
		doorInfoReceiver = new DoorInfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_DOOR_INFO_STRING");
		registerReceiver(this.doorInfoReceiver, filter);
		try {
			startService(new Intent(this, UpdateDoorService.class));
		} catch (Exception e1) {
			LogUtils.logError("startService", "" + e1.getMessage());
		}
	}

	private void showLoadingDialog() {
		progressDialog = LoadingDialog.show(this,
				getString(R.string.gettingDoorData), false, null);
		// The two codes are the what values for success and failure; StatusHandler dismisses the
		// loading dialog when either arrives.
		LookdoorApi.getLoginValues(5102, -5102, getHandler());
	}

	/**
	 * Empties the shared list, gives the carousel a fresh empty adapter, stops polling and blanks
	 * the door name, address and unlock button.
	 */
	private void clearDoorList() {
		if (OpenDoorActivity.doorList != null) {
			OpenDoorActivity.doorList.clear();
		}
		if (coverFlow != null) {
			coverFlow.setAdapter(new DoorItemAdapter());
		}
		if (pollTimer != null) {
			pollTimer.cancel();
		}
		resetDoorInfo();
	}

	/**
	 * Opens the password screen for the block at the stored block index; it is used when an open
	 * command is answered with code 1049.
	 */
	private void onPasswordRequired() {
		ListUtils.getLoginUser(activityContext);
		BlockInfoVo bi = App.getInstance().getHelper().getBlockList().get(App.getInstance().getHelper().getBlockIndex(activityContext));
		showDoorPassword(bi, getString(R.string.getPwdFromGetProperty));
	}

	/**
	 * Passes the current block to the QR code screen under the key "bean".
	 */
	private void openQrCodePage() {
		ListUtils.onEvent(this, "door_qrcodeopen");

		Bundle b = new Bundle();
		b.putSerializable("bean",App.getInstance().getHelper().getBlockList().get(App.getInstance().getHelper().getBlockIndex(this)));
		openActivity(QRCodeDoorActivity.class, b, false);
	}

	private void setupCoverFlow() {
		// Starts the carousel on the middle door, e.g. 5 doors select index 2 and 4 doors also
		// select index 2.
		int selected = doorList.size() / 2;
		// A new adapter is needed on each list change, because DoorItemAdapter captures its icons
		// when it is built.
		adapter = new DoorItemAdapter();
		coverFlow.setAdapter(adapter);
		coverFlow.setSelection(selected);
	}

	private void resetDoorInfo() {
		unlockButton.setVisibility(View.GONE);
		doorNameView.setText("");
		doorAddressView.setText("");
	}

	/**
	 * Created lazily and reused, so every request made by this activity reports to the same
	 * handler.
	 */
	public Handler getHandler() {
		if (handler == null)
			handler = new StatusHandler(this);
		return handler;
	}

	/**
	 * Asks the server for the lock state of the centred door; the reply arrives as message 5601
	 * and is applied by updateDoorLockState.
	 */
	public void refreshDoorStatus() {
		if (ListUtils.isEmpty(doorList)) {
			return;
		}
		// Skips the request when selectedIndex is past the end of a list that was replaced by a
		// shorter one.
		if (doorList.size() <= selectedIndex)
			return;
		LogUtils.logError("MainApplication",
				"getStatus="+doorList.get(selectedIndex).getEquipmentAddress());
		LookdoorApi.getDoorType(5601, -5601, doorList.get(selectedIndex).getId(), getHandler());

	}

	/**
	 * Any earlier dialog is dismissed first, so only one notice is shown; the left button leads to
	 * block registration and the right one just closes.
	 */
	protected void showNoBlockDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new MessageDialog(this, R.style.noticeDialog,
				getString(R.string.noIndentity), getString(R.string.go));
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setLeftButton(0, getString(R.string.reg),
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i = new Intent(activityContext,
								BlockRegActivity.class);
						startActivity(i);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
				});
		loadingDialog.setRightButton(0, getString(R.string.cancel),
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the emergency screen, which is started with request code
		// 111, closes this screen, and it passes RESULT_OK on to its own caller.
		if (resultCode != RESULT_OK || requestCode != 111) {
			return;
		}
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeButton:
			coverFlow.destroyDrawingCache();
			finish();
			overridePendingTransition(R.anim.close_enter , R.anim.close_exit);
			break;
		case R.id.blockname:
			if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
				return;
			}
			// The popup opens only if there is more than one block, because initListeners attaches
			// this click listener only in that case.
			if (null != blockPopup && !blockPopup.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// The window is dimmed while the block popup is open. onDismiss puts it
				// back when the popup is dismissed.
				lp.alpha = 0.4f;
				getWindow().setAttributes(lp);
				blockPopup.showAsDropDown(v);
			}
			break;
		// The unlock button passes false, so checkDoorAccess logs the password event and uses the
		// show-password text instead of the item-click one.
		case R.id.duseDoor:
			if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())
					&& doorList.size() > selectedIndex) {
				checkDoorAccess(doorList.get(selectedIndex),false);
			}
			break;
		case R.id.emergencyButton:
			ListUtils.onEvent(this, "door_emergency");
			UserLoginEntity user = ListUtils.getLoginUser(this);
			if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
				showNoBlockDialog();
				return;
			}
			// Only users whose type id is 1 reach the emergency screen; others get the notice
			// dialog, and a null user gets nothing.
			if (user != null){
				if(user.getTypeId()==1){
					startActivityForResult(new Intent(OpenDoorActivity.this,EmergencyActivity.class),111);
					overridePendingTransition(R.anim.open_enter,
							R.anim.close_enter);
				}	
				else{
					showNoticeDialog();
				}			
				  
			}
			break;
		}
	}

	/**
	 * Back finishes with the close animation and still passes the key on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			coverFlow.destroyDrawingCache();
			finish();
			overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels the poll, drops any notice dialog and unregisters the receiver; nulling the receiver
	 * lets onResume register a new one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (pollTimer != null)
			pollTimer.cancel();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (doorInfoReceiver != null) {
			unregisterReceiver(this.doorInfoReceiver);
			doorInfoReceiver = null;
		}
		pauseTime = new Date();
		long start = resumeTime.getTime();
		long end = pauseTime.getTime();
		// The cast applies before the division, so the time is reported in whole seconds, e.g.
		// 90500 ms gives 90.
		ListUtils.onEventValue(this, "OpenDoortime", (int) (end - start) / 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = new Date();
		// After a pause has nulled the receiver, it is registered again here; on first start
		// startDoorService has already done so.
		if (doorInfoReceiver == null) {
			doorInfoReceiver = new DoorInfoReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_DOOR_INFO_STRING");
			registerReceiver(this.doorInfoReceiver, filter);
		}
		// Polling restarts only when there are doors to poll.
		if (pollTimer != null && !ListUtils.isEmpty(doorList)) {
			pollTimer.cancel();
			pollTimer.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Builds the block popup, header, buttons and carousel, then loads the stored block, or shows
	 * the no-block notice when there are no blocks, and finally starts the door service.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		ListUtils.getLoginUser(this);
		arrowDrawable = getResources().getDrawable(R.drawable.spinner_select);
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(),
				arrowDrawable.getMinimumHeight());
		initListeners();
		
		List<BlockInfoVo> list = App.getInstance().getHelper().getBlockList();
		View popV = LayoutInflater.from(activityContext).inflate(
				R.layout.popup_block_select, null);
		blockPopup = new BlockSelectPopup(popV, activityContext, list);
		blockPopup.setBlockDismissListener(this);
		blockPopup.setBlockSelectListener(this);

		bottomLayout = findViewCompat(R.id.bottomLayout);

		emergencyButton = findViewCompat(R.id.emergencyButton);
		emergencyButton.setVisibility(View.VISIBLE);
		// Slides the emergency button in from 350 px above its position.
		slideInView(emergencyButton.getY() - 350, emergencyButton.getY(),
				emergencyButton);
		emergencyButton.setOnClickListener(this);

		View closeButton = findViewCompat(R.id.closeButton);
		closeButton.setOnClickListener(this);

		doorNameView = findViewCompat(R.id.doorNameView);
		doorAddressView = findViewCompat(R.id.doorAddressView);
		unlockButton = findViewCompat(R.id.duseDoor);
		unlockButton.setOnClickListener(this);
		unlockButton.setImageResource(R.drawable.opendoor_button);

		coverFlow = findViewCompat(R.id.coverflow);
		coverFlow.setSpacing(5);
		// Selecting an item records its index and icon, shows its name and address, and restarts
		// both timers. This gives one status refresh 2 seconds later and then one every 30
		// seconds.
		coverFlow.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectedIndex = position;
				if (view != null) {
					ImageView imageView = (ImageView) view.findViewWithTag("IMAGE");
					selectedImage=imageView;
				}
				doorNameView.setText(doorList.get(position).getDoorName());
				doorAddressView.setText(doorList.get(position).getEquipmentAddress());
				if (pollTimer != null) {
					pollTimer.cancel();
					pollTimer.start();
				}
				if (delayedPollTimer != null) {
					delayedPollTimer.cancel();
					delayedPollTimer.start();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				LogUtils.logError("MainApplication", "onNothingSelected");
			}
		});

		coverFlow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only opens the door that is already centred; tapping a side item just
				// moves the carousel to it.
				if (selectedIndex == position) {
					openDoor(view, position);
				}
			}
		});
		// The stored block index is used without a range check here; handleLoginResult is where it
		// is reset to 0 when out of range.
		if (!ListUtils.isEmpty(list)) {
			loadBlock(list.get(App.getInstance().getHelper().getBlockIndex(this)), true);
		} else {
			emergencyButton.setVisibility(View.GONE);
			showNoBlockDialog();
		}
		startDoorService();
	}

	/**
	 * Restores full window opacity after the block popup dimmed it to 0.4.
	 */
	@Override
	public void onDismiss() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		headerLayout = findViewCompat(R.id.headerLayout);
		headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
		blockNameView = findViewCompat(R.id.blockname);
		findViewCompat(R.id.like).setVisibility(View.INVISIBLE);

		List<BlockInfoVo> list = App.getInstance().getHelper().getBlockList();
		if (!ListUtils.isEmpty(list)) {
			// The drop-down arrow and click handler appear only when there is more than one block
			// to switch between.
			if (list.size() > 1) {
				blockNameView.setCompoundDrawables(null, null, arrowDrawable,
						null);
				blockNameView.setOnClickListener(this);
			} else {
				blockNameView.setCompoundDrawables(null, null, null, null);
				blockNameView.setOnClickListener(null);
			}
			int index = App.getInstance().getHelper().getBlockIndex(this);
			BlockInfoVo blockInfo = list.get(index);
			blockNameView.setText(blockInfo.getBlockName());
		}
	}

	/**
	 * Makes the status bar translucent on KitKat and later, and tints it fully transparent with
	 * light-mode icons.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void initStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(attributes);
		}
		StatusBarHelper helper = new StatusBarHelper(this);
		helper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.doorBgALPHA));
		helper.setLightMode(true);
		helper.setAlpha(0);
	}

	/**
	 * Holds the activity weakly, so pending replies do not keep a closed screen alive; replies for
	 * a missing or finishing activity are dropped.
	 */
	static class StatusHandler extends Handler {
		private WeakReference<OpenDoorActivity> activityRef;

		public StatusHandler(OpenDoorActivity activity) {
			this.activityRef = new WeakReference<OpenDoorActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OpenDoorActivity activity = (OpenDoorActivity) activityRef.get();
			if ((activity == null) || (activity.isFinishing())) {
				return;
			}
			String code;
			String message;
			// Every reply, success or failure, closes the progress dialog first.
			activity.dismissProgress();
			switch (msg.what) {
			case 5102:
				message = msg.getData().get("message").toString();
				code = msg.getData().get("code").toString();
				// Only code "200" applies the login result; any other code is ignored without a
				// message.
				if (code.equals("200")) {
					activity.handleLoginResult((ResidentLoginVo) msg.obj);
				}
				break;

			case -5102:
				break;

			case 5601:
				message = msg.getData().get("message").toString();
				code = msg.getData().get("code").toString();
				// A reply with a code other than "200", or a null payload, leaves the door state
				// as it is.
				if (!code.equals("200")) {
					break;
				}
				if(msg.obj!=null){
					activity.updateDoorLockState((DoorlockOnoffLogVo) msg.obj, activity.selectedIndex);
				}
				break;

			case -5601:
				message = msg.getData().get("message").toString();
				code = msg.getData().get("code").toString();
				break;

			case 5704:
				message = msg.getData().get("message").toString();
				code = msg.getData().get("code").toString();
				if (code.equals("200")) {
					// The door that was tapped is marked, if it is still in the current list.
					int index = doorList.indexOf(activity.openingDoor);
					if (index >= 0) {
						activity.markDoorOpened(index);
					}
					 ToastUtils.showShort(activity, "已发送 开门指令");
				} else if (code.equals("1049")) {
					activity.onPasswordRequired();
					return;
				} else {
					 ToastUtils.showShort(activity, message);
				}
				break;

			case -5704:
				code = msg.getData().get("code").toString();
				message = msg.getData().get("message").toString();
				// A failed open request shows an error toast built from the reply's code and
				// message.
				activity.showErrorToast(activity, code, message,true);
				break;

			default:
				 ToastUtils.showShort(activity, activity.getString(R.string.errorDoor));
				break;
			}
		}
	}

	/**
	 * Marks the door's lock type as "1", refreshes the text if that door is centred, and sets the
	 * icon saved by openDoor to the opened image.
	 */
	private void markDoorOpened(int index) {
		OpenDoorActivity.doorList.get(index).setDoorlockType("1");
		if (index == selectedIndex) {
			doorNameView.setText(doorList.get(index).getDoorName());
			doorAddressView.setText(OpenDoorActivity.doorList.get(index).getEquipmentAddress());
		}
		ImageView image = openingImage;
		if (image != null) {
			image.setImageResource(R.drawable.icon_opendoor);
		}
	}

	/**
	 * Switches the screen to a block: it shows its name, sets the emergency button and unlock
	 * button for the block and its open type, optionally asks the server for login data, then
	 * loads the block's cached doors.
	 */
	private void loadBlock(BlockInfoVo block, boolean showLoading) {
		if (pollTimer != null)
			pollTimer.cancel();
		blockNameView.setText(block.getBlockName());
		// The emergency button is hidden for blocks of type 2 and shown for all others.
		if(block.getBlockType()==2)
			emergencyButton.setVisibility(View.GONE);
		else
			emergencyButton.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		String date = block.getValidatePwdDate();
		// QR-type blocks always show the unlock button with the open image; other blocks show the
		// password arrow, with visibility decided by the stored password and its date.
		int type = ListUtils.getOpenDoorType(block);
		if (type == EnumStatus.app_opendoor_type_QRcodeOpen.getIntValue() || type == EnumStatus.app_opendoor_type_3thQRcodeOpen.getIntValue()) {
			unlockButton.setVisibility(View.VISIBLE);
			unlockButton.setImageResource(R.drawable.opendoor_button);
		} else {
			unlockButton.setImageResource(R.drawable.arrow_doorpwd);
			if (FormatUtil.isBlank(block.getOpenDoorPwd())) {
				unlockButton.setVisibility(View.VISIBLE);
			} else {
				// A block with a password keeps the button only if the password date parses to
				// today's start, e.g. a date of yesterday or a blank date hides it.
				if (!FormatUtil.isBlank(date)) {
					Date dt = FormatUtil.parseDate(date,"yyyy-MM-dd");
					if (dt.getTime() != new Date(FormatUtil.getTodayStartMillis()).getTime()||FormatUtil.isBlank(block.getOpenDoorPwd())) {
						unlockButton.setVisibility(View.GONE);
					}else
						unlockButton.setVisibility(View.VISIBLE);
				} else {
					unlockButton.setVisibility(View.GONE);
				}
			}
		}	
		// When asked to show loading, the server is queried unless the block has a non-blank
		// password dated today, which loadBlock already treats as current.
		if (showLoading) {
			if (!FormatUtil.isBlank(date)) {
				Date dt = FormatUtil.parseDate(date, "yyyy-MM-dd");
				if (dt.getTime() != new Date(FormatUtil.getTodayStartMillis()).getTime()||FormatUtil.isBlank(block.getOpenDoorPwd()))
					showLoadingDialog();
			} else {
				showLoadingDialog();
			}
		}

		String communityCode = block.getBlockCode();
		DoorInfoCache doorCache = new DoorInfoCache(App.getInstance());
		// The cached list becomes the shared doorList; an empty result clears the carousel and
		// stops polling.
		doorList = doorCache.getByBlockCode(communityCode);
		if (!ListUtils.isEmpty(doorList)) {
			setupCoverFlow();
			if (pollTimer != null) {
				pollTimer.cancel();
				pollTimer.start();
			}
		} else {
			clearDoorList();
		}
	}

	/**
	 * Sends an open command for the door at index, after the 4 second gate, the validity check and
	 * the fallback to checkDoorAccess for locks of type "2" or when there is no network.
	 */
	private void openDoor(View view, int index) {
		if (!canOpen) {
			 ToastUtils.showShort(this, this.getString(R.string.canotOpenDoor));
			return;
		}
		final EquipmentAccessListVo door = doorList.get(index);
		// Doors whose validity flag is not 1 only get an alert dialog, and the gate stays open for
		// them.
		if (door.getValidFlag() != 1) {
			final Dialog dialog = new Dialog(this,
					R.style.customDialog);
			View dialogView = getLayoutInflater().inflate(
					R.layout.alert_dialog_primary, null);
			dialogView.findViewById(R.id.submit).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.setContentView(dialogView);
			dialog.show();
			return;
		}
		ListUtils.onEvent(this, "OpenDoorClick");
		// The gate closes before the checks below, so a fallback to the password or QR path also
		// blocks opening for 4 seconds.
		canOpen = false;

		// 4秒后才允许再次开门
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				OpenDoorActivity.this.canOpen = true;
			}
		}).start();

		if (door.getDoorlockType().equals("2") || !NetworkUtil.isNetworkAvailable(activityContext)) {
			checkDoorAccess(door, true);
			return;
		}
		openingDoor = door;
		// The icon is found by the "IMAGE" tag set in DoorItemView, and kept so the success reply
		// can switch it to the opened image.
		openingImage = (ImageView) view.findViewWithTag("IMAGE");
		pulseImage(1.3f, openingImage);
		try {
			soundPool.play(soundId, 1f, 1f, 0, 0, 1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Gives feedback before the request: the icon pulses, the beep plays and the phone
		// vibrates for 500 ms.
		Vibrator vibrator = (Vibrator) getSystemService("vibrator");
		vibrator.vibrate(500L);
		// The reply comes back as 5704 or -5704 and is handled by StatusHandler.
		LookdoorApi.pushOpenDoorBySn(5704, -5704,
				OpenDoorActivity.doorList.get(index).getId(), getHandler());
	}

	/**
	 * Shows the alert for doors whose flag is not 1; otherwise it sends the user to the QR page or
	 * the password page, depending on the open type of the current block.
	 */
	private void checkDoorAccess(EquipmentAccessListVo door, boolean fromItemClick) {
		if (door.getValidFlag() != 1) {
			final Dialog dialog = new Dialog(this,
					R.style.customDialog);
			View dialogView = getLayoutInflater().inflate(
					R.layout.alert_dialog_primary, null);
			dialogView.findViewById(R.id.submit).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.setContentView(dialogView);
			dialog.show();
			return;
		}

		List<BlockInfoVo> list = App.getInstance().getHelper().getBlockList();
		int index = App.getInstance().getHelper().getBlockIndex(this);
		BlockInfoVo block = list.get(index);
		int type = ListUtils.getOpenDoorType(block);
		// Open types 2 and 3 both lead to the QR page; every other type leads to the password
		// page.
		if (type == 2) {
			openQrCodePage();
		} else if (type == 3) {
			openQrCodePage();
		} else {
			if (!fromItemClick) {
				ListUtils.onEvent(this, "door_pswopen");
			}
			showDoorPassword(block, getString(fromItemClick ? R.string.getDoorPwd : R.string.showDoorPwd));
		}
	}

	/**
	 * Passes the block to the password screen under the key "bean".
	 */
	private void showDoorPassword(BlockInfoVo block,String message){
		Bundle b = new Bundle();
		b.putSerializable("bean", block);
		openActivity(ShowDoorPwdActivity.class, b, false);
	}


	/**
	 * Reloads only when another block is chosen, saving the new index first so later lookups see
	 * it; the popup is closed in either case.
	 */
	@Override
	public void onBlockSelected(BlockSelectPopup popup, int position, long id) {
		if (App.getInstance().getHelper().getBlockIndex(this) != position) {
			List<BlockInfoVo> list = App.getInstance().getHelper().getBlockList();
			App.getInstance().getHelper().setBlockIndex(position, this);
			loadBlock(list.get(position), false);
		}
		blockPopup.dismiss();
	}

	/**
	 * On the door-info broadcast it reloads the current block from the cache without a loading
	 * dialog, which rebuilds the carousel from the fresh list.
	 */
	class DoorInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_DOOR_INFO_STRING")){
				List<BlockInfoVo> list = App.getInstance().getHelper().getBlockList();
				if (ListUtils.isEmpty(list))
					return;
				int index = App.getInstance().getHelper().getBlockIndex(OpenDoorActivity.this);
				list = App.getInstance().getHelper().getBlockList();
				loadBlock(list.get(index), false);
			}
		}
	}

	/**
	 * Copies the reported lock type onto the door with the same id, then sets the selected icon
	 * from the state of the door at index.
	 */
	private void updateDoorLockState(DoorlockOnoffLogVo doorInfo, int index) {
		LogUtils.logDebug("MainApplication", App.getGson().toJson(doorInfo)+"  "+index);
		if(ListUtils.isEmpty(doorList)||doorList.size()<=index)
			return;
			for (int i=0;i<doorList.size();i++) {
				if(doorList.get(i).getId().equals(doorInfo.getId())) {
					doorList.get(i).setDoorlockType(String.valueOf(doorInfo.getDoorlockType()));
					break;
				}
			}
			// Doors with validity flag 2 keep the icon the adapter gave them; others show opened
			// for lock type "1" and closed for any other value.
			if (doorList.get(index).getDoorlockType().equals("1")){
				if(selectedImage!=null&&doorList.get(index).getValidFlag()!=2)selectedImage.setImageResource(R.drawable.icon_opendoor);
			}else {
				if(selectedImage!=null&&doorList.get(index).getValidFlag()!=2)selectedImage.setImageResource(R.drawable.icon_closedoor);
			}
	}

	/**
	 * Scales the icon up to scale around its centre over one second, then scales it back from 1.3
	 * to 1 over one second; the value 1 in the second animation is Animation.RELATIVE_TO_SELF.
	 */
	private void pulseImage(float scale, final ImageView imageView) {
		animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, scale, 1.0f,
				scale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1000);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ScaleAnimation scaleBack = new ScaleAnimation(1.3F,
						1.0F, 1.3F, 1.0F, 1, 0.5F, 1, 0.5F);
				scaleBack.setDuration(1000L);
				imageView.clearAnimation();
				imageView.startAnimation(scaleBack);
			}
		});
		imageView.clearAnimation();
		imageView.startAnimation(animationSet);
	}

	/**
	 * Saves the login result, resets an out-of-range block index to 0, and reloads the current
	 * block without a loading dialog.
	 */
	private void handleLoginResult(ResidentLoginVo loginVo) {
		ListUtils.saveLoginInfo(loginVo);
		List<BlockInfoVo> list = App.getInstance().getHelper().getBlockList();
		int index = App.getInstance().getHelper().getBlockIndex(this);
		if (!ListUtils.isEmpty(list)) {
			// 下标越界时重置为第一个小区
			if (index < 0 || index >= list.size()) {
				App.getInstance().getHelper().setBlockIndex(0, activityContext);
				index = 0;
			}
			loadBlock(list.get(index), false);
		}
	}

	/**
	 * Builds one icon per door from doorList when it is created: validity flag 2 gives the outdoor
	 * icon, lock type "1" the opened icon, and anything else the closed icon.
	 */
	private static class DoorItemAdapter extends BaseCoverFlowAdapter {
		// 适配器
		private List<Integer> dooricons;

		public DoorItemAdapter() {
			this.dooricons = new ArrayList<Integer>();
			for (int i = 0; i < doorList.size(); i++) {
				EquipmentAccessListVo door = doorList.get(i);
				if (door.getValidFlag() != null && door.getValidFlag() == 2) {
					dooricons.add(R.drawable.icon_outdoor);
				} else if (door.getDoorlockType().equals("1")) {
					dooricons.add(R.drawable.icon_opendoor);
				} else {
					dooricons.add(R.drawable.icon_closedoor);
				}
			}
		}

		@Override
		public View getCoverFlowItem(int position, View convertView, ViewGroup parent) {
			View view;
			// Recycled views keep their layout and only get a new icon and label; new views are
			// sized doorWidth by doorHeight.
			if (convertView != null) {
				view = convertView;
			} else {
				final Context context = parent.getContext();
				view = new DoorItemView(context , position);
				view.setLayoutParams(new Gallery.LayoutParams(doorWidth, doorHeight));
			}
			((DoorItemView) view).getImageView().setImageResource(getItem(position));
			((DoorItemView) view).labelView.setText(doorList.get(position).getDoorAlias());
			return view;
		}

		@Override
		public int getCount() {
			// The count comes from the icon list built at construction, so later changes to
			// doorList are not seen until a new adapter is set.
			return this.dooricons.size();
		}
		@Override
		public Integer getItem(int position) {
			return this.dooricons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Holds the door icon above a 40 px label, both centred in an inner layout that is 40 px
	 * taller than the item.
	 */
	@SuppressLint("NewApi")
	private static class DoorItemView extends LinearLayout {
		private TextView labelView;
		private ImageView iconView;

		private DoorItemView(Context context,final int position) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			setWeightSum(5f);
			setGravity(Gravity.CENTER);
			iconView = new ImageView(context);
			labelView = new TextView(context);
			labelView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 40));
			labelView.setGravity(Gravity.CENTER);
			labelView.setText(doorList.get(position).getDoorAlias());
			labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			labelView.setTextColor(ContextCompat.getColor(context, R.color.white));

			LinearLayout ll = new LinearLayout(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					(int) (doorWidth / 1.3), (int) (doorWidth / 1.1));
			LinearLayout.LayoutParams outerParams = new LinearLayout.LayoutParams(doorWidth,doorHeight+40);

			iconView.setLayoutParams(p);
			// The "IMAGE" tag is how onItemSelected and openDoor find this icon inside the item.
			iconView.setTag("IMAGE");
			iconView.setScaleType(ScaleType.CENTER_INSIDE);
			iconView.setAdjustViewBounds(true);
			iconView.setBackgroundResource(R.color.transparent);

			ll.setLayoutParams(outerParams);
			ll.setGravity(Gravity.CENTER);
			ll.setOrientation(VERTICAL);

			ll.addView(iconView);
			ll.addView(labelView);
			setBackgroundResource(R.color.transparent);
			addView(ll);
		}
		private ImageView getImageView() {
			return iconView;
		}

	}

	/**
	 * Moves target vertically from y to y1 pixels of offset over 2 seconds after a half-second
	 * delay, with an overshoot at the end; clearing the animation at the end drops the offset.
	 */
	public void slideInView(float y, final float y1, final View target) {
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
				0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, y,
				Animation.ABSOLUTE, y1);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(2000);
		anim.setStartOffset(500);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				target.clearAnimation();
			}
		});
		target.startAnimation(anim);
	}

}

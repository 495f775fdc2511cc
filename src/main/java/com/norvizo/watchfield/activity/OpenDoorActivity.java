/*
 * Shows the doors of the selected housing block as a cover-flow strip and lets the resident unlock
 * the centered one over the network, or falls back to a daily door password or a QR-code screen.
 * showBlockDoors is the central routine. It loads the block's equipment into the static
 * equipmentList, builds the adapter and restarts the 30-second refresh timer, and it is reached
 * from init, the block popup, the door-info broadcast and the resident-login response. Each
 * ApiClient call takes a success code and a failure code, and its reply comes back to DoorHandler,
 * which dispatches on msg.what. The activity, DoorAdapter, DoorItemView and DoorHandler all share
 * equipmentList, so a cover-flow position is also an index into that list.
 */
package com.norvizo.watchfield.activity;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.data.dao.EquipmentRepository;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.DoorlockOnoffLogVo;
import com.norvizo.drarivik.client.vo.hjapp.EquipmentAccessListVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentLoginVo;
import com.norvizo.watchfield.activity.checkin.TipActivity;
import com.norvizo.watchfield.activity.common.QRCodeDoorActivity;
import com.norvizo.watchfield.activity.help.EmergencyActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.service.UpdateDoorService;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.CommonDialog;
import com.norvizo.watchfield.util.LogUtil;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ScreenUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.BlockPopup;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.fancycoverflow.CoverFlowAdapter;
import com.norvizo.watchfield.view.fancycoverflow.FancyCoverFlow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for opening doors; it also listens for taps on its own views and for choices and
 * dismissal of the block popup.
 */
@SuppressLint("ResourceAsColor")
public class OpenDoorActivity extends BaseActivity implements View.OnClickListener,
		BlockPopup.OnBlockSelectListener, BlockPopup.OnPopupDismissListener {
	private TextView titleView;// 小区title
	private LinearLayout topBar;
	private Drawable chooseArrow;

	private FancyCoverFlow coverFlow;// 设置整体artFlow
	private LinearLayout helpLayout;// 一键求助
	private LinearLayout noDoorLayout;
	/**
	 * Static so the static nested adapter, item view and handler can read it. showBlockDoors
	 * replaces it with a freshly loaded list, and clearDoorList empties it in place.
	 */
	public static List<EquipmentAccessListVo> equipmentList = new ArrayList<EquipmentAccessListVo>();

	private Context context;
	/**
	 * Defaults only; onCreate sets the width to a third of the screen and the height to 2.4 times
	 * that, e.g. a 1080 px screen gives 360 x 864.
	 */
	private static int itemWidth = 220;
	private static int itemHeight = 360;

	private TextView nameView;// 门锁名称
	private TextView addressView;// 门锁地址
	private Handler uiHandler;
	private DoorInfoReceiver doorReceiver;
	/**
	 * Cover-flow position currently centered; status polling, the type icon and the label text all
	 * use it.
	 */
	private int selectedIndex;
	private RefreshTimer refreshTimer;
	private StatusCheckTimer statusTimer;
	private DoorAdapter doorAdapter;
	private SoundPool soundPool;
	private int soundId;
	/**
	 * clickedIcon is the icon of the door last tapped for an online open. selectedIcon is the icon
	 * of the centered item, which status polling redraws.
	 */
	private ImageView clickedIcon, selectedIcon;
	/**
	 * Set before the online open request so the 5704 reply can find this entry again with indexOf,
	 * even after the list has moved.
	 */
	private EquipmentAccessListVo openingDoor;
	/**
	 * Start of the visible period; onPause subtracts it to record how many seconds the screen was
	 * shown.
	 */
	private Date resumeTime;
	private Date pauseTime;
	private ImageView typeIcon;
	private BlockPopup blockPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_door);
		context = this;
		itemWidth = ScreenUtil.getScreenWidth(this) / 3;
		itemHeight = (int) (itemWidth * 2.4);
		// If loading the click sound fails, the error is only printed and the screen still works
		// without sound.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		try {
			soundId = soundPool.load(this, R.raw.ringerchanged, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// doorlock 30秒
		refreshTimer = new RefreshTimer(1000 * 30, 1000);
		// One-shot 2 s timer that is restarted on every selection, so scrolling through several
		// doors triggers a single status check 2 s after the last one.
		statusTimer = new StatusCheckTimer(1000 * 2, 1000);

		// init runs after the timers exist, because the selection listener and showBlockDoors
		// restart them.
		init();
	}

	@Override
	protected void init() {
		super.init();

		AccountHelper.getLoginEntity(this);
		chooseArrow = getResources().getDrawable(R.drawable.home_choose);
		// setCompoundDrawables draws with the bounds it is given, so the bounds must be set before
		// the title uses the arrow.
		chooseArrow.setBounds(0, 0, chooseArrow.getMinimumWidth(),
				chooseArrow.getMinimumHeight());
		// Must follow the arrow setup above, since initTitleLayout attaches chooseArrow to the
		// title.
		initTitleLayout();
		List<BlockInfoVo> blockList = App.getInstance().getBlockManager().getBlockList();
		View popupView = LayoutInflater.from(context).inflate(
				R.layout.layout_block_pop, null);

		blockPopup = new BlockPopup(popupView, context, blockList);
		blockPopup.setOnBlockSelectListener(this);
		blockPopup.setOnPopupDismissListener(this);
		noDoorLayout = (LinearLayout) getView(R.id.opendoor_nodoor_layout);
		helpLayout = (LinearLayout) getView(R.id.opendoor_help_layout);
		// Animates the help entry down into place from 350 px above its current Y.
		slideInView(helpLayout.getY() - 350, helpLayout.getY(), helpLayout);
		helpLayout.setOnClickListener(this);
		getView(R.id.opendoor_close_iv).setOnClickListener(this);
		nameView = (TextView) getView(R.id.opendoor_name_tv);
		addressView = (TextView) getView(R.id.opendoor_address_tv);
		typeIcon = (ImageView) getView(R.id.opendoor_type_iv);
		typeIcon.setOnClickListener(this);
		typeIcon.setImageResource(R.drawable.opendoor_qr_iv);
		coverFlow = (FancyCoverFlow) getView(R.id.fancyCoverFlow);
		coverFlow.setSpacing(5);
		coverFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The tag "IMAGE" is set in DoorItemView, so the icon is found inside the
						// selected item view.
						selectedIndex = position;
						if (view != null) {
							ImageView icon = (ImageView) view
									.findViewWithTag("IMAGE");
							selectedIcon = icon;
						}
						nameView.setText(equipmentList.get(position)
								.getDoorName());
						addressView.setText(equipmentList.get(position)
								.getEquipmentAddress());
						// Selecting a door restarts the 30 s polling cycle from zero.
						if (refreshTimer != null) {
							refreshTimer.cancel();
							refreshTimer.start();
						}

						// 手动检查设备状态时
						if (statusTimer != null) {
							statusTimer.cancel();
							statusTimer.start();
						}

					}

					public void onNothingSelected(AdapterView<?> parent) {
						LogUtil.debug("MainApplication", "onNothingSelected");
					}
				});

		coverFlow
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// 中间的门锁
						if (selectedIndex == position) {
							openDoor(v, position);
						}

					}
				});

		// 暂无小区时,隐藏求助并提示添加房屋
		if (AccountHelper.isEmpty(blockList)) {
			helpLayout.setVisibility(View.GONE);
			showAddHouseDialog();
		} else {
			BlockInfoVo block = blockList.get(App.getInstance().getBlockManager().getSelectedIndex(this));
			// checkLogin true lets the first load refetch login data when the stored password is
			// missing or not for today.
			showBlockDoors(block,true);
		}

		// Registers the door-info receiver and starts UpdateDoorService; onResume skips this step
		// while the receiver is still registered.
		registerDoorReceiver();

	}
	
	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		topBar = (LinearLayout) getView(R.id.layout_top_bar);
		topBar.setBackgroundColor(ContextCompat.getColor(this,R.color.black_deep));
		titleView = (TextView) getView(R.id.tv_top_title);
		getView(R.id.btn_top_info).setVisibility(View.INVISIBLE);
		
		List<BlockInfoVo> blockList = App.getInstance().getBlockManager().getBlockList();
		if (!AccountHelper.isEmpty(blockList)) {
			// The arrow and click handler appear only when there are two or more blocks to choose
			// between.
			if (blockList.size() > 1) {
				titleView.setCompoundDrawables(null, null, chooseArrow, null);
				titleView.setOnClickListener(this);
			} else {
				titleView.setCompoundDrawables(null, null, null, null);
				titleView.setOnClickListener(null);
			}
			BlockInfoVo block =blockList.get(App.getInstance().getBlockManager().getSelectedIndex(this));
			titleView.setText(block.getBlockName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = new Date();
		// onPause unregisters the receiver and nulls it, so it is registered again here. On the
		// first resume the receiver from init still exists, so it is not registered twice.
		if (doorReceiver == null) {
			registerDoorReceiver();
		}
		// Polling restarts only when the current block has doors.
		if (refreshTimer != null && !AccountHelper.isEmpty(equipmentList)) {
			refreshTimer.cancel();
			refreshTimer.start();
		}
	}

	/**
	 * 推送到门锁状态
	 */
	private void registerDoorReceiver() {
		doorReceiver = new DoorInfoReceiver();
		IntentFilter filter = new IntentFilter();
		// Each broadcast with this action reloads the current block's doors through
		// DoorInfoReceiver.
		filter.addAction("ACTION_DOOR_INFO_STRING");
		registerReceiver(doorReceiver, filter);

		Intent localIntent = new Intent(this, UpdateDoorService.class);
		try {
			// A failure to start the service is only logged and does not stop the screen.
			startService(localIntent);
		} catch (Exception e) {
			LogUtil.debug("startService", e.getMessage() + "");
		}

	}

	/**
	 * Cancels polling first so no status request runs against the old list while the new one
	 * loads.
	 */
	private void showBlockDoors(BlockInfoVo block, boolean checkLogin) {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		titleView.setText(block.getBlockName());
		// Block type 2 hides the emergency help entry; every other type shows it.
		if (block.getBlockType() == 2) {
			helpLayout.setVisibility(View.GONE);
		} else {
			helpLayout.setVisibility(View.VISIBLE);
		}
		noDoorLayout.setVisibility(View.GONE);
		// isCoverAccess 2 clears the list and shows the no-door layout, 3 clears it and shows a
		// no-permission toast, and any other value loads the doors.
		if (block.getIsCoverAccess() == 2) {// 无可见门禁,显示提示布局
			clearDoorList();
			noDoorLayout.setVisibility(View.VISIBLE);
		} else if (block.getIsCoverAccess() == 3) {// 小区不享受门禁
			clearDoorList();
				ToastUtil.show(this, getString(R.string.opendoor_nopermission));
		} else {

			// 物管二维码设置,加密码读卡时上面2种类型使用
			// 第三方二维码开门设置
			String doorPwdDate = block.getValidatePwdDate();
			// For the two QR types the icon is always shown with the QR image. Otherwise it shows
			// the password image, but only when the password date is today and a password is
			// stored.
			int openFlag = AccountHelper.getDoorType(block);
			if ((openFlag == EnumStatus.app_opendoor_type_QRcodeOpen.getIntValue())
					|| openFlag == EnumStatus.app_opendoor_type_3thQRcodeOpen
							.getIntValue()) {
				typeIcon.setVisibility(View.VISIBLE);
				typeIcon.setImageResource(R.drawable.opendoor_qr_iv);
			} else {
				typeIcon.setImageResource(R.drawable.password_open_door);
				if (!StringUtil.isEmpty(doorPwdDate)) {
					// The date string is read as yyyy-MM-dd, so isToday compares only the day.
					Date date = StringUtil.parseDate(doorPwdDate, "yyyy-MM-dd");
					if (isToday(date)
							&& !StringUtil.isEmpty(block.getOpenDoorPwd())) {
						typeIcon.setVisibility(View.VISIBLE);
					} else {
						typeIcon.setVisibility(View.GONE);// 类型
					}
				} else {
					typeIcon.setVisibility(View.GONE);
				}
			}

			// Login data is refetched only on the first load: when the password date is missing,
			// is not today, or no password is stored. The refetch ends in
			// onResidentLogin, which calls back here with checkLogin false, so it cannot loop.
			if (checkLogin) {
				if (!StringUtil.isEmpty(doorPwdDate)) {
					Date date = StringUtil.parseDate(doorPwdDate, "yyyy-MM-dd");
					if (!isToday(date)
							|| StringUtil.isEmpty(block.getOpenDoorPwd())) {
						showRefreshDialog();
					}
				} else {
					showRefreshDialog();
				}
			}


			// 重新获取门禁列表
			String blockCode = block.getBlockCode();
			EquipmentRepository repo = new EquipmentRepository(App.getInstance());
			// Replaces the shared list instead of filling it, so the adapter must be rebuilt
			// afterwards, which setupCoverFlow does.
			equipmentList = repo.loadEquipments(blockCode);

			// 显示门禁列表
			if (!AccountHelper.isEmpty(equipmentList)) {
				// The adapter snapshots icons from the new list, and polling then restarts for the
				// centered door.
				setupCoverFlow();
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer.start();
				}
			} else {// 无门禁,不允许开门
				clearDoorList();
			}
		}

	}

	// #################################################开门功能##############################################################

	/**
	 * 手机开门
	 * 
	 */
	private boolean clickEnabled = true;

	private void openDoor(View v, final int position) {
		if (!clickEnabled) {
			ToastUtil.show(this, getString(R.string.do_not_click));
		} else {
			EquipmentAccessListVo equipment = equipmentList.get(position);
			// 物管停用 ,无门禁权限
			if (equipment.getValidFlag() != 1) {
				ToastUtil.show(context, getString(R.string.opendoor_nopermission));
			} else {
				AccountHelper.recordEvent(OpenDoorActivity.this, "OpenDoorClick");

				// Rejected doors above do not start the 4 s lockout.
				clickEnabled = false;
				// 延时4秒，防重复点击
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						clickEnabled = true;
					}
				}).start();

				final String type = equipment.getDoorlockType();
				// Doors of lock type "2", and every door when there is no network, use the
				// password or QR path instead of the server request.
				if (type.equals("2") || !NetworkUtil.isConnected(context)) {
					// 蓝牙门锁或离线时,使用密码或二维码开门
					openSelectedDoor(equipment, true);
				} else {// 在线开门
					// Remembered so the success reply can mark this door unlocked.
					openingDoor = equipment;
					clickedIcon = (ImageView) v
							.findViewWithTag("IMAGE");
					// Grows the icon to 1.3 times its size and back, together with the sound and a
					// 500 ms vibration, as feedback before the request.
					playOpenAnimation(1.3f, clickedIcon);
					try {
						soundPool.play(soundId, 1, 1, 0, 0, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Vibrator vibrator = (Vibrator) OpenDoorActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);

					// 5704 and -5704 are the what codes DoorHandler receives for this request's
					// success and failure replies.
					ApiClient.openDoor(5704, -5704,
							equipmentList.get(position).getId(), getHandler());
				}
			}
		}
	}

	/*
	 * 门锁密码开门或二维码开门
	 */
	private void openSelectedDoor(EquipmentAccessListVo data, boolean lockLogo) {
		if (data.getValidFlag() != 1) {
			ToastUtil.show(context, getString(R.string.opendoor_nopermission));
		} else {
			AccountHelper.getLoginEntity(this);
			BlockInfoVo b =  (BlockInfoVo)App.getInstance().getBlockManager().getBlockList().get( App.getInstance().getBlockManager().getSelectedIndex(this));
			int openFlag = AccountHelper.getDoorType(b);
			switch (openFlag) {
			default:
				if (lockLogo) {
					showPasswordIfValid(b,getString(R.string.opendoor_pwd_str ));
				} else {// 物业密码
					AccountHelper.recordEvent(OpenDoorActivity.this,"door_pswopen");
					showPasswordIfValid(b,getString(R.string.str_opendoor_tip ));
				}
				break;
			case 2:
				openQrCodeDoor();
				break;
			case 3:// for待定
				openQrCodeDoor();
				break;
			}
		}
	}

	/**
	 * Shows the password dialog only when the password date is today and a password exists.
	 * Otherwise it stays silent unless desc is the offline tip, which is then toasted, so the
	 * offline error always gives feedback.
	 */
	private void showPasswordIfValid(BlockInfoVo b,String desc) {
		String doorPwdDate = b.getValidatePwdDate();
		if (!StringUtil.isEmpty(doorPwdDate)
				&& isToday(StringUtil.parseDate(doorPwdDate, "yyyy-MM-dd"))
				&& !StringUtil.isEmpty(b.getOpenDoorPwd())) {
			showPasswordDialog(desc,
					b.getOpenDoorPwd());
		} else if (desc.equals(getString(R.string.str_opendoor_offline_tip))) {
			ToastUtil.show(context, desc);
		}
	}

	/**
	 * Formats both dates as yyyy-MM-dd in the default locale and compares the strings. Any time on
	 * the same calendar day therefore matches, e.g. a parsed midnight date matches 23:59 of that
	 * day.
	 */
	private boolean isToday(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return format.format(date).equals(
				format.format(new Date(StringUtil.currentTimeMillis())));
	}

	// 返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the top-exit animation and still passes the event to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			coverFlow.destroyDrawingCache();
			finish();
			overridePendingTransition(R.anim.exit_static,R.anim.enter_from_top);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The help entry asks for a house when there are no blocks. Owners (typeId 1) open the
		// emergency screen with request code 111, other types get the authorization tip, and a
		// null login entity does nothing.
		case R.id.opendoor_help_layout:

			AccountHelper.recordEvent(this, "door_emergency");
			UserLoginEntity entit = AccountHelper.getLoginEntity(this);
			if(AccountHelper
					.isEmpty(App.getInstance().getBlockManager().getBlockList())){
				showAddHouseDialog();
				break;
			}
			if (entit != null) {
				int type = entit.getTypeId();
				switch (type) {
				case 1:// 业主
					Intent emergency = new Intent(this, EmergencyActivity.class);
					startActivityForResult(emergency, 111);
					this.overridePendingTransition(R.anim.exit_to_bottom,
							R.anim.exit_static);
					break;
				default:// 租户等
					showAuthTipDialog();
					break;
				}
			}
			break;

		case R.id.opendoor_type_iv://
			// The bounds check keeps selectedIndex from going past a list that was cleared or
			// reloaded shorter.
			if (!AccountHelper.isEmpty(App.getInstance().getBlockManager().getBlockList())
					&& equipmentList.size() > selectedIndex) {
				openSelectedDoor(equipmentList.get(selectedIndex), false);
			}
			break;

		case R.id.opendoor_close_iv:
			coverFlow.destroyDrawingCache();
			finish();
			overridePendingTransition(R.anim.exit_static,R.anim.enter_from_top);
			break;
		case R.id.tv_top_title:
			if (!AccountHelper
					.isEmpty(App.getInstance().getBlockManager().getBlockList()) && blockPopup != null) {
				if (blockPopup != null && !blockPopup.isShowing()) {
					// Dims the window to 0.4 alpha while the popup shows; onPopupDismissed sets it
					// back to 1.
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 0.4f;
					getWindow().setAttributes(lp);
					blockPopup.showAsDropDown(v);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBlockSelected(BlockPopup blockPopup, int position, long id) {
		if (App.getInstance().getBlockManager().getSelectedIndex(this) != position) {
			List<BlockInfoVo> blockList = App.getInstance().getBlockManager().getBlockList();
			App.getInstance().getBlockManager().setSelectedIndex(position,this);
			showBlockDoors((BlockInfoVo) blockList.get(position), false);
		}
		this.blockPopup.dismiss();
	}

	@Override
	public void onPopupDismissed() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	/**
	 * The loading dialog is closed by DoorHandler, which dismisses it on every message. A 5102
	 * reply with code 200 goes on to onResidentLogin.
	 */
	private void showRefreshDialog() {
		mCustomProgress = LoadingDialog.show(this,
				getString(R.string.is_refresh), false, null);
		ApiClient.fetchResidentLogin(5102,
				-5102, getHandler());
	}

	
	/*
	 * 第三方二维码开门
	 */
	private void openQrCodeDoor() {
		AccountHelper.recordEvent(OpenDoorActivity.this, "door_qrcodeopen");
		Bundle bundle = new Bundle();
		BlockInfoVo b =  (BlockInfoVo)App.getInstance().getBlockManager().getBlockList().get(App.getInstance().getBlockManager().getSelectedIndex(this));
		// The whole selected block is passed to the QR screen under the key "bean".
		bundle.putSerializable("bean", b);
		gotoActivity(QRCodeDoorActivity.class, bundle,
				false);
	}
	
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the emergency screen returns OK for request 111, this screen also finishes with OK.
		if ((resultCode == RESULT_OK) && (requestCode == 111)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	// 更新设备状态
	private void updateDoorStatus(DoorlockOnoffLogVo result, int indext) {
		LogUtil.info("MainApplication", App.getGson().toJson(result) + "  " + indext);
		// 修改具体的door数据
		if (!AccountHelper.isEmpty(equipmentList)
				&& equipmentList.size() > indext) {
			// 根据设备result id,修改门锁状态
			for (int i = 0; i < equipmentList.size(); i++) {
				if (equipmentList.get(i).getId().equals(result.getId())) {
					equipmentList.get(i).setDoorlockType(
							String.valueOf(result.getDoorlockType()));
					break;
				}
			}

			if (equipmentList.get(indext).getDoorlockType().equals("1")) {// 开启
				if (selectedIcon != null) {
					// 无权限,禁止显示开发icon
					if ((equipmentList.get(indext).getValidFlag() != 2)) {
						selectedIcon.setImageResource(R.drawable.open_door);
					}
				}
			} else {// 关闭
				if (selectedIcon != null) {
					// 无权限,禁止显示关闭icon
					if ((equipmentList.get(indext).getValidFlag() != 2)) {
						selectedIcon.setImageResource(R.drawable.close_door);
					}
				}
			}
		}
	}

	// 标记门锁已开
	private void markDoorUnlocked(int indext) {
		equipmentList.get(indext).setDoorlockType("1");
		if (indext == selectedIndex) {
			nameView.setText(equipmentList.get(indext).getDoorName());
			addressView.setText(equipmentList.get(indext).getEquipmentAddress());
		}
		if (clickedIcon != null) {
			clickedIcon.setImageResource(R.drawable.open_door);
		}
	}

	@Override
	protected void onPause() {
		// Stops polling, closes any dialog and unregisters the receiver while the screen is
		// hidden.
		super.onPause();
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}

		if (myDialog != null) {
			myDialog.dismiss();
			myDialog = null;
		}
		if (doorReceiver != null) {
			// After this the receiver is null. onResume registers it again.
			unregisterReceiver(doorReceiver);
			doorReceiver = null;
		}
		pauseTime = new Date();
		long rsTime = resumeTime.getTime();
		long msTime = pauseTime.getTime() - rsTime;
		// The long is cast to int before dividing, so whole seconds are logged, e.g. 95500 ms
		// becomes 95.
		AccountHelper.recordEvent(OpenDoorActivity.this, "OpenDoortime",(int) msTime / 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool's native resources; it is not used after destruction.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	private void setupCoverFlow() {
		// 默认设置中间的index
		int index = equipmentList.size() / 2;
		// A new adapter is needed because DoorAdapter reads equipmentList only in its constructor.
		doorAdapter = new DoorAdapter();
		coverFlow.setAdapter(doorAdapter);
		coverFlow.setSelection(index);
	}

	private void resetDoorViews() {
		typeIcon.setVisibility(View.GONE);
		nameView.setText("");
		addressView.setText("");
	}

	/**
	 * 接收前面传过来的消息给主线程
	 */
	public Handler getHandler() {
		if (uiHandler == null) {
			uiHandler = new DoorHandler(this);
		}
		return uiHandler;
	}

	// 门锁离线时,尝试显示门锁密码
	private void handleOfflineError() {
		AccountHelper.getLoginEntity(context);
		showPasswordIfValid((BlockInfoVo) App.getInstance().getBlockManager().getBlockList()
				.get(App.getInstance().getBlockManager().getSelectedIndex(context)),
				getString(R.string.str_opendoor_offline_tip));
	}

	/**
	 * Keeps only a weak reference to the activity, and drops messages once the activity is gone or
	 * finishing.
	 */
	static class DoorHandler extends Handler {

		private WeakReference<OpenDoorActivity> activityRef;

		public DoorHandler(OpenDoorActivity activity) {
			super();
			activityRef = new WeakReference<OpenDoorActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			OpenDoorActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Every reply closes the loading dialog, whichever request it answers.
			activity.dismissProgressDialog();
			String code = "";
			String msgStr = "";
			switch (msg.what) {
			case -5102:
				break;
			// Code and message are read from the message bundle; only "200" counts as success.
			case 5102:
				code = msg.getData().get("code").toString();
				msgStr = msg.getData().get("message").toString();
				if (code.equals("200")) {
					ResidentLoginVo userInfo = (ResidentLoginVo) msg.obj;
					activity.onResidentLogin(userInfo);
				}
				break;
			case 5704:
				code = msg.getData().get("code").toString();
				msgStr = msg.getData().get("message").toString();
				if (code.equals("200")) {
					// The unlocked mark goes to the door that was tapped, if it is still in the
					// current list.
					int index = equipmentList.indexOf(activity.openingDoor);
					if (index >= 0) {
						activity.markDoorUnlocked(index);
					}
					ToastUtil.show(activity, "门锁已开!");
				} else {
					// 1049 is handled as an offline lock and goes to the password fallback; every
					// other failure shows a network toast.
					if (code.equals("1049")) {
						activity.handleOfflineError();
					} else {
						ToastUtil.show(activity, "网络不给力,开门失败!");
					}				}
				break;
			case -5704:
				code = msg.getData().get("code").toString();
				msgStr = msg.getData().get("message").toString();
				// Failed open requests are handed to the base class handler together with their
				// code and message.
				activity.responseExcepAction(activity, code, msgStr, true);
				break;
			case 5601:
				code = msg.getData().get("code").toString();
				msgStr = msg.getData().get("message").toString();
				if (code.equals("200")) {
					// The status result is applied to whatever door is centered when the reply
					// arrives.
					if (msg.obj != null)
						activity.updateDoorStatus(
								(DoorlockOnoffLogVo) msg.obj,
								activity.selectedIndex);
				} else if (code.equals("1069")) {
					activity.loginOutAction();
				}
				break;
			case -5601:
				code = msg.getData().get("code").toString();
				msgStr = msg.getData().get("message").toString();
				if (code.equals("1069")) {
					activity.loginOutAction();
				}
				break;
			// Any other code, including -5102, is treated as a network failure.
			default:
				ToastUtil
						.show(activity,
								activity.getString(R.string.this_internet_fail));
				break;
			}
		}
	}

	// 门锁图标适配器
	private static class DoorAdapter extends CoverFlowAdapter {
		private List<Integer> iconIds = new ArrayList<Integer>();

		@Override
		public Object getItem(int position) {
			return getIcon(position);
		}

		public DoorAdapter() {
			for (int i = 0; i < equipmentList.size(); i++) {
				EquipmentAccessListVo door = equipmentList.get(i);
				if (door.getValidFlag() != null && door.getValidFlag() == 2) {
					iconIds.add(R.drawable.unline_door);
				} else {
					if (door.getDoorlockType().equals("1")) {// 开启了,其他门锁类型
						iconIds.add(R.drawable.open_door);
					} else {
						iconIds.add(R.drawable.close_door);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return iconIds.size();
		}

		public Integer getIcon(int position) {
			return iconIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A reused view keeps its size; a new one is sized to itemWidth by itemHeight from
		 * onCreate.
		 */
		@Override
		public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
			DoorItemView DoorItemView;
			if (reusableView != null) {
				DoorItemView = (DoorItemView) reusableView;
			} else {
				DoorItemView = new DoorItemView(parent.getContext(), position);
				DoorItemView.setLayoutParams(new Gallery.LayoutParams(
						itemWidth, itemHeight));
			}
			// A reused view gets this position's icon and alias.
			DoorItemView.getIconView().setImageResource(getIcon(position));
			DoorItemView.aliasView.setText(equipmentList.get(position).getDoorAlias());

			return DoorItemView;
		}
	}

	@SuppressLint("NewApi")
	private static class DoorItemView extends LinearLayout {

		private ImageView icon;
		private TextView aliasView;

		private DoorItemView(Context context, int position) {
			super(context);
			this.setOrientation(LinearLayout.VERTICAL);
			this.setWeightSum(5);
			this.setGravity(Gravity.CENTER);

			this.icon = new ImageView(context);
			this.aliasView = new TextView(context);
			aliasView
					.setLayoutParams(new LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 40));
			aliasView.setGravity(0x11);
			aliasView.setText(equipmentList.get(position).getDoorAlias());
			aliasView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			aliasView.setTextColor(ContextCompat.getColor(context, R.color.blue));

			LinearLayout iconLayout = new LinearLayout(context);
			LayoutParams iconLp = new LayoutParams((int) (itemWidth / 1.3),
					(int) (itemWidth / 1.1));
			LayoutParams layoutLp = new LayoutParams(itemWidth,
					itemHeight + 40);

			icon.setLayoutParams(iconLp);
			// The selection listener and openDoor find the icon through this tag.
			icon.setTag("IMAGE");
			icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			icon.setAdjustViewBounds(true);
			icon.setBackgroundResource(R.color.black_deep);
			iconLayout.setLayoutParams(layoutLp);
			iconLayout.setGravity(0x11);
			iconLayout.setOrientation(VERTICAL);
			iconLayout.addView(icon);
			iconLayout.addView(aliasView);

			setBackgroundResource(R.color.black_deep);
			addView(iconLayout);
		}

		private ImageView getIconView() {
			return this.icon;
		}
	}

	/**
	 * Inner class so it can call showBlockDoors; it reloads the selected block's doors with
	 * checkLogin false.
	 */
	class DoorInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_DOOR_INFO_STRING")
					&& !AccountHelper.isEmpty(App.getInstance().getBlockManager().getBlockList())) {
				int position = App.getInstance().getBlockManager().getSelectedIndex(OpenDoorActivity.this);
				List<BlockInfoVo> list =  App.getInstance().getBlockManager().getBlockList();
						showBlockDoors( list.get(position), false);
			}
		}
	}

	/**
	 * Repeats by restarting itself in onFinish; it stops only when cancelled by onPause,
	 * showBlockDoors or clearDoorList.
	 */
	class RefreshTimer extends CountDownTimer {
		public RefreshTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			refreshDoorStatus();
			refreshTimer.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Requests the status of the centered door only; the reply arrives as 5601 or -5601.
	 */
	public void refreshDoorStatus() {
		if (!AccountHelper.isEmpty(equipmentList)
				&& equipmentList.size() > selectedIndex) {
			LogUtil.debug("MainApplication", "getStatus="
					+ equipmentList.get(selectedIndex).getEquipmentAddress());
			ApiClient.fetchDoorStatus(5601, -5601,
					equipmentList.get(selectedIndex).getId(), getHandler());
		}
	}

	// 两秒定时器轮询
	class StatusCheckTimer extends CountDownTimer {
		public StatusCheckTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			refreshDoorStatus();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	AnimationSet animationSet;

	// 放大后还原动画
	private void playOpenAnimation(float scale, final ImageView icon) {
		animationSet = new AnimationSet(true);
		ScaleAnimation ac = new ScaleAnimation(1.0f, scale, 1.0f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ac.setDuration(1000);
		animationSet.addAnimation(ac);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				ScaleAnimation ac = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ac.setDuration(1000);
				icon.clearAnimation();
				icon.startAnimation(ac);
			}
		});
		icon.clearAnimation();
		icon.startAnimation(animationSet);
	}

	/**
	 * Empties the shared list in place and sets an adapter built from the empty list, so the strip
	 * shows nothing. It also stops polling and blanks the labels and type icon.
	 */
	private void clearDoorList() {
		if (equipmentList != null) {
			equipmentList.clear();
		}
		if (coverFlow != null) {
			DoorAdapter adapterDoor = new DoorAdapter();
			coverFlow.setAdapter(adapterDoor);
		}

		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		resetDoorViews();
	}

	// 门锁密码
	protected void showPasswordDialog(String msg, String pwd) {
		// 自定义Dialog提示窗
		if (myDialog != null) {
			myDialog.dismiss();
			myDialog = null;
		}

		myDialog = new CommonDialog(this, R.style.MyDialog,
				getString(R.string.str_opendoor_title_tip), msg);
		myDialog.show();
		myDialog.setCanceledOnTouchOutside(true);
		TextView txtMsg = (TextView) myDialog.findViewById(R.id.content1);
		txtMsg.setText(msg);
		txtMsg.setVisibility(View.VISIBLE);
		myDialog.findViewById(R.id.content).setVisibility(View.GONE);
		txtMsg = (TextView) myDialog.findViewById(R.id.content_password);
		txtMsg.setText(pwd);
		txtMsg.setVisibility(View.VISIBLE);
		myDialog.setLeftButton(0, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
			}
		});
		myDialog.setRightButton(View.GONE, null, null);
	}

	// 门锁列表
	private void onResidentLogin(ResidentLoginVo userInfo) {
		
		//更新当前小区数据
		AccountHelper.saveResidentLogin(userInfo);
		
		List<BlockInfoVo> blockList = App.getInstance().getBlockManager().getBlockList();
		int position = App.getInstance().getBlockManager().getSelectedIndex(this);

		if (!AccountHelper.isEmpty(blockList)) {
			if ((position < 0) || (position >= blockList.size())) {
				App.getInstance().getBlockManager().setSelectedIndex(0,context);
				position = 0;
			}
			BlockInfoVo block = blockList.get(position);
			showBlockDoors(block, false);
		}
	}

	/**
	 * 从一个坐标点到另一个坐标点的动画效果
	 */
	public void slideInView(float currentY, float newY, final View view) {
		TranslateAnimation translate = new TranslateAnimation(0, 0, currentY,
				newY);
		translate.setInterpolator(new OvershootInterpolator());
		translate.setDuration(2000);
		translate.setStartOffset(500);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
			}
		});
		view.startAnimation(translate);

	}

	/*
	 * 显示dialog
	 */
	protected void showAddHouseDialog() {
		if (myDialog != null) {
			myDialog.dismiss();
			myDialog = null;
		}
		myDialog = new CommonDialog(this, R.style.MyDialog,
				getString(R.string.title_remind),
				getString(R.string.go_add_house_hint));
		myDialog.show();
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setLeftButton(0, getString(R.string.go_add),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, TipActivity.class);
						startActivity(intent);
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}
				});
		myDialog.setRightButton(0, getString(R.string.cancel),
				new View.OnClickListener() {
					public void onClick(View v) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}
				});
	}

	/*
	 * 覆盖base
	 */
	@Override
	protected void showBaseDialog(String msg) {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
			myDialog = null;
		}
		myDialog = new CommonDialog(this, R.style.MyDialog, "提示", msg);
		myDialog.show();
		myDialog.setCanceledOnTouchOutside(false);
		myDialog.setLeftButton(0, "确定",
				new View.OnClickListener() {
					public void onClick(View v) {
						if (myDialog != null) {
							myDialog.dismiss();
						}
					}
				});
		myDialog.setRightButton(View.GONE,null, null);
	}
	
	@SuppressLint("InlinedApi")
	@Override
	protected void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.flags |= 0x04000000;
			window.setAttributes(params);
		}

		StatusBarHelper mStatusBarHelper = new StatusBarHelper(this);
		mStatusBarHelper.setStatusBarColor(ContextCompat.getColor(this,R.color.transparent));
		mStatusBarHelper.setLightMode(true);
		mStatusBarHelper.setAlpha(0);
	}

}

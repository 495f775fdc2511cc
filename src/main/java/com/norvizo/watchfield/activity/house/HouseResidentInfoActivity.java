/*
 * Shows one resident's details for a room and lets that resident leave it. onCreate reads a
 * ResidentBaseInfoVo and a ResidentLiveVo from intent extras; initViews then fills the avatar,
 * certification mark, name, masked phone, move-in date and owner badge. The leave button opens a
 * confirm dialog that calls LookdoorApi.moveOutOfRoom with codes 5604 and -5001, and
 * ResidentInfoHandler handles the reply. A successful reply, or an ACTION_AUTOLOGIN_STRING
 * broadcast caught by AutoLoginReceiver, sets RESULT_OK and closes the screen.
 */
package com.norvizo.watchfield.activity.house;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.service.LoginExpandService;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.CircularImage;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 住户详细信息，可退出房间
 * */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HouseResidentInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private CircularImage headerImage;
	private ImageView certificateIcon;
	private TextView nameView;
	private TextView telView;
	private TextView createTimeView; // 入住时间
	private TextView ownerBadge; // 业主标签
	// 自动登录接收器
	private AutoLoginReceiver autoLoginReceiver;
	/**
	 * onCreate replaces this with the intent extra, so the default object lasts only until then.
	 */
	private ResidentBaseInfoVo residentInfo = new ResidentBaseInfoVo();
	// 住户房间信息
	private ResidentLiveVo residentLive;
	private Handler handler;
	/**
	 * 判断退出条件
	 * */
	private void showLeaveDialog() {

		String message = "\u9000\u51fa\u623f\u95f4\u540e\uff0c\u5c06\u5931\u53bb\u95e8\u7981\u5f00\u95e8\u6743\u9650\u3002\u786e\u8ba4\u9000\u51fa\u623f\u95f4\u5417\uff1f";
		// The dialog is kept in loadingDialog so both button listeners can dismiss it; its title
		// is empty.
		loadingDialog = new MessageDialog(HouseResidentInfoActivity.this,
				R.style.CustomDialogStyle,
				"", message); 
		loadingDialog.show();
		loadingDialog
				.setCanceledOnTouchOutside(true);

		// 确认住户退出房间
		Button bt_leaveOk = (Button) loadingDialog
				.findViewById(R.id.cancel);
		// Despite its id, the view named cancel confirms leaving; it is given the right-button
		// selector background.
		bt_leaveOk.setBackground(this.getResources().getDrawable(
				R.drawable.right_button_selector));
		bt_leaveOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows progress first; ResidentInfoHandler clears it on any reply.
				progressDialog = LoadingDialog.show(
						HouseResidentInfoActivity.this, "\u9000\u51fa\u4e2d...", false, null);
				// Sends the room's house code and the resident id as a string, with two empty
				// strings for the remaining parameters.
				LookdoorApi
						.moveOutOfRoom(
								5604,
								-5001,
								residentLive.getHouseCode(), residentInfo
										.getResidentid().toString(), "", "",
								getHandler());
				loadingDialog.dismiss();
			}
		});

		// 取消住户退出房间
		Button bt_leaveCancel = (Button) loadingDialog
				.findViewById(R.id.enter);
		bt_leaveCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});

	}

	/**
	 * Built lazily and reused for every leave request.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new ResidentInfoHandler(this);
		}
		return handler;
	}

	static class ResidentInfoHandler extends Handler {
		private WeakReference<HouseResidentInfoActivity> activityRef;

		public ResidentInfoHandler(HouseResidentInfoActivity activity) {
			activityRef = new WeakReference<HouseResidentInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HouseResidentInfoActivity activity = activityRef.get();
			// Replies are dropped once the activity is gone or finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.dismissProgress();
				switch (msg.what) {
				// -5001 is the failure code given to moveOutOfRoom. 5604 is success, which still
				// needs the server code "200".
				case -5001:
					String code = msg.getData().get("code").toString();
					String info = msg.getData().get("message")
							.toString();
					activity.showErrorToast(activity, code, info, true);
					break;
				case 5604:
					code = msg.getData().get("code").toString();
					info = msg.getData().get("message").toString();

					if (code.equals("200")) {
						// 退出成功
						// 启动LoginExpandService
						activity.startService(new Intent(activity,
								LoginExpandService.class));
						// RESULT_OK reports the move-out to the caller; LoginExpandService is
						// started just before.
						activity.setResult(RESULT_OK);
						activity.finish();

					} else {
						activity.showErrorToast(activity, code, info, true);
					}
					break;
				default:
					ToastUtils.showShort(activity, activity.getString(R.string.toast_error_1));
					break;
				}
			}
		}
	}

	// 自动登录接收器
	class AutoLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_AUTOLOGIN_STRING")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				HouseResidentInfoActivity.this.setResult(RESULT_OK);
				finish();
			}
		}
	}

	// 自动登录接收器注册
	public void registerAutoLoginReceiver() {
		// Creates a new receiver on each call. onResume calls this and onStop unregisters the most
		// recent one, so the two stay paired.
		autoLoginReceiver = new AutoLoginReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("ACTION_AUTOLOGIN_STRING");
		this.registerReceiver(autoLoginReceiver, intentfilter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_header_button:
			finish();
			break;
		case R.id.resident_leave_room:
			// 退出房间
			showLeaveDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resident_info);
		// 预得到住户信息
		residentInfo = (ResidentBaseInfoVo) this.getIntent()
				.getSerializableExtra("ResidentBaseInfoVo");
		residentLive = (ResidentLiveVo) this.getIntent()
				.getSerializableExtra("ResidentLiveVo");
		initViews();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 注册登录接口
		registerAutoLoginReceiver();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != autoLoginReceiver) {
			unregisterReceiver(autoLoginReceiver);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		headerImage = (CircularImage) findViewCompat(R.id.resident_icon_image);
		// 住户头像
		if (residentInfo != null && !FormatUtil.isBlank(residentInfo.getHeaderImagUrl())) {
			ListUtils.loadImage(true, R.drawable.icon_head_default,
					residentInfo.getHeaderImagUrl(), headerImage);

		} else {
			Drawable headerDrawable = getResources().getDrawable(
					R.drawable.icon_head_default);
			headerImage.setImageDrawable(headerDrawable);
		}
		// 认证标示
		certificateIcon = (ImageView) findViewCompat(R.id.iv_certificate_icon); 
		// Flag "1" shows the certified mark; any other value shows the uncertified one.
		if (residentInfo.getCertificateCheckFlag().equals("1")) {
			Drawable residentBg = getResources().getDrawable(
					R.drawable.resident_certificate_mark);
			certificateIcon.setImageDrawable(residentBg);
		} else {
			
			Drawable residentBg = getResources().getDrawable(
					R.drawable.noresident_certificate_mark);
			certificateIcon.setImageDrawable(residentBg);
		}
		// 住户名
		nameView = (TextView) findViewCompat(R.id.residentname_textview);//住户名称
		String residentName = residentInfo.getResidentname();
		nameView.setText(residentName);

		// 号码
		telView = (TextView) findViewCompat(R.id.resident_tel_number);
		// The phone is shown only in the form FormatUtil.maskPhone returns.
		telView.setText(FormatUtil.maskPhone(residentInfo.getTelmobile()));
		// 入住时间
		createTimeView = (TextView) findViewCompat(R.id.resident_create_time);
		createTimeView.setText(FormatUtil.formatDate(
				residentInfo.getCreateTime(), "yyyy-MM-dd"));
		// 业主
		ownerBadge = (TextView) findViewCompat(R.id.resident_owner_textview);
		// The owner badge shows only when isOwner is 1; any other value hides it.
		if (residentInfo.getIsOwner().intValue() == 1) {
			ownerBadge.setVisibility(View.VISIBLE);
		} else {
			ownerBadge.setVisibility(View.GONE);
		}
		View leaveRoom = findViewCompat(R.id.resident_leave_room);
		leaveRoom.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		TextView titleView = (TextView) findViewCompat(R.id.main_titletext);

		// The title uses the first non-null of name, nickname and phone, plus a fixed suffix. If
		// none is set, the layout's title text stays.
		if (residentInfo != null) {
			if (residentInfo.getResidentname() != null) {
				titleView.setText(residentInfo.getResidentname() + "\u7684\u4fe1\u606f");

			} else if (residentInfo.getNickname() != null) {
				titleView.setText(residentInfo.getNickname() + "\u7684\u4fe1\u606f");
			} else if (residentInfo.getTelmobile() != null) {
				titleView.setText(residentInfo.getTelmobile() + "\u7684\u4fe1\u606f");
			}
		}
		View leftButton = findViewCompat(R.id.left_header_button);
		leftButton.setOnClickListener(this);
		// Title clicks go to onClick, which has no case for them, so a click does nothing more
		// than the pressed effect.
		titleView.setOnClickListener(this); // 标题--点击效果
	}
}

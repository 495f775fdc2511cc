/*
 * Shows an incoming call screen that wakes and unlocks the device, rings in a loop and lets the
 * user answer or decline the call described by the CommandVo in the launching intent. onCreate
 * sets the layout and window flags, takes a partial wake lock, runs initViews, starts the ringtone
 * and schedules a close after 20 seconds. Answer and decline each send the call's bizId with a
 * command code to VideoCallService and finish, and answer also opens VideoCallActivity. A
 * broadcast receiver closes the screen on cancel, enter or leave signals, and onDestroy undoes the
 * timer, ringtone, receiver and wake lock.
 */
package com.norvizo.watchfield.activity.signaling;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.SignalCommandTypes;
import com.norvizo.drarivik.client.vo.hjapp.im.CommandVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.service.VideoCallService;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;

import java.io.IOException;

public class CallActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tags the signal action sent in initViews, and is the what value logHandler checks for the
	 * reply.
	 */
	private static final int LOG_TYPE = 11;

	private String logTag = CallActivity.class.getSimpleName();

	private CommandVo command;

	private ImageView declineButton;

	private ImageView joinButton;

	private MediaPlayer mediaPlayer;

	private PowerManager.WakeLock wakeLock;

	private void startRingtone(){
		try {
			// A new player is made on each call; looping on the alarm stream keeps it sounding
			// until stopRingtone runs.
			mediaPlayer = new MediaPlayer();
			Uri uri = Uri.parse("android.resource://" + "com.drarivik.watchfield" + "/" + R.raw.ring);
			mediaPlayer.setDataSource(this, uri);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setLooping(true);
			// An IOException from setDataSource or prepare is only printed, so the screen stays
			// open without sound.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopRingtone(){
		// Stops and releases only while the player reports it is playing; otherwise the field is
		// left unchanged.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		// what 1 puts the String in msg.obj into the name view; what 2 finishes the screen and is
		// the delayed message posted in onCreate and removed in onDestroy.
		public void handleMessage(android.os.Message msg) {
			int mWhat = msg.what;
			switch (mWhat) {
			case 1:
				String text = (String) msg.obj;
				TextView nameTextView = (TextView) findViewById(R.id.acName);
				nameTextView.setText(text);
				break;
			case 2:
				finish();
				break;
			}
		};
	};
	
	@Override
	protected void initViews() {
		super.initViews();

		initListeners();

		// The incoming call comes from the "CommandVo" extra of the launching intent.
		CommandVo newCommand = (CommandVo) (getIntent().getSerializableExtra("CommandVo"));
		// Close if a different call is already being shown
		if (this.command != null && !FormatUtil.isBlank(this.command.getBizId()) && !newCommand.getBizId().equals(this.command.getBizId())) {
			finish();
		}
		command = newCommand;

		LogUtils.logInfo(logTag, "" + App.getGson().toJson(command));
		// The reply to this action is delivered to logHandler with what equal to LOG_TYPE.
		LookdoorApi.sendSignalAction(LOG_TYPE, -11, command, logHandler);

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("ACTION_SIGNAL_STRING");
		mIntentFilter.addAction("ACTION_SIGNAL_ENTER_STRING");
		// Registered on each initViews run and unregistered in onDestroy.
		registerReceiver(signalReceiver, mIntentFilter);

		TextView nameTextView = (TextView) findViewCompat(R.id.acName);
		nameTextView.setText("" + command.getAcName());

		declineButton = (ImageView) findViewCompat(R.id.btn_decline_call);
		joinButton = (ImageView) findViewCompat(R.id.btn_join_call);
		// Both buttons are dispatched through onClick by view id.
		joinButton.setOnClickListener(this);
		declineButton.setOnClickListener(this);

	}

	@Override
	protected void initListeners() {
		super.initListeners();

		// The back button is hidden, though onClick still finishes if it is clicked.
		findViewCompat(R.id.btn_back).setVisibility(View.GONE);
		findViewCompat(R.id.btn_back).setOnClickListener(this);
		TextView titleTextView = (TextView) findViewCompat(R.id.txt_title);
		titleTextView.setText("访客呼叫");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_join_call:
			onClickJoin(v);
			break;
		case R.id.btn_decline_call:
			onClickDecline(v);
			break;
		}
	}

	public void onClickDecline(View view) {
		// Returns without action when isNotFastClick reports false.
		if (!isNotFastClick())
			return;
		Intent myIntent = new Intent();
		myIntent.setClass(this, VideoCallService.class);
		// bizCode carries CANCEL's integer value as a string, sent with the call's bizId.
		myIntent.putExtra("bizCode", String.valueOf(SignalCommandTypes.CANCEL.getIntValue()));
		myIntent.putExtra("bizId", command.getBizId());
		startService(myIntent);
		finish();
	}

	public void onClickJoin(View view) {
		LogUtils.logDebug(logTag, "onClickJoin");
		if (!isNotFastClick())
			return;
		Log.d(logTag, "ENTER");
		CommandVo commandV = command;
		// The video screen is started before the ANSWER command goes to the service, then this
		// screen finishes.
		Intent videoCallIntent = new Intent(this, VideoCallActivity.class);
		commandV.setAcName(command.getAcName());
		videoCallIntent.putExtra("CommandVo", commandV);
		startActivity(videoCallIntent);
		Intent myIntent = new Intent();
		myIntent.setClass(this, VideoCallService.class);
		myIntent.putExtra("bizCode", String.valueOf(SignalCommandTypes.ANSWER.getIntValue()));
		myIntent.putExtra("bizId", command.getBizId());
		startService(myIntent);
		finish();
	}

	Handler logHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == LOG_TYPE) {
				// The data bundle is expected to hold both "code" and "message", since toString is
				// called on each.
				String string1 = msg.getData().get("code").toString();
				String string2 = msg.getData().get("message").toString();

				Log.d(logTag, string1 + " " + string2 + "\n" + App.getGson().toJson(msg.obj));
			}
		}

	};

	BroadcastReceiver signalReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				// ACTION_SIGNAL_ENTER_STRING is registered too, but such broadcasts return here
				// without effect.
				if (!"ACTION_SIGNAL_STRING".equals(action)) {
					return;
				}
				CommandVo activity = (CommandVo) intent.getSerializableExtra("CommandVo");
				// CANCEL, ENTER or LEAVE close the screen; any other code leaves it open, and
				// exceptions such as a missing extra are only printed.
				if (SignalCommandTypes.CANCEL.getIntValue() == activity.getBizCode()) {
					finish();
				} else if (SignalCommandTypes.ENTER.getIntValue() == activity.getBizCode()) {
					finish();
				} else if (SignalCommandTypes.LEAVE.getIntValue() == activity.getBizCode()) {
					Log.d(logTag, "LEAVE");
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		// Lets the call screen show over the lock screen, turn the display on and keep it on while
		// ringing.
		getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_KEEP_SCREEN_ON
				| LayoutParams.FLAG_TURN_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial wake lock keeps the CPU running during the call screen and is released in
		// onDestroy.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag);
		wakeLock.acquire();
		initViews();
		startRingtone();
		// Close the call screen if it is not answered within 20 seconds
		messageHandler.sendEmptyMessageDelayed(2, 20 * 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pending timeout so it cannot call finish after the screen is gone.
		messageHandler.removeMessages(2);
		App.getInstance().removeActivity(this);
		stopRingtone();
		if (signalReceiver != null) {
			this.unregisterReceiver(signalReceiver);
		}

		if (wakeLock != null) {
			try {
				// A failing release is printed rather than thrown out of onDestroy.
				wakeLock.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the screen closes only through the buttons, a signal or the
		// timeout.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Lets the user edit a personal signature (the user entity's mood). The screen is filled from the
 * UserLoginEntity passed under the "bean" extra. Save sends the text to the server, and the reply
 * comes back to SignatureHandler on the main thread. On a "200" code, saveSignature stores the
 * text locally, updates the shared user entity and closes the screen.
 */
package com.norvizo.watchfield.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.data.store.SignatureStore;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.TcPatrolreSident;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 个性签名
 */
public class PersonalizedSignatureSetActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitleView;// 标题
	private TextView mRightTitleView;// 头部保存按钮
	private EditText signatureEdit;// 签名内容
	private UserLoginEntity userLogin;

	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persionali_signature_set);
		// The starting intent must carry a UserLoginEntity under "bean", because init reads its
		// mood right away and saveSignature later writes to it.
		userLogin = (UserLoginEntity) getIntent().getSerializableExtra("bean");
		
		init();
	}

	@Override
	protected void init() {
		super.init();
		initTitleLayout();
		signatureEdit = (EditText) getView(R.id.persionali_signature);
		signatureEdit.setText(userLogin.getMood());
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		mTitleView = (TextView) getView(R.id.tv_top_title);
		mTitleView.setText(R.string.personalized_signature);
		mRightTitleView = (TextView) getView(R.id.tv_right_title);
		mRightTitleView.setVisibility(View.VISIBLE);
		mRightTitleView.setText(getString(R.string.str_save_info));
		mRightTitleView.setOnClickListener(this);
		getView(R.id.btn_top_info).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_right_title:{//请求保存数据
				// Only the mood is set on the request object, so it is the only field this save
				// sends.
				TcPatrolreSident ownerShip = new TcPatrolreSident();
				ownerShip.setMood(signatureEdit.getText().toString());
				// mCustomProgress is closed by dismissProgressDialog in the handler on every reply
				// that reaches a live activity.
				mCustomProgress = LoadingDialog.show(PersonalizedSignatureSetActivity.this, getString(R.string.is_save), false, null);
				// 2 and -2 are the message codes SignatureHandler switches on, for a reply and a
				// failure.
				ApiClient.sendSaveRequest(2, -2, ownerShip, getHandler());
				break;
			}
			case R.id.btn_top_info:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Creates the handler once and reuses it, so every request from this screen reports to the
	 * same instance.
	 */
	public android.os.Handler getHandler() {
		if (handler == null) {
			handler = new SignatureHandler(this);
		}
		return handler;
	}

	/**
	 * Static and holding only a weak reference, so queued replies do not keep a closed activity in
	 * memory; replies that arrive after the activity is gone or finishing are dropped.
	 */
	static class SignatureHandler extends Handler {

		private WeakReference<PersonalizedSignatureSetActivity> activityRef;

		public SignatureHandler(PersonalizedSignatureSetActivity act) {
			this.activityRef = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PersonalizedSignatureSetActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.dismissProgressDialog();
			switch (msg.what) {
				case -2:
					activity.responseExcepAction(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
					break;
				case 2:
					String code = msg.getData().get("code").toString();
					String message = msg.getData().get("message").toString();
					// Only the string "200" counts as success; any other code goes to the shared
					// error handling with its server message.
					if(code.equals("200")){
						ToastUtil.show(activity, activity.getString(R.string.save_success));
						activity.saveSignature();
					}else{
						activity.responseExcepAction(activity,code,message,true);
					}
					break;
				default:
					// Any other what value is treated as a network failure and only shows a toast.
					ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
					break;
			}
		}

	}
	/**
	 * Reads the field again when the reply arrives, not the value that was sent.
	 */
	private void saveSignature() {
		String signatureStr = signatureEdit.getText().toString();
		SignatureStore signatureStore = new SignatureStore(App.getInstance());
		signatureStore.save(signatureStr);
		userLogin.setMood(signatureStr);
		// Hands the updated entity back to the app's user manager, so the new mood is visible
		// beyond this screen.
		App.getInstance().getUserManager().setUserLogin(userLogin);
		finish();
	}
}

/*
 * Shows the house-owner verification result for the current house code. initViews looks up the
 * views and immediately requests the check record. ResultHandler receives the reply under what 1,
 * or what -1 on failure, stores the record in checkInfo and calls showCheckResult. That method
 * sets the status icon, text, button label and layouts according to checkFlag. Only a failed
 * check, flag 3, makes the action button reopen the photo submission screen. Leaving by the back
 * button or back key sets RESULT_OK, which finishes a CheckHouseHoldImageActivity waiting on
 * request 2.
 */
package com.norvizo.watchfield.activity.house;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.confirm.HouseOwnerCheckVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 房主认证结果
 */
public class CheckHouseHoldResultActivity extends BaseActivity implements
		OnClickListener {
	private ImageView statusIcon;
	private TextView statusText, nameText, certificationText, reasonText,
			addressText;
	private Button actionButton;
	private LinearLayout infoLayout, failLayout, pendingLayout, retryLayout;
	private HouseOwnerCheckVo checkInfo;
	private Handler handler;

	/**
	 * The request uses what 1 for a reply and what -1 for a failure; both are handled in
	 * ResultHandler, which also dismisses this dialog.
	 */
	private void loadCheckResult() {
		progressDialog = LoadingDialog
				.show(this, getString(R.string.loading), false, null);
		LookdoorApi
				.getHouseOwnerCheckInfo(
						1,
						-1,
						App.getInstance().getHelper().getHouseCode(),
						getHandler());
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		statusIcon = (ImageView) findViewCompat(R.id.ivStatus);
		statusText = (TextView) findViewCompat(R.id.tvStatusText);
		nameText = (TextView) findViewCompat(R.id.nameText);
		certificationText = (TextView) findViewCompat(R.id.tvCertification);
		reasonText = (TextView) findViewById(R.id.reasonText);
		actionButton = (Button) findViewCompat(R.id.actionButton);
		failLayout = (LinearLayout) findViewCompat(R.id.failLayout);
		pendingLayout = (LinearLayout) findViewCompat(R.id.pendingLayout);
		retryLayout = (LinearLayout) findViewCompat(R.id.retryLayout);
		infoLayout = (LinearLayout) findViewCompat(R.id.linearInfo);
		addressText = (TextView) findViewCompat(R.id.addressText);

		actionButton.setOnClickListener(this);
		loadCheckResult();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		((TextView) findViewCompat(R.id.navbarTitle))
				.setText(R.string.checkhouseholdtitle);
		findViewCompat(R.id.buttonBack).setOnClickListener(this);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new ResultHandler(this);
		}
		return handler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionButton:
			// checkInfo stays null until a successful reply arrives, so taps before that do
			// nothing. Only flag 3 leads back to resubmission.
			if (checkInfo != null && checkInfo.getCheckFlag().shortValue() == 3) {
				openActivity(CheckHouseHoldImageActivity.class);
			}
			break;
		case R.id.buttonBack:
			// RESULT_OK tells the submission screen that opened this one under request 2 to finish
			// as well.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_checkhouseholdresult);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same path as the back button, so the submission screen behind
		// also closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/** 更新界面. **/
	private void showCheckResult(HouseOwnerCheckVo checkVo) {
		infoLayout.setVisibility(View.VISIBLE);
		addressText.setText(checkVo.getHouseAddress());
		nameText.setText(checkVo.getResidentname());
		certificationText.setText(checkVo.getCertification());

		// Flag 1 shows the in-review state, 2 the passed state and 3 the failed state with the
		// remark as the reason. Any other flag leaves the status views as the layout set them,
		// apart from the info section made visible above.
		if (checkVo.getCheckFlag().shortValue() == 1) {
			statusIcon.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.certification_sh_icon_bschz));
			statusText.setText("房主认证审核中...");

			failLayout.setVisibility(View.GONE);
			pendingLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.INVISIBLE);
		} else if (checkVo.getCheckFlag().shortValue() == 2) {
			statusIcon.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.certification_sh_icon_bschg));
			statusText.setText("房主认证已通过");
			statusText.setTextColor(ContextCompat.getColor(this,
					R.color.hj_font_blue));
			actionButton.setText("领取财产保险");
			failLayout.setVisibility(View.GONE);
			pendingLayout.setVisibility(View.VISIBLE);
			retryLayout.setVisibility(View.INVISIBLE);
		} else if (checkVo.getCheckFlag().shortValue() == 3) {
			statusIcon.setImageDrawable(ContextCompat.getDrawable(this,
					R.drawable.certification_sh_icon_bsshb));
			statusText.setText("房主信息认证失败");
			reasonText.setText("认证失败的原因：" + checkVo.getRemark());
			actionButton.setText("重新提交认证");

			failLayout.setVisibility(View.VISIBLE);
			pendingLayout.setVisibility(View.GONE);
			retryLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the activity weakly and ignores replies once it is finishing, so a late response
	 * neither touches a closed screen nor keeps it in memory.
	 */
	static class ResultHandler extends Handler {
		private WeakReference<CheckHouseHoldResultActivity> activityRef;

		public ResultHandler(CheckHouseHoldResultActivity act) {
			activityRef = new WeakReference<CheckHouseHoldResultActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckHouseHoldResultActivity act = activityRef.get();
			if (act != null && !act.isFinishing()) {
				act.dismissProgress();
				switch (msg.what) {
				case 1:
					String code = msg.getData().get("code").toString();
					String message = msg.getData().get("message").toString();

					if (code.equals("200")) {
						// A "200" reply without a record leaves the screen unchanged and checkInfo
						// null, so the action button stays inactive.
						if (msg.obj != null) {
							act.checkInfo = (HouseOwnerCheckVo) msg.obj;
							act.showCheckResult(act.checkInfo);
						}
					} else {
						act.showErrorToast(act, code, message, true);
					}
					break;
				case -1:
					act.showErrorToast(act, msg.getData().get("code")
							.toString(), msg.getData().get("message")
							.toString(), true);
					break;
				default:
					ToastUtils.showShort(act, act.getString(R.string.reqfailed));
					break;
				}
			}
		}
	}
}

/*
 * Shows the user's wallet balance and deposit and lets them request a withdrawal of the deposit.
 * onCreate builds the views and calls loadAmountInfo. A weakly held handler receives the replies:
 * a successful amount reply (what 4) fills the balance and deposit texts and then requests the
 * withdrawal status (what 2). The status reply decides which of the withdraw, pending and done
 * buttons is visible, and it reads the deposit back from its text view, so it relies on the amount
 * reply having run first. Tapping withdraw opens a confirmation dialog whose OK button submits the
 * request (what 3); success switches the screen to the pending state.
 */
package com.norvizo.watchfield.activity.discover;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.pay.AmountInfo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.TitleContentDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

public class MyPurseActivity extends BaseActivity implements View.OnClickListener {

	/** 标题 */
	private TextView titleView;
	/** 返回 */
	private ImageButton backButton;

	/**
	 * withdrawButton, pendingButton and doneButton represent the withdrawal states; each handler
	 * branch that changes state sets the visibility of all three.
	 */
	private Button detailButton, withdrawButton, pendingButton, doneButton;

	private TextView statusText, balanceText, depositText;

	private TitleContentDialog confirmDialog;

	private Handler handler;

	/**
	 * 加载我的钱包信息
	 */
	private void loadAmountInfo() {
		// Cancelling this loading dialog closes the whole activity.
		progressDialog = LoadingDialog.showCancelableOutside(this, getString(R.string.loading), true, false, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				MyPurseActivity.this.finish();
			}
		});
		// 4 is the what code for success and -4 for failure; PurseHandler handles both.
		LookdoorApi.getAmount(4, -4, getHandler());
	}

	/**
	 * 获取提现申请状态
	 */
	private void loadWithdrawStatus() {
		// Called only after a successful amount reply, so depositText already holds the deposit
		// when this reply is handled.
		LookdoorApi.getRefundInfo(2, -2,
				getHandler());
	}

	/**
	 * 处理提现
	 */
	private void submitWithdraw() {
		progressDialog = LoadingDialog.showCancelableOutside(this, getString(R.string.loading), false, false, null);
		// The amount submitted is the deposit text shown on screen, not a separate user input.
		LookdoorApi.addRefundInfo(3, -3, depositText
				.getText().toString(), getHandler());
	}

	private void showConfirmDialog() {
		confirmDialog = new TitleContentDialog(this, R.style.customDialog, "是否确认提现？", null);
		confirmDialog.show();
		confirmDialog.setCanceledOnTouchOutside(true);
		View btn_ok = confirmDialog.findViewById(R.id.confirm_button);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The submit call opens its own loading dialog before the confirmation dialog is
				// dismissed.
				submitWithdraw();
				confirmDialog.dismiss();
			}
		});

		View btn_cancel = confirmDialog.findViewById(R.id.cancel_button);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
	}

	/**
	 * Created lazily so all three requests reply to one shared handler.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new PurseHandler(this);
		}
		return handler;
	}

	/**
	 * Holds the activity through a WeakReference; replies that arrive after the activity is
	 * collected or finishing are dropped.
	 */
	static class PurseHandler extends Handler {
		private WeakReference<MyPurseActivity> activityRef;

		public PurseHandler(MyPurseActivity activity) {
			activityRef = new WeakReference<MyPurseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyPurseActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// The dialog is dismissed for every reply, including the status reply, which opened
			// none.
			activity.dismissProgress();
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
			// The failure codes of all three requests share one error path.
			case -4:
			case -3:
			case -2:
				activity.showErrorToast(activity, code, message, true);
				break;
			case 4:
				if (code.equals("200")) {
					AmountInfo amountInfo = (AmountInfo) msg.obj;
					// The amounts are shown as delivered. Case 2 later parses depositText with
					// Double.parseDouble, so the deposit must arrive as a numeric string.
					activity.balanceText.setText(amountInfo.getAmount());
					activity.depositText.setText(amountInfo.getEnsureAmount());
					activity.loadWithdrawStatus();
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			case 3:
				switch (code) {
				// After a successful submit the pending state is shown at once, without fetching
				// the status again.
				case "200":
					activity.withdrawButton.setVisibility(View.GONE);
					activity.pendingButton.setVisibility(View.VISIBLE);
					activity.doneButton.setVisibility(View.GONE);
					activity.showSuccessDialog();
					break;
				// Code 1096 shows the notice dialog instead of an error toast; the status reply
				// treats it the same way.
				case "1096":
					activity.showNoticeDialog();
					break;
				default:
					activity.showErrorToast(activity, code, message, true);
					break;
				}
				break;
			case 2:
				switch (code) {
				case "200":
					String rs = (String) msg.obj;
					// Withdrawal is offered only when the deposit is positive. Example: "0.00"
					// parses to 0.0, so the done button and status text are shown instead. Status
					// "2" also shows done, and any status other than "1" or "2" shows pending.
					if (rs.equals("1")) {// 未提现
						double deposit = Double.parseDouble(activity.depositText.getText().toString());
						if (deposit > 0) {
							activity.withdrawButton.setVisibility(View.VISIBLE);
							activity.pendingButton.setVisibility(View.GONE);
							activity.doneButton.setVisibility(View.GONE);
							activity.statusText.setVisibility(View.GONE);
						} else {
							activity.withdrawButton.setVisibility(View.GONE);
							activity.pendingButton.setVisibility(View.GONE);
							activity.doneButton.setVisibility(View.VISIBLE);
							activity.statusText.setVisibility(View.VISIBLE);
						}
					} else if (rs.equals("2")) {// 已提现
						activity.withdrawButton.setVisibility(View.GONE);
						activity.pendingButton.setVisibility(View.GONE);
						activity.doneButton.setVisibility(View.VISIBLE);
						activity.statusText.setVisibility(View.VISIBLE);
					} else {
						activity.withdrawButton.setVisibility(View.GONE);
						activity.pendingButton.setVisibility(View.VISIBLE);
						activity.doneButton.setVisibility(View.GONE);
						activity.statusText.setVisibility(View.GONE);
					}
					break;
				case "1096":
					activity.showNoticeDialog();
					break;
				default:
					activity.showErrorToast(activity, code, message, true);
					break;
				}
				break;
			default:
				// Any unexpected what code shows the generic network error toast, whether or not a
				// network is available.
				if (!NetworkUtil.isNetworkAvailable(activity)) {
					ToastUtils.showShort(activity, activity.getString(R.string.str_app_net_error));
				} else {
					ToastUtils.showShort(activity, activity.getString(R.string.str_app_net_error));
				}
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back: // 返回
			this.finish();
			break;
		case R.id.btn_withdraw:
			showConfirmDialog();
			break;
		}
	}

	/**
	 * 初始化界面信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_purse);
		initViews();
		loadAmountInfo();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		detailButton = (Button) findViewCompat(R.id.btn_detail);
		detailButton.setOnClickListener(this);
		withdrawButton = (Button) findViewCompat(R.id.btn_withdraw);
		pendingButton = (Button) findViewCompat(R.id.btn_pending);
		doneButton = (Button) findViewCompat(R.id.btn_done);
		withdrawButton.setOnClickListener(this);
		statusText = (TextView) findViewCompat(R.id.tv_status);
		balanceText = (TextView) findViewCompat(R.id.tv_balance);
		depositText = (TextView) findViewCompat(R.id.tv_deposit);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.tv_title);
		titleView.setText("我的钱包");
		backButton = (ImageButton) findViewCompat(R.id.ib_back);
		backButton.setOnClickListener(this);
	}

	protected void showSuccessDialog() {
		loadingDialog = new MessageDialog(this, R.style.customDialog, "申请提现成功", getString(R.string.str_app_no5));
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(true);
		Button btn_ok = (Button) loadingDialog.findViewById(R.id.cancel);
		btn_ok.setBackgroundResource(R.drawable.common_button);
		btn_ok.setText("知道了");
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});

		Button btn_cancel = (Button) loadingDialog.findViewById(R.id.enter);
		btn_cancel.setVisibility(View.GONE);
	}

}

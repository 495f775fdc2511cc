/*
 * Shows which account will be unregistered, with the decoded id masked by FormatUtil.maskPhone,
 * and gates the next step behind an agreement checkbox. Tapping the checkbox toggles it and
 * enables or disables the next-step button. With it selected, next step opens a modal confirmation
 * dialog whose submit button goes back through the same onClick and closes both the dialog and the
 * screen. Each click first passes a fast-click check, and rapid repeats are only logged.
 */
package com.norvizo.watchfield.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.util.ClickUtil;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;

/**
 * Screen for unregistering the current account.
 */
public class UnRegistActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView titleView;
	/**
	 * Its selected state is the agreement flag checked before the confirmation dialog opens.
	 */
	private ImageView agreeCheck;
	private Button submitButton;
	/**
	 * A new dialog is created on each accepted next-step tap and dismissed from btn_submit.
	 */
	private Dialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unregist);
		initView();
	}

		private void initView(){
			((TextView)findViewCompat(R.id.tv_title_middle)).setText("");
			findViewCompat(R.id.iv_title_back_left).setOnClickListener(this);
			//claims use which account to unregist
			titleView = (TextView) findViewCompat(R.id.cell_tv_title);
			// The stored id is Base64-decoded before masking, the same way SettingActivity decodes
			// it for the database name.
			String userid = PreferenceUtil.getString2(UnRegistActivity.this, "", "");
			String s = new String(android.util.Base64.decode(userid, Base64.DEFAULT));
			titleView.setText(String.format("将%s所绑定的账号注销", FormatUtil.maskPhone(s)));
			agreeCheck = (ImageView) findViewCompat(R.id.siv_unregist);
			submitButton = (Button) findViewCompat(R.id.btn_next_step);
			submitButton.setOnClickListener(this);
			findViewCompat(R.id.agreement).setOnClickListener(this);
			findViewCompat(R.id.siv_unregist).setOnClickListener(this);
		}

	//shows the final confirmation dialog
		private void showConfirmDialog(){
			// The submit button uses this activity as its listener, and setCancelable(false) stops
			// back presses from closing the dialog, so btn_submit is its only way out.
			confirmDialog = new Dialog(UnRegistActivity.this, R.style.Dialog_LoadingDiaglog);
			View layout_code = getLayoutInflater().inflate(R.layout.dialog_unregist, null);
			layout_code.findViewById(R.id.btn_submit).setOnClickListener(this);
			confirmDialog.setContentView(layout_code);
			confirmDialog.setCancelable(false);
			confirmDialog.show();
		}

	@Override
	public void onClick(View view) {
		if(ClickUtil.isFastClick()){
			Log.i("UnRegist","这是重复点击");
		}else{
			switch (view.getId()){
				case R.id.btn_next_step:
					// If the box is not ticked, only a toast is shown and no dialog opens.
					if(agreeCheck.isSelected()){
						showConfirmDialog();
					}else{
						ToastUtils.showShort(UnRegistActivity.this, "");
					}
					break;
				case R.id.iv_title_back_left:
					finish();
					break;
				case R.id.agreement:
					String unregist_url = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_DEL");
					AgreementActivity.start(this, "", unregist_url);
					break;
				case R.id.siv_unregist:
					// Keeps the submit button's enabled state in step with the checkbox after each
					// toggle.
					agreeCheck.setSelected(!agreeCheck.isSelected());
					submitButton.setEnabled(agreeCheck.isSelected());
					break;
				case R.id.btn_submit:
					confirmDialog.dismiss();
					finish();
					break;
			}
		}
	}

}

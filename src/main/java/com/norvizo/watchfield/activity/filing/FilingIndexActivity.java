/*
 * Home screen for filing. It shows a badge with the number of the user's filing records and has
 * buttons to view the records or start a new filing. initViews wires the buttons and calls
 * refreshList, which asks LookdoorApi for the list with success code 5503 and failure code -5503.
 * The static ResultHandler stores the returned list and updates the badge. onResume fetches again
 * only when the "ISREFRESHLIST" preference flag is set, so other screens can ask for a reload.
 * Both the back key and the view with id 2131232762 open a logout confirmation instead of closing.
 */
package com.norvizo.watchfield.activity.filing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.MerchantInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.filing.BackupInfo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FilingIndexActivity extends BaseActivity implements View.OnClickListener {

	/**数字角标*/
	private TextView badgeView;
	private ImageButton backButton;
	private LinearLayout titleBar;

    private  Handler handler;
    MerchantInfoVo merchantInfo;

    /**
     * Holds the last fetched list and is passed whole to FilingListActivity, which shows it
     * without fetching again.
     */
    private ArrayList<BackupInfo> backupInfos = new ArrayList<>();


	/**
	 * The handler is static and holds only a weak reference, so pending replies do not keep a
	 * closed activity alive, and replies that arrive after finish are dropped.
	 */
	static class ResultHandler extends Handler {
		private WeakReference<FilingIndexActivity> activityRef;

		public ResultHandler(FilingIndexActivity activity) {
			this.activityRef = new WeakReference<FilingIndexActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FilingIndexActivity activity = activityRef.get();
			if(activity == null || activity.isFinishing()){
				return;
			}
			// The progress dialog is dismissed for every reply, success or error, before "code"
			// and "message" are read.
			activity.dismissProgress();
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();

			switch (msg.what) {
				case 5503:
					if(code.equals("200")){
						// A null obj keeps the previous list, and the badge is still recomputed
						// from it.
						if (msg.obj != null) {
							LogUtils.logInfo("SignatureActivity", App.getGson().toJson(msg.obj));
							activity.backupInfos = (ArrayList<BackupInfo> ) msg.obj;
						}
						activity.updateBadge();
					}else{
						activity.showErrorToast(activity, code, message, true);
					}
					break;
				case -5503:
					activity.showErrorToast(activity, code, message, true);
					break;
				// Any other what value shows the generic network-exception toast.
				default:
					ToastUtils.showShort(activity,activity.getString(R.string.network_exception));
			}

		}
	}

	private void confirmExit(){
		showLogoutDialog();
	}

	private void refreshList(){
		LookdoorApi.getBackupInfoList(5503, -5503, getHandler());
	}

    /**
     * The dialog is stored in the inherited loadingDialog field. The button with id cancel is
     * restyled and used as the confirm action, and the right button only dismisses the dialog.
     */
    private void showLogoutDialog(){
        loadingDialog = new MessageDialog(this, R.style.CommonDialogDimStyle,"退出登录","确定要退出当前账号吗？");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);

        Button confirmButton = (Button) loadingDialog.findViewById(R.id.cancel);
        confirmButton.setBackgroundResource(R.drawable.roundcorner_alertdialog_button_bg_color);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册退出前数据处理事件
                App.getInstance().resetSession();
                //密码错误退出事件
                PreferenceUtil.putString(FilingIndexActivity.this, "PASSWORD_ERROR", "PASSWORD_ERROR");
                // Confirming resets the session, sets the PASSWORD_ERROR flag, removes "kUP" and
                // opens LoginActivity. This activity is not finished here.
                PreferenceUtil.remove2(FilingIndexActivity.this, "kUP");

                //跳转登录页面
                Intent intent = new Intent(App.getContext(), LoginActivity.class);
                startActivity(intent);

                loadingDialog.dismiss();
            }
        });

        loadingDialog.setRightButton(0, getString(R.string.app_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }


	private void updateBadge() {
		int total = 0;

		if (!ListUtils.isEmpty(backupInfos) ){
			total = backupInfos.size();
		}


		// The badge is capped at two digits: 150 records show "99". Zero records, or an empty
		// list, hide the badge.
		if (total > 99) {
			total = 99;
		}

		if (total > 0) {
			badgeView.setText(total + "");
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		titleBar = (LinearLayout) findViewCompat(R.id.comm_head_ll);
		// The header is shown in blue with its text title hidden. The back button is hidden
		// because the back key opens the logout dialog instead.
		titleBar.setBackgroundColor(ContextCompat.getColor(this,R.color.blue));
		titleBar.setVisibility(View.VISIBLE);

		findViewCompat(R.id.comm_head_title_tv).setVisibility(View.GONE);
		findViewCompat(2131232762).setVisibility(View.VISIBLE);
		findViewCompat(2131232762).setOnClickListener(this);

		// 左边
		backButton = (ImageButton) findViewCompat(R.id.comm_head_left_ib);
		backButton.setVisibility(View.GONE);
	}

	/**
	 * 打开服务协议
	 * 
	 * @param v
	 */
	public void gotoAgreement(View v) {
        // The agreement URL comes from the "KEY_PRO_PRIVATE" preference. The View parameter is not
        // used.
        String url = PreferenceUtil.getStringOrEmpty(this,"KEY_PRO_PRIVATE");

		AgreementActivity.start(this, getResources().getString(R.string.fwxy_tip), url);
	}

	@Override
	@SuppressLint("InlinedApi")
	protected void initStatusBar() {
		// On API 19 and above the status bar is made translucent, so the helper can tint the area
		// behind it blue.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
		StatusBarHelper statusBarHelper = new StatusBarHelper(this);
		statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this,R.color.blue));
		statusBarHelper.setStatusBarTintEnabled(true);
		statusBarHelper.setNavigationBarTintColor(0);
	}

	public Handler getHandler(){
		// The handler is created lazily and only once, so every refreshList call reports to the
		// same handler.
		if(handler == null){
			handler = new ResultHandler(this);
		}
		return handler;
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onClick(View v) {
        // One bundle serves both buttons, and only the branch that is taken fills it.
        Bundle bundle = new Bundle();
		switch (v.getId()) {
		case 2131232762:
			confirmExit();
			break;
			case R.id.btn_see_issue:
				//查看进度
                ListUtils.onEvent(this, "filing_look");
                // When offline, a toast is shown and the branch breaks before any screen starts.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtils.showShort(this,getString(R.string.app_net_exception));
                    break;
                }
                Intent hIntent = new Intent(this, FilingListActivity.class);
                // Passes whatever list is held at that moment, which is still the initial empty
                // list if the fetch has not returned yet.
                bundle.putSerializable("backupInfos",backupInfos);
                hIntent.putExtras(bundle);
                this.startActivity(hIntent);
				break;
			case R.id.btn_handle_action:
				//智能存证
                ListUtils.onEvent(this, "filing_sign");
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtils.showShort(this,getString(R.string.app_net_exception));
                    break;
                }
                Intent cIntent = new Intent(this, FilingNoticeActivity.class);
                // Forwards the MerchantInfoVo from this activity's own intent. It is null if the
                // caller did not supply one.
                bundle.putSerializable("MerchantInfoVo",merchantInfo);
                cIntent.putExtras(bundle);
				this.startActivity(cIntent);
				break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filing_index);
        merchantInfo = (MerchantInfoVo) this.getIntent().getSerializableExtra("MerchantInfoVo");
        initViews();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is removed before the refresh, so a later resume does not fetch again unless
        // the flag is set anew.
        if(PreferenceUtil.getBoolean2(this, "ISREFRESHLIST", false)){
            PreferenceUtil.remove2(this, "ISREFRESHLIST");
			refreshList();
        }
    }

	@Override
    protected void initViews() {
        super.initViews();

        initListeners();
		findViewCompat(R.id.btn_handle_action).setOnClickListener(this);
		findViewCompat(R.id.btn_see_issue).setOnClickListener(this);
        this.badgeView = (TextView) findViewCompat(R.id.tv_count_issue);
        // The first fetch runs here on creation. The badge keeps its layout state until the
        // handler replies.
        refreshList();
	}
	
		
   
}

/*
 * Shows the review state of an enterprise authentication taken from "MerchantInfoVo". Check flag 1
 * shows a pending state. Flag 3 shows a failure with the remark and a resubmit button. Flag 2, any
 * other value, or a missing merchantInfo leaves the layout as inflated. Back, by key or by icon,
 * does not leave the screen but asks to log out, and confirming clears stored entries and resets
 * the app session. The action button opens BusinessAuthActivity only when the flag is 3.
 */
package com.norvizo.watchfield.activity.filing;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.MerchantInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.PreferenceUtil;

public class AuthResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView statusImage;
    private TextView remarkText;
    private TextView subtitleText;
    private TextView titleText;
    private Button actionButton;
    private String logTag = "AuthResultActivity";

    /**
     * Read from the intent before initViews, because updateStatus depends on it.
     */
    MerchantInfoVo merchantInfo;

    /**
     * Both the back key and the back icon route here, so back always asks about logout.
     */
    private void onBackAction() {
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        // Kept in the inherited loadingDialog field so the button listeners can dismiss it.
        loadingDialog = new MessageDialog(this, R.style.Theme_Dialog_Message, "退出登录", "确定要退出当前账号吗？");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        // The view with id cancel gets the red style and performs the logout.
        Button rightButton = (Button) loadingDialog.findViewById(R.id.cancel);
        rightButton.setBackgroundResource(R.drawable.button_dialog_red_main_selector);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes a "PASSWORD_ERROR" marker and removes "kUP" before dismissing the dialog
                // and resetting the session.
                PreferenceUtil.putString(AuthResultActivity.this, "PASSWORD_ERROR", "PASSWORD_ERROR");
                PreferenceUtil.remove2(AuthResultActivity.this, "kUP");
                loadingDialog.dismiss();
                App.getInstance().resetSession();
            }
        });
        // The right button, labeled cancel, only dismisses the dialog.
        loadingDialog.setRightButton(0, getString(R.string.text_cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    private void updateStatus() {

        // A missing merchantInfo leaves every view as inflated.
        if (merchantInfo != null) {
            switch (merchantInfo.getCheckFlag()) {
                case 1:
                    statusImage.setImageResource(R.drawable.icon_wait_confirm);

                    titleText.setText("审核中");
                    // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                    actionButton.setVisibility(View.INVISIBLE);

                    remarkText.setVisibility(View.GONE);
                    break;
                case 2:
                    break;
                case 3:
                    titleText.setText("企业认证失败!");
                    actionButton.setText("重新提交认证");
                    subtitleText.setVisibility(View.GONE);
                    remarkText.setVisibility(View.VISIBLE);
                    // The remark is replaced only when non-blank, so otherwise the layout's own
                    // text stays.
                    if (!FormatUtil.isBlank(merchantInfo.getRemark()))
                        remarkText.setText(merchantInfo.getRemark());
                    break;
            }
        }
    }

    /**
     * Only writes a log line.
     */
    private void unbindService() {
        LogUtils.logInfo("", "unbindServiceAction");
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        statusImage = (ImageView) findViewCompat(R.id.image_status);
        titleText = (TextView) findViewCompat(R.id.text_title);
        remarkText = (TextView) findViewCompat(R.id.text_remark);
        subtitleText = (TextView) findViewCompat(R.id.text_subtitle);
        actionButton = (Button) findViewCompat(R.id.button_action);

        actionButton.setOnClickListener(this);


        // Runs after every view is looked up, since it sets several of them.
        updateStatus();


    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ImageButton backImageButton = (ImageButton) findViewCompat(R.id.left_back);
        backImageButton.setOnClickListener(this);
        backImageButton.setImageResource(R.drawable.return_white);

        TextView title = (TextView) findViewCompat(R.id.title);
        title.setText("企业认证");
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.left_back:
                onBackAction();
                break;
            case R.id.button_action:
                // Resubmission is allowed only for flag 3, and taps in any other state do nothing.
                if (merchantInfo != null && merchantInfo.getCheckFlag().intValue() == 3) {
                    unbindService();
                    openActivity(BusinessAuthActivity.class, null, true);
                }
                break;


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_result);
        merchantInfo =(MerchantInfoVo) getIntent().getSerializableExtra("MerchantInfoVo");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(logTag, "onDestroy");
        // Logs on destroy as well as before resubmitting.
        unbindService();
    }


}

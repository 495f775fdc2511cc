/*
 * Offers two exits from an area-info screen: go to the login screen after deleting the saved "kUa"
 * and "kUP" values, or open a WeChat mini program through the WeChat open SDK. System back, the
 * title back button and the register button all lead to login.
 */
package com.norvizo.watchfield.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 小区注册
 *
 */
public class BlockRegActivity extends BaseActivity implements OnClickListener {
    TextView titleText;

    private void goToLogin() {
        // Removes the two saved login values that TestReleaseDetailActivity decodes for its
        // automatic re-login, before LoginActivity opens.
        PreferenceUtil.remove2(this, "kUa");
        PreferenceUtil.remove2(this, "kUP");

        startActivity(new Intent(App.getContext(), LoginActivity.class));
        finish();
    }

    private void openMiniProgram() {
        IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(), "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID";  // 填小程序原始id
        req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
        // sendReq is attempted only when WeChat is installed; a false return, or a missing app,
        // each shows its own toast.
        if (api.isWXAppInstalled()) {
            boolean result = api.sendReq(req);
            if (!result) {
                ToastUtils.showShort(App.getInstance(), "打开小程序失败");
            }
        } else {
            ToastUtils.showShort(App.getInstance(), "您还未安装微信，请先安装微信");
        }
    }

    private void setupViews() {
        titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("区域信息");
        findViewCompat(R.id.build_manager_reg_btn).setOnClickListener(this);
        findViewCompat(R.id.btn_patrol).setOnClickListener(this);
        findViewCompat(R.id.title_back_btn).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the login screen instead of the previous one.
        goToLogin();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
            case R.id.build_manager_reg_btn:
                goToLogin();
                break;
            case R.id.btn_patrol:
                openMiniProgram();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_reg);
        setupViews();
    }
}

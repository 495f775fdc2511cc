/*
 * Shows the check-in introduction, where the user must tick an agreement box before continuing to
 * ChooseCommunityActivity. The tick lives only in agreeView's selected flag: onClick toggles it
 * and gotoResideAction reads it. The toolbar back icon and the system back key both go through
 * handleBackAction. When the app helper holds no blocks, that method offers a logout dialog;
 * otherwise it simply finishes the screen. initStatusBar tints the status bar with the same blue
 * used as the content background.
 */
package com.norvizo.watchfield.activity.checkin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.StatusBarHelper;
import com.norvizo.watchfield.util.ToastUtils;

public class TipActivity extends BaseActivity implements View.OnClickListener{
    private TextView  titleView;
    private ImageView  agreeView;
    private LinearLayout contentLayout;

    private void handleBackAction() {
        // With an empty block list, back never closes the screen directly; the user must confirm
        // logout or stay.
        if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
            showLogoutDialog();
        } else {
            finish();
        }
    }

    private void showLogoutDialog() {
        // The dialog is kept in the inherited loadingDialog field so both button listeners below
        // can dismiss it.
        loadingDialog = new MessageDialog(this, R.style.CustomProgressDialog, "退出登录", "确定要退出当前账号吗？");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);

        // The dialog's view with id cancel is restyled and given the logout action, while the
        // right button labelled with the cancel string only closes the dialog.
        Button button = (Button) loadingDialog.findViewById(R.id.cancel);
        button.setBackgroundResource(R.drawable.nabar_right_btn_selector);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout resets the app session, writes the PASSWORD_ERROR preference, removes
                // "kUP" and starts LoginActivity; this activity itself is not finished here.
                App.getInstance().resetSession();
                PreferenceUtil.putString(TipActivity.this, "PASSWORD_ERROR", "PASSWORD_ERROR");
                PreferenceUtil.remove2(TipActivity.this, "kUP");
                Intent loginIntent = new Intent(App.getContext(), LoginActivity.class);
                startActivity(loginIntent);
                loadingDialog.dismiss();
            }
        });

        loadingDialog.setRightButton(0, getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        // initListeners runs before the agreement checkbox lookup; both depend on the layout set
        // in onCreate.
        initListeners();

        agreeView = (ImageView)findViewCompat(R.id.checkin_btn_iv);
        agreeView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        contentLayout = (LinearLayout) findViewCompat(R.id.macro_tip_content_layout);
        contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_blue_title));

        titleView = (TextView) findViewCompat(R.id.nabar_title_tv);
        titleView.setText("入住办理");

        findViewCompat(R.id.macro_nabar_back_iv).setOnClickListener(this);
    }

    public void gotoAgreement(View view) {
        // The privacy agreement URL comes from preferences under KEY_PRO_PRIVATE and is shown with
        // the localized agreement title.
        String url = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_PRIVATE");
        AgreementActivity.start(this, getResources().getString(R.string.private_agreement), url);
    }

    public void gotoResideAction(View view) {
        // Only a selected checkbox lets the flow continue; otherwise a toast asks the user to
        // agree first.
        if (agreeView.isSelected()) {
            openActivity(ChooseCommunityActivity.class);
        }else {
            ToastUtils.showShort(TipActivity.this, "请选择同意守望领域隐私协议");
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void initStatusBar() {
        // The translucent status flag is requested only on KitKat and later; StatusBarHelper then
        // paints a tint view in the theme blue behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
        }
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setStatusBarTintColor(ContextCompat.getColor(this, R.color.theme_blue_title));
        statusBarHelper.setStatusBarTintEnabled(true);
        statusBarHelper.setNavigationBarTintColor(0);
    }

    @Override
    public void onBackPressed() {
        // Routing the system back key here keeps it consistent with the toolbar back icon,
        // including the logout prompt.
        handleBackAction();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkin_btn_iv: {
                // Each tap flips the selected state, so the checkbox state is only as persistent
                // as the view.
                agreeView.setSelected(!agreeView.isSelected());
                break;
            }
            case R.id.macro_nabar_back_iv: {
                handleBackAction();
                break;
            }
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
        initViews();
    }
}

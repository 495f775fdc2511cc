/*
 * Checks whether the user may start the household-owner application. The apply button lets only
 * users with typeId 1 ask LookdoorApi whether the current house code already has an owner; other
 * users are prompted to finish identity checks in CheckIdentityActivity. HouseholdHandler reads
 * the reply: code "200" shows a toast saying the house already has an owner, and any other code
 * opens CheckHouseHoldImageActivity with request code 2. A RESULT_OK from that screen is passed to
 * this activity's caller and closes this screen too.
 */
package com.norvizo.watchfield.activity.house;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.picchoose.PicLoader;

import java.lang.ref.WeakReference;

public class CheckHouseHoldActivity extends BaseActivity implements View.OnClickListener {

    private Handler handler;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showIdentityDialog() {
        loadingDialog = new MessageDialog(this, 2131624138, "", "请先完成身份验证");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setLeftButton(View.VISIBLE, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CheckHouseHoldActivity.this, CheckIdentityActivity.class));
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setRightButton(View.VISIBLE, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.page_title_txt)).setText(2131558575);
        findViewCompat(R.id.close_btn).setOnClickListener(this);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new HouseholdHandler(this);
        }
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    CheckHouseHoldActivity.this.finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_btn:
                if(ListUtils.getLoginUser(this).getTypeId() == 1){
                    // The loading dialog shown here is dismissed by HouseholdHandler when the
                    // owner query replies.
                    progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
                    LookdoorApi.getHouseExitOwner(1, -1, App.getInstance().getHelper().getHouseCode(), getHandler());
                }else{
                    showIdentityDialog();
                }
                break;
            case R.id.close_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361841);
        // The static PicLoader lists are emptied so images picked earlier do not carry over into
        // the image step started from here.
        PicLoader.bitmaps.clear();
        PicLoader.paths.clear();
        initViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        findViewCompat(R.id.apply_btn).setOnClickListener(this);
    }

    /**
     * Weak reference and an early return keep late replies from acting on a finished or collected
     * activity.
     */
    static class HouseholdHandler extends Handler {

        private WeakReference<CheckHouseHoldActivity> activityRef;

        public HouseholdHandler(CheckHouseHoldActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckHouseHoldActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgress();
            switch (msg.what) {
                case 1:
                    String code = msg.getData().get("code").toString();
                    String errorMsg = msg.getData().get("message").toString();
                    // Here "200" means an owner is already recorded, so the flow stops with a
                    // toast. Any other code lets the user continue to the image step.
                    if (code.equals("200")) {
                        ToastUtils.showShort(activity, "当前房屋已有房主");
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, CheckHouseHoldImageActivity.class);
                        // CLEAR_TOP reuses an existing CheckHouseHoldImageActivity in the task
                        // instead of stacking a second one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivityForResult(intent, 2);
                    }
                    break;
                case -1:
                    activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(2131558912));
                    break;
            }
        }
    }

}

/*
 * Failure screen shown when adding a house does not verify, with a retry path that looks up the
 * user's resident info. onCreate reads the house code, using a key supplied by the App helper, and
 * a "type" extra before building the views. The value "1099" switches the top text, hides retry
 * and relabels the start text. Retry shows a loading dialog and calls
 * LookdoorApi.getResidentBaseInfo with the message codes 3 (success) and -3 (failure) and this
 * activity's handler. FailureHandler then closes the dialog and routes the user to the identity
 * check screen or its result screen.
 */
package com.norvizo.watchfield.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityResultActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

public class AddHouseFailureActivity extends BaseActivity implements View.OnClickListener {
    private Handler handler;
    /**
     * Holds the house code, which is forwarded to CheckIdentityActivity only when the fetched
     * resident info is unverified.
     */
    private String paramValue;
    /**
     * Replaced by the response object when the request returns code "200" with a non-null payload.
     */
    private ResidentBaseInfoVo residentInfo = new ResidentBaseInfoVo();
    String requestType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_qrcode_failure);
        paramValue = getIntent().getStringExtra(App.getInstance().getHelper().getHouseCodeKey());

        requestType = getIntent().getStringExtra("type");
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void initViews() {
        super.initViews();

        initListeners();
        Button btnRetry = (Button) findViewCompat(R.id.btn_add_retry);// 重试按钮
        TextView tvStart = (TextView) findViewCompat(R.id.tv_addhouse_start);// 添加按钮
        TextView tvTop = (TextView) findViewCompat(R.id.tv_info_top);

        // getStringExtra returns null when "type" is absent, hence the null check; "1099" is the
        // only value that changes the layout.
        if (requestType != null && requestType.equals("1099")) {
            tvTop.setText(R.string.add_flure_remind_top);
            btnRetry.setVisibility(View.GONE);
            tvStart.setText(R.string.addhouse_setting);
        }

        // The retry listener is bound even in the "1099" case, but a GONE button receives no
        // clicks.
        btnRetry.setOnClickListener(this);
    }

    /**
     * 获取当前用户的住户基本信息
     */
    private void sendRequest() {
        // progressDialog is the shared field that FailureHandler closes through dismissProgress
        // when any reply arrives.
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
        // 3 and -3 come back as msg.what and select the success and failure branches in
        // FailureHandler.
        LookdoorApi.getResidentBaseInfo(3, -3, getHandler());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView tvTitle = (TextView) findViewCompat(R.id.tv_base_title);
        tvTitle.setText(R.string.verify_failure);
        findViewCompat(R.id.ib_base_back).setOnClickListener(this);

    }

    /**
     * The handler is created lazily once and reused by every retry.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new FailureHandler(this);
        }
        return handler;
    }

    /**
     * A static class with a weak reference keeps queued replies from holding the activity; replies
     * that arrive after it is collected or finishing are dropped.
     */
    static class FailureHandler extends android.os.Handler {
        private WeakReference<AddHouseFailureActivity> activityRef;

        public FailureHandler(AddHouseFailureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AddHouseFailureActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The dialog is closed before the switch, so every outcome, including errors,
                // removes it.
                activity.dismissProgress();
                Intent intent;
                switch (msg.what) {
                    case 3:

                        // A what of 3 expects both "code" and "message" in the data Bundle.
                        String code = msg.getData().get("code").toString();
                        String message = msg.getData().get("message").toString();

                        if ("200".equals(code)) {
                            if (msg.obj != null) {
                                activity.residentInfo = (ResidentBaseInfoVo) msg.obj;
                                // A certificate flag of "0" opens the identity check screen; any
                                // other value opens the result screen.
                                if (activity.residentInfo.getCertificateCheckFlag().equals("0")) {// 未认证
                                    intent = new Intent(activity, CheckIdentityActivity.class);
                                    intent.putExtra(App.getInstance().getHelper().getHouseCodeKey(), activity.paramValue);
                                    activity.startActivityForResult(intent, 1);
                                } else {
                                    intent = new Intent(activity, CheckIdentityResultActivity.class);
                                    activity.startActivityForResult(intent, 1);
                                }
                            } else {
                                // A "200" reply with no payload still opens identity checking, but
                                // without the house code.
                                intent = new Intent(activity, CheckIdentityActivity.class);
                                activity.startActivityForResult(intent, 1);
                            }
                        } else {
                            // A non-200 code with what 3 is shown through the same error toast as
                            // a what of -3.
                            activity.showErrorToast(activity, code, message, true);
                        }
                        break;
                    case -3:
                        activity.showErrorToast(activity, msg.getData().get("code").toString(),
                                msg.getData().get("message").toString(), true);
                        break;
                    default:
                        // Any other what value shows the generic data-error toast.
                        ToastUtils.showShort(activity, activity.getString(R.string.error_data));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_base_back:
                finish();
                break;
            case R.id.btn_add_retry:
                sendRequest();
                break;
        }
    }

}

/*
 * Success screen after a house is added from a QR code. It shows the address and validity and
 * chooses its buttons from the code's long-live and certificate flags. onCreate reads the
 * QrCodeInfoVo extra, builds the views and starts LoginExpandService. "My house" opens
 * MyHouseActivity with request code 2, and a RESULT_OK reply closes this screen as well. Retry
 * runs the same resident-info lookup as the failure screen (what 3 / -3), which leads to identity
 * verification. The title back button and the back key both finish with RESULT_OK.
 */
package com.norvizo.watchfield.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.QrCodeInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityActivity;
import com.norvizo.watchfield.activity.auth.CheckIdentityResultActivity;
import com.norvizo.watchfield.service.LoginExpandService;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 添加住宅成功提示
 */
public class AddHouseSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Handler handler;
    private ResidentBaseInfoVo residentInfo = new ResidentBaseInfoVo();
    /**
     * Null when the "QrCodeInfo" extra is missing; that case hides the info block and both action
     * buttons.
     */
    private QrCodeInfoVo qrCodeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_qrcode_success);
        qrCodeInfo = (QrCodeInfoVo) getIntent().getSerializableExtra("QrCodeInfo");
        initViews();

        // The service is started on every onCreate, including when the activity is recreated.
        Intent intent = new Intent(AddHouseSuccessActivity.this, LoginExpandService.class);
        startService(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();

        initListeners();
        Button btnMyHouse = (Button) findViewCompat(R.id.btn_success_myhouse);// 我的住宅按钮
        btnMyHouse.setOnClickListener(this);
        Button btnRetry = (Button) findViewCompat(R.id.btn_success_retry);// 重试按钮
        btnRetry.setOnClickListener(this);

        LinearLayout llInfo = (LinearLayout) findViewCompat(R.id.ll_information);// 住宅信息
        TextView tvValidTime = (TextView) findViewCompat(R.id.tv_info_time);// 有效期限
        TextView tvHint = (TextView) findViewCompat(R.id.tv_base_hint);// 提示信息
        TextView tvHouseAddress = (TextView) findViewCompat(R.id.tv_info_address);// 住宅地址
        if (qrCodeInfo != null) {
            // The address is built as prefix + building + unit + "单元" + house; for building "3号楼",
            // unit "2" and house "301", that gives the prefix plus "3号楼2单元301".
            tvHouseAddress.setText(getString(R.string.add_success_housedescription) + qrCodeInfo.getBuildingname()
                    + qrCodeInfo.getUnitnum() + "单元" + qrCodeInfo.getHousenum());
            // A long-live value of 0 marks a time-limited code: the hint is set to the find-code
            // reminder, the expiry date is shown and retry is hidden.
            if (qrCodeInfo.getLongLive().intValue() == 0) {
                tvHint.setVisibility(View.VISIBLE);
                tvHint.setText(R.string.add_findcode_remind);
                tvValidTime.setText(FormatUtil.formatDate(qrCodeInfo.getValidTime(), "yyyy年MM月dd日"));

                btnRetry.setVisibility(View.GONE);
            } else {
                // A verified pass (flag 1) hides the info block and hint, shows "长期" as the
                // validity and needs no retry.
                if (qrCodeInfo.getCertificateCheckFlag().intValue() == 1) {// 通行证已认证
                    llInfo.setVisibility(View.GONE);
                    tvValidTime.setText("长期");
                    tvHint.setVisibility(View.GONE);

                    btnRetry.setVisibility(View.GONE);
                } else {// 通行证未认证
                    // For an unverified long-lived pass, the hint keeps its layout text, the date
                    // is shown and retry stays visible so the user can go and verify.
                    tvHint.setVisibility(View.VISIBLE);
                    tvValidTime.setText(FormatUtil.formatDate(qrCodeInfo.getValidTime(), "yyyy年MM月dd日"));

                    btnRetry.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no QR info, only the title back button remains usable.
            llInfo.setVisibility(View.GONE);
            btnRetry.setVisibility(View.GONE);
            btnMyHouse.setVisibility(View.GONE);
            tvHouseAddress.setText("");
        }

        // Any non-null "accessInfo" value overrides the hint chosen above with the
        // no-door-permission notice; its content is not read.
        String s = getIntent().getStringExtra("accessInfo");
        if(s != null) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText("没有门禁开门权限，请到物业公司办理开门权限。");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView tvTitle = (TextView) findViewCompat(R.id.tv_base_title);
        tvTitle.setText(R.string.verify_success);
        findViewCompat(R.id.ib_base_back).setOnClickListener(this);

    }

    /**
     * The handler is created lazily once and shared by every retry.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new SuccessHandler(this);
        }
        return handler;
    }

    /**
     * Mirrors the failure screen's handler, except that the unverified path does not forward a
     * house code.
     */
    static class SuccessHandler extends Handler {
        private WeakReference<AddHouseSuccessActivity> activityRef;

        public SuccessHandler(AddHouseSuccessActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AddHouseSuccessActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // The loading dialog is closed before the reply is handled, whatever the outcome.
                activity.dismissProgress();
                Intent intent;

                switch (msg.what) {
                    case 3:

                        // A what of 3 expects both "code" and "message" in the data Bundle.
                        String code = msg.getData().get("code").toString();
                        String message = msg.getData().get("message").toString();

                        if (code.equals("200")) {
                            if (msg.obj != null) {
                                activity.residentInfo = (ResidentBaseInfoVo) msg.obj;
                                // A certificate flag of "0" opens the identity check screen; any
                                // other value opens the result screen.
                                if (activity.residentInfo.getCertificateCheckFlag().equals("0")) {// 未认证
                                    intent = new Intent(activity, CheckIdentityActivity.class);
                                    activity.startActivityForResult(intent, 1);
                                } else {
                                    intent = new Intent(activity, CheckIdentityResultActivity.class);
                                    activity.startActivityForResult(intent, 1);
                                }
                            } else {
                                // A success reply without a payload still opens identity checking.
                                intent = new Intent(activity, CheckIdentityActivity.class);
                                activity.startActivityForResult(intent, 1);
                            }
                        } else {
                            // Non-200 codes show the error toast instead of navigating.
                            activity.showErrorToast(activity, code, message, true);
                        }
                        break;
                    case -3:
                        activity.showErrorToast(activity, msg.getData().get("code").toString(),
                                msg.getData().get("message").toString(), true);
                        break;
                    default:
                        // Unknown what values show the generic data-error toast.
                        ToastUtils.showShort(activity, activity.getString(R.string.error_data));
                }
            }
        }
    }

    /**
     * 获取当前用户的住户基本信息
     */
    private void sendRequest() {
        // Uses the shared progressDialog field, which both the handler and onPause close.
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
        LookdoorApi.getResidentBaseInfo(3, -3, getHandler());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从我的住宅页面成功返回时关闭本页
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // RESULT_OK is passed up so the caller can react too; replies to request code 1 from
            // the identity screens are ignored here.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_base_back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_success_myhouse:
                // qrCodeInfo is non-null here, because the button is GONE when the QR info is
                // missing.
                ResidentLiveVo residentLiveVo = new ResidentLiveVo();
                residentLiveVo.setHouseCode(qrCodeInfo.getHousecode());
                residentLiveVo.setBuildingname(qrCodeInfo.getBuildingname());
                residentLiveVo.setUnitnum(qrCodeInfo.getUnitnum());
                residentLiveVo.setHousenum(qrCodeInfo.getHousenum());
                Intent intent = new Intent(this, MyHouseActivity.class);
                // CLEAR_TOP reuses an existing MyHouseActivity in the task and clears the screens
                // above it instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // MyHouseActivity receives the "TAG" marker together with the house details in
                // "ResidentLiveVo".
                intent.putExtra("TAG", "ADDHOUSESUCCESS");
                Bundle bundle = new Bundle();
                bundle.putSerializable("ResidentLiveVo", residentLiveVo);
                intent.putExtras(bundle);
                // Request code 2 is the value onActivityResult uses to close this screen.
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_success_retry:
                sendRequest();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is closed when the screen leaves the foreground; a reply that arrives later
        // is still handled only if the activity is not finishing.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with RESULT_OK directly instead of using the default back
        // handling, matching the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Lets the user choose to check in as owner or as partner, asks the server for that identity's
 * registration and opens the next screen based on the reply. Both choices show a loading dialog
 * and call LookdoorApi with one shared ResultHandler. On code "200" the handler passes the record,
 * plus a 0/1 flag derived from the message id, to handleVerifyResult. A record with check flag 1,
 * 3 or 4 opens the result screen; anything else opens the owner check-in screen, and only an OK
 * return from that screen closes this one.
 */
package com.norvizo.watchfield.activity.checkintest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.checkin.CheckedActivity;
import com.norvizo.watchfield.activity.houselease.TestCheckResultActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 选择入住身份
 */
public class TestSelectIdentityActivity extends BaseActivity implements View.OnClickListener {

    private BlockInfoVo blockInfo; // 小区信息

    /**
     * Created lazily by getHandler and reused for both requests.
     */
    private Handler handler;

    private TextView titleText; // 头部标题

    private void startResultActivity(ResidentSelfRegistrationVo vo, int requestFlag) {
        Intent intent = new Intent(this, TestCheckResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", blockInfo);
        bundle.putInt("requestFlag", requestFlag);
        bundle.putSerializable("CheckInEvidenceVo", vo);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1002);
    }

    /**
     * 向服务发请求伙伴信息
     */
    private void requestPartnerData() {
        progressDialog = LoadingDialog.show(this, getString(com.beizi.fusion.R.string.loading),
                false, null);
        // 5602 comes back as msg.what, which is how the handler recognizes the partner request;
        // requestOwnerData uses 5601 the same way.
        LookdoorApi.getNewRecordCheck(5602, -5001, getHandler());
    }

    /**
     * 向服务发请求业主信息
     */
    private void requestOwnerData() {
        progressDialog = LoadingDialog.show(this, getString(com.beizi.fusion.R.string.loading),
                false, null);
        LookdoorApi.getNewSelfRegistration(5601, -5001, getHandler());
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
    }

    public void checkedAction(View view) {
        openActivity(CheckedActivity.class);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("选择入住身份");
        findViewCompat(R.id.img_back).setOnClickListener(this);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new ResultHandler(this);
        }
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only a successful return from owner check-in (1001) closes this screen. A return from
        // the result screen (1002) leaves it open for another choice.
        if (requestCode == 1001) {
            finish();
        }
    }

    @Override
    public void onClick(View arg) {
        if (arg.getId() == R.id.img_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_selectidentity);
        blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("BlockInfo");
        initViews();
    }

    public void ownerAction(View view) {
        requestOwnerData();
    }

    public void partnerAction(View view) {
        requestPartnerData();
    }

    /**
     * 打开业主专用的入住界面
     */
    private void startOwnerCheckin(boolean hasResResult) {
        Intent intent = new Intent(this, TestOwnerCheckinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", blockInfo);
        // true only on the partner path, so partners reach the same owner check-in screen but with
        // isRecordFlag set.
        bundle.putBoolean("isRecordFlag", hasResResult);
        bundle.putInt("identityType", EnumStatus.self_registration_type_1.getIntValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    /**
     *  根据伙伴、业主信息相关的请求返回的信息，判断下一界面
     * @param checkInVoResult
     * @param requestFlag 0-业主，1-伙伴
     */
    private void handleVerifyResult(ResidentSelfRegistrationVo checkInVoResult, int requestFlag) {
        LogUtils.logInfo("MainApplication", "" + App.getGson().toJson(checkInVoResult));
        // A null record, or any flag other than 1, 3 or 4, starts check-in instead. For example, a
        // partner reply with flag 2 gives startOwnerCheckin(true).
        if (checkInVoResult != null
                && (checkInVoResult.getCheckFlag() == 1
                || checkInVoResult.getCheckFlag() == 3
                    || checkInVoResult.getCheckFlag() == 4)) {
            // 跳转到结果显示界面
            startResultActivity(checkInVoResult, requestFlag);
        } else {
            // 跳转到业主专用入住
            startOwnerCheckin(requestFlag == 1);
        }
    }

    /**
     * Holds the activity through a weak reference, so a pending reply does not keep a closed
     * screen alive.
     */
    static class ResultHandler extends Handler {
        private WeakReference<TestSelectIdentityActivity> activityRef;

        public ResultHandler(TestSelectIdentityActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TestSelectIdentityActivity activity = activityRef.get();
            // A reply that arrives after the screen is gone or finishing is dropped without
            // touching the dialog.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgress();
            // Both "message" and "code" are read before the switch, so every message sent here
            // must carry both keys in its data bundle.
            String resultMessage = msg.getData().get("message")
                    .toString();
            String code = msg.getData().get("code").toString();
            switch (msg.what) {
                case 5601: // 业主信息
                case 5602: // 伙伴信息
                    // msg.what - 5601 maps 5601 to 0 (owner) and 5602 to 1 (partner), which are
                    // the requestFlag values handleVerifyResult expects.
                    if (code.equals("200")) {
                        // 请求成功
                        activity.handleVerifyResult((ResidentSelfRegistrationVo) msg.obj, msg.what - 5601);
                    } else {
                        // 显示错误信息
                        activity.showErrorToast(activity, code, resultMessage, true);
                    }
                    break;
                // Any other message id only shows the generic server error.
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.exception_server));
                    break;
            }
        }
    }
}

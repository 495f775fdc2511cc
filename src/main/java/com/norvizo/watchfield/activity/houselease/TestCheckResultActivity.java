/*
 * Shows the review status of a resident self-registration passed in as a serialized extra and,
 * when the registration was rejected, lets the user restart the registration flow. onCreate reads
 * the registration, a requestFlag and a block from the intent, then initViews binds the views, and
 * refreshStatus picks the icon, texts and button visibility from the registration's check flag.
 * For flag 6 it also posts a check-flag change through LookdoorApi. The reply comes back on
 * ResultHandler as message 5705 and, on code 200, marks the activity result OK. The action button
 * forwards to owner check-in or to community selection, depending on requestFlag, and closes this
 * screen.
 */
package com.norvizo.watchfield.activity.houselease;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.checkintest.TestOwnerCheckinActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 *   Description : 当前审核状态
 */

public class TestCheckResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageView statusImage;
    private TextView statusText,remarkText;
    private Button actionButton;
    private ResidentSelfRegistrationVo checkInVo;
    /**
     * Chooses where the action button leads. Values 0 and 1 open owner check-in, and 2 and 3 open
     * community selection; the odd value of each pair sends isRecordFlag true. The value -1, the
     * default when the extra is absent, makes the button do nothing.
     */
    private int requestFlag=-1;
    private BlockInfoVo blockInfo;


    /**
     * Does nothing without a registration, leaving the layout as inflated. Flags 1 and 4 show the
     * pending text, 3 and 6 the rejected text, and every other value shows success. Only flag 3
     * makes the button visible, so only that case can reach onClick's restart paths.
     */
    private void refreshStatus() {
        if (checkInVo == null)
            return;
        switch (checkInVo.getCheckFlag()) {
            case 1:
            case 4:
                statusImage.setImageResource(R.drawable.d_shenheshibai);
                statusText.setText("信息审核中");
                actionButton.setVisibility(View.INVISIBLE);
                remarkText.setVisibility(View.GONE);
                break;
            case 6:
                // Fires the network request before the texts change. Its loading dialog is
                // dismissed later by ResultHandler, whatever the reply.
                requestCheckResult(checkInVo);
                statusText.setText("信息审核未通过");
                if (!FormatUtil.isBlank(checkInVo.getRemark())) {
                    remarkText.setText(checkInVo.getRemark());
                }
                actionButton.setVisibility(View.GONE);
                break;
            case 3:
                statusText.setText("信息审核未通过");
                if (!FormatUtil.isBlank(checkInVo.getRemark())) {
                    remarkText.setText(checkInVo.getRemark());
                }
                actionButton.setVisibility(View.VISIBLE);
                break;

            default:
                statusImage.setImageResource(R.drawable.d_success_bg);
                statusText.setText("审核成功");
                actionButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        statusImage = (ImageView) findViewCompat(R.id.c_resident_status_img);
        statusText = (TextView) findViewCompat(R.id.c_resident_status_tv);
        remarkText = (TextView) findViewCompat(R.id.remark_tv);
        actionButton = (Button) findViewCompat(R.id.c_resident_start_action_btn);
        actionButton.setOnClickListener(this);
        // Must run after the four views above are bound, since every branch of refreshStatus
        // writes to them.
        refreshStatus();

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView title = (TextView) findViewCompat(R.id.title_tv);
        title.setText("当前审核状态");
        findViewCompat(R.id.btn_back).setOnClickListener(this);
    }
    private Handler handler;

    /**
     * Creates the handler lazily, so every request from this screen shares one instance.
     */
    public Handler getHandler() {
        if (handler == null)
            handler = new ResultHandler(this);
        return handler;
    }

    /**
     * Static with only a weak reference, so a queued reply does not keep a closed activity alive.
     * Replies that arrive after the activity is gone or finishing are dropped before any view is
     * touched.
     */
    static class ResultHandler extends Handler {
        private WeakReference<TestCheckResultActivity> activityRef;

        public ResultHandler(TestCheckResultActivity activity) {
            activityRef = new WeakReference<TestCheckResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TestCheckResultActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;
            activity.dismissProgress();
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            switch (msg.what) {
                case 5705:
                    if (code.equals("200")) {
                        // Only records success for the caller; the screen stays open and its texts
                        // are not refreshed.
                        activity.setResult(RESULT_OK);
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.toast_exception));
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 1002 is acted on: it passes OK up to this screen's
        // caller and closes this screen.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1002:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_resident_start_action_btn:
                Intent ownerCheckIn = null;
                // This bundle is filled only in the check-in cases; community selection gets its
                // flag as a plain extra instead.
                Bundle ownerCbundle = new Bundle();
                switch (requestFlag){
                    case 0:
                        ownerCheckIn = new Intent(this, TestOwnerCheckinActivity.class);
                        ownerCbundle.putSerializable("BlockInfo", blockInfo);
                        ownerCbundle.putBoolean("isRecordFlag", false);
                        ownerCbundle.putInt("identityType", EnumStatus.self_registration_type_1.getIntValue());
                        ownerCheckIn.putExtras(ownerCbundle);
                        startActivity(ownerCheckIn);
                        // Each branch finishes this screen after starting the next one, so
                        // pressing back there skips this status page.
                        finish();
                        break;
                    case 1:
                        ownerCheckIn = new Intent(this, TestOwnerCheckinActivity.class);
                        ownerCbundle.putSerializable("BlockInfo", blockInfo);
                        ownerCbundle.putBoolean("isRecordFlag", true);
                        ownerCbundle.putInt("identityType", EnumStatus.self_registration_type_1.getIntValue());
                        ownerCheckIn.putExtras(ownerCbundle);
                        startActivity(ownerCheckIn);
                        finish();
                        break;
                    case 2:
                        ownerCheckIn = new Intent(this, TestChooseCommunityActivity.class);
                        ownerCheckIn.putExtra("isRecordFlag", false);
                        startActivity(ownerCheckIn);
                        finish();
                        break;
                    case 3:
                        ownerCheckIn = new Intent(this, TestChooseCommunityActivity.class);
                        ownerCheckIn.putExtra("isRecordFlag", true);
                        startActivity(ownerCheckIn);
                        finish();
                        break;
                    default:
                        break;

                }
                break;
            case R.id.btn_back: // 退出
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_checkin_result);
        // Extras are read before initViews because refreshStatus needs checkInVo and onClick needs
        // requestFlag and blockInfo.
        checkInVo = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra("CheckInEvidenceVo");
        requestFlag=getIntent().getIntExtra("requestFlag", -1);
        blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("BlockInfo");
        initViews();
    }

    private void requestCheckResult(ResidentSelfRegistrationVo checkVo) {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        // Sends 4 when the current flag is 2 and 2 otherwise. Because this is called from the
        // flag-6 branch, a registration with flag 6 gets "2". The flag travels as a string.
        int checkFlag = checkVo.getCheckFlag() == 2 ? 4 : 2;
        LookdoorApi.changeCheckFlag(5705, -5001, checkVo.getId(), checkFlag+"", getHandler());
    }
}

/*
 * Shows the resident's verification status. onCreate fetches the basic resident info, and the
 * handler receives the reply, caches it and lets showStatus pick the icon, label and retry button
 * from certificateCheckFlag. A failed review triggers a second request for the last submitted
 * registration, to show its rejection remark. Retry opens CheckIdentityActivity, and a completed
 * submission is passed back to this screen's caller as RESULT_OK.
 */
package com.norvizo.watchfield.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * 身份认证状态：向服务器查询住户基本信息，按 certificateCheckFlag 显示
 * （0 未验证，1 审核中，2 已认证，3 审核失败）；未验证或失败时可重新认证。
 */
public class CheckIdentityResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static with a weak reference, so a reply arriving after the screen is gone neither keeps it
     * alive nor touches its views.
     */
    static class ResultHandler extends Handler {
        private WeakReference<CheckIdentityResultActivity> activityRef;

        public ResultHandler(CheckIdentityResultActivity activity) {
            activityRef = new WeakReference<CheckIdentityResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CheckIdentityResultActivity activity = activityRef.get();
            // Drops replies once the screen has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Dismissed for every reply, including the remark request, which opened no dialog.
            activity.dismissProgress();
            // Every message must carry code and message in its data bundle, since both are read
            // before the what value is checked.
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            switch (msg.what) {
                case 3: // 住户基本信息
                    if (code.equals("200")) {
                        // A 200 reply without a body leaves the screen unchanged.
                        if (msg.obj != null) {
                            ResidentBaseInfoVo residentInfo = (ResidentBaseInfoVo) msg.obj;
                            // Stores the fresh info in the shared helper before showing it.
                            App.getInstance().getHelper().setResidentBaseInfo(residentInfo);
                            activity.showStatus(residentInfo);
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                // Only requested from showStatus for flag 3; a blank remark leaves remarkText as
                // it was.
                case 5605: // 最近一次提交的认证信息，取审核不通过原因
                    if (code.equals("200") && msg.obj != null) {
                        String remark = ((ResidentSelfRegistrationVo) msg.obj).getRemark();
                        if (!FormatUtil.isBlank(remark)) {
                            activity.remarkText.setText(remark);
                            activity.remarkText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // -3 and -5605 are the failure codes passed with the two requests.
                case -3:
                case -5605:
                    activity.showErrorToast(activity, code, message, true);
                    break;
                default:
                    // Any other what value is treated as a connection problem.
                    ToastUtils.showShort(activity, activity.getString(R.string.connect_exception));
                    break;
            }
        }
    }

    private Handler handler;

    private ImageView statusImage;
    private TextView statusText;
    private TextView nameText;
    private TextView numberText;
    private TextView remarkText;
    private Button retryButton;

    /**
     * Created lazily on first use. The first call is in onCreate, so the handler binds to the main
     * thread's looper.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ResultHandler(this);
        }
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_identity_result);
        initViews();
        // Opened before the request; the handler closes it when the reply arrives.
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
        // 3 is the success code and -3 the failure code that the handler switches on.
        LookdoorApi.getResidentBaseInfo(3, -3, getHandler());
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        statusImage = (ImageView) findViewCompat(R.id.iv_identity_status);
        statusText = (TextView) findViewCompat(R.id.tv_identity_status);
        nameText = (TextView) findViewCompat(R.id.tv_identity_name);
        numberText = (TextView) findViewCompat(R.id.tv_identity_number);
        remarkText = (TextView) findViewCompat(R.id.tv_identity_remark);
        retryButton = (Button) findViewCompat(R.id.btn_identity_retry);
        retryButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.ib_title_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewCompat(R.id.text_title);
        titleView.setText("身份认证");
    }

    private void showStatus(ResidentBaseInfoVo residentInfo) {
        // A blank name or number shows as empty text; the number is masked before display.
        nameText.setText(FormatUtil.isBlank(residentInfo.getResidentname()) ? "" : residentInfo.getResidentname());
        numberText.setText(FormatUtil.isBlank(residentInfo.getCertificateno()) ? "" : FormatUtil.maskCardNumber(residentInfo.getCertificateno()));
        // Compared as strings, with the constant first, so a null or unknown flag falls to the
        // unverified branch, as does 0.
        String flag = residentInfo.getCertificateCheckFlag();
        if ("1".equals(flag)) {
            statusImage.setImageResource(R.drawable.check_identity_nosure);
            statusText.setText("审核中");
            retryButton.setVisibility(View.GONE);
        } else if ("2".equals(flag)) {
            statusImage.setImageResource(R.drawable.check_identity_success);
            statusText.setText("已认证");
            retryButton.setVisibility(View.GONE);
        } else if ("3".equals(flag)) {
            statusImage.setImageResource(R.drawable.check_identity_failure);
            statusText.setText("审核失败");
            retryButton.setVisibility(View.VISIBLE);
            // Fetches the rejection remark; its reply lands in the 5605 case.
            LookdoorApi.getSelfRegistrations(5605, -5605, getHandler());
        } else {
            statusImage.setImageResource(R.drawable.check_identity_failure);
            statusText.setText("未验证");
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_back:
                finish();
                break;
            case R.id.btn_identity_retry:
                // Request code 1 is matched in onActivityResult; CheckIdentityActivity answers OK
                // only after a submission.
                startActivityForResult(new Intent(this, CheckIdentityActivity.class), 1);
                break;
        }
    }

    /**
     * A new submission is passed on to the caller as RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the screen ends before the reply arrives.
        dismissProgress();
    }
}

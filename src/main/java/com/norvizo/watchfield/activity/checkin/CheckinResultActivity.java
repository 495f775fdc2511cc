/*
 * Shows the review state of a self check-in registration passed in by the caller. onCreate reads
 * the registration, optional block info and a request flag from the intent. initViews then binds
 * the status views, and updateStatusView picks text, remark and button visibility from the
 * registration's checkFlag. Leaving through back reports success only for check-in requests, while
 * the action button restarts identity selection for the same block.
 */
package com.norvizo.watchfield.activity.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;

public class CheckinResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView statusImage;
    private TextView statusText;
    private TextView remarkText;
    private Button actionButton;

    private ResidentSelfRegistrationVo registration;
    private BlockInfoVo blockInfo;
    /**
     * True only when the launcher sets isCheckinRequest; decides whether leaving reports
     * RESULT_OK.
     */
    private boolean checkinRequest = false;

    /**
     * Shared by the back button and the system back key. With checkinRequest false no result is
     * set, so the caller sees Activity's default RESULT_CANCELED.
     */
    private void finishWithResult() {
        if (checkinRequest) {
            setResult(Activity.RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * Does nothing without a registration, leaving the layout as inflated; an unknown checkFlag
     * also falls to default and changes nothing.
     */
    private void updateStatusView() {
        if (registration == null) {
            return;
        }
        int status = registration.getCheckFlag();
        // 1: under review, 2: approved, 3: rejected
        switch (status) {
            case 1:
                statusImage.setImageResource(R.drawable.checkin_result_checking_icon);
                statusText.setText("信息审核中");

                // INVISIBLE keeps the button's space in the layout while it is hidden, whereas the
                // remark uses GONE and gives its space up.
                actionButton.setVisibility(View.INVISIBLE);
                remarkText.setVisibility(View.GONE);
                break;
            case 2:
                statusImage.setImageResource(R.drawable.checkin_result_ok_icon);
                statusText.setText("审核成功");
                remarkText.setText(registration.getRemark());

                actionButton.setVisibility(View.GONE);
                break;
            case 3:
                statusText.setText("信息审核未通过");

                // The remark is replaced only when it is non-blank, so a rejection without a
                // remark keeps the layout's own text.
                if (!FormatUtil.isBlank(registration.getRemark())) {
                    remarkText.setText(registration.getRemark());
                }

                actionButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        initListeners();

        statusImage = (ImageView) findViewCompat(R.id.iv_checkin_result_status);
        statusText = (TextView) findViewCompat(R.id.tv_checkin_result_status);
        remarkText = (TextView) findViewCompat(R.id.tv_checkin_result_remark);
        actionButton = (Button) findViewCompat(R.id.btn_checkin_result);
        actionButton.setOnClickListener(this);

        updateStatusView();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        TextView titleText = (TextView) findViewCompat(R.id.tv_title);
        titleText.setText("自助入住办理");
        findViewCompat(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithResult();
                break;
            case R.id.btn_checkin_result:
                // Without block info the tap is ignored. Otherwise SelectIdentityActivity is
                // started with the block info and this screen closes without setting a result.
                if (blockInfo == null) {
                    break;
                }

                Intent intent = new Intent(this, SelectIdentityActivity.class);
                intent.putExtra("BlockInfo", blockInfo);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hjapp_checkin_result);

        registration = (ResidentSelfRegistrationVo) getIntent().getSerializableExtra(
                "CheckInEvidenceVo");
        blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("BlockInfo");
        checkinRequest = getIntent().getBooleanExtra("isCheckinRequest", false);
        initViews();
    }
}

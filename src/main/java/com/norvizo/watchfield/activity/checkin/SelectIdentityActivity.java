/*
 * Lets the user pick a check-in identity for the block handed over by the caller, then forwards to
 * OwnerCheckinActivity. onCreate reads the "BlockInfo" extra and builds the views. The owner,
 * partner and renter handlers each bundle that same BlockInfo with an identityType from EnumStatus
 * and start OwnerCheckinActivity with request code 1001. When that child returns RESULT_OK,
 * onActivityResult finishes this screen as well, so a completed check-in returns past it to the
 * caller.
 */
package com.norvizo.watchfield.activity.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;

/**
 * 选择入住
 */
public class SelectIdentityActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 由 intent 传入的 blockInfo
     */
    private BlockInfoVo blockInfo;

    private TextView titleView;



    @Override
    protected void initViews() {
        super.initViews();

        // The title and back listener are set up in initListeners, which only works after
        // setContentView in onCreate has inflated the layout.
        initListeners();

    }

    /**
     * CheckedActivity is opened without a request code, so its outcome never closes this screen.
     */
    public void checkedAction(View view) {
        openActivity(CheckedActivity.class);
    }


    @Override
    protected void initListeners() {
        super.initListeners();

        titleView = (TextView) findViewCompat(R.id.nabar_title_tv);
        titleView.setText("选择入住身份");
        findViewCompat(R.id.macro_nabar_back_iv).setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child results leave this screen open so the user can pick again.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 1001 is the request code used by all three identity handlers below.
            case 1001: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.macro_nabar_back_iv: {
                finish();
                break;
            }
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectidentity);

        Intent intent = getIntent();
        // If the caller sent no "BlockInfo" extra, blockInfo stays null and that null is forwarded
        // unchanged to OwnerCheckinActivity.
        blockInfo = (BlockInfoVo) intent.getSerializableExtra("BlockInfo");

        // initViews must run after setContentView because every view is looked up by id.
        initViews();
    }

    /**
     * The three identity handlers differ only in the identityType value put in the bundle: type 1
     * here, type 2 for partner, and type 3 for renter.
     */
    public void ownerAction(View view) {
       Intent intent = new Intent(this, OwnerCheckinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", blockInfo);
        bundle.putInt("identityType", EnumStatus.self_registration_type_1.getIntValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    public void partnerAction(View view) {
        Intent intent = new Intent(this, OwnerCheckinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", blockInfo);
        bundle.putInt("identityType", EnumStatus.self_registration_type_2.getIntValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    public void renterAction(View view) {
        Intent intent = new Intent(this, OwnerCheckinActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("BlockInfo", blockInfo);
        bundle.putInt("identityType", EnumStatus.self_registration_type_3.getIntValue());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }
}

/*
 * Menu screen for house leasing with a back button and three actions: two open
 * TestHouseLeaseListActivity in release or renter-management mode, and one opens the house record
 * list.
 */
package com.norvizo.watchfield.activity.houselease;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.watchfield.activity.BaseActivity;

/**
  * Description : 房屋出租
 */

public class TestHouseLeaseActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView title = (TextView) findViewCompat(R.id.title_tv);
        title.setText("房屋出租");
        findViewCompat(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houselease);
        initViews();
    }

    /**
     * The flag is stored as a Serializable Boolean, and TestHouseLeaseListActivity reads it with
     * getBooleanExtra. False here selects renter-management mode and its title.
     */
    public void rentersManageAction(View v) {
        Bundle bundle = new Bundle();
        //是否是房屋出租发布
        bundle.putSerializable("isReleaseFlag", false);
        openActivity(TestHouseLeaseListActivity.class, bundle, false);
    }

    /**
     * Opens the same list screen with the flag true, the release mode, which is also that screen's
     * default when the extra is missing.
     */
    public void houseLeaseAction(View v) {
        Bundle bundle = new Bundle();
        //是否是房屋出租发布
        bundle.putSerializable("isReleaseFlag", true);
        openActivity(TestHouseLeaseListActivity.class, bundle, false);
    }

    public void houseRecordListAction(View v) {
        //房屋备案列表
        openActivity(TestHouseRecordListActivity.class);
    }
}

/*
 * Shows the smart-filing notice and passes the MerchantInfoVo it received on to
 * FilingSignActivity. The merchant info is read in onCreate before initViews, and initViews only
 * sets up the title and back button. gotoSignFilingAction finishes this screen after starting the
 * signing screen, so going back from signing skips the notice.
 */
package com.norvizo.watchfield.activity.filing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.MerchantInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;

public class FilingNoticeActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;

    MerchantInfoVo merchantInfo;


	@Override
	protected void initViews() {
		super.initViews();

		initListeners();
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		findViewCompat(R.id.comm_head_left_ib).setOnClickListener(this);

		titleView = (TextView) findViewCompat(R.id.comm_head_title_tv);
		titleView.setText("智能备案须知");
	}

	/**
	 * The View parameter is not used. merchantInfo is forwarded under the same key it arrived
	 * with, and is null if the caller did not supply it.
	 */
	public void gotoSignFilingAction(View v) {
		Intent intent = new Intent(this, FilingSignActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("MerchantInfoVo", merchantInfo);
        intent.putExtras(bundle);
		this.startActivity(intent);
        this.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.comm_head_left_ib:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filing_notice);
        merchantInfo = (MerchantInfoVo) this.getIntent().getSerializableExtra("MerchantInfoVo");
		initViews();
	}
}

/*
 * Help screen with a single button that closes it.
 */
package com.norvizo.watchfield.activity.circle;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;

/**
 * 帮助页
 */
public class WximageHelpActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		// helper_bt is the only view wired to onClick, and clicking it simply finishes the
		// activity; initListeners adds nothing beyond the base class.
		findViewCompat(R.id.helper_bt).setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.helper_bt:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wximage_help);
		initViews();
	}

}

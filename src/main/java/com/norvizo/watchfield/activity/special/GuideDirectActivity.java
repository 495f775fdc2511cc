/*
 * Service-guide menu screen: the how-to button opens AgreementActivity on a relative HTML page,
 * and the on-site button only shows a not-yet-available toast. Each visible stretch is timed from
 * onResume to onPause and reported in seconds under the event "time_guide".
 */
package com.norvizo.watchfield.activity.special;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.ToastUtils;

import java.util.Date;

/**
 * 办事指南
 * 
 */
public class GuideDirectActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	// 界面可见起始时间
	private Date resumeTime;
	// 界面可见结束时间
	private Date pauseTime;

	protected void initViews() {
		super.initViews();
		initListeners();
		// 如何办理
		findViewCompat(R.id.btn_how2handle).setOnClickListener(this);

		findViewCompat(R.id.btn_site).setOnClickListener(this);
	}

	protected void initListeners() {
		super.initListeners();
		titleText = (TextView) findViewCompat(R.id.title);
		titleText.setText("办事指南");
		// 返回
		findViewCompat(R.id.imageview_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imageview_back:// 返回
			GuideDirectActivity.this.finish();
			break;
		case R.id.btn_how2handle:// 如何办理
			// Passes a relative page path; how it is resolved is left to AgreementActivity.
			AgreementActivity.start(GuideDirectActivity.this, getString(R.string.advice), "/static/html5/guide/index.html");
			break;
		case R.id.btn_site:// 办事现场
			ToastUtils.showShort(this, "功能暂未开放");
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_guide);
		initViews();
	}

	protected void onPause() {
		super.onPause();
		// Relies on resumeTime from onResume, which the activity lifecycle always runs before
		// onPause.
		pauseTime = new Date();
		long start = resumeTime.getTime();
		long end = pauseTime.getTime();
		// Whole seconds of the visible stretch; for example 65,400 ms gives 65.
		int duration = (int) (end - start) / 1000;
		ListUtils.onEventValue(GuideDirectActivity.this, "time_guide", duration);
	}

	protected void onResume() {
		super.onResume();
		// 统计时间——开始
		resumeTime = new Date();
	}
}

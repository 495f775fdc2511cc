/*
 * Shows the about screen. onCreate sets the layout and calls initViews, which first runs
 * initListeners to set the title and back button, then fills the version label from
 * App.processName and wires the check-version row. In onClick, back finishes the screen, and the
 * check-version row calls ListUtils.checkVersion only when NetworkUtil reports a network;
 * otherwise it shows the connection-error toast.
 */
package com.norvizo.watchfield.activity.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import common.channel.reader.ChannelHelper;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;

public class AboutActivity extends BaseActivity implements OnClickListener {
	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		// The label is App.processName behind the "current version" prefix, and the same value is
		// logged together with the channel from ChannelHelper.
		TextView tv_banben=(TextView) findViewCompat(R.id.tv_banben);
		tv_banben.setText("当前版本："+App.processName);
		Log.d("umengChannel","版本："+App.processName +" 渠道号:"+ ChannelHelper.getChannel(this));
		findViewCompat(R.id.rl_check_version).setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		TextView title_text = (TextView) findViewCompat(R.id.title_text);
		title_text.setText(R.string.about);
		findViewCompat(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_check_version:
			if (NetworkUtil.isNetworkAvailable(this)) {
				// The false flag goes to ListUtils.checkVersion as-is, and its meaning is defined
				// there.
				ListUtils.checkVersion(this,false);
			}else{
				ToastUtils.showShort(this, getString(R.string.network_connect_err));
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, since every findViewCompat call there looks up
		// views in it.
		setContentView(R.layout.activity_about);
		initViews();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}

/*
 * First step of a region picker. It loads provinces from the server into a list when the screen
 * opens. Tapping a province starts CityActivity with that ProvinceVo under request code 1003. When
 * that screen returns RESULT_OK with data, the chosen service area ("regionServe") and its address
 * text ("areaStr") are passed back unchanged to this screen's caller, and this screen finishes.
 * Server replies arrive through ProvinceHandler, which fills the adapter.
 */
package com.norvizo.watchfield.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.filing.ProvinceVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.common.ProvinceAdapter;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 选择省份，并返回所选服务区的界面。
 */
public class ProvinceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView	titleView;	// 标题
	private XListView listView;
	private ProvinceAdapter	adapter;

	private ProvinceHandler	handler;
	/**
	 * Filled only from CityActivity's result and then copied straight into this screen's own
	 * result.
	 */
	String				regionServe;		// 服务区
	String				areaDescription;	// 服务区地址描述

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		init();
	}

	@Override
	protected void init() {
		super.init();
		initTitleLayout();
		listView = (XListView) getView(R.id.mlistview);
		// Both pull gestures are off, so the list is loaded only once, by requestProvinces during
		// init.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(this);
		adapter = new ProvinceAdapter(this);
		listView.setAdapter(adapter);
		requestProvinces();
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		titleView = (TextView) getView(R.id.tv_top_title);
		titleView.setText("选择省份");
		getView(R.id.btn_top_info).setOnClickListener(this);
	}

	/**
	 * 请求省份数据
	 */
	private void requestProvinces() {
		mCustomProgress = LoadingDialog.show(this, getString(R.string.is_select), false, null);
		// 5601 and -5601 are the reply and failure codes ProvinceHandler switches on.
		ApiClient.fetchProvinces(5601, -5601, getHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_top_info:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Rows reporting id -1 are ignored; any other row is cast to ProvinceVo and sent to the
		// city screen.
		if (id != -1) {
			ProvinceVo provinceVo = (ProvinceVo) adapterView.getAdapter().getItem(position);
			Intent intent = new Intent(ProvinceActivity.this, CityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ProvinceVo", provinceVo);
			intent.putExtras(bundle);
			// 1003 is the request code onActivityResult checks before forwarding the result.
			startActivityForResult(intent, 1003);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result, another request code or a null data intent leaves this screen open
		// so the user can pick again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1003:
					if (null != data){
						regionServe = data.getStringExtra("regionServe");
						areaDescription = data.getStringExtra("areaStr");
						// Finishes right away, so the user goes from the city screen straight back
						// to the screen that opened the province list.
						returnResult();
					}
					break;
			}
		}
	}

	/**
	 * 将选择的服务区和地址描述返回给上一界面。
	 */
	private void returnResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Uses the same keys that were read from CityActivity, so the caller reads "regionServe"
		// and "areaStr" as if the city screen had answered directly.
		bundle.putSerializable("regionServe", regionServe);
		bundle.putSerializable("areaStr", areaDescription);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}

	public android.os.Handler getHandler() {
		if (handler == null) {
			handler = new ProvinceHandler(this);
		}
		return handler;
	}

	/**
	 * Holds the activity weakly; replies arriving after the activity is gone or finishing are
	 * dropped before the loading dialog is touched.
	 */
	static class ProvinceHandler extends Handler {

		private WeakReference<ProvinceActivity> activityRef;

		public ProvinceHandler(ProvinceActivity act) {
			this.activityRef = new WeakReference<>(act);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProvinceActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.dismissProgressDialog();
			switch (msg.what) {
				case -5601:
					activity.responseExcepAction(activity, msg.getData().get("code").toString(),
							msg.getData().get("message").toString(), true);
					break;
				case 5601:
					String code = msg.getData().get("code").toString();
					String messageReturn = msg.getData().get("message").toString();
					if (code.equals("200")) {
						// A "200" reply whose obj is null leaves the list as it was.
						if (null != msg.obj) {
							List<ProvinceVo> data = (List<ProvinceVo>) msg.obj;
							activity.showProvinces(data);
						}
					} else {
						activity.responseExcepAction(activity, code, messageReturn, true);
					}
					break;
				default:
					ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
					break;
			}
		}

	}

	/**
	 * 显示省份数据
	 * @param data List<ProvinceVo> 省份数据列表
	 */
	private void showProvinces(List<ProvinceVo> data) {
		// Clears before adding, so a later reply replaces the list instead of appending a second
		// copy.
		adapter.clear();
		adapter.addAll(data);
		adapter.notifyDataSetChanged();
	}
}

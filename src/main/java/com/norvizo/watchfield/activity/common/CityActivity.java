/*
 * Lists the cities of the province passed in the "ProvinceVo" extra, loaded once through
 * ApiClient.getCityList (5601/-5601) into a ProvinceAdapter. Tapping a city opens AreaActivity for
 * result 1003. When that returns RESULT_OK with data, the chosen labels are appended with "-" to
 * the province's own values, and both strings go back to the caller under "regionServe" and
 * "areaStr". CityHandler holds the activity weakly, drops replies for a finishing screen and
 * closes the loading dialog before handling any result.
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
import com.norvizo.watchfield.adapter.filing.ProvinceAdapter;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private XListView listView;
	private ProvinceAdapter cityAdapter;
	private ProvinceVo province;
	/**
	 * Seeded from the province and extended by one "-" segment per level; e.g. if getX() gives "A"
	 * and AreaActivity returns regionServe "B", the caller receives "A-B".
	 */
	String regionName, areaName;
	private CityHandler resultHandler;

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
		// The caller must supply a ProvinceVo under "ProvinceVo"; its getX() value is also the key
		// sent in the city request.
		province = (ProvinceVo) getIntent().getSerializableExtra("ProvinceVo");
		regionName = province.getX();
		areaName = province.getY();
		listView = (XListView) getView(R.id.mlistview);
		// The list is filled once by requestCities, so pull-to-refresh and pull-to-load are turned
		// off.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(this);
		cityAdapter = new ProvinceAdapter(this);
		listView.setAdapter(cityAdapter);
		requestCities();
	}

	@Override
	protected void initTitleLayout() {
		super.initTitleLayout();
		((TextView) getView(R.id.tv_top_title)).setText("选择城市");
		getView(R.id.btn_top_info).setOnClickListener(this);
	}

	private void requestCities() {
		mCustomProgress = LoadingDialog.show(this, getString(R.string.is_select), false,
				null);
		ApiClient.getCityList(5601, -5601, province.getX(),
				getResultHandler());
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_top_info:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows reporting id -1, which a ListView gives to header and footer views, are ignored;
		// only real city rows open the next level.
		if (id != -1) {
			ProvinceVo cityInfo = (ProvinceVo) parent.getAdapter().getItem(position);
			Intent intent = new Intent(this, AreaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ProvinceVo", cityInfo);
			intent.putExtras(bundle);
			// Request code 1003 is the only one onActivityResult handles.
			startActivityForResult(intent, 1003);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled AreaActivity, or one returning no data, leaves this screen open so the user
		// can pick another city.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1003:
				if (data != null) {
					// 返回服务范围和区域列表
					regionName += "-" + data.getStringExtra("regionServe");
					areaName += "-" + data.getStringExtra("areaStr");
					finishWithResult();
				}
				break;
			}
		}
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		// Each key carries a full "-"-joined label; the values are Strings stored through
		// putSerializable.
		b.putSerializable("regionServe", regionName);
		b.putSerializable("areaStr", areaName);
		intent.putExtras(b);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	public Handler getResultHandler() {
		if (resultHandler == null) {
			resultHandler = new CityHandler(this);
		}
		return resultHandler;
	}

	static class CityHandler extends Handler {
		private WeakReference<CityActivity> activityRef;

		public CityHandler(CityActivity activity) {
			activityRef = new WeakReference<CityActivity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CityActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.dismissProgressDialog();
			switch (msg.what) {
			case 5601:
				String citiesCode = msg.getData().get("code").toString();
				String citiesMessage = msg.getData().get("message").toString();
				if (citiesCode.equals("200")) {
					// A "200" reply with no obj leaves the list as it was.
					if (msg.obj != null) {
						List<ProvinceVo> cityInfos = (List<ProvinceVo>) msg.obj;
						activity.showCities(cityInfos);
					}
				} else {
					activity.responseExcepAction(activity, citiesCode, citiesMessage,true);
				}
				break;
			// The failure callback is passed to the shared error handling, the same as a non-200
			// reply.
			case -5601:
				String excCitiesCode = msg.getData().get("code").toString();
				String excCitiesMessage = msg.getData().get("message")
						.toString();
				activity.responseExcepAction(activity, excCitiesCode, excCitiesMessage,true);
				break;
			// Any other what value is shown as a network failure.
			default:
				ToastUtil.show(activity,activity.getString(R.string.this_internet_fail));
				break;
			}
		}
	}

	private void showCities(List<ProvinceVo> cities) {
		// Clearing before adding means each load replaces the list instead of adding to it.
		cityAdapter.clear();
		cityAdapter.addAll(cities);
		cityAdapter.notifyDataSetChanged();
	}
}

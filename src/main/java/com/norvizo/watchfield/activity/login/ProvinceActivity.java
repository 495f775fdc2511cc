/*
 * Lists provinces or municipalities fetched from the server, and opens CityActivity for a result
 * when one is tapped. A ProvinceHandler that holds the activity only weakly receives the network
 * reply, closes the loading dialog and either fills the adapter or shows an error. When
 * CityActivity returns with request code 1003, its region and area are copied into fields, and
 * this activity finishes with them as its own result.
 */
package com.norvizo.watchfield.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.filing.ProvinceVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.ProvinceAdapter;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 省或直辖市列表界面
 */
public class ProvinceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView titleView;
	/**
	 * Filled only from CityActivity's result and passed on unchanged by returnResult.
	 */
	String selectedRegion,selectedArea;
	private XListView listView;
	private ProvinceAdapter adapter;
	private ProvinceHandler handler;



	/**
	 * 从服务器加载区域
	 * 
	 */
	private void loadProvinces() {
		// The loading dialog cannot be cancelled; 5601 and -5601 are the codes that
		// ProvinceHandler switches on for success and failure.
		progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
		LookdoorApi.getProvinces(5601, -5601, getHandler());
	}


	/**
	 * Hands the selection back under the same keys it was read with, regionServe and areaStr, then
	 * finishes.
	 */
	private void returnResult(){
		Intent intent = new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("regionServe", selectedRegion);
		bundle.putSerializable("areaStr", selectedArea);
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Called from onCreate after setContentView. Pull-to-refresh and load-more are off, so the
	 * loadProvinces call here is the only fetch.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		
		listView = (XListView) findViewCompat(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(this);
		
		adapter = new ProvinceAdapter(this);
		listView.setAdapter(adapter);
		
		loadProvinces();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		titleView = (TextView) findViewCompat(R.id.tv_title);
		titleView.setText("选择省份");
		
		findViewCompat(R.id.ll_layout_top_left_back).setOnClickListener(this);
	}
	
	//主线程的Handler
	static class ProvinceHandler extends Handler{
		
		/**
		 * A weak reference, so a pending reply does not keep a closed activity alive;
		 * handleMessage drops the message if the activity is gone or finishing.
		 */
		private WeakReference<ProvinceActivity> activityRef;
		
		public ProvinceHandler(ProvinceActivity activity){
			activityRef = new WeakReference<ProvinceActivity>(activity);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProvinceActivity activity = activityRef.get();		
			if(activity == null || activity.isFinishing()){
				return;
			}
			activity.dismissProgress();
			switch (msg.what) {
			case 5601: // 加载成功
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				// Only code "200" with a non-null list updates the adapter; a 200 reply with no
				// list leaves the current rows as they are.
				if (code.equals("200")) {
					if (msg.obj != null) {
						List<ProvinceVo> list = (List<ProvinceVo>) msg.obj;
						activity.showProvinces(list);
					}
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			case -5601: // 加载异常
				activity.showErrorToast(activity, msg.getData().get("code")
						.toString(), msg.getData().get("message").toString(), true);
				break;
			// Any what value other than 5601 and -5601 ends in a generic request-failed toast.
			default:
				ToastUtils.showShort(activity, activity.getString(R.string.msg_service_request_failed));
				break;
			}
		}
	}
	
	//获得与主线程相关联的Handler
	public Handler getHandler(){
		// Created lazily and then reused, so every request from this activity replies to the same
		// handler.
		if(handler == null){
			handler = new ProvinceHandler(this);
		}
		return handler;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		// Handles only the city screen's request code with data; any other result leaves this
		// screen open.
		if(requestCode==1003 && data!=null){//从城区列表返回
			selectedRegion=data.getStringExtra("regionServe");
			selectedArea=data.getStringExtra("areaStr");
			returnResult();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_layout_top_left_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_province);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows that report id -1 are ignored, so only real entries reach the cast to ProvinceVo.
		if (id == -1) {
			return;
		}
		
		// Reads from parent's adapter because position is counted within it, and that adapter may
		// differ from the adapter field.
		ProvinceVo province = (ProvinceVo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, CityActivity.class);
		Bundle bundle=new Bundle();
		bundle.putSerializable("ProvinceVo", province);
		intent.putExtras(bundle);
		startActivityForResult(intent,1003);
	}
	
	/**
	 * Replaces the whole list: clear, addAll, then one redraw.
	 */
	private void showProvinces(List<ProvinceVo> list) {
		adapter.clear();
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
}

/*
 * Lets the user submit a move-out request for one resident of a house. onCreate reads the
 * resident, the house entry and the owner id from intent extras, and initViews shows the address
 * and the resident's name. The confirm button sends the request through LookdoorApi with message
 * codes 2 and -2. OutActivityHandler receives the reply and, on server code 200, returns RESULT_OK
 * to the caller and closes the screen.
 */
package com.norvizo.watchfield.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;

/**
 * 住户迁出申请Activity
 */
public class HouseResidentOutActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleView;

	private TextView addressView;
	private TextView nameView;
	private EditText remarkEdit;
	
	/**
	 * onCreate replaces this default with the intent extra, which is null when the extra is
	 * absent; initViews checks for that case.
	 */
	private ResidentBaseInfoVo residentInfo = new ResidentBaseInfoVo();
	/** 条目数据 */
	private ResidentLiveVo liveVo;
	/** 房屋户主 */
	private String houseOwnerId;

	/**
	 * getHandler creates this on first use from onClick, on the main thread, so replies are
	 * handled on the UI thread.
	 */
	private Handler handler;

	public Handler getHandler() {
		if(handler == null) {
			handler = new OutActivityHandler(this);
		}
		return handler;
	}
	
	/**
	 * Holds the activity through a WeakReference so queued replies do not keep a closed screen
	 * alive, and does nothing once the activity is gone or finishing.
	 */
	static class OutActivityHandler extends Handler{
		private WeakReference<HouseResidentOutActivity> activityRef;
		
		public OutActivityHandler(HouseResidentOutActivity activity){
			activityRef = new WeakReference<HouseResidentOutActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HouseResidentOutActivity activity = activityRef.get();
			if(activity != null && !activity.isFinishing()) {
				// Closes the loading dialog for every reply before branching on its code, so no
				// path leaves the dialog open.
				activity.dismissProgress();
				switch (msg.what) {
				
				case 2: //申请
					String code = msg.getData().get("code").toString();
					String message = msg.getData().get("message").toString();
					// Only server code "200" counts as success; any other code is passed, with the
					// server's message, to showErrorToast.
					if (code.equals("200")) {
						activity.setResult(RESULT_OK);
						activity.finish();
					} else {
						activity.showErrorToast(activity, code, message, true);
					}
					break;
					
				case -2:
					activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
					break;
					
				// Any message code other than 2 or -2 shows the generic request_error text.
				default:
					ToastUtils.showShort(activity, activity.getString(R.string.request_error));
					break;
				}
			}
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		initListeners();
		
		addressView = (TextView) findViewCompat(R.id.txtAddress);
		
		if(liveVo != null) {
			String address = ListUtils.getResidentAddress(liveVo);
			addressView.setText(address);
		}
		
		nameView = (TextView) findViewCompat(R.id.txtName);
		
		if(residentInfo != null) {
			// Prefers a non-empty nickname and otherwise shows the mobile number; the "" +
			// concatenation turns a null number into the text "null".
			if(residentInfo.getNickname() != null && residentInfo.getNickname().length() > 0) {
				nameView.setText(""+residentInfo.getNickname());
			}else {
				nameView.setText(""+residentInfo.getTelmobile());
			}
		}
		
		remarkEdit = (EditText) findViewCompat(R.id.edtRemark);
		remarkEdit.setFilters(TextInputFilter.getInstance().getFilters());
		
		findViewCompat(R.id.btnConfirm).setOnClickListener(this);
		
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		titleView = (TextView) findViewCompat(R.id.txtTitle);
		titleView.setText(R.string.move_out);
		
		findViewCompat(R.id.btnBack).setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen started with request code 3 that returns RESULT_OK also closes this
		// screen and passes RESULT_OK up to the caller.
		if(requestCode == 3 && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnBack:
			finish();
			
			break;
		case R.id.btnConfirm:
			
			// The dialog kept in progressDialog stays open until the handler calls dismissProgress
			// on the reply.
			progressDialog = LoadingDialog.show(this, getString(R.string.processing), false, null);
			// Sends 2 and -2 as the reply codes, along with the house code, the resident id, the
			// owner id and the remark text.
			LookdoorApi.moveOutOfRoom(2, -2, liveVo.getHouseCode(),residentInfo.getResidentid().toString(), houseOwnerId, remarkEdit.getText().toString(), getHandler());
			
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_resident_out);
		
		residentInfo = (ResidentBaseInfoVo) getIntent().getSerializableExtra("ResidentBaseInfoVo");
		liveVo = (ResidentLiveVo) getIntent().getSerializableExtra("ResidentLiveVo");
		houseOwnerId = getIntent().getStringExtra("HouseOwnerId");

		initViews();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
}

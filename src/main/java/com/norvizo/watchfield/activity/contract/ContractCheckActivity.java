/*
 * Shows the smart-contract entry screen: it fetches the landlord record, then that resident's
 * contracts, and shows on a badge how many contracts have state 1. onCreate calls initViews, which
 * calls requestContractList; its reply (5501) calls requestLandlordInfo, whose reply (5503) fills
 * contractList and refreshes the badge. Both replies come back through the one WeakActivityHandler
 * from getHandler. The sign button needs the landlord record and a login user of type 1. The view
 * button hands the current list to ContractListActivity.
 */
package com.norvizo.watchfield.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.LandlordInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentContractInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 智能合约入口：签合同与查看合同
 */
public class ContractCheckActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Set only by a 5501 reply with code "200" and a non-null object; stays null until then, which
	 * blocks the contract fetch and makes the sign button retry the landlord request.
	 */
	private LandlordInfoVo landlordInfo;
	
	/**
	 * Created lazily by getHandler, so both requests deliver to the same handler instance.
	 */
	private Handler handler;
	
	/**
	 * Last list from a 5503 reply; stays null if none arrived, and is passed to the list screen as
	 * is.
	 */
	ArrayList<ResidentContractInfoVo> contractList;

	/** 合同数量Badge */
	private TextView badgeView;
	
	/**
	 * 获取合同列表
	 */
	private void requestLandlordInfo(){
		// Does nothing before the landlord record is loaded; the resident id becomes a string, for
		// example 42 becomes "42".
		if (landlordInfo != null) {
			LookdoorApi.getContracts(5503,
					-5503,
					landlordInfo.getResidentid() + "", getHandler());
		}
	}
	
	/**
	 * 获取业主信息
	 */
	private void requestContractList(){
			// The loading dialog stays up across both requests and is dismissed by the handler on
			// the 5503 reply, a failure code or an unknown message.
			progressDialog = LoadingDialog.show(this, getString(com.beizi.fusion.R.string.loading), false, null);
			LookdoorApi.getLandlordInfo(
					5501,
					-5501, getHandler());
	}
	
	/**
	 * 更新合同数量
	 */
	private void updateBadge(){
		// Counts only contracts whose state is exactly 1; a null list or null states count as
		// zero.
		int contractCount = 0;
		if (!ListUtils.isEmpty(contractList)) {
			for(ResidentContractInfoVo bean :contractList){
				if (bean.getState() != null && bean.getState().intValue() == 1) {
					contractCount++;
				}
			}
		}
		
		// Caps the badge text at two digits, so 120 matching contracts show "99"; zero hides the
		// badge.
		if (contractCount > 99)
			contractCount = 99;
		if (contractCount > 0) {
			badgeView.setText(contractCount + "");
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		this.findViewCompat(R.id.left_title_view).setOnClickListener(this);
		((TextView) this.findViewCompat(R.id.title_text)).setText("智能合约");
	}

	/**
	 * Takes a View so it can serve as a click callback; opens the agreement screen with the text
	 * stored under KEY_PRO_PRIVATE.
	 */
	public void gotoAgreement(View v) {
		String proAgreement = PreferenceUtil.getStringOrEmpty(this,
				"KEY_PRO_PRIVATE");
		AgreementActivity.start(this, getResources().getString(R.string.agreement_terms_pro), proAgreement);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.watchfield_contract_cehck_layout);
		
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//需要刷新时重新获取合同列表
		if (PreferenceUtil.getBoolean2(this, "ISREFRESHCONTRACT", false)) {
			// The flag is removed before refetching, so each setting of it causes one refresh on
			// the next resume.
			PreferenceUtil.remove2(this, "ISREFRESHCONTRACT");
			requestLandlordInfo();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
			
		this.findViewCompat(R.id.contract_sign).setOnClickListener(this);
		this.findViewCompat(R.id.contract_look).setOnClickListener(this);
		badgeView = (TextView) findViewCompat(R.id.contract_look_badge);
		// Starts the landlord-then-contracts chain once the badge view exists, because the 5503
		// reply writes to it.
		requestContractList();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.contract_sign: //签合同
			ListUtils.onEvent(this, "contract_sign");
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtils.showShort(this, getString(R.string.check_network_abnormal));
				return;
			}
			
			// Only a login user with type 1 may sign; anyone else gets the notice dialog.
			if(ListUtils.getLoginUser(this).getTypeId() == 1){
				if (landlordInfo == null) {
					// Re-requests the landlord record and returns; the user must tap again once it
					// has loaded.
					requestContractList();
					return;
				}
				intent = new Intent(ContractCheckActivity.this, ContractActivity.class);
				bundle.putSerializable("Landlord", landlordInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				showNoticeDialog();
			}
			
			break;
		case R.id.contract_look://查看
			ListUtils.onEvent(this, "contract_look");
			if(!NetworkUtil.isNetworkAvailable(this)){
				ToastUtils.showShort(this, getString(R.string.check_network_abnormal));
				return;
			}
			intent = new Intent(ContractCheckActivity.this, ContractListActivity.class);
			bundle.putSerializable("ContractInfoVoList", contractList);//传递合同列表到列表界面
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.left_title_view:// 返回
			this.finish();
			break;
		default:
			break;
		}
	}
	
	//处理接口返回
	static class WeakActivityHandler extends Handler {

		/**
		 * A weak reference lets a finished activity be collected while replies are still pending.
		 */
		private WeakReference<ContractCheckActivity> activityRef;

		public WeakActivityHandler(ContractCheckActivity activity) {
			this.activityRef = new WeakReference<ContractCheckActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			ContractCheckActivity activity = activityRef.get();
			// Replies that arrive after the activity is gone or finishing are dropped.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			int httpRequestId = msg.what;
			
			switch (httpRequestId) {
			case 5501://获取业主信息
				if(code.equals("200") && msg.obj != null){
					activity.landlordInfo = (LandlordInfoVo) msg.obj;
					// The contract list can only be fetched after the landlord record arrives,
					// since it needs the resident id.
					activity.requestLandlordInfo();
				}else{
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			case 5503://获取合同列表
				activity.dismissProgress();
				if(code.equals("200")){
					if(msg.obj != null){
						LogUtils.logInfo("SignatureActivity", App.getGson().toJson(msg.obj));
						activity.contractList = (ArrayList<ResidentContractInfoVo>) msg.obj;
					}
					// Runs even when the reply object is null, so the badge then reflects the
					// previously stored list.
					activity.updateBadge();
				}else{
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			// Both failure ids share one path: dismiss the dialog and show the server's code and
			// message.
			case -5501:
				// 获取业主信息失败
			case -5503:
				// 获取合同列表失败
				activity.dismissProgress();
				activity.showErrorToast(activity, code, message, true);
				break;
			// Any other message id is reported as a network timeout.
			default:
				activity.dismissProgress();
				ToastUtils.showShort(activity,activity.getString(R.string.network_link_timeout));
					
			}

		}
	}

	/**
	 * Must be used instead of the field directly, since the field is null until the first call.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler  = new WeakActivityHandler(this);
		}
		return handler;
	}
}

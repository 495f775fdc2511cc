/*
 * Shows the signed-in resident's houses and handles adding a house by scanned code. Each server
 * request goes through LookdoorApi with a success and a failure `what` code and the shared handler
 * from getHandler. The reply arrives in ResultHandler, which always clears the progress dialog and
 * the pull-refresh state first, then switches the list, empty and error layouts or opens the next
 * screen. Screens started for a result come back through onActivityResult, which reloads the list
 * or checks a scanned code. showBindDialog must store houseCode before the bind reply arrives,
 * because the failure screens read it from that field.
 */
package com.norvizo.watchfield.activity.house;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.QrCodeInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.QrcodeUniqueInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.CreateInviteCodeActivity;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.auth.SetIdentityTextActivity;
import com.norvizo.watchfield.activity.houselease.TestCheckResultActivity;
import com.norvizo.watchfield.activity.houselease.TestChooseCommunityActivity;
import com.norvizo.watchfield.activity.open.MyHtmlActivity;
import com.norvizo.watchfield.activity.student.StudentsInfoCheckActivity;
import com.norvizo.watchfield.adapter.list.ResidentLiveAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.service.LoginExpandService;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("CutPasteId")
public class MyHouseListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener,
		AdapterView.OnItemClickListener {

	private XListView listView;
	private ImageButton rightButton;
	private Button addButton;
	private TextView titleView;
	private ResidentLiveAdapter adapter;
	private LinearLayout emptyLayout;
	private LinearLayout errorLayout;
	private Button refreshButton;
	/** 扫码 需要开通的房屋编号 */
	private String houseCode;
	/**
	 * Set in onCreate from the launching intent; when true, tapping a house opens the invite-code
	 * screen instead of the house details.
	 */
	private boolean createInviteMode;

	private Handler handler;

	/**
	 * Creates the handler on first use, so every request made by this activity posts to the same
	 * ResultHandler.
	 */
	public Handler getHandler() {
		if (null == handler) {
			handler = new ResultHandler(this);
		}
		return handler;
	}

	/**
	 * Holds the activity only weakly, so a late server reply neither keeps a closed activity in
	 * memory nor touches its views.
	 */
	static class ResultHandler extends Handler {
		private WeakReference<MyHouseListActivity> activityRef;

		public ResultHandler(MyHouseListActivity activity) {
			activityRef = new WeakReference<MyHouseListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyHouseListActivity activity = activityRef.get();
			// Replies that arrive after the activity is gone or finishing are dropped before any
			// view is used.
			if (null == activity || activity.isFinishing()) {
				return;
			}
			// Runs for every reply, success or failure, so the loading dialog and the pull-down
			// spinner never stay up once an answer comes back.
			activity.dismissProgress();
			if (null != activity.listView) {
				activity.listView.stopRefresh(true);
			}
			switch (msg.what) {
			case 5605: {
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				if (code.equals("200")) {
					// Passes 5605 - 5601 = 4 as the request type.
					activity.handleCheckResult((ResidentSelfRegistrationVo) msg.obj, msg.what - 5601);
					return;
				}
				activity.showErrorToast(activity, code, message, true);
				return;
			}
			// Failure code of loadHouseList: the list is hidden and the error layout with its
			// refresh button is shown.
			case -5601: {
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				activity.listView.setVisibility(View.GONE);
				activity.errorLayout.setVisibility(View.VISIBLE);
				activity.emptyLayout.setVisibility(View.GONE);
				activity.showErrorToast(activity, code, message, true);
				return;
			}
			// Shared failure code of checkRegistration, validateQrcode and scanCodeLiveByHouse; it
			// only shows a toast and leaves the layouts as they are.
			case -5001: {
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				activity.showErrorToast(activity, code, message, true);
				return;
			}
			case 5601: {
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				if (code.equals("200")) {
					if (msg.obj != null) {
						// The list is stored in the app-wide helper first, because refreshList
						// reads it back from there instead of from the message.
						App.getInstance().getHelper().setResidentLiveList((List<ResidentLiveVo>) msg.obj);
						if (App.getInstance().getHelper().getResidentLiveList().size() > 0) {
							activity.listView.setVisibility(View.VISIBLE);
							activity.errorLayout.setVisibility(View.GONE);
							activity.emptyLayout.setVisibility(View.GONE);
							activity.refreshList();
						} else {
							// A 200 reply with an empty list shows the empty layout, the same as a
							// reply with no list object.
							activity.listView.setVisibility(View.GONE);
							activity.errorLayout.setVisibility(View.GONE);
							activity.emptyLayout.setVisibility(View.VISIBLE);
						}
					} else {
						activity.listView.setVisibility(View.GONE);
						activity.errorLayout.setVisibility(View.GONE);
						activity.emptyLayout.setVisibility(View.VISIBLE);
					}
				} else {
					activity.listView.setVisibility(View.GONE);
					activity.errorLayout.setVisibility(View.VISIBLE);
					activity.emptyLayout.setVisibility(View.GONE);
					activity.showErrorToast(activity, code, message, true);
				}
				return;
			}

			// Reply to scanCodeLiveByHouse from the bind dialog. Codes 200 and 1119 both open the
			// success screen with request code 2; 1119 also adds accessInfo "1". Codes 1099 and
			// 1074 open the failure screen with the houseCode that showBindDialog stored.
			case 5603: {
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				switch (code) {
				case "1031":
					activity.showErrorDialog(message);
					break;
				case "200":
					QrCodeInfoVo qrCode = (QrCodeInfoVo) msg.obj;
					Intent intent = new Intent();
					intent.setClass(activity, AddHouseSuccessActivity.class);
					intent.putExtra("QrCodeInfo", qrCode);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivityForResult(intent, 2);
					break;
				case "1119":
					QrCodeInfoVo qrCode2 = (QrCodeInfoVo) msg.obj;
					Intent intent2 = new Intent();
					intent2.setClass(activity, AddHouseSuccessActivity.class);
					intent2.putExtra("QrCodeInfo", qrCode2);
					intent2.putExtra("accessInfo", "1");
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivityForResult(intent2, 2);
					break;
				case "1099": {
					Intent intent3 = new Intent(activity, AddHouseFailureActivity.class);
					intent3.putExtra(App.getInstance().getHelper().getHouseCodeKey(), activity.houseCode);
					intent3.putExtra("type", "1099");
					activity.startActivity(intent3);
				}
					break;
				case "1074": {
					Intent intent4 = new Intent(activity, AddHouseFailureActivity.class);
					intent4.putExtra(App.getInstance().getHelper().getHouseCodeKey(), activity.houseCode);
					activity.startActivity(intent4);
					break;
				}
				default:
					activity.showErrorToast(activity, code, message, true);
					break;
				}
				return;
			}

			// Reply to validateQrcode for a scanned text.
			case 5602: {// 解析二维码
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();
				switch (code) {
				case "1062": {
					activity.showErrorDialog(message);
					break;
				}
				case "200": {
					QrcodeUniqueInfoVo qrcodeInfoVo = (QrcodeUniqueInfoVo) msg.obj;
					if (qrcodeInfoVo != null) {
						// The null check comes before the comparison so that a missing code type
						// is not unboxed. A code of type 2 opens the student check screen; any
						// other type asks the user to bind the house.
						if (qrcodeInfoVo.getCodeType() != null && qrcodeInfoVo.getCodeType() == 2) {
							Intent intent = new Intent();
							intent.setClass(activity, StudentsInfoCheckActivity.class);
							intent.putExtra("QRCODE", qrcodeInfoVo);
							activity.startActivityForResult(intent, 99);
							return;
						}
						activity.showBindDialog(qrcodeInfoVo.getHouseAddress(), qrcodeInfoVo.getHouseCode());
					} else {
						ToastUtils.showShort(activity, activity.getString(R.string.not_norvizo_qrcode));
					}
					break;
				}
				default:
					activity.showErrorToast(activity, code, message, true);
					break;
				}
				return;
			}
			default:
				// Any `what` not handled above only shows a generic load-failed toast.
				ToastUtils.showShort(activity, activity.getString(R.string.load_failed));
				break;
			}
		}
	}

	/**
	 * Reached through retryCheck from the right top-bar button. The reply comes back as 5605 on
	 * success or -5001 on failure.
	 */
	private void checkRegistration() {
		progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
		LookdoorApi.getNewSelfRegistration(5605, -5001, getHandler());

	}

	/**
	 * Called on start, from the refresh button, on pull-down and after results for requests 2 and
	 * 1001. The reply comes back as 5601 or -5601.
	 */
	private void loadHouseList() {
		progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
		LookdoorApi.getLiveHouseList(5601, -5601, getHandler());
	}

	/**
	 * A RESULT_OK for request 1001 reloads the house list.
	 */
	private void chooseCommunity() {
		Intent intent = new Intent(this, TestChooseCommunityActivity.class);
		intent.putExtra("isRecordFlag", false);
		startActivityForResult(intent, 1001);
	}

	private void refreshList() {
		// Clears the adapter before adding, so reloading never shows a house twice.
		adapter.clear();
		adapter.addAll(App.getInstance().getHelper().getResidentLiveList());
		adapter.notifyDataSetChanged();
	}

	private void retryCheck() {
		this.checkRegistration();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_house_list);
		// Read before initViews; it is only used later, in onItemClick.
		this.createInviteMode = this.getIntent().getBooleanExtra("middle_linerlayout_6", false);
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

	@Override
	protected void initViews() {
		super.initViews();
		// Runs before the list is looked up, and sets up the title bar and the back and right
		// buttons.
		initListeners();
		listView = (XListView) findViewCompat(R.id.my_house_list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ResidentLiveAdapter(this);
		listView.setAdapter(adapter);
		emptyLayout = (LinearLayout) findViewCompat(R.id.empty_linearlayout);
		errorLayout = (LinearLayout) findViewCompat(R.id.error_linearlayout);
		refreshButton = (Button) findViewCompat(R.id.refresh_btn);
		addButton = (Button) findViewCompat(R.id.add_btn);
		addButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		// With no block list cached, LoginExpandService is started and the empty layout shows
		// while the first load runs. Otherwise all three areas stay hidden until the reply picks
		// one.
		if (ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
			startService(new Intent(this, LoginExpandService.class));
			this.loadHouseList();
			listView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			this.loadHouseList();
			listView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.top_bar_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.settings_item_my_house);
		findViewCompat(R.id.back_btn).setOnClickListener(this);
		rightButton = (ImageButton) findViewCompat(R.id.top_bar_right_fuc);
		rightButton.setOnClickListener(this);
		rightButton.setImageResource(R.drawable.btm_login_icon);
		// The right button gets a listener and an icon but starts hidden.
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_btn:
			Intent intent2 = new Intent(this, AddHouseChooseActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The chooser returns the scanned text under "result" with request code 3.
			startActivityForResult(intent2, 3);
			break;
		case R.id.refresh_btn:
			this.loadHouseList();
			break;
		case R.id.top_bar_right_fuc:
			this.retryCheck();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		this.loadHouseList();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose id is -1 are skipped; the id comes from the list's adapter.
		if (id == -1) {
			return;
		}
		ResidentLiveVo item = (ResidentLiveVo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, MyHouseActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// One bundle carrying the tapped house is shared by both possible targets. The details
		// screen is started for result 2 so that returning with OK reloads the list; the invite
		// screen is started without a result.
		Bundle bundle = new Bundle();
		bundle.putSerializable("ResidentLiveVo", item);
		intent.putExtras(bundle);
		if (this.createInviteMode) {
			Intent intent2 = new Intent(this, CreateInviteCodeActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtras(bundle);
			startActivity(intent2);
		} else {
			startActivityForResult(intent, 2);
		}
	}

	@Override
	public void onNoProgressRefresh() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on, so a cancelled child screen leaves the list as it was.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 2:
				this.loadHouseList();
				break;
			case 1001:
				this.loadHouseList();
				break;
			case 3:
				// Assumes an OK result for request 3 always carries extras with a "result" string.
				String url = data.getExtras().getString("result");
				// 解析二维码
				if ((url.lastIndexOf("LOOKDOOR") != -1) || (url.lastIndexOf("") != -1)) {
					progressDialog = LoadingDialog.show(this, getString(R.string.analysing_qrcode), false,
							null);
					// The reply comes back on the shared handler as 5602 or -5001.
					LookdoorApi.validateQrcode(5602, -5001, url, getHandler());
				} else {
					// Text that is not sent for validation opens in MyHtmlActivity only when
					// URLUtil sees an http or https URL; anything else shows the not-a-valid-code
					// toast.
					if (!URLUtil.isNetworkUrl(url)) {
						ToastUtils.showShort(this, getString(R.string.not_norvizo_qrcode));
						return;
					}
					Intent intent = new Intent(MyHouseListActivity.this, MyHtmlActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("agreeUrl", url);
					startActivity(intent);
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	// 扫码绑定
	private void showBindDialog(String context, final String houseCode) {
		// Stored in the field because the 5603 reply handler builds the failure intents from it,
		// not from this parameter.
		this.houseCode = houseCode;
		loadingDialog = new MessageDialog(this, R.style.Dialog, getString(R.string.add_house_loading),
				context + "");
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setLeftButton(0, "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user who has a resident name is bound at once (reply 5603). Without one, the
				// user first sets an identity, with the house code passed on and request code 2.
				// The dialog closes in both cases.
				if (ListUtils.getLoginUser(MyHouseListActivity.this).getResidentName() != null) {
					// 绑定
					progressDialog = LoadingDialog.show(MyHouseListActivity.this, getString(R.string.loading), false,
							null);
					LookdoorApi.scanCodeLiveByHouse(5603, -5001, houseCode,
							App.getInstance().getHelper().getLoginUser().getResidentName(), getHandler());
				} else {
					Intent intent = new Intent();
					intent.setClass(MyHouseListActivity.this, SetIdentityTextActivity.class);
					intent.putExtra("HouseCode", houseCode);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 2);
				}
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setRightButton(0, "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}

		});
	}

	/**
	 * A non-null record whose check flag is 1, 3 or 4 opens the check result screen; null or any
	 * other flag, for example 2, goes to the community chooser.
	 */
	private void handleCheckResult(ResidentSelfRegistrationVo evidence, int requestType) {
		LogUtils.logInfo("MainApplication", "" + App.getGson().toJson(evidence));
		if (evidence != null
				&& (evidence.getCheckFlag() == 1 || evidence.getCheckFlag() == 3 || evidence.getCheckFlag() == 4)) {
			this.openCheckResult(evidence);
		} else {
			this.chooseCommunity();
		}
	}

	private void openCheckResult(ResidentSelfRegistrationVo evidence) {
		Intent intent = new Intent(this, TestCheckResultActivity.class);
		Bundle bundle = new Bundle();
		// The record is passed under "CheckInEvidenceVo" with requestFlag 2; the screen is started
		// with request code 1002.
		bundle.putInt("requestFlag", 2);
		bundle.putSerializable("CheckInEvidenceVo", evidence);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1002);
	}

	protected void showErrorDialog(String message) {
		// Reuses the loadingDialog field, so it replaces any bind dialog that field held. The
		// dialog has one OK button and hides the right button.
		loadingDialog = new MessageDialog(this, R.style.Dialog, getString(R.string.operation_hint), message);
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setLeftButton(0, getString(R.string.ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setRightButton(View.GONE, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press while a loading dialog is showing only closes that dialog and
			// returns false without calling super, so the screen stays open.
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
				return rv;
			}
			// Otherwise MainActivity is started before super handles the back key; keys other than
			// back go straight to super.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Collects the data for a tenant filing and submits it: the merchant passed in the launching
 * intent, a chosen house address, a rent type, lease dates, a tenant list and a handwritten
 * signature. Each choice is made on another screen opened with a request code, or in a date dialog
 * or popup, and onActivityResult or the listeners copy the results into the shared backupInfo and
 * onto the views. Network calls for the block list and the final save report back through
 * FilingSignHandler, which switches on the message codes passed to LookdoorApi. merchantInfo must
 * be read in onCreate before initViews, because fillMerchantInfo and the submit step both read it.
 */
package com.norvizo.watchfield.activity.filing;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.MerchantInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.filing.BackupInfo;
import com.norvizo.drarivik.client.vo.hjapp.filing.BackupPerson;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.contract.SignatureActivity;
import com.norvizo.watchfield.activity.help.ModifyContactActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 租客申报签名界面
 */
public class FilingSignActivity extends BaseActivity implements View.OnClickListener {

	private PopupWindow rentTypePopup;
	private TextView rentTypeAnchor;

	private Handler handler;

	private LinearLayout containerLayout;

	private TextView typeText;
	private TextView merchantNameText;
	private TextView inChargeText;
	private TextView roomAddressText;
	private TextView leaseStartText;
	private TextView leaseEndText;
	private TextView rentTypeText;

	private View addTenantButton;
	private View tenantInfoLayout;
	private TextView titleText;
	private TextView tenantCountText;
	private TextView firstTenantNameText;
	private TextView firstTenantPhoneText;

	private ImageView signatureImage;

	/**
	 * The chosen lease end date as Calendar fields, with a zero month meaning January; all three
	 * at zero means no date has been picked yet, since a real year is never zero.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	MerchantInfoVo merchantInfo;

	/**
	 * Replaced whole by the list returned from the add-tenant screen; only its first entry is
	 * shown, and the phone editor changes that entry.
	 */
	private ArrayList<BackupPerson> tenantList = new ArrayList<BackupPerson>(); // 租客列表数据
	/**
	 * Filled step by step by the address, rent type, signature and date handlers, then completed
	 * and sent by signFilingAction.
	 */
	private BackupInfo backupInfo = new BackupInfo(); // 租客备案信息
	/**
	 * Stays null until the first successful block list reply, so selectRoomAddress requests it
	 * only once and reuses it after that.
	 */
	ArrayList<BlockInfoVo> blockInfoList;

	/**
	 * 请求小区列表
	 */
	private void requestBlockList() {
		// Passes 5601 and -5601 as the success and failure message codes, which FilingSignHandler
		// switches on; the success branch stores the list and opens the area chooser.
		LookdoorApi.getMerchantBlockList(5601, -5601, merchantInfo.getRegionServe(), getHandler());
	}

	/**
	 * 启动区域选择Activity
	 */
	private void openAreaChooser() {
		Intent intent = new Intent(FilingSignActivity.this, ChooseAreaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("blockInfoVoList", blockInfoList);
		intent.putExtras(bundle);
		// Request code 1003 is matched in onActivityResult, which copies the chosen block,
		// building, unit and house into backupInfo.
		startActivityForResult(intent, 1003);
	}

	private void fillMerchantInfo() {
		typeText.setText(merchantInfo.getType());
		merchantNameText.setText(merchantInfo.getMerchantName());
		inChargeText.setText(merchantInfo.getInChargeName());
	}

	/**
	 * Shows the add button when there are no tenants; otherwise shows the first tenant's name and
	 * phone and a count of the others, so three tenants display "2" and one tenant hides the
	 * count.
	 */
	private void refreshTenantViews() {
		if (ListUtils.isEmpty(tenantList)) {
			addTenantButton.setVisibility(View.VISIBLE);
			tenantInfoLayout.setVisibility(View.GONE);
		} else {
			findViewCompat(R.id.filing_first_tenant_phone_blank_text).setVisibility(View.GONE);
			addTenantButton.setVisibility(View.GONE);
			tenantInfoLayout.setVisibility(View.VISIBLE);

			// Appending "" makes a null name or phone display as the text "null" rather than
			// failing in setText.
			firstTenantNameText.setText(tenantList.get(0).getName() + ""); // 只显示第一个报备人信息
			firstTenantPhoneText.setText(tenantList.get(0).getPhoneNumber() + ""); // 只显示第一个报备人信息

			int count = tenantList.size() - 1;
			if (count <= 0) {
				tenantCountText.setVisibility(View.GONE);
			} else {
				tenantCountText.setVisibility(View.VISIBLE);
				tenantCountText.setText("" + count + "");
			}
		}
	}

	/**
	 * Dismisses any dialog already held in loadingDialog first, so only one dialog is ever on
	 * screen; the left button closes the screen and the right button only closes the dialog.
	 */
	private void showExitConfirmDialog() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new MessageDialog(FilingSignActivity.this, R.style.MessageAlertStyle, "", "备案尚未完成，确认离开吗？");
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setLeftButton(0, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
				finish();
			}
		});
		loadingDialog.setRightButton(0, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.dismiss();
			}
		});
	}

	/** 跳转到添加租客 */
	public void gotoAddTenement(View view) {
		Intent intent = new Intent(FilingSignActivity.this, AddTenementActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("TenementList", tenantList);
		intent.putExtras(bundle);
		// Request code 1004: the edited list comes back under the same "TenementList" key and
		// replaces tenantList.
		startActivityForResult(intent, 1004);
	}

	/**
	 * Creates the handler on first use so every API call in this screen posts to the same
	 * instance.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new FilingSignHandler(this);
		}
		return handler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen or one that returned no intent leaves all current data as it
		// was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}

		switch (requestCode) {
			case 1001:
				String signPath = (String) data.getExtras().get("signUrl");
				// The returned path is relative: it is joined to the API base URL to load the
				// preview, while the raw path is what gets stored and later checked as the
				// signature.
				App.getInstance().loadImage(FilingSignActivity.this, LookdoorApi.apiBaseUrl + signPath, signatureImage);
				backupInfo.setSignaturePath(signPath);
				break;
			case 1003:
				ResidentLiveVo blockInfo = (ResidentLiveVo) data.getExtras().get("ResidentLiveVo");

				backupInfo.setBlockCode(blockInfo.getBlockCode());
				backupInfo.setBlockName(blockInfo.getBlockname());
				backupInfo.setBuildingName(blockInfo.getBuildingname());
				backupInfo.setUnitName(blockInfo.getUnitnum());
				backupInfo.setHouseName(blockInfo.getHousenum());
				// The address shown is block, building, unit and house joined with no separators;
				// signFilingAction checks this text to see whether an address was chosen.
				String text = blockInfo.getBlockname() + blockInfo.getBuildingname() + blockInfo.getUnitnum() + blockInfo.getHousenum();
				roomAddressText.setText(text);
				break;
			case 1004:
				tenantList = (ArrayList<BackupPerson>) data.getExtras().get("TenementList");
				refreshTenantViews();
				break;
			case 1002:
				String number = data.getStringExtra("contactPhone");
				// Overwrites the phone of the first tenant only, matching the one phone the screen
				// displays.
				tenantList.get(0).setPhoneNumber(number);
				firstTenantPhoneText.setText(number);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same leave confirmation as the back button in the layout.
		showExitConfirmDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signature:
				startActivityForResult(new Intent(this, SignatureActivity.class), 1001);
				break;
			case R.id.go_back_layout:
				showExitConfirmDialog();
				break;
			case R.id.filing_add_tenement_button:
				gotoAddTenement(v);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_filing_sign_activity);
		// Read before initViews, since fillMerchantInfo dereferences it.
		merchantInfo = (MerchantInfoVo) getIntent().getSerializableExtra("MerchantInfoVo");
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the contract cache through FileUtils when the screen is destroyed.
		FileUtils.clearContractCache(getApplicationContext());
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Keeps the picked date in the fields so that reopening the dialog starts on it; month is
		// zero based as DatePicker and Calendar both use it.
		public void onDateSet(DatePicker datePic, int year, int month, int day) {
			selectedYear = year;
			selectedMonth = month;
			selectedDay = day;
			Calendar calendar = Calendar.getInstance();
			calendar.set(selectedYear, selectedMonth, selectedDay);

			Date end = calendar.getTime();
			leaseEndText.setText(FormatUtil.formatDate(end, "yyyy-MM-dd")); // 设定结束日期
		}
	};

	/**
	 * On first use the dialog starts on tomorrow; Calendar.add rolls month and year, so the last
	 * day of a month moves to the first of the next.
	 */
	public void selectEndDate(View v) {
		findViewCompat(R.id.filing_leave_blank_text).setVisibility(View.GONE);

		Date today = new Date();
		Calendar todayAddDayCalendar = new GregorianCalendar();
		todayAddDayCalendar.setTime(today);
		todayAddDayCalendar.add(Calendar.DAY_OF_MONTH, 1);
		Date tomorrow = todayAddDayCalendar.getTime();
		if (selectedYear == 0 && selectedMonth == 0 && selectedDay == 0) { // 没有设定结束日期
			selectedYear = todayAddDayCalendar.get(Calendar.YEAR);
			selectedMonth = todayAddDayCalendar.get(Calendar.MONTH);
			selectedDay = todayAddDayCalendar.get(Calendar.DAY_OF_MONTH);
		}

		DatePickerDialog datePickerDialog = new DatePickerDialog(FilingSignActivity.this, dateSetListener, selectedYear, selectedMonth, selectedDay);
		// Subtracting one second keeps the minimum just under the current time of day tomorrow, so
		// the earliest day that can be picked is tomorrow and today cannot be.
		datePickerDialog.getDatePicker().setMinDate(tomorrow.getTime() - 1000); // 设定最小日期为明天
		datePickerDialog.show();
	}

	/** 选择出租类型 */
	public void selectRentType(View v) {
		findViewCompat(R.id.filing_rent_type_blank_text).setVisibility(View.GONE);
		showRentTypePopup(1);
	}

	/** 选择房屋地址 */
	public void selectRoomAddress(View v) {
		// The first tap fetches the block list and the chooser opens from the handler when it
		// arrives; later taps open it directly.
		if (ListUtils.isEmpty(blockInfoList)) {
			requestBlockList(); // 请求小区信息
		} else {
			openAreaChooser();
		}
	}

	/** 发起签约 */
	public void signFilingAction(View view) {
		if (FormatUtil.isBlank(roomAddressText.getText().toString().trim())) {
			ToastUtils.showShort(FilingSignActivity.this, "请选择出租的房屋");
			return;
		}
		if (FormatUtil.isBlank(backupInfo.getRentedType())) {
			findViewCompat(R.id.filing_rent_type_blank_text).setVisibility(View.VISIBLE);
			ToastUtils.showShort(FilingSignActivity.this, "请选择出租类型");
			return;
		}
		String endDate = leaseEndText.getText().toString();
		if (FormatUtil.isBlank(endDate)) {
			findViewCompat(R.id.filing_leave_blank_text).setVisibility(View.VISIBLE);
			ToastUtils.showShort(FilingSignActivity.this, "");
			return;
		}
		backupInfo.setLeaseEndTime(FormatUtil.parseDate(endDate, "yyyy-MM-dd"));

		String startDate = leaseStartText.getText().toString();
		// The start date is the text set to today's date in initViews, so it always parses in the
		// same yyyy-MM-dd pattern.
		backupInfo.setLeaseStartTime(FormatUtil.parseDate(startDate, "yyyy-MM-dd"));

		// Submission goes ahead only when the list holds two or more entries; with fewer, the
		// toast below is shown and nothing is sent.
		if (!ListUtils.isEmpty(tenantList) && tenantList.size() >= 2) {
			backupInfo.setPersonList(tenantList);
			if (FormatUtil.isBlank(backupInfo.getSignaturePath())) {
				ToastUtils.showShort(FilingSignActivity.this, "手写签名不应该为空");
				return;
			}
			backupInfo.setMerchantId(merchantInfo.getMerchantId());
			backupInfo.setMerchantName(merchantInfo.getMerchantName());
			progressDialog = LoadingDialog.show(FilingSignActivity.this, getString(R.string.agreement_loading), false, null);
			// 5504 and -5504 route the reply to the save branches of FilingSignHandler, which
			// first dismisses the progress dialog.
			LookdoorApi.saveBackupInfo(5504, -5504, backupInfo, getHandler());
		} else {
			ToastUtils.showShort(FilingSignActivity.this, "请添加至少一个租客");
		}
	}

	/** 修改联系人电话 */
	public void updateTel(View v) {
		Intent intent = new Intent(this, ModifyContactActivity.class);
		intent.putExtra("modifyType", 2);
		intent.putExtra("contactPhone", tenantList.get(0).getPhoneNumber());
		startActivityForResult(intent, 1002);
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		// containerLayout and rentTypeAnchor are bound here because showRentTypePopup uses both to
		// place the popup.
		containerLayout = (LinearLayout) findViewCompat(R.id.all_layout);

		findViewCompat(R.id.go_back_layout).setOnClickListener(this);

		rentTypeAnchor = (TextView) findViewCompat(R.id.filing_rent_type_anchor_text);
		rentTypeAnchor.setText("");
	}

	/** 出租类型选择弹出框 */
	public void showRentTypePopup(int resultCode) {
		if (rentTypePopup != null && rentTypePopup.isShowing()) {
			rentTypePopup.dismiss();
			rentTypePopup = null;
		}
		View view = getLayoutInflater().inflate(R.layout.app_filing_sign_popup, null);
		rentTypePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rentTypePopup.setTouchable(true);

		// A transparent background drawable together with setFocusable lets the popup close on
		// outside touches and on back.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		rentTypePopup.setBackgroundDrawable(cd);
		rentTypePopup.setFocusable(true);
		final ListView listview = (ListView) view.findViewById(R.id.listview);
		LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.popup_main);
		// Any touch that reaches the main layout dismisses the popup; returning false leaves the
		// event unconsumed.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (rentTypePopup != null)
					rentTypePopup.dismiss();

				return false;
			}
		});

		TextView info = (TextView) view.findViewById(R.id.tv_info);
		info.setText("请选择出租类型");
		// 设置适配器
		final List<String> descriptions = new ArrayList<>();
		final List<Integer> values = new ArrayList<>();
		// Offers the rent types with values 1 and 2; descriptions and values share an index so a
		// clicked position maps back to its value.
		for (int i = 1; i <= 2; i++) {
			descriptions.add(EnumStatus.getDescByType(StatusType.house_rent_type, i));
			values.add(i);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.app_filing_sign_popup_list_item, descriptions);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (rentTypePopup != null)
					rentTypePopup.dismiss();
				rentTypeText.setText(descriptions.get(position));
				// Stored as a string ("1" or "2"); signFilingAction treats a blank value as no
				// rent type chosen.
				backupInfo.setRentedType(Integer.toString(values.get(position)));
			}
		});

		// 关闭弹出框时恢复窗口透明度
		rentTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores full window opacity, undoing the 0.5 dimming set before the popup is
				// shown.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		// The negative offset of the container's height lifts the popup from below the anchor so
		// the full-screen window covers the screen.
		rentTypePopup.showAsDropDown(rentTypeAnchor, 0, -containerLayout.getHeight());
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Runs first so the container and anchor views are bound before anything else uses them.
		initListeners();

		typeText = (TextView) findViewCompat(R.id.app_filing_sign_activity_tenancy_type);
		merchantNameText = (TextView) findViewCompat(R.id.app_filing_sign_activity_tenancy_name);
		inChargeText = (TextView) findViewCompat(R.id.app_filing_sign_activity_rental_manager);
		fillMerchantInfo();

		// 基本信息
		roomAddressText = (TextView) findViewCompat(R.id.filing_room_address_text);
		leaseStartText = (TextView) findViewCompat(R.id.filing_lease_start_text);
		leaseEndText = (TextView) findViewCompat(R.id.filing_lease_end_text);
		// The lease start is always today and is not edited anywhere on this screen.
		leaseStartText.setText(FormatUtil.formatDate(new Date(), "yyyy-MM-dd"));

		rentTypeText = (TextView) findViewCompat(R.id.filing_rent_type_text);

		// 租客信息
		addTenantButton = findViewCompat(R.id.filing_add_tenement_button);
		addTenantButton.setOnClickListener(this);
		titleText = (TextView) findViewCompat(R.id.title);
		titleText.setText("添加人员信息");
		tenantInfoLayout = findViewCompat(R.id.filing_tenement_info_layout);
		tenantCountText = (TextView) findViewCompat(R.id.filing_tenement_count_text);
		firstTenantNameText = (TextView) findViewCompat(R.id.filing_first_tenet_name);
		firstTenantPhoneText = (TextView) findViewCompat(R.id.filing_first_tenet_phone);

		// Hides the blank-phone hint as soon as the first tenant's phone text is not empty,
		// including when updateTel's result sets it.
		firstTenantPhoneText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					findViewCompat(R.id.filing_first_tenant_phone_blank_text).setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int nt, int st) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int bf, int c) {
			}
		});

		// With the list still empty here, this shows the add button and hides the tenant block.
		refreshTenantViews();

		// 手写签名
		signatureImage = (ImageView) findViewCompat(R.id.signature);
		signatureImage.setOnClickListener(this);

	}

	/**
	 * 显示提示框
	 *
	 * @param message 弹框显示的内容
	 * @param refresh 为 true 时确认后标记刷新列表并关闭页面
	 */
	private void showMessageDialog(String message, boolean refresh) {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = new MessageDialog(FilingSignActivity.this, R.style.MessageAlertStyle, "", message);
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setLeftButton(0, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refresh) {
					PreferenceUtil.putBoolean(getApplicationContext(), "ISREFRESHLIST", true);
					finish();
				}
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setRightButton(View.GONE, null, null);
	}

	/**
	 * Holds the activity through a WeakReference so queued replies do not keep a destroyed screen
	 * alive, and drops replies that arrive once the activity is gone or finishing.
	 */
	static class FilingSignHandler extends Handler {
		private WeakReference<FilingSignActivity> activityRef;

		public FilingSignHandler(FilingSignActivity activity) {
			activityRef = new WeakReference<FilingSignActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FilingSignActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.dismissProgress();

			// Every reply is expected to carry "code" and "message" in its data bundle; a code of
			// "200" marks success.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
				case 5601: // 获取小区列表
					if (code.equals("200")) {
						if (msg.obj != null) {
							// Cached so later address taps skip the network request.
							activity.blockInfoList = (ArrayList<BlockInfoVo>) msg.obj;
							activity.openAreaChooser();
						} else {
							ToastUtils.showShort(activity, "未获取到小区信息");
						}
					} else {
						activity.showErrorToast(activity, code, message, true);
					}
					break;
				case 5504: // 添加备案
					if (code.equals("200")) {
						// A successful save shows the dialog with refresh set, so confirming it
						// marks the list for refresh and leaves this screen; a failed save shows
						// the server message and stays.
						activity.showMessageDialog("", true);
					} else {
						activity.showMessageDialog(message, false);
					}
					break;
				case -5504:
				case -5601:
					activity.showErrorToast(activity, code, message, true);
					break;
				default:
					// Any other message code shows the generic server error string.
					ToastUtils.showShort(activity, activity.getString(R.string.SERVER_ERROR));
			}
		}
	}
}

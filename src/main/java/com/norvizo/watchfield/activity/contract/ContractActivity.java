/*
 * Collects the fields of a rental contract on one form and posts it to the server. initViews binds
 * the widgets, takes the landlord from the launching intent, sets the lease start to today and
 * asks the server for the current block's houses. Option popups, a date picker and four child
 * screens (house choice, tenants, two signatures) each write their pick into the shared
 * contractInfo and update the matching label. saveContract checks the fields in form order and
 * stops at the first gap with a marker and a toast; otherwise it submits contractInfo.
 * ContractHandler turns both server replies into UI updates, and leaving the screen asks for
 * confirmation first.
 */
package com.norvizo.watchfield.activity.contract;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.LandlordInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentContractInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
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
 * @Description 添加合约页
 */
public class ContractActivity extends BaseActivity implements OnClickListener {
    /**
     * Log tag for the JSON dumps of server replies in ContractHandler.
     */
    public static String TAG = ContractActivity.class.getSimpleName();

    /**
     * Created lazily by getHandler so that both server requests report to the same
     * ContractHandler.
     */
    private Handler handler;
    // 往下拉窗口
    private PopupWindow optionPopup;

    private LinearLayout headerLayout; // 头部布局
    private TextView headerTitle; // 标题

    private TextView contractTypeText;
    private TextView houseAddressText;
    private TextView houseAreaText;
    /**
     * Filled by the 5503 reply and handed to ChooseHouseActivity; it stays null until that reply
     * arrives with a body.
     */
    private ArrayList<ResidentLiveVo> houseList;

    private ImageView signatureBImage;
    private ImageView signatureAImage;

    private TextView rentTypeText;

    private TextView tenantCountText;
    private View emptyTenantView;
    private View tenantInfoView;
    private TextView tenantNameText;
    private TextView tenantPhoneText;
    /**
     * Starts empty, so the add-tenant prompt shows first; the 1004 result replaces the whole list.
     */
    private ArrayList<ResidentBaseInfoVo> tenantList = new ArrayList<>();

    private TextView landlordNameText;
    private TextView landlordPhoneText;
    /**
     * Read from the "Landlord" intent extra in initViews; a 5501 reply can replace it, and
     * saveContract sends its resident id.
     */
    private LandlordInfoVo landlord;

    private TextView leaseStartText;
    private TextView leaseEndText;
    private EditText rentEdit;
    private TextView payTypeText;

    /**
     * Last date chosen for the lease end, with a 0-based month as Calendar uses; initViews seeds
     * them with today.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private View remarkLayout;
    private ImageView depositCheck;
    private TextView remarkEdit;
    private TextView remarkCountText;

    /**
     * Built up field by field as the user picks values, then sent whole by saveContract.
     */
    private ResidentContractInfoVo contractInfo = new ResidentContractInfoVo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        // Needs the content view set just above, because every lookup in initViews reads from this
        // layout.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether or not the contract was saved.
        FileUtils.clearContractCache(this.getApplicationContext());
    }

    /**
     * Shows the add-tenant prompt when the list is empty; otherwise shows only the first tenant's
     * name and phone, plus the tenant count.
     */
    private void updateTenantViews() {
        if (ListUtils.isEmpty(tenantList)) {
            emptyTenantView.setVisibility(View.VISIBLE);
            tenantInfoView.setVisibility(View.GONE);
        } else {
            // Clears any missing-tenant marker left by an earlier failed save.
            findViewCompat(R.id.contract_tenant_check_img).setVisibility(View.GONE);
            emptyTenantView.setVisibility(View.GONE);
            tenantInfoView.setVisibility(View.VISIBLE);
            tenantNameText.setText("" + tenantList.get(0).getResidentname());
            tenantPhoneText.setText("" + tenantList.get(0).getTelmobile());
            tenantCountText.setText("" + tenantList.size() + "");
        }
    }

    // 选择合约类型
    public void selectContractType(View view) {
        findViewCompat(R.id.contract_type_check_img).setVisibility(View.GONE);
        // Type 0 opens the contract-type choices; the pick is stored by the popup's item listener.
        showOptionPopup(0);
    }

    // 选择房源地址
    public void selectContractAddress(View view) {
        findViewCompat(R.id.contract_address_check_img).setVisibility(View.GONE);
        Intent intent = new Intent(ContractActivity.this, ChooseHouseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("HouseList", houseList);
        intent.putExtras(bundle);
        // The chosen house returns as result 1003 under the key "ResidentLiveVo".
        this.startActivityForResult(intent, 1003);
    }

    // 选择出租类型
    public void selectRentType(View view) {
        findViewCompat(R.id.contract_rent_check_img).setVisibility(View.GONE);
        showOptionPopup(1);
    }

    public void gotoLandlordDetailAction(View view) {
        Intent intent = new Intent(ContractActivity.this, LandlordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Landlord", landlord);
        intent.putExtras(bundle);
        // Started without a request code, so nothing returns to this screen.
        this.startActivity(intent);
    }

    // 选择租期结束时间
    public void selectEndDate(View view) {
        findViewCompat(R.id.contract_end_check_img).setVisibility(View.GONE);
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Tomorrow is today plus one day, at the current time of day.
        calendar.add(Calendar.DATE, 1);
        Date tomorrow = calendar.getTime();
        // Falls back to tomorrow only while no date has been seeded or picked.
        if (selectedYear == 0 && selectedMonth == 0 && selectedDay == 0) {
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog ddd = new DatePickerDialog(this, dateSetListener, selectedYear,
                selectedMonth, selectedDay);
        // The minimum is in milliseconds. At 10:00 on the 5th, tomorrow is 10:00 on the 6th, so
        // the minimum becomes 09:59:59 on the 6th and the earliest day offered is the 6th.
        ddd.getDatePicker().setMinDate(tomorrow.getTime() - 1000L);
        ddd.show();
    }

    /**
     * Stores the picked date so the picker reopens on it, and writes it to the end-date label;
     * saveContract parses that label back with the same pattern.
     */
    private OnDateSetListener dateSetListener = new OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;

            // Create Date
            Calendar cal = Calendar.getInstance();
            // Calendar.set takes the same 0-based month the picker supplies, so picking March (2)
            // formats as "-03-"; the time of day is left as it is, and the pattern drops it.
            cal.set(selectedYear, selectedMonth, selectedDay);

            Date currentDate = cal.getTime();
            leaseEndText.setText(FormatUtil.formatDate(currentDate, "yyyy-MM-dd"));
        }
    };

    // 选择付款方式
    public void selectPayType(View view) {
        findViewCompat(R.id.contract_pay_check_img).setVisibility(View.GONE);
        // Type 2 opens the four payment-method choices.
        showOptionPopup(2);
    }

    /**
     * Toggles the remark section between shown and hidden.
     */
    public void showRemarkAction(View view) {
        if (remarkLayout.getVisibility() == View.VISIBLE) {
            remarkLayout.setVisibility(View.GONE);
        } else {
            remarkLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any open dialog with a leave prompt: the left button closes the screen and the
     * right button only closes the prompt.
     */
    private void showLeaveConfirm() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new MessageDialog(this, R.style.Dialog_Slide,
                "", "合约尚未完成，确认离开吗？");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setLeftButton(0, "", new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
                finish();
            }
        });
        loadingDialog.setRightButton(0, "", new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled child screen is ignored, so the earlier value stays.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case 1001:
                Bundle dataBundle1 = data.getExtras();
                // The signature screen returns a server-relative path; the image loads from the
                // API base URL plus that path, while contractInfo keeps the relative path.
                String path1 = (String) dataBundle1.get("signUrl");
                App.getInstance().loadImage(this, LookdoorApi.apiBaseUrl + path1, signatureBImage);
                contractInfo.setSignatureBPath(path1);
                break;
            case 1002:
                Bundle dataBundle2 = data.getExtras();
                String path2 = (String) dataBundle2.get("signUrl");
                App.getInstance().loadImage(this, LookdoorApi.apiBaseUrl + path2, signatureAImage);
                contractInfo.setSignatureAPath(path2);
                break;
            case 1003:
                Bundle dataBundle3 = data.getExtras();
                ResidentLiveVo live = (ResidentLiveVo) dataBundle3.get("ResidentLiveVo");
                if (live != null) {
                    contractInfo.setHouseCode(live.getHouseCode());
                    // The address is building name, unit number and house number joined with no
                    // separator.
                    String address = live.getBuildingname() + live.getUnitnum() + "" + live.getHousenum();
                    contractInfo.setHouseAddress(address);
                    contractInfo.setHouseType(live.getHouseType());
                    // A house with no type is stored as type 0.
                    if (live.getHouseType() == null) {
                        contractInfo.setHouseType(0);
                    }
                    houseAddressText.setText(address);
                }
                break;
            case 1004:
                Bundle dataBundle = data.getExtras();
                // Replaces the whole tenant list with the one edited on AddTenementActivity, then
                // redraws the tenant area.
                tenantList = (ArrayList<ResidentBaseInfoVo>) dataBundle.get("TenementList");
                updateTenantViews();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same leave prompt as the title-bar back button.
        showLeaveConfirm();
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the views that registered this activity in initViews and
        // initListeners.
        switch (v.getId()) {
            case R.id.contract_tenant_add_layout:
                gotoAddTenement(v);
                break;
            case R.id.title_bar_back:
                this.showLeaveConfirm();
                break;
            case R.id.contract_signature_b_img:
                // Both signatures use the same screen, and the request code (1001 or 1002) decides
                // which slot the result fills.
                startActivityForResult(new Intent(this, SignatureActivity.class), 1001);
                break;
            case R.id.contract_signature_a_img:
                startActivityForResult(new Intent(this, SignatureActivity.class), 1002);
                break;
            case R.id.contract_deposit_check_img:
                // The selected state of this image is the deposit choice that saveContract reads.
                depositCheck.setSelected(!depositCheck.isSelected());
                break;
        }
    }

    /**
     * Sends the current tenants so AddTenementActivity can edit them; the result comes back as
     * 1004.
     */
    public void gotoAddTenement(View view) {
        Intent intent = new Intent(ContractActivity.this, AddTenementActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("TenementList", tenantList);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, 1004);
    }

    /**
     * Checks run in form order. The first failure shows its marker and a toast and returns, but
     * fields stored by earlier checks stay in contractInfo.
     */
    public void saveContract(View view) {
        if (contractInfo.getContractType() == null) {
            findViewCompat(R.id.contract_type_check_img).setVisibility(View.VISIBLE);
            ToastUtils.showShort(this, "请选择合同类型");
            return;
        }
        if (FormatUtil.isBlank(contractInfo.getHouseAddress())) {
            findViewCompat(R.id.contract_address_check_img).setVisibility(View.VISIBLE);
            ToastUtils.showShort(this, "请选择房源地址");
            return;
        }
        String areastring = houseAreaText.getText().toString().trim();
        if (FormatUtil.isBlank(areastring)) {
            findViewCompat(R.id.contract_area_check_img).setVisibility(View.VISIBLE);
            ToastUtils.showShort(this, "请填写房屋面积");
            return;
        }
        double area;
        try {
            // Double.valueOf takes forms like "12.5" or "1e3" (1000.0); text such as "abc" throws
            // and gets the same area marker as a blank field.
            area = Double.valueOf(areastring);
        } catch (NumberFormatException e) {
            findViewCompat(R.id.contract_area_check_img).setVisibility(View.VISIBLE);
            ToastUtils.showShort(this, "请填写房屋面积");
            return;
        }
        contractInfo.setHouseProportion(area);
        if (contractInfo.getRentedType() == null) {
            findViewCompat(R.id.contract_rent_check_img).setVisibility(View.VISIBLE);
            ToastUtils.showShort(this, "请选择出租类型");
            return;
        }
        if (ListUtils.isEmpty(tenantList)) {
            ToastUtils.showShort(this, "请添加至少一个租客");
            return;
        }
        // The phone is read from the editable field, which shows the first tenant, and then
        // written back into that tenant before the list is stored.
        String phoneString = tenantPhoneText.getText().toString().trim();
        if (FormatUtil.isBlank(phoneString) || !FormatUtil.isMobile(phoneString)) {
            ToastUtils.showShort(this, "请填写正确的手机号码");
            findViewCompat(R.id.contract_tenant_check_img).setVisibility(View.VISIBLE);
            return;
        }
        ResidentBaseInfoVo tenant = tenantList.get(0);
        tenant.setTelmobile(phoneString);
        tenantList.set(0, tenant);
        contractInfo.setRenterList(tenantList);
        // The live count is the number of tenants: three tenants give 3.
        contractInfo.setLiveCount(tenantList.size());
        String endDate = leaseEndText.getText().toString();
        if (FormatUtil.isBlank(endDate)) {
            findViewCompat(R.id.contract_end_check_img).setVisibility(View.VISIBLE);
            ToastUtils.showShort(this, "");
            return;
        } else {
            // The end date comes back from the label the date listener wrote, in the same
            // yyyy-MM-dd pattern.
            contractInfo.setLeaseEndTime(FormatUtil.parseDate(endDate, "yyyy-MM-dd"));
        }
        String startDate = leaseStartText.getText().toString();
        // The start label was set to today in initViews and is not checked here.
        contractInfo.setLeaseStartTime(FormatUtil.parseDate(startDate, "yyyy-MM-dd"));

        String rentString = rentEdit.getText().toString().trim();
        if (FormatUtil.isBlank(rentString)) {
            findViewCompat(R.id.contract_rent_money_check_img).setVisibility(View.VISIBLE);
            ToastUtils.showShort(this, "");
            return;
        } else {
            double rent;
            try {
                rent = Double.valueOf(rentString);
            } catch (NumberFormatException e) {
                findViewCompat(R.id.contract_rent_money_check_img).setVisibility(View.VISIBLE);
                ToastUtils.showShort(this, "");
                return;
            }
            contractInfo.setRent(rent);
        }
        if (contractInfo.getPayType() == null) {
            findViewCompat(R.id.contract_pay_check_img).setVisibility(View.VISIBLE);
            ToastUtils.showShort(this, "请选择付款方式");
            return;
        }
        // Both signature paths, set by results 1001 and 1002, must be present.
        if (FormatUtil.isBlank(contractInfo.getSignatureAPath()) || FormatUtil.isBlank(contractInfo.getSignatureBPath())) {
            ToastUtils.showShort(this, "");
            return;
        }

        String remark = remarkEdit.getText().toString().trim();
        if (!FormatUtil.isBlank(remark)) {
            contractInfo.setRemarkWord(remark);
        }
        // Reads the landlord's resident id, so landlord must be set at this point.
        contractInfo.setLandlordId("" + landlord.getResidentid());
        contractInfo.setPayTime(new Date());
        // A selected deposit check stores a deposit of 0.0; otherwise the deposit is 100.0.
        if (depositCheck.isSelected()) {
            contractInfo.setDeposit(0.0);
        } else {
            contractInfo.setDeposit(100.0);
        }

        progressDialog = LoadingDialog.show(this, getString(R.string.loading_progress), false, null);
        // The reply arrives at ContractHandler as what 5504 when the request succeeds and as -5504
        // when it fails.
        LookdoorApi.saveContract(5504, -5504, this.contractInfo, this.getHandler());
    }

    private void loadBlockInfo() {
        // Picks the block at the index the helper returns for this context from the helper's block
        // list, and stores its code and name on the contract.
        BlockInfoVo result = App.getInstance().getHelper().getBlockList().get(App.getInstance().getHelper().getBlockIndex(this));
        contractInfo.setBlockCode(result.getBlockCode());
        contractInfo.setBlockName(result.getBlockName());
        // The house list arrives as 5503, or -5503 on failure, and fills houseList.
        LookdoorApi.getLiveHouses(5503, -5503, result.getBlockCode(),
                this.getHandler());
    }

    private void refreshLandlordInfo() {
        // Prefixing "" turns a null name into the text "null" instead of passing null to setText.
        landlordNameText.setText("" + landlord.getResidentname());
        landlordPhoneText.setText(landlord.getTelmobile());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // These header views must be found before showOptionPopup, which uses them to place the
        // popup.
        headerLayout = (LinearLayout) findViewCompat(R.id.layout_top_bar);
        headerTitle = (TextView) findViewCompat(R.id.title_bar_title);
        headerTitle.setText("");
        findViewCompat(R.id.title_bar_back).setOnClickListener(this);
    }

    /**
     * Built once and reused, so every request made from this screen reports to one handler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ContractHandler(this);
        }
        return handler;
    }

    /**
     * Holds the activity only weakly, so a pending reply does not keep a closed screen alive;
     * replies that arrive after the screen is gone or finishing are dropped.
     */
    static class ContractHandler extends Handler {
        private WeakReference<ContractActivity> activityRef;

        public ContractHandler(ContractActivity activity) {
            this.activityRef = new WeakReference<ContractActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ContractActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The progress dialog is closed before any reply is handled, whatever its code.
            activity.dismissProgress();
            // Each reply carries a "code" and a "message" in its data bundle; a code of "200"
            // marks success.
            String responseCode = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            switch (msg.what) {
                case 5503:
                    if (responseCode.equals("200")) {
                        if (msg.obj != null) {
                            // The reply body replaces houseList only on code 200 with a body;
                            // otherwise the list keeps its old value.
                            activity.houseList = (ArrayList<ResidentLiveVo>) msg.obj;
                            LogUtils.logInfo(TAG, App.getGson().toJson(msg.obj));
                        }
                    }
                    break;
                case -5503:
                // Failed house or landlord lookups show nothing beyond closing the progress
                // dialog.
                case -5501:
                    break;
                case 5501:
                    if (responseCode.equals("200")) {
                        if (msg.obj != null) {
                            // A landlord from the server replaces the one from the intent and is
                            // redrawn at once.
                            activity.landlord = (LandlordInfoVo) msg.obj;
                            LogUtils.logInfo(TAG, App.getGson().toJson(msg.obj));
                            activity.refreshLandlordInfo();
                        }
                    }
                    break;
                case 5504:
                    if (responseCode.equals("200")) {
                        // A save reply with a code other than 200 shows the server's message in a
                        // dialog that does not close the screen.
                        activity.showResultDialog("", true);
                    } else {
                        activity.showResultDialog(message, false);
                    }
                    break;
                case -5504:
                    activity.showErrorToast(activity, responseCode, message, true);
                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.app_error_reason));
                    break;
            }
        }
    }

    // 普通点击事件对话框
    private void showResultDialog(String message, final boolean isSuccess) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new MessageDialog(this, R.style.Dialog_Slide,
                "", message);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setLeftButton(0, "", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSuccess) {
                    PreferenceUtil.putBoolean(getApplicationContext(), "ISREFRESHCONTRACT", true);
                    finish();
                }
                loadingDialog.dismiss();
            }
        });
        // Hides the right button so only one choice remains.
        loadingDialog.setRightButton(View.GONE, null, null);
    }

    // 显示往下拉的窗口
    @SuppressLint("ClickableViewAccessibility")
    public void showOptionPopup(final int type) {
        // Only one popup is kept; an open one is closed before a new one is built.
        if (optionPopup != null && optionPopup.isShowing()) {
            optionPopup.dismiss();
            optionPopup = null;
        }
        View contentView = getLayoutInflater().inflate(
                R.layout.menu_choose_list_view, null);
        optionPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        optionPopup.setTouchable(true);
        // Gives the popup a transparent background.
        ColorDrawable dw = new ColorDrawable(0);
        optionPopup.setBackgroundDrawable(dw);
        optionPopup.setFocusable(true);
        ListView listView = (ListView) contentView
                .findViewById(R.id.menu_list_view);
        LinearLayout backLayout = (LinearLayout) contentView.findViewById(R.id.menu_layout);
        // Any touch on the backdrop closes the popup; returning false leaves the touch unconsumed.
        backLayout.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View touch, MotionEvent event) {
                if (optionPopup != null) {
                    optionPopup.dismiss();
                }
                return false;
            }
        });

        TextView titleText = (TextView) contentView
                .findViewById(R.id.menu_title_text);
        String title = type == 0 ? "请选择合同类型" : type == 1 ? "请选择出租类型" : "请选择付款方式";
        titleText.setText(title);

        final List<String> menuList = new ArrayList<>();
        final List<Integer> menuValues = new ArrayList<>();
        // Contract and rent types have two choices and payment has four; their values run from 1
        // up to that count.
        int size = 4;
        if (type == 0 || type == 1) {
            size = 2;
        }
        for (int index = 1; index <= size; index++) {
            // Each row's text is the enum description for its value under the StatusType chosen by
            // type.
            String statusDescription = EnumStatus.getDescByType(type == 0 ? StatusType.resident_contractType :
                    type == 1 ? StatusType.house_rent_type : StatusType.rent_pay_type, index);
            menuList.add(statusDescription);
            menuValues.add(index);
        }
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this, R.layout.menu_list_item, menuList);
        listView.setAdapter(itemsAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                                    long id) {
                if (optionPopup != null) {
                    optionPopup.dismiss();
                }

                // Row index i stores value i + 1: the third payment row (index 2) stores pay type
                // 3.
                if (type == 0) {
                    contractTypeText.setText(menuList.get(index));
                    contractInfo.setContractType(menuValues.get(index));
                } else if (type == 1) {
                    rentTypeText.setText(menuList.get(index));
                    contractInfo.setRentedType(menuValues.get(index));
                } else {
                    payTypeText.setText(menuList.get(index));
                    contractInfo.setPayType(menuValues.get(index));
                }
            }
        });
        optionPopup.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                // Restores full window opacity when the popup closes, undoing the dimming below.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        // Anchors the popup at the title and shifts it up by the header's height, so it starts at
        // the top of the header.
        optionPopup.showAsDropDown(headerTitle, 0, -headerLayout.getHeight());
    }


    @Override
    protected void initViews() {
        super.initViews();
        // Binds the header first, because later steps and the popups use those views.
        initListeners();
        // Its return value is not used here.
        ListUtils.getLoginUser(this);

        contractTypeText = (TextView) findViewCompat(R.id.contract_type_text);

        houseAddressText = (TextView) findViewCompat(R.id.contract_address_text);
        houseAreaText = (TextView) findViewCompat(R.id.contract_area_edit);
        houseAreaText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing any area clears the area marker; emptying the field does not bring it
                // back.
                if (s.length() > 0) {
                    findViewCompat(R.id.contract_area_check_img).setVisibility(View.GONE);
                }
            }
        });
        signatureBImage = (ImageView) findViewCompat(R.id.contract_signature_b_img);
        signatureBImage.setOnClickListener(this);
        signatureAImage = (ImageView) findViewCompat(R.id.contract_signature_a_img);
        signatureAImage.setOnClickListener(this);
        rentTypeText = (TextView) findViewCompat(R.id.contract_rent_type_text);

        tenantCountText = (TextView) findViewCompat(R.id.contract_tenant_count_text);
        emptyTenantView = findViewCompat(R.id.contract_tenant_add_layout);
        emptyTenantView.setOnClickListener(this);
        tenantInfoView = findViewCompat(R.id.contract_tenant_info_layout);
        tenantNameText = (TextView) findViewCompat(R.id.contract_tenant_name_text);
        tenantPhoneText = (TextView) findViewCompat(R.id.contract_tenant_phone_edit);
        tenantPhoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    findViewCompat(R.id.contract_tenant_check_img).setVisibility(View.GONE);
                }
            }
        });
        // Called after the tenant views are bound, so the empty list shows the add-tenant prompt.
        updateTenantViews();

        landlordNameText = (TextView) findViewCompat(R.id.contract_landlord_name_text);
        landlordPhoneText = (TextView) findViewCompat(R.id.contract_landlord_phone_text);
        landlord = (LandlordInfoVo) getIntent().getSerializableExtra("Landlord");
        // Must follow the landlord views and the intent read above, since it writes landlord into
        // them.
        refreshLandlordInfo();

        leaseStartText = (TextView) findViewCompat(R.id.contract_start_text);
        leaseStartText.setText(FormatUtil.formatDate(new Date(), "yyyy-MM-dd"));
        leaseEndText = (TextView) findViewCompat(R.id.contract_end_text);

        rentEdit = (EditText) findViewCompat(R.id.contract_rents_edit);
        rentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    findViewCompat(R.id.contract_rent_money_check_img).setVisibility(View.GONE);
                }
            }
        });
        payTypeText = (TextView) findViewCompat(R.id.contract_pay_text);

        // Seeds the date picker with today; the month is 0-based.
        Calendar c = Calendar.getInstance();
        selectedYear = c.get(Calendar.YEAR);
        selectedMonth = c.get(Calendar.MONTH);
        selectedDay = c.get(Calendar.DAY_OF_MONTH);

        remarkLayout = findViewCompat(R.id.contract_remark_layout);
        depositCheck = (ImageView) findViewCompat(R.id.contract_deposit_check_img);
        depositCheck.setOnClickListener(this);
        remarkEdit = (TextView) findViewCompat(R.id.contract_remark_edit);
        remarkCountText = (TextView) findViewCompat(R.id.contract_remarkcount_text);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Shows the current length out of 30: twelve characters show "12/30".
                    remarkCountText.setText(s.length() + "/30");
                } else {
                    remarkCountText.setText("0/30");
                }
            }
        });
        // Runs last, so the block request starts only once every view and the handler's targets
        // are bound.
        loadBlockInfo();
    }
}

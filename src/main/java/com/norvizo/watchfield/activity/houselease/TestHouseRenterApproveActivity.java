/*
 * Shows one renter's live record for a house, either for approval or for ongoing management.
 * onCreate reads the house info, the live record and a "checkFlag" extra, then initViews binds the
 * name, dates, photo and application details. With checkFlag true (management mode), the operation
 * bar and status icons are set up, the approve button is hidden and the authority info is fetched.
 * The 5601 reply merges into liveInfo and refreshes the icons. Pass (5705), reject (5706) and
 * move-out (5705) requests all report to ApproveHandler, and each success closes the screen with
 * RESULT_OK so the caller can refresh.
 */
package com.norvizo.watchfield.activity.houselease;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.http.DictionaryLookup;

import com.beizi.fusion.R;
import com.ir.basic.exception.StatusError;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.drarivik.client.vo.hjapp.record.HouseExtendInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.record.LiveInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.checkintest.TestIdentityCertifiedActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.CustomDialog;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 类描述：承租人审核和管理页面
 */

public class TestHouseRenterApproveActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private Context context;
    /**
     * Starts as the "liveInfoVo" intent extra; onActivityResult replaces it and updateLiveInfo
     * overwrites its fields.
     */
    private LiveInfoVo liveInfo;
    private HouseExtendInfoVo houseInfo;
    /**
     * Rebuilt on every showRejectDialog call; the old instance is dismissed first so only one is
     * open.
     */
    private CustomDialog rejectDialog;
    private Handler handler;
    /**
     * At most one image popup exists; showImagePopup dismisses any previous one before creating
     * another.
     */
    private PopupWindow imagePopup;
    /**
     * Read from the "checkFlag" extra before initViews runs. It selects management mode (true) or
     * approval mode (false) for the title, the validity text, the operation bar and the cancel
     * action.
     */
    private boolean isCheckMode;
    private ImageView photoView;
    private TextView nameView, liveTimeView, validityView;
    // 申请信息
    private TextView applyTypeView, statusView, relationView;
    private View relationRow, picturesRow;
    private LinearLayout picturesLayout;
    // 操作按钮
    private View operationBar;
    private Button approveButton, moveOutButton;
    // 状态标记
    private ImageView phoneVerifiedIcon, identityVerifiedIcon, accessCardIcon, openImageIcon;

    /**
     * Needs liveInfo and houseInfo to be non-null. The resident id is sent as a string with the
     * house code, and the reply (5601) is merged by updateLiveInfo.
     */
    private void loadLiveInfo() {
        this.progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        LookdoorApi.getAuthorityInfo(5601, -5001, String.valueOf(this.liveInfo.getResidentId()), this.houseInfo
                .getHouseCode(), this.getHandler());
    }

    /**
     * Rebuilds the validity text and the selected state of the four status icons from liveInfo.
     * The icons must have been looked up by initStatusIcons first, which initViews does only in
     * management mode.
     */
    private void bindLiveInfo() {
        String start = FormatUtil.formatDate(this.liveInfo.getLiveTime(), "yyyy.MM.dd");
        // A missing end date shows the long-term text; otherwise the text is "start-end", with
        // both dates in the yyyy.MM.dd pattern.
        if (this.liveInfo.getCheckEndDate() == null) {
            this.validityView.setText("长期有效");
        } else {
            String end = FormatUtil.formatDate(this.liveInfo.getCheckEndDate(), "yyyy.MM.dd");
            this.validityView.setText(start + "-" + end);
        }
        // Phone, access card and open-image icons are selected when their values are non-blank;
        // the identity icon is selected only when identityauthority equals 1.
        phoneVerifiedIcon.setSelected(!FormatUtil.isBlank(liveInfo.getTelMobile()));
        identityVerifiedIcon.setSelected(new Integer(1).equals(liveInfo.getIdentityauthority()));
        accessCardIcon.setSelected(!FormatUtil.isBlank(liveInfo.getAccessCardNo()));
        openImageIcon.setSelected(!FormatUtil.isBlank(liveInfo.getOpenImagePicUrl()));
    }

    private void initStatusIcons() {
        phoneVerifiedIcon = (ImageView) this.findViewCompat(R.id.rp_phone_verified);
        identityVerifiedIcon = (ImageView) this.findViewCompat(R.id.rp_identity_verified);
        accessCardIcon = (ImageView) this.findViewCompat(R.id.rp_access_card);
        openImageIcon = (ImageView) this.findViewCompat(R.id.rp_open_image);
    }

    /**
     * Looks up the application views and fills them. Because the picture cells are appended
     * without clearing, this is meant to run once, which initViews does.
     */
    private void bindApplyInfo() {
        applyTypeView = (TextView) this.findViewCompat(R.id.rp_apply_type);
        relationRow = this.findViewCompat(R.id.rp_relation_row);
        relationView = (TextView) this.findViewCompat(R.id.rp_relation);
        statusView = (TextView) this.findViewCompat(R.id.rp_status);
        picturesRow = this.findViewCompat(R.id.rp_pictures_row);
        picturesLayout = (LinearLayout) this.findViewCompat(R.id.rp_pictures_layout);

        // A null apply type is treated as 4 and falls to the default branch.
        int applyType = this.liveInfo.getApplyType() != null ? this.liveInfo.getApplyType() : 4;
        switch (applyType) {
            case 1:
                this.applyTypeView.setText("户主");
                this.relationRow.setVisibility(View.GONE);
                break;
            // Only type 2 shows the relation row. Its text comes from the "master_relationship"
            // dictionary; on StatusError the trace is printed and the row stays visible with
            // whatever text it already had.
            case 2:
                this.applyTypeView.setText("房屋产权人同居人");
                this.relationRow.setVisibility(View.VISIBLE);
                if (this.liveInfo.getRelHouseHolder() != null) {
                    try {
                        this.relationView.setText(DictionaryLookup.lookup("master_relationship", this.liveInfo.getRelHouseHolder
                                ()).getName());
                    } catch (StatusError e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                this.applyTypeView.setText("房屋承租人");
                this.relationRow.setVisibility(View.GONE);
                break;
            default:
                this.applyTypeView.setText("其他");
                this.relationRow.setVisibility(View.GONE);
                break;
        }
        List<String> pics = this.liveInfo.getPicUrls();
        // The row is hidden when ListUtils reports the picture list empty; otherwise one cell is
        // inflated per URL in list order.
        this.picturesRow.setVisibility(ListUtils.isEmpty(pics) ? View.GONE : View.VISIBLE);
        if (!ListUtils.isEmpty(pics)) {
            // picUrl is final so each cover's click listener opens its own image in
            // showImagePopup.
            for (final String picUrl : pics) {
                View cell = this.getLayoutInflater().inflate(R.layout.item_grid_watermark, null);
                ListUtils.loadImage(false, R.drawable.ic_launcher, picUrl, (ImageView) cell.findViewById(R.id
                        .iv_cameraPhoto));
                cell.findViewById(R.id.iv_cover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TestHouseRenterApproveActivity.this.onPictureClick(view, picUrl);
                    }
                });
                this.picturesLayout.addView(cell);
            }
        }
        // Status 1 shows the certified text; any other value, including null, shows the submitted
        // text.
        this.statusView.setText(new Integer(1).equals(this.liveInfo.getStatus()) ? "√ 已认证" : "! 已提交");
    }

    /**
     * Sets RESULT_OK with an empty intent so the caller's onActivityResult sees success. Back,
     * title back and successful 5705/5706 replies all end here.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * The submit button trims the reason and refuses a blank one with a toast, leaving the dialog
     * open. A valid reason closes the dialog before submitReject sends it.
     */
    private void showRejectDialog() {
        if (this.rejectDialog != null) {
            this.rejectDialog.dismiss();
            this.rejectDialog = null;
        }
        this.rejectDialog = new CustomDialog(this, R.style.MessageDialogStyle, R.layout.reject_dialog);
        this.rejectDialog.show();
        this.rejectDialog.setCanceledOnTouchOutside(true);

        final EditText reason = (EditText) this.rejectDialog.findViewById(R.id.reason);
        Button submit = (Button) this.rejectDialog.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = reason.getText().toString().trim();
                if (FormatUtil.isBlank(content)) {
                    ToastUtils.showShort(TestHouseRenterApproveActivity.this.context, "请输入您不同意的理由");

                    return;
                }
                TestHouseRenterApproveActivity.this.rejectDialog.dismiss();
                TestHouseRenterApproveActivity.this.submitReject(content);
            }
        });
    }

    /**
     * Public with a View parameter, the signature Android uses for layout click attributes. It
     * passes the application by apply id, and the reply comes back as 5705.
     */
    public void applyAction(View v) {
        this.progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        LookdoorApi.passApply(5705, -5001, this.liveInfo.getApplyId(), this.getHandler());
    }

    /**
     * In management mode it sends the resident id, the house code, a valid flag of 0 and the
     * current end date (reply 5705). In approval mode it opens the reject dialog instead.
     */
    public void cancelApplyAction(View v) {
        if (this.isCheckMode) {
            this.progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
            LookdoorApi.updateValidFlag(5705, -5001, String.valueOf(this.liveInfo.getResidentId()), this.houseInfo
                    .getHouseCode(), 0, this.liveInfo.getCheckEndDate(), this.getHandler());
        } else {
            this.showRejectDialog();
        }
    }

    /**
     * isCheckMode must already be set, which onCreate does before calling initViews, or the
     * approval title would always be shown.
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        this.titleView = (TextView) this.findViewCompat(R.id.ah_title);
        this.titleView.setText(this.isCheckMode ? "租客管理" : "租客审批");
        this.findViewCompat(R.id.title_back).setOnClickListener(TestHouseRenterApproveActivity.this);
    }

    /**
     * Builds a new registration object for the identity screen. A certified record (status 1)
     * sends its certificate number and name with check flag 2; any other record sends its photo
     * URLs with check flag 1. No result is expected back.
     */
    public void gotoIdentityCerty(View v) {
        Intent intent = new Intent(context, TestIdentityCertifiedActivity.class);
        ResidentSelfRegistrationVo registeredInfo = new ResidentSelfRegistrationVo();
        Bundle bundler = new Bundle();
        if (new Integer(1).equals(this.liveInfo.getStatus())) {
            registeredInfo.setCertificateno(this.liveInfo.getCertificateNo());
            registeredInfo.setResidentName(this.liveInfo.getResidentName());
            registeredInfo.setCheckFlag(2);
        } else {
            registeredInfo.setCheckFlag(1);
            registeredInfo.setRealPhotoPic(this.liveInfo.getRealPhotoPic());
            registeredInfo.setBackPicUrl(this.liveInfo.getBackPicUrl());
            registeredInfo.setFrontPicUrl(this.liveInfo.getFrontPicUrl());
        }
        bundler.putSerializable("residentVo", registeredInfo);
        intent.putExtras(bundler);
        this.startActivity(intent);
    }

    /**
     * Only a house owner valid flag of 1 may open renter authorisation; otherwise a message dialog
     * is shown. Both records are passed, and request 1001 expects a "liveInfoVo" extra back.
     */
    public void gotoRenterAuthAction(View v) {
        if (!new Integer(1).equals(this.liveInfo.getHouseOwnerValidFlag())) {
            this.showMessage("您当前无权限");
            return;
        }
        Intent intent = new Intent(context, TestHouseRenterAuthActivity.class);
        Bundle bundler = new Bundle();
        bundler.putSerializable("houseExtendInfoVo", this.houseInfo);
        bundler.putSerializable("liveInfoVo", this.liveInfo);
        intent.putExtras(bundler);
        this.startActivityForResult(intent, 1001);
    }

    public android.os.Handler getHandler() {
        if (this.handler == null) {
            this.handler = new ApproveHandler(this);
        }
        return this.handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    // liveInfo is replaced before updateLiveInfo runs, so the field copy there
                    // reads and writes the same object; the visible effect is the rebind of the
                    // validity text and icons.
                    this.liveInfo = (LiveInfoVo) data.getSerializableExtra("liveInfoVo");

                    this.updateLiveInfo(this.liveInfo);
                }
                break;
        }
    }

    /**
     * Sets RESULT_OK before the default back handling, so leaving by the back key also tells the
     * caller to refresh.
     */
    @Override
    public void onBackPressed() {
        this.finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finishWithResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.renter_approve);
        context = this;
        // All three extras are read before initViews because binding dereferences liveInfo, and
        // management mode also needs houseInfo.
        this.houseInfo = (HouseExtendInfoVo) this.getIntent().getSerializableExtra("houseExtendInfoVo");
        this.liveInfo = (LiveInfoVo) this.getIntent().getSerializableExtra("liveInfoVo");
        this.isCheckMode = this.getIntent().getBooleanExtra("checkFlag", false);
        LogUtils.logInfo("MainApplication", "" + App.getGson().toJson(this.liveInfo));
        this.initViews();
    }

    /**
     * The reason is sent with the apply id; a 5706 reply with code 200 closes the screen with
     * RESULT_OK.
     */
    private void submitReject(String reason) {
        this.progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        LookdoorApi.rejectApply(5706, -5001, this.liveInfo.getApplyId(), reason, this.getHandler());
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.initListeners();

        this.photoView = (ImageView) this.findViewCompat(R.id.resident_photo_small);
        this.nameView = (TextView) this.findViewCompat(R.id.rp_name);
        this.liveTimeView = (TextView) this.findViewCompat(R.id.rp_live_time);
        this.validityView = (TextView) this.findViewCompat(R.id.rp_validity);

        this.nameView.setText(this.liveInfo.getResidentName());
        String start = FormatUtil.formatDate(this.liveInfo.getLiveTime(), "yyyy.MM.dd");
        this.liveTimeView.setText(start);
        // A date range is shown only in management mode when the owner valid flag is 1; every
        // other case shows the not-authorised text.
        if (this.isCheckMode && new Integer(1).equals(this.liveInfo.getHouseOwnerValidFlag())) {
            if (this.liveInfo.getCheckEndDate() == null) {
                this.validityView.setText("长期有效");
            } else {
                String end = FormatUtil.formatDate(this.liveInfo.getCheckEndDate(), "yyyy.MM.dd");
                this.validityView.setText(start + "-" + end);
            }
        } else {
            this.validityView.setText("未授权门禁");
        }
        // A blank photo URL shows the pet drawable directly instead of starting a load.
        String photo = this.liveInfo.getPhoto();
        if (!FormatUtil.isBlank(photo)) {
            ListUtils.loadImage(true, R.drawable.pet, photo, this.photoView);
        } else {
            this.photoView.setImageResource(R.drawable.pet);
        }

        this.bindApplyInfo();
        this.operationBar = this.findViewCompat(R.id.rp_operation_bar);
        this.moveOutButton = (Button) this.findViewCompat(R.id.rp_move_out);
        this.approveButton = (Button) this.findViewCompat(R.id.rp_approve);
        // The operation bar appears only in management mode. There the approve button is hidden,
        // the move-out label is set and the authority info is fetched.
        this.operationBar.setVisibility(this.isCheckMode ? View.VISIBLE : View.GONE);
        if (this.isCheckMode) {
            this.initStatusIcons();
            this.approveButton.setVisibility(View.GONE);
            this.moveOutButton.setText("迁出房间");
            this.loadLiveInfo();
        }
    }

    public void onPictureClick(View v, String pic) {
        this.showImagePopup(pic);
    }

    /**
     * Copies only the nine listed fields onto liveInfo; the name, dates and application data keep
     * their earlier values. It then refreshes the status views through bindLiveInfo.
     */
    private void updateLiveInfo(LiveInfoVo vo) {
        LogUtils.logInfo("MainApplication", App.getGson().toJson(vo));
        this.liveInfo.setValidFlag(vo.getValidFlag());
        this.liveInfo.setTelMobile(vo.getTelMobile());
        this.liveInfo.setCheckEndDate(vo.getCheckEndDate());
        this.liveInfo.setAccessCardNo(vo.getAccessCardNo());
        this.liveInfo.setIdentityauthority(vo.getIdentityauthority());
        this.liveInfo.setFrontPicUrl(vo.getFrontPicUrl());
        this.liveInfo.setOpenImagePicUrl(vo.getOpenImagePicUrl());
        this.liveInfo.setIdentityAuthorityId(vo.getIdentityAuthorityId());
        this.liveInfo.setAccessCardAuthorityId(vo.getAccessCardAuthorityId());
        this.bindLiveInfo();
    }

    /**
     * Reuses the inherited loadingDialog field for a message box with a single OK button; touching
     * outside does not close it.
     */
    protected void showMessage(String msg) {
        this.loadingDialog = new MessageDialog(this, R.style.MessageDialogStyle, getString(R.string.message_dialog_default_title), msg);
        this.loadingDialog.show();
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.setLeftButton(View.VISIBLE, getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestHouseRenterApproveActivity.this.loadingDialog.dismiss();
            }
        });
        this.loadingDialog.setRightButton(View.GONE, null, null);
    }

    /**
     * Opens a full-screen, focusable popup with the picture and dims the activity window to alpha
     * 0.5; the dismiss listener restores alpha 1.
     */
    private void showImagePopup(String picUrl) {
        if (this.imagePopup != null) {
            this.imagePopup.dismiss();
            this.imagePopup = null;
        }
        View root = LayoutInflater.from(this).inflate(R.layout.photo_detail, null);

        this.imagePopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        imagePopup.setTouchable(true);
        imagePopup.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        imagePopup.setBackgroundDrawable(dw);
        imagePopup.setAnimationStyle(R.style.animTranslate);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.5f;
        this.getWindow().setAttributes(lp);
        imagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = TestHouseRenterApproveActivity.this.getWindow().getAttributes();
                lp.alpha = 1f;
                TestHouseRenterApproveActivity.this.getWindow().setAttributes(lp);
            }
        });
        LinearLayout vc = (LinearLayout) root.findViewById(R.id.ll_container);
        // The touch listener dismisses the popup and returns false so the touch is not consumed;
        // the click listener below also dismisses, guarded by the null check.
        vc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (TestHouseRenterApproveActivity.this.imagePopup != null) {
                    TestHouseRenterApproveActivity.this.imagePopup.dismiss();
                }
                return false;
            }
        });
        vc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TestHouseRenterApproveActivity.this.imagePopup != null) {
                    TestHouseRenterApproveActivity.this.imagePopup.dismiss();
                }
            }
        });
        ImageView photo = (ImageView) root.findViewById(R.id.iv_photo);
        ListUtils.loadImage(true, R.drawable.ic_launcher, picUrl, photo);

        // A freshly built popup is not showing yet, so this shows it centred over the window that
        // holds the title view.
        if (!imagePopup.isShowing()) {
            imagePopup.showAtLocation(this.titleView, Gravity.CENTER, -0, 0);
        }
    }

    /**
     * 网络请求处理
     */
    static class ApproveHandler extends Handler {
        /**
         * Held weakly so a queued reply does not keep a closed screen reachable.
         */
        private WeakReference<TestHouseRenterApproveActivity> activityRef;

        public ApproveHandler(TestHouseRenterApproveActivity activity) {
            this.activityRef = new WeakReference<TestHouseRenterApproveActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TestHouseRenterApproveActivity approveActivity = this.activityRef.get();
            // Replies are ignored once the activity is gone or finishing; otherwise the loading
            // dialog is dismissed before any branch runs.
            if (approveActivity != null && !approveActivity.isFinishing()) {
                approveActivity.dismissProgress();
                String code = msg.getData().get("code").toString();
                String message = msg.getData().get("message").toString();
                switch (msg.what) {
                    // 5705 covers both pass and move-out, and 5706 covers reject; code 200 on
                    // either closes the screen with RESULT_OK.
                    case 5705:
                    case 5706:
                        if (code.equals("200")) {
                            approveActivity.finishWithResult();
                        } else {
                            approveActivity.showErrorToast(approveActivity, code, message, true);
                        }
                        break;
                    // Only the authority request uses 5601; its payload is expected to be a
                    // LiveInfoVo, and it is merged field by field.
                    case 5601:
                        if (code.equals("200")) {
                            approveActivity.updateLiveInfo((LiveInfoVo) msg.obj);
                        } else {
                            approveActivity.showErrorToast(approveActivity, code, message, true);
                        }
                        break;
                    // -5001 is the failure code for every request on this screen.
                    case -5001:
                        approveActivity.showErrorToast(approveActivity, code, message, true);
                        break;
                    // Any unexpected what code shows the generic load failure toast.
                    default:
                        ToastUtils.showShort(approveActivity, approveActivity.getString(R.string.load_fail));
                }
            }
        }
    }
}

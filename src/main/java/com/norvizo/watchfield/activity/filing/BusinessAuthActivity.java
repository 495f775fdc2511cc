/*
 * Collects a merchant's certification details (type, name, legal representative, service region,
 * address and a photographed licence) into a MerchantInfoVo and submits them through LookdoorApi.
 * Region and licence come back through onActivityResult from ProvinceActivity (request 1003) and
 * CameraActivity (request 102) and are written straight into the shared merchantInfo. The text
 * fields are read only when authAction runs. authAction checks the fields in order, then
 * submitAuth sends the request with the lazily created ActivityHandler, whose 5603 branch opens
 * AuthResultActivity and finishes this screen. Both the back key and the title back button open a
 * log-out confirmation instead of closing the page.
 */
package com.norvizo.watchfield.activity.filing;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.norvizo.drarivik.client.vo.hjapp.confirm.MerchantInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.login.AgreementActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.activity.login.ProvinceActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.PermissionsChecker;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 企业认证页面
 */

public class BusinessAuthActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    private String TAG = BusinessAuthActivity.class.getSimpleName();
    private TextView typeEdit;//商户类型
    private EditText merchantNameEdit;//商户名称
    private EditText inChargeNameEdit;//法人姓名
    private TextView regionServeText;//服务区域
    private EditText addressEdit;//详细地址
    /**
     * Created in onCreate and filled in pieces: region and licence from activity results, the rest
     * in authAction. It is set to null in onDestroy, so nothing may use it after that.
     */
    private MerchantInfoVo merchantInfo;
    /**
     * Decoded in initViews from the Base64 value under preference key kUa and copied into
     * merchantInfo just before submission.
     */
    private String applyMobile; //商户手机号

    private ImageView licenceImage;//营业执照
    /**
     * startCamera and the 102 result both resolve this name through FileUtils.getContractFile, so
     * the two stay in step and the page can read back the photo just taken.
     */
    private String photoFileName = "real0.jpg";


    private boolean unbound = false;
    private ActivityHandler mHandler;

    /**
     * Receives the results of LookdoorApi.addMerchantInfo. Because it holds the activity weakly, a
     * reply that arrives after the page is gone or finishing is dropped and never touches its
     * views.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<BusinessAuthActivity> activityRef;

        public ActivityHandler(final BusinessAuthActivity activity) {
            this.activityRef = new WeakReference<BusinessAuthActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final BusinessAuthActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Every reply, success or failure, closes the progress dialog opened in
                // submitAuth.
                activity.dismissProgress();
                switch (msg.what) {
                    case -5001://服务器返回错误码
                        activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                        break;
                    case 5603://提交认证
                        String code = msg.getData().get("code").toString();
                        String message = msg.getData().get("message").toString();

                        // Success needs both code "200" and a returned object; a 200 without
                        // msg.obj is reported as a failed commit.
                        if (code.equals("200")) {
                            if (msg.obj != null) {
                                ToastUtils.showShort(activity, activity.getString(R.string.msg_succ_commit));
                                activity.unbindService();
                                MerchantInfoVo vo = (MerchantInfoVo) msg.obj;
                                // Blanking the licence path drops the Base64 licence image before
                                // the object goes into the Intent extras for AuthResultActivity.
                                vo.setLicencePath("");
                                Intent intent = new Intent();
                                intent.setClass(activity, AuthResultActivity.class);
                                intent.putExtra("MerchantInfoVo", vo);
                                activity.startActivity(intent);
                                activity.finish();
                            } else {
                                ToastUtils.showShort(activity, activity.getString(R.string.msg_failed_commit));
                            }
                        } else {
                            activity.showErrorToast(activity, code, message, true);
                        }
                        break;
                    // Any other what value only shows the generic error toast.
                    default:
                        ToastUtils.showShort(activity, activity.getString(R.string.msg_error));
                        break;
                }
            }
        }
    }


    /**
     * 返回事件
     */
    private void onBackAction() {
        // Both the hardware back key and the title back button come here, so neither of them
        // simply closes the page.
        showExitDialog();
    }

    /**
     * 提交认证
     */
    private void submitAuth() {
        // The dialog is kept in progressDialog so the handler's dismissProgress can close it. 5603
        // and -5001 are the what values ActivityHandler switches on for success and for a server
        // error.
        progressDialog = LoadingDialog.show(this, getString(R.string.dialog_commit), false, null);
        LookdoorApi.addMerchantInfo(
                5603, -5001,
                merchantInfo,
                getHandler());

    }

    /**
     * 调用拍照页面
     */
    private void startCamera() {
        //生成输出文件
        File contentFile = FileUtils.getContractFile(getApplication(), photoFileName);
        // The absolute path goes to CameraActivity as outputFilePath. onActivityResult later reads
        // the photo from this same path, not from the result Intent.
        String outputFilePath = contentFile.getAbsolutePath();
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", outputFilePath);
        // onActivityResult processes the photo only when the result carries contentType "general".
        intent.putExtra("contentType", "general");
        intent.putExtra("screenOrientation", 0);
        intent.putExtra("albumButton", false);
        // Request code 102 sends the result to the photo branch of onActivityResult.
        startActivityForResult(intent, 102);
    }

    /**
     * 退出登录弹窗
     */
    private void showExitDialog() {
        loadingDialog = new MessageDialog(this, R.style.alertDlgStyle, "退出登录", "确定要退出当前账号吗？");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(true);
        Button centerButton = loadingDialog.findViewById(R.id.cancel);
        centerButton.setBackgroundResource(R.drawable.btn_dialog_red_style);
        // Confirming clears the session, sets PASSWORD_ERROR in preferences, removes the cached
        // password under kUP and opens LoginActivity. This activity is not finished here.
        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出登陆，清除session
                App.getInstance().resetSession();
                PreferenceUtil.putString(BusinessAuthActivity.this, "PASSWORD_ERROR", "PASSWORD_ERROR");
                PreferenceUtil.remove2(BusinessAuthActivity.this, "kUP");
                Intent intent = new Intent(App.getContext(), LoginActivity.class);
                startActivity(intent);
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setRightButton(0, getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 解绑服务
     */
    private void unbindService() {
        LogUtils.logInfo("", "unbindServiceAction");
        if (!unbound) {
            unbound = true;
        }
    }

    /**
     * 提交商户认证信息
     */
    public void authAction(View v) {
        //商户类型
        String type = typeEdit.getText().toString().trim();
        // The type is copied as it is, with no blank check, unlike the fields below.
        merchantInfo.setType(type);

        //商户名称
        String merchantName = merchantNameEdit.getText().toString().trim();
        // The checks run top to bottom and stop at the first missing value, with one toast each.
        // Fields already written to merchantInfo keep their new values even when a later check
        // fails.
        if (FormatUtil.isBlank(merchantName)) {
            ToastUtils.showShort(this, "请输入企业名称");
            return;
        } else {
            merchantInfo.setMerchantName(merchantName);
        }
        //商户负责人
        String inCharge = inChargeNameEdit.getText().toString().trim();
        if (FormatUtil.isBlank(inCharge)) {
            ToastUtils.showShort(this, "请输入企业法人姓名");
            return;
        } else {
            merchantInfo.setInChargeName(inCharge);
        }
        //服务区域
        if (FormatUtil.isBlank(merchantInfo.getRegionServe())) {
            ToastUtils.showShort(this, "请选择服务区域");
            return;
        }
        //联系地址
        String address = addressEdit.getText().toString().trim();
        if (FormatUtil.isBlank(address)) {
            ToastUtils.showShort(this, "请填写您的门店地址");
            return;
        } else {
            merchantInfo.setAddress(address);
        }
        //营业执照
        if (FormatUtil.isBlank(merchantInfo.getLicencePath())) {
            ToastUtils.showShort(this, "请上传营业执照");
            return;
        }
        // The mobile number is attached and the request sent only after every check passes.
        merchantInfo.setApplyMobile(applyMobile);
        submitAuth();
    }

    /**
     * 初始化监听
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        ImageButton renew = (ImageButton) findViewCompat(R.id.ibtn_title_renew);
        renew.setOnClickListener(this);
        renew.setImageResource(R.mipmap.button_back);
        TextView tvTitle = (TextView) findViewCompat(R.id.tv_title);
        tvTitle.setText("企业认证");
    }


    /**
     * 跳转到协议页面
     */
    public void gotoAgreement(View v) {
        String path = PreferenceUtil.getStringOrEmpty(this, "KEY_PRO_PRIVATE");
        AgreementActivity.start(this, getResources().getString(R.string.privacy_title), path);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_merchant);
        // merchantInfo must exist before any activity result or authAction writes into it.
        merchantInfo = new MerchantInfoVo();
        new PermissionsChecker(this);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (merchantInfo != null) {
            merchantInfo = null;
        }
        FileUtils.clearContractCache(getApplicationContext());
        LogUtils.logInfo(TAG, "onDestroy");
        unbindService();
    }

    public Handler getHandler() {
        // Created once and reused, so every request from this page reports to the same
        // ActivityHandler.
        if (mHandler == null) {
            mHandler = new ActivityHandler(this);
        }
        return mHandler;
    }


    /**
     * 跳转到服务区域页面
     *
     * @param v
     */
    public void selectBusinessArea(View v) {
        LogUtils.logInfo(TAG, "selectBusinessArea");
        Intent intent = new Intent(this, ProvinceActivity.class);
        // Request code 1003 sends the chosen region back to the region branch of onActivityResult.
        this.startActivityForResult(intent, 1003);
    }

    /**
     * 检查权限后调用拍照
     */
    public void requestCameraPermission() {
        // A denial does nothing, so the camera does not open and no message is shown.
        checkStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                startCamera();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * 弹出照片选择
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showPhotoSheet() {
        ActionSheet.ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
        builder.setCancelButtonTitle("取消");
        builder.setOtherButtonTitles(new String[]{"拍照"});
        builder.setCancelableOnTouchOutside(true);
        builder.setListener(this);
        builder.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored, so any licence already captured or region
        // already chosen stays in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 102://拍照返回
                if (data != null) {
                    String contentType = data.getStringExtra("contentType");
                    if (!TextUtils.isEmpty(contentType)) {
                        if ("general".equals(contentType)) {
                            //生成输出文件
                            File contentFile = FileUtils.getContractFile(getApplicationContext(), photoFileName);
                            String filePath = contentFile.getAbsolutePath();
                            LogUtils.logInfo("filePath", filePath);
                            //显示图片并转成base64码
                            licenceImage.setImageBitmap(BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(filePath), 1500.0, 2000.0));
                            merchantInfo.setLicencePath(BitmapUtil.toBase64(BitmapUtil.scaleBitmap(BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(filePath), 1500.0, 2000.0), 0.8f)));
                        }
                    }
                }
                break;
            case 1003://请选择服务区域
                if (data != null) {
                    String regionServe = data.getStringExtra("regionServe");
                    String areaStr = data.getStringExtra("areaStr");
                    // The readable areaStr is shown and stored as regionServeText, while
                    // regionServe is the value authAction checks.
                    regionServeText.setText(areaStr);
                    merchantInfo.setRegionServe(regionServe);
                    merchantInfo.setRegionServeText(areaStr);
                }
            // The region branch has no break and falls into default, which only breaks, so nothing
            // more happens.
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {//拦截返回
        onBackAction();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_title_renew://返回
                onBackAction();
                break;
            case R.id.iv_photo_licence://营业执照
                // The ActionSheet theme is applied before the permission check and the sheet built
                // after it.
                setTheme(R.style.ActionSheetStyleiOS7LightBlue);
                checkStoragePermission(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        showPhotoSheet();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    @Override
    public void onSheetItemClick(ActionSheet actionSheet, int index) {
        // Index 0 is the single "拍照" entry added in showPhotoSheet.
        if (index == 0) {
            //拍照
            requestCameraPermission();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initListeners runs before the form views are looked up; it uses only the title bar
        // views.
        initListeners();
        typeEdit = (TextView) findViewCompat(R.id.tv_merchant_type);
        merchantNameEdit = (EditText) findViewCompat(R.id.edt_merchant_name);
        inChargeNameEdit = (EditText) findViewCompat(R.id.edt_incharge_name);
        regionServeText = (TextView) findViewCompat(R.id.edt_region_serve);
        addressEdit = (EditText) findViewCompat(R.id.edt_address);
        merchantNameEdit.setFilters(TextInputFilter.getInstance().getFilters());
        inChargeNameEdit.setFilters(TextInputFilter.getInstance().getFilters());
        addressEdit.setFilters(TextInputFilter.getInstance().getFilters());
        licenceImage = (ImageView) findViewCompat(R.id.iv_photo_licence);
        licenceImage.setOnClickListener(this);
        // The applicant mobile comes from the Base64 value cached under kUa, the same key the
        // login screen fills its account field from.
        applyMobile = new String(Base64.decode(PreferenceUtil.getString2(this, "kUa", ""), Base64.DEFAULT));
    }

}

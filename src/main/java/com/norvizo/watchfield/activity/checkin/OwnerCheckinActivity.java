/*
 * Runs the resident check-in form for a property owner, a cohabitant or a tenant, chosen by the
 * "identityType" intent extra (default 1). The user picks a building, a unit and then a house.
 * Each step requests a list through LookdoorApi, and CheckinHandler opens a chooser screen when
 * the list arrives. Identity recognition, a real-name photo and up to three document photos then
 * fill the shared registrationVo. Each document photo is taken with the camera, uploaded, and its
 * returned server path is stored in that object. The calls must come in order: house choice before
 * identity recognition, recognition before document photos, and every required document before
 * submit.
 */
package com.norvizo.watchfield.activity.checkin;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.drarivik.client.vo.hjapp.model.BuildingInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.model.HouseInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.model.UnitInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 房屋 产权人办理页面
 */

public class OwnerCheckinActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the starting intent in onCreate; it decides the title, which rows are visible, how
     * document slots are labelled and which registrationVo setters savePicturePath uses.
     */
    private int identityType = 1; //类型,1.是产权人，2.是同居住人，3.是租房人
    //存放楼栋，单元，房屋信息
    private BlockInfoVo blockInfo; //小区信息
    private BuildingInfoVo buildingInfo; //楼栋信息
    private UnitInfoVo unitInfo; //单元信息
    private HouseInfoVo houseInfo; //房屋信息
    /**
     * Recomputed only in resetSelectionsFrom. It gates the identity-recognition and real-photo
     * entry points, so changing the building or unit sets it back to false until a house is chosen
     * again.
     */
    private boolean infoComplete = false; //楼栋单元房屋信息是否填完

    /**
     * Local file of the real-name photo returned by UploadRealNameActivity (request 1005); decoded
     * for the thumbnail and for the preview popup.
     */
    private String realImgPath = null; //真实照片路径
    /**
     * Server URL of the same photo; sent back to UploadRealNameActivity on the next visit and
     * copied into registrationVo.
     */
    private String realImgUrl;
    /**
     * Set only after IdentityRecognizeActivity returns OK (request 1004); liveCardClickAction
     * refuses to open the camera until then.
     */
    private boolean hasIdImage = false; //是否有身份证拍照信息
    /**
     * Set to true by refreshCardImage once every required slot shows a photo. No line in this
     * class sets it back to false.
     */
    private boolean cardsReady = false; //证件照片是否已上传
    /**
     * Written by liveCardClickAction before the camera opens, and read again when the camera
     * result (request 102) arrives. It therefore ties one capture to one slot, upload code and
     * registrationVo field.
     */
    private int currentCardIndex = 1;   // 当前正在上传照片的区域(1~3)


    //文件名
    private String liveCard1FileName = "liveCard1.jpg";
    /**
     * These names are resolved through FileUtils.getContractFile. The camera writes to that file,
     * the upload reads it, and the thumbnail and preview decode it again.
     */
    private String liveCard2FileName = "liveCard2.jpg";
    private String liveCard3FileName = "liveCard3.jpg";


    /**
     * Built in the instance initializer further down, so it exists before onCreate runs.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * All three zero means no date has been picked yet; showChooseTimeAction then fills them with
     * tomorrow. Month is 0-based as in Calendar, so 4 is the fifth month.
     */
    private int pickedYear, pickedMonth, pickedDay;
    private Context context;

    /**
     * Created lazily by getHandler and passed to every LookdoorApi call as the reply target.
     */
    private Handler handler;
    /**
     * Single request object carried through the whole flow. Note that the identity-recognition
     * result replaces it with the returned copy.
     */
    private ResidentSelfRegistrationVo registrationVo = new ResidentSelfRegistrationVo();


    @Override
    public void onClick(View view) {
        // Only the back arrow is routed here; every other control calls its named action method
        // directly.
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    public void gotoCheckInAction(View view) {
        // A house can only be set after a building and a unit, so this check also covers those two
        // levels.
        if (houseInfo == null) {
            ToastUtils.showShort(context, "请先点击选择居住房屋");
            return;
        }
        // cardsReady can only become true after document uploads, and those need hasIdImage, which
        // needs a complete building, unit and house choice.
        if (cardsReady) {
            ListUtils.applyHouse(registrationVo, houseInfo);
            // Tenant applications are short-term stays whose end date is parsed from the
            // yyyy-MM-dd text written by the date picker. All other types are sent as long-term.
            if (identityType == EnumStatus.self_registration_type_3.getIntValue()) {
                registrationVo.setLiveType(EnumStatus.resident_liveType_short.getIntValue());
                String chooseTime = checkDateView.getText().toString();
                Date checkEndDate = FormatUtil.parseDate(chooseTime, "yyyy-MM-dd");
                registrationVo.setCheckEndDate(checkEndDate);
            } else {
                registrationVo.setLiveType(EnumStatus.resident_liveType_long.getIntValue());
            }
            registrationVo.setApplyType(identityType);
            progressDialog = LoadingDialog.show(context, getString(R.string.checking_in), false, null);
            // 5601 comes back on success and -5001 on failure; both dismiss the dialog shown just
            // above.
            LookdoorApi.addSelfRegistration(5601, -5001, registrationVo, getHandler());
        } else {
            ToastUtils.showShort(context, "请上传居住凭证");
        }
    }


    public void livecertClickAction(View view) {
        if (!infoComplete) {
            ToastUtils.showShort(context, "请完成选择居住信息");
        } else if (identityType == 3 && FormatUtil.isBlank(checkDateView.getText().toString())) {
            ToastUtils.showShort(context, "请点击选择租房日期");
        } else {
            Intent uIntent = new Intent(this, UploadRealNameActivity.class);
            Bundle uBundle = new Bundle();
            // Passes the current URL so the upload screen gets the earlier photo when the user
            // opens it again.
            uBundle.putSerializable("realImgUrl", realImgUrl);
            uIntent.putExtras(uBundle);
            startActivityForResult(uIntent, 1005);
        }
    }

    public void livecertImgClick(View view) {
        // The placeholder is hidden only after a real photo was stored (request 1005), so a
        // preview is opened only when there is an image.
        if (realPhotoPlaceholder.getVisibility() == View.GONE) {
            showImagePreview(realImgPath, true);
        }
    }

    public void gotoIdentityRecognize(View view) {
        if (!infoComplete) {
            ToastUtils.showShort(context, "请完成选择居住信息");
        } else if (identityType == 3 && FormatUtil.isBlank(checkDateView.getText().toString())) {
            ToastUtils.showShort(context, "请点击选择租房日期");
        } else {
            //前往身份证拍照识别界面
            Intent idIntent = new Intent(this, IdentityRecognizeActivity.class);
            Bundle idBundle = new Bundle();
            // The current registrationVo goes out, and the returned copy replaces it in
            // onActivityResult under 1004.
            idBundle.putSerializable("bean", registrationVo);
            // Tells the recognition screen whether a capture was already made.
            idBundle.putBoolean("isHaveImage", hasIdImage);
            idIntent.putExtras(idBundle);
            startActivityForResult(idIntent, 1004);
        }
    }


    public void livecardImgClick(View view) {
        switch (view.getId()) {
            case R.id.img_liveCard1:
                // Each slot's small button is hidden by refreshCardImage once its upload
                // succeeded, so a hidden button means a photo file exists to preview.
                if (livecard1ImgBtn.getVisibility() == View.GONE) {
                    showImagePreview(liveCard1FileName, false);
                }
                break;
            case R.id.img_liveCard2:
                if (livecard2ImgBtn.getVisibility() == View.GONE) {
                    showImagePreview(liveCard2FileName, false);
                }
                break;
            case R.id.img_liveCard3:
                if (livecard3ImgBtn.getVisibility() == View.GONE) {
                    showImagePreview(liveCard3FileName, false);
                }
                break;
        }
    }

    public void liveCardClickAction(View view) {
        // Document photos are blocked until identity recognition has returned, which in turn
        // required a complete house choice.
        if (!hasIdImage) {
            ToastUtils.showShort(context, "请拍照识别身份证件");
            return;
        }

        switch (view.getId()) {
            case R.id.tv_liveCard1_label:
                // Remember the slot so the camera result under request 102 uploads and stores the
                // right image.
                currentCardIndex = 1;
                break;
            case R.id.tv_liveCard2_label:
                currentCardIndex = 2;
                break;
            case R.id.tv_liveCard3_label:
                currentCardIndex = 3;
                break;
        }
        // The camera opens only after storage permission is granted; a denial does nothing.
        checkCameraPermissionThenCapture();
    }

    public Handler getHandler() {
        if (handler == null) {
            // One handler per activity is reused for every request, so all replies reach
            // CheckinHandler.
            handler = new CheckinHandler(this);
        }
        return handler;
    }

    /**
     * Static nested class with a weak reference, so queued network replies do not hold a finished
     * activity in memory. Replies that arrive after the activity is finishing are dropped.
     */
    static class CheckinHandler extends Handler {
        private WeakReference<OwnerCheckinActivity> mActivityReference;

        public CheckinHandler(OwnerCheckinActivity activity) {
            mActivityReference = new WeakReference<OwnerCheckinActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OwnerCheckinActivity activity = mActivityReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Every reply is expected to carry "code" and "message" entries in its data bundle;
            // "200" means success.
            Bundle mBundle = msg.getData();
            String code;
            String message;
            switch (msg.what) {
                case 5701: //楼栋列表
                    activity.dismissProgress();
                    code = mBundle.get("code").toString();
                    message = mBundle.get("message").toString();
                    if (code.equals("200")) {
                        // The list travels in msg.obj. It is handed to gotoChooseBuilding, which
                        // stores it on the app helper for the chooser screen.
                        ArrayList<BuildingInfoVo> buildingInfos = (ArrayList<BuildingInfoVo>) msg.obj;
                        if (!ListUtils.isEmpty(buildingInfos)) {
                            activity.gotoChooseBuilding(buildingInfos);
                        } else {
                            ToastUtils.showShort(activity, "没有获取到楼栋信息");
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case 5702: //单元列表
                    activity.dismissProgress();
                    code = mBundle.get("code").toString();
                    message = mBundle.get("message").toString();
                    if (code.equals("200")) {
                        ArrayList<UnitInfoVo> unitInfos = (ArrayList<UnitInfoVo>) msg.obj;
                        if (!ListUtils.isEmpty(unitInfos)) {
                            activity.gotoChooseUnit(unitInfos);
                        } else {
                            ToastUtils.showShort(activity, "该单元下没有房屋信息");
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case 5703: //房屋列表
                    activity.dismissProgress();
                    code = mBundle.get("code").toString();
                    message = mBundle.get("message").toString();
                    if (code.equals("200")) {
                        ArrayList<HouseInfoVo> houseInfos = (ArrayList<HouseInfoVo>) msg.obj;
                        if (!ListUtils.isEmpty(houseInfos)) {
                            activity.gotoChooseHouse(houseInfos);
                        } else {
                            ToastUtils.showShort(activity, "该单元下没有房屋信息");
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case 5601: //业主确认办理
                    activity.dismissProgress();
                    code = mBundle.get("code").toString();
                    message = mBundle.get("message").toString();
                    // On success the flow moves to the result screen, whose OK return (request
                    // 1006) closes this activity.
                    if (code.equals("200")) {
                        activity.gotoCheckinResult();
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                // The shared failure code passed with every request. It dismisses the progress
                // dialog and shows the server error.
                case -5001:
                    activity.dismissProgress();
                    code = mBundle.get("code").toString();
                    message = mBundle.get("message").toString();
                    activity.showErrorToast(activity, code, message, true);
                    break;
                // The three function codes map back to slots 1 to 3, the reverse of the mapping in
                // uploadLiveCardImage. These replies skip dismissProgress because uploads show no
                // dialog, and a non-200 code leaves the slot unchanged with no message.
                case 5802:
                case 5803:
                case 5804: //上传证件照片
                    code = mBundle.get("code").toString();
                    message = mBundle.get("message").toString();
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            LogUtils.logInfo("MainApplication", App.getGson().toJson(msg.obj));
                            String path = (String) msg.obj;
                            switch (msg.what) {
                                case 5802:
                                    activity.savePicturePath(path, 1);
                                    break;
                                case 5803:
                                    activity.savePicturePath(path, 2);
                                    break;
                                case 5804:
                                    activity.savePicturePath(path, 3);
                                    break;
                            }
                        }
                    }
                    break;
                // Any other message code is reported as a network problem.
                default:
                    activity.dismissProgress();
                    ToastUtils.showShort(activity, activity.getString(R.string.nonnetwork_connect));
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens change nothing, including the result screen under
        // 1006.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:
                if (data != null) {
                    buildingInfo = (BuildingInfoVo) data.getSerializableExtra("bean");
                    buildingNameView.setText(buildingInfo.getBuildingName());

                    // Picking a building clears unit and house, so the chain must be walked again
                    // before infoComplete is true.
                    resetSelectionsFrom(0);
                }
                break;
            case 1002:
                if (data != null) {
                    unitInfo = (UnitInfoVo) data.getSerializableExtra("bean");
                    unitNameView.setText(unitInfo.getUnitName());

                    /*unitInfo变更后，houseInfo也要清空*/
                    resetSelectionsFrom(1);
                }
                break;
            case 1003:
                if (data != null) {
                    houseInfo = (HouseInfoVo) data.getSerializableExtra("bean");
                    houseNameView.setText(houseInfo.getHouseName());

                    // Level 2 clears nothing below; it only recomputes infoComplete, which is now
                    // true because the chooser screens are reached only in order.
                    resetSelectionsFrom(2);
                }
                break;
            case 1004:
                if (data != null) {
                    registrationVo = (ResidentSelfRegistrationVo) data.getSerializableExtra("bean");
                    LogUtils.logDebug("MainApplication", App.getGson().toJson(registrationVo));
                    // hasIdImage is set even though the returned bean is trusted as is, so
                    // document capture is unlocked from here on.
                    hasIdImage = true;
                }
                break;
            case 1005:
                if (data != null) {
                    realImgUrl = data.getStringExtra("realImgUrl");
                    realImgPath = data.getStringExtra("realImgPath");
                    // A blank URL means no upload happened, so the thumbnail and the hidden
                    // placeholder stay as they were.
                    if (!FormatUtil.isBlank(realImgUrl)) {

                        registrationVo.setRealPhotoPic(realImgUrl);
                        Bitmap realImg = BitmapUtil.decodeFile(realImgPath);
                        // The thumbnail is decoded from the local path, while the server URL goes
                        // into the request.
                        realImg = BitmapUtil.scaleBitmap(realImg, 200.0, 200.0);
                        realPhotoView.setImageBitmap(realImg);
                        realPhotoPlaceholder.setVisibility(View.GONE);

                    }
                }
                break;
            case 1006:
                // Passes OK up to the screen that opened this one and closes the form once the
                // result screen reports success.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            case 102://照片上传
                if (data != null) {
                    String type = data.getStringExtra("contentType");
                    if (!TextUtils.isEmpty(type)) {
                        // Both camera modes write to the slot's file from currentCardIndex, so
                        // both branches do the same thing; filePath is built only for the log
                        // line.
                        if ("general".equals(type)) {
                            String filePath = currentCardIndex == 1 ? liveCard1FileName : (currentCardIndex == 2 ? liveCard2FileName : liveCard3FileName);
                            LogUtils.logInfo("filePath", FileUtils.getContractFile(getApplicationContext(), filePath).getAbsolutePath());
                            uploadLiveCardImage(currentCardIndex);
                        } else if ("IDCardFront".equals(type)) {
                            String filePath = currentCardIndex == 1 ? liveCard1FileName : (currentCardIndex == 2 ? liveCard2FileName : liveCard3FileName);
                            LogUtils.logInfo("filePath", FileUtils.getContractFile(getApplicationContext(), filePath).getAbsolutePath());
                            uploadLiveCardImage(currentCardIndex);
                        }
                    }
                }
                break;
        }
    }


    /**
     * 检查存储权限后拍照
     */
    private void checkCameraPermissionThenCapture() {
        // Capture runs only inside onGranted; onDenied leaves the screen unchanged with no
        // message.
        checkStoragePermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                startCapture();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    public void liveInfoClickAction(View view) {
        switch (view.getId()) {
            case R.id.tv_building_name:
                requestBuildingList();
                break;
            case R.id.tv_unit_name:
                // Units are requested by building code, so a building must be chosen first.
                if (buildingInfo == null) {
                    ToastUtils.showShort(context, "请先点击选择居住楼栋");
                } else {
                    requestUnitList();
                }
                break;
            case R.id.tv_house_name:
                // Houses are requested by unit code; both parents are checked so the user gets a
                // message for the first missing level.
                if (buildingInfo == null) {
                    ToastUtils.showShort(context, "请先点击选择居住楼栋");
                } else if (unitInfo == null) {
                    ToastUtils.showShort(context, "请先点击选择居住单元");
                } else {
                    requestHouseList();
                }
                break;
        }
    }

    //初始化标题与各控件，按身份类型显示中间布局
    @Override
    protected void initViews() {
        super.initViews();
        // initListeners runs first because it binds titleView, which later serves as the anchor
        // for the preview popup.
        initListeners();
        buildingNameView = (TextView) findViewCompat(R.id.tv_building_name);
        unitNameView = (TextView) findViewCompat(R.id.tv_unit_name);
        houseNameView = (TextView) findViewCompat(R.id.tv_house_name);
        checkDateView = (TextView) findViewCompat(R.id.tv_check_date);
        checkDateRow = findViewCompat(R.id.row_check_date);
        realPhotoView = (ImageView) findViewCompat(R.id.img_producttype);
        realPhotoPlaceholder = (ImageView) findViewCompat(R.id.img_producttype_btn);
        liveCard1View = (ImageView) findViewCompat(R.id.img_liveCard1);
        liveCard2View = (ImageView) findViewCompat(R.id.img_liveCard2);
        liveCard3View = (ImageView) findViewCompat(R.id.img_liveCard3);
        livecard1ImgBtn = (ImageView) findViewCompat(R.id.img_liveCard1_btn);
        livecard2ImgBtn = (ImageView) findViewCompat(R.id.img_liveCard2_btn);
        livecard3ImgBtn = (ImageView) findViewCompat(R.id.img_liveCard3_btn);
        liveCard1Label = (TextView) findViewCompat(R.id.tv_liveCard1_label);
        liveCard2Label = (TextView) findViewCompat(R.id.tv_liveCard2_label);
        liveCard3Label = (TextView) findViewCompat(R.id.tv_liveCard3_label);
        fullLayout = findViewCompat(R.id.layout_full);
        submitButton = (Button) findViewCompat(R.id.btn_submit);

        // Owner hides the date row and the document block; cohabitant shows documents without a
        // date; tenant shows both and relabels the three slots for contract pages.
        switch (identityType) {
            case 1:
                checkDateRow.setVisibility(View.GONE);
                fullLayout.setVisibility(View.GONE);
                break;
            case 2:
                checkDateRow.setVisibility(View.GONE);
                fullLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                checkDateRow.setVisibility(View.VISIBLE);
                fullLayout.setVisibility(View.VISIBLE);

                liveCard1Label.setText(getString(R.string.residence_contract_main_page));
                liveCard2Label.setText(getString(R.string.residence_contract_personal_page));
                liveCard3Label.setText(getString(R.string.residence_contract_person_certificate));

                break;
        }

    }

    //选择租房日期，最早可选明天

    public void showChooseTimeAction(View view) {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Despite its name, maxDate is tomorrow at the current time of day and is used as the
        // lower bound.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date maxDate = calendar.getTime();
        LogUtils.logInfo("MainApplication", "mYear-mMonth-mDay" + pickedYear + "-" + pickedMonth + "-" + pickedDay);
        // On first open the dialog starts at tomorrow; later opens start at the last picked date
        // stored by dateSetListener.
        if (pickedYear == 0 && pickedMonth == 0 && pickedDay == 0) {
            pickedYear = calendar.get(Calendar.YEAR);
            pickedMonth = calendar.get(Calendar.MONTH);
            pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, pickedYear, pickedMonth, pickedDay);
        // Subtracting 1000 ms keeps tomorrow's current moment itself inside the allowed range, so
        // the default selection is never before the minimum.
        dialog.getDatePicker().setMinDate(maxDate.getTime() - 1000);
        dialog.show();
    }




    private void gotoChooseBuilding(ArrayList<BuildingInfoVo> buildingList) {
        // The list goes through the app helper instead of the intent; only the current selection
        // is passed as "selectInfo" so the chooser can mark it.
        App.getInstance().getHelper().setBuildingList(buildingList);
        Intent bIntent = new Intent(context, ChooseBuildingActivity.class);
        Bundle bBundle = new Bundle();
        bBundle.putSerializable("selectInfo", buildingInfo);
        bIntent.putExtras(bBundle);
        startActivityForResult(bIntent, 1001);
    }

    private void gotoChooseUnit(ArrayList<UnitInfoVo> unitList) {
        App.getInstance().getHelper().setUnitList(unitList);
        Intent uIntent = new Intent(context, ChooseUnitActivity.class);
        Bundle uBundle = new Bundle();
        uBundle.putSerializable("selectInfo", unitInfo);
        uIntent.putExtras(uBundle);
        startActivityForResult(uIntent, 1002);
    }

    private void gotoChooseHouse(ArrayList<HouseInfoVo> houseList) {
        App.getInstance().getHelper().setHouseList(houseList);
        Intent hIntent = new Intent(this, ChooseHouseNumActivity.class);
        Bundle hBundle = new Bundle();
        hBundle.putSerializable("selectInfo", houseInfo);
        hIntent.putExtras(hBundle);
        startActivityForResult(hIntent, 1003);
    }

    private void gotoCheckinResult() {
        ToastUtils.showShort(context, "上传成功");
        // A fresh object with only checkFlag 1 is sent, not the submitted registrationVo, together
        // with the block info for the result screen.
        ResidentSelfRegistrationVo checkInVo = new ResidentSelfRegistrationVo();
        checkInVo.setCheckFlag(1);
        Intent ciIntent = new Intent(context, CheckinResultActivity.class);
        Bundle ciBundle = new Bundle();
        ciBundle.putSerializable("CheckInEvidenceVo", checkInVo);
        ciBundle.putSerializable("BlockInfo", blockInfo);
        ciBundle.putBoolean("isCheckinRequest", true);
        ciIntent.putExtras(ciBundle);
        startActivityForResult(ciIntent, 1006);//提交完成的回调
    }


    private void requestBuildingList() {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
        // Needs the BlockInfo extra from the starting intent; replies come back as 5701 or -5001.
        LookdoorApi.getBuildingList(5701, -5001, blockInfo.getBlockCode(), getHandler());
    }

    private void requestUnitList() {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
        // Reply codes 5702 or -5001; buildingInfo is non-null here because liveInfoClickAction
        // checks it first.
        LookdoorApi.getUnitList(5702, -5001, buildingInfo.getBuildingCode(), getHandler());
    }




    private void requestHouseList() {
        progressDialog = LoadingDialog.show(context, getString(R.string.loading), true, null);
        // Reply codes 5703 or -5001; unitInfo is guaranteed by the check in liveInfoClickAction.
        LookdoorApi.getHouseList(5703, -5001, unitInfo.getUnitCode(), getHandler());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_live_info);
        // blockInfo and identityType must be read before initViews, which uses identityType to
        // choose the layout and title.
        blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("BlockInfo");
        identityType = getIntent().getIntExtra("identityType", 1);
        context = this;
        initViews();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.tv_title_name);
        // Any type other than 1 or 2, including 3, gets the tenant title.
        switch (identityType) {
            case 1:
                titleView.setText("房屋产权人办理");
                break;
            case 2:
                titleView.setText("房屋产权人同居住人办理");
                break;
            default:
                titleView.setText("房屋租房人办理");
                break;
        }
        findViewCompat(R.id.layout_back).setOnClickListener(this);
    }

    /**
     * 打开相机拍摄证件照片
     */
    public void startCapture() {
        // Slot 1 maps to liveCard1.jpg, slot 2 to liveCard2.jpg, and anything else to
        // liveCard3.jpg.
        String filePath = currentCardIndex == 1 ? liveCard1FileName : (currentCardIndex == 2 ? liveCard2FileName : liveCard3FileName);
        // For a cohabitant, the third slot holds an identity card, so the camera opens in
        // ID-card-front mode; every other slot uses a general capture with no album button.
        if (identityType == 2 && currentCardIndex == 3) {//房屋同住人证件上传
            startIdCardCamera();
        } else {
            //直接打开相机
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    FileUtils.getContractFile(getApplication(), filePath).getAbsolutePath());
            intent.putExtra("contentType", "general");
            intent.putExtra("albumButton", false);
            // The camera result returns under request 102, and onActivityResult uploads the file
            // written to outputFilePath.
            startActivityForResult(intent, 102);
        }
    }

    //显示图片
    private void showImagePreview(String filename, final boolean isIdImage) {
        // Any earlier popup is dismissed first, so only one preview exists and its dismiss
        // listener restores the window alpha.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        View showImageWindow = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_image_show_layout, null);

        popupWindow = new PopupWindow(showImageWindow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        final WindowManager.LayoutParams wlBackground = getWindow()
                .getAttributes();
        // Dims the activity to half opacity while the preview is up; the dismiss listener sets it
        // back to 1.
        wlBackground.alpha = 0.5f;
        getWindow().setAttributes(wlBackground);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wlBackground = getWindow()
                        .getAttributes();
                wlBackground.alpha = 1f;
                getWindow().setAttributes(wlBackground);
            }
        });

        LinearLayout viewGroup = (LinearLayout) showImageWindow.findViewById(R.id.layout_popup_roottag);
        viewGroup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the click listener also receive the touch; both paths only
                // dismiss.
                if (popupWindow != null)
                    popupWindow.dismiss();
                return false;
            }

        });
        /*点击弹出框中黑色透明部分，弹出框消失*/
        viewGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        ImageView img = (ImageView) showImageWindow.findViewById(R.id.popup_show_image);
        Bitmap bitmap = null;
        // The ID-image branch reads realImgPath and ignores filename; document slots resolve
        // filename through FileUtils.getContractFile. Each branch passes its own factor to
        // BitmapUtil.scaleBitmap.
        if (isIdImage) {
            bitmap = BitmapUtil.decodeFile(realImgPath);
            bitmap = BitmapUtil.scaleBitmap(bitmap, 0.8f);
        } else {
            String realPath = FileUtils.getContractFile(getApplicationContext(), filename).getAbsolutePath();
            bitmap = BitmapUtil.decodeFile(realPath);
            bitmap = BitmapUtil.scaleBitmap(bitmap, 2f);
        }
        img.setImageBitmap(bitmap);

        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(titleView, Gravity.CENTER, 0, 0);
        }
    }

    //根据级联变化，下面的选项清空
    private void resetSelectionsFrom(int level) {
        // level 0 is building, 1 is unit, 2 is house; each level clears only the choices below it.
        switch (level) {

            case 0:
                /*buildingInfo变更后，unitInfo与houseInfo也要清空*/
                unitInfo = null;
                unitNameView.setText("");
                houseInfo = null;
                houseNameView.setText("");

                LogUtils.logDebug("MainApplication", App.getGson().toJson(buildingInfo));

                break;
            case 1:
                houseInfo = null;
                houseNameView.setText("");
                LogUtils.logDebug("MainApplication", App.getGson().toJson(unitInfo));
                break;

            case 2:
                LogUtils.logDebug("MainApplication", App.getGson().toJson(houseInfo));
                break;
        }
        // Example: with building, unit and house all set, choosing a new unit gives level 1, so
        // houseInfo becomes null and infoComplete becomes false.
        infoComplete = (buildingInfo != null && unitInfo != null && houseInfo != null);

    }

    /**
     * 拍摄身份证件照
     */
    private void startIdCardCamera() {
        // 设置身份证拍照参数
        Intent intent2 = new Intent(this, CameraActivity.class);
        // Always writes to the third slot's file, because startCapture calls this only when
        // currentCardIndex is 3.
        intent2.putExtra("outputFilePath",
                FileUtils.getContractFile(getApplication(), liveCard3FileName).getAbsolutePath());
        intent2.putExtra("contentType", "IDCardFront");
        intent2.putExtra("screenOrientation", 0);
        startActivityForResult(intent2, 102);
    }

    private void savePicturePath(String path, int index) {
        // Owners and cohabitants store property-document paths; any other type stores contract
        // paths in the same slot order.
        if (identityType == 1 || identityType == 2) {
            switch (index) {
                case 1:
                    registrationVo.setPropertyHousePicPath(path);
                    break;
                case 2:
                    registrationVo.setPropertyPersonPicPath(path);
                    break;
                case 3:
                    registrationVo.setPropertyPersonFrontPicPath(path);
                    break;
            }
        } else {
            switch (index) {
                case 1:
                    registrationVo.setContractInfoPicPath(path);
                    break;
                case 2:
                    registrationVo.setContractPersonPicPath(path);
                    break;
                case 3:
                    registrationVo.setContractOwnerPicPath(path);
                    break;
            }
        }
        // Refreshing after the path is stored keeps the thumbnail, the button visibility and
        // cardsReady in step with registrationVo.
        refreshCardImage(index);
    }

    /**
     * 上传居民证件照片
     */
    private void uploadLiveCardImage(int index) {
        // Slot 1 uses 5802, slot 2 uses 5803 and slot 3 uses 5804; CheckinHandler maps these back
        // to the slot index.
        int functionI = index == 1 ? 5802 : (index == 2 ? 5803 : 5804);
        String filePath = index == 1 ? liveCard1FileName : (index == 2 ? liveCard2FileName : liveCard3FileName);
        String filepath = FileUtils.getContractFile(getApplicationContext(), filePath).getAbsolutePath();
        Bitmap bitmap1 = BitmapFactory.decodeFile(filepath);
        // The whole decoded image is sent as one Base64 string; there is no progress dialog for
        // this request.
        String base64Str1 = BitmapUtil.toBase64(bitmap1);
        LookdoorApi.uploadConfirmFile(functionI, -5001, base64Str1, 1, getHandler());
    }

    /**
     * 刷新证件照片
     */
    private void refreshCardImage(int index) {
        String filePath = index == 1 ? liveCard1FileName : (index == 2 ? liveCard2FileName : liveCard3FileName);
        String filepath = FileUtils.getContractFile(getApplicationContext(), filePath).getAbsolutePath();
        Bitmap bitmap = BitmapUtil.decodeFile(filepath);
        bitmap = BitmapUtil.scaleBitmap(bitmap, 200.0, 200.0);

        if (index == 1) {
            liveCard1View.setImageBitmap(bitmap);
            // Hiding the small button marks the slot as filled; livecardImgClick and the readiness
            // check below both test this visibility.
            livecard1ImgBtn.setVisibility(View.GONE);
        } else if (index == 2) {
            liveCard2View.setImageBitmap(bitmap);
            livecard2ImgBtn.setVisibility(View.GONE);
        } else if (index == 3) {
            liveCard3View.setImageBitmap(bitmap);
            livecard3ImgBtn.setVisibility(View.GONE);
        }

        // Owners need slots 1 and 2; other types also need slot 3. Example: a tenant with slots 1
        // and 2 done stays disabled until slot 3 succeeds.
        boolean ready = livecard1ImgBtn.getVisibility() == View.GONE && livecard2ImgBtn.getVisibility() == View.GONE;
        if (identityType != 1) {
            ready = ready && livecard3ImgBtn.getVisibility() == View.GONE;
        }
        if (ready) {
            cardsReady = true;
            submitButton.setEnabled(true);
        }
    }

    //需要初始化的view
    private TextView titleView;
    private TextView buildingNameView;//楼栋名称
    private TextView unitNameView;//单元名称
    private TextView houseNameView;//房屋名称
    private TextView checkDateView;//租房日期

    /**
     * Shown only for tenants; it holds the date text that submit parses.
     */
    private View checkDateRow;//租房日期的行
    private ImageView realPhotoView;
    /**
     * Hidden once a real photo is stored; livecertImgClick tests that to allow a preview.
     */
    private ImageView realPhotoPlaceholder;//真实拍照大按钮
    private ImageView liveCard1View, liveCard2View, liveCard3View;//上传证件拍照照片展示
    private ImageView livecard1ImgBtn, livecard2ImgBtn, livecard3ImgBtn;//上传证件小按钮
    private TextView liveCard1Label, liveCard2Label, liveCard3Label;//证件拍照入口
    private View fullLayout;//整个上传证件模块
    private Button submitButton;//提交

    //DatePickerDialog选择日期后的回调
    {
        // Runs as an instance initializer, before any constructor body, so the listener is ready
        // before the dialog can open.
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Stored values make the next dialog open at this choice instead of tomorrow.
                pickedYear = year;
                pickedMonth = month;
                pickedDay = day;
                //将日期写入TextView中
                Calendar calendar = Calendar.getInstance();
                // Calendar.set keeps the 0-based month, so month 4 is formatted as 05 by the
                // yyyy-MM-dd pattern.
                calendar.set(pickedYear, pickedMonth, pickedDay);
                Date checkDate = calendar.getTime();
                checkDateView.setText(FormatUtil.formatDate(checkDate, "yyyy-MM-dd"));
            }
        };
    }

    //照片预览框
    private PopupWindow popupWindow;


}

/*
 * Runs a resident self-registration screen where the user picks an identity type, a building, unit
 * and house, a relation to the householder (family) or a lease end date (tenant), passes an
 * identity recognition step, then photographs and uploads up to three proof images before
 * submitting. Network calls go through LookdoorApi with a request code, and replies come back to
 * ActivityHandler, which routes each `what` value to opening a chooser screen, recording an
 * uploaded image path, or showing the result screen. Chooser, camera and recognition screens
 * answer through onActivityResult, which stores the selection and resets dependent choices. All
 * collected data accumulates in residentInfo, and the three mask views double as per-card
 * "uploaded" flags. The required order is building, unit, house, then recognition, then card
 * photos, then submit, and each step checks the state set by the previous one.
 */
package com.norvizo.watchfield.activity.checkintest;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import app.http.DictionaryLookup;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.ir.basic.exception.StatusError;
import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.drarivik.client.vo.hjapp.model.BuildingInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.model.HouseInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.model.UnitInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.checkin.CheckinResultActivity;
import com.norvizo.watchfield.activity.checkin.ChooseBuildingActivity;
import com.norvizo.watchfield.activity.checkin.ChooseHouseNumActivity;
import com.norvizo.watchfield.activity.checkin.ChooseUnitActivity;
import com.norvizo.watchfield.adapter.select.SelectedTextAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.BitmapUtil;
import com.norvizo.watchfield.util.FileUtils;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Starts the single-house flow by default; with the isRecordFlag extra it switches to multi-house
 * record mode, which fixes the identity type, uses a multi-select house chooser and submits
 * through a different API call.
 */
public class TestOwnerCheckinActivity extends BaseActivity implements OnClickListener {
    private LinearLayout titleBar;
    private TextView titleView;

    private TextView identityTypeText;//人员类型
    private TextView relationText;//与户主关系
    private TextView buildingText;//选择楼栋
    private TextView unitText;//选择单元
    private TextView houseText;//选择房屋
    private TextView checkinDateText;//选择入住日期
    private TextView houseHintText;//房屋提示

    private TextView typeLabel1;//门牌号证明类型提示
    private TextView typeLabel2;//可上传类型提示
    private TextView typeLabel3;//同上传类型提示

    private ImageView card1Mask;//门牌证明蒙版
    private ImageView card2Mask;//人员证件蒙版
    private ImageView card3Mask;//第三张凭证蒙版
    private ImageView card1Image;//门牌证明缩略图
    private ImageView card2Image;//人员证件缩略图
    private ImageView card3Image;//第三张凭证缩略图
    private View leaseDateLayout;//选择入住日期布局
    private View relationLayout;//选择住户关系布局
    private View houseSelectLayout;//选择房屋分布
    private TextView uploadHintLayout;//上传提示布局
    private TextView identityVerifiedView;//识别完成提示布局
    private Button submitButton;//提交按钮
    /**
     * Identity type: 1 is owner, 2 is family member and 3 is tenant. The type popup derives it as
     * adapter index plus one, and it is compared against the EnumStatus registration type values
     * at submit time.
     */
    private int identityType = 1;//人员类型，弹窗选择
    /**
     * Recomputed by onSelectionChanged. It is true only when a building, a unit and non-blank
     * house text are all present, and identity recognition refuses to start until it is.
     */
    private boolean infoComplete = false;//是否完成选择居住信息
    /**
     * Set once a recognition result comes back. It is passed to the recognition screen on later
     * visits as "isHaveImage".
     */
    private boolean hasIdentityImage = false;//是否有识别的信息结果
    /**
     * Card slot 1 to 3 that the next photo belongs to. It picks the file name, the upload request
     * code and the target field, and it must still hold the same value when the camera result
     * arrives.
     */
    private int selectedCardIndex = 1;//图片索引

    /**
     * Each slot has a fixed local file, so a new capture for a slot overwrites its previous photo.
     * Capture, upload, thumbnail and preview all resolve the same name through
     * FileUtils.getContractFile.
     */
    private String liveCardFile1 = "liveCard1.jpg";//图片上传文件名
    private String liveCardFile2 = "liveCard2.jpg";
    private String liveCardFile3 = "liveCard3.jpg";

    /**
     * Read only by showCardPopup when fromLast is true.
     */
    private String lastPhotoPath = null;//最后照片存放位置
    private Context context;

    private BlockInfoVo blockInfo;
    private BuildingInfoVo buildingInfo;
    private UnitInfoVo unitInfo;
    private HouseInfoVo houseInfo;
    private ArrayList<HouseInfoVo> houseInfoList;

    /**
     * Collects every field sent on submit. A successful identity recognition result replaces the
     * whole object.
     */
    private ResidentSelfRegistrationVo residentInfo = new ResidentSelfRegistrationVo();
    private PopupWindow houseTypePopup;
    private PopupWindow cardPopup;
    private PopupWindow relationPopup;
    /**
     * Becomes true in refreshCardImage once every required card is uploaded, and goes back to
     * false when the identity type changes. Submit refuses to proceed until it is true.
     */
    private boolean residenceProofReady = false;//居住证明上传之后

    private boolean isRecord = false;//true:代表是备案
    /**
     * All three still zero means no date has been chosen yet, and showChooseTimeAction then
     * defaults to tomorrow. The month is zero-based, as in Calendar.
     */
    private int pickYear, pickMonth, pickDay;
    /**
     * Created lazily by getHandler so every API call shares one handler instance.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ownercheckin_test);
        // This block info is later required by loadBuildings for its block code, so the screen
        // expects the extra to be present.
        blockInfo = (BlockInfoVo) getIntent().getSerializableExtra("BlockInfo");
        identityType = getIntent().getIntExtra("identityType", 1);
        // The extras must be read before initViews, because initListeners and
        // updateViewsByIdentityType already read isRecord and identityType.
        isRecord = getIntent().getBooleanExtra("isRecordFlag", false);
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a popup that is still showing is dismissed and cleared. The relation popup is not
        // handled here.
        if (cardPopup != null && cardPopup.isShowing()) {
            cardPopup.dismiss();
            cardPopup = null;
        }
        if (houseTypePopup != null && houseTypePopup.isShowing()) {
            houseTypePopup.dismiss();
            houseTypePopup = null;
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleBar = (LinearLayout) findViewCompat(R.id.top_bar_id);
        titleView = (TextView) findViewCompat(R.id.title_name);
        // The title reflects the mode: record mode shows the "add record" title, otherwise the
        // self check-in title.
        titleView.setText(isRecord ? "添加备案" : "自助办理入住");
        findViewCompat(R.id.barleft).setOnClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showRelationPopup() {
        // The two lists are filled in step, so a row position indexes both the display name and
        // its dictionary code.
        final List<String> relationList = new ArrayList<String>();
        final List<Integer> relationCodes = new ArrayList<Integer>();

        View contentView = getLayoutInflater().inflate(R.layout.select_select_relation_popup, null);
        relationPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        relationPopup.setTouchable(true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        relationPopup.setBackgroundDrawable(cd);// 必须要设置，否则获取不到焦点
        relationPopup.setFocusable(true);

        ListView listView = (ListView) contentView.findViewById(R.id.list_view);
        LinearLayout bottomLayout = (LinearLayout) contentView.findViewById(R.id.bottom_view);
        // Any touch on the area outside the list closes the popup. Returning false leaves the
        // event unconsumed.
        bottomLayout.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (relationPopup != null) {
                    relationPopup.dismiss();
                }
                return false;
            }
        });
        TextView headerView = (TextView) contentView.findViewById(R.id.header);
        headerView.setText("请选择与户主关系");
        // The empty listener makes the header clickable, so taps on it are consumed and do
        // nothing.
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Dictionary codes 2 through 26 are looked up one by one. A code whose lookup throws
        // StatusError is skipped in both lists, so positions stay aligned. For example, if code 5
        // fails, row 3 maps to code 6 rather than 5.
        for (int i = 2; i <= 26; i++) {
            try {
                String value = DictionaryLookup.lookup("master_relationship", i).getName();
                relationList.add(value);
                relationCodes.add(i);
            } catch (StatusError e) {
                e.printStackTrace();
            }
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_select_relation, relationList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (relationPopup != null) {
                    relationPopup.dismiss();
                }
                // Shows the chosen name and records its code. Submit checks this code for family
                // members.
                relationText.setText(relationList.get(position));
                // Stores the dictionary code of the chosen row.
                residentInfo.setRelHouseHolder(relationCodes.get(position));
            }
        });
        // Restores full window brightness when the popup closes by any means. The lines below dim
        // the window to half while it is open.
        relationPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        // Anchors the popup under the title text, then shifts it up by the title bar's height so
        // it starts at the top of the title bar.
        relationPopup.showAsDropDown(titleView, 0, -titleBar.getHeight());
    }

    /**
     * Returns the shared ActivityHandler that receives every LookdoorApi reply for this screen.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new ActivityHandler(this);
        }
        return mHandler;
    }

    /**
     * Maps the current slot to its file: slot 2 uses file 2, slot 3 uses file 3, and anything else
     * uses file 1.
     */
    public void openCamera() {
        String mFileName = liveCardFile1;
        if (selectedCardIndex == 2) {
            mFileName = liveCardFile2;
        } else if (selectedCardIndex == 3) {
            mFileName = liveCardFile3;
        }
        // A family member's third card is the ID front, so it uses the ID-card capture mode. Every
        // other slot uses general capture with the album button hidden. Both paths return under
        // request code 102.
        if (identityType == 2 && selectedCardIndex == 3) {
            openIdCardCamera();
        } else {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("outputFilePath", FileUtils.getContractFile(getApplication(), mFileName).getAbsolutePath());
            intent.putExtra("contentType", "general");
            intent.putExtra("albumButton", false);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * 获取权限后打开相机
     */
    private void openCardCamera() {
        // The camera opens only after storage permission is granted. Denial leaves the screen
        // unchanged.
        checkStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                openCamera();
            }

            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * 打开百度OCR识别身份证
     */
    private void openIdCardCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        // The ID capture always writes to the third file, which matches the only case that calls
        // it (slot 3).
        intent.putExtra("outputFilePath", FileUtils.getContractFile(getApplication(), liveCardFile3).getAbsolutePath());
        intent.putExtra("contentType", "IDCardFront");
        // Passes orientation 0 to the capture screen together with the ID-front content type.
        intent.putExtra("screenOrientation", 0);
        startActivityForResult(intent, 102);
    }

    /**
     * 房屋信息获取跳转到详细房屋规划
     *
     * @param houseInfo
     */
    private void gotoChooseHouse(ArrayList<HouseInfoVo> houseInfo) {
        // The full house list is handed over through the app-wide helper rather than the intent.
        // Only the current selection travels in the bundle.
        App.getInstance().getHelper().setHouseList(houseInfo);
        Intent itemIntent = new Intent(this, isRecord ? TestChooseHouseNumActivity.class : ChooseHouseNumActivity.class);
        Bundle mBundle = new Bundle();
        // Record mode sends the multi-select list under "selectHouseList" to the test chooser. The
        // single mode sends the one selected house under "selectInfo". Both return under 1003.
        if (isRecord) {
            mBundle.putSerializable("selectHouseList", houseInfoList);
        } else {
            mBundle.putSerializable("selectInfo", this.houseInfo);
        }
        itemIntent.putExtras(mBundle);
        startActivityForResult(itemIntent, 1003);
    }

    /**
     * 楼栋信息获取跳转到详细楼栋规划
     */
    private void gotoChooseBuilding(ArrayList<BuildingInfoVo> buildingInfo) {
        // As with houses, the list goes through the shared helper and the current building rides
        // in the bundle so the chooser can mark it. The result returns under 1001.
        App.getInstance().getHelper().setBuildingList(buildingInfo);
        Intent itemIntent = new Intent(context, ChooseBuildingActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("selectInfo", this.buildingInfo);
        itemIntent.putExtras(mBundle);
        startActivityForResult(itemIntent, 1001);
    }

    /**
     * 单元信息获取跳转到详细单元规划
     */
    private void gotoChooseUnit(ArrayList<UnitInfoVo> unitInfo) {
        // The unit list is stored in the helper, and the current unit is preselected. The result
        // returns under 1002.
        App.getInstance().getHelper().setUnitList(unitInfo);
        Intent itemIntent = new Intent(context, ChooseUnitActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("selectInfo", this.unitInfo);
        itemIntent.putExtras(mBundle);
        startActivityForResult(itemIntent, 1002);
    }

    /**
     * 加载楼栋详细信息
     */
    private void loadBuildings() {
        // The loading dialog stays up until ActivityHandler handles reply 5701 or the error code
        // -5001, and both of those dismiss it.
        progressDialog = LoadingDialog.show(this, getString(com.beizi.fusion.R.string.loading), true, null);
        LookdoorApi.getBuildingList(5701, -5001, blockInfo.getBlockCode(), getHandler());
    }

    /**
     * 加载单元信息
     */
    private void loadUnits() {
        // Called only after liveInfoClickAction confirmed a building is chosen. The reply arrives
        // as 5702.
        progressDialog = LoadingDialog.show(this, getString(com.beizi.fusion.R.string.loading), true, null);
        LookdoorApi.getUnitList(5702, -5001, buildingInfo.getBuildingCode(), getHandler());
    }

    /**
     * 加载房屋详细信息
     */
    private void loadHouses() {
        // Needs a chosen unit, which liveInfoClickAction checks first. The reply arrives as 5703.
        progressDialog = LoadingDialog.show(context, getString(com.beizi.fusion.R.string.loading), true, null);
        LookdoorApi.getHouseList(5703, -5001, unitInfo.getUnitCode(), getHandler());
    }

    /**
     * 根据类型调整UI
     */
    private void updateViewsByIdentityType() {
        // For a logged-in user of type 1, the verified view is shown up front. That makes
        // gotoIdentityRecognize return immediately and unlocks the card slots, so the recognition
        // step is skipped.
        if (ListUtils.getLoginUser(this).getTypeId() == 1) {
            uploadHintLayout.setVisibility(View.GONE);
            identityVerifiedView.setVisibility(View.VISIBLE);
        }
        // The relation is cleared on every call, so a family member must pick it again after any
        // type change.
        residentInfo.setRelHouseHolder(null);
        houseHintText.setText(isRecord ? "选择房屋(可多选)" : "选择房屋");
        // Owners see no house-select, relation or date rows. Family members get house selection
        // and relation. Tenants get house selection, the lease date and tenant-specific card
        // labels.
        switch (identityType) {
            case 1://业主
                leaseDateLayout.setVisibility(View.GONE);
                houseSelectLayout.setVisibility(View.GONE);
                relationLayout.setVisibility(View.GONE);
                break;
            case 2://家属
                leaseDateLayout.setVisibility(View.GONE);
                houseSelectLayout.setVisibility(View.VISIBLE);
                relationLayout.setVisibility(View.VISIBLE);
                break;
            case 3://租客
                leaseDateLayout.setVisibility(View.VISIBLE);
                houseSelectLayout.setVisibility(View.VISIBLE);
                relationLayout.setVisibility(View.GONE);
                typeLabel1.setText(getString(R.string.upload_contract));
                typeLabel2.setText(getString(R.string.upload_person_photo));
                typeLabel3.setText(getString(R.string.upload_contract_photo));
                break;
        }
    }

    /**
     * 弹窗选择住户类型
     */
    private void showHouseTypePopup() {
        if (houseTypePopup != null) {
            houseTypePopup = null;
        }
        View contentView = getLayoutInflater().inflate(R.layout.select_house_type_popup, null);
        // A full-width popup sized to its content, with a translucent dark background. It is shown
        // at the bottom of the screen.
        houseTypePopup = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        houseTypePopup.setTouchable(true);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        houseTypePopup.setBackgroundDrawable(cd);// 必须要设置，否则获取不到焦点
        houseTypePopup.setFocusable(true);

        View confirmBtn = contentView.findViewById(R.id.confirm_btn);

        XListView xListView = (XListView) contentView.findViewById(R.id.xlistview);
        xListView.setPullRefreshEnable(false);// 设置不支持下拉刷新
        xListView.setPullLoadEnable(false);// 设置不支持加载更多
        final SelectedTextAdapter adapter = new SelectedTextAdapter(this);
        xListView.setAdapter(adapter);

        // Adapter order defines the type numbering: index 0 becomes type 1, index 1 becomes type
        // 2, and so on.
        adapter.addAll(ListUtils.getIdentityTypes());
        adapter.notifyDataSetChanged();

        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logInfo("MainApplication", "selected " + position);
                // Stores the clicked position minus one as the adapter index. For example, tapping
                // position 3 selects index 2, which the confirm button turns into type 3.
                adapter.setSelectedPosition(position - 1);
                adapter.notifyDataSetChanged();
            }
        });
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing to a different type invalidates the uploaded proofs, because each card
                // maps to different fields per type. The masks reappear and the proof flag resets,
                // while re-confirming the same type keeps them.
                int newType = adapter.getSelectedPosition() + 1;
                if (newType != identityType) {
                    residenceProofReady = false;
                    card1Mask.setVisibility(View.VISIBLE);
                    card2Mask.setVisibility(View.VISIBLE);
                    card3Mask.setVisibility(View.VISIBLE);
                }
                identityType = newType;
                identityTypeText.setText(adapter.getItem(adapter.getSelectedPosition()));
                houseTypePopup.dismiss();
                // Runs after the new type is stored, so the rows and labels follow the new type.
                updateViewsByIdentityType();
            }
        });

        houseTypePopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        houseTypePopup.setAnimationStyle(R.style.popwin_anim_style);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        houseTypePopup.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 自助办理入住详情
     */
    private void gotoCheckinResult() {
        ToastUtils.showShort(context, "上传成功");
        // The result screen receives a fresh object with only the check flag set, not
        // residentInfo, along with the block info and the check-in request marker. Its OK result
        // comes back as 1006.
        ResidentSelfRegistrationVo vo = new ResidentSelfRegistrationVo();
        vo.setCheckFlag(1);
        Intent intent = new Intent(context, CheckinResultActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("CheckInEvidenceVo", vo);
        mBundle.putSerializable("BlockInfo", blockInfo);
        mBundle.putBoolean("isCheckinRequest", true);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 1006);
    }

    @SuppressWarnings("unused")
    public void gotoCheckInAction(View v) {
        // A single selected house or a non-empty multi-select list satisfies this check.
        if (houseInfo == null) {
            if (ListUtils.isEmpty(houseInfoList)) {
                ToastUtils.showShort(context, "请先点击选择居住房屋");
                return;
            }
        }
        if (!residenceProofReady) {
            ToastUtils.showShort(context, "请上传居住凭证");
            return;
        }
        // Only the family-member type requires a relation code.
        if (identityType == EnumStatus.self_registration_type_2.getIntValue() && residentInfo.getRelHouseHolder() == null) {
            ToastUtils.showShort(context, "请选择与户主关系");
            return;
        }
        // Copies the selected house or houses into residentInfo just before submission, matching
        // the mode that chose them.
        if (isRecord) {
            ListUtils.applyHouseList(residentInfo, houseInfoList);
        } else {
            ListUtils.applyHouse(residentInfo, houseInfo);
        }
        // Tenants become short-stay and must have a lease date, parsed from the yyyy-MM-dd text
        // the date picker writes. All other types become long-stay.
        if (identityType == EnumStatus.self_registration_type_3.getIntValue()) {//租客
            residentInfo.setLiveType(EnumStatus.resident_liveType_short.getIntValue());//短租用户
            String getDateText = checkinDateText.getText().toString();
            if (FormatUtil.isBlank(getDateText)) {
                ToastUtils.showShort(context, "请点击选择租房日期");
                return;
            }
            Date date = FormatUtil.parseDate(getDateText, "yyyy-MM-dd");
            residentInfo.setCheckEndDate(date);
        } else {
            residentInfo.setLiveType(EnumStatus.resident_liveType_long.getIntValue());//长租
        }
        // The identity type doubles as the apply type sent to the server.
        residentInfo.setApplyType(identityType);
        submitCheckin();
    }

    @SuppressWarnings("unused")
    public void gotoIdentityRecognize(View v) {
        // Once recognition is shown as done, tapping again does nothing.
        if (identityVerifiedView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!infoComplete) {
            ToastUtils.showShort(context, "请完成选择居住信息");
            return;
        }
        // For tenants, the lease date must be set before recognition as well as at submit.
        if (identityType == 3) {//租客
            if (FormatUtil.isBlank(checkinDateText.getText().toString())) {
                ToastUtils.showShort(context, "请点击选择租房日期");
                return;
            }
        }
        Intent itemIntent = new Intent(this, TestIdentityRecognizeActivity.class);
        Bundle mBundle2 = new Bundle();
        // Sends the current registration data. The recognition screen returns the updated object
        // under 1004, which replaces residentInfo.
        mBundle2.putSerializable("bean", residentInfo);
        mBundle2.putBoolean("isHaveImage", hasIdentityImage);
        itemIntent.putExtras(mBundle2);
        startActivityForResult(itemIntent, 1004);
    }


    @SuppressWarnings("unused")
    public void liveCardClickAction(View v) {
        // Card photos are locked until the verified view is visible, which happens either after a
        // recognition result or up front for type-1 login users.
        if (identityVerifiedView.getVisibility() != View.VISIBLE) {
            ToastUtils.showShort(context, "请拍照识别身份证件");
        } else {
            // The tapped label's id fixes the slot before the camera opens. An unknown id keeps
            // the previous slot.
            switch (v.getId()) {
                case R.id.livecard_item_1:
                    selectedCardIndex = 1;
                    break;
                case R.id.livecard_item_2:
                    selectedCardIndex = 2;
                    break;
                case R.id.livecard_item_3:
                    selectedCardIndex = 3;
                    break;
            }
            openCardCamera();
        }
    }

    @SuppressWarnings("unused")
    public void liveInfoClickAction(View v) {
        // Buildings can always be loaded. Units need a building, and houses need both a building
        // and a unit; any missing step is reported with a toast and nothing loads.
        switch (v.getId()) {
            case R.id.apt_building_list:
                loadBuildings();
                break;
            case R.id.apt_unit_list:
                if (buildingInfo == null) {
                    ToastUtils.showShort(context, "请先点击选择居住楼栋");
                    return;
                }
                loadUnits();
                break;
            case R.id.apt_house_list:
                if (buildingInfo == null) {
                    ToastUtils.showShort(context, "请先点击选择居住楼栋");
                    return;
                }
                if (unitInfo == null) {
                    ToastUtils.showShort(context, "请先点击选择居住单元");
                    return;
                }
                loadHouses();
                break;
        }
    }

    @SuppressWarnings("unused")
    public void livecardImgClick(View v) {

        // A preview opens only for a slot whose mask is hidden, meaning its upload has succeeded.
        switch (v.getId()) {
            case R.id.livecard_img_1:
                if (card1Mask.getVisibility() == View.GONE) {
                    showCardPopup(liveCardFile1, false);
                }
                break;
            case R.id.livecard_img_2:
                if (card2Mask.getVisibility() == View.GONE) {
                    showCardPopup(liveCardFile2, false);
                }
                break;
            case R.id.livecard_img_3:
                if (card3Mask.getVisibility() == View.GONE) {
                    showCardPopup(liveCardFile3, false);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled chooser or camera, is ignored and leaves all
        // state as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Both capture modes take the same path: they log the slot's file path and upload the
            // current slot. Other or missing content types do nothing.
            case 102:
                if (data != null) {
                    String contentType = data.getStringExtra("contentType");
                    if (!TextUtils.isEmpty(contentType)) {
                        if ("general".equals(contentType)) {
                            String fileName = liveCardFile1;
                            if (selectedCardIndex == 2) {
                                fileName = liveCardFile2;
                            } else if (selectedCardIndex == 3) {
                                fileName = liveCardFile3;
                            }
                            String filePath = FileUtils.getContractFile(getApplicationContext(), fileName).getAbsolutePath();
                            LogUtils.logInfo("filePath", filePath);
                            uploadCardPicture(selectedCardIndex);
                        } else if ("IDCardFront".equals(contentType)) {
                            String fileName = liveCardFile1;
                            if (selectedCardIndex == 2) {
                                fileName = liveCardFile2;
                            } else if (selectedCardIndex == 3) {
                                fileName = liveCardFile3;
                            }
                            String filePath = FileUtils.getContractFile(getApplicationContext(), fileName).getAbsolutePath();
                            LogUtils.logInfo("filePath", filePath);
                            uploadCardPicture(selectedCardIndex);
                        }
                    }
                }
                break;
            case 1004:
                if (data != null) {
                    // The returned object replaces residentInfo and the upload hint is swapped for
                    // the verified view, which unlocks the card slots.
                    residentInfo = (ResidentSelfRegistrationVo) data.getSerializableExtra("bean");
                    LogUtils.logDebug("MainApplication", App.getGson().toJson(residentInfo));
                    hasIdentityImage = true;
                    uploadHintLayout.setVisibility(View.GONE);
                    identityVerifiedView.setVisibility(View.VISIBLE);
                }
                break;
            case 1006:
                // A finished result screen closes this one too and reports success to its caller.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case 1001:
                if (data != null) {
                    // A new building clears the unit and house through onSelectionChanged(0).
                    buildingInfo = (BuildingInfoVo) data.getSerializableExtra("bean");
                    buildingText.setText(buildingInfo.getBuildingName());
                    onSelectionChanged(0);
                }
                break;
            case 1002:
                if (data != null) {
                    unitInfo = (UnitInfoVo) data.getSerializableExtra("bean");
                    // A new unit clears the house through onSelectionChanged(1).
                    unitText.setText(unitInfo.getUnitName());
                    onSelectionChanged(1);
                }
                break;
            case 1003:
                if (data != null) {
                    // In record mode, house names are joined with commas and the trailing comma is
                    // removed. For example, "A" and "B" give "A,B," and then "A,B", while an empty
                    // list leaves "".
                    String houseText = "";
                    if (isRecord) {
                        houseInfoList = (ArrayList<HouseInfoVo>) data.getSerializableExtra("HouseList");
                        for (HouseInfoVo house : houseInfoList) {
                            houseText += house.getHouseName() + ",";
                        }
                        if (!FormatUtil.isBlank(houseText)) {
                            houseText = houseText.substring(0, houseText.length() - 1);
                        }
                    } else {
                        houseInfo = (HouseInfoVo) data.getSerializableExtra("bean");
                        houseText = houseInfo.getHouseName();
                    }
                    // The field is written through this. because a local variable of the same name
                    // shadows it.
                    this.houseText.setText(houseText);
                    onSelectionChanged(2);
                }
                break;
        }
    }

    /**
     * Replaces any earlier preview, dims the window while shown and restores it on dismiss.
     */
    private void showCardPopup(final String fileName, boolean fromLast) {
        if (cardPopup != null) {
            cardPopup.dismiss();
            cardPopup = null;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.card_pic_popup, null);
        cardPopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cardPopup.setTouchable(true);
        cardPopup.setFocusable(true);
        ColorDrawable cd2 = new ColorDrawable(0xb0000000);
        cardPopup.setBackgroundDrawable(cd2);// 必须要设置，否则获取不到焦点
        cardPopup.setAnimationStyle(R.style.popwin_anim_style);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        cardPopup.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        LinearLayout closeView = (LinearLayout) contentView.findViewById(R.id.close_view);
        // Both a touch and a click on the close area dismiss the preview. The null check covers a
        // second event after the first cleared the reference.
        closeView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (cardPopup != null) {
                    cardPopup.dismiss();
                }
                return false;
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cardPopup != null) {
                    cardPopup.dismiss();
                }
            }
        });
        ImageView previewImage = (ImageView) contentView.findViewById(R.id.preview_image);
        // The saved slot file is decoded and scaled by 2.0 for display, while the last-photo path
        // is scaled by 0.8.
        if (fromLast) {
            previewImage.setImageBitmap(BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(lastPhotoPath), 0.8f));
        } else {
            String filePath = FileUtils.getContractFile(getApplicationContext(), fileName).getAbsolutePath();
            previewImage.setImageBitmap(BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(filePath), 2.0f));
        }

        // The preview is centered on the screen using the title view as the window anchor.
        if (!cardPopup.isShowing()) {
            cardPopup.showAtLocation(titleView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 提交入住申请
     */
    private void submitCheckin() {
        // The submit dialog cannot be cancelled. Both API calls reply as 5601, which
        // ActivityHandler turns into the result screen or an error toast.
        progressDialog = LoadingDialog.show(context, getString(R.string.self_checkin_submit), false, null);
        if (isRecord) {//批量入住
            LookdoorApi.insertSelfRegistration(5601, -5001, residentInfo, getHandler());
        } else {//单个入住
            LookdoorApi.addSelfRegistration(5601, -5001, residentInfo, getHandler());
        }
    }

    /**
     * 信息选取状态发生变化时回调
     *
     * @param i
     */
    private void onSelectionChanged(int i) {
        // Choices cascade. Building (0) clears unit and house, unit (1) clears house, and house
        // (2) clears nothing.
        switch (i) {
            case 0:
                unitInfo = null;
                unitText.setText("");
                houseInfo = null;
                houseInfoList = null;
                houseText.setText("");
                LogUtils.logDebug("MainApplication", App.getGson().toJson(buildingInfo));
                break;
            case 1:
                houseInfo = null;
                houseInfoList = null;
                houseText.setText("");
                LogUtils.logDebug("MainApplication", App.getGson().toJson(unitInfo));
                break;
            case 2:
                LogUtils.logDebug("MainApplication", App.getGson().toJson(houseInfo));
                break;
        }
        // Completeness follows the house text rather than the house fields, which covers both
        // single and multi-select modes. For example, with a building and unit set but blank house
        // text it stays false.
        infoComplete = buildingInfo != null && unitInfo != null && !FormatUtil.isBlank(houseText.getText().toString());
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Listeners and the title are set up first, so they exist before the mode-specific views
        // below are configured.
        initListeners();
        identityTypeText = (TextView) findViewCompat(R.id.identity_popup);
        identityTypeText.setOnClickListener(this);
        // In record mode the identity type cannot be changed from its popup and shows a fixed
        // label.
        identityTypeText.setEnabled(!isRecord);
        identityTypeText.setText(isRecord ? "房主" : "");
        relationLayout = findViewCompat(R.id.relation_layout);
        relationText = (TextView) findViewCompat(R.id.choose_relation_text);
        relationText.setOnClickListener(this);
        buildingText = (TextView) findViewCompat(R.id.apt_building_list);
        unitText = (TextView) findViewCompat(R.id.apt_unit_list);
        houseText = (TextView) findViewCompat(R.id.apt_house_list);
        checkinDateText = (TextView) findViewCompat(R.id.checkin_date);
        leaseDateLayout = findViewCompat(R.id.checkin_date_layout);
        houseHintText = (TextView) findViewCompat(R.id.house_hint_view);
        uploadHintLayout = (TextView) findViewCompat(R.id.livecard_hint);
        identityVerifiedView = (TextView) findViewCompat(R.id.identity_verified);
        card1Image = (ImageView) findViewCompat(R.id.livecard_img_1);
        card2Image = (ImageView) findViewCompat(R.id.livecard_img_2);
        card3Image = (ImageView) findViewCompat(R.id.livecard_img_3);
        card1Mask = (ImageView) findViewCompat(R.id.livecard_mask_1);
        card2Mask = (ImageView) findViewCompat(R.id.livecard_mask_2);
        card3Mask = (ImageView) findViewCompat(R.id.livecard_mask_3);
        typeLabel1 = (TextView) findViewCompat(R.id.livecard_item_1);
        typeLabel2 = (TextView) findViewCompat(R.id.livecard_item_2);
        typeLabel3 = (TextView) findViewCompat(R.id.livecard_item_3);
        houseSelectLayout = findViewCompat(R.id.house_select_layout);
        submitButton = (Button) findViewCompat(R.id.btn_checkin_submit);
        // Applies the identity type from the intent to the rows and labels once all views are
        // found.
        updateViewsByIdentityType();
    }

    /**
     * 上传居住凭证图片
     *
     * @param flag
     */
    private void uploadCardPicture(int flag) {
        // Maps the slot to its file and upload request code: 1 gives 5802, 2 gives 5803 and 3
        // gives 5804. The handler uses that code to store the returned path back into the same
        // slot.
        String mFileName = liveCardFile1;
        int requestCode = 5802;
        if (flag == 2) {
            mFileName = liveCardFile2;
            requestCode = 5803;
        } else if (flag == 3) {
            mFileName = liveCardFile3;
            requestCode = 5804;
        }
        String filePath = FileUtils.getContractFile(getApplicationContext(), mFileName).getAbsolutePath();
        // The saved photo is decoded and sent as Base64 text. No loading dialog is shown for
        // uploads.
        LookdoorApi.uploadConfirmFile(requestCode, -5001, BitmapUtil.toBase64(BitmapFactory.decodeFile(filePath)), 1, getHandler());
    }

    /**
     * Holds the activity weakly so pending replies do not keep a closed screen alive. Replies that
     * arrive once the activity is gone or finishing are dropped.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<TestOwnerCheckinActivity> mActivity;

        public ActivityHandler(TestOwnerCheckinActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TestOwnerCheckinActivity theActivity = mActivity.get();
            if (theActivity != null && !theActivity.isFinishing()) {
                switch (msg.what) {
                    // -5001 is the shared error code passed with every request and shows the
                    // server's code and message.
                    case -5001:
                        theActivity.dismissProgress();
                        theActivity.showErrorToast(theActivity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                        break;
                    case 5701:
                        theActivity.dismissProgress();
                        String buildingCode = msg.getData().get("code").toString();
                        String buildingMsg = msg.getData().get("message").toString();
                        // Only the code "200" counts as success. An empty list gets a toast and no
                        // chooser opens.
                        if (buildingCode.equals("200")) {
                            ArrayList<BuildingInfoVo> buildingInfo = (ArrayList<BuildingInfoVo>) msg.obj;
                            if (!ListUtils.isEmpty(buildingInfo)) {
                                theActivity.gotoChooseBuilding(buildingInfo);
                            } else {
                                ToastUtils.showShort(theActivity, "没有获取到楼栋信息");
                            }
                        } else {
                            theActivity.showErrorToast(theActivity, buildingCode, buildingMsg, true);
                        }
                        break;
                    case 5702:
                        theActivity.dismissProgress();
                        String unitCode = msg.getData().get("code").toString();
                        String unitMsg = msg.getData().get("message").toString();
                        if (unitCode.equals("200")) {
                            ArrayList<UnitInfoVo> unitInfo = (ArrayList<UnitInfoVo>) msg.obj;
                            if (!ListUtils.isEmpty(unitInfo)) {
                                theActivity.gotoChooseUnit(unitInfo);
                            } else {
                                ToastUtils.showShort(theActivity, "该单元下没有房屋信息");
                            }
                        } else {
                            theActivity.showErrorToast(theActivity, unitCode, unitMsg, true);
                        }
                        break;
                    case 5703:
                        theActivity.dismissProgress();
                        String houseNumCode = msg.getData().get("code").toString();
                        String houseNumMsg = msg.getData().get("message").toString();
                        if (houseNumCode.equals("200")) {
                            ArrayList<HouseInfoVo> houseNumInfo = (ArrayList<HouseInfoVo>) msg.obj;
                            if (!ListUtils.isEmpty(houseNumInfo)) {
                                theActivity.gotoChooseHouse(houseNumInfo);
                            } else {
                                ToastUtils.showShort(theActivity, "该单元下没有房屋信息");
                            }
                        } else {
                            theActivity.showErrorToast(theActivity, houseNumCode, houseNumMsg, true);
                        }
                        break;
                    // A successful upload returns the stored path in msg.obj. A non-200 reply or a
                    // null path leaves the card masked, so the proof flag stays false.
                    case 5802:
                        String code2 = msg.getData().get("code").toString();
                        msg.getData().get("message").toString();
                        if (code2.equals("200")) {
                            if (msg.obj != null) {
                                LogUtils.logInfo("MainApplication", App.getGson().toJson(msg.obj));
                                theActivity.setCardPicPath((String) msg.obj, 1);
                            }
                        }
                        break;
                    case 5803:
                        String code3 = msg.getData().get("code").toString();
                        msg.getData().get("message").toString();
                        if (code3.equals("200")) {
                            if (msg.obj != null) {
                                LogUtils.logInfo("MainApplication", App.getGson().toJson(msg.obj));
                                theActivity.setCardPicPath((String) msg.obj, 2);
                            }
                        }
                        break;
                    case 5804:
                        String code4 = msg.getData().get("code").toString();
                        msg.getData().get("message").toString();
                        if (code4.equals("200")) {
                            if (msg.obj != null) {
                                LogUtils.logInfo("MainApplication", App.getGson().toJson(msg.obj));
                                theActivity.setCardPicPath((String) msg.obj, 3);
                            }
                        }
                        break;
                    // Both submit variants reply here. Success opens the result screen.
                    case 5601:
                        theActivity.dismissProgress();
                        String code = msg.getData().get("code").toString();
                        String msg_5 = msg.getData().get("message").toString();
                        if (code.equals("200")) {
                            theActivity.gotoCheckinResult();
                        } else {
                            theActivity.showErrorToast(theActivity, code, msg_5, true);
                        }
                        break;
                    // Any unexpected message code is treated as a network failure.
                    default:
                        theActivity.dismissProgress();
                        ToastUtils.showShort(theActivity, theActivity.getString(R.string.network_error));
                        break;
                }
            }
        }
    }

    /**
     * 设置图片路径
     *
     * @param url
     * @param flag
     */
    private void setCardPicPath(String url, int flag) {
        // Owners and family members fill the property fields. Every other type, meaning tenants,
        // fills the contract fields. The slot number picks the field inside each group.
        if (identityType == 1 || identityType == 2) {
            switch (flag) {
                case 1:
                    residentInfo.setPropertyHousePicPath(url);//设置不动产证
                    break;
                case 2:
                    residentInfo.setPropertyPersonPicPath(url);//业主或家属本人
                    break;
                case 3:
                    residentInfo.setPropertyPersonFrontPicPath(url);//业主或家属本人证件正面
                    break;
            }
        } else {//租客
            switch (flag) {
                case 1:
                    residentInfo.setContractInfoPicPath(url);//租赁合同
                    break;
                case 2:
                    residentInfo.setContractPersonPicPath(url);//租赁本人
                    break;
                case 3:
                    residentInfo.setContractOwnerPicPath(url);//业主同意证明
                    break;
            }
        }
        // Refreshes the thumbnail only after the returned path is recorded.
        refreshCardImage(flag);
    }

    /**
     * 加载本地图片
     *
     * @param flag
     */
    private void refreshCardImage(int flag) {
        // The thumbnail is redrawn from the local file at 200 by 200, and that slot's mask is
        // hidden to mark it uploaded.
        String mFileName = liveCardFile1;
        if (flag == 2) {
            mFileName = liveCardFile2;
        } else if (flag == 3) {
            mFileName = liveCardFile3;
        }
        String filePath = FileUtils.getContractFile(getApplicationContext(), mFileName).getAbsolutePath();
        Bitmap bitmap = BitmapUtil.scaleBitmap(BitmapUtil.decodeFile(filePath), 200.0, 200.0);
        switch (flag) {
            case 1:
                card1Image.setImageBitmap(bitmap);
                card1Mask.setVisibility(View.GONE);
                break;
            case 2:
                card2Image.setImageBitmap(bitmap);
                card2Mask.setVisibility(View.GONE);
                break;
            case 3:
                card3Image.setImageBitmap(bitmap);
                card3Mask.setVisibility(View.GONE);
                break;
        }
        // Owners need cards 1 and 2, while family members and tenants also need card 3. For
        // example, an owner with cards 1 and 2 uploaded completes here and enables submit.
        boolean completed = card1Mask.getVisibility() == View.GONE && card2Mask.getVisibility() == View.GONE;
        if (identityType != 1) {
            completed = completed && card3Mask.getVisibility() == View.GONE;
        }
        if (completed) {
            residenceProofReady = true;
            submitButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.identity_popup:
                showHouseTypePopup();
                break;
            case R.id.choose_relation_text:
                showRelationPopup();
                break;
            case R.id.barleft://返回
                finish();
                break;
        }
    }

    /**
     * Saves the picked values so the dialog reopens at the last pick, then writes the date as
     * yyyy-MM-dd for submit to parse.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            pickYear = year;
            pickMonth = monthOfYear;
            pickDay = dayOfMonth;
            Calendar calendar = Calendar.getInstance();
            calendar.set(pickYear, pickMonth, pickDay);
            Date date = calendar.getTime();
            checkinDateText.setText(FormatUtil.formatDate(date, "yyyy-MM-dd"));
        }
    };

    public void showChooseTimeAction(View view) {
        Date nowdate = new Date();
        Calendar nowcalendar = new GregorianCalendar();
        nowcalendar.setTime(nowdate);
        nowcalendar.add(Calendar.DATE, 1);
        Date ndate = nowcalendar.getTime();
        LogUtils.logInfo("MainApplication", "mYear-mMonth-mDay" + pickYear + "-" + pickMonth + "-" + pickDay);
        // With no earlier pick, the dialog starts on tomorrow's date.
        if (pickYear == 0 && pickMonth == 0 && pickDay == 0) {
            pickYear = nowcalendar.get(Calendar.YEAR);
            pickMonth = nowcalendar.get(Calendar.MONTH);
            pickDay = nowcalendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, pickYear, pickMonth, pickDay);
        // The minimum is one second before this time tomorrow, so tomorrow is the earliest
        // selectable day.
        dialog.getDatePicker().setMinDate(ndate.getTime() - 1000L);//选择日期必须等于或者大于明天日期
        dialog.show();
    }
}

/*
 * Shows one house: a header with the logged-in user, the address and a resident count, followed by
 * a grid of every resident. onCreate reads the house entry from the intent and starts loading the
 * residents with message codes 5601/-5601 before it builds the views. MyHouseActivityHandler then
 * fills the grid or shows the empty layout with its retry button. Owner-only actions ask the
 * server for the owner-check state (5605) or the door-plate settings (5606) and open the matching
 * screen. Resident detail screens are started for result: code 3 closes this screen upward, and
 * code 4 reloads the list.
 */
package com.norvizo.watchfield.activity.house;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.drarivik.client.vo.hjapp.confirm.HouseOwnerCheckVo;
import com.norvizo.drarivik.client.vo.hjapp.house.SetPhoneOpenDoorLdVo;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.ResidentBaseInfoAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.CircularImage;
import com.norvizo.watchfield.view.GridViewWithHeaderAndFooter;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看房屋界面
 */
@SuppressLint("InflateParams")
public class MyHouseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridViewWithHeaderAndFooter gridView;

    private ResidentBaseInfoAdapter adapter;
    /** 头部view */
    private View headerView;
    private CircularImage avatarView;
    private ImageView identityIcon;
    private TextView addressView;
    private TextView nameView;
    private TextView applyView;
    /** 居住人数 */
    private TextView countView;
    private Button retryButton;

    private LinearLayout emptyLayout;

    /**
     * Replaced wholesale by each successful 5601 reply; bindResidents copies it into the adapter.
     */
    private List<ResidentBaseInfoVo> residents = new ArrayList<ResidentBaseInfoVo>();
    /**
     * The resident whose trimmed mobile number matches the login number. It gates the avatar click
     * and owner-only item clicks, and stays null until a load finds a match.
     */
    private ResidentBaseInfoVo selfInfo;

    private Context context;
    /** 标题 */
    private TextView titleView;
    private ImageButton backButton;
    private ImageButton addButton;

    /** 条目数据 */
    private ResidentLiveVo liveVo;
    /**
     * Value of the "TAG" extra; "ADDHOUSESUCCESS" makes leaving this screen return RESULT_OK.
     */
    private String fromTag;

    /**
     * Created lazily on the main thread, so replies run on the main looper and cannot be handled
     * before onCreate has finished initViews.
     */
    private Handler handler;

    public Handler getHandler() {
        if (handler == null) {
            handler = new MyHouseActivityHandler(this);
        }
        return handler;
    }

    /**
     * Holds the activity weakly so queued replies do not keep a closed screen alive; every reply
     * first closes the loading dialog.
     */
    static class MyHouseActivityHandler extends Handler {
        private WeakReference<MyHouseActivity> activityRef;

        public MyHouseActivityHandler(MyHouseActivity activity) {
            activityRef = new WeakReference<MyHouseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyHouseActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.dismissProgress();
                switch (msg.what) {

                case 5601: // 查看房屋信息
                    String code = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        // A 200 reply with a null obj leaves the grid and empty layout as they
                        // were.
                        if (msg.obj != null) {
                            activity.residents.clear();
                            activity.residents = (List<ResidentBaseInfoVo>) msg.obj;
                            activity.bindResidents();
                            // The grid stays hidden from initViews until the first successful
                            // load, which also hides the empty layout.
                            activity.gridView.setVisibility(View.VISIBLE);
                            activity.emptyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        activity.gridView.setVisibility(View.GONE);
                        activity.emptyLayout.setVisibility(View.VISIBLE);
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                    
                case 5605: // 查看户主验证
                    String code3 = msg.getData().get("code").toString();
                    String message3 = msg.getData().get("message").toString();
                    if (code3.equals("200")) {

                        boolean flag = false;
                        if (msg.obj != null) {
                            HouseOwnerCheckVo result = (HouseOwnerCheckVo) msg.obj;
                            if (result != null) {
                                // Check flags 1, 2 and 3 open the result screen; a null flag or
                                // any other value, such as 0, opens the screen that starts the
                                // owner check.
                                if (result.getCheckFlag() != null && (result.getCheckFlag() == 1 || result.getCheckFlag() == 2 || result.getCheckFlag() == 3)) {
                                    flag = true;
                                }
                            }
                        }
                        if (flag) {
                            // * 户主审核结果页
                            Intent checkHouseHold = new Intent(activity, CheckHouseHoldResultActivity.class);
                            activity.startActivity(checkHouseHold);
                        } else {
                            // * 户主审核页
                            Intent checkHouseHold = new Intent(activity, CheckHouseHoldActivity.class);
                            activity.startActivity(checkHouseHold);
                        }
                    } else {
                        activity.showErrorToast(activity, code3, message3, true);
                    }
                    break;

                case 5606: // 门牌设置信息

                    String code4 = msg.getData().get("code").toString();
                    String message4 = msg.getData().get("message").toString();
                    if (code4.equals("200")) {

                        // 获得门牌设置数据，转入门牌设置界面
                        SetPhoneOpenDoorLdVo outPutDeviceVos = (SetPhoneOpenDoorLdVo) msg.obj;

                        // When nickname, telephone and picture path are all null, the hint screen
                        // opens; if any one is set, the settings screen opens. Both screens
                        // receive the settings object as "NumberOpenDoor".
                        if (outPutDeviceVos.getHouseNickname() == null && outPutDeviceVos.getTelephone() == null && outPutDeviceVos.getHousePicPath() == null) {
                            Intent intent = new Intent();
                            intent.setClass(activity, HouseNumberSetHintActivity.class);
                            intent.putExtra("NumberOpenDoor", outPutDeviceVos);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(activity, HouseNumberSetActivity.class);
                            intent.putExtra("NumberOpenDoor", outPutDeviceVos);
                            activity.startActivity(intent);
                        }

                    } else {
                        activity.showErrorToast(activity, code4, message4, true);
                    }

                    break;

                // -5001 is the failure code shared by the 5605 and 5606 requests; it only shows a
                // toast and leaves the grid as it was.
                case -5001:
                    activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;

                // A failed resident load shows the empty layout so the user can retry.
                case -5601: // 查看房屋信息失败
                    activity.gridView.setVisibility(View.GONE);
                    activity.emptyLayout.setVisibility(View.VISIBLE);
                    activity.showErrorToast(activity, msg.getData().get("code").toString(), msg.getData().get("message").toString(), true);
                    break;

                default:
                    activity.gridView.setVisibility(View.GONE);
                    activity.emptyLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showShort(activity, activity.getString(R.string.request_error));
                    break;
                }
            }
        }
    }

    // 根据房屋ID：加载该房屋所有住户服务
    private void loadHouseResidents() {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        LookdoorApi.getHouseLiveInfos(5601, -5601, liveVo.getHouseCode(), getHandler());
    }

    /**
     * Needs context to be set already, because ContextCompat.getDrawable uses it.
     */
    private void initHeader() {
        UserLoginEntity userEntity = ListUtils.getLoginUser(this);

        headerView = getLayoutInflater().inflate(R.layout.view_my_house_header, null);

        avatarView = (CircularImage) headerView.findViewById(R.id.imgAvatar);

        if (!FormatUtil.isBlank(userEntity.getHeaderImagUrl())) {
            ListUtils.loadImage(true, R.drawable.default_header_normal, userEntity.getHeaderImagUrl(), avatarView);
        } else {
            avatarView.setImageResource(R.drawable.default_header_normal);
        }

        avatarView.setOnClickListener(this);
        nameView = (TextView) headerView.findViewById(R.id.txtUserName);
        // This type-based text is only a fallback: the chain below overwrites it whenever any of
        // resident name, nickname or login number is non-null. For example, with type 2, a null
        // resident name and nickname "x", the header shows "x".
        if (userEntity.getTypeId() == 1) {
            nameView.setText(userEntity.getResidentName());
        } else {
            nameView.setText("手机：" + userEntity.getLoginNum());
        }

        if (userEntity.getResidentName() != null) {
            nameView.setText(userEntity.getResidentName());
        } else if (userEntity.getNickName() != null) {
            nameView.setText(userEntity.getNickName());
        } else if (userEntity.getLoginNum() != null) {
            nameView.setText(userEntity.getLoginNum());
        }

        identityIcon = (ImageView) headerView.findViewById(R.id.imgIcon);
        // Type id 1 marks the owner and gets the owner icon; every other type gets the family
        // icon.
        if (App.getInstance().getHelper().getLoginUser().getTypeId() == 1) {
            identityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_owner));
        } else {
            identityIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_family));
        }

        addressView = (TextView) headerView.findViewById(R.id.txtHouseAddress);
        String address = ListUtils.getResidentAddress(liveVo);
        addressView.setText(address);

        applyView = (TextView) headerView.findViewById(R.id.txtApply);
        applyView.setOnClickListener(this);
        
        // Filled by bindResidents after each load.
        countView = (TextView) headerView.findViewById(R.id.txtCount);
    }
    
    /**
     * Rebuilds the adapter from residents and picks out selfInfo; if several residents match the
     * login number, the last one wins.
     */
    private void bindResidents() {
        adapter.clear();
        if (!ListUtils.isEmpty(residents)) {
            for (int i = 0; i < residents.size(); i++) {
                // Compares trimmed numbers, so surrounding spaces on either side do not prevent a
                // match.
                if (residents.get(i).getTelmobile() != null && residents.get(i).getTelmobile().trim().equals(App.getInstance().getHelper().getLoginUser().getLoginNum().trim())) {
                    selfInfo = residents.get(i);
                }
            }
            adapter.addAll(residents);
        }
        
        // Set even for an empty list, so the header then shows "0".
        countView.setText(""+residents.size());
        
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews() {
        super.initViews();
        UserLoginEntity userEntity = ListUtils.getLoginUser(this);

        // Runs the title-bar setup first, because initHeader and the rest of initViews come after
        // it.
        initListeners();

        gridView = (GridViewWithHeaderAndFooter) findViewCompat(R.id.gridView);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        initHeader();
        emptyLayout = (LinearLayout) findViewCompat(R.id.emptyLayout);
        retryButton = (Button) findViewCompat(R.id.btnRetry);
        retryButton.setOnClickListener(this);

        // Both views start hidden so that nothing shows until the first reply decides between the
        // grid and the empty layout.
        gridView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // The header must be added before setAdapter, and onItemClick relies on the header row
        // reporting id -1.
        gridView.addHeaderView(headerView);

        adapter = new ResidentBaseInfoAdapter(context);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(this);

    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.txtTitle);
        titleView.setText(R.string.my_house);

        backButton = (ImageButton) findViewCompat(R.id.btnBack);

        addButton = (ImageButton) findViewCompat(R.id.btnAdd);

        // The stored block index can point past a shorter list; it is reset to 0 and saved back.
        // For example, 3 blocks with a stored index of 5 give index 0.
        List<BlockInfoVo> blocks = App.getInstance().getHelper().getBlockList();
        Integer currentIndex = App.getInstance().getHelper().getBlockIndex(this);

        if (!ListUtils.isEmpty(blocks)) {
            if (currentIndex >= blocks.size()) {
                currentIndex = 0;
                App.getInstance().getHelper().setBlockIndex(currentIndex, this);
            }
        }

        // The door-plate button appears only when the current block has type 1; with no blocks it
        // stays hidden.
        if (!ListUtils.isEmpty(blocks) && blocks.get(currentIndex).getBlockType() == 1) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }

        addButton.setImageResource(R.drawable.ic_help);

        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        titleView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored for every request code.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
        // A resident screen that returns RESULT_OK under code 3 closes this screen and passes
        // RESULT_OK up.
        case 3:
            setResult(RESULT_OK);
            finish();
            break;

        case 4:
            // Code 4 comes from another member's detail screen; a returned RESULT_OK reloads the
            // residents.
            loadHouseResidents();
            break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btnBack:

            // Callers that passed "ADDHOUSESUCCESS" as the TAG extra get RESULT_OK when the user
            // leaves.
            if (fromTag != null && fromTag.equals("ADDHOUSESUCCESS")) {
                setResult(RESULT_OK);
            }
            finish();

            break;
        case R.id.txtApply: // 增加居住申请
            // Non-owners see the notice dialog instead of the request.
            if (App.getInstance().getHelper().getLoginUser().getTypeId() != 1) { // 户主才能业主入驻
                showNoticeDialog();
                return;
            }

            // 检查该用户是否已经认证
            progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
            // The reply arrives as 5605, or -5001 on failure.
            LookdoorApi.getHouseOwnerCheckInfo(5605, -5001, liveVo.getHouseCode(), getHandler());

            break;

        case R.id.btnRetry:
            loadHouseResidents();
            break;

        case R.id.btnAdd: // 门牌设置

            if (App.getInstance().getHelper().getLoginUser().getTypeId() != 1) {
                showNoticeDialog();
                return;
            }

            progressDialog = LoadingDialog.show(this, getString(R.string.request_wait), false, null);
            // The reply arrives as 5606, or -5001 on failure.
            LookdoorApi.getSetPhoneOpenDoor(5606, -5001, liveVo.getHouseCode(), getHandler());

            break;

        case R.id.imgAvatar:

            // Does nothing until a load has found the user's own resident entry.
            if (selfInfo != null) {

                Intent intent = new Intent(this, HouseResidentInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putSerializable("ResidentBaseInfoVo", selfInfo);
                bundle.putSerializable("ResidentLiveVo", liveVo);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }

            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_house);

        context = this;

        liveVo = (ResidentLiveVo) getIntent().getSerializableExtra("ResidentLiveVo");
        if (liveVo == null) {
            finish();
            return;
        }

        fromTag = getIntent().getStringExtra("TAG");

        App.getInstance().getHelper().setHouseCode(liveVo.getHouseCode());

        loadHouseResidents();

        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // id -1 marks the header row, which has no resident behind it.
        if (id == -1L) {
            // header
            return;
        }

        ResidentBaseInfoVo info = (ResidentBaseInfoVo) gridView.getOriginalAdapter().getItem(position);
        // Only an owner's clicks open details; for any other user, or before selfInfo is found,
        // item clicks do nothing.
        if (selfInfo != null && selfInfo.getIsOwner() == 1) { // 户主

            String tmobile = info.getTelmobile();
            UserLoginEntity userEntity = ListUtils.getLoginUser(this);

            Bundle bundle = new Bundle();
            bundle.putSerializable("ResidentBaseInfoVo", info);
            bundle.putSerializable("ResidentLiveVo", liveVo);

            // 如果相等，进入本人住户信息界面
            if (!FormatUtil.isBlank(tmobile) && tmobile.trim().equals(userEntity.getLoginNum().trim())) {
                Intent intent = new Intent(this.context, HouseResidentInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            } else { // 家庭成员才会进入
                Intent intent = new Intent(this.context, HouseResidentOtherInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("HouseOwnerId", selfInfo.getResidentid().toString());
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same result rule as the back button, then finishes and returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (fromTag != null && fromTag.equals("ADDHOUSESUCCESS")) {
                setResult(RESULT_OK);
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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

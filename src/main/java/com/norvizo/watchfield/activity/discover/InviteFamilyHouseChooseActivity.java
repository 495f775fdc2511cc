/*
 * Lists the logged-in user's houses and, when one is tapped, decides whether a visitor invitation
 * can be sent for it before opening InviteFamilyActivity. initViews starts the house-list request
 * with getHandler() as the callback. ChooseHouseHandler receives the reply under the same two
 * message codes, caches the list in the app helper and switches among the list, empty and error
 * layouts. onItemClick checks the house's provideApp flag and its block's isCoverAccess value. It
 * then shows a dialog or a toast, or starts InviteFamilyActivity with the house and, for some
 * door-open types, a psw extra.
 */
package com.norvizo.watchfield.activity.discover;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.CommunityDao;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.DynamicConfigVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.ResidentLiveAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.service.LoginExpandService;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("CutPasteId")
public class InviteFamilyHouseChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleView;

    /**
     * Pull-to-refresh and load-more are both turned off in initViews, so the list reloads only
     * through loadHouses.
     */
    private XListView houseListView;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;

    private Button retryButton;

    private ResidentLiveAdapter houseAdapter;

    /**
     * Created on first use by getHandler and then reused for every request.
     */
    private Handler handler;
    
    /**
     * Reloads from the helper's cached list, not from the message, so it must run after
     * setResidentLiveList.
     */
    private void refreshHouseList() {
        houseAdapter.clear();
        List<ResidentLiveVo> residentLiveVos = App.getInstance().getHelper().getResidentLiveList();
        houseAdapter.addAll(residentLiveVos);
        houseAdapter.notifyDataSetChanged();
    }


    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.title);
        titleView.setText(R.string.open_door_cannan_title);

        findViewCompat(R.id.back).setOnClickListener(this);
    }

    public Handler getHandler() {
        if (handler == null) {
            // The handler keeps only a weak reference, so a reply that arrives after the activity
            // is gone is dropped.
            handler = new ChooseHouseHandler(this);
        }
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.retryBtn:
                // Retry always shows the progress dialog, even if the first load did not.
                loadHouses(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door_cannan_house_choose);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //头部和底部会被回调，此时id为－1
        if (id == -1) {
            return;
        }
        // The item comes from adapterView.getAdapter(), which lets that adapter map the position
        // when the list has header rows.
        ResidentLiveVo residentLiveVo = (ResidentLiveVo) adapterView.getAdapter().getItem(position);
        CommunityDao dao = new CommunityDao(App.getInstance());
        Log.i("cannandialogView",residentLiveVo.getProvideApp()+"-----------");
        // Any provideApp value other than "1", null included, shows a one-button dialog and stops
        // here.
        if (!"1".equals(residentLiveVo.getProvideApp())) {
            final Dialog dialog = new Dialog(this, R.style.CustomDialog);
            View dialogView = getLayoutInflater().inflate(R.layout.view_dialog_ok_command, null);
            dialogView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(dialogView);
            dialog.show();
            return;
        }
        // Starts as an empty object. If no cached block matches the code, isCoverAccess stays
        // null, becomes 2 below, and the house gets the "not covered" toast.
        BlockInfoVo infoVo = new BlockInfoVo();
        List<BlockInfoVo> infoVos = App.getInstance().getHelper().getBlockList();
        for (int i = 0; i < infoVos.size(); i++) {
            if (residentLiveVo.getBlockCode().equals(infoVos.get(i).getBlockCode())) {
                infoVo = infoVos.get(i);
                break;
            }
        }
        if (null == infoVo.getIsCoverAccess()) {
            infoVo.setIsCoverAccess(2);
        }
        // Only values 1, 2 and 3 are handled; any other value does nothing.
        if (infoVo.getIsCoverAccess() == 1) { //覆盖
            String pwd = dao.getOpenDoorPwd(residentLiveVo.getBlockCode());
            // With no stored password, the block's dynamic config JSON decides the path: types "4"
            // and "5" both compute a dynamic password and pass it as psw, and any other type shows
            // a toast.
            if (null == pwd) {
                UserLoginEntity userLoginEntity= ListUtils.getLoginUser(this);
                String dynamicConfigVoJson = infoVo.getDynamicConfigJson();
                DynamicConfigVo dynamicConfigVo = App.getGson().fromJson(dynamicConfigVoJson,DynamicConfigVo.class);
                String value = dynamicConfigVo.getAppOpendoorType();
                LogUtils.logDebug("cannan",value);
                if ("4".equals(value)) {
                    String psw =ListUtils.getDynamicPassword(userLoginEntity,infoVo);
                    Intent intent = new Intent(this, InviteFamilyActivity.class);
                    // If InviteFamilyActivity is already in the task, the activities above it are
                    // cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ResidentLiveVo", residentLiveVo);
                    intent.putExtras(bundle);
                    intent.putExtra("psw", psw);
                    startActivity(intent);
                } else if ("5".equals(value)) {
                    String psw = ListUtils.getDynamicPassword(userLoginEntity,infoVo);
                    Intent intent = new Intent(this, InviteFamilyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ResidentLiveVo", residentLiveVo);
                    intent.putExtras(bundle);
                    intent.putExtra("psw", psw);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort(this,"该房屋暂不支持访客邀请");
                }
            } else {
                // With a stored password, no psw extra is sent, because InviteFamilyActivity reads
                // the same store itself.
                Intent intent = new Intent(this, InviteFamilyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ResidentLiveVo", residentLiveVo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (infoVo.getIsCoverAccess() == 2) {
            ToastUtils.showShort(this,"该房间所在小区暂未覆盖lookdoor智慧门禁服务");
        } else if (infoVo.getIsCoverAccess() == 3) {
            ToastUtils.showShort(this,"您没有该房间的所在小区的门禁权限，请持身份有效证件到物业办理开通。");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the progress dialog is open, Back only closes it, and super is not called, so
            // the activity stays.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void loadHouses(boolean showProgress) {
        if (showProgress) {
            progressDialog = LoadingDialog.show(this, getString(R.string.comm_please_wait), false, null);
        }
        // Success and failure replies both arrive at getHandler() under the two codes passed here.
        LookdoorApi.getLiveHouseList(5605, -5001, getHandler());

    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        houseListView = (XListView) findViewCompat(R.id.housesList);
        houseListView.setPullRefreshEnable(false);
        houseListView.setPullLoadEnable(false);
        houseListView.setOnItemClickListener(this);

        houseAdapter = new ResidentLiveAdapter(this);
        houseListView.setAdapter(houseAdapter);

        emptyLayout = (LinearLayout) findViewCompat(R.id.emptyLayout);
        errorLayout = (LinearLayout) findViewCompat(R.id.errorLayout);
        retryButton = (Button) findViewCompat(R.id.retryBtn);
        retryButton.setOnClickListener(this);

        //判断本地是否有小区数据
        List<BlockInfoVo> listBlock = App.getInstance().getHelper().getBlockList();
        // With cached blocks, the load shows a progress dialog and all three layouts stay hidden
        // until the reply. Without them, LoginExpandService is started and the empty layout shows
        // while loading, with no dialog.
        if (!ListUtils.isEmpty(listBlock)) {
            loadHouses(true);
            houseListView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            startService(new Intent(this, LoginExpandService.class));
            //没有的话就请求网络
            loadHouses(false);
            houseListView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    static class ChooseHouseHandler extends Handler {
        private WeakReference<InviteFamilyHouseChooseActivity> activityRef;

        public ChooseHouseHandler(InviteFamilyHouseChooseActivity activity) {
            this.activityRef = new WeakReference<InviteFamilyHouseChooseActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            InviteFamilyHouseChooseActivity activity = activityRef.get();
            // Messages for a missing or finishing activity are ignored.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Runs before the switch, so every reply closes the progress dialog.
            activity.dismissProgress();


            switch (msg.what) {
                case 5605:
                    // Each reply carries code and message strings in its data bundle, and only
                    // "200" counts as success.
                    String code5 = msg.getData().get("code").toString();
                    String message5 = msg.getData().get("message").toString();
                    if (code5.equals("200")) {
                        if (msg.obj != null) {
                            List<ResidentLiveVo> houseList = (List<ResidentLiveVo>) msg.obj;

                            // The list is cached even when it is empty, so the cache always holds
                            // the latest successful reply.
                            App.getInstance().getHelper().setResidentLiveList(houseList);
                            if (!ListUtils.isEmpty(houseList)) {
                                activity.houseListView.setVisibility(View.VISIBLE);
                                activity.errorLayout.setVisibility(View.GONE);
                                activity.emptyLayout.setVisibility(View.GONE);
                                activity.refreshHouseList();
                            } else {
                                activity.houseListView.setVisibility(View.GONE);
                                activity.errorLayout.setVisibility(View.GONE);
                                activity.emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            activity.houseListView.setVisibility(View.GONE);
                            activity.errorLayout.setVisibility(View.GONE);
                            activity.emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        activity.houseListView.setVisibility(View.GONE);
                        activity.errorLayout.setVisibility(View.VISIBLE);
                        activity.emptyLayout.setVisibility(View.GONE);
                        activity.showErrorToast(activity, code5, message5, true);
                    }
                    break;
                case -5001:
                    // This failure path shows the error layout, with its retry button, plus an
                    // error toast.
                    String code2 = msg.getData().get("code").toString();
                    String message2 = msg
                            .getData().get("message").toString();
                    activity.houseListView.setVisibility(View.GONE);
                    activity.errorLayout.setVisibility(View.VISIBLE);
                    activity.emptyLayout.setVisibility(View.GONE);
                    activity.showErrorToast(activity,code2,
                                    message2, true);
                    break;
                default:
                    // Any other message code only shows a generic service error toast and leaves
                    // the layouts unchanged.
                    ToastUtils.showShort(activity, activity.getString(R.string.description_exception_service));
                    break;
            }

        }
    }
}

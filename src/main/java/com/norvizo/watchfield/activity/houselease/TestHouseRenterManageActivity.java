/*
 * Lists the people linked to one house, passed in as houseExtendInfoVo, in two lists: applicants
 * not yet checked and residents already checked in. refreshLists asks LookdoorApi for both lists,
 * and when the code is 200 the MessageHandler fills each adapter from the reply object. Tapping a
 * row opens the approve screen with the record, the house and a flag for the list it came from. An
 * OK return reloads both lists without a progress dialog.
 */
package com.norvizo.watchfield.activity.houselease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.record.HouseExtendInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.record.LiveInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.resident.LiveInfoAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.ViewUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class TestHouseRenterManageActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    /**
     * Adapters for the two lists; LiveInfoAdapter gets false for the unchecked list and true for
     * the checked one.
     */
    private LiveInfoAdapter noCheckAdapter, checkAdapter;
    private ListView noCheckListView, checkListView;
    private TextView houseAddressView;
    private HouseExtendInfoVo houseExtendInfo;

    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_houselease_renter_edit);
        context = this;
        houseExtendInfo = (HouseExtendInfoVo) getIntent().getSerializableExtra("houseExtendInfoVo");
        initViews();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.title_middle_tv)).setText("");
        findViewCompat(R.id.title_left_btn_iv).setOnClickListener(this);
    }

    public Handler getMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new MessageHandler(this);
        }
        return messageHandler;
    }

    static class MessageHandler extends Handler {
        private WeakReference<TestHouseRenterManageActivity> activityRef;

        public MessageHandler(TestHouseRenterManageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TestHouseRenterManageActivity activity = activityRef.get();
            // Replies that arrive after the activity is gone or finishing are ignored; the weak
            // reference lets the activity be collected in the meantime.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            switch (msg.what) {
                case -5503:
                    activity.showErrorToast(activity, code, message, true);
                    break;
                // The unchecked-list reply does not close the progress dialog, because only
                // fetchCheckList shows one; the 5602 and default branches close it.
                case 5601:
                    if (code.equals("200")) {
                        // A 200 reply with a null object leaves the current list unchanged.
                        if (msg.obj != null) {
                            LogUtils.logInfo("setNoCheckDataAction", App.getGson().toJson(msg.obj));
                            activity.fillNoCheckList((List<LiveInfoVo>) msg.obj);
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case 5602:
                    activity.dismissProgress();
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            LogUtils.logInfo("setLivedDataAction", App.getGson().toJson(msg.obj));
                            activity.fillCheckList((List<LiveInfoVo>) msg.obj);
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                default:
                    activity.dismissProgress();
                    ToastUtils.showShort(activity, activity.getString(R.string.connector_view_timeout));
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        houseAddressView = (TextView) findViewCompat(R.id.house_addr_tv);
        houseAddressView.setText(houseExtendInfo.getHouseAddress());
        noCheckListView = (ListView) findViewCompat(R.id.no_check_lv);
        checkListView = (ListView) findViewCompat(R.id.check_lv);
        noCheckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that report id -1 are ignored, so only adapter items are opened.
                if (id == -1) {
                    return;
                }
                LiveInfoVo liveInfo = (LiveInfoVo) parent.getAdapter().getItem(position);
                openApproveActivity(liveInfo, false);
            }
        });
        checkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == -1) {
                    return;
                }
                LiveInfoVo liveInfo = (LiveInfoVo) parent.getAdapter().getItem(position);
                openApproveActivity(liveInfo, true);
            }
        });

        noCheckAdapter = new LiveInfoAdapter(context, false);
        noCheckListView.setAdapter(noCheckAdapter);

        checkAdapter = new LiveInfoAdapter(context, true);
        checkListView.setAdapter(checkAdapter);

        // The first load passes false, so a progress dialog is shown.
        refreshLists(false);
    }

    // --------------------------------------------------------
    //  Actions
    // --------------------------------------------------------

    private void refreshLists(boolean isAutoRefresh) {
        // Both requests start together and their replies can arrive in either order; each reply
        // fills only its own list.
        loadNoCheckList();
        fetchCheckList(isAutoRefresh);
    }

    private void loadNoCheckList() {
        LookdoorApi.getHouseApplyPersons(5601, -5001,
                houseExtendInfo.getHouseCode(), getMessageHandler());
    }

    private void fetchCheckList(boolean isAutoRefresh) {
        // Automatic reloads after returning from another screen skip the progress dialog.
        if (!isAutoRefresh) {
            progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        }
        LookdoorApi.getHouseLivedPersons(5602, -5001,
                houseExtendInfo.getHouseCode(), houseExtendInfo.getUnitCode(), getMessageHandler());
    }

    /**
     * Replaces the whole list content, then resizes the ListView to fit its items through
     * ViewUtil.
     */
    private void fillNoCheckList(List<LiveInfoVo> liveInfos) {
        noCheckAdapter.clear();
        noCheckAdapter.addAll(liveInfos);
        noCheckAdapter.notifyDataSetChanged();
        ViewUtil.setListViewHeight(noCheckListView);
    }

    private void fillCheckList(List<LiveInfoVo> liveInfos) {
        checkAdapter.clear();
        checkAdapter.addAll(liveInfos);
        checkAdapter.notifyDataSetChanged();
        ViewUtil.setListViewHeight(checkListView);
    }

    /**
     * checkFlag tells the approve screen whether the record came from the checked list (true) or
     * the unchecked one (false); request code 1002 brings the result back here.
     */
    private void openApproveActivity(LiveInfoVo liveInfo, boolean checkFlag) {
        Intent intent = new Intent(context, TestHouseRenterApproveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("liveInfoVo", liveInfo);
        bundle.putSerializable("houseExtendInfoVo", houseExtendInfo);
        bundle.putBoolean("checkFlag", checkFlag);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Either request code reloads both lists; only 1002 is started from this screen.
            case 1001:
                refreshLists(true);
                break;
            case 1002:
                refreshLists(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn_iv:
                finish();
                break;
        }
    }

}

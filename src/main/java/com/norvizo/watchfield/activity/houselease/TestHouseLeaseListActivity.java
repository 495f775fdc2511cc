/*
 * Lists the user's extended house records and sends a tapped record to either the release screen
 * or the renter-management screen. The isReleaseFlag extra, true when absent, picks both the title
 * and the destination. requestList shows a loading dialog and asks LookdoorApi for the list.
 * LeaseListHandler receives the reply as 5503 or -5503, dismisses the dialog and fills the adapter
 * through updateList. A release screen that returns OK makes the list reload.
 */
package com.norvizo.watchfield.activity.houselease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.record.HouseExtendInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.resident.HouseExtendInfoAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
  * Description : 房屋出租
 */
public class TestHouseLeaseListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener, AdapterView.OnItemClickListener {
    /**
     * Assigned in onCreate before initViews, which passes it to the adapter; if the assignment
     * moved after initViews, the adapter would get null.
     */
    private Context context;
    private XListView listView;
    private HouseExtendInfoAdapter  adapter;
    private Handler handler;
    /**
     * Must be read before initViews, because initListeners picks the title from it.
     */
    private boolean releaseFlag = true;//是否是房屋出租发布


    private void requestList() {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        LookdoorApi.getExtendHouseList(5503, -5503, getHandler());
    }

    /**
     * Static with a weak reference, so a pending reply does not keep the activity alive. Replies
     * arriving after it is gone or finishing are ignored.
     */
    static class LeaseListHandler extends Handler {
        private WeakReference<TestHouseLeaseListActivity> activityRef;

        public LeaseListHandler(TestHouseLeaseListActivity activity) {
            activityRef = new WeakReference<TestHouseLeaseListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TestHouseLeaseListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing())
                return;
            activity.dismissProgress();
            // Both keys are read for every what, before the switch.
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            switch (msg.what) {
                case 5503:
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            // Logs the raw list as JSON under the tag SignatureActivity before
                            // showing it.
                            LogUtils.logInfo("SignatureActivity", App.getGson().toJson(msg.obj));
                            activity.updateList((List<HouseExtendInfoVo>) msg.obj);
                        } else {
                            // A success without a body shows a notice that no record was added and
                            // leaves the list as it was.
                            ToastUtils.showShort(activity, "未添加备案信息");
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case -5503:
                    activity.showErrorToast(activity, code, message, true);
                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.toast_exception));
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        listView = (XListView) findViewCompat(R.id.list_view);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        // Pull-to-refresh and load-more are both off. Reloading happens only through requestList:
        // once at start and again after an OK release result.
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        adapter = new HouseExtendInfoAdapter(context);
        listView.setAdapter(adapter);
        requestList();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        TextView title = (TextView) findViewCompat(R.id.title_tv);
        title.setText(releaseFlag ? "房屋出租发布" : "租客管理");
        findViewCompat(R.id.btn_back).setOnClickListener(this);
    }

    public Handler getHandler() {
        if (handler == null)
            handler = new LeaseListHandler(this);
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // Only returns from release (1001) reload the list. Renter-management returns use 1002
            // and fall to the default branch.
            case 1001:
                requestList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houselease_list);
        context = this;
        releaseFlag = getIntent().getBooleanExtra("isReleaseFlag", true);
        initViews();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onNoProgressRefresh() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rows with id -1 are skipped, so the cast below is applied only to rows with a real id.
        if (id == -1) {
            return;
        }
        HouseExtendInfoVo infoVo = (HouseExtendInfoVo) adapterView.getAdapter().getItem(position);
        LogUtils.logInfo("MainApplication", App.getGson().toJson(infoVo));
        Bundle bundle = new Bundle();
        bundle.putSerializable("houseExtendInfoVo", infoVo);
        Intent intent = new Intent(this, releaseFlag ? TestHouseReleaseActivity.class : TestHouseRenterManageActivity.class);
        intent.putExtras(bundle);
        // The request code follows the destination, 1001 for release and 1002 for renter
        // management, matching the switch in onActivityResult.
        startActivityForResult(intent, releaseFlag ? 1001 : 1002);
    }

    private void updateList(List<HouseExtendInfoVo> extendHouses) {
        // Clears before adding, so each reply replaces the previous rows rather than appending to
        // them.
        adapter.clear();
        adapter.addAll(extendHouses);
        adapter.notifyDataSetChanged();
    }
}

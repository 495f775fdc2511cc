/*
 * Lists emergency phone numbers for the saved residential block, fetched from LookdoorApi with
 * that block's code. The reply reaches PhoneListHandler, which chooses between the list, the empty
 * view and the network-error view, and fills the adapter. Tapping a row opens
 * EmergencyPhoneDetailActivity, tapping a row's phone control opens the dial confirmation, and the
 * retry text reloads. onResume and onPause time each visit and report the seconds as an event.
 */
package com.norvizo.watchfield.activity.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.emergency.EmergencyPhoneVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.EmergencyPhoneAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 紧急求助电话列表
 */
public class EnmergencyPhoneListActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener {

    /**
     * Pull-to-load and pull-to-refresh are both disabled, so only loadPhoneList refreshes the
     * data.
     */
    private XListView listView;
    private EmergencyPhoneAdapter adapter;
    /**
     * Replaced as a whole by each non-empty success reply; refreshAdapter then copies it into the
     * adapter.
     */
    private List<EmergencyPhoneVo> phoneList = new ArrayList<EmergencyPhoneVo>();
    private TextView titleView;
    /** 各种状态的页面 */
    private LinearLayout emptyView, networkErrorView;
    /** 界面停留时间统计 */
    private Date resumeTime, pauseTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(2131361860);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        listView = (XListView) findViewCompat(R.id.xlistview);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        adapter = new EmergencyPhoneAdapter(this);
        listView.setAdapter(adapter);
        emptyView = (LinearLayout) findViewCompat(R.id.empty_layout);
        networkErrorView = (LinearLayout) findViewCompat(R.id.error_network_layout);
        // The retry text on the network-error view runs loadPhoneList again.
        findViewCompat(R.id.en_again_load_tv).setOnClickListener(this);

        // 发起网络请求
        loadPhoneList();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.tv_title);
        titleView.setText("");
        findViewCompat(R.id.img_title_left).setOnClickListener(this);
    }

    /**
     * 加载紧急求助电话列表
     */
    private void loadPhoneList() {

        // 网络数据的加载
        String msg = getString(R.string.loading);
        progressDialog = LoadingDialog.show(this, msg, false, null);
        ListUtils.trackPageView(this);

        // 读取小区列表
        List<BlockInfoVo> blockList =  App.getInstance().getHelper()
                .getBlockList();
        // 已保存的小区序号，越界时重置为0
        int blockIndex = App.getInstance().getHelper()
                .getBlockIndex(this);
        // A saved index past the end of the list is reset to 0 and saved back. Example: saved
        // index 3 with 2 blocks becomes 0, so later reads agree with what was fetched.
        if (blockIndex >= blockList.size()) {
            blockIndex = 0;
            App.getInstance().getHelper().setBlockIndex(blockIndex, this);
        }
        // The 2 and -2 match the handler's success case and error case.
        LookdoorApi.getEmergencyPhones(2,
                -2,
                blockList.get(blockIndex).getBlockCode(), null, getHandler());
    }

    /**
     * 刷新电话列表
     */
    private void refreshAdapter() {
        // Clearing before addAll means the adapter holds only the latest list, never old rows plus
        // new ones.
        adapter.clear();
        adapter.addAll(phoneList);
        // 点击拨打电话
        adapter.setListener(new EmergencyPhoneAdapter.OnPhoneClickListener() {
            @Override
            public void onItemClick(View v, int pos, EmergencyPhoneVo phone) {
                dialPhone(phone.getPhone());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private  Handler handler;

    /**
     * 集中得到Handler的地方
     * @return handler
     */
    public Handler getHandler() {
        // One PhoneListHandler per activity instance; later calls return the same object.
        if (handler == null) {
            handler = new PhoneListHandler(this);
        }
        return handler;
    }

    /**
     * Static and holding only a weak reference, so a late reply does not keep a closed activity in
     * memory. Replies that arrive after finishing are dropped.
     */
    static class PhoneListHandler extends Handler {
        private WeakReference<EnmergencyPhoneListActivity> activityRef;

        public PhoneListHandler(EnmergencyPhoneListActivity activity) {
            activityRef = new WeakReference<EnmergencyPhoneListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final EnmergencyPhoneListActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Every reply ends the loading dialog before any view is changed.
            activity.dismissProgress();
            switch (msg.what) {
                case 2:
                    String code = msg.getData().get("code").toString();
                    String info = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        activity.networkErrorView.setVisibility(View.GONE);
                        // A null or empty list shows the empty view and returns before phoneList
                        // is touched.
                        if (msg.obj == null
                                || ((List<EmergencyPhoneVo>) msg.obj)
                                        .isEmpty()) {
                            activity.emptyView.setVisibility(View.VISIBLE);
                            activity.listView.setVisibility(View.GONE);
                            return;
                        }
                        activity.phoneList = (List<EmergencyPhoneVo>) msg.obj;
                        activity.refreshAdapter();
                        activity.emptyView.setVisibility(View.GONE);
                        activity.listView.setVisibility(View.VISIBLE);
                    } else {
                        // A non-200 code shows the empty view. If there is a non-blank message and
                        // no network, the network-error view replaces the empty view; with a
                        // network, the message is toasted. Example: code "500" with a message
                        // while online shows the empty view plus that message.
                        activity.emptyView.setVisibility(View.VISIBLE);
                        activity.listView.setVisibility(View.GONE);
                        if (!FormatUtil.isBlank(info)) {

                            if (!NetworkUtil.isNetworkAvailable(activity)) {
                                activity.networkErrorView
                                        .setVisibility(View.VISIBLE);
                                activity.emptyView.setVisibility(View.GONE);
                                activity.listView.setVisibility(View.GONE);
                            } else {
                                 ToastUtils.showShort(activity,
                                 info);
                            }
                        } else {
                             // A blank message falls back to a generic string resource.
                             ToastUtils.showShort(activity,
                                     activity.getString(2131558912));
                        }
                    }
                    break;
                // Handles the error reply like a non-200 code, except that the network-error view
                // is not hidden first.
                case -2:

                    code = msg.getData().get("code").toString();
                    info = msg.getData().get("message").toString();
                    activity.emptyView.setVisibility(View.VISIBLE);
                    activity.listView.setVisibility(View.GONE);
                    if (!FormatUtil.isBlank(info)) {

                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                            activity.networkErrorView
                                    .setVisibility(View.VISIBLE);
                            activity.emptyView.setVisibility(View.GONE);
                            activity.listView.setVisibility(View.GONE);
                        } else {
                            ToastUtils.showShort(activity,
                                    info);
                        }
                    } else {
                         ToastUtils.showShort(activity,
                                 activity.getString(2131558912));
                    }
                    break;
                default:
                    // Any other what value shows only the network-error view when offline, or only
                    // the empty view when online.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        activity.networkErrorView.setVisibility(View.VISIBLE);
                        activity.emptyView.setVisibility(View.GONE);
                        activity.listView.setVisibility(View.GONE);
                    } else {
                        activity.networkErrorView.setVisibility(View.GONE);
                        activity.emptyView.setVisibility(View.VISIBLE);
                        activity.listView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
                finish();
                break;
            case R.id.en_again_load_tv:
                loadPhoneList();
                break;
            default:
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (position != -1) {
            // 点击进入详情
            EmergencyPhoneVo contact = (EmergencyPhoneVo) parent
                    .getItemAtPosition(position);
            Intent intent = new Intent(this,
                    EmergencyPhoneDetailActivity.class);
            // This key must match the one EmergencyPhoneDetailActivity reads.
            intent.putExtra("EmergencyContactVo", contact);
            startActivity(intent);
        }
    }

    /**
     * @Title: dialPhone
     * @Description: 跳转到拨号界面
     */
    protected void dialPhone(final String number) {
        String title = getString(2131558925);
        loadingDialog = new MessageDialog(this, 2131624138, title,
                "");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        TextView content_tv = (TextView) loadingDialog
                .findViewById(R.id.phone_num);
        content_tv.setText(number);
        content_tv.setTextColor(ContextCompat.getColor(this, 2131034178));
        content_tv.setTextSize(25);
        content_tv.setVisibility(View.VISIBLE);
        loadingDialog.setLeftButton(0, "",
                new OnClickListener() {
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + number + ""));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        loadingDialog.setRightButton(0, getString(2131558494),
                new OnClickListener() {
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTime = new Date();
        // resumeTime is always set, because onResume runs before every onPause.
        long begintime = this.resumeTime.getTime();
        long endtime = pauseTime.getTime();
        long use_time = endtime - begintime;
        // Time on screen in milliseconds, cut to whole seconds. Example: resumed at 1000 ms and
        // paused at 43500 ms gives 42500, reported as 42.
        ListUtils.onEventValue(this, "time_em_phone", (int) use_time / 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the visit timer that onPause reads.
        resumeTime = new Date();
    }

}

/*
 * Lets the user pick a house to rent out, listing houses from the "HouseList" intent extra or,
 * when that is empty, from a server query for the current block. Tapping a house stores it in
 * selectedHouse and asks the server whether it already has a contract; only a false answer puts
 * the house in the result and closes the activity. Server replies arrive as messages on a lazily
 * created static Handler that holds the activity weakly and switches on the what value: 5503
 * delivers the house list, 5502 the contract check, and their negatives report failure.
 */
package com.norvizo.watchfield.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.ResidentLiveAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择出租房屋页面
 */
public class ChooseHouseActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener, AdapterView.OnItemClickListener {
    /**
     * 房屋列表
     */
    private List<ResidentLiveVo> houseList = new ArrayList<>();
    /**
     * 房屋列表适配器
     */
    private ResidentLiveAdapter adapter;
    /**
     * 房屋列表
     */
    private XListView listView;

    private ResidentLiveVo selectedHouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361854);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        // The "HouseList" extra replaces the empty default list and may be null, which
        // ListUtils.isEmpty handles before deciding whether to ask the server.
        houseList = (List<ResidentLiveVo>) getIntent().getSerializableExtra("HouseList");
        listView = (XListView) findViewCompat(2131232236);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // Pull refresh and load more are disabled, so the XListViewListener callbacks below are
        // left empty.
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        adapter = new ResidentLiveAdapter(this);
        //若houseList存在数据，显示之
        if (!ListUtils.isEmpty(houseList)) {
            adapter.addAll(houseList);
        } else {
            //若houseList不存在数据，访问服务器获取住户拟迁入住房信息
            requestHouseList();
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(2131232838)).setText("选择出租房屋");
        findViewCompat(2131230932).setOnClickListener(this);
    }

    /**
     * 请求住户拟迁入住房信息
     */
    private void requestHouseList() {
        // The house query is scoped to the block at the helper's stored index within its block
        // list.
        int blockIndex = App.getInstance().getHelper().getBlockIndex(this);
        BlockInfoVo block = App.getInstance().getHelper().getBlockList().get(blockIndex);
        // The two numbers are the what values the handler switches on: 5503 carries the reply,
        // while -5503 only leads to an error toast.
        LookdoorApi.getLiveHouses(5503, -5503, block.getBlockCode(),
                getHandler());
    }

    private void refreshHouseList() {
        //若adapter存在数据，清空处理
        adapter.clear();
        // Runs after houseList has been replaced by the server reply, so the rows show only the
        // newest result.
        adapter.addAll(houseList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131230932:
                finish();
                break;
        }
    }

    /**
     * 查询所选房屋是否已签合同
     */
    private void requestLiveInfo() {
        // The loading dialog is closed by dismissProgress in the handler, which runs for every
        // message, success or failure.
        progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        // Codes 5502 and -5502 follow the same success and failure pattern as the house query.
        LookdoorApi.hasContract(5502, -5502, selectedHouse.getHouseCode(), getHandler());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows without a data item, such as headers or footers, report id -1 and are ignored.
        if (id == -1) {
            return;
        }
        // selectedHouse must be set before requestLiveInfo, which reads its house code and whose
        // reply later returns it as the result.
        selectedHouse = (ResidentLiveVo) parent.getAdapter().getItem(position);
        LogUtils.logDebug("tag", App.getGson().toJson(selectedHouse));
        requestLiveInfo();
    }

    private void returnSelectedHouse() {
        Intent intent = new Intent();  //创建一个Intent对象
        intent.putExtra("ResidentLiveVo", selectedHouse);  //把返回数据存入Intent
        setResult(RESULT_OK, intent);//设置返回数据
        // Finishes right after setting the result, so the caller receives the chosen house under
        // "ResidentLiveVo".
        finish();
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

    private Handler handler;

    /**
     * 业务数据监听器
     */
    public Handler getHandler() {
        // Created on first use and then reused, so both requests reply to the same handler.
        if (handler == null) {
            handler = new MessageHandler(this);
        }
        return handler;
    }

    /**
     * Static Handler类
     */
    static class MessageHandler extends Handler {
        /**
         * Held weakly so a pending server reply does not keep a closed activity in memory.
         */
        private WeakReference<ChooseHouseActivity> activityRef;

        public MessageHandler(ChooseHouseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ChooseHouseActivity _this = activityRef.get();
            // Replies that arrive after the activity was collected or began finishing are dropped.
            if (_this == null || _this.isFinishing()) {
                return;
            }
            _this.dismissProgress();
            // Every message is expected to carry "code" and "message" entries in its data bundle;
            // "200" marks success for both requests.
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();
            switch (msg.what) {
                case 5503:
                    if (code.equals("200")) {
                        // A successful reply without a list keeps the current rows and only tells
                        // the user they live in no house yet.
                        if (msg.obj != null) {
                            _this.houseList = (ArrayList<ResidentLiveVo>) msg.obj;
                            _this.refreshHouseList();
                        } else {
                            ToastUtils.showShort(_this, "您还未入住任何房屋");
                        }
                    } else {
                        _this.showErrorToast(_this, code, message, true);
                    }
                    break;
                case 5502:
                    if (code.equals("200")) {
                        if (msg.obj != null) {
                            LogUtils.logInfo("ChooseHouseActivity", App.getGson().toJson(msg.obj));
                            Boolean isSigned = (Boolean) msg.obj;
                            // A house that already has a contract cannot be chosen; only a false
                            // reply returns the house and closes the page.
                            if (isSigned) {
                                ToastUtils.showShort(_this, _this.getString(2131558868));
                            } else {
                                _this.returnSelectedHouse();
                            }
                        }
                    } else {
                        _this.showErrorToast(_this, code, message, true);
                    }
                    break;
                case -5503:
                case -5502:
                    // Negative what values come from the failure paths of the two requests.
                    _this.showErrorToast(_this, code, message, true);
                    break;
                default:
                    // Any other what value shows a generic message.
                    ToastUtils.showShort(_this, _this.getString(2131558912));
                    break;
            }
        }
    }
}

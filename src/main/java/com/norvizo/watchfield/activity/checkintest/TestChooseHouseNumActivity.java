/*
 * Lets the user pick up to 15 houses from the list held by App's helper, starting from any
 * selection passed in under "selectHouseList". The selection is sent to
 * LookdoorApi.checkExtendState, and it is returned under "HouseList" only once the server accepts
 * it. The selection lives in two places that are kept in step: the adapter's list of selected
 * house codes, which drives the display, and selectedHouses, which is returned. HouseNumHandler
 * gets the check reply; code "200" finishes with the result, and any other code opens an error
 * dialog. If the helper has no houses, the screen shows a toast and closes before building any
 * views.
 */
package com.norvizo.watchfield.activity.checkintest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.model.HouseInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.record.HouseExtendInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.adapter.select.HouseMultiSelectAdapter;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TestChooseHouseNumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private XListView houseListView;
    private TextView saveButton;
    private HouseMultiSelectAdapter houseAdapter;
    private List<HouseInfoVo> houseList;

    private Handler handler;
    private Context context;
    /**
     * This initializer is replaced in onCreate by the intent extra, which may be null; onItemClick
     * creates a new list when it finds null.
     */
    private ArrayList<HouseInfoVo> selectedHouses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_choose_housenum);
        context = this;
        selectedHouses = (ArrayList<HouseInfoVo>) getIntent().getSerializableExtra("selectHouseList");
        houseList = App.getInstance().getHelper().getHouseList();
        // The return after finish keeps initViews from running with nothing to show.
        if (ListUtils.isEmpty(houseList)) {
            ToastUtils.showShort(this, "当前单元下没有房屋");
            finish();
            return;
        }
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        houseListView = (XListView) findViewCompat(R.id.list_es_building);
        // Both pull gestures are off, since the list is fixed for the life of the screen.
        houseListView.setPullRefreshEnable(false);
        houseListView.setPullLoadEnable(false);

        setupHouseList();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) findViewCompat(R.id.txt_title)).setText(R.string.choose_housenum_str);
        findViewCompat(R.id.btn_left).setOnClickListener(this);

        // The right title-bar view becomes the Save button, which onClick sends to
        // submitSelectedHouses.
        saveButton = (TextView) findViewCompat(R.id.txt_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new HouseNumHandler(this);
        }
        return handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.txt_right:
                submitSelectedHouses();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows report an id of -1 and are not selectable.
        if (id == -1) {
            return;
        }
        HouseInfoVo house = (HouseInfoVo) parent.getAdapter().getItem(position);
        if (selectedHouses == null) {
            selectedHouses = new ArrayList<>();
        }

        // The code list is edited and then handed back through setSelectedCodes, so the adapter
        // ends up with the change whatever getSelectedCodes returns.
        List<String> selectCodes = houseAdapter.getSelectedCodes();
        if (!selectCodes.contains(house.getHouseCode())) {
            // With 15 codes already selected, tapping an unselected house shows a toast and
            // changes nothing; deselecting always works.
            if (selectCodes.size() == 15) {
                ToastUtils.showShort(context, "最多可选15间房屋");
                return;
            }
            selectCodes.add(house.getHouseCode());
            selectedHouses.add(house);
        } else {
            selectCodes.remove(house.getHouseCode());
            // The code list drops the entry by house code, while selectedHouses drops it through
            // HouseInfoVo equality.
            selectedHouses.remove(house);
        }

        houseAdapter.setSelectedCodes(selectCodes);
        houseAdapter.notifyDataSetChanged();
    }

    private void setupHouseList() {
        if (!ListUtils.isEmpty(houseList)) {
            // Codes are rebuilt from the incoming selection so houses chosen earlier show as
            // selected when the list opens.
            List<String> selectedCodes = new ArrayList<>();
            if (!ListUtils.isEmpty(selectedHouses)) {
                for (HouseInfoVo house : selectedHouses) {
                    selectedCodes.add(house.getHouseCode());
                }
            }
            houseAdapter = new HouseMultiSelectAdapter(this);
            houseAdapter.setSelectedCodes(selectedCodes);
            houseAdapter.addAll(houseList);
            houseListView.setAdapter(houseAdapter);
            houseListView.setOnItemClickListener(this);
        }
    }

    //提交已选择的房屋
    private void submitSelectedHouses() {
        List<HouseExtendInfoVo> extendInfoList = new ArrayList<HouseExtendInfoVo>();
        // An empty or null selection shows a toast and sends nothing.
        if (ListUtils.isEmpty(selectedHouses)) {
            ToastUtils.showShort(context, "请选择房屋");
            return;
        }

        // Only the code and name of each house go to the server, wrapped as HouseExtendInfoVo.
        for (HouseInfoVo house : selectedHouses) {
            HouseExtendInfoVo houseExtendInfoVo = new HouseExtendInfoVo();
            houseExtendInfoVo.setHouseCode(house.getHouseCode());
            houseExtendInfoVo.setHouseName(house.getHouseName());
            extendInfoList.add(houseExtendInfoVo);
        }
        LogUtils.logInfo("MainApplication", App.getGson().toJson(extendInfoList));
        // Stored in the inherited progressDialog field so HouseNumHandler's dismissProgress closes
        // it.
        progressDialog = LoadingDialog.show(this, getString(R.string.hjapp_loading_dataprocess), false, null);
        // 5601 is the message code for the check reply and -5001 is the code for a failed request,
        // matching the cases in HouseNumHandler.
        LookdoorApi.checkExtendState(5601, -5001, extendInfoList, getHandler());
    }

    private void finishWithResult() {
        Intent data = new Intent();

        Bundle bundle = new Bundle();
        // The whole selectedHouses list is returned, not the HouseExtendInfoVo copies sent to the
        // server.
        bundle.putSerializable("HouseList", selectedHouses);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Shows the server message in the inherited loadingDialog with only a confirm button, and
     * touches outside do not close it.
     */
    protected void showErrorDialog(String message) {
        loadingDialog = new MessageDialog(this, R.style.Dialog_Fullscreen,
                this.getString(R.string.hjapp_error_primary), message);
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog
                .setLeftButton(View.VISIBLE, this.getString(R.string.hjapp_confirm_primary), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                    }
                });
        loadingDialog.setRightButton(View.GONE, null, null);
    }

    /**
     * Holds the activity weakly and drops replies that arrive after it is gone or finishing.
     */
    static class HouseNumHandler extends Handler {
        private WeakReference<TestChooseHouseNumActivity> activityRef;

        public HouseNumHandler(TestChooseHouseNumActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TestChooseHouseNumActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.dismissProgress();
                // "code" and "message" are read before the switch, so every message type needs
                // both in its data bundle.
                String code = msg.getData().get("code").toString();
                String message = msg.getData().get("message").toString();
                switch (msg.what) {
                    case 5601://验证房屋状态
                        if (code.equals("200")) {
                            activity.finishWithResult();
                        } else {
                            activity.showErrorDialog(message);
                        }
                        break;
                    // A failed request leaves its toast to the inherited showErrorToast.
                    case -5001:
                        activity.showErrorToast(activity, code, message, true);
                        break;
                    default:
                        ToastUtils.showShort(activity, activity.getString(R.string.servererror_str));
                        break;
                }
            }
        }
    }
}

/*
 * Lets the user pick one entry under a given ProvinceVo and returns the combined choice to the
 * caller. init reads the "ProvinceVo" extra, seeds regionX and regionY from its X and Y, turns off
 * pull refresh and pull load, and calls loadAreas. loadAreas shows a loading dialog and asks
 * ApiClient.queryAreas for entries under the province's X. AreaHandler receives the reply,
 * dismisses the dialog and fills the adapter. onItemClick appends the chosen entry's X and Y to
 * the seeded values and finishes with RESULT_OK.
 */
package com.norvizo.watchfield.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.filing.ProvinceVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.common.ProvinceAdapter;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 选择小区
 *
 */
public class AreaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private XListView listView;
    private ProvinceVo province;

    private ProvinceAdapter areaAdapter;
    private AreaHandler areaHandler;

    /**
     * These start as the province's X and Y; onItemClick extends each with "-" and the chosen
     * item's value.
     */
    String regionX, regionY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province);
        init();
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();
        // The "ProvinceVo" extra is required, since getX and getY are read from it right away.
        province = (ProvinceVo) getIntent().getSerializableExtra("ProvinceVo");
        regionX = province.getX();
        regionY = province.getY();
        listView = (XListView) getView(R.id.mlistview);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);

        // The adapter is attached before loadAreas so showAreas has a target when the reply
        // arrives.
        areaAdapter = new ProvinceAdapter(this);
        listView.setAdapter(areaAdapter);
        loadAreas();
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();

        TextView titleView = (TextView) getView(R.id.tv_top_title);
        titleView.setText("选择小区");
        getView(R.id.btn_top_info).setOnClickListener(this);
    }

    private void loadAreas() {
        mCustomProgress = LoadingDialog.show(this, getString(R.string.is_select), false, null);
        // 5601 is the message what for success and -5601 for failure; AreaHandler switches on
        // these two values.
        ApiClient.queryAreas(5601, -5601, province.getX(), getHandler());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_top_info:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks reporting id -1 are ignored and the screen stays open; only other rows are read
        // from the adapter and returned.
        if (id == -1) {
            return;
        }
        ProvinceVo province = (ProvinceVo) parent.getAdapter().getItem(position);

        // For example, a province X of "11" and a chosen X of "1101" give "11-1101"; Y is joined
        // the same way.
        regionX = regionX + "-" + province.getX();
        regionY = regionY + "-" + province.getY();
        finishWithResult();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // regionX is returned under "regionServe" and regionY under "areaStr"; callers read these
        // keys from the result intent.
        bundle.putSerializable("regionServe", regionX);
        bundle.putSerializable("areaStr", regionY);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public Handler getHandler() {
        // Created lazily once; every request uses the same handler instance.
        if (null == areaHandler) {
            areaHandler = new AreaHandler(this);
        }
        return areaHandler;
    }

    private void showAreas(List<ProvinceVo> area) {
        areaAdapter.clear();
        areaAdapter.addAll(area);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Static, with a weak reference, so a pending reply does not keep the activity alive; replies
     * that arrive after it is gone or finishing are dropped.
     */
    static class AreaHandler extends Handler {
        private WeakReference<AreaActivity> activityRef;

        public AreaHandler(AreaActivity activity) {
            activityRef = new WeakReference<AreaActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AreaActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The dialog is dismissed for every message, before the code is checked, so it closes
            // on success, failure or an unknown what.
            activity.dismissProgressDialog();
            switch (msg.what) {
                case 5601:
                    Bundle data = msg.getData();
                    String localReturnCode = data.get("code").toString();
                    String message = data.get("message").toString();
                    // On "200" with a null obj the list stays unchanged; any other code goes to
                    // responseExcepAction.
                    if (localReturnCode.equals("200")) {
                        if (msg.obj != null) {
                            activity.showAreas((List<ProvinceVo>) msg.obj);
                        }
                    } else {
                        activity.responseExcepAction(activity, localReturnCode, message, true);
                    }
                    break;

                case -5601:
                    data = msg.getData();
                    localReturnCode = data.get("code").toString();
                    message = data.get("message").toString();
                    activity.responseExcepAction(activity, localReturnCode, message, true);
                    break;

                // Any other what shows the generic network failure toast.
                default:
                    ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    break;
            }
        }
    }
}

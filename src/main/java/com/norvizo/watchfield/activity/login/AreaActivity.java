/*
 * Lets the user pick an area below a province passed in the Intent. initViews reads the
 * ProvinceVo, seeds regionServe and areaStr with its X and Y, sets up a non-paging XListView and
 * requests the child list through LookdoorApi.getArea. AreaHandler receives the reply on the UI
 * thread and fills the adapter when the code is "200". Tapping a row appends "-" plus that row's X
 * and Y to the two strings and returns both to the caller as RESULT_OK extras.
 */
package com.norvizo.watchfield.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.filing.ProvinceVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.ProvinceAdapter;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 选择小区
 *
 */
public class AreaActivity extends BaseActivity implements OnClickListener,
        AdapterView.OnItemClickListener {

    private ProvinceVo province;
    private ProvinceAdapter areaAdapter;
    private XListView listView;
    /**
     * Seeded from the province and extended by one level on a click. For example, province X "11"
     * and Y "A" with row X "05" and Y "B" return "11-05" and "A-B".
     */
    String regionServe,areaStr;
    /**
     * 显示小区列表
     *
     * @param areas
     */
    private void showAreas(List<ProvinceVo> areas) {
        // Replaces the rows rather than appending, so a repeated load does not duplicate entries.
        areaAdapter.clear();
        areaAdapter.addAll(areas);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * 请求小区的列表数据
     */
    private void loadAreas() {
        progressDialog = LoadingDialog.show(this, getString(R.string.loading),
                false, null);
        // 5601 and -5601 are the what values AreaHandler switches on: a reply whose code must be
        // checked, and a failure report.
        LookdoorApi
                .getArea(5601, -5601,
                        province.getX(), getHandler());
    }

    /**
     * 返回选中的区域信息并关闭页面
     *
     */
    private void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("regionServe", regionServe);
        bundle.putSerializable("areaStr", areaStr);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        Intent intent = getIntent();
        // The province must be present, because its getX result is read here and is also used by
        // loadAreas.
        province = (ProvinceVo) intent.getSerializableExtra("ProvinceVo");
        regionServe = province.getX();
        areaStr = province.getY();

        listView = (XListView) findViewCompat(R.id.xListView);
        // Paging and pull-to-refresh are off; the whole list arrives in one response.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        areaAdapter = new ProvinceAdapter(this);
        listView.setAdapter(areaAdapter);

        loadAreas();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        TextView titleText = (TextView) findViewCompat(R.id.title_text);
        titleText.setText("选择小区");
        findViewCompat(R.id.title_back_btn).setOnClickListener(this);
    }

    private AreaHandler handler;

    public Handler getHandler() {
        if (handler == null) {
            handler = new AreaHandler(AreaActivity.this);
        }
        return handler;
    }

    static class AreaHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while the request is pending; late
         * replies are then dropped.
         */
        private WeakReference<AreaActivity> activityRef;

        public AreaHandler(AreaActivity activity) {
            activityRef = new WeakReference<AreaActivity>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AreaActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.dismissProgress();

                switch (msg.what) {
                    case 5601:
                        String callbackCode = msg.getData().get("code")
                                .toString();
                        String callbackMsg = msg.getData().get("message")
                                .toString();

                        if (callbackCode.equals("200")) {
                            // msg.obj is cast without a check; a null list leaves the current rows
                            // in place.
                            List<ProvinceVo> list = (List<ProvinceVo>) msg.obj;
                            if(list!=null){
                                activity.showAreas(list);
                            }
                        } else {
                            // A non-"200" code still needs message, which was already read above.
                            activity.showErrorToast(activity, callbackCode,
                                    callbackMsg, true);
                        }
                        break;
                    case -5601:
                        String code = msg.getData().get("code").toString();
                        String message = msg.getData().get("message").toString();
                        activity.showErrorToast(activity, code, message, true);
                        break;
                    default:
                        // An unexpected what value shows a generic failure toast.
                        ToastUtils.showShort(activity,
                                activity.getString(R.string.get_realname_failed));
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        initViews();
    }

    /**
     * 处理列表点击
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index,
                            long id) {
        // Clicks with id -1 are ignored before the item is read, so only rows with a real adapter
        // id are cast to ProvinceVo.
        if(id==-1){
            return;
        }
        ProvinceVo area = (ProvinceVo) adapterView.getAdapter()
                .getItem(index);
        // The suffix is appended once, because returnResult finishes the screen straight away.
        regionServe+="-"+area.getX();
        areaStr+="-"+area.getY();
        returnResult();
    }
}

/*
 * Second step of a region picker. It receives a ProvinceVo through the intent and loads its cities
 * with LookdoorApi.getCity (reply 5601, failure -5601), passing the value of province.getX(). The
 * cities are shown in an XListView. Tapping one opens AreaActivity for request 1003 with that
 * entry, and an OK result appends the returned parts to region and area and hands both back to
 * this screen's caller. CityHandler holds the activity weakly and ignores replies after it has
 * gone or is finishing.
 */
package com.norvizo.watchfield.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class CityActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private XListView listView;
    private ProvinceAdapter adapter;
    private CityHandler handler;
    private ProvinceVo province;
    /**
     * region and area start from the province's getX and getY values and gain one "-"-joined part
     * from AreaActivity's result.
     */
    String region;// 服务地区
    String area;

    /**
     * 加载城市
     */
    private void requestProvinces() {
        progressDialog = LoadingDialog.show(this,
                getString(R.string.loading_areainfo), false, null);
        // The loading dialog is dismissed by CityHandler when any reply arrives.
        LookdoorApi.getCity(5601, -5601, province.getX(),
                getHandler());
    }

    /**
     * Returns the combined strings under "regionServe" and "areaStr" with RESULT_OK and closes the
     * screen.
     */
    private void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("regionServe", region);
        bundle.putSerializable("areaStr", area);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        // The launching intent must carry a "ProvinceVo" extra, because province is dereferenced
        // on the next line.
        province = (ProvinceVo) getIntent().getSerializableExtra("ProvinceVo");
        region = province.getX();
        area = province.getY();

        listView = (XListView) findViewCompat(R.id.list);
        // Pull-to-load and pull-to-refresh are off, so the list is filled once by
        // requestProvinces.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);

        adapter = new ProvinceAdapter(this);
        listView.setAdapter(adapter);
        requestProvinces();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        TextView title = (TextView) findViewCompat(R.id.title);
        title.setText("选择城市");
        findViewCompat(R.id.ReturnButton).setOnClickListener(this);
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new CityHandler(this);
        }
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled AreaActivity leaves region and area unchanged and keeps this screen open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1003:
                if (data != null) {
                    // For example, a region of "A" and a returned regionServe of "B" gives "A-B";
                    // area is joined the same way.
                    region = region + "-"
                            + data.getStringExtra("regionServe");
                    area = area + "-" + data.getStringExtra("areaStr");
                    returnResult();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View paramView) {
        switch (paramView.getId()) {
            case R.id.ReturnButton:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list_activity);
        initViews();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows that report an id of -1 are ignored and open nothing.
        if (id == -1l) {
            return;
        }

        ProvinceVo province = (ProvinceVo) parent.getAdapter().getItem(
                position);

        Intent intent = new Intent(this, AreaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProvinceVo", province);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1003);
    }

    /**
     * Replaces the adapter contents with the new list instead of appending to them.
     */
    private void showProvinces(List<ProvinceVo> provinceList) {
        adapter.clear();
        adapter.addAll(provinceList);
        adapter.notifyDataSetChanged();
    }

    static class CityHandler extends Handler {
        private WeakReference<CityActivity> activityRef;

        public CityHandler(CityActivity activity) {
            super();
            activityRef = new WeakReference<CityActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CityActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgress();
            switch (msg.what) {
                case 5601:
                    String code = msg.getData().get("code").toString();
                    String message = msg.getData().get("message").toString();
                    // On "200" a non-null list is shown; a null list leaves the current rows as
                    // they are.
                    if (code.equals("200")) {
                        @SuppressWarnings("unchecked")
                        List<ProvinceVo> provinceList = (List<ProvinceVo>) msg.obj;
                        if (provinceList != null) {
                            activity.showProvinces(provinceList);
                        }
                    } else {
                        activity.showErrorToast(activity, code, message, true);
                    }
                    break;
                case -5601:
                    activity.showErrorToast(activity, msg.getData().get("code")
                            .toString(), msg.getData().get("message").toString(), true);
                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.serverinnertips));
                    break;
            }
        }
    }

}

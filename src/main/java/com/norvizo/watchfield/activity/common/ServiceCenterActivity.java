/*
 * Shows a fixed list of service-centre phone contacts and opens the phone dialer for the contact
 * the user taps. initViews sets up the title and back button, turns off pull-to-refresh and
 * load-more on the XListView, and builds telBeans from two parallel string-array resources. It
 * then gives the beans to ServiceCenterAdapter, whose item click passes the contact's number to
 * dialNumber.
 */
package com.norvizo.watchfield.activity.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.common.ServiceCenterAdapter;
import com.norvizo.watchfield.common.ServiceCenterTelBean;
import com.norvizo.watchfield.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务中心
 */
public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 拨号列表
     */
    private XListView listView;
    private ServiceCenterAdapter adapter;
    /**
     * Filled only by loadServiceCenterTels and never changed afterwards.
     */
    private List<ServiceCenterTelBean> telBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_center);

        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        listView = (XListView) findViewCompat(R.id.service_center_lv);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // Runs before adapter.addAll, so the adapter receives the list already filled.
        loadServiceCenterTels();
        adapter = new ServiceCenterAdapter(this);
        adapter.addAll(telBeans);
        adapter.setOnItemClickListener(new ServiceCenterAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ServiceCenterTelBean item) {
                dialNumber(item.getMobile());
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.btn_top_info).setOnClickListener(this);
        titleView = (TextView) findViewCompat(R.id.tv_top_title);
        titleView.setText("服务中心");
    }

    /**
     * Pairs names[i] with tels[i], so the tels array must be at least as long as names. Indexes
     * map to groups as follows: 0 is 律师, 1 is 家庭医生, 2 to 6 are 便民服务, and 7 onward are 心理咨询师.
     */
    private void loadServiceCenterTels() {
        String[] names = getResources().getStringArray(R.array.service_center_names);
        String[] tels = getResources().getStringArray(R.array.service_center_tels);
        for (int i = 0; i < names.length; i++) {
            ServiceCenterTelBean bean = new ServiceCenterTelBean();
            bean.setName(names[i]);
            bean.setMobile(tels[i]);
            if (i <= 0) {
                bean.setTitle("律师");
            } else if (i <= 1) {
                bean.setTitle("家庭医生");
            } else if (i < 7) {
                bean.setTitle("便民服务");
            } else {
                bean.setTitle("心理咨询师");
            }
            // The header is shown only on the first index of each group (0, 1, 2 and 7), so each
            // title appears once above its group.
            bean.setShowTitle(i == 0 || i == 1 || i == 2 || i == 7);
            telBeans.add(bean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_info:
                finish();
                break;
        }
    }

    private void dialNumber(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call
        // itself.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

/*
 * Shows the about screen with the current version from App.versionName and two actions. onCreate
 * sets the layout before init so that getView finds the views. init wires the title bar and the
 * version-check button. onClick then dispatches by view id: it closes the screen, checks for a new
 * version when a network is available, or opens AgreementActivity with a title and a relative page
 * path.
 */
package com.norvizo.watchfield.activity.common;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.channel.util.ChannelUtil;
import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtil;

/**
 * 关于页面
 *
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();
        ((TextView) getView(R.id.version)).setText("当前版本：" + App.versionName);
        // Only logs the version together with the channel value ChannelUtil returns for this
        // context; nothing on screen depends on it.
        Log.d("umengChannel", "版本：" + App.versionName + " 渠道号:" + ChannelUtil.getChannel(this));
        getView(R.id.sumit_check_version).setOnClickListener(this);
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();
        TextView titleView = (TextView) getView(R.id.tv_top_title);
        titleView.setText(R.string.about);
        getView(R.id.btn_top_info).setOnClickListener(this);
        //设置右边按钮
        TextView textView = (TextView) getView(R.id.tv_right_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText("服务条款");
        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_top_info:
                finish();
                break;

            case R.id.sumit_check_version: //检测新版本
                // Connectivity is checked first so the version check only starts with a network;
                // without one the user just gets a toast.
                if (NetworkUtil.isNetworkAvailable(this)) {
                    AccountHelper.checkVersion(this, false);
                } else {
                    ToastUtil.show(this, getString(R.string.network_unavailable));
                }
                break;

            case R.id.tv_right_title: //服务条款：/static/html5/protocol/service_protocol.html
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.str_agreement_userservice));
                // The path is relative on purpose: AgreementActivity.loadUrl prefixes
                // ApiClient.serverUrl to any URL that does not start with "http".
                bundle.putString("agreeUrl", "/static/html5/protocol/service_protocol.html");
                gotoActivity(AgreementActivity.class, bundle, false);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}

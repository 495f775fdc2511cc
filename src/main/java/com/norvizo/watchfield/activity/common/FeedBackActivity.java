/*
 * Collects free-text feedback and sends it with ApiClient.sendFeedback, with the reply arriving on
 * feedbackHandler as what 1 (success) or -1 (failure). The title bar's send view is disabled while
 * a request is pending and re-enabled by every handler outcome, so a second tap cannot send a
 * duplicate. A progress dialog is shown for the same span and dismissed first thing in the
 * handler.
 */
package com.norvizo.watchfield.activity.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

/**
 * @description 用户反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView sendView;
    private EditText feedbackEdit;

    /**
     * These must stay final with constant initializers, because feedbackHandler uses them as
     * switch case labels, which need compile-time constants.
     */
    private final int successCode = 1;
    private final int failureCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_feedback);
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();

        feedbackEdit = (EditText) getView(R.id.feedback);
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();
        titleView = (TextView) getView(R.id.tv_top_title);
        getView(R.id.btn_top_info).setOnClickListener(this);

        sendView = (TextView) getView(R.id.tv_right_title);
        sendView.setEnabled(true);
        titleView.setText(R.string.title_feedback);

        sendView.setText(R.string.str_send_btn);
        sendView.setVisibility(View.VISIBLE);
        sendView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_info:
                finish();
                break;
            case R.id.tv_right_title:
                // Empty input only shows a toast; no dialog is opened and nothing is sent.
                if (StringUtil.isEmpty(feedbackEdit.getText().toString())) {
                    ToastUtil.show(this, "请先填写反馈内容");
                } else {
                    mCustomProgress = LoadingDialog.show(this, "正在保存...", false, null);
                    ApiClient.sendFeedback(successCode, failureCode, feedbackEdit.getText().toString(), feedbackHandler);
                    // Disabled right after sending; every branch of feedbackHandler turns it back
                    // on, including unknown message codes.
                    sendView.setEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * As an anonymous inner class it holds an implicit reference to the activity until its pending
     * messages have been handled.
     */
    @SuppressLint("HandlerLeak")
    private Handler feedbackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so the dialog closes for every outcome.
            dismissProgressDialog();
            switch (msg.what) {
                case successCode:// 请求成功
                    ToastUtil.show(FeedBackActivity.this, "反馈成功，感谢您的宝贵意见。");
                    // Clearing the field after success means the same text is not sent again by
                    // another tap.
                    feedbackEdit.setText("");
                    sendView.setEnabled(true);
                    break;
                case failureCode:
                    ToastUtil.show(FeedBackActivity.this, "发送失败");
                    sendView.setEnabled(true);
                    break;
                default:
                    // Any what other than 1 or -1 is treated as a network failure.
                    ToastUtil.show(FeedBackActivity.this, getString(R.string.this_internet_fail));
                    sendView.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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

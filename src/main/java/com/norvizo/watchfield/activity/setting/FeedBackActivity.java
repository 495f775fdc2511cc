/*
 * Feedback form: the user types text and taps the title-bar submit button, which sends it through
 * LookdoorApi.adviceFeedback with what 1 for success and -1 for failure. The button stays disabled
 * while the request runs, and the handler closes the progress dialog and enables it again on every
 * outcome; success also clears the text. onCreate sets the layout before super.onCreate, then
 * initViews binds the title bar through initListeners and then the content field.
 */
package com.norvizo.watchfield.activity.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

/**
 * 反馈Activity
 *
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener {
    private TextView titleView;
    private EditText contentEdit;
    private TextView submitButton;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first, whatever the reply turns out to be.
            dismissProgress();

            switch (msg.what) {
                case 1:
                    ToastUtils.showShort(FeedBackActivity.this, "反馈成功，感谢您的宝贵意见。");
                    // Success clears the text so a second tap does not send the same feedback
                    // again.
                    contentEdit.setText("");
                    submitButton.setEnabled(true);
                    break;
                case -1:
                    ToastUtils.showShort(FeedBackActivity.this, "发送失败");
                    submitButton.setEnabled(true);
                    break;
                default:
                    ToastUtils.showShort(FeedBackActivity.this, getString(R.string.server_error));
                    submitButton.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.title_text);
        findViewCompat(R.id.iv_back).setOnClickListener(this);// 返回
        submitButton = (TextView) findViewCompat(R.id.right_empty_tv_title);
        // Starts enabled; onClick disables it once a request is under way.
        submitButton.setEnabled(true);

        titleView.setText(R.string.setting_feed_back);
        submitButton.setText(R.string.submit_btn);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.right_empty_tv_title: {
                // Blank content is rejected locally, and no request is sent.
                if (FormatUtil.isBlank(contentEdit.getText().toString())) {
                    ToastUtils.showShort(this, "请先填写反馈内容");
                    return;
                }
                progressDialog = LoadingDialog.show(this, "正在保存...", false, null);
                LookdoorApi.adviceFeedback(1, -1, contentEdit.getText().toString(), handler);
                // Disabled after sending so repeated taps send nothing more until the handler
                // replies.
                submitButton.setEnabled(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_feedback2);
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        contentEdit = (EditText) findViewCompat(R.id.feed_back_content);
        // Uses the same shared TextInputFilter rules as the password field in
        // CheckPassWordActivity.
        contentEdit.setFilters(TextInputFilter.getInstance().getFilters());
    }
}

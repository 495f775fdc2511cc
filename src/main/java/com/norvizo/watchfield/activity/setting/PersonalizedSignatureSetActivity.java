/*
 * Edits the personal signature, called mood, of a login user passed in by the caller. onCreate
 * reads that user from the "bean" intent extra before initViews puts its mood in the input. Save
 * sends the raw input text through LookdoorApi with codes 2 and -2. SignatureSetHandler calls
 * saveSignature only on code "200", which stores the text locally and closes the screen.
 */
package com.norvizo.watchfield.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.cache.UserLoginDao;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.TcPatrolreSident;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;

public class PersonalizedSignatureSetActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView saveView;

    private EditText signatureInput;

    private Handler handler;

    /**
     * Must be set from the intent before initViews runs, because initViews reads its mood.
     */
    private UserLoginEntity userLoginEntity;

    /**
     * 保存个性签名
     */
    private void saveSignature() {
        // The text is read again from the input, not taken from the request, and is kept untrimmed
        // to match what onClick sent.
        String afterText = signatureInput.getText().toString();
        // The same mood is written to the stored login record, to the passed-in user and, through
        // saveUserLogin, to the helper, so all three agree before the screen closes.
        new UserLoginDao(App.getInstance()).updateMood(afterText);
        userLoginEntity.setMood(afterText);
        App.getInstance().getHelper().saveUserLogin(userLoginEntity);
        PersonalizedSignatureSetActivity.this.finish();
    }


    /**
     * 实例化相关组件
     */
    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        signatureInput = (EditText) findViewCompat(R.id.personalizedSignatureSet_input);
        // Filters are set before setText, so the prefilled mood also goes through them.
        signatureInput.setFilters(TextInputFilter.getInstance().getFilters());
        signatureInput.setText(userLoginEntity.getMood());
    }

    /**
     * 初始化组件监听器
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.title_text);
        titleView.setText(R.string.title_person_signature_set);
        saveView = (TextView) findViewCompat(R.id.rightTitle_text);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(getString(R.string.title_save));
        saveView.setOnClickListener(this);
        findViewCompat(R.id.title_back_btn).setOnClickListener(this);
    }

    /**
     * 实例化Handler
     */
    public Handler getHandler() {
        if (null == handler) {
            handler = new SignatureSetHandler(this);
        }

        return handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightTitle_text:
                // Unlike the nickname screen, nothing checks for empty input here, so an empty
                // signature is sent and saved as is.
                TcPatrolreSident vo = new TcPatrolreSident();
                vo.setMood(signatureInput.getText().toString());
                progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
                // The codes 2 and -2 given here are the msg.what values the handler switches on.
                LookdoorApi.updateResidentBaseInfo(2, -2, vo, getHandler());
                break;
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_personalized_signature_set);
        // Requires a UserLoginEntity under the key "bean"; it is read before initViews, which
        // depends on it.
        userLoginEntity = (UserLoginEntity) getIntent().getSerializableExtra("bean");
        initViews();
    }

    static class SignatureSetHandler extends Handler {
        private WeakReference<PersonalizedSignatureSetActivity> mActivity;

        public SignatureSetHandler(PersonalizedSignatureSetActivity activity) {
            // A weak reference, so a pending reply does not hold a closed screen.
            mActivity = new WeakReference<PersonalizedSignatureSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PersonalizedSignatureSetActivity activity = mActivity.get();
            // A reply that arrives after the screen is gone or closing is ignored, and the local
            // save is skipped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgress();
            switch (msg.what) {
                case 2: {
                    String retCode = msg.getData().get("code").toString();
                    String retMsg = msg.getData().get("message").toString();
                    // Only the exact code "200" counts as success; any other code shows the
                    // server's code and message.
                    if (retCode.equals("200")) {
                        ToastUtils.showShort(activity, activity.getString(R.string.success_1));
                        activity.saveSignature();
                    } else {
                        activity.showErrorToast(activity, retCode, retMsg, true);
                    }
                    break;
                }
                // Code -2 shows the server's code and message from the bundle.
                case -2: {
                    activity.showErrorToast(activity, msg.getData().get("code").toString(),
                            msg.getData().get("message").toString(), true);
                    break;
                }
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.getDataFail));
                    break;
            }
        }
    }
}

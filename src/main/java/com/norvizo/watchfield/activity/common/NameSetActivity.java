/*
 * Edits the user's nickname. The field is prefilled from AccountHelper.getUserLoginEntity; on
 * save, the trimmed, space-stripped name is sent with ApiClient.updateNickname, and the reply
 * arrives as what 2 or -2. On code 200, NameSaveHandler writes the same cleaned name to
 * SignatureStore and to the in-memory session's login entity, then finishes. The handler rebuilds
 * the cleaned name from the edit text when the reply arrives rather than keeping the value that
 * was sent.
 */
package com.norvizo.watchfield.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.data.store.SignatureStore;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.TcPatrolreSident;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.AccountHelper;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.StringUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * @description 昵称
 */

public class NameSetActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageButton backButton;
    private TextView saveView;
    private EditText nameEdit;
    private ImageView clearButton;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_set);
        init();
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();
        nameEdit = (EditText) getView(R.id.name);
        UserLoginEntity userLoginEntity = AccountHelper.getUserLoginEntity(this);
        // An empty stored nickname leaves the field as the layout defines it.
        if (!StringUtil.isEmpty(userLoginEntity.getNickName())) {
            nameEdit.setText(userLoginEntity.getNickName());
        }
        clearButton = (ImageView) getView(R.id.delete_name);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();
        titleView = (TextView) getView(R.id.tv_top_title);
        
        titleView.setText(R.string.nick_name);
        backButton = (ImageButton) getView(R.id.btn_top_info);
        saveView = (TextView) getView(R.id.tv_right_title);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(getString(R.string.str_save_info));
        saveView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_name:
                // Only empties the field; nothing is saved until the save view is tapped.
                nameEdit.setText("");
                break;
            case R.id.btn_top_info:
                finish();
                break;
            case R.id.tv_right_title:
                // Input that is empty after trimming is ignored silently: no toast, no request.
                if (nameEdit.getText().toString().trim().length() > 0) {
                    TcPatrolreSident tcPatrolreSident = new TcPatrolreSident();
                    // trim strips the ends, then replaceAll("\\ ", "") removes every remaining
                    // ASCII space, e.g. " ab cd " becomes "abcd"; tabs and other whitespace inside
                    // the name are kept.
                    tcPatrolreSident.setNickname(nameEdit.getText().toString().trim().replaceAll("\\ ", ""));
                    mCustomProgress = LoadingDialog.show(this, this.getString(R.string.is_save), false, null);
                    // 2 and -2 are the success and failure codes that NameSaveHandler switches on.
                    ApiClient.updateNickname(2, -2, tcPatrolreSident, getHandler());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lazily created once and reused, so every save on this screen reports to the same
     * NameSaveHandler.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new NameSaveHandler(this);
        }
        return handler;
    }

    /**
     * Static with a WeakReference, so a pending reply does not keep a closed activity alive.
     * Replies that arrive after the activity is finishing or collected are dropped before any
     * other work.
     */
    static class NameSaveHandler extends Handler {
        private WeakReference<NameSetActivity> activityRef;

        public NameSaveHandler(NameSetActivity activity) {
            this.activityRef = new WeakReference<NameSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NameSetActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Dismissed before the switch, so every outcome closes the progress dialog.
            activity.dismissProgressDialog();
            String code;
            String message;
            switch (msg.what) {
                case 2:
                    // code and message are read only inside the 2 and -2 cases, so a message with
                    // another what does not need these keys.
                    code = msg.getData().get("code").toString();
                    message = msg.getData().get("message").toString();
                    if (code.equals("200")) {
                        ToastUtil.show(activity, activity.getString(R.string.save_success));
                        SignatureStore mSSdk = new SignatureStore(App.getInstance());
                        // The same trim-and-remove-spaces step as in onClick is applied to the
                        // field's current text, so what is stored locally matches what was sent as
                        // long as the field was not edited during the request.
                        mSSdk.saveNickname(activity.nameEdit.getText().toString().trim().replaceAll("\\ ", ""));
                        // Updates the session's login entity in place, keeping it in step with the
                        // value just saved to SignatureStore.
                        App.getInstance().getUserSession().getUserLoginEntity()
                                .setNickName(activity.nameEdit.getText().toString().trim().replaceAll("\\ ", ""));
                        activity.finish();
                    } else {
                        activity.responseExcepAction(activity, code, message, true);
                    }
                    break;
                case -2:
                    code = msg.getData().get("code").toString();
                    message = msg.getData().get("message").toString();
                    activity.responseExcepAction(activity, code, message, true);
                    break;
                // Any other what value shows the network-failure toast, whichever way the
                // connectivity check goes.
                default:
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    } else {
                        ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    }
                    break;
            }

        }
    }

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

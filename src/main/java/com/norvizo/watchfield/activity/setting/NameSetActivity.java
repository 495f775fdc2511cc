/*
 * Lets the signed-in user change their nickname and saves it to the server before updating it
 * locally. onCreate inflates the layout and calls initViews, which fills the input with the
 * current nickname. Tapping save sends the trimmed, space-free text through LookdoorApi with the
 * message codes 2 and -2. NameSetHandler receives the reply on the handler that getHandler creates
 * once. On code "200" it writes the nickname to the stored login record and to the in-memory login
 * user, then closes the screen.
 */
package com.norvizo.watchfield.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.cache.UserLoginDao;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.TcPatrolreSident;
import com.norvizo.watchfield.common.UserLoginEntity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;

public class NameSetActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;
    private TextView saveView;
    private EditText nicknameInput;
    private ImageView clearButton;

    /**
     * Created on first use by getHandler, then reused for every save from this screen.
     */
    private Handler handler;

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        // Looked up only after initListeners has bound the title bar, so all of findViewCompat's
        // lookups run against the layout set in onCreate.
        nicknameInput = (EditText) findViewCompat(R.id.set_name_editText);
        UserLoginEntity user = ListUtils.getLoginUser(this);
        // A blank stored nickname leaves the input empty rather than showing it.
        if (!FormatUtil.isBlank(user.getNickName())) {
            nicknameInput.setText(user.getNickName());
        }
        nicknameInput.setFilters(TextInputFilter.getInstance().getFilters());
        clearButton = (ImageView) findViewCompat(R.id.set_name_del_btn);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.title_text);
        titleView.setText(R.string.nick_name);
        backButton = (ImageButton) findViewCompat(R.id.title_back_btn);
        saveView = (TextView) findViewCompat(R.id.rightTitle_text);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(getString(R.string.title_save));

        saveView.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
    /**
     * 实例化Handler
     */
    public Handler getHandler() {
        if (null == handler) {
            handler = new NameSetHandler(this);
        }
        return handler;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightTitle_text:
                // An input of only spaces trims to length 0, so the tap does nothing: no dialog
                // and no request.
                if (nicknameInput.getText().toString().trim().length() > 0) {
                    TcPatrolreSident vo = new TcPatrolreSident();
                    // Trims the ends and then removes every remaining space, so "  Li Ming " is
                    // sent as "LiMing".
                    vo.setNickname(nicknameInput.getText().toString().trim().replaceAll("\\ ", ""));
                    progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
                    // The handler's switch matches msg.what against the same 2 and -2 passed here.
                    LookdoorApi.updateResidentBaseInfo(2, -2, vo, getHandler());
                }
                break;
            case R.id.set_name_del_btn:
                nicknameInput.setText("");
                break;
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewCompat call looks up a
        // view in it.
        setContentView(R.layout.activity_setting_name);
        initViews();
    }

    /**
     * 离开此窗口时触发的方法
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    /**
     * 重回此窗口时触发的方法
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    static class NameSetHandler extends Handler {
        private WeakReference<NameSetActivity> mActivity;

        public NameSetHandler(NameSetActivity activity) {
            // A weak reference, so a pending reply does not keep a closed screen in memory.
            mActivity = new WeakReference<NameSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NameSetActivity activity = mActivity.get();
            // When the screen is gone or closing, the reply is dropped and dismissProgress is not
            // reached.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgress();
            switch (msg.what) {
                case 2: {
                    // Both bundle entries must be present, since toString is called on them
                    // directly; success is the exact string "200".
                    String retCode = msg.getData().get("code").toString();
                    String retMsg = msg.getData().get("message").toString();
                    if (retCode.equals("200")) {
                        ToastUtils.showShort(activity, activity.getString(R.string.success_1));
                        UserLoginDao loginDao = new UserLoginDao(App.getInstance());
                        // The nickname is rebuilt from the input with the same trim and space
                        // removal as the request, so both copies match what was sent, provided the
                        // text was not changed while waiting.
                        loginDao.updateNickName(activity.nicknameInput.getText().toString().trim().replaceAll("\\ ", ""));
                        // The in-memory login user is updated as well as the stored record, so
                        // both hold the new nickname before the screen closes.
                        App.getInstance().getHelper().getLoginUser().setNickName(activity.nicknameInput.getText().toString().trim().replaceAll("\\ ", ""));
                        activity.finish();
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
                    // Both branches show the same getDataFail toast.
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        ToastUtils.showShort(activity, activity.getString(R.string.getDataFail));
                    } else {
                        ToastUtils.showShort(activity, activity.getString(R.string.getDataFail));
                    }
                    break;
            }
        }
    }
}

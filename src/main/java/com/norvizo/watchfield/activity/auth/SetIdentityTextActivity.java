/*
 * Collects a resident's name and submits it, together with a house code from the intent, through
 * LookdoorApi.scanCodeLive, then routes by the reply code. onClick checks that the name is not
 * blank, shows a progress dialog and makes the call with ids 5704 and -5704. The handler closes
 * the dialog. Code "200" opens AddHouseSuccessActivity with the returned QrCodeInfoVo for request
 * 2, and codes "1074" or "1099" open AddHouseFailureActivity. A RESULT_OK for request 2 closes
 * this screen with RESULT_OK.
 */
package com.norvizo.watchfield.activity.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.QrCodeInfoVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.house.AddHouseFailureActivity;
import com.norvizo.watchfield.activity.house.AddHouseSuccessActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;

public class SetIdentityTextActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity weakly and drops replies once it is gone or finishing; each message's
     * data must contain "code" and "message".
     */
    static class SetIdentityTextHandler extends Handler {
        private WeakReference<SetIdentityTextActivity> activityRef;

        public SetIdentityTextHandler(SetIdentityTextActivity activity) {
            activityRef = new WeakReference<SetIdentityTextActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SetIdentityTextActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Runs before any branch, so every reply that reaches a live activity closes the
            // progress dialog.
            activity.dismissProgress();
            String code = msg.getData().get("code").toString();
            String message = msg.getData().get("message").toString();

            switch (msg.what) {
                case -5704:
                    activity.showErrorToast(activity, code, message, true);
                    break;
                case 5704:
                    switch (code) {
                        case "200":
                            // On "200" msg.obj is cast to QrCodeInfoVo and passed under
                            // "QrCodeInfo"; FLAG_ACTIVITY_CLEAR_TOP is set on the success intent.
                            QrCodeInfoVo qrCodeInfo = (QrCodeInfoVo) msg.obj;
                            Intent intent1 = new Intent();
                            intent1.setClass(activity, AddHouseSuccessActivity.class);
                            intent1.putExtra("QrCodeInfo", qrCodeInfo);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivityForResult(intent1, 2);
                            break;
                        // "1074" finishes this screen after opening the failure page. "1099" keeps
                        // this screen open and adds "type" = "1099" to the intent.
                        case "1074":
                            Intent intent = new Intent(activity, AddHouseFailureActivity.class);
                            // The extra key for the house code comes from the App helper, not from
                            // a literal.
                            intent.putExtra(App.getInstance().getHelper().getHouseCodeKey(), activity.houseCode);
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                        case "1099":
                            Intent intent2 = new Intent(activity, AddHouseFailureActivity.class);
                            intent2.putExtra(App.getInstance().getHelper().getHouseCodeKey(), activity.houseCode);
                            intent2.putExtra("type", "1099");
                            activity.startActivity(intent2);
                            break;
                        default:
                            activity.showErrorToast(activity, code, message, true);
                            break;
                    }

                    break;
                default:
                    ToastUtils.showShort(activity, activity.getString(R.string.connect_exception));
                    break;
            }
        }
    }

    private EditText nameEdit;
    private Button submitButton;

    private TextView titleView;
    /**
     * Read from the "HouseCode" extra in onCreate; the handler reads it directly when building the
     * failure intents.
     */
    private String houseCode;

    private Handler handler;


    @Override
    protected void initViews() {
        super.initViews();

        initListeners();
        submitButton = (Button) findViewCompat(R.id.btn_finish);
        // The name field gets the shared TextInputFilter filters, as in the other identity
        // screens.
        nameEdit = (EditText) findViewCompat(2131232250);
        nameEdit.setFilters(TextInputFilter.getInstance().getFilters());

        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.text_title);
        titleView.setText(R.string.identity_confirm);
        findViewCompat(R.id.ib_title_back).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2 is handled, and only RESULT_OK passes the success back up.
        switch (requestCode) {

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_identity_text);

        houseCode = getIntent().getStringExtra("HouseCode");
        initViews();
    }

    /**
     * Created on first use and reused for every scanCodeLive reply.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new SetIdentityTextHandler(this);
        }
        return handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_back:
                finish();
                break;
            case R.id.btn_finish:
                String name = nameEdit.getText().toString().trim();
                if (FormatUtil.isBlank(name)) {
                    ToastUtils.showShort(this, "请输入姓名");
                    return;
                }
                // A blank name returns before this point, so no dialog or request is started.
                progressDialog = LoadingDialog.show(this, getString(R.string.is_loading_text), false, null);
                LookdoorApi.scanCodeLive(5704, -5704, houseCode, name, getHandler());
                break;
        }

    }

}

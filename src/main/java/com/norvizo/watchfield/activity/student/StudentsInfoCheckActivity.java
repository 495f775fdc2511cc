/*
 * Checks a student's name and ID card number against the block named by the scanned QR record,
 * then starts the registration screens. onClick checks that both fields are filled and calls
 * registerStudent, with what 1 for success and -1 for failure. ActivityHandler sends each reply
 * code to one of three results. On "200" with a record, it caches the name, ID and block code in
 * the shared resident record and opens StudentsInfoActivity. On "1125" or "1127" it shows a
 * dialog, and on other codes it shows an error toast. When StudentsInfoActivity returns RESULT_OK
 * as request 99, this screen also finishes with RESULT_OK.
 */
package com.norvizo.watchfield.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.QrcodeUniqueInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.StudentOutputVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.TextInputFilter;

import java.lang.ref.WeakReference;

public class StudentsInfoCheckActivity extends BaseActivity implements OnClickListener {

    private TextView blockView;
    private EditText nameEdit;
    private EditText idCardEdit;
    private Button confirmButton;
    /**
     * Comes from the "QRCODE" extra. Its block name is displayed, and its block code is sent in
     * the request and cached on success.
     */
    private QrcodeUniqueInfoVo qrcodeInfo;
    private Handler handler;
    //待请求接口传入的三个参数
    private String inputName;
    private String inputIdCard;
    private TextView titleView;

    /**
     * Uses qrcodeInfo, so onCreate must read the extra before calling this.
     */
    @Override
    protected void initViews() {
        super.initViews();
        initListeners();
        //姓名
        nameEdit = (EditText) findViewCompat(R.id.name_edit);
        nameEdit.setFilters(TextInputFilter.getInstance().getFilters());
        //身份证
        idCardEdit = (EditText) findViewCompat(R.id.id_card_edit);
        idCardEdit.setFilters(TextInputFilter.getInstance().getFilters());
        //区域名称
        blockView = (TextView) findViewCompat(R.id.layout_name_text);
        blockView.setText(qrcodeInfo.getBlockName());
        //下一步
        confirmButton = (Button) findViewCompat(R.id.next_btn);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewCompat(R.id.back_btn).setOnClickListener(this);
        titleView = (TextView) findViewCompat(R.id.middle_title);
        titleView.setText("学生信息认证");
    }

    static class ActivityHandler extends Handler {
        private WeakReference<StudentsInfoCheckActivity> activityRef;

        public ActivityHandler(StudentsInfoCheckActivity activity) {
            this.activityRef = new WeakReference<StudentsInfoCheckActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StudentsInfoCheckActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                // Runs before any branch, so the progress dialog closes on every reply.
                activity.dismissProgress();
                switch (msg.what) {
                    case 1:
                        String code1 = msg.getData().get("code").toString();
                        String message1 = msg.getData().get("message").toString();
                        switch (code1) {
                            case "200":
                                // A "200" reply with no record object is reported as "no data
                                // found" instead of moving on.
                                if (msg.obj != null) {
                                    StudentOutputVo student = (StudentOutputVo) msg.obj;
                                    //缓存数据，供选填页面使用
                                    App.getInstance().getHelper().getResidentInfo().setName(activity.inputName);
                                    App.getInstance().getHelper().getResidentInfo().setIdentification(activity.inputIdCard);
                                    App.getInstance().getHelper().getResidentInfo().setBlockCode(activity.qrcodeInfo.getBlockCode());
                                    //跳转到填写学生信息页面
                                    Intent intent = new Intent();
                                    intent.setClass(activity, StudentsInfoActivity.class);
                                    intent.putExtra("Students", student);
                                    activity.startActivityForResult(intent, 99);
                                }
                                else {
                                    ToastUtils.showShort(activity, "未查询到数据");
                                }
                                break;
                            // "1125" shows the dialog for no student record found, and "1127"
                            // shows the dialog for an ID already submitted for verification.
                            case "1125":
                                activity.showNotFoundDialog();
                                break;
                            case "1127":
                                activity.showVerifiedDialog();
                                break;
                            // Any other reply code falls back to the generic error toast with the
                            // server message.
                            default:
                                activity.showErrorToast(activity, code1, message1, true);
                                break;
                        }
                        break;
                    // -1 is the failure what passed to registerStudent, and it carries its own
                    // code and message.
                    case -1:
                        String errorCode = msg.getData().get("code").toString();
                        String errorMessage = msg.getData().get("message").toString();
                        activity.showErrorToast(activity, errorCode, errorMessage, true);
                        break;
                    default:
                        ToastUtils.showShort(activity, activity.getString(R.string.network_status));
                        break;
                }
            }
        }
    }

    /**
     * Both buttons in this dialog only dismiss it, including the one relabeled as contacting the
     * administrator.
     */
    protected void showVerifiedDialog() {
        loadingDialog = new MessageDialog(StudentsInfoCheckActivity.this, R.style.mDialog, "",
                "该身份证号已提交过认证");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        Button tButton = (Button) loadingDialog.findViewById(R.id.cancel);
        tButton.setBackgroundResource(R.drawable.ok_btn_selector);
        tButton.setText("联系管理员");
        tButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        Button ceButton = (Button) loadingDialog.findViewById(R.id.enter);
        ceButton.setVisibility(View.VISIBLE);
        ceButton.setText("知道了");
        ceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Hides the enter button, so the relabeled cancel button is the only visible way to close the
     * dialog.
     */
    protected void showNotFoundDialog() {
        loadingDialog = new MessageDialog(StudentsInfoCheckActivity.this, R.style.mDialog, "",
                "未查询到您的学籍信息");
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        Button tButton = (Button) loadingDialog.findViewById(R.id.cancel);
        tButton.setBackgroundResource(R.drawable.ok_btn_selector);
        tButton.setText("知道了");
        tButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
        Button ceButton = (Button) loadingDialog.findViewById(R.id.enter);
        ceButton.setVisibility(View.GONE);
        ceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Created lazily and reused for every request made from this screen.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new ActivityHandler(this);
        }
        return handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 99 returning RESULT_OK closes this screen, and it passes RESULT_OK on to
        // its own caller.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 99:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_btn) {
            // The name is checked before the ID, and either blank field returns before the
            // progress dialog opens, so no request is sent.
            inputName = nameEdit.getText().toString();
            if (FormatUtil.isBlank(inputName)) {
                ToastUtils.showShort(StudentsInfoCheckActivity.this, "姓名不能为空");
                return;
            }
            inputIdCard = idCardEdit.getText().toString();
            if (FormatUtil.isBlank(inputIdCard)) {
                ToastUtils.showShort(StudentsInfoCheckActivity.this, "身份证不能为空");
                return;
            }
            progressDialog = LoadingDialog.show(this, getString(R.string.select_ing), false,
                    null);
            LookdoorApi.registerStudent(1, -1, inputName, inputIdCard, qrcodeInfo.getBlockCode(), getHandler());
        }
        else if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_students_info_check);
        // Must be read before initViews, which dereferences it.
        qrcodeInfo = (QrcodeUniqueInfoVo) getIntent().getSerializableExtra("QRCODE");
        initViews();
    }
}

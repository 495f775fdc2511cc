/*
 * Edits five dictionary-coded fields of the cached resident base info: marital status, education,
 * occupation, political status and religion. onCreate reads the cached info, and initViews starts
 * one dictionary load per field. Each load stores that field's option list and, when an entry's
 * code equals the cached value, shows its name and keeps it as the selected entry. Tapping a field
 * opens a picker over its loaded list, and the choice replaces the selected entry. saveInfo builds
 * a TcPatrolreSident from the selections with codes 5603 and -5001. On a "200" reply,
 * OtherInfoHandler stores the updated info back to the helper.
 */
package com.norvizo.watchfield.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.utils.dic.DicUtils;
import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.TcPatrolreSident;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.DicSelectDialog;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

/**
 * 扩展信息更新
 */
public class ResidentOtherInfoActivity extends BaseActivity implements View.OnClickListener {

    private Handler handler;
    /**
     * The cached resident info; initViews closes the screen when it is null, so later code relies
     * on it being set.
     */
    private ResidentBaseInfoVo residentInfo = null;

    private TextView titleView; // 标题名
    private TextView saveView; // 保存
    private ImageButton backButton; // 返回按钮

    private TextView maritalStatusView; // 婚姻状况
    private TextView educationView; // 文化程度
    private TextView occupationView; // 职业
    private TextView politicalView; // 政治面貌
    private TextView religionView; // 宗教信仰

    /**
     * The selected entry for each field; null until a dictionary load matches the cached code or
     * the user picks an option.
     */
    private DicVO maritalStatusDic;
    private DicVO educationDic;
    private DicVO occupationDic;
    private DicVO politicalDic;
    private DicVO religionDic;
    /**
     * Each list is null until its dictionary load succeeds; showDicPicker refuses to open while
     * its list is null or empty.
     */
    private List<DicVO> maritalStatusOptions;
    private List<DicVO> educationOptions;
    private List<DicVO> occupationOptions;
    private List<DicVO> politicalOptions;
    private List<DicVO> religionOptions;

    /**
     * 保存信息
     */
    private void saveInfo() {

        // Every field is written from its selected dictionary entry. A field with no matched or
        // picked entry, as before its dictionary arrives, is sent with its cached value. The cached
        // info is changed before the request but is persisted only on a "200" reply.
        TcPatrolreSident tcPatrolreSident = new TcPatrolreSident();
        if (religionDic != null) {
            // Marital status and religion are numeric ids: the code becomes a BigDecimal for the
            // request and its intValue for the cache, so code 3 is sent as 3 and cached as 3.
            BigDecimal religionId = new BigDecimal(religionDic.getCode());
            tcPatrolreSident.setReligionid(religionId);
            residentInfo.setReligionid(religionId.intValue());
        } else {
            // With no selection, the cached Integer id is converted to BigDecimal, and a null id
            // is sent as null.
            tcPatrolreSident.setReligionid(residentInfo.getReligionid() == null ? null : new BigDecimal(residentInfo.getReligionid()));
        }
        if (occupationDic != null) {
            // Occupation, political status and education are string codes, so the code goes
            // through String.valueOf: code 17 becomes "17".
            String occupationCode = String.valueOf(occupationDic.getCode());
            tcPatrolreSident.setOccupationcode(occupationCode);
            residentInfo.setOccupationcode(occupationCode);
        } else {
            tcPatrolreSident.setOccupationcode(residentInfo.getOccupationcode());
        }
        if (maritalStatusDic != null) {
            BigDecimal marriageStatusId = new BigDecimal(maritalStatusDic.getCode());
            tcPatrolreSident.setMarriagestatusid(marriageStatusId);
            residentInfo.setMarriagestatusid(marriageStatusId.intValue());
        } else {
            tcPatrolreSident.setMarriagestatusid(residentInfo.getMarriagestatusid() == null ? null : new BigDecimal(residentInfo.getMarriagestatusid()));
        }
        if (politicalDic != null) {
            String politicalCode = String.valueOf(politicalDic.getCode());
            tcPatrolreSident.setPoliticalcode(politicalCode);
            residentInfo.setPoliticalcode(politicalCode);
        } else {
            tcPatrolreSident.setPoliticalcode(residentInfo.getPoliticalcode());
        }
        if (educationDic != null) {
            String educationCode = String.valueOf(educationDic.getCode());
            tcPatrolreSident.setEducationcode(educationCode);
            residentInfo.setEducationcode(educationCode);
        } else {
            tcPatrolreSident.setEducationcode(residentInfo.getEducationcode());
        }

        // The certificate number is sent unchanged from the cache with every save.
        tcPatrolreSident.setCertificateno(residentInfo.getCertificateno());
        // The dialog is assigned to progressDialog so that dismissProgress, from the handler or
        // onDestroy, can close it.
        progressDialog = LoadingDialog.show(this, "正在保存...", false, null);
        // The handler's switch matches msg.what against the 5603 and -5001 passed here.
        LookdoorApi.updateResidentBaseInfo(5603, -5001, tcPatrolreSident, getHandler());
    }


    /**
     * 初始化组件监听器
     */
    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.title_text);
        backButton = (ImageButton) findViewCompat(R.id.title_back_btn);
        saveView = (TextView) findViewCompat(R.id.rightTitle_text);
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(getString(R.string.title_save));
        titleView.setText(R.string.extend_info);
        backButton.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    /**
     * 实例化Handler
     */
    public Handler getHandler() {
        if (null == handler) {
            handler = new OtherInfoHandler(this);
        }

        return handler;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();// 返回
                break;
            case R.id.rightTitle_text:
                saveInfo();
                break;
            // Each field opens a picker over its loaded options, passing the dictionary name that
            // tells showDicPicker which selection field to update.
            case R.id.basic_info_marital_status:
                showDicPicker(maritalStatusView, "EnumMaritalStatus", maritalStatusOptions);
                break;
            case R.id.basic_info_education:
                showDicPicker(educationView, "EnumEducation", educationOptions);
                break;
            case R.id.basic_info_occupation:
                showDicPicker(occupationView, "EnumOccupation", occupationOptions);
                break;
            case R.id.basic_info_political:
                showDicPicker(politicalView, "EnumPolitical", politicalOptions);
                break;
            case R.id.basic_info_religion:
                showDicPicker(religionView, "EnumReligion", religionOptions);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_personal_other_info);
        // Read before initViews, which checks it for null and closes the screen if it is missing.
        residentInfo = App.getInstance().getHelper().getResidentBaseInfo();
        LogUtils.logDebug("MainApplication", App.getGson().toJson(residentInfo));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler skips dismissProgress once the screen is finishing, so a dialog still open
        // from a pending save is closed here.
        dismissProgress();
    }

    /**
     * 实例化相关组件
     */
    @Override
    protected void initViews() {
        if (residentInfo == null) {
            ToastUtils.showShort(this, "未获取到拓展信息");
            finish();
            return;
        }

        initListeners();

        maritalStatusView = (TextView) findViewCompat(R.id.basic_info_marital_status);
        // Numeric ids are turned into strings to compare with String.valueOf(code); a null id
        // becomes "", which still loads the options but matches nothing.
        loadDicText(maritalStatusView, "EnumMaritalStatus", residentInfo.getMarriagestatusid() == null ? "" : (residentInfo.getMarriagestatusid() + ""));

        educationView = (TextView) findViewCompat(R.id.basic_info_education);
        loadDicText(educationView, "EnumEducation", residentInfo.getEducationcode());

        occupationView = (TextView) findViewCompat(R.id.basic_info_occupation);
        loadDicText(occupationView, "EnumOccupation", residentInfo.getOccupationcode());

        politicalView = (TextView) findViewCompat(R.id.basic_info_political);
        loadDicText(politicalView, "EnumPolitical", residentInfo.getPoliticalcode());

        religionView = (TextView) findViewCompat(R.id.basic_info_religion);
        loadDicText(religionView, "EnumReligion", residentInfo.getReligionid() == null ? "" : residentInfo.getReligionid() + "");

        // Listeners are attached after all five loads have started; a tap before a load finishes
        // only shows the retry toast.
        maritalStatusView.setOnClickListener(this);
        educationView.setOnClickListener(this);
        occupationView.setOnClickListener(this);
        politicalView.setOnClickListener(this);
        religionView.setOnClickListener(this);
    }

    /**
     * 加载下拉数据
     */
    private void loadDicText(final TextView view, final String dicName, String value) {
        // The callback stores the loaded list and the matched entry into this activity's fields,
        // so it must be able to reach them after getDicList returns.
        DicUtils.getInstance().getDicList(dicName, new DicUtils.IDicCallback() {
            @Override
            public void onError(String error) {
                ToastUtils.showShort(ResidentOtherInfoActivity.this, error);
            }

            @Override
            public void onSuccessList(List<DicVO> list) {
                switch (dicName) {
                    case "EnumMaritalStatus":
                        // The whole list is kept for the picker even when the cached value is
                        // empty or matches nothing.
                        maritalStatusOptions = list;
                        break;
                    case "EnumEducation":
                        educationOptions = list;
                        break;
                    case "EnumOccupation":
                        occupationOptions = list;
                        break;
                    case "EnumPolitical":
                        politicalOptions = list;
                        break;
                    case "EnumReligion":
                        religionOptions = list;
                        break;
                }
                // An empty cached value leaves the field's text unchanged and its selection null,
                // so saveInfo sends the cached value for it.
                if (list == null || TextUtils.isEmpty(value)) {
                    return;
                }
                String v;
                // The loop does not stop at a match, so if several entries share the code, the
                // last one sets both the text and the selection.
                for (DicVO dicVO : list) {
                    v = String.valueOf(dicVO.getCode());
                    if (value.equals(v)) {
                        view.setText(dicVO.getName());

                        switch (dicName) {
                            case "EnumMaritalStatus":
                                maritalStatusDic = dicVO;
                                break;
                            case "EnumEducation":
                                educationDic = dicVO;
                                break;
                            case "EnumOccupation":
                                occupationDic = dicVO;
                                break;
                            case "EnumPolitical":
                                politicalDic = dicVO;
                                break;
                            case "EnumReligion":
                                religionDic = dicVO;
                                break;
                        }

                    }
                }
            }
        });
    }

    private void showDicPicker(final TextView view, final String dicName, List<DicVO> options) {
        // A list that is still loading or that came back empty shows a retry toast instead of the
        // picker.
        if (options == null || options.isEmpty()) {
            ToastUtils.showShort(this, "未获取到数据，请稍后重试");
            return;
        }
        DicSelectDialog dialog = new DicSelectDialog(this);
        dialog.show(options, new DicSelectDialog.DicSelectListener() {
            @Override
            public void onDicSelected(DicVO dicVO) {
                // A null choice changes neither the shown text nor the selection.
                if (dicVO == null) {
                    return;
                }
                // Only the screen and the selection change here; nothing reaches the server or the
                // cache until save is tapped.
                view.setText(dicVO.getName());
                switch (dicName) {
                    case "EnumMaritalStatus":
                        maritalStatusDic = dicVO;
                        break;
                    case "EnumEducation":
                        educationDic = dicVO;
                        break;
                    case "EnumOccupation":
                        occupationDic = dicVO;
                        break;
                    case "EnumPolitical":
                        politicalDic = dicVO;
                        break;
                    case "EnumReligion":
                        religionDic = dicVO;
                        break;
                }
            }
        });
    }

    /**
     * 扩展信息更新Handler
     */
    static class OtherInfoHandler extends Handler {
        private WeakReference<ResidentOtherInfoActivity> mActivity;

        public OtherInfoHandler(ResidentOtherInfoActivity activity) {
            mActivity = new WeakReference<ResidentOtherInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResidentOtherInfoActivity activity = mActivity.get();
            // A reply after the screen is gone or closing is dropped without touching the cache or
            // the dialog.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.dismissProgress();
            switch (msg.what) {
                case 5603: {
                    String retCode = msg.getData().get("code").toString();
                    String retMsg = msg.getData().get("message").toString();
                    // On "200" the cache is replaced with residentInfo, which saveInfo already
                    // updated, and the screen stays open, unlike the nickname and signature
                    // screens.
                    if (retCode.equals("200")) {
                        ToastUtils.showShort(activity, "保存成功");
                        App.getInstance().getHelper().setResidentBaseInfo(activity.residentInfo);
                    } else {
                        activity.showErrorToast(activity, retCode, retMsg, true);
                    }
                    break;
                }
                // Code -5001 shows the server's code and message from the bundle.
                case -5001: {
                    activity.showErrorToast(activity, msg.getData().get("code").toString(),
                            msg.getData().get("message").toString(), true);
                    break;
                }
                default:
                    // Any other message code shows the generic getDataFail toast.
                    ToastUtils.showShort(activity, activity.getString(R.string.getDataFail));
                    break;
            }
        }
    }
}

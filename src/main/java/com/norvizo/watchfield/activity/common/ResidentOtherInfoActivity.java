/*
 * Lets the user edit five coded fields of the cached resident record (marriage, education,
 * occupation, political status and religion) through spinners, and saves them to the server.
 * onCreate reads the cached ResidentBaseInfoVo. init then builds each ResidentDict list with its
 * parallel label list, binds the labels to the spinners, and selectSavedValues moves each spinner
 * to the entry whose code matches the cached value. The save button copies the selected codes into
 * both a new TcPatrolreSident request and the cached vo, shows a loading dialog and sends request
 * 5603. ResponseHandler closes the dialog and, when the reply code is "200", writes the vo back to
 * the user cache.
 */
package com.norvizo.watchfield.activity.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarivik.watchfield.R;
import com.norvizo.dict.ResidentDict;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.TcPatrolreSident;
import com.norvizo.watchfield.util.ApiClient;
import com.norvizo.watchfield.util.LogUtil;
import com.norvizo.watchfield.util.ToastUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 常住人口其他信息编辑界面
 */
public class ResidentOtherInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 标题
     */
    private TextView topTitle;
    /**
     * 返回按钮
     */
    private ImageButton topInfoButton;
    /**
     * 保存按钮
     */
    private TextView rightTitle;
    /**
     * 婚姻状态选择
     */
    private Spinner marriageSpinner;
    /**
     * 文化程度
     */
    private Spinner educationSpinner;
    /**
     * 职业
     */
    private Spinner occupationSpinner;
    /**
     * 政治面貌
     */
    private Spinner politicalSpinner;
    /**
     * 宗教信仰
     */
    private Spinner religionSpinner;
    /**
     * Each Items/Labels pair is parallel: label i is the label of item i, and a spinner position i
     * indexes both lists, so the two must always be filled in the same order and to the same
     * length.
     */
    private List<ResidentDict> occupationItems;
    private List<String> occupationLabels;
    private List<ResidentDict> politicalItems;
    private List<String> politicalLabels;
    private List<ResidentDict> religionItems;
    private List<String> religionLabels;
    private List<ResidentDict> educationItems;
    private List<String> educationLabels;
    private List<ResidentDict> marriageItems;
    private List<String> marriageLabels;
    /**
     * Created on first use by getHandler and reused for every save made by this activity.
     */
    private Handler handler;
    /**
     * 常住人口信息
     */
    private ResidentBaseInfoVo residentInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resident_other_info);
        // May be null when no resident record is cached; in that case no spinner is preset, and
        // saveResidentInfo creates a fresh vo.
        residentInfo = App.getInstance().getUserCache().getResidentBaseInfo();
        LogUtil.debug("MainApplication", App.getGson().toJson(residentInfo));

        // Must run before selectSavedValues, which reads the spinner fields and the item lists
        // that init creates.
        init();
        //初始化保存的值
        if (residentInfo != null) {
            selectSavedValues(residentInfo);
        }
    }

    @Override
    protected void init() {
        super.init();
        initTitleLayout();
        // Runs before any spinner is bound, because the label lists stay null until the dictionary
        // builders fill them.
        initDictionaries();
        marriageSpinner = (Spinner) getView(R.id.other_marriageState);
        // The label order becomes the spinner position order, which saveResidentInfo and
        // selectSavedValues map back to marriageItems by index.
        setSpinnerAdapterItemText(marriageSpinner, marriageLabels);
        educationSpinner = (Spinner) getView(R.id.other_culture);
        setSpinnerAdapterItemText(educationSpinner, educationLabels);
        occupationSpinner = (Spinner) getView(R.id.other_Occupation);
        setSpinnerAdapterItemText(occupationSpinner, occupationLabels);
        politicalSpinner = (Spinner) getView(R.id.other_PoliticalOutlook);
        setSpinnerAdapterItemText(politicalSpinner, politicalLabels);
        religionSpinner = (Spinner) getView(R.id.other_ReligiousBelief);
        setSpinnerAdapterItemText(religionSpinner, religionLabels);
    }

    @Override
    protected void initTitleLayout() {
        super.initTitleLayout();
        topTitle = (TextView) getView(R.id.tv_top_title);
        topInfoButton = (ImageButton) getView(R.id.btn_top_info);
        rightTitle = (TextView) getView(R.id.tv_right_title);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText(getString(R.string.str_save_info));
        topTitle.setText(R.string.expand_info);
        topInfoButton.setOnClickListener(this);
        rightTitle.setOnClickListener(this);
    }

    /**
     * For each field, scans the item list and selects the index whose code equals the stored
     * value. The loop does not break, so if two items share a code the last one wins, and a value
     * with no match leaves the spinner where it was. A null stored value skips the field entirely.
     */
    private void selectSavedValues(ResidentBaseInfoVo residentBaseInfo) {
        //职业
        if (residentBaseInfo.getOccupationcode() != null) {
            // Occupation, political and education values are held as strings and compared with
            // equals against the item code, so the match is exact and case-sensitive.
            for (int i = 0; i < occupationItems.size(); i++) {
                if (residentBaseInfo.getOccupationcode().equals(occupationItems.get(i).getCode())) {
                    occupationSpinner.setSelection(i);
                }
            }
        }
        //政治面貌
        if (residentBaseInfo.getPoliticalcode() != null) {
            for (int i = 0; i < politicalItems.size(); i++) {
                if (residentBaseInfo.getPoliticalcode().equals(politicalItems.get(i).getCode())) {
                    politicalSpinner.setSelection(i);
                }
            }
        }
        //宗教信仰
        if (residentBaseInfo.getReligionid() != null) {
            for (int i = 0; i < religionItems.size(); i++) {
                // Religion and marriage values are BigDecimal, compared by intValue against the
                // code parsed with Integer.valueOf, so every code in these two lists must parse as
                // an int. For example, a stored religion id of 3 matches the item whose code is
                // "3", and a fractional part in the stored value would be dropped before
                // comparing.
                if (residentBaseInfo.getReligionid().intValue() == Integer.valueOf(religionItems.get(i).getCode()).intValue()) {
                    religionSpinner.setSelection(i);
                }
            }
        }
        //文化程度
        if (residentBaseInfo.getEducationcode() != null) {
            for (int i = 0; i < educationItems.size(); i++) {
                if (residentBaseInfo.getEducationcode().equals(educationItems.get(i).getCode())) {
                    educationSpinner.setSelection(i);
                }
            }
        }
        //婚姻状态
        if (residentBaseInfo.getMarriagestatusid() != null) {
            for (int i = 0; i < marriageItems.size(); i++) {
                if (residentBaseInfo.getMarriagestatusid().intValue() == Integer.valueOf(marriageItems.get(i).getCode()).intValue()) {
                    marriageSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * The builders are independent of one another, so their order does not matter; each one fills
     * only its own pair of lists.
     */
    private void initDictionaries() {
        initEducationItems();
        initReligionItems();
        initMarriageItems();
        initOccupationItems();
        initPoliticalItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still shown from a save whose reply has not arrived yet.
        dismissProgressDialog();
    }

    /**
     * Builds the education items and their labels once. The null check makes later calls no-ops,
     * and both lists are created inside that same check so they exist together. Position 0 is the
     * empty entry, which saveResidentInfo turns into a null education code.
     */
    private void initEducationItems() {
        if (educationItems == null) {
            educationItems = new ArrayList<ResidentDict>();
            educationItems.add(ResidentDict.resident_education_empty);
            educationItems.add(ResidentDict.resident_education_primarySchool);
            educationItems.add(ResidentDict.resident_education_juniorhighschool);
            educationItems.add(ResidentDict.resident_education_seniorhighschool);
            educationItems.add(ResidentDict.resident_education_techniciantrainingschool);
            educationItems.add(ResidentDict.resident_education_technicalsecondaryschool);
            educationItems.add(ResidentDict.resident_education_juniorcollege);
            educationItems.add(ResidentDict.resident_education_regularcollegecourse);
            educationItems.add(ResidentDict.resident_education_master);
            educationItems.add(ResidentDict.resident_education_doctor);
            educationItems.add(ResidentDict.resident_education_preschool);
            educationItems.add(ResidentDict.resident_education_graduatestudent);
            educationItems.add(ResidentDict.resident_education_notquiteclear);
            educationItems.add(ResidentDict.resident_education_wipeoutilliteracy);
            educationItems.add(ResidentDict.resident_education_illiteracy);
            educationItems.add(ResidentDict.resident_education_semiliterate);

            educationLabels = new ArrayList<String>();
            educationLabels.add(ResidentDict.resident_education_empty.getLabel());
            educationLabels.add(ResidentDict.resident_education_primarySchool.getLabel());
            educationLabels.add(ResidentDict.resident_education_juniorhighschool.getLabel());
            educationLabels.add(ResidentDict.resident_education_seniorhighschool.getLabel());
            educationLabels.add(ResidentDict.resident_education_techniciantrainingschool.getLabel());
            educationLabels.add(ResidentDict.resident_education_technicalsecondaryschool.getLabel());
            educationLabels.add(ResidentDict.resident_education_juniorcollege.getLabel());
            educationLabels.add(ResidentDict.resident_education_regularcollegecourse.getLabel());
            educationLabels.add(ResidentDict.resident_education_master.getLabel());
            educationLabels.add(ResidentDict.resident_education_doctor.getLabel());
            educationLabels.add(ResidentDict.resident_education_preschool.getLabel());
            educationLabels.add(ResidentDict.resident_education_graduatestudent.getLabel());
            educationLabels.add(ResidentDict.resident_education_notquiteclear.getLabel());
            educationLabels.add(ResidentDict.resident_education_wipeoutilliteracy.getLabel());
            educationLabels.add(ResidentDict.resident_education_illiteracy.getLabel());
            educationLabels.add(ResidentDict.resident_education_semiliterate.getLabel());
        }
    }

    /**
     * Same pattern as the education builder: 14 political-status entries, with the empty entry at
     * position 0 meaning no value.
     */
    private void initPoliticalItems() {
        if (politicalItems == null) {
            politicalItems = new ArrayList<ResidentDict>();
            politicalItems.add(ResidentDict.resident_political_status_empty);
            politicalItems.add(ResidentDict.resident_political_status_partyMember);
            politicalItems.add(ResidentDict.resident_political_status_thecommunistYouthLeagueofChinamember);
            politicalItems.add(ResidentDict.resident_political_status_themasses);
            politicalItems.add(ResidentDict.resident_political_status_probationarypartymember);
            politicalItems.add(ResidentDict.resident_political_status_RevolutionaryCommitteeoftheChineseKuomintang);
            politicalItems.add(ResidentDict.resident_political_status_ChinaDemocraticLeagueamemberofanalliance);
            politicalItems.add(ResidentDict.resident_political_status_ChinaDemocraticNationalConstructionAssociation);
            politicalItems.add(ResidentDict.resident_political_status_promotionassociation);
            politicalItems.add(ResidentDict.resident_political_status_ChinesePeasantsandWorkersDemocraticParty);
            politicalItems.add(ResidentDict.resident_political_status_ChinaZhiGongDang);
            politicalItems.add(ResidentDict.resident_political_status_JiusanSociety);
            politicalItems.add(ResidentDict.resident_political_status_TaiwanDemocraticSelfGovernmentLeague);
            politicalItems.add(ResidentDict.resident_political_status_nonparty);

            politicalLabels = new ArrayList<String>();
            politicalLabels.add(ResidentDict.resident_political_status_empty.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_partyMember.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_thecommunistYouthLeagueofChinamember.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_themasses.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_probationarypartymember.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_RevolutionaryCommitteeoftheChineseKuomintang.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_ChinaDemocraticLeagueamemberofanalliance.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_ChinaDemocraticNationalConstructionAssociation.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_promotionassociation.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_ChinesePeasantsandWorkersDemocraticParty.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_ChinaZhiGongDang.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_JiusanSociety.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_TaiwanDemocraticSelfGovernmentLeague.getLabel());
            politicalLabels.add(ResidentDict.resident_political_status_nonparty.getLabel());
        }
    }

    /**
     * Builds the six marriage entries, with the empty entry first. Their codes are passed to the
     * BigDecimal constructor on save and to Integer.valueOf on restore, so each code must be a
     * plain integer string.
     */
    private void initMarriageItems() {
        if (marriageItems == null) {
            marriageItems = new ArrayList<>();
            marriageItems.add(ResidentDict.resident_marriage_empty);
            marriageItems.add(ResidentDict.resident_marriage_unmarried);
            marriageItems.add(ResidentDict.resident_marriage_married);
            marriageItems.add(ResidentDict.resident_marriage_widowed);
            marriageItems.add(ResidentDict.resident_marriage_divorce);
            marriageItems.add(ResidentDict.resident_marriage_other);
            marriageLabels = new ArrayList<>();
            marriageLabels.add(ResidentDict.resident_marriage_empty.getLabel());
            marriageLabels.add(ResidentDict.resident_marriage_unmarried.getLabel());
            marriageLabels.add(ResidentDict.resident_marriage_married.getLabel());
            marriageLabels.add(ResidentDict.resident_marriage_widowed.getLabel());
            marriageLabels.add(ResidentDict.resident_marriage_divorce.getLabel());
            marriageLabels.add(ResidentDict.resident_marriage_other.getLabel());
        }

    }

    /**
     * Builds the seven religion entries, with the empty entry first. Like the marriage codes,
     * these are converted with BigDecimal and Integer.valueOf, so each must be numeric.
     */
    private void initReligionItems() {
        if (religionItems == null) {
            religionItems = new ArrayList<>();
            religionItems.add(ResidentDict.resident_religion_empty);
            religionItems.add(ResidentDict.resident_religion_catholic);
            religionItems.add(ResidentDict.resident_religion_christian);
            religionItems.add(ResidentDict.resident_religion_islam);
            religionItems.add(ResidentDict.resident_religion_taoism);
            religionItems.add(ResidentDict.resident_religion_buddhism);
            religionItems.add(ResidentDict.resident_religion_none);

            religionLabels = new ArrayList<>();
            religionLabels.add(ResidentDict.resident_religion_empty.getLabel());
            religionLabels.add(ResidentDict.resident_religion_catholic.getLabel());
            religionLabels.add(ResidentDict.resident_religion_christian.getLabel());
            religionLabels.add(ResidentDict.resident_religion_islam.getLabel());
            religionLabels.add(ResidentDict.resident_religion_taoism.getLabel());
            religionLabels.add(ResidentDict.resident_religion_buddhism.getLabel());
            religionLabels.add(ResidentDict.resident_religion_none.getLabel());
        }

    }

    /**
     * Builds the 17 occupation entries, with the empty entry first. Their codes are stored as
     * strings, so any code format works here.
     */
    private void initOccupationItems() {
        if (occupationItems == null) {
            occupationItems = new ArrayList<>();
            occupationItems.add(ResidentDict.resident_political_Occupation_empty);
            occupationItems.add(ResidentDict.resident_political_Occupation_farmers);
            occupationItems.add(ResidentDict.resident_political_Occupation_workers);
            occupationItems.add(ResidentDict.resident_political_Occupation_cadres);
            occupationItems.add(ResidentDict.resident_political_Occupation_teachers);
            occupationItems.add(ResidentDict.resident_political_Occupation_unemployed);
            occupationItems.add(ResidentDict.resident_political_Occupation_other);
            occupationItems.add(ResidentDict.resident_political_Occupation_police);
            occupationItems.add(ResidentDict.resident_political_Occupation_lawyers);
            occupationItems.add(ResidentDict.resident_political_Occupation_doctors);
            occupationItems.add(ResidentDict.resident_political_Occupation_Accounting);
            occupationItems.add(ResidentDict.resident_political_Occupation_InternetIT);
            occupationItems.add(ResidentDict.resident_political_Occupation_financial);
            occupationItems.add(ResidentDict.resident_political_Occupation_media);
            occupationItems.add(ResidentDict.resident_political_Occupation_realestate);
            occupationItems.add(ResidentDict.resident_political_Occupation_personnel);
            occupationItems.add(ResidentDict.resident_political_Occupation_civilservants);

            occupationLabels = new ArrayList<>();
            occupationLabels.add(ResidentDict.resident_political_Occupation_empty.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_farmers.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_workers.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_cadres.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_teachers.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_unemployed.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_other.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_police.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_lawyers.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_doctors.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_Accounting.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_InternetIT.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_financial.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_media.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_realestate.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_personnel.getLabel());
            occupationLabels.add(ResidentDict.resident_political_Occupation_civilservants.getLabel());
        }
    }


    @Override
    public void onClick(View v) {
        // The back button leaves without saving anything; only the right-hand title text triggers
        // a save.
        switch (v.getId()) {
            case R.id.btn_top_info:
                finish();
                break;
            case R.id.tv_right_title:
                saveResidentInfo();
                break;
        }
    }

    /**
     * Maps each spinner position back to its item. Position 0 (the empty entry) sets the field to
     * null on both the request and the cached vo; any other position uses the item's code.
     * Religion and marriage codes become BigDecimal (for example, "2" becomes 2), while the other
     * three stay strings. For example, education at position 2 sends the code of
     * resident_education_juniorhighschool.
     */
    private void saveResidentInfo() {
        TcPatrolreSident resident = new TcPatrolreSident();
        // A fresh vo gathers the selections, so that the success handler has a record to put into
        // the user cache.
        if (residentInfo == null) {
            residentInfo = new ResidentBaseInfoVo();
        }
        if (religionSpinner.getSelectedItemPosition() != 0) {
            BigDecimal religionId = new BigDecimal(religionItems.get(religionSpinner.getSelectedItemPosition()).getCode());
            resident.setReligionid(religionId);
            // The activity's vo is changed now, before the server answers; only the user cache
            // waits for a successful reply.
            residentInfo.setReligionid(religionId);
        } else {
            residentInfo.setReligionid(null);
            resident.setReligionid(null);
        }
        if (occupationSpinner.getSelectedItemPosition() != 0) {
            String occupation = occupationItems.get(occupationSpinner.getSelectedItemPosition()).getCode();
            resident.setOccupationcode(occupation);
            residentInfo.setOccupationcode(occupation);
        } else {
            residentInfo.setOccupationcode(null);
            resident.setOccupationcode(null);
        }
        if (marriageSpinner.getSelectedItemPosition() != 0) {
            BigDecimal marriageId = new BigDecimal(marriageItems.get(marriageSpinner.getSelectedItemPosition()).getCode());
            resident.setMarriagestatusid(marriageId);
            residentInfo.setMarriagestatusid(marriageId);
        } else {
            residentInfo.setMarriagestatusid(null);
            resident.setMarriagestatusid(null);
        }
        if (politicalSpinner.getSelectedItemPosition() != 0) {
            String politicalId = politicalItems.get(politicalSpinner.getSelectedItemPosition()).getCode();
            resident.setPoliticalcode(politicalId);
            residentInfo.setPoliticalcode(politicalId);
        } else {
            residentInfo.setPoliticalcode(null);
            resident.setPoliticalcode(null);
        }
        if (educationSpinner.getSelectedItemPosition() != 0) {
            String educationId = educationItems.get(educationSpinner.getSelectedItemPosition()).getCode();
            resident.setEducationcode(educationId);
            residentInfo.setEducationcode(educationId);

        } else {
            residentInfo.setEducationcode(null);
            resident.setEducationcode(null);
        }
        // The certificate number is the only value in the request that does not come from the
        // form; it is taken from residentInfo.
        resident.setCertificateno(residentInfo.getCertificateno());
        // The handler calls dismissProgressDialog as the first step for every reply, whatever its
        // outcome.
        mCustomProgress = LoadingDialog.show(this, "正在保存...", false, null);
        // 5603 is the success message id and -5001 the error id; the switch in
        // ResponseHandler.handleMessage matches these same two values.
        ApiClient.request(5603, -5001, resident, getHandler());
    }

    /**
     * Lazily creates a single ResponseHandler bound to this activity.
     */
    public Handler getHandler() {
        if (handler == null)
            handler = new ResponseHandler(this);
        return handler;
    }

    /**
     * Static and holding only a WeakReference, so queued replies do not keep a closed activity
     * reachable.
     */
    static class ResponseHandler extends Handler {

        private WeakReference<ResidentOtherInfoActivity> activityRef;

        public ResponseHandler(ResidentOtherInfoActivity activity) {
            activityRef = new WeakReference<ResidentOtherInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResidentOtherInfoActivity activity = activityRef.get();
            // Replies that arrive after the activity is gone or finishing are dropped, so no
            // dialog or toast is touched on a dead screen.
            if (activity == null || activity.isFinishing()) return;
            activity.dismissProgressDialog();
            switch (msg.what) {
                case -5001:
                    // The error message is expected to carry both "code" and "message" entries in
                    // its data Bundle.
                    String eCode = msg.getData().get("code").toString();
                    String eMessage = msg.getData().get("message").toString();
                    activity.responseExcepAction(activity, eCode, eMessage, true);
                    break;

                case 5603:
                    String code = msg.getData().get("code").toString();
                    String msgTxt = msg.getData().get("message").toString();
                    // Only the exact string "200" counts as success; any other code is passed to
                    // responseExcepAction together with the server message.
                    if (code.equals("200")) {
                        //成功
                        ToastUtil.show(activity, "保存成功");
                        // The cache receives the vo that saveResidentInfo already updated, so the
                        // next opening of this screen presets the spinners to what was just saved.
                        App.getInstance().getUserCache().setResidentBaseInfo(activity.residentInfo);
                    } else {
                        activity.responseExcepAction(activity, code, msgTxt, true);
                    }
                    break;
                default:
                    // Any message id other than the two requested ids is reported as a network
                    // failure.
                    ToastUtil.show(activity, activity.getString(R.string.this_internet_fail));
                    break;
            }
        }
    }

}

/*
 * Loads a resident's filing records and shows them in two lists: records whose check flag equals 2
 * go in the lower list, and all others go in the upper one. onCreate sets the layout and calls
 * initViews. initViews wires the title bar, builds one adapter per list and starts the first list
 * request. Every LookdoorApi request shows a loading dialog and reports to the one Handler from
 * getHandler. That handler dismisses the dialog and dispatches on the message's what code. A
 * successful flag change (5705), or an OK result from a child screen started with request 1001 or
 * 1002, reloads both lists.
 */
package com.norvizo.watchfield.activity.houselease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.resident.ResidentRegistrationAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.ViewUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TestHouseRecordListActivity extends BaseActivity implements View.OnClickListener {

    private ListView recordListView;
    private ListView secondRecordListView;
    private View listEmptyView;
    private View secondListEmptyView;
    private Context context;
    private ResidentRegistrationAdapter recordAdapter;
    private ResidentRegistrationAdapter secondRecordAdapter;
    private ImageButton rightButton;
    /**
     * Created lazily by getHandler and then reused, so every request in this screen reports to the
     * same dispatcher.
     */
    private Handler handler;

    /**
     * Shows a blocking loading dialog and asks for the latest record; success arrives as what 5601
     * and goes to handleRecordDetail, failure arrives as -5001.
     */
    private void loadRecordDetail() {
        this.progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        LookdoorApi.getNewRecordCheck(5601, -5001, this.getHandler());
    }

    /**
     * Success arrives as 5503 and feeds showRecordLists; failure arrives as -5503; both dismiss
     * the dialog first through the handler.
     */
    private void loadRecordList() {
        this.progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        LookdoorApi.getRecordList(5503, -5503, this.getHandler());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        ((TextView) this.findViewCompat(R.id.ah_title)).setText("备案管理");
        this.findViewCompat(R.id.title_back).setOnClickListener(TestHouseRecordListActivity.this);
        rightButton = (ImageButton) this.findViewCompat(R.id.ah_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton.setImageResource(R.drawable.record_entry);
    }

    /**
     * The handler keeps only a weak reference to this activity, so creating it lazily here does
     * not pin the activity.
     */
    public android.os.Handler getHandler() {
        if (this.handler == null) {
            this.handler = new RecordListHandler(this);
        }
        return this.handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen leaves the lists unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 1001 comes from the community chooser started in handleRecordDetail and 1002
        // from openCheckResult; either way the lists are reloaded to show the change.
        switch (requestCode) {
            case 1001:
                this.loadRecordList();
                break;
            case 1002:
                this.loadRecordList();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right title button does not open a screen directly: it fetches the latest record
            // first, and handleRecordDetail picks the target screen from that reply.
            case R.id.ah_right:
                this.loadRecordDetail();
                break;
            case R.id.title_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.record_list);
        context = this;
        this.initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.initListeners();
        // listEmptyView belongs to recordListView and secondListEmptyView to secondRecordListView;
        // showRecordLists toggles each from the data given to its own list.
        listEmptyView = (View) this.findViewCompat(R.id.list_empty_tv);
        secondListEmptyView = (View) this.findViewCompat(R.id.second_list_empty_tv);

        recordListView = (ListView) this.findViewCompat(R.id.house_check_record_list_view);
        recordAdapter = new ResidentRegistrationAdapter(context);
        recordAdapter.setOnActionListener(new ResidentRegistrationAdapter.OnItemActionListener() {
            @Override
            public void onAction(View view, int position, ResidentSelfRegistrationVo residentSelfRegistrationVo) {
                // Only records with check flag 3 or 6 react to a tap in the upper list; every
                // other flag is ignored.
                if (residentSelfRegistrationVo.getCheckFlag() == 3 || residentSelfRegistrationVo.getCheckFlag() == 6) {
                    TestHouseRecordListActivity.this.openCheckResult(residentSelfRegistrationVo);
                }
            }
        });
        recordListView.setAdapter(recordAdapter);

        secondRecordListView = (ListView) this.findViewCompat(R.id.second_record_list_view);
        secondRecordAdapter = new ResidentRegistrationAdapter(context);
        secondRecordAdapter.setOnActionListener(new ResidentRegistrationAdapter.OnItemActionListener() {
            @Override
            public void onAction(View view, int position, ResidentSelfRegistrationVo residentSelfRegistrationVo) {
                // The lower list is filled only with records whose flag was 2, so this guard
                // normally passes and the tap requests a flag change.
                if (residentSelfRegistrationVo.getCheckFlag() != 2) {
                    return;
                }
                TestHouseRecordListActivity.this.updateCheckFlag(residentSelfRegistrationVo);
            }
        });
        secondRecordListView.setAdapter(secondRecordAdapter);

        // The first load happens here, so a new screen always starts with a list request and its
        // loading dialog.
        this.loadRecordList();
    }

    private void updateCheckFlag(ResidentSelfRegistrationVo residentSelfRegistrationVo) {
        this.progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
        // Sends "4" when the current flag is 2 and "2" otherwise; taps from the lower list
        // therefore send "4". A 5705 reply with code 200 reloads the lists.
        LookdoorApi.changeCheckFlag(5705, -5001, residentSelfRegistrationVo.getId(), residentSelfRegistrationVo.getCheckFlag() == 2 ? "4" : "2", this.getHandler());
    }

    /**
     * A null record, or a flag other than 1, 3 or 4, opens the community chooser with isRecordFlag
     * set and request 1001. For example, flag 2 goes to the chooser and flag 3 goes to the check
     * result screen.
     */
    private void handleRecordDetail(ResidentSelfRegistrationVo vo) {
        //跳转到验证，更新等等
        LogUtils.logInfo("MainApplication", "" + App.getGson().toJson(vo));
        if (vo != null && (vo.getCheckFlag() == 1 || vo.getCheckFlag() == 3 || vo.getCheckFlag() == 4)) {
            this.openCheckResult(vo);
        } else {
            Intent intent = new Intent(this, TestChooseCommunityActivity.class);
            intent.putExtra("isRecordFlag", true);
            this.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Splits the records by flag without changing their order. For example, flags [3, 2, 6] put 3
     * and 6 in the upper list and 2 in the lower list.
     */
    private void showRecordLists(List<ResidentSelfRegistrationVo> list) {
        List<ResidentSelfRegistrationVo> firstList = new ArrayList<>();
        List<ResidentSelfRegistrationVo> secondList = new ArrayList<>();
        for (ResidentSelfRegistrationVo p : list) {
            // equals on a boxed 2 is true only for a flag of 2, so every other value falls into
            // secondList.
            if (new Integer(2).equals(p.getCheckFlag())) {
                firstList.add(p);
            } else {
                secondList.add(p);
            }
        }
        listEmptyView.setVisibility(ListUtils.isEmpty(secondList) ? View.VISIBLE : View.GONE);
        // The adapter is cleared before addAll, so a reload replaces the rows instead of appending
        // duplicates.
        recordAdapter.clear();
        recordAdapter.addAll(secondList);
        recordAdapter.notifyDataSetChanged();
        // Called after notifyDataSetChanged so the height is set after the adapter holds the new
        // rows.
        ViewUtil.setListViewHeight(recordListView);

        secondListEmptyView.setVisibility(ListUtils.isEmpty(firstList) ? View.VISIBLE : View.GONE);
        secondRecordAdapter.clear();
        secondRecordAdapter.addAll(firstList);
        secondRecordAdapter.notifyDataSetChanged();
        ViewUtil.setListViewHeight(secondRecordListView);
    }

    /**
     * Passes the record under "CheckInEvidenceVo" with requestFlag 3 and uses request 1002, so an
     * OK result from that screen reloads the lists.
     */
    private void openCheckResult(ResidentSelfRegistrationVo vo) {
        Intent resultActivity = new Intent(this, TestCheckResultActivity.class);
        Bundle bundler = new Bundle();
        bundler.putSerializable("CheckInEvidenceVo", vo);
        bundler.putInt("requestFlag", 3);
        resultActivity.putExtras(bundler);
        startActivityForResult(resultActivity, 1002);
    }

    /**
     * 网络请求处理
     */
    static class RecordListHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while a reply is still queued.
         */
        private WeakReference<TestHouseRecordListActivity> activityRef;

        public RecordListHandler(TestHouseRecordListActivity activity) {
            activityRef = new WeakReference<TestHouseRecordListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TestHouseRecordListActivity recordListActivity = activityRef.get();
            // Replies that arrive after the activity is gone or finishing are dropped, including
            // the dialog dismissal.
            if (recordListActivity != null && !recordListActivity.isFinishing()) {
                recordListActivity.dismissProgress();
                // Every reply, success or failure, is expected to carry "code" and "message" in
                // its data bundle.
                String code = msg.getData().get("code").toString();
                String message = msg.getData().get("message").toString();
                switch (msg.what) {
                    case 5705:
                        if (code.equals("200")) {
                            recordListActivity.loadRecordList();
                        } else {
                            recordListActivity.showErrorToast(recordListActivity, code, message, true);
                        }
                        break;
                    case 5601:
                        if (code.equals("200")) {
                            recordListActivity.handleRecordDetail((ResidentSelfRegistrationVo) msg.obj);
                        } else {
                            recordListActivity.showErrorToast(recordListActivity, code, message, true);
                        }
                        break;
                    case 5503:
                        if (code.equals("200")) {
                            // A successful reply with no payload shows a toast and leaves the
                            // current lists in place.
                            if (msg.obj != null) {
                                LogUtils.logInfo("SignatureActivity", App.getGson().toJson(msg.obj));
                                recordListActivity.showRecordLists((List<ResidentSelfRegistrationVo>) msg.obj);
                            } else {
                                ToastUtils.showShort(recordListActivity, "未添加备案信息");
                            }
                        } else {
                            recordListActivity.showErrorToast(recordListActivity, code, message, true);
                        }
                        break;
                    // -5503 is the list failure code; -5001 is shared by the detail request and
                    // the flag change request.
                    case -5503:
                    case -5001:
                        recordListActivity.showErrorToast(recordListActivity, code, message, true);
                        break;
                    // Any other what code shows only the generic load failure text.
                    default:
                        ToastUtils.showShort(recordListActivity, recordListActivity.getString(R.string.load_fail));
                }
            }
        }
    }
}

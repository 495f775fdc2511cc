/*
 * Shows the watch index for the currently selected community: the current score as text and a
 * six-bar histogram of weekly scores labelled by each week's start date. initViews resolves the
 * community from the app helper's block list and stored index, takes the current score from the
 * helper's cache or the local CommunityDao, and draws the histogram from placeholder arrays. It
 * then draws week data already held in weekData, or requests it and lets WatchNumberReadHandler
 * store, cache and draw the reply. scores and dates are shared between the initial draw and
 * showWeekData, which overwrites their slots.
 */
package com.norvizo.watchfield.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.CommunityDao;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.index.NextGradeScoreVo;
import com.norvizo.drarivik.client.vo.hjapp.index.WeekDataVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.HistogramView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WatchNumberReadActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topBar;
    private TextView titleView;
    private TextView scoreView;
    private HistogramView histogram;
    /**
     * Six bar values start at zero so the histogram can be drawn before any week data arrives.
     */
    private int[] scores = {0, 0, 0, 0, 0, 0};

    /**
     * Placeholder bar labels; showWeekData replaces them with MM-dd dates only for the weeks it
     * receives.
     */
    String[] dates = {"1", "2", "3", "4", "5", "6"};

    private Handler handler;
    private NextGradeScoreVo nextGradeScore;

    private List<WeekDataVo> weekData = new ArrayList<>();

    private CommunityDao gradeRepository = new CommunityDao(App.getInstance());

    private void showWeekData() {
        // The last entry is taken as the latest week, and its score replaces the text set from
        // nextGradeScore in initViews.
        scoreView.setText(weekData.get(weekData.size() - 1).getGradeScore().toString());
        // Writes week i into slot i of the six-slot arrays, so it depends on at most six weeks;
        // with four weeks, slots 4 and 5 keep their earlier values, such as 0 and the labels "5"
        // and "6".
        for (int i = 0; i < weekData.size(); i++) {
            scores[i] = weekData.get(i).getGradeScore();
            // The format renders each week's first day as month-day, for example 03-07.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd", Locale.CHINA);
            String date = format.format(weekData.get(i).getFirstDay());
            dates[i] = date;
        }
        histogram.setProgress(scores);
        histogram.setBottomValue(dates);
    }

    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        ListUtils.getLoginUser(this);
        List<BlockInfoVo> blockInfoVoList = App.getInstance().getHelper().getBlockList();

        // With no communities the method returns early, leaving scoreView and histogram unset and
        // making no request.
        if (blockInfoVoList == null || blockInfoVoList.size() <= 0) {
            ToastUtils.showShort(this, getString(R.string.home_msg_no_community));
            return;
        }
        int index = App.getInstance().getHelper().getBlockIndex(this);
        // A stored index past the end of the list, for example one left over from a longer list,
        // is reset to 0 both here and in the helper so later reads agree.
        if (index >= blockInfoVoList.size()) {
            index = 0;
            App.getInstance().getHelper().setBlockIndex(0, this);
        }

        scoreView = (TextView) findViewCompat(R.id.tv_watch_number);

        nextGradeScore = App.getInstance().getHelper().getNextGradeScore();
        // The helper's cached score takes precedence; the local DAO lookup by block code is only a
        // fallback.
        if (nextGradeScore == null) {
            nextGradeScore = gradeRepository.getGradeByBlockCode(blockInfoVoList.get(index).getBlockCode());
        }
        scoreView.setText("" + nextGradeScore.getCurrentGradeScore());
        histogram = (HistogramView) findViewCompat(R.id.week_value);
        histogram.setProgress(scores);
        histogram.setBottomValue(dates);
        // weekData starts as an empty list and is only filled by the handler, so a new instance
        // requests the data; showWeekData runs here only if the list already holds entries.
        if(!ListUtils.isEmpty(weekData)) {
            showWeekData();
        } else {
            // Replies for this request use what 5601 on success and -5601 on a network error, the
            // codes the handler below switches on.
            LookdoorApi.getWeekData(5601, -5601, blockInfoVoList.get(index).getBlockCode(), getHandler());
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleView = (TextView) findViewCompat(R.id.text_title);
        titleView.setText("守望指数解读");
        findViewCompat(R.id.back_button).setOnClickListener(this);
        topBar = (LinearLayout) findViewCompat(R.id.top_bar);
        topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.common_top_bar_color));
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new WatchNumberReadHandler(this);
        }
        return handler;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_number_read_activity);
        initViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Keeps only a weak reference to the activity, and drops replies once the activity is gone or
     * finishing.
     */
    static class WatchNumberReadHandler extends Handler {
        private WeakReference<WatchNumberReadActivity> activityRef;
        public WatchNumberReadHandler(WatchNumberReadActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WatchNumberReadActivity activity = activityRef.get();
            if (activity != null ){
                if (!activity.isFinishing()) {
                    // Any reply, including an error or an unknown code, first dismisses the
                    // progress dialog.
                    activity.dismissProgress();
                    switch (msg.what) {
                        // 网络出错
                        case -5601:
                            String code2 = msg.getData().get("code").toString();
                            String message2 = msg.getData().get("message").toString();
                            activity.showErrorToast(activity,code2,message2,true);
                            break;

                        case 5601:
                            String code = msg.getData().get("code").toString();
                            String message = msg.getData().get("message").toString();
                            if (code.equals("200")) {
                                if (msg.obj != null) {
                                    // The list is stored on the activity and in the app helper,
                                    // even when empty, but only a non-empty list is drawn.
                                    activity.weekData = (List<WeekDataVo>) msg.obj;
                                    App.getInstance().getHelper().setWeekData(activity.weekData);
                                    if (!ListUtils.isEmpty(activity.weekData)) {
                                        activity.showWeekData();
                                    }
                                }
                            } else {
                                activity.showErrorToast(activity,code,message,true);
                            }
                            break;

                        default:
                            ToastUtils.showShort(activity, activity.getString(R.string.msg_success_operation_failure_repeat));
                            break;
                    }
                }
            }
        }
    }
}

/*
 * Shows the community score for the currently selected block as a ring with the evaluation date
 * and a level name. onCreateView looks up the views through onLoadData, and each onResume then
 * calls refreshBlock. refreshBlock draws the grade cached in CommunityDao and asks the server for
 * a fresh one. The reply comes back through FragmentHandler, and saveScore stores it and redraws.
 * When there are two or more blocks, a popup lets the user switch block and dims the window until
 * it is dismissed. The time between onResume and onPause is reported as an event value.
 */
package com.norvizo.watchfield.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.cache.CommunityDao;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.index.NextGradeScoreVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.WatchNumberReadActivity;
import com.norvizo.watchfield.activity.WatchNumberUpActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.MarkerInterface;
import com.norvizo.watchfield.util.MessageDialog;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.BlockSelectPopup;
import com.norvizo.watchfield.view.textview.RoundProgressBar1;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class WatchNumberFragment extends BaseFragment implements View.OnClickListener, MarkerInterface, BlockSelectPopup.BlockSelectListener, BlockSelectPopup.BlockDismissListener {
    private TextView blockNameText;
    private TextView levelText;
    public TextView legacyStatusText;
    private LinearLayout blockBgLayout;
    private LinearLayout readButton;
    private LinearLayout uploadButton;
    private RoundProgressBar1 scoreProgress;
    private BlockSelectPopup blockPopup;
    private Handler handler;
    /**
     * Set in onResume and read in onPause, so onPause relies on onResume having run first. The gap
     * between the two is the visit time that is reported.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Arrow drawn to the right of the block name when there is something to switch to. onLoadData
     * must set it before onReloadData attaches it.
     */
    private Drawable arrowDrawable;
    /**
     * Three level labels chosen by score band in updateScore: index 0 below 60, index 1 from 60 to
     * 89, and index 2 from 90 up. The empty and missing states also use index 0.
     */
    private String[] levelNames;
    /**
     * Grade last read from the local cache for the selected block. The read and upload buttons
     * check it before opening their screens.
     */
    private NextGradeScoreVo currentScoreVo;
    /**
     * Grade last drawn on the ring. updateScore compares it with the cached grade to skip an
     * unchanged redraw, and refreshBlock clears it to force one.
     */
    private NextGradeScoreVo lastScoreVo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.watch_number_fragment, container, false);
        // Below API 19 the legacy status text is hidden; from API 19 up, the status bar is made
        // transparent instead.
        if (Build.VERSION.SDK_INT < 19) {
            legacyStatusText = (TextView) findView(R.id.legacy_status_text);
            if (legacyStatusText != null)
                legacyStatusText.setVisibility(View.GONE);
        } else {
            setStatusBarTransparent();
        }
        // Views are looked up here, before onResume, because refreshBlock writes to blockNameText,
        // scoreProgress and levelText.
        onLoadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        endTime = new Date();
        long start = startTime.getTime();
        // The cast applies to the millisecond difference before the division, so a gap of 65,500
        // ms is reported as 65 seconds.
        int t = (int) (endTime.getTime() - start) / 1000;
        ListUtils.onEventValue(getActivity(), "WatchNumbertime", t);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logInfo("WatchFragment", "onResume()");
        startTime = new Date();
        // Every return to this screen re-reads the selected block and requests a fresh score.
        refreshBlock();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        LogUtils.logInfo("WatchFragment", "init()");
        final MainActivity activity = (MainActivity) getActivity();
        arrowDrawable = getResources().getDrawable(R.mipmap.rent_top_jiantouicon);
        // setCompoundDrawables uses the drawable's bounds as given, so the drawable's own minimum
        // size is set as its bounds first.
        arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        // Must come after arrowDrawable is set, because it attaches the arrow to the block name.
        onReloadData();
        // 加载小区选择列表
        List<BlockInfoVo> blockList = App.getInstance().getHelper().getBlockList();
        View blockContent = LayoutInflater.from(getContext()).inflate(R.layout.list_popup_window, null);
        blockPopup = new BlockSelectPopup(blockContent, getContext(), blockList);
        blockPopup.setBlockDismissListener(this);
        blockPopup.setBlockSelectListener(this);
        readButton = (LinearLayout) findView(R.id.read_button);
        uploadButton = (LinearLayout) findView(R.id.upload_button);
        readButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        scoreProgress = (RoundProgressBar1) findView(R.id.score_progress);
        levelText = (TextView) findView(R.id.level_text);
        TextView scoreText = (TextView) findView(R.id.score_text);
        levelNames = getActivity().getResources().getStringArray(R.array.level_names);
    }

    @Override
    protected void onReloadData() {
        super.onReloadData();
        blockBgLayout = (LinearLayout) findView(R.id.block_bg);
        blockBgLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bg));
        blockNameText = (TextView) findView(R.id.block_name_text);
        List<BlockInfoVo> blockList = App.getInstance().getHelper().getBlockList();
        // The arrow and the click listener appear only with two or more blocks. onClick checks the
        // same rule again before opening the popup.
        if (!ListUtils.isEmpty(blockList) && blockList.size() > 1) {
            blockNameText.setCompoundDrawables(null, null, arrowDrawable, null);
            blockNameText.setOnClickListener(this);
        } else {
            blockNameText.setCompoundDrawables(null, null, null, null);
            blockNameText.setOnClickListener(null);
        }
        // Placeholder title; refreshBlock replaces it with the selected block's name whenever the
        // block list is not empty.
        blockNameText.setText(getString(R.string.wind_information));
        findView(R.id.tab_layout_divider).setVisibility(View.GONE);
    }

    public Handler getHandler() {
        // Created lazily and then reused, so every score request from this fragment reports to the
        // same handler.
        if (handler == null) {
            handler = new FragmentHandler(this);
        }
        return handler;
    } // 回调处理器

    /**
     * 语句说明：思想——>
     * (1)新建一个内部Handler
     * (2)在内部Handler构造函数利用WeakReference
     * (3)再此基础上获取Weak的引用
     */
    static class FragmentHandler extends Handler {
        /**
         * Held weakly so that a pending server reply does not keep a destroyed fragment in memory.
         */
        private WeakReference<WatchNumberFragment> ref;

        public FragmentHandler(WatchNumberFragment activity) {
            ref = new WeakReference<WatchNumberFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WatchNumberFragment fragment = ref.get();
            // Replies are dropped once the fragment is collected or no longer visible, so views
            // that have left the screen are never touched.
            if (fragment != null && fragment.isVisible()) {
                switch (msg.what) {
                    case -1://请求服务器err
                        // A failed request arrives as what -1, and its code and message are shown
                        // as an error toast.
                        fragment.showErrorToast(fragment,
                                msg.getData().get("code").toString(),
                                msg.getData().get("message").toString(),
                                true);
                        break;

                    case 1:// 获得最新评分
                        String cd = msg.getData().get("code").toString();
                        String message = msg.getData().get("message").toString();
                        // Only a 200 reply with a body is stored; any other code is ignored
                        // without feedback to the user.
                        if (cd.equals("200")) {
                            if (msg.obj != null) {
                                NextGradeScoreVo msgData = (NextGradeScoreVo) msg.obj;
                                LogUtils.logDebug("handleMessage", App.getGson().toJson(msgData));
                                fragment.saveScore(msgData);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 刷新当前Fragment
    public void refresh() {
        refreshBlock();
    }

    /**
     * 处理：刷新当前社区，首页展示的信息
     */
    private void refreshBlock() {
        List<BlockInfoVo> blockList = App.getInstance().getHelper().getBlockList();
        if (!ListUtils.isEmpty(blockList)) {
            int blockIndex = App.getInstance().getHelper().getBlockIndex(getActivity());
            // A stored index outside the list is reset to 0 and saved. For example, index 3 with
            // two blocks selects the first block.
            if (blockIndex >= blockList.size() || blockIndex < 0) {
                App.getInstance().getHelper().setBlockIndex(0, getActivity());
                blockIndex = 0;
            }
            blockNameText.setText(blockList.get(blockIndex).getBlockName());
            // Clearing the last drawn grade makes updateScore redraw even when the cached grade is
            // unchanged.
            lastScoreVo = null;
            updateScore();
            // The reply is handled by FragmentHandler, which passes a successful one to saveScore.
            LookdoorApi.getItemWeekDetail(1, -1, blockList.get(blockIndex).getBlockCode(), getHandler());
        } else {
            // With no blocks, the server is not asked and the ring shows the empty state.
            showEmptyBlock();
        }
    }

    /**
     * No block joined: the ring shows 0 with a hint and the lowest level.
     */
    private void showEmptyBlock() {
        scoreProgress.setRoundWidth(30);
        scoreProgress.setProgress(0);
        scoreProgress.setTiem("暂未加入小区");
        levelText.setText(levelNames[0]);
    }

    private void updateScore() {
        CommunityDao dao = new CommunityDao(App.getInstance());
        // Indexes the block list with the stored index directly, so it depends on the list being
        // non-empty and the index already being valid, as refreshBlock and onBlockSelected
        // arrange.
        currentScoreVo = dao.getGradeByBlockCode(App.getInstance().getHelper().getBlockList().get(App.getInstance().getHelper().getBlockIndex(getActivity())).getBlockCode());
        // A grade without a name or a score counts as missing and falls through to the zero
        // display below.
        if (currentScoreVo != null && currentScoreVo.getCurrentGradeName() != null && currentScoreVo.getCurrentGradeScore() != null) {
            if (lastScoreVo == null) {
                lastScoreVo = currentScoreVo;
            } else if (lastScoreVo.getBlockCode().equals(currentScoreVo.getBlockCode()) &&
                    lastScoreVo.getCreateTime().equals(currentScoreVo.getCreateTime())) {
                lastScoreVo = currentScoreVo;
                return;
            }
            lastScoreVo = currentScoreVo;
            int score = 0;
            // A negative or null score is shown as 0.
            if (currentScoreVo.getCurrentGradeScore() != null && currentScoreVo.getCurrentGradeScore() > 0) {
                score = currentScoreVo.getCurrentGradeScore();
            }
            scoreProgress.setRoundWidth(30);
            scoreProgress.setProgressBoldWidth(5);
            scoreProgress.setProgress(FormatUtil.parseProgress(score + ""));
            scoreProgress.setTiem("评估时间:" + FormatUtil.formatDate(currentScoreVo.getCreateTime(), "yyyy.MM.dd"));
            String levelName;
            // Example: a score of 75 falls in the middle band and shows levelNames[1], and a score
            // of 90 shows levelNames[2].
            if (score < 60) {
                levelName = levelNames[0];
            } else if (score < 90) {
                levelName = levelNames[1];
            } else {
                levelName = levelNames[2];
            }
            levelText.setText(levelName);
            // The drawn score and evaluation time are written back onto the selected block's entry
            // in the shared block list.
            App.getInstance().getHelper().getBlockList().get(App.getInstance().getHelper().getBlockIndex(getActivity())).setAverageScore(score + "");
            App.getInstance().getHelper().getBlockList().get(App.getInstance().getHelper().getBlockIndex(getActivity())).setEvalTime(currentScoreVo.getCreateTime());
        } else {
            scoreProgress.setRoundWidth(30);
            scoreProgress.setProgress(0);
            levelText.setText(levelNames[0]);
        }
    }

    /**
     * 显示提示对话框
     */
    public void showNotOpenDialog() {
        // progressDialog is not declared in this class, and each call replaces it with a new
        // dialog.
        progressDialog = new MessageDialog(getActivity(), R.style.MyDialog, "敬请期待！", "您当前所在的社区暂未开通守望指数");
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setLeftButton(View.VISIBLE, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
        // Only the left confirm button is shown, and it just closes the dialog.
        progressDialog.setRightButton(View.GONE, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.block_name_text:
                List<BlockInfoVo> blockList = App.getInstance().getHelper().getBlockList();
                if (!ListUtils.isEmpty(blockList) && blockList.size() > 1) {
                    // Taps are ignored while the popup is already showing.
                    if (blockPopup == null || blockPopup.isShowing())
                        return;
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    // Dims the window while the popup is open. onDismiss restores it.
                    lp.alpha = 0.4f;
                    getActivity().getWindow().setAttributes(lp);
                    blockPopup.showAsDropDown(v);
                }
                break;
            case R.id.read_button: // 数据
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtils.showShort(getActivity(), getActivity().getString(R.string.networContent));
                    return;
                }
                if (App.getInstance().getHelper().getBlockList().size() > 0) {
                    // The detail screen opens only when a cached grade has both a name and a
                    // score. Unlike upload, a score of zero is allowed here.
                    if (currentScoreVo != null && currentScoreVo.getCurrentGradeName() != null && currentScoreVo.getCurrentGradeScore() != null) {
                        startActivity(new Intent(getActivity(), WatchNumberReadActivity.class));
                    }
                }
                break;
            case R.id.upload_button:// 留言
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtils.showShort(getActivity(), getActivity().getString(R.string.networContent));
                    return;
                }
                if (!ListUtils.isEmpty(App.getInstance().getHelper().getBlockList())) {
                    if (currentScoreVo == null)
                        return;
                    // A zero or missing score counts as not yet available for this block, so the
                    // notice dialog is shown instead.
                    if (currentScoreVo.getCurrentGradeName() != null && currentScoreVo.getCurrentGradeScore() != null && currentScoreVo.getCurrentGradeScore() > 0) {
                        startActivity(new Intent(getActivity(), WatchNumberUpActivity.class));
                    } else {
                        showNotOpenDialog();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Undoes the 0.4 dimming that was applied when the popup opened.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onBlockSelected(BlockSelectPopup popup, int position, long id) {
        // Picking the block that is already selected only closes the popup.
        if (App.getInstance().getHelper().getBlockIndex(getActivity()) != position) {
            // 更换小区
            blockNameText.setText(App.getInstance().getHelper().getBlockList().get(position).getBlockName());
            // The index is saved before updateScore runs, because updateScore finds the selected
            // block through it.
            App.getInstance().getHelper().setBlockIndex(position, getActivity());
            // 更新评分
            updateScore();
            // 重新从服务器拉取小区评分
            LookdoorApi.getItemWeekDetail(1, -1, App.getInstance().getHelper().getBlockList().get(position).getBlockCode(), getHandler());
            ((MainActivity) getActivity()).refreshCurrentFragment();
        }
        // The popup is closed whether or not the block changed.
        blockPopup.dismiss();
    }
    /**
     * 处理：返回小区评分数据，保存到本地，并刷新显示页面
     *
     * @param scoreVo 服务器返回的小区评分数据
     */
    private void saveScore(NextGradeScoreVo scoreVo) {
        // Drops a reply for a block other than the selected one, for example when the user
        // switched blocks before the reply arrived. A reply without a block code is accepted.
        // String.valueOf compares the two codes as text whatever their types.
        if (scoreVo.getBlockCode() != null && !String.valueOf(scoreVo.getBlockCode()).equals(String.valueOf(
                App.getInstance().getHelper().getBlockList().get(App.getInstance().getHelper().getBlockIndex(getActivity())).getBlockCode()))) {
            return;
        }
        CommunityDao dao = new CommunityDao(App.getInstance());
        // The grade is stored under the selected block's code, kept on the helper, and then
        // redrawn from the cache.
        dao.updateGradeScore(scoreVo, App.getInstance().getHelper().getBlockList().get(App.getInstance().getHelper().getBlockIndex(getActivity())).getBlockCode());
        App.getInstance().getHelper().setNextGradeScore(scoreVo);
        updateScore();
    }
}

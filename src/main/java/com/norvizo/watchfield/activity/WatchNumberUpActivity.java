/*
 * Lists the items behind the selected community's index improvement in a grid. initViews resolves
 * the community from the app helper's block list and stored index, shows a loading dialog and
 * requests the item details. WatchNumberUpHandler receives the reply, saves the score to the local
 * CommunityDao under the current block code and caches it in the app helper. It then fills the
 * grid from the cached value through showDetails.
 */
package com.norvizo.watchfield.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.CommunityDao;

import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.index.NextGradeScoreVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.adapter.list.ItemDetailAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.util.ViewUtil;
import com.norvizo.watchfield.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class WatchNumberUpActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout topBar;
	private TextView titleView;
	private GridView gridView;

	private ItemDetailAdapter detailAdapter;
	private Handler handler;
	/**
	 * Local store that receives each successful reply, keyed by block code.
	 */
	private CommunityDao gradeRepository = new CommunityDao(App.getInstance());

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		gridView = (GridView) findViewCompat(R.id.grid_view);
		detailAdapter = new ItemDetailAdapter(this);
		gridView.setAdapter(detailAdapter);

		List<BlockInfoVo> blockInfoVoList = App.getInstance().getHelper().getBlockList();
		// Without communities the method returns before the loading dialog and request, so the
		// grid stays empty.
		if (blockInfoVoList == null || blockInfoVoList.size() <= 0) {
			ToastUtils.showShort(this, getString(R.string.home_msg_no_community));
			return;
		}
		int index = App.getInstance().getHelper().getBlockIndex(this);
		// An out-of-range stored index is reset to 0, and the reset is saved in the helper,
		// because the handler re-reads the index from the helper.
		if (index >= blockInfoVoList .size()) {
			App.getInstance().getHelper().setBlockIndex(0,this);
			index = 0;
		}

		progressDialog = LoadingDialog.show(this, getString(com.beizi.fusion.R.string.loading), false,null);

		// Replies use what 1 on success and -1 on a network error; the handler dismisses the
		// loading dialog for any reply.
		LookdoorApi.getItemWeekDetail(1, -1, blockInfoVoList .get(index).getBlockCode(), getHandler());
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		topBar = (LinearLayout) findViewCompat(R.id.top_bar);
		topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.common_top_bar_color));
		titleView = (TextView) findViewCompat(R.id.text_title);
		titleView.setText("指数提升");
		findViewCompat(R.id.back_button).setOnClickListener(this);
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new WatchNumberUpHandler(this);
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
		setContentView(R.layout.watch_number_up_activity);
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

	private void showDetails(NextGradeScoreVo nextGradeData) {
		// The adapter is cleared first so a repeated reply replaces the rows instead of adding to
		// them; an empty or missing detail list leaves the grid empty.
		detailAdapter.clear();
		if (!ListUtils.isEmpty(nextGradeData.getListDetail())) {
			detailAdapter.addAll(nextGradeData.getListDetail());
		}
		// Recomputes the grid's height for the rows now in the adapter, before the adapter reports
		// the change.
		ViewUtil.adjustGridViewHeight(gridView);
		detailAdapter.notifyDataSetChanged();
	}

	static class WatchNumberUpHandler extends Handler {
		private WeakReference<WatchNumberUpActivity> activityRef;
		public WatchNumberUpHandler(WatchNumberUpActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WatchNumberUpActivity activity = activityRef.get();
			if (activity != null ){
				if (!activity.isFinishing()) {
					activity.dismissProgress();
					switch (msg.what) {
						// 网络出错
						case -1:
							String code2 = msg.getData().get("code").toString();
							String message2 = msg.getData().get("message").toString();
							activity.showErrorToast(activity,code2,message2,true);
							break;

						case 1:
							String code = msg.getData().get("code").toString();
							String message = msg.getData().get("message").toString();
							if (code.equals("200")) {
								if (msg.obj != null) {
									NextGradeScoreVo nextGrade = (NextGradeScoreVo) msg.obj;
									List<BlockInfoVo> blockInfoVoList = App.getInstance().getHelper().getBlockList();
									int index = App.getInstance().getHelper().getBlockIndex(activity);
									// The block index is read again when the reply arrives rather
									// than carried from the request, and the grade is stored under
									// that block's code.
									activity.gradeRepository.updateGradeScore(nextGrade, blockInfoVoList .get(index).getBlockCode());
									// Caches the grade in the helper before the grid is drawn from
									// it.
									App.getInstance().getHelper().setNextGradeScore(nextGrade);
									// The grid is filled from the helper's cached value rather
									// than from msg.obj directly.
									if (App.getInstance().getHelper().getNextGradeScore() != null) {
										activity.showDetails(App.getInstance().getHelper().getNextGradeScore());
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

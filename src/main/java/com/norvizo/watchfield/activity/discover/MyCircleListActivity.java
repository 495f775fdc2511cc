/*
 * Shows the neighbors of the user's current block in a list and a second set of users in a grid,
 * with two check boxes acting as mutually exclusive tabs. onCreate picks the block from the app
 * helper's block list by its stored index, then builds the views, and initViews starts the first
 * request. Replies arrive on a handler that holds the activity weakly. A successful 5601 reply
 * replaces neighborList, refreshes both adapters and then sends the 5602 request, whose reply
 * replaces gridItems, so the grid data is only requested after the list data has loaded. Failures
 * either show the empty layout with its retry button when the network is down, or show a toast.
 */
package com.norvizo.watchfield.activity.discover;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.NeighborVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.NeighborAdapter;
import com.norvizo.watchfield.adapter.list.NeighborAdapter2;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyCircleListActivity extends BaseActivity implements View.OnClickListener {

	private XListView listView;
	private GridView gridView;
	private CheckBox neighborCheckBox,starCheckBox;
	private TextView tipText;
	/**
	 * The handler replaces neighborList and gridItems wholesale with the lists delivered in
	 * msg.obj rather than appending to them; refreshData then copies both into their adapters.
	 */
	private List<NeighborVo> neighborList = new ArrayList<NeighborVo>();
	private List<NeighborVo> gridItems = new ArrayList<NeighborVo>();
	private NeighborAdapter listAdapter;
	private NeighborAdapter2 gridAdapter;
	private TextView titleView;
	private BlockInfoVo blockInfo;
	private LinearLayout emptyLayout,contentLayout;
	private Button retryButton;
	private Handler handler;
	

	/**
	 * 加载邻居信息
	 */
	private void loadNeighbors(){
		// The dialog is stored in the inherited progressDialog so the handler's dismissProgress
		// call closes it. loadStars opens no dialog of its own because it is only called from the
		// success branch of the neighbor reply.
		progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
		// 5601 is the what code for a successful reply and -5601 the code for a failed one; both
		// come back through the same handler.
		LookdoorApi.getNeighbors(5601, -5601, blockInfo.getBlockCode(), getHandler());
	}
	
	
	/**
	 * 加载明星信息
	 */
	private void loadStars(){
		// The failure code is -5601, the same as in loadNeighbors, so a failed star request is
		// handled by the -5601 branch and not by the 5602 branch.
		LookdoorApi.getNeighborInfos(5602, -5601, blockInfo.getBlockCode(), getHandler());
	}


	/**
	 * 刷新数据
	 */
	private void refreshData() {
		LogUtils.logInfo("MainApplication", "setListData");
		// Each adapter is cleared before it is refilled, so repeated calls (one after each reply)
		// never duplicate rows; the grid is also emptied and refilled from gridItems on every
		// call.
		listAdapter.clear();
		listAdapter.addAll(neighborList);
		listAdapter.notifyDataSetChanged();
		
		gridAdapter.clear();
		gridAdapter.addAll(gridItems);
		gridAdapter.notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see com.norvizo.watchfield.activity.BaseActivity#initListeners()
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.tv_title);
		findViewCompat(R.id.ib_back).setOnClickListener(this);
		// blockInfo must already be set when this runs; onCreate assigns it before calling
		// initViews, which calls this method.
		titleView.setText(blockInfo.getBlockName());
	}

	/**
	 * Created lazily so every request made by this activity replies to one shared handler
	 * instance.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new CircleListHandler(this);
		}
		return handler;
	}

	/**
	 * A static class holding only a WeakReference, so queued replies do not keep a closed activity
	 * alive; any message that arrives after the activity is collected or finishing is dropped.
	 */
	static class CircleListHandler extends Handler {
		private WeakReference<MyCircleListActivity> activityRef;

		public CircleListHandler(MyCircleListActivity activity) {
			activityRef = new WeakReference<MyCircleListActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyCircleListActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// The loading dialog is dismissed for every reply, whatever its what code.
			activity.dismissProgress();	
			// Every reply is expected to carry both "code" and "message" in its data bundle,
			// because toString is called on them directly.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
			case 5601: // 获取邻里用户列表
				if (code.equals("200")) {
					activity.emptyLayout.setVisibility(View.GONE);
					activity.contentLayout.setVisibility(View.VISIBLE);
					if (msg.obj != null) {
						activity.neighborList = (List<NeighborVo>) msg.obj;
					}
					activity.refreshData();
					// The star request is chained here, so it starts only after the neighbor list
					// has loaded successfully.
					activity.loadStars();
				} else {
					// On a non-200 reply, no network switches to the empty layout with the retry
					// button; with a network, the server message is toasted, or the generic
					// network error if the message is blank.
					if (!NetworkUtil.isNetworkAvailable(activity)){
						activity.emptyLayout.setVisibility(View.VISIBLE);
						activity.contentLayout.setVisibility(View.GONE);
					} else {
						if (!FormatUtil.isBlank(message)) {
							ToastUtils.showShort(activity, message);
						} else {
							ToastUtils.showShort(activity, activity.getString(R.string.str_app_net_error));
						}
					}
				}
				break;
			case 5602: // 获取明星用户列表
				if (code.equals("200")) {
					if (msg.obj != null) {
						activity.gridItems = (List<NeighborVo>) msg.obj;
						// Both adapters are refreshed again so the grid shows the star list.
						activity.refreshData();
					}
				} else {
					activity.showErrorToast(activity, code, message, true);
				}
				break;
			// A non-blank message shows the empty layout when offline and a toast when online. A
			// blank message always gives the generic error toast, even when offline.
			case -5601:
				if (!FormatUtil.isBlank(message)) {
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						activity.emptyLayout.setVisibility(View.VISIBLE);
						activity.contentLayout.setVisibility(View.GONE);
					} else {
						ToastUtils.showShort(activity, message);
					}
				} else {
					ToastUtils.showShort(activity, activity.getString(R.string.str_app_net_error));
				}
				break;
			default:
				ToastUtils.showShort(activity, activity.getString(R.string.str_app_net_error));
				break;
			}
		}
	}

	
	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// Retry reuses loadNeighbors, so it shows the dialog again and reruns the whole chain,
		// including the star request on success.
		switch (v.getId()) {
		case R.id.ib_back: // 返回
			this.finish();
			break;
		case R.id.btn_retry://重试
			loadNeighbors();
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.norvizo.watchfield.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycircle);
		ListUtils.getLoginUser(this);
		List<BlockInfoVo> blockList = App.getInstance().getHelper().getBlockList();
		int i = 0;
		// The stored index may be out of range for the current list; it is then reset to 0 both
		// here and in storage. Example: a stored index of 3 with two blocks saves and uses index
		// 0.
		i = App.getInstance().getHelper().getBlockIndex(this);
		if(!ListUtils.isEmpty(blockList)){
			if (i >= blockList.size()) {
				App.getInstance().getHelper().setBlockIndex(0, this);
				i = 0;
			}
			blockInfo = blockList.get(i);
			initViews();
		} else {
			// With no blocks the activity closes before initViews, so no views are bound and no
			// request is sent.
			finish();
		}
	}

	/**
	 * 初始化视图，加载数据
	 */
	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		emptyLayout = (LinearLayout) findViewCompat(R.id.empty_layout);
		contentLayout = (LinearLayout) findViewCompat(R.id.content_layout);
		retryButton = (Button) findViewCompat(R.id.btn_retry);
		retryButton.setOnClickListener(this);
		listView = (XListView) findViewCompat(R.id.lv_list);
		// Pull-to-refresh and load-more are both off, so the list only changes through
		// refreshData.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listAdapter = new NeighborAdapter(this);
		listView.setAdapter(listAdapter);
		gridView = (GridView) findViewCompat(R.id.gv_grid);
		// ColorDrawable(0) is fully transparent, so tapping a grid cell shows no highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridAdapter = new NeighborAdapter2(this);
		gridView.setAdapter(gridAdapter);
		tipText = (TextView) findViewCompat(R.id.tv_tips);
		neighborCheckBox = (CheckBox) findViewCompat(R.id.cb_neighbor);
		// The first tab's label depends on the block type: type 1 gets one label and every other
		// type gets the other.
		if(blockInfo.getBlockType() == 1){
			neighborCheckBox.setText("中国好邻居");
		} else {
			neighborCheckBox.setText("校园明星");
		}
		neighborCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Only the transition to checked switches tabs. The uncheck that switchTab
				// performs on the other box reaches its listener as false and is ignored, which
				// stops the two listeners from triggering each other.
				if(arg1)switchTab(0);
			}
		});
		starCheckBox = (CheckBox) findViewCompat(R.id.cb_star);
		starCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1)switchTab(1);
			}
		});
		// Checking the first box fires its listener when its state changes, so switchTab(0) sets
		// the initial visibility and tip text before loading starts.
		neighborCheckBox.setChecked(true);
		loadNeighbors();
	}
	
	/**
	 * Makes the two check boxes behave like radio tabs: index 0 shows the list and index 1 shows
	 * the grid. The active tab's box is disabled so tapping it cannot uncheck it, and the other
	 * box is enabled and unchecked.
	 */
	private void switchTab(int index){
		starCheckBox.setEnabled(index == 0);
		neighborCheckBox.setEnabled(index == 1);
		tipText.setText(index==0?R.string.str_star_tip:R.string.str_district_tip);
		listView.setVisibility(index==0?View.VISIBLE:View.GONE);
		gridView.setVisibility(index==0?View.GONE:View.VISIBLE);
		if(index == 0){
			starCheckBox.setChecked(false);
		} else {
			neighborCheckBox.setChecked(false);
		}
	}
}

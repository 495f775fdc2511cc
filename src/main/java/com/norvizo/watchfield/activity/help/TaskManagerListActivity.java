/*
 * Shows one list of lost-person postings, using the same layout as the release manager screen but
 * without tabs. onCreate runs initViews, which attaches the adapter and calls fetchData; fetchData
 * requests the list with status "1". Replies come back through TaskManagerHandler, which dismisses
 * the progress dialog and then either fills the adapter or switches between the empty and
 * network-error layouts. Picking "found family" on an item's sheet sends an update for
 * selectedLost, and a successful update reloads the list with the same query.
 */
package com.norvizo.watchfield.activity.help;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.drarivik.client.vo.hjapp.relation.LostInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.LostInfoAdapter;
import com.norvizo.watchfield.adapter.list.LostInfoAdapter.OnLostItemClickListener;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.ActionSheet.ActionSheetListener;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 任务管理
 *
 */
public class TaskManagerListActivity extends BaseActivity implements OnClickListener, ActionSheetListener {
	private XListView listView;

	private LinearLayout emptyLayout, networkErrorLayout;
	/**
	 * Created lazily by getHandler and shared by the list and update requests.
	 */
	private Handler handler;

	private LostInfoAdapter lostAdapter;

	/**
	 * Set by the item listener attached in setLostList and read when the sheet option is chosen.
	 */
	private LostInfoVo selectedLost;// 当前选择的
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_manager_layout);
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Runs before the views below are looked up. It sets the title and wires the back button.
		initListeners();
		listView = (XListView) findViewCompat(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		lostAdapter = new LostInfoAdapter(this);
		// Attached once here; later replies only change the adapter's contents.
		listView.setAdapter(lostAdapter);
		emptyLayout = (LinearLayout) findViewCompat(R.id.layout_empty);
		View refreshButton = findViewCompat(R.id.btnrefresh);
		refreshButton.setOnClickListener(this);
		networkErrorLayout = (LinearLayout) findViewCompat(R.id.layout_network_error);
		// 获取数据
		fetchData();
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new TaskManagerHandler(this);
		}
		return handler;
	}

	/**
	 * Static, and it holds the activity only through a WeakReference, so a pending reply does not
	 * keep a destroyed activity reachable.
	 */
	static class TaskManagerHandler extends Handler {
		private WeakReference<TaskManagerListActivity> activityRef;

		public TaskManagerHandler(TaskManagerListActivity activity) {
			activityRef = new WeakReference<TaskManagerListActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TaskManagerListActivity activity = activityRef.get();
			// Replies that arrive after the activity is gone or finishing are ignored.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.dismissProgress();
			List<LostInfoVo> list = null;
			// The reply bundle must contain both "code" and "message"; a missing key makes
			// toString throw on null.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			switch (msg.what) {
				case 1:
					if (code.equals("200")) {
						// A successful reply first hides the network-error layout, which an
						// earlier failure may have shown.
						activity.networkErrorLayout.setVisibility(View.GONE);
						if (msg.obj != null) {
							list = (List<LostInfoVo>) msg.obj;
							LogUtils.logDebug("handleMsg", App.getGson().toJson(msg.obj));
							activity.setLostList(list);
							activity.emptyLayout.setVisibility(View.GONE);
							activity.listView.setVisibility(View.VISIBLE);
						} else {
							activity.emptyLayout.setVisibility(View.VISIBLE);
							activity.listView.setVisibility(View.GONE);
						}
					} else {
						activity.emptyLayout.setVisibility(View.VISIBLE);
						activity.listView.setVisibility(View.GONE);
						// A non-blank message while offline switches to the network-error layout;
						// while online the message is toasted. A blank message always gets the
						// generic load-failure toast.
						if (!FormatUtil.isBlank(message)) {
							if (!NetworkUtil.isNetworkAvailable(activity)) {
								activity.networkErrorLayout.setVisibility(View.VISIBLE);
								activity.emptyLayout.setVisibility(View.GONE);
								activity.listView.setVisibility(View.GONE);
							} else {
								ToastUtils.showShort(activity, message);
							}
						} else {
							ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
						}
					}
					break;
				case -1:// 列表请求失败
					activity.emptyLayout.setVisibility(View.VISIBLE);
					activity.listView.setVisibility(View.GONE);
					if (!FormatUtil.isBlank(message)) {
						if (!NetworkUtil.isNetworkAvailable(activity)) {
							activity.networkErrorLayout.setVisibility(View.VISIBLE);
							activity.emptyLayout.setVisibility(View.GONE);
							activity.listView.setVisibility(View.GONE);
						} else {
							ToastUtils.showShort(activity, message);
						}
					} else {
						ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
					}
					break;
				// Update reply. On success it returns RESULT_OK and reloads with the same status
				// "1" query as fetchData, passing this handler directly.
				case 2:
					if (code.equals("200")) {
						ToastUtils.showShort(activity, "保存成功");
						activity.setResult(RESULT_OK);
						// 重加载数据
						activity.progressDialog = LoadingDialog.show(activity, activity.getString(R.string.loading), false, null);
						LookdoorApi.getLostInfoList(1, -1, "1", this);
					} else {
						activity.showErrorToast(activity, code, message, false);
					}
					break;
				case -2:
					activity.showErrorToast(activity, code, message, false);
					break;
				// For any other id, the layout is chosen only by network availability.
				default:
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						activity.networkErrorLayout.setVisibility(View.VISIBLE);
						activity.emptyLayout.setVisibility(View.GONE);
						activity.listView.setVisibility(View.GONE);
					} else {
						activity.networkErrorLayout.setVisibility(View.GONE);
						activity.emptyLayout.setVisibility(View.VISIBLE);
						activity.listView.setVisibility(View.GONE);
					}
					break;
			}

		}
	}

	/**
	 * The initial load uses a dialog whose cancel listener finishes the activity, so backing out
	 * of the first load closes the screen.
	 */
	private void fetchData() {
		progressDialog = LoadingDialog.showCancelableOutside(this, getString(R.string.loading), true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				TaskManagerListActivity.this.finish();
			}
		});
		LookdoorApi.getLostInfoList(1, -1, "1", getHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left:// 返回
				finish();
				break;
			case R.id.btnrefresh:
				// A refresh reuses the same query but shows a dialog with no cancel listener, so
				// cancelling it does not close the screen.
				progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
				LookdoorApi.getLostInfoList(1, -1, "1", getHandler());
				break;
			default:
				break;
		}
	}

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int index) {
		// Index 0 is the only extra sheet option. selectedLost must already be set, which the item
		// listener does before opening the sheet.
		if (index == 0) {// 已找到家人
			progressDialog = LoadingDialog.show(TaskManagerListActivity.this, getString(R.string.processing), false, null);
			LookdoorApi.updateLostInfo(2, -2, String.valueOf(selectedLost.getLostId()), "1", getHandler());
		}
	}

	@Override
	public void onDismiss(com.norvizo.watchfield.view.ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * Clears before adding, so each reply replaces the rows rather than appending to them.
	 */
	private void setLostList(List<LostInfoVo> list) {
		lostAdapter.clear();
		lostAdapter.addAll(list);
		// The item listener is attached again on every list reply. An item action records the
		// selection and opens the "found family" sheet.
		lostAdapter.setOnLostItemClickListener(new OnLostItemClickListener() {

			@Override
			public void onItemAction(View v, int position, LostInfoVo infoVo) {
				selectedLost = infoVo;
				setTheme(R.style.ActionSheetStyleiOS7);
				ActionSheet.createBuilder(TaskManagerListActivity.this, getFragmentManager()).setCancelButtonTitle("取消")
						.setOtherButtonTitles("已找到家人").setCancelableOnTouchOutside(true).setListener(TaskManagerListActivity.this).show();
			}
		});
		// Called after the listener is attached, so redrawn rows use the current listener.
		lostAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners() {
		// Sets the title and makes the back view finish the activity through onClick.
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.tv_title);
		titleView.setText("任务管理");
		findViewCompat(R.id.left).setOnClickListener(this);
	}
}

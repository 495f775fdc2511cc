/*
 * Shows three lists on one XListView: lost-person postings (tab 0), complaint and suggestion
 * feedback (tab 1) and lost-posting history (tab 2). Each list has its own adapter. selectTab
 * records tabIndex and calls loadData, which swaps in that tab's adapter, shows a loading dialog
 * and sends a LookdoorApi request. Every reply arrives as a Message on the one shared
 * ReleaseManagerHandler. The handler dismisses the dialog and, by msg.what and the "code" entry,
 * either fills an adapter or switches to the empty or network-error layout. Marking a lost item
 * "found family" sends an update, and a successful update reloads the lost list.
 */
package com.norvizo.watchfield.activity.help;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.FeedBackInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.relation.LostInfoVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.activity.BaseActivity.PermissionCallback;
import com.norvizo.watchfield.activity.special.AdviceReplyActivity;
import com.norvizo.watchfield.adapter.list.FeedBackAdapter;
import com.norvizo.watchfield.adapter.list.FeedBackAdapter.OnFeedBackClickListener;
import com.norvizo.watchfield.adapter.list.LostInfoAdapter;
import com.norvizo.watchfield.adapter.list.LostInfoAdapter.OnLostItemClickListener;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.ActionSheet;
import com.norvizo.watchfield.view.ActionSheet.ActionSheetBuilder;
import com.norvizo.watchfield.view.ActionSheet.ActionSheetListener;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 发布管理
 */
public class ReleaseManagerListActivity extends BaseActivity implements OnClickListener, ActionSheetListener {
	private XListView listView;

	private LinearLayout emptyLayout, networkErrorLayout;
	private Context context;
	private Button refreshButton;

	/**
	 * Array order is the tab index: position 0, 1 and 2 match the cases in selectTab and loadData.
	 */
	private int[] tabIds = { R.id.tab_lost_release, R.id.tab_feedback_release, R.id.tab_lost_history };
	/**
	 * Starts at -1 so the first selectTab call, whichever index it gets, passes the same-tab guard
	 * and loads data.
	 */
	private int tabIndex = -1;// 定位Tab

	/**
	 * Each tab keeps its own adapter, so switching tabs swaps adapters instead of reloading one
	 * shared list.
	 */
	private LostInfoAdapter lostAdapter;// 失物
	private LostInfoAdapter historyAdapter;// 历史

	private FeedBackAdapter feedBackAdapter;// 建议

	/**
	 * Set when an item action is tapped and read in onSheetItemClick to build the update request.
	 */
	private LostInfoVo selectedLost;// 当前选择的
	private TextView titleView;
	/**
	 * Created lazily by getHandler and shared by every request this screen sends.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_manager_layout);
		context = this;
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		listView = (XListView) findViewCompat(R.id.listview);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		emptyLayout = (LinearLayout) findViewCompat(R.id.layout_empty);
		refreshButton = (Button) findViewCompat(R.id.btnrefresh);
		refreshButton.setOnClickListener(this);
		networkErrorLayout = (LinearLayout) findViewCompat(R.id.layout_network_error);
		lostAdapter = new LostInfoAdapter(this);
		lostAdapter.setOnLostItemClickListener(new OnLostItemClickListener() {

			@Override
			public void onItemAction(View v, int position, LostInfoVo infoVo) {
				selectedLost = infoVo;
				// Applies the sheet style to the activity before the sheet is created.
				setTheme(R.style.ActionSheetStyleiOS7);
				// The sheet opens only after storage permission is granted. On denial selectedLost
				// is still set, but no sheet appears and no update can be sent.
				checkStoragePermission(new PermissionCallback() {

					@Override
					public void onGranted() {
						showCancelSheet();
					}

					@Override
					public void onDenied() {

					}
				});
			}
		});
		feedBackAdapter = new FeedBackAdapter(this);
		feedBackAdapter.setListener(new OnFeedBackClickListener() {

			@Override
			public void onItemClick(View v, int position, FeedBackInfoVo infoVo) {
				Intent intent = new Intent(context, AdviceReplyActivity.class);
				intent.putExtra("bean", infoVo);
				// Request code 1 is the one onActivityResult checks before reloading the current
				// tab.
				startActivityForResult(intent, 1);
			}
		});
		// No item listener is attached to the history adapter, so history rows open neither the
		// sheet nor the reply screen.
		historyAdapter = new LostInfoAdapter(this);
		// Every tab view routes through onClick, which maps its id to an index for selectTab.
		for (int tab : tabIds) {
			findViewCompat(tab).setOnClickListener(this);
		}
		findViewCompat(R.id.right);
		getIntent().getIntExtra("showFlag", 0);
		// The screen opens on the feedback tab. Because tabIndex starts at -1, this call always
		// triggers a load.
		selectTab(1);

	}

	/**
	 * Lazy creation keeps a single handler, so a reply from an earlier tab's request still reaches
	 * this screen after the user switches tabs.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new ReleaseManagerHandler(this);
		}
		return handler;
	}

	/**
	 * Static, and it holds the activity only through a WeakReference, so a pending reply does not
	 * keep a destroyed activity reachable.
	 */
	static class ReleaseManagerHandler extends Handler {
		private WeakReference<ReleaseManagerListActivity> activityRef;

		public ReleaseManagerHandler(ReleaseManagerListActivity activity) {
			activityRef = new WeakReference<ReleaseManagerListActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ReleaseManagerListActivity activity = activityRef.get();
			// Replies that arrive after the activity is gone or finishing are dropped without
			// touching any view.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Runs for every reply. Case 2 then opens a fresh dialog for its reload.
			activity.dismissProgress();
			List<LostInfoVo> list = null;
			List<FeedBackInfoVo> feedBackList = null;
			// Every reply bundle must carry both "code" and "message". Bundle.get returns null for
			// a missing key, and toString on it would throw.
			String code = msg.getData().get("code").toString();
			String message = msg.getData().get("message").toString();
			// Success and failure ids come in pairs, as passed to LookdoorApi: 3/-3 feedback, 1/-1
			// lost list, 4/-4 history, 2/-2 status update.
			switch (msg.what) {
			case 3:
				// A list is shown only when code is "200" and a list object is present. With code
				// "200" and a null object, the empty layout is shown instead.
				if (code.equals("200")) {
					if (msg.obj != null) {
						LogUtils.logInfo("response", App.getGson().toJson(msg.obj));
						feedBackList = (List<FeedBackInfoVo>) msg.obj;
						activity.setFeedBackList(feedBackList);
						activity.emptyLayout.setVisibility(View.GONE);
						activity.listView.setVisibility(View.VISIBLE);
					} else {
						activity.emptyLayout.setVisibility(View.VISIBLE);
						activity.listView.setVisibility(View.GONE);
					}
				} else {
					// For failures the empty layout is shown first. If the message is non-blank
					// and the network is down, the network-error layout then replaces it;
					// otherwise the message is toasted.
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
						if (!NetworkUtil.isNetworkAvailable(activity)) {
							ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
						} else {
							ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
						}
					}
				}
				break;
			case -3:// 投诉建议请求失败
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
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
					} else {
						ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
					}
				}
				break;
			// Both lost-list replies carry LostInfoVo lists. The target adapter is chosen by
			// tabIndex, not msg.what: reply 4 with tabIndex 2 fills historyAdapter, and with
			// tabIndex 1 neither adapter changes.
			case 1:
			case 4:
				if (code.equals("200")) {
					if (msg.obj != null) {
						LogUtils.logInfo("response", App.getGson().toJson(msg.obj));
						list = (List<LostInfoVo>) msg.obj;
						if (activity.tabIndex == 0) {// 失物
							activity.setLostList(list);
						} else if (activity.tabIndex == 2) {// 历史
							activity.setHistoryList(list);
						}
						activity.emptyLayout.setVisibility(View.GONE);
						activity.listView.setVisibility(View.VISIBLE);
					} else {
						activity.emptyLayout.setVisibility(View.VISIBLE);
						activity.listView.setVisibility(View.GONE);
					}
				} else {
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
						if (!NetworkUtil.isNetworkAvailable(activity)) {
							ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
						} else {
							ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
						}
					}
				}
				break;
			case -4:
			// Failure of either lost-list request gets the same layout and toast handling as a
			// feedback failure.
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
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
					} else {
						ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
					}
				}
				break;
			// Reply to updateLostInfo. On success it reports RESULT_OK to the caller and
			// immediately re-requests the lost list with id pair 1/-1, passing this handler
			// directly.
			case 2:
				if (code.equals("200")) {
					ToastUtils.showShort(activity, "保存成功");
					activity.setResult(RESULT_OK);
					// 重加载数据
					activity.progressDialog = LoadingDialog.show(activity, activity.getString(R.string.loading), false, null);
					LookdoorApi.getLostInfoList(1, -1, "2", this);
				} else {
					if (!FormatUtil.isBlank(message)) {
						ToastUtils.showShort(activity, message);
					} else {
						if (!NetworkUtil.isNetworkAvailable(activity)) {
							ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
						} else {
							ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
						}
					}
				}
				break;
			// A failed update only toasts. The current list and layouts stay as they were.
			case -2:
				if (!FormatUtil.isBlank(message)) {
					ToastUtils.showShort(activity, message);
				} else {
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
					} else {
						ToastUtils.showShort(activity, activity.getString(R.string.loadfilefaild));
					}
				}
				break;
			// For any other id, the layout is chosen only by network availability: error layout
			// when offline, empty layout otherwise.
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
	 * 加载数据
	 */
	private void loadData() {
		// Resets to the list view before each request, since an earlier failure may have left the
		// empty or error layout showing.
		emptyLayout.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		switch (tabIndex) {
		case 0:// 失物列表
			listView.setAdapter(lostAdapter);
			progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
			// Lost postings are queried with status "2". The history tab queries the same endpoint
			// with "1" and its own id pair 4/-4.
			LookdoorApi.getLostInfoList(1, -1, "2", getHandler());
			break;
		case 1:// 全部投诉建议
			listView.setAdapter(feedBackAdapter);
			progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
			LookdoorApi.getFeedbackInfos(3, -3, getHandler());
			break;
		case 2:// 历史
			listView.setAdapter(historyAdapter);
			progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
			LookdoorApi.getLostInfoList(4, -4, "1", getHandler());
			break;

		default:
			break;
		}
	}

	/**
	 * The single extra button arrives as index 0 in onSheetItemClick, because this activity is the
	 * listener.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showCancelSheet() {
		ActionSheetBuilder builder = ActionSheet.createBuilder(this, getFragmentManager());
		builder.setCancelButtonTitle("取消");
		builder.setOtherButtonTitles(new String[] { "已找到家人" });
		builder.setCancelableOnTouchOutside(true);
		builder.setListener(this);
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_lost_release:// 失物发布
			selectTab(0);
			break;
		case R.id.tab_feedback_release:// 投诉发布
			selectTab(1);
			break;
		case R.id.tab_lost_history:// 历史记录
			selectTab(2);
			break;
		case R.id.left:// 返回
			finish();
			break;
		// Reloads whichever tab is current by re-running loadData.
		case R.id.btnrefresh:// 重新加载
			loadData();
			break;
		default:
			break;
		}
	}

	/**
	 * Re-selecting the current tab returns early, so it neither restyles nor reloads.
	 */
	private void selectTab(int index) {
		if (this.tabIndex == index) {
			return;
		}
		for (int i = 0; i < tabIds.length; i++) {
			// Marks only the chosen tab as selected and red, and turns the other two gray.
			findViewCompat(tabIds[i]).setSelected(index == i);
			((TextView) findViewCompat(tabIds[i])).setTextColor(ContextCompat.getColor(context, index == i ? R.color.text_red : R.color.text_gray06));
		}
		// Must be set before loadData, which switches on tabIndex to pick the adapter and request.
		this.tabIndex = index;
		loadData();
	}

	@Override
	public void onSheetItemClick(ActionSheet actionSheet, int index) {
		// The only option sheet index is 0. The update uses selectedLost's id with status "1", and
		// its reply comes back as what 2 or -2.
		if (index == 0) {// 已找到家人
			progressDialog = LoadingDialog.show(ReleaseManagerListActivity.this, getString(R.string.processing),
					false, null);
			LookdoorApi.updateLostInfo(2, -2,
					String.valueOf(selectedLost.getLostId()), "1", getHandler());
		}
	}

	@Override
	public void onDismiss(com.norvizo.watchfield.view.ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK reloads; cancelling the reply screen leaves the list
		// as it is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			loadData();
		}
	}

	/**
	 * Clearing first means each reply replaces the rows. An empty list leaves the adapter empty
	 * while the list view stays visible.
	 */
	private void setFeedBackList(List<FeedBackInfoVo> list) {
		feedBackAdapter.clear();
		feedBackAdapter.addAll(list);
		feedBackAdapter.notifyDataSetChanged();
	}

	private void setHistoryList(List<LostInfoVo> list) {
		historyAdapter.clear();
		historyAdapter.addAll(list);
		historyAdapter.notifyDataSetChanged();
	}

	private void setLostList(List<LostInfoVo> list) {
		lostAdapter.clear();
		lostAdapter.addAll(list);
		lostAdapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners() {
		// Called from initViews before the list views are looked up. It sets the title and wires
		// the back button.
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.tv_title);
		titleView.setText("投诉建议管理");
		findViewCompat(R.id.left).setOnClickListener(this);
	}
}

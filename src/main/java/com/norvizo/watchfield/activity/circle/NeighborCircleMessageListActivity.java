/*
 * Lists moment reminder messages fetched through LookdoorApi and opens the related moment when a
 * row is tapped. Every API reply arrives in ResultHandler, keyed by the request code passed with
 * the call: 1 delivers the reminders, 5601 delivers moments not yet stored locally, and 5604 and
 * -5001 are ignored. After reminders arrive, moments already in MomentInfoStore are loaded into
 * momentCache for the adapter, the rest are fetched and saved, and the list is redrawn from the
 * store. Both load paths end by passing the reminder ids to deleteMomentRemindInfo.
 */
package com.norvizo.watchfield.activity.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.MomentInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.MomentRemindInfo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.MomentRemindAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;
import app.cache.MomentInfoStore;
import lib.common.text.util.builder.TextBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desp 消息提醒列表
 */
@SuppressLint("SimpleDateFormat")
public class NeighborCircleMessageListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private XListView listView;
	private LinearLayout emptyView;
	private Handler handler;
	private MomentRemindAdapter adapter;
	/**
	 * Replaced wholesale by the handler when a successful reminder reply arrives.
	 */
	private List<MomentRemindInfo> remindList = new ArrayList<MomentRemindInfo>();
	/**
	 * Moments handed to the adapter; replaced only when at least one reminder's moment is found in
	 * the store, otherwise the previous map stays.
	 */
	private HashMap<String, MomentInfoVo> momentCache = new HashMap<String, MomentInfoVo>();
	/**
	 * Comma-joined reminder ids (getId, not moment ids), duplicates kept, trailing comma removed
	 * before use.
	 */
	private String idListStr = "";
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.neighbor_msg_list);
		context = this;
		Log.i("cantag", "NeighborCircleMessageListActivity onCreate");
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		listView = ((XListView) findViewCompat(R.id.listView_msgList));
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		emptyView = ((LinearLayout) findViewCompat(R.id.layout_empty));
		adapter = new MomentRemindAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		requestRemindList();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.tv_title);
		titleView.setText(R.string.neighbor_circle_message_title);
		findViewCompat(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * True shows the empty layout and hides the list, false does the reverse; callers pass true on
	 * empty or failed replies.
	 */
	private void setLoadingState(boolean isLoading) {
		emptyView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
	}

	/**
	 * Created lazily once, so every request in this screen reports to the same handler.
	 */
	public Handler getHandler() {
		if (this.handler == null) {
			this.handler = new ResultHandler(this);
		}

		return this.handler;
	}

	/**
	 * Holds the activity weakly so queued replies do not keep a closed screen alive, and drops
	 * them once it is gone or finishing.
	 */
	static class ResultHandler extends Handler {

		private WeakReference<NeighborCircleMessageListActivity> activity;

		public ResultHandler(NeighborCircleMessageListActivity aty) {
			activity = new WeakReference<NeighborCircleMessageListActivity>(aty);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			NeighborCircleMessageListActivity aty = activity.get();
			if (aty == null || aty.isFinishing()) {
				return;
			}
			// Runs for every reply, including those from the background moment and deletion calls.
			aty.dismissProgress();
			switch (msg.what) {
			case 1:
				// Replies must carry both "code" and "message" in their data bundle.
				String code = msg.getData().get("code").toString();
				String message = msg.getData().get("message").toString();

				if (code.equals("200")) {
					if (msg.obj != null) {
						aty.remindList = (List<MomentRemindInfo>) msg.obj;
						LogUtils.logInfo("MainApplication", App.getGson().toJson(aty.remindList));
						// Fills the adapter before the list is made visible.
						aty.refreshListWithFetch();
						aty.setLoadingState(false);
					} else {
						aty.setLoadingState(true);
					}
				} else {
					aty.setLoadingState(true);
					aty.showErrorToast(aty, code, message, false);
				}
				break;

			case -1:
				String failCode = msg.getData().get("code").toString();
				String failMessage = msg.getData().get("message").toString();
				aty.setLoadingState(true);
				aty.showErrorToast(aty, failCode, failMessage, false);
				break;

			case 5601:
				if (msg.getData().get("code").toString().equals("200")) {
					if (msg.obj != null) {
						MomentInfoStore store = new MomentInfoStore(App.getInstance());
						// The list is redrawn only when the store reports the save succeeded.
						if (store.saveMoments((List<MomentInfoVo>) msg.obj)) {
							aty.refreshListFromCache();
						}
					}
				}
				break;

			// -5001 is the failure code shared by the moment fetch and the deletion call, so
			// neither failure changes the screen.
			case 5604:
			case -5001:
				break;

			default:
				aty.setLoadingState(true);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView reports -1 as the id of header and footer rows, which carry no reminder.
		if (id == -1) {
			return;
		}
		MomentRemindInfo info = (MomentRemindInfo) parent.getAdapter().getItem(position);
		progressDialog = LoadingDialog.show(context, getString(R.string.loading), false, null);
		// The moment is read from the local store on the main thread; if it is not stored yet the
		// tap does nothing.
		MomentInfoVo vo = new MomentInfoStore(App.getInstance()).getMoment(info.getMomentInfoId());
		progressDialog.dismiss();
		if (vo != null) {
			// A blank content URL opens the article screen, which receives the moment both through
			// the helper and the bundle; otherwise the detail screen opens.
			if (FormatUtil.isBlank(vo.getContentUrl())) {
				Intent intent = new Intent();
				intent.setClass(context, SeeThisArticleActivity.class);
				App.getInstance().getHelper().setMomentInfo(vo);
				Bundle bundle = new Bundle();
				bundle.putSerializable("MomentInfoVo", vo);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, NeiborDetailActivity.class);
				intent.putExtra("MomentInfoVo", vo);
				startActivity(intent);
			}
		}
	}

	private void requestRemindList() {
		progressDialog = LoadingDialog.show(this, getString(R.string.loading), false, null);
		// 1 is the success code and -1 the failure code, both handled in ResultHandler.
		LookdoorApi.getMomentRemindInfos(1, -1, getHandler());
	}

	/**
	 * 遍历消息列表，查看本地数据库是否已有对应的moment
	 * 
	 * 本地已有的从数据库读取，没有的向服务器查询
	 */
	private void fetchMissingMoments() {
		if (!ListUtils.isEmpty(remindList)) {
			MomentInfoStore store = new MomentInfoStore(App.getInstance());
			TextBuilder cannantagdateBaseIdList = new TextBuilder();
			TextBuilder cannantagidListStr = new TextBuilder();
			idListStr = "";
			for (int i = 0; i < remindList.size(); i++) {
				MomentRemindInfo info = remindList.get(i);
				idListStr += info.getId() + ",";
				if (store.hasMoment(info.getMomentInfoId())) {
					// Ids are kept quoted so the contains check matches whole ids: after "'12',"
					// is stored, id 2 checks for "'2',", which is absent, so it is still added.
					if (TextUtils.isEmpty(cannantagdateBaseIdList.toString()) || !cannantagdateBaseIdList.toString().contains(DatabaseUtils.sqlEscapeString(String.valueOf(info.getMomentInfoId())) + ",")) {
						cannantagdateBaseIdList.append(DatabaseUtils.sqlEscapeString(String.valueOf(info.getMomentInfoId()))).append(",");
					}
				} else {
					// Wrapping in commas gives the same whole-id match: with "12," stored, ",12,"
					// does not contain ",2,", so 2 is added.
					if (TextUtils.isEmpty(cannantagidListStr.toString()) || !("," + cannantagidListStr.toString()).contains("," + info.getMomentInfoId() + ",")) {
						cannantagidListStr.append(info.getMomentInfoId()).append(",");
					}
				}
			}
			Log.i("cannantagdateBaseIdList", cannantagdateBaseIdList.toString());
			Log.i("cannantagidListStr", cannantagidListStr.toString());
			if (cannantagdateBaseIdList.length() > 0) {
				// The trailing comma is stripped, so "'12','2'," is queried as "'12','2'".
				cannantagdateBaseIdList.deleteCharAt(cannantagdateBaseIdList.lastIndexOf(","));
				momentCache = store.getMomentsByIds(cannantagdateBaseIdList.toString());
			}
			if (cannantagidListStr.length() > 0) {
				cannantagidListStr.deleteCharAt(cannantagidListStr.lastIndexOf(","));
				// The missing moments come back as 5601 and are saved before the list is redrawn.
				LookdoorApi.getMomentInfoByIds(5601, -5001, cannantagidListStr.toString(), getHandler());
			}
			if (idListStr.length() > 0) {
				idListStr = idListStr.substring(0, idListStr.lastIndexOf(","));
				requestMomentDetails();
			}
		}
	}

	/**
	 * 加载已缓存数据
	 */
	private void loadCachedMoments() {
		// Unlike fetchMissingMoments it asks the server for no moments, so the redraw after a 5601
		// reply ends here.
		if (!ListUtils.isEmpty(remindList)) {
			MomentInfoStore store = new MomentInfoStore(App.getInstance());
			String dateBaseIdList = "";
			idListStr = "";
			for (int i = 0; i < remindList.size(); i++) {
				MomentRemindInfo info = remindList.get(i);
				idListStr += info.getId() + ",";
				if (store.hasMoment(info.getMomentInfoId())) {
					dateBaseIdList += DatabaseUtils.sqlEscapeString(String.valueOf(info.getMomentInfoId())) + ",";
				}
			}
			if (dateBaseIdList.length() > 0) {
				momentCache = store.getMomentsByIds(dateBaseIdList.substring(0, dateBaseIdList.lastIndexOf(",")));
			}
			if (idListStr.length() > 0) {
				idListStr = idListStr.substring(0, idListStr.lastIndexOf(","));
				requestMomentDetails();
			}
		}
	}

	private void requestMomentDetails() {
		// Sends the reminder ids to the deletion call; its replies are ignored by the handler.
		LookdoorApi.deleteMomentRemindInfo(5604, -5001, idListStr, getHandler());
	}

	private void refreshListWithFetch() {
		adapter.clear();
		// Must run before setMomentInfoMap, since it is what replaces momentCache.
		fetchMissingMoments();
		adapter.setMomentInfoMap(momentCache);
		adapter.addAll(remindList);
		adapter.notifyDataSetChanged();
	}

	private void refreshListFromCache() {
		adapter.clear();
		// Called after fetched moments are saved, so the store now holds them and they enter
		// momentCache.
		loadCachedMoments();
		adapter.setMomentInfoMap(momentCache);
		adapter.addAll(remindList);
		adapter.notifyDataSetChanged();
	}

}

/*
 * Shows one list of message sources: the latest system notices first, then the latest notice for
 * each platform, with an unread count on each row. The list fills from the local caches first.
 * Then network fetches start, and their replies go to a static handler that holds the activity
 * weakly. Each fetch reply is saved to a cache, and the saved ids are sent back in a delete
 * request. That reply either starts another fetch (when it is "1") or broadcasts
 * ACTION_MESSAGE_STRING_MAIN, which the registered receiver turns into a rebuild from the caches.
 */
package com.norvizo.watchfield.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.cache.NoticeDao;
import app.cache.PublicNoticeCache;

import com.norvizo.drarivik.client.vo.hjapp.message.NoticeMsgVo;
import com.norvizo.drarivik.client.vo.hjapp.message.SysNoticeMsgVo;
import com.norvizo.drarivik.netty.NettyTypes;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.MessageAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.service.UpdateNoticeService;
import com.norvizo.watchfield.util.LogUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView titleView;
	private XListView listView;
	private MessageAdapter adapter;
	private List<SysNoticeMsgVo> sysNoticeMsgs;
	private List<NoticeMsgVo> noticeMsgs;
	private MessageReceiver receiver2;
	private Handler handler; // NOSONAR
	private PublicNoticeCache noticeDao = new PublicNoticeCache(
			App.getInstance()); // NOSONAR
	private NoticeDao sysNoticeDao = new NoticeDao(App.getInstance()); // NOSONAR
	/**
	 * Per-row extras given to the adapter when it is built; refreshes clear and refill this same
	 * instance instead of assigning a new list.
	 */
	private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>(); // NOSONAR

	/**
	 * 刷新界面
	 */
	private void refreshList() {
		// 获取最新公告
		noticeMsgs = noticeDao.getLatestPerPlatform();
		// 获取最新系统通知
		sysNoticeMsgs = sysNoticeDao.getLatestNotices();

		// The adapter and itemList are emptied together so rows from an earlier refresh do not
		// stay behind.
		adapter.clear();
		itemList.clear();

		// System notices go in before platform notices, and the unread maps below are added in the
		// same order.
		adapter.addAll(sysNoticeMsgs);
		adapter.addAll(noticeMsgs);

		if (sysNoticeMsgs != null && sysNoticeMsgs.size() > 0) {
			for (int i = 0; i < sysNoticeMsgs.size(); i++) {
				// Every system-notice row gets the same total unread count, queried once per row;
				// e.g. three system rows with 4 unread give three maps each holding 4.
				int unRead = sysNoticeDao.countUnread();
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("unRead", unRead);
				itemList.add(item);
			}
		}
		if (noticeMsgs != null && noticeMsgs.size() > 0) {
			for (int i = 0; i < noticeMsgs.size(); i++) {
				// Platform rows count unread notices by their own platform id, so each number
				// belongs to its own row.
				int unRead = noticeDao.countUnread(noticeMsgs.get(i)
						.getPlatfromId());
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("unRead", unRead);
				itemList.add(item);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新界面
	 */
	private void refreshPublicList() {
		// 获取最新公告
		noticeMsgs = noticeDao.getLatestPerPlatform();
		// 获取最新系统通知
		sysNoticeMsgs = sysNoticeDao.getLatestNotices();

		// Runs the same steps as refreshList, so both broadcast actions end in an identical
		// rebuild.
		adapter.clear();
		itemList.clear();

		adapter.addAll(sysNoticeMsgs);
		adapter.addAll(noticeMsgs);

		if (sysNoticeMsgs != null && sysNoticeMsgs.size() > 0) {
			for (int i = 0; i < sysNoticeMsgs.size(); i++) {
				int unRead = sysNoticeDao.countUnread();
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("unRead", unRead);
				itemList.add(item);
			}
		}
		if (noticeMsgs != null && noticeMsgs.size() > 0) {
			for (int i = 0; i < noticeMsgs.size(); i++) {
				int unRead = noticeDao.countUnread(noticeMsgs.get(i)
						.getPlatfromId());
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("unRead", unRead);
				itemList.add(item);
			}
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.bar_title);
		titleView.setText("我的消息");
		findViewCompat(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * Creates the handler on first use and then returns that same instance, so every request and
	 * its follow-ups reply to one handler.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new MessageHandler(this);
		}
		return handler;
	}

	/**
	 * 注册广播，收到消息时刷新列表 。
	 */
	public void registerNoticeReceiver() {
		// Any earlier receiver is unregistered first, so calling this twice does not leave two
		// receivers refreshing the list.
		if (receiver2 != null) {
			unregisterReceiver(receiver2);
			receiver2 = null;
		}
		receiver2 = new MessageReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("ACTION_MESSAGE_STRING_MAIN");
		filter2.addAction("ACTION_PUBLIC_MESSAGE_STRING_MAIN");
		registerReceiver(receiver2, filter2);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews looks up views with findViewCompat.
		setContentView(R.layout.activity_message_list);

		// Registered before initViews so the broadcasts sent when the fetches finish are received;
		// onDestroy unregisters it.
		registerNoticeReceiver();

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver2 != null) {
			unregisterReceiver(receiver2);
			receiver2 = null;
		}
	}

	class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_MESSAGE_STRING_MAIN")) {
				refreshList();
			} else if (intent.getAction().equals(
					"ACTION_PUBLIC_MESSAGE_STRING_MAIN")) {
				refreshPublicList();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with id -1 carry no data item and are ignored.
		if (id == -1) {
			return;
		}
		Object item = parent.getAdapter().getItem(position);
		if (item instanceof SysNoticeMsgVo) { // SYS

			// All system notices are marked read on a background thread, started only when
			// something is unread; the next screen opens without waiting for it.
			if (sysNoticeDao.countUnread() > 0) {

				new Thread() {
					public void run() {
						sysNoticeDao.markAllRead();
					}
				}.start();
			}

			Intent intent = new Intent();
			intent.setClass(this, SysNoticeActivity.class);
			startActivity(intent);
		} else {
			// Any item that is not a system notice is treated as a platform notice; its platform
			// id chooses which notices are marked read and is passed on as PLATID.
			final String platformId = ((NoticeMsgVo) item).getPlatfromId();

			if (noticeDao.countUnread(platformId) > 0) {
				new Thread() {
					public void run() {
						noticeDao.markRead(platformId);
					}
				}.start();
			}

			Intent intent = new Intent(this, PublicNoticeActivity.class);
			intent.putExtra("PLATID", platformId);
			startActivity(intent);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		initListeners();

		listView = (XListView) findViewCompat(R.id.message_list);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);

		adapter = new MessageAdapter(this, itemList);
		listView.setAdapter(adapter);
		// Fills the list from the cache at once; the requests below later cause another refresh
		// through the broadcast receiver.
		refreshList();

		// UpdateNoticeService starts only when the platform notice cache holds nothing.
		if (noticeDao.isEmpty()) {
			Intent intentUpdate = new Intent(this, UpdateNoticeService.class);
			startService(intentUpdate);
		}

		LookdoorApi.getNoticeList(5601, -1, 20,
				getHandler());
		LookdoorApi.getSysNoticeList(
				107, -1, 20, getHandler());

		// sysNoticeMsgs was just set by refreshList, so history is requested only when the cache
		// gave no system notices.
		if (sysNoticeMsgs == null || sysNoticeMsgs.size() == 0) {
			// 获取系统通知历史
			Log.i("-----------", "mSysNoticeMsgVos");
			LookdoorApi.getSysNoticeHistory(6, -6, 20,
					new Date(System.currentTimeMillis()), getHandler());
		}

	}

	/**
	 * Static, with a weak reference, so pending replies do not keep the activity alive; replies
	 * that arrive after it is gone or finishing are dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<MsgListActivity> activityRef;

		public MessageHandler(MsgListActivity activity) {
			activityRef = new WeakReference<MsgListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgListActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// Reads code and message from the reply bundle; each case below acts only on code
			// "200".
			String code = msg.getData().get("code").toString();
			msg.getData().get("message").toString();
			// msg.what is the code given when the request was made, so each case handles one kind
			// of request.
			switch (msg.what) {
			case 5601:

				if (code.equals("200")) {
					// 返回成功
					if (msg.obj != null) {
						LogUtils.logDebug("NoticeListActivity", App.getGson()
								.toJson(msg.obj));
						PublicNoticeCache noticeDao = new PublicNoticeCache(
								App.getInstance());
						// Saves the fetched notices and gets back ids; when ids are returned, they
						// go into a delete request answered under 5604 on this same handler.
						List<String> uuidList = noticeDao.saveAll(
								(List<NoticeMsgVo>) msg.obj, true);

						if (uuidList != null) {
							LookdoorApi.deleteNoticeMsg(
									5604,
									NettyTypes.APP_NOTIFY_TYPE.getType(),
									uuidList, this);
						}
					}
				}
				break;
			case 5604:

				if (code.equals("200")) {
					// 返回成功
					if (msg.obj != null) {
						LogUtils.logDebug("NoticeListActivity", App.getGson()
								.toJson(msg.obj));
						// "1" loops back to another 5601 fetch, and anything else ends the loop
						// with a refresh broadcast; e.g. 5601, 5604 with "1", 5601, 5604 with "0",
						// then one refresh.
						if (msg.obj.equals("1")) {
							// 还有公告信息，继续 获取公告信息
							LookdoorApi.getNoticeList(
									5601, -1,
									20, this);
						} else {
							// 公告信息 获取完毕 通知 界面刷新
							Intent intent = new Intent();
							intent.setAction("ACTION_MESSAGE_STRING_MAIN");
							App.getAppContext().sendBroadcast(intent);
						}
					}
				}

				break;
			case 107:
				if (msg.getData().get("code").toString().equals("200")) {
					if (msg.obj != null) {
						NoticeDao noticeDao = new NoticeDao(App.getInstance());
						// System notices are saved with flag 0 and their ids go into a delete
						// request answered under 117, which loops the same way as 5604.
						List<String> uuidList = noticeDao.saveNotices(
								(List<SysNoticeMsgVo>) msg.obj, 0);// 0非历史记录，1是历史记录
						if (uuidList != null) {
							LookdoorApi
									.deleteNoticeMsg(
											117,
											NettyTypes.APP_SYS_NOTIFY_TYPE
													.getType(), uuidList, this);
						}
					}
				}
				break;
			case 117:
				if (code.equals("200")) {
					if (msg.obj != null) {
						// 还有公告信息，继续 获取公告信息
						if (msg.obj.equals("1")) {
							LookdoorApi.getSysNoticeList(
									107,
									-1, 20, this);
						} else {
							// 公告信息 获取完毕 通知 界面刷新
							Intent intent = new Intent();
							intent.setAction("ACTION_MESSAGE_STRING_MAIN");
							App.getAppContext().sendBroadcast(intent);
						}
					}
				}
				break;
			// History replies are saved with flag 1 and trigger a refresh directly; no delete
			// request follows.
			case 6:
				if (msg.getData().get("code").toString().equals("200")) {
					if (msg.obj != null) {
						NoticeDao noticeDao = new NoticeDao(App.getInstance());
						LogUtils.logDebug("NoticeListActivity", App.getGson()
								.toJson(msg.obj));
						List<String> uuidList = noticeDao.saveNotices(
								(List<SysNoticeMsgVo>) msg.obj, 1);// 0非历史记录，1是历史记录
						LogUtils.logDebug("NoticeListActivity",
								App.getGson().toJson(uuidList));
						Intent intent = new Intent();
						intent.setAction("ACTION_MESSAGE_STRING_MAIN");
						App.getAppContext().sendBroadcast(intent);
					}
				}
				break;
			}
		}
	}

}

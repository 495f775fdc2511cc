/*
 * Lists notices for the platform types in msgTypes, with an unread count on each row, and opens a
 * platform's notices on tap. The list fills from the local cache first. A network fetch loop then
 * saves new notices, sends their ids in a delete request, and repeats while the reply is "1". It
 * ends by broadcasting ACTION_MESSAGE_STRING_MAIN, which the receiver registered in onCreate turns
 * into a rebuild from the cache.
 */
package com.norvizo.watchfield.activity.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView titleView;
	private XListView listView;
	private MessageAdapter adapter;
	private List<NoticeMsgVo> noticeMsgs;
	private NoticeReceiver receiver3;
	private Handler handler; //NOSONAR
	private PublicNoticeCache noticeDao = new PublicNoticeCache(App.getInstance()); //NOSONAR
	private List<Map<String,Object>> itemList = new ArrayList<Map<String,Object>>(); //NOSONAR
	/**
	 * Platform types passed to getByPlatformTypes; only notices of these types are listed.
	 */
	private int[] msgTypes = new int[]{2, 3};

	/**
	 * 刷新界面
	 */
	private void refreshList() {
		noticeMsgs = noticeDao.getByPlatformTypes(msgTypes);
		
    	// The adapter and itemList are cleared together so the items and unread maps are rebuilt
    	// side by side.
    	adapter.clear();
		itemList.clear();
		adapter.addAll(noticeMsgs);
		if (noticeMsgs != null && noticeMsgs.size() > 0){
			for(int i=0; i<noticeMsgs.size(); i++){
				// Each row's unread count is looked up by its own platform id.
				int unRead = noticeDao.countUnread(noticeMsgs.get(i).getPlatfromId());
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
        noticeMsgs = noticeDao.getByPlatformTypes(msgTypes);
        
        // Unlike refreshList, this gives every row an unread count of 0 without querying the
        // cache.
        adapter.clear();
        itemList.clear();
        adapter.addAll(noticeMsgs);
        if (noticeMsgs != null && noticeMsgs.size() > 0){
            for(int i=0; i<noticeMsgs.size(); i++){
                int unRead = 0;
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("unRead", unRead);
                itemList.add(item);
            }
        }
        
        adapter.notifyDataSetChanged();
    }

	  @Override  
	  protected void initListeners(){  
		  super.initListeners();
		  titleView = (TextView) findViewCompat(R.id.bar_title); 
		  titleView.setText("通知公告");
		  findViewCompat(R.id.btn_back).setOnClickListener(this);  
	  }
	  
	  /**
	   * Creates one handler lazily and reuses it, so the fetch loop keeps replying to the same
	   * instance.
	   */
	  public Handler getHandler() {
		  if (handler == null) {
			  handler = new NoticeHandler(this);
		  }
		  return handler;
	  }

	  /**
	   * 注册广播，收到消息时刷新列表 。
	   */
	  public void registerNoticeReceiver() {
		  // Drops any earlier receiver before registering, so repeated calls leave only one.
		  if (receiver3 != null) {
			  unregisterReceiver(receiver3);
			  receiver3 = null;
		  }
		  receiver3 = new NoticeReceiver();
		  IntentFilter filter3 = new IntentFilter();
		  filter3.addAction("ACTION_MESSAGE_STRING_MAIN");
          filter3.addAction("ACTION_PUBLIC_MESSAGE_STRING_MAIN");
		  registerReceiver(receiver3, filter3);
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
	      
	      setContentView(R.layout.activity_message_list);
	      
	      // Registered before initViews, whose fetch ends in the broadcast this receiver handles;
	      // onDestroy unregisters it.
	      registerNoticeReceiver();
	      initViews();
	  }
	  
	  @Override
	  protected void onDestroy() {
		  super.onDestroy();
		  if (receiver3 != null) {
			  unregisterReceiver(receiver3);
			  receiver3 = null;
		  }
	  }
	  
	class NoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("ACTION_MESSAGE_STRING_MAIN")) {
				refreshList();
			}else if(intent.getAction().equals("ACTION_PUBLIC_MESSAGE_STRING_MAIN")){
			    refreshPublicList();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows with id -1 have no data item and are ignored.
		if (id == -1) {
			return;
		}
		Object item = parent.getAdapter().getItem(position);
		// Only items that are not system notices respond to a tap; they are cast to NoticeMsgVo,
		// and a system notice item does nothing.
		if (!(item instanceof SysNoticeMsgVo)) { //ANNOUNCEMENT
			final String platformId = ((NoticeMsgVo)item).getPlatfromId();

			// The platform's notices are marked read on a background thread, only when some are
			// unread; the detail screen starts without waiting.
			if(noticeDao.countUnread(platformId) > 0) {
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
		// Shows cached notices at once; the list refreshes again when the fetch loop below
		// broadcasts.
		refreshList();

		// The update service starts only when the cache is empty.
		if(noticeDao.isEmpty()) {
			Intent intentUpdate = new Intent(this, UpdateNoticeService.class);
			startService(intentUpdate);
		}
		
		LookdoorApi.getNoticeList(5601, -1, 20, getHandler());
	}

	/**
	 * Holds the activity weakly so queued replies do not keep it alive; replies after it is gone
	 * or finishing are ignored.
	 */
	static class NoticeHandler extends Handler {
		private WeakReference<NoticeListActivity> activityRef;
		
		public NoticeHandler(NoticeListActivity activity) {
			activityRef = new WeakReference<NoticeListActivity>(activity);
		}

	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NoticeListActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			
			String code = msg.getData().get("code").toString();
			msg.getData().get("message").toString();
			// Only 5601 and 5604 replies are handled, and only when their code is "200".
			switch (msg.what) {
				case 5601: 

					if (code.equals("200")) {
						// 返回成功
						if (msg.obj != null) {
							LogUtils.logDebug("NoticeListActivity", App.getGson().toJson(msg.obj));
							PublicNoticeCache noticeDao = new PublicNoticeCache(App.getInstance());
							// New notices are saved, and the returned ids go into a delete request
							// whose reply comes back here as 5604.
							List<String> uuidList = noticeDao.saveAll((List<NoticeMsgVo>)msg.obj, true);

							if(uuidList != null) {
								LookdoorApi.deleteNoticeMsg(5604,
										NettyTypes.APP_NOTIFY_TYPE.getType(), uuidList, this);
							}
						}
					}
					break;
				case 5604:

					if (code.equals("200")) {
						// 返回成功
						if (msg.obj != null) {
							LogUtils.logDebug("NoticeListActivity", App.getGson().toJson(msg.obj));
							// "1" starts another 5601 fetch; any other reply ends the loop with a
							// broadcast that runs refreshList.
							if (msg.obj.equals("1")) {
								// 还有公告信息，继续 获取公告信息
								LookdoorApi.getNoticeList(5601, -1, 20, this);
							} else {
								// 公告信息 获取完毕 通知 界面刷新
								Intent intent = new Intent();
								intent.setAction("ACTION_MESSAGE_STRING_MAIN");
								App.getAppContext().sendBroadcast(intent);
							}
						}
					}

					break;
			}
		}
	}
	
}

/*
 * Shows one platform's notices, using the platform id from the PLATID extra, and opens a notice's
 * detail on tap. The first page comes from the local cache in onCreate, and the list scrolls to
 * its last item. Pulling down loads older notices, from the cache first and from the server when
 * the cache has none. A server reply is saved to the cache and then read back from it, so shown
 * notices come from the cache.
 */
package com.norvizo.watchfield.activity.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.cache.PublicNoticeCache;

import com.norvizo.drarivik.client.vo.hjapp.message.NoticeMsgVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.NoticeMsgAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class PublicNoticeActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener, AdapterView.OnItemClickListener
{
	private TextView titleView;
	private XListView listView;
	private NoticeMsgAdapter adapter;
	private Handler handler; //NOSONAR
	private PublicNoticeCache noticeDao = new PublicNoticeCache(App.getInstance()); //NOSONAR
	private List<NoticeMsgVo> noticeList = new ArrayList<NoticeMsgVo>();
	private String platformId;
	/**
	 * Page size used for both cache reads and server requests.
	 */
	private int pageSize = 10;
	
	@Override
	protected void initViews()
	{
		super.initViews();
		initListeners();
		
		listView = (XListView) findViewCompat(2131232236);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		adapter = new NoticeMsgAdapter(this);
		adapter.addAll(noticeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Scrolls to the end once the list is filled.
		listView.setSelection(noticeList.size());
	}

	@Override
	protected void initListeners(){
		super.initListeners();
		titleView = (TextView) findViewCompat(R.id.bar_title);
		// The title comes from the first notice's platform name, so noticeList must be loaded
		// before initViews runs.
		if (!ListUtils.isEmpty(noticeList)) {
			titleView.setText(noticeList.get(0).getPlatfromName());
		}else{
			titleView.setText("平台通知");
		}
		findViewCompat(R.id.btn_back).setOnClickListener(this);
	}

	public Handler getHandler() {
        if (handler == null) {
            handler = new PublicNoticeHandler(this);
        }
        return handler;
    }
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		platformId = getIntent().getStringExtra("PLATID");
		// Loaded before initViews, which reads noticeList for the title and the adapter.
		noticeList = noticeDao.getRecentByPlatform(platformId, pageSize);
		
		initViews();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (id == -1) {
			return;
		}
		
		NoticeMsgVo item = (NoticeMsgVo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, PublicNoticeResultActivity.class);
		// The detail screen reloads the notice from the cache by this uuid.
		intent.putExtra("NOTICEUUID", item.getUuid());
		startActivity(intent);
	}
	@Override
	public void onNoProgressRefresh() {
	}

	@Override
	public void onRefresh() {
		// With no notices there is no date to page back from, so the refresh just stops.
		if (ListUtils.isEmpty(noticeList)) {
			listView.stopRefresh(true);
			return;
		}
		List<NoticeMsgVo> tempList = new ArrayList<NoticeMsgVo>();
		// The first notice's issue date is the cutoff; the cache returns up to pageSize notices
		// before it.
		tempList = noticeDao.getRecentBeforeTime(platformId, noticeList.get(0).getIssueDate().getTime(), pageSize);

		if(tempList.size() > 0) {
			// Older notices go to the front and the selection moves to tempList.size() + 1; e.g.
			// 10 added notices select position 11.
			noticeList.addAll(0, tempList);
			adapter.clear();
			adapter.addAll(noticeList);
			adapter.notifyDataSetChanged();
			if(listView != null) {
				listView.stopRefresh(true);
			}
			listView.setSelection(tempList.size() + 1);
		} else {
			// When the cache has nothing older, the server is asked for notices before the same
			// date, and PublicNoticeHandler gets the reply.
			LookdoorApi.getPlatformNotices(5601, -5601,
					platformId, noticeList.get(0).getIssueDate(), pageSize, getHandler());
		}
	}
	
	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * The parameter shadows the field; this.noticeList is the list on screen.
	 */
	private void appendNotices(List<NoticeMsgVo> noticeList) {
		// Saves the server page first, then rereads the cache before the first shown date, so the
		// list only holds cached entries.
		noticeDao.saveAll(noticeList, false);

		List<NoticeMsgVo> tempList = new ArrayList<NoticeMsgVo>();
		tempList = noticeDao.getRecentBeforeTime(platformId, this.noticeList.get(0).getIssueDate().getTime(), pageSize);
		this.noticeList.addAll(0, tempList);
		adapter.clear();
		adapter.addAll(this.noticeList);
		adapter.notifyDataSetChanged();
		listView.setSelection(tempList.size() + 1);
	}
	
	static class PublicNoticeHandler extends Handler {
		private WeakReference<PublicNoticeActivity> activityRef;
		
		public PublicNoticeHandler(PublicNoticeActivity activity) {
			activityRef = new WeakReference<PublicNoticeActivity>(activity);
		}
 
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PublicNoticeActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			// Every reply ends the pull-refresh indicator, whatever its code or type.
			if(activity.listView != null) {
				activity.listView.stopRefresh(true);
			}
			
			switch (msg.what) {
			case 5601: 
				String code = msg.getData().get("code").toString();
				msg.getData().get("message").toString();
				if (code.equals("200")) {
					if (msg.obj != null) {
						List<NoticeMsgVo> noticeList = (List<NoticeMsgVo>)msg.obj;
						if(!ListUtils.isEmpty(noticeList)) {
							activity.appendNotices(noticeList);
						} else {
							// An empty or null page means there are no older notices, so
							// pull-to-refresh is turned off.
							activity.listView.setPullRefreshEnable(false);
						}
					} else {
						activity.listView.setPullRefreshEnable(false);
					}
				}
				break;
			}
		}
	}
}

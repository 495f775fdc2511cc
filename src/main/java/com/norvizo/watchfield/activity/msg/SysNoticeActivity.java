/*
 * Shows system notices from the local NoticeDao cache in a pull-to-refresh list. The notices list
 * is shared by every step and keeps the oldest loaded notice at index 0. A pull-down first asks
 * the cache for the page sent before that notice. When the cache has nothing older, it asks the
 * server through LookdoorApi, and NoticeHandler takes the reply. A non-empty reply goes to
 * prependNotices, which stores it and then re-reads the page from the cache. Tapping a row opens
 * SysNoticeResultActivity for that notice's uuid.
 */
package com.norvizo.watchfield.activity.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.cache.NoticeDao;

import com.norvizo.drarivik.client.vo.hjapp.message.SysNoticeMsgVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.adapter.list.SysNoticeMsgAdapter;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat") public class SysNoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.XListViewListener {

  private TextView titleView;
  private XListView listView;
  private SysNoticeMsgAdapter adapter;
  private Handler handler;

  /**
   * Built when the activity object is constructed, from the application instance rather than this
   * activity.
   */
  private NoticeDao noticeStore = new NoticeDao(App.getInstance());

  /**
   * Replaced in onCreate by the cached recent page, before initViews hands it to the adapter.
   */
  private List<SysNoticeMsgVo> notices = new ArrayList<SysNoticeMsgVo>();

  /**
   * Caps each cache query and each server history request.
   */
  private int pageSize = 10;

  @Override
  protected void initViews() {
    super.initViews();
    initListeners();

    listView = findViewCompat(R.id.listView);
    // Only pull-down refresh is used; onLoadMore and onNoProgressRefresh do nothing.
    listView.setPullLoadEnable(false);
    listView.setXListViewListener(this);

    adapter = new SysNoticeMsgAdapter(this);

    adapter.addAll(notices);

    listView.setAdapter(adapter);

    // Jumps to the end of the list so the latest loaded notices are in view when the screen opens.
    listView.setSelection(notices.size());
    listView.setOnItemClickListener(this);
  }

  @Override
  protected void initListeners() {
    super.initListeners();
    titleView = findViewCompat(R.id.titleApp);
    titleView.setText("守望系统通知");
    findViewCompat(R.id.reTitleApp).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
  
  /**
   * Creates one NoticeHandler on first use and reuses it for every server request from this
   * screen.
   */
  public Handler getHandler() {
    if (handler == null) {
      handler = new NoticeHandler(this);
    }
    return handler;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mesage_sysnotice);
    // Must run before initViews, which copies this list into the adapter.
    notices = noticeStore.getRecentNotices(pageSize);
    initViews();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Rows whose id is -1 open nothing; the item comes from the parent's adapter, so the position
    // needs no adjusting here.
    if (id != -1) {
      SysNoticeMsgVo notice = (SysNoticeMsgVo) parent.getAdapter().getItem(position);
      Intent intent = new Intent(SysNoticeActivity.this, SysNoticeResultActivity.class);
      intent.putExtra("NOTICEUUID", notice.getUuid());
      startActivity(intent);
    }
  }

  @Override
  public void onRefresh() {
    List<SysNoticeMsgVo> newNotices = new ArrayList<SysNoticeMsgVo>();
    // Index 0 holds the oldest loaded notice, and its send time bounds the query. With no notice
    // loaded, the local query is skipped.
    if (!notices.isEmpty()) {
      newNotices = noticeStore.getNoticesBefore(notices.get(0).getSendDate().getTime(), pageSize);
    }
    if (newNotices.size() > 0) {
      // The older page goes in front, and the adapter is emptied and refilled from the whole list
      // rather than patched.
      notices.addAll(0, newNotices);
      adapter.clear();
      adapter.addAll(notices);
      adapter.notifyDataSetChanged();
      if (listView != null) {
        listView.stopRefresh(true);
      }
      // Scrolls past the new rows, so the row that headed the list before stays near the top. For
      // example, 10 older notices select position 11.
      listView.setSelection(newNotices.size() + 1);
    } else {
      // Nothing older cached locally, ask the server for earlier notices
      Log.i("-----------","onRefreshonRefreshonRefresh");
      // Success arrives as what 5601 and failure as -5601. The time bound is the oldest loaded
      // send date, or the current time when the list is empty.
      LookdoorApi.getSysNoticeHistory(5601, -5601, pageSize,
          notices.isEmpty() ? new Date() : notices.get(0).getSendDate(), getHandler());
    }
  }

  @Override
  public void onLoadMore() {

  }

  @Override
  public void onNoProgressRefresh() {

  }
  
  /**
   * Stores the server page with flag 0, then reads back through the same boundary query as
   * onRefresh. The rows shown therefore come from the cache, not straight from the server list.
   * With an empty list it reads the recent page instead.
   */
  private void prependNotices(List<SysNoticeMsgVo> newNotices) {
    noticeStore.saveNotices(newNotices,0);

    List<SysNoticeMsgVo> prependNotices = new ArrayList<SysNoticeMsgVo>();
    prependNotices = notices.isEmpty() ? noticeStore.getRecentNotices(pageSize)
        : noticeStore.getNoticesBefore(notices.get(0).getSendDate().getTime(), pageSize);
    notices.addAll(0, prependNotices);
    adapter.clear();
    adapter.addAll(notices);
    adapter.notifyDataSetChanged();
    
    listView.setSelection(prependNotices.size() + 1);
  }
  
  static class NoticeHandler extends Handler {
    private WeakReference<SysNoticeActivity> activityRef;

    public NoticeHandler(SysNoticeActivity activity) {
      activityRef = new WeakReference<SysNoticeActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      SysNoticeActivity activity = activityRef.get();
      // Replies that arrive after the screen is gone or finishing are dropped; the weak reference
      // does not keep the activity alive.
      if (activity == null || activity.isFinishing()) {
        return;
      }

      if (activity.listView != null) {
        // Runs before the switch, so every reply ends the refresh spinner, including the -5601
        // failure, which has no case of its own.
        activity.listView.stopRefresh(true);
      }
      switch (msg.what) {
        case 5601: {
          String httpCode = msg.getData().get("code").toString();
          String info = msg.getData().get("message").toString();
          // A non-200 reply changes nothing, and pull-down stays enabled for another try.
          if (httpCode.equals("200")) {
            if (msg.obj != null) {
              List<SysNoticeMsgVo> nts = (List<SysNoticeMsgVo>) msg.obj;
              if(!ListUtils.isEmpty(nts)){
                activity.prependNotices(nts);
              }else {
                // An empty history page turns pull-down refresh off for the rest of this screen's
                // life.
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
}

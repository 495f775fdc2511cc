/*
 * Hosts four tabs in main_content and rebuilds the chosen tab's fragment on every switch. The
 * current fragment is kept in currentFragment, which the other methods use to route refreshes,
 * broadcasts and activity results. The open-door button starts a separate screen instead of
 * switching tabs.
 */
package com.norvizo.watchfield.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.open.OpenDoorActivity;
import com.norvizo.watchfield.fragment.HomeFragment;
import com.norvizo.watchfield.fragment.MoreFragment;
import com.norvizo.watchfield.fragment.NeighborCircleFragment;
import com.norvizo.watchfield.fragment.WatchNumberFragment;

/**
 * 主界面：首页(0)、邻里圈(1)、守望指数(2)、更多(3)四个标签，中间的开门按钮打开开门页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Array order fixes the tab indices 0 to 3 used by selectTab.
     */
    private TextView[] tabViews;
    private View unreadDot;
    /**
     * Starts at -1 so the first selectTab(0) is not skipped as a reselect.
     */
    private int tabIndex = -1;
    private Fragment currentFragment;
    /** 推送或消息页保存通知后，刷新首页的消息图标 */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the home tab reacts; the broadcast is dropped while another tab is showing.
            if (currentFragment instanceof HomeFragment) {
                ((HomeFragment) currentFragment).updateMessageIcon();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabViews = new TextView[]{(TextView) findViewById(R.id.tab_home), (TextView) findViewById(R.id.tab_circle),
                (TextView) findViewById(R.id.tab_watch), (TextView) findViewById(R.id.tab_more)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        unreadDot = findViewById(R.id.circle_unread_dot);
        findViewById(R.id.main_open_door).setOnClickListener(this);
        // Shows the home tab before the receiver is registered, so currentFragment is already set
        // when a broadcast can arrive.
        selectTab(0);
        // Senders must use this exact action string; the receiver stays registered until
        // onDestroy.
        registerReceiver(messageReceiver, new IntentFilter("ACTION_MESSAGE_STRING_MAIN"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(messageReceiver);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The door button is not a tab, so tabIndex and the fragment stay as they were.
        if (id == R.id.main_open_door) {
            startActivity(new Intent(this, OpenDoorActivity.class));
            overridePendingTransition(R.anim.open_enter, 0);
            return;
        }
        // Matches the clicked view to its tab position.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == id) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        // Tapping the current tab again does nothing, so its fragment is not rebuilt.
        if (index == tabIndex) {
            return;
        }
        tabIndex = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.themeDark : R.color.tab_text_normal));
        }
        // A fresh fragment replaces the old one each time, so a tab's state is lost when the user
        // leaves it. Any index above 2 shows MoreFragment.
        if (index == 0) {
            currentFragment = new HomeFragment();
        } else if (index == 1) {
            currentFragment = new NeighborCircleFragment();
        } else if (index == 2) {
            currentFragment = new WatchNumberFragment();
        } else {
            currentFragment = new MoreFragment();
        }
        // Allowing state loss lets the switch run even after the activity's state was saved, at
        // the cost of the change not surviving a restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, currentFragment).commitAllowingStateLoss();
    }

    public void selectNeighborTab() {
        selectTab(1);
    }

    public void selectWatchNumTab() {
        selectTab(2);
    }

    /**
     * Always 0 to 3 once onCreate has run.
     */
    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * 切换小区后刷新当前标签页
     */
    public void refreshCurrentFragment() {
        // Only the fragment currently shown is told about the block change.
        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).refreshHome();
        } else if (currentFragment instanceof NeighborCircleFragment) {
            ((NeighborCircleFragment) currentFragment).refreshList();
        } else if (currentFragment instanceof WatchNumberFragment) {
            ((WatchNumberFragment) currentFragment).refresh();
        } else if (currentFragment instanceof MoreFragment) {
            ((MoreFragment) currentFragment).onBlockChanged();
        }
    }

    /**
     * 邻里圈有未读消息时在标签上显示红点
     */
    public void updateUnreadDot() {
        // Reads the shared static count, so call this again whenever that count changes.
        unreadDot.setVisibility(NeighborCircleFragment.newMessageCount > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 首页、更多页经由本页以111启动的页面，结果交给当前标签页
        if (requestCode == 111 && currentFragment != null) {
            // Request 111 is forwarded to whatever fragment is current now; if the tab changed in
            // the meantime, the new tab's fragment receives it.
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

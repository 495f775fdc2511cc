/*
 * Covers the message centre and notices arriving by push, under Robolectric against a fresh local
 * BackendServer for each test. The list helpers find a row by the class of its adapter item, tap
 * it, and redraw it through the adapter to read its unread badge. messageIcon reads which drawable
 * resource the main screen's message button shows. push builds a JPush notification intent, hands
 * it to the receivers the manifest declares for it, and runs ServiceNetty if one was started. The
 * checks cover notifications shown, records the server keeps (noticeReads, delivered), badges and
 * the icon.
 */
package com.norvizo.watchfield.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.message.NoticeMsgVo;
import com.norvizo.drarivik.client.vo.hjapp.message.SysNoticeMsgVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.netty.ServiceNetty;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import backend.BackendServer;

/** The message centre, platform and system notices with their details, and notices by push. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MessagesAndPushTest {

    /**
     * Started per test in setUp and stopped in tearDown, so read and delivery records belong to
     * one test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row of the list that shows an item of the given class. */
    private static int row(ListView list, Class<?> type) {
        // Returns the first adapter position whose item is an instance of the class; subclasses
        // match too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no row of " + type.getSimpleName());
    }

    /** Taps the row showing an item of the given class, as the user would. */
    private static void tapRow(ListView list, Class<?> type) {
        int position = row(list, type);
        // The click is made with a null view, so the listener gets the position and id only.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        Host.idle();
    }

    /** The unread badge of a row as drawn, or "" when hidden. */
    private static String badge(ListView list, Class<?> type) {
        // A fresh row view is built from the adapter, so the badge reflects the adapter's current
        // data even when the ListView has not redrawn.
        TextView count = (TextView) list.getAdapter().getView(row(list, type), null, list).findViewById(R.id.unread_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static int messageIcon(Activity main) {
        // The resource id the button's drawable was created from, compared against the icon
        // resources in the tests.
        return shadowOf(((ImageButton) main.findViewById(R.id.message_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void platformNoticeOpensWithDetailAndStaysRead() throws Exception {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.message_button));
        Activity centre = Host.next(main);
        ListView list = (ListView) centre.findViewById(R.id.message_list);
        assertEquals("1", badge(list, NoticeMsgVo.class));
        // The new-message icon shows while a notice is unread.
        assertEquals(R.drawable.title_icon_new_msg_2x, messageIcon(main));
        // The notice service, started for the empty cache, saves the same notice: it stays unread.
        Host.runStartedServices();
        Activity reopened = Host.start(new Intent(main, MsgListActivity.class));
        assertEquals("1", badge((ListView) reopened.findViewById(R.id.message_list), NoticeMsgVo.class));

        tapRow(list, NoticeMsgVo.class);
        Activity notices = Host.next(centre);
        assertEquals("银杏苑物业", ((TextView) notices.findViewById(R.id.bar_title)).getText().toString());
        tapRow((ListView) notices.findViewById(2131232236), NoticeMsgVo.class);
        Activity detail = Host.next(notices);
        assertEquals("停水通知", ((TextView) detail.findViewById(R.id.activity_content_title)).getText().toString());
        // The detail page's body is the HTML last loaded into its WebView with a base URL.
        String html = shadowOf((WebView) detail.findViewById(R.id.activity_content_result_web)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("6月5日9:00至12:00停水"));
        // The first read recorded by the server is for notice 9101.
        assertEquals("9101", server.list("noticeReads").get(0).get("noticeId"));

        // The platform was marked read in the background; the centre redraws when told.
        long end = System.currentTimeMillis() + 5000;
        while (!badge(list, NoticeMsgVo.class).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Host.idle();
        }
        assertEquals("", badge(list, NoticeMsgVo.class));
        // Opening the centre again fetches nothing new, and the notice stays read.
        Activity again = Host.start(new Intent(main, MsgListActivity.class));
        assertEquals("", badge((ListView) again.findViewById(R.id.message_list), NoticeMsgVo.class));
    }

    @Test
    public void platformNoticesArrivingKeepTheUnreadCount() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.message_button));
        Activity centre = Host.next(main);
        // A broadcast telling the centre that platform notices arrived; the unread count must stay
        // at 1 and not be raised again.
        centre.sendBroadcast(new Intent("ACTION_PUBLIC_MESSAGE_STRING_MAIN"));
        Host.idle();
        assertEquals("1", badge((ListView) centre.findViewById(R.id.message_list), NoticeMsgVo.class));
    }

    @Test
    public void systemNoticeOpensWithDetail() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.message_button));
        Activity centre = Host.next(main);
        tapRow((ListView) centre.findViewById(R.id.message_list), SysNoticeMsgVo.class);
        Activity notices = Host.next(centre);
        tapRow((ListView) notices.findViewById(R.id.listView), SysNoticeMsgVo.class);
        Activity detail = Host.next(notices);
        assertEquals("系统升级通知", ((TextView) detail.findViewById(R.id.content)).getText().toString());
        assertEquals("系统将于周日凌晨2点至4点升级，期间暂停服务。", ((TextView) detail.findViewById(R.id.message)).getText().toString());
        assertEquals("原因是:系统维护", ((TextView) detail.findViewById(R.id.reason)).getText().toString());
        String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page is named in the assertion's message, so a failure shows which URL was loaded.
        assertTrue(page, page.endsWith("/static/html5/notice/index.html"));
    }

    /**
     * JPush's notification broadcast for a push of the given type and command. As Android would,
     * the host hands it to the receivers the manifest declares for it and runs the service they start.
     */
    private static void push(int pushType, int command) throws Exception {
        // The payload is JSON held as a string under "data" in JSON that is itself put into the
        // extra, so it is parsed twice on receipt.
        String data = "{\"type\":2,\"identify\":\"13800000001\",\"uuid\":\"p1\",\"gsonValue\":{\"command\":" + command
                + ",\"pushType\":" + pushType + ",\"title\":\"守望通知\",\"body\":\"您有一条新通知\"}}";
        Intent jpush = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.EXTRA", new JSONObject().put("data", data).toString());
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(jpush);
        // Each declared receiver is built by reflection with its no-argument constructor and gets
        // its own copy of the intent.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(jpush, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, new Intent(jpush));
        }
        // Only the first started service is taken; if one was started, it is built as ServiceNetty
        // and given one start command with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(ServiceNetty.class, started).create().startCommand(0, 1);
        }
        Host.idle();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void noticePushShowsNotificationAndFetchesTheNotices() throws Exception {
        MainActivity main = Host.logInResident();
        assertEquals(R.drawable.title_icon_msg_2x, messageIcon(main));
        push(1, 107);

        Notification shown = notifications().get(0);
        assertEquals("守望通知", shown.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's channel must exist in the manager, not only be named.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The new system notice was fetched, confirmed to the server and lights the Home's icon.
        assertEquals("S9001", server.list("delivered").get(0).get("uuid"));
        assertEquals(R.drawable.title_icon_new_msg_2x, messageIcon(main));
        Host.click(main.findViewById(R.id.message_button));
        ListView list = (ListView) Host.next(main).findViewById(R.id.message_list);
        assertEquals("1", badge(list, SysNoticeMsgVo.class));
    }

    @Test
    public void messagePushFetchesWithoutNotification() throws Exception {
        MainActivity main = Host.logInResident();
        push(2, 108);
        // A push of type 2 with command 108 shows no notification, yet its notice is still fetched
        // and confirmed.
        assertTrue(notifications().isEmpty());
        assertEquals("N9101", server.list("delivered").get(0).get("uuid"));
        assertEquals(R.drawable.title_icon_new_msg_2x, messageIcon(main));
    }

    @Test
    public void pushWhileLoggedOutIsDropped() throws Exception {
        // Marks the app as logged out directly, without a login beforehand.
        App.getInstance().loggedIn = false;
        push(1, 107);
        assertTrue(notifications().isEmpty());
        assertTrue(server.list("delivered").isEmpty());
    }

    @Test
    public void singleLoginPushLogsOut() throws Exception {
        Host.logInResident();
        push(2, 109);
        // The single-login push sends the app back to the login screen and clears loggedIn.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(App.getInstance().loggedIn);
    }
}

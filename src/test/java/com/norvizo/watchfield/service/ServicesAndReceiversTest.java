/*
 * Robolectric tests for the app's background parts: the Bluetooth lock scan, the door-line contact
 * writer, the incoming-call overlay, the JPush alias receiver and service, the netty link
 * receivers and the notification click. Each test starts a BackendServer and plays the device side
 * with Robolectric shadows (Bluetooth adapter, telephony, window manager, notifications) or with
 * the Contacts provider below. It then checks what the app left behind: maps, provider rows,
 * overlay views, logs, and started or stopped services. Time-driven code is moved on with wait,
 * which advances the main looper's clock instead of sleeping.
 */
package com.norvizo.watchfield.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.norvizo.drarivik.netty.NettyObject;
import com.norvizo.drarivik.netty.vo.NettyBodyVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.netty.ServiceNettyOffLine;
import com.norvizo.watchfield.receiver.CallStateListener;
import com.norvizo.watchfield.util.NotificationUtils;
import com.norvizo.watchfield.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The services and receivers that no screen starts, each run with the host's part played here. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ServicesAndReceiversTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * idleFor moves the main looper's clock on and runs every task due in that span, so wait(15)
     * takes no real time.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void lockScanKeepsALockUntilTwoRoundsMissIt() {
        // Permissions and an enabled adapter are set before the service is created and started.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Robolectric.buildService(BluetoothFindService.class).create().startCommand(0, 1);
        Host.idle();
        BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lock).setName("LS01");
        // getSingleLeScanCallback expects exactly one registered LE scan callback; the lock is
        // reported once, with RSSI -60 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
        wait(5);
        // The map is fetched once and checked after each wait, so the test expects getBluetoothMap
        // to return the live map, not a copy.
        Map<String, ?> near = App.getInstance().getHelper().getBluetoothMap();
        assertTrue(near.containsKey("LS01"));
        // Each later round scans 5 s after a 10 s pause; the lock is no longer seen.
        wait(15);
        // At t = 20 s one round has missed the lock, and it is still kept.
        assertTrue(near.containsKey("LS01"));
        wait(15);
        // At t = 35 s a second round has missed it, and it is dropped.
        assertFalse(near.containsKey("LS01"));
    }

    /** The host's contacts: raw contacts, named by their structured name, and their data rows. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can read the rows without the provider instance; onCreate clears both
         * lists, so each registration starts empty.
         */
        static final List<ContentValues> raw = new ArrayList<>();
        static final List<ContentValues> data = new ArrayList<>();
        /**
         * One counter for both tables, so ids are unique across raw and data rows; the first
         * insert gets 1.
         */
        private long next;

        public boolean onCreate() {
            raw.clear();
            data.clear();
            return true;
        }

        public synchronized Uri insert(Uri uri, ContentValues values) {
            // The caller's values are copied before _id is added.
            ContentValues row = new ContentValues(values);
            row.put("_id", ++next);
            // The table is chosen by the path: a path with raw_contacts goes to raw, anything else
            // to data.
            boolean isRaw = uri.getPath().contains("raw_contacts");
            (isRaw ? raw : data).add(row);
            // A structured-name row names its raw contact: display_name is taken from data2
            // (StructuredName.GIVEN_NAME) of the raw row whose _id matches raw_contact_id. A name
            // row inserted before its raw contact names nothing.
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))) {
                for (ContentValues contact : raw) {
                    if (contact.getAsLong("_id").equals(row.getAsLong("raw_contact_id"))) {
                        contact.put("display_name", row.getAsString("data2"));
                    }
                }
            }
            // The new row's uri is the request uri with its id appended.
            return Uri.withAppendedPath(uri, String.valueOf(next));
        }

        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uri, projection, selection and order are ignored: every query is a lookup of raw
            // contacts by the display name in args[0], returning only _id. Null args throws.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            for (ContentValues contact : raw) {
                if (args[0].equals(contact.getAsString("display_name"))) {
                    cursor.addRow(new Object[]{contact.getAsLong("_id")});
                }
            }
            return cursor;
        }

        public synchronized int delete(Uri uri, String selection, String[] args) {
            // Raw rows are deleted by display_name, data rows by raw_contact_id, each compared as
            // text with args[0].
            boolean isRaw = uri.getPath().contains("raw_contacts");
            String column = isRaw ? "display_name" : "raw_contact_id";
            (isRaw ? raw : data).removeIf(row -> args[0].equals(row.getAsString(column)));
            return 0;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        static synchronized long phonesOf(long contact) {
            // Counts the phone rows of one raw contact; every data row must carry raw_contact_id,
            // or unboxing it throws.
            return data.stream().filter(row -> row.getAsLong("raw_contact_id") == contact
                    && ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(row.getAsString("mimetype"))).count();
        }
    }

    @Test
    public void doorLineContactIsWrittenOnceHoweverOftenItRuns() throws Exception {
        // Registers Contacts under the contacts authority, so the service's resolver calls land in
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Intent write = new Intent(app, InsertContactService.class).putExtra("isWrite", true);
        Robolectric.buildService(InsertContactService.class, write).create().startCommand(0, 1);
        // The first run's raw contact is the first insert, id 1; the wait ends once that contact
        // has its two phone rows.
        Host.waitUntil(() -> Contacts.phonesOf(1) == 2);
        Robolectric.buildService(InsertContactService.class, write).create().startCommand(0, 1);
        // The id is read from raw rather than fixed at 1, because a rewritten contact would get a
        // new id from the shared counter. The value 0 while raw is empty matches no row, so the
        // wait goes on.
        Host.waitUntil(() -> Contacts.phonesOf(Contacts.raw.isEmpty() ? 0 : Contacts.raw.get(0).getAsLong("_id")) == 2);
        assertEquals(1, Contacts.raw.size());
        assertEquals("守望领域门禁", Contacts.raw.get(0).getAsString("display_name"));
        // Name, note, picture and the two door-line numbers of the one contact left.
        assertEquals(5, Contacts.data.size());
    }

    @Test
    public void ringingFromTheDoorLineShowsItsNumberOverTheCallScreen() {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The shadow telephony manager calls the listener as soon as setCallState is set, so each
        // check follows without idling.
        phone.listen(new CallStateListener(app), PhoneStateListener.LISTEN_CALL_STATE);
        ShadowWindowManagerImpl screen = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Off unless the user turned it on.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "01000000002");
        assertEquals(0, screen.getViews().size());
        PreferenceUtil.putBoolean(app, "kCSAS", true);
        // The setting is on, but the number is another one: still no overlay.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        assertEquals(0, screen.getViews().size());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "01000000002");
        TextView number = (TextView) screen.getViews().get(0).findViewById(R.id.toast_call_incoming_phone);
        assertEquals("01000000002", number.getText().toString());
        // Answering removes the overlay again.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "01000000002");
        assertEquals(0, screen.getViews().size());
    }

    @Test
    public void jpushAliasResultIsLogged() throws Exception {
        // JPushMessageReceiver.onReceive turns this broadcast into a JPushMessage whose toString
        // writes alias='…', the text the log line is checked for.
        Host.broadcastToManifest(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").putExtra("alias", "13800000001").putExtra("sequence", 1));
        assertTrue(ShadowLog.getLogsForTag("别名设置结果").get(0).msg.contains("alias='13800000001'"));
    }

    @Test
    public void jpushServiceLogsTheStartsItPassesOn() {
        // setupService creates the service; the start it makes is recorded by the shadow
        // application rather than run.
        JpushService service = Robolectric.setupService(JpushService.class);
        service.startService(new Intent(service, ServiceNettyOffLine.class));
        assertEquals("start service", ShadowLog.getLogsForTag("Jpush_cannan").get(0).msg);
        assertEquals(ServiceNettyOffLine.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void lostNettyLinkRunsTheOfflineServiceUntilItIsBack() throws Exception {
        // The disconnect broadcast must start the offline service; that started intent is kept to
        // create the service.
        Host.broadcastToManifest(new Intent("netty.disconnect"));
        Intent offline = shadowOf(app).getNextStartedService();
        assertEquals(ServiceNettyOffLine.class.getName(), offline.getComponent().getClassName());
        // While it runs it listens to the signal strength.
        Robolectric.buildService(ServiceNettyOffLine.class, offline).create().startCommand(0, 1);
        // A listener is present only once the created service has registered with
        // TelephonyManager.
        assertTrue(shadowOf(app.getSystemService(TelephonyManager.class)).getListener() != null);
        Host.broadcastToManifest(new Intent("netty.connect"));
        assertEquals(ServiceNettyOffLine.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tappedNettyNotificationClosesAndOpensTheMainScreen() throws Exception {
        NettyBodyVo body = new NettyBodyVo();
        NettyObject push = new NettyObject("13800000001", 1, body);
        NotificationUtils.showNotification(app, push);
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        // The id of the only active notification is what the click broadcast carries as type.
        int id = notices.getActiveNotifications()[0].getId();
        Host.broadcastToManifest(new Intent("netty_notification_click").putExtra("type", id).putExtra("nettyobj", push));
        // The click both cancels that notification and starts MainActivity.
        assertEquals(0, notices.getActiveNotifications().length);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Exercises the student features against the local server. A resident registers a student through
 * a school's QR code, walking the house list, code scan, identity check, school info, photo and
 * contact, and nickname screens; all they collect must arrive in one studentInfos record. The
 * seeded student account, logged in by studentOnMoreTab, covers class contacts with the letter
 * bar, the emergency contact, the dorm and the school home page's links. Checks use toasts,
 * started intents, web view URLs and the server's lists.
 */
package com.norvizo.watchfield.activity.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.QrcodeUniqueInfoVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.app.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

/** Student jobs: registration by a school's QR code, emergency contact, classmates, dorm, schedule. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StudentTest {

    /**
     * Started per test; its seed holds the school, the student and their contacts.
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

    /** The seeded student of the school (stubs/server/data/seed.json), on the More tab. */
    private static MainActivity studentOnMoreTab() {
        // Logs in with the seeded student's phone and password and opens the More tab, where the
        // student tiles are.
        MainActivity main = (MainActivity) Host.logIn("13800000007", "Student123");
        Host.click(main.findViewById(R.id.tab_more));
        return main;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // bitmaps as Android keeps them: a recycled one can't be compressed
    public void registrationByTheSchoolQrCodeSendsWhatTheScreensCollect() throws Exception {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_more));
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        // The grid's first entry opens the house list, from which a new code can be added.
        grid.performItemClick(null, 0, grid.getAdapter().getItemId(0));
        Activity houses = Host.next(main);
        Host.click(houses.findViewById(R.id.add_btn));
        Activity add = Host.next(houses);
        // The camera must be ready before the scan starts.
        Host.cameraReady();
        Host.click(add.findViewById(R.id.ll_addhouse_scan));
        // The scanner reads the school's code (the camera is the host's).
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "LOOKDOOR-2-5001"));
        Host.returnResult(add, houses);

        Activity check = Host.next(houses);
        // The school name comes from the server's decoding of the scanned code.
        assertEquals("南山实验学校", ((TextView) check.findViewById(R.id.layout_name_text)).getText().toString());
        ((EditText) check.findViewById(R.id.name_edit)).setText("张小明");
        ((EditText) check.findViewById(R.id.id_card_edit)).setText("440305200801011234");
        Host.click(check.findViewById(R.id.next_btn));
        Activity info = Host.next(check);
        // The school section shown comes from the roll lookup of the name and ID number just
        // entered.
        assertEquals("初中部", ((TextView) info.findViewById(R.id.institute_text)).getText().toString());
        Host.click(info.findViewById(R.id.next_btn));
        Activity perfect = Host.next(info);
        // Tapping the photo and answering the camera supplies the picture later sent as basePhoto.
        Host.click(perfect.findViewById(R.id.photo));
        Host.answerCamera(perfect);
        ((EditText) perfect.findViewById(R.id.address)).setText("银杏苑1栋1单元101");
        ((EditText) perfect.findViewById(R.id.name)).setText("张伟");
        ((EditText) perfect.findViewById(R.id.relation)).setText("父亲");
        ((EditText) perfect.findViewById(R.id.phone)).setText("13800000001");
        Host.click(perfect.findViewById(R.id.next_btn));
        Activity own = Host.next(perfect);
        ((EditText) own.findViewById(R.id.nick_name_edit)).setText("小明");
        Host.click(own.findViewById(R.id.next_btn));

        // Nothing reaches studentInfos before this last step; one record then holds every screen's
        // values, with block code 5001 taken from the scanned code.
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(own.isFinishing());
        Map<String, Object> sent = server.list("studentInfos").get(0);
        assertEquals("张小明", sent.get("name"));
        assertEquals("440305200801011234", sent.get("identification"));
        assertEquals("5001", sent.get("blockCode"));
        assertEquals("银杏苑1栋1单元101", sent.get("familyAddress"));
        assertEquals("13800000001", sent.get("emergencyContact"));
        assertEquals("小明", sent.get("nickName"));
        // Only the photo's presence is checked, not its content.
        assertTrue(sent.get("basePhoto") != null);
    }

    @Test
    public void aStudentWithoutSchoolRollGetsTheNotFoundNotice() {
        MainActivity main = Host.logInResident();
        // Starts the check screen directly, skipping the scan; the QRCODE extra carries the
        // decoded code built with the app's own Gson.
        Intent byQrCode = new Intent(main, StudentsInfoCheckActivity.class);
        // The school's code as the server decoded it (the house list passes it on).
        QrcodeUniqueInfoVo school = App.getGson().fromJson("{\"codeType\":2,\"blockCode\":\"5001\",\"blockName\":\"南山实验学校\"}",
                QrcodeUniqueInfoVo.class);
        Activity check = Host.start(byQrCode.putExtra("QRCODE", school));
        ((EditText) check.findViewById(R.id.name_edit)).setText("张小明");
        ((EditText) check.findViewById(R.id.id_card_edit)).setText("440305200801019999");
        Host.click(check.findViewById(R.id.next_btn));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("未查询到您的学籍信息", ((TextView) notice.findViewById(R.id.content)).getText().toString());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void classContactsWithLetterIndexDialAndMessage() {
        MainActivity main = studentOnMoreTab();
        Host.click(main.findViewById(R.id.tile_my_children));
        Activity contacts = Host.next(main);
        // The letter bar is built once the screen has its height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = (ListView) contacts.findViewById(R.id.listview);
        // Contact rows are read from position 1 on.
        assertEquals("陈老师", name(list, 1, R.id.name));
        assertEquals("李明", name(list, 2, R.id.name));
        assertEquals("王小雨", name(list, 3, R.id.name));
        // W on the letter bar jumps to the classmates under W.
        LinearLayout bar = (LinearLayout) contacts.findViewById(R.id.side_bar);
        // Treats the bar as 28 equal slots and aims at the middle of slot index 23, which the test
        // expects to be W. Integer division comes first: a 560 px bar gives 20 * 23.5 = 470,
        // inside 460 to 480.
        float w = (bar.getMeasuredHeight() / 28) * 23.5f;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x 5 is enough for the jump; no up event is sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, w, 0));
        Host.idle();
        assertEquals("W", ((TextView) contacts.findViewById(R.id.tv_letter_hint)).getText().toString());
        // Position 3 is the first row under W.
        assertEquals(3, list.getSelectedItemPosition());

        // The row at position 1 supplies the call and message buttons, so both intents use its
        // number.
        View row = list.getAdapter().getView(1, null, list);
        Host.click(row.findViewById(R.id.call_phone));
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        Host.click(row.findViewById(R.id.send_msg));
        assertEquals("smsto:13900000001", shadowOf(contacts).getNextStartedActivity().getDataString());

        // The school's numbers on the second tab.
        Host.click(contacts.findViewById(R.id.rd_second_tab_select));
        assertEquals("学校办公室", name((ListView) contacts.findViewById(R.id.listview_tab), 1, R.id.tv_name));
    }

    @Test
    public void emergencyContactIsLoadedChangedAndSaved() {
        MainActivity main = studentOnMoreTab();
        Host.click(main.findViewById(R.id.tile_emergency));
        Activity contact = Host.next(main);
        // The contact is loaded from the seeded record before any change.
        assertEquals("陈建国", ((EditText) contact.findViewById(R.id.name)).getText().toString());
        ((EditText) contact.findViewById(R.id.phone)).setText("13700000009");
        // The title bar's title_edit view is the save action.
        Host.click(contact.findViewById(R.id.title_edit));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = server.list("emergencyContacts").get(0);
        assertEquals("13700000009", saved.get("emergencyContact"));
        // The relationship is kept as loaded, and the count of 1 shows the save updated the record
        // rather than adding one.
        assertEquals("父亲", saved.get("emergencyRelationship"));
        assertEquals(1, server.list("emergencyContacts").size());
    }

    @Test
    public void dormShowsItsAddressAndRoommates() {
        MainActivity main = studentOnMoreTab();
        Host.click(main.findViewById(R.id.tile_my_house));
        Activity dorm = Host.next(main);
        assertEquals("南山实验学校学生公寓1栋301", ((TextView) dorm.findViewById(R.id.house_address)).getText().toString());
        // The count view shows the number of roommates listed below.
        assertEquals("2", ((TextView) dorm.findViewById(R.id.count)).getText().toString());
        GridView grid = (GridView) dorm.findViewById(R.id.list);
        ListAdapter adapter = grid.getAdapter();
        // The header row takes the grid's first cells.
        String names = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header cells have null items and are skipped; names are joined each with a trailing
            // space.
            if (adapter.getItem(i) != null) {
                names += ((TextView) adapter.getView(i, null, grid).findViewById(R.id.mainmenu_button)).getText() + " ";
            }
        }
        assertEquals("陈晓 林涛 ", names);
    }

    @Test
    public void schedulePageOpensFromTheSchoolHomePage() {
        MainActivity main = (MainActivity) Host.logIn("13800000007", "Student123");
        WebView home = (WebView) main.findViewById(R.id.header_webView);
        String base = "http://127.0.0.1:" + server.getPort();
        // The home page is opened with the student's school code as the bCd query.
        assertEquals(base + "/static/html5/school/index.html?bCd=5001", shadowOf(home).getLastLoadedUrl());
        // The user taps the schedule link of the page.
        shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, base + "/static/html5/school/schedule.html");
        Activity schedule = Host.next(main);
        assertEquals("课程表", ((TextView) schedule.findViewById(R.id.header_text_txt)).getText().toString());
        assertEquals(base + "/static/html5/school/schedule.html",
                shadowOf((WebView) schedule.findViewById(R.id.web_html)).getLastLoadedUrl());
    }

    @Test
    public void anOrdinaryLinkOfTheSchoolHomePageLoadsInIt() {
        MainActivity main = (MainActivity) Host.logIn("13800000007", "Student123");
        WebView home = (WebView) main.findViewById(R.id.header_webView);
        String link = "http://127.0.0.1:" + server.getPort() + "/static/html5/school/notice.html";
        // False means the web view loads the link itself and no new screen starts.
        assertFalse(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, link));
    }

    private static String name(ListView list, int position, int nameView) {
        // Builds a fresh row view at the adapter position, without a header offset, and reads the
        // text of the given view.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(nameView)).getText().toString();
    }
}

package com.norvizo.watchfield.activity.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

import backend.BackendServer;

/** Student jobs: registration by a school's QR code, emergency contact, classmates, dorm, schedule. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StudentTest {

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
        MainActivity main = (MainActivity) Host.logIn("13800000005", "Student123");
        Host.click(main.findViewById(R.id.tab_more));
        return main;
    }

    @Test
    public void classContactsWithLetterIndexDialAndMessage() {
        MainActivity main = studentOnMoreTab();
        Host.click(main.findViewById(R.id.tile_my_children));
        Activity contacts = Host.next(main);
        // The letter bar is built once the screen has its height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = (ListView) contacts.findViewById(R.id.listview);
        assertEquals("陈老师", name(list, 1, R.id.name));
        assertEquals("李明", name(list, 2, R.id.name));
        assertEquals("王小雨", name(list, 3, R.id.name));
        // W on the letter bar jumps to the classmates under W.
        LinearLayout bar = (LinearLayout) contacts.findViewById(R.id.side_bar);
        float w = (bar.getMeasuredHeight() / 28) * 23.5f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, w, 0));
        Host.idle();
        assertEquals("W", ((TextView) contacts.findViewById(R.id.tv_letter_hint)).getText().toString());
        assertEquals(3, list.getSelectedItemPosition());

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

    private static String name(ListView list, int position, int nameView) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(nameView)).getText().toString();
    }
}

package com.norvizo.watchfield.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Emergency help: numbers, finding a relative, a missing child, a lost pet. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EmergencyHelpTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openEmergency() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.main_open_door));
        Activity door = Host.next(main);
        Host.click(door.findViewById(R.id.emergencyButton));
        return Host.next(door);
    }

    @Test
    public void emergencyNumbersListDetailAndDial() {
        Activity emergency = openEmergency();
        Host.click(emergency.findViewById(R.id.emergency_phone));
        Activity list = Host.next(emergency);
        ListView listView = (ListView) list.findViewById(R.id.xlistview);
        // The community's three numbers, each under its type (header row first).
        assertEquals(3, listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount());
        View row = listView.getAdapter().getView(2, null, listView);
        assertEquals("社区民警", ((TextView) row.findViewById(R.id.emergency_type_text)).getText().toString());
        shadowOf(listView).performItemClick(2);
        Activity detail = Host.next(list);
        assertEquals("王警官", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("012345", ((TextView) detail.findViewById(R.id.policeNumber)).getText().toString());
        Host.click(detail.findViewById(R.id.phone_layout));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString().endsWith("0755-80000110"));
    }
}

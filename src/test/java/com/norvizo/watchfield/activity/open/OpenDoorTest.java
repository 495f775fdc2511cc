/*
 * Robolectric tests of the door screen opened by the main screen's door button, each run against a
 * fresh BackendServer. openDoorScreen and tapDoor are package-level helpers so DoorCodeTest can
 * reach the garage door the same way. Tests change the server's door and account maps in place,
 * either before the list is fetched or after it, then read doorCommands to see whether an open
 * command was sent. labels walks the cover flow's views to read the door names it shows.
 */
package com.norvizo.watchfield.activity.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.help.EmergencyActivity;
import com.norvizo.watchfield.view.fancycoverflow.FancyCoverFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** Remote door opening from the main screen's door button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OpenDoorTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The door screen as the resident opens it, with the door list fetched by UpdateDoorService. */
    static Activity openDoorScreen(Activity main) {
        // Host.runStartedServices runs the services the screen started, which fills the door list
        // before the screen is returned.
        Host.click(main.findViewById(R.id.main_open_door));
        Activity doors = Host.next(main);
        Host.runStartedServices();
        return doors;
    }

    /** Brings a door to the centre of the cover flow, waits for its lock state (polled 2 s later) and taps it. */
    static void tapDoor(Activity doors, int position) {
        FancyCoverFlow flow = (FancyCoverFlow) doors.findViewById(R.id.coverflow);
        // Selects the door first, then moves the main looper's clock forward 2 s so the delayed
        // lock state poll runs before the tap. The item click passes the position as the id.
        flow.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        flow.performItemClick(flow.getSelectedView(), position, position);
        Host.idle();
    }

    /**
     * Linear search on the string id. The returned map is the server's own record, so put changes
     * what the server answers; an unknown id fails the test.
     */
    private static Map<String, Object> serverDoor(BackendServer server, String id) {
        for (Map<String, Object> door : server.list("doors")) {
            if (id.equals(door.get("id"))) {
                return door;
            }
        }
        throw new AssertionError("no door " + id);
    }

    /**
     * Depth-first walk that records the view itself if it is a TextView, then each child if it is
     * a ViewGroup. It appends to the caller's list and returns that same list.
     */
    private static List<String> labels(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            labels(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void pickADoorAndOpenIt() {
        Activity doors = openDoorScreen(Host.logInResident());
        // The server's starting data has three doors.
        assertEquals(3, ((FancyCoverFlow) doors.findViewById(R.id.coverflow)).getAdapter().getCount());

        tapDoor(doors, 0);
        assertEquals("东门", ((TextView) doors.findViewById(R.id.doorNameView)).getText().toString());
        assertEquals("已发送 开门指令", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> commands = server.list("doorCommands");
        // The newest command names equipment "6001", the door at position 0.
        assertEquals("6001", commands.get(commands.size() - 1).get("equipmentId"));
    }

    @Test
    public void doorTheAccountMayNoLongerUseShowsTheServersMessage() {
        Activity doors = openDoorScreen(Host.logInResident());
        // validFlag is changed after the list is loaded, so the app still shows the door and only
        // the server's answer to the tap refuses it.
        serverDoor(server, "6001").put("validFlag", 0);
        tapDoor(doors, 0);
        assertEquals("您没有开此门的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(server.list("doorCommands").isEmpty());
    }

    @Test
    public void doorOutOfServiceOnlyAlertsAndSendsNothing() {
        // Changed before the list is fetched, so the app knows the door is out of service and
        // shows a dialog instead of sending a command.
        serverDoor(server, "6001").put("validFlag", 2);
        Activity doors = openDoorScreen(Host.logInResident());
        tapDoor(doors, 0);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        Host.click(alert.findViewById(R.id.submit));
        assertTrue(!alert.isShowing());
        assertTrue(server.list("doorCommands").isEmpty());
    }

    @Test
    public void doorListRefreshKeepsTheDoorsThatDidNotChange() {
        MainActivity main = Host.logInResident();
        // The first visit fetches the list, then the door's alias and updateTime change on the
        // server before the second visit.
        openDoorScreen(main).finish();
        Map<String, Object> door = serverDoor(server, "6002");
        door.put("doorAlias", "1栋新大堂");
        door.put("updateTime", "2024-06-01 08:00:00.000");

        Activity doors = openDoorScreen(main);
        FancyCoverFlow flow = (FancyCoverFlow) doors.findViewById(R.id.coverflow);
        // Still three doors after the refresh, with no duplicate, and the new alias is shown.
        assertEquals(3, flow.getAdapter().getCount());
        assertTrue(labels(flow, new ArrayList<String>()).contains("1栋新大堂"));
    }

    @Test
    public void doorButtonOfAnAccountWithoutHouseOpensNothing() {
        // Logs in with a second account from the server's data instead of the resident.
        Activity doors = openDoorScreen(Host.logIn("13900000006", "Newcomer123"));
        Host.click(doors.findViewById(R.id.duseDoor));
        assertNull(shadowOf(doors).getNextStartedActivity());
    }

    @Test
    public void emergencyButtonLeadsToTheHelpScreens() {
        // Help is for residents whose identity is confirmed: the login's checkFlag 1 (the app's typeId).
        server.list("accounts").get(0).put("checkFlag", 1);
        Activity doors = openDoorScreen(Host.logInResident());
        View emergency = doors.findViewById(R.id.emergencyButton);
        // With checkFlag 1 the emergency button is visible; the click must start
        // EmergencyActivity.
        assertEquals(View.VISIBLE, emergency.getVisibility());
        Host.click(emergency);
        assertEquals(EmergencyActivity.class.getName(),
                shadowOf(doors).getNextStartedActivity().getComponent().getClassName());
    }
}

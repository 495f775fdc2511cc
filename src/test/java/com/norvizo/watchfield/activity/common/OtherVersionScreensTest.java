/*
 * Starts screens directly by intent, with the extras their callers would set, and checks what each
 * one does next against a backend started fresh for every test. The cases are a dial intent from a
 * tapped row, a password change that a later login proves, and a payment response that shows a
 * toast and closes the screen. Host starts, clicks and follows the screens, and the server is
 * started before and stopped after each test, so no state crosses tests.
 */
package com.norvizo.watchfield.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;

import com.drarivik.watchfield.wxapi.WXPayEntryActivity;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.util.LookdoorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The other version's screens that have no twin, started by intent as their callers would. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OtherVersionScreensTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so each test gets its own server.
        server.stop();
    }

    @Test
    public void serviceCentreDialsTheTappedNumber() {
        Activity centre = Host.start(new Intent(RuntimeEnvironment.getApplication(), ServiceCenterActivity.class));
        ListView list = (ListView) centre.findViewById(R.id.service_center_lv);
        // Row 0 is the list's header; row 2 is the family doctor.
        Host.click(list.getChildAt(2).findViewById(R.id.ll_service_item));
        // getNextStartedActivity hands back the intent that the tap started and removes it from
        // the queue; it is null when nothing was started.
        Intent dial = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01000000012", dial.getDataString());
    }

    @Test
    public void newPasswordAfterTheSmsCheckLogsIn() {
        // The screen before it sent the SMS code and checked it.
        Application app = RuntimeEnvironment.getApplication();
        // Sending the code makes the server record it, so lastSmsCode can read it back and the
        // screen gets a code the server will accept.
        LookdoorApi.sendSmsByForgetPassword(2, -2, "13800000001", new Handler());
        Intent intent = new Intent(app, UpdatePasswordActivity.class)
                .putExtra("Phone", "13800000001").putExtra("Code", server.lastSmsCode("13800000001"));
        Activity update = Host.start(intent);
        ((EditText) update.findViewById(R.id.password_new_reset)).setText("Changed456");
        ((EditText) update.findViewById(R.id.password_new_two_reset)).setText("Changed456");
        Host.click(update.findViewById(R.id.btn_submit_reset_password));
        assertEquals("修改成功,返回登录界面!", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.next(update) instanceof LoginActivity);
        // Reaching the main screen with the new password shows that the change was stored on the
        // server, not just announced by the toast.
        assertTrue(Host.logIn("13800000001", "Changed456") instanceof MainActivity);
    }

    @Test
    public void weChatPayResultIsToldAndTheScreenCloses() {
        // WeChat starts the screen with its response on the intent.
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", -2);
        // The extras carry a command type and an error code, as a payment response does, and the
        // toast asserted is the one the screen shows for this code.
        Activity pay = Host.start(fromWeChat);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // The screen closes itself right after showing the result, with no tap from the user.
        assertTrue(pay.isFinishing());
    }
}

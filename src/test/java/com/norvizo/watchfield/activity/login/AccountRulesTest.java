/*
 * Checks that the account screens refuse bad input and surface the server's refusals, running
 * under Robolectric against a fresh local BackendServer for each test. Checks made in the app
 * (weak password, mismatched confirmation) must fail before any request, while wrong codes and old
 * passwords are refused by the server and shown as toasts. Where a refusal must leave nothing
 * behind, the test counts the server's accounts list before and after, or asserts that no further
 * activity was started.
 */
package com.norvizo.watchfield.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** What the account screens refuse, and how they show the server's refusals. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountRulesTest {

    /**
     * Started in setUp and stopped in tearDown, so accounts created or changed here never carry
     * over between tests.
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

    /**
     * Starts the given screen directly, without going through the login screen first.
     */
    private static Activity start(Class<? extends Activity> screen) {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The size of the server's accounts list; equal counts before and after a submit show that no
     * account was created.
     */
    private int accounts() {
        return server.list("accounts").size();
    }

    @Test
    public void registrationWithWrongSmsCodeShowsTheServersRefusal() {
        Activity registration = start(RegistrationActivity.class);
        type(registration, R.id.et_phone, "13900000036");
        Host.click(registration.findViewById(R.id.tv_get_code));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // Whichever code the server sent, the typed one differs from it: if it sent 000000 the
        // test types 111111, otherwise 000000.
        type(registration, R.id.et_code, "000000".equals(server.lastSmsCode("13900000036")) ? "111111" : "000000");
        type(registration, R.id.et_password, "Newpass123");
        int before = accounts();
        Host.click(registration.findViewById(R.id.btn_submit));
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(before, accounts());
    }

    @Test
    public void registrationRefusesAWeakPasswordBeforeAsking() {
        Activity registration = start(RegistrationActivity.class);
        type(registration, R.id.et_phone, "13900000036");
        // This code was never requested from the server; the refusal must come from the password
        // check before any request.
        type(registration, R.id.et_code, "123456");
        type(registration, R.id.et_password, "password");
        int before = accounts();
        Host.click(registration.findViewById(R.id.btn_submit));
        // A lower-case word without digits or capitals, such as "password", breaks the rule in
        // this message.
        assertEquals("密码需6到32位，包含大写字母、小写字母和数字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, accounts());
    }

    @Test
    public void resetRefusesAConfirmationThatDiffers() {
        Activity reset = start(CheckPhoneRestPassWordActivity.class);
        type(reset, R.id.telephone, "13800000002");
        type(reset, R.id.regist_edit, "123456");
        type(reset, R.id.password_edit, "Changed123");
        // The confirmation differs from the new password only in its last digit.
        type(reset, R.id.password_edit1, "Changed124");
        Host.click(reset.findViewById(R.id.btn_sure));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weakPasswordChangeWithWrongOldPasswordStays() {
        Host.account(server, "13800000002").put("isWeakPassword", "1");
        Activity change = Host.logIn("13800000002", "Neighbor123");
        type(change, R.id.old_password_edit, "Neighbor999");
        type(change, R.id.password_edit, "Stronger456");
        type(change, R.id.password_edit1, "Stronger456");
        Host.click(change.findViewById(R.id.sendbtn));
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // A null next activity means the screen stayed put after the refusal.
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void newDeviceWithWrongCodeStaysToTryAgain() {
        Host.account(server, "13800000002").put("_deviceId", "the-old-phone");
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "this-phone");
        Activity verify = Host.logIn("13800000002", "Neighbor123");
        Host.click(verify.findViewById(R.id.send_back_button));
        // As in the registration test, this picks a code that is sure to differ from the one the
        // server sent.
        type(verify, R.id.ed_code, "000000".equals(server.lastSmsCode("13800000002")) ? "111111" : "000000");
        Host.clickLater(verify.findViewById(R.id.bt_verify));
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        // The verify button is enabled again after the failure, so the user can retry with another
        // code.
        assertTrue(verify.findViewById(R.id.bt_verify).isEnabled());
        assertNull(shadowOf(verify).getNextStartedActivity());
    }
}

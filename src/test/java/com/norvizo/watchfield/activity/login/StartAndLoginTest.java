package com.norvizo.watchfield.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.view.VerifyCodeDialog;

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

/** The program's start: splash, agreement, guide, login, main screen, and leaving it again. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAndLoginTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartGoesThroughAgreementAndGuideToLogin() {
        Activity launcher = Host.launch();
        // The splash ad fails to load: the server's agreement shows, and once agreed the guide.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Activity guide = Host.next(launcher);
        assertTrue(guide instanceof GuideActivity);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        Host.click(agreement.findViewById(R.id.tv_confirm));
        assertTrue(!agreement.isShowing());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
        pager.setCurrentItem(4);
        Host.idle();
        // The last guide page opens the login screen when tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                Host.click(pager.getChildAt(i));
            }
        }
        assertTrue(Host.next(guide) instanceof LoginActivity);
    }

    @Test
    public void rejectingTheAgreementOffersToLeave() {
        Activity launcher = Host.launch();
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Activity guide = Host.next(launcher);
        Dialog agreement = ShadowDialog.getLatestDialog();
        Host.click(agreement.findViewById(R.id.tv_cancel));
        // The dialog comes back in its reject form: leave, or agree after all.
        assertTrue(agreement.isShowing());
        assertEquals("TAG_PRO_ACCEPT_EXIT", agreement.findViewById(R.id.tv_cancel).getTag());
        Host.click(agreement.findViewById(R.id.tv_cancel));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void loginWithRegisteredAccountShowsHomeOfItsCommunity() {
        Activity main = Host.logInResident();
        assertTrue(App.getInstance().loggedIn);
        assertEquals("银杏苑", ((TextView) main.findViewById(R.id.block_name_text)).getText().toString());
    }

    @Test
    public void laterStartLogsInWithTheSavedAccount() {
        Host.logInResident();
        Activity launcher = Host.launch();
        assertTrue(Host.next(launcher) instanceof MainActivity);
    }

    @Test
    public void tabsSwitchAndLogoutFromSettingsReturnsToLogin() {
        MainActivity main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_circle));
        assertEquals(1, main.getTabIndex());
        Host.click(main.findViewById(R.id.tab_watch));
        assertEquals(2, main.getTabIndex());
        Host.click(main.findViewById(R.id.tab_more));
        assertEquals(3, main.getTabIndex());
        Host.click(main.findViewById(R.id.imb_toolbar_back));
        Activity settings = Host.next(main);
        Host.click(settings.findViewById(R.id.rl_setting_item_logout));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(Host.next(settings) instanceof LoginActivity);
        assertTrue(!App.getInstance().loggedIn);
    }

    @Test
    public void signInOnAnotherDeviceLogsOutHere() {
        MainActivity main = Host.logInResident();
        server.signInElsewhere("13800000001");
        Host.click(main.findViewById(R.id.tab_circle));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("LogOut", started.getStringExtra("LogOut"));
        // The replaced session answered once: logging in again on this phone works.
        assertTrue(Host.logInResident() instanceof MainActivity);
    }

    @Test
    public void expiredSessionLogsInAgainAndRepeatsTheCall() {
        MainActivity main = Host.logInResident();
        server.expireSessions();
        // Code "2" after a long idle: the app logs in again with the saved account.
        LookdoorApi.setRefreshTime(System.currentTimeMillis() - 200 * 1000L);
        Host.click(main.findViewById(R.id.tab_circle));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The repeated call's answer reached the screen: the neighbours' moments from the server.
        ListView list = (ListView) main.findViewById(R.id.list_view);
        assertTrue(String.valueOf(list.getAdapter().getItem(2)).contains("今晚小区广场有露天电影"));
    }

    @Test
    public void passwordChangedElsewhereOpensTheLoginButAnotherAppsBroadcastDoesNot() throws Exception {
        MainActivity main = Host.logInResident();
        // Another installed app sends the action by its name.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        RuntimeEnvironment.getApplication().createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent("ACTION_LOGIN_PASSWORD_ERROR_STRING"));
        Host.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The password was changed on another phone: the saved one is refused when the app logs in again.
        Host.account(server, "13800000001").put("_md5", "changed");
        server.expireSessions();
        LookdoorApi.setRefreshTime(System.currentTimeMillis() - 200 * 1000L);
        Host.click(main.findViewById(R.id.tab_circle));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("PASSWORD_ERROR", started.getStringExtra("LogOut"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndRetryAsksForCaptcha() throws Exception {
        Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_user_input)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_psw_input)).setText("wrong-password");
        Host.click(login.findViewById(R.id.login_btn));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        // The next try asks for the code in the server's picture first.
        Host.click(login.findViewById(R.id.login_btn));
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha instanceof VerifyCodeDialog && captcha.isShowing());
        // Drawn at its layout's width, title and picture whole.
        View box = ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(280 * box.getResources().getDisplayMetrics().density, box.getWidth(), 1);
        // The picture loads in the background (twice on the first show): wait until its code settles.
        long end = System.currentTimeMillis() + 10000;
        String code = null;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && (code == null || System.currentTimeMillis() - stableSince < 1000)) {
            Thread.sleep(50);
            Host.idle();
            if (server.lastCaptcha() != null && !server.lastCaptcha().equals(code)) {
                code = server.lastCaptcha();
                stableSince = System.currentTimeMillis();
            }
        }
        ((EditText) login.findViewById(R.id.login_psw_input)).setText("Resident123");
        ((EditText) captcha.findViewById(R.id.et_verify_code)).setText(server.lastCaptcha());
        Host.click(captcha.findViewById(R.id.btn_ok));
        assertTrue(!captcha.isShowing());
        // The login repeats with the password typed at the first try.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}

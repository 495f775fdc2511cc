/*
 * Drives the settings screen end to end under Robolectric against a local BackendServer. Each test
 * gets a fresh server and a logged-in resident in setUp, opens settings through settings(), and
 * runs one job. It then checks the job by the toast, dialog, started intent, web view URL, stored
 * preference or server record it leaves behind. tearDown stops the server after every test, so no
 * test sees another's records.
 */
package com.norvizo.watchfield.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.login.LoaddingActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cache.MomentInfoStore;
import backend.BackendServer;

/** The settings screen's jobs, reached from the "more" tab's gear button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsJobsTest {

    /**
     * Started anew for each test; its port builds the expected local URLs, and its lists hold what
     * the app sent.
     */
    private BackendServer server;
    /**
     * The logged-in main screen that every test walks from.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        main = Host.logInResident();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps the More tab and then the toolbar button with the id imb_toolbar_back, and returns the
     * screen that main started, which the tests use as the settings screen.
     */
    private Activity settings() {
        Host.click(main.findViewById(R.id.tab_more));
        Host.click(main.findViewById(R.id.imb_toolbar_back));
        return Host.next(main);
    }

    /**
     * Reads a TextView's text as a String; the cast fails with ClassCastException if the id names
     * another kind of view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void clearCacheEmptiesTheMomentCache() {
        // Visiting the circle tab first fills the moment store, so the first assertion has
        // something for the clearing to remove.
        Host.click(main.findViewById(R.id.tab_circle));
        MomentInfoStore moments = new MomentInfoStore(App.getInstance());
        assertTrue(moments.hasMoments());
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.rl_setting_item_clear_cache));
        // The button with the id cancel is the one that goes ahead with the clearing, as the toast
        // and the now empty store show.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertEquals("清除缓存文件成功", ShadowToast.getTextOfLatestToast());
        assertFalse(moments.hasMoments());
    }

    @Test
    public void feedbackReachesTheServer() {
        Activity settings = settings();
        // The feedback screen is reached through the item with the id rl_setting_item_unregister.
        Host.click(settings.findViewById(R.id.rl_setting_item_unregister));
        Activity feedback = Host.next(settings);
        ((EditText) feedback.findViewById(R.id.feed_back_content)).setText("电梯按钮不亮");
        // The title bar's right-hand text view is the send action.
        Host.click(feedback.findViewById(R.id.right_empty_tv_title));
        assertEquals("反馈成功，感谢您的宝贵意见。", ShadowToast.getTextOfLatestToast());
        // Reads the first stored advice, so the server must hold no earlier advice for this to
        // find the text just sent.
        assertEquals("电梯按钮不亮", server.list("advices").get(0).get("content"));
    }

    @Test
    public void aboutShowsTheVersionAndFindsNoNewerOne() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.rl_setting_item_about));
        Activity about = Host.next(settings);
        assertEquals("当前版本：1.0", text(about, R.id.tv_banben));
        // The version check asks the local server, which reports no newer version than the one
        // shown.
        Host.click(about.findViewById(R.id.rl_check_version));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqAndAgreementsOpenTheirPages() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.rl_setting_item_faq));
        Activity faq = Host.next(settings);
        assertEquals("http://www.faq.example/p/q/jx2wowvr", shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
        // The FAQ page has a fixed address, while the agreements come from the local server, so
        // their URLs depend on the port it got at start.
        String base = "http://127.0.0.1:" + server.getPort();
        // Each agreement is opened from the same settings screen, which stays under the pages
        // started from it.
        Host.click(settings.findViewById(R.id.rl_setting_item_user_xieyi));
        Activity agreement = Host.next(settings);
        assertEquals(base + "/static/html5/protocol/service_protocol.html", shadowOf((WebView) agreement.findViewById(R.id.web_agreement)).getLastLoadedUrl());
        Host.click(settings.findViewById(R.id.rl_setting_item_yinsi_xieyi));
        agreement = Host.next(settings);
        assertEquals(base + "/static/html5/protocol/privacy_protocol.html", shadowOf((WebView) agreement.findViewById(R.id.web_agreement)).getLastLoadedUrl());
    }

    @Test
    public void permissionStatesShowWhatIsGrantedAndLeadToSystemSettings() {
        // Camera is granted before the screen is opened; SMS is left ungranted, so the two state
        // views must differ.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.rl_setting_item_permission));
        Activity privacy = Host.next(settings);
        // A selected state view marks a granted permission.
        assertTrue(privacy.findViewById(R.id.permission_camera_sms_state).isSelected());
        assertFalse(privacy.findViewById(R.id.permission_read_sms_state).isSelected());
        Host.click(privacy.findViewById(R.id.rl_per_camera));
        // Confirming the dialog leaves for the system's details page for this app rather than
        // asking for the permission in place.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(privacy).getNextStartedActivity().getAction());
    }

    @Test
    public void cancellingTheAccountGoesAsFarAsTheConfirmation() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.rl_setting_item_permission));
        Activity privacy = Host.next(settings);
        Host.click(privacy.findViewById(R.id.rlCancellationOfAccount));
        Activity unregister = Host.next(privacy);
        // The siv_unregist view is tapped before the next step; the test expects the confirmation
        // dialog only after both taps.
        Host.click(unregister.findViewById(R.id.siv_unregist));
        Host.click(unregister.findViewById(R.id.btn_next_step));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Submitting closes the dialog and finishes the unregister screen; nothing is checked on
        // the server.
        Host.click(confirm.findViewById(R.id.btn_submit));
        assertFalse(confirm.isShowing());
        assertTrue(unregister.isFinishing());
    }

    @Test
    public void hiddenServerSwitchSavesTheOtherServerAndStartsAgain() {
        Activity settings = settings();
        Host.click(settings.findViewById(R.id.rl_setting_item_server));
        // Confirming the hidden switch sets the other server in two places: the stored preference
        // kServerIP and the static LookdoorApi.apiBaseUrl used by requests.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_correct));
        assertEquals("https://api.doorentry.example", PreferenceUtil.getString2(settings, "kServerIP", ""));
        assertEquals("https://api.doorentry.example", LookdoorApi.apiBaseUrl);
        // The restart into the loading screen is read from the application's shadow, not the
        // settings screen's, since the test expects it there.
        assertEquals(LoaddingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Drives the account flows reachable from the login screen end to end under Robolectric, against a
 * local BackendServer that each test starts fresh and stops afterwards. Each test opens a screen
 * through Host, types into fields by view id and taps views. It follows Host.next to whichever
 * activity was launched, and reads SMS codes from the server rather than fixing them. Where a flow
 * depends on stored account state, such as the weak-password flag or the saved device id, the test
 * writes it through Host.account before logging in. Toast text, the next screen, server records,
 * files and preferences are checked afterwards.
 */
package com.norvizo.watchfield.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.filing.BusinessAuthActivity;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.drarivik.client.vo.hjapp.filing.ProvinceVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

/** Account jobs reached from the login screen: register, reset, weak password, new device. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountJobsTest {

    /**
     * Fresh for every test: setUp fills it and tearDown stops it, so account changes made by one
     * test never reach the next.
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
     * Each call starts a new LoginActivity instance; a test that comes back to the login screen
     * after other screens calls this again rather than reusing an old one.
     */
    private Activity loginScreen() {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /**
     * Sets the text directly on the view with that id; it throws if the id is not in the
     * activity's layout or the view is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        Activity login = loginScreen();
        Host.click(login.findViewById(R.id.center_pull_up_rive_layout));
        Activity registration = Host.next(login);
        type(registration, R.id.et_phone, "13900000016");
        Host.click(registration.findViewById(R.id.tv_get_code));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // Kept only to compare with the code sent on the second request.
        String firstCode = server.lastSmsCode("13900000016");

        // Back on the screen within the minute: the server asks for the slider (1169), which
        // passes, and a new code is sent.
        registration.finish();
        Host.click(login.findViewById(R.id.center_pull_up_rive_layout));
        registration = Host.next(login);
        type(registration, R.id.et_phone, "13900000016");
        Host.click(registration.findViewById(R.id.tv_get_code));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        // Lets the queued work of the second request run to its end before the server's latest
        // code is read.
        Host.idle();
        String code = server.lastSmsCode("13900000016");
        // A different code proves that a second SMS was really sent and the first one was not
        // reused.
        assertNotEquals(firstCode, code);

        type(registration, R.id.et_code, code);
        type(registration, R.id.et_password, "Newpass123");
        Host.click(registration.findViewById(R.id.btn_submit));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.next(registration) instanceof LoginActivity);
        // Reaching MainActivity with the new password shows the server stored the account with it.
        assertTrue(Host.logIn("13900000016", "Newpass123") instanceof MainActivity);
    }

    @Test
    public void resetForgottenPasswordBySmsThenLogIn() {
        Activity login = loginScreen();
        Host.click(login.findViewById(R.id.center_AR_image_layout));
        Activity reset = Host.next(login);
        type(reset, R.id.telephone, "13800000002");
        Host.click(reset.findViewById(R.id.send));
        // Whatever code the server last sent to this number after tapping send is typed back, so
        // the test never relies on a fixed code.
        type(reset, R.id.regist_edit, server.lastSmsCode("13800000002"));
        type(reset, R.id.password_edit, "Changed123");
        type(reset, R.id.password_edit1, "Changed123");
        Host.click(reset.findViewById(R.id.btn_sure));
        assertEquals("修改成功,返回登录界面!", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.logIn("13800000002", "Changed123") instanceof MainActivity);
    }

    @Test
    public void weakPasswordIsChangedBeforeLogin() {
        // Flagging the stored account as weak makes this login land on ChangePasswordNewActivity
        // instead of MainActivity.
        Host.account(server, "13800000002").put("isWeakPassword", "1");
        Activity change = Host.logIn("13800000002", "Neighbor123");
        assertTrue(change instanceof ChangePasswordNewActivity);
        type(change, R.id.old_password_edit, "Neighbor123");
        type(change, R.id.password_edit, "Stronger456");
        type(change, R.id.password_edit1, "Stronger456");
        Host.click(change.findViewById(R.id.sendbtn));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.next(change) instanceof LoginActivity);
        assertTrue(Host.logIn("13800000002", "Stronger456") instanceof MainActivity);
    }

    @Test
    public void newDeviceIsVerifiedBySms() {
        // The stored device id and this phone's ANDROID_ID differ, and that mismatch sends the
        // login to DeviceChangeActivity.
        Host.account(server, "13800000002").put("_deviceId", "the-old-phone");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-phone");
        Activity verify = Host.logIn("13800000002", "Neighbor123");
        assertTrue(verify instanceof DeviceChangeActivity);
        Host.click(verify.findViewById(R.id.send_back_button));
        type(verify, R.id.ed_code, server.lastSmsCode("13800000002"));
        Host.clickLater(verify.findViewById(R.id.bt_verify));
        assertTrue(Host.next(verify) instanceof MainActivity);
        // After verifying, the server's account record holds this phone's id in place of the old
        // one.
        assertEquals("this-phone", Host.account(server, "13800000002").get("_deviceId"));
    }

    @Test
    public void provinceCityAndAreaArePickedForTheMerchantForm() {
        Activity form = Host.start(new Intent(RuntimeEnvironment.getApplication(), BusinessAuthActivity.class));
        Host.click(form.findViewById(R.id.edt_region_serve));
        Activity province = Host.next(form);
        // A row as drawn: its name, and a small arrow at the end.
        ListView provinces = (ListView) province.findViewById(R.id.listview);
        // Data rows follow any header views, so the first one sits at getHeaderViewsCount() and
        // not at 0.
        View arrow = provinces.getChildAt(provinces.getHeaderViewsCount()).findViewById(R.id.imageview);
        // The arrow must be drawn but be at most 24 dp wide: at density 2.0 the bound is 48 px, so
        // a width of 0 or 60 fails.
        assertTrue(arrow.getWidth() > 0 && arrow.getWidth() <= 24 * arrow.getResources().getDisplayMetrics().density);
        pick(province, R.id.listview, "广东省");
        Activity city = Host.next(province);
        pick(city, R.id.list, "深圳市");
        Activity area = Host.next(city);
        pick(area, R.id.xListView, "南山区");
        // Results travel from the innermost screen outwards (area to city, city to province,
        // province to form), so each screen has its child's choice before passing on its own.
        Host.returnResult(area, city);
        Host.returnResult(city, province);
        Host.returnResult(province, form);
        assertEquals("广东省-深圳市-南山区", ((TextView) form.findViewById(R.id.edt_region_serve)).getText().toString());
    }

    /**
     * Clicks the first adapter row whose ProvinceVo getY() equals name and lets the click's work
     * run. Rows holding any other type are skipped, and when nothing matches it fails with an
     * AssertionError naming the entry.
     */
    private static void pick(Activity activity, int listId, String name) {
        ListView list = (ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ProvinceVo && name.equals(((ProvinceVo) item).getY())) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                Host.idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void accountWithoutHouseIsSentToCommunityRegistration() {
        MainActivity main = (MainActivity) Host.logIn("13900000006", "Newcomer123");
        Host.click(main.findViewById(R.id.tab_circle));
        // The latest dialog is the one opened by tapping the tab; its cancel button leads on to
        // BlockRegActivity.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        Activity blockReg = Host.next(main);
        assertTrue(blockReg instanceof BlockRegActivity);
        // No WeChat on this phone: its mini program can't open, so registering goes by login.
        Host.click(blockReg.findViewById(R.id.btn_patrol));
        assertEquals("您还未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        Host.click(blockReg.findViewById(R.id.build_manager_reg_btn));
        assertTrue(Host.next(blockReg) instanceof LoginActivity);
        // Checks that the kUa preference is empty once the flow is back at login.
        assertEquals("", PreferenceUtil.getString2(blockReg, "kUa", ""));
    }

    @Test
    public void accountWithoutHouseIsSentToRegistrationByMyHouse() {
        MainActivity main = (MainActivity) Host.logIn("13900000006", "Newcomer123");
        Host.click(main.findViewById(R.id.tab_more));
        Host.click(main.findViewById(R.id.tile_my_house));
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(Host.next(main) instanceof BlockRegActivity);
    }

    @Test
    public void forgettingTheSavedAccountRemovesItsDatabase() {
        Activity main = Host.logInResident();
        // The account's database file is named after its phone number and exists after a login.
        File database = main.getDatabasePath("13800000001.db");
        assertTrue(database.exists());
        Activity login = loginScreen();
        Host.click(login.findViewById(R.id.delete_user_name));
        // Tapping cancel on this prompt removes the saved account: its database is deleted and the
        // user field is emptied.
        Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertFalse(database.exists());
        assertEquals("", ((EditText) login.findViewById(R.id.login_user_input)).getText().toString());
    }

    @Test
    public void permissionScreenGoesOnToTheGuideOnceStorageIsAllowed() {
        Activity permissions = Host.start(new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class));
        Host.click(permissions.findViewById(R.id.btn_complete));
        assertEquals("请允许存储访问", ShadowToast.getTextOfLatestToast());
        // The user allows storage in the system's dialog and comes back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions = Host.start(new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class));
        Host.click(permissions.findViewById(R.id.btn_complete));
        assertTrue(Host.next(permissions) instanceof GuideActivity);
        // The HIR preference is "1" once the screen has moved on to the guide.
        assertEquals("1", PreferenceUtil.getString2(permissions, "HIR", ""));
    }
}

package com.norvizo.watchfield.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvizo.utils.dic.DicUtils;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.MainActivity;
import com.norvizo.watchfield.activity.PhotoCutActivity;
import com.norvizo.watchfield.activity.login.LoaddingActivity;
import com.norvizo.watchfield.activity.login.LoginActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LookdoorApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The profile's jobs, reached from the "more" tab's header. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileJobsTest {

    private BackendServer server;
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

    private Activity profile() {
        Host.click(main.findViewById(R.id.tab_more));
        Host.click(main.findViewById(R.id.personal_background));
        return Host.next(main);
    }

    private Map<String, Object> resident() {
        return Host.account(server, "13800000001");
    }

    /** The first step of changing the phone number: its password check. */
    private Activity passwordCheck() {
        Activity profile = profile();
        Host.click(profile.findViewById(R.id.change_login_num_ll));
        Activity number = Host.next(profile);
        Host.click(number.findViewById(R.id.tv_huan));
        return Host.next(number);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void profileShowsTheAccount() {
        Activity profile = profile();
        assertEquals("138****0001", text(profile, R.id.login_number_tv));
        assertEquals("张伟", text(profile, R.id.nick_name_tv));
        assertEquals("已认证", text(profile, R.id.auth_status_tv));
    }

    @Test
    public void avatarFromTheGalleryIsCutAndSaved() throws Exception {
        Host.writePicture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg"));
        Host.mediaStore();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = profile();
        Host.click(profile.findViewById(R.id.user_avatar_rl));
        Host.click(Host.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册中选择"));
        ActivityController<PhotoCutActivity> cut = Robolectric.buildActivity(PhotoCutActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        Activity albums = Host.next(cut.get());
        // The cutting screen is recreated while the album is open: the app restarts from its
        // launcher (BaseActivity), and the album is not opened twice.
        cut.recreate();
        assertEquals(LoaddingActivity.class.getName(), shadowOf(cut.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(cut.get()).getNextStartedActivity());
        GridView folders = (GridView) albums.findViewById(R.id.photo_gridview);
        folders.performItemClick(null, 0, 0);
        Activity pictures = Host.next(albums);
        GridView grid = (GridView) pictures.findViewById(R.id.photo_gridview);
        Host.click(grid.getChildAt(0).findViewById(R.id.image));
        Host.click(pictures.findViewById(R.id.confirm_button));
        Host.returnResult(pictures, albums);
        // Back on the cutting screen, which shows the picked picture.
        cut.pause().stop().restart().resume();
        Host.idle();
        Host.click(cut.get().findViewById(R.id.add_edit_commit_repair));
        Host.returnResult(cut.get(), profile);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(String.valueOf(resident().get("headerImagUrl")).endsWith(".jpg"));
    }

    @Test
    public void nicknameIsSaved() {
        Activity profile = profile();
        Host.click(profile.findViewById(R.id.set_nick_name_ll));
        Activity name = Host.next(profile);
        type(name, R.id.set_name_editText, " 张 大伟 ");
        Host.click(name.findViewById(R.id.rightTitle_text));
        assertTrue(name.isFinishing());
        assertEquals("张大伟", resident().get("nickname"));
    }

    @Test
    public void signatureIsSavedFromTheMoreTab() {
        // Only an owner (the login's checkFlag 1, which the app keeps as its type) has a signature.
        resident().put("checkFlag", 1);
        main = Host.logInResident();
        Host.click(main.findViewById(R.id.tab_more));
        Host.click(main.findViewById(R.id.ll_personal_mood));
        Activity signature = Host.next(main);
        type(signature, R.id.personalizedSignatureSet_input, "周末一起打球");
        Host.click(signature.findViewById(R.id.rightTitle_text));
        assertEquals("周末一起打球", resident().get("mood"));
    }

    @Test
    public void extendedInfoIsPickedFromTheDictionaries() {
        Activity profile = profile();
        Host.click(profile.findViewById(R.id.set_resident_ll));
        Activity info = Host.next(profile);
        assertEquals("大学本科", text(info, R.id.basic_info_education));
        Host.click(info.findViewById(R.id.basic_info_education));
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView options = (ListView) picker.findViewById(R.id.biz_common_lv_dialog);
        options.performItemClick(null, 0, 0);
        Host.click(picker.findViewById(R.id.biz_common_btn_ok_select));
        assertEquals("研究生", text(info, R.id.basic_info_education));
        Host.click(info.findViewById(R.id.rightTitle_text));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("11", String.valueOf(resident().get("educationcode")));
    }

    @Test
    public void extendedInfoSavedBeforeItsDictionariesArriveKeepsItsValues() throws Exception {
        Field dictionaries = DicUtils.class.getDeclaredField("instance");
        dictionaries.setAccessible(true);
        dictionaries.set(null, null);
        Activity profile = profile();
        List<Runnable> held = new ArrayList<>();
        LookdoorApi.executor = held::add;
        Host.click(profile.findViewById(R.id.set_resident_ll));
        Activity info = Host.next(profile);
        Host.click(info.findViewById(R.id.rightTitle_text));
        held.remove(held.size() - 1).run();
        Host.idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("21", App.getInstance().getHelper().getResidentBaseInfo().getEducationcode());
        assertEquals(Integer.valueOf(20), App.getInstance().getHelper().getResidentBaseInfo().getMarriagestatusid());
    }

    @Test
    public void phoneNumberIsChangedAfterPasswordAndSmsChecks() {
        Activity password = passwordCheck();
        type(password, R.id.et_yanzheng, "Resident123");
        Host.click(password.findViewById(R.id.tv_next));
        Activity change = Host.next(password);
        type(change, R.id.et_contact_number, "13900000026");
        Host.click(change.findViewById(R.id.tv_size));
        String firstCode = server.lastSmsCode("13900000026");
        // Back and on again within the minute: the server asks for the slider, which passes.
        change.finish();
        Host.click(password.findViewById(R.id.tv_next));
        change = Host.next(password);
        type(change, R.id.et_contact_number, "13900000026");
        Host.click(change.findViewById(R.id.tv_size));
        Host.idle();
        assertFalse(firstCode.equals(server.lastSmsCode("13900000026")));
        type(change, R.id.et_yanzheng, server.lastSmsCode("13900000026"));
        File database = change.getDatabasePath("13800000001.db");
        Host.click(change.findViewById(R.id.empty_tv_title));
        assertEquals("13900000026", Host.account(server, "13900000026").get("telmobile"));
        assertFalse(database.exists());
        assertTrue(Host.next(change) instanceof LoginActivity);
        assertTrue(Host.logIn("13900000026", "Resident123") instanceof MainActivity);
    }

    @Test
    public void passwordIsChangedFromTheProfile() {
        Activity profile = profile();
        Host.click(profile.findViewById(R.id.change_pwd_ll));
        Activity change = Host.next(profile);
        type(change, R.id.old_password_edit, "Resident123");
        type(change, R.id.password_edit, "Resident456");
        type(change, R.id.password_edit1, "Resident456");
        Host.click(change.findViewById(R.id.sendbtn));
        assertTrue(Host.next(change) instanceof LoginActivity);
        assertTrue(Host.logIn("13800000001", "Resident456") instanceof MainActivity);
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        Host.click(main.findViewById(R.id.tab_more));
        Host.click(main.findViewById(R.id.imb_toolbar_back));
        Activity settings = Host.next(main);
        Host.click(settings.findViewById(R.id.rl_setting_item_unregister));
        Activity feedback = Host.next(settings);
        Host.click(feedback.findViewById(R.id.right_empty_tv_title));
        assertEquals("请先填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(server.list("advices").isEmpty());
    }

    @Test
    public void wrongPasswordStopsThePhoneChange() {
        Activity password = passwordCheck();
        type(password, R.id.et_yanzheng, "Resident999");
        Host.click(password.findViewById(R.id.tv_next));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(password).getNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeKeepsThePhoneNumber() {
        Activity password = passwordCheck();
        type(password, R.id.et_yanzheng, "Resident123");
        Host.click(password.findViewById(R.id.tv_next));
        Activity change = Host.next(password);
        type(change, R.id.et_contact_number, "13900000026");
        Host.click(change.findViewById(R.id.tv_size));
        type(change, R.id.et_yanzheng, "000000".equals(server.lastSmsCode("13900000026")) ? "111111" : "000000");
        Host.click(change.findViewById(R.id.empty_tv_title));
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", resident().get("telmobile"));
        assertNull(shadowOf(change).getNextStartedActivity());
    }
}

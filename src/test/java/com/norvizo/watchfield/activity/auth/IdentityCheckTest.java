/*
 * Robolectric tests of the real-name identity check, each against a freshly started backend. They
 * walk from the profile, or from a screen started directly, through the card photos, the
 * confirmation form and the face photo. They then read the profile, the status screen and the
 * backend's stored registrations. A card photo is a picture file plus a text file of key=value
 * lines beside it, which recognition reads. Screens are chained with Host.next and closed back
 * into their callers innermost first with Host.returnResult, so each caller receives its result as
 * on a device.
 */
package com.norvizo.watchfield.activity.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.confirm.ResidentSelfRegistrationVo;
import com.norvizo.watchfield.Host;
import com.norvizo.watchfield.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** The real-name check: ID card photos, recognition, confirmation, face photo, submission, status. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IdentityCheckTest {

    /**
     * A fresh backend per test, so the newcomer account always starts unverified unless a test
     * changes it first.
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

    @Test
    public void realNameCheckFromProfileIsSubmittedAndShownAsPending() throws Exception {
        // Camera and storage are granted before the check opens, so the card and face captures are
        // not held up by permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = newcomersProfile();
        assertEquals("未验证", text(profile, R.id.auth_status_tv));
        Host.click(profile.findViewById(R.id.auth_status_ll));
        Activity check = Host.next(profile);

        // The host's camera: the card's picture and its text, which the OCR stand-in reads.
        File card = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "card.jpg");
        // The same card.jpg serves both sides; its .txt holds the fields of both, so after two
        // captures the confirmation has all of them.
        Host.writePicture(card);
        Files.write(new File(card.getPath() + ".txt").toPath(), ("name=王芳\naddress=广东省深圳市南山区桃源路8号\n"
                + "idNumber=440305199505051228\ngender=女\nethnic=汉\nissueAuthority=深圳市公安局南山分局\n"
                + "signDate=20200101\nexpiryDate=20400101\n").getBytes(StandardCharsets.UTF_8));
        Host.click(check.findViewById(R.id.fl_side1));
        // Host.next yields the camera screen, and returnResult hands its photo back to the check
        // screen.
        Host.returnResult(Host.next(check), check);
        Host.click(check.findViewById(R.id.fl_side2));
        Host.returnResult(Host.next(check), check);
        Host.click(Host.viewWithText(check.getWindow().getDecorView(), "下一步"));

        Activity confirm = Host.next(check);
        assertEquals("440305199505051228", ((EditText) confirm.findViewById(R.id.et_id_number)).getText().toString());
        // The signDate 20200101 and expiryDate 20400101 from the card text come back formatted as
        // 2020.01.01-2040.01.01.
        assertEquals("2020.01.01-2040.01.01", text(confirm, R.id.tv_indate_range));
        Host.click(Host.viewWithText(confirm.getWindow().getDecorView(), "下一步"));

        Activity realName = Host.next(confirm);
        Host.mediaStore();
        Host.click(realName.findViewById(R.id.btn_take));
        Intent capture = shadowOf(realName).getNextStartedActivity();
        // The capture intent's EXTRA_OUTPUT URI is where the app expects the face photo, so a
        // picture is written at that path before RESULT_OK is reported with no data.
        Host.writePicture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(realName).receiveResult(capture, Activity.RESULT_OK, null);
        Host.idle();
        // A second tap on the same button, now with a photo in place, submits rather than
        // captures, and the screen must then be finishing.
        Host.click(realName.findViewById(R.id.btn_take));

        assertTrue(realName.isFinishing());
        // Results go back realName to confirm to check to profile, so the profile refreshes its
        // status last.
        Host.returnResult(realName, confirm);
        Host.returnResult(confirm, check);
        Host.returnResult(check, profile);
        assertEquals("审核中", text(profile, R.id.auth_status_tv));
        List<Map<String, Object>> submitted = server.list("registrations");
        assertEquals("王芳", submitted.get(0).get("residentName"));
        // Only the suffix is checked, so any stored file name ending in .jpg passes.
        assertTrue(String.valueOf(submitted.get(0).get("realPhotoPic")).endsWith(".jpg"));
        // The status page now says so too, and offers no new check.
        Host.click(profile.findViewById(R.id.auth_status_ll));
        Activity status = Host.next(profile);
        assertEquals("审核中", text(status, R.id.tv_identity_status));
        assertEquals(View.GONE, status.findViewById(R.id.btn_identity_retry).getVisibility());
    }

    @Test
    public void checkAsksForTheBackSideFirst() throws Exception {
        Host.logIn("13900000006", "Newcomer123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Started directly after login, without going through the profile.
        Activity check = Host.start(new Intent(RuntimeEnvironment.getApplication(), CheckIdentityActivity.class));
        Host.writePicture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "card.jpg"));
        Host.click(check.findViewById(R.id.fl_side1));
        // Only the front side is captured, so 下一步 must stop with a toast and start nothing.
        Host.returnResult(Host.next(check), check);
        Host.click(Host.viewWithText(check.getWindow().getDecorView(), "下一步"));
        assertEquals("请拍摄身份证背面照", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void confirmationRefusesAnIdNumberOfTheWrongForm() {
        ResidentSelfRegistrationVo card = new ResidentSelfRegistrationVo();
        card.setResidentName("王芳");
        card.setGenderName("女");
        card.setNationName("汉");
        card.setHouseregisteraddress("广东省深圳市南山区桃源路8号");
        // Seventeen digits, one short of the 18-digit numbers in the other tests, so the
        // confirmation refuses it.
        card.setCertificateno("44030519950505122");
        card.setIssuingAuthority("深圳市公安局南山分局");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityConfirmActivity.class);
        // The confirmation screen reads the card from the bean extra.
        intent.putExtra("bean", card);
        Activity confirm = Host.start(intent);
        Host.click(Host.viewWithText(confirm.getWindow().getDecorView(), "下一步"));
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void failedReviewShowsItsReasonAndOffersANewCheck() {
        // The refusal and its remark are set on the server before login, so the profile loads
        // them.
        server.refuseIdentity("13900000006", "身份证照片不清晰");
        Activity profile = newcomersProfile();
        assertEquals("审核失败", text(profile, R.id.auth_status_tv));
        Host.click(profile.findViewById(R.id.auth_status_ll));
        Activity status = Host.next(profile);
        assertEquals("审核失败", text(status, R.id.tv_identity_status));
        assertEquals("身份证照片不清晰", text(status, R.id.tv_identity_remark));
        Host.click(status.findViewById(R.id.btn_identity_retry));
        // Retry opens a new check here, while the pending test asserts the retry button is gone.
        assertTrue(Host.next(status) instanceof CheckIdentityActivity);
    }

    @Test
    public void accountWithNoCheckFlagIsOfferedTheCheck() {
        // Like the seeded merchant's account, this one has never had a check flag.
        Host.account(server, "13900000006").remove("certificateCheckFlag");
        Activity profile = newcomersProfile();
        assertEquals("未验证", text(profile, R.id.auth_status_tv));
        Host.click(profile.findViewById(R.id.auth_status_ll));
        assertTrue(Host.next(profile) instanceof CheckIdentityActivity);
    }

    /** The profile of the seeded account that has not verified its identity. */
    private static Activity newcomersProfile() {
        // Logs in the newcomer, opens the more tab, then taps the personal background to open the
        // profile.
        Activity main = Host.logIn("13900000006", "Newcomer123");
        Host.click(main.findViewById(R.id.tab_more));
        Host.click(main.findViewById(R.id.personal_background));
        return Host.next(main);
    }

    static String text(Activity activity, int id) {
        // Casts to TextView, so the id must name a TextView or a subclass such as EditText.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
